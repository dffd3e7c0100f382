/*
 * Holds a group chat's message list and per-adapter audio state, with view-type codes 101 to 110
 * for left and right rows of text, image, video, audio and file messages. A MediaPlayer is created
 * in the constructor, released when the adapter is detached from its RecyclerView and rebuilt on a
 * later attach, and isAudioPrepared is reset each time. setMessageList and updateMesssageTicks
 * change the data and then redraw the whole list.
 */
package com.wellevio.and.Adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.ChatroomChatMessage;

import java.util.ArrayList;

public class GroupChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    PopupWindow mpopup;
    private ArrayList<ChatroomChatMessage> list;
    private Context context;
    private String facultydIds;
    private MediaPlayer mp;
    /**
     * Kept false whenever the player is released or rebuilt, since a new MediaPlayer starts
     * unprepared.
     */
    private boolean isAudioPrepared = false;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the adapter, so anything
     * posted to it runs on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Left codes 101 to 105 and right codes 106 to 110 list the same five message kinds in the
     * same order, so each right code is its left code plus 5.
     */
    private int Type_Left_Normal_Msg = 101;
    private int Type_Left_Image_Msg = 102;
    private int Type_Left_Video_Msg = 103;
    private int Type_Left_Audio_Msg = 104;
    private int Type_Left_File_Msg = 105;

    private int Type_Right_Normal_Msg = 106;
    private int Type_Right_Image_Msg = 107;
    private int Type_Right_Video_Msg = 108;
    private int Type_Right_Audio_Msg = 109;
    private int Type_Right_File_Msg = 110;

    private Window window;

    public GroupChatAdapter(ArrayList<ChatroomChatMessage> list, Context context, String facultydIds, Window window) {
        this.context = context;
        this.list = list;
        this.facultydIds = facultydIds;
        MyLog.ShowELog("FacultyIds", facultydIds);
        mp = new MediaPlayer();
        this.window = window;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {


        return null;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

    }

    public void setMessageList(ArrayList<ChatroomChatMessage> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void updateMesssageTicks(int adapterPos) {
        // Sets tick status 2 on the item at adapterPos, then redraws all rows; an index outside
        // the list throws IndexOutOfBoundsException.
        list.get(adapterPos).setTickStatus(2);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // mp is null only after a detach released it, so attaching again gets a fresh, unprepared
        // player.
        if (mp == null) {
            mp = new MediaPlayer();
            isAudioPrepared = false;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (mp != null) {
            // release frees the player's resources; setting mp to null lets
            // onAttachedToRecyclerView know to build a new one and keeps the released player from
            // being reused.
            mp.release();
            mp = null;
        }
        isAudioPrepared = false;
    }


}
