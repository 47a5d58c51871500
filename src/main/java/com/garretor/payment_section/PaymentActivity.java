/*
 * Shows a payment page in a full-screen WebView and reports the result through a PaymentListener
 * kept in a static field. startPaymentActivity stores the listener and starts the activity with
 * the page address in the "URL" extra. onCreate reads that extra back, sets up the WebView and
 * loads the page. Each finished page load is matched by substring against its URL to call the
 * success or failure callback, and pressing back calls the cancel callback. The listener is shared
 * static state, so it has to be set before the activity's callbacks run.
 */
package com.garretor.payment_section;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class PaymentActivity extends AppCompatActivity {
    private String url;
    private WebView mWebview;
    /**
     * The listener is not carried in the Intent; the WebView callbacks and onBackPressed read it
     * from this field.
     */
    public static PaymentListener paymentListener;

    public void startPaymentActivity(Context context, String url, PaymentListener paymentListener) {
        // Stored before startActivity so the new instance finds the listener when its pages load.
        PaymentActivity.paymentListener = paymentListener;
        Intent paymentActivity = new Intent(context, PaymentActivity.class);
        paymentActivity.putExtra("URL", url);
        context.startActivity(paymentActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent _intent = getIntent();
        if (_intent != null) {
            // Without an Intent, url stays null and that null is what loadUrl receives.
            url = _intent.getStringExtra("URL");
        }
        mWebview = new WebView(this);
        // Clears the cache, disk files included, and turns off form-data saving before the first
        // page loads.
        mWebview.clearCache(true);
        mWebview.getSettings().setSaveFormData(false);
        mWebview.getSettings().setJavaScriptEnabled(true);
        final Activity activity = this;
        mWebview.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // The newer overload forwards to the older one, so both error paths show the same
                // toast.
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }


            @Override
            public void onPageFinished(WebView view, String urlLoaded) {
                super.onPageFinished(view, urlLoaded);
                Log.e("onPageFinished:", urlLoaded);
                // Matching uses only the URL text, checked in this order: ".../pay/success?id=7"
                // calls success, while ".../failed" and ".../cancel" both call failure. A URL
                // containing both "success" and "fail" counts as success. A callback runs on every
                // matching page finish.
                if (urlLoaded.contains("success") && !urlLoaded.contains("<html>")) {
                    paymentListener.onPayementSuccess(PaymentActivity.this);
                } else if (urlLoaded.contains("fail")) {
                    paymentListener.onPayementFailed(PaymentActivity.this);
                } else if (urlLoaded.contains("cancel") && !urlLoaded.contains("<html>")) {
                    paymentListener.onPayementFailed(PaymentActivity.this);
                }
            }
        });
        mWebview.loadUrl(url);
        setContentView(mWebview);
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first and the cancel callback runs afterwards; any exception the
        // callback throws is caught and printed.
        super.onBackPressed();
        try {
           paymentListener.onPayementCancelByUser(PaymentActivity.this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
