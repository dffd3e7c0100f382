/*
 * Binds ProfileModel entries into rows. Each row shows a verification name, an image fetched
 * through the image loader shared by ByDegreeApplication, and either a connect button or a check
 * mark depending on the entry's status. Taps on the connect button go to the RecycleListener set
 * with setClickListener, with the position the row was bound at. setItemList swaps the list and
 * redraws all rows.
 */
package com.wellevio.and.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Listeners.RecycleListener;
import com.wellevio.and.Models.ProfileModel;

import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.DataObjectHolder> {



    private List<ProfileModel> list;
    private Context context;
    /**
     * Null until setClickListener runs; the connect button checks it before each call.
     */
    private RecycleListener clicklistener = null;


    public ProfileAdapter(List<ProfileModel> list, Context context) {
        this.list = list;
        this.context = context;

    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_profile_view, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        final ProfileModel profileObj = list.get(position);
        holder.txt_verifyname.setText(profileObj.getVerificationname());

        // Only the exact, case-sensitive string "active" counts as connected, and any other value
        // shows the button. A null status throws NullPointerException, because equals is called on
        // it.
        if(profileObj.getStatus().equals("active")){
            holder.btnConnect.setVisibility(View.GONE);
            holder.imgChecked.setVisibility(View.VISIBLE);
        }else {
            holder.btnConnect.setVisibility(View.VISIBLE);
            holder.imgChecked.setVisibility(View.GONE);

        }

        // A new listener is set on each bind, so the reported position matches the row just bound.
        // This button is the path by which this adapter reaches clicklistener.
        holder.btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( clicklistener != null ) {

                    clicklistener.itemClicked(v, position);
                }
            }
        });

        // The image loader and its display options both come from ByDegreeApplication.
        ByDegreeApplication.getImageLoader().displayImage( profileObj.getImage(), holder.img_verify,ByDegreeApplication.getImgOptions(), null, null);


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView img_verify,imgChecked;
        private TextView txt_points,txt_verifyname;

        private Button btnConnect;

        public DataObjectHolder(View itemView) {
            super(itemView);

            img_verify = (ImageView) itemView.findViewById(R.id.img_verify);
            imgChecked = (ImageView) itemView.findViewById(R.id.imgChecked);
            txt_verifyname = (TextView) itemView.findViewById(R.id.txt_verifyname);
            btnConnect = (Button) itemView.findViewById(R.id.btnConnect);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Stores the given list reference, not a copy, then calls notifyDataSetChanged so every
     * visible row is rebound from it.
     */
    public void setItemList(List<ProfileModel> templist) {

        this.list = templist;
        notifyDataSetChanged();
    }


    public void setClickListener(RecycleListener recycleListener) {

        this.clicklistener = recycleListener;
    }



}
