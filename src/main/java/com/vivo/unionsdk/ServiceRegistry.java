package com.vivo.unionsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Services the SDK keeps per package, by name. clear drops a package's services once the host
 * service is gone, so none of them is used afterwards.
 */
public class ServiceRegistry {
    private static final ServiceRegistry instance = new ServiceRegistry();
    private final Map<String, Map<String, Object>> services = new HashMap<String, Map<String, Object>>();

    public static ServiceRegistry getInstance() {
        return instance;
    }

    public synchronized void register(String pkgName, String name, Object service) {
        Map<String, Object> byName = services.get(pkgName);
        if (byName == null) {
            byName = new HashMap<String, Object>();
            services.put(pkgName, byName);
        }
        // A second service under the same name replaces the first.
        byName.put(name, service);
    }

    public synchronized Object get(String pkgName, String name) {
        Map<String, Object> byName = services.get(pkgName);
        // Null for an unknown package and for an unknown name alike.
        return byName == null ? null : byName.get(name);
    }

    public synchronized void clear(String pkgName) {
        services.remove(pkgName);
    }
}
