package com.vivo.unionsdk;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the jump pages (by package and jump type) that are open, so a page such as the freeze page
 * (1005) is not opened twice. The page's host reports it with onPageOpened and onPageClosed.
 */
public class JumpPageManager {
    private static final JumpPageManager instance = new JumpPageManager();
    /**
     * Guarded by this object's lock.
     */
    private final Set<String> openPages = new HashSet<String>();

    public static JumpPageManager getInstance() {
        return instance;
    }

    public synchronized boolean hasPage(String pkgName, int jumpType) {
        return openPages.contains(key(pkgName, jumpType));
    }

    public synchronized void onPageOpened(String pkgName, int jumpType) {
        openPages.add(key(pkgName, jumpType));
    }

    public synchronized void onPageClosed(String pkgName, int jumpType) {
        openPages.remove(key(pkgName, jumpType));
    }

    private static String key(String pkgName, int jumpType) {
        // For example, package "com.game" and type 1005 give "com.game#1005".
        return pkgName + "#" + jumpType;
    }
}
