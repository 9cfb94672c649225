// Stand-in for the com.gta push wrapper's PushManager: keeps whether push is on, the bound user and the callbacks.
package com.gta.utils.thirdParty.jPush;

public class PushManager {

    public interface Callback {
        void onReceive(String type, int code, String msg, String topic);
    }

    private static final PushManager instance = new PushManager();

    private boolean initialized;
    private boolean enabled;
    private String boundUser;
    /**
     * This stub only stores both callbacks and never invokes them, so no message or push ever
     * reaches the app.
     */
    private Callback messageCallback;
    private Callback pushCallback;

    public static PushManager getInstance() {
        return instance;
    }

    public synchronized void init() {
        initialized = true;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** null unbinds. */
    public synchronized void bindUser(String userName) {
        boundUser = userName;
    }

    public synchronized void setMessageCallback(Callback callback) {
        messageCallback = callback;
    }

    public synchronized void setPushCallback(Callback callback) {
        pushCallback = callback;
    }
}
