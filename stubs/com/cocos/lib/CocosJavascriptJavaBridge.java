// Stand-in for the Cocos engine's JS bridge: keeps each script it is handed, so a run can read what
// the game's JS received.
package com.cocos.lib;

import java.util.ArrayList;
import java.util.List;

public class CocosJavascriptJavaBridge {
    private static final List<String> sScripts = new ArrayList<>();

    public static synchronized void evalString(String script) {
        // Only stores the script; Cocos would run it in its JS engine.
        sScripts.add(script);
    }

    /** The scripts received since the last call, oldest first. */
    public static synchronized List<String> takeScripts() {
        List<String> scripts = new ArrayList<>(sScripts);
        sScripts.clear();
        return scripts;
    }
}
