// Stand-in for the PhotoPicker library (me.iwf.photopicker), which no registry serves.
package me.iwf.photopicker;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/** Shows one photo at a time (a tap goes to the next); "删除" drops it; back or "完成" returns the remaining list. */
public class PhotoPagerActivity extends Activity {
    private ArrayList<String> photos;
    private int current;
    private ImageView image;
    private TextView index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> given = getIntent().getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS);
        photos = given != null ? new ArrayList<>(given) : new ArrayList<String>();
        current = getIntent().getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        index = new TextView(this);
        index.setGravity(Gravity.CENTER);
        image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!photos.isEmpty()) current = (current + 1) % photos.size();
                show();
            }
        });
        Button delete = new Button(this);
        delete.setText("删除");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo is removed at once, with no undo. PhotoPicker's pager instead offers
                // an undo after a delete.
                if (!photos.isEmpty()) photos.remove(current);
                if (photos.isEmpty()) done();
                else show();
            }
        });
        Button ok = new Button(this);
        ok.setText("完成");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(delete, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        root.addView(index, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        root.addView(image, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        setContentView(root);
        show();
    }

    private void show() {
        if (photos.isEmpty()) return;
        current = Math.max(0, Math.min(current, photos.size() - 1));
        index.setText((current + 1) + "/" + photos.size());
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photos.get(current), o);
        o.inSampleSize = 1;
        while (o.outWidth / o.inSampleSize > 1600 || o.outHeight / o.inSampleSize > 1600) o.inSampleSize *= 2;
        o.inJustDecodeBounds = false;
        image.setImageBitmap(BitmapFactory.decodeFile(photos.get(current), o));
    }

    private void done() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
        finish();
    }

    @Override
    public void onBackPressed() {
        done();
    }
}
