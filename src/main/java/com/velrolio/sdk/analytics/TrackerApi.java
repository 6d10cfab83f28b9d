/*
 * Declares Retrofit calls that POST one analytics event as a form-encoded body to a URL supplied
 * on each call.
 */
package com.velrolio.sdk.analytics;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface TrackerApi {

    @POST
    @FormUrlEncoded
    public Call<Void> sendEvent(
            @Url String url,
            @Field("identity") String accountId,
            @Field("instId") String instId,
            @Field("eventname") String eventName,
            @Field("version") String appVersion,
            @Field("platform") String platformName);

    /**
     * Sends the same five fields as the overload above, plus each map entry as an extra form
     * field.
     */
    @POST
    @FormUrlEncoded
    public Call<Void> sendEvent(
            @Url String url,
            @Field("identity") String accountId,
            @Field("instId") String instId,
            @Field("eventname") String eventName,
            @Field("version") String appVersion,
            @Field("platform") String platformName,
            @FieldMap Map<String, String> params);
}
