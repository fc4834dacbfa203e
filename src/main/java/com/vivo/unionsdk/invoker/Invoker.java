package com.vivo.unionsdk.invoker;

/**
 * The game's link to the host service, as InvokerHelper hands it out.
 */
public interface Invoker {

    /** True while the host service is bound. */
    boolean isConnected();
}
