/*
 * Fetches the account's history and writes it into the list shared with the adapter. load posts
 * the stored account id and access token through ApiRequest on App's queue. On a successful answer
 * the list is cleared and refilled from the "history" array in the server's order, and then the
 * adapter is told to redraw. Every failure only shows a toast: the server's description when
 * error_code is 500, otherwise a generic load error.
 */
package cac.net.bitcoin.cards.util;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cac.net.bitcoin.cards.app.App;
import cac.net.bitcoin.cards.model.FeedItem;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the account's history into the list that ItemAdapter holds, then notifies the adapter.
 */
public class ItemLoader {

    /**
     * Used only as the Context for toasts.
     */
    private Activity activity;
    private List<FeedItem> items;

    public ItemLoader(Activity activity, List<FeedItem> items) {
        this.activity = activity;
        this.items = items;
    }

    public void load(final BaseAdapter adapter) {
        Map<String, String> params = new HashMap<>();
        params.put("accountId", Long.toString(App.getInstance().getAccountId()));
        params.put("accessToken", App.getInstance().getAccessToken());
        params.put("clientId", "YOUR_CLIENT_ID");

        ApiRequest request = new ApiRequest(Request.Method.POST,
                "https://api.faucet.example/api/v1/method/account.history.php", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!response.getBoolean("error")) {
                                JSONArray history = response.getJSONArray("history");
                                // Clearing first makes a repeated load replace the entries instead
                                // of adding to them. The list passed in must be the same list the
                                // adapter was built with.
                                items.clear();
                                for (int i = 0; i < history.length(); i++) {
                                    JSONObject entry = history.getJSONObject(i);
                                    // Each entry needs a "title" and a numeric "time" in
                                    // milliseconds. A missing field throws JSONException, which
                                    // shows the generic error.
                                    items.add(new FeedItem(entry.getString("title"), entry.getLong("time")));
                                }
                                adapter.notifyDataSetChanged();
                            } else if (response.optInt("error_code") == 500) {
                                showError(response.getString("error_description"));
                            } else {
                                showError("Load error... ");
                            }
                        } catch (JSONException e) {
                            showError("Load error... ");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showError("Load error... ");
                    }
                });
        App.getInstance().addToRequestQueue(request);
    }

    private void showError(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
