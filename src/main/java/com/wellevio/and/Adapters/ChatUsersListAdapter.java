/*
 * Backs a RecyclerView of chat users, one comet_users_view row per OnlinelIstModel, showing a
 * name, a status message, a profile picture fetched by the application's shared image loader, and
 * an icon chosen from the user's status text. addItem appends to the list and setItemList swaps in
 * a new one, and both redraw every row. A click on a row goes through the ViewHolder, which passes
 * the view and its adapter position to the RecycleListener set by setClickListener, if there is
 * one.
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
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Listeners.RecycleListener;
import com.wellevio.and.Models.OnlinelIstModel;

import java.util.ArrayList;
import java.util.List;

public class ChatUsersListAdapter extends
        RecyclerView.Adapter<ChatUsersListAdapter.ViewHolder> {

    /**
     * The constructor replaces this empty list, so the adapter works on the caller's own list
     * object, and addItem changes that list as well.
     */
    private List<OnlinelIstModel> mDataset = new ArrayList<>();
    private RecycleListener clicklistener = null;
    private Context context;

    // Provide a suitable constructor (depends on the kind of dataset)
    public ChatUsersListAdapter(List<OnlinelIstModel> list, Context context) {
        this.mDataset = list;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comet_users_view, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        OnlinelIstModel model = mDataset.get(position);
        holder.txt_users_name.setText(model.getUserName());
        holder.textViewStatusMessage.setText(model.getUserMessage());
        // Loads the image URL asynchronously into the row's ImageView with the application-wide
        // display options, with no loading listener attached.
        ByDegreeApplication.getImageLoader().displayImage(model.getUserImage(), holder.img_user_profile, ByDegreeApplication.getImgOptions(), null, null);
        // The status is trimmed before matching, so " away " picks the away icon. "invisible"
        // shares the offline icon, and any unmatched text, including an empty string, falls back
        // to the available icon. The model must carry a non-null status or this call throws.
        switch (model.getUserStatus().trim()) {
            case "available":
                holder.status.setImageResource(R.drawable.ic_user_available);
                break;
            case "away":
                holder.status.setImageResource(R.drawable.ic_user_away);
                break;
            case "busy":
                holder.status.setImageResource(R.drawable.ic_user_busy);
                break;
            case "offline":
                holder.status.setImageResource(R.drawable.ic_user_offline);
                break;
            case "invisible":
                holder.status.setImageResource(R.drawable.ic_user_offline);
                break;
            default:
                holder.status.setImageResource(R.drawable.ic_user_available);
                break;
        }


    }

    public void addItem(OnlinelIstModel list) {
        mDataset.add(list);
        // notifyDataSetChanged rebinds every row instead of signalling one insertion, so appending
        // a single user redraws the whole list.
        notifyDataSetChanged();
    }

    public void setItemList(ArrayList<OnlinelIstModel> list) {
        mDataset = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void setClickListener(RecycleListener clicklistener) {
        this.clicklistener = clicklistener;
    }

    // inner class to hold a reference to each item of RecyclerView
    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        private ImageView img_user_profile;
        private TextView txt_users_name;
        private TextView textViewStatusMessage;
        private ImageView status;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            img_user_profile = (ImageView) itemLayoutView.findViewById(R.id.img_user_profile);
            txt_users_name = (TextView) itemLayoutView.findViewById(R.id.txt_users_name);
            textViewStatusMessage = itemLayoutView.findViewById(R.id.txtStatusMessage);
            status = itemLayoutView.findViewById(R.id.imageViewStatusIcon);

            itemLayoutView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clicklistener != null) {
                clicklistener.itemClicked(v, getAdapterPosition());
            }
        }
    }

}
