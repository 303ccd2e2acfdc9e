package rj.com.nplauction;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the app's start as the launcher does it, the backend stand-in as a child process,
 * and waiting for the app's background work.
 */
final class TestHost {

    /** A real png file, for the picture that a player picks. */
    static final String PICTURE = new File("src/main/res/drawable/default_profile.png").getAbsolutePath();

    private static Process backend;

    static MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Starts stubs/backend.js on a free port, seeded from the file when one is given, and points the app at it. */
    static void startBackend(String seed) throws IOException {
        List<String> command = new ArrayList<>();
        command.add("node");
        command.add("stubs/backend.js");
        command.add("0");
        if (seed != null) {
            command.add(seed);
        }
        backend = new ProcessBuilder(command).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(backend.getInputStream())).readLine();
        System.setProperty("nplauction.server", line.substring(line.indexOf("http://")));
    }

    static void stopBackend() throws InterruptedException {
        backend.destroy();
        backend.waitFor();
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds while
     * background threads do their work; then lets the next frames be drawn.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits until the progress dialog of the latest request is gone. */
    static void awaitReply() throws InterruptedException {
        waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest == null || !latest.isShowing();
        });
    }

    /** The text of every shown TextView under the view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
