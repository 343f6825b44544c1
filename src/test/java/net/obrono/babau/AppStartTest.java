/*
 * Checks the first launch from start to end, with the test server started before each test. The
 * splash screen stores the whole catalogue while its loading view is visible. After a two-second
 * delay it starts the main screen. The test takes that started intent from the splash activity and
 * builds the main activity from it, so the two screens are linked only by that intent. The main
 * list then opens on the newest song as its header row.
 */
package net.obrono.babau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestHost.startServer();
    }

    @Test
    public void firstStartStoresCatalogueAndOpensMainScreen() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // The count is polled rather than read once, so the visibility check below runs only after
        // all 48 songs are stored, while the splash is still up.
        TestHost.waitFor(() -> TestHost.songCount() == 48);
        assertEquals(View.VISIBLE, splash.get().findViewById(R.id.linLoading).getVisibility());
        // Two seconds of main-looper time let the splash's delayed hand-over run; before that no
        // next activity is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = main.findViewById(android.R.id.list);
        assertTrue(list.getAdapter().getCount() > 10);
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("Con Cò Bé Bé", ((TextView) header.findViewById(R.id.tvName)).getText().toString());
    }
}
