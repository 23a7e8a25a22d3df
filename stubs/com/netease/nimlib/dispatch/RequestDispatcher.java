/*
 * Stand-in for the core SDK host's link to the server: sends each request in a frame over a
 * socket, parses each frame that comes back into the Message class whose @ResponseType matches,
 * and hands it to that class's handler on the main looper.
 */
package com.netease.nimlib.dispatch;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.biz.handler.ResponseHandler;
import com.netease.nimlib.log.Logger;
import com.netease.nimlib.network.packet.codec.Frame;
import com.netease.nimlib.network.packet.codec.Unpack;
import com.netease.nimlib.protocol.request.Request;
import com.netease.nimlib.protocol.response.Message;
import com.netease.nimlib.protocol.response.ResponseType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class RequestDispatcher {
    /** The code a request gets when there is no link to send it on. */
    public static final short NO_LINK = 415;

    private static final RequestDispatcher INSTANCE = new RequestDispatcher();

    private final AtomicInteger serials = new AtomicInteger();
    private final Map<Integer, Request> pending = new ConcurrentHashMap<>();
    private final Map<String, Class<? extends Message>> types = new ConcurrentHashMap<>();
    private final Map<Class<? extends Message>, ResponseHandler> handlers = new ConcurrentHashMap<>();
    private Socket socket;
    private DataOutputStream out;

    public static RequestDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(Map<Class<? extends Message>, ResponseHandler> responseHandlers) {
        for (Map.Entry<Class<? extends Message>, ResponseHandler> entry : responseHandlers.entrySet()) {
            ResponseType type = entry.getKey().getAnnotation(ResponseType.class);
            for (String command : type.commandId().split(",")) {
                types.put(type.serviceId() + ":" + command.trim(), entry.getKey());
            }
            handlers.put(entry.getKey(), entry.getValue());
        }
    }

    public synchronized void connect(String host, int port) throws IOException {
        close();
        pending.clear();
        final Socket link = new Socket(host, port);
        socket = link;
        out = new DataOutputStream(new BufferedOutputStream(link.getOutputStream()));
        final DataInputStream in = new DataInputStream(new BufferedInputStream(link.getInputStream()));
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Frame frame = Frame.read(in);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dispatch(frame);
                            }
                        });
                    }
                } catch (IOException e) {
                    Logger.info("RequestDispatcher", "link closed: " + e.getMessage());
                }
            }
        }, "link-reader");
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
            out = null;
        }
    }

    public void send(Request request) {
        int serial = serials.incrementAndGet();
        pending.put(serial, request);
        byte[] body = request.toPayload().toBytes();
        Frame frame = new Frame(request.getServiceType(), request.getCommandId(), serial, (short) 0, body);
        try {
            DataOutputStream link;
            synchronized (this) {
                link = out;
            }
            if (link == null) {
                throw new IOException("not connected");
            }
            frame.write(link);
        } catch (IOException e) {
            pending.remove(serial);
            if (request.getInvocation() != null) {
                request.getInvocation().complete(NO_LINK, null);
            }
        }
    }

    public Request findRequest(int serial) {
        return pending.get(serial);
    }

    public Request removeRequest(int serial) {
        return pending.remove(serial);
    }

    /**
     * A frame with no registered Message class (such as the login answer) only completes the
     * request it answers.
     */
    private void dispatch(Frame frame) {
        Class<? extends Message> type = types.get(frame.service + ":" + frame.command);
        if (type == null) {
            Request request = removeRequest(frame.serial);
            if (request != null && request.getInvocation() != null) {
                request.getInvocation().complete(frame.code, null);
            }
            return;
        }
        try {
            Message message = type.getDeclaredConstructor().newInstance();
            message.setHeader(frame.command, frame.serial, frame.code);
            if (message.isSuccess()) {
                message.parse(new Unpack(frame.body));
            }
            handlers.get(type).handleResponse(message);
        } catch (Exception e) {
            Logger.error("RequestDispatcher", "cannot handle " + type.getSimpleName() + ": " + e);
        }
    }
}
