/*
 * Exercises the player through the main screen and the media service. setUp seeds the database,
 * takes the service from TestHost.deviceReady and opens MainActivity. Most tests then tap a list
 * row, build PlayerActivity from the intent the main screen started, and wait until
 * MediaPlayerAdapter's static player plays. State is read from static fields of PlayerActivity and
 * MediaPlayerAdapter and from the service's media session. The forwarding shadows connect that
 * session, so transport controls and notification buttons reach it. Results between activities are
 * handed back by hand with receiveResult, with the code and intent each screen set.
 */
package net.obrono.babau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.AlertDialog;
import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.audiofx.AudioEffect;
import android.webkit.WebView;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.graphics.Bitmap;
import java.io.File;
import java.nio.file.Files;
import net.obrono.model.ViewBody;
import net.obrono.model.ViewOff;
import net.obrono.slidelist.Home_Fragment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.ListView;

import java.time.Duration;

import net.obrono.mediaplayer.MediaPlayerAdapter;
import net.obrono.mediaplayer.MusicServicePlay;
import net.obrono.model.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ForwardingMediaSessionShadows.Session.class, ForwardingMediaSessionShadows.Controls.class,
        ForwardingMediaSessionShadows.Controller.class})
public class PlayerTest {
    // Service from deviceReady; its mSession is the session whose playback state and controller
    // the tests read.
    private MusicServicePlay service;
    private MainActivity main;
    // Intent of the last player opened by openFromList, kept so its result can be handed back to
    // main later.
    private Intent playerIntent;
    // Kept so a test can later pause, stop and destroy the player and check that the service is
    // unbound.
    private ActivityController<PlayerActivity> playerController;

    @Before
    public void setUp() throws Exception {
        Intent start = TestHost.freshStart();
        service = TestHost.deviceReady();
        main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
    }

    /** Taps the row at this position of the screen's list and opens the player it asks for. */
    private PlayerActivity openFromList(int position) {
        ListView list = main.findViewById(android.R.id.list);
        // The click only records a start for result on main; the player is built here from that
        // recorded intent.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent player = shadowOf(main).getNextStartedActivityForResult().intent;
        playerIntent = player;
        playerController = Robolectric.buildActivity(PlayerActivity.class, player).setup();
        // Polls until the static player exists and plays; setup alone does not leave the stream
        // playing.
        TestHost.waitFor(() -> MediaPlayerAdapter.mMediaPlayer != null && MediaPlayerAdapter.mMediaPlayer.isPlaying());
        return playerController.get();
    }

    @Test
    public void songFromHomePlaysOnlineWithNotification() {
        // On the home list row 0 is the header song and row 1 is Thai Giáo Beethoven, which
        // streams from the link bb2047k.
        PlayerActivity player = openFromList(1);
        assertEquals("Thai Giáo Beethoven", PlayerActivity.songTitleLabel.getText().toString());
        assertEquals("bb2047k", MediaPlayerAdapter.getDataLink());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, service.mSession.getController().getPlaybackState().getState());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Thai Giáo Beethoven", notification.extras.getString(Notification.EXTRA_TITLE));
        // Opening the song counts one visit: the stored count is now 1920, one above the 1.919 the
        // list showed.
        assertEquals(1, TestHost.count("SELECT * FROM DSNhac WHERE Title=? AND Visiter=?", "Thai Giáo Beethoven", "1920"));
        int before = PlayerActivity.songProgressBar.getProgress();
        // The bar and the elapsed-time label change only as main-looper time passes. Nine seconds
        // must move the bar at least 4 steps, and the label must match the player's position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(PlayerActivity.songProgressBar.getProgress() >= before + 4);
        assertEquals(Utility.milliSecondsToTimer(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition()),
                PlayerActivity.songCurrentDurationLabel.getText().toString());
        // The total length 3:00 fits the seek test below, where half the bar is 90 000 ms.
        assertEquals("3:00", PlayerActivity.songTotalDurationLabel.getText().toString());
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void untilTheSongEnds() {
        // Idles for the rest of the song plus one second. For example, at position 30 000 it idles
        // SONG_MS − 29 000 ms, just past the end.
        idle(Duration.ofMillis(TestHost.SONG_MS - MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() + 1_000));
    }

    /** Waits until this song plays, and checks that the player shows its title. */
    private static void playsNow(String title) {
        // The title and the playing state must hold together, and the player's label is compared
        // only after that.
        TestHost.waitFor(() -> title.equals(MediaPlayerAdapter.getDataTitle()) && playing());
        assertEquals(title, PlayerActivity.songTitleLabel.getText().toString());
    }

    private static boolean playing() {
        return MediaPlayerAdapter.mMediaPlayer != null && MediaPlayerAdapter.mMediaPlayer.isPlaying();
    }

    private static int drawableOf(PlayerActivity player, int id) {
        // The resource id the button's drawable was made from, which tells which icon it shows.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int sessionState() {
        return service.mSession.getController().getPlaybackState().getState();
    }

    @Test
    public void playPauseNextPreviousAndSkipTenSeconds() {
        PlayerActivity player = openFromList(1);
        // btnPlay toggles: this tap pauses both the player and the session, and the next tap
        // resumes them.
        player.findViewById(R.id.btnPlay).performClick();
        idle(Duration.ofMillis(100));
        assertFalse(playing());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, sessionState());
        assertEquals(R.drawable.btn_play, drawableOf(player, R.id.btnPlay));
        // The notification under id 412 is read again after the pause. Its action at index 1 is
        // the play/pause one and now reads 'Phát'.
        Notification paused = shadowOf((NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(412);
        assertEquals("Phát", paused.actions[1].title.toString());
        player.findViewById(R.id.btnPlay).performClick();
        idle(Duration.ofMillis(100));
        assertTrue(playing());
        assertEquals(R.drawable.btn_pause, drawableOf(player, R.id.btnPlay));

        int position = MediaPlayerAdapter.mMediaPlayer.getCurrentPosition();
        player.findViewById(R.id.btnForward).performClick();
        idle(Duration.ofMillis(10));
        // Forward moves at least 10 000 ms ahead; Backward then brings the position back to within
        // a second of where it was.
        assertTrue(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() >= position + 10_000);
        player.findViewById(R.id.btnBackward).performClick();
        idle(Duration.ofMillis(10));
        assertTrue(Math.abs(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() - position) < 1_000);

        // paused, +10 s moves the song there when it plays again
        player.findViewById(R.id.btnPlay).performClick();
        idle(Duration.ofMillis(10));
        position = MediaPlayerAdapter.mMediaPlayer.getCurrentPosition();
        player.findViewById(R.id.btnForward).performClick();
        idle(Duration.ofMillis(10));
        // While paused, the jump shows only in the session's state, at exactly the old position
        // plus 10 000; the player moves there on resume.
        assertEquals(position + 10_000, service.mSession.getController().getPlaybackState().getPosition());
        player.findViewById(R.id.btnPlay).performClick();
        idle(Duration.ofMillis(10));
        assertTrue(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() >= position + 10_000);

        // the newest song of the category wraps round to its oldest; "previous" is the older one
        player.findViewById(R.id.btnNext).performClick();
        playsNow("Thai Giáo Mozart Số Một");
        player.findViewById(R.id.btnPrevious).performClick();
        playsNow("Thai Giáo Beethoven");
        player.findViewById(R.id.btnPrevious).performClick();
        // A second Previous steps one song older again, to Tiếng Sáo Diều.
        playsNow("Tiếng Sáo Diều");
        // a song of category 0 steps through all songs, by the same order
        SqLiteQuerys db = new SqLiteQuerys(player);
        db.getWritableDatabase().execSQL("UPDATE DSNhac SET CatId=0 WHERE Title=?", new Object[] {"Tiếng Sáo Diều"});
        db.CloseBD();
        player.findViewById(R.id.btnNext).performClick();
        playsNow("Trăng Sáng Sân Nhà");
    }

    @Test
    public void seekBarMovesOnlyOnceTheStreamIsBuffered() {
        PlayerActivity player = openFromList(1);
        int position = MediaPlayerAdapter.mMediaPlayer.getCurrentPosition();
        // Before any buffering is reported, a seek from the bar is ignored and the position stays
        // within a second of where it was.
        PlayerActivity.songProgressBar.setProgress(50);
        player.onStopTrackingTouch(PlayerActivity.songProgressBar);
        idle(Duration.ofMillis(10));
        assertTrue(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() < position + 1_000);
        // the device reports the whole stream buffered
        MediaPlayer.OnBufferingUpdateListener buffering =
                ReflectionHelpers.getField(MediaPlayerAdapter.mMediaPlayer, "mOnBufferingUpdateListener");
        // 100 means fully buffered. Now the bar at 50 seeks to 90 000 ms, half of the three-minute
        // song.
        buffering.onBufferingUpdate(MediaPlayerAdapter.mMediaPlayer, 100);
        PlayerActivity.songProgressBar.setProgress(50);
        player.onStopTrackingTouch(PlayerActivity.songProgressBar);
        idle(Duration.ofMillis(10));
        assertTrue(Math.abs(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() - 90_000) < 100);
    }

    @Test
    public void endOfSongRepeatsOrPlaysNextAndTheListBarFollows() {
        PlayerActivity player = openFromList(1);
        // With repeat on, the song's end starts the same song again from near zero instead of the
        // next one.
        player.findViewById(R.id.btnRepeat).performClick();
        assertTrue(PlayerActivity.isRepeat);
        assertEquals(R.drawable.btn_repeat_focused, drawableOf(player, R.id.btnRepeat));
        untilTheSongEnds();
        assertTrue(playing());
        assertTrue(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() < 10_000);
        assertEquals("Thai Giáo Beethoven", MediaPlayerAdapter.getDataTitle());
        // a stream that fails starts again too
        shadowOf(MediaPlayerAdapter.mMediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        TestHost.waitFor(PlayerTest::playing);
        assertEquals("Thai Giáo Beethoven", MediaPlayerAdapter.getDataTitle());
        player.findViewById(R.id.btnRepeat).performClick();
        assertEquals(R.drawable.btn_repeat, drawableOf(player, R.id.btnRepeat));
        // Repeat is switched off again before shuffle is turned on; the drawables show each state.
        player.findViewById(R.id.btnShuffle).performClick();
        assertTrue(PlayerActivity.isShuffle);
        assertEquals(R.drawable.btn_shuffle_focused, drawableOf(player, R.id.btnShuffle));

        // back to the list: result 100, and its bar shows the playing song
        player.findViewById(R.id.btnBack).performClick();
        assertTrue(player.isFinishing());
        // Back finishes the player with code 100. Handing that to main shows the playing bar with
        // the current title.
        assertEquals(100, shadowOf(player).getResultCode());
        shadowOf(main).receiveResult(playerIntent, 100, new Intent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linPlaying).getVisibility());
        assertEquals("Thai Giáo Beethoven", Home_Fragment.txtPlaying.getText().toString());
        // once closed, the player lets the service go
        playerController.pause().stop().destroy();
        idle(Duration.ofMillis(10));
        assertEquals(1, shadowOf(main.getApplication()).getUnboundServiceConnections().size());

        // With no player open, the service still moves to the next song at the end, and the list
        // bar shows the new title.
        untilTheSongEnds();
        TestHost.waitFor(PlayerTest::playing);
        assertEquals("Thai Giáo Mozart Số Một", Home_Fragment.txtPlaying.getText().toString());

        // a tap on the bar reopens the player on the song playing online
        main.findViewById(R.id.linPlaying).performClick();
        Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
        // The bar sends Id '-1' for the song playing online, and '-2' for a downloaded one, as the
        // offline test shows.
        assertEquals("-1", again.getStringExtra("Id"));
        Robolectric.buildActivity(PlayerActivity.class, again).setup();
        TestHost.waitFor(PlayerTest::playing);
        assertEquals("Thai Giáo Mozart Số Một", PlayerActivity.songTitleLabel.getText().toString());
    }

    @Test
    public void notificationButtonsReachTheSession() throws Exception {
        openFromList(1);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Action 1 is play/pause and action 2 is next. Sending their PendingIntents reaches the
        // session through the forwarding Controller shadow.
        notification.actions[1].actionIntent.send();
        TestHost.waitFor(() -> !playing());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, sessionState());
        // After the pause the updated notification is taken from the manager, and its action 1 is
        // sent to resume.
        shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(412).actions[1].actionIntent.send();
        TestHost.waitFor(PlayerTest::playing);
        notification.actions[2].actionIntent.send();
        TestHost.waitFor(() -> "Thai Giáo Mozart Số Một".equals(MediaPlayerAdapter.getDataTitle()));
        // dismissing it stops the music and the service, and takes the notification away
        notification.deleteIntent.send();
        TestHost.waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertFalse(playing());
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
        // The content intent opens the player with Id '-1', the song playing online.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("-1", open.getStringExtra("Id"));
    }

    @Test
    public void heartActsOnThePlayingSongAndFavouritesFollowAtOnce() {
        PlayerActivity player = openFromList(1);
        // after Next the heart is the playing song's, not the one opened
        player.findViewById(R.id.btnNext).performClick();
        playsNow("Thai Giáo Mozart Số Một");
        player.findViewById(R.id.imgLove).performClick();
        assertEquals(R.drawable.like, drawableOf(player, R.id.imgLove));
        // Exactly one row in the table is liked, and it is the Mozart song that is playing, not
        // the Beethoven row opened first.
        assertEquals("Bài nhạc đã được thêm vào Nhạc Yêu Thích.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, TestHost.count("SELECT * FROM DSNhac WHERE Like=1"));
        assertEquals(1, TestHost.count("SELECT * FROM DSNhac WHERE Title=? AND Like=1", "Thai Giáo Mozart Số Một"));
        ((ViewGroup) main.findViewById(R.id.menu)).getChildAt(4).performClick();
        idle(Duration.ofMillis(10));
        ListView favourites = main.findViewById(android.R.id.list);
        assertEquals("Thai Giáo Mozart Số Một", ((ViewBody) favourites.getAdapter().getItem(0)).tvModelTitle);
        // opened from Favourites and taken out: back on the list, it is gone at once
        player = openFromList(0);
        player.findViewById(R.id.imgLove).performClick();
        assertEquals(R.drawable.unlike, drawableOf(player, R.id.imgLove));
        assertEquals(0, TestHost.count("SELECT * FROM DSNhac WHERE Like=1"));
        player.findViewById(R.id.btnBack).performClick();
        // Handing back result 100 makes Favourites reload at once, and the list is now empty.
        shadowOf(main).receiveResult(playerIntent, 100, new Intent());
        assertEquals(0, favourites.getAdapter().getCount());
    }

    /** Moves the sleep timer's bar to this value (a five-minute step is kept) and saves. */
    private static void setTimer(PlayerActivity player, int minutes) {
        player.findViewById(R.id.btnClock).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(minutes);
        // The label shows the value rounded down to a multiple of five: 7 becomes 5, 2 becomes 0
        // and 6 becomes 5.
        assertEquals(minutes / 5 * 5 + " Phút", ((TextView) dialog.findViewById(R.id.seekbarvalue)).getText().toString());
        dialog.findViewById(R.id.btnLuu).performClick();
    }

    @Test
    public void sleepTimerPausesTheMusicAndZeroCancelsIt() {
        PlayerActivity player = openFromList(1);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(player);
        // 7 saves 5 minutes, then 2 saves 0. Zero cancels the timer, so six minutes later the
        // music still plays.
        setTimer(player, 7);
        assertEquals(5, settings.getInt("valueMinute", -1));
        setTimer(player, 2);
        assertEquals(0, settings.getInt("valueMinute", -1));
        idle(Duration.ofMinutes(6));
        assertTrue(playing());

        // 6 saves 5 minutes: at 299 s the music plays, at 301 s it has paused, and the saved value
        // is back to 0.
        setTimer(player, 6);
        idle(Duration.ofSeconds(299));
        assertTrue(playing());
        idle(Duration.ofSeconds(2));
        assertFalse(playing());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, sessionState());
        assertEquals(0, settings.getInt("valueMinute", -1));
    }

    @Test
    public void downloadedSongPlaysOfflineAndSkipsStepFromItsRow() throws Exception {
        // Three downloaded files, with a real 40×30 JPEG cover saved for only one of them.
        File folder = TestHost.downloadedSongs("Mẹ Yêu Con", "Ru Con Ngủ Say", "Hát Ru Con");
        File cover = new File(main.getCacheDir(), "Me Yeu Con.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(cover)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ((ViewGroup) main.findViewById(R.id.menu)).getChildAt(5).performClick();
        idle(Duration.ofMillis(10));
        ListView list = main.findViewById(android.R.id.list);
        // Row order comes from the list, not from the order of the names given, so first and last
        // are read from the rows.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            rows.add(((ViewOff) list.getAdapter().getItem(i)).songTitle);
        }
        String first = rows.get(0);
        String last = rows.get(2);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, open).setup().get();
        TestHost.waitFor(PlayerTest::playing);

        assertEquals("OFF", MediaPlayerAdapter.getDataOnOff());
        assertEquals(last, MediaPlayerAdapter.getDataTitle());
        // filePath points at the file itself, in the folder downloadedSongs made.
        assertEquals(new File(folder, last + ".mp3").getAbsolutePath(), PlayerActivity.filePath);
        // the saved cover, or the placeholder when none was saved
        assertEquals(last.equals("Mẹ Yêu Con") ? 40 : 64, MediaPlayerAdapter.getBitmap().getWidth());
        // The heart is hidden while a downloaded song plays.
        assertEquals(View.GONE, player.findViewById(R.id.imgLove).getVisibility());

        // from the last row, Next wraps to the first and Previous comes back
        player.findViewById(R.id.btnNext).performClick();
        playsNow(first);
        assertEquals(first.equals("Mẹ Yêu Con") ? 40 : 64, MediaPlayerAdapter.getBitmap().getWidth());
        player.findViewById(R.id.btnPrevious).performClick();
        playsNow(last);

        // shuffle on: Next picks another file at random, so 20 presses can't all follow the rows
        player.findViewById(R.id.btnShuffle).performClick();
        int inOrder = 0;
        for (int i = 0; i < 20; i++) {
            int from = rows.indexOf(MediaPlayerAdapter.getDataTitle());
            player.findViewById(R.id.btnNext).performClick();
            idle(Duration.ofMillis(10));
            TestHost.waitFor(PlayerTest::playing);
            int to = rows.indexOf(MediaPlayerAdapter.getDataTitle());
            // Shuffle never picks the file already playing. inOrder counts presses that happened
            // to land on the next row, for example from row 2 to row 0.
            assertNotEquals(from, to);
            inOrder += to == (from + 1) % 3 ? 1 : 0;
        }
        assertTrue(inOrder < 20);
        // shuffle off: Next takes the following row again
        player.findViewById(R.id.btnShuffle).performClick();
        // The row after the current one in list order, wrapping after the third.
        String playing = rows.get((rows.indexOf(MediaPlayerAdapter.getDataTitle()) + 1) % 3);
        player.findViewById(R.id.btnNext).performClick();
        playsNow(playing);

        // back on the list, a tap on its bar reopens the player on the downloaded file
        player.findViewById(R.id.btnBack).performClick();
        shadowOf(main).receiveResult(open, 100, new Intent());
        main.findViewById(R.id.linPlaying).performClick();
        Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
        // Id '-2' when the playing song is a downloaded file.
        assertEquals("-2", again.getStringExtra("Id"));
        player = Robolectric.buildActivity(PlayerActivity.class, again).setup().get();
        assertEquals(playing, PlayerActivity.songTitleLabel.getText().toString());
        assertTrue(playing());

        // with every file deleted, Next and Previous leave the playing one alone
        for (File file : folder.listFiles()) {
            file.delete();
        }
        player.findViewById(R.id.btnNext).performClick();
        player.findViewById(R.id.btnPrevious).performClick();
        idle(Duration.ofMillis(10));
        // With the folder empty, the same title still plays; Next and Previous do not stop it.
        assertEquals(playing, MediaPlayerAdapter.getDataTitle());
        assertTrue(playing());
    }

    @Test
    public void downloadSavesTheSongAndItsCoverOnce() throws Exception {
        PlayerActivity player = openFromList(1);
        // Waits for the cover bitmap, which the download is expected to save as a JPEG in the
        // cache dir.
        TestHost.waitFor(() -> MediaPlayerAdapter.getBitmap() != null);
        String external = Environment.getExternalStorageDirectory().getPath();
        // permission refused
        player.findViewById(R.id.btnTaiXuong).performClick();
        // Without the permission the tap starts a request with code 100. A denied result then
        // shows the refusal toast.
        assertEquals(100, shadowOf(player).getNextStartedActivityForResult().requestCode);
        player.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Quyền truy cập lưu trữ bị TỪ CHỐI"));
        shadowOf(player.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // no space
        ShadowStatFs.registerStats(external, 1000, 10, 10);
        player.findViewById(R.id.btnTaiXuong).performClick();
        assertEquals("Không đủ bộ nhớ lưu trữ, xin vui lòng kiểm tra bộ nhớ!", ShadowToast.getTextOfLatestToast());

        ShadowStatFs.registerStats(external, 100_000, 50_000, 50_000);
        player.findViewById(R.id.btnTaiXuong).performClick();
        ShadowActivity.IntentForResult download = shadowOf(player).getNextStartedActivityForResult();
        // Code 109 starts the TaiNhac downloader with the song's data. The test builds it and
        // waits until it finishes on its own.
        assertEquals(109, download.requestCode);
        TaiNhac taiNhac = Robolectric.buildActivity(TaiNhac.class, download.intent).setup().get();
        TestHost.waitFor(taiNhac::isFinishing);
        File mp3 = new File(external, "NhacBaBau/Thai Giáo Beethoven.mp3");
        // The saved file must match the stub mp3 byte for byte. stubs.dir gives the stubs folder,
        // 'stubs' when unset.
        assertArrayEquals(Files.readAllBytes(new File(System.getProperty("stubs.dir", "stubs"), "files/mp3/song2.mp3").toPath()),
                Files.readAllBytes(mp3.toPath()));
        // The cover is saved under the title without marks, and is more than 100 bytes long.
        File cover = new File(player.getCacheDir(), "Thai Giao Beethoven.jpg");
        assertTrue(cover.length() > 100);
        // After this result, a second tap only shows the already-downloaded toast.
        shadowOf(player).receiveResult(download.intent, RESULT_OK, null);

        player.findViewById(R.id.btnTaiXuong).performClick();
        assertEquals("Bài Nhạc 'Thai Giáo Beethoven' đã được tải trước đó", ShadowToast.getTextOfLatestToast());
        // Drains every recorded start and checks that none of them is a new download.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(player).getNextStartedActivityForResult()) != null; ) {
            assertFalse(started.requestCode == 109);
        }

        ((ViewGroup) main.findViewById(R.id.menu)).getChildAt(5).performClick();
        idle(Duration.ofMillis(10));
        // The offline list now starts with the downloaded song and points at the saved cover.
        ViewOff row = (ViewOff) ((ListView) main.findViewById(android.R.id.list)).getAdapter().getItem(0);
        assertEquals("Thai Giáo Beethoven", row.songTitle);
        assertEquals(cover.getAbsolutePath(), row.songIcon);
    }

    @Test
    public void failedDownloadLeavesNoFile() {
        // A song URL the download cannot fetch. The downloader still finishes, leaves no file and
        // shows the failure toast.
        Intent intent = new Intent().putExtra("Title", "Không Có").putExtra("Url",
                "http://music-app.example/api/music/mp3/box/0/khongco");
        TaiNhac taiNhac = Robolectric.buildActivity(TaiNhac.class, intent).setup().get();
        TestHost.waitFor(taiNhac::isFinishing);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "NhacBaBau/Không Có.mp3").exists());
        assertEquals("Không tải được bài nhạc, xin vui lòng thử lại!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playlistOfTheCategoryPlaysThePickedSong() {
        PlayerActivity player = openFromList(1);
        // The playlist holds the playing song's category: 16 Thai Giáo songs, with other rows
        // skipped.
        player.findViewById(R.id.btnPlaylist).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(player).getNextStartedActivityForResult();
        PlayListActivity playlist = Robolectric.buildActivity(PlayListActivity.class, opened.intent).setup().get();
        ListView list = playlist.getListView();
        List<ViewBody> songs = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ViewBody) {
                songs.add((ViewBody) list.getAdapter().getItem(i));
                assertEquals("Thai Giáo", songs.get(songs.size() - 1).tvModelCat);
            }
        }
        assertEquals(16, songs.size());
        // Picking row 2 finishes with code 100 and IdIndex set to that row's tag. Given this
        // result, the player plays the picked song.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(100, shadowOf(playlist).getResultCode());
        Intent picked = shadowOf(playlist).getResultIntent();
        assertEquals(((ViewBody) list.getAdapter().getItem(2)).tvModelTag, picked.getStringExtra("IdIndex"));
        shadowOf(player).receiveResult(opened.intent, 100, picked);
        playsNow(((ViewBody) list.getAdapter().getItem(2)).tvModelTitle);
        // the heart is the picked song's
        player.findViewById(R.id.imgLove).performClick();
        // IdIndex is the picked song's _id, so the heart likes exactly that row.
        assertEquals(1, TestHost.count("SELECT * FROM DSNhac WHERE _id=? AND Like=1", picked.getStringExtra("IdIndex")));
    }

    @Test
    public void downloadedPlaylistPlaysThePickedFile() throws Exception {
        File folder = TestHost.downloadedSongs("Mẹ Yêu Con", "Ru Con Ngủ Say");
        // Opened straight as offline playback by Type Off and OffTitle, without a list row.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra("Type", "Off").putExtra("OffTitle", "Mẹ Yêu Con")).setup().get();
        TestHost.waitFor(PlayerTest::playing);
        player.findViewById(R.id.btnPlaylist).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(PListOffActivity.class.getName(), opened.intent.getComponent().getClassName());
        PListOffActivity playlist = Robolectric.buildActivity(PListOffActivity.class, opened.intent).setup().get();
        ListView list = playlist.getListView();
        assertEquals(2, list.getAdapter().getCount());
        int other = ((ViewOff) list.getAdapter().getItem(0)).songTitle.equals("Ru Con Ngủ Say") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(other, null, list), other, other);
        // The offline playlist answers with code 101, not the 100 of the online one.
        assertEquals(101, shadowOf(playlist).getResultCode());
        shadowOf(player).receiveResult(opened.intent, 101, shadowOf(playlist).getResultIntent());
        playsNow("Ru Con Ngủ Say");
        assertEquals(new File(folder, "Ru Con Ngủ Say.mp3").getAbsolutePath(), PlayerActivity.filePath);
    }

    @Test
    public void commentShareAndSoundEffects() throws Exception {
        PlayerActivity player = openFromList(1);
        player.findViewById(R.id.btnComment).performClick();
        Intent comment = shadowOf(player).getNextStartedActivity();
        String url = comment.getStringExtra("url");
        assertEquals("http://www.music-app.example/store/comment/147.html?source=app", url);
        Comment page = Robolectric.buildActivity(Comment.class, comment).setup().get();
        // The Comment page loads the same URL in its WebView. The URL is also fetched here with
        // URL.openStream to check that its heading names the song.
        assertEquals(url, shadowOf(findWebView(page)).getLastLoadedUrl());
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<h1>Thai Giáo Beethoven</h1>"));
        }

        player.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        // The share chooser wraps the ACTION_SEND intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://www.music-app.example/Thai-Giao-Beethoven/147.html", send.getStringExtra(Intent.EXTRA_TEXT));

        player.findViewById(R.id.btnSound).performClick();
        // No activity handles the audio-effects panel yet, so the tap only shows this toast.
        assertEquals("Điện thoại của bạn không hỗ trợ tính năng này.", ShadowToast.getTextOfLatestToast());
        Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        ResolveInfo equaliser = new ResolveInfo();
        equaliser.activityInfo = new ActivityInfo();
        equaliser.activityInfo.packageName = "android.equaliser";
        equaliser.activityInfo.name = "Equaliser";
        // Once an activity is registered for the panel intent, the same tap starts it with code
        // 99.
        shadowOf(player.getPackageManager()).addResolveInfoForIntent(effects, equaliser);
        player.findViewById(R.id.btnSound).performClick();
        assertEquals(99, shadowOf(player).getNextStartedActivityForResult().requestCode);
    }

    private static WebView findWebView(Comment page) {
        // The WebView is the first child of the activity's content view.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void tallScreenShowsTheServersBannerWithItsLink() {
        PlayerActivity player = openFromList(1);
        ImageView banner = player.findViewById(R.id.adsBanner);
        // On this 360×640 dp xxhdpi screen the banner from the server is loaded; its bitmap is 320
        // wide, and a tap opens its link.
        TestHost.waitFor(() -> banner.getDrawable() != null);
        assertEquals(320, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
        banner.performClick();
        Intent link = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.music-app.example/store/comment/148.html", link.getDataString());
    }
}
