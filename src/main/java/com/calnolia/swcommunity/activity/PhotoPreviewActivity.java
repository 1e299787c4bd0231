/*
 * Full-screen viewer that cycles through a set of images. onCreate parses the IV_URL extra into
 * absolute URLs and takes the starting index from the type extra. showPhoto loads the current URL
 * with Picasso and updates the counter. Tapping the image or the next button advances the index,
 * wrapping from the last image to the first.
 */
package com.calnolia.swcommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calnolia.swcommunity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图：IV_URL 为逗号分隔、带引号的图片地址，type 为先显示的序号；点击图片或“下一张”翻页
 */
public class PhotoPreviewActivity extends BaseActivity {
    private List<String> urls = new ArrayList<>();
    private int index;
    private ImageView imageView;
    private TextView num_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        imageView = (ImageView) findViewById(R.id.photo_preview_img);
        num_text = (TextView) findViewById(R.id.photo_preview_num_text);

        String ivUrl = getIntent().getStringExtra("IV_URL");
        if (ivUrl != null) {
            for (String item : ivUrl.split(",")) {
                // Quotes and blanks are stripped from each comma-separated piece. For example,
                // "/a.jpg","/b.jpg" gives /a.jpg and /b.jpg, and each is then prefixed with the
                // server host. Empty pieces are skipped.
                String url = item.replace("\"", "").trim();
                if (url.length() == 0) continue;
                //相对路径加上服务器地址
                urls.add(url.contains("http") ? url : "http://www.community-server.example" + url);
            }
        }
        index = getIntent().getIntExtra("type", 0);
        // A start index out of range falls back to 0, as does any index when there are no URLs.
        if (index < 0 || index >= urls.size()) index = 0;
        showPhoto();

        View.OnClickListener nextListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (urls.size() > 0) {
                    // Wraps around: with three images, index 2 moves to 0.
                    index = (index + 1) % urls.size();
                    showPhoto();
                }
            }
        };
        imageView.setOnClickListener(nextListener);
        findViewById(R.id.photo_preview_next_btn).setOnClickListener(nextListener);
        findViewById(R.id.photo_preview_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showPhoto() {
        // With no URLs, the counter and image keep their layout defaults.
        if (urls.size() == 0) return;
        num_text.setText((index + 1) + "/" + urls.size());
        Picasso.with(this).load(urls.get(index)).placeholder(R.mipmap.sc_logo).into(imageView);
    }
}
