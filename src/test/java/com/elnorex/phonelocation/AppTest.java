package com.elnorex.phonelocation;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.activity.BaseActivity;
import com.elnorex.phonelocation.activity.session.AccountHelper;
import com.elnorex.phonelocation.util.friend.FriendEventManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: the backend stand-in on a free 127.0.0.1 port with the app pointed at
 * it, a way to wait for the app's background calls, and a clean EventBus, push listener list and
 * shared loading dialog between tests (process-wide statics that outlive Robolectric's per-test app).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer backend;
    /** What the app's own threads threw during the test. */
    protected final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    private final Thread.UncaughtExceptionHandler uncaught = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
        System.setProperty("app.API_URL", backend.url());
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void stopBackend() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(uncaught);
        backend.stop();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field listeners = FriendEventManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(FriendEventManager.getInstance())).clear();
        Field loading = BaseActivity.class.getDeclaredField("loadingDialog");
        loading.setAccessible(true);
        loading.set(null, null);
    }

    /** Runs the main looper until the condition holds, while the app's network threads work. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Holds the backend's answers, as a slow network does, until the returned latch is counted down. */
    protected CountDownLatch holdBackend() throws InterruptedException {
        CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (backend) {
                held.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
        held.await();
        return release;
    }

    /** Lets the held answers go and gives the app's threads time to take them. */
    protected static void release(CountDownLatch hold) throws InterruptedException {
        hold.countDown();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets delayed main-thread work (splash delays, postDelayed) run. */
    protected static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Registers the user at the backend and logs in through the app's own login call. */
    protected void loginAs(String user, String password) {
        backend.addUser(user, password);
        AccountHelper.login(user, password);
        waitFor(() -> user.equals(CacheUtils.getLoginData().getUserName()));
    }

    /** A call from another phone's app: logs the user in at the backend, then posts the JSON body. */
    protected JsonObject api(String user, String password, String method, String body) throws IOException {
        String token = post(null, "login", "{userName:'" + user + "',password:'" + password + "'}")
                .getAsJsonObject("data").get("token").getAsString();
        return post(token, method, body);
    }

    private JsonObject post(String token, String method, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + method).openConnection();
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    protected static String latestToast() {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog latestDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
