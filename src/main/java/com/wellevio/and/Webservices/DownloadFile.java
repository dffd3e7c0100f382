package com.wellevio.and.Webservices;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevio.and.Utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads furl into filename under downloadPath in the background while a progress dialog is
 * shown.
 */
public class DownloadFile extends AsyncTask<String, String, String> {

    private ProgressDialog progressdialog;
    private int totalsize;
    private String furl = "";
    private String downloadPath = "";
    private Context context;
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
     * Leaves filename, txtView and fileType at their field defaults.
     */
    public DownloadFile(Context context, String url, String path) {
        this.context = context;
        this.furl = url;
        this.downloadPath = path;
    }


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
        // The dialog cannot be cancelled and stays up until onPostExecute dismisses it.
        progressdialog.setCancelable(false);


        progressdialog.show();

    }


    @Override
    protected String doInBackground(String... params) {

        try {
            URL url = new URL(furl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(true);
            connection.connect();

            File directory = null;

            directory = Utils.createFolder(downloadPath);

            File outputFile = new File(directory, filename);
            FileOutputStream fos = new FileOutputStream(outputFile);

            InputStream is = connection.getInputStream();
            // This is -1 when the server sends no Content-Length.
            totalsize = connection.getContentLength();

            // The read buffer is 1 MiB.
            byte[] buffer = new byte[1024 * 1024];
            int len1 = 0;

            while ((len1 = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len1);
                downloadedSize += len1;
                per = (float) downloadedSize / totalsize * 100;
                // Publishes the total size in KiB as a string, and the dialog's progress is set to
                // it. For example, 2097152 bytes gives "2048".
                publishProgress("" + totalsize / 1024);
            }
            fos.close();

        } catch (Exception e) {
            // Any failure is only logged. onPostExecute still runs afterwards and shows the
            // success toast.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // values[0] must be a decimal integer string or parseInt throws.
        progressdialog.setProgress(Integer.parseInt(values[0]));
    }

    @Override
    protected void onPostExecute(String s) {

        progressdialog.dismiss();
        Toast.makeText(context, "File Downloaded Successfully", Toast.LENGTH_LONG).show();
        txtView.setText("View");
    }
}
