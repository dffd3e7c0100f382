/*
 * Shows a list of MdModel entries in a RecyclerView, with one of two row layouts per item.
 * getItemViewType reads each item's own file type, onCreateViewHolder inflates the audio or
 * document row for it, and onBindViewHolder fills it. Audio rows get the name and a formatted
 * duration; document rows get the title with an extension and an icon chosen by mime type. Tapping
 * a row hands its MdModel to the OnItemClickListener given to the constructor.
 */
package com.evvinor.mediastore_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

class AudFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * The caller's list is kept as the same reference and read by position in every callback, so
     * changes made to it appear only once the adapter is notified.
     */
    List<MdModel> list;
    /**
     * Receives the tapped item; MediaStoreActivity passes itself here and returns that item's
     * path.
     */
    MediaStoreUtils.OnItemClickListener listener;

    public AudFileAdapter(Context context, List<MdModel> list, MediaStoreUtils.OnItemClickListener onItemClickListener) {
        this.context = context;
        this.list = list;
        this.listener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 25: audio, anything else: document files
        if (viewType == MediaStoreUtils.AUDIOS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media_store_item_audio, parent, false);
            return new AudioViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_media_store_item_files, parent, false);
            return new FilesViewHolder(view);
        }

    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        if (holder instanceof AudioViewHolder) {
            AudioViewHolder holder1 = (AudioViewHolder) holder;
            holder1._audio_name.setText(list.get(pos).get_display_name());
            // The duration is stored as a string, so it is parsed to a long before
            // MediaStoreUtils.convertDuration formats it; a non-numeric value makes Long.parseLong
            // throw NumberFormatException.
            holder1._audio_duration.setText(MediaStoreUtils.convertDuration(Long.parseLong(list.get(pos).get_audio_duration())));
            holder1._icon_media_type.setImageResource(R.drawable.icon_audio_player);
            // The listener keeps pos as it was when this row was bound and reports the item at
            // that index of list.
            holder1._content_wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(list.get(pos));
                }
            });
        } else if (holder instanceof FilesViewHolder) {

            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // MimeTypeMap turns the stored mime type into an extension, e.g. application/pdf gives
            // pdf, so an item titled report is shown as report.pdf.
            String ext = mime.getExtensionFromMimeType(list.get(pos).get_mime_type());
            FilesViewHolder holder1 = (FilesViewHolder) holder;
            holder1._file_name.setText(list.get(pos).get_title() + "." + ext);

            // Icons are picked by exact match on the mime type. The older and newer Office formats
            // share one icon each (ppt/pptx, doc/docx, xls/xlsx), and a type matching none of
            // these constants sets no icon here.
            if (list.get(pos).get_mime_type().equals(MediaStoreUtils.mimeType_pdf)) {
                holder1._icon_media_type.setImageResource(R.drawable.pdf);

            } else if (list.get(pos).get_mime_type().equals(MediaStoreUtils.mimeType_ppt)) {
                holder1._icon_media_type.setImageResource(R.drawable.ppt);

            } else if (list.get(pos).get_mime_type().equals(MediaStoreUtils.mimeType_pptx)) {
                holder1._icon_media_type.setImageResource(R.drawable.ppt);

            } else if (list.get(pos).get_mime_type().equals(MediaStoreUtils.mimeType_doc)) {
                holder1._icon_media_type.setImageResource(R.drawable.doc);

            } else if (Objects.equals(list.get(pos).get_mime_type(), MediaStoreUtils.mimeType_docx)) {
                holder1._icon_media_type.setImageResource(R.drawable.doc);

            } else if (list.get(pos).get_mime_type().equals(MediaStoreUtils.mimeType_xls)) {
                holder1._icon_media_type.setImageResource(R.drawable.xls);

            } else if (list.get(pos).get_mime_type().equals(MediaStoreUtils.mimeType_xlsx)) {
                holder1._icon_media_type.setImageResource(R.drawable.xls);

            } else if (list.get(pos).get_mime_type().equals(MediaStoreUtils.mimeType_txt)) {
                holder1._icon_media_type.setImageResource(R.drawable.txt);

            }

            holder1._content_wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(list.get(pos));
                }
            });


        }
    }

    @Override
    public int getItemViewType(int position) {
        // AUDIOS and FILES pass through unchanged and any other file type becomes 0, which
        // onCreateViewHolder handles with the document row.
        if (list.get(position).get_file_type() == MediaStoreUtils.AUDIOS) {
            return MediaStoreUtils.AUDIOS;

        } else if (list.get(position).get_file_type() == MediaStoreUtils.FILES) {
            return MediaStoreUtils.FILES;
        } else {
            return 0;
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the audio row's views, looked up once when the row is created so that binding only
     * sets values.
     */
    public class AudioViewHolder extends RecyclerView.ViewHolder {

        TextView _audio_name, _audio_duration;
        ImageView _icon_media_type;
        RelativeLayout _content_wrapper;

        public AudioViewHolder(@NonNull View itemView) {
            super(itemView);
            _audio_name = (TextView) itemView.findViewById(R.id.txt_audio_name);
            _icon_media_type = (ImageView) itemView.findViewById(R.id.icon_media_type);
            _audio_duration = (TextView) itemView.findViewById(R.id.txt_audio_duration);
            _content_wrapper = (RelativeLayout) itemView.findViewById(R.id.content_wrapper_audio);
        }


    }

    /**
     * The document row shares the icon id with the audio row, but its clickable wrapper has its
     * own id in its own layout.
     */
    private class FilesViewHolder extends RecyclerView.ViewHolder {

        TextView _file_name;
        ImageView _icon_media_type;
        RelativeLayout _content_wrapper;

        public FilesViewHolder(@NonNull View itemView) {
            super(itemView);
            _file_name = (TextView) itemView.findViewById(R.id.txt_file_name);
            _icon_media_type = (ImageView) itemView.findViewById(R.id.icon_media_type);
            _content_wrapper = (RelativeLayout) itemView.findViewById(R.id.content_wrapper_files);


        }
    }


}
