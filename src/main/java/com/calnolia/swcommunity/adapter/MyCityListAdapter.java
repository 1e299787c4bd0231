/*
 * Lists cities by name and highlights the row at currentItem. The owner calls setCurrentItem when
 * the choice changes. That method only stores the index, so the highlight moves once the list
 * redraws, for example after notifyDataSetChanged.
 */
package com.calnolia.swcommunity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.beans.MyCityBeans;

import java.util.List;

/**
 * 城市列表的Adapter，当前选中的城市高亮
 */
public class MyCityListAdapter extends BaseAdapter {

    private List<MyCityBeans.DataBean> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Position of the highlighted row. A value outside the list, such as -1, highlights nothing.
     */
    private int currentItem;

    public MyCityListAdapter(Context context, List<MyCityBeans.DataBean> list, int currentItem) {
        this.context = context;
        this.list = list;
        this.currentItem = currentItem;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the position; it does not refresh the list.
     */
    public void setCurrentItem(int position) {
        currentItem = position;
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
            convertView = inflater.inflate(R.layout.item_city, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.cityTX.setText(list.get(position).getCity());
        // Both branches set both colours because a recycled row may still carry the highlight from
        // its previous position.
        if (position == currentItem) {
            holder.cityTX.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.cityTX.setTextColor(Color.parseColor("#2E7D32"));
        } else {
            holder.cityTX.setBackgroundColor(Color.parseColor("#F5F5F5"));
            holder.cityTX.setTextColor(Color.parseColor("#212121"));
        }
        return convertView;
    }

    class ViewHolder {
        TextView cityTX;

        public ViewHolder(View view) {
            cityTX = (TextView) view.findViewById(R.id.item_city_name);
        }
    }
}
