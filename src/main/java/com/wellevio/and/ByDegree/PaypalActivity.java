/*
 * Shows a hosted payment page for one transaction in a WebView and returns the outcome to the
 * caller. onCreate builds the page URL from the "txnId" extra and loads it. MyBrowser keeps every
 * navigation inside the view and closes the activity with a result when a page finishes at one of
 * two fixed result URLs.
 */
package com.wellevio.and.ByDegree;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Webservices.WebUrls;

public class PaypalActivity extends AppCompatActivity {
    private WebView webView;
    private String txnId = "";
    /**
     * These paths are matched exactly against finished page URLs in onPageFinished.
     */
    private String Url_Success = WebUrls.BaseTestUrl + "/payment/payment_paypal_success";
    private String Url_Failure = WebUrls.BaseTestUrl + "/payment/payment_paypal_failure";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal);

        txnId = getIntent().getStringExtra("txnId");


//        checks the url on the webView

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new MyBrowser());

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        String url = WebUrls.BaseTestUrl + "/payment/payment_paypal?txn_id=" + txnId;
        // loads the url in the webView
        MyLog.ShowELog("paypal Url", url);
        webView.loadUrl(url);
    }

    /**
     * Routes all navigation for the view and watches finished pages for the two result URLs.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            MyLog.ShowELog("paypal onPageStarted Url", url);
        }

        /**
         * Only an exact string match counts, so any extra query string or differing case means
         * neither branch runs and the page stays open. Both outcomes use RESULT_OK, and only the
         * "Payment" extra, "Success" or "failure", distinguishes them.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            MyLog.ShowELog("paypal onPageFinished Url", url);
            if (url.equals(Url_Success)) {
                Intent in = new Intent();
                in.putExtra("Payment", "Success");
                setResult(RESULT_OK, in);
                finish();
            } else if (url.equals(Url_Failure)) {
                Intent in = new Intent();
                in.putExtra("Payment", "failure");
                setResult(RESULT_OK, in);
                finish();
            }
        }

    }
}
