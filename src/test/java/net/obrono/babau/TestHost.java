package net.obrono.babau;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.service.media.MediaBrowserService;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.obrono.mediaplayer.MediaPlayerAdapter;
import net.obrono.mediaplayer.MusicServicePlay;

import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import songserver.SongServer;

/**
 * The host's part that Robolectric leaves out, for the tests and the start: the song server
 * stand-in, media that MediaPlayer can "play", the music service's binding, and waiting for
 * background work.
 */
public final class TestHost {
    /** Every song lasts this long for Robolectric's MediaPlayer. */
    public static final int SONG_MS = 180_000;
    private static com.sun.net.httpserver.HttpServer server;

    private TestHost() {
    }

    /** Starts the song server on port 80 unless it is already up. */
    public static synchronized void startServer() throws IOException {
        if (server == null) {
            try {
                server = SongServer.start(80, Paths.get(System.getProperty("stubs.dir", "stubs")));
            } catch (BindException alreadyRunning) {
                // a song server started by hand answers instead
            }
        }
    }

    public static synchronized void stopServer() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * A fresh process: the app's statics as they start, the song server up, and the catalogue
     * stored by a first start of SplashScreen, left on the main screen's intent.
     */
    public static Intent freshStart() throws IOException {
        MainActivity.openAct = false;
        MainActivity.countAd = 0;
        MediaPlayerAdapter.mMediaPlayer = null;
        MediaPlayerAdapter.setBitmap(null);
        // the image loader of the last test, with its pending work, goes
        Picasso picasso = ReflectionHelpers.getStaticField(Picasso.class, "singleton");
        if (picasso != null) {
            ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
            Object dispatcher = ReflectionHelpers.getField(picasso, "dispatcher");
            ((HandlerThread) ReflectionHelpers.getField(dispatcher, "dispatcherThread")).quit();
            ((ExecutorService) ReflectionHelpers.getField(dispatcher, "service")).shutdownNow();
        }
        PlayerActivity.isRepeat = false;
        PlayerActivity.isShuffle = false;
        startServer();
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitFor(() -> songCount() == 48);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    static int songCount() {
        return count("SELECT * FROM DSNhac");
    }

    /** The rows a query of the app's database finds. */
    public static int count(String sql, String... args) {
        SqLiteQuerys db = new SqLiteQuerys(RuntimeEnvironment.getApplication());
        Cursor c = db.getReadableDatabase().rawQuery(sql, args);
        int n = c.getCount();
        c.close();
        db.CloseBD();
        return n;
    }

    /** Downloaded songs: an mp3 file of each title in external storage NhacBaBau/. */
    public static File downloadedSongs(String... titles) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "NhacBaBau");
        folder.mkdirs();
        for (String title : titles) {
            Files.write(new File(folder, title + ".mp3").toPath(), new byte[500]);
        }
        return folder;
    }

    /** Any source plays for SONG_MS after a 100 ms preparation; binds the music service. */
    public static MusicServicePlay deviceReady() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 100));
        Application app = RuntimeEnvironment.getApplication();
        MusicServicePlay service = Robolectric.setupService(MusicServicePlay.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicServicePlay.class),
                service.onBind(new Intent(MediaBrowserService.SERVICE_INTERFACE)));
        return service;
    }

    /** Runs the main looper (and the clock, in steps of 100 ms) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
