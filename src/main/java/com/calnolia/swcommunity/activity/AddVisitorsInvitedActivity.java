/*
 * Lets the user create a temporary visitor key by entering a visitor name, phone number,
 * entry-count limit and expiry time, then posting them as JSON to a server endpoint. The phone
 * number can be typed, or filled from the contacts picker by tapping the phone field's right-hand
 * icon. On API 23 and above that tap first checks for READ_CONTACTS. The expiry time comes from a
 * CustomDatePicker that writes its choice into choose_edit_right. A server reply with code 0, the
 * back button and the back key all set result 1001 and finish the activity.
 */
package com.calnolia.swcommunity.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;
import com.calnolia.swcommunity.util.ToastUtil;
import com.calnolia.swcommunity.view.CustomDatePicker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：添加访客邀请码类
 */

public class AddVisitorsInvitedActivity extends BaseActivity {
	private EditText phone_edit;
	private EditText name_edit;
	/**
	 * Created in initDatePicker; opened by the expiry row's click listener, which writes the
	 * chosen time into choose_edit_right.
	 */
	private CustomDatePicker customDatePicker;
	/**
	 * Expiry time text; it starts as a placeholder prompt, and get_pass treats that placeholder
	 * the same as empty.
	 */
	private TextView choose_edit_right;
	/**
	 * Entry-count limit; postData parses it with Integer.parseInt into enterTime.
	 */
	private EditText choose_edit;
	private RelativeLayout choose_layout;
	private RelativeLayout choose_layout_right;
	private Button left_btn;
	private Button right_btn;
	private Button get_pass;
	private Dialog promptDialog;


	private String urlStr;

	private ImageButton back_btn;
	SharedPreferences preferences;

	int communityId;
	int blockId;

	/**
	 * Shared formatter assigned in initDatePicker and also read by the expiry row's click handler,
	 * so both use the same yyyy-MM-dd HH:mm:ss text.
	 */
	SimpleDateFormat sdf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_visitors_invited);
		// initView must run before initData because the listeners use the views it looks up;
		// initDatePicker fills sdf and customDatePicker before any click can read them.
		initView();
		initData();
		initDatePicker();
		// The app key goes into the query string; get_pass passes this URL to postData.
		urlStr = "https://www.community-portal.example/app/unit/saveTempKey?appKey=" + Constants.getAppKey(this);
	}


	private void initView() {
		preferences = getSharedPreferences("BasicInformationForm", MODE_PRIVATE);
		back_btn = (ImageButton) findViewById(R.id.visitor_invitation_code_new_back_btn);
		phone_edit = (EditText) findViewById(R.id.visitor_invitation_code_new_phone_editText);
		name_edit = (EditText) findViewById(R.id.visitor_invitation_code_new_time_editText);
		left_btn = (Button) findViewById(R.id.visitor_invitation_code_new_number_select_imageV1);
		right_btn = (Button) findViewById(R.id.visitor_invitation_code_new_number_select_imageV2);
		get_pass = (Button) findViewById(R.id.visitor_invitation_code_new_generate_btn);
		choose_edit = (EditText) findViewById(R.id.choose_edit);
		choose_layout = (RelativeLayout) findViewById(R.id.choose_relative);
		choose_edit_right = (TextView) findViewById(R.id.choose_edit_right);
		choose_layout_right = (RelativeLayout) findViewById(R.id.choose_relative_right);

		// Both ids default to 0 when the preference has never been stored.
		communityId = preferences.getInt("currentCommunityId", 0);
		blockId = preferences.getInt("currentBlockId", 0);

		//添加通讯录
		Drawable rightDrawable = phone_edit.getCompoundDrawables()[2];
		if (rightDrawable != null) {
			// Fixes the contacts icon at 80x80 px; setCompoundDrawables draws with these explicit
			// bounds rather than the intrinsic size.
			rightDrawable.setBounds(0, 0, 80, 80);
			phone_edit.setCompoundDrawables(phone_edit.getCompoundDrawables()[0], phone_edit.getCompoundDrawables()[1],
					rightDrawable, phone_edit.getCompoundDrawables()[3]);
		}

		phone_edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Drawable drawable = phone_edit.getCompoundDrawables()[2];
				if (drawable != null && event.getAction() == MotionEvent.ACTION_UP) {
					// Hit-tests the right icon: with width 600, right padding 20 and intrinsic
					// width 48, only taps with x > 532 count; the intrinsic width is used here,
					// not the 80 px bounds.
					if (event.getX() > phone_edit.getWidth() - phone_edit.getPaddingRight() - drawable.getIntrinsicWidth()) {
						//跳转到通讯录
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (ContextCompat.checkSelfPermission(AddVisitorsInvitedActivity.this, Manifest.permission.READ_CONTACTS)
									!= PackageManager.PERMISSION_GRANTED){
								// When permission is missing, this tap only requests it with
								// request code 1111; the picker is not launched in this branch.
								ActivityCompat.requestPermissions(AddVisitorsInvitedActivity.this,
										new String[]{
												Manifest.permission.READ_CONTACTS
										}, 1111);
							} else {
								intentToContact();
							}
						} else {
							intentToContact();
						}

					}
				}
				// Returning false lets the EditText still handle the touch as usual (focus, cursor
				// placement).
				return false;
			}
		});


	}

	//跳转通讯录页面
	private void intentToContact() {
		Intent intent = new Intent();
		// PICK on the phone_v2 directory type lists phone-number rows, so the returned URI points
		// at a single number; request code 48 is matched in onActivityResult.
		intent.setAction("android.intent.action.PICK");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setType("vnd.android.cursor.dir/phone_v2");
		startActivityForResult(intent, 48);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; only request code 48 and a non-null data intent are required.
		if (requestCode == 48 && data != null){
			Uri uri = data.getData();

			String contactName = null;
			String contactPhoneNum = null;

			ContentResolver resolver = getContentResolver();
			Cursor cursor = null;
			if (uri != null) {
				// Projects only the display name and DATA1, the phone number column for phone
				// rows.
				cursor = resolver.query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.DATA1}, null, null, null);
			}
			// If several rows come back, the last row's values are kept.
			while (cursor.moveToNext()) {
				contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				contactPhoneNum = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
			}
			cursor.close();

			if (contactPhoneNum != null)
				contactPhoneNum = contactPhoneNum.replaceAll("-", " ").replaceAll(" ", "");

			Log.e("TestBug", "获取的的联系人和手机号码是：" + contactName + ":  " + contactPhoneNum);
			phone_edit.setText(contactPhoneNum);
			// Puts the cursor after the inserted number.
			phone_edit.setSelection(contactPhoneNum.length());
		}
	}

	private void initData() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			                            @Override
			                            public void onClick(View v) {
				                            // The same 1001 result is set by the back key and
				                            // after successful generation.
				                            setResult(1001);
				                            finish();
			                            }
		                            }
		);
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left and right buttons act as a two-way toggle: left shows the count layout
				// and hides the expiry layout; the right button does the reverse.
				left_btn.setBackgroundResource(R.drawable.left_corner_btn_select_bg);
				right_btn.setBackgroundResource(R.drawable.right_corner_btn_normal_bg);
				left_btn.setTextColor(Color.parseColor("#FFFFFF"));
				right_btn.setTextColor(Color.parseColor("#999999"));
				choose_layout.setVisibility(View.VISIBLE);
				choose_layout_right.setVisibility(View.GONE);
			}
		});
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				right_btn.setBackgroundResource(R.drawable.left_corner_btn_select_bg);
				left_btn.setBackgroundResource(R.drawable.right_corner_btn_normal_bg);
				right_btn.setTextColor(Color.parseColor("#FFFFFF"));
				left_btn.setTextColor(Color.parseColor("#999999"));
				choose_layout_right.setVisibility(View.VISIBLE);
				choose_layout.setVisibility(View.GONE);
			}
		});
		choose_layout_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("TestBug","可以点击======================");
				// The picker opens at the current time, formatted with the same pattern it
				// returns.
				String now = sdf.format(new Date());
				customDatePicker.show(now);
			}
		});
		get_pass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: name, phone, count, expiry. Only the first missing field
				// gets a toast, and no request is sent.
				if(TextUtils.isEmpty(name_edit.getText().toString())){
					ToastUtil.toast(AddVisitorsInvitedActivity.this,"请输入访客姓名");
				}else if(TextUtils.isEmpty(phone_edit.getText().toString())){
					ToastUtil.toast(AddVisitorsInvitedActivity.this,"请输入访客手机号");
				}else if(TextUtils.isEmpty(choose_edit.getText().toString())){
					ToastUtil.toast(AddVisitorsInvitedActivity.this,"请输入次数限制");
				}else if(TextUtils.isEmpty(choose_edit_right.getText().toString())||"请选择有效时间".equals(choose_edit_right.getText().toString())){
					ToastUtil.toast(AddVisitorsInvitedActivity.this,"请输入时间限制");
				}else{
					// Kept in a field so the network callbacks can close it.
					promptDialog = PromptDialogUtils.createLoadingDialog(AddVisitorsInvitedActivity.this, "生成中，请稍后...");
					postData(urlStr);
				}
			}
		});
	}
	private void postData(String urlStr) {
		Log.e("TestBug","访问的网络接口是："+urlStr);
		JSONObject jsonObjec = new JSONObject();
		JSONObject jsonObjec1 = new JSONObject();
		String string=null;
		try {
			jsonObjec1.put("enterTime", Integer.parseInt(choose_edit.getText().toString()));
			jsonObjec1.put("realname",name_edit.getText().toString());
			jsonObjec1.put("mobile",phone_edit.getText().toString());
			jsonObjec1.put("endDate",choose_edit_right.getText().toString());

			// Body shape:
			// {"key":{"enterTime":<int>,"realname":...,"mobile":...,"endDate":"yyyy-MM-dd
			// HH:mm:ss"}}.
			jsonObjec.put("key",jsonObjec1);

			string = jsonObjec.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("TestBug", "生成访客密码传递的数据是： " + string);

		File sdcache = getExternalCacheDir();
		// 10 * 1024 * 1024 = 10485760 bytes of response cache.
		int cacheSize = 10 * 1024 * 1024;

		// A new client is built on every submit, with a 15 s connect timeout, 20 s write and read
		// timeouts, and a disk cache in the app's external cache directory.
		OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
				.writeTimeout(20, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS)
				.cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
		OkHttpClient mOkHttpClient = builder.build();
		// Authenticates with the static MainActivity.token as a Bearer token.
		final Request request = new Request.Builder()
				.header("Authorization", "Bearer " + MainActivity.token)
				.url(urlStr)
				.post(RequestBody.create(Constants.JSON, string))//传递请求体
				.build();
		// enqueue runs asynchronously; OkHttp invokes the callbacks off the main thread, so view
		// work goes through runOnUiThread.
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("TestBug", "获取数据失败" + e);
				// On a network failure the loading dialog is closed, but the user sees no message.
				if (promptDialog != null) {
					PromptDialogUtils.closeDialog(promptDialog);
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body can be read only once, so it is stored in a final local for the UI
				// Runnable.
				final String string = response.body().string();
				Log.e("TestBug", "调用生成访客密码接口获取到的数据是：" + string);
				if (promptDialog != null) {
					PromptDialogUtils.closeDialog(promptDialog);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject(string);
							// Only code 0 counts as success; any other value shows the failure
							// toast, and a missing code or non-JSON body ends in the catch with
							// just a stack trace.
							int result = jsonObject.getInt("code");
							if (result == 0) {
								//成功
								ToastUtil.toast(AddVisitorsInvitedActivity.this, "生成访客密码成功！");
								setResult(1001);
								finish();
							} else {
								//失败
								ToastUtil.toast(AddVisitorsInvitedActivity.this, "生成访客密码失败！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			}
		});
	}
	private void initDatePicker() {
		// This pattern must match the format of the bounds passed to CustomDatePicker.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

		String now = sdf.format(new Date());
		// The placeholder that get_pass rejects as "no time chosen".
		choose_edit_right.setText("请选择有效时间");

		// The handler receives the picked time as text; an empty string shows a toast and falls
		// back to the current time. Picks are limited to the fixed start and end strings passed
		// last.
		customDatePicker = new CustomDatePicker(this, "请选择时间", new CustomDatePicker.ResultHandler() {
			@Override
			public void handle(String time) {
				if ("".equals(time)) {
					ToastUtil.toast(AddVisitorsInvitedActivity.this, "请选择有效的日期");
					String now = sdf.format(new Date());
					choose_edit_right.setText(now);
				} else {
					choose_edit_right.setText(time);
				}
			}
		}, "2007-01-01 00:00:00", "2027-12-31 23:59:59"); // 初始化日期格式请用：yyyy-MM-dd HH:mm:ss，否则不能正常运行
		customDatePicker.showSpecificTime(true); // 显示时和分
		customDatePicker.setIsLoop(true); // 允许循环滚动
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key mirrors the back button: result 1001, then finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1001);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
