/*
 * Adapter for a grid of locks, with one cell per DoorControlBeans entry showing its lock name.
 * Cell views are recycled through a ViewHolder kept in the view's tag. It only renders; tap
 * handling belongs to the grid's own listener.
 */
package com.calnolia.swcommunity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.beans.DoorControlBeans;

import java.util.List;

/**
 * 门锁宫格的Adapter：每个格子一把锁，显示锁名；点击由宫格的监听处理
 */
public class MyGridViewAdapter extends BaseAdapter {

    /**
     * Keeps the caller's list reference, so changes the caller makes to it appear once the grid is
     * notified.
     */
    private List<DoorControlBeans.DataBean> list;
    private Context context;
    private LayoutInflater inflater;

    public MyGridViewAdapter(List<DoorControlBeans.DataBean> list, Context context) {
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
            convertView = inflater.inflate(R.layout.item_lock_grid, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The name is set on every bind because a recycled cell still shows the lock it held
        // before.
        holder.nameTX.setText(list.get(position).getLockName());
        return convertView;
    }

    class ViewHolder {
        TextView nameTX;

        public ViewHolder(View view) {
            nameTX = (TextView) view.findViewById(R.id.item_lock_name);
        }
    }
}
