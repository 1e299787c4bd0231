/*
 * Binds a list of household members to rows of house_people_item, each showing the member's name,
 * a role label, an avatar loaded through Picasso and a slide-out delete button. Rows are recycled
 * through a ViewHolder stored in the view's tag. Every bind rewrites the fields and the delete
 * listener, so a reused row carries the current member's data. A delete tap is reported by
 * position to the OnDeleteListener given at construction. The adapter does not change list itself,
 * so the caller must update the list and refresh the adapter.
 */
package com.calnolia.swcommunity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.beans.MyHouseMessageBeans;
import com.calnolia.swcommunity.listener.OnDeleteListener;
import com.calnolia.swcommunity.util.ScreenUtils;
import com.calnolia.swcommunity.view.SlidingDeleteView;
import com.calnolia.swcommunity.view.ZQImageViewRoundOval;

import java.util.List;

/**
 * 我的住户界面的Adapter
 */

public class MyPeopleMessageAdapter extends BaseAdapter {

    private Context context;
    private List<MyHouseMessageBeans.MembersBean> list;
    private LayoutInflater inflater;
    private int unitId = 0;
    /**
     * Receives the position of the row whose delete button was clicked.
     */
    private OnDeleteListener listener;

    public MyPeopleMessageAdapter(List<MyHouseMessageBeans.MembersBean> list, Context context, int unitId, OnDeleteListener listener) {
        this.list = list;
        this.context = context;
        this.unitId = unitId;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever the list is reordered or an item is
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyPeopleMessageAdapter.ViewHolder viewHolder;

        // A null convertView means no recycled row is available. The new row keeps its ViewHolder
        // in the tag, so later reuse skips the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.house_people_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyPeopleMessageAdapter.ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(list.get(position).getRealname());

        // The codes O, F and R map to role labels. The constant is written first, so a null user
        // type matches nothing instead of throwing.
        if ("O".equals(list.get(position).getUserType())) {
            //业主
            viewHolder.type.setText("业主");
        } else if ("F".equals(list.get(position).getUserType())) {
            //家属
            viewHolder.type.setText("家属");
        } else if ("R".equals(list.get(position).getUserType())) {
            //租客
            viewHolder.type.setText("租客");
        }

        if (list.get(position).getHeadimgurl() != null) {
            // Avatar values containing http are loaded as given. Anything else is treated as a
            // path on the community server and appended to its base address. The placeholder logo
            // shows until loading finishes.
            if (list.get(position).getHeadimgurl().contains("http")) {
                Picasso.with(context).load(list.get(position).getHeadimgurl()).placeholder(R.mipmap.sc_logo).into(viewHolder.head_img);
            } else {
                Picasso.with(context).load("http://www.community-server.example" + list.get(position).getHeadimgurl()).placeholder(R.mipmap.sc_logo).into(viewHolder.head_img);
            }
        } else {
            Picasso.with(context).load(list.get(position).getHeadimgurl()).placeholder(R.mipmap.sc_logo).into(viewHolder.head_img);
        }

        RelativeLayout containerView = (RelativeLayout) viewHolder.slidingDeleteView.findViewById(R.id.item_relative);
        // Stretches the row content to the screen width from ScreenUtils on every bind, because
        // the width is only known at runtime.
        containerView.getLayoutParams().width = ScreenUtils.getScreenWidth(context);

        viewHolder.slidingDeleteView.setEnable(true);
        // The click listener is replaced on each bind, so a recycled row reports the position it
        // currently shows rather than the one it was created for.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete panel is hidden before the callback, so the row is reset before the
                // listener acts on the position.
                viewHolder.slidingDeleteView.setDeleteViewGone();
                listener.onDeleteClick(position);
                Log.e("TestBug", "点击了删除按键：" + position);
            }
        });

        return convertView;
    }

    class ViewHolder {

        TextView name;
        TextView type;
        ZQImageViewRoundOval head_img;

        SlidingDeleteView slidingDeleteView;
        TextView delete;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.people_name);
            type = (TextView) view.findViewById(R.id.people_type);
            head_img = (ZQImageViewRoundOval) view.findViewById(R.id.people_img);

            slidingDeleteView = (SlidingDeleteView) view.findViewById(R.id.sliding_delete);
            delete = (TextView) view.findViewById(R.id.tv_delete);

        }

    }

}
