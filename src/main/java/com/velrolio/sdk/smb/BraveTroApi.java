/*
 * Declares the backend endpoints as a Retrofit interface, which ApiClient.initRetrofit turns into
 * a working client. Each method returns a Call, and nothing is sent until it is enqueued or
 * executed. Paths start with "/", so Retrofit resolves them against the host root of the base URL,
 * not its path. Session tokens go in as a raw Authorization header parameter, and ApiClient's
 * interceptor prefixes "Bearer ". Requests without that parameter (config, register,
 * createInstallation, auth) carry no authorization.
 */
package com.velrolio.sdk.smb;

import com.velrolio.sdk.smb.params.AuthParams;
import com.velrolio.sdk.smb.params.InstallationUpdateRequest;
import com.velrolio.sdk.smb.params.LicenseCodeParams;
import com.velrolio.sdk.smb.params.LogoutParams;
import com.velrolio.sdk.smb.params.RegisterRequest;
import com.velrolio.sdk.smb.params.ValidateReceiptRequest;
import com.velrolio.sdk.smb.response.AuthResponse;
import com.velrolio.sdk.smb.response.BaseResponse;
import com.velrolio.sdk.smb.response.ConfigResponse;
import com.velrolio.sdk.smb.response.Installation;
import com.velrolio.sdk.smb.response.InstallationResponse;
import com.velrolio.sdk.smb.response.NearestResponse;
import com.velrolio.sdk.smb.response.SmartNotificationResponse;
import com.velrolio.sdk.smb.response.VpnLocationsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BraveTroApi {

    /**
     * Both auth overloads post to the same path. Only the body type differs, and Gson serializes
     * whichever one is passed.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/api/app/auth")
    Call<AuthResponse> auth(@Body AuthParams authParams);

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/api/app/auth")
    Call<AuthResponse> auth(@Body LicenseCodeParams licenseCodeParams);

    /**
     * The filter fills the path segment; for example, "private" requests
     * /api/app/vpnlocations/private.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("/api/app/vpnlocations/{vpnFilter}")
    Call<VpnLocationsResponse> vpnLocations(@Header("Authorization") String sessionToken,
                                            @Path("vpnFilter") String vpnFilter);

    /**
     * The flag becomes a query string, for example ?wlvpnDisabled=false.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("/api/app/vpnlocations/debug-wlvpn/{vpnFilter}")
    Call<VpnLocationsResponse> debugVpnLocations(@Header("Authorization") String sessionToken,
                                                 @Path("vpnFilter") String filter,
                                                 @Query("wlvpnDisabled") boolean wlvpnDisabled);

    @GET("/api/app/config")
    @Headers({"Content-Type: application/json; charset=utf-8",
            "Accept: application/json"})
    Call<ConfigResponse> config();

    /**
     * This is the same path as auth but a GET with the token. The Void body means only the status
     * code matters.
     */
    @GET("/api/app/auth")
    @Headers({"Content-Type: application/json",
            "Accept: application/json"})
    Call<Void> loginCheck(@Header("Authorization") String sessionToken);

    /**
     * This returns a NearestResponse for the session, separate from the nearest entry inside a
     * locations answer.
     */
    @Headers({"Content-Type: application/json",
            "Accept: application/json"})
    @GET("/api/app/vpnlocations/nearest")
    Call<NearestResponse> nearest(@Header("Authorization") String sessionToken);

    /**
     * The location id goes in the path, and no body is sent.
     */
    @POST("/api/app/vpnlocations/{vpnLocationId}/favorite")
    Call<BaseResponse> addFavorite(@Header("Authorization") String sessionToken,
                                   @Path("vpnLocationId") String vpnLocationId);

    @DELETE("/api/app/vpnlocations/{vpnLocationId}/favorite")
    Call<BaseResponse> removeFavorite(@Header("Authorization") String sessionToken,
                                      @Path("vpnLocationId") String vpnLocationId);

    /**
     * The body carries the installation id to end.
     */
    @Headers({"Content-Type: application/json",
            "Accept: application/json"})
    @POST("/api/app/logout")
    Call<BaseResponse> logout(@Header("Authorization") String sessionToken,
                              @Body LogoutParams params
    );

    /**
     * The Void body means the caller reads only the status of the raw response.
     */
    @GET("/api/app/probe")
    @Headers("Content-Type: application/json; charset=utf-8")
    Call<Void> probe(@Header("Authorization") String sessionToken);

    /**
     * This is the only endpoint under /api/accounts instead of /api/app.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/api/accounts/register")
    Call<AuthResponse> register(@Body RegisterRequest registerRequest);

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/api/app/installations")
    Call<InstallationResponse> createInstallation(@Body Installation installation);

    /**
     * This is a PUT to the installation's own path, and the body holds the new settings.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @PUT("/api/app/installations/{installationId}")
    Call<BaseResponse> updateInstallation(@Header("Authorization") String sessionToken,
                                          @Path("installationId") String installationId,
                                          @Body InstallationUpdateRequest updateRequest);

    /**
     * The receipt, product id and purchase token travel together in the body.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/api/app/android-validate-receipt")
    Call<BaseResponse> validateReceipt(@Header("Authorization") String sessionToken,
                               @Body ValidateReceiptRequest updateRequest);


    /**
     * This one sets no Content-Type or Accept header; it sends only the Authorization header.
     */
    @GET("/api/app/smartwidgets/first")
    Call<SmartNotificationResponse> smartNotification(@Header("Authorization") String sessionToken);

}
