/*
 * Checks the tunnels of an accepted one-to-one call: channel-state lines, relay data in both
 * directions, and mute and speaker on an audio call. setUp gives each test a server logged in as
 * alice and a Peer bob. acceptedCall runs the start, push and accept steps and leaves the pushed
 * IncomingMessage filled, so tests can read the channel id, uids and relay settings from it.
 */
package com.netease.nimlib.rts;

import com.netease.nimlib.rts.protocol.packet.response.session.IncomingMessage;
import com.netease.nimlib.rts.protocol.request.core.session.AckSessionRequest;
import com.netease.nimlib.sdk.rts.RTSManager;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSCalleeAckEvent;
import com.netease.nimlib.sdk.rts.model.RTSData;
import com.netease.nimlib.sdk.rts.model.RTSTunData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import harness.ChannelEvents;
import harness.Harness;
import harness.Harness.Result;
import harness.Peer;
import server.Server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The tunnels of a call between alice (this library) and bob (a plain connection and relay member). */
@RunWith(RobolectricTestRunner.class)
public class RtsTunnelTest {
    private RTSManager rts;
    private Server server;
    private Peer bob;
    /**
     * Passed to acceptedCall, which registers it for the session.
     */
    private final ChannelEvents states = new ChannelEvents();
    private IncomingMessage call;

    @Before
    public void setUp() throws Exception {
        server = Harness.startAndLogin("alice");
        rts = RTSManager.getInstance();
        bob = new Peer(server, "bob");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** alice calls bob, who accepts; returns alice's session id once the callee ack arrived. */
    static String acceptedCall(RTSManager rts, Peer bob, List<RTSTunnelType> types, ChannelEvents states,
                               IncomingMessage call) throws Exception {
        // Observers are registered right after start returns the id and before bob is given the
        // call.
        Result<RTSData> started = new Result<>();
        String id = rts.start("bob", types, null, null, started);
        rts.observeChannelState(id, states, true);
        List<RTSCalleeAckEvent> acks = new CopyOnWriteArrayList<>();
        rts.observeCalleeAckNotification(id, acks::add, true);
        // Fills the caller's IncomingMessage, so its fields can still be read after this method
        // returns.
        bob.push(3, call);
        bob.request(new AckSessionRequest(call.getChannelId(), true), null);
        Harness.await(() -> !acks.isEmpty());
        assertTrue(acks.get(0).isTunReady());
        return id;
    }

    @Test
    public void dataFlowsBothWaysAndChannelStatesAreReported() throws Exception {
        call = new IncomingMessage();
        String id = acceptedCall(rts, bob, Collections.singletonList(RTSTunnelType.DATA), states, call);
        ChannelEvents second = new ChannelEvents();
        rts.observeChannelState(id, second, true);
        List<RTSTunData> received = new CopyOnWriteArrayList<>();
        rts.observeReceiveData(id, received::add, true);
        long aliceUid = call.getAccountUids().get("alice");
        // bob enters the relay at the first turn address of the first tunnel config, using the
        // call's peer id.
        bob.joinRelay(call.getTunnelConfigs().get(0).getTurnAddrs().get(0), call.getChannelId(), call.getPeerId());
        Harness.await(() -> states.has("join DATA bob"));
        // The exact order is connect with version 200, then established, then bob's join.
        assertEquals(Arrays.asList("connect DATA 200", "established DATA", "join DATA bob"), states.lines);
        assertTrue("every observer hears it", second.has("established DATA"));

        assertTrue(rts.sendData(new RTSTunData(id, "bob", "hi".getBytes(), 2)));
        Object[] data = bob.relayFrame(2);
        assertEquals(aliceUid, data[1]);
        assertArrayEquals("hi".getBytes(), (byte[]) data[2]);
        // carol has no uid in this session, so sendData returns false.
        assertFalse("unknown account", rts.sendData(new RTSTunData(id, "carol", "x".getBytes(), 1)));

        // bob addresses alice by the uid the push gave her.
        bob.sendData(aliceUid, "yo".getBytes());
        Harness.await(() -> !received.isEmpty());
        assertEquals("bob", received.get(0).getAccount());
        assertArrayEquals("yo".getBytes(), received.get(0).getData());

        bob.leaveRelay();
        Harness.await(() -> states.has("leave DATA bob"));
        rts.close(id, null);
    }

    @Test
    public void muteAndSpeakerApplyWhenTheAudioCallIsEstablished() throws Exception {
        Result<RTSData> started = new Result<>();
        String id = rts.start("bob", Arrays.asList(RTSTunnelType.AUDIO, RTSTunnelType.DATA), null, null, started);
        rts.setMute(id, true);
        rts.setSpeaker(id, true);
        assertFalse(rts.isMuted(id));
        rts.observeChannelState(id, states, true);
        List<RTSCalleeAckEvent> acks = new CopyOnWriteArrayList<>();
        rts.observeCalleeAckNotification(id, acks::add, true);
        bob.request(new AckSessionRequest(bob.push(3, new IncomingMessage()).getChannelId(), true), null);
        Harness.await(() -> states.has("established AUDIO"));
        assertTrue(states.has("connect AUDIO 200"));
        assertTrue(rts.isMuted(id));
        assertTrue(rts.isSpeakerOn(id));

        // Once established, changes apply and read back at once.
        rts.setMute(id, false);
        rts.setSpeaker(id, false);
        assertFalse(rts.isMuted(id));
        assertFalse(rts.isSpeakerOn(id));
        rts.close(id, null);
    }
}
