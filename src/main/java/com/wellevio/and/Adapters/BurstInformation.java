/*
 * Feeds a RecyclerView with one item_burst row per BurstInformationModel, showing a link, its
 * title and meta text, a profile name, a time and two images. onCreateViewHolder inflates the row,
 * and the holder looks up its seven views once. onBindViewHolder then copies the model at the
 * given position into those views each time a row is shown or reused.
 */
package com.wellevio.and.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Models.BurstInformationModel;

import java.util.List;

public class BurstInformation extends RecyclerView.Adapter<BurstInformation.ListItemViewHolder> {

    /**
     * Held by reference, so the row count follows this list's size, but the RecyclerView only
     * redraws after a notify call on the adapter.
     */
    List<BurstInformationModel> list;
    Context context;

    public BurstInformation(List<BurstInformationModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View burstView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_burst, parent, false);
        return new ListItemViewHolder(burstView);
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position) {
        BurstInformationModel model = list.get(position);
        holder.link.setText(model.getLink());
        holder.profilename.setText(model.getProfileName());
        holder.linkinfo.setText(model.getLinkInformation());
        holder.linkTitle.setText(model.getLinktitle());
        holder.time.setText(model.getTime());
        // Both images come from the model as drawable resource ids rather than URLs, so they are
        // set directly without an image loader.
        holder.profileImage.setImageResource(model.getProfileImage());
        holder.downloadImage.setImageResource(model.getLinkimage());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ListItemViewHolder extends RecyclerView.ViewHolder {

        TextView link, profilename, linkinfo, linkTitle, time;
        ImageView profileImage, downloadImage;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            link = itemView.findViewById(R.id.downloadedLink);
            profilename = itemView.findViewById(R.id.profileName);
            linkinfo = itemView.findViewById(R.id.metaInformation);
            linkTitle = itemView.findViewById(R.id.linktitle);
            time = itemView.findViewById(R.id.Activetime);
            profileImage = itemView.findViewById(R.id.profileImage);
            downloadImage = itemView.findViewById(R.id.attachmentIcon);

        }
    }
}
