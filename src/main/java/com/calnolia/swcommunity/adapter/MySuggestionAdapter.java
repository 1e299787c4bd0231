/*
 * Fills rows of complaints_suggestions_list_item, one complaint or suggestion per row, showing its
 * kind, creation time, text and progress state. Rows are recycled through a ViewHolder kept in the
 * view tag. Each branch below sets the text and its color together, so a reused row shows only the
 * current entry's look. Creation dates go through Constants.UTCStringtODefaultString before
 * display.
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
import com.calnolia.swcommunity.beans.SuggestionBeans;
import com.calnolia.swcommunity.util.Constants;

import java.util.List;

/**
 * 投诉建议界面的Adapter
 * */
public class MySuggestionAdapter extends BaseAdapter{

    private List<SuggestionBeans.DataBean> list;
    private Context context;
    private LayoutInflater inflater;


    public MySuggestionAdapter(List<SuggestionBeans.DataBean> list, Context context) {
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
        // Ids equal positions and are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // The row is inflated with attachToRoot false because the list adds it to the parent
        // itself. The holder is cached in the tag so reuse skips the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.complaints_suggestions_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //赋值

        //Type类型：S:建议，其他为投诉
        if (list.get(position).getType().equals("S")) {
            //建议
            viewHolder.typeTX.setBackgroundResource(R.drawable.frame_orange);
            // Suggestion rows pair the orange frame drawable with matching orange text.
            viewHolder.typeTX.setTextColor(Color.parseColor("#FFA500"));
            viewHolder.typeTX.setText("建议");
        } else {
            //投诉
            viewHolder.typeTX.setBackgroundResource(R.drawable.frame_red);
            // Any type other than S falls here and is shown as a complaint in red, not only one
            // specific complaint code.
            viewHolder.typeTX.setTextColor(Color.parseColor("#D72228"));
            viewHolder.typeTX.setText("投诉");
        }

        //投诉、建议时间
        viewHolder.timeTX.setText(Constants.UTCStringtODefaultString(list.get(position).getCreDate()));
        //投诉、建议信息
        viewHolder.messageTX.setText(list.get(position).getRemark());

        //进度管理字段State:N：收到 S:采纳（跟进中） W:是完成
        if (list.get(position).getState().equals("N")) {
            //新投诉
            viewHolder.statusTX.setTextColor(Color.parseColor("#FF7F50"));
            // State N marks a newly received complaint.
            viewHolder.statusTX.setText("新投诉");
        } else if (list.get(position).getState().equals("S")) {
            //采纳、跟进中
            viewHolder.statusTX.setTextColor(Color.parseColor("#FFA500"));
            // State S means the complaint was accepted and is being followed up.
            viewHolder.statusTX.setText("已采纳");
        } else if (list.get(position).getState().equals("W")) {
            //完成
            viewHolder.statusTX.setTextColor(Color.parseColor("#FF0000"));
            // State W means the matter is finished and labelled as resolved.
            viewHolder.statusTX.setText("已解决");
        } else {
            //回复“删除”字段
            viewHolder.statusTX.setTextColor(Color.parseColor("#23FFA8"));
            // Every state outside N, S and W, including an unknown code, is labelled as deleted.
            viewHolder.statusTX.setText("删除");
        }

        // The view, now holding this entry's values, goes back to the list for display.
        return convertView;
    }

    class ViewHolder {

        TextView typeTX;
        TextView timeTX;
        TextView messageTX;
        TextView statusTX;

        public ViewHolder(View view) {
            typeTX = (TextView) view.findViewById(R.id.complaints_suggestions_list_type_TX);
            timeTX = (TextView) view.findViewById(R.id.complaints_suggestions_list_time_TX);
            messageTX = (TextView) view.findViewById(R.id.complaints_suggestions_list_message_TX);
            statusTX = (TextView) view.findViewById(R.id.complaints_suggestions_list_status_TX);
        }

    }
}
