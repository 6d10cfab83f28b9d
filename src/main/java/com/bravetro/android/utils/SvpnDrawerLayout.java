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
        // Raises the touch slop of both edge draggers after super builds them; a lookup failure is
        // swallowed and leaves the default slop.
        scaleDragger(this,"mLeftDragger", 2);
        scaleDragger(this,"mRightDragger", 2);
    }

    private static void scaleDragger(DrawerLayout drawerLayout, String fieldName, int scale){
        Field mDraggerF = null;
        try {
            mDraggerF = DrawerLayout.class.getDeclaredField(fieldName);
            mDraggerF.setAccessible(true);
            androidx.customview.widget.ViewDragHelper draggerObj = (androidx.customview.widget.ViewDragHelper) mDraggerF.get(drawerLayout);
            Field mDraggerTouchSlopF = androidx.customview.widget.ViewDragHelper.class.getDeclaredField("mTouchSlop");
            mDraggerTouchSlopF.setAccessible(true);
            int oldDraggerSlop = mDraggerTouchSlopF.getInt(draggerObj);
            // Example: a slop of 8 px with scale 2 becomes 16 px, so a longer drag is needed
            // before the drawer moves.
            int newDraggerSlop = oldDraggerSlop *scale;
            mDraggerTouchSlopF.setInt(draggerObj, newDraggerSlop);
        } catch (Exception e){}
    }
}
