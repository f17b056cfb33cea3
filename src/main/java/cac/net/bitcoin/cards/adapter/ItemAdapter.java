/*
 * Adapts a list of FeedItem objects for a ListView-style widget, showing each item's title and
 * time-ago text in an item_list_row view. The adapter keeps the caller's list itself rather than a
 * copy, so count and contents follow any change the caller makes to it once the widget redraws.
 * getView reuses recycled rows through an ItemViewHolder stored as the row's tag, so the two view
 * lookups happen only when a row is first inflated.
 */
package cac.net.bitcoin.cards.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cac.net.bitcoin.cards.R;
import cac.net.bitcoin.cards.model.FeedItem;
import cac.net.bitcoin.cards.util.ItemLoader;

import java.util.List;

public class ItemAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<FeedItem> items;
    private ItemLoader loader;

    public ItemAdapter(Activity activity, List<FeedItem> items, ItemLoader loader) {
        this.activity = activity;
        this.items = items;
        this.loader = loader;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched lazily on the first getView call and cached for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ItemViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_row, null);

            holder = new ItemViewHolder();

            holder.titleView = convertView.findViewById(R.id.itemTitle);
            holder.timeAgoView = convertView.findViewById(R.id.itemTimeAgo);

            convertView.setTag(holder);
        } else
            holder = (ItemViewHolder) convertView.getTag();
        // Each text view is tagged with its current position, and rebinding a recycled row
        // overwrites the old position.
        holder.titleView.setTag(position);
        holder.timeAgoView.setTag(position);

        final FeedItem item = items.get(position);

        holder.titleView.setText(item.getTitle());
        // Visibility is reset to VISIBLE on every bind, so a reused row always shows both texts.
        holder.titleView.setVisibility(View.VISIBLE);

        holder.timeAgoView.setText(item.getTimeAgo());
        holder.timeAgoView.setVisibility(View.VISIBLE);

        return convertView;
    }

    static class ItemViewHolder {
        public TextView titleView;
        public TextView timeAgoView;
    }
}
