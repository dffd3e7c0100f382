/*
 * Fills a grid with image and video thumbnails that Glide loads from each MdModel's file path, and
 * also serves as the model and size provider for Glide's list preloader. getItemViewType picks an
 * image or video cell, and onBindViewHolder starts a 300x400 center-cropped load into it.
 * getPreloadItems, getPreloadRequestBuilder and getPreloadSize let RecyclerViewPreloader start the
 * same loads for items about to scroll into view. Because the preload request and size repeat the
 * bind request, a preloaded result can be reused when the cell is bound.
 */
package com.evvinor.mediastore_module;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.Collections;
import java.util.List;

class ImgVidAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ListPreloader.PreloadSizeProvider<MdModel>, ListPreloader.PreloadModelProvider<MdModel> {

    Context context;
    List<MdModel> mediaList;

    public ImgVidAdapter(Context context, List<MdModel> list) {
        this.context = context;
        this.mediaList = list;
    }


    @Override
    public int getItemViewType(int position) {
        // 24: video, 23: image
        if (mediaList.get(position).get_file_type() == MediaStoreUtils.VIDEOS) {
            return MediaStoreUtils.VIDEOS;

        } else if (mediaList.get(position).get_file_type() == MediaStoreUtils.IMAGES) {
            return MediaStoreUtils.IMAGES;
        }
        // Any other file type returns 0, which onCreateViewHolder turns into a video cell because
        // it tests only for IMAGES.
        return 0;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == MediaStoreUtils.IMAGES) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media_image, parent, false);
            return new ImageViewHolder(view);

        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media_store_media_video, parent, false);
            return new VideoViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ImageViewHolder) {

            // The image is decoded to 300x400 and center-cropped. The thumbnail request uses the
            // same file and the same options, and the image crossfades in when it is shown.
            RequestOptions requestOptions = new RequestOptions().override(300, 400).centerCrop();

            Glide.with(context)
                    .load(Uri.fromFile(new File(mediaList.get(position).get_data())))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .thumbnail(Glide.with(context).load(Uri.fromFile(new File(mediaList.get(position).get_data()))).apply(requestOptions))
                    .apply(requestOptions)
                    .into(((ImageViewHolder) holder).img_thumb_nail);

        } else if (holder instanceof VideoViewHolder) {
            VideoViewHolder holder1 = (VideoViewHolder) holder;
            // Video cells are drawn at 0.8 alpha, which is their only difference from image cells
            // in this method.
            holder1.img_thumb_nail.setAlpha(0.8F);

            RequestOptions requestOptions = new RequestOptions().override(300, 400).centerCrop();

            Glide.with(context)
                    .load(Uri.fromFile(new File(mediaList.get(position).get_data())))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .thumbnail(Glide.with(context).load(Uri.fromFile(new File(mediaList.get(position).get_data()))).apply(requestOptions))
                    .apply(requestOptions)
                    .into(holder1.img_thumb_nail);

        }

    }


    @NonNull
    @Override
    public List<MdModel> getPreloadItems(int i) {
        // RecyclerViewPreloader asks once per adapter position, and each position maps to exactly
        // one model, the item at that index.
        return Collections.singletonList(mediaList.get(i));
    }

    @Nullable
    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(@NonNull MdModel Media) {
        // Repeats the bind request (same Uri, override, centerCrop and thumbnail) so that Glide's
        // cache key matches and a preloaded image is found when onBindViewHolder asks for it.
        RequestOptions requestOptions = new RequestOptions().override(300, 400).centerCrop();

        return Glide.with(context)
                .load(Uri.fromFile(new File(Media.get_data())))
                .transition(DrawableTransitionOptions.withCrossFade())
                .thumbnail(Glide.with(context).load(Uri.fromFile(new File(Media.get_data()))).apply(requestOptions))
                .apply(requestOptions);
    }

    @Nullable
    @Override
    public int[] getPreloadSize(@NonNull MdModel Media, int adapterPosition, int itemPosition) {

        // Must equal the override(300, 400) in the requests; a different size would preload images
        // that the bind requests cannot reuse.
        return new int[]{300, 400};
    }


    @Override
    public int getItemCount() {
        return mediaList.size();
    }


    public class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView img_thumb_nail;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            img_thumb_nail = (ImageView) itemView.findViewById(R.id.img_thumbnail);

        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView img_thumb_nail;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            img_thumb_nail = (ImageView) itemView.findViewById(R.id.img_thumbnail);
        }


    }
}
