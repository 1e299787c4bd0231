/*
 * Fills a list with reply rows from a list of reply beans, showing avatar, name, date, text, like
 * count, like icon and an optional grid of reply images. Rows are recycled through a tag-held
 * ViewHolder. Tapping the like icon flips the bean's like state and count at once, updates the
 * row, and sends an add-likes or remove-likes GET request through getData in the background.
 * Tapping an image in the grid opens PhotoPreviewActivity with the reply's image list and the
 * tapped index.
 */
package com.calnolia.swcommunity.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.activity.MainActivity;
import com.calnolia.swcommunity.activity.PhotoPreviewActivity;
import com.calnolia.swcommunity.beans.ReplyBeans;
import com.calnolia.swcommunity.util.Constants;
import com.calnolia.swcommunity.view.ZQImageViewRoundOval;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsItemAdapter extends BaseAdapter {
    private List<ReplyBeans.DataBean> list;
    private Context context;
    private LayoutInflater inflater;

    public DetailsItemAdapter(List<ReplyBeans.DataBean> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Declared final so the click listeners below can use the holder bound for this position.
        final ViewHolder holder;
        // A new row is inflated and tagged with its holder only when no recycled view is given;
        // otherwise the holder is read back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.theory_details_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The placeholder logo shows until the avatar finishes loading, and it also covers a
        // recycled row's old avatar in the meantime.
        Picasso.with(context).load(list.get(position).getHeadimgurl()).placeholder(R.mipmap.sc_logo).into(holder
                .head_img);

        holder.content.setText(list.get(position).getReply());
        holder.name.setText(list.get(position).getUsername());
        holder.date.setText(Constants.UTCStringtODefaultString(list.get(position).getCreDate()));
        holder.num.setText("" + list.get(position).getLikesNum());
        // A positive likes id marks the reply as liked by this user and selects the filled icon;
        // zero or less shows the empty icon.
        if (list.get(position).getLikesId() > 0) {
            holder.zan_img.setImageResource(R.mipmap.select_zan);
        } else {
            holder.zan_img.setImageResource(R.mipmap.zan);
        }
        String imgUrl = "";
        // The image field is a bracketed, comma-separated string; both "[]" and an empty value
        // mean no images.
        if (!"[]".equals(list.get(position).getReplyImages()) && !TextUtils.isEmpty(list.get(position)
                .getReplyImages())) {
            holder.gridView.setVisibility(View.VISIBLE);
            imgUrl = list.get(position).getReplyImages().replace("[", "").replace("]", "");
            // Brackets are stripped and the rest split on commas, so "[a,b]" becomes the two
            // entries "a" and "b" for the grid adapter.
            String[] strings = list.get(position).getReplyImages().replace("[", "").replace("]", "").split(",");
            Log.e("TestBug", "整个的图片地址是：" + list.get(position).getReplyImages().replace("[", "").replace("]", ""));
            holder.gridView.setVisibility(View.VISIBLE);
            MyPictureAdapter adapter = new MyPictureAdapter(context, strings);
            holder.gridView.setAdapter(adapter);
        } else {
            // The grid is hidden when there are no images, so a recycled row does not keep showing
            // another reply's pictures.
            holder.gridView.setVisibility(View.GONE);

        }
        // The tap changes the bean's likes id and count, then updates the shown count by parsing
        // the TextView's own current text and adding or subtracting one. The request runs only
        // afterwards, and the reply never changes this local state.
        holder.zan_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.get(position).getLikesId() > 0) {
                    list.get(position).setLikesId(0);
                    list.get(position).setLikesNum(list.get(position).getLikesNum() - 1);
                    // The request carries the app key and the reply's rid as topicId.
                    String removeUrl = "https://www.community-app.example/app/forum/removeTopicLikes?appKey=" + Constants
                            .getAppKey(context) + "&topicId=" + list.get(position).getRid();
                    getData(removeUrl);
                    holder.num.setText("" + (Integer.parseInt(holder.num.getText().toString()) - 1)
                    );
                    holder.zan_img.setImageResource(R.mipmap.zan);
                    //删除点赞
                } else {
                    list.get(position).setLikesId(1);
                    list.get(position).setLikesNum(list.get(position).getLikesNum() + 1);
                    String addUrl = "https://www.community-app.example/app/forum/addTopicLikes?appKey=" + Constants.getAppKey
                            (context) + "&topicId=" + list.get(position).getRid();
                    getData(addUrl);
                    holder.num.setText("" + (Integer.parseInt(holder.num.getText().toString()) + 1)
                    );
                    holder.zan_img.setImageResource(R.mipmap.select_zan);
                    //添加点赞

                }
            }
        });
        // A final copy of the joined image string, for use inside the listener; it stays empty
        // when the reply has no images.
        final String finalImgUrl = imgUrl;
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                String url = finalImgUrl;
                Log.e("TestBug", "点击了item是：" + pos + "         " + url);

                Intent intent = new Intent(context, PhotoPreviewActivity.class);
                // The preview receives the whole comma-joined image string plus the tapped grid
                // index under the "type" key.
                intent.putExtra("IV_URL", url);
                intent.putExtra("type", pos);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Each row looks up its child views once, at inflation.
     */
    class ViewHolder {
        private ImageView zan_img;
        private ZQImageViewRoundOval head_img;
        private TextView name, date, num, content;
        private GridView gridView;

        public ViewHolder(View view) {
            zan_img = (ImageView) view.findViewById(R.id.theory_details_item_zan_img);
            head_img = (ZQImageViewRoundOval) view.findViewById(R.id.theory_details_item_headImage);
            name = (TextView) view.findViewById(R.id.theory_details_item_name);
            date = (TextView) view.findViewById(R.id.theory_details_item_date);
            num = (TextView) view.findViewById(R.id.theory_details_item_zan_num);
            content = (TextView) view.findViewById(R.id.theory_details_item_content);
            gridView = (GridView) view.findViewById(R.id.theory_details_grid_view);

        }
    }

    /**
     * Each call builds a new OkHttp client with a 15 second connect timeout, 20 second read and
     * write timeouts and a response cache in the external cache directory. It sends an authorized
     * GET and handles the result on OkHttp's background thread, logging and parsing the reply
     * without touching any views.
     */
    private void getData(String url) {
        File sdcache = context.getExternalCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes of cache.
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).writeTimeout
                (20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).cache(new Cache(sdcache.getAbsoluteFile(),
                cacheSize));
        OkHttpClient mOkHttpClient = builder.build();
        // The bearer token is read from MainActivity.token at the moment of the call.
        final Request request = new Request.Builder().header("Authorization", "Bearer " + MainActivity.token).url
                (url).get().build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TestBug", "获取数据失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body can be read only once, so it is kept as a string for the log
                // and the parse.
                String string = response.body().string();
                Gson gson = new Gson();
                Log.e("TestBug", "添加点赞或删除点赞的数据是：" + string);
                try {
                    JSONObject object = new JSONObject(string);
                    int code = object.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
