/*
 * Tests RtsEngineImpl directly rather than through the managers. start rejects a config that lacks
 * a session id, turn addresses, a channel id or a token; login moves on to the next proxy or turn
 * address when one refuses; and RtcConfigParser follows set rules for absent and repeated JSON
 * fields. The listener keeps only login result codes, in logins, and ignores every other callback.
 */
package com.netease.nimlib.rts.internal;

import com.netease.nimlib.rts.config.RtcConfigParser;
import com.netease.nimlib.rts.protocol.packet.response.session.StartMessage;
import com.netease.nimlib.rts.protocol.request.core.session.CreateSessionRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import harness.Harness;
import harness.Peer;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RtsEngineRulesTest {
    private final List<Integer> logins = new CopyOnWriteArrayList<>();

    /**
     * A new engine each time; all of them share the logins list.
     */
    private RtsEngineImpl engine() {
        return new RtsEngineImpl(RuntimeEnvironment.getApplication(), new RtsEngineListener() {
            @Override
            public void onLogin(int result, String json) {
                logins.add(result);
            }

            @Override
            public void onConnected() {
            }

            @Override
            public void onData(byte[] buffer, int size, long seq) {
            }

            @Override
            public void onUserJoin(long cid) {
            }

            @Override
            public void onUserLeave(long cid, int type) {
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onError(int errorCode) {
            }
        }, null);
    }

    private static RtsConfig config(String sessionId, List<String> turns, long channelId, byte[] token) {
        RtsConfig config = new RtsConfig();
        config.sessionId = sessionId;
        config.turnAddrs = turns;
        config.channelId = channelId;
        config.encryptToken = token;
        return config;
    }

    /**
     * Binds a system-chosen free port and closes it on return, so connecting to the returned
     * address is refused.
     */
    private static String refusingAddress() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    public void startRejectsAnIncompleteConfig() {
        List<String> turns = Collections.singletonList("127.0.0.1:1");
        // Each config breaks one rule: an empty session id, a null turn list, a zero channel id, a
        // null token.
        for (RtsConfig bad : Arrays.asList(config("", turns, 5, new byte[1]), config("7", null, 5, new byte[1]),
                config("7", turns, 0, new byte[1]), config("7", turns, 5, null))) {
            try {
                engine().start(bad);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void loginGoesOnToTheNextAddressWhenOneRefuses() throws Exception {
        Server server = Harness.startAndLogin("alice");
        StartMessage start = new StartMessage();
        // bob creates a session for an account that is not online, only to get a channel id and a
        // relay address from the reply.
        new Peer(server, "bob").request(new CreateSessionRequest(Collections.singletonList((byte) 2),
                Collections.singletonList("nobody"), null), start);
        String relay = start.getTunnelConfigs().get(0).getTurnAddrs().get(0);

        RtsConfig proxies = config("7", Collections.singletonList(relay), start.getChannelId(), new byte[1]);
        // The first proxy refuses, so login must go on to the relay, and it reports 200.
        proxies.proxyAddrs = Arrays.asList(refusingAddress(), relay);
        assertTrue(engine().start(proxies));
        Harness.await(() -> !logins.isEmpty());
        assertEquals(Collections.singletonList(200), logins);

        logins.clear();
        // When every turn address refuses, login reports 101 once.
        assertTrue(engine().start(config("8", Arrays.asList(refusingAddress(), refusingAddress()), 5, new byte[1])));
        Harness.await(() -> !logins.isEmpty());
        assertEquals(Collections.singletonList(101), logins);
        server.close();
    }

    @Test
    public void rtcConfigParserRules() {
        RtcConfigParser parser = new RtcConfigParser();
        assertTrue(parser.parse("{\"turnaddrs\":[[\"a\"],[]],\"net\":{\"p2p\":true,\"record\":true},"
                + "\"audio\":[{\"op\":\"upper\",\"rate\":5,\"net\":\"4g\"},{\"op\":\"UPPER\",\"rate\":6,\"net\":\"wifi\"},"
                + "{\"op\":\"lower\",\"rate\":7,\"net\":\"5g\"}]}"));
        assertTrue(parser.isRecordEnabled());
        assertTrue(parser.getNetParam().p2p.enable);
        assertNull(parser.getNetParam().dTunnel);
        // op is matched as written: "upper" gives operation 1 and "UPPER" gives 0; with no 2g
        // entry, bitrate2G and the absent dTunnel stay null.
        assertEquals(1, parser.getAudioParam().bitrate4G.operation);
        assertEquals(5, parser.getAudioParam().bitrate4G.value);
        assertEquals(0, parser.getAudioParam().bitrateWifi.operation);
        assertNull(parser.getAudioParam().bitrate2G);

        // a later "net" without "record" keeps it; an entry without "rate" fails the parse
        assertFalse(parser.parse("{\"net\":{},\"audio\":[{\"op\":\"force\",\"net\":\"2g\"}]}"));
        // The second parse keeps record from the first but replaces net, so p2p is now null; a
        // null string fails.
        assertTrue(parser.isRecordEnabled());
        assertNull(parser.getNetParam().p2p);
        assertFalse(parser.parse(null));
    }
}
