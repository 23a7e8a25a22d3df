/*
 * Callbacks the native network layer reports into, each returning an int; NetSessionHandler
 * implements it and returns 0 from every method.
 */
package com.netease.nimlib.rts.internal.net;

public interface net_callback {
    int cb_login(auth_result res);

    int cb_data_recv(byte[] data, int data_size, long src_session_id, long src_client_id);

    int cb_user_join(user_info info);

    int cb_user_leave(long clientid, int reason);

    int cb_peer_disconnected();

    int cb_server_disconnected();

    int cb_logout_finish_callback();

    int cb_connected();

    int cb_error_callback(int errcode);
}
