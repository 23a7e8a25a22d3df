package com.netease.nimlib.rts;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.nimlib.rts.protocol.packet.response.session.IncomingMessage;
import com.netease.nimlib.sdk.rts.RTSManager;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import harness.ChannelEvents;
import harness.Harness;
import harness.Peer;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkReconnectTest {

    @Test
    public void aNetworkChangeLogsTheDataTunnelInAgainTwoSecondsLater() throws Exception {
        Server server = Harness.startAndLogin("alice");
        ChannelEvents states = new ChannelEvents();
        String id = RtsTunnelTest.acceptedCall(RTSManager.getInstance(), new Peer(server, "bob"),
                Collections.singletonList(RTSTunnelType.DATA), states, new IncomingMessage());
        Harness.await(() -> states.has("connect DATA 200"));

        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        shadowOf(manager).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        assertEquals(1, states.count("connect DATA 200"));
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        Harness.await(() -> states.count("connect DATA 200") == 2);
        RTSManager.getInstance().close(id, null);
        server.close();
    }
}
