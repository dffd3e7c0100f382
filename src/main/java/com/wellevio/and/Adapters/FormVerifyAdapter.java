/*
 * Lists verification options, each showing a name, an image and either a connect button or a check
 * mark depending on the item's status. A tap on the connect button is passed to an optional
 * FormVerifyListener as the row's position, leaving the verify action itself to that listener.
 * setItemList swaps the data and rebinds all rows.
 */
package com.wellevio.and.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Models.FormVerifyModel;

import java.util.List;

public class FormVerifyAdapter extends RecyclerView.Adapter<FormVerifyAdapter.DataObjectHolder> {

    private List<FormVerifyModel> list;
    /**
     * Null until setClickListener is called; connect taps are dropped while it is null.
     */
    private FormVerifyListener formVerifyListener;
    private Context context;

    public FormVerifyAdapter(List<FormVerifyModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_form_verify_view, parent, false);
        return new DataObjectHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull DataObjectHolder holder, final int position) {
        final FormVerifyModel model = list.get(position);
        holder.txt_verifyname.setText(model.getVerificationname());
        // Only the exact string "active" counts as done: it hides the button and shows the check
        // mark, and any other status does the reverse. Both views are set in each branch because
        // holders are reused and would otherwise keep the previous row's state; a null status
        // throws here.
        if (model.getStatus().equals("active")) {
            holder.btnConnect.setVisibility(View.GONE);
            holder.imgChecked.setVisibility(View.VISIBLE);
        } else {
            holder.btnConnect.setVisibility(View.VISIBLE);
            holder.imgChecked.setVisibility(View.GONE);
        }

        // A new listener is made on each bind and reports the position this bind received, not the
        // row's position at tap time.
        holder.btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (formVerifyListener != null) {
                    formVerifyListener.verifyClicked(position);
                }
            }
        });
        // Loads the item's image with the shared loader and image options from
        // ByDegreeApplication.
        ByDegreeApplication.getImageLoader().displayImage(model.getImage(), holder.img_verify, ByDegreeApplication.getImgOptions(), null, null);


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView img_verify;
        private ImageView imgChecked;
        private TextView txt_verifyname;
        private TextView txt_points;
        private Button btnConnect;

        public DataObjectHolder(View itemView) {
            super(itemView);
            img_verify = itemView.findViewById(R.id.img_verify);
            imgChecked = itemView.findViewById(R.id.imgChecked);
            txt_verifyname = itemView.findViewById(R.id.txt_verifyname);
            btnConnect = itemView.findViewById(R.id.btnConnect);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so every row is rebound with the
     * new statuses.
     */
    public void setItemList(List<FormVerifyModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setClickListener(FormVerifyListener formVerifyListener) {
        this.formVerifyListener = formVerifyListener;
    }

    /**
     * Callback for connect-button taps; position is the adapter index the tapped row had when it
     * was last bound.
     */
    public interface FormVerifyListener {
        void verifyClicked(int position);
    }
}
