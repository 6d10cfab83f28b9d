/*
 * Empty marker interface; ProtocolDrawerItem keeps registered instances of it in a static list.
 */
package com.bravetro.android.views.drawers;

@SuppressWarnings({ "unused", "DefaultFileTemplate" })
public interface ProtocolChangeListener {
}
