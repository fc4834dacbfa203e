package com.vivo.unionsdk.open.shared;

/**
 * Client policy marker shared with the host; the self-test checks that its name survives
 * shrinking.
 */
public interface IClientPolicy {
}
