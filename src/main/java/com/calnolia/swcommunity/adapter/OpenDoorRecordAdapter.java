/*
 * Shows the access history as rows of open_door_record_item, each with the opening method, the
 * time of the record and the lock's name. Rows are recycled through a ViewHolder kept in the view
 * tag. The integer type code becomes a method label through a chain of comparisons, and any code
 * outside 0 to 10 falls through to the phone label.
 */
package com.calnolia.swcommunity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.beans.MyOpenDoorBeans;
import com.calnolia.swcommunity.util.Constants;

import java.util.List;

/**
 * 通行记录的Adapter
 */
public class OpenDoorRecordAdapter extends BaseAdapter {

    private List<MyOpenDoorBeans.DataBean> list;
    private Context context;
    private LayoutInflater inflater;

    public OpenDoorRecordAdapter(List<MyOpenDoorBeans.DataBean> list, Context context) {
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
        // Ids equal positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Inflate only when no recycled row is offered, and cache the holder in the tag so later
        // binds reuse its views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.open_door_record_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //通行方式赋值
        if (list.get(position).getType() == 0) {
            //身份证开门
            viewHolder.type_text.setText("身份证开门");
        } else if (1 == list.get(position).getType()) {
            //刷卡开门
            viewHolder.type_text.setText("刷卡开门");
        } else if (2 == list.get(position).getType()) {
            //扫描开门
            viewHolder.type_text.setText("扫描开门");
        } else if (3 == list.get(position).getType()) {
            // Codes 3, 4 and 5 get an empty label, so those rows show no method text.
            viewHolder.type_text.setText("");
        } else if (4 == list.get(position).getType()) {
            viewHolder.type_text.setText("");
        } else if (5 == list.get(position).getType()) {
            viewHolder.type_text.setText("");
        } else if (6 == list.get(position).getType()) {
            viewHolder.type_text.setText("密码开门");
        } else if (7 == list.get(position).getType()) {
            viewHolder.type_text.setText("远程开门");
        } else if (8 == list.get(position).getType()) {
            viewHolder.type_text.setText("人脸开门");
        } else if (9 == list.get(position).getType()) {
            viewHolder.type_text.setText("访客开门");
        } else if (10 == list.get(position).getType()) {
            viewHolder.type_text.setText("视频开门");
        } else {
            // This fallback covers every value not matched above, such as 11 or -1, so any
            // unlisted code reads as a phone opening.
            viewHolder.type_text.setText("电话开门");
        }

        // The record time is converted by Constants.UTCStringtODefaultString before it is shown.
        viewHolder.time_text.setText(Constants.UTCStringtODefaultString(list.get(position).getCreTime()));
        // Appending an empty string makes setText receive text. A null lock name therefore appears
        // as the word null.
        viewHolder.address_text.setText(list.get(position).getLockName() + "");

        return convertView;
    }

    class ViewHolder {

        TextView type_text;
        TextView time_text;
        TextView address_text;

        public ViewHolder(View view) {
            type_text = (TextView) view.findViewById(R.id.open_door_record_item_open_door_method_TX);
            address_text = (TextView) view.findViewById(R.id.open_door_record_item_door_address_TX);
            time_text = (TextView) view.findViewById(R.id.open_door_record_item_open_door_time_TX);
        }

    }
}
