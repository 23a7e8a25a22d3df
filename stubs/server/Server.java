/*
 * Stand-in for the IM server and its data relay (not in this repo): a plain-Java program on
 * loopback, started as `Server <port> <documents.json>`. It takes logins by account and routes
 * frames between real connections: one-to-one signalling (start, incoming push, ack, online ack,
 * hang-up, control, keep-calling), named sessions (create, join, account query), a document store
 * loaded from the JSON file (query, page, delete), and the data relay whose address it hands out
 * in tunnel configs. Frames are those of the host stand-in's Frame; relay frames are described in
 * shadow.ShadowNetlib.
 */
package server;

import com.netease.nimlib.network.packet.codec.Frame;
import com.netease.nimlib.network.packet.codec.Pack;
import com.netease.nimlib.network.packet.codec.PackHelper;
import com.netease.nimlib.network.packet.codec.Unpack;
import com.netease.nimlib.network.packet.model.Property;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class Server {
    private static final byte RTS = 10;
    private static final byte DOC = 6;
    private static final String[] DOC_FIELDS = {"docId", "docName", "urlPrefix", "docSize", "docType",
            "transStat", "transType", "transSize", "pageNum", "picInfo", "extra"};
    /** The audio settings handed to callers as the session name. */
    private static final String RTC_SETTINGS = "{\"net\":{\"p2p\":false,\"dtunnel\":true,\"record\":true},"
            + "\"audio\":[{\"op\":\"force\",\"rate\":32,\"net\":\"wifi\"}]}";

    private final ServerSocket signalSocket;
    private final ServerSocket relaySocket;
    private final Map<String, JSONObject> documents = new LinkedHashMap<>();
    private final Map<String, List<Conn>> online = new HashMap<>();
    private final Map<Long, Channel> channels = new HashMap<>();
    private final Map<String, Channel> named = new HashMap<>();
    private final Map<String, Map<Long, DataOutputStream>> rooms = new HashMap<>();
    /** Channel ids stay unique across servers in one process, as clients remember them. */
    private static final AtomicLong nextChannelId = new AtomicLong(1000);
    private long nextUid = 1;

    private static final class Conn {
        final DataOutputStream out;
        String account;

        Conn(DataOutputStream out) {
            this.out = out;
        }
    }

    private static final class Channel {
        final long id;
        final Map<String, Long> uids = new LinkedHashMap<>();
        String name;
        String extra;
        String caller;
        String callee;
        List<Byte> types = new ArrayList<>();

        Channel(long id) {
            this.id = id;
        }
    }

    public Server(int port, String documentsFile) throws Exception {
        if (documentsFile != null) {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(Paths.get(documentsFile)), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject doc = array.getJSONObject(i);
                documents.put(doc.getString("docId"), doc);
            }
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        signalSocket = new ServerSocket(port, 50, loopback);
        relaySocket = new ServerSocket(0, 50, loopback);
        accept(signalSocket, false);
        accept(relaySocket, true);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("listening on " + server.getAddress());
        Thread.currentThread().join();
    }

    public String getAddress() {
        return signalSocket.getInetAddress().getHostAddress() + ":" + signalSocket.getLocalPort();
    }

    public void close() throws IOException {
        signalSocket.close();
        relaySocket.close();
    }

    private void accept(final ServerSocket listener, final boolean relay) {
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = listener.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                if (relay) {
                                    relay(socket);
                                } else {
                                    serve(socket);
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) {
        Conn conn = null;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            conn = new Conn(new DataOutputStream(new BufferedOutputStream(socket.getOutputStream())));
            while (true) {
                Frame frame = Frame.read(in);
                synchronized (this) {
                    handle(conn, frame, new Unpack(frame.body));
                }
            }
        } catch (Exception e) {
            synchronized (this) {
                if (conn != null && conn.account != null) {
                    online.get(conn.account).remove(conn);
                }
            }
        }
    }

    private void handle(Conn conn, Frame frame, Unpack in) throws IOException {
        if (frame.service == 1) {
            conn.account = in.popString();
            accountConns(conn.account).add(conn);
            reply(conn, frame, 200, new Pack());
        } else if (frame.service == DOC) {
            handleDocument(conn, frame, in);
        } else if (frame.service == RTS) {
            handleSession(conn, frame, in);
        }
    }

    private void handleDocument(Conn conn, Frame frame, Unpack in) throws IOException {
        if (frame.command == 9) {
            JSONObject doc = documents.get(in.popString());
            reply(conn, frame, doc == null ? 404 : 200, doc == null ? new Pack() : new Pack().putProperty(toProperty(doc)));
        } else if (frame.command == 10) {
            Property filter = PackHelper.unpackProperty(in);
            String after = filter.getString(1);
            int count = filter.getInteger(2);
            List<JSONObject> page = new ArrayList<>();
            boolean started = after == null || after.isEmpty();
            for (Map.Entry<String, JSONObject> entry : documents.entrySet()) {
                if (started && page.size() < count) {
                    page.add(entry.getValue());
                }
                started |= entry.getKey().equals(after);
            }
            Pack body = new Pack().putInt(page.size());
            for (JSONObject doc : page) {
                body.putProperty(toProperty(doc));
            }
            reply(conn, frame, 200, body);
        } else if (frame.command == 11) {
            reply(conn, frame, documents.remove(in.popString()) == null ? 404 : 200, new Pack());
        }
    }

    private static Property toProperty(JSONObject doc) {
        Property property = new Property();
        for (int tag = 1; tag <= DOC_FIELDS.length; tag++) {
            property.put(tag, doc.optString(DOC_FIELDS[tag - 1], null));
        }
        return property;
    }

    private void handleSession(Conn conn, Frame frame, Unpack in) throws IOException {
        Channel channel;
        switch (frame.command) {
            case 1: // start a call
                channel = new Channel(nextChannelId.getAndIncrement());
                int typeCount = in.popInt();
                for (int i = 0; i < typeCount; i++) {
                    channel.types.add(in.popByte());
                }
                channel.caller = conn.account;
                channel.callee = PackHelper.unpackStringList(in).get(0);
                channel.extra = in.popString();
                channel.uids.put(channel.caller, nextUid++);
                channel.uids.put(channel.callee, nextUid++);
                channels.put(channel.id, channel);
                List<String> unreached = new ArrayList<>();
                if (!pushIncoming(channel)) {
                    unreached.add(channel.callee);
                }
                Pack start = new Pack().putLong(channel.id).putString(Long.toString(channel.id)).putString(RTC_SETTINGS)
                        .putLong(System.currentTimeMillis());
                putTypes(start, channel).putLong(channel.uids.get(channel.caller)).putString(channel.callee);
                putStrings(start, unreached);
                putTunnelConfigs(start, channel);
                putUids(start, channel.uids);
                reply(conn, frame, 200, start);
                break;
            case 2: // keep calling
                String account = in.popString();
                channel = channels.get(in.popLong());
                List<String> still = new ArrayList<>();
                if (channel != null && !pushIncoming(channel)) {
                    still.add(account);
                }
                reply(conn, frame, 200, putStrings(new Pack(), still));
                break;
            case 4: // accept or reject
                channel = channels.get(in.popLong());
                boolean agree = in.popBoolean();
                if (channel == null) {
                    reply(conn, frame, 404, new Pack());
                    break;
                }
                push(channel.caller, null, 5, new Pack().putLong(channel.id).putString(conn.account).putBoolean(agree));
                push(channel.callee, conn, 6, new Pack().putLong(channel.id).putLong(System.currentTimeMillis())
                        .putBoolean(agree).putByte((byte) 1));
                if (!agree) {
                    channels.remove(channel.id);
                }
                reply(conn, frame, 200, new Pack());
                break;
            case 8: // hang up
                channel = channels.remove(in.popLong());
                if (channel != null) {
                    push(conn.account.equals(channel.caller) ? channel.callee : channel.caller, null, 9,
                            new Pack().putLong(channel.id).putString(conn.account).putLong(System.currentTimeMillis()));
                }
                reply(conn, frame, channel == null ? 404 : 200, new Pack());
                break;
            case 10: // control command
                channel = channels.get(in.popLong());
                if (channel == null) {
                    reply(conn, frame, 404, new Pack());
                    break;
                }
                byte type = in.popByte();
                String content = in.popString();
                for (String member : channel.uids.keySet()) {
                    if (!member.equals(conn.account)) {
                        push(member, null, 11, new Pack().putLong(channel.id).putString(conn.account).putByte(type).putString(content));
                    }
                }
                reply(conn, frame, 200, new Pack());
                break;
            case 13: // create a named session
                String name = in.popString();
                if (named.containsKey(name)) {
                    reply(conn, frame, 417, new Pack());
                    break;
                }
                channel = new Channel(nextChannelId.getAndIncrement());
                channel.name = name;
                channel.extra = in.popString();
                channel.types.add((byte) 2);
                named.put(name, channel);
                channels.put(channel.id, channel);
                reply(conn, frame, 200, new Pack());
                break;
            case 14: // join a named session
                channel = named.get(in.popString());
                if (channel == null) {
                    reply(conn, frame, 404, new Pack());
                    break;
                }
                channel.uids.put(conn.account, nextUid++);
                Pack joined = new Pack().putLong(channel.id).putString(channel.name);
                putTunnelConfig(joined, (byte) 2);
                putUids(joined, channel.uids).putString(channel.extra);
                reply(conn, frame, 200, joined);
                break;
            case 15: // accounts of uids
                channel = named.get(in.popString());
                if (channel == null) {
                    reply(conn, frame, 404, new Pack());
                    break;
                }
                Map<String, Long> found = new HashMap<>();
                int uidCount = in.popInt();
                for (int i = 0; i < uidCount; i++) {
                    long uid = in.popLong();
                    for (Map.Entry<String, Long> entry : channel.uids.entrySet()) {
                        if (entry.getValue() == uid) {
                            found.put(entry.getKey(), uid);
                        }
                    }
                }
                reply(conn, frame, 200, putUids(new Pack().putLong(channel.id).putString(conn.account), found));
                break;
            default:
                reply(conn, frame, 404, new Pack());
        }
    }

    /** Pushes the incoming call to every connection of the callee; false when there is none. */
    private boolean pushIncoming(Channel channel) throws IOException {
        Pack incoming = new Pack().putLong(channel.id).putString(Long.toString(channel.id)).putString(channel.caller)
                .putBoolean(true);
        putTypes(incoming, channel).putLong(channel.uids.get(channel.callee)).putLong(System.currentTimeMillis());
        putUids(incoming, channel.uids).putString(channel.extra);
        putStrings(incoming, new ArrayList<String>()).putBoolean(false);
        putTunnelConfigs(incoming, channel);
        return push(channel.callee, null, 3, incoming) > 0;
    }

    private List<Conn> accountConns(String account) {
        List<Conn> conns = online.get(account);
        if (conns == null) {
            conns = new ArrayList<>();
            online.put(account, conns);
        }
        return conns;
    }

    /** Pushes to every connection of the account but the one left out; returns how many. */
    private int push(String account, Conn except, int command, Pack body) {
        int count = 0;
        for (Conn conn : new ArrayList<>(accountConns(account))) {
            if (conn != except) {
                try {
                    new Frame(RTS, (byte) command, 0, (short) 200, body.toBytes()).write(conn.out);
                    count++;
                } catch (IOException e) {
                    accountConns(account).remove(conn);
                }
            }
        }
        return count;
    }

    private static void reply(Conn conn, Frame request, int code, Pack body) throws IOException {
        new Frame(request.service, request.command, request.serial, (short) code, body.toBytes()).write(conn.out);
    }

    private static Pack putTypes(Pack pack, Channel channel) {
        pack.putInt(channel.types.size());
        for (byte type : channel.types) {
            pack.putByte(type);
        }
        return pack;
    }

    private static Pack putStrings(Pack pack, List<String> strings) {
        pack.putInt(strings.size());
        for (String string : strings) {
            pack.putString(string);
        }
        return pack;
    }

    private static Pack putUids(Pack pack, Map<String, Long> uids) {
        pack.putInt(uids.size());
        for (Map.Entry<String, Long> entry : uids.entrySet()) {
            pack.putString(entry.getKey()).putLong(entry.getValue());
        }
        return pack;
    }

    private Pack putTunnelConfigs(Pack pack, Channel channel) {
        pack.putInt(channel.types.size());
        for (byte type : channel.types) {
            putTunnelConfig(pack, type);
        }
        return pack;
    }

    /** A tunnel config: its type, no proxies, and this server's relay as the turn address. */
    private void putTunnelConfig(Pack pack, byte type) {
        pack.putByte(type).putInt(0).putInt(1)
                .putString(relaySocket.getInetAddress().getHostAddress() + ":" + relaySocket.getLocalPort());
    }

    private void relay(Socket socket) {
        String channel = null;
        long uid = 0;
        DataOutputStream out = null;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            if (in.readByte() != 1) {
                return;
            }
            channel = in.readUTF();
            uid = in.readLong();
            synchronized (rooms) {
                Map<Long, DataOutputStream> room = rooms.get(channel);
                if (room == null) {
                    room = new LinkedHashMap<>();
                    rooms.put(channel, room);
                }
                send(out, 1, 200, null);
                // A relogin of a member swaps in its new link and announces no join.
                if (!room.containsKey(uid)) {
                    for (Map.Entry<Long, DataOutputStream> member : room.entrySet()) {
                        send(out, 4, member.getKey(), null);
                        send(member.getValue(), 4, uid, null);
                    }
                }
                room.put(uid, out);
            }
            while (true) {
                byte type = in.readByte();
                if (type == 3) {
                    leave(channel, uid, out);
                    channel = null;
                    send(out, 3, 0, null);
                    return;
                }
                long dst = in.readLong();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                synchronized (rooms) {
                    for (Map.Entry<Long, DataOutputStream> member : rooms.get(channel).entrySet()) {
                        if (member.getKey() != uid && (dst == 0 || member.getKey() == dst)) {
                            send(member.getValue(), 2, uid, data);
                        }
                    }
                }
            }
        } catch (IOException e) {
            if (channel != null) {
                leave(channel, uid, out);
            }
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Drops the member, unless a newer login of the same uid has taken its place. */
    private void leave(String channel, long uid, DataOutputStream out) {
        synchronized (rooms) {
            Map<Long, DataOutputStream> room = rooms.get(channel);
            if (room.get(uid) != out) {
                return;
            }
            room.remove(uid);
            for (DataOutputStream member : room.values()) {
                try {
                    synchronized (member) {
                        member.writeByte(5);
                        member.writeLong(uid);
                        member.writeInt(0);
                        member.flush();
                    }
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Relay frame: type, then a long (code, uid) and, for data, the length and bytes. */
    private static void send(DataOutputStream out, int type, long value, byte[] data) {
        try {
            synchronized (out) {
                out.writeByte(type);
                if (type == 1) {
                    out.writeInt((int) value);
                } else if (type != 3) {
                    out.writeLong(value);
                }
                if (data != null) {
                    out.writeInt(data.length);
                    out.write(data);
                }
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }
}
