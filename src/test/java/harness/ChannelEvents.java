/*
 * Turns each channel-state callback into a text line, kept in arrival order in a copy-on-write
 * list so tests can wait on has while callbacks append. The session and channel ids are left out
 * of every line, connect lines show only the version argument, and network-status changes are not
 * recorded.
 */
package harness;

import com.netease.nimlib.sdk.rts.RTSChannelStateObserver;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records channel-state callbacks as lines such as "connect DATA 200" or "join DATA bob". */
public final class ChannelEvents implements RTSChannelStateObserver {
    public final List<String> lines = new CopyOnWriteArrayList<>();

    public boolean has(String line) {
        return lines.contains(line);
    }

    /**
     * Counts lines that exactly equal the one given.
     */
    public int count(String line) {
        int count = 0;
        for (String each : lines) {
            count += each.equals(line) ? 1 : 0;
        }
        return count;
    }

    @Override
    public void onConnectResult(String id, RTSTunnelType type, long channelId, int version, String info) {
        lines.add("connect " + type + " " + version);
    }

    @Override
    public void onChannelEstablished(String id, RTSTunnelType type) {
        lines.add("established " + type);
    }

    @Override
    public void onUserJoin(String id, RTSTunnelType type, String account) {
        lines.add("join " + type + " " + account);
    }

    @Override
    public void onUserLeave(String id, RTSTunnelType type, String account, int reason) {
        lines.add("leave " + type + " " + account);
    }

    @Override
    public void onDisconnectServer(String id, RTSTunnelType type) {
        lines.add("disconnect " + type);
    }

    @Override
    public void onError(String id, RTSTunnelType type, int error) {
        lines.add("error " + type + " " + error);
    }

    @Override
    public void onNetworkStatusChange(String id, RTSTunnelType type, int status) {
    }
}
