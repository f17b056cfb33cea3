/*
 * Shows the account's history. A single list is shared by ItemLoader, which fills it, and
 * ItemAdapter, which displays it. A load is sent only when a network is connected.
 */
package cac.net.bitcoin.cards;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import cac.net.bitcoin.cards.adapter.ItemAdapter;
import cac.net.bitcoin.cards.app.App;
import cac.net.bitcoin.cards.model.FeedItem;
import cac.net.bitcoin.cards.util.ItemLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's claims and withdrawals, newest first.
 */
public class HistoryActivity extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.activity_history, R.string.history_title);

        List<FeedItem> items = new ArrayList<>();
        ItemLoader loader = new ItemLoader(this, items);
        ItemAdapter adapter = new ItemAdapter(this, items, loader);
        ((ListView) findViewById(R.id.history_list_view)).setAdapter(adapter);

        // Offline, no request is made, the list stays empty and only a toast reports it.
        if (App.getInstance().isConnected()) {
            loader.load(adapter);
        } else {
            Toast.makeText(this, "Load error... ", Toast.LENGTH_SHORT).show();
        }
    }
}
