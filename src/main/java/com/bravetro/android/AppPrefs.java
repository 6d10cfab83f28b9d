/*
 * Keeps the app's settings as static accessors over Application.sharedPreferences. Each setter
 * opens an editor, writes one key and calls commit(), which writes synchronously before returning.
 * The password is stored through CryptoUtils.encrypt and read back through CryptoUtils.decrypt.
 * The server config is held only in a static field in memory, not in preferences. The last private
 * deploy time is stored as text and parsed into a Date when read.
 */
package com.bravetro.android;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.velrolio.sdk.smb.response.ConfigResponse;
import com.bravetro.android.utils.CryptoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppPrefs {

  /**
   * Returns an empty string when no username was ever saved, whereas the token and key getters
   * below return null.
   */
  public static String getUsername() {
    return Application.sharedPreferences.getString("username", "");
  }

  /**
   * The stored value is the encrypted form written by setPassword, so it must go through decrypt
   * before use.
   */
  public static String getPassword() {
    String prefVal = Application.sharedPreferences.getString("password", "");
    return CryptoUtils.decrypt(prefVal);
  }

  public static void setUsername(String username) {
    SharedPreferences.Editor editor = Application.sharedPreferences.edit();
    editor.putString("username", username);
    editor.commit();
  }

  public static void setPassword(String password) {
    SharedPreferences.Editor editor = Application.sharedPreferences.edit();
    editor.putString("password", CryptoUtils.encrypt(password));
    editor.commit();
  }

  /**
   * Two separate writes with separate commits, username first and then password.
   */
  public static void saveCredentials(final String username, final String password) {
    setUsername(username);
    setPassword(password);
  }

  public static void setWifiProbeUrl(String url) {
    SharedPreferences.Editor editor = Application.sharedPreferences.edit();
    editor.putString("wifi_probeurl", url);
    editor.commit();
  }

  @Nullable
  public static String getInstallationId() {
    // The key contains spaces and must match the one in setInstallationId exactly; returns null
    // when no id has been saved yet.
    return Application.sharedPreferences.getString("SMD Installation Id", null);
  }

  public static void setInstallationId(String id) {
    SharedPreferences.Editor editor = Application.sharedPreferences.edit();
    editor.putString("SMD Installation Id", id);
    editor.commit();
  }

  /**
   * Lives only in memory: it is null until setConfig runs and is empty again after a process
   * restart. ChoosePlanActivity reads it directly when links are clicked.
   */
  public static ConfigResponse.Data.Config config;

  public static void setConfig(ConfigResponse.Data.Config config) {
    AppPrefs.config = config;
  }

  public static ConfigResponse.Data.Config getConfig() {
    return config;
  }

  public static void setSessionToken(String sessionToken) {
    SharedPreferences.Editor editor = Application.sharedPreferences.edit();
    editor.putString("session_token", sessionToken);
    editor.commit();
  }

  public static String getSessionToken() {
    return Application.sharedPreferences.getString("session_token", null);
  }

  public static void setAccessKey(String accessKey) {
    SharedPreferences.Editor editor = Application.sharedPreferences.edit();
    editor.putString("access_key", accessKey);
    editor.commit();
  }

  public static String getAccessKey() {
    return Application.sharedPreferences.getString("access_key", null);
  }

  public static void setSecretKey(String secretKey) {
    SharedPreferences.Editor editor = Application.sharedPreferences.edit();
    editor.putString("secret_key", secretKey);
    editor.commit();
  }

  public static String getSecretKey() {
    return Application.sharedPreferences.getString("secret_key", null);
  }

  public static void setLastPrivateDeploy(String datetime) {
    SharedPreferences.Editor editor = Application.sharedPreferences.edit();
    editor.putString("last_private_deploy", datetime);
    editor.commit();
  }

  /**
   * Returns null when nothing is stored and also when the text does not match the pattern, because
   * ParseException is swallowed below.
   */
  public static Date getLastPrivateDeploy(){
    String lastDeployText = Application.sharedPreferences.getString("last_private_deploy", null);
    Date date = null;
    if (lastDeployText == null) {
      return date;
    }
    // Expects text such as 2020-01-31T12:00:00.000Z; 'Z' is matched as a literal, and the time is
    // read in UTC.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    try {
      // On a parse failure date keeps its initial null.
      date = sdf.parse(lastDeployText);
    } catch (ParseException e) {

    }

    return date;
  }

}
