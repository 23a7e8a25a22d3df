/*
 * Tests that a network drop and return makes the data tunnel reconnect exactly 2000 ms later,
 * without the relay seeing alice leave or join again. The test builds an accepted DATA call with
 * bob on the relay, toggles connectivity through broadcasts, and steps the Robolectric main looper
 * in milliseconds to pin down the timing. It then checks that data flows both ways over the
 * rebuilt tunnel and that the recorded channel states hold exactly one extra connect.
 */
package com.netease.nimlib.rts;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.nimlib.rts.protocol.packet.response.session.IncomingMessage;
import com.netease.nimlib.sdk.rts.RTSManager;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSTunData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import harness.ChannelEvents;
import harness.Harness;
import harness.Peer;
import server.Server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkReconnectTest {

    @Test
    public void aNetworkChangeLogsTheDataTunnelInAgainTwoSecondsLater() throws Exception {
        Server server = Harness.startAndLogin("alice");
        ChannelEvents states = new ChannelEvents();
        Peer bob = new Peer(server, "bob");
        IncomingMessage call = new IncomingMessage();
        RTSManager rts = RTSManager.getInstance();
        // acceptedCall fills the empty IncomingMessage with the invitation alice received. The
        // uids and tunnel configs used below are read from it.
        String id = RtsTunnelTest.acceptedCall(rts, bob, Collections.singletonList(RTSTunnelType.DATA), states, call);
        List<RTSTunData> received = new CopyOnWriteArrayList<>();
        rts.observeReceiveData(id, received::add, true);
        long aliceUid = call.getAccountUids().get("alice");
        // Bob joins the relay at the first turn address of the first tunnel config, using the
        // call's channel and peer ids.
        bob.joinRelay(call.getTunnelConfigs().get(0).getTurnAddrs().get(0), call.getChannelId(), call.getPeerId());
        // The first frame of type 4 that bob receives carries alice's uid in its second slot,
        // which shows alice's tunnel reached the relay.
        assertEquals(aliceUid, bob.relayFrame(4)[1]);
        Harness.await(() -> states.has("join DATA bob"));

        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // Clearing the active network and broadcasting the change, then restoring it and
        // broadcasting again, simulates a drop and a return. Idling after the first broadcast lets
        // the receiver handle it before the network comes back.
        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        shadowOf(manager).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Advancing 1999 ms must not trigger the reconnect, so only the original connect has been
        // recorded so far.
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        assertEquals(1, states.count("connect DATA 200"));
        // The last millisecond reaches 2000 ms and starts the reconnect. The connect completes
        // asynchronously, so the test waits for the second record.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        Harness.await(() -> states.count("connect DATA 200") == 2);

        // Data sent after the reconnect must arrive at bob's relay end, with its payload in the
        // third slot of the frame.
        assertTrue(rts.sendData(new RTSTunData(id, "bob", "hi".getBytes(), 2)));
        assertArrayEquals("hi".getBytes(), (byte[]) bob.relayFrame(2)[2]);
        bob.sendData(aliceUid, "yo".getBytes());
        Harness.await(() -> !received.isEmpty());
        assertEquals("bob", received.get(0).getAccount());
        // Bob's relay saw no further frame types, so the reconnect did not make alice leave and
        // rejoin the channel.
        assertEquals("no leave or join of alice", Collections.emptyList(), bob.relayFrameTypes());
        // The full state log allows exactly one extra connect after the join, with no second
        // established or join entry.
        assertEquals(Arrays.asList("connect DATA 200", "established DATA", "join DATA bob", "connect DATA 200"), states.lines);
        rts.close(id, null);
        server.close();
    }
}
