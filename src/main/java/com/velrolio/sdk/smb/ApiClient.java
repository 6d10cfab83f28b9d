/*
 * Wraps one shared Retrofit client for the backend API and turns location answers into stored VPN
 * profiles. getInstance builds the client once. Building it sets up Gson, OkHttp with logging and
 * an Authorization rewrite, and main-thread callbacks, then creates the BraveTroApi proxy. Most
 * methods build one request body and either enqueue it with the caller's callback, return the
 * unexecuted Call, or run it synchronously (probe). applyLocations merges the four location lists,
 * records each id's membership, and calls buildProfile per entry. buildProfile fills a profile
 * from the config's OpenVPN template and persists it through VpnProfileManager.
 */
package com.velrolio.sdk.smb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velrolio.sdk.VpnConnectionManager;
import com.velrolio.sdk.VpnProfile;
import com.velrolio.sdk.VpnProfileManager;
import com.velrolio.sdk.classes.core.ConfigParseError;
import com.velrolio.sdk.classes.core.ProfileParser;
import com.velrolio.sdk.smb.adapter.AclTypeAdapter;
import com.velrolio.sdk.smb.params.AuthParams;
import com.velrolio.sdk.smb.params.InstallationUpdateRequest;
import com.velrolio.sdk.smb.params.LogoutParams;
import com.velrolio.sdk.smb.params.RegisterRequest;
import com.velrolio.sdk.smb.params.ValidateReceiptRequest;
import com.velrolio.sdk.smb.response.ACL;
import com.velrolio.sdk.smb.response.AuthResponse;
import com.velrolio.sdk.smb.response.BaseResponse;
import com.velrolio.sdk.smb.response.ConfigResponse;
import com.velrolio.sdk.smb.response.Installation;
import com.velrolio.sdk.smb.response.InstallationResponse;
import com.velrolio.sdk.smb.response.VpnLocation;
import com.velrolio.sdk.smb.response.VpnLocationsResponse;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Lazily created by getInstance and then shared by every caller.
     */
    private static ApiClient instance;

    /**
     * Null until initRetrofit has run; every endpoint method goes through it.
     */
    private BraveTroApi api;
    private Retrofit retrofit;

    /**
     * The method itself is synchronized, so the first caller creates the client and runs
     * initRetrofit before any other caller can read instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                    instance.initRetrofit();
                }
            }
        }
        return instance;
    }

    public BraveTroApi getApi() {
        return api;
    }

    /**
     * Calling this again replaces retrofit and api with fresh ones. The base URL is read from the
     * api.url system property only at this point.
     */
    public void initRetrofit() {
        // Lenient mode accepts loosely formed JSON. The quoted Z in the date pattern is matched as
        // a literal character, so timestamps are read in the default time zone.
        Gson gson = new GsonBuilder()
                .setLenient()
                .registerTypeAdapter(ACL.class, new AclTypeAdapter())
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .create();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC logs only the request line and the response status, size and time, not headers or
        // bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(logging);
        // Endpoints pass the raw session token in Authorization, and this adds the scheme. For
        // example, "abc" is sent as "Bearer abc". Requests without the header pass through
        // unchanged.
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                String originalToken = chain.request().header("Authorization");
                if (originalToken != null) {
                    Request request = original.newBuilder()
                            .header("Authorization", "Bearer " + originalToken)
                            .build();

                    return chain.proceed(request);
                }

                return chain.proceed(original);
            }
        });

        // Both the read and connect timeouts are 20 seconds. The Handler executor posts every
        // enqueue callback to the main looper.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.url", "https://api.service.example"))
                .client(clientBuilder.readTimeout(20L, TimeUnit.SECONDS)
                        .connectTimeout(20L, TimeUnit.SECONDS).build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                // Answers on the main thread, as Retrofit's Android platform delivers them (it is
                // picked only when java.vm.name is Dalvik, which Robolectric's JVM is not).
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build();

        api = retrofit.create(BraveTroApi.class);
    }

    /**
     * The language sent is the display name of the current locale's language, written in that
     * locale (for example "English"). The returned Call is not yet executed.
     */
    public Call<InstallationResponse> createInstallation(Context context, String deviceId, String pushToken, String appVersion) {
        android.content.res.Configuration configuration = context.getResources().getConfiguration();
        String language = configuration.locale.getDisplayLanguage();
        Installation installation = new Installation(context, deviceId, appVersion, context.getPackageName(), language, pushToken);

        return api.createInstallation(installation);
    }

    /**
     * The version sent is the fixed string "1.0 (1)". The time zone is the default zone ID, such
     * as "Europe/Paris".
     */
    public void updateInstallation(Context context, String installationId, String sessionToken, String pushToken, Callback<BaseResponse> callback) {
        InstallationUpdateRequest request = new InstallationUpdateRequest(
                context.getPackageName(),
                "1.0 (1)",
                TimeZone.getDefault().getID(),
                pushToken);
        api.updateInstallation(sessionToken, installationId, request)
                .enqueue(callback);
    }

    /**
     * Returns an unexecuted Call, so the caller chooses between enqueue and execute. The null
     * check only writes a log line.
     */
    public Call<AuthResponse> login(String username, String password, String deviceID) {
        if (api == null) {
            Log.e("SMB SDK", "Please call init() method before login!");
        }
        return api.auth(new AuthParams(username, password, deviceID));
    }

    /**
     * Both passwords are forwarded as given, so the server receives the confirmation pair.
     */
    public void register(String email, String password1, String password2, Callback<AuthResponse> callback) {
        if (api == null) {
            Log.e("SMB SDK", "Please call init() method before login!");
        }
        api.register(new RegisterRequest(email, password1, password2))
                .enqueue(callback);
    }

    public void validateReceipt(String sessionToken, String receipt, String productId, String purchaseToken, Callback<BaseResponse> callback) {
        if (api == null) {
            Log.e("SMB SDK", "Please call init() method before login!");
        }
        api.validateReceipt(sessionToken, new ValidateReceiptRequest(receipt, productId, purchaseToken))
                .enqueue(callback);
    }

    /**
     * The Call has a Void body, so the callback can judge the session only by the HTTP status.
     */
    public void checkLogin(String sessionToken, Callback<Void> callback) {
        getApi()
                .loginCheck(sessionToken)
                .enqueue(callback);
    }

    /**
     * The config endpoint carries no Authorization header, so it needs no session token.
     */
    public void loadConfig(Callback<ConfigResponse> callback) {
        ApiClient.getInstance().getApi().config()
                .enqueue(callback);
    }

    /**
     * All three categories are requested in one path segment, and the answer fills the matching
     * lists in the response.
     */
    public void loadPublicLocations(String sessionToken, Callback<VpnLocationsResponse> callback) {
        ApiClient.getInstance().getApi()
                .vpnLocations(sessionToken, "public,recommended,favorite")
                .enqueue(callback);
    }

    /**
     * wrongLocations is sent as the wlvpnDisabled query value.
     */
    public void loadDebugLocations(String sessionToken, boolean wrongLocations, Callback<VpnLocationsResponse> callback) {
        ApiClient.getInstance().getApi()
                .debugVpnLocations(sessionToken, "public,recommended,favorite", wrongLocations)
                .enqueue(callback);
    }

    public void loadPrivateLocations(String sessionToken, Callback<VpnLocationsResponse> callback) {
        ApiClient.getInstance().getApi()
                .vpnLocations(sessionToken, "private")
                .enqueue(callback);
    }

    public void addFavorite(String sessionToken, String id, Callback<BaseResponse> callback) {
        ApiClient.getInstance().getApi()
                .addFavorite(sessionToken, id)
                .enqueue(callback);
    }

    /**
     * This uses the same path as addFavorite, and only the HTTP method (DELETE) differs.
     */
    public void removeFavorite(String sessionToken, String id, Callback<BaseResponse> callback) {
        ApiClient.getInstance().getApi()
                .removeFavorite(sessionToken, id)
                .enqueue(callback);
    }

    public void logout(String sessionToken, String installationId, Callback<BaseResponse> callback) {
        ApiClient.getInstance().getApi()
                .logout(sessionToken, new LogoutParams(installationId))
                .enqueue(callback);
    }

    /**
     * Blocks the calling thread. On Android's main thread this throws
     * NetworkOnMainThreadException. A non-2xx answer comes back as a Response and does not throw;
     * only transport failures raise IOException.
     */
    public retrofit2.Response probe(String sessionToken) throws IOException {
        return ApiClient.getInstance().getApi()
                .probe(sessionToken)
                .execute();
    }

    /**
     * Stored profiles are loaded first so new profiles join the existing set. With null locations
     * nothing is built or saved.
     */
    public void applyLocations(Context context, VpnLocationsResponse.VpnLocations locations, ConfigResponse.Data.Config config) {
        VpnProfileManager profileManager = VpnProfileManager.getInstance(context);
        profileManager.loadProfiles(context);

        List<VpnLocation> merged = new ArrayList<>();
        // The maps only ever hold true. An id missing from a list yields null, which buildProfile
        // turns into false.
        Map<String, Boolean> favoriteMap = new HashMap<>();
        Map<String, Boolean> privateMap = new HashMap<>();
        Map<String, Boolean> publicMap = new HashMap<>();
        Map<String, Boolean> recommendedMap = new HashMap<>();

        if (locations != null) {
            // Lists are merged in the order favorite, private, public, recommended. A location in
            // two lists appears twice, so buildProfile runs twice for it with the same flags.
            // Example: X in favorite and public gives merged [X, X], and each call gets favorite
            // true, private null, public true, recommended null.
            if (locations.getFavorite() != null) {
                for (int i = 0; i < locations.getFavorite().size(); i++) {
                    VpnLocation vpnLocation = locations.getFavorite().get(i);
                    favoriteMap.put(vpnLocation.getObjectId(), true);
                    merged.add(vpnLocation);
                }
            }

            if (locations.getPrivate() != null) {
                for (int i = 0; i < locations.getPrivate().size(); i++) {
                    VpnLocation vpnLocation = locations.getPrivate().get(i);
                    privateMap.put(vpnLocation.getObjectId(), true);
                    merged.add(vpnLocation);
                }
            }

            if (locations.getPublic() != null) {
                for (int i = 0; i < locations.getPublic().size(); i++) {
                    VpnLocation vpnLocation = locations.getPublic().get(i);
                    publicMap.put(vpnLocation.getObjectId(), true);
                    merged.add(vpnLocation);
                }
            }

            if (locations.getRecommended() != null) {
                for (int i = 0; i < locations.getRecommended().size(); i++) {
                    VpnLocation vpnLocation = locations.getRecommended().get(i);
                    recommendedMap.put(vpnLocation.getObjectId(), true);
                    merged.add(vpnLocation);
                }
            }

            // Runs only after all four maps are filled, so every call sees the full membership of
            // its id.
            for (int i = 0; i < merged.size(); i++) {
                VpnLocation vpnLocation = merged.get(i);
                String nearestLocationObjectId = locations.getNearest() == null ? null : locations.getNearest().getObjectId();

                // The nearest test compares object ids. A null nearest location makes it false for
                // every entry, and each location's object id must be non-null for equals.
                buildProfile(context,
                        vpnLocation,
                        config,
                        favoriteMap.get(vpnLocation.getObjectId()),
                        privateMap.get(vpnLocation.getObjectId()),
                        publicMap.get(vpnLocation.getObjectId()),
                        recommendedMap.get(vpnLocation.getObjectId()),
                        vpnLocation.getObjectId().equals(nearestLocationObjectId)
                );
            }

            // The updated-at time is saved only when a config came with the locations.
            if (config != null) {
                Date vpnConfigsUpdatedAt = config.getVpnConfigsUpdatedAt();
                VpnConnectionManager.getInstance().saveVpnConfigsUpdatedAt(context, vpnConfigsUpdatedAt);
            }

            // Saved once more after the loop, even though buildProfile already saves after each
            // profile.
            profileManager.saveProfiles(context);

            Log.d("SMB SDK", "configs loaded: " + profileManager.getProfileCount());
        }
    }

    /**
     * The four membership flags may be null and are read as false. isNearestLocation is assigned
     * as given.
     */
    public void buildProfile(Context context,
                              VpnLocation vpnLocation,
                              ConfigResponse.Data.Config config,
                              Boolean isFavorite,
                              Boolean isPrivate,
                              Boolean isPublic,
                              Boolean isRecommended,
                              Boolean isNearestLocation) {
        VpnProfileManager profileManager = VpnProfileManager.getInstance(context);

        // Without a config there is no template, so the location is skipped.
        if (config == null) {
            Log.d("SMB SDK", "No config to build " + vpnLocation.getName());
            return;
        }
        String template = null;
        // The J2 template is used only when the location asks for it and the config has one.
        // Otherwise the standard template is used. Either way every {$DNS} is replaced by the
        // location's DNS name.
        if (vpnLocation.isJ2Servers() && config.getJ2_openvpnTemplate() != null) {
            template = config.getJ2_openvpnTemplate().replace("{$DNS}", vpnLocation.getDns());
        } else {
            template = config.getOpenvpnTemplate().replace("{$DNS}", vpnLocation.getDns());
        }
        String name = vpnLocation.getName();

        // Any exception from parsing or filling the profile is logged, and that location is
        // skipped without being added.
        try {
            StringReader stringReader = new StringReader(template);
            ProfileParser parser = new ProfileParser();
            parser.parse(stringReader);
            VpnProfile profile = parser.getProfile();

            // The location's object id becomes the profile UUID, so rebuilding the same location
            // reuses the same identity.
            profile.setUUID(vpnLocation.getObjectId());
            profile.mFlagImageUrl = vpnLocation.getIcon().getUrl();
            profile.mMapImageUrl = vpnLocation.getIcon().getUrl();
            profile.isFavorite = (isFavorite == null) ? false : isFavorite;
            profile.isPrivate = (isPrivate == null) ? false : isPrivate;
            profile.isPublic = (isPublic == null) ? false : isPublic;
            profile.isMostRecommended = (isRecommended == null) ? false : isRecommended;
            profile.isNearest = isNearestLocation;
            // The nearest location is also the automatic choice.
            profile.isAutomatic = isNearestLocation;
            profile.isSplitTunnel = vpnLocation.isSplitTunnelingEnabled();

            // Map position: longitude scaled linearly, latitude via Mercator projection
            profile.mMapImagePx = (float) ((vpnLocation.getGeoPoint().getLongitude() + 180.0) * (1.0 / 360.0));
            // Longitude maps linearly onto 0..1; for example, longitude 0 gives px = 180/360 =
            // 0.5.
            double latitudeRadians = (vpnLocation.getGeoPoint().getLatitude()) * (Math.PI / 180);
            // At the equator tan(π/4) = 1, so mercN = 0. It grows without bound toward the poles.
            double mercN = Math.log(Math.tan((Math.PI/4)+(latitudeRadians/2)));
            // The equator gives py = 0.3 × 2.2 = 0.66. At 45° north, mercN ≈ 0.881, so py ≈ (0.3 −
            // 0.140) × 2.2 ≈ 0.35. Higher northern latitudes give a smaller py.
            profile.mMapImagePy = (float) ((0.3 - ((float) mercN / (2 * Math.PI))) * 2.2);

            //edge cases
            if (profile.mMapImagePy > 0.81) profile.mMapImagePy = 0.81F;
            // Keeps py inside 0.19..0.81. At 80° north, mercN ≈ 2.44 gives py ≈ −0.19, which is
            // raised to 0.19.
            if (profile.mMapImagePy < 0.19) profile.mMapImagePy = 0.19F;
            // Longitudes above 144° give px above (144 + 180) / 360 = 0.9 and are capped there.
            // There is no lower clamp, since longitude −180 already gives 0.
            if (profile.mMapImagePx > 0.9F) profile.mMapImagePx = 0.9F;

            profile.mName = name;

            // A dedicated IKEv2 hostname gets one identity override pattern. Without one, the DNS
            // name is used with the other pattern.
            if (vpnLocation.getIkev2Hostname() != null) {
                profile.mIkev2ServerName = vpnLocation.getIkev2Hostname();
                profile.mIdentityOverride = "*.hosts.example";
            } else {
                profile.mIkev2ServerName = vpnLocation.getDns();
                profile.mIdentityOverride = "*.servers.example";
            }

            profile.mPrimaryDns = vpnLocation.getDns();
            profile.mAlternateDns = vpnLocation.getAlternateDns();

            // The profile is added in memory, stored and then saved, so each built location is
            // persisted on its own.
            profileManager.addProfile(profile);
            profileManager.storeProfile(context, profile);
            profileManager.saveChanges(context);
        } catch (IOException exc) {
            Log.d("SMB SDK", "Error reading config file");
        } catch (ConfigParseError exc) {
            Log.d("SMB SDK", "Error parsing config file");
            Log.d("SMB SDK", exc.getLocalizedMessage());
        } catch (Exception exc) {
            Log.d("SMB SDK", exc.getLocalizedMessage());
        }
    }

}
