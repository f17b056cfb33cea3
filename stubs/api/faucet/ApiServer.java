// Stand-in for the app's API server, which can't be had here: a small HTTP server on this machine
// that answers the app's methods from a data file of accounts (see accounts.txt), keeping what
// they change in memory. Start: java stubs/api/faucet/ApiServer.java stubs/api/accounts.txt 8080
package faucet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.time.ZoneOffset.UTC;

/**
 * Every request to a path under /api/v1/method/ is routed by its last path segment and its
 * form-encoded body to answer, which first checks accountId and accessToken against the accounts
 * map that the constructor filled. Stats are summed on each call from an account's records by UTC
 * day. A withdrawal moves the whole balance into a pending record, and a wallet is accepted only
 * if it matches WALLET. The constructor runs before start, and start must run before stop.
 */
public class ApiServer {

    static final long CLAIM_INTERVAL = 60 * 60 * 1000;
    static final long MIN_WITHDRAWAL = 1000;
    static final String WALLET = "[13][1-9A-HJ-NP-Za-km-z]{25,34}|bc1[ac-hj-np-z02-9]{39,59}";

    static class Record {
        String kind, state;
        long time, amount, bonus;
    }

    static class Account {
        String token, wallet;
        long balance;
        List<Record> records = new ArrayList<>();
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private HttpServer server;

    /**
     * Lines of the data file, fields split by spaces, times as ISO-8601 instants:
     * account ID TOKEN BALANCE [WALLET] / claim ID TIME AMOUNT BONUS / reward ID TIME AMOUNT /
     * withdrawal ID TIME AMOUNT pending|confirmed
     */
    public ApiServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].isEmpty() || f[0].startsWith("#")) continue;
            if (f[0].equals("account")) {
                Account a = new Account();
                a.token = f[2];
                a.balance = Long.parseLong(f[3]);
                a.wallet = f.length > 4 ? f[4] : null;
                accounts.put(f[1], a);
            } else {
                Record r = new Record();
                r.kind = f[0];
                r.time = Instant.parse(f[2]).toEpochMilli();
                r.amount = Long.parseLong(f[3]);
                if (r.kind.equals("claim")) r.bonus = Long.parseLong(f[4]);
                if (r.kind.equals("withdrawal")) r.state = f[4];
                accounts.get(f[1]).records.add(r);
            }
        }
    }

    /** Starts on 127.0.0.1 at the port (0 for a free one) and gives the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/method/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String answer = answer(path.substring(path.lastIndexOf('/') + 1),
                        form(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
                byte[] body = answer.getBytes(UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return fields;
    }

    String answer(String method, Map<String, String> form) {
        Account a = accounts.get(form.get("accountId"));
        if (a == null || !a.token.equals(form.get("accessToken"))) {
            return error("Unknown account or wrong access token.");
        }
        long now = System.currentTimeMillis();
        switch (method) {
            case "account.stats.php":
                return stats(a, now);
            case "account.withdrawal.php":
                return withdraw(a, now);
            case "account.history.php":
                return history(a);
            case "account.setWallet.php":
                String wallet = form.get("wallet");
                if (wallet == null || !wallet.matches(WALLET)) return error("That is not a valid Bitcoin wallet address.");
                a.wallet = wallet;
                return "{\"error\":false}";
            default:
                return error("Unknown method " + method + ".");
        }
    }

    static String error(String description) {
        return "{\"error\":true,\"error_code\":500,\"error_description\":\"" + description + "\"}";
    }

    static String stats(Account a, long now) {
        LocalDate today = LocalDate.now(UTC);
        long lastClaim = Long.MIN_VALUE / 2;
        long[] s = new long[9]; // claimed/bonus today, yesterday, total; special rewards; pending, confirmed
        for (Record r : a.records) {
            LocalDate day = Instant.ofEpochMilli(r.time).atZone(UTC).toLocalDate();
            if (r.kind.equals("claim")) {
                int i = day.equals(today) ? 0 : day.equals(today.minusDays(1)) ? 2 : -1;
                if (i >= 0) {
                    s[i] += r.amount;
                    s[i + 1] += r.bonus;
                }
                s[4] += r.amount;
                s[5] += r.bonus;
                lastClaim = Math.max(lastClaim, r.time);
            } else if (r.kind.equals("reward")) {
                s[6] += r.amount;
            } else {
                s[r.state.equals("pending") ? 7 : 8] += r.amount;
            }
        }
        return "{\"error\":false,\"balance\":" + a.balance
                + ",\"nextClaim\":" + Math.max(0, lastClaim + CLAIM_INTERVAL - now)
                + ",\"claimedToday\":" + s[0] + ",\"bonusToday\":" + s[1]
                + ",\"claimedYesterday\":" + s[2] + ",\"bonusYesterday\":" + s[3]
                + ",\"claimedTotal\":" + s[4] + ",\"rewardedBonusTotal\":" + s[5]
                + ",\"bonusTotal\":" + s[6]
                + ",\"pendingWithdrawals\":" + s[7] + ",\"confirmedWithdrawals\":" + s[8] + "}";
    }

    static String withdraw(Account a, long now) {
        if (a.wallet == null) {
            return withdrawal(2, "No wallet address.", "");
        }
        if (a.balance < MIN_WITHDRAWAL) {
            return withdrawal(0, "Your balance is below the minimum withdrawal of " + MIN_WITHDRAWAL + " Satoshi.", "");
        }
        Record r = new Record();
        r.kind = "withdrawal";
        r.state = "pending";
        r.time = now;
        r.amount = a.balance;
        a.records.add(r);
        a.balance = 0;
        String nextPayout = LocalDate.now(UTC).withDayOfMonth(1).plusMonths(1).toString();
        return withdrawal(1, "Withdrawal requested.", ",\"nextPayout\":\"" + nextPayout + "\"");
    }

    static String withdrawal(int status, String message, String more) {
        return "{\"error\":false,\"withdrawstatus\":" + status + ",\"withdrawmessage\":\"" + message + "\"" + more + "}";
    }

    /** Claims and withdrawals, newest first. */
    static String history(Account a) {
        List<Record> newestFirst = new ArrayList<>(a.records);
        newestFirst.sort((x, y) -> Long.compare(y.time, x.time));
        StringBuilder json = new StringBuilder("{\"error\":false,\"history\":[");
        for (Record r : newestFirst) {
            if (r.kind.equals("reward")) continue;
            String title = r.kind.equals("claim") ? "Claimed " + r.amount + " Satoshi"
                    : "Withdrawal of " + r.amount + " Satoshi (" + r.state + ")";
            if (json.charAt(json.length() - 1) == '}') json.append(',');
            json.append("{\"title\":\"").append(title).append("\",\"time\":").append(r.time).append('}');
        }
        return json.append("]}").toString();
    }

    public static void main(String[] args) throws IOException {
        int port = new ApiServer(Paths.get(args[0])).start(Integer.parseInt(args[1]));
        System.out.println("API stand-in on http://127.0.0.1:" + port);
    }
}
