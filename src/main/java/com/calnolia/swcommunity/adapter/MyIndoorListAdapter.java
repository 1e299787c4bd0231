/*
 * Lists indoor units by device MAC in rows that slide to show a delete button. Both the delete
 * button and the row body pass the row position to OnDeleteListener. The adapter only displays the
 * list; removing or opening an entry is left to the listener.
 */
package com.calnolia.swcommunity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.beans.MyIndoorBeans;
import com.calnolia.swcommunity.listener.OnDeleteListener;
import com.calnolia.swcommunity.util.ScreenUtils;
import com.calnolia.swcommunity.view.SlidingDeleteView;

import java.util.List;

public class MyIndoorListAdapter extends BaseAdapter {

	private Context context;
	private List<MyIndoorBeans.DataBean> list;
	private LayoutInflater inflater;

	private OnDeleteListener listener;

	public MyIndoorListAdapter(List<MyIndoorBeans.DataBean> list, Context context, OnDeleteListener listener) {
		this.list = list;
		this.context = context;
		this.listener=listener;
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
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_indoor_machine_list_item, viewGroup, false);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder= (ViewHolder) convertView.getTag();
		}

		// The row's content is stretched to the full screen width on every bind, and
		// setEnable(true) lets the row slide.
		RelativeLayout containerView = (RelativeLayout) holder.deleteView.findViewById(R.id.my_indoor_machine_list_item_layout);
		containerView.getLayoutParams().width= ScreenUtils.getScreenWidth(context);
		holder.deleteView.setEnable(true);

		// Set on every bind so a recycled row reports its current position; the sliding view is
		// closed before the listener is called.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e("TestBug","点击了删除按键："+position);
				holder.deleteView.setDeleteViewGone();
				listener.onDeleteClick(position);
			}
		});

		// A tap on the row body reports the same position through the listener's item-click method
		// instead of the delete method.
		holder.itemRelative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onItmeClick(position);
			}
		});

		// Only the device MAC is shown for each entry.
		holder.textView.setText(list.get(position).getDeviceMac());

		return convertView;
	}

	/**
	 * Caches the four child views once per inflated row; the same layout id is used both here and
	 * for the stretched container above.
	 */
	class ViewHolder {
		TextView textView,delete;
		SlidingDeleteView deleteView;
		RelativeLayout itemRelative;

		public ViewHolder(View view) {
			textView= (TextView) view.findViewById(R.id.my_indoor_machine_mac_TV);
			delete= (TextView) view.findViewById(R.id.indoor_delete_text);
			deleteView= (SlidingDeleteView) view.findViewById(R.id.indoor_delete);
			itemRelative= (RelativeLayout) view.findViewById(R.id.my_indoor_machine_list_item_layout);
		}
	}


}
