/*
 * Wraps one native Netlib session and forwards its callbacks to a NetEventListener. create()
 * builds the native object and registers this handler as its callback sink. login, relogin,
 * sendData and logout forward to native calls and map a zero return to true. Most native callbacks
 * are re-posted to the main looper before reaching the listener. Teardown runs on three static
 * flags shared by every instance: a dispose() after a successful login is deferred until the
 * logout-finished callback arrives, and only then is the native object released.
 */
package com.netease.nimlib.rts.internal.net;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.log.Logger;

/**
 * 网络连接处理类
 */
public final class NetSessionHandler implements net_callback {

    /**
     * Every method except onDataRecv is invoked on the main thread, because the callbacks post
     * through the main-looper handler.
     */
    public interface NetEventListener {

        void onLogin(auth_result result);

        void onUserJoin(user_info user);

        void onUserLeave(long client_id, int reason);

        void onError(int err);

        void onConnected();

        void onDataRecv(byte[] data, int data_size, long src_client_id);

        void onServerDisconnected();
    }

    private Netlib netlib;

    private NetEventListener listener;
    private Handler handler;

    /**
     * Set only on the main thread, by cb_logout_finish_callback; create() resets it.
     */
    private static boolean logoutFinished = false;

    /**
     * Lets a logout-finished callback that arrives after dispose() still release the native
     * object.
     */
    private static boolean disposeRequested = false;

    /**
     * Only a zero result from login sets this; only create() clears it.
     */
    private static boolean loggedIn = false;

    public NetSessionHandler(NetEventListener listener) {
        this.listener = listener;
        this.netlib = new Netlib();
        // Bound to the main looper so listener calls do not depend on which thread the native side
        // calls back on.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final boolean create() {
        boolean ret;
        if (netlib.create()) {
            // True only when native init and callback registration both succeed; fresh user_info
            // and auth_result objects go to the native side with the callback.
            ret = (0 == netlib.set_object(this, new user_info(), new auth_result()));
            // Flags are reset even if set_object failed, so state from an earlier session does not
            // carry over.
            logoutFinished = false;
            disposeRequested = false;
            loggedIn = false;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Never logged in: uninit now. Logged in with logout already finished: uninit now. Otherwise
     * release waits for cb_logout_finish_callback. Every branch returns true, and uninitImpl's
     * result is not passed back.
     */
    public final boolean dispose() {
        disposeRequested = true;
        if (loggedIn) {
            if (logoutFinished) {
                uninitImpl();
                return true;
            } else
                return true;// wait until logout finished
        } else {
            uninitImpl();
            return true;
        }

    }

    private boolean uninitImpl() {
        Logger.log("Rts", "uninit_impl");
        return netlib.dispose();
    }

    public final boolean login(net_config config) {
        Logger.log("Rts", "login");
        Logger.log("Rts", "config->" + config.toString());

        int ret = netlib.login(config);
        Logger.log("Rts", "login ->" + ret);
        // Marking the session logged in makes a later dispose() wait for the logout-finished
        // callback.
        if (ret == 0)
            loggedIn = true;
        return ret == 0;
    }

    public final boolean relogin() {
        // Does not touch loggedIn.
        boolean ret = netlib.relogin() == 0;
        Logger.log("Rts", "relogin ->" + ret);
        return ret;
    }

    public final boolean sendData(byte[] data, int data_size, long dst_id) {
        return netlib.send_data_to(data, data_size, dst_id) == 0;
    }

    public final boolean logout() {
        Logger.log("Rts", "logout");
        return netlib.logout() == 0;
    }

    @Override
    public final int cb_login(final auth_result result) {
        // Returns 0 at once; the listener null check happens later, when the runnable runs on the
        // main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLogin(result);
                }
            }
        });
        return 0;
    }

    @Override
    public final int cb_connected() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnected();
                }
            }
        });
        return 0;

    }

    /**
     * src_session_id is dropped; only src_client_id reaches the listener, which must handle being
     * called off the main thread.
     */
    @Override
    public final int cb_data_recv(final byte[] data, final int data_size,
                                  final long src_session_id, final long src_client_id) {
        // delivered directly on the calling thread, not through the main-thread handler
        if (listener != null)
            listener.onDataRecv(data, data_size, src_client_id);
        return 0;
    }

    @Override
    public final int cb_user_join(final user_info u_info) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUserJoin(u_info);
                }
            }
        });
        return 0;
    }

    @Override
    public final int cb_user_leave(final long clientid, final int reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUserLeave(clientid, reason);
                }
            }
        });
        return 0;
    }

    /**
     * Acknowledged with 0; no listener method is called.
     */
    @Override
    public final int cb_peer_disconnected() {

        return 0;
    }

    @Override
    public final int cb_server_disconnected() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onServerDisconnected();
                }
            }
        });

        return 0;
    }

    @Override
    public final int cb_logout_finish_callback() {
        // On the main thread, records that logout is done and, if dispose() was already requested,
        // releases the native object here.
        handler.post(new Runnable() {
            @Override
            public void run() {
                logoutFinished = true;
                if (disposeRequested)
                    uninitImpl();
            }
        });
        return 0;
    }

    @Override
    public final int cb_error_callback(final int errcode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(errcode);
                }
            }
        });
        return 0;
    }

}
