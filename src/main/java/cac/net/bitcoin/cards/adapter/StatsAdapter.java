/*
 * Binds a list of StatsItem objects to stats_list_row views, one row per item, in list order,
 * using the list given to the constructor.
 */
package cac.net.bitcoin.cards.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cac.net.bitcoin.cards.R;
import cac.net.bitcoin.cards.model.StatsItem;

import java.util.List;

/**
 * Rows of StatsItem title, value and description.
 */
public class StatsAdapter extends ArrayAdapter<StatsItem> {

    public StatsAdapter(Context context, List<StatsItem> items) {
        super(context, R.layout.stats_list_row, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. All three text fields are set on every call, so no
        // text from the row's previous item remains.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.stats_list_row, parent, false);

        StatsItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.statsTitle)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.statsValue)).setText(item.getValue());
        ((TextView) convertView.findViewById(R.id.statsDescription)).setText(item.getDescription());
        return convertView;
    }
}
