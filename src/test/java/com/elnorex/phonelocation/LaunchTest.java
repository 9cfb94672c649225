/*
 * Starts the app from its launcher intent and follows it to the login screen. The launcher
 * activity is looked up through the package manager, not named. The test clicks the consent button
 * in the first dialog, lets time run, then builds the LoginActivity the welcome screen started.
 * collectTexts gathers the texts that screen shows.
 */
package com.elnorex.phonelocation;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.LoginActivity;
import com.ixlatia.zhaorentong.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the app from its launcher intent, through MyApplication, with no saved account. It
 * prints the screen that it reaches (the README's start command runs this test).
 */
public class LaunchTest extends AppTest {

    @Test
    public void launcherIntentReachesLoginAfterConsent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        // Class.forName loads the launcher component, and asSubclass throws ClassCastException if
        // that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();

        ShadowDialog.getLatestDialog().findViewById(R.id.btOpen).performClick();
        // advance(1500) gives the welcome screen the time it needs before it starts the next
        // activity.
        advance(1500);

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        StringBuilder screen = new StringBuilder();
        collectTexts(login.getWindow().getDecorView(), screen);
        System.out.println("Screen reached: " + login.getClass().getSimpleName() + screen);
        // Only the app name has to appear among the collected texts.
        assertTrue(screen.toString().contains(login.getString(R.string.app_name)));
    }

    /**
     * Depth-first walk. A view that is not VISIBLE is skipped along with all its children. Each
     * TextView with text, including buttons, adds one indented line in tree order.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
