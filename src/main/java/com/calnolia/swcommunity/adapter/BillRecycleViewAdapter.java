/*
 * Shows a bill as a list with one header row holding the date string, one row per fee item, and
 * one footer row holding the summed total. getItemViewType maps each adapter position to one of
 * three view types. onCreateViewHolder inflates the matching layout, and onBindViewHolder sends
 * each row to its holder's setData. Item rows are shifted back by one so they index into the fee
 * list. Amounts arrive in hundredths and are divided by 100 for display.
 */
package com.calnolia.swcommunity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.beans.MyBillDetailsBeans;

import java.util.List;

public class BillRecycleViewAdapter extends RecyclerView.Adapter {
    private List<MyBillDetailsBeans.DataBean> list;
    private Context context;
    private String date_str;

    public BillRecycleViewAdapter(List<MyBillDetailsBeans.DataBean> list, Context context,String date_str) {
        this.list = list;
        this.context = context;
        this.date_str = date_str;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View type 1 inflates the header layout and 2 the fee item layout; any other value, 3
        // included, falls through to the footer layout.
        return viewType == 1 ? new OneViewHolder(View.inflate(context, R.layout.one_view_layout, null)) : viewType ==
                2 ? new TwoViewHolder(View.inflate(context, R.layout.twoviewitem, null)) : new ThreeViewHolder(View.inflate
                (context, R.layout.three_view_layout, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == 1) {
            OneViewHolder oneHolder = (OneViewHolder) holder;
            oneHolder.setData(position);
        } else if (getItemViewType(position) == 2) {
            TwoViewHolder twoHolder = (TwoViewHolder) holder;
            // The header takes position 0, so item rows are shifted by one; with 3 fees, positions
            // 1 to 3 read list indices 0 to 2.
            twoHolder.setData(position - 1);
        } else if (getItemViewType(position) == 3) {
            ThreeViewHolder threeHolder = (ThreeViewHolder) holder;
            threeHolder.setData(position);
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the header and the footer, so an empty list still shows 2 rows.
        return list.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 fees, position 0 gives 1, position 4 gives 3, and positions 1 to 3 give 2; with
        // an empty list, only position 0 gives 1 and position 1 gives 3.
        return position == 0 ? 1 : position == list.size() + 1 ? 3 : 2;
    }

    class OneViewHolder extends RecyclerView.ViewHolder {
        TextView date_text;

        public OneViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The position is not used; every header shows the date string passed to the constructor.
         */
        public void setData(int position) {
            date_text = (TextView) itemView.findViewById(R.id.textView_date);
            date_text.setText(date_str);
        }
    }

    class TwoViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView num;
        TextView rate;
        TextView allPrice;

        public TwoViewHolder(View itemView) {
            super(itemView);
        }

        public void setData(int position) {
            name = (TextView) itemView.findViewById(R.id.name_tv);
            num = (TextView) itemView.findViewById(R.id.num_tv);
            rate = (TextView) itemView.findViewById(R.id.rate_tv);
            allPrice = (TextView) itemView.findViewById(R.id.allPrice_tv);

            name.setText(list.get(position).getFeeName());
            num.setText("" + list.get(position).getQuantity());
            // Rate and total are divided by 100.0, so a stored 1250 displays as "12.5".
            rate.setText("" + list.get(position).getFeeRate() / 100.0);
            allPrice.setText("" + list.get(position).getFeeTotal() / 100.0);
        }
    }

    class ThreeViewHolder extends RecyclerView.ViewHolder {
        TextView all_tv;

        public ThreeViewHolder(View itemView) {
            super(itemView);
        }

        public void setData(int position) {
            all_tv = (TextView) itemView.findViewById(R.id.textView_all);
            // Sums every fee total as a float, then divides by 100; totals 1250 and 300 give 1550
            // and display "15.5", and an empty list displays "0.0".
            float totalStr = 0;
            for (int i = 0; i < list.size(); i++) {
                totalStr = (float) (totalStr + list.get(i).getFeeTotal());
            }
            all_tv.setText((totalStr / 100) + "");
        }
    }
}
