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

import androidx.annotation.Nullable;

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

/**
 * ListView adapter for chat users: name, last message, unread badge and a circular avatar that
 * opens a preview when tapped.
 */
public class ImUsersAdapter extends BaseAdapter {

    private List<OnlinelIstModel> list;
    private RecycleListener clicklistener = null;
    private Context context;

    public ImUsersAdapter(List<OnlinelIstModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public void addItem(ArrayList<OnlinelIstModel> arrsList) {
        // This empties the held list in place and copies arrsList into it, so the list given to
        // the constructor is changed and must be mutable. If arrsList is that same list, clear
        // empties it first and nothing is added back.
        this.list.clear();
        list.addAll(arrsList);
        notifyDataSetChanged();
    }

    /**
     * Unlike addItem, this swaps in the new reference and leaves the old list as it was.
     */
    public void setItemList(ArrayList<OnlinelIstModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    @Override
    public View getView(int i, View view, final ViewGroup viewGroup) {
        // A new holder is built on every call but kept only for a fresh view. A reused view
        // switches to the holder stored in its tag.
        ViewHolder holder = new ViewHolder();
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.im_chats_users_view, viewGroup, false);
            holder.img_user_profile = view.findViewById(R.id.profileImage);
            holder.txt_users_name = view.findViewById(R.id.txt_users_name);
            holder.txtMessage = view.findViewById(R.id.txtMessage);
            holder.divider = view.findViewById(R.id.divider);
            holder.txt_user_unread_msg = view.findViewById(R.id.txt_user_unread_msg);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        // the last row has no divider
        if (list.size() - 1 == i) {
            // Both branches are set, so a recycled row that was last in the list gets its divider
            // back.
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        final OnlinelIstModel model = list.get(i);
        holder.txt_users_name.setText(model.getUserName());
        holder.txtMessage.setText(model.getLastMsg());

        int unreadMsgCount = model.getUnReadMsgs();
        // A count of zero hides the badge, and any other value is shown. Concatenating with ""
        // turns the count into text, because setText(int) would treat the number as a string
        // resource id, for example 3 shows "3".
        if (unreadMsgCount != 0) {
            holder.txt_user_unread_msg.setVisibility(View.VISIBLE);
            holder.txt_user_unread_msg.setText(unreadMsgCount + "");
        } else {
            holder.txt_user_unread_msg.setVisibility(View.GONE);
        }


        // getUserImage must not return null. An empty string shows the bundled icon without
        // starting a Glide request.
        if (model.getUserImage().equalsIgnoreCase("")) {
            holder.img_user_profile.setImageResource(R.drawable.user_icon);
        } else {
            // holder is reassigned above, so the anonymous listener needs this effectively final
            // copy.
            final ViewHolder finalHolder1 = holder;
            Glide.with(context)
                    .load(model.getUserImage())
                    .thumbnail(0.5f)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning true marks the failure as handled, so Glide does not apply
                            // its own error drawable over the default icon set here.
                            finalHolder1.img_user_profile.setImageResource(R.drawable.user_icon);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide put the loaded image into the view as
                            // usual.
                            return false;
                        }
                    })
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.img_user_profile);
        }


        holder.img_user_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The preview is opened with the same image URL as the row, even when that URL is
                // empty.
                Intent intent = BIntents.captureImgPreviewIntent(context, model.getUserImage());
                context.startActivity(intent);
            }
        });


        return view;
    }

    private class ViewHolder {
        private ImageView img_user_profile;
        private TextView txt_users_name;
        private TextView txtMessage;
        private TextView txt_user_unread_msg;
        private View divider;

    }
}
