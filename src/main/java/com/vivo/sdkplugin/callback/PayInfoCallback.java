/*
 * Receives one assembled pay-info object through its single callback method.
 */
package com.vivo.sdkplugin.callback;

import com.vivo.unionsdk.open.VivoPayInfo;

public interface PayInfoCallback {
    void onPayInfo(VivoPayInfo payInfo);
}
