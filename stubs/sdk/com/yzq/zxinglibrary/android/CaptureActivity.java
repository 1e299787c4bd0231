// Stand-in for the zxing scanner library (com.yzq.zxinglibrary), which no registry serves.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/** No camera here: says so and closes after 1.5 s with RESULT_CANCELED. */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("无法使用相机");
        text.setGravity(Gravity.CENTER);
        setContentView(text);
        setResult(RESULT_CANCELED);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }
}
