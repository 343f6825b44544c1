/*
 * Drives the main screen's list screens against the seeded database. Tests that open MainActivity
 * build it from the intent TestHost.freshStart returns. They switch screens by clicking the menu's
 * children and read rows back through the list adapter. The tests cover catalogue updates at the
 * splash, the server-down path, visit-count display, search, opening the player from a row, and
 * the downloaded-file list with its delete dialog. The server is started again after each test
 * because one test stops it.
 */
package net.obrono.babau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.obrono.model.ViewBody;
import net.obrono.model.ViewHeader;
import net.obrono.model.ViewOff;
import net.obrono.slidelist.BaBau_Fragment;
import net.obrono.slidelist.Home_Fragment;
import net.obrono.slidelist.NguNgon_Fragment;
import net.obrono.slidelist.NhacYeuThich_Fragment;
import net.obrono.slidelist.Off_Fragment;
import net.obrono.slidelist.Search_Fragment;
import net.obrono.slidelist.ThaiGiao_Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Intent from freshStart. Every test here that opens MainActivity builds it from this intent.
     */
    private Intent start;

    @Before
    public void setUp() throws Exception {
        start = TestHost.freshStart();
    }

    @After
    public void serverBackUp() throws Exception {
        // serverDownStoresNothingAndStillOpensMainScreen stops the server; starting it again after
        // every test keeps the next test's setup working.
        TestHost.startServer();
    }

    /** Opens the main screen and taps the menu entry at this position. */
    private Fragment screen(MainActivity main, int menuPosition) {
        ((android.view.ViewGroup) main.findViewById(R.id.menu)).getChildAt(menuPosition).performClick();
        // The menu click posts the fragment change; idling runs it, so the container holds the new
        // fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    private static ListView list(Fragment fragment) {
        return fragment.getView().findViewById(android.R.id.list);
    }

    /** The song rows of a list, ad rows left out. */
    private static List<ViewBody> songs(Fragment fragment) {
        // Adapters mix song rows with other row types such as ads; only items that are ViewBody
        // are collected, in list order.
        ListAdapter adapter = list(fragment).getAdapter();
        List<ViewBody> songs = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // ViewHeader items pass this check too, so a screen's header row counts as its first
            // song.
            if (adapter.getItem(i) instanceof ViewBody) {
                songs.add((ViewBody) adapter.getItem(i));
            }
        }
        return songs;
    }

    @Test
    public void laterStartAddsOnlyTheNewSongs() {
        // Deleting every row with IdUpdate above 145 leaves 45 songs, so the splash finds three
        // newer songs on the server to add.
        new SqLiteQuerys(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .delete("DSNhac", "IdUpdate>?", new String[]{"145"});
        assertEquals(45, TestHost.songCount());
        Robolectric.buildActivity(SplashScreen.class).setup();
        TestHost.waitFor(() -> TestHost.songCount() == 48);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 48 distinct IdUpdate values across 48 rows show the three songs were each added once and
        // no kept row was stored again.
        assertEquals(48, TestHost.count("SELECT DISTINCT IdUpdate FROM DSNhac"));
        assertEquals(48, TestHost.songCount());
        // The added song with IdUpdate 148 also gets TitleAscii, its title without marks.
        assertEquals(1, TestHost.count("SELECT * FROM DSNhac WHERE IdUpdate=? AND TitleAscii=?", "148", "Con Co Be Be"));
    }

    @Test
    public void serverDownStoresNothingAndStillOpensMainScreen() {
        // An empty table and no server: the splash has nothing to fetch and nothing to store.
        new SqLiteQuerys(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("DSNhac", null, null);
        TestHost.stopServer();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // At 1.9 s nothing has been started; the further 100 ms crosses the two-second mark and
        // the main screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // On this path the loading view is hidden, unlike the first start, where it shows while
        // songs are stored.
        assertEquals(View.GONE, splash.findViewById(R.id.linLoading).getVisibility());
        assertEquals(0, TestHost.songCount());
    }

    @Test
    public void menuOpensEveryListScreenWithItsSongs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof Home_Fragment);
        Class<?>[] expected = {Home_Fragment.class, ThaiGiao_Fragment.class, BaBau_Fragment.class,
                NguNgon_Fragment.class, NhacYeuThich_Fragment.class, Off_Fragment.class, Search_Fragment.class};
        // Indexed like expected. Entries 1 to 3 are the category screens and give their category
        // name; index 0 is never read.
        String[] categories = {null, "Thai Giáo", "Bà Bầu", "Ngủ Ngon"};
        for (int i = 0; i < expected.length; i++) {
            Fragment fragment = screen(main, i);
            assertEquals(expected[i], fragment.getClass());
            if (i >= 1 && i <= 3) {
                List<ViewBody> songs = songs(fragment);
                // Each category screen holds 16 songs, the first of them a header row.
                assertEquals(16, songs.size());
                assertTrue(songs.get(0) instanceof ViewHeader);
                for (ViewBody song : songs) {
                    assertEquals(categories[i], song.tvModelCat);
                }
                // ad rows stand between the songs
                assertTrue(list(fragment).getAdapter().getCount() > songs.size());
            }
        }
        // Thai Giáo, newest first, visits as "1.919"
        ViewBody newest = songs(screen(main, 1)).get(0);
        assertEquals("Thai Giáo Beethoven", newest.tvModelTitle);
        assertEquals("1.919", newest.tvModelVisit);

        // Nothing is liked yet, so Favourites starts empty. After UPDATE_NHACLIKE with like 1 for
        // 3, reopening the screen lists exactly that one song.
        assertEquals(0, songs(screen(main, 4)).size());
        SqLiteQuerys db = new SqLiteQuerys(main);
        NhacBaBau liked = new NhacBaBau();
        liked.setLike(1);
        db.UPDATE_NHACLIKE(liked, 3);
        db.CloseBD();
        List<ViewBody> favourites = songs(screen(main, 4));
        assertEquals(1, favourites.size());
        assertEquals("Ru Con Ngủ Say", favourites.get(0).tvModelTitle);
    }

    @Test
    public void songsWithoutAVisitCountOrWithASpacedOneStillList() {
        SqLiteQuerys db = new SqLiteQuerys(RuntimeEnvironment.getApplication());
        // Two songs lose their visit count and a third gets '1 234' with a space. The asserts
        // below show that neither case drops a row, and that '1 234' is shown as 1.234.
        db.getWritableDatabase().execSQL("UPDATE DSNhac SET Visiter=NULL WHERE Title IN (?, ?)",
                new Object[] {"Con Cò Bé Bé", "Thai Giáo Beethoven"});
        db.getWritableDatabase().execSQL("UPDATE DSNhac SET Visiter='1 234' WHERE Title=?", new Object[] {"Tiếng Sáo Diều"});
        db.CloseBD();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        List<ViewBody> home = songs(screen(main, 0));
        assertEquals("Con Cò Bé Bé", home.get(0).tvModelTitle);
        assertEquals("5.485", home.get(0).tvModelVisit);
        List<ViewBody> thaiGiao = songs(screen(main, 1));
        assertEquals(16, thaiGiao.size());
        assertEquals("8.210", thaiGiao.get(0).tvModelVisit);
        assertEquals("1.234", thaiGiao.get(1).tvModelVisit);
        // Menu entry 6 is Search, whose list shows songs before anything is typed.
        Fragment search = screen(main, 6);
        assertTrue(songs(search).size() >= 19);
        assertEquals("6.280", searchVisits(search, "Beethoven"));
        assertEquals("1.234", searchVisits(search, "Sáo Diều"));
    }

    /**
     * Runs the search, then returns the visit text of the first row left.
     */
    private String searchVisits(Fragment search, String keyword) {
        search(search, keyword);
        return songs(search).get(0).tvModelVisit;
    }

    @Test
    public void homeRowOpensPlayerOnThatSong() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        ListView list = list(main.getFragmentManager().findFragmentById(R.id.container));
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("Con Cò Bé Bé", ((TextView) header.findViewById(R.id.tvName)).getText().toString());
        assertEquals("2.896", ((TextView) header.findViewById(R.id.tvArtist)).getText().toString());
        assertEquals("Ngủ Ngon", ((TextView) header.findViewById(R.id.tvCat)).getText().toString());
        // The header row at position 0 starts the player for result. It sends the header song's Id
        // 48 and Type URL.
        list.performItemClick(header, 0, 0);
        Intent player = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("48", player.getStringExtra("Id"));
        assertEquals("URL", player.getStringExtra("Type"));
    }

    private List<String> search(Fragment fragment, String keyword) {
        EditText input = fragment.getView().findViewById(R.id.inputSearch);
        // The search runs on the Enter key, not on text change. The rows are read straight after
        // the key, with no idling.
        input.setText(keyword);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        List<String> titles = new ArrayList<>();
        for (ViewBody song : songs(fragment)) {
            titles.add(song.tvModelTitle);
        }
        return titles;
    }

    @Test
    public void searchFindsTitlesWithAndWithoutMarks() {
        Fragment search = screen(Robolectric.buildActivity(MainActivity.class, start).setup().get(), 6);
        View none = search.getView().findViewById(R.id.txtNone);
        // the default list starts at a random offset: 19 songs at the least
        assertTrue(songs(search).size() >= 19);
        // The marked and unmarked spellings find the same single title.
        assertEquals(List.of("Ru Em Ngủ Ngon"), search(search, "Ngủ Ngon"));
        assertEquals(List.of("Ru Em Ngủ Ngon"), search(search, "ngu ngon"));
        assertEquals(View.GONE, none.getVisibility());
        // no title holds "me con": each word is looked for alone
        List<String> split = search(search, "  me   con ");
        assertTrue(split.contains("Mẹ Và Con") && split.contains("Ru Con Ngủ Say"));
        assertEquals(View.GONE, none.getVisibility());
        assertTrue(search(search, "xyz").isEmpty());
        assertEquals(View.VISIBLE, none.getVisibility());
        // An empty query brings back the default list and hides the none view again.
        assertTrue(search(search, "").size() >= 19);
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void downloadedListPlaysAndDeletesFiles() throws Exception {
        // downloadedSongs gives the folder that holds the named mp3 files. The cover sits in the
        // cache dir under the title without marks.
        File song = new File(TestHost.downloadedSongs("Mẹ Yêu Con", "Ru Con Ngủ Say"), "Mẹ Yêu Con.mp3");
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Me Yeu Con.jpg");
        Files.write(cover.toPath(), new byte[200]);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        Fragment off = screen(main, 5);
        ListView list = list(off);
        assertEquals(2, list.getAdapter().getCount());
        // The two files' row order is not fixed, so the row is found by title.
        int position = ((ViewOff) list.getAdapter().getItem(0)).songTitle.equals("Mẹ Yêu Con") ? 0 : 1;
        ViewOff row = (ViewOff) list.getAdapter().getItem(position);
        assertEquals(cover.getAbsolutePath(), row.songIcon);
        // The date is shown as two digits, two digits, four digits, then hours, minutes and
        // seconds.
        assertTrue(row.songDate.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));

        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent player = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("Off", player.getStringExtra("Type"));
        assertEquals("Mẹ Yêu Con", player.getStringExtra("OffTitle"));

        // linOpt on the row as drawn opens a dialog; its first item deletes the song.
        View rowView = list.getChildAt(position);
        rowView.findViewById(R.id.linOpt).performClick();
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting removes both the mp3 and its cover from the cache, and the list keeps the one
        // song left.
        assertFalse(song.exists());
        assertFalse(cover.exists());
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(list.getAdapter().getItem(0));
    }
}
