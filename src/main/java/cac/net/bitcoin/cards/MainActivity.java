package cac.net.bitcoin.cards;

import android.os.Bundle;

/**
 * The launcher: the toolbar, the navigation drawer and the banner.
 */
public class MainActivity extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.activity_main, R.string.app_name);
    }
}
