/*
 * Builds a visitor pass card from the intent extras and shows it. The password gets a fixed
 * prefix, is passed through QRDataEncryption and is encoded as a QR code. That code is combined
 * with the unit name, password, expiry and phone into one bitmap, which is shown, written to
 * external storage and reused for saving and sharing. initView must run before initData, because
 * the click handlers use the views and bitmap that initView prepares. The cancel button asks the
 * server to delete the pass; when the reply has code 0, the activity finishes with result 1002,
 * just as the back button does.
 */
package com.calnolia.swcommunity.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;

import com.google.zxing.WriterException;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.listener.CallBackResultListener;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.util.PromptDialogUtils;
import com.calnolia.swcommunity.util.ToastUtil;
import com.calnolia.swcommunity.view.EncodingHandler;
import com.calnolia.swcommunity.view.QRDataEncryption;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Describe: 邀请码详情的Activity
 */
public class VisitorsInvitedDetailsActivity extends BaseActivity {

    private ImageButton back_btn;
    private Button cancel_btn;
    private ImageView code_img;
    private RelativeLayout left_layout,right_layout;
    String effectiveTimeStr;
    String openDoorPasswordStr;
    String passWord;
    String visitorsTel ;
    /**
     * Screen size in pixels, set in initView and read by getShareingBitmap for text widths and
     * bitmap sizes; both are zero until initView runs.
     */
    int width,height;
    /**
     * Holds the raw QR code only briefly: initView replaces it with the composed card, so the save
     * button and share file use the card, not the bare code.
     */
    Bitmap qrCodeBitmap;
    String houseName;
    Dialog promptDialog;
    /**
     * Directory for the card image under the external storage root; it ends in a slash so a file
     * name can be appended directly.
     */
    private String destFileDir = Environment.getExternalStorageDirectory().getPath()+"/qrBitmap/";
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_visitors_invited_details);
        promptDialog = PromptDialogUtils.createLoadingDialog(this,"加载中，请稍后...");
        //创建存放二维码截图的文件夹
        File file = new File(destFileDir);
        // The mkdirs result is not checked; if the directory is missing, writeBitmap catches the
        // IOException, logs it and returns false.
        if(!file.exists()){
            file.mkdirs();
        }
        initView();
        initData();
    }

    private void initView() {
        preferences = getSharedPreferences("BasicInformationForm", Context.MODE_PRIVATE);
        // Unit name used as the card title; it is an empty string when the key is absent.
        houseName = preferences.getString("currentUnitName","");
        effectiveTimeStr = getIntent().getStringExtra("time");
        visitorsTel = getIntent().getStringExtra("phone");
        passWord = getIntent().getStringExtra("password");
        // The fixed prefix is joined to the raw password before encryption; the unencrypted
        // password stays in passWord for the visible text.
        openDoorPasswordStr = "|SW|1|"+getIntent().getStringExtra("password");
        openDoorPasswordStr = QRDataEncryption.qrDataEncryptionClick(openDoorPasswordStr);//加密之后的字符串
        back_btn = (ImageButton) findViewById(R.id.invite_code_detils_back_btn);
        cancel_btn = (Button) findViewById(R.id.visitor_invitation_code_detils_cancel_btn);
        code_img = (ImageView) findViewById(R.id.invite_code_imgV);
        left_layout = (RelativeLayout) findViewById(R.id.save_invite_code_view);
        right_layout = (RelativeLayout) findViewById(R.id.share_invite_code_view);
        //手机屏幕的宽
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height  = dm.heightPixels;
        try {
            // The QR code is requested at screen width minus 100, which matches the 50 px left
            // offset used when it is drawn onto the card.
            qrCodeBitmap = EncodingHandler.createQRCode(openDoorPasswordStr, width-100,Color.BLACK);
            // Order matters: getShareingBitmap reads qrCodeBitmap as the raw code, so the field
            // must still hold it when this call runs and then replaces it with the card.
            qrCodeBitmap = getShareingBitmap(24);
            code_img.setImageBitmap(qrCodeBitmap);
            // Writes the card straight away, so the share sheet has an image file even if the user
            // never taps save.
            writeBitmap(qrCodeBitmap,destFileDir+"qr.png");
            if(promptDialog != null){
                PromptDialogUtils.closeDialog(promptDialog);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result code 1002 makes the pass list reload.
                setResult(1002);
                finish();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pass id comes from the "rid" extra and falls back to 0 when that extra is
                // missing.
                String urlStr = "https://www.residence-portal.example/app/unit/deleteTempKey?appKey=" + Constants.getAppKey(VisitorsInvitedDetailsActivity.this) + "&rid=" + getIntent().getIntExtra("rid", 0);
                Constants.getData(urlStr, VisitorsInvitedDetailsActivity.this, new CallBackResultListener() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        ToastUtil.toast(VisitorsInvitedDetailsActivity.this, "取消失败");
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        final String string;
                        try {
                            // A failure while reading the body is passed to onFailure, so the user
                            // sees the same toast as for a network error.
                            string = response.body().string();
                        } catch (IOException e) {
                            onFailure(call, e);
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Only a "code" of 0 counts as success and any other value
                                    // shows the failure toast; a body that is not JSON or has no
                                    // "code" is only logged, and the screen stays open.
                                    if (new JSONObject(string).getInt("code") == 0) {
                                        setResult(1002);
                                        finish();
                                    } else {
                                        ToastUtil.toast(VisitorsInvitedDetailsActivity.this, "取消失败");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
        left_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //保存二维码
                ToastUtil.toast(VisitorsInvitedDetailsActivity.this,writeBitmap(qrCodeBitmap,destFileDir+"qr.png") ? "保存成功" : "保存失败");
            }
        });
        right_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare();
            }
        });
    }

    /**
     * 将原始的二维码与它的详情文本拼接成为一张分享用的图片
     */
    private Bitmap getShareingBitmap(int textSize){
        // Lays the card out top to bottom on one canvas whose origin moves down after each block;
        // text widths come from the width field set in initView, while the scale factor comes from
        // this new display query.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // Scale factors against a 540 x 960 reference screen, using the smaller of the two.
        // Example: on a 1080 x 2340 screen, d1 = 2.0 and d2 = 2.4375, so RATIO is 2.0 and a
        // textSize of 24 becomes 48.
        float d1 = screenWidth / 540f ;//尺寸（像素）/540像素 。作为对不同尺寸手机适配的系数
        float d2 = screenHeight / 960f ;//尺寸（像素）/960像素 。作为对不同尺寸手机适配的系数
        float RATIO = Math.min(d1,d2);
        //那字号也得在逐比例适配情况下使用
        textSize = (int) (textSize * RATIO);
        //获取原始二维码的参数
        Bitmap.Config config = qrCodeBitmap.getConfig();
        // The height of the raw QR code decides where the text block starts, so it is read from
        // the bare code before any compositing.
        int sourceBitmapHeight = qrCodeBitmap.getHeight();//源二维码图片的高度
        //样式1、标题1头栏的画笔
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ff333333"));
        //文本样式
        TextPaint textpaint = new TextPaint(paint);
        textpaint.setTextSize(textSize);
        // Each layout wraps at width - 80, which matches the 40 px inset of the later translate.
        // Labels are left-aligned, and values use ALIGN_OPPOSITE so they sit at the right end of
        // their row.
        textpaint.setAntiAlias(true);
        //写一下稍微图片的移动距离（   头部二维码加上底部的头部信息，属于标题1部分  ）
        StaticLayout title_layout = new StaticLayout(houseName, textpaint, width-80, Layout.Alignment.ALIGN_CENTER, 1.0F, 1.0F, true);
        //空一格
        StaticLayout fenge_layout = new StaticLayout(" ", textpaint, width-80, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
        //开门密码
        StaticLayout password_layout = new StaticLayout("开门密码", textpaint, width-80, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
        //有效期至
        StaticLayout validity_layout = new StaticLayout("有效期至", textpaint, width-80, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
        //有效期
        StaticLayout validity_layout1 = new StaticLayout(effectiveTimeStr, textpaint, width-80, Layout.Alignment.ALIGN_OPPOSITE, 1.0F, 1.0F, true);
        //手机号码
        StaticLayout phone_layout = new StaticLayout("手机号码", textpaint, width-80, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, true);
        //手机号
        StaticLayout phone_layout1 = new StaticLayout(visitorsTel, textpaint, width-80, Layout.Alignment.ALIGN_OPPOSITE, 1.0F, 1.0F, true);
        //提示
        StaticLayout prompt_layout = new StaticLayout("******  使用该邀请码出入  ******", textpaint, width-80, Layout.Alignment.ALIGN_CENTER, 1.0F, 1.0F, true);

        //样式2、分割线
        paint = new Paint();
        paint.setColor(Color.parseColor("#FFD72228"));//文字是红色的画笔(分割线沿用)
        textpaint = new TextPaint(paint);
        textpaint.setTextSize(textSize);
        // The password is the only value drawn in red; unlike the other layouts, its layout is
        // built with includepad false.
        textpaint.setAntiAlias(true);
        //密码（红色）
        StaticLayout password_layout1 = new StaticLayout(passWord, textpaint, width-80, Layout.Alignment.ALIGN_OPPOSITE, 1.0F, 1.0F, false);


        //生成一个与二维码一样大，但是带有底部信息的图片
        Bitmap share_bitmap = Bitmap.createBitmap(width, height-148, config);
        //画布初始化
        Canvas canvas = new Canvas(share_bitmap);
        //白色背景
        canvas.drawColor(Color.WHITE);
        //绘制二维码
        canvas.drawBitmap(qrCodeBitmap, 50, 0, paint);

        // The white card is width x (height - 148); on a 1080 x 1920 screen that is 1080 x 1772.
        // The origin moves 40 px right and to 20 px above the bottom edge of the QR image, where
        // the title starts.
        canvas.translate(40, sourceBitmapHeight-20);
        //绘制标题1（头部信息，即需要绘制的层）
        if (title_layout != null) title_layout.draw(canvas);

        //分割线样式
        paint.setStyle(Paint.Style.STROKE);
        // The same paint becomes a 1.3 px blue dashed stroke and is not reset afterwards, so the
        // final drawBitmap reuses it.
        paint.setColor(0xFF2DC6E4);//蓝色
        Path path = new Path();
        //头部底部花边分割线
        path.moveTo(-40, title_layout.getHeight()+30);
        // The line starts at x = -40 to cancel the 40 px translate, so it runs from the card's
        // left edge past its right edge, 30 px below the title.
        path.lineTo(width, title_layout.getHeight()+30);
        // Dashes of 15 px drawn and 5 px gap, with the pattern shifted by 4 px.
        PathEffect effects = new DashPathEffect(new float[]{15, 5, 15, 5}, 4);
        paint.setStrokeWidth(1.3f);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);

        //整体移动到分割线下面
        canvas.translate(0, title_layout.getHeight()+10);
        //绘制空一格

        if (fenge_layout != null) fenge_layout.draw(canvas);
        //绘制开门密码头部
        canvas.translate(0, fenge_layout.getHeight());
        // Each label and its value share a row. The translate after a label moves by the previous
        // row's height minus the label's height, which is zero when both are single lines in the
        // same text size, so the right-aligned value is drawn on the label's row.
        if (password_layout != null) password_layout.draw(canvas);
        //绘制密码（居右）
        canvas.translate(0, fenge_layout.getHeight()-password_layout.getHeight());
        if (password_layout1 != null) password_layout1.draw(canvas);

        //绘制有效期至
        canvas.translate(0, password_layout.getHeight()+10);
        // Rows move down by the label's height plus 10 px; the value's own height plays no part in
        // the spacing.
        if (validity_layout != null) validity_layout.draw(canvas);
        //绘制有效时间（居右）
        canvas.translate(0, password_layout.getHeight()-validity_layout.getHeight());
        if (validity_layout1 != null) validity_layout1.draw(canvas);

        //绘制手机号码头部
        canvas.translate(0, validity_layout.getHeight()+10);
        if (phone_layout != null) phone_layout.draw(canvas);
        //绘制手机号码（居右）
        canvas.translate(0, validity_layout.getHeight()-phone_layout.getHeight());
        if (phone_layout1 != null) phone_layout1.draw(canvas);

        //继续移动，绘制“****   使用该邀请码出入  ****”
        canvas.translate(0,phone_layout.getHeight()+40);
        // The footer is placed 40 px below the phone row instead of the 10 px used between rows.
        if (prompt_layout != null) prompt_layout.draw(canvas);

        //把绘制好头部的二维码进行圆角处理
        share_bitmap = GetRoundedCornerBitmap(share_bitmap);

        //画布初始化(生成最后图片)
        Bitmap invite_code_bitmap = Bitmap.createBitmap(width+80, height-88, config);
        // The final image is 80 px wider and 60 px taller than the card, and the card is drawn at
        // (40, 20). For 1080 x 1920 this gives 1160 x 1832, with a 40 px grey border left, right
        // and bottom and 20 px on top; the grey also shows through the transparent rounded
        // corners.
        canvas = new Canvas(invite_code_bitmap);
        //灰色背景
        canvas.drawColor(Color.parseColor("#ffE7EAF0"));
        canvas.drawBitmap(share_bitmap, 40, 20, paint);
        return invite_code_bitmap;
    }


    /**
     * 圆角化处理
     * @param bitmap
     * @return
     */
    public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
        // Returns a new ARGB_8888 copy with 10 px rounded corners made transparent; if anything
        // throws, the input bitmap is returned unchanged.
        Bitmap output ;
        try {
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = Color.BLACK;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            final RectF rectF = new RectF(new Rect(0, 0,
                    bitmap.getWidth(), bitmap.getHeight()));
            final float roundPx = 10f;

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // The black rounded rectangle acts as a mask: with SRC_IN, the next draw keeps source
            // pixels only where the mask has alpha, so pixels outside the curve stay transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            final Rect src = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());

            canvas.drawBitmap(bitmap, src, rect, paint);
        } catch (Exception e) {
            output = bitmap;
        }
        return output;
    }

    /**
     * 分享
     */
    private void showShare() {
        // Shares the file on disk, not the in-memory bitmap, so the image sent is whatever
        // writeBitmap last stored at that path.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle("门禁二维码");
        oks.setImagePath(destFileDir+"qr.png"); //分享sdcard目录下的图片
        oks.setTitleUrl("http://sharesdk.cn");
        //将分享图片进行自定义
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams shareParams) {
                // For the platform named QQ.NAME, the text, title and title link are cleared so
                // that only the image is sent.
                if(platform.getName().equals(QQ.NAME)){  //判断QQ分享
                    shareParams.setText(null);
                    shareParams.setTitle(null);
                    shareParams.setTitleUrl(null);
                    shareParams.setImagePath(destFileDir+"qr.png");
                }
            }
        });

        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.e("TestBug","分享成功===================="+i+"            "+platform.getId());
                ToastUtil.toast(VisitorsInvitedDetailsActivity.this,"分享成功");
            }
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.e("TestBug","分享失败===================="+i);
                ToastUtil.toast(VisitorsInvitedDetailsActivity.this,"分享失败");
            }
            @Override
            public void onCancel(Platform platform, int i) {
                Log.e("TestBug","分享取消===================="+i);
                ToastUtil.toast(VisitorsInvitedDetailsActivity.this,"分享取消");
            }
        });
// 启动分享GUI
        oks.show(this);
    }

    /**
     * 将图片写入文件夹
     * @param image 图片
     * @param filePath 路径
     */
    private boolean writeBitmap(Bitmap image,String filePath){
        // Encodes the bitmap as JPEG at quality 100 into memory, then writes the whole byte array
        // to filePath; it returns true only when no IOException was thrown.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            FileOutputStream fos = new FileOutputStream(filePath);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            baos.close();
            return true;
        }catch (IOException e){
            e.printStackTrace();
            Log.e("TestBug","将图片写入文件夹出现的异常："+e.getLocalizedMessage());
            return false;
        }
    }
}
