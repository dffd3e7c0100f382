/*
 * Binds a list of NotificationModel entries into RecyclerView rows. Each row shows a formatted
 * timestamp, a card tinted with the entry's bg_color, an HTML body rendered by a WebView inside
 * the txt_not_title container, and a circular avatar loaded by Glide. A holder's first bind
 * creates and adds the WebView, and later binds reload new HTML into that same WebView. Taps on
 * the row, on the container and on the WebView when the finger lifts are passed to the
 * RecycleListener set through setClickListener, if one is set. setItemList swaps the backing list
 * and redraws all rows.
 */
package com.wellevio.and.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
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
import com.wellevio.and.Models.NotificationModel;
import com.wellevio.and.Utils.Utils;

import java.util.List;

public class NotificationDtlAdapter extends RecyclerView.Adapter<NotificationDtlAdapter.DataObjectHolder>{

    /**
     * Backing data, replaced by setItemList; read by index in onBindViewHolder and by size in
     * getItemCount.
     */
    private List<NotificationModel> list;
    /**
     * Used to construct new WebViews and as the Glide request context.
     */
    private Context context;
    /**
     * Null until setClickListener is called; each click path checks it first, so taps before then
     * are ignored.
     */
    private RecycleListener clicklistener = null;

    public NotificationDtlAdapter(List<NotificationModel> list, Context context){
        this.list = list;
        this.context = context;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_notification_dtl_view,parent,false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        // position is the bind-time index and is captured by the listeners below, while the
        // holder's own onClick asks getAdapterPosition at tap time instead.
        final NotificationModel notiObj = list.get(position);

        String date = notiObj.getNotification_datetime();
        String type = notiObj.getNotification_type();
        String msg = notiObj.getNotification_msg();
        String user = notiObj.getNotification_user();
        String orgName = notiObj.getNotification_data_name();
        String title = notiObj.getNotification_title();
        final String profile_url = notiObj.getAvatar();
        // HTML markup for the WebView, loaded below with a null base URL.
        final String container_text = notiObj.getRightHtml();
        final String bg_color = notiObj.getBg_color();

            String timstamp = notiObj.getTimestamp();
            // The timestamp string is parsed as a long before formatting, so a null or non-numeric
            // value throws NumberFormatException during binding.
            holder.txt_not_timstamp.setText(Utils.convertTimestampToJamsFormat(Long.valueOf(timstamp)));
            holder.card_notification_view.setBackgroundColor(Color.TRANSPARENT);
            // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException otherwise. The same colour is applied to the WebView, so
            // the card and the HTML background match.
            holder.card_notification_view.setBackgroundColor(Color.parseColor(bg_color));

           // A recycled holder already contains a WebView; reuse it instead of adding another
           if(holder.txt_not_title.getChildCount()>0){
               // This adapter adds a WebView only when the container is empty, so child 0 is taken
               // to be it; the MyBrowser client set on creation stays attached.
               WebView wb = (WebView) holder.txt_not_title.getChildAt(0);
               wb.setBackgroundColor(Color.parseColor(bg_color));
               wb.loadDataWithBaseURL(null, container_text, "text/html", "UTF-8", null);
               // The touch listener is replaced on each bind, so the captured position matches the
               // row now shown.
               wb.setOnTouchListener(new View.OnTouchListener() {
                   @Override
                   public boolean onTouch(View v, MotionEvent event) {
                       if(event.getAction() == MotionEvent.ACTION_UP){
                           if( clicklistener != null ) {
                               clicklistener.itemClicked(v, position);
                           }
                       }

                       // Returning false leaves the event unconsumed, so the WebView still handles
                       // scrolling and link taps after the listener is told.
                       return false;
                   }
               });
           }else {

               // First bind of this holder: build the WebView, attach its client and touch
               // listener, load the HTML, then add it, so later binds take the reuse branch.
               WebView webView = new WebView(this.context);
               webView.setBackgroundColor(Color.parseColor(bg_color));

               // MyBrowser holds this holder's progress bar and hides it when the page finishes.
               WebViewClient webClient = new MyBrowser(holder.not_progress);

               webView.setWebViewClient(webClient);
               webView.setOnTouchListener(new View.OnTouchListener() {
                   @Override
                   public boolean onTouch(View v, MotionEvent event) {

                       if(event.getAction() == MotionEvent.ACTION_UP){
                           if( clicklistener != null ) {
                               clicklistener.itemClicked(v, position);
                           }
                       }

                       return false;
                   }
               });
               webView.loadDataWithBaseURL(null, container_text, "text/html", "UTF-8", null);
               holder.txt_not_title.addView(webView);
           }



            // The container has its own click listener as well, reporting the bind-time position.
            holder.txt_not_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if( clicklistener != null ) {
                        clicklistener.itemClicked(v, position);

                }

            }
          });

        // Glide first shows a thumbnail at half the target size, then cross-fades to the full
        // avatar cropped to a circle.
        Glide.with(context)
                .load(profile_url)
                .thumbnail(0.5f)
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        // On failure the default user icon is set directly. Returning true tells
                        // Glide the failure is handled, so it does not apply its own error
                        // handling to the target.
                        holder.imgNoticon.setImageResource(com.wellevio.and.ByDegree.R.drawable.user_icon);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded drawable into imgNoticon
                        // itself.
                        return false;
                    }
                })
                .apply(RequestOptions.circleCropTransform())
                .into(holder.imgNoticon);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private final ImageView imgNoticon;
        private final LinearLayout txt_not_title;
        private final TextView txt_not_timstamp;
        private final CardView card_notification_view;
        private final ProgressBar not_progress;

        public DataObjectHolder(View itemView) {
            super(itemView);
            card_notification_view =itemView.findViewById(R.id.card_notification_view);
            imgNoticon =itemView.findViewById(R.id.imgNoticon);
             txt_not_title =itemView.findViewById(R.id.txt_not_title);
             txt_not_timstamp =itemView.findViewById(R.id.txt_not_timstamp);
             not_progress =itemView.findViewById(R.id.not_progress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {


            if( clicklistener != null ) {



                // Read at tap time. getAdapterPosition returns RecyclerView.NO_POSITION (-1) if
                // the item is no longer in the adapter.
                clicklistener.itemClicked(v, getAdapterPosition());

            }
        }
    }

    /**
     * Stores the caller's list reference, not a copy, and then redraws every row.
     */
    public  void setItemList(List<NotificationModel> templist){
        this.list = templist;
        notifyDataSetChanged();
    }

    public void setClickListener( RecycleListener recycleListener ){
        this.clicklistener = recycleListener;
    }



    /**
     * WebViewClient that keeps link navigation inside the same WebView and hides the given
     * progress bar when a page finishes.
     */
    private class MyBrowser extends WebViewClient {
        private ProgressBar progressBar;
        public MyBrowser(ProgressBar progressBar) {
            this.progressBar=progressBar;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation in this WebView rather than
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageCommitVisible (WebView view, String url){
            super.onPageCommitVisible(view,url);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // No code in this adapter makes the bar visible again, so it stays hidden for later
            // loads into the same WebView.
            progressBar.setVisibility(View.GONE);

        }

    }


}
