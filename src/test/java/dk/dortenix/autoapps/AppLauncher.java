/*
 * Drives one scripted session. run first adjusts or stops the stub server if asked, then starts
 * InitActivity, answers the push question, and waits for the splash and the next activity. It then
 * maps each taps entry to a gesture from AppTestBase or from the helpers here. After each entry it
 * idles, updates camera surfaces, reports any external activity and new toast, and prints and
 * saves the screen. screenNumber, toasts and the last notification carry over between entries, so
 * each entry acts on what the earlier ones left.
 */
package dk.dortenix.autoapps;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dk.dortenix.SID220312.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import server.StubServer;

/**
 * The start command (see README): opens the app against the stub server as a device would, then
 * taps the texts given in -Dtaps="A,B,..." one after the other. Each screen it reaches is printed
 * (activity, top-bar title, texts on screen) and saved as a PNG under target/screens/. "<grant>" or
 * "<deny>" answers the app's last permission request; -Dinstalled="package:scheme,..." installs apps
 * that open links of that scheme (e.g. com.google.android.apps.maps:geo). -Dserver.key=K makes the
 * server expect another api key; -Dserver.down=MS keeps it stopped that long after the start. Its
 * name keeps the normal test run from picking it up.
 */
public class AppLauncher extends AppTestBase {
    /**
     * Counts printScreen calls and prefixes each PNG name, so the files sort in step order.
     */
    private int screenNumber = 0;

    @Test
    public void run() throws Exception {
        if (System.getProperty("server.key") != null) {
            // The key is changed before InitActivity starts, so the very first request already
            // meets it.
            server.data().put("api_key", System.getProperty("server.key"));
        }
        // Example: -Dserver.down=3000 stops the server and lets the splash wait up to 5000 ms, the
        // larger of 3000 and 5000. The server is then restarted on port 8377 before the next
        // activity is followed.
        long down = Long.getLong("server.down", 0);
        if (down > 0) {
            server.stop();
        }
        startInit(null);
        printScreen("start");
        // -Dpush chooses the answer text; by default it is the platform's yes string.
        if (activity.findViewById(R.id.notification_message).getVisibility() == View.VISIBLE) {
            String answer = System.getProperty("push", activity.getString(android.R.string.yes));
            tap(answer);
            printScreen(answer);
        }
        ImageView splash = (ImageView) activity.findViewById(R.id.splash_view);
        // The wait ends when the splash image is drawn or the next activity is queued. peek leaves
        // that intent in place for followStartedActivity.
        waitFor(() -> splash.getDrawable() != null || shadowOf(activity).peekNextStartedActivity() != null, Math.max(down, 5000));
        printScreen("splash");
        if (down > 0) {
            server = StubServer.start(8377);
        }
        followStartedActivity(8000);
        printScreen("navigation");
        // Entries without a colon are skipped, and "a:b:c" installs package a for scheme b and
        // drops the rest.
        for (String app : System.getProperty("installed", "").split(",")) {
            if (app.contains(":")) {
                installViewer(app.split(":")[0].trim(), app.split(":")[1].trim());
            }
        }
        String taps = System.getProperty("taps", "");
        // Blank entries, as from an empty property, are skipped. The checks run in order, and the
        // "=" test comes before <touch>, <press>, <qr> and "#", so any such entry holding "=" is
        // typed instead.
        for (String text : taps.split(",")) {
            if (text.trim().isEmpty()) {
                continue;
            }
            if (text.trim().equals("<back>")) {
                activity.onBackPressed();
                settle();
            } else if (text.trim().equals("<push>")) {
                push();
            } else if (text.trim().equals("<notification>")) {
                // Opens the intent saved in the last posted notification, so it needs an earlier
                // <push> that posted one.
                launch(shadowOf(notification.contentIntent).getSavedIntent());
            } else if (text.trim().equals("<restart>")) {
                startInit(null);
                printScreen("restart");
                followStartedActivity(8000);
            } else if (text.trim().equals("<requests>")) {
                System.out.println("== requests: " + server.requests);
            } else if (text.trim().equals("<grant>") || text.trim().equals("<deny>")) {
                answerPermissions(text.trim().equals("<grant>"));
            } else if (text.trim().equals("<menu>")) {
                click(activity.findViewById(R.id.back_button));
            } else if (text.contains("=")) {
                // The split limit of 2 keeps later "=" signs in the typed text: "Note=a=b" types
                // "a=b".
                type(text.trim().split("=", 2));
            } else if (text.trim().startsWith("<touch>")) {
                // 7 is the length of "<touch>", and also of "<press>" and "<fling>" below, so what
                // is left is the text to find.
                touch(text.trim().substring(7));
            } else if (text.trim().equals("<resume>")) {
                new android.app.Instrumentation().callActivityOnPause(activity);
                new android.app.Instrumentation().callActivityOnResume(activity);
            } else if (text.trim().startsWith("<press>") || text.trim().startsWith("<fling>")) {
                // <fling> moves 200 px to the left across the text; <press> moves 0 px, which is a
                // tap at its centre.
                press(text.trim().substring(7), text.trim().startsWith("<fling>") ? -200 : 0);
            } else if (text.trim().equals("<swipe-left>") || text.trim().equals("<swipe-right>")) {
                swipe(text.trim().equals("<swipe-left>") ? -200 : 200);
            } else if (text.trim().startsWith("<qr>")) {
                // 4 is the length of "<qr>". The code reaches only cameras already previewing on
                // surfaces created by an earlier updateSurfaces.
                showQrCode(text.trim().substring(4));
            } else if (text.trim().equals("<scroll>")) {
                scroll();
            } else if (text.trim().startsWith("#")) {
                tapId(text.trim().substring(1).split(":"));
            } else {
                waitForText(text.trim(), 5000);
                tap(text.trim());
            }
            // The condition never holds, so this idles a full 1500 ms and lets timers and replies
            // started by the step land.
            waitFor(() -> false, 1500);
            // Surfaces come first, so a camera page reached by this step is previewing before a
            // later <qr>.
            updateSurfaces();
            printStartedActivity();
            // toasts holds the count already reported, so one step prints at most the latest
            // toast, even if several were shown.
            if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
                toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
                System.out.println("== toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            printScreen(text.trim());
        }
    }

    private int toasts;
    /**
     * Set by <push> to the first posted notification, or to null; read by <notification>.
     */
    private android.app.Notification notification;

    /** "<push>" hands the app a push message: -Dmessage.title, -Dmessage.body, data -Dmessage.data.KEY=VALUE. "<notification>" opens what it posted. */
    private void push() {
        java.util.Map<String, String> data = new java.util.HashMap<>();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("message.data.")) {
                // 13 is the length of "message.data.", so -Dmessage.data.id=7 puts id with value 7
                // in the data.
                data.put(name.substring(13), System.getProperty(name));
            }
        }
        org.robolectric.Robolectric.buildService(dk.dortenix.autoapps.Notification.NotificationMessageService.class).create().get().onMessageReceived(
                new com.google.firebase.messaging.RemoteMessage(data, System.getProperty("message.title"), System.getProperty("message.body")));
        java.util.List<android.app.Notification> posted = shadowOf(activity.getSystemService(android.app.NotificationManager.class)).getAllNotifications();
        notification = posted.isEmpty() ? null : posted.get(0);
        System.out.println(notification == null ? "== no notification" : "== notification: \"" + shadowOf(notification).getContentTitle() + "\", \""
                + shadowOf(notification).getContentText() + "\", opens " + shadowOf(notification.contentIntent).getSavedIntent() + " extras " + shadowOf(notification.contentIntent).getSavedIntent().getExtras());
    }

    /** "Hint=text" types the text into the shown field with that hint. */
    private void type(String[] field) {
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        // Depth-first from the decor view. A hidden group's children are not visited, but a hidden
        // EditText whose parent is shown can still match.
        views.push(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.pop();
            if (view instanceof android.widget.EditText && field[0].equals(String.valueOf(((TextView) view).getHint()))) {
                ((TextView) view).setText(field[1]);
                return;
            }
            for (int i = 0; view instanceof android.view.ViewGroup && view.getVisibility() == View.VISIBLE
                    && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                views.push(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        throw new AssertionError("No field with hint " + field[0]);
    }

    /** "<touch>Text" presses the view with that text by touch (down, up), for views that react to touches, not clicks. */
    private void touch(String text) {
        View view = findViewWithText(activity.getWindow().getDecorView(), text);
        long now = android.os.SystemClock.uptimeMillis();
        // Both events are at (1,1) in the view's own coordinates, which lies inside any view at
        // least 2 px on each side; the up event comes 50 ms after the down event.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    /** "<scroll>" drags a finger slowly up across half the screen, so the page under it scrolls down. */
    private void scroll() {
        View root = activity.getWindow().getDecorView();
        float x = root.getWidth() / 2f, y = root.getHeight() * 3 / 4f;
        long time = android.os.SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? android.view.MotionEvent.ACTION_DOWN : step == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            // Example on a 1600 px high root: y starts at 1200 and drops 800/9 px per step to 400
            // at step 9. The up event at step 10 stays at 400, and events are 100 ms apart.
            activity.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + step * 100, action, x, y - root.getHeight() / 2f * Math.min(step, 9) / 9, 0));
        }
        settle();
    }

    /** "#name" taps the shown view with that id that lies on screen, "#name:N" the N-th of them. */
    private void tapId(String[] id) {
        // wanted counts down as matches are met, so "#name:3" clicks the third.
        int wanted = id.length > 1 ? Integer.parseInt(id[1]) : 1;
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        // Breadth-first here, so matches are counted level by level. Hidden views and everything
        // under them are skipped.
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }
            // getGlobalVisibleRect is false when no part of the view is on screen, so off-screen
            // matches are not counted.
            if (view.getId() == activity.getResources().getIdentifier(id[0], "id", activity.getPackageName())
                    && view.getGlobalVisibleRect(new android.graphics.Rect()) && --wanted == 0) {
                click(view);
                return;
            }
            for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                views.add(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        throw new AssertionError("No view #" + String.join(":", id) + " on screen");
    }

    /** An activity the app starts outside itself (call, mail, share, maps) is shown, not run. */
    private void printStartedActivity() {
        // getNextStartedActivity takes the intent off the queue, so each started activity is
        // printed once and never built.
        android.content.Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("== started: " + next + " data " + next.getDataString() + " extras " + next.getExtras());
        }
    }

    private void printScreen(String step) throws Exception {
        // The number is used up first, so a screen too small to draw still takes a number.
        screenNumber++;
        View root = activity.getWindow().getDecorView();
        TextView title = (TextView) root.findViewById(R.id.title_label);
        System.out.println("== screen " + screenNumber + " after \"" + step + "\": " + activity.getClass().getSimpleName()
                + (title != null ? ", title \"" + title.getText() + "\"" : ""));
        System.out.println("   texts: " + visibleTexts());

        File folder = new File(System.getProperty("screens.dir", "target/screens"));
        folder.mkdirs();
        // A root not yet laid out has zero size and cannot back a bitmap, so only its texts are
        // printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Example: screen 3 after "Log in" becomes 03-Log_in.png, since each run of other
            // characters becomes one underscore.
            File file = new File(folder, String.format("%02d-%s.png", screenNumber, step.replaceAll("[^A-Za-z0-9]+", "_")));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + file.getPath());
        }
    }
}
