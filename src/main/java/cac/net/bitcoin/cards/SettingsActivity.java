/*
 * Sends the wallet address the user enters to the server. A tap on save trims the field and posts
 * it, together with the stored account id and access token, through ApiRequest on App's queue. The
 * answer only produces a toast. Success shows a confirmation. An error with error_code 500 shows
 * the server's own description. Every other answer, a malformed body or a network error shows a
 * generic failure.
 */
package cac.net.bitcoin.cards;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cac.net.bitcoin.cards.app.App;
import cac.net.bitcoin.cards.util.ApiRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the Bitcoin wallet address that withdrawals are paid to.
 */
public class SettingsActivity extends DrawerActivity {

    private EditText walletField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.activity_settings, R.string.settings_title);

        walletField = findViewById(R.id.wallet_field);
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming drops spaces around a pasted address. The address itself is not checked
                // here; the server's answer says whether it is valid.
                saveWallet(walletField.getText().toString().trim());
            }
        });
    }

    private void saveWallet(String wallet) {
        Map<String, String> params = new HashMap<>();
        params.put("accountId", Long.toString(App.getInstance().getAccountId()));
        params.put("accessToken", App.getInstance().getAccessToken());
        params.put("clientId", "YOUR_CLIENT_ID");
        params.put("wallet", wallet);

        ApiRequest request = new ApiRequest(Request.Method.POST,
                "https://api.rewardapp.example/api/v1/method/account.setWallet.php", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getBoolean throws when "error" is missing, which lands in the catch
                            // and shows the generic failure. optInt gives 0 when error_code is
                            // absent, so only an explicit 500 shows the server's text, such as its
                            // invalid-address message.
                            if (!response.getBoolean("error")) {
                                Toast.makeText(SettingsActivity.this, "Wallet address saved.", Toast.LENGTH_SHORT).show();
                            } else if (response.optInt("error_code") == 500) {
                                Toast.makeText(SettingsActivity.this, response.getString("error_description"), Toast.LENGTH_SHORT).show();
                            } else {
                                showSaveFailed();
                            }
                        } catch (JSONException e) {
                            showSaveFailed();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showSaveFailed();
                    }
                });
        App.getInstance().addToRequestQueue(request);
    }

    private void showSaveFailed() {
        Toast.makeText(this, "Save failed. Try again...", Toast.LENGTH_SHORT).show();
    }
}
