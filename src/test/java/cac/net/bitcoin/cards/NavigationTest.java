/*
 * Robolectric tests of navigation: the launcher's drawer contents, where drawer taps lead, and how
 * WebViewActivity shows a page, handles links and closes. setup() takes each activity through its
 * full start-up. Started intents are read back from the activity's shadow, which hands each one
 * out once.
 */
package cac.net.bitcoin.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void launcherShowsDrawerWithHeaderAndSixRows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_navigation_drawer);

        assertEquals("Bitcoin Cards", activity.getSupportActionBar().getTitle());
        // There are seven children: the header at index 0, which has no tv_NavTitle, and six
        // labelled rows. Row i carries titles[i - 1].
        assertEquals(7, list.getChildCount());
        assertNull(list.getChildAt(0).findViewById(R.id.tv_NavTitle));
        String[] titles = {"Bitcoin Cards", "History", "Withdrawal", "Stats", "Settings", "FAQ"};
        for (int i = 1; i <= 6; i++) {
            assertEquals(titles[i - 1], ((TextView) list.getChildAt(i).findViewById(R.id.tv_NavTitle)).getText());
        }
    }

    @Test
    public void tapOnRowOpensItsScreen() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, StatsActivity sends nothing and only shows the load error, so
        // this test needs no server.
        shadowOf(cm).setActiveNetworkInfo(null);
        StatsActivity activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
        assertEquals("Load error... ", ShadowToast.getTextOfLatestToast()); // offline, nothing is sent
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_navigation_drawer);

        // Child indexes match adapter positions here, so child 6 is the FAQ case of onItemSelected
        // and child 4 is the Stats case.
        list.getChildAt(6).performClick();
        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("https://static.faucet.example/faq.php", faq.getStringExtra("url"));
        assertEquals("FAQ", faq.getCharSequenceExtra("title").toString());

        list.getChildAt(4).performClick();
        assertEquals(StatsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The header's position 0 starts nothing, so no started activity is left to read.
        list.getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    static WebViewActivity openPage(boolean ads) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://static.rewardapp.example/faq.php").putExtra("title", "FAQ");
        // The "ads" extra is added only to turn the banner off; without it the page shows the
        // banner.
        if (!ads) intent.putExtra("ads", false);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void webPageShowsUrlUnderTitleWithOrWithoutBanner() {
        for (boolean ads : new boolean[] {true, false}) {
            WebViewActivity activity = openPage(ads);
            assertEquals("FAQ", activity.getSupportActionBar().getTitle());
            assertEquals("https://static.rewardapp.example/faq.php",
                    shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
            // ad_view is present exactly when ads is true.
            assertEquals(ads, activity.findViewById(R.id.ad_view) != null);
        }
    }

    @Test
    public void webPageKeepsOwnLinksHandsOthersOnAndClosesOnHome() {
        WebViewActivity activity = openPage(true);
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A link under the page's own domain is loaded in the WebView itself and starts no
        // activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.rewardapp.example/terms.php"));
        assertEquals("https://www.rewardapp.example/terms.php", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Any other address goes to an ACTION_VIEW intent; true here means the WebView does not
        // load it itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/"));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://example.org/", viewer.getDataString());

        // The toolbar's home item finishes the page.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
