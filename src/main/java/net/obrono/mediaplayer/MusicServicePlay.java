package net.obrono.mediaplayer;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import net.obrono.babau.PlayerActivity;
import net.obrono.babau.R;
import net.obrono.babau.SqLiteQuerys;
import net.obrono.babau.UnicodeString;
import net.obrono.model.Image;
import net.obrono.slidelist.BaBau_Fragment;
import net.obrono.slidelist.Home_Fragment;
import net.obrono.slidelist.NguNgon_Fragment;
import net.obrono.slidelist.NhacYeuThich_Fragment;
import net.obrono.slidelist.Off_Fragment;
import net.obrono.slidelist.Search_Fragment;
import net.obrono.slidelist.ThaiGiao_Fragment;

public class MusicServicePlay extends MediaBrowserServiceCompat {

    public static String filePath, mediaId;
    public static final String TAG = MusicServicePlay.class.getSimpleName();
    public MediaNotificationManager mMediaNotificationManager;
    public MediaSessionCallback mCallback;
    public MediaSessionCompat mSession;
    public PlayerAdapter mPlayback;
    public boolean mServiceInStartedState;
    private SqLiteQuerys dataHelper = null;
    private Cursor cursor = null;
    final String MEDIA_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "NhacBaBau";
    public ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
    private int currentSongIndex = 0;
    public static long idMedia = 0;
    MusicRetrieverBox.Item playingItem = null;
    public static WeakReference<TextView> songTitleLabel, textViewTitle;
    public static WeakReference<ImageView> imgLove, imageView, imgBg;

    @Override
    public void onCreate() {
        super.onCreate();

        // Start a new MediaSession.
        mSession = new MediaSessionCompat(this, "MusicService");
        mCallback = new MediaSessionCallback();
        mSession.setCallback(mCallback);
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);

        // Exposes the session to MediaBrowser clients. It is set before any client can connect.
        setSessionToken(mSession.getSessionToken());

        // Init Notification Manager and PlayerAdapter
        mMediaNotificationManager = new MediaNotificationManager(this);
        mPlayback = new MediaPlayerAdapter(this, new MediaPlayerListener());
        onLoadActivity();

        // getPlayList clears and refills this same list and returns it, so the assignment keeps
        // the same object.
        songsList = getPlayList();
    }

    /**
     * Takes the views PlayerActivity currently holds in its static fields. It runs before each
     * song so the references follow the latest activity.
     */
    public void onLoadActivity() {
        songTitleLabel = new WeakReference<TextView>(PlayerActivity.songTitleLabel);
        imgLove = new WeakReference<ImageView>(PlayerActivity.imgLove);
        imageView = new WeakReference<ImageView>(PlayerActivity.imageView);
        imgBg = new WeakReference<ImageView>(PlayerActivity.imgBg);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        mMediaNotificationManager.onDestroy();
        mPlayback.stop();
        mSession.release();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid,
                                 Bundle rootHints) {
        return new BrowserRoot(MusicLibrary.getRoot(), null);
    }

    @Override
    public void onLoadChildren(final String parentMediaId,
                               final Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The same items are sent whatever parentMediaId asks for.
        result.sendResult(MusicLibrary.getMediaItems());
    }

    // MediaSession Callback: Transport Controls -> MediaPlayerAdapter
    public class MediaSessionCallback extends MediaSessionCompat.Callback {
        private final List<MediaSessionCompat.QueueItem> mPlaylist = new ArrayList<>();
        private MediaMetadataCompat mPreparedMedia;

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            // The queue id is taken from the description's hashCode.
            mPlaylist.add(new MediaSessionCompat.QueueItem(description, description.hashCode()));
            mSession.setQueue(mPlaylist);
        }

        @Override
        public void onRemoveQueueItem(MediaDescriptionCompat description) {
            // A QueueItem has no equals of its own, so the item is found by its media id.
            for (MediaSessionCompat.QueueItem item : mPlaylist) {
                if (Objects.equals(item.getDescription().getMediaId(), description.getMediaId())) {
                    mPlaylist.remove(item);
                    break;
                }
            }
            mSession.setQueue(mPlaylist);
        }

        @Override
        public void onPrepare() {
            try {
                mPreparedMedia = MusicLibrary.getMetadata();
                mSession.setMetadata(mPreparedMedia);

                if (!mSession.isActive()) {
                    mSession.setActive(true);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onPlay() {
            if (!isReadyToPlay()) {
                return;
            }

            // onPrepare swallows its exceptions, so mPreparedMedia can still be null when it
            // reaches playFromMedia.
            if (mPreparedMedia == null) {
                onPrepare();
            }

            // Plays whatever path PlayerActivity.filePath holds at this moment.
            mPlayback.playFromMedia(PlayerActivity.filePath, mPreparedMedia);
            // The listener is attached to the player that MediaPlayerAdapter holds after
            // playFromMedia returns. With repeat on, the track in PlayerActivity.filePath plays
            // again with the same metadata. Otherwise playback moves on and the title is shown on
            // the screen that getClassName names.
            MediaPlayerAdapter.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer arg0) {

                    // check for repeat is ON or OFF
                    if (PlayerActivity.isRepeat) {
                        // repeat is on playActivity again
                        mPlayback.playFromMedia(PlayerActivity.filePath, mPreparedMedia);
                        // a player built anew after an error gets this listener too
                        MediaPlayerAdapter.mMediaPlayer.setOnCompletionListener(this);

                    } else {
                        // no repeat+playNextActivity
                        onSkipToNext();
                        String className = MediaPlayerAdapter.getClassName();
                        ViewTitleBack(className, MediaPlayerAdapter.getDataTitle());

                    }

                }
            });
        }

        @Override
        public void onPause() {
            mPlayback.pause();
        }

        @Override
        public void onStop() {
            mPlayback.stop();
            mSession.setActive(false);
        }

        @Override
        public void onSkipToNext() {
            if (!isReadyToPlay()) {
                return;
            }

            // lấy link nhay kế tiếp
            if (MediaPlayerAdapter.getDataOnOff().equals("ON")) {
                String filePath = NextMusic();
                playSong(idMedia);
                onPrepare();
                // Stored before playback so that the repeat branch of the completion listener
                // replays this track.
                PlayerActivity.filePath = filePath;
                // play the next song
                mPlayback.playFromMedia(filePath, mPreparedMedia);

                MediaPlayerAdapter.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer arg0) {

                        PlayerActivity.playAgain = false;
                        // check for repeat is ON or OFF
                        if (PlayerActivity.isRepeat) {
                            // repeat is on playActivity again
                            mPlayback.playFromMedia(PlayerActivity.filePath, mPreparedMedia);
                            // a player built anew after an error gets this listener too
                            MediaPlayerAdapter.mMediaPlayer.setOnCompletionListener(this);

                        } else {
                            // no repeat+playNextActivity
                            onSkipToNext();
                            String className = MediaPlayerAdapter.getClassName();
                            ViewTitleBack(className, MediaPlayerAdapter.getDataTitle());

                        }

                    }
                });
            } else {
                // The folder is rescanned on every skip, so added or deleted files show up, and
                // the skip starts from the playing file's place in it.
                songsList = getPlayList();
                if (songsList.isEmpty()) {
                    // no downloaded file left to play
                    return;
                }
                currentSongIndex = indexOfPlaying();
                String filePath;
                // With shuffle on, another file of the list picked at random; else the next one,
                // wrapping at the end of the list: with 3 songs, index 2 goes back to 0.
                if (PlayerActivity.isShuffle && songsList.size() > 1) {
                    Random random = new Random();
                    int next;
                    do {
                        next = random.nextInt(songsList.size());
                    } while (next == currentSongIndex);
                    filePath = songsList.get(next).get("songPath");
                    currentSongIndex = next;
                } else if (currentSongIndex < (songsList.size() - 1)) {
                    filePath = songsList.get(currentSongIndex + 1).get("songPath");
                    currentSongIndex = currentSongIndex + 1;
                } else {
                    // play first song
                    filePath = songsList.get(0).get("songPath");
                    currentSongIndex = 0;
                }

                playSongOff(filePath);
                onPrepare();
                PlayerActivity.filePath = filePath;
                // play the next song
                mPlayback.playFromMedia(filePath, mPreparedMedia);

                MediaPlayerAdapter.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer arg0) {

                        PlayerActivity.playAgain = false;
                        // check for repeat is ON or OFF
                        if (PlayerActivity.isRepeat) {
                            // repeat is on playActivity again
                            mPlayback.playFromMedia(PlayerActivity.filePath, mPreparedMedia);
                            // a player built anew after an error gets this listener too
                            MediaPlayerAdapter.mMediaPlayer.setOnCompletionListener(this);

                        } else {
                            // no repeat+playNextActivity
                            onSkipToNext();
                            String className = MediaPlayerAdapter.getClassName();
                            ViewTitleBack(className, MediaPlayerAdapter.getDataTitle());

                        }

                    }
                });

                Log.d(TAG, "SongName NEXT: OFF");
            }
        }

        @Override
        public void onSkipToPrevious() {
            if (!isReadyToPlay()) {
                return;
            }

            if (MediaPlayerAdapter.getDataOnOff().equals("ON")) {

                // lấy link nhạc trước
                String filePath = PrevMusic();
                playSong(idMedia);
                Log.d(TAG, "comSongName NEXT: ON");
                onPrepare();
                PlayerActivity.filePath = filePath;
                mPlayback.playFromMedia(filePath, mPreparedMedia);

                MediaPlayerAdapter.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer arg0) {

                        // check for repeat is ON or OFF
                        if (PlayerActivity.isRepeat) {
                            // repeat is on playActivity again
                            mPlayback.playFromMedia(PlayerActivity.filePath, mPreparedMedia);
                            // a player built anew after an error gets this listener too
                            MediaPlayerAdapter.mMediaPlayer.setOnCompletionListener(this);

                        } else {
                            // no repeat+playNextActivity
                            onSkipToNext();
                            String className = MediaPlayerAdapter.getClassName();
                            ViewTitleBack(className, MediaPlayerAdapter.getDataTitle());

                        }

                    }
                });
            } else {
                songsList = getPlayList();
                if (songsList.isEmpty()) {
                    // no downloaded file left to play
                    return;
                }
                currentSongIndex = indexOfPlaying();
                String filePath;
                // Wraps at the start: index 0 jumps to the last song, size - 1.
                if (currentSongIndex > 0) {
                    filePath = songsList.get(currentSongIndex - 1).get("songPath");
                    currentSongIndex = currentSongIndex - 1;
                } else {
                    // play last song
                    filePath = songsList.get((songsList.size() - 1)).get("songPath");
                    currentSongIndex = (songsList.size() - 1);
                }

                playSongOff(filePath);

                onPrepare();
                PlayerActivity.filePath = filePath;
                // play the previous song
                mPlayback.playFromMedia(filePath, mPreparedMedia);

                MediaPlayerAdapter.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer arg0) {

                        // check for repeat is ON or OFF
                        if (PlayerActivity.isRepeat) {
                            // repeat is on playActivity again
                            mPlayback.playFromMedia(PlayerActivity.filePath, mPreparedMedia);
                            // a player built anew after an error gets this listener too
                            MediaPlayerAdapter.mMediaPlayer.setOnCompletionListener(this);

                        } else {
                            // no repeat: play the previous one
                            onSkipToPrevious();
                            String className = MediaPlayerAdapter.getClassName();
                            ViewTitleBack(className, MediaPlayerAdapter.getDataTitle());

                        }

                    }
                });

                Log.d(TAG, "SongName NEXT: OFF");
            }
        }

        @Override
        public void onSeekTo(long position) {
            mPlayback.seekTo(position);
        }

        private boolean isReadyToPlay() {
            return true;
        }
    }

    // PlaybackInfoListener sends messages back to the service for updating MediaSession metadata
    // and state changes.
    public class MediaPlayerListener extends PlaybackInfoListener {

        private final ServiceManager mServiceManager;

        MediaPlayerListener() {
            mServiceManager = new ServiceManager();
        }

        @Override
        public void onPlaybackStateChange(PlaybackStateCompat state) {

            mSession.setPlaybackState(state);

            // if playing, creates foreground service and a notification.
            switch (state.getState()) {

                case PlaybackStateCompat.STATE_PLAYING: {
                    mServiceManager.moveServiceToStartedState(state);
                    break;
                }

                case PlaybackStateCompat.STATE_PAUSED: {
                    mServiceManager.updateNotificationForPause(state);
                    break;
                }

                case PlaybackStateCompat.STATE_STOPPED: {
                    mServiceManager.moveServiceOutOfStartedState(state);
                    break;
                }
            }
        }

        class ServiceManager {

            private void moveServiceToStartedState(PlaybackStateCompat state) {

                Notification notification =
                        mMediaNotificationManager.getNotification(
                                mPlayback.getCurrentMedia(),
                                state,
                                getSessionToken());

                // startForegroundService runs once per started period, guarded by the flag.
                // startForeground runs on every PLAYING state to refresh the notification, and it
                // follows in the same pass as the platform expects.
                if (!mServiceInStartedState) {
                    ContextCompat.startForegroundService(
                            MusicServicePlay.this,
                            new Intent(MusicServicePlay.this, MusicServicePlay.class));
                    mServiceInStartedState = true;
                }

                // The same id 412 is used here and in updateNotificationForPause, so pausing
                // replaces the foreground notification instead of adding a second one.
                startForeground(412, notification);
            }

            private void updateNotificationForPause(PlaybackStateCompat state) {
                // false keeps the notification on screen while the service leaves the foreground,
                // so a paused player can still be resumed from it.
                stopForeground(false);

                Notification notification =
                        mMediaNotificationManager.getNotification(
                                mPlayback.getCurrentMedia(),
                                state,
                                getSessionToken());

                mMediaNotificationManager.getNotificationManager()
                        .notify(412, notification);
            }

            private void moveServiceOutOfStartedState(PlaybackStateCompat state) {
                // true removes the notification. Clearing the flag lets the next PLAYING state
                // start the service again.
                stopForeground(true);
                stopSelf();
                mServiceInStartedState = false;
            }
        }
    }

    /**
     * Each fragment is matched by its simple class name, and only one name can match. An unknown
     * name updates nothing. The fragment branches overwrite the shared songTitleLabel, and the
     * next onLoadActivity points it back at PlayerActivity's label.
     */
    private void ViewTitleBack(String className, String dataTitle) {
        TextView textViewTitle;
        if (className.equals("Home_Fragment")) {
            textViewTitle = Home_Fragment.txtPlaying;
            songTitleLabel = new WeakReference<TextView>(textViewTitle);
            songTitleLabel.get().setText(dataTitle);
        }
        if (className.equals("NhacYeuThich_Fragment")) {
            textViewTitle = NhacYeuThich_Fragment.txtPlaying;
            songTitleLabel = new WeakReference<TextView>(textViewTitle);
            songTitleLabel.get().setText(dataTitle);
        }
        if (className.equals("Off_Fragment")) {
            textViewTitle = Off_Fragment.txtPlaying;
            songTitleLabel = new WeakReference<TextView>(textViewTitle);
            songTitleLabel.get().setText(dataTitle);
        }
        if (className.equals("ThaiGiao_Fragment")) {
            textViewTitle = ThaiGiao_Fragment.txtPlaying;
            songTitleLabel = new WeakReference<TextView>(textViewTitle);
            songTitleLabel.get().setText(dataTitle);
        }
        if (className.equals("Search_Fragment")) {
            textViewTitle = Search_Fragment.txtPlaying;
            songTitleLabel = new WeakReference<TextView>(textViewTitle);
            songTitleLabel.get().setText(dataTitle);
        }
        if (className.equals("BaBau_Fragment")) {
            textViewTitle = BaBau_Fragment.txtPlaying;
            songTitleLabel = new WeakReference<TextView>(textViewTitle);
            songTitleLabel.get().setText(dataTitle);
        }
        if (className.equals("NguNgon_Fragment")) {
            textViewTitle = NguNgon_Fragment.txtPlaying;
            songTitleLabel = new WeakReference<TextView>(textViewTitle);
            songTitleLabel.get().setText(dataTitle);
        } else if (className.equals("PlayerActivity")) {
            MusicServicePlay.textViewTitle = new WeakReference<TextView>(PlayerActivity.songTitleLabel);
            MusicServicePlay.textViewTitle.get().setText(dataTitle);
        }
    }

    public String NextMusic() {

        int cur_id = 0, cat_id = 0, next_id = 1;
        String curPlaylink = MediaPlayerAdapter.getDataLink();
        try {

            String[] rSQL = getMusic(curPlaylink);
            cur_id = Integer.parseInt(rSQL[0]);
            cat_id = Integer.parseInt(rSQL[1]);

            // Walks this category's ids to find the current song and take the one after it. With
            // ids [3, 5, 9], current 5 gives 9 and current 9 (the highest) wraps to 3. The loop
            // does not stop at the match, so a later equal id would be looked at again.
            for (int i = 0; i < getContacts(cat_id).length; i++) {
                if (getContacts(cat_id)[i] == cur_id) {
                    next_id = maxValue(getContacts(cat_id));

                    try {
                        if (cur_id == next_id) {
                            next_id = getContacts(cat_id)[0];
                        } else {
                            next_id = getContacts(cat_id)[i + 1];
                        }
                    } catch (Exception e) {
                        // no following entry: stay on the current song
                        next_id = cur_id;
                        Log.d(TAG, "comSongName NEXT: next");
                        break;
                    }
                }

            }
        } catch (Exception e) {
            Log.d(TAG, "comSongName NEXT: next");
        }

        // If the current link has no row, parseInt(null) throws and is caught above, so next_id
        // keeps its start value of 1 and the song with _id 1 is chosen.
        idMedia = next_id;

        String link = "http://songs.example/api/music/mp3/box/0/" + getLinkNext(next_id)[0];
        return link;


    }

    public String[] getLinkNext(int id) {

        String[] item = new String[3];
        dataHelper = new SqLiteQuerys(getApplicationContext());
        // With no matching row the array stays all null, and the caller then appends "null" to its
        // base address.
        String selectSQL = "SELECT * FROM DSNhac WHERE _id=" + id + " LIMIT 0,1";
        cursor = dataHelper.SELECTSQL(selectSQL);

        while (cursor.moveToNext()) {
            item[0] = cursor.getString(cursor.getColumnIndex("Link"));
            item[1] = cursor.getString(cursor.getColumnIndex("Icon"));
            item[2] = cursor.getString(cursor.getColumnIndex("Title"));
        }
        cursor.close();

        dataHelper.CloseBD();
        dataHelper = null;
        return item;
    }

    public String PrevMusic() {

        int cur_id = 0, cat_id = 0, prev_id = 1;
        String curPlaylink = MediaPlayerAdapter.getDataLink();
        try {

            String[] rSQL = getMusic(curPlaylink);
            cur_id = Integer.parseInt(rSQL[0]);
            cat_id = Integer.parseInt(rSQL[1]);

            // Mirror of NextMusic. With ids [3, 5, 9], current 9 gives 5, and current 3 (the first
            // entry) keeps the highest id, 9.
            for (int i = 0; i < getContacts(cat_id).length; i++) {
                if (getContacts(cat_id)[i] == cur_id) {
                    // the first entry wraps around to the highest id
                    prev_id = maxValue(getContacts(cat_id));

                    try {
                        if (cur_id != getContacts(cat_id)[0]) {
                            prev_id = getContacts(cat_id)[i - 1];
                        }
                    } catch (Exception e) {
                        prev_id = cur_id;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // keep the id chosen so far
        }

        // As in NextMusic, a failed lookup leaves prev_id at 1.
        idMedia = prev_id;
        String link = "http://songs.example/api/music/mp3/box/0/" + getLinkNext(prev_id)[0];
        return link;
    }

    public String[] getMusic(String Link) {

        String[] item = new String[5];
        dataHelper = new SqLiteQuerys(getApplicationContext());
        // Single quotes are doubled to keep the link inside the SQL literal, so O'Ru becomes
        // 'O''Ru'. String.valueOf turns a null link into the text "null".
        String selectSQL = "SELECT * FROM DSNhac WHERE Link='" + String.valueOf(Link).replace("'", "''") + "' LIMIT 0,1";
        cursor = dataHelper.SELECTSQL(selectSQL);

        while (cursor.moveToNext()) {
            item[0] = cursor.getString(cursor.getColumnIndex("_id"));
            item[1] = cursor.getString(cursor.getColumnIndex("CatId"));
            item[2] = cursor.getString(cursor.getColumnIndex("Icon"));
            item[3] = cursor.getString(cursor.getColumnIndex("Title"));
            item[4] = cursor.getString(cursor.getColumnIndex("Like"));
        }
        cursor.close();

        dataHelper.CloseBD();
        dataHelper = null;
        return item;
    }

    /**
     * Collections.max throws NoSuchElementException on an empty array. The callers only get here
     * after finding a matching id, so the array always has at least one entry then.
     */
    public int maxValue(Integer[] numbers) {
        return Collections.max(new ArrayList<Integer>(Arrays.asList(numbers)));
    }

    public Integer[] getContacts(int cat) {

        ArrayList<Integer> array_list = new ArrayList<Integer>();
        dataHelper = new SqLiteQuerys(getApplicationContext());
        // A category holds its ids ascending; cat 0 means every song, also ascending. NextMusic
        // and PrevMusic read "first" and "highest" against this order.
        String selectSQL = "SELECT * FROM DSNhac WHERE CatId=" + cat + " ORDER BY _id ASC";

        if (cat == 0) {
            selectSQL = "SELECT * FROM DSNhac ORDER BY _id ASC";
        }

        cursor = dataHelper.SELECTSQL(selectSQL);

        while (cursor.moveToNext()) {
            array_list.add(Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id"))));

        }
        cursor.close();
        dataHelper.CloseBD();
        dataHelper = null;

        return array_list.toArray(new Integer[0]);
    }

    public void playSongOff(String songTitle) {
        try {
            onLoadActivity();
            // Used as the title when no path is given.
            String currentSongTitle = "Nhạc Thai Giáo.mp3";
            if (songTitle != null) {
                // songTitle receives a full path from the skip handlers. Only the part after the
                // last '/' is kept, so "/x/Ru con.mp3" gives "Ru con.mp3".
                currentSongTitle = songTitle.substring(songTitle.lastIndexOf('/') + 1, songTitle.length());
            }

            // Removes every ".mp3" in the name. An upper-case ".MP3" stays in the title.
            String songName = currentSongTitle.replace(".mp3", "");
            filePath = new File(MEDIA_PATH + "/" + songTitle + ".mp3").getAbsolutePath();

            mediaId = currentSongTitle;
            MusicLibrary.createMediaMetadataCompat(currentSongTitle, "" + songName, "songs.example", "Nhạc Thai Giáo", "songs.example");
            songTitleLabel.get().setText(songName);

            UnicodeString imgUri = new UnicodeString();

            String dir = getApplication().getCacheDir().getAbsolutePath() + "/";
            String imgPath = imgUri.UniReplace(songName + ".jpg");
            File yourFile = new File(dir + imgPath);

            if (yourFile.exists() && (yourFile.length() > 100)) {
                try {


                    Bitmap bitmap = BitmapFactory.decodeFile(dir + imgPath);

                    imageView.get().setImageBitmap(bitmap);
                    BitmapDrawable ob = new BitmapDrawable(Image.blur(bitmap, 50));
                    imgBg.get().setBackgroundDrawable(ob);
                    MediaPlayerAdapter.setBitmap(bitmap);

                } catch (Exception e) {
                    System.out.println("URL Pasing Excpetion = " + e);
                }
            } else {

                Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_emty);
                imageView.get().setImageBitmap(bp);
                BitmapDrawable ob = new BitmapDrawable(Image.blur(bp, 50));
                imgBg.get().setBackgroundDrawable(ob);
                MediaPlayerAdapter.setBitmap(bp);

            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
    }


    public void playSong(long songIndex) {
        // Play song
        try {

            onLoadActivity();

            // Ids of 0 or below skip the lookup. Without a matching row the default title and
            // empty icon and like values are used.
            if (songIndex > 0) {
                String title = "Nhạc Thai Giáo", image = "", lovers = "";
                int ids = 0;
                dataHelper = new SqLiteQuerys(getApplicationContext());

                String selectQuery = "SELECT * FROM DSNhac WHERE _id=" + songIndex + " LIMIT 0,1";
                cursor = dataHelper.SELECTSQL(selectQuery);

                while (cursor.moveToNext()) {
                    title = cursor.getString(cursor.getColumnIndex("Title"));
                    ids = Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id")));
                    image = cursor.getString(cursor.getColumnIndex("Icon"));
                    lovers = cursor.getString(cursor.getColumnIndex("Like"));
                }
                cursor.close();
                dataHelper.CloseBD();
                dataHelper = null;

                String imgUrl = "http://www.songs.example/data/upload/" + image;

                MusicLibrary.createMediaMetadataCompat("" + ids, "" + title, "songs.example", "Nhạc Thai Giáo", "songs.example");
                PlayerActivity.ids = (int) songIndex;

                songTitleLabel.get().setText(title);

                final ImageView profile = new ImageView(getApplicationContext());

                // The image is loaded into an off-screen ImageView, skipping Picasso's memory
                // cache lookup, and its bitmap is read 100 ms after success.
                Picasso.with(getApplicationContext()).load(imgUrl).skipMemoryCache().into(profile, new com.squareup.picasso.Callback() {

                    @Override
                    public void onSuccess() {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    Bitmap bitmap = ((BitmapDrawable) profile.getDrawable()).getBitmap();
                                    if (bitmap != null) {
                                        imageView.get().setImageBitmap(bitmap);
                                        BitmapDrawable ob = new BitmapDrawable(Image.blur(bitmap, 50));
                                        imgBg.get().setBackgroundDrawable(ob);
                                        MediaPlayerAdapter.setBitmap(bitmap);
                                    } else {

                                        Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_loading);
                                        imageView.get().setImageBitmap(bp);
                                        BitmapDrawable ob = new BitmapDrawable(Image.blur(bp, 50));
                                        imgBg.get().setBackgroundDrawable(ob);

                                    }
                                } catch (Exception e) {
                                }
                            }
                        }, 100);
                    }

                    // On error the placeholder is shown, but MediaPlayerAdapter keeps the bitmap
                    // it had before.
                    @Override
                    public void onError() {
                        try {
                            Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_loading);
                            imageView.get().setImageBitmap(bp);
                            BitmapDrawable ob = new BitmapDrawable(Image.blur(bp, 50));
                            imgBg.get().setBackgroundDrawable(ob);

                        } catch (Exception e) {
                        }


                    }
                });

                // A "1" shows the liked icon and any other number the unliked one. A value that is
                // not a number leaves the icon as it is.
                if (lovers != null) {
                    try {
                        if (Integer.parseInt(lovers) == 1) {
                            imgLove.get().setImageResource(R.drawable.like);
                        } else {
                            imgLove.get().setImageResource(R.drawable.unlike);
                        }
                    } catch (Exception e) {
                    }
                }

            }

        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /** The place of the playing file, PlayerActivity.filePath, in songsList; -1 when it is not there. */
    private int indexOfPlaying() {
        for (int i = 0; i < songsList.size(); i++) {
            if (songsList.get(i).get("songPath").equals(PlayerActivity.filePath)) {
                return i;
            }
        }
        return -1;
    }

    public ArrayList<HashMap<String, String>> getPlayList() {
        return getPlayList(getApplication(), songsList);
    }

    /**
     * The downloaded songs in external storage NhacBaBau/, put into songsList. Off_Fragment lists
     * them through this too, so the list and the player's skips share one order.
     */
    public static ArrayList<HashMap<String, String>> getPlayList(Context app, ArrayList<HashMap<String, String>> songsList) {
        final String MEDIA_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "NhacBaBau";

        UnicodeString imgUri = new UnicodeString();

        // rebuild the list instead of appending to the previous scan
        songsList.clear();

        String dir = app.getCacheDir().getAbsolutePath() + "/";
        File home = new File(MEDIA_PATH);

        // listFiles returns null when the folder is missing or unreadable, and then the list stays
        // empty.
        if (home.listFiles(new FileExtensionFilter()) != null) {
            if (Objects.requireNonNull(home.listFiles(new FileExtensionFilter())).length > 0) {
                for (File file : Objects.requireNonNull(home.listFiles(new FileExtensionFilter()))) {

                    long targetFileDateModified = file.lastModified();
                    Date d = new Date(targetFileDateModified);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    String formattedDate = sdf.format(d);

                    // The cover file name is built from the same 4-character cut, then passed
                    // through UniReplace.
                    String imgPath = imgUri.UniReplace(file.getName().substring(0, file.getName().length() - 4) + ".jpg");

                    File yourFile = new File(dir + imgPath);
                    String songImage;
                    // A cover needs to exist and be larger than 10 bytes here. playSongOff asks
                    // for more than 100 bytes before it decodes one.
                    if (yourFile.exists() && (yourFile.length() > 10)) {
                        songImage = dir + imgPath;
                    } else {
                        // fallback cover from the app's drawable resources
                        songImage = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.drawable.icon_emty).toString();
                    }

                    HashMap<String, String> song = new HashMap<String, String>();
                    // Cuts the last 4 characters, which fits both ".mp3" and ".MP3". "Ru con.MP3"
                    // becomes "Ru con".
                    song.put("songTitle", file.getName().substring(0, (file.getName().length() - 4)));
                    song.put("songPath", file.getPath());
                    song.put("songDate", formattedDate);
                    song.put("songIcon", songImage);
                    songsList.add(song);
                }
            }
        } else {
            Log.i("TAB ERR", "KEY BACK");
        }

        // The list is reversed after the scan, so currentSongIndex counts in reversed listFiles
        // order. listFiles itself promises no order.
        Collections.reverse(songsList);

        return songsList;
    }

    static class FileExtensionFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            // Only exact ".mp3" or ".MP3" endings pass; a mixed case such as ".Mp3" is left out.
            return (name.endsWith(".mp3") || name.endsWith(".MP3"));
        }
    }

}
