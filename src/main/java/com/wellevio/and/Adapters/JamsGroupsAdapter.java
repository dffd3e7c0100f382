/*
 * Lists chatrooms in a RecyclerView, one row per Chatroom showing its subject as title, a preview
 * of the last sender and message, the last message time and a sponsor label. Each bind reads the
 * entry at that position and starts a Glide load of the last sender's avatar into a circular
 * image, with a default icon on failure. setItemList swaps the backing list and rebinds
 * everything, and taps are forwarded with the adapter position to the optional RecycleListener.
 */
package com.wellevio.and.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Listeners.RecycleListener;
import com.wellevio.and.Models.Chatroom;

import java.util.List;

public class JamsGroupsAdapter extends RecyclerView.Adapter<JamsGroupsAdapter.DataObjectHolder> {

    private List<Chatroom> list;
    private Context context;

    private RecycleListener clicklistener = null;

    public JamsGroupsAdapter(List<Chatroom> list, Context context) {
        this.list = list;
        this.context = context;
    }


    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_course_rooms, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DataObjectHolder holder, final int position) {
        Chatroom item = list.get(position);
        item.getChatroomName();
        // The row title comes from getSubject, not from the chatroom name.
        String chatroom_name = item.getSubject();
        String last_user_name = item.getLast_user_name();
        String last_user_message = item.getLast_user_message();
        String last_user_time = item.getLast_user_time();
        String chatroomtype = item.getChatroom_type();

        holder.txt_roomName.setText(chatroom_name);
        // Preview reads "sender: message"; a null part appears as the text "null" through string
        // concatenation.
        String msg = last_user_name + ": " + last_user_message;
        // Previews longer than 47 characters keep only their first 46, with no ellipsis; a
        // 60-character preview shows characters 0 to 45, while one of exactly 47 is left whole.
        if(msg.length()>47) {
            msg = msg.substring(0,46);
        }
        holder.txt_room_subject.setText(msg);


        holder.txt_room_time.setText(last_user_time);

        // Only the exact string "Sponsored" shows the label, and a null type would throw here;
        // setting GONE otherwise resets recycled rows.
        if(chatroomtype.equals("Sponsored")) {
            holder.txtSponsorLabel.setVisibility(View.VISIBLE);
        } else {
            holder.txtSponsorLabel.setVisibility(View.GONE);
        }


        // The avatar value is passed to Glide as-is with no base URL added; on failure the default
        // icon is set and returning true stops Glide from applying its own error drawable, while
        // success lets Glide show the image normally.
        Glide.with(context).
                load(item.getLast_user_avatar()).
                thumbnail(0.5f)
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.img_room.setImageResource(R.drawable.user_icon);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(RequestOptions.circleCropTransform())
                .into(holder.img_room);

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The list is held by reference, not copied, so later changes by the caller show only after
     * another notify; notifyDataSetChanged rebinds every visible row.
     */
    public void setItemList(List<Chatroom> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setClickListener(RecycleListener clickListener) {
        this.clicklistener = clickListener;
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txt_roomName,txt_room_subject;
        private final TextView txt_room_time;
        private final ImageView img_room;
        private final TextView txtSponsorLabel;

        public DataObjectHolder(View itemView) {
            super(itemView);
            txt_roomName = (TextView) itemView.findViewById(R.id.txt_roomName);
            txt_room_subject = (TextView) itemView.findViewById(R.id.txt_room_subject);
            img_room = (ImageView) itemView.findViewById(R.id.img_room);
            txt_room_time = (TextView) itemView.findViewById(R.id.txt_room_time);
            txtSponsorLabel = (TextView) itemView.findViewById(R.id.txtSponsorLabel);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps do nothing until setClickListener is called; the position passed can be
            // RecyclerView.NO_POSITION during removal.
            if (clicklistener != null) {
                clicklistener.itemClicked(view, getAdapterPosition());
            }
        }


    }
}
