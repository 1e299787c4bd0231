/*
 * Adapter for the visitor invitation list. Each row shows the visitor's phone number and the
 * invitation's end date, and rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.calnolia.swcommunity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.beans.VisitorInvitedBeans;
import com.calnolia.swcommunity.util.Constants;

import java.util.List;

/**
 * 访客邀请列表的Adapter：访客手机号、有效期
 */
public class MyVisitorsAdapter extends BaseAdapter {

    private List<VisitorInvitedBeans.DataBean> list;
    private Context context;
    private LayoutInflater inflater;

    public MyVisitorsAdapter(List<VisitorInvitedBeans.DataBean> list, Context context) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_visitor, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both labels are rebuilt on each bind, so a recycled row drops the previous visitor's
        // text.
        holder.phoneTX.setText("访客手机：" + list.get(position).getMobile());
        // The raw end date is passed through Constants.UTCStringtODefaultString before it is shown
        // after the validity label.
        holder.dateTX.setText("有效期至：" + Constants.UTCStringtODefaultString(list.get(position).getEndDate()));
        return convertView;
    }

    class ViewHolder {
        TextView phoneTX, dateTX;

        public ViewHolder(View view) {
            phoneTX = (TextView) view.findViewById(R.id.visitor_phone_tv);
            dateTX = (TextView) view.findViewById(R.id.visitor_end_date_tv);
        }
    }
}
