/*
 * Lists Chatroom entries as sub-group rows from the room_subgroup_view layout, each labelled with
 * the room's chatroom name. Row taps are reported through the nested SubGroupsListener, with the
 * position read at tap time. When no listener is set, taps do nothing.
 */
package com.wellevio.and.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Dialogs.MyDialog;
import com.wellevio.and.Models.Chatroom;

import java.util.List;

public class SubGroupsAdapter extends RecyclerView.Adapter<SubGroupsAdapter.DataObjectHolder> {



    private List<Chatroom> list;
    private Context context;
    private MyDialog md;
    /**
     * Null until setClickListener is called, and onClick checks it before each call.
     */
    private SubGroupsListener clicklistener;


    //setup the listener
    public void setClickListener( SubGroupsListener clicklistener) {
        this.clicklistener = clicklistener;
    }
    /**
     * The list is kept by reference. This adapter has no setItemList, so changes made by the
     * caller appear only after a notify call on this adapter.
     */
    public SubGroupsAdapter(List<Chatroom> list, Context context) {
        this.list = list;
        this.context = context;
        md = new MyDialog(context);
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.room_subgroup_view, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        Chatroom categoryObj = list.get(position);


        // Only the room name is set per row.
        holder.txt_room_name.setText(categoryObj.getChatroomName());

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView img_course;
        private TextView txt_room_name;
        private LinearLayout lin_active_course;

        public DataObjectHolder(View itemView) {
            super(itemView);

            img_course = (ImageView) itemView.findViewById(R.id.img_course);
            txt_room_name = (TextView) itemView.findViewById(R.id.txt_room_name);
            lin_active_course = (LinearLayout) itemView.findViewById(R.id.lin_active_course);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if( clicklistener != null ) {

                // getAdapterPosition is read at tap time and gives RecyclerView.NO_POSITION (-1)
                // if the item was removed first.
                clicklistener.subGroupsClick(getAdapterPosition());
            }
        }
    }

    //our Interface
    public interface SubGroupsListener {
        /**
         * Gets only the position; the receiver resolves it against its own list.
         */
        void subGroupsClick(int position);

    }
}
