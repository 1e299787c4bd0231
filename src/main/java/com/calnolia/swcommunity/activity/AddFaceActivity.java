/*
 * Captures a photo with the system camera, checks it for a face, and registers that face with the
 * server, either for the signed-in user or for a newly added household member. onCreate starts the
 * camera with a fixed output file. onActivityResult decodes, scales and face-checks that file,
 * rewrites it and queues it in list. The submit button validates the form, uploads every queued
 * file on a background thread and stores the returned paths in imgStr. MyHandler then calls
 * postFaceData for peopleType 0, or postPerson otherwise, which creates the member and then calls
 * postFaceData with the new member's id.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;
import com.calnolia.swcommunity.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  添加人脸信息类
 */
public class AddFaceActivity extends BaseActivity {

	private ImageView back_img;
	private ImageView people_img;
	private EditText name_edit;
	private EditText num_edit;
	private RelativeLayout choose_layout;
	private Button add_face_btn;
	private TextView status_text;
	private Spinner spinner;

	/**
	 * One shared photo location: the camera writes photo.jpg here, onActivityResult overwrites it
	 * with the scaled version, and list points at this same path for upload.
	 */
	private String FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/takePhoto/";
	private Dialog promptDialog;
	private Handler handler;
	/**
	 * Files queued for upload; onActivityResult adds to it only when a face was detected.
	 */
	private List<File> list;
	/**
	 * Paths returned by Constants.uploadFile, at the same index as their file in list;
	 * postFaceData reads only element 0.
	 */
	private String[] imgStr;
	private SharedPreferences preferences;
	/**
	 * Checked by the submit button for every peopleType; it becomes true only when a file was also
	 * added to list.
	 */
	private boolean isHaveFace = false;

	/**
	 * Read from preferences in initView; an empty value blocks submission with a toast.
	 */
	private String unitName;
	private String urlString;
	private String urlPeople;
	private int peopleType = 0;   //0：本人   1:家属   2：租户

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches startActivityForResult in onCreate; resultCode is not checked, so
		// a cancelled capture also decodes the file and takes the null branch.
		if(requestCode == 0){
			Log.e("TestBug", "拍照完成之后，返回来的数据");
			Bitmap bitmap = BitmapFactory.decodeFile(FILE_PATH + "photo.jpg");
			// Null when no photo was written, because onCreate deleted any older file; the
			// activity then closes with result 1.
			if(bitmap == null){

				Log.e("TestBug", "获取到的照片是空的----------");
				setResult(1);
				finish();

			}else{

				// The dialog is opened and closed within this same UI-thread call.
				promptDialog = PromptDialogUtils.createLoadingDialog(this, "加载中，请稍后...");
				//对获取到的图片进行xy比例纸变
				bitmap = Constants.zoomImage(Constants.imageZoom(bitmap, 600), 0, 600);

				people_img.setImageBitmap(bitmap);
				// A failed check still shows the image but leaves list unchanged, so the submit
				// button refuses to upload.
				if(!Constants.isHaveFace(bitmap)){
					isHaveFace = false;
					ToastUtil.toast(this, "没有检测到人脸");
				}else{
					isHaveFace = true;
					people_img.setImageBitmap(bitmap);
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();

						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						Log.e("TestBug", "获取的图片的大小：" + (baos.toByteArray().length / 1024));
						// 获取到图片是去保存在SD卡中
						FileOutputStream fos = new FileOutputStream(FILE_PATH + "photo.jpg");
						fos.write(baos.toByteArray());
						fos.flush();
						fos.close();

						baos.close();

					} catch (IOException e) {
						e.printStackTrace();
					}

					list.add(new File(FILE_PATH + "photo.jpg"));
				}

				if(promptDialog != null){
					PromptDialogUtils.closeDialog(promptDialog);
				}

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_face);

		// The folder must exist before the camera is handed a file URI inside it.
		File path = new File(FILE_PATH);
		if(!path.exists()){
			path.mkdirs();
		}

		File imageFile = new File(FILE_PATH + "photo.jpg");
		// 如果存在就先删除，在拍照
		if(imageFile.exists()){
			imageFile.delete();
		}

		// 跳转到系统相机，拍照
		Intent takePhotoIntent = new Intent();
		takePhotoIntent.setAction("android.media.action.IMAGE_CAPTURE");
		takePhotoIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// 将file转换为uri
		Uri imageUri;
		//处理7.0的问题
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			imageUri = FileProvider.getUriForFile(AddFaceActivity.this, "com.calnolia.swcommunity.fileprovider", imageFile);

			// 设置一个临时读的权限
			takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Log.e("TestBug", "Android7.0版本之后的-----------------");
		}else{
			imageUri = Uri.fromFile(imageFile);
			Log.e("TestBug", "Android7.0版本之前的=================");
		}
		takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// The camera is started before initView runs; its result arrives later through
		// onActivityResult, after the views are bound.
		startActivityForResult(takePhotoIntent, 0);


		initView();
		initData();

		// Both endpoints carry the app key as a query parameter; urlString serves both the user's
		// own face and a new member's face.
		urlString = "https://www.app-server.example/app/user/saveUserFace?appKey=" + Constants.getAppKey(AddFaceActivity.this);
		urlPeople = "https://www.app-server.example/app/unit/saveUnitMember?appKey=" + Constants.getAppKey(AddFaceActivity.this);
	}

	private void initView() {
		handler = new MyHandler(this);
		list = new ArrayList<>();
		// The same preferences later supply the community and unit ids in postPerson.
		preferences = getSharedPreferences("BasicInformationForm", MODE_PRIVATE);
		unitName = preferences.getString("currentUnitName", "");

		back_img = (ImageView)findViewById(R.id.add_face_back_im);
		people_img = (ImageView)findViewById(R.id.people_img);
		name_edit = (EditText)findViewById(R.id.add_face_name);
		num_edit = (EditText)findViewById(R.id.add_face_num);
		choose_layout = (RelativeLayout)findViewById(R.id.add_face_status);
		add_face_btn = (Button)findViewById(R.id.add_face_btn);
		status_text = (TextView)findViewById(R.id.add_face_status_text);
		spinner = (Spinner) findViewById(R.id.spinner);

		String[] arr = {"本人", "家属", "租户"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, arr);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 hides name and phone because postFaceData uses the logged-in user's
				// id; positions 1 and 2 need both fields for postPerson.
				if(position == 0){
					peopleType = 0;
					name_edit.setVisibility(View.GONE);
					num_edit.setVisibility(View.GONE);
				}else if(1 == position){
					peopleType = 1;
					name_edit.setVisibility(View.VISIBLE);
					num_edit.setVisibility(View.VISIBLE);
				}else if(2 == position){
					peopleType = 2;
					name_edit.setVisibility(View.VISIBLE);
					num_edit.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void initData() {
		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 1 is set on every exit path in this class: back, empty photo and
				// successful upload.
				setResult(1);
				finish();
			}
		});

		add_face_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For peopleType 0 the checks run face, then unit; the other types first check
				// name and phone, then face, then unit.
				if(peopleType == 0){
					if(!isHaveFace){
						Toast.makeText(AddFaceActivity.this, "请使用一张包含人脸的图片！", Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(unitName)){
						Toast.makeText(AddFaceActivity.this, "请先进行房屋登记！", Toast.LENGTH_SHORT).show();
					}else {
						//上传图片到服务器
						promptDialog = PromptDialogUtils.createLoadingDialog(AddFaceActivity.this, "加载中，请稍后...");
						// Sized to list so each upload result lands at the index of its file.
						imgStr = new String[list.size()];

						new Thread(new Runnable() {
							@Override
							public void run() {
								for(int i = 0; i < list.size(); i ++){
									imgStr[i] = Constants.uploadFile(list.get(i), AddFaceActivity.this);
									Log.e("TestBug", "上传图片返回来的数据：" + imgStr[i]);
									if(i == list.size() - 1){

										// The message is sent only after the last upload finishes,
										// with a one-second delay before MyHandler posts.
										handler.sendEmptyMessageDelayed(1, 1000);
									}
								}
							}
						}).start();
					}

				}else{
					if(TextUtils.isEmpty(name_edit.getText().toString())){
						Toast.makeText(AddFaceActivity.this, "请填写姓名！", Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(num_edit.getText().toString())){
						Toast.makeText(AddFaceActivity.this, "请填写手机号！", Toast.LENGTH_SHORT).show();
					}else if(!isHaveFace){
						Toast.makeText(AddFaceActivity.this, "请使用一张包含人脸的图片！", Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(unitName)){
						Toast.makeText(AddFaceActivity.this, "请先进行房屋登记！", Toast.LENGTH_SHORT).show();
					}else {
						//上传图片到服务器
						promptDialog = PromptDialogUtils.createLoadingDialog(AddFaceActivity.this, "加载中，请稍后...");
						imgStr = new String[list.size()];

						new Thread(new Runnable() {
							@Override
							public void run() {
								for(int i = 0; i < list.size(); i ++){
									imgStr[i] = Constants.uploadFile(list.get(i), AddFaceActivity.this);
									Log.e("TestBug", "上传图片返回来的数据：" + imgStr[i]);
									if(i == list.size() - 1){

										handler.sendEmptyMessageDelayed(1, 1000);
									}
								}
							}
						}).start();
					}

				}
			}
		});

	}

	/**
	 * Static with a weak reference, so the delayed message does not keep a finished activity
	 * alive; it returns early once the activity is collected.
	 */
	private static class MyHandler extends Handler{
		WeakReference<AddFaceActivity> reference;
		public MyHandler(AddFaceActivity activity){
			reference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(reference.get() == null){
				return;
			}
			// 1 is the only message code sent in this class, from the upload threads.
			if(1 == msg.what){
				if(reference.get().peopleType == 0){
					reference.get().postFaceData(reference.get().urlString,
							MainActivity.phoneLoginBeans.getUser().getRid());
				}else{
					reference.get().postPerson(reference.get().urlPeople, reference.get().peopleType);
				}
			}

		}
	}
	/**
	 * 上传人脸信息到服务器
	 */
	private void postFaceData(String urlStr, int userId){

		Log.e("TestBug", "访问的网络接口是：" + urlStr);
		// An empty first upload path aborts the post; the toast goes through runOnUiThread because
		// postPerson also calls this method from a worker thread.
		if(TextUtils.isEmpty(imgStr[0])){
			if(promptDialog != null){
				PromptDialogUtils.closeDialog(promptDialog);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.toast(AddFaceActivity.this, "没有获取到图片，请重新添加！");
				}
			});
			return;
		}
		//拼接上传数据
		String jsonStr = null;
		JSONObject object = null;
		try {
			object = new JSONObject();

			object.put("userId", userId);

			// The server returns a relative path, so the host is prefixed to form the absolute
			// face address.
			object.put("face", "http://www.app-server.example" + imgStr[0]);

			jsonStr = object.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("TestBug", "传递的数据是： " + jsonStr);

		// 10 * 1024 * 1024 = 10,485,760 bytes of response cache in the external cache dir; a new
		// client is built on every call.
		int cacheSize = 10 * 1024 * 1024;
		File sdcache = getExternalCacheDir();
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.connectTimeout(15, TimeUnit.SECONDS)
				.writeTimeout(20, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS)
				.cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

		OkHttpClient mOkHttpClient = builder.build();

		RequestBody requestBody = RequestBody.create(Constants.JSON, jsonStr);
		// The bearer token comes from MainActivity.token; the body is the JSON built above.
		Request request = new Request.Builder().header("Authorization", "Bearer " + MainActivity.token)
				.url(urlStr).post(requestBody).build();
		Call call = mOkHttpClient.newCall(request);
		// OkHttp calls these callbacks on its own worker thread, so toasts and finish go through
		// runOnUiThread.
		call.enqueue(new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("TestBug", "获取数据失败" + e);
				if(promptDialog != null){
					PromptDialogUtils.closeDialog(promptDialog);
				}
			}

			@Override
			public void onResponse(Call call, final Response response) throws IOException {
				// The body can be read only once, so it is kept in a final string for the UI
				// runnable.
				final String string = response.body().string();
				Log.e("TestBug", "添加人脸信息接口获取到的数据是：" + string);
				if(promptDialog != null){
					PromptDialogUtils.closeDialog(promptDialog);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							int info = new JSONObject(string).getInt("code");
							// Code 0 closes the activity with result 1; any other code shows a
							// failure toast and leaves the screen open so the user can resubmit.
							if(info == 0){

								ToastUtil.toast(AddFaceActivity.this, "添加人脸信息成功！");

								setResult(1);
								finish();

							}else{
								ToastUtil.toast(AddFaceActivity.this, "添加人脸信息失败！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * 添加家属或者租户
	 * @param urlStr
	 */
	private void postPerson(String urlStr, int peopleType){

		Log.e("TestBug", "访问的网络接口是：" + urlStr);

		//拼接上传数据
		String jsonStr = null;
		JSONObject object = null;
		try {
			object = new JSONObject();

			// The member object carries the typed name and phone; cardType is always "S".
			JSONObject object1 = new JSONObject();
			object1.put("realname", name_edit.getText().toString());
			object1.put("mobile", num_edit.getText().toString());
			object1.put("cardType", "S");

			object.put("member", object1);

			JSONObject object2 = new JSONObject();
			// Both ids default to 0 when the preference is missing.
			object2.put("communityId", preferences.getInt("currentCommunityId", 0));
			object2.put("unitId", preferences.getInt("currentUnitId", 0));
			// peopleType 1 maps to "F" and 2 to "R"; MyHandler calls this only when peopleType is
			// not 0.
			if(1 == peopleType) {
				object2.put("userType", "F");
			}else if(2 == peopleType){
				object2.put("userType", "R");
			}

			object.put("memberUnit", object2);

			jsonStr = object.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("TestBug", "传递的数据是： " + jsonStr);

		int cacheSize = 10 * 1024 * 1024;
		File sdcache = getExternalCacheDir();
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.connectTimeout(15, TimeUnit.SECONDS)
				.writeTimeout(20, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS)
				.cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

		OkHttpClient mOkHttpClient = builder.build();

		RequestBody requestBody = RequestBody.create(Constants.JSON, jsonStr);
		Request request = new Request.Builder().header("Authorization", "Bearer " + MainActivity.token)
				.url(urlStr).post(requestBody).build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("TestBug", "获取数据失败" + e);
				if(promptDialog != null){
					PromptDialogUtils.closeDialog(promptDialog);
				}
			}

			@Override
			public void onResponse(Call call, final Response response) throws IOException {
				final String string = response.body().string();
				Log.e("TestBug", "添加房屋成员接口获取到的数据是：" + string);

				// On success the dialog stays open, because the chained postFaceData call closes
				// it when it ends.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject object1 = new JSONObject(string);
							int info = object1.getInt("code");
							if(info == 0){

								// Example: a response of {"code":0,"userId":57} posts the stored
								// face to urlString with userId 57, linking it to the new member.
								final int insertId = object1.getInt("userId");

								new Thread(new Runnable() {
									@Override
									public void run() {
										postFaceData(urlString, insertId);
									}
								}).start();

							}else{
								// The dialog is closed here only for a non-zero code; the
								// network-failure path closes it in onFailure.
								if(promptDialog != null){
									PromptDialogUtils.closeDialog(promptDialog);
								}
								Log.e("TestBug", "获取数据失败");

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
}
