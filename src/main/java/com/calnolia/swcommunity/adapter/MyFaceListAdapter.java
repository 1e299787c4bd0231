/*
 * Lists household members in rows that slide to reveal a delete button. Each row shows a face
 * photo loaded with Picasso, the member's real name and a role label chosen from the user type
 * code. A delete tap closes the row's sliding view and passes the row position to
 * OnDeleteListener. The adapter never removes anything from its list, so the caller must change
 * the list and refresh.
 */
package com.calnolia.swcommunity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.beans.MyHouseMessageBeans;
import com.calnolia.swcommunity.listener.OnDeleteListener;
import com.calnolia.swcommunity.util.ScreenUtils;
import com.calnolia.swcommunity.view.SlidingDeleteView;

import java.util.List;

public class MyFaceListAdapter extends BaseAdapter {
    private Context context;
    private List<MyHouseMessageBeans.MembersBean> list;
    private LayoutInflater inflater;

    private OnDeleteListener listener;

    public MyFaceListAdapter(List<MyHouseMessageBeans.MembersBean> list, Context context, OnDeleteListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.face_people_item, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A face value containing "http" is loaded as it stands; any other non-null value is
        // treated as a path on the server and prefixed with its host, e.g. "/img/a.jpg" becomes
        // host plus "/img/a.jpg".
        if (list.get(position).getFace()!=null) {
            if (list.get(position).getFace().contains("http")) {
                // Every branch resizes to 200 by 250 pixels and shows the logo as placeholder
                // while loading.
                Picasso.with(context)
                        .load(list.get(position).getFace())
                        .resize(200, 250)
                        .placeholder(R.mipmap.sc_logo)
                        .into(holder.face_img);
            }else {
                Picasso.with(context)
                        .load("http://www.community-server.example"+list.get(position).getFace())
                        .resize(200, 250)
                        .placeholder(R.mipmap.sc_logo)
                        .into(holder.face_img);
            }
        }else {
            Picasso.with(context)
                    .load(list.get(position).getFace())
                    .resize(200, 250)
                    .placeholder(R.mipmap.sc_logo)
                    .into(holder.face_img);
        }

        holder.name.setText(list.get(position).getRealname());

        // O is shown as owner, F as family member and R as tenant; any other code sets no text.
        if ("O".equals(list.get(position).getUserType())) {
            holder.type.setText("业主");
        }else if ("F".equals(list.get(position).getUserType())){
            holder.type.setText("家属");
        }else if ("R".equals(list.get(position).getUserType())){
            holder.type.setText("租客");
        }

        // The row content is stretched to the full screen width on every bind, and setEnable(true)
        // lets the row slide.
        RelativeLayout containerView = (RelativeLayout) holder.slidingDeleteView.findViewById(R.id.face_people_relative);
        containerView.getLayoutParams().width = ScreenUtils.getScreenWidth(context);
        holder.slidingDeleteView.setEnable(true);

        // The listener is set again on each bind so a recycled row reports its current position;
        // the sliding view is closed before the caller is told, so the row is not left open.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("TestBug", "点击了删除按键：" + position);
                holder.slidingDeleteView.setDeleteViewGone();
                listener.onDeleteClick(position);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views once per inflated row, kept as the view's tag.
     */
    class ViewHolder {
        TextView name, type, delete;
        ImageView face_img;
        SlidingDeleteView slidingDeleteView;

        public ViewHolder(View view) {
            face_img = (ImageView) view.findViewById(R.id.face_img);
            type = (TextView) view.findViewById(R.id.type_str);
            name = (TextView) view.findViewById(R.id.name_str);
            delete = (TextView) view.findViewById(R.id.face_people_delete);
            slidingDeleteView = (SlidingDeleteView) view.findViewById(R.id.face_people_slid);
        }
    }
}
