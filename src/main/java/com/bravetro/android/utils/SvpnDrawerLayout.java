/*
 * After DrawerLayout's own construction, reaches through reflection into the private left and
 * right ViewDragHelper fields and multiplies each one's touch slop. The two shorter constructors
 * chain into the three-argument one, so every inflation path applies the change.
 */
package com.bravetro.android.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.reflect.Field;

/**
 * Drawer layout whose left and right edge draggers use twice the usual touch slop.
 */
public class SvpnDrawerLayout extends DrawerLayout {

    public SvpnDrawerLayout(Context context) {
        this(context, null);
    }

    public SvpnDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvpnDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must come after super(), which creates the draggers being changed.
        scaleDragger(this,"mLeftDragger", 2);
        scaleDragger(this,"mRightDragger", 2);
    }

    /**
     * Example: a slop of 8 px with scale 2 becomes 16 px. Any reflection failure, such as a field
     * that does not exist, is swallowed and leaves that slop unchanged.
     */
    private static void scaleDragger(DrawerLayout drawerLayout, String fieldName, int scale){
        Field draggerField = null;
        try {
            draggerField = DrawerLayout.class.getDeclaredField(fieldName);
            draggerField.setAccessible(true);
            androidx.customview.widget.ViewDragHelper dragger = (androidx.customview.widget.ViewDragHelper) draggerField.get(drawerLayout);
            Field touchSlopField = androidx.customview.widget.ViewDragHelper.class.getDeclaredField("mTouchSlop");
            touchSlopField.setAccessible(true);
            int oldDraggerSlop = touchSlopField.getInt(dragger);
            int newDraggerSlop = oldDraggerSlop *scale;
            touchSlopField.setInt(dragger, newDraggerSlop);
        } catch (Exception e){}
    }
}
