package com.ae.i.k.t.a.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ae.i.k.t.a.listener.DrawFeedAdListenerWrapper;
import com.ae.i.k.t.a.listener.FeedAdListenerWrapper;
import com.ae.i.k.t.a.listener.FullScreenVideoAdListenerWrapper;
import com.ae.i.k.t.a.listener.NativeAdListenerWrapper;
import com.ae.i.k.t.a.listener.NativeExpressAdListenerWrapper;
import com.ae.i.k.t.a.listener.RewardVideoAdListenerWrapper;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd.AdInteractionListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd.ExpressAdInteractionListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.vivo.mobilead.util.ReportUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class AdWrappersTest {

    /** Plays an ad or a caller's listener: logs each call with the reports made before it. */
    static class Recorder implements InvocationHandler {
        final List<String> calls = new ArrayList<>();
        final Map<String, Object[]> args = new HashMap<>();

        <T> T as(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] callArgs) {
            calls.add(method.getName() + " " + Arrays.toString(callArgs) + " " + ReportUtil.takeReports());
            args.put(method.getName(), callArgs);
            return method.getReturnType() == int.class ? 7 : null;
        }
    }

    @Before
    public void clearReports() {
        ReportUtil.takeReports();
    }

    @Test
    public void eachListenerWrapperReportsTheResponseAndHandsOnWrappedAdsAndErrors() throws Exception {
        check(DrawFeedAdListenerWrapper.class, TTAdNative.DrawFeedAdListener.class, TTDrawFeedAd.class, DrawFeedAdWrapper.class);
        check(FeedAdListenerWrapper.class, TTAdNative.FeedAdListener.class, TTFeedAd.class, FeedAdWrapper.class);
        check(FullScreenVideoAdListenerWrapper.class, TTAdNative.FullScreenVideoAdListener.class,
                TTFullScreenVideoAd.class, FullScreenVideoAdWrapper.class);
        check(NativeAdListenerWrapper.class, TTAdNative.NativeAdListener.class, TTNativeAd.class, NativeAdWrapper.class);
        check(NativeExpressAdListenerWrapper.class, TTAdNative.NativeExpressAdListener.class,
                TTNativeExpressAd.class, NativeExpressAdWrapper.class);
        check(RewardVideoAdListenerWrapper.class, TTAdNative.RewardVideoAdListener.class,
                TTRewardVideoAd.class, RewardVideoAdWrapper.class);
    }

    /** Calls each method of the listener on its wrapper, as the ad network would. */
    private static void check(Class<?> wrapperType, Class<?> listenerType, Class<?> adType, Class<?> wrappedType)
            throws Exception {
        Recorder caller = new Recorder();
        Object wrapper = wrapperType.getConstructor(listenerType, String.class, int.class)
                .newInstance(caller.as(listenerType), "pos", 5);
        Object ad = Proxy.newProxyInstance(adType.getClassLoader(), new Class<?>[]{adType}, (p, m, a) -> null);
        for (Method method : listenerType.getMethods()) {
            String name = method.getName();
            Class<?>[] params = method.getParameterTypes();
            List<Object[]> calls = params.length == 2 ? List.<Object[]>of(new Object[]{3, "no fill"})
                    : params.length == 0 ? List.<Object[]>of(new Object[0])
                    : params[0] == List.class ? List.of(new Object[]{Arrays.asList(ad, null)}, new Object[]{null},
                            new Object[]{List.of()})
                    : List.of(new Object[]{ad}, new Object[]{null});
            for (Object[] args : calls) {
                method.invoke(wrapper, args);
                String call = caller.calls.get(caller.calls.size() - 1);
                // Only a load is a response, and it is reported before the caller hears of it.
                assertTrue(wrapperType + " " + call, call.startsWith(name + " ")
                        && call.endsWith(name.endsWith("Load") ? " [response pos 5]" : " []"));
                Object got = params.length == 0 ? null : caller.args.get(name)[0];
                if (params.length == 2) {
                    assertEquals(call, "onError [3, no fill] []");
                } else if (params.length == 1 && params[0] == List.class) {
                    List<?> list = (List<?>) got;
                    assertEquals(args[0] == null ? 0 : ((List<?>) args[0]).size(), list.size());
                    if (!list.isEmpty()) {
                        assertWraps(wrappedType, ad, list.get(0));
                        assertNull(list.get(1));
                    }
                } else if (params.length == 1) {
                    if (args[0] == null) {
                        assertNull(got);
                    } else {
                        assertWraps(wrappedType, ad, got);
                    }
                }
            }
        }
    }

    private static void assertWraps(Class<?> wrappedType, Object ad, Object got) {
        assertSame(wrappedType, got.getClass());
        AdWrapperBase<?> wrapper = (AdWrapperBase<?>) got;
        assertSame(ad, wrapper.ad);
        assertEquals(Arrays.asList("pos", 5), Arrays.asList(wrapper.providerId, wrapper.adType));
    }

    @Test
    public void expressAdReportsClickAndShowFirstForwardsDismissOnlyToAnAdInteractionListenerAndPassesTheRestOn()
            throws Exception {
        Recorder ad = new Recorder();
        NativeExpressAdWrapper wrapper = new NativeExpressAdWrapper(ad.as(TTNativeExpressAd.class), "pos", 5);
        AdInteractionListener adapter = (AdInteractionListener) ad.args.get("setExpressInteractionListener")[0];

        Recorder caller = new Recorder();
        wrapper.setExpressInteractionListener(caller.as(ExpressAdInteractionListener.class));
        adapter.onAdClicked(null, 1);
        adapter.onAdShow(null, 2);
        adapter.onRenderFail(null, "bad", 4);
        adapter.onRenderSuccess(null, 3f, 4f);
        adapter.onAdDismiss();
        assertEquals(Arrays.asList("onAdClicked [null, 1] [click pos 5]", "onAdShow [null, 2] [exposure pos 5]",
                "onRenderFail [null, bad, 4] []", "onRenderSuccess [null, 3.0, 4.0] []"), caller.calls);

        Recorder dismissing = new Recorder();
        wrapper.setExpressInteractionListener(dismissing.as(AdInteractionListener.class));
        adapter.onAdDismiss();
        assertEquals(Arrays.asList("onAdDismiss null []"), dismissing.calls);

        List<String> expected = new ArrayList<>();
        ad.calls.clear();
        for (Method method : TTNativeExpressAd.class.getMethods()) {
            if (method.getName().equals("setExpressInteractionListener")) {
                continue;
            }
            Object[] args = Arrays.stream(method.getParameterTypes())
                    .map(t -> t == int.class ? 9 : t == boolean.class ? true : t == String.class ? "tag" : null)
                    .toArray();
            Object result = method.invoke(wrapper, args);
            assertEquals(method.getName(), method.getReturnType() == int.class ? 7 : null, result);
            expected.add(method.getName() + " " + (args.length == 0 ? "null" : Arrays.toString(args)) + " []");
        }
        assertEquals(expected, ad.calls);
    }

    @Test
    public void reportsAreMadeWithNoCallerListener() {
        Recorder ad = new Recorder();
        new NativeExpressAdWrapper(ad.as(TTNativeExpressAd.class), "pos", 5);
        AdInteractionListener adapter = (AdInteractionListener) ad.args.get("setExpressInteractionListener")[0];
        adapter.onAdClicked(null, 1);
        adapter.onAdShow(null, 1);
        adapter.onAdDismiss();
        new FeedAdListenerWrapper(null, "feed", 2).onFeedAdLoad(null);
        new RewardVideoAdListenerWrapper(null, "reward", 3).onRewardVideoAdLoad(null);
        assertEquals(Arrays.asList("click pos 5", "exposure pos 5", "response feed 2", "response reward 3"),
                ReportUtil.takeReports());
    }
}
