package net.obrono.babau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.AlertDialog;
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
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ForwardingMediaSessionShadows.Session.class, ForwardingMediaSessionShadows.Controls.class,
        ForwardingMediaSessionShadows.Controller.class})
public class PlayerTest {
    private MusicServicePlay service;
    private MainActivity main;
    private Intent playerIntent;

    @Before
    public void setUp() throws Exception {
        Intent start = TestHost.freshStart();
        service = TestHost.deviceReady();
        main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
    }

    /** Taps the row at this position of the screen's list and opens the player it asks for. */
    private PlayerActivity openFromList(int position) {
        ListView list = main.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent player = shadowOf(main).getNextStartedActivityForResult().intent;
        playerIntent = player;
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
        TestHost.waitFor(() -> MediaPlayerAdapter.mMediaPlayer != null && MediaPlayerAdapter.mMediaPlayer.isPlaying());
        return activity;
    }

    @Test
    public void songFromHomePlaysOnlineWithNotification() {
        PlayerActivity player = openFromList(1);
        assertEquals("Thai Giáo Beethoven", PlayerActivity.songTitleLabel.getText().toString());
        assertEquals("bb2047k", MediaPlayerAdapter.getDataLink());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, service.mSession.getController().getPlaybackState().getState());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Thai Giáo Beethoven", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, TestHost.count("SELECT * FROM DSNhac WHERE Title=? AND Visiter=?", "Thai Giáo Beethoven", "1920"));
        int before = PlayerActivity.songProgressBar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(PlayerActivity.songProgressBar.getProgress() >= before + 4);
        assertEquals(Utility.milliSecondsToTimer(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition()),
                PlayerActivity.songCurrentDurationLabel.getText().toString());
        assertEquals("3:00", PlayerActivity.songTotalDurationLabel.getText().toString());
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void untilTheSongEnds() {
        idle(Duration.ofMillis(TestHost.SONG_MS - MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() + 1_000));
    }

    /** Waits until this song plays, and checks that the player shows its title. */
    private static void playsNow(String title) {
        TestHost.waitFor(() -> title.equals(MediaPlayerAdapter.getDataTitle()) && playing());
        assertEquals(title, PlayerActivity.songTitleLabel.getText().toString());
    }

    private static boolean playing() {
        return MediaPlayerAdapter.mMediaPlayer != null && MediaPlayerAdapter.mMediaPlayer.isPlaying();
    }

    private static int drawableOf(PlayerActivity player, int id) {
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int sessionState() {
        return service.mSession.getController().getPlaybackState().getState();
    }

    @Test
    public void playPauseNextPreviousAndSkipTenSeconds() {
        PlayerActivity player = openFromList(1);
        player.findViewById(R.id.btnPlay).performClick();
        idle(Duration.ofMillis(100));
        assertFalse(playing());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, sessionState());
        assertEquals(R.drawable.btn_play, drawableOf(player, R.id.btnPlay));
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
        assertTrue(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() >= position + 10_000);
        player.findViewById(R.id.btnBackward).performClick();
        idle(Duration.ofMillis(10));
        assertTrue(Math.abs(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() - position) < 1_000);

        // the list shows newest first: "next" is the older song of the category
        player.findViewById(R.id.btnNext).performClick();
        playsNow("Tiếng Sáo Diều");
        player.findViewById(R.id.btnPrevious).performClick();
        playsNow("Thai Giáo Beethoven");
        // the newest song of the category wraps round to its oldest
        player.findViewById(R.id.btnPrevious).performClick();
        playsNow("Thai Giáo Mozart Số Một");
    }

    @Test
    public void seekBarMovesOnlyOnceTheStreamIsBuffered() {
        PlayerActivity player = openFromList(1);
        int position = MediaPlayerAdapter.mMediaPlayer.getCurrentPosition();
        PlayerActivity.songProgressBar.setProgress(50);
        player.onStopTrackingTouch(PlayerActivity.songProgressBar);
        idle(Duration.ofMillis(10));
        assertTrue(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() < position + 1_000);
        // the device reports the whole stream buffered
        MediaPlayer.OnBufferingUpdateListener buffering =
                ReflectionHelpers.getField(MediaPlayerAdapter.mMediaPlayer, "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(MediaPlayerAdapter.mMediaPlayer, 100);
        PlayerActivity.songProgressBar.setProgress(50);
        player.onStopTrackingTouch(PlayerActivity.songProgressBar);
        idle(Duration.ofMillis(10));
        assertTrue(Math.abs(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() - 90_000) < 100);
    }

    @Test
    public void endOfSongRepeatsOrPlaysNextAndTheListBarFollows() {
        PlayerActivity player = openFromList(1);
        player.findViewById(R.id.btnRepeat).performClick();
        assertTrue(PlayerActivity.isRepeat);
        assertEquals(R.drawable.btn_repeat_focused, drawableOf(player, R.id.btnRepeat));
        untilTheSongEnds();
        assertTrue(playing());
        assertTrue(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition() < 10_000);
        assertEquals("Thai Giáo Beethoven", MediaPlayerAdapter.getDataTitle());
        player.findViewById(R.id.btnRepeat).performClick();
        assertEquals(R.drawable.btn_repeat, drawableOf(player, R.id.btnRepeat));
        player.findViewById(R.id.btnShuffle).performClick();
        assertTrue(PlayerActivity.isShuffle);
        assertEquals(R.drawable.btn_shuffle_focused, drawableOf(player, R.id.btnShuffle));

        // back to the list: result 100, and its bar shows the playing song
        player.findViewById(R.id.btnBack).performClick();
        assertTrue(player.isFinishing());
        assertEquals(100, shadowOf(player).getResultCode());
        shadowOf(main).receiveResult(playerIntent, 100, new Intent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linPlaying).getVisibility());
        assertEquals("Thai Giáo Beethoven", Home_Fragment.txtPlaying.getText().toString());

        untilTheSongEnds();
        TestHost.waitFor(PlayerTest::playing);
        assertEquals("Tiếng Sáo Diều", Home_Fragment.txtPlaying.getText().toString());

        // a tap on the bar reopens the player on the song playing online
        main.findViewById(R.id.linPlaying).performClick();
        Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("-1", again.getStringExtra("Id"));
        Robolectric.buildActivity(PlayerActivity.class, again).setup();
        TestHost.waitFor(PlayerTest::playing);
        assertEquals("Tiếng Sáo Diều", PlayerActivity.songTitleLabel.getText().toString());
    }

    @Test
    public void notificationButtonsReachTheSession() throws Exception {
        openFromList(1);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        notification.actions[1].actionIntent.send();
        TestHost.waitFor(() -> !playing());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, sessionState());
        shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(412).actions[1].actionIntent.send();
        TestHost.waitFor(PlayerTest::playing);
        notification.actions[2].actionIntent.send();
        TestHost.waitFor(() -> "Tiếng Sáo Diều".equals(MediaPlayerAdapter.getDataTitle()));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("-1", open.getStringExtra("Id"));
    }

    @Test
    public void heartAddsToFavouritesAndTakesOut() {
        PlayerActivity player = openFromList(1);
        player.findViewById(R.id.imgLove).performClick();
        assertEquals(R.drawable.like, drawableOf(player, R.id.imgLove));
        assertEquals("Bài nhạc đã được thêm vào Nhạc Yêu Thích.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, TestHost.count("SELECT * FROM DSNhac WHERE Title=? AND Like=1", "Thai Giáo Beethoven"));
        ((ViewGroup) main.findViewById(R.id.menu)).getChildAt(4).performClick();
        idle(Duration.ofMillis(10));
        ListView favourites = main.findViewById(android.R.id.list);
        assertEquals("Thai Giáo Beethoven", ((ViewBody) favourites.getAdapter().getItem(0)).tvModelTitle);
        player.findViewById(R.id.imgLove).performClick();
        assertEquals(R.drawable.unlike, drawableOf(player, R.id.imgLove));
        assertEquals(0, TestHost.count("SELECT * FROM DSNhac WHERE Like=1"));
    }

    /** Moves the sleep timer's bar to this value (a five-minute step is kept) and saves. */
    private static void setTimer(PlayerActivity player, int minutes) {
        player.findViewById(R.id.btnClock).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(minutes);
        assertEquals(minutes / 5 * 5 + " Phút", ((TextView) dialog.findViewById(R.id.seekbarvalue)).getText().toString());
        dialog.findViewById(R.id.btnLuu).performClick();
    }

    @Test
    public void sleepTimerPausesTheMusicAndZeroCancelsIt() {
        PlayerActivity player = openFromList(1);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(player);
        setTimer(player, 7);
        assertEquals(5, settings.getInt("valueMinute", -1));
        setTimer(player, 2);
        assertEquals(0, settings.getInt("valueMinute", -1));
        idle(Duration.ofMinutes(6));
        assertTrue(playing());

        setTimer(player, 6);
        idle(Duration.ofSeconds(299));
        assertTrue(playing());
        idle(Duration.ofSeconds(2));
        assertFalse(playing());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, sessionState());
        assertEquals(0, settings.getInt("valueMinute", -1));
    }

    @Test
    public void downloadedSongPlaysOfflineAndNextTakesAnotherFile() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "NhacBaBau");
        folder.mkdirs();
        Files.write(new File(folder, "Mẹ Yêu Con.mp3").toPath(), new byte[500]);
        Files.write(new File(folder, "Ru Con Ngủ Say.mp3").toPath(), new byte[500]);
        File cover = new File(main.getCacheDir(), "Me Yeu Con.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(cover)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ((ViewGroup) main.findViewById(R.id.menu)).getChildAt(5).performClick();
        idle(Duration.ofMillis(10));
        ListView list = main.findViewById(android.R.id.list);
        int position = ((ViewOff) list.getAdapter().getItem(0)).songTitle.equals("Mẹ Yêu Con") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, open).setup().get();
        TestHost.waitFor(PlayerTest::playing);
        
        assertEquals("OFF", MediaPlayerAdapter.getDataOnOff());
        assertEquals("Mẹ Yêu Con", MediaPlayerAdapter.getDataTitle());
        assertEquals(new File(folder, "Mẹ Yêu Con.mp3").getAbsolutePath(), PlayerActivity.filePath);
        assertEquals(40, MediaPlayerAdapter.getBitmap().getWidth());
        assertEquals(30, MediaPlayerAdapter.getBitmap().getHeight());
        assertEquals(View.GONE, player.findViewById(R.id.imgLove).getVisibility());

        player.findViewById(R.id.btnNext).performClick();
        playsNow("Ru Con Ngủ Say");
        // no cover saved for it: the placeholder
        assertEquals(64, MediaPlayerAdapter.getBitmap().getWidth());

        // back on the list, a tap on its bar reopens the player on the downloaded file
        player.findViewById(R.id.btnBack).performClick();
        shadowOf(main).receiveResult(open, 100, new Intent());
        main.findViewById(R.id.linPlaying).performClick();
        Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("-2", again.getStringExtra("Id"));
        Robolectric.buildActivity(PlayerActivity.class, again).setup();
        assertEquals("Ru Con Ngủ Say", PlayerActivity.songTitleLabel.getText().toString());
        assertTrue(playing());
    }
}
