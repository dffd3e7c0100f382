/*
 * Shows Chatroom entries as rows labelled with each room's subject, inflated from room_posts_view.
 * Row taps are reported through the nested postsClickListener interface, which receives only the
 * position read at tap time. The listener is optional and set through setClickListener; without
 * it, taps are ignored.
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
import com.wellevio.and.Dialogs.MyDialog;
import com.wellevio.and.Models.Chatroom;

import java.util.List;

public class RoomPostsAdapter extends RecyclerView.Adapter<RoomPostsAdapter.DataObjectHolder> {



    private List<Chatroom> list;
    private Context context;
    private MyDialog md;
    /**
     * Stays null until setClickListener is called, and onClick does nothing while it is null.
     */
    private postsClickListener clicklistener;


    //setup the listener
    public void setClickListener( postsClickListener clicklistener) {
        this.clicklistener = clicklistener;
    }
    public RoomPostsAdapter(List<Chatroom> list, Context context) {
        this.list = list;
        this.context = context;
        md = new MyDialog(context);
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.room_posts_view, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        Chatroom categoryObj = list.get(position);


        // Only the subject text is set per row.
        holder.txt_room_name.setText(categoryObj.getSubject());

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView img_course;
        private TextView txt_room_name;

        public DataObjectHolder(View itemView) {
            super(itemView);

            img_course = (ImageView) itemView.findViewById(R.id.img_course);
            txt_room_name = (TextView) itemView.findViewById(R.id.txt_room_name);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if( clicklistener != null ) {

                // getAdapterPosition is read when the tap happens, so it reflects moves since
                // binding, and it is RecyclerView.NO_POSITION (-1) if the item was removed.
                clicklistener.postClick(getAdapterPosition());
            }
        }
    }

    //our Interface
    public interface postsClickListener {
        /**
         * Receives the adapter position only; the receiver looks up the Chatroom itself.
         */
        void postClick(int position);

    }
}
