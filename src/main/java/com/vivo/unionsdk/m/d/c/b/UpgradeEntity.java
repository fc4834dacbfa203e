/*
 * Holds the parsed update-check reply; needUpdate stays true unless the parser clears it.
 */
package com.vivo.unionsdk.m.d.c.b;

import com.vivo.unionsdk.net.DataResult;

public class UpgradeEntity extends DataResult {
    public boolean needUpdate = true;
    public String versionName;
    public int version; //用作VersionCode
    public String downloadUrl;
    public String fileMd5;
}
