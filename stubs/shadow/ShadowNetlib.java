/*
 * Stand-in for the native data-tunnel library (rts_network) that Netlib binds: a Robolectric
 * shadow of Netlib's native methods, registered in robolectric.properties. login connects to the
 * relay at the config's proxy (or turn) address "host:port" and joins the channel under the
 * config's id; it calls back net_callback as the library would: the login result (200, or 101
 * where the address refuses), connected, the other members' join and leave, data with the
 * sender's uid, server disconnected and logout finished.
 *
 * Relay frames, client to relay: 1 login (channel, uid), 2 data (destination uid, 0 for all;
 * length; bytes), 3 logout. Relay to client: 1 login result (code), 2 data (source uid; length;
 * bytes), 3 logout finished, 4 join (uid), 5 leave (uid, reason).
 */
package shadow;

import com.netease.nimlib.rts.internal.net.Netlib;
import com.netease.nimlib.rts.internal.net.auth_result;
import com.netease.nimlib.rts.internal.net.net_callback;
import com.netease.nimlib.rts.internal.net.net_config;
import com.netease.nimlib.rts.internal.net.user_info;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicLong;

@Implements(Netlib.class)
public class ShadowNetlib {
    private static final AtomicLong handles = new AtomicLong();

    private net_callback callback;
    private net_config lastConfig;
    private Socket socket;
    private DataOutputStream out;

    @Implementation
    protected long init() {
        return handles.incrementAndGet();
    }

    @Implementation
    public int set_object(net_callback cb, user_info info, auth_result result) {
        callback = cb;
        return 0;
    }

    @Implementation
    protected int uninit() {
        close();
        return 0;
    }

    @Implementation
    public int login(final net_config config) {
        lastConfig = config;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                connect(config);
            }
        }, "relay-" + config.id);
        thread.setDaemon(true);
        thread.start();
        return 0;
    }

    @Implementation
    public int relogin() {
        if (lastConfig == null) {
            return -1;
        }
        // The old link stays until the relay answers the new login, so the others see no leave.
        return login(lastConfig);
    }

    @Implementation
    public synchronized int send_data_to(byte[] data, int size, long dst) {
        if (out == null) {
            return -1;
        }
        try {
            synchronized (out) {
                out.writeByte(2);
                out.writeLong(dst);
                out.writeInt(size);
                out.write(data, 0, size);
                out.flush();
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    public synchronized int logout() {
        if (out == null) {
            return -1;
        }
        try {
            synchronized (out) {
                out.writeByte(3);
                out.flush();
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private synchronized void close() {
        close(socket);
        socket = null;
        out = null;
    }

    private static void close(Socket link) {
        if (link != null) {
            try {
                link.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void connect(net_config config) {
        String address = config.checkproxy == 1 ? config.proxyip : config.turnip;
        Socket link;
        Socket previous;
        DataInputStream in;
        try {
            int colon = address.lastIndexOf(':');
            link = new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
            in = new DataInputStream(new BufferedInputStream(link.getInputStream()));
            DataOutputStream output = new DataOutputStream(link.getOutputStream());
            synchronized (this) {
                previous = socket;
                socket = link;
                out = output;
            }
            synchronized (output) {
                output.writeByte(1);
                output.writeUTF(config.channel);
                output.writeLong(Long.parseLong(config.id));
                output.flush();
            }
        } catch (IOException | RuntimeException e) {
            callback.cb_login(new auth_result(101, null, null));
            return;
        }
        try {
            while (true) {
                switch (in.readByte()) {
                    case 1:
                        int code = in.readInt();
                        close(previous);
                        callback.cb_login(new auth_result(code, null, null));
                        if (code == 200) {
                            callback.cb_connected();
                        }
                        break;
                    case 2:
                        long src = in.readLong();
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        callback.cb_data_recv(data, data.length, Long.parseLong(config.channel), src);
                        break;
                    case 3:
                        close();
                        callback.cb_logout_finish_callback();
                        return;
                    case 4:
                        user_info user = new user_info();
                        user.clientid = in.readLong();
                        callback.cb_user_join(user);
                        break;
                    case 5:
                        long uid = in.readLong();
                        callback.cb_user_leave(uid, in.readInt());
                        break;
                    default:
                        throw new IOException("bad relay frame");
                }
            }
        } catch (IOException e) {
            boolean current;
            synchronized (this) {
                current = socket == link;
            }
            if (current) {
                close();
                callback.cb_server_disconnected();
            }
        }
    }
}
