/*
 * The public play, pause and stop methods are final and only call the protected hooks, so a
 * subclass supplies behaviour without changing those entry points. The remaining methods are
 * abstract for the subclass to implement.
 */
package net.obrono.mediaplayer;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;

/**
 * The player the service drives: play, pause and stop run the subclass's onPlay, onPause and
 * onStop.
 */
public abstract class PlayerAdapter {

    private final Context mApplicationContext;

    public PlayerAdapter(Context context) {
        // Keeping the application context means a subclass built from an Activity does not hold on
        // to that Activity.
        mApplicationContext = context.getApplicationContext();
    }

    public abstract void playFromMedia(String filename, MediaMetadataCompat metadata);

    public abstract MediaMetadataCompat getCurrentMedia();

    public abstract boolean isPlaying();

    public final void play() {
        onPlay();
    }

    protected abstract void onPlay();

    public final void pause() {
        onPause();
    }

    protected abstract void onPause();

    public final void stop() {
        onStop();
    }

    protected abstract void onStop();

    public abstract void seekTo(long position);

    public abstract void setVolume(float volume);
}
