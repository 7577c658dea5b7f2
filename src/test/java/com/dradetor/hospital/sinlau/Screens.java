package com.dradetor.hospital.sinlau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.library.common.ApplicationShare;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
        final Activity menu = menu(zone);
        press(Dialog.BUTTON_NEUTRAL);
        final ApplicationShare share = (ApplicationShare) menu.getApplication();
        waitFor("clinic hours and live numbers", new Check() {
            @Override
            public boolean done() throws Exception {
                return clinicHoursShown(menu) && share.getRegisterList.isGetInternetData();
            }
        });
        return menu;
    }

    /**
     * Whether the menu holds the clinic-hour departments: the loader's flag turns true in the
     * background before its result reaches the menu on the main thread.
     */
    public static boolean clinicHoursShown(Activity menu) throws Exception {
        Field list = MainMenu.class.getDeclaredField("timeTableDivList");
        list.setAccessible(true);
        return list.get(menu) != null;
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

    /** Waits for the screen that the activity starts, checks that it is of the type and opens it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the menu icon with the tag and opens the screen it starts. */
    public static Activity open(Activity menu, String icon) throws Exception {
        tap(menu, icon);
        return next(menu);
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

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps a field button and types into the input dialog it opens. */
    public static void fill(Activity activity, int id, String value) throws Exception {
        tap(activity, id);
        type(value);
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

    /** The texts of the dialog that follows the progress cover, waited for. */
    public static String answer() throws Exception {
        waitFor("an answer", new Check() {
            @Override
            public boolean done() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
            }
        });
        return alert();
    }

    /** Waits for an alert (no progress cover) and gives its "title|message". */
    public static String titleAndMessage() throws Exception {
        waitFor("an alert", new Check() {
            @Override
            public boolean done() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)
                        && dialog.findViewById(android.R.id.message) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = dialog instanceof android.app.AlertDialog
                ? String.valueOf(shadowOf((android.app.AlertDialog) dialog).getTitle())
                : text(dialog.findViewById(androidx.appcompat.R.id.alertTitle));
        return title + "|" + text(dialog.findViewById(android.R.id.message));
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

    /** Picks the entry at the position of the list dialog on screen. */
    public static void pick(int position) {
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        idle();
    }

    /** Waits for a dialog with a text field, types into its first one and presses its OK button. */
    public static void type(String text) throws Exception {
        waitFor("a dialog with a text field", new Check() {
            @Override
            public boolean done() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), EditText.class) != null;
            }
        });
        EditText field = (EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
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

    /** The text of the TextView, or null where there is no view. */
    public static String text(View view) {
        return view == null ? null : ((TextView) view).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    public static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    /** Waits until the view with the id shows the text. */
    public static void waitFor(final Activity activity, final int id, final String expected) throws Exception {
        waitFor(expected, new Check() {
            @Override
            public boolean done() {
                return expected.equals(text(activity, id));
            }
        });
    }

    /** The row of the screen's list (R.id.base) at the position. */
    public static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.base);
        return list.getAdapter().getView(position, null, list);
    }

    /** The rows of the screen's list (R.id.base), each as its shown texts joined by "|". */
    public static List<String> rowTexts(Activity activity) {
        return rowTexts((ListView) activity.findViewById(R.id.base));
    }

    public static List<String> rowTexts(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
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
     * The app's next request to an address that contains the text fails as on a dropped network:
     * it goes through a proxy on a closed local port. Later requests, and those of a later test
     * (another Application), go out as before.
     */
    public static void dropNext(final String address) {
        final ProxySelector direct = ProxySelector.getDefault();
        final Context app = ApplicationShare.getAppContext();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (ApplicationShare.getAppContext() != app) {
                    ProxySelector.setDefault(direct);
                } else if (uri.toString().contains(address)) {
                    ProxySelector.setDefault(direct);
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
                }
                return direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress proxy, IOException e) {
            }
        });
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
