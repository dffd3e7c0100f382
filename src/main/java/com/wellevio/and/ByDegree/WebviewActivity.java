/*
 * Shows a link or local file in a WebView, or hands a local file to another app, depending on the
 * Webview_Type extra. callView reads the type and the WebView extra, turns on JavaScript, and
 * installs a client that keeps every navigation inside the WebView. It then picks one of three
 * paths. The client hides the progress bar once a page first becomes visible, and getMimeType
 * supplies the type when a file is handed off.
 */
package com.wellevio.and.ByDegree;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Utils.Utils;

import java.io.File;
import java.lang.reflect.Method;

public class WebviewActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progress_page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        callView();
    }

    public void callView() {
        progress_page = findViewById(R.id.progress_page);
        // A missing or null type becomes the empty string, which sends the request down the final
        // branch.
        String urlType = "";
        try {
            urlType = getIntent().getStringExtra("Webview_Type");
            MyLog.ShowELog("urlType", urlType);
        } catch (Exception e) {
            e.printStackTrace();
            urlType = "";
        }

        if (urlType == null)
            urlType = "";

        String url = getIntent().getStringExtra("WebView");

        MyLog.ShowLog("Webview Url", url);
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new MyBrowser());

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        try {
            if (urlType.equals("Webview_Url")) {
                if (Utils.isUrlValid(url)) {
                    webView.loadUrl(url);
                } else {
                    webView.loadUrl("file://" + url);
                }
            } else if (urlType.equals("Webview_Chat_Url")) {
                RelativeLayout linhdr = (RelativeLayout) findViewById(R.id.linhdr);
                TextView txtWebviewtitle = (TextView) findViewById(R.id.txtWebviewtitle);
                txtWebviewtitle.setText("Chat Now");
                linhdr.setVisibility(View.VISIBLE);
                linhdr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebviewActivity.this.finish();
                    }
                });
                webView.loadUrl(url);
            } else {
                // Any other type sends a valid URL through a hosted document viewer by appending
                // it as its url parameter; a value that is not a URL is opened by an external app
                // instead.
                if (Utils.isUrlValid(url))
                    webView.loadUrl("https://docs.google.com/viewer?url=" + url);
                else {
                    Uri uri = Uri.fromFile(new File(url));

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, getMimeType(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Allow passing a file:// URI to another app on API 24+
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // This screen finishes only when some app accepts the intent; otherwise it
                    // stays open behind a toast.
                    try {
                        startActivity(intent);
                        finish();
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "No Application available to view File", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            // Any other exception from the branches above, such as a failure building the file
            // URI, ends in the generic "Unable to open File" toast.
            e.printStackTrace();
            Toast.makeText(this, "Unable to open File", Toast.LENGTH_SHORT).show();
        }

    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps link taps inside this WebView instead
            // of passing them to an external browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            progress_page.setVisibility(View.GONE);
        }
    }

    /**
     * The extension is the text after the last dot: "/sdcard/notes.v2.pdf" splits into
     * "/sdcard/notes", "v2" and "pdf", yielding "pdf" and then "application/pdf". MimeTypeMap
     * returns null for an unknown extension, and a path with no dot is looked up whole.
     */
    private String getMimeType(String url) {
        String type = null;
        String extension = "";
        String[] filename = url.split("\\.");
        extension = filename[filename.length - 1];
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

}
