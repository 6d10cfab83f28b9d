/*
 * Holds a lazily created single instance that opens a private SharedPreferences file for each
 * user. getInstance ignores its context argument, and openPrefs stores the opened file in a static
 * field.
 */
package com.bravetro.android.user;

import android.content.Context;
import android.content.SharedPreferences;

public class AuthManager {

  private static final String	TAG = AuthManager.class.getSimpleName();

  private static AuthManager instance = null;

  public static AuthManager getInstance(Context context) {
    if (instance == null) {
      instance = new AuthManager();
    }
    return instance;
  }

  /**
   * Static, so it is shared through the class and replaced by each openPrefs call.
   */
  private static SharedPreferences prefs;

  public void openPrefs(Context context, String username) {
    prefs =  context.getSharedPreferences(
            "com.bravetro.user." + (username == null ? "noUsername" : username.replace("@", ".")),
            Context.MODE_PRIVATE);
  }

}
