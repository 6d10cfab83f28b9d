/*
 * Wraps each subclass layout inside a shared drawer layout. setContentView inflates
 * drawer_activity, puts the subclass layout into the ViewStub, then builds the drawer from
 * createDrawerItems through an AdapterState and sets up the toolbar. The options menu is shown
 * only once the drawer adapter exists, and its drawer item opens the right drawer. NavDrawerItemId
 * maps numeric ids to entries and builds each DrawerItem from string and icon arrays indexed by
 * that id.
 */
package com.bravetro.android.activities;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bravetro.android.Application;
import com.bravetro.android.DrawerItem;
import com.bravetro.android.R;
import com.bravetro.android.adapters.AdapterState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class DrawerActivity extends AppCompatActivity  {

    private Toolbar toolbar;

    /**
     * Stays null when createDrawerItems returns null.
     */
    public ExpandableListView drawerList;

    protected DrawerLayout drawerLayout;

    private View rightDrawer;

    protected ArrayList<DrawerItem> drawerItems;

    /**
     * Each value is also the index into the drawer_item_names and drawer_item_icons arrays, so
     * those resources must be ordered to match.
     */
    public enum NavDrawerItemId
    {
        HOME(0),
        LOCATIONS(1),
        FREE_VPN(2),
        BUY_PLAN(3),
        OPEN_TICKET(4),
        LOGOUT(5),
        WIFI_SECURITY(6),
        PROTOCOL(7),
        SEND_LOGS(8),
        HELP(9),
        ACCOUNT(10),
        LICENSES(11);

        NavDrawerItemId(int type) {
            this.value = type;
        }

        private final int value;
        /**
         * Filled in the static block below after all constants exist, keyed by each constant's
         * value.
         */
        private static final Map<Integer, NavDrawerItemId> intToTypeMap = new HashMap<Integer, NavDrawerItemId>();
        static {
            for (NavDrawerItemId type : NavDrawerItemId.values()) {
                intToTypeMap.put(type.value, type);
            }
        }

        /**
         * Any int without a constant, such as 12 or -1, yields HOME instead of null.
         */
        public static NavDrawerItemId fromInt(int i) {
            NavDrawerItemId type = intToTypeMap.get(i);
            if (type == null && intToTypeMap != null)
                return NavDrawerItemId.HOME;
            return type;
        }

        public int toInt() {
            return value;
        }

        public DrawerItem toDrawerItem() {
            DrawerItem item = new DrawerItem();

            // from R
            Resources res = Application.appContext.getResources();

            // The names array must contain an entry at each id from 0 to 11, or indexing by value
            // fails.
            String[] drawerNames = res.getStringArray(R.array.drawer_item_names);
            // A missing icon yields -1.
            TypedArray typedDrawerIcons = res.obtainTypedArray(R.array.drawer_item_icons);
            Integer drawerIcon = typedDrawerIcons.getResourceId(this.value, -1);
            // The TypedArray is recycled right after reading the single id.
            typedDrawerIcons.recycle();

            item.setTitle(drawerNames[this.value]);
            item.setIconResId(drawerIcon);
            item.setId(this.value);

            ArrayList<SubItem> subitems = new ArrayList<>();

            // PROTOCOL, WIFI_SECURITY and HELP each get one empty SubItem. Every other entry keeps
            // DrawerItem's default empty list.
            if (this.value == PROTOCOL.toInt()) {
                String[] protocolNames = res.getStringArray(R.array.drawer_protocols_subitems);

                subitems.add(new SubItem());

                item.setSubItems(subitems);

            } else if (this.value == WIFI_SECURITY.toInt()) {
                SubItem autoConnectItem = new SubItem();
                subitems.add(autoConnectItem);

                item.setSubItems(subitems);

            } else if (value == NavDrawerItemId.HELP.toInt()) {
                SubItem helpItem = new SubItem();
                subitems.add(helpItem);

                item.setSubItems(subitems);

            }

            return item;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The outer layout is always drawer_activity, and the caller's layout goes into its stub.
        // setupDrawer and setupToolbar run after inflation because they look up views in both
        // layouts. This means createDrawerItems runs during a subclass's setContentView call.
        super.setContentView(R.layout.drawer_activity);
        ViewStub viewStub = findViewById(R.id.drawer_activity_content);
        viewStub.setLayoutResource(layoutResID);
        viewStub.inflate();

        setupDrawer();
        setupToolbar();
    }

    protected abstract ArrayList<DrawerItem> createDrawerItems();

    @Override
    public void onStart() {
        super.onStart();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        // A toolbar click calls onDrawerCreated, which does nothing unless a subclass overrides
        // it.
        toolbar.setOnClickListener(v -> onToolbarClick(v));

        setSupportActionBar(toolbar);
    }

    private void onToolbarClick(View v) {
        onDrawerCreated();
    }

    private boolean setupDrawer() {

        drawerLayout =  findViewById(R.id.drawer_layout);

        // Setup Adapter
        drawerItems = createDrawerItems();
        // When the subclass returns null, no adapter is created, drawerAdapter stays null, and the
        // options menu stays hidden.
        if (drawerItems != null) {
            drawerList = findViewById(R.id.right_drawer_list);

            //         Display app version
            TextView version = findViewById(R.id.version_text_view);
            // The version text is fixed here and passed as the format argument of app_version.
            version.setText(getString(R.string.app_version, "5.0.498"));

            rightDrawer = findViewById(R.id.right_drawer);
            // The adapter gets a callback so that selecting an entry can close the right drawer.
            drawerAdapter = new AdapterState(this, drawerItems, () -> closeDrawer());

            drawerList.setAdapter(drawerAdapter);
        }

        return true;
    }

    private void closeDrawer() {
        drawerLayout.closeDrawer(rightDrawer);
    }

    protected void onDrawerCreated() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the menu from being displayed.
        if (drawerLayout == null || drawerAdapter == null) {
            // The navigation drawer information is not yet loaded. Won't show menu.

            return false;
        }
        // To react on menu item press, override onOptionsItemSelected()
        getMenuInflater().inflate(R.menu.menu_main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the drawer menu item is handled here; every other item goes to the default
        // handling.
        if (item.getItemId() != R.id.menu_drawer) {
            return super.onOptionsItemSelected(item);
        } else {
            drawerLayout.openDrawer(rightDrawer);
            return true;
        }
    }

    public AdapterState drawerAdapter;

    public AdapterState getDrawerAdapter() {
        return drawerAdapter;
    }

}
