/*
 * Holds a username and password, each an empty string by default.
 */
package com.bravetro.android.activities;

public class SubItem {
    private String username = "";
    private String password = "";

}
