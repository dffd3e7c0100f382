/*
 * Lists payment rows as pairs of left and right text in one shared layout, and passes row taps to
 * an optional RecycleListener with the tapped row's adapter position. setItemList swaps in a new
 * list and rebinds every row.
 */
package com.wellevio.and.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.Listeners.RecycleListener;
import com.wellevio.and.Models.FormPaymentModel;

import java.util.List;

public class FormPaymentAdapter extends RecyclerView.Adapter<FormPaymentAdapter.DataObjectHolder> {

    private List<FormPaymentModel> list;
    /**
     * Stays null until setClickListener is called, and taps are ignored until then.
     */
    private RecycleListener clicklistener = null;
    private Context context;

    public FormPaymentAdapter(List<FormPaymentModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_form_payment_view, parent, false);
        return new DataObjectHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull DataObjectHolder holder, int position) {
        // Each row shows the model's left value in txt_left and its right value in txt_right.
        final FormPaymentModel model = list.get(position);
        holder.txt_left.setText(model.getLeft());
        holder.txt_right.setText(model.getRight());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txt_left;
        private TextView txt_right;

        public DataObjectHolder(View itemView) {
            super(itemView);
            txt_left = itemView.findViewById(R.id.txt_left);
            txt_right = itemView.findViewById(R.id.txt_right);
            // The listener is set once per holder, not per bind, and reads the position at tap
            // time, so it reports the row's current place even after items move.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clicklistener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the tap lands while
                // the data is being changed, so listeners must handle -1.
                clicklistener.itemClicked(v, getAdapterPosition());
            }
        }
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, rebinding all rows with no
     * per-item animation.
     */
    public void setItemList(List<FormPaymentModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setClickListener(RecycleListener clickListener) {
        this.clicklistener = clickListener;
    }
}
