/*
 * Stand-in for Play services' GoogleApiClient, which these machines lack, with the members that
 * LocationFetcher reaches by reflection. connect() always succeeds at once and calls each
 * registered ConnectionCallbacks' onConnected; disconnect() ends the connection.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
    }

    private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private final Context context;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        connectionCallbacks.addAll(builder.connectionCallbacks);
        failedListeners.addAll(builder.failedListeners);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Play services' connect returns at once and delivers onConnected later, so callbacks that run
     * inside connect here come after it there.
     */
    public void connect() {
        connected = true;
        List<ConnectionCallbacks> callbacks = new ArrayList<>(connectionCallbacks);
        for (ConnectionCallbacks callback : callbacks) {
            callback.onConnected(null);
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callback) {
        connectionCallbacks.remove(callback);
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.remove(listener);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            connectionCallbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            // The api is dropped here, while Play services' Builder records each added API and
            // build fails when none was added.
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
