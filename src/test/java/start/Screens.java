/*
 * Static helpers that let Robolectric tests and the Start runner drive screens. launch builds an
 * activity through its controller and grants any permission it asked for; settle runs the main
 * looper around short sleeps so background work can post its results; waitForNext and follow chain
 * screens by reading the intents each activity starts. texts and screenshot read the shown screen
 * once it has settled.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Runs screens as their user would: starts one, lets its work finish, follows where it leads. */
public final class Screens {

    private Screens() {
    }

    /** Starts the stub server that stands in for the program's servers. */
    public static void startServers() {
        try {
            // Checked exceptions from the stub server are rethrown unchecked, so callers need no
            // throws clause.
            stub.StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("stub server", e);
        }
    }

    /** Lets the main looper and background tasks run until nothing is left to do or the time is up. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The do-while always makes at least one round: idle, sleep 50 ms, idle. A 2500 ms budget
        // gives about 50 rounds, and 50 ms gives one.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives background threads time to work, and the second idle runs
                // whatever they posted to the main thread.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // On interrupt the flag is set again and settling stops early.
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Starts the screen of the intent and runs it until it is shown; a permission it asks for is
     * granted the way a user answers the dialog (the screen pauses, gets the answer, resumes).
     */
    public static Activity launch(Intent intent) {
        ActivityController<Activity> controller = Robolectric.buildActivity(activityClass(intent), intent);
        // setup runs create, start, resume and makes the activity visible.
        Activity activity = controller.setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            // Removes the permission dialog's intent from the started list, so waitForNext does
            // not take it as the next screen.
            shadowOf(activity).getNextStartedActivity(); // the permission dialog
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED, so every
            // permission is reported as granted.
            int[] results = new int[request.requestedPermissions.length];
            // Pausing before the result and resuming after it matches the calls the activity gets
            // when a real dialog covers it.
            controller.pause();
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            controller.resume();
        }
        return activity;
    }

    /**
     * Starts the intent's screen and follows each screen it starts in turn, letting each settle
     * for the given time; returns the last one.
     */
    public static Activity follow(Intent intent, long settleMillis, List<String> route) {
        Activity activity = launch(intent);
        route.add(activity.getClass().getName());
        // At most 10 screens are followed after the first one, which bounds screens that keep
        // starting each other.
        for (int hops = 0; hops < 10; hops++) {
            Intent next = waitForNext(activity, settleMillis);
            // Stops when nothing was started in time, or when the intent has no component, as with
            // an implicit VIEW for another app that cannot be launched here.
            if (next == null || next.getComponent() == null) break;
            activity = launch(next);
            route.add(activity.getClass().getName());
        }
        return activity;
    }

    /** The next screen the activity starts within the time, or null. */
    public static Intent waitForNext(Activity activity, long millis) {
        long end = System.currentTimeMillis() + millis;
        Intent next;
        do {
            // Every check is preceded by a settle, so even a zero budget gets one 50 ms round.
            settle(50);
            next = shadowOf(activity).getNextStartedActivity();
        } while (next == null && System.currentTimeMillis() < end);
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) {
        try {
            // The intent must name its component explicitly; the class is loaded by that name.
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(intent.toString(), e);
        }
    }

    /** The texts of the visible views, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so none of its children's texts are
        // collected.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews too, so their texts are included; empty texts are
        // skipped.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Draws the screen into a PNG file. */
    public static void screenshot(Activity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The size is at least 1×1 because a bitmap cannot have a zero width or height, as it
        // would for a view that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
