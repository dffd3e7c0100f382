/*
 * Reads media rows from the MediaStore provider into MdModel objects, and adds helpers that format
 * durations and load video thumbnails. getFiles picks a collection URI and a projection from one
 * of the IMAGES, VIDEOS, AUDIOS or FILES codes and adds a MIME filter for documents. It then
 * queries newest id first, copies each row into an MdModel and hands the list to an
 * OnGetFilesListener on the calling thread. The static columns field is rewritten by every
 * getFiles call before its query.
 */
package com.evvinor.mediastore_module;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreUtils {
    /*class constants*/
    public static final String PATH = "PATH";
    public static final String TOOLBAR_COLOR = "toolbar_color";
    public static final String STATUSBAR_COLOR = "status_bar_color";
    public static final String BUNDLE = "Bundle";
    public static final String CODE = "code";

    /*class vars*/
    static String[] columns;
    /**
     * Sort order for every query: rows with the highest _ID come first.
     */
    private static final String orderBy = MediaStore.Images.Media._ID+ " desc";
    /**
     * Shared by images, videos and documents; it lacks DURATION, which only audioProjection adds.
     */
    static String[] projection = {MediaStore.Images.Media.DATA,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.MIME_TYPE};
    /**
     * Same columns as projection plus DURATION, which getFiles reads only for audio rows.
     */
    static String[] audioProjection = {MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DURATION};
    /*class interfaces*/
    interface OnGetFilesListener {
        /**
         * Receives the whole list once, after the cursor is closed; the list is empty when the
         * query matches nothing.
         */
        void onFilesRecieved(List<MdModel> mdModels);
    }

    interface OnPermissionCheckListener {
        /**
         * Called by MediaStoreBaseActivity when a permission result shows both storage permissions
         * granted.
         */
        void onPermissionChcked();
    }

    /**
     * Selects the collection in getFiles and is copied into each model as its file type.
     */
    public static final int IMAGES = 23;
    public static final int VIDEOS = 24;
    public static final int AUDIOS = 25;
    public static final int FILES = 26;

    /**
     * Resolved once, when the class loads, from the platform's extension-to-MIME table.
     */
    final public static String mimeType_pdf = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
    final public static String mimeType_doc = MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc");
    final public static String mimeType_docx = MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx");
    final public static String mimeType_ppt = MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt");
    final public static String mimeType_pptx = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx");
    final public static String mimeType_xls = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls");
    final public static String mimeType_xlsx = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx");
    final public static String mimeType_txt = MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt");

    /**
     * Runs the query synchronously on the caller's thread, so a caller on the main thread blocks
     * until every row is read. code must be one of the four constants; any other value leaves
     * externalUri null.
     */
    public static void getFiles(Context con, int code, OnGetFilesListener listener) {
        List<MdModel> models = new ArrayList<>();
        String[] filesMimeTypes = null;
        Uri externalUri = null;
        switch (code) {
            case IMAGES:
                externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                columns = projection;
                break;
            case VIDEOS:
                externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                columns = projection;
                break;
            case AUDIOS:
                externalUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                columns = audioProjection;
                break;
            case FILES:
                columns = projection;
                externalUri = MediaStore.Files.getContentUri("external");
                // Document kinds kept by the FILES query; each becomes one term of the selection.
                filesMimeTypes = new String[]{mimeType_pdf, mimeType_doc, mimeType_docx, mimeType_ppt, mimeType_pptx, mimeType_xls, mimeType_xlsx, mimeType_txt};
                break;
        }
        // Stays empty unless filesMimeTypes is set, so images, videos and audio get an empty
        // selection with no MIME filter.
        StringBuffer mimeTypes = new StringBuffer();

        if (filesMimeTypes != null) {
            for (int i = 0; i < filesMimeTypes.length; i++) {
                // The separator goes only between terms: with types A and B the result is
                // mime_type='A' OR mime_type='B'.
                if (i == filesMimeTypes.length - 1) {
                    mimeTypes.append(MediaStore.Files.FileColumns.MIME_TYPE + "='" + filesMimeTypes[i] + "'");
                } else {
                    mimeTypes.append(MediaStore.Files.FileColumns.MIME_TYPE + "='" + filesMimeTypes[i] + "' OR ");
                }
            }
        }

        // Selection arguments are null because the MIME values are written straight into the
        // selection string.
        Cursor internalCursor = con.getContentResolver().query(
                externalUri,
                columns,
                mimeTypes.toString(),
                null,
                orderBy
        );


        // One MdModel per row; values keeps the DATA path of each row at the same index.
        int count = internalCursor.getCount();
        String[] values = new String[count];
        //logic to get retrived array to be deployed
        for (int i = 0; i < values.length; i++) {
            internalCursor.moveToPosition(i);
            // Column names come from Images.Media for every kind; they are the shared MediaColumns
            // names, so they resolve in audio, video and file cursors too.
            values[i] = internalCursor.getString(
                    internalCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            MdModel model = new MdModel();
            model.set_data(values[i]);
            model.set_date_added(internalCursor.getString(internalCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
            model.set_date_modified(internalCursor.getString(internalCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));
            model.set_display_name(internalCursor.getString(internalCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
            model.set_id(internalCursor.getString(internalCursor.getColumnIndex(MediaStore.Images.Media._ID)));
            model.set_size(internalCursor.getString(internalCursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
            model.set_title(internalCursor.getString(internalCursor.getColumnIndex(MediaStore.Images.Media.TITLE)));
            model.set_mime_type(internalCursor.getString(internalCursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));

            if (code == IMAGES) {
                model.set_file_type(IMAGES);
            } else if (code == VIDEOS) {
                model.set_file_type(VIDEOS);
            } else if (code == AUDIOS) {
                // DURATION exists only in audioProjection, so it is read only here; for other
                // kinds getColumnIndex would return -1.
                model.set_audio_duration(internalCursor.getString(internalCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)));
                model.set_file_type(AUDIOS);
            } else if (code == FILES) {
                model.set_file_type(FILES);
            }

            models.add(model);
            // Goes through MyLogs.e, which discards the message.
            MyLogs.e(MediaStoreUtils.PATH, values[i]);
        }
        // Closed before the callback runs; the models hold copied strings, not references into the
        // cursor.
        internalCursor.close();
        listener.onFilesRecieved(models);
    }

    /**
     * Takes milliseconds. Minutes are not zero-padded, except that 0 becomes "00". Seconds are the
     * whole seconds left over, padded to two digits. For example, 125000 gives "2:05", and adding
     * one hour (3725000) gives "1:2:05".
     */
    public static final String convertDuration(long duration) {
        String out = null;
        long hours = 0;
        try {
            hours = (duration / 3600000);
        } catch (Exception e) {
            e.printStackTrace();
            return out;
        }

        long remaining_minutes = (duration - (hours * 3600000)) / 60000;
        String minutes = String.valueOf(remaining_minutes);
        // Only an exact zero is padded, e.g. 5000 ms gives "00:05" while 65000 gives "1:05".
        if (minutes.equals("0")) {
            minutes = "00";
        }
        long remaining_seconds = (duration - (hours * 3600000) - (remaining_minutes * 60000)) / 1000;
        String seconds = String.valueOf(remaining_seconds);
        if (seconds.length() < 2) {
            seconds = "0" + seconds;
        } else {
            // For non-negative input the seconds stay below 60, so this keeps both digits, e.g.
            // "59".
            seconds = seconds.substring(0, 2);
        }

        if (hours > 0) {
            out = hours + ":" + minutes + ":" + seconds;
        } else {
            out = minutes + ":" + seconds;
        }

        return out;

    }

    /**
     * mediaId must be the numeric media id, not a file path. Otherwise parseInt throws
     * NumberFormatException. Returns the micro-size thumbnail.
     */
    public static final Bitmap getVideoThumbnail(Context con, String mediaId) {
        // The id selects the video by its _ID, the value getFiles stores through set_id.
        int id = Integer.parseInt(mediaId);
        BitmapFactory.Options options = new BitmapFactory.Options();
        return MediaStore.Video.Thumbnails.getThumbnail(con.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, options);
    }

    //item click listener

    public interface OnItemClickListener {
        void onItemClick(MdModel model);
    }


}
