/*
 * Lists parking payment records: each row shows the car number, the number of months paid, the
 * amount, the start and end dates converted by Constants.UTCStringtODefaultString, and whether the
 * order was paid. The adapter only reads its list; position doubles as the item id.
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
import com.calnolia.swcommunity.beans.PayRecordsBeans;
import com.calnolia.swcommunity.util.Constants;

import java.util.List;

public class MyPayRecordsAdapter extends BaseAdapter {
    private Context context;
    private List<PayRecordsBeans.DataBean.ListBean> listBeans;
    private LayoutInflater inflater;

    public MyPayRecordsAdapter(Context context, List<PayRecordsBeans.DataBean.ListBean> listBeans) {
        this.context = context;
        this.listBeans = listBeans;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return listBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pay_record_layout, parent, false);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }

        holder.car_num_text.setText(listBeans.get(position).getCarNo());
        // The month count is followed by a months suffix, e.g. 3 becomes "3（月）".
        holder.mouth_text.setText(listBeans.get(position).getMthCount()+"（月）");
        // The amount is turned into text by concatenating with an empty string, e.g. 120.5 shows
        // "120.5".
        holder.price_text.setText(listBeans.get(position).getChargeMoney()+"");
        holder.fromDate_text.setText(Constants.UTCStringtODefaultString(listBeans.get(position).getFromDate()));
        holder.endDate_text.setText(Constants.UTCStringtODefaultString(listBeans.get(position).getLastDate()));
        // Y shows paid in green and N unpaid in red; the constant is on the left of equals, so a
        // null state matches neither and no text is set.
        if ("Y".equals(listBeans.get(position).getOrderState())){
            holder.state_text.setText("已支付");
            holder.state_text.setTextColor(Color.GREEN);
        }else if ("N".equals(listBeans.get(position).getOrderState())){
            holder.state_text.setText("未支付");
            holder.state_text.setTextColor(Color.RED);
        }

        return convertView;
    }

    /**
     * Caches the six text views once per inflated row, kept as the view's tag.
     */
    class ViewHolder {
        TextView car_num_text,mouth_text,price_text,fromDate_text,endDate_text,state_text;

        public ViewHolder(View view) {
            car_num_text= (TextView) view.findViewById(R.id.record_car_num_text);
            mouth_text= (TextView) view.findViewById(R.id.record_mouth_text);
            price_text= (TextView) view.findViewById(R.id.record_price_text);
            fromDate_text= (TextView) view.findViewById(R.id.record_from_date_text);
            endDate_text= (TextView) view.findViewById(R.id.record_end_date_text);
            state_text= (TextView) view.findViewById(R.id.record_pay_state_text);
        }
    }
}
