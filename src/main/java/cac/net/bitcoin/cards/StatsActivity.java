/*
 * Shows the signed-in account's faucet statistics as a list, plus a navigation drawer and a banner
 * ad. onCreate sets up the screen and, when the device is online, calls loadStats, which posts a
 * request through the app-wide request queue. The success listener copies the reply into the
 * counter fields and into App's balance and next-claim time, then calls updateView. updateView
 * turns those fields into list rows through buildStatsItems, or shows a toast. The hasData and
 * hasError flags, set in the listener, decide which of these happens, so they must be set before
 * updateView runs.
 */
package cac.net.bitcoin.cards;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cac.net.bitcoin.cards.app.App;
import cac.net.bitcoin.cards.adapter.StatsAdapter;
import cac.net.bitcoin.cards.base.BaseActivity;
import cac.net.bitcoin.cards.model.StatsItem;
import cac.net.bitcoin.cards.util.ApiRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsActivity extends BaseActivity implements FragmentDrawer.OnItemSelectedListener {
    private FragmentDrawer drawer;
    private CharSequence title;

    /**
     * Counters in Satoshi, written only by loadStats' success listener; until a reply arrives they
     * keep the default 0.
     */
    private long claimedToday, bonusToday, claimedYesterday, bonusYesterday, claimedTotal, bonusTotal, rewardedBonusTotal, pendingWithdrawals, confirmedWithdrawals;

    Toolbar toolbar;

    private Tracker tracker;
    /**
     * Set to true as soon as a reply reports no error, even if reading a later field then fails.
     */
    private boolean hasData = false;
    /**
     * Set only after a server-supplied error_code 500 description has been toasted, so updateView
     * skips the generic load-error toast.
     */
    private boolean hasError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        // The screen-view hit is sent once each time the activity is created, whether or not the
        // stats load.
        tracker = getTracker();
        tracker.setScreenName("Stats");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The dialog must be initialized here because loadStats shows it and both callbacks hide
        // it.
        initProgressDialog();

        title = getString(R.string.stats_title);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(title);

        drawer = (FragmentDrawer) getFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawer.setUp(R.id.fragment_navigation_drawer, findViewById(R.id.drawer_layout), toolbar);
        // Drawer selections come back to this activity through onItemSelected and navigateTo.
        drawer.setOnItemSelectedListener(this);

        AdView mAdView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        if (App.getInstance().isConnected()) {
            loadStats();
        } else {
            // When offline no request is made, so the list stays empty and no progress dialog
            // appears.
            showLoadError();
        }
    }

    /**
     * Builds seven rows in a fixed order from the counter fields and App's balance, which
     * loadStats has just updated. For example, claimedToday 300 and bonusToday 20 give the value
     * "300 Satoshi / 20 Satoshi".
     */
    private ArrayList<StatsItem> buildStatsItems() {
        ArrayList<StatsItem> statsItems = new ArrayList<>();

        StatsItem si;

        si = new StatsItem();
        si.setValue(App.getInstance().getBalance() + " Satoshi");
        si.setTitle("Current Balance");
        si.setDescription("");
        statsItems.add(si);

        si = new StatsItem();
        si.setValue(claimedToday + " Satoshi / " + bonusToday + " Satoshi");
        si.setTitle("Claimed / Bonus Today");
        si.setDescription("");
        statsItems.add(si);

        si = new StatsItem();
        si.setValue(claimedYesterday + " Satoshi / " + bonusYesterday + " Satoshi");
        si.setTitle("Claimed / Bonus Yesterday");
        si.setDescription("");
        statsItems.add(si);

        si = new StatsItem();
        // The total row pairs claimedTotal with rewardedBonusTotal, while bonusTotal gets its own
        // "Special Rewards" row below.
        si.setValue(claimedTotal + " Satoshi / " + rewardedBonusTotal + " Satoshi");
        si.setTitle("Claimed / Bonus Total");
        si.setDescription("");
        statsItems.add(si);

        si = new StatsItem();
        si.setValue(bonusTotal + " Satoshi");
        si.setTitle("Special Rewards");
        si.setDescription("");
        statsItems.add(si);

        si = new StatsItem();
        si.setValue(pendingWithdrawals + " Satoshi");
        si.setTitle("Pending Withdrawals");
        si.setDescription("");
        statsItems.add(si);

        si = new StatsItem();
        si.setValue(confirmedWithdrawals + " Satoshi");
        si.setTitle("Confirmed Withdrawals");
        si.setDescription("");
        statsItems.add(si);

        return statsItems;
    }

    @Override
    public void onItemSelected(View view, int position) {
        navigateTo(position);
    }

    /**
     * Position 0 does nothing, and position 4 starts another instance of this same screen.
     * Positions outside 0–6 fall back to the main screen.
     */
    private void navigateTo(int position) {
        Intent intent;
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
                // The web view gets its page address and toolbar title through the "url" and
                // "title" extras.
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "https://static.faucet.example/faq.php");
                intent.putExtra("title", getText(R.string.settings_faq));
                startActivity(intent);
                break;
            default:
                startActivity(new Intent(this, MainActivity.class));
                break;
        }
    }


    public void showLoadError() {
        Toast.makeText(this, "Load error... ", Toast.LENGTH_SHORT).show();
    }

    private void loadStats() {
        // The dialog stays visible until either updateView or the error listener hides it.
        showProgressDialog();

        ApiRequest statsRequest = new ApiRequest(
                Request.Method.POST,
                "https://api.faucet.example/api/v1/method/account.stats.php",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // If "error" is missing, getBoolean throws, and the catch and finally
                            // blocks run with hasData still false. updateView then shows the
                            // generic toast.
                            boolean isError = response.getBoolean("error");

                            if (!isError) {
                                // This is set before the fields are parsed. If a later key is
                                // missing, the fields read so far keep their new values and the
                                // rest keep their old ones, yet the list is still drawn.
                                hasData = true;

                                App.getInstance().setBalance(response.getInt("balance"));
                                // the server sends the delay until the next claim; store it as an absolute time
                                App.getInstance().setNextClaim(response.getLong("nextClaim") + System.currentTimeMillis());

                                claimedToday = response.getLong("claimedToday");
                                bonusToday = response.getLong("bonusToday");
                                claimedYesterday = response.getLong("claimedYesterday");
                                bonusYesterday = response.getLong("bonusYesterday");
                                claimedTotal = response.getLong("claimedTotal");
                                rewardedBonusTotal = response.getLong("rewardedBonusTotal");
                                bonusTotal = response.getLong("bonusTotal");
                                pendingWithdrawals = response.getLong("pendingWithdrawals");
                                confirmedWithdrawals = response.getLong("confirmedWithdrawals");

                            } else {
                                // For any other code, or no code at all, hasError stays false, so
                                // updateView shows the generic load-error toast instead.
                                if (response.has("error_code")) {
                                    int errCode = response.getInt("error_code");

                                    if (errCode == 500) {
                                        Toast.makeText(getApplicationContext(), response.getString("error_description"), Toast.LENGTH_SHORT).show();
                                        hasError = true;
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Running updateView in finally hides the dialog and refreshes the
                            // screen whether parsing succeeded or threw.
                            updateView();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure skips updateView, so the dialog is hidden here
                        // and any list already shown is left unchanged.
                        hideProgressDialog();
                        showLoadError();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the account id and access
                // token are read from App at send time and posted as form fields.
                Map<String, String> params = new HashMap<>();

                params.put("accountId", Long.toString(App.getInstance().getAccountId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("clientId", "YOUR_CLIENT_ID");

                return params;
            }
        };

        // The request runs asynchronously, so onCreate returns before any data arrives and the
        // callbacks fill the screen later.
        App.getInstance().addToRequestQueue(statsRequest);
    }

    private void updateView() {
        hideProgressDialog();

        // A reply that fails without the 500 case toasts the generic message. The 500 case shows
        // nothing more, because its own toast has already appeared.
        if (hasData) {
            ArrayList<StatsItem> statsItems = buildStatsItems();

            ListView listView = findViewById(R.id.stats_list_view);
            listView.setAdapter(new StatsAdapter(this, statsItems));
        } else if (!hasError) {
            showLoadError();
        }
    }
}
