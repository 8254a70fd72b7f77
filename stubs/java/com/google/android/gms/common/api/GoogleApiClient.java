// Stand-in for Play services' GoogleApiClient (com.google.android.gms.common.api). There is no Play
// services process to bind to here: connect() succeeds on the main thread (after what is already queued
// there) and calls each ConnectionCallbacks.onConnected. A connection never fails, so the
// OnConnectionFailedListeners are kept but not called.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the Builder's apis, callbacks and failure listeners. connect posts one Runnable that moves
 * the client from connecting to connected and calls the callbacks registered at the moment it
 * runs. A disconnect before then clears connecting, so the Runnable does nothing. Nothing here
 * ever calls onConnectionSuspended, unlike Play services, which calls it when the service
 * connection is lost.
 */
public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.apis = Collections.unmodifiableList(new ArrayList<Api>(builder.apis));
        this.callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
        this.failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    public Context getContext() {
        return context;
    }

    /** Stand-in only: the services this client was built with. */
    public List<Api> getApis() {
        return apis;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                for (ConnectionCallbacks c : new ArrayList<ConnectionCallbacks>(callbacks)) {
                    c.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        callbacks.add(listener);
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        callbacks.remove(listener);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            if (context == null) {
                throw new NullPointerException("Null context is not permitted.");
            }
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return new GoogleApiClient(this);
        }
    }
}
