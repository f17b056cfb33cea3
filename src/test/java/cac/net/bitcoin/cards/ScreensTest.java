/*
 * Robolectric tests that drive the stats, withdrawal, history and settings screens against a local
 * ApiServer over real HTTP. startApi writes the account records to a temp file, starts the server
 * on a free port and points App's URL rewriter at it through api.url. stopApi undoes both after
 * each test. Volley answers arrive on its own threads and are posted to the paused main looper, so
 * every check waits in idleUntil.
 */
package cac.net.bitcoin.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cac.net.bitcoin.cards.app.App;
import cac.net.bitcoin.cards.model.StatsItem;

import faucet.ApiServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each test runs the API stand-in with its own data, the app signed in as account 1. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    ApiServer server;

    void startApi(String token, String... lines) throws Exception {
        Path data = Files.createTempFile("accounts", ".txt");
        Files.write(data, Arrays.asList(lines));
        server = new ApiServer(data);
        // start(0) lets the system pick the port and returns it. The property has to be set before
        // the first request, because App reads it when it creates the queue.
        System.setProperty("api.url", "http://127.0.0.1:" + server.start(0));
        // commit writes synchronously, so the account is stored before any activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putLong("accountId", 1).putString("accessToken", token).commit();
    }

    /** The start of today (UTC), less the days. */
    static String day(int daysBack) {
        // For example, day(1) is yesterday at 00:00Z as an ISO-8601 instant, the form the data
        // lines use.
        return LocalDate.now(ZoneOffset.UTC).minusDays(daysBack).atStartOfDay(ZoneOffset.UTC).toInstant().toString();
    }

    static String minutesAgo(int minutes) {
        // The extra five seconds put the time just past the fifth minute, so the row reads "5
        // minutes ago".
        return Instant.now().minusSeconds(minutes * 60L + 5).toString();
    }

    /** Idles the main looper until the answer's effect shows. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Waits at most 250 rounds of 20 ms, about five seconds. Each round idles the main looper
        // so posted responses run, and the final assert fails the test on timeout.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @After
    public void stopApi() {
        if (server != null) server.stop();
        // Clearing the property means the next test starts with no rewrite address.
        System.clearProperty("api.url");
    }

    static final String WALLET = "1BoatSLRHtKNngkdXEeobR76b53LETtpyT";

    static ListAdapter list(android.app.Activity activity, int id) {
        return ((ListView) activity.findViewById(id)).getAdapter();
    }

    static void toastShown(String text) throws InterruptedException {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static AlertDialog withdrawalDialog() {
        // Returns null when the latest dialog is not an AlertDialog, such as the progress dialog,
        // or when there is none.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void statsListsSevenRowsComputedFromTheAccount() throws Exception {
        startApi("t", "account 1 t 2500", "claim 1 " + day(0) + " 120 30", "claim 1 " + day(1) + " 150 0",
                "claim 1 " + day(3) + " 100 10", "reward 1 " + day(2) + " 500",
                "withdrawal 1 " + day(5) + " 3000 confirmed", "withdrawal 1 " + day(1) + " 700 pending");
        StatsActivity activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
        idleUntil(() -> list(activity, R.id.stats_list_view) != null);

        // Worked rows: balance 2500; today's claim 120 with 30; yesterday's 150 with 0; all claims
        // 120+150+100 = 370 with 30+0+10 = 40; the reward 500; the pending withdrawal 700; the
        // confirmed one 3000.
        String[] values = {"2500 Satoshi", "120 Satoshi / 30 Satoshi", "150 Satoshi / 0 Satoshi",
                "370 Satoshi / 40 Satoshi", "500 Satoshi", "700 Satoshi", "3000 Satoshi"};
        ListAdapter rows = list(activity, R.id.stats_list_view);
        assertEquals(7, rows.getCount());
        for (int i = 0; i < 7; i++) assertEquals(values[i], ((StatsItem) rows.getItem(i)).getValue());
        // Loading the stats also stores the returned balance in App's preferences.
        assertEquals(2500, App.getInstance().getBalance());
    }

    @Test
    public void statsWithWrongTokenShowsServerDescriptionOnly() throws Exception {
        startApi("wrong", "account 1 t 2500");
        StatsActivity activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
        toastShown("Unknown account or wrong access token.");
        // After an error answer, no adapter is set on the list.
        assertNull(list(activity, R.id.stats_list_view));
    }

    @Test
    public void statsServerDownShowsLoadErrorAndHidesProgress() throws Exception {
        startApi("t", "account 1 t 2500");
        // Stopping the server first makes the connection fail, so the error listener handles the
        // load.
        server.stop();
        StatsActivity activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
        toastShown("Load error... ");
        // The progress dialog is the latest dialog and must be hidden after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(list(activity, R.id.stats_list_view));
    }

    @Test
    public void withdrawalAfterInterstitialShowsPayoutThenBelowMinimum() throws Exception {
        startApi("t", "account 1 t 2500 " + WALLET);
        WithdrawalActivity activity = Robolectric.buildActivity(WithdrawalActivity.class).setup().get();
        activity.findViewById(R.id.retry_button).performClick();
        idleUntil(() -> withdrawalDialog() != null);

        String message = ((TextView) withdrawalDialog().findViewById(android.R.id.message)).getText().toString();
        // The payout date is the first day of next month in UTC, and the balance falls to 0 after
        // the withdrawal.
        assertTrue(message, message.endsWith("Next payout is on: "
                + LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1).plusMonths(1)));
        assertEquals(0, App.getInstance().getBalance());

        // offline, the withdrawal goes ahead without the interstitial
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With the balance now at 0, a second withdrawal gets the minimum-withdrawal message.
        Robolectric.buildActivity(WithdrawalActivity.class).setup().get()
                .findViewById(R.id.bitcoin_button).performClick();
        toastShown("Your balance is below the minimum withdrawal of 1000 Satoshi.");
    }

    @Test
    public void withdrawalResultsOtherThanPayout() throws Exception {
        // Account 1 has no wallet. Account 2 has one, but its token differs from the stored "t".
        startApi("t", "account 1 t 2500", "account 2 u 2500 " + WALLET);
        Robolectric.buildActivity(WithdrawalActivity.class).setup().get()
                .findViewById(R.id.retry_button).performClick();
        toastShown("Go to settings and enter a valid Bitcoin wallet address.");

        RuntimeEnvironment.getApplication().getSharedPreferences("account", 0).edit().putLong("accountId", 2).commit();
        Robolectric.buildActivity(WithdrawalActivity.class).setup().get()
                .findViewById(R.id.bitcoin_button).performClick();
        toastShown("Unknown account or wrong access token.");

        server.stop();
        Robolectric.buildActivity(WithdrawalActivity.class).setup().get()
                .findViewById(R.id.retry_button).performClick();
        // With the server down, the generic failure is shown and no payout dialog opens.
        toastShown("Withdraw failed. Try again...");
        assertNull(withdrawalDialog());
    }

    @Test
    public void historyListsRecordsNewestFirst() throws Exception {
        startApi("t", "account 1 t 0", "claim 1 " + day(2) + " 150 0", "claim 1 " + minutesAgo(5) + " 120 30",
                "reward 1 " + day(1) + " 500", "withdrawal 1 " + day(1) + " 3000 pending");
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView listView = (ListView) activity.findViewById(R.id.history_list_view);
        idleUntil(() -> listView.getAdapter().getCount() > 0);

        // Four records give three rows: the reward is not listed, and the rows run newest first.
        String[] titles = {"Claimed 120 Satoshi", "Withdrawal of 3000 Satoshi (pending)", "Claimed 150 Satoshi"};
        assertEquals(3, listView.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.itemTitle)).getText());
            // Only the first row's time is checked, because minutesAgo(5) fixed it.
            if (i == 0) assertEquals("5 minutes ago", ((TextView) row.findViewById(R.id.itemTimeAgo)).getText());
        }

        // A changed token makes the server refuse. Its description reaches the toast, so it
        // arrives with error_code 500.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", 0).edit().putString("accessToken", "x").commit();
        Robolectric.buildActivity(HistoryActivity.class).setup();
        toastShown("Unknown account or wrong access token.");
    }

    @Test
    public void savedWalletLetsTheWithdrawalThrough() throws Exception {
        startApi("t", "account 1 t 2500");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.wallet_field)).setText("not-a-wallet");
        settings.findViewById(R.id.save_button).performClick();
        // The server checks the address and sends its own description, which SettingsActivity
        // shows.
        toastShown("That is not a valid Bitcoin wallet address.");

        ((EditText) settings.findViewById(R.id.wallet_field)).setText(WALLET);
        settings.findViewById(R.id.save_button).performClick();
        toastShown("Wallet address saved.");

        // With a wallet saved, the same account now reaches the payout dialog instead of the
        // wallet message.
        Robolectric.buildActivity(WithdrawalActivity.class).setup().get()
                .findViewById(R.id.retry_button).performClick();
        idleUntil(() -> withdrawalDialog() != null);
    }
}
