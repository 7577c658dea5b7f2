package com.dradetor.hospital.sinlau;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dradetor.mobile.library.common.ApplicationShare;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Drives the app under Robolectric as a user would: the launcher, taps, dialogs and the screens
 * they start. Used by the shell's tests and by the start command (StartApp).
 */
public final class Screens {

    public interface Check {
        boolean done() throws Exception;
    }

    private Screens() {
    }

    /** Runs what is due on the main thread, including a frame. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Idles the main thread while background tasks run, until the check holds (at most 20 s). */
    public static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (check.done()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Starts the app as the launcher does and opens the screens it forwards to (ClinicSelect). */
    public static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return next(Robolectric.buildActivity(MainActivity.class, launcher).setup().get());
    }

    /** Launches the app, taps the zone (0 or 1) and opens the main menu it starts. */
    public static Activity menu(int zone) throws Exception {
        Activity select = launch();
        tap(select, String.valueOf(1001 + zone));
        return next(select);
    }

    /** The zone's main menu, its startup message closed, once clinic hours and live numbers are in. */
    public static Activity readyMenu(int zone) throws Exception {
        Activity menu = menu(zone);
        press(Dialog.BUTTON_NEUTRAL);
        final ApplicationShare share = (ApplicationShare) menu.getApplication();
        waitFor("clinic hours and live numbers", new Check() {
            @Override
            public boolean done() {
                return share.getClinicHourList.isGetInternetData() && share.getRegisterList.isGetInternetData();
            }
        });
        return menu;
    }

    /** The intent of the next screen of the app that the activity started, or null. */
    public static Intent screen(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // permission requests and the like are no screen of the app
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    /** The intent of the next screen that the activity starts, waited for. */
    public static Intent started(final Activity from) throws Exception {
        final Intent[] intent = new Intent[1];
        waitFor("a screen started by " + from.getClass().getSimpleName(), new Check() {
            @Override
            public boolean done() {
                intent[0] = screen(from);
                return intent[0] != null;
            }
        });
        return intent[0];
    }

    /** Waits for the screen that the activity starts and opens it. */
    public static Activity next(Activity from) throws Exception {
        return open(started(from));
    }

    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void tap(Activity activity, String tag) {
        View view = activity.getWindow().getDecorView().findViewWithTag(tag);
        assertNotNull("no view tagged " + tag, view);
        view.performClick();
        idle();
    }

    /** The latest dialog, waited for while none is showing. */
    public static Dialog dialog() throws Exception {
        waitFor("a dialog", new Check() {
            @Override
            public boolean done() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The texts the latest dialog shows, joined by "|". */
    public static String alert() throws Exception {
        return texts(dialog().getWindow().getDecorView());
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the latest dialog. */
    public static void press(int which) throws Exception {
        Dialog dialog = dialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    /** Types into the latest dialog's first text field and presses its OK button. */
    public static void type(String text) throws Exception {
        EditText field = (EditText) find(dialog().getWindow().getDecorView(), EditText.class);
        field.setText(text);
        press(Dialog.BUTTON_POSITIVE);
    }

    public static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown views under the view, in order, joined by "|". */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(texts.length() == 0 ? "" : "|").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Calls a static method of a stand-in site. The stand-in servers run in the test JVM's own
     * class loader, not in Robolectric's, so their state is reached through that loader.
     */
    public static Object server(String site, String method, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        return ClassLoader.getSystemClassLoader().loadClass("com.dradetor.stub.server." + site)
                .getMethod(method, types).invoke(null, (Object[]) args);
    }
}
