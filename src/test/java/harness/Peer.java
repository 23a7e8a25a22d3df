/*
 * Acts as a second client in tests. It opens its own socket to the server and writes each request
 * as a Frame with a fresh serial. A daemon reader thread collects every incoming Frame into a
 * shared list, which take scans and claims from. The constructor starts that reader before logging
 * in, so the login answer cannot be missed. Answers are matched by serial, and pushes by serial 0
 * plus command. joinRelay opens another socket with a byte-typed relay protocol; its own reader
 * fills relayFrames, which relayFrame and relayFrameTypes read.
 */
package harness;

import com.netease.nimlib.network.packet.codec.Frame;
import com.netease.nimlib.network.packet.codec.Pack;
import com.netease.nimlib.network.packet.codec.Unpack;
import com.netease.nimlib.protocol.request.Request;
import com.netease.nimlib.protocol.response.Message;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import server.Server;

import static org.junit.Assert.assertEquals;

/**
 * The other party of a call: a second plain connection to the server, which sends the library's
 * own requests and reads pushes and answers with its own Message classes. It can also join the
 * data relay as a tunnel member.
 */
public final class Peer {
    private final DataOutputStream out;
    /**
     * Frames read but not yet claimed, in arrival order; guarded by its own monitor because the
     * reader thread adds while the test thread scans and removes.
     */
    private final List<Frame> frames = new ArrayList<>();
    /**
     * Each entry is {type as Byte, Long or null, byte[] or null}, as decoded by the relay reader.
     */
    private final List<Object[]> relayFrames = new ArrayList<>();
    /**
     * Null until joinRelay runs, so sendData and leaveRelay need a joined relay first.
     */
    private DataOutputStream relay;
    /**
     * Starts at 0 and is pre-incremented, so the first request gets serial 1 and answers never
     * share serial 0 with pushes.
     */
    private int serial;

    public Peer(Server server, final String account) throws Exception {
        String[] address = server.getAddress().split(":");
        Socket socket = new Socket(address[0], Integer.parseInt(address[1]));
        out = new DataOutputStream(socket.getOutputStream());
        final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        reader(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loop ends only when a read throws IOException, such as at end of stream;
                    // after that no more frames arrive.
                    while (true) {
                        Frame frame = Frame.read(in);
                        synchronized (frames) {
                            frames.add(frame);
                        }
                    }
                } catch (IOException ignored) {
                }
            }
        });
        // Logs in with service 1, command 1 and the account string, the same request
        // NIMClient.login builds, and fails the test unless the answer code is 200.
        assertEquals(200, send((byte) 1, (byte) 1, new Pack().putString(account)).code);
    }

    private static void reader(Runnable runnable) {
        Thread thread = new Thread(runnable);
        // Daemon, so a blocked reader does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
    }

    private Frame send(byte service, byte command, Pack body) throws Exception {
        final int id = ++serial;
        new Frame(service, command, id, (short) 0, body.toBytes()).write(out);
        // Command -1 accepts any command, so the answer is found by serial alone.
        return take(id, -1);
    }

    /** Sends the request and returns the answer, parsed into the message when one is given. */
    public <M extends Message> Frame request(Request request, M answer) throws Exception {
        Frame frame = send(request.getServiceType(), request.getCommandId(), request.toPayload());
        if (answer != null) {
            // Parses the body whatever the code, unlike RequestDispatcher.dispatch, which parses
            // only on 200.
            parse(frame, answer);
        }
        return frame;
    }

    /** Waits, running the main looper, for the next push of the command, parsed into the message. */
    public <M extends Message> M push(int command, M message) throws Exception {
        // Pushes carry serial 0, so this claims the oldest frame with serial 0 and the given
        // command.
        return parse(take(0, command), message);
    }

    private static <M extends Message> M parse(Frame frame, M message) throws Exception {
        message.setHeader(frame.command, frame.serial, frame.code);
        message.parse(new Unpack(frame.body));
        return message;
    }

    private Frame take(final int id, final int command) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        final Frame[] found = new Frame[1];
        Harness.await(() -> {
            synchronized (frames) {
                for (Frame frame : frames) {
                    if (frame.serial == id && (command < 0 || frame.command == command)) {
                        // Removing inside the for-each is safe only because the loop returns at
                        // once, before the iterator advances again.
                        frames.remove(frame);
                        found[0] = frame;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** Joins the relay at "host:port" as the uid, in the channel. */
    public void joinRelay(String address, long channelId, long uid) throws Exception {
        String[] parts = address.split(":");
        Socket socket = new Socket(parts[0], Integer.parseInt(parts[1]));
        relay = new DataOutputStream(socket.getOutputStream());
        final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        reader(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Type 1 carries an int code, type 3 carries nothing, and every other type
                        // carries a long uid. Type 2 then adds an int length and that many bytes,
                        // and type 5 adds an int that is read and dropped. For example, bytes 2,
                        // uid 7, length 3 and then three bytes decode to {2, 7L, data}.
                        byte type = in.readByte();
                        Object[] frame = {type, null, null};
                        if (type == 1) {
                            // Widened to Long so that the assertEquals(200L, ...) in joinRelay
                            // compares equal Long objects.
                            frame[1] = (long) in.readInt();
                        } else if (type != 3) {
                            frame[1] = in.readLong();
                        }
                        if (type == 2) {
                            byte[] data = new byte[in.readInt()];
                            in.readFully(data);
                            frame[2] = data;
                        } else if (type == 5) {
                            in.readInt();
                        }
                        synchronized (relayFrames) {
                            relayFrames.add(frame);
                        }
                    }
                } catch (IOException ignored) {
                }
            }
        });
        relay.writeByte(1);
        // The channel id is sent as a writeUTF string (a two-byte length, then the characters),
        // while the uid is sent as a raw long.
        relay.writeUTF(Long.toString(channelId));
        relay.writeLong(uid);
        relay.flush();
        // Blocks until the join answer arrives, a type-1 frame with code 200.
        assertEquals(200L, relayFrame(1)[1]);
    }

    public void sendData(long dst, byte[] data) throws IOException {
        relay.writeByte(2);
        relay.writeLong(dst);
        relay.writeInt(data.length);
        relay.write(data);
        relay.flush();
    }

    public void leaveRelay() throws IOException {
        relay.writeByte(3);
        relay.flush();
    }

    /** The types of the relay frames that arrived and were not taken. */
    public List<Byte> relayFrameTypes() {
        // Copies the types without removing anything, so a later relayFrame can still claim those
        // frames.
        List<Byte> types = new ArrayList<>();
        synchronized (relayFrames) {
            for (Object[] frame : relayFrames) {
                types.add((Byte) frame[0]);
            }
        }
        return types;
    }

    /** Waits for the next relay frame of the type: {type, code or uid, data}. */
    public Object[] relayFrame(final int type) throws Exception {
        final Object[][] found = new Object[1][];
        Harness.await(() -> {
            synchronized (relayFrames) {
                for (Object[] frame : relayFrames) {
                    // Unboxes the Byte and compares it as an int, so type 2 matches the Byte 2.
                    if ((Byte) frame[0] == type) {
                        relayFrames.remove(frame);
                        found[0] = frame;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }
}
