/*
 * Stand-in for Play services' GoogleApiClient. There is no Google Play services app to talk to:
 * connect() always succeeds and calls back onConnected(null) on the main thread, unless disconnect()
 * comes first. The APIs added (LocationServices.API) work without a connection.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context mContext;
    private final List<ConnectionCallbacks> mConnectionCallbacks;
    private final List<OnConnectionFailedListener> mConnectionFailedListeners;
    private final List<Api> mApis;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mConnectionCallbacks = new ArrayList<>(builder.mConnectionCallbacks);
        mConnectionFailedListeners = new ArrayList<>(builder.mConnectionFailedListeners);
        mApis = new ArrayList<>(builder.mApis);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * This stub's connect never fails, so the failed-connection listeners are never called. In
     * Play services, a failed connection calls onConnectionFailed.
     */
    public void connect() {
        mConnected = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnected) {
                    return;
                }
                for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        mConnected = false;
    }

    public static final class Builder {

        private final Context mContext;
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mConnectionFailedListeners = new ArrayList<>();
        private final List<Api> mApis = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            mConnectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mConnectionFailedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
