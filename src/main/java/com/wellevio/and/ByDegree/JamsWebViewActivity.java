/*
 * Opens the jams login page in a WebView, passing the signed-in user's email from the session as
 * the user_id query parameter and keeping link navigation inside the same WebView.
 */
package com.wellevio.and.ByDegree;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Webservices.WebUrls;

public class JamsWebViewActivity extends AppCompatActivity {
private WebView wv1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jams_web_view);
        wv1=(WebView)findViewById(R.id.webView); wv1.setWebViewClient(new MyBrowser());

        wv1.getSettings().setLoadsImagesAutomatically(true);
        wv1.getSettings().setJavaScriptEnabled(true);
        wv1.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Uri.encode escapes characters such as "@" and "+" in the email, so the query value
        // arrives intact.
        wv1.loadUrl(WebUrls.BaseTestUrl + "/jams_login.php?user_id=" + Uri.encode(ByDegreeApplication.getSession().get(SessionKeys.email)));
    }
    private class MyBrowser extends WebViewClient { @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    { view.loadUrl(url);
        return true;
    }
    }
}
