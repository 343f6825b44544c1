/*
 * Drives one Android MediaPlayer held in static fields, so every instance and the static
 * PauseMusic share the same player, state and listener. playFromMedia stores the metadata and
 * calls playFile. playFile reuses the loaded player when the same file is asked for again.
 * Otherwise it releases the player, builds a new one, sets its data source and calls prepareAsync;
 * onPrepared then calls the base class play(). Every state change goes through setNewState, which
 * reports a PlaybackStateCompat with the allowed actions and a position to the listener. The
 * current link, title, ON/OFF source flag and buffering flag sit in public static fields for other
 * classes to read.
 */
package net.obrono.mediaplayer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.obrono.babau.MainActivity;
import net.obrono.babau.PlayerActivity;
import net.obrono.babau.SqLiteQuerys;

public final class MediaPlayerAdapter extends PlayerAdapter implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    static final String TAG = "MediaPlayerAdapter";
    public static String classname;
    private static MediaMetadataCompat mCurrentMedia;
    /**
     * Set by onError and by any STATE_STOPPED report; playFile reads and clears it, turning a
     * request for the same file into a full reload.
     */
    private static boolean mCurrentMediaPlayedToCompletion;
    /**
     * Null until initializeMediaPlayer runs, and null again after release, so every use checks for
     * null first.
     */
    public static MediaPlayer mMediaPlayer;
    /**
     * Static, so the listener of the most recently constructed adapter receives every report,
     * including those made from static methods.
     */
    private static PlaybackInfoListener mPlaybackInfoListener;
    private Cursor cursor;
    public static Bitmap dataBitmap;
    /**
     * onPlay clears it. It becomes true at once for local files ("OFF"), or when a stream reports
     * 100 percent buffered.
     */
    public static boolean isBuffer;
    private String mFilename;
    /**
     * Last state passed to setNewState; getAvailableActions switches on it, and seekTo re-reports
     * it.
     */
    private static int mState;
    public static String dataLink = null;
    public static String dataTitle = null;
    public static String dataOnOff;
    /**
     * Seek target in milliseconds gathered while the player is not playing; -1 means no seek is
     * pending.
     */
    private static int mSeekWhileNotPlaying = -1;
    private SqLiteQuerys dataHelper = null;
    private final Context mContext;

    public static void setClassName(String newClassName) {
        classname = newClassName;
    }

    public static String getClassName() {
        return classname;
    }

    static {
        classname = MediaPlayerAdapter.class.getSimpleName();
    }

    public MediaPlayerAdapter(Context context, PlaybackInfoListener listener) {
        super(context);
        this.cursor = null;
        // The application context outlives whichever activity constructs the adapter, and it is
        // also used to open the database in getMusic.
        this.mContext = context.getApplicationContext();
        mPlaybackInfoListener = listener;
    }

    /**
     * On first use it creates the player and registers this adapter for prepared, completion and
     * error callbacks. An existing player is only reset to idle and keeps its listeners.
     */
    private void initializeMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            return;
        }
        mMediaPlayer.reset();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts playback once prepareAsync finishes, so playFile never starts the player itself.
        play();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("MediaPlayer", "SongName onCompletion");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        MainActivity.openAct = false;
        // The failed player is not resumed: the next playFile builds a new one, even for the
        // same file (repeat).
        mCurrentMediaPlayedToCompletion = true;
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call
        // onCompletion, which only logs.
        return false;
    }

    @Override
    public void playFromMedia(String filename, MediaMetadataCompat metadata) {
        mCurrentMedia = metadata;
        playFile(filename);
    }

    @Override
    public MediaMetadataCompat getCurrentMedia() {
        return mCurrentMedia;
    }

    /**
     * mediaChanged is false only when filename equals the last loaded name. For that case: if it
     * is playing, STATE_PLAYING is re-reported and the progress bar refreshed; if it is not
     * playing, play() is called; either way the method returns without reloading.
     */
    private void playFile(String filename) {
        boolean mediaChanged;
        if (filename.equals(this.mFilename) && this.mFilename != null) {
            mediaChanged = false;
        } else {
            mediaChanged = true;
        }
        // Only when switching to a different file while a player exists and
        // PlayerActivity.playAgain is false is PlayerActivity.RemoveCallBack called, before the
        // old player is released.
        if (mMediaPlayer != null && mediaChanged && PlayerActivity.playAgain != null && !PlayerActivity.playAgain) {
            PlayerActivity.RemoveCallBack();
        }
        if (mMediaPlayer != null && mMediaPlayer.isPlaying() && !mediaChanged) {
            setNewState(PlaybackStateCompat.STATE_PLAYING);
            PlayerActivity.updateProgressBar();
        }
        if (mCurrentMediaPlayedToCompletion) {
            mCurrentMediaPlayedToCompletion = false;
            mediaChanged = true;
        }
        if (!mediaChanged) {
            if (!isPlaying()) {
                play();
                return;
            }
            return;
        }
        // Release also clears any pending seek, so initializeMediaPlayer then builds a fresh
        // player here.
        release();
        this.mFilename = filename;
        initializeMediaPlayer();
        // For a stream URL, the last path segment is the key looked up in DSNhac. Its Title column
        // (slot 3) becomes dataTitle, and the source flag is ON.
        if (filename != null && (filename.startsWith("http:") || filename.startsWith("https:"))) {
            // For example, ".../songs/42" gives the key "42"; a URL ending in '/' gives an empty
            // key.
            String idnhac = filename.substring(filename.lastIndexOf('/') + 1, filename.length());
            String[] arr_data = getMusic(idnhac);
            Log.d("abc", "onPlayFromMediaId: MediaSession activeok: " + this.mFilename);
            try {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "audio/mp3");
                headers.put("Accept-Ranges", "bytes");
                headers.put("Status", "206");
                headers.put("Cache-control", "no-cache");
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                Uri uri = Uri.parse(this.mFilename);
                mMediaPlayer.setDataSource(this.mContext, uri, headers);
                setDataLink(idnhac);
                // If no row matched, slot 3 is null, and so is the title.
                setDataTitle(arr_data[3]);
                setDataOnOff("ON");
            } catch (Exception e) {
                Log.d("MediaPlayer", "Failed to open file: " + this.mFilename, e);
            }
            try {
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                Log.d("MediaPlayer", "Failed to open file: " + this.mFilename, e);
            }
        } else {
            try {
                if (filename != null) {
                    // Local paths keep only the file name, and a null filename takes a fixed name.
                    // The title is that name with ".mp3" removed: "/music/Song.mp3" gives link
                    // "Song.mp3" and title "Song".
                    filename = filename.substring(filename.lastIndexOf('/') + 1, filename.length());
                } else {
                    filename = "Nhạc Nhạc Bà Bầu.mp3";
                }
                String title = filename.replace(".mp3", "");
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "audio/mp3");
                headers.put("Accept-Ranges", "bytes");
                headers.put("Status", "206");
                headers.put("Cache-control", "no-cache");
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                Uri uri = Uri.parse(this.mFilename);
                mMediaPlayer.setDataSource(this.mContext, uri, headers);
                setDataLink(filename);
                setDataTitle(title);
                // OFF marks a local source, which onPlay treats as fully buffered.
                setDataOnOff("OFF");
            } catch (Exception e) {
                Log.d("MediaPlayer", "Failed to open file: " + this.mFilename, e);
            }
            try {
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                Log.d("MediaPlayer", "Failed to open file: " + this.mFilename, e);
            }
        }
    }

    /**
     * Reads the first DSNhac row whose Link equals the value into five slots ordered _id, CatId,
     * Icon, Title, Like; all slots stay null when nothing matches. A new SqLiteQuerys helper is
     * opened on each call, and it is closed, with its cursor, before returning.
     */
    public String[] getMusic(String Link) {
        String[] arr_dataMusic_value = new String[5];
        this.dataHelper = new SqLiteQuerys(this.mContext.getApplicationContext());
        // Doubling single quotes keeps a quote inside the SQL string literal, so "it's" becomes
        // "it''s".
        String safeLink = Link == null ? null : Link.replace("'", "''");
        // LIMIT 0,1 returns at most one row, so the loop below runs at most once.
        String str_SQL = "SELECT * FROM DSNhac WHERE Link='" + safeLink + "' LIMIT 0,1";
        this.cursor = this.dataHelper.SELECTSQL(str_SQL);
        while (this.cursor.moveToNext()) {
            arr_dataMusic_value[0] = this.cursor.getString(this.cursor.getColumnIndex("_id"));
            arr_dataMusic_value[1] = this.cursor.getString(this.cursor.getColumnIndex("CatId"));
            arr_dataMusic_value[2] = this.cursor.getString(this.cursor.getColumnIndex("Icon"));
            arr_dataMusic_value[3] = this.cursor.getString(this.cursor.getColumnIndex("Title"));
            arr_dataMusic_value[4] = this.cursor.getString(this.cursor.getColumnIndex("Like"));
        }
        this.cursor.close();
        this.dataHelper.CloseBD();
        this.dataHelper = null;
        return arr_dataMusic_value;
    }

    public static void setDataLink(String data_Link) {
        dataLink = data_Link;
    }

    public static String getDataLink() {
        return dataLink;
    }

    public static String getDataTitle() {
        return dataTitle;
    }

    public static void setDataTitle(String data_Title) {
        dataTitle = data_Title;
    }

    public static Bitmap getBitmap() {
        return dataBitmap;
    }

    public static void setBitmap(Bitmap data_Bitmap) {
        dataBitmap = data_Bitmap;
    }

    /**
     * "ON" after a stream source is set, "OFF" after a local one; onPlay compares it with "OFF".
     */
    public static String getDataOnOff() {
        return dataOnOff;
    }

    public static void setDataOnOff(String data_OnOff) {
        dataOnOff = data_OnOff;
    }

    /**
     * Static pause that needs no instance. It does nothing unless the shared player is playing,
     * whereas onPause clears MainActivity.openAct in every case.
     */
    public static void PauseMusic() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            setNewState(PlaybackStateCompat.STATE_PAUSED);
            MainActivity.openAct = false;
        }
    }

    @Override
    public void onStop() {
        // STATE_STOPPED also sets mCurrentMediaPlayedToCompletion, which forces the next playFile
        // to reload.
        setNewState(PlaybackStateCompat.STATE_STOPPED);
        // Reporting before release lets setNewState still read the position from the live player;
        // after release it would report 0.
        release();
        MainActivity.openAct = false;
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            // a seek made on this player is not the next one's position
            mSeekWhileNotPlaying = -1;
        }
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    @Override
    protected void onPlay() {
        // isBuffer is cleared first. With no player, or one already playing, the method only logs.
        isBuffer = false;
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            if (mSeekWhileNotPlaying >= 0) {
                // A pending seek is clamped to the duration before start, so a target of 400000 ms
                // on a 300000 ms track seeks to 300000. setNewState(STATE_PLAYING) then reports
                // the target and clears it.
                mMediaPlayer.seekTo(Math.min(mSeekWhileNotPlaying, mMediaPlayer.getDuration()));
            }
            mMediaPlayer.start();
            setNewState(PlaybackStateCompat.STATE_PLAYING);
            MainActivity.openAct = false;
            // Local files count as buffered at once; streams wait for a buffering update of 100
            // percent.
            if (getDataOnOff().equals("OFF")) {
                isBuffer = true;
            } else {
                mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        Log.d("MediaPlayer", "SongName onCompletion Value: " + percent);
                        if (percent == 100) {
                            MediaPlayerAdapter.isBuffer = true;
                        }
                    }
                });
            }
            PlayerActivity.updateProgressBar();
            return;
        }
        Log.d("MediaPlayer", "SongName CLASS 001");
    }

    @Override
    protected void onPause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            setNewState(PlaybackStateCompat.STATE_PAUSED);
        }
        MainActivity.openAct = false;
    }

    /**
     * Stores the state, works out the position to report, and sends the listener a
     * PlaybackStateCompat with speed 1.0 and the current elapsedRealtime as its update time.
     */
    private static void setNewState(int newPlayerState) {
        mState = newPlayerState;
        if (mState == PlaybackStateCompat.STATE_STOPPED) {
            mCurrentMediaPlayedToCompletion = true;
        }
        long reportPosition = 0;
        int seekPosition = mSeekWhileNotPlaying;
        // A pending seek made while not playing is reported as the position. It is cleared once
        // STATE_PLAYING is reported, or when the player is released.
        if (seekPosition >= 0) {
            reportPosition = seekPosition;
            if (mState == PlaybackStateCompat.STATE_PLAYING) {
                mSeekWhileNotPlaying = -1;
            }
        } else if (mMediaPlayer != null) {
            // With no pending seek this is the live player position; with no player it stays 0.
            reportPosition = mMediaPlayer.getCurrentPosition();
        }
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setActions(getAvailableActions());
        stateBuilder.setState(mState, reportPosition, 1.0f, SystemClock.elapsedRealtime());
        mPlaybackInfoListener.onPlaybackStateChange(stateBuilder.build());
    }

    /** Offered in every state; each state adds its own to these. */
    private static final long ACTIONS_IN_EVERY_STATE = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
            | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

    /**
     * Only the playing state offers seeking. Stopped adds play and pause, paused adds play and
     * stop, and playing adds seek, pause and stop. Any other state, such as buffering, adds
     * play/pause, play, pause and stop.
     */
    private static long getAvailableActions() {
        switch (mState) {
            case PlaybackStateCompat.STATE_STOPPED:
                return ACTIONS_IN_EVERY_STATE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE;
            case PlaybackStateCompat.STATE_PAUSED:
                return ACTIONS_IN_EVERY_STATE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_STOP;
            case PlaybackStateCompat.STATE_PLAYING:
                return ACTIONS_IN_EVERY_STATE | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP;
            default:
                return ACTIONS_IN_EVERY_STATE | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP;
        }
    }

    @Override
    public void seekTo(long position) {
        if (mMediaPlayer != null) {
            // While not playing the offsets add up to a target, reported as the position and
            // applied by onPlay.
            if (!mMediaPlayer.isPlaying()) {
                // position is an offset, not an absolute time. Paused at 10000 ms, seekTo(5000)
                // sets the target to 15000, and a following seekTo(-20000) sets it to max(0,
                // -5000) = 0.
                mSeekWhileNotPlaying = (int) Math.max(0, (mSeekWhileNotPlaying >= 0 ? mSeekWhileNotPlaying : mMediaPlayer.getCurrentPosition()) + position);
            }
            if (mMediaPlayer.isPlaying()) {
                int currentpos = mMediaPlayer.getCurrentPosition();
                // While playing, the offset is applied at once and capped at the duration: at
                // 290000 ms of a 300000 ms track, +15000 seeks to 300000.
                if (currentpos + position < mMediaPlayer.getDuration()) {
                    mMediaPlayer.seekTo(currentpos + ((int) position));
                } else {
                    mMediaPlayer.seekTo(mMediaPlayer.getDuration());
                }
            }
            // Re-reports the unchanged state so the listener sees the new position: the pending
            // target while not playing, the live position while playing.
            setNewState(mState);
        }
    }

    @Override
    public void setVolume(float volume) {
        if (mMediaPlayer != null) {
            // The same volume is set on both channels; the call is ignored while there is no
            // player.
            mMediaPlayer.setVolume(volume, volume);
        }
    }
}
