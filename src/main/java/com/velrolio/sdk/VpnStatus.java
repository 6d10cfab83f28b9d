package com.velrolio.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The OpenVPN connection's status board: state listeners (one per context) hear each state the
 * service reports, log listeners hear each logged line. Listeners are called on the thread that
 * reports or logs.
 */
public class VpnStatus {

    /** Hears the connection state. */
    public interface StateListener {
        void updateState(String plainText, String vpnTypeIdentifier, int localizedStringRes, ConnectionStatus status);
    }

    /** Hears log lines. */
    public interface LogListener {
        void newLog(LogItem item);
    }

    public enum ConnectionStatus {
        LEVEL_CONNECTED,
        LEVEL_NOTCONNECTED,
        LEVEL_AUTH_FAILED,
        LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
        LEVEL_CONNECTING_SERVER_REPLIED,
        LEVEL_NONETWORK
    }

    public enum LogLevel {
        INFO,
        ERROR
    }

    /** One logged line: a string resource id and its format arguments. */
    public static class LogItem {
        private final LogLevel level;
        private final int resId;
        private final Object[] args;

        LogItem(LogLevel level, int resId, Object[] args) {
            this.level = level;
            this.resId = resId;
            this.args = args;
        }

        public LogLevel getLogLevel() {
            return level;
        }

        public String getString(Context context) {
            return context.getString(resId, args);
        }
    }

    /**
     * Keyed by context, so each context has at most one listener. The map holds the context until
     * removeStateListener.
     */
    private static final HashMap<Context, StateListener> stateListeners = new HashMap<>();
    private static final List<LogListener> logListeners = new ArrayList<>();
    /**
     * Null until the first updateState. It is kept so that listeners added later are told the
     * current state.
     */
    private static Object[] lastState;

    /** Adds the context's state listener, replacing the one it had, and tells it the last state. */
    public static void addStateListener(Context context, StateListener listener) {
        Object[] state;
        synchronized (VpnStatus.class) {
            stateListeners.put(context, listener);
            state = lastState;
        }
        // Called outside the lock, so a slow listener does not hold up other threads reporting or
        // registering.
        if (state != null) {
            listener.updateState((String) state[0], (String) state[1], (Integer) state[2], (ConnectionStatus) state[3]);
        }
    }

    /** Removes the context's state listener. */
    public static synchronized void removeStateListener(Context context) {
        stateListeners.remove(context);
    }

    public static synchronized void addLogListener(LogListener listener) {
        logListeners.add(listener);
    }

    public static synchronized void removeLogListener(LogListener listener) {
        logListeners.remove(listener);
    }

    /** Logs at INFO. */
    public static void logInfo(int resId, Object... args) {
        log(new LogItem(LogLevel.INFO, resId, args));
    }

    /** Logs at ERROR. */
    public static void logError(int resId, Object... args) {
        log(new LogItem(LogLevel.ERROR, resId, args));
    }

    private static void log(LogItem item) {
        List<LogListener> listeners;
        synchronized (VpnStatus.class) {
            // Copied under the lock, so listeners may be added or removed while the loop runs.
            listeners = new ArrayList<>(logListeners);
        }
        for (LogListener listener : listeners) {
            listener.newLog(item);
        }
    }

    /** Reports a new connection state to every state listener. */
    public static void updateState(String plainText, String vpnTypeIdentifier, int localizedStringRes, ConnectionStatus status) {
        List<StateListener> listeners;
        synchronized (VpnStatus.class) {
            // The order (text, type, resource, status) must match the casts in addStateListener.
            lastState = new Object[] {plainText, vpnTypeIdentifier, localizedStringRes, status};
            listeners = new ArrayList<>(stateListeners.values());
        }
        for (StateListener listener : listeners) {
            listener.updateState(plainText, vpnTypeIdentifier, localizedStringRes, status);
        }
    }
}
