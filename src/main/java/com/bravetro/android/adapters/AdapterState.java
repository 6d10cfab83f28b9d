/*
 * Backs an expandable navigation drawer list with a list of DrawerItem groups. Group 0 is always
 * drawn as one cached header whose close icon reports to the OnCloseListener. Every other group is
 * a drawer_list_item row with the item's icon, trimmed title and, when it has sub items, an expand
 * arrow. Child views are custom drawer views, built only for the first child of the protocol,
 * Wi-Fi security and help groups. A static protocolEnabled flag shared by every instance dims the
 * protocol row and gives it no children while false.
 */
package com.bravetro.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravetro.android.DrawerItem;
import com.bravetro.android.R;
import com.bravetro.android.activities.DrawerActivity;
import com.bravetro.android.views.drawers.HelpDrawerItem;
import com.bravetro.android.views.drawers.ProtocolDrawerItem;
import com.bravetro.android.views.drawers.WifiSecurityDrawerItem;

import java.util.ArrayList;

public class AdapterState extends BaseExpandableListAdapter {

    // This one is a volatile static field visible to all the instances
    private static volatile boolean protocolEnabled = true;

    /**
     * The flag is read only when the list asks for child counts or group rows, so a list already
     * on screen changes only after it redraws.
     */
    public static void setProtocolEnabled(boolean protocolEnabled) {
        AdapterState.protocolEnabled = protocolEnabled;
    }

    /**
     * Called when the close icon in the header is tapped.
     */
    public interface OnCloseListener {
        void onCloseClicked();
    }

    private Context context;
    private ArrayList<DrawerItem> groups;

    private OnCloseListener closeListener;
    /**
     * Header row built once and then reused for group 0; null until first drawn.
     */
    private View headerView = null;

    /**
     * Keeps the given list itself, not a copy, so its current contents decide what the list shows.
     */
    public AdapterState(Context context, ArrayList<DrawerItem> groups, OnCloseListener closeListener) {
        this.groups = groups;
        this.context = context;
        this.closeListener = closeListener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getSubItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Builds a custom view only for child 0 of the protocol, Wi-Fi security and help groups,
     * replacing a recycled view of another class; for any other group or child the given
     * convertView is returned unchanged.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        DrawerItem drawerItem = (DrawerItem) getGroup(groupPosition);

        if (convertView == null) {
            if (drawerItem.getId() == DrawerActivity.NavDrawerItemId.PROTOCOL.toInt() && childPosition == 0) {
                convertView = new ProtocolDrawerItem(context);
            } else if (drawerItem.getId() == DrawerActivity.NavDrawerItemId.WIFI_SECURITY.toInt() && childPosition == 0) {
                convertView = new WifiSecurityDrawerItem(context);
            } else if (drawerItem.getId() == DrawerActivity.NavDrawerItemId.HELP.toInt() && childPosition == 0) {
                convertView = new HelpDrawerItem(context);
            }
        } else {
            if (drawerItem.getId() == DrawerActivity.NavDrawerItemId.PROTOCOL.toInt() && childPosition == 0) {
                if (!(convertView instanceof ProtocolDrawerItem)) {
                    convertView = new ProtocolDrawerItem(context);
                }
            } else if (drawerItem.getId() == DrawerActivity.NavDrawerItemId.WIFI_SECURITY.toInt() && childPosition == 0) {
                if (!(convertView instanceof WifiSecurityDrawerItem)) {
                    convertView = new WifiSecurityDrawerItem(context);
                }
            } else if (drawerItem.getId() == DrawerActivity.NavDrawerItemId.HELP.toInt() && childPosition == 0) {
                if (!(convertView instanceof HelpDrawerItem)) {
                    convertView = new HelpDrawerItem(context);
                }
            }
        }

        return convertView;
    }

    /**
     * A disabled protocol group reports no children, for example 0 instead of 3 when it has three
     * sub items and protocolEnabled is false.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        DrawerItem drawerItem = groups.get(groupPosition);

        if (drawerItem.getId() == DrawerActivity.NavDrawerItemId.PROTOCOL.toInt() && !protocolEnabled) {
            return 0;
        } else {
            return drawerItem.getSubItems().size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Position 0 always returns the cached header whatever convertView is; other positions fill a
     * drawer_list_item row from the DrawerItem.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        DrawerItem drawerItem = (DrawerItem) getGroup(groupPosition);

        if (groupPosition == 0) {
            if (headerView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                headerView = layoutInflater.inflate(R.layout.drawer_list_header, parent, false);

                // The header is neither clickable nor enabled, and its touch listener consumes the
                // touches that reach it, so tapping the header itself does nothing.
                headerView.setClickable(false);
                headerView.setEnabled(false);
                headerView.setOnClickListener(AdapterState::onHeaderClicked);
                headerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                headerView.setTag(10);

                ImageView imageView = headerView.findViewById(R.id.close);
                // The close icon forwards to the OnCloseListener, if one was given.
                imageView.setOnClickListener(this::onHeaderCloseClicked);
            }

            return headerView;
        } else {

            // The header can come back as convertView, and filling it as a row would alter the
            // shared header, so a fresh row is inflated instead.
            if (convertView == null || convertView == headerView) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With a null parent the inflater does not apply the row root's layout attributes.
                convertView = layoutInflater.inflate(R.layout.drawer_list_item, null);
            }

            if (drawerItem.getIconResId() != null) {
                ImageView imageView = convertView.findViewById(R.id.navDrawerImageView);
                if (imageView != null) {
                    imageView.setImageResource(drawerItem.getIconResId());
                }
            } else {
                // A recycled row would otherwise keep the icon of the item it showed before.
                ((ImageView) convertView.findViewById(R.id.navDrawerImageView)).setImageDrawable(null);
            }

            TextView textView = convertView.findViewById(R.id.navDrawerTextView);
            if (textView != null) {
                // Titles are trimmed, so leading or trailing spaces in an item title do not show.
                textView.setText(drawerItem.getTitle().trim());
            }

            // A disabled protocol row is drawn at half opacity and always shows the collapsed
            // arrow. Every other row, and the protocol row once enabled, is opaque.
            convertView.setAlpha(1f);
            // The alpha of 1 set just above undoes dimming that a recycled row may still carry
            // from the protocol row.
            if (drawerItem.getId() == DrawerActivity.NavDrawerItemId.PROTOCOL.toInt()) {
                if (!protocolEnabled) {
                    convertView.setAlpha(0.5f);
                    // Forcing collapsed only changes the arrow drawn; getChildrenCount already
                    // reports no children for this group.
                    isExpanded = false;
                }
            }

            // Arrows show only for items with sub items. The expand icon shows while collapsed,
            // and the expanded icon shows while expanded.
            ImageView expandedIcon = convertView.findViewById(R.id.right_drawer_expand_icon);
            ImageView collapsedIcon = convertView.findViewById(R.id.right_drawer_expanded_icon);
            if (drawerItem.getSubItems().size() > 0) {
                if (isExpanded) {
                    expandedIcon.setVisibility(View.GONE);
                    collapsedIcon.setVisibility(View.VISIBLE);
                } else {
                    expandedIcon.setVisibility(View.VISIBLE);
                    collapsedIcon.setVisibility(View.GONE);
                }
            } else {
                // Items without sub items show no arrow at all, whatever isExpanded says.
                expandedIcon.setVisibility(View.GONE);
                collapsedIcon.setVisibility(View.GONE);
            }

            return convertView;
        }


    }

    private void onHeaderCloseClicked(View view) {
        if (closeListener != null) {
            closeListener.onCloseClicked();
        }
    }

    /**
     * Empty handler set as the header's click listener.
     */
    private static void onHeaderClicked(View view) {

    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
