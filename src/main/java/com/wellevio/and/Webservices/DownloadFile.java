/*
 * Downloads one URL to a file in a named folder on a background thread while a blocking progress
 * dialog shows the percentage. onPreExecute shows the dialog, doInBackground streams the HTTP body
 * to the file and publishes percentages, onProgressUpdate feeds them to the dialog, and
 * onPostExecute closes it and toasts the result. doInBackground returns null on success and the
 * exception text on failure, which is how onPostExecute tells the two apart. With the longer
 * constructor, a passed text view is relabelled "View" after a successful download.
 */
package com.wellevio.and.Webservices;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevio.and.Utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile extends AsyncTask<String, String, String> {

    private ProgressDialog progressdialog;
    private int totalsize;
    private String furl = "";
    private String downloadPath = "";
    private Context context;
    /**
     * Running byte count, kept across the read loop and divided by the server's content length for
     * the percentage.
     */
    private int downloadedSize = 0;
    private float per = 0;
    private String filename = "";
    private TextView txtView;
    private int fileType;

    public static int Type_Pdf = 100;
    public static int Type_Doc = 101;
    public static int Type_Epub = 102;
    public static int Type_Image = 103;
    public static int Type_Video = 104;
    public static int Type_Audio = 105;

    /**
     * Names the file after the link, as the callers of the other constructor do, and leaves
     * txtView and fileType at their field defaults.
     */
    public DownloadFile(Context context, String url, String path) {
        this.context = context;
        this.furl = url;
        this.downloadPath = path;
        this.filename = URLUtil.guessFileName(url, null, MimeTypeMap.getFileExtensionFromUrl(url));
    }


    /**
     * Uses the caller's file name as given; the int argument is stored as fileType.
     */
    public DownloadFile(Context context, String url, String path, TextView txtView, int downloadCheckPdf, String fileName) {
        this.context = context;
        this.furl = url;
        this.downloadPath = path;
        this.txtView = txtView;
        this.fileType = downloadCheckPdf;
        this.filename = fileName;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressdialog = new ProgressDialog(context);
        progressdialog.setMessage("Downloading...");
        progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
        progressdialog.setCancelable(false);


        progressdialog.show();

    }


    @Override
    protected String doInBackground(String... params) {

        HttpURLConnection connection = null;
        File outputFile = null;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            URL url = new URL(furl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.connect();

            File directory = null;

            // Utils.createFolder gives the target directory for downloadPath; the file is created
            // inside it under filename, and FileOutputStream truncates any existing file of that
            // name.
            directory = Utils.createFolder(downloadPath);

            outputFile = new File(directory, filename);
            fos = new FileOutputStream(outputFile);

            is = connection.getInputStream();
            totalsize = connection.getContentLength();

            // Reads in chunks of up to 1 MiB; read returns -1 at the end of the stream, which ends
            // the loop.
            byte[] buffer = new byte[1024 * 1024];
            int len1 = 0;

            while ((len1 = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len1);
                downloadedSize += len1;
                // Percentage of the reported content length, e.g. 262144 of 1048576 bytes gives
                // 25.0, published as "25".
                per = (float) downloadedSize / totalsize * 100;
                // Publishes the percentage downloaded as a string, and the dialog's progress is set
                // to it.
                publishProgress("" + (int) per);
            }
            fos.close();

        } catch (Exception e) {
            // Any failure is logged, the partial file is removed and the error is passed to
            // onPostExecute, which then shows a failure toast.
            e.printStackTrace();
            if (outputFile != null) {
                outputFile.delete();
            }
            return e.toString();
        } finally {
            Utils.closeQuietly(fos);
            Utils.closeQuietly(is);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Turns the string from publishProgress back into an int for the dialog bar.
        progressdialog.setProgress(Integer.parseInt(values[0]));
    }

    @Override
    protected void onPostExecute(String s) {

        progressdialog.dismiss();
        if (s != null) {
            Toast.makeText(context, "File Download error !", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(context, "File Downloaded Successfully", Toast.LENGTH_LONG).show();
        if (txtView != null) {
            txtView.setText("View");
        }
    }
}
