package com.calnolia.swcommunity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Does the host's part for the app under Robolectric: launches the manifest's launcher, starts each
 * activity the app asks for, finishes them, hands results back to their callers and delivers the
 * user's taps and typing. Every screen reached is printed when {@code print} is on.
 */
public class Host {
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    public boolean print;

    public Host() {
        BackendServer.start();
        BackendServer.SERVED.clear();
        // A new process starts with empty statics: FileProvider's cache of roots would still name an
        // earlier test's storage folder.
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the app asked the server for the path since this host started, each time over HTTPS. */
    public static boolean overTls(String path) {
        synchronized (BackendServer.SERVED) {
            return BackendServer.SERVED.contains("https " + path) && !BackendServer.SERVED.contains("http " + path);
        }
    }

    /** Whether a line the app wrote to the system log holds the text. */
    public static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains(text));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("BasicInformationForm", Context.MODE_PRIVATE);
    }

    /** Starts the app from the launcher, as a tap on its icon does. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(main, 0);
        main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        return start(main, -1);
    }

    /** Logs in through the app's login screen, as a returning user does, and waits for the main screen. */
    public Activity login(String phone, String password) {
        prefs().edit().putBoolean("isFirstIn", false).putInt("privacy", 1).commit();
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        launch();
        settle();
        tap(R.id.read_privacy_imgv);
        type(R.id.login_phone_editText, phone);
        type(R.id.login_password_editText, password);
        tap(R.id.login_btn);
        waitFor("main screen", () -> top() instanceof com.calnolia.swcommunity.activity.MainActivity);
        return top();
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent, int requestCode) {
        Screen below = stack.peek();
        if (below != null) below.controller.pause();
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.push(new Screen(c, intent, requestCode));
        c.setup();
        if (below != null) below.controller.stop();
        if (print) System.out.println(describe());
        return c.get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Runs what is queued on the main thread, starts what the app asked for, closes what it finished. */
    public void settle() {
        boolean changed = true;
        while (changed) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = top();
            if (top == null) return;
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                start(next.intent, next.requestCode);
                changed = true;
                continue;
            }
            for (Screen s : stack) {
                if (s.controller.get().isFinishing()) {
                    finish(s);
                    changed = true;
                    break;
                }
            }
        }
    }

    private void finish(Screen s) {
        boolean wasTop = stack.peek() == s;
        Activity a = s.controller.get();
        stack.remove(s);
        s.controller.pause().stop().destroy();
        Screen below = stack.peek();
        if (!wasTop || below == null) return;
        if (s.requestCode >= 0) {
            shadowOf(below.controller.get()).receiveResult(s.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        }
        below.controller.restart().resume();
        if (print) System.out.println(describe());
    }

    /** Waits, as a user does, until the condition holds (network replies arrive on other threads). */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            settle();
            if (holds(condition)) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "\n" + describe());
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A condition that looks for a view not shown yet does not hold yet. */
    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (AssertionError e) {
            return false;
        }
    }

    public <T extends Activity> T waitFor(Class<T> cls) {
        waitFor(cls.getSimpleName(), () -> cls.isInstance(top()));
        return cls.cast(top());
    }

    public void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    public static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    /** The showing dialog, if any. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public static PopupWindow popup() {
        PopupWindow p = shadowOf(app()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p : null;
    }

    /** Finds a view on the top-most window: a showing popup, then a showing dialog, then the screen. */
    public View view(int id) {
        View v = null;
        if (popup() != null) v = popup().getContentView().findViewById(id);
        if (v == null && dialog() != null) v = dialog().findViewById(id);
        if (v == null) v = top().findViewById(id);
        if (v == null) throw new AssertionError("no view " + app().getResources().getResourceEntryName(id) + "\n" + describe());
        return v;
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void tap(int id) {
        View v = view(id);
        if (!v.performClick() && !(v instanceof android.widget.CompoundButton)) throw new AssertionError("nothing handles a tap on " + app().getResources().getResourceEntryName(id));
        settle();
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Answers the top screen's permission request as the system dialog does when the user allows all. */
    public void allowPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        settle();
    }

    /** Recreates the top screen as a rotation does. */
    public void recreate() {
        stack.peek().controller.recreate();
        settle();
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    /** The screen as a user sees it: its class and the texts it shows. */
    public String describe() {
        StringBuilder sb = new StringBuilder("== " + (top() == null ? "(no screen)" : top().getClass().getSimpleName()));
        if (top() != null) texts(top().getWindow().getDecorView(), sb);
        if (dialog() != null) {
            sb.append("\n  [dialog]");
            texts(dialog().getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) sb.append("\n  ").append(s.toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
        }
    }
}
