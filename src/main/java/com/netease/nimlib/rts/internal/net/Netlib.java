/*
 * JNI binding whose create stores the handle from native init in native_object and treats a zero
 * handle as failure. dispose reports whether native uninit returned 0; the other native methods
 * return int status codes that callers treat as success when zero.
 */
package com.netease.nimlib.rts.internal.net;

public class Netlib {

    private long native_object;

    private native long init();

    public native int set_object(net_callback cb, user_info info, auth_result result);

    private native int uninit();

    public native int login(net_config config);

    public native int relogin();

    public native int send_data_to(byte[] data, int data_size, long dst_client_id);

    public native int logout();

    public boolean create() {
        this.native_object = init();
        if (0 == this.native_object) {
            //life cycle exception
            return false;
        }
        return true;
    }

    public boolean dispose() {
        return 0 == uninit();
    }
}
