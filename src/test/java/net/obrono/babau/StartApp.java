package net.obrono.babau;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): does the launcher's part and no more. Starts SplashScreen as Android would,
 * lets its looper and background work run, follows the intent it fires, prints what that screen
 * shows and draws it to target/start-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestHost.startServer();
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        settle(TestHost::songCount);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashScreen opened " + next.getComponent().getShortClassName());
        Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(nextClass, next).setup().get();
        // the clock moves too, for Picasso's background batches: the covers arrive
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }

        ViewGroup menu = screen.findViewById(R.id.menu);
        StringBuilder names = new StringBuilder("Menu:");
        for (int i = 0; i < menu.getChildCount(); i++) {
            names.append(" [").append(((Button) menu.getChildAt(i)).getText()).append(']');
        }
        System.out.println(names);
        ListView list = screen.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.tvName);
            System.out.println(title == null ? "  (quảng cáo)" : "  " + title.getText() + " | "
                    + ((TextView) row.findViewById(R.id.tvCat)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tvArtist)).getText() + " lượt nghe | "
                    + ((TextView) row.findViewById(R.id.tvPlayTime)).getText());
        }

        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to target/start-screen.png");
    }

    /** Lets the main looper and background work run until the value stops changing for a second. */
    private static void settle(java.util.function.IntSupplier value) throws InterruptedException {
        int last = -1;
        long stableSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - stableSince < 1000) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = value.getAsInt();
            if (now != last) {
                last = now;
                stableSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }
}
