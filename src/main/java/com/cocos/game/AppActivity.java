package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;

import com.game.iesdk.SdkTool;

/** The game's host page: the launcher Activity whose JS bridge is SdkTool. */
public class AppActivity extends Activity {
    private static AppActivity sCurrentActivity;

    public static AppActivity getCurrentActivity() {
        return sCurrentActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sCurrentActivity = this;
        SdkTool.initAdsIfNeeded(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume, so when several instances exist the one in front is the current
        // one.
        sCurrentActivity = this;
        SdkTool.onHostActivityResume(this);
    }

    @Override
    protected void onDestroy() {
        SdkTool.onHostActivityDestroy(this);
        // Cleared only if still this instance, so destroying an older page keeps a newer current
        // one.
        if (sCurrentActivity == this) {
            sCurrentActivity = null;
        }
        super.onDestroy();
    }

    /** Ends the game: the page finishes and the process ends. */
    public void exitGame() {
        finishAffinity();
        Process.killProcess(Process.myPid());
    }
}
