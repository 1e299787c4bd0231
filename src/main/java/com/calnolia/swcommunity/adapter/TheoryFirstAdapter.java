/*
 * Drives the forum topic list: each row shows the poster, date, title and body, avatar, reply and
 * like counts, and a grid of attached images. A like tap flips the item's like state and count in
 * list, updates the row at once and sends an add or remove request through getData, which runs
 * asynchronously and only logs the reply. Comment taps go by position to the AdapterItemListener.
 * Image taps open PhotoPreviewActivity with the row's whole image string and the tapped index.
 * Rows are recycled through a ViewHolder in the view tag, so values and listeners are reset on
 * every bind.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.calnolia.swcommunity.R;
import com.calnolia.swcommunity.activity.MainActivity;
import com.calnolia.swcommunity.activity.PhotoPreviewActivity;
import com.calnolia.swcommunity.beans.TheoryFirstBeans;
import com.calnolia.swcommunity.listener.AdapterItemListener;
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

public class TheoryFirstAdapter extends BaseAdapter {

    private List<TheoryFirstBeans.DataBean> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Gets the row position when the comment area is tapped.
     */
    private AdapterItemListener listener;

    public TheoryFirstAdapter(List<TheoryFirstBeans.DataBean> list, Context context, AdapterItemListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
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
        // Ids are positions, not topic ids; the topic's own id is rid.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Stays empty unless the topic has images. It is later captured by the grid click
        // listener.
        String imgUrl = "";
        ViewHolder viewHolder;

        // Inflate only without a recycled row, and keep the holder in the tag for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.theory_first_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //赋值
        viewHolder.name.setText(list.get(position).getUsername());
        viewHolder.date.setText(Constants.UTCStringtODefaultString(list.get(position).getCreDate()));
        // Title and remark share one text view, separated by a line break.
        viewHolder.content_text.setText(list.get(position).getTitle() + "\n" + list.get(position).getRemark());

        //头像赋值
        Picasso.with(context).load("http://www.community-server.example" + list.get(position).getHeadimgurl()).placeholder(R.mipmap.sc_logo).into(viewHolder.head_img);

        // The counts are concatenated with an empty string so setText gets text. Passing a bare
        // int would be taken as a string resource id.
        viewHolder.comment_num.setText(list.get(position).getReplyNum() + "");
        viewHolder.zan_num.setText(list.get(position).getLikesNum() + "");

        //点赞字段，0：无点赞，有值代表已点赞
        //有值，红心；无值空心
        if (list.get(position).getLikesId() > 0) {
            // A positive likesId means the current user has already liked the topic. Zero or below
            // shows the empty heart.
            viewHolder.zan_img.setImageResource(R.mipmap.select_zan);
        } else {
            viewHolder.zan_img.setImageResource(R.mipmap.zan);
        }

        // The checks stop at the first match, so TextUtils.isEmpty catches a null value before
        // length() is called. Any value shorter than five characters, such as [] or an empty
        // quoted string, counts as having no images and hides the grid.
        if ("[]".equals(list.get(position).getTopicImages())
                || TextUtils.isEmpty(list.get(position).getTopicImages())
                || "\"\"".equals(list.get(position).getTopicImages())
                || 5 > list.get(position).getTopicImages().length()) {
            //没有图片
            viewHolder.gridView.setVisibility(View.GONE);
        } else {
            //有图
            imgUrl = list.get(position).getTopicImages().replace("[", "").replace("]", "");
            // Brackets are stripped and the rest is split on commas, so [a.jpg,b.jpg] yields two
            // entries, one per grid cell.
            String[] strings = list.get(position).getTopicImages().replace("[", "").replace("]", "").split(",");
            Log.e("TestBug", "整个的图片地址是：" + list.get(position).getTopicImages().replace("[", "").replace("]", ""));

            viewHolder.gridView.setVisibility(View.VISIBLE);
            // A new MyPictureAdapter is built on every bind because the image set changes with the
            // row being shown.
            MyPictureAdapter adapter = new MyPictureAdapter(context, strings);
            viewHolder.gridView.setAdapter(adapter);
        }

        //为评论区域设置监听事件
        viewHolder.comment_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards only the position; the adapter does nothing else for a comment tap.
                listener.listItemListener(position);
            }
        });

        //为点赞区域设置监听事件
        viewHolder.zan_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = "";
                // The model is read at tap time rather than bind time, so repeated taps keep
                // toggling between remove and add.
                if (list.get(position).getLikesId() > 0) {
                    //如果已经点过赞了
                    //删除一次赞的接口
                    list.get(position).setLikesId(0);
                    // Example: likesId 7 and likesNum 5 become 0 and 4, the remove request is
                    // sent, and a displayed 5 turns into 4.
                    list.get(position).setLikesNum(list.get(position).getLikesNum() - 1);
                    // The request identifies the topic by its rid and adds the appKey from
                    // Constants for this context.
                    url = "https://www.community-server.example/app/forum/removeTopicLikes?appKey=" + Constants.getAppKey(context) + "&topicId=" + list.get(position).getRid();
                    //获取数据
                    getData(url);
                    //对UI进行处理
                    viewHolder.zan_num.setText(Integer.parseInt(viewHolder.zan_num.getText().toString()) - 1 + "");
                    viewHolder.zan_img.setImageResource(R.mipmap.zan);

                } else {
                    //如果没有点过赞
                    //加一次赞的接口
                    list.get(position).setLikesId(1);
                    // Setting likesId to 1 is enough to mark the like, since the bind only tests
                    // for a value above zero. Example: likesNum 5 becomes 6 and the displayed
                    // count moves from 5 to 6.
                    list.get(position).setLikesNum(list.get(position).getLikesNum() + 1);
                    url = "https://www.community-server.example/app/forum/addTopicLikes?appKey=" + Constants.getAppKey(context) + "&topicId=" + list.get(position).getRid();
                    //获取数据
                    getData(url);
                    //对UI进行处理
                    viewHolder.zan_num.setText(Integer.parseInt(viewHolder.zan_num.getText().toString()) + 1 + "");
                    // The displayed count is parsed back from the text view and moved by one, in
                    // step with likesNum, before any reply arrives.
                    viewHolder.zan_img.setImageResource(R.mipmap.select_zan);
                }
            }
        });

        //GridView 的点击事件
        String finalImgUrl = imgUrl;
        // finalImgUrl exists because imgUrl is reassigned above, and an anonymous class can only
        // capture effectively final locals. The listener sends the full comma-separated image
        // string plus the tapped index p, and PhotoPreviewActivity picks the image from those.
        viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                String strings = finalImgUrl;
                Log.e("TestBug", "点击了item是：" + p + "         " + strings);

                //打开查看大图的Activity
                Intent intent = new Intent(context, PhotoPreviewActivity.class);
                intent.putExtra("IV_URL", strings);
                intent.putExtra("type", p);
                context.startActivity(intent);
            }
        });

        // Returns the recycled or newly inflated row, now bound to this topic.
        return convertView;
    }

    class ViewHolder {

        ZQImageViewRoundOval head_img;
        TextView name;
        TextView date;
        TextView content_text;
        TextView comment_num;
        TextView zan_num;
        ImageView zan_img;
        GridView gridView;

        RelativeLayout comment_layout;
        RelativeLayout zan_layout;

        public ViewHolder(View view) {

            head_img = (ZQImageViewRoundOval) view.findViewById(R.id.theory_first_headImage);
            name = (TextView) view.findViewById(R.id.theory_first_name);
            date = (TextView) view.findViewById(R.id.theory_first_date);
            content_text = (TextView) view.findViewById(R.id.theory_first_content);
            comment_num = (TextView) view.findViewById(R.id.comment_num);
            zan_num = (TextView) view.findViewById(R.id.zan_num);
            zan_img = (ImageView) view.findViewById(R.id.zan_img);
            comment_layout = (RelativeLayout) view.findViewById(R.id.comment_layout);
            zan_layout = (RelativeLayout) view.findViewById(R.id.zan_layout);

            gridView = (GridView) view.findViewById(R.id.theory_first_grid_view);
        }

    }

    //发送点赞或取消点赞的请求
    private void getData(String urlStr) {
        //缓存
        File sdcache = context.getExternalCacheDir();
        // 10 * 1024 * 1024 bytes is 10 MiB. Each call builds its own OkHttpClient, and each client
        // gets this size of response cache in the app's external cache directory.
        int cacheSize = 10 * 1024 * 1024;

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                //设置请求超时
                .connectTimeout(15, TimeUnit.SECONDS)
                //设置写入超时
                .writeTimeout(20, TimeUnit.SECONDS)
                //设置读取超时
                .readTimeout(20, TimeUnit.SECONDS)
                //添加缓存
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        OkHttpClient mOkHttpClient = builder.build();

        // The bearer token is read from MainActivity.token when the request is built, so it must
        // be set before a like is tapped.
        final Request request = new Request.Builder()
                .header("Authorization", "Bearer " + MainActivity.token)
                .url(urlStr)
                .get()
                .build();

        // enqueue returns at once and runs the callbacks on an OkHttp worker thread, not the UI
        // thread. The row was already updated before the request was sent.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only logged. The like state and count changed by the click
                // stay as they are.
                Log.e("TestBug", "获取数据失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so the body can be read only this
                // once.
                String responseData = response.body().string();

                Gson gson = new Gson();
                Log.e("TestBug", "添加点赞或删除点赞的数据是：" + responseData);

                try {

                    // The reply must be a JSON object with an integer code. A reply without it
                    // raises JSONException, which the catch below handles.
                    JSONObject jsonObject = new JSONObject(responseData);
                    int code = jsonObject.getInt("code");

                } catch (JSONException e) {
                    e.printStackTrace();//这里一定要捕获异常，不捕获异常无法调用
                }

            }
        });

    }

}
