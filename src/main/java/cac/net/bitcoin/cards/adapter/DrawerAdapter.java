/*
 * Feeds a RecyclerView with a header followed by one row per title, each row pairing a title
 * string with the icon at the same index of a TypedArray. getItemViewType marks position 0 as type
 * 0 (the header) and every other position as type 1. inflateViewHolder picks the layout from that
 * type, and bindRow shifts the position down by one to index titles and icons. DrawerViewHolder
 * looks up its text and image views only for type 1, so header holders have nothing to bind.
 */
package cac.net.bitcoin.cards.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cac.net.bitcoin.cards.R;

public class DrawerAdapter extends RecyclerView.Adapter {

    String[] titles;
    TypedArray icons;
    Context context;

    public DrawerAdapter(String[] titles, TypedArray icons, Context context) {
        this.titles = titles;
        this.icons = icons;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindRow((DrawerViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // One extra item is counted for the header: three titles give four items, at positions 0
        // to 3.
        return titles.length + 1;
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0;
        else
            return 1;
    }

    public DrawerViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater mInflater = (LayoutInflater) viewGroup.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A viewType other than 0 or 1 returns null, but getItemViewType only produces those two
        // values.
        DrawerViewHolder rv = null;

        if (viewType == 1) {
            // The row is inflated with a null parent, so its root layout params are not resolved
            // against the RecyclerView.
            View v = mInflater.inflate(R.layout.nav_drawer_row, null);
            rv = new DrawerViewHolder(v, viewType, context);
        } else if (viewType == 0) {
            View v = mInflater.inflate(R.layout.header_navigation_drawer, null);
            rv = new DrawerViewHolder(v, viewType, context);
        }
        return rv;
    }

    public void bindRow(DrawerViewHolder holder, int position) {
        // Position 0 is the header, rows start at 1
        if (position != 0) {
            holder.titleView.setText(titles[position-1]);
            // For example, position 2 shows titles[1] and the icon at index 1. getResourceId
            // returns -1 when that index holds no resource.
            holder.iconView.setImageResource(icons.getResourceId(position-1,-1));
        }
    }

    public class DrawerViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView titleView;
        ImageView iconView;

        public DrawerViewHolder(View itemView, int viewType, Context context) {
            super(itemView);
            this.context = context;
            if (viewType == 1) {
                titleView = itemView.findViewById(R.id.tv_NavTitle);
                iconView = itemView.findViewById(R.id.iv_NavIcon);
            }
        }

    }

}
