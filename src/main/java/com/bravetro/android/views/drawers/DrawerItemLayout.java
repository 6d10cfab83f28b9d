/*
 * Common RelativeLayout base for the drawer entry views; it adds nothing beyond the context-only
 * constructor.
 */
package com.bravetro.android.views.drawers;

import android.content.Context;
import android.widget.RelativeLayout;

@SuppressWarnings("DefaultFileTemplate")
public class DrawerItemLayout extends RelativeLayout {
	public DrawerItemLayout(Context context) {
		super(context);
	}
}
