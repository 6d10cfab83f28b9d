/*
 * Drives VPN connections over OpenVPN or IKEv2 (strongSwan) from one shared instance: connect
 * copies the stored credentials into the current profile and starts the service for the chosen
 * protocol. Callers bind a context with bindVpnService to receive VpnStateListener callbacks and
 * release it with unbindVpnService, passing back the returned ServiceConnection. Bound contexts
 * are tracked per protocol as weak references, while service handles and listener maps sit in
 * static fields shared by every caller. getInstance must run before any method that reads those
 * maps, since it creates them. The class also wraps Parse setup, config lookups and user saving,
 * and builds device-based ids.
 */
package com.velrolio.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseConfig;
import com.parse.ParseUser;
import com.velrolio.sdk.listeners.VpnStateListener;
import com.velrolio.sdk.classes.core.OpenVPNService;
import com.velrolio.sdk.states.VPNState;

import java.lang.ref.WeakReference;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.security.LocalCertificateKeyStoreProvider;

/**
 * Only getInstance can create the object, because the constructor is private; per-connection
 * settings live in instance fields, and everything tied to bound services is static.
 */
public class VpnConnectionManager {
    // region fields
    private static VpnConnectionManager instance;
    /**
     * Selects the branch taken by connect, disconnect, bindVpnService and unbindVpnService; it
     * must be set before connect or bindVpnService, because switching on a null enum throws
     * NullPointerException.
     */
    private Proto proto;
    /**
     * Username and password are copied into the current profile on each connect, so changing them
     * affects the next connect only.
     */
    private String username;
    private String password;
    /**
     * Milliseconds when the connected state was first reported; connecting states reset it to zero
     * so the next connected report stamps a fresh start, and repeated connected reports keep the
     * first stamp.
     */
    private long connectedSince;
    private long lastUpdated;
    private String originalIp;
    private Class hostClass;
    private Class callbackClass;

    /**
     * Set when an OpenVPN binding connects and cleared when the service connection is lost;
     * disconnect needs it to reach the management interface.
     */
    private static OpenVPNService openVpnService;
    /**
     * Set each time an IKEv2 binding connects; the IKEv2 state listeners read state and error
     * through this shared handle.
     */
    private static VpnStateService ikev2Service;
    /**
     * The IKEv2 state listener registered for each bound context, kept so it can be unregistered
     * from the service on rebind or unbind.
     */
    private static HashMap<Context, VpnStateService.VpnStateListener> ikev2Listeners;
    private static Context appContext;

    /**
     * Contexts whose binding has connected, per protocol, held weakly so tracking a context does
     * not keep it alive.
     */
    private static HashMap<Proto, ArrayList<WeakReference<Context>>> connectedContexts;

    /**
     * Only the most recent OpenVPN state listener is held here, since every bind overwrites it;
     * unbindVpnService removes listeners by context instead.
     */
    private static VpnStatus.StateListener openVpnStateListener;
    /** Each bound context's OpenVPN log listener, removed when that context unbinds. */
    private static HashMap<Context, VpnStatus.LogListener> openVpnLogListeners;
    //endregion

    //region setters/getters/constructors
    private VpnConnectionManager() { }

    public void setProto(Proto proto) {
        this.proto = proto;
    }
    public Proto getProto() {
        return proto;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The instance and its static maps are created together under a lock on the class, so the maps
     * exist whenever an instance does.
     */
    public static VpnConnectionManager getInstance() {
        synchronized (VpnConnectionManager.class) {
            if (instance == null) {
                synchronized(VpnConnectionManager.class) {
                    if (instance == null) {
                        instance = new VpnConnectionManager();
                        ikev2Listeners = new HashMap<>();
                        openVpnLogListeners = new HashMap<>();
                        connectedContexts = new HashMap<>();

                        // Both protocol lists start empty, so connectedContexts.get never returns
                        // null for OpenVPN or IKEv2.
                        connectedContexts.put(Proto.OpenVPN, new ArrayList<>());
                        connectedContexts.put(Proto.IKEv2, new ArrayList<>());
                    }
                }
            }
            return instance;
        }
    }
    //endregion

    //region connect/disconnect
    /** Start connect to the vpn-server */
    public void connect(final Context context) {
        // The start paths read credentials from the profile, not from this manager;
        // startStrongSwan, for one, copies mUsername and mPassword into its intent extras.
        VpnProfileManager.getInstance(context).getCurrentProfile(context).mUsername = getUsername();
        VpnProfileManager.getInstance(context).getCurrentProfile(context).mPassword = getPassword();

        switch (getProto()) {
            case OpenVPN:
                startOpenVpn(VpnProfileManager.getInstance(context).getCurrentProfile(context), context);
                break;
            case IKEv2:
                startStrongSwan(VpnProfileManager.getInstance(context).getCurrentProfile(context), context);
                break;
        }
    }

    /** Stop vpn-connection */
    public boolean disconnect() {
        // No protocol means nothing was started, so success is reported without touching any
        // service.
        if (getProto() == null) { return true; }
        setLastUpdated(System.currentTimeMillis());

        switch (getProto()) {
            case OpenVPN:
                // If the OpenVPN binding has not connected yet or the service has no management
                // interface, control leaves the switch and true is returned even though nothing
                // was stopped.
                if (openVpnService == null) { break; }
                if (openVpnService.getManagement() == null) { break; }
                // The result comes from stopVPN itself, so a false here reaches the caller.
                return openVpnService.getManagement().stopVPN(false);
            case IKEv2:
                if (ikev2Service == null) { break; }
                // The IKEv2 disconnect gives no result, so this path always reports true.
                ikev2Service.disconnect();
                break;
        }
        return true;
    }
    // endregion

    //region bindVpnService/unbindVpnService
    /**
     * Register listener to receive VPN callbacks.
     * @param context Current application context
     * @param listener Listener for VPN state changes
     * @return ServiceConnection to manage binding
    */
    public ServiceConnection bindVpnService(final Context context, final VpnStateListener listener) {
        Log.d("Safer SDK", "bindVpnService, proto: " + getProto() + ", " + context);
        switch (getProto()) {
            case OpenVPN:
                // Registered means an earlier binding of this context has connected; then no new
                // binding is made and the method ends with the null return after the switch, so
                // the caller keeps its earlier connection for unbinding.
                if (isRegistered(context, Proto.OpenVPN)) {
                    // Already bound: only replace the state listener
                    openVpnStateListener = new VpnStatus.StateListener() {
                        @Override
                        public void updateState(String plainText, String vpnTypeIdentifier, int localizedStringRes, VpnStatus.ConnectionStatus connectionStatus) {
                            // Same mapping as the listener built for a first bind below.
                            switch (connectionStatus) {
                                case LEVEL_CONNECTED:
                                    if (getConnectedSince() == 0) {
                                        setConnectedSince(System.currentTimeMillis());
                                    }
                                    listener.onStateChanged(VPNState.Connected);
                                break;
                                case LEVEL_NOTCONNECTED:
                                    listener.onStateChanged(VPNState.Disconnected);
                                    break;
                                case LEVEL_AUTH_FAILED:
                                    listener.onStateChanged(VPNState.ConnectionError);
                                break;
                                case LEVEL_CONNECTING_NO_SERVER_REPLY_YET:
                                case LEVEL_CONNECTING_SERVER_REPLIED:
                                    setConnectedSince(0);
                                    listener.onStateChanged(VPNState.Connecting);
                                break;
                                case LEVEL_NONETWORK:
                                    listener.onStateChanged(VPNState.Disconnected);
                                break;
                            }
                        };
                    };
                    VpnStatus.addStateListener(context, openVpnStateListener);
                    break;
                }
                // Callback for bound/unbind Service
                final ServiceConnection connection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName className, IBinder service) {
                        openVpnService = ((OpenVPNService.LocalBinder) service).getService();
                        registerContext(context, Proto.OpenVPN);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName className) {
                        // Android calls this when the connection to the service is lost, not on a
                        // normal unbind; clearing the handle keeps disconnect from using a dead
                        // service.
                        openVpnService = null;
                        unregisterContext(context, Proto.OpenVPN);
                    }
                };

                // Listener for OpenVPN changes
                openVpnStateListener = new VpnStatus.StateListener() {
                    @Override
                    public void updateState(String plainText, String vpnTypeIdentifier, int localizedStringRes, VpnStatus.ConnectionStatus connectionStatus) {
                        // Connected stamps connectedSince only if it is zero, both connecting
                        // levels reset it to zero, and no-network reports Disconnected like
                        // not-connected; any other level reports nothing.
                        switch (connectionStatus) {
                            case LEVEL_CONNECTED:
                                if (getConnectedSince() == 0) {
                                    setConnectedSince(System.currentTimeMillis());
                                }
                                listener.onStateChanged(VPNState.Connected);
                            break;
                            case LEVEL_NOTCONNECTED:
                                listener.onStateChanged(VPNState.Disconnected);
                                break;
                            case LEVEL_AUTH_FAILED:
                                listener.onStateChanged(VPNState.ConnectionError);
                            break;
                            case LEVEL_CONNECTING_NO_SERVER_REPLY_YET:
                            case LEVEL_CONNECTING_SERVER_REPLIED:
                                setConnectedSince(0);
                                listener.onStateChanged(VPNState.Connecting);
                            break;
                            case LEVEL_NONETWORK:
                                listener.onStateChanged(VPNState.Disconnected);
                            break;
                        }
                    };
                };

                // Listener for new messages from OpenVPN
                VpnStatus.LogListener openVpnLogListener = new VpnStatus.LogListener() {
                    @Override
                    public void newLog(final VpnStatus.LogItem item) {
                        // Only ERROR-level lines whose text, resolved against the context,
                        // mentions TUN become a restart-needed state; every other log line is
                        // ignored.
                        if (item.getLogLevel() == VpnStatus.LogLevel.ERROR && item.getString(context).contains("TUN")) {
                            listener.onStateChanged(VPNState.OpenVPN_ConnectionErrorNeedRestart);
                        }
                    }
                };

                Intent intent = new Intent(context, OpenVPNService.class);
                intent.setAction("com.bravetro.sdk.openvpn.START_SERVICE");

                // bind to OpenVPNService
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                Log.d("Safer SDK", "bound OpenVpn");
                // Listeners are added right away, before the binding connects, so state changes
                // are reported even while openVpnService is still null.
                VpnStatus.addStateListener(context, openVpnStateListener);
                VpnStatus.addLogListener(openVpnLogListener);
                // A listener this context added before, on a bind that never connected, goes.
                VpnStatus.removeLogListener(openVpnLogListeners.put(context, openVpnLogListener));

                // The caller must keep this connection, since unbindVpnService needs it and a
                // later bind of the same context returns null.
                return connection;
            case IKEv2:
                // A context already registered for IKEv2 gets no new binding or listener, and the
                // method returns null.
                if (isRegistered(context, Proto.IKEv2)) { break; }
                final ServiceConnection ikev2Connection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {

                        // unregister old listeners if they exist
                        if ((ikev2Listeners.get(context) != null) && (ikev2Service != null))
                            ikev2Service.unregisterListener(ikev2Listeners.get(context));


                        // The unregister step above used the previous handle, so an old listener
                        // of this context is removed from the service it was registered on before
                        // the handle is replaced.
                        ikev2Service = ((VpnStateService.LocalBinder) service).getService();
                        registerContext(context, Proto.IKEv2);

                        final VpnStateService.VpnStateListener stateListener = new VpnStateService.VpnStateListener() {
                            @Override
                            public void stateChanged() {
                                // State is read through the shared handle when the callback runs,
                                // not from the service this binding received.
                                VpnStateService.State state = ikev2Service.getState();

                                // CONNECTED stamps connectedSince only once per connection,
                                // CONNECTING resets it, and both DISABLED and DISCONNECTING report
                                // Disconnected; other states report nothing from this switch.
                                switch (state) {
                                    case CONNECTED:
                                        if (getConnectedSince() == 0) {
                                            setConnectedSince(System.currentTimeMillis());
                                        }
                                        listener.onStateChanged(VPNState.Connected);
                                        break;
                                    case CONNECTING:
                                        setConnectedSince(0);
                                        listener.onStateChanged(VPNState.Connecting);
                                        break;
                                    case DISABLED:
                                    case DISCONNECTING:
                                        listener.onStateChanged(VPNState.Disconnected);
                                        break;
                                }

                                // Checked after the state report on every call, so one callback
                                // can report a state and then ConnectionError; any error other
                                // than NO_ERROR also tears the tunnel down.
                                VpnStateService.ErrorState error = ikev2Service.getErrorState();
                                if (error != VpnStateService.ErrorState.NO_ERROR) {
                                    Log.e("Safer SDK", "Ikev2 error: " + error);
                                    ikev2Service.disconnect();
                                    listener.onStateChanged(VPNState.ConnectionError);
                                }
                            }
                        };

                        ikev2Service.registerListener(stateListener);
                        stateListener.stateChanged(); // report the current state once
                        // Stored per context so unbindVpnService and a later rebind can unregister
                        // exactly this listener.
                        ikev2Listeners.put(context, stateListener);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        // Unlike the OpenVPN connection, this leaves ikev2Service and the stored
                        // listener in place and only drops the context's registration.
                        unregisterContext(context, Proto.IKEv2);
                    }
                };

                intent = new Intent(context, VpnStateService.class);
                context.bindService(intent, ikev2Connection, Context.BIND_AUTO_CREATE);
                Log.d("Safer SDK", "bound IKEv2");

                return ikev2Connection;
        }

        return null;
    }

    /**
     * The branch follows the protocol set now, not the one used when binding, so the protocol must
     * stay the same between bind and unbind.
     */
    public void unbindVpnService(Context context, ServiceConnection connection) {
        if (getProto() == null) { return; }
        Log.d("Safer SDK", "unbindVpnService, proto: " + getProto() + ", " + context);
        switch (getProto()) {
            case OpenVPN:
                // A context whose binding has not connected yet is unbound through the connection
                // bindVpnService returned; without either there is nothing to unbind.
                if (!isRegistered(context, Proto.OpenVPN) && connection == null) { break; }
                // This must be the connection the context's first bindVpnService call returned,
                // since a repeat bind returns null.
                context.unbindService(connection);

                // This removes the state and log listeners kept for the context.
                VpnStatus.removeStateListener(context);
                // Map remove hands back the listener stored for the context, or null if there was
                // none, and that value is what is removed from VpnStatus.
                VpnStatus.removeLogListener(openVpnLogListeners.remove(context));
                unregisterContext(context, Proto.OpenVPN);
                Log.d("Safer SDK", "unbound OpenVPN");
            break;
            case IKEv2:
                if (!isRegistered(context, Proto.IKEv2) && connection == null) { break; }
                context.unbindService(connection);

                // The listener is unregistered from whichever service ikev2Service holds now, then
                // forgotten, so a later bind of this context starts with no stored listener.
                if ((ikev2Service != null && ikev2Listeners.get(context) != null))
                    ikev2Service.unregisterListener(ikev2Listeners.get(context));
                ikev2Listeners.remove(context);
                unregisterContext(context, Proto.IKEv2);
                Log.d("Safer SDK", "unbound IKEv2");
            break;
        }
    }
    //endregion

    public void logOut() { if (ParseUser.getCurrentUser() != null) ParseUser.logOut(); }
    /**
     * Must run before logOut, getConfigValue or saveCurrentUser, which all go through the Parse
     * SDK.
     */
    public void initParse(Context context, String appUrl, String appId) {
        Parse.initialize(new Parse.Configuration.Builder(context)
                .applicationId(appId)
                .clientKey("")
                .server(appUrl)
                .build()
        );
    }

    /**
     * Reads the last fetched config that Parse keeps locally; a missing key yields defaultValue
     * from getString itself, and any Throwable is logged and also yields defaultValue.
     */
    public String getConfigValue(String key, String defaultValue) {
        try {
            return ParseConfig.getCurrentConfig().getString(key, defaultValue);
        } catch (Throwable ex) {
            Log.w("Error config: " + key, ex);
            return defaultValue;
        }
    }

    public void saveCurrentUser() {
        // Requires a logged-in user, because getCurrentUser returns null otherwise; saveEventually
        // queues the save until the network allows it.
        ParseUser.getCurrentUser().saveEventually();
    }

    //region setters/getters
    public void setOriginalIp(String originalIp) {
        this.originalIp = originalIp;
    }

    public String getOriginalIp() {
        return originalIp;
    }

    public void setClasses(Class hostClass, Class callbackClass) {
        this.hostClass = hostClass;
        this.callbackClass = callbackClass;
    }

    public Class getCallbackClass() {
        return callbackClass;
    }
    //endregion

    //region app context and timestamps
    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Stores the time as epoch milliseconds in the app's private preferences; commit writes
     * synchronously and blocks until the write finishes.
     */
    public static void saveVpnConfigsUpdatedAt(Context context, Date updatedDate) {
        SharedPreferences sharedPref = context.getSharedPreferences("com.bravetro", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("vpnConfigsUpdatedAt", updatedDate.getTime());
        editor.commit();
    }

    public long getConnectedSince() { return connectedSince; }
    /**
     * Private so that only the state listeners in bindVpnService move this value.
     */
    private void setConnectedSince(long connectedSince) {this.connectedSince = connectedSince; }
    public void setLastUpdated(long lastUpdated) {this.lastUpdated = lastUpdated; }
    //endregion

    //region Registered contexts for setting callbacks
    public boolean isRegistered(Context context, Proto proto) {
        // Compares by identity against each weakly held context, so an equal but distinct Context
        // object does not match.
        for (int i = 0; i < connectedContexts.get(proto).size(); i++) {
            if (connectedContexts.get(proto).get(i).get() == context) {
                return true;
            }
        }
        return false;
    }

    private void registerContext (final Context context, Proto proto) {
        if (!isRegistered(context, proto)) {
            // The isRegistered check keeps each context to at most one entry per protocol.
            connectedContexts.get(proto).add(new WeakReference<>(context));
        }
    }

    private void unregisterContext (Context context, Proto proto) {
        // At most one entry can match, since registerContext never adds a context twice.
        for (int i = 0; i < connectedContexts.get(proto).size(); i++) {
            if (connectedContexts.get(proto).get(i).get() == context) {
                connectedContexts.get(proto).remove(i);
            }
        }
    }
    //endregion

    public static String createUniqueId(Context context) {
        // The 24-hour clock down to the millisecond; for example, 3:05:09.042 PM on 7 Mar 2024
        // gives 240307150509042.
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmssSSS", Locale.US);
        // Formatted in the device's default time zone, so the same instant can give different
        // stamps on devices set to different zones.
        String date = formatter.format(new Date());
        // The id is ANDROID_ID, an underscore, then the stamp, so two calls within the same
        // millisecond on one device return the same id.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId + "_" + date;
    }

    /**
     * Logs a build message, then starts OpenVPNService with the intent the profile builds; when
     * the profile returns no intent, nothing is started and no error is reported.
     */
    public static void startOpenVpn(VpnProfile profile, Context context) {
        VpnStatus.logInfo(ResourceIds.StringResources.building_configration);
        Intent intent = profile.getStartServiceIntent(context, OpenVPNService.class);
        if (intent != null) {
            context.startService(intent);
        }
    }

    /**
     * The profile's fields are read at call time, so connect has to set username and password on
     * the profile before calling this.
     */
    public static void startStrongSwan(VpnProfile profile, Context context) {
        Log.e("VPNLaunchHelper", "Starting StrongSwan VPN");
        // Security.addProvider returns -1 and leaves the list unchanged when a provider with that
        // name is already installed, so repeated starts add it only once.
        Security.addProvider(new LocalCertificateKeyStoreProvider());
        Bundle bundle = new Bundle();
        bundle.putString("username", profile.mUsername);
        bundle.putString("gateway", profile.mIkev2ServerName);
        bundle.putString("password", profile.mPassword);
        bundle.putString("identityOverride", profile.mIdentityOverride);
        Intent intent = new Intent(context, CharonVpnService.class);
        intent.putExtras(bundle);
        context.startService(intent);
        Log.e("VPNLaunchHelper", "Started service");
    }
}
