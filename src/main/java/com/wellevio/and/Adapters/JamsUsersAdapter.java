/*
 * Supplies member rows to an AdapterView such as a ListView through BaseAdapter, each showing a
 * name, an avatar and a divider that is hidden after the last row. getView reuses the passed-in
 * row when there is one, keeps its child views in a ViewHolder stored as the row's tag, then binds
 * the entry at that position. Avatars go through the application's shared image loader with a chat
 * base URL prefix, and an empty path shows the default icon. addItem refills the current list in
 * place, while setItemList replaces it.
 */
package com.wellevio.and.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Listeners.RecycleListener;
import com.wellevio.and.Models.ChatroomUsersModel;
import com.wellevio.and.Webservices.WebUrls;

import java.util.ArrayList;
import java.util.List;

public class JamsUsersAdapter extends BaseAdapter {

    private List<ChatroomUsersModel> list;
    private Context context;

    private RecycleListener clicklistener = null;

    public JamsUsersAdapter(List<ChatroomUsersModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    /**
     * Clears and refills the held list object rather than replacing it, so anyone else holding
     * that list sees the new contents too.
     */
    public void addItem(ArrayList<ChatroomUsersModel> arrayList) {
        list.clear();
        list.addAll(arrayList);
        notifyDataSetChanged();
    }

    public void setItemList(ArrayList<ChatroomUsersModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View v, ViewGroup viewGroup) {
        // This fresh holder is filled only when a row is inflated; for a reused row it is replaced
        // by the one stored in the tag.
        ViewHolder holder = new ViewHolder();
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.jams_users_view, viewGroup, false);
            holder.img_user_profile = (ImageView) v.findViewById(R.id.img_user_profile);
            holder.txt_users_name = (TextView) v.findViewById(R.id.txt_users_name);
            holder.divider = (View) v.findViewById(R.id.divider);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // no divider below the last row
        if (list.size() - 1 == position) {
            holder.divider.setVisibility(View.GONE);
        } else {
            // Both branches set visibility because a reused row may have been the last row before.
            holder.divider.setVisibility(View.VISIBLE);
        }

        ChatroomUsersModel item = list.get(position);
        holder.txt_users_name.setText(item.getUserName());

        if (item.getUserImage().equalsIgnoreCase("")) {
            // Cancelling any pending display keeps an earlier load for this reused row from later
            // replacing the default icon.
            ByDegreeApplication.getImageLoader().cancelDisplayTask(holder.img_user_profile);
            holder.img_user_profile.setImageResource(R.drawable.user_icon);
        } else {
            // The path is appended to the chat base URL with a slash, using the application's
            // shared display options.
            ByDegreeApplication.getImageLoader().displayImage(WebUrls.Chat_Test_Url + "/" + item.getUserImage(), holder.img_user_profile, ByDegreeApplication.getImgOptions(), null, null);
        }

        return v;
    }

    /**
     * Caches child views in the row's tag so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        private ImageView img_user_profile;
        private ImageView status;
        private TextView txt_users_name;
        private TextView txt_general;
        private View divider;
    }
}
