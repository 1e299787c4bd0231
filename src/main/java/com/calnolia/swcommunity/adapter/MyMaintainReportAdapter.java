/*
 * Shows maintenance reports: each row has a title, a creation date converted by
 * Constants.UTCStringtODefaultString, a remark and a coloured status label. The label and its
 * colour come from a one-letter state code, and the W code also depends on whether completeBy is
 * empty. The list is only displayed; it is never changed here.
 */
package com.calnolia.swcommunity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.beans.MaintainReportBeans;
import com.calnolia.swcommunity.util.Constants;

import java.util.List;

public class MyMaintainReportAdapter extends BaseAdapter {
    private List<MaintainReportBeans.DataBean> list;
    private Context context;
    private LayoutInflater inflater;

    public MyMaintainReportAdapter(List<MaintainReportBeans.DataBean> list, Context context) {
        this.list = list;
        this.context = context;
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.maintenance_apply_listview_item, viewGroup, false);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }

        holder.titleTV.setText(list.get(i).getTroubleTitle());
        holder.dateTV.setText(Constants.UTCStringtODefaultString(list.get(i).getCreDate()));
        holder.messageTX.setText(list.get(i).getRemark());

        // getState is compared with equals, so it must not be null. W with an empty or null
        // completeBy shows the quoted label; a non-empty completeBy is shown as the label itself,
        // in the same colour used for D, C, P and G.
        if (list.get(i).getState().equals("W")){
            if (TextUtils.isEmpty(list.get(i).getCompleteBy())){
                holder.statusTX.setTextColor(Color.parseColor("#FFA500"));
                holder.statusTX.setText("已报价");
            }else {
                holder.statusTX.setTextColor(Color.parseColor("#7CB85D"));
                holder.statusTX.setText(list.get(i).getCompleteBy());
            }
        }else if (list.get(i).getState().equals("N")){
            holder.statusTX.setTextColor(Color.parseColor("#D72228"));
            holder.statusTX.setText("已受理");
        }else if (list.get(i).getState().equals("S")){
            holder.statusTX.setTextColor(Color.parseColor("#FFA500"));
            holder.statusTX.setText("已派工");
        }else if (list.get(i).getState().equals("D")){
            holder.statusTX.setTextColor(Color.parseColor("#7CB85D"));
            holder.statusTX.setText("已完成");
        }else if (list.get(i).getState().equals("C")){
            holder.statusTX.setTextColor(Color.parseColor("#7CB85D"));
            holder.statusTX.setText("待验收");
        }else if (list.get(i).getState().equals("P")){
            holder.statusTX.setTextColor(Color.parseColor("#7CB85D"));
            holder.statusTX.setText("已付款");
        }else if (list.get(i).getState().equals("G")){
            holder.statusTX.setTextColor(Color.parseColor("#7CB85D"));
            holder.statusTX.setText("已取消");
        }

        return convertView;
    }

    /**
     * Caches the four text views once per inflated row, kept as the view's tag.
     */
    class ViewHolder {
        TextView titleTV,dateTV,messageTX,statusTX;

        public ViewHolder(View view) {
            titleTV= (TextView) view.findViewById(R.id.maintenance_apply_item_title_TV);
            dateTV= (TextView) view.findViewById(R.id.maintenance_apply_item_date_TV);
            messageTX= (TextView) view.findViewById(R.id.maintenance_apply_item_message_TV);
            statusTX= (TextView) view.findViewById(R.id.maintenance_apply_item_status_tx);
        }
    }
}
