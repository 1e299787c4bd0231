/*
 * Shows the selected local photos as thumbnails, followed by an add cell. The path list is shared
 * with its owner. getItemCount includes the add cell only while there are fewer than six photos,
 * and getItemViewType marks the position right after the last photo as that cell. onBindViewHolder
 * decodes each photo at a reduced size to cut memory use for large camera images.
 */
package com.calnolia.swcommunity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calnolia.swcommunity.R;

import java.util.ArrayList;

/**
 * 已选照片的宫格：每张本地照片一个格子，最后是“添加”格子（类型 1），选满 6 张后不再显示
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    private static final int TYPE_PHOTO = 0;
    private static final int TYPE_ADD = 1;
    private static final int MAX = 6;
    // 缩略图的目标边长（像素）
    private static final int THUMB_SIZE = 300;

    private Context context;
    private ArrayList<String> photoPaths;
    private LayoutInflater inflater;

    public PhotoAdapter(Context context, ArrayList<String> photoPaths) {
        this.context = context;
        this.photoPaths = photoPaths;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to the photo count is the add cell. With six photos that position is
        // never bound, because getItemCount stops at six.
        return position == photoPaths.size() ? TYPE_ADD : TYPE_PHOTO;
    }

    @Override
    public int getItemCount() {
        // For example, 4 photos give 5 items, and 6 photos give 6.
        return photoPaths.size() < MAX ? photoPaths.size() + 1 : photoPaths.size();
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ADD ? R.layout.item_photo_add : R.layout.item_photo;
        return new PhotoViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // The add cell's layout needs no data, so nothing is bound to it.
        if (getItemViewType(position) == TYPE_ADD) return;
        Bitmap bitmap = decode(photoPaths.get(position));
        if (bitmap != null) {
            holder.photo.setImageBitmap(bitmap);
        } else {
            holder.photo.setImageResource(R.mipmap.sc_logo);
        }
    }

    /** 按目标边长缩小采样后解码本地图片 */
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while both halved sides stay at least 300. For example, a 4000x3000
        // image passes at 2000x1500, 1000x750 and 500x375, then fails at 250x187, so the sample is
        // 8 and the image decodes at 500x375.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;

        public PhotoViewHolder(View view) {
            super(view);
            photo = (ImageView) view.findViewById(R.id.item_photo_img);
        }
    }
}
