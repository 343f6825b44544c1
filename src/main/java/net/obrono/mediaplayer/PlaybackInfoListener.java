/*
 * Receives each playback state report; onPlaybackCompleted is an optional hook that does nothing
 * by default.
 */
package net.obrono.mediaplayer;

import android.support.v4.media.session.PlaybackStateCompat;

public abstract class PlaybackInfoListener {
    public abstract void onPlaybackStateChange(PlaybackStateCompat playbackStateCompat);

    public void onPlaybackCompleted() {
    }
}
