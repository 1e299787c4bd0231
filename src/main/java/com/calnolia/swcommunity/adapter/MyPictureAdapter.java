/*
 * Adapter for an image grid fed with pieces of a split image-array text. getUrl turns each piece
 * into a loadable URL. getItem and getView both go through getUrl, so a click handler and the
 * loaded image see the same address.
 */
package com.calnolia.swcommunity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calnolia.swcommunity.R;
import com.squareup.picasso.Picasso;

/**
 * 帖子、回复、报修图片宫格的Adapter。每项是图片数组文本拆开后的一段（带引号的路径）：
 * 去掉引号，相对路径前加服务器地址
 */
public class MyPictureAdapter extends BaseAdapter {

    private static final String HOST = "http://www.community-server.example";

    private Context context;
    private String[] urls;
    private LayoutInflater inflater;

    public MyPictureAdapter(Context context, String[] urls) {
        this.context = context;
        this.urls = urls;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public Object getItem(int position) {
        return getUrl(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private String getUrl(int position) {
        String url = urls[position].replace("\"", "").trim();
        // Strips quotes and spaces, then adds the host prefix unless the piece already starts with
        // http. For example, "/upload/a.jpg" becomes the host followed by /upload/a.jpg.
        return url.startsWith("http") ? url : HOST + url;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_picture, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The placeholder shows until Picasso finishes, and a reused cell is given the new
        // request.
        Picasso.with(context).load(getUrl(position)).placeholder(R.mipmap.sc_logo).into(holder.picture);
        return convertView;
    }

    class ViewHolder {
        ImageView picture;

        public ViewHolder(View view) {
            picture = (ImageView) view.findViewById(R.id.item_picture_img);
        }
    }
}
