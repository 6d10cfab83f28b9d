/*
 * Receives attribution callbacks from the AppsFlyer SDK and only writes them to the log under the
 * tag "AppsFlyerConversion". Success callbacks log one line per key/value pair, and failure
 * callbacks log the message on one line. Nothing is stored or forwarded.
 */
package com.bravetro.android;

import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Map;

public class AppsFlyerListener implements AppsFlyerConversionListener {

  @Override
  public void onConversionDataSuccess(Map<String, Object> map) {
    for (String key : map.keySet()) {
      // A null value is printed as "null" by the string concatenation.
      Log.d("AppsFlyerConversion", "attribute: " + key + " = " + map.get(key));
    }
  }

  @Override
  public void onConversionDataFail(String errorMessage) {
    Log.d("AppsFlyerConversion", "error getting conversion data: " + errorMessage);
  }

  @Override
  public void onAppOpenAttribution(Map<String, String> map) {
    for (String key : map.keySet()) {
      Log.d("AppsFlyerConversion", "attribute: " + key + " = " +  map.get(key));
    }
  }

  @Override
  public void onAttributionFailure(String errorString) {
    Log.d("AppsFlyerConversion", "error onAttributionFailure : " +  errorString);
  }
}
