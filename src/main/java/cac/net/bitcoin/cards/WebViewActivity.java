/*
 * Shows one web page in an embedded WebView, taking the page address, toolbar title and an
 * optional banner ad from the launching Intent's extras. onCreate reads "url", "title" and "ads"
 * first because the ads flag picks which layout is inflated, and every later findViewById depends
 * on that layout. A WebViewClient filters the links the page follows: addresses containing a fixed
 * host fragment load in place, and any other address goes to an external ACTION_VIEW handler. The
 * page is loaded only when the app reports a connection, otherwise the WebView stays blank.
 */
package cac.net.bitcoin.cards;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cac.net.bitcoin.cards.app.App;
import cac.net.bitcoin.cards.base.BaseActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class WebViewActivity extends BaseActivity {

    private static final String TAG = WebViewActivity.class.getSimpleName();

    Toolbar toolbar;
    WebView webView;
    private Tracker tracker;
    String url;
    String title;
    boolean showAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        // "ads" defaults to true, so a caller that omits the extra, such as the FAQ launch in the
        // withdrawal screen, gets the ad layout.
        showAds = intent.getBooleanExtra("ads", true);

        if (showAds)
            setContentView(R.layout.activity_web_view_ads);
        else
            setContentView(R.layout.activity_web_view);

        toolbar = findViewById(R.id.toolbar);
        // setSupportActionBar is called only when the inflated layout contains a toolbar view.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // Enable back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(title);

        tracker = getTracker();
        tracker.setScreenName("WebView: " + title);
        tracker.send(new HitBuilders.ScreenViewBuilder() .build());

        // An ad is requested only under the same showAds flag that chose the ads layout above.
        if (showAds) {
            AdView mAdView = findViewById(R.id.ad_view);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }


        webView = findViewById(R.id.webView);

        webView.setWebViewClient(new WebViewClient() {
            // Only the app's own pages stay in the WebView, everything else goes to the browser
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("rewardapp."))
                    view.loadUrl(url);
                else {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
                // Returning true tells the WebView that this client has handled the navigation
                // itself, either by loading the link in place or by handing it to another app.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Toast.makeText(getApplicationContext(), "Page not loaded.", Toast.LENGTH_SHORT).show();
            }

        });

        webView.getSettings().setJavaScriptEnabled(true);
        // When offline, no message is shown and the WebView simply stays empty.
        if (App.getInstance().isConnected()) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
