/*
 * Static helpers shared by the app's screens. getData, postData and putData build a request that
 * carries the Authorization header from authRequest and send it asynchronously through one lazily
 * built OkHttpClient; OkHttp's callbacks go straight to a CallBackResultListener. uploadFile does
 * a blocking multipart upload with the same client and header. The other methods convert a UTC
 * timestamp to local text, shrink or rescale bitmaps, and check a bitmap for a face.
 */
package com.calnolia.swcommunity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.FaceDetector;
import android.util.Log;

import com.calnolia.swcommunity.activity.MainActivity;
import com.calnolia.swcommunity.listener.CallBackResultListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 常量与公共工具：带登录凭证的网络请求、图片上传、时间转换、图片处理
 */
public final class Constants {

    /**
     * Content type for every JSON body sent by postData and putData.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    // 应用的固定 appKey
    private static final String APP_KEY = "a386eb96ac98af66";

    private static final String UPLOAD_URL = "https://www.community-service.example/app/upload/uploadImage?appKey=";

    /**
     * Built on first use by client() and shared by all later requests, so its cache and connection
     * pool are reused.
     */
    private static OkHttpClient client;

    private Constants() {
    }

    /**
     * The context is not used; every caller gets the same fixed key.
     */
    public static String getAppKey(Context ctx) {
        return APP_KEY;
    }

    // 共用的 OkHttpClient，10 MiB 缓存放在应用缓存目录
    private static synchronized OkHttpClient client(Context ctx) {
        // The method is synchronized, so two threads calling it at once still build a single
        // client; the cache directory comes from the application context.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .cache(new Cache(new File(ctx.getApplicationContext().getCacheDir(), "okhttp"), 10 * 1024 * 1024))
                    .build();
        }
        return client;
    }

    private static Request.Builder authRequest(String url) {
        // The token is read from MainActivity each time a request is built, so requests built
        // after the token changes use the new value.
        return new Request.Builder().url(url).header("Authorization", "Bearer " + MainActivity.token);
    }

    // 回调原样转交，运行在 OkHttp 的工作线程
    private static void enqueue(Context ctx, Request request, final CallBackResultListener l) {
        // Both callbacks run on an OkHttp worker thread, so a listener must switch to the main
        // thread before it touches views.
        client(ctx).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                l.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                l.onResponse(call, response);
            }
        });
    }

    public static void getData(String url, Context ctx, CallBackResultListener l) {
        enqueue(ctx, authRequest(url).get().build(), l);
    }

    /**
     * Sends json as the body with the JSON content type; putData does the same with PUT.
     */
    public static void postData(String url, Context ctx, String json, CallBackResultListener l) {
        enqueue(ctx, authRequest(url).post(RequestBody.create(JSON, json)).build(), l);
    }

    public static void putData(String url, Context ctx, String json, CallBackResultListener l) {
        enqueue(ctx, authRequest(url).put(RequestBody.create(JSON, json)).build(), l);
    }

    /**
     * 同步上传一张图片（需在子线程调用），返回服务器上的路径，失败返回 null
     */
    public static String uploadFile(File file, Context ctx) {
        // The image goes in a multipart form part named "file", with the file's own name and a
        // generic binary content type.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = authRequest(UPLOAD_URL + getAppKey(ctx)).post(body).build();
        // execute() blocks until the server answers, which is why this must not run on the main
        // thread; try-with-resources closes the response on every path.
        try (Response response = client(ctx).newCall(request).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            // Success needs a code field of 0 and a non-null data field; a missing code reads as
            // -1 and counts as failure.
            if (json.optInt("code", -1) == 0 && !json.isNull("data")) {
                return json.getString("data");
            }
        } catch (Exception e) {
            // Network errors, a body that is not JSON or a missing body all end here, and the
            // method returns null.
            Log.e("Constants", "上传图片失败：" + e);
        }
        return null;
    }

    // UTC 时间 yyyy-MM-dd'T'HH:mm:ss.SSS'Z' 转本地 yyyy-MM-dd HH:mm:ss，无法转换时返回 ""
    public static String UTCStringtODefaultString(String utc) {
        if (utc == null) {
            return "";
        }
        // The input pattern expects milliseconds and a literal Z; text without the millisecond
        // part fails to parse and gives "".
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The text is parsed in UTC and then formatted by a formatter left on the device's default
        // zone, which shifts the clock time to local time.
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(in.parse(utc));
        } catch (ParseException e) {
            return "";
        }
    }

    // 压缩图片，使其 JPEG 大小不超过 maxSize（KB）
    public static Bitmap imageZoom(Bitmap bitmap, double maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // JPEG size at full quality, in KB; for example 409600 bytes gives 400.0.
        double size = baos.toByteArray().length / 1024.0;
        if (size > maxSize) {
            // Pixel count grows with the square of the side length, so each side is divided by the
            // square root of the size ratio. With 400 KB against a limit of 100 the ratio is 2,
            // and a 1000x800 bitmap becomes 500x400, a quarter of the pixels; the result is not
            // measured again.
            double ratio = Math.sqrt(size / maxSize);
            return zoomImage(bitmap, bitmap.getWidth() / ratio, bitmap.getHeight() / ratio);
        }
        // At or under the limit the same bitmap object is returned.
        return bitmap;
    }

    // 缩放图片；宽或高为 0 时按另一边保持比例
    public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
        double w = bitmap.getWidth();
        double h = bitmap.getHeight();
        // Only one side is derived from the other: an 800x600 bitmap with newWidth 400 and
        // newHeight 0 gets newHeight 600*400/800 = 300.
        if (newWidth <= 0) {
            newWidth = w * newHeight / h;
        } else if (newHeight <= 0) {
            newHeight = h * newWidth / w;
        }
        // Sizes are rounded and kept at 1 pixel or more, because createScaledBitmap rejects a zero
        // size; true turns on filtering.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) Math.round(newWidth)),
                Math.max(1, (int) Math.round(newHeight)), true);
    }

    // 是否检测到人脸（FaceDetector 需要 RGB_565 且宽度为偶数）
    public static boolean isHaveFace(Bitmap bitmap) {
        // Clearing the lowest bit rounds the width down to an even number, e.g. 301 becomes 300,
        // so the copy leaves out the rightmost column.
        int width = bitmap.getWidth() & ~1;
        int height = bitmap.getHeight();
        if (width == 0 || height == 0) {
            return false;
        }
        // Drawing the source onto a new RGB_565 bitmap converts any source config; the copy is
        // recycled as soon as the search ends.
        Bitmap copy = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        new Canvas(copy).drawBitmap(bitmap, 0, 0, null);
        // An array of length 1 makes the detector look for at most one face, which is all a yes/no
        // answer needs.
        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        int found = new FaceDetector(width, height, faces.length).findFaces(copy, faces);
        copy.recycle();
        return found > 0;
    }

    /**
     * Thin wrapper over Log.e.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
