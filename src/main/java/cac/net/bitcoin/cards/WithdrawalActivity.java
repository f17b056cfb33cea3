/*
 * Lets a user request a payout of their balance, with the request gated behind a full-screen
 * interstitial ad. A tap on either the retry button or the bitcoin image calls showInterstitial.
 * If the ad is ready it is shown, and closing it calls requestWithdrawal. Otherwise a load starts
 * and pendingShow records the tap, so onAdLoaded shows the ad or onAdFailedToLoad requests the
 * withdrawal directly. requestWithdrawal posts account credentials through the app's Volley queue,
 * and the response listener fills status, withdrawMessage and nextPayout before
 * handleWithdrawResult turns status into a dialog or a toast. The activity also hosts the
 * navigation drawer and routes its positions to other screens.
 */
package cac.net.bitcoin.cards;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import cac.net.bitcoin.cards.app.App;
import cac.net.bitcoin.cards.base.BaseActivity;
import cac.net.bitcoin.cards.util.ApiRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalActivity extends BaseActivity implements FragmentDrawer.OnItemSelectedListener {

    Toolbar toolbar;
    private Tracker tracker;
    private FragmentDrawer drawer;
    private CharSequence title;
    /**
     * handleWithdrawResult reads status as follows: 1 opens the payout dialog, 0 toasts
     * withdrawMessage, 2 asks for a wallet address, 500 shows nothing more, and any other value
     * gives a generic failure toast. pendingShow is 1 while a tap is waiting for the interstitial
     * to finish loading.
     */
    private int status = 0, pendingShow = 0;
    private String withdrawMessage, nextPayout;
    private Spanned message;
    private InterstitialAd interstitialAd;
    private Button retryButton;
    private ImageButton bitcoinButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);

        tracker = getTracker();
        tracker.setScreenName("Withdrawal");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        initProgressDialog();
        title = getString(R.string.withdrawal_title);

        // Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Enable back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(title);

        // Menu
        drawer = (FragmentDrawer) getFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // setUp is given the drawer layout and the toolbar, and item clicks come back to this
        // activity through onItemSelected.
        drawer.setUp(R.id.fragment_navigation_drawer, findViewById(R.id.drawer_layout), toolbar);
        drawer.setOnItemSelectedListener(this);

        AdView mAdView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // The ad is created once per activity and preloaded right away, so a later tap can usually
        // show it without waiting. Each tap that finds it not loaded starts another load.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_unit_id));

        // Set an AdListener for the interstitial ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The withdrawal is requested once the ad has been watched
                requestWithdrawal();
            }

            @Override
            public void onAdLoaded() {
                // The progress dialog opened by loadInterstitial is closed whether or not a tap is
                // waiting.
                hideProgressDialog();
                // Check if the button is clicked
                if (pendingShow == 1) {
                    pendingShow = 0;
                    showInterstitial();
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Without an ad, a waiting tap still gets its withdrawal.
                hideProgressDialog();
                if (pendingShow == 1) {
                    pendingShow = 0;
                    requestWithdrawal();
                }
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad is opened.
                tracker.send(new HitBuilders.EventBuilder().setCategory("Ads").setAction("Withdrawal").build());

            }
        });

        // loadInterstitial opens the progress dialog, so the screen starts behind it until the ad
        // loads or fails.
        loadInterstitial();

        retryButton = findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("WithdrawButton").build());
                // Both buttons take the same path: requestWithdrawal follows the ad, or its failure
                // to load.
                showInterstitial();
            }
        });

        bitcoinButton = findViewById(R.id.bitcoin_button);
        bitcoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("WithdrawImage").build());
                showInterstitial();
            }
        });

        // Being offline only produces a toast here; both buttons stay active.
        if (!App.getInstance().isConnected()) {
            showLoadError();
        }
    }

    @Override
    public void onItemSelected(View view, int position) {
        openScreen(position);
    }

    /**
     * Position 0 does nothing, and position 3 starts this same screen again as a new activity. Any
     * position outside 0 to 6 falls back to MainActivity.
     */
    private void openScreen(int position) {
        switch (position) {
            case 0:
                break;
            case 1:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case 2:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case 3:
                startActivity(new Intent(this, WithdrawalActivity.class));
                break;
            case 4:
                startActivity(new Intent(this, StatsActivity.class));
                break;
            case 5:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case 6:
                // The FAQ intent sets no "ads" extra, so WebViewActivity opens the page with its
                // ad layout.
                Intent faqIntent = new Intent(this, WebViewActivity.class);
                faqIntent.putExtra("url", "https://static.rewardapp.example/faq.php");
                faqIntent.putExtra("title", getText(R.string.settings_faq));
                startActivity(faqIntent);
                break;
            default:
                startActivity(new Intent(this, MainActivity.class));
        }
    }

    public void showLoadError() {
        Toast.makeText(this, "Load error... ", Toast.LENGTH_SHORT).show();
    }

    private void requestWithdrawal() {
        // The form fields come from the getParams override below, and the reply reaches the
        // listener as a JSONObject.
        ApiRequest ar = new ApiRequest(Request.Method.POST, "https://api.rewardapp.example/api/v1/method/account.withdrawal.php", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // These defaults are set before parsing. If "error" is true without an
                        // error_code of 500, status stays 0 and the toast shows this default
                        // message. A missing key throws mid-parse: for example {"error":false}
                        // with no "withdrawstatus" fails at getInt, leaving status 0 and the
                        // default message.
                        status = 0;
                        withdrawMessage = "Not enough Satoshi to withdraw.";
                        try {
                            if (!response.getBoolean("error")) {
                                status = response.getInt("withdrawstatus");
                                withdrawMessage = response.getString("withdrawmessage");
                            } else if (response.has("error_code")
                                    && response.getInt("error_code") == 500) {
                                Toast.makeText(getApplicationContext(), response.getString("error_description"), Toast.LENGTH_SHORT).show();
                                status = 500;
                            }

                            // nextPayout keeps the value from an earlier response when this one
                            // lacks the key.
                            if (response.has("nextPayout"))
                                nextPayout = response.getString("nextPayout");

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        } finally {
                            // Because this call sits in finally, every response that arrives
                            // produces user feedback, even when parsing stopped on a missing
                            // field.
                            handleWithdrawResult();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP errors skip handleWithdrawResult, so status and the
                        // messages from an earlier request stay as they were.
                        showWithdrawFailed();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The account id and access token are read from the App singleton.
                params.put("accountId", Long.toString(App.getInstance().getAccountId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("clientId", "YOUR_CLIENT_ID");
                params.put("appVersion", "1.0.1");
                return params;
            }
        };
        App.getInstance().addToRequestQueue(ar);
    }

    public void showWithdrawFailed() {
        Toast.makeText(this, "Withdraw failed. Try again...", Toast.LENGTH_SHORT).show();
    }

    public void handleWithdrawResult() {
        if (status == 1) {   // Requested

            // Reset
            App.getInstance().setBalance(0);

            // From API 24 the two-argument fromHtml with flag 0 (legacy mode) is used, because
            // older versions only have the one-argument form. Both branches build the same text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                message = Html.fromHtml("<b>Payouts are on the first day of each month.</b>" +
                        "<br><br>All payments requested within a month will be processed on the first day of the following month until 6PM (UTC).<br><br>" +
                        "<b>Next payout is on: " + nextPayout + "</b>", 0);
            else message = Html.fromHtml("<b>Payouts are on the first day of each month.</b>" +
                    "<br><br>All payments requested within a month will be processed on the first day of the following month until 6PM (UTC).<br><br>" +
                    "<b>Next payout is on: " + nextPayout + "</b>");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            builder.setTitle("We've got your withdrawal!");
            builder.setMessage(message);
            // The dialog is not cancelable, so only "Got it!" closes it.
            builder.setCancelable(false);
            builder.create().show();

        } else if (status == 0) {
            Toast.makeText(this, withdrawMessage, Toast.LENGTH_SHORT).show();
        } else if (status == 2) {
            Toast.makeText(this, "Go to settings and enter a valid Bitcoin wallet address.", Toast.LENGTH_SHORT).show();
        } else if (status == 500) {
            // The error description has already been shown
        } else {
            Toast.makeText(this, "Withdraw failed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void showInterstitial() {
        // If no ad is ready, pendingShow lets the ad listener finish this tap later. A tap made
        // while a load is already running only sets the flag, because loadInterstitial skips a
        // second load.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            loadInterstitial();
            pendingShow = 1;
        }
    }

    private void loadInterstitial() {
        // Check if it's already been loaded, if so, it is possible that someone else is loading or it's
        // already been loaded. Don't reload it
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            showProgressDialog();
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }

    }
}
