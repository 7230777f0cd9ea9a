/*
 * The app's start: Robolectric hosts it, and stubs/phone must be laid out first. It opens
 * MainActivity, taps in turn what -Dtap names (comma-separated: a view or menu item id from R.id,
 * a text on the screen such as a dialog button, or "back"), lets each started task finish, then
 * prints the screen and the system locale and saves target/screen.png.
 */
package com.selsatec.florus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * NATIVE graphics mode makes decor.draw render real pixels for the saved PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** The open activities, the one on top first. */
    static final Deque<Activity> screens = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        launch();
        // When the property is empty, split gives one blank token, which is skipped, so nothing is
        // tapped. Trimming lets tokens be separated by ", ".
        for (String token : System.getProperty("tap", "").split(",")) {
            if (!token.isBlank()) {
                tap(token.trim());
            }
        }
        System.out.print(screen());
        View decor = screens.peek().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // Semi-transparent black dims the activity behind the dialog.
            canvas.drawColor(0x99000000);
            // Centers the dialog: for a decor 1080 wide and a dialog 800 wide, the x shift is
            // (1080 - 800) / 2 = 140.
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static MainActivity launch() {
        // The deque is static and outlives each test, so it is cleared before the new activity is
        // pushed.
        screens.clear();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        screens.push(main);
        return main;
    }

    /** Taps one thing on the showing dialog, else on the top activity or its menu, and waits. */
    static void tap(String token) throws Exception {
        Activity top = screens.peek();
        Dialog dialog = dialog();
        // The dialog is tried first, so a dialog button wins over an activity view with the same
        // text.
        if (dialog != null && click(dialog.getWindow().getDecorView(), token)) {
            settle();
        } else if (token.equals("back")) {
            top.onBackPressed();
            // The back case does not settle, so work started by onBackPressed is not waited for.
            screens.pop();
        } else if (click(top.getWindow().getDecorView(), token)) {
            settle();
        } else {
            // This is the last fallback. A token that is neither a shown text nor an R.id field
            // throws NoSuchFieldException here.
            shadowOf(top).clickMenuItem(R.id.class.getField(token).getInt(null));
            settle();
        }
        // getNextStartedActivity consumes the intent. The new activity is built from its class
        // name and pushed, so later taps go to it.
        Intent next = shadowOf(top).getNextStartedActivity();
        if (next != null) {
            screens.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get());
        }
    }

    /** Waits for the background tasks and the root shell, then runs what they posted. */
    static void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            // Idling runs what the tasks posted, and that can queue further tasks. The loop
            // therefore rechecks both the pool and the shell after each pass.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (pool.getTaskCount() > pool.getCompletedTaskCount() || shellBusy());
        // Advancing the paused clock by one second runs posts that were delayed by up to that
        // long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static boolean shellBusy() {
        try {
            // Shell.add keeps isExecuting true until its pending count drops back to zero. When
            // there is no su, startRootShell throws, and the shell counts as idle.
            return com.root.tools.Shell.startRootShell().isExecuting;
        } catch (Exception noSu) {
            return false;
        }
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; only a showing one counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static boolean click(View root, String token) {
        int id = idOf(token);
        // A token that is an id name but absent from this root gives null, so click returns false
        // and tap falls back.
        View view = id != 0 ? root.findViewById(id) : find(root, token);
        // Climbs from the found view to the first clickable ancestor. A child of an AdapterView,
        // such as a menu or preference row, is clicked as a list item instead.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                return list.performItemClick(v, list.getPositionForView(v), 0);
            }
            if (v.isClickable()) {
                return v.performClick();
            }
        }
        return false;
    }

    static View find(View view, String token) {
        // contentEquals also matches styled CharSequence text. The first match in depth-first
        // order wins.
        if (view instanceof TextView && token.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), token);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static int idOf(String token) {
        try {
            return R.id.class.getField(token).getInt(null);
        } catch (ReflectiveOperationException notAnId) {
            // Resource ids are never 0, so 0 marks a token that names no id.
            return 0;
        }
    }

    /** The texts of the top activity and of the showing dialog, with each button's state. */
    static String screen() {
        StringBuilder text = new StringBuilder();
        texts(screens.peek().getWindow().getDecorView(), text);
        Dialog dialog = dialog();
        if (dialog != null) {
            text.append("-- dialog --\n");
            texts(dialog.getWindow().getDecorView(), text);
        }
        // Settings.System.getString gives null for an unset key, which is printed as "null".
        return text.append("system locale: ").append(Resources.getSystem().getConfiguration().locale)
                .append("\nmz_intelligent_voice: ")
                .append(Settings.System.getString(screens.peek().getContentResolver(), "mz_intelligent_voice"))
                .append('\n').toString();
    }

    static void texts(View view, StringBuilder text) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // CheckBox is tested before TextView because it is a subclass, so a checkbox prints only
        // its state, not its label.
        if (view instanceof CheckBox) {
            text.append(((CheckBox) view).isChecked() ? "  [x]\n" : "  [ ]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Only clickable views get an enabled or disabled tag; empty texts print nothing.
            text.append(((TextView) view).getText()).append(view.isClickable()
                    ? (view.isEnabled() ? "  [enabled]\n" : "  [disabled]\n") : "\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
