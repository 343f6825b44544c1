/*
 * Built by MusicServicePlay, which keeps it for the service's lifetime. The constructor creates a
 * low-importance channel on Android O and later. getNotification builds a fresh notification each
 * time from the metadata, playback state and session token it is given. The previous,
 * play-or-pause and next buttons, and swiping the notification away, all send media-button intents
 * to the session. The content intent opens PlayerActivity. onDestroy removes the notifications.
 */
package net.obrono.mediaplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import net.obrono.babau.PlayerActivity;
import net.obrono.babau.R;

/**
 * The music service's notification: the song's title, previous, play or pause, and next. Its
 * buttons go through the media-button receiver to the session; a tap reopens the player on the
 * playing song as the now-playing bar does.
 */
public class MediaNotificationManager {

    private static final String CHANNEL_ID = "net.obrono.babau.music";
    /**
     * Every content intent reuses this request code, so FLAG_UPDATE_CURRENT overwrites the "Id"
     * extra of the one pending before it.
     */
    private static final int REQUEST_CODE = 501;

    private final MusicServicePlay mService;
    private final NotificationManager mNotificationManager;

    public MediaNotificationManager(MusicServicePlay service) {
        mService = service;
        mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; older versions ignore the channel id
        // passed to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void onDestroy() {
        // cancelAll removes every notification this app has posted, not only the music one.
        mNotificationManager.cancelAll();
    }

    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    /**
     * MusicLibrary keeps the song's title as the metadata's album.
     */
    public Notification getNotification(MediaMetadataCompat metadata, PlaybackStateCompat state,
                                        MediaSessionCompat.Token token) {
        // Any state other than playing, such as paused, buffering or stopped, gets the Play
        // button.
        boolean isPlaying = state.getState() == PlaybackStateCompat.STATE_PLAYING;
        // With null metadata the notification has no title.
        String title = metadata == null ? null : metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
        // The compact-view indexes 0, 1 and 2 refer to the actions in the order they are added:
        // previous, play-or-pause, next. Swiping the notification away sends ACTION_STOP.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mService, CHANNEL_ID)
                .setSmallIcon(R.drawable.discplay)
                .setContentTitle(title)
                .setContentText(mService.getString(R.string.app_name))
                .setContentIntent(createContentIntent())
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(mService,
                        PlaybackStateCompat.ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(action(R.drawable.btn_previous, "Trước", PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS))
                .addAction(isPlaying
                        ? action(R.drawable.btn_pause, "Dừng", PlaybackStateCompat.ACTION_PAUSE)
                        : action(R.drawable.btn_play, "Phát", PlaybackStateCompat.ACTION_PLAY))
                .addAction(action(R.drawable.btn_next, "Sau", PlaybackStateCompat.ACTION_SKIP_TO_NEXT))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(token)
                        .setShowActionsInCompactView(0, 1, 2));
        return builder.build();
    }

    private NotificationCompat.Action action(int icon, String title, long mediaAction) {
        return new NotificationCompat.Action(icon, title,
                MediaButtonReceiver.buildMediaButtonPendingIntent(mService, mediaAction));
    }

    /**
     * Id -2 reopens a downloaded song, -1 one played online.
     */
    private PendingIntent createContentIntent() {
        Intent openUI = new Intent(mService, PlayerActivity.class);
        // SINGLE_TOP reuses a player already on top of the stack instead of opening a second one.
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A data source of "OFF" opens the player with "-2"; any other value, including null,
        // opens it with "-1".
        openUI.putExtra("Id", "OFF".equals(MediaPlayerAdapter.getDataOnOff()) ? "-2" : "-1");
        return PendingIntent.getActivity(mService, REQUEST_CODE, openUI, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
