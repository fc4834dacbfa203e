package com.vivo.unionsdk.open;

/**
 * onSecretaryEnable's status explains a false enable; its listed reasons are 1, 2 and 4.
 */
public interface SecretaryHandler {
    /**
     * @param status why it is disabled: 1 not ready, 2 not supported, 4 local mode
     */
    void onSecretaryEnable(boolean enable, int status);

    void onMessageCountChanged(int unreadCount);
}
