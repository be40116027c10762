/*
 * Base class of the screen tests, run with Robolectric. Before each test it resets the server seed
 * data, installs the auth-code check and drops EventBus's default instance. Its static helpers
 * launch and follow activities, click, drag and read texts. waitFor drives the main looper clock
 * forward with short real sleeps between checks, so results from background work can be posted
 * back. Helpers share no state; the only per-test state is the shop field.
 */
package com.teltador.xingdyg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import shopserver.Shop;
import shopserver.ShopServer;

/** Base of the screen tests: the server stand-in with fresh seed data for each test, and screen helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    protected Shop shop;

    /** Starts the server once per JVM, resets it to the seed and drops EventBus's default instance (earlier tests' subscribers). */
    @Before
    public void startServer() throws ReflectiveOperationException {
        ShopServer.start();
        ShopServer.reset();
        shop = ShopServer.shop();
        // Gives the server its check for auth codes, which WXAPIFactory.isIssuedCode answers.
        Shop.authCodeIssued = WXAPIFactory::isIssuedCode;
        // Clears the static default instance, so the next EventBus.getDefault() call builds a new
        // bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** The seeded user's record on the server. */
    protected Shop.User me() {
        // The same phone number that login() uses.
        return shop.user("13800000000");
    }

    /** Logs in through LoginActivity as the given user. */
    public static void login(String phone, String password) {
        login(launch(LoginActivity.class, null), phone, password);
    }

    /** Logs in on the given LoginActivity and waits for it to close. */
    public static void login(Activity login, String phone, String password) {
        type(login, R.id.username_et_login_activity, phone);
        type(login, R.id.userpwd_et_login_activity, password);
        click(login, R.id.login_but_login_activity);
        // The login screen finishes only after the server accepts the credentials, so a login that
        // is refused times out here.
        waitFor("login", login::isFinishing);
    }

    /** Logs in as the seeded user. */
    public static void login() {
        login("13800000000", "123456");
    }

    /** MainActivity started by the launcher intent, its start page closed, on the given tab. */
    public static ActivityController<MainActivity> main(int tab) {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // The launcher intent builds MainActivity, which starts the start page; follow builds that
        // page, and the wait lasts until the page finishes itself.
        waitFor("start page closed", follow(main.get())::isFinishing);
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        // Runs the tab switch that setCurrentTab posted, so the chosen tab's content exists when
        // this returns.
        idle();
        return main;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper (clock included) until the condition holds, for at most 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline uses the wall clock, 20000 ms. Each pass moves the looper clock forward 50
        // ms, running delayed posts such as banner timers, then sleeps 10 ms of real time. A
        // condition that is already true returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
        // Runs anything the last step posted before the caller goes on.
        idle();
    }

    /** Waits for the latest toast to show the text. */
    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks a view and waits for the toast. */
    public static void toast(Activity activity, int id, String text) {
        click(activity, id);
        waitForToast(text);
    }

    /** The activity built from the intent (or none), created and resumed. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // A null intent lets Robolectric build a default one; setClass means callers need not set
        // the component themselves.
        return Robolectric.buildActivity(type,
                intent == null ? null : intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The next activity the given one started, created and resumed. */
    public static Activity follow(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity started");
        }
        try {
            // asSubclass throws ClassCastException if the component is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the given activity to start another, then follows it. */
    public static Activity awaitNext(Activity from) {
        // peek leaves the intent in place, so follow can still take it.
        waitFor("started activity", () -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from);
    }

    /** Asserts the next activity the given one started is of the type; returns its intent. */
    public static Intent started(Activity from, Class<?> type) {
        // Requires that an activity was started, and removes its intent just as follow does.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The latest popup window. */
    public static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Clicks a view; xUtils' click events drop a click within 300 ms (wall clock) of the last one. */
    public static void click(Activity activity, int id) {
        // Sleeps 300 ms of real time before every click, so two clicks in a row are never dropped.
        sleep(300);
        activity.findViewById(id).performClick();
        idle();
    }

    /** Drags a finger dy pixels down (up if negative) over the view: DOWN, four MOVEs, UP. */
    public static void drag(View view, int dy) {
        // All events share the same down time and event time, t. The y position moves in quarters
        // of dy. For dy = -300 the events run DOWN at 400, MOVEs at 325, 250, 175 and 100, then UP
        // at 100.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // dy * i is computed before dividing by 4, so integer truncation happens once per
            // step.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, 400 + dy * Math.min(i, 4) / 4, 0));
        }
    }

    /** The text of a TextView. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sets the text of a TextView. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** All shown texts under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Gone or invisible subtrees add nothing, so texts reports only what is shown.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped, so labels whose values are not yet filled drop out of the
        // list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
