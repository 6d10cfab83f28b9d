// Stand-in for strongSwan's VpnStateService (the IKEv2 engine's state holder, not served by any
// registry): keeps the IKEv2 connection's state and error state that CharonVpnService drives, tells
// its listeners on the main thread, and ends the connection on disconnect().
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VpnStateService extends Service {

    public enum State {
        DISABLED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    /**
     * strongSwan's ErrorState has more values than this stub, such as LOOKUP_FAILED and
     * GENERIC_ERROR.
     */
    public enum ErrorState {
        NO_ERROR,
        AUTH_FAILED,
        UNREACHABLE
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    /** The running instance, which CharonVpnService reports to. */
    static volatile VpnStateService sInstance;

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<VpnStateListener> mListeners = new ArrayList<>();
    private State mState = State.DISABLED;
    private ErrorState mError = ErrorState.NO_ERROR;
    private CharonVpnService mCharon;

    @Override
    public void onCreate() {
        sInstance = this;
    }

    @Override
    public void onDestroy() {
        sInstance = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void registerListener(VpnStateListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        mListeners.remove(listener);
    }

    public State getState() {
        return mState;
    }

    public ErrorState getErrorState() {
        return mError;
    }

    /** Clears the error and closes the connection, which then ends as DISABLED. */
    public void disconnect() {
        if (mCharon != null) {
            mCharon.disconnect();
        }
        if (mError != ErrorState.NO_ERROR) {
            update(null, ErrorState.NO_ERROR);
        }
    }

    void setCharon(CharonVpnService charon) {
        mCharon = charon;
    }

    /** Sets the state (null keeps it) and error state on the main thread and tells the listeners. */
    void update(final State state, final ErrorState error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state != null) {
                    mState = state;
                }
                mError = error;
                for (VpnStateListener listener : new ArrayList<>(mListeners)) {
                    listener.stateChanged();
                }
            }
        });
    }
}
