/*
 * Turns system connectivity broadcasts into lost/available callbacks on a listener. register first
 * records the current connection state and network type, then subscribes the receiver. Each later
 * broadcast is compared with that stored state, and the state is then updated. The registered flag
 * makes repeated register or unregister calls do nothing, so the receiver is added and removed at
 * most once per cycle.
 */
package com.netease.nimlib.rts.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络监听
 */

public final class NetworkMonitor {

    private Context context;
    private NetworkChangeListener listener;
    private boolean connected;
    private int networkType;
    private boolean registered = false;

    /**
     * onNetworkAvailable fires on a connected broadcast only when the network type changed or the
     * previous state was disconnected. For example, connected Wi-Fi followed by connected mobile
     * fires it because the type differs. onNetworkLost fires on every disconnected broadcast,
     * including repeated ones.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                boolean isConnected = info != null && info.isConnected();
                if (isConnected) {
                    int type = info.getType();
                    if (networkType == type) {
                        if (listener != null && !connected) {
                            listener.onNetworkAvailable();
                        }
                    } else {
                        if (listener != null) {
                            listener.onNetworkAvailable();
                        }
                    }
                    networkType = type;
                } else {
                    if (listener != null) {
                        listener.onNetworkLost();
                    }
                }
                connected = isConnected;
            }
        }
    };

    public NetworkMonitor(Context context, NetworkChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public final void register() {
        if (!registered) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            connected = info != null && info.isConnected();
            // -1 matches no real network type, so the first connection after starting offline is
            // treated as a type change and reported as available.
            networkType = connected ? info.getType() : -1;

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(receiver, filter);
        }
        registered = true;
    }

    public final void unregister() {
        if (registered) {
            // The receiver is only unregistered while registered is true, which avoids
            // unregistering a receiver that was never added.
            context.unregisterReceiver(receiver);
        }
        registered = false;
    }

    /**
     * 网络监听回调
     */
    public interface NetworkChangeListener {
        void onNetworkLost();
        void onNetworkAvailable();
    }
}
