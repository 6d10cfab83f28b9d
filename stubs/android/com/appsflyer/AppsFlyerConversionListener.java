// Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener: told the install's attribution.
package com.appsflyer;

import java.util.Map;

/**
 * Listener of attribution (conversion) data.
 */
public interface AppsFlyerConversionListener {

    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
