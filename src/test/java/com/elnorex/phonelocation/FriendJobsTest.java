/*
 * Robolectric tests that drive the friend list, the add-friend dialog and screen, the home search,
 * the start-up friend requests and the ask-for-location flow. Each test runs against the backend
 * held by the base class. Every test first logs in as ME, then builds friendships through real API
 * calls with befriend. It then works the screens by view id and checks the dialogs, toasts,
 * started intents and backend records that result. Tests that leave a screen while a backend reply
 * is held afterwards expect the crashes list to be empty.
 */
package com.elnorex.phonelocation;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.AddressActivity;
import com.elnorex.phonelocation.activity.FriendActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.activity.session.AccountHelper;
import com.elnorex.phonelocation.dialog.AddFriendDialog;
import com.elnorex.phonelocation.dialog.AddTipsDialog;
import com.elnorex.phonelocation.dialog.FirstFreeTipsDialog;
import com.elnorex.phonelocation.dialog.NotInstalledDialog;
import com.elnorex.phonelocation.fragment.FriendFragment;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.google.gson.JsonParser;
import com.ixlatia.zhaorentong.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import backend.BackendServer;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendJobsTest extends AppTest {
    /**
     * ME is the logged-in user in every test. F and G are created in the backend by the tests that
     * use them. X is never added, so typing it reaches the not-installed handling.
     */
    private static final String ME = "13800000000", F = "13900000001", G = "13900000002", X = "13900000009";

    /**
     * The other user is created first, then ME sends the request and the other user accepts it
     * through the API. The accept has to come second because it needs the id of the request just
     * recorded.
     */
    private void befriend(String other) throws Exception {
        backend.addUser(other, "p");
        api(ME, "p", "requestFriend", "{otherUserName:" + other + "}");
        api(other, "p", "processFriendRequest", "{accept:true,requestId:" + lastRequest().id + "}");
    }

    /**
     * Takes the last element of the backend's request list. With no requests the index is -1 and
     * get throws IndexOutOfBoundsException.
     */
    private BackendServer.FriendRequest lastRequest() {
        List<BackendServer.FriendRequest> all = backend.friendRequests();
        return all.get(all.size() - 1);
    }

    /**
     * The permissions are granted on the application shadow before setup() runs create, start and
     * resume, so the home screen starts already holding them.
     */
    private static ActivityController<MainActivity> home() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * friends(null) opens the list with no extras. The tests that pass an intent started by home
     * check what the screen does with that intent's extras.
     */
    private static FriendActivity friends(Intent intent) {
        return Robolectric.buildActivity(FriendActivity.class, intent).setup().get();
    }

    /**
     * Counts adapter items, not laid-out child views. That is why tests wait on it for page sizes,
     * while row() waits for child views.
     */
    private static int count(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recycler)).getAdapter().getItemCount();
    }

    /**
     * Waits until the newest dialog is both of the wanted type and showing. An older dialog of
     * that type, or one already dismissed, is therefore never returned.
     */
    private static <T extends Dialog> T dialog(Class<T> type) {
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /**
     * The shadow is reset first, so the text returned comes from action alone and not from an
     * earlier toast.
     */
    private static String toast(Runnable action) {
        ShadowToast.reset();
        action.run();
        return latestToast();
    }

    private static void type(View field, String s) {
        ((TextView) field).setText(s);
    }

    /**
     * Fills the phone field and clicks the locate button, the same ids the home screen uses for a
     * search.
     */
    private static void search(Activity home, String phone) {
        type(home.findViewById(R.id.etPhone), phone);
        home.findViewById(R.id.tvLocation).performClick();
    }

    /**
     * Waits until at least i + 1 child views are laid out, then returns row i's root view, the
     * view the tests click.
     */
    private static View row(Activity a, int i) {
        RecyclerView list = a.findViewById(R.id.recycler);
        waitFor(() -> list.getChildCount() > i);
        return list.getChildAt(i).findViewById(R.id.rl_item_root);
    }

    /**
     * Reads SmartRefreshLayout's private mEnableLoadMore by reflection to learn whether load-more
     * is on. If the library has no field of that name, getDeclaredField throws
     * NoSuchFieldException.
     */
    private static boolean loadMoreOn(Activity a) throws Exception {
        Field f = SmartRefreshLayout.class.getDeclaredField("mEnableLoadMore");
        f.setAccessible(true);
        return f.getBoolean(a.findViewById(R.id.swipeToLoadLayout));
    }

    /** Pulls the layout as a user does, letting its animations run until the list shows the page and the layout is idle. */
    private static void pull(SmartRefreshLayout layout, Runnable gesture, BooleanSupplier shown) throws InterruptedException {
        // gesture is autoRefresh or autoLoadMore. The loop needs both the list condition and an
        // idle layout, because rows can change before the layout's finishing animation ends.
        gesture.run();
        long end = System.currentTimeMillis() + 10000;
        while (!shown.getAsBoolean() || layout.getState() != RefreshState.None) {
            // The deadline is wall-clock, 10 s from the gesture. On timeout the message names the
            // state the layout is stuck in.
            assertTrue("layout stays " + layout.getState(), System.currentTimeMillis() < end);
            // Each pass calls advance(100), then sleeps 20 ms of real time so replies produced off
            // the main thread can arrive between animation steps.
            advance(100);
            Thread.sleep(20);
        }
    }

    /**
     * An empty list gives "" rather than throwing, so a pull condition comparing against a phone
     * number simply stays false.
     */
    private static String firstPhone(Activity a) {
        RecyclerView list = a.findViewById(R.id.recycler);
        return list.getChildCount() == 0 ? "" : ((TextView) list.getChildAt(0).findViewById(R.id.tvPhone)).getText().toString();
    }

    @Test // friend list: pages of 10; pulls refresh page 0 and load more appends the next page, any number of times
    public void friendListPagesAndRefresh() throws Exception {
        loginAs(ME, "p");
        // i runs from 10 to 23, creating 14 friends, 13900000010 to 13900000023.
        for (int i = 10; i < 24; i++) befriend("139000000" + i);
        FriendActivity a = friends(null);
        SmartRefreshLayout layout = a.findViewById(R.id.swipeToLoadLayout);
        // 14 friends with pages of 10: page 0 shows 10 and more remain, so load-more is expected
        // on.
        waitFor(() -> count(a) == 10);
        assertTrue(loadMoreOn(a));
        assertEquals(View.GONE, a.findViewById(R.id.addContainer).getVisibility());
        View first = row(a, 0);
        // Name and phone are joined into one string. A friend added without a remark shows a fixed
        // prefix before the number.
        assertEquals("还未命名13900000010", ((TextView) first.findViewById(R.id.tvName)).getText() + "" + ((TextView) first.findViewById(R.id.tvPhone)).getText());
        // A deleted user only leaves the list on the next refresh, which then starts at
        // 13900000011.
        api("13900000010", "p", "deleteUser", "{password:p}");
        pull(layout, layout::autoRefresh, () -> firstPhone(a).equals("13900000011"));
        api("13900000011", "p", "deleteUser", "{password:p}");
        pull(layout, layout::autoRefresh, () -> firstPhone(a).equals("13900000012"));
        // After two deletions 12 friends remain, and a refresh still shows just page 0, which is
        // 10 rows.
        assertEquals(10, count(a));
        // Page 1 adds the remaining 2 rows for 12 in all. A short page (2 < 10) turns load-more
        // off.
        pull(layout, layout::autoLoadMore, () -> count(a) == 12);
        assertFalse(loadMoreOn(a));
        // Refresh drops back to page 0 alone, which is 10 rows, and a full page turns load-more on
        // again.
        pull(layout, layout::autoRefresh, () -> count(a) == 10);
        assertTrue(loadMoreOn(a));
    }

    @Test // add by dialog: 101 shows the not-installed notice, 102 and self are refused, a new number is asked
    public void addFriendByDialog() throws Exception {
        loginAs(ME, "p");
        // F is already a friend, G exists but is not a friend, and X does not exist.
        befriend(F);
        backend.addUser(G, "p");
        FriendActivity a = friends(null);
        waitFor(() -> count(a) == 1);
        a.findViewById(R.id.ll_add_friend).performClick();
        AddFriendDialog d = dialog(AddFriendDialog.class);
        type(d.findViewById(R.id.et_phone), X);
        d.findViewById(R.id.btn_add).performClick();
        // X brings up the not-installed dialog. After it is dismissed, the add dialog is still
        // there with its own not-installed line visible.
        dialog(NotInstalledDialog.class).dismiss();
        assertEquals(View.VISIBLE, d.findViewById(R.id.tvNotInstall).getVisibility());
        type(d.findViewById(R.id.et_phone), F);
        assertEquals("你们已经是好友", toast(() -> d.findViewById(R.id.btn_add).performClick()));
        type(d.findViewById(R.id.et_phone), ME);
        assertEquals("不能添加自己为好友", toast(() -> d.findViewById(R.id.btn_add).performClick()));
        // Both refusals only toast; the dialog stays open for another number.
        assertTrue(d.isShowing());
        type(d.findViewById(R.id.et_phone), G);
        type(d.findViewById(R.id.et_name), "老王");
        // A successful send closes the dialog.
        assertEquals("发送请求成功，请稍后刷新好友列表", toast(() -> d.findViewById(R.id.btn_add).performClick()));
        assertFalse(d.isShowing());
        // The four fields are joined to check sender, receiver, remark and PENDING status in one
        // assertion.
        assertEquals(ME + G + "老王PENDING", lastRequest().userName + lastRequest().otherUserName + lastRequest().friendRemark + lastRequest().requestStatus);
    }

    @Test // add button under charging: a non-empty list opens the pay screen; once paid the dialog opens
    public void addFriendNeedsVipOnceTrialUsed() throws Exception {
        loginAs(ME, "p");
        befriend(F);
        // With cityFree set to false, these tests run the app under charging.
        SharePreferenceUtils.put("cityFree", false);
        FriendActivity a = friends(null);
        waitFor(() -> count(a) == 1);
        a.findViewById(R.id.ll_add_friend).performClick();
        // Because the list already holds a friend, the add button starts PayActivity for a result
        // instead of showing the dialog.
        ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AddFriendDialog);
        BackendServer.Feature vip = new BackendServer.Feature();
        vip.feature = "LOCATION";
        // ME gains the LOCATION feature in the backend. Logging in again and waiting for
        // CacheUtils ensures the app has picked it up before the pay result arrives.
        backend.user(ME).features.add(vip);
        AccountHelper.login(ME, "p");
        waitFor(() -> CacheUtils.canUse(FeatureEnum.LOCATION));
        // Delivering RESULT_OK for the pay intent is what makes the screen open the add dialog.
        shadowOf(a).receiveResult(pay.intent, Activity.RESULT_OK, null);
        dialog(AddFriendDialog.class);
    }

    @Test // AddFriendActivity: input checks, 101 tip, 102 message, success sends the request and closes
    public void addFriendActivity() throws Exception {
        loginAs(ME, "p");
        befriend(F);
        backend.addUser(G, "p");
        // The phone extra X fills the field. Clicking add at once shows the not-installed tip,
        // since X has no account.
        AddFriendActivity a = Robolectric.buildActivity(AddFriendActivity.class, new Intent().putExtra("phone", X)).setup().get();
        View add = a.findViewById(R.id.btAdd), tip = a.findViewById(R.id.tvNotInstall);
        add.performClick();
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        // Each case replaces the phone and expects exactly one toast: empty input, too short, own
        // number, existing friend.
        String[][] cases = {{"", "请输入朋友手机号码"}, {"12345", a.getString(R.string.username_only_input_phone_number)},
                {ME, "不能添加自己为好友"}, {F, "你们已经是好友"}};
        for (String[] c : cases) {
            type(a.findViewById(R.id.etPhone), c[0]);
            assertEquals(c[1], toast(add::performClick));
        }
        // After the later checks the tip is back to INVISIBLE, so it does not stay up after a
        // different number is tried.
        assertEquals(View.INVISIBLE, tip.getVisibility());
        type(a.findViewById(R.id.etPhone), G);
        type(a.findViewById(R.id.etName), "老王");
        assertEquals("发送请求成功，请稍后刷新好友列表", toast(add::performClick));
        // A sent request finishes the screen.
        assertTrue(a.isFinishing());
        assertEquals(ME + G + "老王", lastRequest().userName + lastRequest().otherUserName + lastRequest().friendRemark);
    }

    @Test // home search under charging: trial while the list is empty, pay screen after, already-friend dialog
    public void homeSearchTrialPayAlreadyFriend() throws Exception {
        loginAs(ME, "p");
        backend.addUser(G, "p");
        SharePreferenceUtils.put("cityFree", false);
        ActivityController<MainActivity> c = home();
        MainActivity m = c.get();
        // ME has no friends yet, so under charging the first search offers the free trial.
        search(m, G);
        FirstFreeTipsDialog trial = dialog(FirstFreeTipsDialog.class);
        assertEquals("首次免费体验", text(trial, R.id.text1));
        trial.findViewById(R.id.bt_ok).performClick();
        // Accepting the trial and then the add prompt sends the request and starts a screen
        // carrying G in extra_bean.
        dialog(AddTipsDialog.class).findViewById(R.id.bt_ok).performClick();
        assertEquals(ME + G, lastRequest().userName + lastRequest().otherUserName);
        Intent open = shadowOf(m).getNextStartedActivity();
        assertEquals(G, open.getStringExtra("extra_bean"));
        // Home is paused and stopped, as it would be with the started screen over it.
        c.pause().stop();
        // FriendActivity, built from home's intent, opens the add dialog prefilled with G.
        ActivityController<FriendActivity> fc = Robolectric.buildActivity(FriendActivity.class, open).setup();
        AddFriendDialog add = dialog(AddFriendDialog.class);
        assertEquals(G, text(add, R.id.et_phone));
        assertEquals("发送请求成功，请稍后刷新好友列表", toast(() -> add.findViewById(R.id.btn_add).performClick()));
        // Each trial dialog was shown exactly once and home started nothing more, so the trial
        // path does not repeat.
        assertEquals(1, shown(FirstFreeTipsDialog.class));
        assertEquals(1, shown(AddTipsDialog.class));
        assertNull(shadowOf(m).getNextStartedActivity());
        fc.pause().stop().destroy();
        c.start().resume();
        // Now that ME has a friend, the trial counts as used: searching G only toasts and starts
        // the pay screen.
        befriend(F);
        assertEquals("首次免费体验已使用，需要开通VIP才可继续使用", toast(() -> search(m, G)));
        assertEquals(PayActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        search(m, F);
        // The earlier AddTipsDialog is still among the shown dialogs, so waiting for a count of 2
        // picks up the new one for F.
        waitFor(() -> shown(AddTipsDialog.class) == 2);
        assertEquals("对方已在好友列表，可在好友列表查看定位", text(ShadowDialog.getLatestDialog(), R.id.text1));
    }

    private static long shown(Class<?> type) {
        return ShadowDialog.getShownDialogs().stream().filter(type::isInstance).count();
    }

    /**
     * Non-static so its handler can call the test's holdBackend(). Each ApiResponse posted on the
     * main thread stores the latch it returns, replacing any earlier one.
     */
    public class HoldOnAnswer {
        public CountDownLatch hold;

        @Subscribe(threadMode = ThreadMode.MainThread)
        public void answer(ApiResponse r) throws InterruptedException {
            hold = holdBackend();
        }
    }

    @Test // home search without charging asks at once: input checks, 101 dialog that can look up the region,
    // 102 checks sharing before the already-friend dialog, and leaving during that check is safe
    public void homeSearchAnswers() throws Exception {
        loginAs(ME, "p");
        befriend(F);
        ActivityController<MainActivity> h = home();
        MainActivity m = h.get();
        // No cityFree flag is set here. Each invalid input ends in a toast with no dialog.
        String[][] cases = {{"", "请输入手机号码"}, {"123", "请输入正确的手机号码"}, {ME, "请勿定位本用户号码"}};
        for (String[] c : cases) {
            assertEquals(c[1], toast(() -> search(m, c[0])));
        }
        search(m, X);
        dialog(NotInstalledDialog.class).findViewById(R.id.bt_location).performClick();
        // The not-installed dialog's location button starts the region screen with the searched
        // number in extra_bean.
        Intent region = shadowOf(m).getNextStartedActivity();
        assertEquals(AddressActivity.class.getName(), region.getComponent().getClassName());
        assertEquals(X, region.getStringExtra("extra_bean"));
        search(m, F);
        assertEquals("对方已在好友列表，可在好友列表查看定位", text(dialog(AddTipsDialog.class), R.id.text1));
        // With F's sharing turned off, the same search ends in an AlertDialog instead of the
        // already-friend dialog.
        backend.user(F).shareLocation = false;
        search(m, F);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals("对方已关闭位置数据查看", text(ShadowDialog.getLatestDialog(), R.id.tv_content));
        HoldOnAnswer answered = new HoldOnAnswer();
        h.pause();
        // The handler is registered while home is paused. On the next search it catches the
        // sharing check's answer and holds backend replies from then on.
        EventBus.getDefault().register(answered);
        h.resume();
        search(m, F);
        waitFor(() -> answered.hold != null);
        // Home is destroyed while the held reply is still pending, and only then released. The
        // crashes list must stay empty.
        h.pause().stop().destroy();
        release(answered.hold);
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test // friends button before the data is initialised asks again; yes initialises and shows the map
    public void friendsButtonBeforeInitAsksAgain() {
        loginAs(ME, "p");
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building MainActivity shows the initialisation question at once; the negative button
        // leaves the init tip visible.
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) latestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(View.VISIBLE, m.findViewById(R.id.llInitTip).getVisibility());
        m.findViewById(R.id.ivRight).performClick();
        android.support.v7.app.AlertDialog again = (android.support.v7.app.AlertDialog) latestDialog();
        // ivRight must raise a new question dialog rather than re-show the declined one.
        assertTrue(again != ask);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button hides the tip, and the map container is visible afterwards.
        waitFor(() -> m.findViewById(R.id.llInitTip).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, m.findViewById(R.id.fragment_container).getVisibility());
    }

    @Test // pending requests fetched at start-up: each answered in a dialog, a repeat request gets that user's answer
    public void pendingRequestsAnswered() throws Exception {
        loginAs(ME, "p");
        backend.addUser(F, "p");
        backend.addUser(G, "p");
        // Three requests arrive in order F, G, F, so F has two pending requests to ME.
        for (String u : new String[]{F, G, F}) api(u, "p", "requestFriend", "{otherUserName:" + ME + "}");
        home();
        // advance(2000) lets the start-up fetch run before the first dialog is looked for.
        advance(2000);
        AddTipsDialog d = dialog(AddTipsDialog.class);
        assertEquals(F + "\t请求添加您为好友", text(d, R.id.text1));
        // Accepting F moves on to G's dialog.
        d.findViewById(R.id.bt_ok).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != d);
        assertEquals(G + "\t请求添加您为好友", text(ShadowDialog.getLatestDialog(), R.id.text1));
        // G is refused. The second request from F gets no dialog of its own and is settled with
        // F's earlier answer, as the status list shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
        waitFor(() -> backend.friendRequests().stream().noneMatch(r -> r.requestStatus.equals("PENDING")));
        assertEquals(Arrays.asList("ACCEPT", "DENIED", "ACCEPT"), backend.friendRequests().stream().map(r -> r.requestStatus).collect(Collectors.toList()));
        // Only the F friendship exists, seen from both sides.
        assertEquals(Collections.singleton(F), backend.friendsOf(ME).keySet());
        assertEquals(Collections.singleton(ME), backend.friendsOf(F).keySet());
    }

    @Test // ask a friend's location from the list: sharing checked, request dialog, push recorded for the friend; leaving during the check is safe
    public void askFriendLocation() throws Exception {
        loginAs(ME, "p");
        befriend(F);
        // Built without an intent, so the list opens with no extras.
        ActivityController<FriendActivity> c = Robolectric.buildActivity(FriendActivity.class).setup();
        FriendActivity a = c.get();
        row(a, 0).performClick();
        AddTipsDialog d = dialog(AddTipsDialog.class);
        assertEquals("查看好友位置需征求对方同意才能查看，是否发送请求信息", text(d, R.id.text1));
        assertEquals("已发送请求", toast(() -> d.findViewById(R.id.bt_ok).performClick()));
        // Index 1, because F already holds a push before this ask. The ask is the second push.
        BackendServer.Push push = backend.pushesFor(F).get(1);
        assertEquals("ASK_FOR_FRIEND_LOCATION", push.title);
        // The push message is JSON whose friendUserName is the asker.
        assertEquals(ME, JsonParser.parseString(push.message).getAsJsonObject().get("friendUserName").getAsString());
        // Backend replies are held before the second click. The screen is destroyed while the
        // sharing check is pending, then released, and no crash may follow.
        CountDownLatch hold = holdBackend();
        row(a, 0).performClick();
        c.pause().stop().destroy();
        release(hold);
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test // ask refused before sending: sharing off shows a dialog, a deleted friend a toast, cancel sends nothing
    public void askFriendLocationRefused() throws Exception {
        loginAs(ME, "p");
        befriend(F);
        befriend(G);
        backend.user(G).shareLocation = false;
        FriendActivity a = friends(null);
        // Row 1 is G, whose sharing is off; the refusal comes as an AlertDialog.
        row(a, 1).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals("对方已关闭定位和运动轨迹分享", text(ShadowDialog.getLatestDialog(), R.id.tv_content));
        row(a, 0).performClick();
        // Cancelling F's prompt must send nothing.
        dialog(AddTipsDialog.class).findViewById(R.id.bt_cancel).performClick();
        api(F, "p", "deleteUser", "{password:p}");
        // F is deleted without refreshing the list, so the stale row still clicks and the reply
        // turns into a toast.
        assertEquals("好友未安装", toast(() -> row(a, 0).performClick()));
        // None of the three clicks left a location request in the backend.
        assertTrue(backend.locationRequests().isEmpty());
    }

    /**
     * Static subscriber counting ApiResponse and PagedList events posted on the main thread, so a
     * test can wait until each reply has been delivered.
     */
    public static class Probe {
        public int answers, pages;

        @Subscribe(threadMode = ThreadMode.MainThread)
        public void answer(ApiResponse r) {
            answers++;
        }

        @Subscribe(threadMode = ThreadMode.MainThread)
        public void page(PagedList<?> p) {
            pages++;
        }
    }

    @Test // answers stay with the asker: home's request answered after the list opened, a list page after home resumed
    public void answersReachOnlyTheAsker() throws Exception {
        loginAs(ME, "p");
        befriend(F);
        backend.addUser(G, "p");
        ActivityController<MainActivity> c = home();
        MainActivity m = c.get();
        Probe probe = new Probe();
        EventBus.getDefault().register(probe);
        FriendActivity a;
        // Steps run while this thread holds backend's monitor: home's search, the switch to the
        // friend list, and the add click.
        synchronized (backend) {
            search(m, G);
            m.findViewById(R.id.ivFriend).performClick();
            c.pause().stop();
            a = friends(shadowOf(m).getNextStartedActivity());
            a.findViewById(R.id.ll_add_friend).performClick();
        }
        // Once the block ends, exactly one answer (home's search) and one page (the list) are
        // expected.
        waitFor(() -> probe.answers == 1 && probe.pages == 1);
        assertEquals(1, count(a));
        // Home's answer must not surface on the friend list: the add dialog stays up and no toast
        // appears.
        assertTrue(dialog(AddFriendDialog.class).isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        // A list refresh and home's resume are both issued inside one block again.
        synchronized (backend) {
            ((FriendFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onRefresh(a.findViewById(R.id.swipeToLoadLayout));
            c.start().resume();
        }
        waitFor(() -> probe.pages == 2);
        assertNull(ShadowToast.getTextOfLatestToast());
        // After the second page the home screen shows no toast and starts nothing, so the page
        // went only to the list.
        assertNull(shadowOf(m).getNextStartedActivity());
    }
}
