package net.obrono.babau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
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
@Config(shadows = {ForwardingMediaSessionShadows.Session.class, ForwardingMediaSessionShadows.Controls.class})
public class PlayerTest {
    private MusicServicePlay service;
    private MainActivity main;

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
}
