/*
 * Hosts the navigation drawer's list and reports taps on it. onCreateView builds a RecyclerView
 * over DrawerAdapter, fed from the nav_drawer_labels and nav_drawer_icons resources. It gives each
 * row a click handler as the row attaches to the window. Afterwards the host must call setUp and
 * setOnItemSelectedListener. setUp stores the DrawerLayout and the fragment's own view and links
 * the toolbar's drawer toggle. A tap reports the row's adapter position and then closes the
 * drawer, so setUp has to run before any row is tapped.
 */
package cac.net.bitcoin.cards;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cac.net.bitcoin.cards.adapter.DrawerAdapter;

/**
 * The navigation drawer: DrawerAdapter's header and rows. A tap on a row tells the listener the
 * row's position (0 is the header) and closes the drawer.
 */
public class FragmentDrawer extends Fragment {

    public interface OnItemSelectedListener {
        void onItemSelected(View view, int position);
    }

    private RecyclerView recyclerView;
    private DrawerLayout drawerLayout;
    /**
     * The view found under the fragment's id in setUp; closeDrawer is given it so that this drawer
     * is the one that closes.
     */
    private View containerView;
    private OnItemSelectedListener listener;

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new DrawerAdapter(getResources().getStringArray(R.array.nav_drawer_labels),
                getResources().obtainTypedArray(R.array.nav_drawer_icons), getActivity()));
        // Handlers are set as each row attaches, so rows created or recycled later get one too.
        // The position is read at tap time, so it is the row's current position.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemSelected(v, recyclerView.getChildAdapterPosition(v));
                        drawerLayout.closeDrawer(containerView);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        return recyclerView;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        containerView = getActivity().findViewById(fragmentId);
        // Calling syncState after addDrawerListener makes the toolbar icon match whether the
        // drawer is open right now.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
    }
}
