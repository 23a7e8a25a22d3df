/*
 * Sets up tests by creating a Server on a free port, pointing NIMClient at it and logging in. It
 * also supplies await, which runs the Robolectric main looper until a condition holds, and Result,
 * a callback that stores whatever it receives.
 */
package harness;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.rts.RTSCallback;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import server.Server;

import static org.junit.Assert.assertTrue;

/** Starts the server stand-in on a free port, links the host stand-in to it and logs in. */
public final class Harness {

    public static Server startAndLogin(String account) throws Exception {
        // Port 0 lets the system pick the port, and getAddress passes the real address to
        // NIMClient.
        Server server = new Server(0, "stubs/server/documents.json");
        NIMClient.init(RuntimeEnvironment.getApplication(), "test-app", server.getAddress());
        Result<Void> login = new Result<>();
        NIMClient.login(account).setCallback(login);
        await(login::isDone);
        assertTrue("login", login.succeeded());
        return server;
    }

    /** Runs the main looper until the condition holds, for at most 10 s of real time. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Pumps queued main-looper work and then sleeps 5 ms so work from other threads can
        // arrive; the assertion fails the test once the 10 s deadline passes.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    /** A callback that keeps what it got. */
    public static class Result<T> implements RequestCallback<T>, RTSCallback<T> {
        public volatile T value;
        public volatile Integer code;
        public volatile Throwable exception;
        /**
         * Each callback writes its payload before done, and all fields are volatile, so a reader
         * that sees done also sees the value, code or exception.
         */
        private volatile boolean done;

        @Override
        public void onSuccess(T param) {
            value = param;
            done = true;
        }

        @Override
        public void onFailed(int code) {
            this.code = code;
            done = true;
        }

        @Override
        public void onException(Throwable exception) {
            this.exception = exception;
            done = true;
        }

        @Override
        public String toString() {
            return "value=" + value + ", code=" + code + ", exception=" + exception;
        }

        public boolean isDone() {
            return done;
        }

        public boolean succeeded() {
            // Success means done with neither a code nor an exception, so a null value from
            // onSuccess still counts.
            return done && code == null && exception == null;
        }
    }
}
