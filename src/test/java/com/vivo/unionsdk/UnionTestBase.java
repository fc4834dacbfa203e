package com.vivo.unionsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;



import com.vivo.plugin.aidl.LoginAccInfoService;
import com.vivo.unionsdk.client.DispatchClient;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.dynamic.client.hook.PluginActivity;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.UnionWebServices;

/**
 * Base of the union SDK tests: every SDK static (singletons, holders, empty registries) back to its
 * first value before each test, the web services stand-in routed, and helpers to install the host
 * service stand-in and to wait for the SDK's threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnionTestBase {
    /**
     * Filled the first time reset() sees a field. The Class.forName in collect() has already run
     * the static initialisers by then, so the stored value is the one each static had after class
     * init.
     */
    private static final Map<Field, Object> FIRST_VALUES = new HashMap<>();
    /**
     * Null until the first test runs, then kept for every later test in this JVM. The class scan
     * happens only once.
     */
    private static List<Class<?>> sdkClasses;

    protected Application app;
    protected UnionWebServices web;
    protected LoginAccInfoService host;
    protected DispatchClient client;
    protected Activity game;

    /** What the game's callbacks heard, in order. */
    protected final List<String> got = new CopyOnWriteArrayList<>();
    protected final VivoAccountCallback account = new VivoAccountCallback() {
        public void onVivoAccountLogin(String name, String openId, String authToken) {
            got.add("login " + name + " " + openId + " " + authToken);
        }

        public void onVivoAccountLogout(int code) {
            got.add("logout " + code);
        }

        public void onVivoAccountLoginCancel() {
            got.add("cancel");
        }
    };
    protected final VivoPayCallback pay = (code, info) ->
            got.add("pay " + code + " " + info.getCpOrderNumber() + " " + info.getTransNo());
    protected final VivoExitCallback exit = new VivoExitCallback() {
        public void onExitCancel() {
            got.add("exit cancel");
        }

        public void onExitConfirm() {
            got.add("exit confirm");
        }
    };

    @Before
    public void resetSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (sdkClasses == null) {
            sdkClasses = new ArrayList<>();
            // Five parents up from com/vivo/unionsdk/manager/UnionManager.class is the
            // class-output root (manager, unionsdk, vivo, com, root). If UnionManager moves to
            // another package, this count must change with it.
            File classes = new File(UnionTestBase.class.getResource("/com/vivo/unionsdk/manager/UnionManager.class")
                    .toURI()).getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
            // Only these two package trees are reset. Statics outside them keep their state from
            // test to test.
            for (String root : new String[] {"com/vivo/unionsdk", "com/vivo/sdkplugin"}) {
                collect(new File(classes, root), root.replace('/', '.'));
            }
        }
        for (Class<?> type : sdkClasses) {
            for (Field field : type.getDeclaredFields()) {
                reset(field);
            }
        }
        // Comes after the reset, which would otherwise return any SDK static that install sets to
        // its first value.
        web = new UnionWebServices().install();
    }

    private static void collect(File dir, String pkg) {
        // A missing directory gives null here, so that root simply adds no classes.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                collect(file, pkg + "." + name);
            } else if (name.endsWith(".class")) {
                try {
                    // Drops the 6 characters of ".class", so "Foo$1.class" loads as "Foo$1".
                    // Nested and anonymous classes get reset as well.
                    sdkClasses.add(Class.forName(pkg + "." + name.substring(0, name.length() - 6)));
                } catch (Throwable ignored) {
                    // A class that can't load here keeps its state.
                }
            }
        }
    }

    private static void reset(Field field) throws Exception {
        int mods = field.getModifiers();
        // && binds tighter than ||. Skipped are instance fields, synthetic fields and primitive
        // constants; final object fields go on to the branches below.
        if (!Modifier.isStatic(mods) || field.isSynthetic() || field.getType().isPrimitive() && Modifier.isFinal(mods)) {
            return;
        }
        field.setAccessible(true);
        Object value = field.get(null);
        // A non-final static is put back to its first value on every call.
        if (!Modifier.isFinal(mods)) {
            if (!FIRST_VALUES.containsKey(field)) {
                FIRST_VALUES.put(field, value);
            }
            field.set(null, FIRST_VALUES.get(field));
        } else if (value instanceof Collection || value instanceof Map) {
            if (!FIRST_VALUES.containsKey(field)) {
                FIRST_VALUES.put(field, value instanceof Map ? ((Map<?, ?>) value).isEmpty() : ((Collection<?>) value).isEmpty());
            }
            if (Boolean.TRUE.equals(FIRST_VALUES.get(field))) {
                if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else {
                    ((Collection<?>) value).clear();
                }
            }
        } else if (value != null && value.getClass().getName().startsWith("com.vivo.")
                && value.getClass() == field.getType() && !field.getType().isEnum()) {
            // A holder's final instance: its fields become those of a new instance.
            Constructor<?> constructor = value.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object fresh = constructor.newInstance();
            // Walks up to Object so inherited instance fields are reset too, not just those
            // declared on the holder's own class.
            for (Class<?> c = value.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(value, f.get(fresh));
                    }
                }
            }
        }
    }

    /** Installs the host service app with this version code and lets the SDK bind it. */
    protected LoginAccInfoService installHost(long versionCode) {
        return installHost(app, versionCode);
    }

    /** The same for a run outside these tests (the examples). */
    public static LoginAccInfoService installHost(Application app, long versionCode) {
        LoginAccInfoService host = new LoginAccInfoService();
        PackageInfo info = new PackageInfo();
        // The package name comes from the component, so the bind below matches the installed
        // package.
        info.packageName = LoginAccInfoService.COMPONENT.getPackageName();
        info.setLongVersionCode(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app).setComponentNameAndServiceForBindService(LoginAccInfoService.COMPONENT, host.onBind(null));
        return host;
    }

    /** Remote mode: the host at this version, the SDK initialised for app1 (bound if waitForHost), the game's page up. */
    protected void initRemote(long hostVersion, boolean waitForHost) {
        host = installHost(hostVersion);
        client = new DispatchClient();
        client.initSdk(app, "app1", new HashMap<>(), null, null);
        // With false, the bind is left pending until the next idle(). Tests use this to see the
        // SDK before the host is ready.
        if (waitForHost) {
            idle();
        }
        game = startActivity();
    }

    /** Local mode: the SDK initialised for appid1 and switched to local, the game's page up. */
    protected void initLocal() {
        client = new DispatchClient();
        client.initSdk(app, "appid1", new HashMap<>(), null, null);
        client.switchToLocal();
        game = startActivity();
    }

    /** The reports sent with this key, oldest first. */
    protected List<UnionWebServices.Request> reports(String key) {
        List<UnionWebServices.Request> found = new ArrayList<>();
        for (UnionWebServices.Request request : web.requestsTo("/union/report")) {
            if (key.equals(request.params.get("key"))) {
                found.add(request);
            }
        }
        return found;
    }

    /** The codes of the commands the host received, oldest first. */
    protected List<Integer> codesSent() {
        List<Integer> codes = new ArrayList<>();
        for (LoginAccInfoService.Received command : host.commands) {
            codes.add(command.code);
        }
        return codes;
    }

    protected Activity startActivity() {
        // setup() drives the activity through create, start and resume.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Starts the SDK page the activity opened last: the link's intent must resolve to PluginActivity
     * through the manifest.
     */
    protected ActivityController<PluginActivity> openPage(Activity from) {
        // getNextStartedActivity consumes the intent, so each call opens the next page the
        // activity started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(PluginActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(PluginActivity.class, intent).setup();
    }

    /** The WebView of a web page (WebActivity) shown in PluginActivity. */
    protected static WebView webView(Activity page) {
        ViewGroup content = page.findViewById(android.R.id.content);
        // Assumes the page's layout is content, then a ViewGroup, then the WebView as its first
        // child.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** Plays the web page: calls a method of the JS interface "AppWebClient" the page was given. */
    protected static Object js(Activity page, String method, Object... args) throws Exception {
        Object bridge = shadowOf(webView(page)).getJavascriptInterface("AppWebClient");
        // Takes the first public method with this name and arity. Boxed arguments such as 0 are
        // unboxed by invoke.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** Runs the main thread's due work and what is posted in the next 500 ms. */
    protected void idle() {
        // Advances the looper's clock by 500 ms, not real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Lets the main thread and the SDK's worker threads run until the condition holds (5 s at most). */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms real sleep, about 5 s. Each round also moves the main looper
        // 500 ms ahead.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // One last idle, so the assertion sees whatever the final round posted.
        idle();
        org.junit.Assert.assertTrue("condition not reached", condition.getAsBoolean());
    }
}
