/*
 * Lets the user pick one media item and returns its file path to the caller. onCreate reads a
 * toolbar colour and a type code from the intent's "Bundle" extra, then starts MyAsyncTask either
 * at once or from onPermissionChcked. The task runs MediaStoreUtils.getFiles in the background
 * with this activity as listener. onFilesRecieved then sets up a list or grid for the code on the
 * UI thread, and onItemClick sets the result and finishes.
 */
package com.evvinor.mediastore_module;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;

import java.util.List;

public class MediaStoreActivity extends MediaStoreBaseActivity implements
        MediaStoreUtils.OnGetFilesListener,
        MediaStoreUtils.OnItemClickListener,
        MediaStoreUtils.OnPermissionCheckListener{

    private String toolbar_color;
    private String status_bar_color;

    RecyclerView rv_media;
    ProgressBar progressBar;


    /**
     * Column count for the image and video grids, also passed to ListItemDecoration so its spacing
     * matches the grid.
     */
    private int span_count = 3;
    /**
     * Selects which kind of media is fetched and how it is shown. It stays 0 when the intent has
     * no "Bundle" extra, and 0 matches no case in onFilesRecieved.
     */
    private int code = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.acitivity_media_store_main, getcontentframe());

        // An invalid colour string makes Color.parseColor throw, and the exception is ignored.
        // Values read before the parse keep their values, so toolbar_color is still set and the
        // progress bar tries the same string below.
        try {
            Bundle bundle = getIntent().getBundleExtra("Bundle");
            if (bundle != null) {
                toolbar_color = bundle.getString("toolbar_color");
                status_bar_color = bundle.getString("status_bar_color");
                code = bundle.getInt("code");
                getToolbar().setBackgroundColor(Color.parseColor(toolbar_color));
            }
        } catch (Exception e) {
        }

        rv_media = (RecyclerView) findViewById(R.id.recycler_view_media);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The progress bar takes the toolbar colour when a valid one was supplied.
        if (toolbar_color != null) {
            try {
                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(toolbar_color), PorterDuff.Mode.SRC_IN);
            } catch (IllegalArgumentException e) {
            }
        }
        // Stays hidden until MyAsyncTask's onPreExecute shows it.
        progressBar.setVisibility(View.INVISIBLE);
        // Loads at once when the check returns true; otherwise the only other place in this class
        // that starts loading is onPermissionChcked.
        if (checkhasandrequestpermission(this)) {
            new MyAsyncTask().execute();
        }


    }

    @Override
    public void onFilesRecieved(final List<MdModel> list) {
        // getFiles is called from doInBackground, so this callback may arrive off the UI thread;
        // the views are touched only inside runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty result sets neither the title nor an adapter.
                if (list.size() > 0) {
                    gettoolbartitle().setText("Files: "+list.size());
                    // 25/26: audio and document lists, 23/24: image and video grids
                    switch (code) {
                        // Audio and document lists both use AudFileAdapter, which picks each row's
                        // layout from the item's own file type rather than from code.
                        case MediaStoreUtils.AUDIOS:
                            rv_media.setLayoutManager(new LinearLayoutManager(MediaStoreActivity.this));
                            rv_media.addItemDecoration(new DividerItemDecoration(MediaStoreActivity.this, DividerItemDecoration.VERTICAL));
                            rv_media.setHasFixedSize(true);
                            AudFileAdapter adapter = new AudFileAdapter(MediaStoreActivity.this, list, MediaStoreActivity.this);
                            rv_media.setAdapter(adapter);
                            break;

                        case MediaStoreUtils.FILES:
                            rv_media.setLayoutManager(new LinearLayoutManager(MediaStoreActivity.this));
                            rv_media.addItemDecoration(new DividerItemDecoration(MediaStoreActivity.this, DividerItemDecoration.VERTICAL));
                            rv_media.setHasFixedSize(true);
                            AudFileAdapter adapter1 = new AudFileAdapter(MediaStoreActivity.this, list, MediaStoreActivity.this);
                            rv_media.setAdapter(adapter1);
                            break;

                        // Grids use span_count columns with a 4 px gap. The preloader listens to
                        // scrolling and asks the adapter, which serves as both model and size
                        // provider, to load up to 20 items ahead.
                        case MediaStoreUtils.IMAGES:
                            rv_media.setLayoutManager(new GridLayoutManager(MediaStoreActivity.this, span_count, GridLayoutManager.VERTICAL, false));
                            rv_media.addItemDecoration(new ListItemDecoration(4, span_count));
                            rv_media.setHasFixedSize(true);
                            ImgVidAdapter adapter2 = new ImgVidAdapter(MediaStoreActivity.this, list);
                            RecyclerViewPreloader<MdModel> preloader = new RecyclerViewPreloader<MdModel>(MediaStoreActivity.this, adapter2, adapter2, 20 /* maxPreload */);
                            rv_media.addOnScrollListener(preloader);
                            rv_media.setAdapter(adapter2);
                            break;

                        case MediaStoreUtils.VIDEOS:
                            rv_media.setLayoutManager(new GridLayoutManager(MediaStoreActivity.this, span_count, GridLayoutManager.VERTICAL, false));
                            rv_media.addItemDecoration(new ListItemDecoration(4, span_count));
                            rv_media.setHasFixedSize(true);
                            ImgVidAdapter adapter3 = new ImgVidAdapter(MediaStoreActivity.this, list);
                            RecyclerViewPreloader<MdModel> preloader1 = new RecyclerViewPreloader<MdModel>(MediaStoreActivity.this, adapter3, adapter3, 20 /* maxPreload */);
                            rv_media.addOnScrollListener(preloader1);
                            rv_media.setAdapter(adapter3);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Returns the chosen file path under the "PATH" extra with RESULT_OK and closes, so the caller
     * reads it in its activity-result callback.
     */
    @Override
    public void onItemClick(MdModel mdModel) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("PATH", mdModel.get_data());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onPermissionChcked() {
        new MyAsyncTask().execute();
    }

    /**
     * Wraps the fetch so that the progress bar is shown before it and hidden after it; the list
     * itself arrives through onFilesRecieved, not as the task's result.
     */
    class MyAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            MediaStoreUtils.getFiles(MediaStoreActivity.this, code, MediaStoreActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.INVISIBLE);
            super.onPostExecute(aVoid);
        }
    }


}
