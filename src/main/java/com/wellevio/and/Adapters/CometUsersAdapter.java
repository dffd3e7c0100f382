/*
 * Supplies rows for an AdapterView from a list of OnlinelIstModel users, each row showing a name,
 * the trimmed status text, a status icon and a circular profile picture. getView inflates
 * comet_users_view only when no recycled view is passed in, and keeps the child views in a
 * ViewHolder stored as the view's tag. It then rebinds every field on each call. addItem refills
 * the held list in place, setItemList swaps in a new list, and both trigger a redraw. Tapping a
 * profile picture opens a preview of that user's image URL.
 */
package com.wellevio.and.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Listeners.RecycleListener;
import com.wellevio.and.Models.OnlinelIstModel;
import com.wellevio.and.Utils.BIntents;

import java.util.ArrayList;
import java.util.List;

public class CometUsersAdapter extends BaseAdapter {

    private Context context;
    private List<OnlinelIstModel> list;

    private RecycleListener clicklistener = null;

    public CometUsersAdapter(List<OnlinelIstModel> list, Context context) {
        this.list = list;
        this.context = context;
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
        return 0;
    }

    /**
     * Clears and refills the list object the adapter already holds, so the list first passed to
     * the constructor changes as well instead of being replaced.
     */
    public void addItem(ArrayList<OnlinelIstModel> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setItemList(ArrayList<OnlinelIstModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        // A null convertView means there is no view to recycle, so the layout is inflated and its
        // views are looked up once. Otherwise the cached ViewHolder is read back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.comet_users_view, parent, false);
            viewHolder.img_user_profile = (ImageView) convertView.findViewById(R.id.profileImage);
            viewHolder.txt_users_name = (TextView) convertView.findViewById(R.id.txt_users_name);
            viewHolder.textViewStatusMessage = convertView.findViewById(R.id.txtStatusMessage);
            viewHolder.status = convertView.findViewById(R.id.imageViewStatusIcon);
            viewHolder.divider = (View) convertView.findViewById(R.id.divider);
            viewHolder.txt_user_unread_msg = (TextView) convertView.findViewById(R.id.txt_user_unread_msg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // no divider below the last row
        if (list.size() - 1 == position) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        final OnlinelIstModel model = list.get(position);

        String status = model.getUserStatus().trim();

        viewHolder.txt_users_name.setText(model.getUserName());
        viewHolder.textViewStatusMessage.setText(status);

        // The unread-message badge is hidden on every binding, so no row shows it.
        viewHolder.txt_user_unread_msg.setVisibility(View.GONE);

        // An empty URL shows the default user icon without starting a Glide request.
        if (model.getUserImage().equalsIgnoreCase("")) {
            viewHolder.img_user_profile.setImageResource(R.drawable.user_icon);
        } else {
            // Glide loads a half-size thumbnail first, cross-fades to the full image and crops it
            // to a circle. onLoadFailed returns true, so after the default icon is set Glide
            // applies no error handling of its own. onResourceReady returns false, so Glide puts
            // the loaded image into the view itself.
            Glide.with(context)
                    .load(model.getUserImage())
                    .thumbnail(0.5f)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            viewHolder.img_user_profile.setImageResource(R.drawable.user_icon);
                            return true; // failure handled here with the default icon
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(RequestOptions.circleCropTransform())
                    .into(viewHolder.img_user_profile);
        }

        // Matches the status that was already trimmed. invisible shares the offline icon, and any
        // other text defaults to the available icon.
        switch (status) {
            case "available":
                viewHolder.status.setImageResource(R.drawable.ic_user_available);
                break;
            case "away":
                viewHolder.status.setImageResource(R.drawable.ic_user_away);
                break;
            case "busy":
                viewHolder.status.setImageResource(R.drawable.ic_user_busy);
                break;
            case "offline":
                viewHolder.status.setImageResource(R.drawable.ic_user_offline);
                break;
            case "invisible":
                viewHolder.status.setImageResource(R.drawable.ic_user_offline);
                break;
            default:
                viewHolder.status.setImageResource(R.drawable.ic_user_available);
                break;
        }


        // A new listener is attached on each binding so that it captures this position's model,
        // which is why model is final.
        viewHolder.img_user_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = BIntents.captureImgPreviewIntent(context, model.getUserImage());
                context.startActivity(intent);
            }
        });

        return convertView;

    }

    private class ViewHolder {

        private ImageView img_user_profile;
        private TextView txt_users_name, txt_user_unread_msg;
        private TextView textViewStatusMessage;
        private ImageView status;
        private View divider;

    }


}
