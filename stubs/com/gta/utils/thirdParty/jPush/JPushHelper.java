// Stand-in for the com.gta push wrapper's JPushHelper: init and debug mode start nothing here; logout unbinds the user and turns push off.
package com.gta.utils.thirdParty.jPush;

import android.content.Context;

public class JPushHelper {

    private static final JPushHelper instance = new JPushHelper();

    public static JPushHelper getInstance() {
        return instance;
    }

    public void init(Context context, Class<?> launchActivity) {
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void logout() {
        PushManager.getInstance().bindUser(null);
        PushManager.getInstance().setEnabled(false);
    }
}
