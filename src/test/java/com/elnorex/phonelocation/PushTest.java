/*
 * Robolectric tests of push handling: friend and location pushes open dialogs whose buttons answer
 * through the backend, a repeated push opens no second dialog, and an opened notification starts
 * MainActivity. Helpers create the state through FriendApi and LocationApi while logged in as the
 * right user. They then deliver the pushes the test backend recorded for a user, broadcasting them
 * to the app's own package as JPush message-received intents. Each dialog test opens AboutActivity
 * as the receiving user before delivering, then reads the newest dialog.
 */
package com.elnorex.phonelocation;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.elnorex.phonelocation.activity.AboutActivity;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.activity.session.FriendApi;
import com.elnorex.phonelocation.activity.session.LocationApi;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.ixlatia.zhaorentong.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static cn.jpush.android.service.JPushMessageReceiver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts the requests first and waits for the count to grow, so a second call for the same
     * asker, as in acceptedAndDeniedStatusTexts, waits for its own request. The remark is r
     * followed by b's number.
     */
    private void ask(String a, String b) {
        loginAs(a, "pw");
        backend.addUser(b, "pw");
        int n = backend.friendRequests().size();
        FriendApi.requestFriend(new RequestFriendDto().setOtherUserName(b).setFriendRemark("r" + b));
        waitFor(() -> backend.friendRequests().size() > n);
    }

    /**
     * Processes every request from a to b, then waits until none of them is still PENDING; with no
     * matching request the wait ends at once.
     */
    private void answer(String b, String a, boolean yes) {
        loginAs(b, "pw");
        for (BackendServer.FriendRequest r : backend.friendRequests()) {
            if (r.userName.equals(a) && r.otherUserName.equals(b)) {
                FriendApi.processFriendRequest(new ProcessRequestFriendDto().setRequestId(r.id).setAccept(yes));
            }
        }
        waitFor(() -> backend.friendRequests().stream()
                .noneMatch(r -> r.userName.equals(a) && r.otherUserName.equals(b) && "PENDING".equals(r.requestStatus)));
    }

    /**
     * Returned so a test can read the activities this screen starts.
     */
    private Activity screenOf(String user) {
        loginAs(user, "pw");
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    /**
     * index counts the user's pushes in the order the backend recorded them. In the location tests
     * the receiver's index 0 is the earlier friend-request push, so the location push is index 1.
     */
    private void deliver(String user, int index) {
        BackendServer.Push p = backend.pushesFor(user).get(index);
        app.sendBroadcast(new Intent(ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(EXTRA_TITLE, p.title).putExtra(EXTRA_MESSAGE, p.message));
        waitFor(() -> true);
    }

    // Job: B answers A's friend request push with yes; a repeated push opens no second dialog.
    @Test
    public void friendRequestAnsweredYes() {
        ask("13900000001", "13900000002");
        screenOf("13900000002");
        deliver("13900000002", 0);
        Dialog dialog = latestDialog();
        assertEquals("13900000001\t请求添加您为好友", text(dialog, R.id.text1));
        // Accepting sends the asker exactly one push, ACCEPT_FRIEND_REQUEST, and stores the remark
        // set when asking as the asker's name for the friend.
        dialog.findViewById(R.id.bt_ok).performClick();
        waitFor(() -> backend.pushesFor("13900000001").size() == 1);
        assertEquals("r13900000002", backend.friendsOf("13900000001").get("13900000002"));
        assertTrue(backend.friendsOf("13900000002").containsKey("13900000001"));
        BackendServer.Push push = backend.pushesFor("13900000001").get(0);
        assertEquals("ACCEPT_FRIEND_REQUEST", push.title);
        assertTrue(push.message.contains("\"requestStatus\":\"ACCEPT\""));
        // Delivering the same push again leaves the count of shown dialogs at one.
        deliver("13900000002", 0);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    // Rule: the asker sees the accepted, then the denied text in the one reused tip dialog.
    @Test
    public void acceptedAndDeniedStatusTexts() {
        ask("13900000011", "13900000012");
        ask("13900000011", "13900000013");
        // The order of the answers sets the order of the pushes: the acceptance is the asker's
        // push 0 and the refusal is push 1.
        answer("13900000012", "13900000011", true);
        answer("13900000013", "13900000011", false);
        screenOf("13900000011");
        deliver("13900000011", 0);
        Dialog dialog = latestDialog();
        assertEquals("13900000012\t通过了您的好友请求！", text(dialog, R.id.text1));
        // The same dialog object now carries the refusal text, and no second dialog was shown.
        deliver("13900000011", 1);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("13900000013\t拒绝您的好友请求！", text(dialog, R.id.text1));
    }

    /**
     * Sets up a friendship both ways first, then asks for b's location as a and waits for exactly
     * one recorded location request.
     */
    private void askLocation(String a, String b) {
        ask(a, b);
        answer(b, a, true);
        loginAs(a, "pw");
        LocationApi.requestLocation(b, 0);
        waitFor(() -> backend.locationRequests().size() == 1);
    }

    // Job: a location request answered no reaches the backend and shows the asker the refusal.
    @Test
    public void locationRequestAnsweredNo() {
        askLocation("13900000021", "13900000022");
        screenOf("13900000022");
        deliver("13900000022", 1);
        Dialog dialog = latestDialog();
        assertEquals("(13900000021)请求获取您的位置，是否同意", text(dialog, R.id.text1));
        // Cancel records FALSE as the agreement, and the asker's later refusal dialog hides its
        // cancel button.
        dialog.findViewById(R.id.bt_cancel).performClick();
        waitFor(() -> backend.locationRequests().get(0).agreement != null);
        assertEquals(Boolean.FALSE, backend.locationRequests().get(0).agreement);
        screenOf("13900000021");
        deliver("13900000021", 1);
        dialog = latestDialog();
        assertEquals("(13900000022)拒绝了您的查看位置请求，请稍后再试！", text(dialog, R.id.text1));
        assertEquals(View.GONE, dialog.findViewById(R.id.bt_cancel).getVisibility());
    }

    // Job: an agreeing location reply opens LocationActivity for that friend.
    @Test
    public void locationReplyOpensLocationActivity() {
        askLocation("13900000031", "13900000032");
        loginAs("13900000032", "pw");
        // The reply here goes through the API instead of a dialog. The asker then holds two
        // pushes, the friend acceptance and this reply.
        LocationApi.replyLocationRequest("13900000031", backend.locationRequests().get(0).requestCode, true);
        waitFor(() -> backend.pushesFor("13900000031").size() == 2);
        Activity screen = screenOf("13900000031");
        deliver("13900000031", 1);
        Dialog dialog = latestDialog();
        assertEquals("(13900000032)同意了您的查看位置请求，您可以立即查看他的位置", text(dialog, R.id.text1));
        // Confirming starts LocationActivity from this screen, with the friend's number as
        // extra_bean.
        dialog.findViewById(R.id.bt_ok).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900000032", next.getStringExtra("extra_bean"));
    }

    // Job: an opened notification starts MainActivity with its title and text.
    @Test
    public void notificationOpenedStartsMain() {
        app.sendBroadcast(new Intent(ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(EXTRA_NOTIFICATION_TITLE, "标题").putExtra(EXTRA_ALERT, "内容"));
        waitFor(() -> true);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("标题", next.getStringExtra(EXTRA_NOTIFICATION_TITLE));
        assertEquals("内容", next.getStringExtra(EXTRA_ALERT));
        // The activity is started from the application context, where Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
