/*
 * Sets up push messaging at startup: it initialises the PushManager singleton, then binds push to
 * the cached user name or, with no user, unbinds and turns push off. It then registers two
 * callbacks. One reads "sendType" and "detailId" from each message's JSON. init() runs first so
 * that the later enable, bind and callback calls act on an initialised manager.
 */
package com.elnorex.phonelocation;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.gta.utils.thirdParty.jPush.PushManager;
import com.elnorex.phonelocation.net.net.CacheUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStartup {

    public static void start(Context context) {
        PushManager.getInstance().init();

        // Push is switched on before the login check, so a logged-in user ends with push enabled
        // and only the logged-out branch turns it back off.
        setPushEnabled(true);

        String userName = CacheUtils.getUserPassword().getUserName();
        // TextUtils.isEmpty treats both null and "" as empty, so either one counts as logged out.
        boolean isLogin = !TextUtils.isEmpty(userName);
        if (isLogin) {
            PushManager.getInstance().bindUser(userName);

        } else {
            // No logged-in user: unbind and turn push off
            PushManager.getInstance().bindUser(null);
            setPushEnabled(false);
        }

        PushManager.getInstance().setMessageCallback(new PushManager.Callback() {
            @Override
            public void onReceive(String type, int code, String msg, String topic) {
                try {
                    // msg must be JSON object text with a numeric "sendType" and a string
                    // "detailId"; non-JSON text or a missing key throws JSONException, which is
                    // only printed.
                    JSONObject jsonObject = new JSONObject(msg);
                    long sendType = jsonObject.getLong("sendType");
                    String detailId = jsonObject.getString("detailId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        PushManager.getInstance().setPushCallback(new PushManager.Callback() {
            @Override
            public void onReceive(String type, int code, String msg, String topic) {
                if (msg != null) {
                    try {
                        Gson gson = new Gson();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }


    /**
     * Both branches of start() change the push state through this method, so any other push switch
     * goes through the same call.
     */
    public static void setPushEnabled(boolean enabled) {
        PushManager.getInstance().setEnabled(enabled);
    }
}
