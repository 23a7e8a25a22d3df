/*
 * Exercises RTSManager2 named sessions in one long test. alice creates and joins "room1", bob and
 * carol join through raw Peer requests and the relay, and data and control commands pass among all
 * three before bob and alice leave. Observers are registered by session name, one of them after
 * the join, and every one must hear the channel states. Counting connectivity broadcast receivers
 * shows that the library registers one only while it is joined.
 */
package com.netease.nimlib.rts;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.netease.nimlib.rts.protocol.packet.response.session.ControlMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.DataMessage;
import com.netease.nimlib.rts.protocol.request.core.session.ControlCommandRequest;
import com.netease.nimlib.rts.protocol.request.core.session.JoinSession2Request;
import com.netease.nimlib.sdk.rts.RTSManager2;
import com.netease.nimlib.sdk.rts.model.RTSControlEvent;
import com.netease.nimlib.sdk.rts.model.RTSData;
import com.netease.nimlib.sdk.rts.model.RTSTunData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import harness.ChannelEvents;
import harness.Harness;
import harness.Harness.Result;
import harness.Peer;
import server.Server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A named session of alice (this library) with bob and carol (plain connections and relay members). */
@RunWith(RobolectricTestRunner.class)
public class RtsMultiTest {

    /**
     * Joins room1 through the server, then enters the relay at the first turn address with the
     * channel id and the uid that the reply maps to this account. joined is filled so the caller
     * can read the uid map.
     */
    private static Peer member(Server server, String account, DataMessage joined) throws Exception {
        Peer peer = new Peer(server, account);
        assertEquals(200, peer.request(new JoinSession2Request("room1"), joined).code);
        peer.joinRelay(joined.getTunnelConfig().getTurnAddrs().get(0), joined.getChannelId(),
                joined.getAccountUids().get(account));
        return peer;
    }

    /**
     * Counts the receivers whose filter has CONNECTIVITY_ACTION, from Robolectric's record of the
     * application's registered receivers.
     */
    private static int connectivityReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            IntentFilter filter = wrapper.getIntentFilter();
            count += filter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void createJoinExchangeDataAndControlThenLeave() throws Exception {
        Server server = Harness.startAndLogin("alice");
        RTSManager2 rts = RTSManager2.getInstance();
        Result<Void> created = new Result<>();
        rts.createSession("room1", "whiteboard", created);
        Harness.await(created::isDone);
        assertTrue(created.succeeded());
        Result<Void> again = new Result<>();
        // Creating a name that is taken fails with 417, and joining an unknown name fails with
        // 404; neither registers a receiver.
        rts.createSession("room1", "other", again);
        Harness.await(again::isDone);
        assertEquals(Integer.valueOf(417), again.code);
        Result<RTSData> unknown = new Result<>();
        rts.joinSession("room9", false, unknown);
        Harness.await(unknown::isDone);
        assertEquals(Integer.valueOf(404), unknown.code);
        assertEquals(0, connectivityReceivers());

        // observers registered before the join
        ChannelEvents states = new ChannelEvents();
        List<RTSTunData> received = new CopyOnWriteArrayList<>();
        List<RTSControlEvent> controls = new CopyOnWriteArrayList<>();
        rts.observeChannelState("room1", states, true);
        rts.observeReceiveData("room1", received::add, true);
        rts.observeControlNotification("room1", controls::add, true);
        Result<RTSData> joined = new Result<>();
        assertTrue(rts.joinSession("room1", false, joined));
        // Registered after joinSession returned but before the wait, and it still gets the full
        // connect and established lines.
        ChannelEvents second = new ChannelEvents();
        rts.observeChannelState("room1", second, true);
        Harness.await(joined::isDone);
        assertTrue(joined.toString(), joined.succeeded());
        assertEquals("whiteboard", joined.value.getExtra());
        Harness.await(() -> states.has("established DATA"));
        assertEquals("every observer hears it", Arrays.asList("connect DATA 200", "established DATA"), second.lines);
        // Exactly one receiver while alice is joined.
        assertEquals(1, connectivityReceivers());

        DataMessage bobJoined = new DataMessage();
        Peer bob = member(server, "bob", bobJoined);
        DataMessage carolJoined = new DataMessage();
        Peer carol = member(server, "carol", carolJoined);
        // bob's join reply maps every member's account to a uid, alice's included.
        long aliceUid = bobJoined.getAccountUids().get("alice");

        // alice sends to all; bob and carol joined after her, so they know her account
        assertTrue(rts.sendData(new RTSTunData("room1", null, "hi".getBytes(), 2)));
        // Element 1 of a relay frame is the sender's uid and element 2 is the payload.
        assertEquals(aliceUid, bob.relayFrame(2)[1]);
        assertArrayEquals("hi".getBytes(), (byte[]) carol.relayFrame(2)[2]);

        // alice learns bob's and carol's accounts through the account query
        for (String account : new String[]{"bob", "carol"}) {
            Peer sender = account.equals("bob") ? bob : carol;
            Harness.await(() -> {
                sender.sendData(aliceUid, account.getBytes());
                ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
                for (RTSTunData data : received) {
                    if (account.equals(data.getAccount())) {
                        assertArrayEquals(account.getBytes(), data.getData());
                        return true;
                    }
                }
                return false;
            });
        }
        // A named account sends to carol alone.
        assertTrue(rts.sendData(new RTSTunData("room1", "carol", "c".getBytes(), 1)));
        assertArrayEquals("c".getBytes(), (byte[]) carol.relayFrame(2)[2]);

        assertTrue(rts.sendControlCommand("room1", "clear", null));
        assertEquals("clear", bob.push(11, new ControlMessage()).getControlExtra());
        assertEquals("alice", carol.push(11, new ControlMessage()).getAccount());
        // carol's command reaches alice's observer and is passed on to bob as well.
        carol.request(new ControlCommandRequest(carolJoined.getChannelId(), (byte) 0, "undo"), null);
        Harness.await(() -> !controls.isEmpty());
        assertEquals("undo", controls.get(0).getCommandInfo());
        assertEquals("undo", bob.push(11, new ControlMessage()).getControlExtra());

        bob.leaveRelay();
        Harness.await(() -> states.has("leave DATA bob"));
        Result<Void> left = new Result<>();
        // After alice leaves, carol gets leave frames carrying bob's uid and then alice's, the
        // receiver is gone, and a second leave returns false.
        assertTrue(rts.leaveSession("room1", left));
        assertTrue(left.succeeded());
        assertEquals(bobJoined.getAccountUids().get("bob"), carol.relayFrame(5)[1]);
        assertEquals(aliceUid, carol.relayFrame(5)[1]);
        assertEquals(0, connectivityReceivers());
        assertFalse(rts.leaveSession("room1", null));
        server.close();
    }
}
