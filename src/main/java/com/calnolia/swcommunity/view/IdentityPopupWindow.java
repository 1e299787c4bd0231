/*
 * Full-width popup, animated in from the bottom, offering three identity choices and a cancel
 * button from the identity_alert_dialog layout. The three choice buttons share the caller's click
 * listener, which must tell them apart by view id. A choice does not close the popup, so that
 * listener decides whether to dismiss it. Cancel, or a tap above the panel, closes it here.
 */
package com.calnolia.swcommunity.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.calnolia.swcommunity.R;

/**
 *需求: 选择身份akp
 */
public class IdentityPopupWindow extends PopupWindow{

	private View mMenuView;
	Button ownerBtn;
	Button familyMembersBtn;
	Button tenantsBtn;
	Button cancelBtn;
	public IdentityPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.identity_alert_dialog,null);
		ownerBtn = (Button) mMenuView.findViewById(R.id.owner_btn);
		familyMembersBtn = (Button) mMenuView.findViewById(R.id.family_members_btn);
		tenantsBtn = (Button) mMenuView.findViewById(R.id.tenants_btn);
		cancelBtn = (Button)mMenuView.findViewById(R.id.cancel_btn);
		ownerBtn.setText("业主");
		familyMembersBtn.setText("家属");
		tenantsBtn.setText("租户");
		cancelBtn.setText("取消");
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//销毁弹出框
				dismiss();
			}
		});
		//设置按钮监听
		ownerBtn.setOnClickListener(itemsOnClick);
		// One listener serves all three choices, so the caller receives the clicked Button as the
		// View argument.
		familyMembersBtn.setOnClickListener(itemsOnClick);
		tenantsBtn.setOnClickListener(itemsOnClick);
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0888888);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A finger lifted at a y smaller than pop_layout's top, that is above the panel,
				// dismisses the popup; presses and moves do nothing.
				final int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				final int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view, including those that do
				// not dismiss.
				return true;
			}
		});

	}
}
