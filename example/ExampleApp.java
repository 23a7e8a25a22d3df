/*
 * Initialises the IM client from system properties, prints the loaded plug-ins, then logs one
 * account in and fails unless the login callback reports success within ten seconds. The anonymous
 * RequestCallback writes its outcome into a shared one-element array, and the wait loop pumps the
 * Robolectric main looper until that slot changes or the deadline passes.
 */
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/**
 * The app's part: under Robolectric it initialises the host stand-in with the application, an app
 * key, and the server address and account from the system properties im.server and im.account
 * (and im.appKey), then reports the loaded plug-ins and the login. The README shows the command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        String server = System.getProperty("im.server");
        final String account = System.getProperty("im.account");
        NIMClient.init(RuntimeEnvironment.getApplication(), System.getProperty("im.appKey", "example-app"), server);
        for (String plugin : NIMClient.getLoadedPlugins()) {
            System.out.println("loaded plugin " + plugin);
        }
        // Slot 0 means no answer yet. Success stores 200, an exception stores -1 and a failure
        // stores its code, so a failure code of 0 would look like no answer and wait out the full
        // deadline.
        final int[] result = {0};
        NIMClient.login(account).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                result[0] = 200;
            }

            @Override
            public void onFailed(int code) {
                result[0] = code;
            }

            @Override
            public void onException(Throwable exception) {
                result[0] = -1;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        // Callbacks posted to the main looper run only when it is idled, so each pass drains it
        // and then sleeps 10 ms before checking again.
        while (result[0] == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        System.out.println(result[0] == 200 ? "logged in as " + account + " at " + server
                : "login failed, code " + result[0]);
        // A timeout leaves 0 in the slot, so it also fails here.
        assertEquals(200, result[0]);
    }
}
