/*
 * Receives JPush callbacks and turns friend-related custom messages into app events. The title of
 * a custom message picks the payload class, and the message body is parsed with Gson and handed to
 * the FriendEventManager singleton. Tapping a notification starts MainActivity in a new task, with
 * the notification's title and content as extras. Tag, alias and mobile-number results are passed
 * to the base class. The connection, registration, arrival, dismiss and command callbacks do
 * nothing.
 */
package com.elnorex.phonelocation.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.net.net.common.vo.ReplyAskForFriendLocationMsg;
import com.elnorex.phonelocation.net.net.common.vo.RequestAskForFriendLocationMsg;
import com.elnorex.phonelocation.util.friend.FriendEventManager;
import com.elnorex.phonelocation.util.friend.FriendMessageFilter;

public class PushMessageReceiver extends JPushMessageReceiver {


    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
    }

    @Override
    public void onRegister(Context context, String registrationId) {
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        dispatchCustomMessage(context, customMessage);
    }

    private void dispatchCustomMessage(Context context, CustomMessage customMessage) {


        String msg = customMessage.message;
        String title = customMessage.title;


        // The emptiness check keeps a null title out of the string switch, which would throw on
        // null; titles not listed below are ignored.
        if (!TextUtils.isEmpty(title)) {
            switch (title) {
                case "FRIEND_REQUEST":
                    // Friend requests that the filter matches are dropped; the other three titles
                    // are dispatched without filtering.
                    if (!FriendMessageFilter.isFiltered(msg)) {
                        // In each case msg goes through Gson.fromJson with that case's class. The payload
                        // must fit JPushBean, ReplyAskForFriendLocationMsg or
                        // RequestAskForFriendLocationMsg.
                        JPushBean pushBean = new Gson().fromJson(msg, JPushBean.class);
                        FriendEventManager.getInstance().dispatchFriendRequest(pushBean);
                    }
                    break;

                case "REPLY_ASK_FOR_FRIEND_LOCATION":
                    // If the body is not valid JSON for the target class, Gson throws, and nothing
                    // in this method catches it, so the exception propagates out of onMessage.
                    ReplyAskForFriendLocationMsg replyMsg = new Gson().fromJson(msg, ReplyAskForFriendLocationMsg.class);
                    FriendEventManager.getInstance().dispatchLocationReply(replyMsg);
                    break;
                case "ASK_FOR_FRIEND_LOCATION":
                    RequestAskForFriendLocationMsg requestMsg = new Gson().fromJson(msg, RequestAskForFriendLocationMsg.class);
                    FriendEventManager.getInstance().dispatchLocationRequest(requestMsg);
                    break;
                case "ACCEPT_FRIEND_REQUEST":
                    JPushBean pushBean = new Gson().fromJson(msg, JPushBean.class);
                    FriendEventManager.getInstance().dispatchFriendRequestStatus(pushBean);
                    break;
            }
        }
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        // The extras bundle is read directly, so this callback expects the intent to carry extras.
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            // With no action extra there is nothing to choose between, so the method returns.
            return;
        }
        if (nActionExtra.equals("my_extra1")) {

        } else if (nActionExtra.equals("my_extra2")) {

        } else if (nActionExtra.equals("my_extra3")) {

        } else {

        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        // Any failure while building or starting the intent is caught and ignored, so opening a
        // notification never throws from here.
        try {
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK is required to start an activity from a non-activity context such as this
            // receiver's; CLEAR_TOP reuses an existing MainActivity and finishes the activities
            // above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            // MainActivity can read the notification's title and content under these two keys.
            bundle.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", notificationMessage.notificationTitle);
            bundle.putString("cn.jpush.android.ALERT", notificationMessage.notificationContent);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Throwable ex) {
        }
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }
}
