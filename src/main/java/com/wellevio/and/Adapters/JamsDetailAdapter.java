/*
 * Shows chatroom members in a RecyclerView where entries flagged as headers render as a letter
 * title row and the rest render as member rows. getItemViewType picks the type per position from
 * isHeader, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it from
 * the same list entry, so headers and members share one list and one index space. Member rows load
 * an avatar with Glide from the base URL plus the stored image path, fall back to a default icon,
 * hide the divider on the final position and show a tinted badge for teachers. Row taps go to the
 * optional RecycleListener with the adapter position.
 */
package com.wellevio.and.Adapters;

import android.content.Context;
import android.graphics.Color;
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
import com.wellevio.and.Models.ChatroomUsersModel;
import com.wellevio.and.Webservices.WebUrls;

import java.util.List;

public class JamsDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ChatroomUsersModel> list;
    private Context context;

    private RecycleListener clicklistener = null;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; any other
     * value makes onCreateViewHolder throw.
     */
    private int Type_Header = 100;
    private int Type_Item = 101;

    public JamsDetailAdapter(List<ChatroomUsersModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setClickListener(RecycleListener clickListener) {
        this.clicklistener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == Type_Header) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.jams_detail_header_view, parent, false);
            return new VHheader(view);
        } else if (viewType == Type_Item) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.jams_detail_view, parent, false);
            return new VHitem(view);
        } else {
            // Reached only if getItemViewType returns something other than the two codes, which it
            // does not do as written.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Headers and members sit in the same list, so position indexes either kind directly;
        // header entries contribute only getUserStartLetter.
        final ChatroomUsersModel item = list.get(position);
        if (holder instanceof VHitem) {
            final VHitem itemHolder = (VHitem) holder;
            itemHolder.txt_users_name.setText(item.getUserName());

            // An empty path means no avatar; clearing the Glide request first stops a load started
            // for an earlier occupant of this recycled holder from later replacing the default
            // icon.
            if (item.getUserImage().equalsIgnoreCase("")) {
                Glide.with(context).clear(itemHolder.img_user_profile);
                itemHolder.img_user_profile.setImageResource(R.drawable.user_icon);
            } else {
                // The URL is the base URL, a slash and the stored path, so a path of "a.png" loads
                // BaseTestUrl/a.png; a half-size thumbnail is shown first, then the full image
                // crossfades in, cropped to a circle.
                Glide.with(context).
                        load(WebUrls.BaseTestUrl + "/" + item.getUserImage()).
                        thumbnail(0.5f)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning true tells Glide the failure is handled, so it applies
                                // no error drawable of its own and the default icon set here
                                // stays.
                                itemHolder.img_user_profile.setImageResource(R.drawable.user_icon);
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide put the loaded drawable into the
                                // ImageView as usual.
                                return false;
                            }
                        })
                        .apply(RequestOptions.circleCropTransform())
                        .into(itemHolder.img_user_profile);
            }

            // no divider below the last row
            if (list.size() - 1 == position) {
                itemHolder.divider.setVisibility(View.GONE);
            } else {
                // Both branches set visibility because holders are recycled; a holder that was
                // last and is reused higher up must get its divider back.
                itemHolder.divider.setVisibility(View.VISIBLE);
            }

            // The match is exact and case-sensitive, so only "teacher" shows the badge, tinted a
            // fixed grey; the GONE branch resets recycled holders.
            if (item.getUserType().equals("teacher")) {
                itemHolder.img_userType.setVisibility(View.VISIBLE);
                itemHolder.img_userType.setColorFilter(Color.parseColor("#7b7c7c"));
            } else {
                itemHolder.img_userType.setVisibility(View.GONE);
            }
        } else if (holder instanceof VHheader) {
            VHheader m = (VHheader) holder;
            m.txt_title.setText(item.getUserStartLetter());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The isHeader flag on the list entry alone decides the row type, so the list must already
        // hold its header entries in the wanted places.
        if (list.get(position).isHeader()) {
            return Type_Header;
        }

        return Type_Item;
    }


    public class VHitem extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView img_user_profile;
        private TextView txt_users_name, txt_userType;
        private final ImageView img_userType;
        private View divider;

        public VHitem(View itemView) {
            super(itemView);
            img_user_profile = (ImageView) itemView.findViewById(R.id.img_user_profile);
            txt_users_name = (TextView) itemView.findViewById(R.id.txt_users_name);
            img_userType = (ImageView) itemView.findViewById(R.id.img_userType);
            divider = (View) itemView.findViewById(R.id.divider);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored until setClickListener is called; getAdapterPosition can be
            // RecyclerView.NO_POSITION while the item is being removed.
            if (clicklistener != null) {
                clicklistener.itemClicked(view, getAdapterPosition());
            }
        }


    }

    /**
     * Header rows hold only a title and register no click handler, so taps on them reach no
     * listener.
     */
    public class VHheader extends RecyclerView.ViewHolder {
        private TextView txt_title;

        public VHheader(View itemView) {
            super(itemView);
            txt_title = itemView.findViewById(R.id.txt_title);
        }

    }
}
