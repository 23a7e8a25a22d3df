/*
 * Drives one-to-one RTSManager calls end to end against the test server that Harness starts. alice
 * runs inside this library, while bob and carol are Peer connections that send raw session
 * requests and wait for pushes. setUp gives every test a fresh server logged in as alice, and a
 * single observer collects alice's incoming sessions into a shared list until tearDown removes it.
 * Each test takes the session id from start or from the incoming list, registers its observers for
 * that id right away, and only then waits.
 */
package com.netease.nimlib.rts;

import com.netease.nimlib.rts.protocol.packet.response.session.CalleeAckMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.ControlMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.IncomingMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.OnlineAckMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.PeerHangUpMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.StartMessage;
import com.netease.nimlib.rts.protocol.request.core.session.AckSessionRequest;
import com.netease.nimlib.rts.protocol.request.core.session.ControlCommandRequest;
import com.netease.nimlib.rts.protocol.request.core.session.CreateSessionRequest;
import com.netease.nimlib.rts.protocol.request.core.session.HangUpRequest;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.rts.RTSManager;
import com.netease.nimlib.sdk.rts.constant.RTSEventType;
import com.netease.nimlib.sdk.rts.constant.RTSTimeOutEvent;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSCalleeAckEvent;
import com.netease.nimlib.sdk.rts.model.RTSCommonEvent;
import com.netease.nimlib.sdk.rts.model.RTSControlEvent;
import com.netease.nimlib.sdk.rts.model.RTSData;
import com.netease.nimlib.sdk.rts.model.RTSOnlineAckEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import harness.Harness;
import harness.Harness.Result;
import harness.Peer;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** One-to-one calls between alice (this library) and bob (a plain connection). */
@RunWith(RobolectricTestRunner.class)
public class RtsCallTest {
    /**
     * DATA is a data-only call; AUDIO adds the audio tunnel, which onlyOneAudioSessionAtATime
     * shows can be open in only one session at a time.
     */
    private static final List<RTSTunnelType> DATA = Collections.singletonList(RTSTunnelType.DATA);
    private static final List<RTSTunnelType> AUDIO = Arrays.asList(RTSTunnelType.AUDIO, RTSTunnelType.DATA);

    private RTSManager rts;
    /**
     * A copy-on-write list, so the await conditions can read it while the observer adds to it.
     */
    private final List<RTSData> incoming = new CopyOnWriteArrayList<>();
    /**
     * Kept in a field so tearDown unregisters the same instance setUp registered; writing
     * incoming::add again would create a different object.
     */
    private final Observer<RTSData> incomingObserver = incoming::add;
    private Server server;

    @Before
    public void setUp() throws Exception {
        // A new server for every test, logged in as alice before any RTSManager call.
        server = Harness.startAndLogin("alice");
        rts = RTSManager.getInstance();
        rts.observeIncomingSession(incomingObserver, true);
    }

    @After
    public void tearDown() throws Exception {
        // The manager comes from getInstance and outlives the test, so the observer is removed
        // before the server closes.
        rts.observeIncomingSession(incomingObserver, false);
        server.close();
    }

    /**
     * start returns the local session id at once; call then waits for the start callback and fails
     * unless it succeeded, so the caller gets an id the server has already accepted.
     */
    private String call(String account, List<RTSTunnelType> types) throws Exception {
        Result<RTSData> started = new Result<>();
        String id = rts.start(account, types, null, null, started);
        assertNotNull(id);
        Harness.await(started::isDone);
        // started.toString() puts the value, code and exception into the failure message.
        assertTrue(started.toString(), started.succeeded());
        return id;
    }

    /** bob calls alice; returns the incoming session as alice's observer got it. */
    private RTSData callAlice(Peer caller, List<Byte> types, StartMessage start) throws Exception {
        // The reply fills start, which gives the caller bob's channel id to compare with what
        // alice sees.
        caller.request(new CreateSessionRequest(types, Collections.singletonList("alice"), null), start);
        // Every caller reaches this with the list empty, so the first element is this call, and
        // removing it leaves the list empty for the next one.
        Harness.await(() -> !incoming.isEmpty());
        return incoming.remove(0);
    }

    /**
     * Wraps list::add as an Observer so one helper fills event lists of any type.
     */
    private static <T> Observer<T> into(List<T> list) {
        return list::add;
    }

    @Test
    public void startReachesTheCalleeWhoseAcceptIsAcked() throws Exception {
        Peer bob = new Peer(server, "bob");
        String id = call("bob", DATA);
        List<RTSCalleeAckEvent> acks = new CopyOnWriteArrayList<>();
        // Registering for an open session id returns true.
        assertTrue(rts.observeCalleeAckNotification(id, into(acks), true));

        // Waits for bob's push and fills the message passed in, which push also returns.
        IncomingMessage call = bob.push(3, new IncomingMessage());
        assertEquals("alice", call.getAccount());
        assertEquals(DATA, call.getTunnelTypes());
        // null, because bob's reply is not needed.
        bob.request(new AckSessionRequest(call.getChannelId(), true), null);
        Harness.await(() -> !acks.isEmpty());
        assertEquals(RTSEventType.CALLEE_ACK_AGREE, acks.get(0).getEvent());
        assertEquals(id, acks.get(0).getLocalSessionId());
        assertTrue(acks.get(0).isTunReady());

        // close on an open session returns true and hangs up bob on the same channel; the second
        // close returns false because the session is already gone.
        assertTrue(rts.close(id, null));
        assertEquals(call.getChannelId(), bob.push(9, new PeerHangUpMessage()).getChannelId());
        assertFalse("closed sessions are gone", rts.close(id, null));
    }

    @Test
    public void incomingCallArrivesThroughTheBroadcastAndAcceptAcksTheCaller() throws Exception {
        Peer bob = new Peer(server, "bob");
        StartMessage start = new StartMessage();
        RTSData session = callAlice(bob, Collections.singletonList((byte) 2), start);
        assertEquals("bob", session.getAccount());
        assertEquals(start.getChannelId(), session.getChannelId());

        Result<Boolean> accepted = new Result<>();
        // accept returns true at once, and its result arrives later through accepted.
        assertTrue(rts.accept(session.getLocalSessionId(), null, accepted));
        Harness.await(accepted::isDone);
        assertEquals(Boolean.TRUE, accepted.value);
        CalleeAckMessage ack = bob.push(5, new CalleeAckMessage());
        assertTrue(ack.isAgree());
        assertEquals("alice", ack.getAccount());

        // bob hangs up
        List<RTSCommonEvent> hangUps = new CopyOnWriteArrayList<>();
        // Registered before bob hangs up, so the event has an observer.
        rts.observeHangUpNotification(session.getLocalSessionId(), into(hangUps), true);
        bob.request(new HangUpRequest(start.getChannelId()), null);
        Harness.await(() -> !hangUps.isEmpty());
        assertEquals(RTSEventType.PEER_HANG_UP, hangUps.get(0).getEvent());
        assertEquals("bob", hangUps.get(0).getAccount());
    }

    @Test
    public void rejectReachesTheCallerAndCloseBeforeTheAnswerHangsUp() throws Exception {
        Peer bob = new Peer(server, "bob");
        String id = call("bob", DATA);
        List<RTSCalleeAckEvent> acks = new CopyOnWriteArrayList<>();
        rts.observeCalleeAckNotification(id, into(acks), true);
        // false rejects the call.
        bob.request(new AckSessionRequest(bob.push(3, new IncomingMessage()).getChannelId(), false), null);
        Harness.await(() -> !acks.isEmpty());
        assertEquals(RTSEventType.CALLEE_ACK_REJECT, acks.get(0).getEvent());
        assertFalse(acks.get(0).isTunReady());

        // closed before the start was answered
        Result<RTSData> started = new Result<>();
        // Not waited for, so close runs while the start is still pending.
        String aborted = rts.start("bob", DATA, null, null, started);
        assertTrue(rts.close(aborted, null));
        // bob still receives this call first, then the hang-up for the same channel.
        long channel = bob.push(3, new IncomingMessage()).getChannelId();
        assertEquals(channel, bob.push(9, new PeerHangUpMessage()).getChannelId());
        assertFalse(started.isDone());
    }

    @Test
    public void controlCommandsGoBothWays() throws Exception {
        Peer bob = new Peer(server, "bob");
        String id = call("bob", DATA);
        List<RTSControlEvent> controls = new CopyOnWriteArrayList<>();
        rts.observeControlNotification(id, into(controls), true);
        long channel = bob.push(3, new IncomingMessage()).getChannelId();

        Result<Void> sent = new Result<>();
        assertTrue(rts.sendControlCommand(id, "draw", sent));
        ControlMessage control = bob.push(11, new ControlMessage());
        assertEquals("draw", control.getControlExtra());
        assertEquals("alice", control.getAccount());
        Harness.await(sent::isDone);
        assertTrue(sent.succeeded());

        bob.request(new ControlCommandRequest(channel, (byte) 0, "undo"), null);
        Harness.await(() -> !controls.isEmpty());
        assertEquals("undo", controls.get(0).getCommandInfo());
        assertEquals(RTSEventType.CONTROL_NOTIFICATION, controls.get(0).getEvent());
        rts.close(id, null);
    }

    @Test
    public void keepCallingReachesACalleeWhoComesOnline() throws Exception {
        String id = call("bob", DATA);
        Peer bob = new Peer(server, "bob");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("alice", bob.push(3, new IncomingMessage()).getAccount());
        rts.close(id, null);
    }

    @Test
    public void unansweredCallsTimeOut() throws Exception {
        Peer bob = new Peer(server, "bob");
        String id = call("bob", DATA);
        List<RTSTimeOutEvent> timeouts = new CopyOnWriteArrayList<>();
        rts.observeTimeoutNotification(id, into(timeouts), true);
        long channel = bob.push(3, new IncomingMessage()).getChannelId();
        ShadowLooper.idleMainLooper(39, TimeUnit.SECONDS);
        assertTrue(timeouts.isEmpty());
        // This last second brings the total to 40, and exactly one event fires.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList(RTSTimeOutEvent.OUTGOING_TIMEOUT), timeouts);
        assertEquals(channel, bob.push(9, new PeerHangUpMessage()).getChannelId());

        RTSData session = callAlice(bob, Collections.singletonList((byte) 2), new StartMessage());
        List<RTSTimeOutEvent> incomingTimeouts = new CopyOnWriteArrayList<>();
        rts.observeTimeoutNotification(session.getLocalSessionId(), into(incomingTimeouts), true);
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList(RTSTimeOutEvent.INCOMING_TIMEOUT), incomingTimeouts);
        // Once the session has timed out, accept returns false.
        assertFalse(rts.accept(session.getLocalSessionId(), null, new Result<>()));
    }

    @Test
    public void anAnswerOnAnotherDeviceClosesThisOne() throws Exception {
        Peer bob = new Peer(server, "bob");
        Peer otherAlice = new Peer(server, "alice");
        StartMessage start = new StartMessage();
        RTSData session = callAlice(bob, Collections.singletonList((byte) 2), start);
        List<RTSOnlineAckEvent> onlineAcks = new CopyOnWriteArrayList<>();
        rts.observeOnlineAckNotification(session.getLocalSessionId(), into(onlineAcks), true);

        otherAlice.request(new AckSessionRequest(otherAlice.push(3, new IncomingMessage()).getChannelId(), true), null);
        Harness.await(() -> !onlineAcks.isEmpty());
        assertEquals(RTSEventType.CALLEE_ONLINE_CLIENT_ACK_AGREE, onlineAcks.get(0).getEvent());
        assertEquals(start.getChannelId(), onlineAcks.get(0).getChannelId());
        assertFalse(rts.accept(session.getLocalSessionId(), null, new Result<>()));
        assertTrue(bob.push(5, new CalleeAckMessage()).isAgree());
    }

    @Test
    public void onlyOneAudioSessionAtATime() throws Exception {
        Peer bob = new Peer(server, "bob");
        Peer carol = new Peer(server, "carol");
        String id = call("bob", AUDIO);
        List<RTSCalleeAckEvent> acks = new CopyOnWriteArrayList<>();
        rts.observeCalleeAckNotification(id, into(acks), true);
        bob.request(new AckSessionRequest(bob.push(3, new IncomingMessage()).getChannelId(), true), null);
        Harness.await(() -> !acks.isEmpty());

        // The refusal comes at once, as a null id.
        assertNull(rts.start("carol", AUDIO, null, null, new Result<>()));
        assertNotNull(rts.start("carol", DATA, null, null, new Result<>()));
        RTSData second = callAlice(carol, Arrays.asList((byte) 1, (byte) 2), new StartMessage());
        Result<Boolean> refused = new Result<>();
        assertFalse(rts.accept(second.getLocalSessionId(), null, refused));
        // accept returns false, and the callback reports the failure with code -1.
        assertEquals(Integer.valueOf(-1), refused.code);
        // Closing the audio call still hangs up bob.
        rts.close(id, null);
        assertNotNull(bob.push(9, new PeerHangUpMessage()));
    }
}
