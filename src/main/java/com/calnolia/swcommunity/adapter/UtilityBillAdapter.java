/*
 * Binds bill beans to rows of item_utility_bill, reusing recycled rows through a ViewHolder kept
 * in each row's tag. getView writes the bill period with a 账单期 prefix, and the bill total divided
 * by 100 and printed with two decimals under Locale.CHINA. It also sets a state label whose text
 * and colour depend on the state code.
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
import com.calnolia.swcommunity.beans.NoPayBillBeans;

import java.util.List;
import java.util.Locale;

/**
 * 物业账单列表的Adapter：账单期、金额（分转元）、缴费状态
 */
public class UtilityBillAdapter extends BaseAdapter {

    /**
     * The caller's list, held by reference; getCount and getView read it on every call.
     */
    private List<NoPayBillBeans.DataBean> list;
    private Context context;
    private LayoutInflater inflater;

    public UtilityBillAdapter(List<NoPayBillBeans.DataBean> list, Context context) {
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
            // attachToRoot is false because the list view adds the row itself; the parent is still
            // passed so the row gets the right layout params.
            convertView = inflater.inflate(R.layout.item_utility_bill, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NoPayBillBeans.DataBean bean = list.get(position);
        holder.dateTX.setText("账单期：" + bean.getBillDate());
        holder.totalTX.setText(String.format(Locale.CHINA, "金额：￥%.2f", bean.getBillTotal() / 100));
        //账单状态 N：未缴 Y：已缴
        if ("N".equals(bean.getBillState())) {
            holder.stateTX.setTextColor(Color.parseColor("#D32F2F"));
            holder.stateTX.setText("未缴");
        } else if ("Y".equals(bean.getBillState())) {
            holder.stateTX.setTextColor(Color.parseColor("#2E7D32"));
            holder.stateTX.setText("已缴");
        } else {
            holder.stateTX.setTextColor(Color.parseColor("#757575"));
            holder.stateTX.setText(bean.getBillState());
        }
        return convertView;
    }

    class ViewHolder {
        TextView dateTX, totalTX, stateTX;

        public ViewHolder(View view) {
            dateTX = (TextView) view.findViewById(R.id.bill_date_tv);
            totalTX = (TextView) view.findViewById(R.id.bill_total_tv);
            stateTX = (TextView) view.findViewById(R.id.bill_state_tv);
        }
    }
}
