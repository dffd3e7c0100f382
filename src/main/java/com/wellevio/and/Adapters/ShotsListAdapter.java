/*
 * Shows ShotsListModel entries as rows. Each row has a title, description, expiry text, a type
 * badge coloured from the model, and a left block made of circle text and bottom text.
 * onBindViewHolder copies model strings straight into TextViews and builds a new rounded
 * GradientDrawable for the badge on each bind. Row taps go to the nested ShotListListener set with
 * setListener, and setItemList replaces the data and redraws.
 */
package com.wellevio.and.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Models.ShotsListModel;

import java.util.List;

public class ShotsListAdapter extends RecyclerView.Adapter<ShotsListAdapter.DataObjectHolder> {

    private List<ShotsListModel> list;
    private Context mContext;
    /**
     * Optional; onClick checks it for null before forwarding.
     */
    private ShotListListener clicklistener = null;


    /**
     * Takes the context first and the list second; the list reference is kept as given and read by
     * index while binding.
     */
    public ShotsListAdapter(Context context, List<ShotsListModel> iData) {
        list = iData;
        mContext = context;

    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_shot_list_view, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        final ShotsListModel shotslistObj = list.get(position);
        String shot_name = shotslistObj.getShot_name();
        String shot_desc = shotslistObj.getShot_description();
        String shot_expire_date = shotslistObj.getShot_expire_date();

        String shotType = shotslistObj.getShot_type();

        String shotColor = shotslistObj.getShot_type_color();


        String shot_left_circul_text = shotslistObj.getLeft_circular_text();

        String shot_left_bottom_text = shotslistObj.getLeft_bottom_text();



        holder.txtTitle.setText(shot_name);
        holder.txtSubject.setText(shot_desc);

        // The expiry string is shown exactly as received, with no date parsing.
        holder.txtTime.setText(shot_expire_date);
        holder.txtNew.setText(shotType);

        // A new drawable on each bind gives each row's txtNew its own background object, so a
        // recycled row shows only its current entry's colour.
        GradientDrawable shape = new GradientDrawable();
        // GradientDrawable takes the radius in pixels, so 16 is not scaled by screen density.
        shape.setCornerRadius(16);
        // shot_type_color must be a colour string that Color.parseColor accepts, such as
        // "#RRGGBB"; anything else throws IllegalArgumentException during binding.
        shape.setColor(Color.parseColor(shotColor));



        holder.txtNew.setBackground(shape);



        holder.txt_day.setText(shot_left_circul_text);
        holder.txt_month_year.setText(shot_left_bottom_text);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, which rebinds all visible rows.
     */
    public void setItemList(List<ShotsListModel> templist) {

        this.list = templist;
        notifyDataSetChanged();
    }

    public void setListener(ShotListListener recycleListener) {

        this.clicklistener = recycleListener;
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView txt_day,txt_month_year;
        private final TextView txtTitle;
        private final TextView txtSubject;
        private final TextView txtTime;
        private final TextView txtNew;



        public DataObjectHolder(View itemView) {
            super(itemView);

            txt_day = (TextView) itemView.findViewById(R.id.txt_day);
            txt_month_year = (TextView) itemView.findViewById(R.id.txt_month_year);

            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtNew = (TextView) itemView.findViewById(R.id.txtNew);
            txtSubject = (TextView) itemView.findViewById(R.id.txtSubject);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {


            if( clicklistener != null ) {



                // Position comes from getAdapterPosition at tap time and is
                // RecyclerView.NO_POSITION (-1) for an item already removed.
                clicklistener.itemClicked(v, getAdapterPosition());

            }
        }
    }

    /**
     * Callback for this adapter, receiving the tapped row view and its adapter position.
     */
    public interface ShotListListener {
        void itemClicked(View v, int position);
    }
}
