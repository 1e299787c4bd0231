/*
 * Fills a list of the user's registered cars, one recycled row per bean, each inside a sliding
 * view that exposes delete and update actions. getView binds plate number, card type, car type,
 * licence photo and review state, and mapped single-letter codes turn into display labels. Taps on
 * delete, update or the row itself are forwarded to the OnDeleteListener with the row's position.
 * Delete and update close the slide panel before reporting the tap.
 */
package com.calnolia.swcommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.calnolia.swcommunity.beans.MyCarMessageBeans;
import com.calnolia.swcommunity.listener.OnDeleteListener;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.ScreenUtils;
import com.calnolia.swcommunity.view.SlidingDeleteView;

import java.util.List;

public class MyCarMessageAdapter extends BaseAdapter {
    private List<MyCarMessageBeans.DataBean> list;
    private Context context;
    private LayoutInflater inflater;
    private OnDeleteListener listener;

    public MyCarMessageAdapter(List<MyCarMessageBeans.DataBean> list, Context context, OnDeleteListener listener) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is assigned exactly once on either branch, so the anonymous listeners below
        // can capture it.
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_car_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row content is set to the full screen width on every bind, recycled rows included.
        RelativeLayout containerView = (RelativeLayout) holder.deleteView.findViewById(R.id.my_car_list_item_layout);

        containerView.getLayoutParams().width = ScreenUtils.getScreenWidth(context);
        // Sliding is switched on again at each bind.
        holder.deleteView.setEnable(true);
        // New listeners are set on each bind, so a recycled row always reports the position it
        // currently shows.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TestBug", "点击了删除按键：" + position);
                // The slide panel is closed before the listener hears of the tap.
                holder.deleteView.setDeleteViewGone();
                listener.onDeleteClick(position);
            }
        });
        holder.update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TestBug", "点击了修改按键：" + position);
                holder.deleteView.setDeleteViewGone();
                listener.onUpdateClick(position);

            }
        });
        holder.itemRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the row content go to onItmeClick, with the name spelled as the listener
                // declares it.
                listener.onItmeClick(position);
            }
        });
        holder.carNum.setText("车牌号码是：" + list.get(position).getCarNo());
        // Card type "M" means a monthly card and "C" a stored-value card; for any other code this
        // line leaves the text as it was before, which on a recycled row is the previous car's
        // text.
        if ("M".equals(list.get(position).getCardType())) {
            holder.card_type.setText("卡类型：月卡");
        } else if ("C".equals(list.get(position).getCardType())) {
            holder.card_type.setText("卡类型：储值卡");
        }
        // Car type "A", "B" and "C" map to small, medium and large; other codes leave the text
        // unchanged.
        if ("A".equals(list.get(position).getCarType())) {
            holder.car_type.setText("车类型：小型车");
        } else if ("B".equals(list.get(position).getCarType())) {
            holder.car_type.setText("车类型：中型车");
        } else if ("C".equals(list.get(position).getCarType())) {
            holder.car_type.setText("车类型：大型车");
        }
        if (!TextUtils.isEmpty(list.get(position).getLicenseImg())) {
            // A path containing "http" is loaded as a full URL; otherwise the site host is put in
            // front of it.
            if (list.get(position).getLicenseImg().contains("http")) {
                Picasso.with(context).load(list.get(position).getLicenseImg()).placeholder(R.mipmap.ic_launcher).into
                        (holder.photo_img);
            } else {
                Picasso.with(context).load("http://www.community-app.example" + list.get(position).getLicenseImg()).placeholder
                        (R.mipmap.ic_launcher).into(holder.photo_img);

            }

        } else {
            //没有行驶证照片：复用的行不再显示上一辆车的照片
            Picasso.with(context).cancelRequest(holder.photo_img);
            holder.photo_img.setImageResource(R.mipmap.ic_launcher);
        }
        // State "P" shows under review in red, "N" shows the valid-until date in black, "C" shows
        // awaiting deletion in red and "D" shows deletion confirmed in red. Any other state leaves
        // both text and colour as they were.
        if ("P".equals(list.get(position).getState())) {
            holder.state_or_date.setText("审核中");
            holder.state_or_date.setTextColor(context.getResources().getColor(R.color.colorRedNormal));
        } else if ("N".equals(list.get(position).getState())) {
            holder.state_or_date.setTextColor(context.getResources().getColor(R.color.blackcolor));
            holder.state_or_date.setText("有效日期至：" + Constants.UTCStringtODefaultString(list.get(position)
                    .getLastDate()));
        } else if ("C".equals(list.get(position).getState())) {
            holder.state_or_date.setText("等待删除");
            holder.state_or_date.setTextColor(context.getResources().getColor(R.color.colorRedNormal));
        } else if ("D".equals(list.get(position).getState())) {
            holder.state_or_date.setText("确认删除");
            holder.state_or_date.setTextColor(context.getResources().getColor(R.color.colorRedNormal));
        }

        return convertView;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    class ViewHolder {
        TextView carNum;
        TextView delete;
        TextView update;
        TextView car_type;
        TextView card_type;
        TextView state_or_date;
        RelativeLayout itemRelative;
        SlidingDeleteView deleteView;
        ImageView photo_img;

        public ViewHolder(View view) {
            carNum = (TextView) view.findViewById(R.id.my_carNum_TV);
            delete = (TextView) view.findViewById(R.id.myCar_delete_text);
            update = (TextView) view.findViewById(R.id.myCar_update_text);
            deleteView = (SlidingDeleteView) view.findViewById(R.id.mycar_delete);
            itemRelative = (RelativeLayout) view.findViewById(R.id.my_car_list_item_layout);
            photo_img = (ImageView) view.findViewById(R.id.photo_img);
            car_type = (TextView) view.findViewById(R.id.car_type);
            card_type = (TextView) view.findViewById(R.id.card_type);
            state_or_date = (TextView) view.findViewById(R.id.state_or_date);
        }
    }
}
