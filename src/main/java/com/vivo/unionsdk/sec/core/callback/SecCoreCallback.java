/*
 * Base callback with empty start and end hooks for each check item; subclasses override whichever
 * hook they use.
 */
package com.vivo.unionsdk.sec.core.callback;

import com.vivo.unionsdk.sec.core.SecCore;

public abstract class SecCoreCallback {

    public void onCheckStart(SecCore.CheckItem item){

    }

    public void onCheckEnd(SecCore.CheckItem item){

    }

    public class CheckRecordWrapper{
        public CheckRecordWrapper(SecCore.CheckRecord checkRecord){

        }
    }

}
