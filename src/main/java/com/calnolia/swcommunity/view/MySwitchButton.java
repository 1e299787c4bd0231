/*
 * Custom-drawn on/off slider. setImageResource decodes and scales the track and knob images, and
 * it must run before the view is measured, drawn or touched, since those steps read the bitmaps.
 * onTouch follows a drag that starts on the knob's left rest area and stores the finger position
 * in currentX. onDraw places the knob from currentX while sliding, or from isSwitchOn otherwise,
 * and a release on the right half passes true to every registered OnSwitchListener. selectSize is
 * static, so every instance shares it and the latest setImageResource call sets it.
 */
package com.calnolia.swcommunity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calnolia.swcommunity.listener.OnSwitchListener;

import java.util.ArrayList;

/**
 * 自定义开关
 */
public class MySwitchButton extends View implements View.OnTouchListener {
	private Bitmap switchOnBkg, switchOffBkg;// 开\关背景图片资源
	private Bitmap slipSwitchButton;// 滑块滑动时背景图片
	private Bitmap slipSwitchOnButton;// 滑块滑动off时背景图片
	/**
	 * Finger x in view pixels during a drag. After a right-side release it holds the knob's right
	 * rest position until the next draw resets it to 0.
	 */
	private float currentX;
	/**
	 * Set to 1 when the press began away from the knob's left rest area; moves and the release of
	 * that gesture are then ignored.
	 */
	int noSelect=0;
	private boolean isSlipping = false;// 是否正在滑动
	private boolean isSwitchOn = false;// 开关状态 开/关
	private Rect onRect, offRect;// 矩形内部点击开或者关
	/**
	 * Kept in registration order; registering the same listener twice calls it twice.
	 */
	private ArrayList<OnSwitchListener> onSwitchListenerList;
	String nameStr;
	ListView listView;
	public MySwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnTouchListener(this);
		onSwitchListenerList = new ArrayList<>();
	}
	public void setImageResource(int switchBkg, int slipBtn, int slipOnBtn, int w, int h, String nameStr,ListView listView1, float selectSize0) {
		// With selectSize 1.5, the title text is 36 px, the knob 129 px, the margins 15 px and the
		// corner radius 75 px.
		MySwitchButton.selectSize = selectSize0;
		selectTextSize = (int)(24*selectSize);
		this.listView=listView1;
		this.nameStr=nameStr;
		switchOnBkg = BitmapFactory.decodeResource(getResources(), switchBkg);
		switchOffBkg = BitmapFactory.decodeResource(getResources(), switchBkg);
		slipSwitchButton = BitmapFactory.decodeResource(getResources(), slipBtn);
		slipSwitchOnButton = BitmapFactory.decodeResource(getResources(), slipOnBtn);
		float newWidth, newHeight;
		int width = switchOnBkg.getWidth();
		int height = switchOnBkg.getHeight();
		// The track is scaled to exactly w wide and h times selectSize tall: a 100x40 image with w
		// 200, h 60 and selectSize 1.5 becomes 200x90.
		newWidth = w;
		newHeight = h * selectSize;
		float scaleWidth = newWidth / width;
		float scaleHeight = newHeight / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap mbitmap = Bitmap.createBitmap(switchOnBkg, 0, 0, width, height, matrix, true);
		switchOnBkg=mbitmap;
		switchOnBkg=GetRoundedCornerBitmap(switchOnBkg);
		width = slipSwitchButton.getWidth();
		height = slipSwitchButton.getHeight();
		// The knob becomes a square 86 times selectSize on each side, whatever its source aspect
		// ratio.
		newWidth = 86*selectSize;
		newHeight = 86*selectSize;
		scaleWidth = newWidth / width;
		scaleHeight = newHeight / height;
		matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		mbitmap = Bitmap.createBitmap(slipSwitchButton, 0, 0, width, height, matrix, true);
		slipSwitchButton=mbitmap;
		// The on-knob reuses the off-knob's source width, height and matrix, so its resource must
		// be at least that large for createBitmap to accept the crop.
		mbitmap = Bitmap.createBitmap(slipSwitchOnButton, 0, 0, width, height, matrix, true);
		slipSwitchOnButton=mbitmap;
	}
	/**
	 * 用来将按钮设置成圆角
	 */
	static float selectSize;//缩放比
	/**
	 * Draws a black rounded rectangle on a transparent canvas, then draws the bitmap with SRC_IN
	 * so only pixels inside that shape remain. The radius is 50 times the static selectSize, and
	 * any exception returns the input unchanged.
	 */
	public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = null;
		try {
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = Color.BLACK;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
			float roundPx = 50*selectSize;

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

			canvas.drawBitmap(bitmap, src, rect, paint);
		} catch (Exception e) {
			output = bitmap;
		}

		return output;
	}
	/**
	 * 设置开关初始状态
	 * @param switchState 开关初始状态 false-关；true-开
	 */
	public void setSwitchState(boolean switchState) {
		// Redraws but does not notify listeners.
		this.isSwitchOn = switchState;
		MySwitchButton.this.invalidate();
	}
	/**
	 * 开关当前状态
	 * @return 返回true-开；false-关
	 */
	public boolean getSwitchState() {
		return isSwitchOn;
	}
	public void setOnSwitchStateListener(OnSwitchListener listener) {
		this.onSwitchListenerList.add(listener);
	}
	int selectTextSize;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		//----------------画出背景
		canvas.drawBitmap(switchOnBkg, matrix, paint);
		//----------------画出标题文字
		paint.setColor(Color.parseColor("#ffffffff"));
		TextPaint textpaint = new TextPaint(paint);
		textpaint.setTextSize(selectTextSize);
		textpaint.setAntiAlias(true);
		// The title wraps and centres within the track width and is drawn 30 times selectSize
		// below the top; the second translate restores the canvas for the knob.
		StaticLayout title_layout = new StaticLayout(nameStr, textpaint, MySwitchButton.this.switchOnBkg.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 1.0F, true);
		canvas.translate(0, 30*selectSize);
		title_layout.draw(canvas);
		canvas.translate(0, -30*selectSize);
		//----------------画出滑块
		if (isSlipping) {// 是否正在滑动
			// While sliding, the knob's right edge follows the finger and is pinned at the right
			// rest position once the finger passes the track. With a 200 px track, an 86 px knob
			// and selectSize 1, a finger at 150 puts the knob at 64, and a finger at 50 gives a
			// negative value that is clamped to the 10 px left rest.
			if (currentX > (switchOnBkg.getWidth())) {
				float leftSlipBtnX = switchOnBkg.getWidth() - slipSwitchButton.getWidth() - 10*selectSize;
				canvas.drawBitmap(slipSwitchButton, leftSlipBtnX, 7*selectSize, paint);
			} else {
				float leftSlipBtnX = currentX - slipSwitchButton.getWidth();
				if (leftSlipBtnX < 0) {
					leftSlipBtnX = 10 * selectSize;
				}
				canvas.drawBitmap(slipSwitchButton, leftSlipBtnX, 7*selectSize, paint);
			}
		} else {// 通过开关状态画出滑块
			if (isSwitchOn) {
				System.out.println("=====----状态改变");
				float leftSlipBtnX = switchOnBkg.getWidth() - slipSwitchButton.getWidth() - 10*selectSize;
				canvas.drawBitmap(slipSwitchOnButton, leftSlipBtnX, 7*selectSize, paint);
			} else {
				float leftSlipBtnX = 10*selectSize;
				// A right-side release leaves currentX at exactly the right rest position, so this
				// frame draws the knob there once and clears currentX. Later frames keep it on the
				// right only if isSwitchOn is set, as through setSwitchState(true).
				if (currentX==(switchOnBkg.getWidth() - slipSwitchButton.getWidth() - 10*selectSize)) {
					leftSlipBtnX = switchOnBkg.getWidth() - slipSwitchButton.getWidth() - 10*selectSize;
					currentX=0;
				}
				canvas.drawBitmap(slipSwitchButton, leftSlipBtnX, 7*selectSize, paint);
			}
		}

	}

	/**
	 * Ignores the parent's constraints and sizes the view to the scaled track bitmap.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 设置控件宽、高
		setMeasuredDimension(switchOnBkg.getWidth(), switchOnBkg.getHeight());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int eventAciton = event.getAction();
		switch (eventAciton) {
			case MotionEvent.ACTION_DOWN:// 按下
				currentX = event.getX();
				// A press further right than the knob width plus margin, not on the knob at its
				// left rest, marks the whole gesture as ignored.
				if (currentX > (slipSwitchButton.getWidth() + 10*selectSize)) {
					noSelect=1;
					isSlipping = false;
				}else{
					noSelect=0;
					isSlipping = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:// 滑动
				// Stops the ListView given to setImageResource, and its parents, from intercepting
				// the rest of the gesture as a scroll.
				listView.requestDisallowInterceptTouchEvent(true);
				currentX = event.getX();
				if (noSelect==1) {
					currentX=0;
					isSlipping = false;
				}
				break;
			case MotionEvent.ACTION_UP:// 松开
				if (noSelect==0){
					isSlipping = false;
					boolean previousState = false;// 记录是否在右半边松开
					// A release past half the track width counts as on: currentX is parked at the
					// right rest position and listeners get true. A release on the left half sets
					// the state off without notifying anyone.
					if (event.getX() > (switchOnBkg.getWidth() / 2)) {
						currentX = switchOnBkg.getWidth() - slipSwitchButton.getWidth() - 10*selectSize;
						previousState = true;
					} else {
						isSwitchOn = false;
						previousState = false;
					}
					if (previousState && onSwitchListenerList.size() > 0) {
						for (OnSwitchListener listener : onSwitchListenerList) {
							listener.onSwitched(true);// 开关打开时触发的事件
						}
					}

				}
				break;
			default:
				break;
		}
		MySwitchButton.this.invalidate();
		// Consuming every event keeps this gesture's MOVE and UP events coming to this view.
		return true;
	}

}
