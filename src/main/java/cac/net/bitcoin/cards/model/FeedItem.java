package cac.net.bitcoin.cards.model;

import android.text.format.DateUtils;

/**
 * One history entry: its title and time (milliseconds since the epoch).
 */
public class FeedItem {

    private String title;
    private long time;

    public FeedItem(String title, long time) {
        this.title = title;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    /** The time relative to now, such as "5 minutes ago". */
    public String getTimeAgo() {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
