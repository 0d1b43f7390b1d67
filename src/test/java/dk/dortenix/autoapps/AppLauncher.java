package dk.dortenix.autoapps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import dk.dortenix.SID220312.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The start command (see README): opens the app against the stub server as a device would, then
 * taps the texts given in -Dtaps="A,B,..." one after the other. Each screen it reaches is printed
 * (activity, top-bar title, texts on screen) and saved as a PNG under target/screens/. Its name
 * keeps the normal test run from picking it up.
 */
public class AppLauncher extends AppTestBase {
    private int screenNumber = 0;

    @Test
    public void run() throws Exception {
        startInit(null);
        printScreen("start");
        if (activity.findViewById(R.id.notification_message).getVisibility() == View.VISIBLE) {
            String answer = System.getProperty("push", activity.getString(android.R.string.yes));
            tap(answer);
            printScreen(answer);
        }
        followStartedActivity(8000);
        printScreen("navigation");
        String taps = System.getProperty("taps", "");
        for (String text : taps.split(",")) {
            if (text.trim().isEmpty()) {
                continue;
            }
            if (text.trim().equals("<back>")) {
                activity.onBackPressed();
                settle();
            } else {
                waitForText(text.trim(), 5000);
                tap(text.trim());
            }
            waitFor(() -> false, 1500);
            printStartedActivity();
            printScreen(text.trim());
        }
    }

    /** An activity the app starts outside itself (call, mail, share, maps) is shown, not run. */
    private void printStartedActivity() {
        android.content.Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("== started: " + next + " extras " + next.getExtras());
        }
    }

    private void printScreen(String step) throws Exception {
        screenNumber++;
        View root = activity.getWindow().getDecorView();
        TextView title = (TextView) root.findViewById(R.id.title_label);
        System.out.println("== screen " + screenNumber + " after \"" + step + "\": " + activity.getClass().getSimpleName()
                + (title != null ? ", title \"" + title.getText() + "\"" : ""));
        System.out.println("   texts: " + visibleTexts());

        File folder = new File(System.getProperty("screens.dir", "target/screens"));
        folder.mkdirs();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(folder, String.format("%02d-%s.png", screenNumber, step.replaceAll("[^A-Za-z0-9]+", "_")));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + file.getPath());
        }
    }
}
