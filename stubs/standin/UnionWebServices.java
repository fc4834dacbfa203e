// Stand-in for the union web services (real-name check, config, reports, dynamic shortcuts and
// their icons, plug-in upgrade check and download, account-freeze state, order query). It answers
// each request from its parameters and from the state a run sets here, and records every request.
// install() routes https://*.example/ to it through HttpsRouter; nothing leaves the machine.
package standin;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UnionWebServices {

    /** One request as the service saw it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String host, String path, Map<String, String> params) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return method + " " + host + path + " " + params;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Open id to age of the users who passed the real-name check. */
    public final Map<String, Integer> authedAges = new ConcurrentHashMap<>();
    /** Values served by the config service (its "itemEntities" defaults to an empty list). */
    public final Map<String, String> config = new ConcurrentHashMap<>();
    /** Dynamic shortcut entries, each a JSON object as the shortcut parser reads it. */
    public final List<JSONObject> shortcuts = new CopyOnWriteArrayList<>();
    /** Orders by cp order number, each a JSON object with transNo, cpOrderNumber, productPrice, resultCode. */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** Open ids whose account is frozen. */
    public final List<String> frozenOpenIds = new CopyOnWriteArrayList<>();
    /** The newest plug-in on the upgrade service, or null for none. */
    public volatile JSONObject upgrade;
    /** Bytes served for any download path (plug-in apk, shortcut icon). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** When not 0, every request is answered with this HTTP status. */
    public volatile int failStatus;

    public UnionWebServices install() {
        HttpsRouter.install(this::answer);
        return this;
    }

    public void addOrder(String cpOrderNumber, String transNo, String productPrice, int resultCode) {
        JSONObject order = new JSONObject();
        try {
            order.put("cpOrderNumber", cpOrderNumber).put("transNo", transNo)
                    .put("productPrice", productPrice).put("resultCode", resultCode);
        } catch (Exception ignored) {
        }
        orders.put(cpOrderNumber, order);
    }

    /** The requests made to paths ending with this text, oldest first. */
    public List<Request> requestsTo(String pathEnd) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.endsWith(pathEnd)) {
                found.add(request);
            }
        }
        return found;
    }

    private Object[] answer(Object[] call) {
        try {
            URI uri = new URI((String) call[1]);
            Map<String, String> params = parseForm(uri.getRawQuery());
            params.putAll(parseForm(new String((byte[]) call[2], StandardCharsets.UTF_8)));
            Request request = new Request((String) call[0], uri.getHost(), uri.getPath(), params);
            requests.add(request);
            if (failStatus != 0) {
                return reply(failStatus, "");
            }
            byte[] file = files.get(request.path);
            if (file != null) {
                return new Object[] {200, file};
            }
            return reply(200, route(request).toString());
        } catch (Exception e) {
            return reply(500, String.valueOf(e));
        }
    }

    private Object route(Request request) throws Exception {
        String path = request.path;
        Map<String, String> params = request.params;
        if (path.endsWith("/realNameAuth/isAuthed")) {
            Integer age = authedAges.get(String.valueOf(params.get("openid")));
            return age == null ? ok().put("age", -1) : ok().put("age", age);
        }
        if (path.endsWith("/api/sdk/config")) {
            JSONObject data = new JSONObject(config);
            if (!data.has("itemEntities")) {
                data.put("itemEntities", "[]");
            }
            return ok().put("data", data);
        }
        if (path.endsWith("/union/report")) {
            return new JSONObject().put("respCode", 200).put("respMsg", "ok");
        }
        if (path.endsWith("/union/dynamicShortcuts")) {
            return ok().put("data", new JSONArray(shortcuts));
        }
        if (path.endsWith("/union/account/frozenState")) {
            boolean frozen = frozenOpenIds.contains(params.get("openid"));
            return ok().put("data", new JSONObject().put("frozen", frozen));
        }
        if (path.endsWith("/base/sdkUpdateCheck")) {
            JSONObject newest = upgrade;
            if (newest == null) {
                return new JSONObject().put("needUpdate", false);
            }
            long current = Long.parseLong(params.getOrDefault("version", "0"));
            return new JSONObject(newest.toString()).put("needUpdate", newest.optLong("version") > current);
        }
        if (path.endsWith("/order/queryOrders")) {
            JSONArray data = new JSONArray();
            String numbers = params.get("cpOrderNumbers");
            if (numbers == null) {
                for (JSONObject order : orders.values()) {
                    data.put(order);
                }
            } else {
                for (String number : numbers.split(",")) {
                    if (orders.containsKey(number)) {
                        data.put(orders.get(number));
                    }
                }
            }
            return ok().put("data", data);
        }
        return new JSONObject().put("stat", 404).put("msg", "unknown service " + path);
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("stat", 200);
    }

    private static Object[] reply(int code, String body) {
        return new Object[] {code, body.getBytes(StandardCharsets.UTF_8)};
    }

    private static Map<String, String> parseForm(String form) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }
}
