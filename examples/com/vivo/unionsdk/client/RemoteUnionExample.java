// The union SDK in remote mode, as a game calls it: DispatchClient initialised with an app id, an
// account callback registered, a login, a pay and an exit, each printing what the game's callback
// received. The host service app is played by its stand-in (the signed-in account and the user's
// pay and exit choices are set below); the union web services by theirs.
package com.vivo.unionsdk.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.vivo.plugin.aidl.LoginAccInfoService;
import com.vivo.unionsdk.UnionTestBase;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.UnionWebServices;

@RunWith(RobolectricTestRunner.class)
public class RemoteUnionExample {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(RemoteUnionExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        new UnionWebServices().install();
        // The host service app, installed (version 2000) and bound when the SDK asks for it.
        LoginAccInfoService host = UnionTestBase.installHost(app, 2000);
        // These set what the host answers: the account a login returns, and the user's choices at
        // pay and exit.
        host.openId = "open-id-1";
        host.authToken = "token-1";
        host.payChoice = 0;
        host.exitConfirm = true;

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DispatchClient client = new DispatchClient();
        client.initSdk(app, "app-id-1", null, null, null);
        client.registerAccountCallback(game, new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String name, String openId, String authToken) {
                System.out.println("account callback: login " + name + ", " + openId + ", " + authToken);
            }

            @Override
            public void onVivoAccountLogout(int code) {
                System.out.println("account callback: logout " + code);
            }

            @Override
            public void onVivoAccountLoginCancel() {
                System.out.println("account callback: login cancelled");
            }
        });
        // Registration with the host finishes on the main looper, so the host's list is read only
        // after idling.
        idle();
        System.out.println("host registrations: " + host.registrations);

        client.login(game);
        idle();

        VivoPayInfo order = new VivoPayInfo.Builder().setAppId("app-id-1").setCpOrderNo("order-1")
                .setProductName("Coins").setOrderAmount("600").build();
        client.payV2(game, order, (code, result) -> System.out.println("pay callback: " + code + ", " + result));
        idle();

        client.exit(game, new VivoExitCallback() {
            @Override
            public void onExitCancel() {
                System.out.println("exit callback: cancel");
            }

            @Override
            public void onExitConfirm() {
                System.out.println("exit callback: confirm");
            }
        });
        idle();
    }

    private static void idle() {
        // Runs tasks posted up to 500 ms ahead on the looper clock; an answer delayed longer would
        // print under a later step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
