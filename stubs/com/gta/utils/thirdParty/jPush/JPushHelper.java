// Stand-in for the com.gta push wrapper's JPushHelper: init keeps the context and the screen a notification opens; logout unbinds the user and turns push off.
package com.gta.utils.thirdParty.jPush;

import android.content.Context;

public class JPushHelper {

    private static final JPushHelper instance = new JPushHelper();

    private Context context;
    private Class<?> launchActivity;
    private boolean debugMode;

    public static JPushHelper getInstance() {
        return instance;
    }

    public synchronized void init(Context context, Class<?> launchActivity) {
        this.context = context.getApplicationContext();
        this.launchActivity = launchActivity;
    }

    public synchronized void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void logout() {
        PushManager.getInstance().bindUser(null);
        PushManager.getInstance().setEnabled(false);
    }
}
