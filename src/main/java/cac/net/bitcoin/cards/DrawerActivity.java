/*
 * Builds the frame every drawer screen shares and sends drawer taps to screens. A subclass calls
 * setUpScreen from onCreate, after super.onCreate, to do four things: inflate its layout, report a
 * screen view to App's shared tracker, install the toolbar as the action bar, and load a banner.
 * setUpScreen also links the navigation drawer fragment to this activity as its listener.
 * FragmentDrawer then passes each tapped row's position to onItemSelected, which maps the position
 * to an activity start.
 */
package cac.net.bitcoin.cards;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cac.net.bitcoin.cards.base.BaseActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * A screen with the toolbar, the navigation drawer and the banner, as StatsActivity sets them up.
 */
public abstract class DrawerActivity extends BaseActivity implements FragmentDrawer.OnItemSelectedListener {

    /**
     * The layout must hold toolbar, drawer_layout, fragment_navigation_drawer and ad_view.
     * setContentView has to come first, because every later findViewById and the fragment lookup
     * read the views it inflates.
     */
    protected void setUpScreen(int layoutId, int titleId) {
        setContentView(layoutId);

        Tracker tracker = getTracker();
        tracker.setScreenName(getString(titleId));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(titleId);

        FragmentDrawer drawer = (FragmentDrawer) getFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawer.setUp(R.id.fragment_navigation_drawer, findViewById(R.id.drawer_layout), toolbar);
        drawer.setOnItemSelectedListener(this);

        AdView adView = findViewById(R.id.ad_view);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** Position 0 is the drawer's header; unknown positions open the main screen. */
    @Override
    public void onItemSelected(View view, int position) {
        // Position 1 has no case of its own, so it falls to default and opens MainActivity, the
        // first labelled row.
        switch (position) {
            case 0:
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
                // WebViewActivity receives the page address and the toolbar title as extras. No
                // "ads" extra is added, so the page opens with its banner.
                Intent faqIntent = new Intent(this, WebViewActivity.class);
                faqIntent.putExtra("url", "https://static.rewardapp.example/faq.php");
                faqIntent.putExtra("title", getText(R.string.settings_faq));
                startActivity(faqIntent);
                break;
            default:
                startActivity(new Intent(this, MainActivity.class));
        }
    }
}
