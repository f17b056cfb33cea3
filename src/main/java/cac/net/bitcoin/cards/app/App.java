/*
 * Holds process-wide state for the screens: the account values in the "account" SharedPreferences,
 * one Volley request queue and one analytics tracker. getInstance returns the object saved in
 * onCreate, so it is null until the application has been created. The queue and the tracker are
 * built on first use and reused after that.
 */
package cac.net.bitcoin.cards.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.Tracker;

/** The signed-in account (SharedPreferences), the Volley queue and the analytics tracker. */
public class App extends Application {

    private static App instance;

    private SharedPreferences prefs;
    private RequestQueue requestQueue;
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public static App getInstance() {
        return instance;
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns false when there is no active network, and also when the active network is not
        // connected.
        return info != null && info.isConnected();
    }

    public int getBalance() {
        return prefs.getInt("balance", 0);
    }

    public void setBalance(int balance) {
        // apply writes to disk in the background, but getBalance sees the new value at once.
        prefs.edit().putInt("balance", balance).apply();
    }

    public void setNextClaim(long nextClaim) {
        prefs.edit().putLong("nextClaim", nextClaim).apply();
    }

    public long getAccountId() {
        return prefs.getLong("accountId", 0);
    }

    public String getAccessToken() {
        return prefs.getString("accessToken", "");
    }

    /** The system property "api.url" replaces the scheme, host and port of each request's URL. */
    public <T> void addToRequestQueue(Request<T> request) {
        // api.url is read only when the queue is first built, so it must be set before the first
        // request. With no property, the rewriter is null and URLs go out unchanged.
        if (requestQueue == null) {
            final String apiUrl = System.getProperty("api.url");
            HurlStack.UrlRewriter rewriter = null;
            if (apiUrl != null) {
                rewriter = new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String url) {
                        return apiUrl + url.substring(url.indexOf('/', url.indexOf("//") + 2));
                    }
                };
            }
            requestQueue = Volley.newRequestQueue(this, new HurlStack(rewriter));
        }
        requestQueue.add(request);
    }

    public Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
