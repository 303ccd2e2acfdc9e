package rj.com.nplauction;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): Robolectric hosts MainActivity as Android's launcher starts it, opens
 * each tab, prints the text it shows and saves a screenshot of it under target/screenshots.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity main = TestHost.launch();
        TabHost tabHost = main.getTabHost();
        File folder = new File("target/screenshots");
        folder.mkdirs();
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            tabHost.setCurrentTab(i);
            TestHost.awaitReply();
            View screen = main.getWindow().getDecorView();
            System.out.println("== Tab " + tabHost.getCurrentTabTag() + ": " + TestHost.texts(tabHost.getCurrentView()));
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File(folder, tabHost.getCurrentTabTag() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot: " + file);
        }
    }
}
