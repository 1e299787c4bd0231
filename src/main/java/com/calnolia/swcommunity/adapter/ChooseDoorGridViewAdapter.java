/*
 * Feeds a grid of door numbers, one cell per string in the list. Cell views are reused through a
 * ViewHolder kept in each view's tag.
 */
package com.calnolia.swcommunity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnolia.swcommunity.R;

import java.util.List;

/**
 * 选择门号弹框的Adapter：每个格子一个门号
 */
public class ChooseDoorGridViewAdapter extends BaseAdapter {

    private List<String> list;
    private Context context;
    private LayoutInflater inflater;

    public ChooseDoorGridViewAdapter(List<String> list, Context context) {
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
        // A view is inflated only when no recycled one is given. A recycled view already carries
        // its holder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_choose_door, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The number is trimmed and given the door suffix; for example, " 3 " shows as 3号门. The
        // text is set on every bind, so a reused cell drops its old number.
        holder.numberTX.setText(list.get(position).trim() + "号门");
        return convertView;
    }

    class ViewHolder {
        TextView numberTX;

        public ViewHolder(View view) {
            numberTX = (TextView) view.findViewById(R.id.item_door_number);
        }
    }
}
