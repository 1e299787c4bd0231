/*
 * Binds notice beans to list rows. getCount and getItem read straight from the list given to the
 * constructor. getView inflates item_property_notice only when there is no recycled row, and keeps
 * its three text views in a ViewHolder stored as the row's tag. Each call then writes the title,
 * the creation date passed through Constants.UTCStringtODefaultString, and the creator name into
 * that holder.
 */
package com.calnolia.swcommunity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.beans.PropertyNoticeListBeans;
import com.calnolia.swcommunity.util.Constants;

import java.util.List;

/**
 * 物业通知列表的Adapter：标题、发布时间、发布人
 */
public class PropertyNoticeListViewAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied, so the rows follow the caller's list once the adapter is told
     * the data changed.
     */
    private List<PropertyNoticeListBeans.DataBean> list;
    private Context context;
    private LayoutInflater inflater;

    public PropertyNoticeListViewAdapter(List<PropertyNoticeListBeans.DataBean> list, Context context) {
        this.list = list;
        this.context = context;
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
        // The position doubles as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse; otherwise the tag set below already
        // holds the looked-up views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_property_notice, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PropertyNoticeListBeans.DataBean bean = list.get(position);
        holder.titleTX.setText(bean.getNoticeTitle());
        holder.timeTX.setText(Constants.UTCStringtODefaultString(bean.getCreDate()));
        holder.publisherTX.setText(bean.getCreByName());
        return convertView;
    }

    class ViewHolder {
        TextView titleTX, timeTX, publisherTX;

        public ViewHolder(View view) {
            titleTX = (TextView) view.findViewById(R.id.notice_title_tv);
            timeTX = (TextView) view.findViewById(R.id.notice_time_tv);
            publisherTX = (TextView) view.findViewById(R.id.notice_publisher_tv);
        }
    }
}
