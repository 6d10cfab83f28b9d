/*
 * Holds the data for one navigation drawer entry: its title, icon resource id, numeric id and
 * child SubItem list. NavDrawerItemId.toDrawerItem in DrawerActivity fills these fields.
 */
package com.bravetro.android;

import com.bravetro.android.activities.SubItem;

import java.util.ArrayList;

public class DrawerItem {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<SubItem> getSubItems() {
        return subItems;
    }

    public void setSubItems(ArrayList<SubItem> subItems) {
        this.subItems = subItems;
    }

    /**
     * Starts empty, so entries without children have an empty list rather than null.
     */
    private ArrayList<SubItem> subItems = new ArrayList<>();


    public void setIconResId(int resId) {
      iconResId = resId;
    }

    public Integer getIconResId() {
      return iconResId;
    }

    /**
     * Boxed, so it is null until setIconResId runs. toDrawerItem stores -1 here when the icon
     * array has no resource at that index.
     */
    private Integer iconResId;



    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
