/*
 * Drives the music player screen. It reads an id and a type from the launching intent and picks
 * one of four start paths: resume an online track, resume an offline track, play a stored file by
 * title, or play a DSNhac row by id. It then connects to MusicServicePlay through
 * MediaBrowserConnection, whose onChildrenLoaded queues the items and starts playback. Track state
 * is shared with MediaPlayerAdapter and MusicLibrary through static fields and calls, while static
 * views and the static mUpdateTimeTask refresh the time labels and seek bar every 100 ms. Buttons
 * cover transport, a sleep timer, repeat and shuffle, favourites and listen counts through
 * SqLiteQuerys, downloads through TaiNhac, sharing and the audio effect panel. The layout is
 * chosen from screen size and hosts Mobile Ads SDK native, banner or interstitial ads, plus a
 * promo image fetched as JSON by loadJsonImage.
 */
package net.obrono.babau;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.audiofx.AudioEffect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.Objects;

import net.obrono.mediaplayer.MediaBrowserHelper;
import net.obrono.mediaplayer.MediaPlayerAdapter;
import net.obrono.mediaplayer.MusicLibrary;
import net.obrono.mediaplayer.MusicServicePlay;
import net.obrono.model.Image;
import net.obrono.model.Utility;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The activity is its own seek bar listener, registered on songProgressBar in onCreate. This lets
 * it stop progress updates while the user drags and seek when the user releases.
 */
public class PlayerActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
    private String TAG = "PlayerActivity";
    /**
     * Each user of dataHelper opens a new SqLiteQuerys, runs one query, closes it and sets the
     * field back to null, so the field holds nothing between calls. Those users are getId,
     * getMusicReplay, playSong, the favourite toggle and the listen-count update.
     */
    private SqLiteQuerys dataHelper = null;
    private Cursor cursor = null;
    /**
     * This second helper and cursor pair is used by getValueAc and by the listen-count read in
     * onCreate. They are closed and nulled the same way as dataHelper.
     */
    private SqLiteQuerys dataHelper3 = null;
    private Cursor cursor3 = null;
    /**
     * These views are static so that the static mUpdateTimeTask, updateProgressBar and
     * RemoveCallBack can reach them without an instance. Each onCreate rebinds them to the newest
     * screen's views.
     */
    public static ImageView imageView, imgBg, imgLove, btnPlay, btnNext, btnPrevious, btnRepeat, btnShuffle;
    /**
     * The disc rotation comes from R.anim.disc. It is started on imageView to show playing and
     * cleared to show stopped, in many places below.
     */
    public static Animation animation;
    private ImageView btnClock, btnPlaylist, btnComment;
    public ImageView btnTaiVe;
    public static TextView songTitleLabel;
    public static TextView songCurrentDurationLabel;
    public static TextView songTotalDurationLabel;
    /**
     * playAgain is set true when the screen reopens a track already loaded (ids -1 and -2), and
     * false when a new track starts or next/previous is pressed. isDownload blocks a second
     * download start until onActivityResult or a failed check clears it.
     */
    public static Boolean playAgain = false, isDownload = false;

    // Media Player. Handler to update progress time
    public static Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                // A null player ends the loop, because the repost below only runs inside this
                // check.
                if (MediaPlayerAdapter.mMediaPlayer != null) {
                    // Hiển thị thời lượng của bài hát
                    long totalDuration = MediaPlayerAdapter.mMediaPlayer.getDuration();
                    long currentDuration = MediaPlayerAdapter.mMediaPlayer.getCurrentPosition();

                    // Both labels are filled from millisecond values through
                    // Utility.milliSecondsToTimer. The current position is read fresh on every
                    // tick, and so is the duration.
                    songCurrentDurationLabel.setText(Utility.milliSecondsToTimer(currentDuration));
                    songTotalDurationLabel.setText(Utility.milliSecondsToTimer(totalDuration));
                    // Cập nhật thanh tiến trình
                    int progress = (int) Utility.getProgressPercentage(currentDuration, totalDuration);
                    songProgressBar.setProgress(progress);
                    // Chạy bộ định thời này sau 100 mili giây
                    songProgressBar.postDelayed(this, 100);
                }
            } catch (Exception e) {
                // Any exception skips the repost, so updates stop until updateProgressBar is
                // called again.
                e.printStackTrace();
                Log.d("MediaPlayer", "onDestroysn: " + e);
            }
        }
    };
    /**
     * songProgressBar is static for the same reason as the other views. It also acts as the
     * Handler host for mUpdateTimeTask through postDelayed and removeCallbacks.
     */
    public static SeekBar songProgressBar;
    /**
     * These are static mode flags. The repeat and shuffle buttons keep them apart: turning one on
     * clears the other.
     */
    public static boolean isShuffle = false;
    public static boolean isRepeat = false;
    /**
     * playSong and playSongOff set these for the current track. For online tracks, filePath is the
     * stream URL and mediaId is the row id as text. For offline tracks, filePath is the file under
     * MEDIA_PATH and mediaId is the file name.
     */
    public static String filePath, mediaId;
    private MediaBrowserHelper mMediaBrowserHelper;
    /**
     * This mirrors the session state through MediaBrowserListener. The play button reads it to
     * choose pause or play.
     */
    public boolean mIsPlaying;
    /**
     * Holds the DSNhac _id of the current online track. The favourite toggle reads it, and the
     * playlist button passes it to PlayListActivity.
     */
    public static int ids;
    /**
     * Holds the stored sleep-timer value in minutes. It is read from the valueMinute preference
     * each time the timer dialog opens.
     */
    private static int phut;
    /**
     * The timer is static, so one started from an earlier screen instance can still be cancelled
     * from a later one. Each save cancels the previous timer, so at most one runs.
     */
    private static CountDownTimer TimerCount;
    private Button closeBtn, closeLuu;
    /**
     * A banner created in code when the banner layout is used, or when native ads fail to load.
     */
    private AdView mAdView;

    /**
     * Reports true when the active network is connected or connecting. If the lookup throws, it
     * also reports true, so callers then go down the online path.
     */
    public boolean isOnline() {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                status = true;
            }
        } catch (Exception e) {
            status = true;
        }
        return status;
    }

    /**
     * Shows a short toast on the application context.
     */
    void Showtoast(String mgs) {
        Toast.makeText(getApplicationContext(), mgs, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_music);
        // Navigation bar colouring exists only from Lollipop on. Older versions skip it, and a
        // failure is ignored.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.nav_black));
            } catch (Exception ignored) {
            }
        }
        //Quảng cáo Interstitial Ad Mobile
        try {
            // Preloads the shared interstitial only when MainActivity.countAd is even, for example
            // 0, 2 or 4. onBackPressed and the download button advance the count when they show or
            // pass over an ad.
            if (MainActivity.countAd % 2 == 0) {
                AdRequest adRequests = new AdRequest.Builder().build();
                MainActivity.mInterstitial.loadAd(adRequests);
            }
        } catch (Exception ignored) {
        }

        // One listener serves the five transport buttons and tells them apart by view id.
        ClickListener mediaPlayerControlsClickListener = new ClickListener();

        findViewById(R.id.btnPrevious).setOnClickListener(mediaPlayerControlsClickListener);
        findViewById(R.id.btnPlay).setOnClickListener(mediaPlayerControlsClickListener);
        findViewById(R.id.btnNext).setOnClickListener(mediaPlayerControlsClickListener);
        findViewById(R.id.btnForward).setOnClickListener(mediaPlayerControlsClickListener);
        findViewById(R.id.btnBackward).setOnClickListener(mediaPlayerControlsClickListener);

        // A fresh screen starts with neither flag set: it is not replaying and has no download in
        // progress.
        playAgain = false;
        isDownload = false;
        imgLove = findViewById(R.id.imgLove);
        //Load ID từ Menu ON, OFF truyền qua
        Intent i = getIntent();
        //Extract the data…
        String idExtra = i.getStringExtra("Id");
        String types = i.getStringExtra("Type");
        // With no Id extra the id defaults to 1, and with no Type extra the type defaults to Off.
        // A non-numeric Id makes Integer.parseInt throw out of onCreate.
        Integer idsInt = 1;
        //Nếu từ các menu chuyển qua.
        if (idExtra != null) {
            idsInt = Integer.parseInt(idExtra);
        }

        if (types == null) {
            types = "Off";
        }
        Log.i(TAG, "LINK _id : " + idsInt.toString());

        // All player buttons
        btnClock = findViewById(R.id.btnClock);
        btnPlay = findViewById(R.id.btnPlay);
        btnNext = findViewById(R.id.btnNext);
        btnPrevious = findViewById(R.id.btnPrevious);
        btnPlaylist = findViewById(R.id.btnPlaylist);
        btnRepeat = findViewById(R.id.btnRepeat);
        btnShuffle = findViewById(R.id.btnShuffle);
        songProgressBar = findViewById(R.id.songProgressBar);

        songProgressBar.setOnSeekBarChangeListener(this); // Important
        songTitleLabel = findViewById(R.id.songTitle);
        songCurrentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = findViewById(R.id.songTotalDurationLabel);
        btnTaiVe = findViewById(R.id.btnTaiXuong);
        btnComment = findViewById(R.id.btnComment);
        songTitleLabel.setSelected(true);

        imageView = findViewById(R.id.imgDisc);
        animation = AnimationUtils.loadAnimation(this, R.anim.disc);
        imgBg = findViewById(R.id.imgBg);

        //Sự kiện bình luận hay tin tức khi đang nghe
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String filePath = MediaPlayerAdapter.getDataLink();
                    // Takes the text after the last slash of the current data link. For example, a
                    // link ending in box/abc.mp3 gives abc.mp3. getId then looks up that row's
                    // IdUpdate for the comment page, and any failure only logs.
                    String mediaIds = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length());
                    String Url = "http://www.music-app.example/store/comment/" + getId(mediaIds) + ".html?source=app";
                    Intent btnGoWeb = new Intent(getApplicationContext(), Comment.class);
                    btnGoWeb.putExtra("url", Url);
                    startActivity(btnGoWeb);
                } catch (Exception ignored) {
                    Log.i(TAG, "NOT COMMENT");
                }
            }
        });

        //Bắt sự kiện khi nhấn Dừng hay mở nhạc
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag switches between iStop and iPlay, so each tap on the disc starts or
                // stops the spin. Only the animation changes, not playback.
                if (imageView.getTag() == "iStop") {
                    imageView.startAnimation(animation);
                    imageView.setTag("iPlay");
                } else {
                    imageView.clearAnimation();
                    imageView.setTag("iStop");
                }
            }
        });
        // Tells MediaPlayerAdapter which screen is in front before any playback call below.
        MediaPlayerAdapter.setClassName("PlayerActivity");

        // Id -1 resumes the online track MediaPlayerAdapter already holds instead of starting a
        // new one. Its art and favourite state are rebuilt by looking the row up again by data
        // link.
        if (idsInt == -1) {
            if (isOnline() == false) {
                Showtoast("Không có mạng internet, Xin vui lòng kiểm tra mạng!");
                imageView.clearAnimation();
            }
            playAgain = true;
            ViewON();
            // The listener is registered before onStart at the end of onCreate, so mIsPlaying
            // follows the session from its first state change.
            mMediaBrowserHelper = new PlayerActivity.MediaBrowserConnection(getApplicationContext());
            mMediaBrowserHelper.registerCallback(new PlayerActivity.MediaBrowserListener());
            // Listeners
            updateProgressBar();
            // Returns _id, Icon and Like of the DSNhac row whose Link matches, or three nulls when
            // no row matches.
            String getMusic[] = getMusicReplay(MediaPlayerAdapter.getDataLink());
            //Load Link Ảnh đại diện
            final String AlbumArt = "http://www.music-app.example/data/upload/" + getMusic[1];
            final ImageView profile = new ImageView(getApplicationContext());
            // Picasso loads the art into an off-screen ImageView and skips its memory cache. The
            // bitmap is read 100 ms later on the main thread, shown on the disc, blurred with
            // radius 50 for the backdrop, and handed to MediaPlayerAdapter.setBitmap.
            Picasso.with(getApplicationContext()).load(AlbumArt).skipMemoryCache().into(profile, new Callback() {
                @Override
                public void onSuccess() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bitmap imgBit = ((BitmapDrawable) profile.getDrawable()).getBitmap();
                                if (imgBit != null) {
                                    imageView.setImageBitmap(imgBit);
                                    Drawable dr = new BitmapDrawable(Image.blur(imgBit, 50));
                                    imgBg.setBackgroundDrawable(dr);
                                    // Save bitmap
                                    MediaPlayerAdapter.setBitmap(imgBit);
                                } else {
                                    // Falls back to the bg_loading resource when the loaded
                                    // drawable has no bitmap. This fallback bitmap is not passed
                                    // to MediaPlayerAdapter.
                                    imgBit = BitmapFactory.decodeResource(getResources(), R.drawable.bg_loading);
                                    imageView.setImageBitmap(imgBit);
                                    Drawable dr = new BitmapDrawable(Image.blur(imgBit, 50));
                                    imgBg.setBackgroundDrawable(dr);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }, 100);
                }

                @Override
                public void onError() {
                    // On a load error, the same bg_loading image and blurred backdrop are used.
                    try {
                        //Load Hinh no Good
                        Bitmap imgBit = BitmapFactory.decodeResource(getResources(), R.drawable.bg_loading);
                        imageView.setImageBitmap(imgBit);
                        Drawable dr = new BitmapDrawable(Image.blur(imgBit, 50));
                        imgBg.setBackgroundDrawable(dr);
                    } catch (Exception ignored) {
                    }
                }
            });
            try {
                // The Like column is compared to 1: 1 shows the liked icon and any other number
                // shows the unliked one. A null Like leaves ids unchanged, and a non-numeric value
                // is swallowed by the catch.
                if (getMusic[2] != null) {
                    ids = Integer.parseInt(getMusic[0]);
                    if (Integer.parseInt(getMusic[2]) != 1) {
                        imgLove.setImageResource(R.drawable.unlike);
                    } else {
                        imgLove.setImageResource(R.drawable.like);
                    }
                }
            } catch (Exception ignored) {
            }

            // The disc spins only when a network is reported.
            if (isOnline() == true) {
                imageView.startAnimation(animation);
            }

            songTitleLabel.setText(MediaPlayerAdapter.getDataTitle());
        } else {
            // Nếu là offline, thì ko nghe = link
            if (idsInt == -2) {
                Log.d(TAG, "Play Off");
                playAgain = true;
                songTitleLabel.setText(MediaPlayerAdapter.getDataTitle());
                btnPlay.setImageResource(R.drawable.btn_pause);
                ViewOFF();
                mMediaBrowserHelper = new PlayerActivity.MediaBrowserConnection(getApplicationContext());
                mMediaBrowserHelper.registerCallback(new PlayerActivity.MediaBrowserListener());
                updateProgressBar();
                imageView.startAnimation(animation);

                //Load hình hay icon cho tên bài hát
                UnicodeString uni2 = new UnicodeString();
                String imgDir = getApplication().getCacheDir().getAbsolutePath() + "/";
                String myImagePath = uni2.UniReplace(songTitleLabel.getText().toString() + ".jpg");
                File fileChecker = new File(imgDir + myImagePath);
                // A cached image counts only if it is over 100 bytes. Otherwise the icon_emty
                // placeholder is shown and blurred for the backdrop.
                if (fileChecker.exists() && fileChecker.length() > 100) {
                    try {
                        Bitmap imgBit = BitmapFactory.decodeFile(imgDir + myImagePath);
                        imageView.setImageBitmap(imgBit);
                        Drawable dr = new BitmapDrawable(Image.blur(imgBit, 50));
                        imgBg.setBackgroundDrawable(dr);
                    } catch (Exception e) {
                        System.out.println("URL Pasing Excpetion = " + e);
                    }
                } else {
                    try {
                        //Load Hinh Trong Mau cho App
                        Bitmap imgBit = BitmapFactory.decodeResource(getResources(), R.drawable.icon_emty);
                        imageView.setImageBitmap(imgBit);
                        Drawable dr = new BitmapDrawable(Image.blur(imgBit, 50));
                        imgBg.setBackgroundDrawable(dr);
                    } catch (Exception ignored) {
                    }
                }
                imageView.startAnimation(animation);
            } else {
                // Any other id starts a new track. Type Off plays a stored file named by the
                // OffTitle extra; any other type plays the DSNhac row with that id.
                ids = idsInt;
                if (types.equals("Off")) {
                    playAgain = false;
                    ViewOFF();
                    String songIndex = i.getStringExtra("OffTitle");
                    // playSongOff marks the adapter OFF, fills filePath and mediaId, and builds
                    // MusicLibrary metadata. Playback itself starts once the browser connection
                    // loads its children.
                    playSongOff(songIndex);

                    songTitleLabel.setText(songIndex);
                    btnPlay.setImageResource(R.drawable.btn_pause);

                    mMediaBrowserHelper = new PlayerActivity.MediaBrowserConnection(getApplicationContext());
                    mMediaBrowserHelper.registerCallback(new PlayerActivity.MediaBrowserListener());
                    imageView.startAnimation(animation);

                    //Load hình hay icon cho tên bài hát
                    UnicodeString uni = new UnicodeString();
                    String imgDir = getApplication().getCacheDir().getAbsolutePath() + "/";
                    String myImagePath = uni.UniReplace(songTitleLabel.getText().toString() + ".jpg");
                    File fileCheck = new File(imgDir + myImagePath);
                    if (fileCheck.exists() && fileCheck.length() > 100) {
                        try {
                            Bitmap imgBit = BitmapFactory.decodeFile(imgDir + myImagePath);
                            imageView.setImageBitmap(imgBit);
                            Drawable dr = new BitmapDrawable(Image.blur(imgBit, 50));
                            imgBg.setBackgroundDrawable(dr);
                        } catch (Exception ex) {
                            System.out.println("URL Pasing Excpetion = " + ex);
                        }
                    } else {
                        try {
                            //Load Hinh Tron Mau Cho App
                            Bitmap imgBit = BitmapFactory.decodeResource(getResources(), R.drawable.icon_emty);
                            imageView.setImageBitmap(imgBit);
                            Drawable dr = new BitmapDrawable(Image.blur(imgBit, 50));
                            imgBg.setBackgroundDrawable(dr);
                        } catch (Exception ignored) {
                        }
                    }
                    imageView.startAnimation(animation);
                } else {
                    if (isOnline() == false) {
                        Showtoast("Không có mạng internet, Xin vui lòng kiểm tra mạng!");
                        imageView.clearAnimation();
                    }
                    playAgain = false;
                    ViewON();
                    // playSong reads the row, sets the stream URL and metadata, and starts the art
                    // load. The new connection below then queues and plays the track.
                    playSong(idsInt);

                    //Khởi tạo Media Player
                    mMediaBrowserHelper = new PlayerActivity.MediaBrowserConnection(getApplicationContext());
                    mMediaBrowserHelper.registerCallback(new PlayerActivity.MediaBrowserListener());

                    //Đếm số lượt người nghe
                    if (idsInt > 0) {
                        dataHelper3 = new SqLiteQuerys(getApplicationContext());
                        String sqlSelectAll = "SELECT * FROM  DSNhac WHERE _id =" + idsInt + " LIMIT 0,1";
                        cursor3 = dataHelper3.SELECTSQL(sqlSelectAll);
                        int idInt = 0;
                        while (cursor3.moveToNext()) {
                            // Visiter is stored as text and parsed. LIMIT 0,1 means the loop runs
                            // at most once.
                            idInt = Integer.parseInt(cursor3.getString(cursor3.getColumnIndex("Visiter")));
                        }
                        dataHelper3.CloseBD();
                        dataHelper3 = null;
                        if (idInt > 0) {
                            dataHelper = new SqLiteQuerys(getApplicationContext());
                            NhacBaBau nInstall = new NhacBaBau();
                            nInstall.setVisiter(idInt + 1);
                            dataHelper.UPDATE_NHACVISI(nInstall, idsInt);
                            dataHelper.CloseBD();
                            dataHelper = null;
                        }
                    }
                }
            }
        }

        ImageView btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onBackPressed();
                } catch (Exception ignored) {
                    Log.i(TAG, "NOT COMMENT");
                }
            }
        });

        // The raw pixel size of the default display drives both the disc hiding below and the
        // layout choice.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        // These three exact resolutions hide the disc image. The layout choice below is made
        // separately.
        if (width == 240 && height == 320) {
            imageView.setVisibility(View.GONE);
        }

        if (width == 320 && height == 480) {
            imageView.setVisibility(View.GONE);
        }

        if (width == 640 && height == 960) {
            imageView.setVisibility(View.GONE);
        }

        Log.i(TAG, "SCREEN WIDTH: " + width);
        Log.i(TAG, "SCREEN HEIGHT: " + height);

        // Đổi giao diện màn nghe nhạc
        if (checkDrive() == 1) {
            LinearLayout frmBoxDisc = findViewById(R.id.frmBoxDisc);
            frmBoxDisc.setVisibility(View.GONE);
            LinearLayout adFrmViewBanner = findViewById(R.id.adFrmViewBanner);
            adFrmViewBanner.setVisibility(View.GONE);
            LinearLayout player_footer_bg = findViewById(R.id.player_footer_bg);
            RelativeLayout.LayoutParams footerParams = (RelativeLayout.LayoutParams) player_footer_bg.getLayoutParams();
            footerParams.bottomMargin = 6;
            player_footer_bg.setLayoutParams(footerParams);
            LinearLayout adFrmView = findViewById(R.id.adFrmView);
            adFrmView.setVisibility(View.VISIBLE);
            loadAdNative(true, true);
            // The promo image is fetched only when online on tall screens. For example, 1080x1920
            // gives ratio 1.78 and height 1920, which passes; 720x1184 gives 1.64, which fails.
            float ratio = (float) height / width;
            if (isOnline() == true && ratio >= 1.7F && height >= 960) {
                new loadJsonImage().execute();
            }
        } else if (checkScreen(width, height) == true) {
            LinearLayout frmBoxDisc = findViewById(R.id.frmBoxDisc);
            frmBoxDisc.setVisibility(View.GONE);
            LinearLayout adFrmViewBanner = findViewById(R.id.adFrmViewBanner);
            adFrmViewBanner.setVisibility(View.GONE);
            LinearLayout player_footer_bg = findViewById(R.id.player_footer_bg);
            RelativeLayout.LayoutParams footerParams = (RelativeLayout.LayoutParams) player_footer_bg.getLayoutParams();
            footerParams.bottomMargin = 6;
            player_footer_bg.setLayoutParams(footerParams);
            LinearLayout adFrmView = findViewById(R.id.adFrmView);
            adFrmView.setVisibility(View.VISIBLE);
            loadAdNative(true, true);
            float ratio = (float) height / width;
            if (isOnline() == true && ratio >= 1.7F && height >= 960) {
                new loadJsonImage().execute();
            }
        } else {
            LinearLayout frmBoxDisc = findViewById(R.id.frmBoxDisc);
            frmBoxDisc.setVisibility(View.GONE);
            RelativeLayout playerOn = findViewById(R.id.playerOn);
            playerOn.setVisibility(View.VISIBLE);
            LinearLayout adFrmViewNative = findViewById(R.id.adFrmView);
            adFrmViewNative.setVisibility(View.GONE);
            LinearLayout adFrmViewBanner = findViewById(R.id.adFrmViewBanner);
            adFrmViewBanner.setVisibility(View.VISIBLE);
            mAdView = new AdView(this);
            mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
            mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            RelativeLayout layout = findViewById(R.id.playerOn);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                    .MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = 10;
            layout.addView(mAdView, params);
            final AdRequest request = new AdRequest.Builder().build();
            mAdView.loadAd(request);
            // When the banner loads, it hides the disc box and stops the spin. When it fails, the
            // disc box is shown and the spin restarts.
            mAdView.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    try {
                        LinearLayout frmBoxDisc = findViewById(R.id.frmBoxDisc);
                        frmBoxDisc.setVisibility(View.GONE);
                        imageView.clearAnimation();
                    } catch (Exception ignored) {
                    }
                }

                public void onAdFailedToLoad(int errorCode) {
                    try {
                        LinearLayout frmBoxDisc = findViewById(R.id.frmBoxDisc);
                        frmBoxDisc.setVisibility(View.VISIBLE);
                        imageView.startAnimation(animation);
                    } catch (Exception ignored) {
                    }
                }
            });
        }

        //Hẹn giờ tắt nhạc
        btnClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this);
                LayoutInflater factory = LayoutInflater.from(getApplicationContext());
                final View dialogView = factory.inflate(R.layout.settime, null, true);
                builder.setView(dialogView);

                // The dialog opens at the stored minutes, or 0 if none are stored.
                phut = PreferenceManager.getDefaultSharedPreferences(PlayerActivity.this).getInt("valueMinute", 0);
                final SeekBar seekBar = dialogView.findViewById(R.id.seekbar);
                seekBar.setProgress(phut);
                seekBar.incrementProgressBy(5);
                // The picker runs from 0 to 180 minutes.
                seekBar.setMax(180);
                final TextView seekBarValue = dialogView.findViewById(R.id.seekbarvalue);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                        // Snaps to 5-minute steps by integer division, so 37 shows 35. The snapped
                        // value is also kept in the tag, which the save button reads.
                        int process = (progress / 5) * 5;
                        seekBarValue.setText(process + " Phút");
                        seekBarValue.setTag(String.valueOf(process));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seek) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seek) {
                    }
                });

                closeBtn = dialogView.findViewById(R.id.btnHuyBo);
                closeLuu = dialogView.findViewById(R.id.btnLuu);

                seekBarValue.setText(phut + " Phút");
                seekBarValue.setTag(String.valueOf(phut));

                //Tạo và show lên màn hình
                final AlertDialog dialog = builder.create();
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                closeLuu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The tag holds the snapped minutes; empty text counts as 0. The value
                            // is saved to valueMinute before the timer is set.
                            String stValue = seekBarValue.getTag().toString();
                            if (stValue.isEmpty()) {
                                stValue = "0";
                            }
                            int currentValue = Integer.parseInt(stValue);
                            SharedPreferences.Editor editPoints = PreferenceManager.getDefaultSharedPreferences(PlayerActivity.this).edit();
                            editPoints.putInt("valueMinute", currentValue);
                            editPoints.apply();

                            //Xử lý chuông báo
                            int setPhut = Integer.parseInt(stValue);
                            // Positive minutes start a CountDownTimer of minutes times 60000 ms.
                            // For example, 35 gives 2,100,000 ms, and the 180 maximum gives
                            // 10,800,000, within int range. Zero only cancels any running timer.
                            if (setPhut > 0) {
                                int secTiep = 60 * 1000;        //Quy Đổi phút sang milisecund
                                int setPhut2 = setPhut * secTiep;
                                //Tạo bộ đếm
                                if (TimerCount != null) {
                                    TimerCount.cancel();
                                }
                                // The timer ticks once a second only to log the remaining seconds.
                                TimerCount = new CountDownTimer(setPhut2, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                        Log.i("PlayActivity", "Count Time: " + (millisUntilFinished / 1000));
                                    }

                                    // When it finishes, it pauses only if the player is still
                                    // playing. It then resets the stored minutes to 0, so the next
                                    // dialog opens at 0.
                                    public void onFinish() {
                                        Log.i("PlayActivity", "Count Time: done");
                                        if (MediaPlayerAdapter.mMediaPlayer != null) {
                                            // check for already playing
                                            if (MediaPlayerAdapter.mMediaPlayer.isPlaying()) {
                                                MediaPlayerAdapter.PauseMusic();
                                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PlayerActivity.this).edit();
                                                editor.putInt("valueMinute", 0);
                                                editor.apply();
                                            }
                                        }
                                    }
                                }.start();
                            } else {
                                if (TimerCount != null) {
                                    TimerCount.cancel();
                                }
                            }
                            Showtoast("Lưu hẹn giờ tắt nhạc thành công.");
                            //Kết thúc hẹn giờ
                            dialog.dismiss();
                        } catch (Exception ignored) {
                        }
                    }
                });
                dialog.show();
            }
        });

        // Repeat is a static toggle; its icon shows the focused image while on.
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeat
                if (isRepeat) {
                    // make repeat to false
                    isRepeat = false;
                    Toast.makeText(getApplicationContext(), "Lặp lại TẮT", Toast.LENGTH_SHORT).show();
                    btnRepeat.setImageResource(R.drawable.btn_repeat);
                } else {
                    // make repeat to true
                    isRepeat = true;
                    Toast.makeText(getApplicationContext(), "Lặp lại BẬT", Toast.LENGTH_SHORT).show();
                    // Turning repeat on also clears shuffle and its icon, so at most one mode is
                    // on.
                    isShuffle = false;
                    btnRepeat.setImageResource(R.drawable.btn_repeat_focused);
                    btnShuffle.setImageResource(R.drawable.btn_shuffle);
                }
            }
        });

        btnShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shuffle
                if (isShuffle) {
                    isShuffle = false;
                    Toast.makeText(getApplicationContext(), "Phát ngẫu nhiên TẮT",
                            Toast.LENGTH_SHORT).show();
                    btnShuffle.setImageResource(R.drawable.btn_shuffle);
                } else {
                    isShuffle = true;
                    Toast.makeText(getApplicationContext(), "Phát ngẫu nhiên BẬT",
                            Toast.LENGTH_SHORT).show();
                    // Turning shuffle on likewise clears repeat and resets the repeat icon.
                    isRepeat = false;
                    btnShuffle.setImageResource(R.drawable.btn_shuffle_focused);
                    btnRepeat.setImageResource(R.drawable.btn_repeat);
                }
            }
        });

        btnPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    /* Xử lý danh sách bài hát
                       nếu là Off thì Playlistoff, ngược lại Playlist */
                    if (MediaPlayerAdapter.getDataOnOff().equals("ON")) {
                        Intent i = new Intent(getApplicationContext(), PlayListActivity.class);
                        i.putExtra("Id", String.valueOf(ids));                     //Truyển giá trị tên bài hát qua.
                        startActivityForResult(i, 100);
                    } else {
                        Intent i = new Intent(getApplicationContext(), PListOffActivity.class);
                        startActivityForResult(i, 100);
                    }
                } catch (Exception ignored) {
                }
            }
        });

        //Sự kiện tải nhạc về máy
        btnTaiVe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isDownload stops a second tap from opening another TaiNhac. From Marshmallow on,
                // write permission is checked first; without it, requestPermission runs and
                // onRequestPermissionsResult repeats this flow.
                if (!isDownload) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkPermission()) {
                            try {
                                file_name = songTitleLabel.getText().toString();
                                // The download URL is the API prefix plus
                                // MediaPlayerAdapter.getDataLink(). The target file is the
                                // displayed title plus .mp3 in the NhacBaBau folder.
                                file_url = "http://music-app.example/api/music/mp3/box/0/" + MediaPlayerAdapter.getDataLink();

                                File folder = new File(MEDIA_PATH);
                                if (!folder.exists()) {
                                    folder.mkdirs();
                                }
                                File f = new File(MEDIA_PATH);
                                // If the folder still does not exist after mkdirs, storage is
                                // treated as denied, isDownload is cleared and a message is shown.
                                if (f.exists()) { // If file Exist.
                                    //File will store in this directory

                                    File file = new File(Environment.getExternalStorageDirectory().toString() +
                                            "/NhacBaBau" + "/" +
                                            file_name + ".mp3");

                                    //Check file chưa được download hay download bị lỗi
                                    if (file.exists() && file.length() > 100) {
                                        isDownload = false;
                                        Toast.makeText(getApplicationContext(), "Bài Nhạc '" + file_name +
                                                "' đã được tải trước đó", Toast.LENGTH_SHORT).show();
                                    } else {
                                        float avaiMB = AvailableMB();
                                        Log.e("Player", "Available MB : " + avaiMB);
                                        // At least 50 MB must be free. AvailableMB returns 0 when
                                        // it cannot read storage, which also blocks the download.
                                        if (avaiMB < 50) {
                                            isDownload = false;
                                            Toast.makeText(getApplicationContext(), "Không đủ bộ nhớ lưu trữ, xin vui lòng kiểm tra bộ nhớ!", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // When the interstitial is ready, it is shown first
                                            // and countAd advances. TaiNhac then starts with
                                            // request code 109 once the ad closes or fails.
                                            // Without a ready ad, TaiNhac starts at once.
                                            if (MainActivity.mInterstitial.isLoaded()) {
                                                MainActivity.countAd++;
                                                MainActivity.mInterstitial.show();
                                                MainActivity.mInterstitial.setAdListener(new AdListener() {
                                                    @Override
                                                    public void onAdClosed() {
                                                        try {
                                                            isDownload = true;
                                                            Intent i = new Intent(getApplicationContext(), TaiNhac.class);
                                                            i.putExtra("Title", songTitleLabel.getText().toString());
                                                            i.putExtra("Url", file_url);
                                                            startActivityForResult(i, 109);
                                                        } catch (Exception ignored) {
                                                        }
                                                    }

                                                    @Override
                                                    public void onAdFailedToLoad(int errorCode) {
                                                        isDownload = true;
                                                        Intent i = new Intent(getApplicationContext(), TaiNhac.class);
                                                        i.putExtra("Title", songTitleLabel.getText().toString());
                                                        i.putExtra("Url", file_url);
                                                        startActivityForResult(i, 109);
                                                    }
                                                });
                                            } else {
                                                isDownload = true;
                                                Intent i = new Intent(getApplicationContext(), TaiNhac.class);
                                                i.putExtra("Title", songTitleLabel.getText().toString());
                                                i.putExtra("Url", file_url);
                                                startActivityForResult(i, 109);
                                            }
                                        }
                                    }
                                } else {
                                    isDownload = false;
                                    Toast.makeText(getApplication(), "Quyền truy cập lưu trữ bị TỪ CHỐI nên không thể TẢI NHẠC. Xin vui lòng cho phép quyền này trong Cài đặt ứng dụng.", Toast.LENGTH_LONG).show();
                                    Log.e("value", "Permission Denied, You cannot use local drive .");
                                }
                            } catch (Exception f) {
                            }
                        } else {
                            requestPermission();
                        }
                    } else {
                        // Before Marshmallow there is no runtime permission, so the same checks
                        // and ad step run directly.
                        try {
                            file_name = songTitleLabel.getText().toString();
                            file_url = "http://music-app.example/api/music/mp3/box/0/" + MediaPlayerAdapter.getDataLink();

                            File folder = new File(MEDIA_PATH);
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                            File f = new File(MEDIA_PATH);
                            if (f.exists()) { // If file Exist.
                                //File will store in this directory

                                File file = new File(Environment.getExternalStorageDirectory().toString() +
                                        "/NhacBaBau" + "/" +
                                        file_name + ".mp3");

                                //Check file chưa được download hay download bị lỗi
                                if (file.exists() && file.length() > 100) {
                                    isDownload = false;
                                    Toast.makeText(getApplicationContext(), "Bài Nhạc '" + file_name + "' đã được tải trước đó", Toast.LENGTH_SHORT).show();
                                } else {
                                    float avaiMB = AvailableMB();
                                    Log.e("Player", "Available MB : " + avaiMB);
                                    if (avaiMB < 50) {
                                        isDownload = false;
                                        Toast.makeText(getApplicationContext(), "Không đủ bộ nhớ lưu trữ, xin vui lòng kiểm tra bộ nhớ!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (MainActivity.mInterstitial.isLoaded()) {
                                            MainActivity.countAd++;
                                            MainActivity.mInterstitial.show();
                                            MainActivity.mInterstitial.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdClosed() {
                                                    try {
                                                        isDownload = true;
                                                        Intent i = new Intent(getApplicationContext(), TaiNhac.class);
                                                        i.putExtra("Title", songTitleLabel.getText().toString());
                                                        i.putExtra("Url", file_url);
                                                        startActivityForResult(i, 109);
                                                    } catch (Exception ignored) {
                                                    }
                                                }

                                                @Override
                                                public void onAdFailedToLoad(int errorCode) {
                                                    isDownload = true;
                                                    Intent i = new Intent(getApplicationContext(), TaiNhac.class);
                                                    i.putExtra("Title", songTitleLabel.getText().toString());
                                                    i.putExtra("Url", file_url);
                                                    startActivityForResult(i, 109);
                                                }
                                            });
                                        } else {
                                            isDownload = true;
                                            Intent i = new Intent(getApplicationContext(), TaiNhac.class);
                                            i.putExtra("Title", songTitleLabel.getText().toString());
                                            i.putExtra("Url", file_url);
                                            startActivityForResult(i, 109);
                                        }
                                    }
                                }
                            } else {
                                isDownload = false;
                                Toast.makeText(getApplication(), "Quyền truy cập lưu trữ bị TỪ CHỐI nên không thể TẢI NHẠC. Xin vui lòng cho phép quyền này trong Cài đặt ứng dụng.", Toast.LENGTH_LONG).show();
                                Log.e("value", "Permission Denied, You cannot use local drive .");
                            }

                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        });

        //Sự kiện thêm vào nhạc yêu thích
        imgLove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer getValueLike;
                String msg = "";
                // Flips the stored Like: 1 becomes 0 and any other value becomes 1. The new value
                // is written with UPDATE_NHACLIKE for the current ids, and the icon and toast
                // follow it.
                if (getValueAc(ids) == 1) {
                    getValueLike = 0;
                } else {
                    getValueLike = 1;
                }

                dataHelper = new SqLiteQuerys(getApplicationContext());
                NhacBaBau nInstall = new NhacBaBau();
                nInstall.setLike(getValueLike);
                dataHelper.UPDATE_NHACLIKE(nInstall, ids);
                dataHelper.CloseBD();
                dataHelper = null;
                if (getValueLike == 1) {
                    imgLove.setImageResource(R.drawable.like);
                    msg = "Bài nhạc đã được thêm vào Nhạc Yêu Thích.";
                } else {
                    imgLove.setImageResource(R.drawable.unlike);
                    msg = "Đã bài nhạc xóa trong Nhạc Yêu Thích.";
                }
                Showtoast(msg);

            }
        });

        //Chuyển đến phần điều chỉnh hiệu ứng âm thanh
        ImageView btnSound = findViewById(R.id.btnSound);
        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the system audio effect panel only when some activity resolves the
                    // intent. For its return (request code 99), onActivityResult only clears
                    // isDownload.
                    Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(intent, 99);
                    } else {
                        Showtoast("Điện thoại của bạn không hỗ trợ tính năng này.");
                    }
                } catch (Exception ex) {
                    Showtoast("Điện thoại của bạn không hỗ trợ tính năng này.");
                }
            }
        });

        // Chia sẻ mạng xã hội, chỉ dành cho link trực tuyến
        final ImageView btnShare = findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Sharing works only for online tracks; on an offline track the tap hides the
                    // button. The shared text is a site link built from the title after UniReplace
                    // with spaces turned to hyphens (Ru con becomes Ru-con), followed by the
                    // IdUpdate from getId.
                    if (MediaPlayerAdapter.getDataOnOff().equals("ON")) {

                        btnShare.setVisibility(View.VISIBLE);
                        UnicodeString uni = new UnicodeString();
                        String sharUrl = "http://www.music-app.example/" +
                                uni.UniReplace(songTitleLabel.getText().toString()).replace(" ", "-").replace("--", "-") +
                                "/" + getId(MediaPlayerAdapter.getDataLink()) + ".html";
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, sharUrl);
                        startActivity(Intent.createChooser(sendIntent, songTitleLabel.getText().toString()));
                    } else {
                        btnShare.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    Showtoast("Không thể chia sẻ.");
                }
            }
        });

        // Applies the translucent status bar and then connects the media browser. Each of the four
        // start branches above assigns mMediaBrowserHelper, so it is set by this point.
        setStatusBarColored(this);
        mMediaBrowserHelper.onStart();
    }

    // Giao diện Player
    void ViewON() {
        // Online controls: download, favourite and comment are shown, shuffle is hidden, and the
        // elapsed time is drawn in green.
        try {
            btnShuffle.setVisibility(View.GONE);
            btnComment.setVisibility(View.VISIBLE);
            imgLove.setVisibility(View.VISIBLE);
            btnTaiVe.setVisibility(View.VISIBLE);
            songCurrentDurationLabel.setTextColor(Color.GREEN);
        } catch (Exception ignored) {
        }
    }

    /**
     * Offline controls: share, comment, favourite and download are hidden, shuffle is shown, and
     * the elapsed time is drawn in white.
     */
    void ViewOFF() {
        try {
            ImageView btnShare = findViewById(R.id.btnShare);
            btnShare.setVisibility(View.GONE);
            btnShuffle.setVisibility(View.VISIBLE);
            btnComment.setVisibility(View.GONE);
            imgLove.setVisibility(View.GONE);
            btnTaiVe.setVisibility(View.GONE);
            songCurrentDurationLabel.setTextColor(Color.WHITE);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result clears isDownload, including the return from TaiNhac. Result 100 plays the
        // online id from IdIndex, and 101 plays the offline file from songIndex. Both then stop
        // the old browser connection and open a new one, so the service loads and plays the new
        // track.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            isDownload = false;
            if (resultCode == 100) {
                // requireNonNull makes a missing IdIndex throw, and the catch below handles it.
                playSong(Integer.parseInt(Objects.requireNonNull(data.getStringExtra("IdIndex"))));
                mMediaBrowserHelper.onStop();
                mMediaBrowserHelper = new PlayerActivity.MediaBrowserConnection(getApplicationContext());
                mMediaBrowserHelper.registerCallback(new PlayerActivity.MediaBrowserListener());
                if (mMediaBrowserHelper != null) {
                    mMediaBrowserHelper.onStart();
                }
            } else if (resultCode == 101) {
                playSongOff(data.getStringExtra("songIndex"));
                mMediaBrowserHelper.onStop();
                mMediaBrowserHelper = new PlayerActivity.MediaBrowserConnection(getApplicationContext());
                mMediaBrowserHelper.registerCallback(new PlayerActivity.MediaBrowserListener());
                if (mMediaBrowserHelper != null) {
                    mMediaBrowserHelper.onStart();
                }
            }
        } catch (Exception ignored) {
            // Even on failure, for example a non-numeric IdIndex, isDownload is left cleared.
            isDownload = false;
        }
    }

    /**
     * Prepares an offline track. It marks MediaPlayerAdapter OFF, sets filePath and mediaId,
     * builds MusicLibrary metadata, and loads cached art. Playback starts later through the
     * browser connection.
     */
    public void playSongOff(String songTitle) {
        try {
            // Play song

            System.out.println("URL Pasing Excpetion OK 0= " + songTitle);
            String Titles = "Nhạc Thiếu Nhi.mp3";                             //Tên mặc định
            if (songTitle != null) {
                // For example, Album/Ru con.mp3 gives Titles Ru con.mp3 and songIndex Ru con. A
                // name without a slash is kept whole, and a null argument keeps the default name.
                Titles = songTitle.substring(songTitle.lastIndexOf('/') + 1, songTitle.length());
            }

            String songIndex = Titles.replace(".mp3", "");           //Tên mặc định

            MediaPlayerAdapter.setDataOnOff("OFF");
            // The path is MEDIA_PATH, a slash, the argument as passed, and .mp3. mediaId is the
            // trimmed Titles.
            File file = new File(MEDIA_PATH + "/" + songTitle + ".mp3");
            PlayerActivity.filePath = file.getAbsolutePath();
            PlayerActivity.mediaId = Titles;
            MusicLibrary.createMediaMetadataCompat(
                    Titles, //Nhac Thiếu Nhi.mp3
                    "" + songIndex,                                         //Nhac Thiếu Nhi
                    "music-app.example",
                    "Nhạc Thai Giáo",
                    "music-app.example");
            imageView.startAnimation(animation);

            //Load hình hay icon cho tên bài hát
            UnicodeString uni3 = new UnicodeString();
            String imgDir = getApplication().getCacheDir().getAbsolutePath() + "/";
            String myImagePath = uni3.UniReplace(songTitle + ".jpg");
            File checker = new File(imgDir + myImagePath);
            // Any existing cached file is used here, with no size check. Its bitmap, or the
            // placeholder, is also handed to MediaPlayerAdapter.
            if (checker.exists()) {
                try {
                    Bitmap imgBit = BitmapFactory.decodeFile(imgDir + myImagePath);
                    imageView.setImageBitmap(imgBit);
                    Drawable dr = new BitmapDrawable(Image.blur(imgBit, 50));
                    imgBg.setBackgroundDrawable(dr);
                    MediaPlayerAdapter.setBitmap(imgBit);
                } catch (Exception e) {
                    System.out.println("URL Pasing Excpetion = " + e);
                }
            } else {
                try {
                    //Load Hinh Trong Mau cho App
                    Bitmap imgBit = BitmapFactory.decodeResource(getResources(), R.drawable.icon_emty);
                    imageView.setImageBitmap(imgBit);
                    Drawable dr = new BitmapDrawable(Image.blur(imgBit, 50));
                    imgBg.setBackgroundDrawable(dr);
                    MediaPlayerAdapter.setBitmap(imgBit);
                } catch (Exception ignored) {
                }
            }
            songTitleLabel.setText(songTitle);
            imageView.startAnimation(animation);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the DSNhac row by _id and sets filePath to the stream URL built from its Link. It sets
     * mediaId and ids to the id, creates MusicLibrary metadata, then loads the art and like state.
     * An id of 0 or below only marks the adapter ON.
     */
    public void playSong(int ind_Ex) {
        try {
            MediaPlayerAdapter.setDataOnOff("ON");
            if (ind_Ex > 0) {
                String titleSong = "Nghe Nhạc Thai Giáo Mới";
                String linkSong = "";
                String Icons = "";
                String Likes = "";

                dataHelper = new SqLiteQuerys(getApplicationContext());
                //Lấy thông tin bài hát
                String sqlSelectAll = "SELECT * FROM  DSNhac WHERE _id =" + ind_Ex + " LIMIT 0,1";
                cursor = dataHelper.SELECTSQL(sqlSelectAll);
                // With no matching row the defaults stay: a fixed title, and an empty link, icon
                // and like.
                while (cursor.moveToNext()) {
                    titleSong = (cursor.getString(cursor.getColumnIndex("Title")));
                    linkSong = "http://music-app.example/api/music/mp3/box/0/" + (cursor.getString(cursor.getColumnIndex("Link")));
                    Icons = cursor.getString(cursor.getColumnIndex("Icon"));
                    Likes = cursor.getString(cursor.getColumnIndex("Like"));
                }

                // The album art address is the upload path plus the row's Icon value. It is loaded
                // below by the same Picasso pattern used in onCreate.
                String AlbumArt = "http://www.music-app.example/data/upload/" + Icons;
                filePath = linkSong;
                dataHelper.CloseBD();
                dataHelper = null;

                mediaId = Integer.toString(ind_Ex);  // using song id as media id
                ids = ind_Ex;
                MusicLibrary.createMediaMetadataCompat(
                        ind_Ex + "",
                        "" + titleSong,
                        "music-app.example",
                        "Nhạc Thai Giáo",
                        "music-app.example");
                songTitleLabel.setText(titleSong);

                final ImageView profile = new ImageView(getApplicationContext());
                Picasso.with(getApplicationContext()).load(AlbumArt).skipMemoryCache().into(profile, new Callback() {
                    @Override
                    public void onSuccess() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Bitmap imgBit = ((BitmapDrawable) profile.getDrawable()).getBitmap();
                                    if (imgBit != null) {
                                        imageView.setImageBitmap(imgBit);
                                        Drawable dr = new BitmapDrawable(Image.blur(imgBit, 50));
                                        imgBg.setBackgroundDrawable(dr);
                                        MediaPlayerAdapter.setBitmap(imgBit);
                                    } else {
                                        imgBit = BitmapFactory.decodeResource(getResources(), R.drawable.bg_loading);
                                        imageView.setImageBitmap(imgBit);
                                        Drawable dr = new BitmapDrawable(Image.blur(imgBit, 50));
                                        imgBg.setBackgroundDrawable(dr);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }, 100);

                    }

                    @Override
                    public void onError() {
                        try {
                            //Load Hinh no Good
                            Bitmap imgBit = BitmapFactory.decodeResource(getResources(), R.drawable.bg_loading);
                            imageView.setImageBitmap(imgBit);
                            Drawable dr = new BitmapDrawable(Image.blur(imgBit, 50));
                            imgBg.setBackgroundDrawable(dr);
                        } catch (Exception ignored) {
                        }
                    }
                });

                // Testing for nulls
                if (Likes != null) {
                    try {
                        if (Integer.parseInt(Likes) != 1) {
                            imgLove.setImageResource(R.drawable.unlike);
                        } else {
                            imgLove.setImageResource(R.drawable.like);
                        }
                    } catch (Exception ignored) {
                    }
                }
                if (isOnline() == true) {
                    imageView.startAnimation(animation);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the tick loop 100 ms from now. Callers that need it stopped remove mUpdateTimeTask
     * themselves, and a failure only logs.
     */
    public static void updateProgressBar() {
        try {
            songProgressBar.postDelayed(mUpdateTimeTask, 100);
        } catch (Exception e) {
            Log.d("MediaPlayer", "onDestroysn: " + e);
        }
    }

    /**
     * Nothing happens while dragging. Seeking is done on release in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

    }

    /**
     * When user starts moving the progress handler
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        try {
            // Stops the tick loop during a drag, so the timer does not move the bar under the
            // user's finger.
            songProgressBar.removeCallbacks(mUpdateTimeTask);
        } catch (Exception ignored) {
        }
    }

    /**
     * When user stops moving the progress hanlder
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Converts the bar value to milliseconds with Utility.progressToTimer. It seeks there only
        // when MediaPlayerAdapter.isBuffer is true; otherwise it seeks to the current position and
        // playback stays where it was. The tick loop restarts afterwards.
        try {
            if (MediaPlayerAdapter.mMediaPlayer != null) {
                songProgressBar.removeCallbacks(mUpdateTimeTask);
                int totalDuration = MediaPlayerAdapter.mMediaPlayer.getDuration();
                int currentPosition = Utility.progressToTimer(seekBar.getProgress(), totalDuration);

                // forward or backward to certain seconds
                if (MediaPlayerAdapter.isBuffer) {
                    MediaPlayerAdapter.mMediaPlayer.seekTo(currentPosition);
                } else {
                    MediaPlayerAdapter.mMediaPlayer.seekTo(MediaPlayerAdapter.mMediaPlayer.getCurrentPosition());
                }
                // update timer progress again
                updateProgressBar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets both labels and the bar to zero and stops the tick loop. Nothing happens when there
     * is no player.
     */
    public static void RemoveCallBack() {
        try {
            if (MediaPlayerAdapter.mMediaPlayer != null) {
                songCurrentDurationLabel.setText("0:00");
                songCurrentDurationLabel.setText("0:00");
                songTotalDurationLabel.setText("00:00");
                // Đặt lại thanh tiến trình
                songProgressBar.setProgress(0);
                songProgressBar.removeCallbacks(mUpdateTimeTask);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        // Each path ends with result 100 and finish(); when an ad is shown, finish() waits until
        // the ad closes. With an interstitial loaded and countAd even, the ad is shown and a
        // reload is scheduled 42 s after it closes. With it loaded and countAd odd, the count
        // advances and the screen closes.
        try {
            MainActivity.openAct = false;
            if (MainActivity.mInterstitial.isLoaded()) {
                if ((MainActivity.countAd % 2) == 0) {
                    MainActivity.countAd++;
                    MainActivity.mInterstitial.show();
                    MainActivity.mInterstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            try {
                                // adRequest marks a reload as pending until the delayed task runs
                                // and clears it.
                                MainActivity.adRequest = true;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainActivity.adRequest = false;
                                        AdRequest adRequests = new AdRequest.Builder().build();
                                        MainActivity.mInterstitial.loadAd(adRequests);
                                    }
                                }, 42000);
                                isRepeat = false;
                                Intent resultIntent = new Intent();
                                setResult(100, resultIntent);
                                finish();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                } else {
                    MainActivity.countAd++;
                    isRepeat = false;
                    Intent resultIntent = new Intent();
                    setResult(100, resultIntent);
                    finish();
                }
            } else {
                // With no ad loaded, an odd count and no pending reload, a reload is scheduled
                // after 41 s. Setting adRequest first stops repeated back presses from queuing
                // more reloads.
                if ((MainActivity.countAd % 2) == 1 && MainActivity.adRequest == false && !MainActivity.mInterstitial.isLoaded()) {
                    Log.e("Error: ", "Loads: adRequest");
                    MainActivity.adRequest = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.adRequest = false;
                            AdRequest adRequest = new AdRequest.Builder().build();
                            MainActivity.mInterstitial.loadAd(adRequest);
                        }
                    }, 41000);
                }
                MainActivity.countAd++;
                isRepeat = false;
                Intent resultIntent = new Intent();
                setResult(100, resultIntent);
                finish();
            }
        } catch (Exception ignored) {
            // If anything above throws, the screen still closes with result 100.
            MainActivity.openAct = false;
            Intent resultIntent = new Intent();
            setResult(100, resultIntent);
            finish();
        }
    }

    /**
     * Sends transport commands to the service through mMediaBrowserHelper. Each catch retries the
     * same command once, without the disc animation, and shows an error toast if that also fails.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.btnPlay:
                    try {
                        // mIsPlaying, kept current by MediaBrowserListener, decides between pause
                        // and play. The icon then shows the opposite action.
                        if (mIsPlaying) {
                            imageView.clearAnimation();
                            btnPlay.setImageResource(R.drawable.btn_play);
                            mMediaBrowserHelper.getTransportControls().pause();
                        } else {
                            try {
                                btnPlay.setImageResource(R.drawable.btn_pause);
                                mMediaBrowserHelper.getTransportControls().play();
                                imageView.startAnimation(animation);
                            } catch (Exception ex) {
                                imageView.clearAnimation();
                                Toast.makeText(getApplicationContext(), "Không thể nghe bài nhạc này, xin chọn bài khác!", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception ex) {
                        if (mIsPlaying) {
                            try {
                                btnPlay.setImageResource(R.drawable.btn_play);
                                mMediaBrowserHelper.getTransportControls().pause();
                            } catch (Exception exx) {
                                imageView.clearAnimation();
                                Toast.makeText(getApplicationContext(), "Không thể nghe bài nhạc này, xin chọn bài khác!", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            try {
                                btnPlay.setImageResource(R.drawable.btn_pause);
                                mMediaBrowserHelper.getTransportControls().play();
                            } catch (Exception exx) {
                                imageView.clearAnimation();
                                Toast.makeText(getApplicationContext(), "Không thể nghe bài nhạc này, xin chọn bài khác!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case R.id.btnNext:
                    try {
                        // Skip commands go to the service, which picks the next track. The screen
                        // only restarts the spin and shows the pause icon, and resets playAgain.
                        mMediaBrowserHelper.getTransportControls().skipToNext();
                        playAgain = false;
                        imageView.startAnimation(animation);
                        btnPlay.setImageResource(R.drawable.btn_pause);
                    } catch (Exception ex) {
                        try {
                            mMediaBrowserHelper.getTransportControls().skipToNext();
                            playAgain = false;
                            btnPlay.setImageResource(R.drawable.btn_pause);
                        } catch (Exception exx) {
                            imageView.clearAnimation();
                            Toast.makeText(getApplicationContext(), "Không thể nghe bài nhạc này, xin chọn bài khác!", Toast.LENGTH_LONG).show();
                        }

                    }
                    break;
                case R.id.btnPrevious:
                    try {
                        mMediaBrowserHelper.getTransportControls().skipToPrevious();
                        playAgain = false;
                        imageView.startAnimation(animation);
                        btnPlay.setImageResource(R.drawable.btn_pause);
                    } catch (Exception ex) {
                        try {
                            mMediaBrowserHelper.getTransportControls().skipToPrevious();
                            playAgain = false;
                            btnPlay.setImageResource(R.drawable.btn_pause);
                        } catch (Exception exx) {
                            imageView.clearAnimation();
                            Toast.makeText(getApplicationContext(), "Không thể nghe bài nhạc này, xin chọn bài khác!", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.btnForward:
                    try {
                        // Passes 10000 to the service's seekTo handler, and the backward button
                        // passes -10000. How playback moves for these values depends on that
                        // handler.
                        mMediaBrowserHelper.getTransportControls().seekTo(10000);
                    } catch (Exception ex) {
                        imageView.clearAnimation();
                        Toast.makeText(getApplicationContext(), "Không thể nghe bài nhạc này, xin chọn bài khác!", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.btnBackward:
                    try {
                        mMediaBrowserHelper.getTransportControls().seekTo(-10000);
                    } catch (Exception ex) {
                        imageView.clearAnimation();
                        Toast.makeText(getApplicationContext(), "Không thể nghe bài nhạc này, xin chọn bài khác!", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    /**
     * Only the playback state is used. The metadata, queue and session-destroyed callbacks change
     * nothing here.
     */
    private class MediaBrowserListener extends MediaControllerCompat.Callback {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
            // Any state other than STATE_PLAYING, including a null state, counts as not playing.
            mIsPlaying = playbackState != null &&
                    playbackState.getState() == PlaybackStateCompat.STATE_PLAYING;
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat mediaMetadata) {
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);
        }
    }

    /**
     * Binds to MusicServicePlay. When its children load, each is added to the controller's queue,
     * then prepare and play start it. So opening the screen or picking a track begins playback
     * without a tap.
     */
    private class MediaBrowserConnection extends MediaBrowserHelper {


        private MediaBrowserConnection(Context context) {
            super(context, MusicServicePlay.class);
        }


        @Override
        protected void onChildrenLoaded(String parentId,
                                        List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
            final MediaControllerCompat mediaController = getMediaController();

            // Queue up all media items for this simple sample.
            for (final MediaBrowserCompat.MediaItem mediaItem : children) {
                mediaController.addQueueItem(mediaItem.getDescription());
            }

            // Call prepare now so pressing play just works.
            try {
                mediaController.getTransportControls().prepare();
                mMediaBrowserHelper.getTransportControls().play();
                btnPlay.setImageResource(R.drawable.btn_pause);
            } catch (Exception e) {
                System.out.println("URL Pasing Excpetion = " + e);
            }
        }
    }

    // Lấy số id tăng tự động trên web khi biết Link bài hát
    public String getId(final String Link) {
        // Returns IdUpdate of the DSNhac row whose Link equals the argument, or an empty string
        // when none matches. Single quotes are doubled for the SQL literal, so it's becomes it''s.
        // A null link is written as the text null inside the quotes.
        dataHelper = new SqLiteQuerys(getApplicationContext());
        // get the data from local db
        String safeLink = Link == null ? null : Link.replace("'", "''");
        String sqlSelectAll = "SELECT * FROM  DSNhac WHERE  Link='" + safeLink + "' LIMIT 0,1";
        cursor = dataHelper.SELECTSQL(sqlSelectAll);
        String idInt = "";
        while (cursor.moveToNext()) {
            idInt = (cursor.getString(cursor.getColumnIndex("IdUpdate")));
        }
        dataHelper.CloseBD();
        dataHelper = null;
        return idInt;
    }

    // Lấy giá trị Like của bài hát theo _id
    public Integer getValueAc(final Integer Ids) {
        // Returns the integer Like of the row with that _id, or 0 when no row matches.
        dataHelper3 = new SqLiteQuerys(getApplicationContext());
        // get the data from local db
        String sqlSelectAll = "SELECT * FROM  DSNhac WHERE _id =" + Ids + " LIMIT 0,1";
        cursor3 = dataHelper3.SELECTSQL(sqlSelectAll);
        int idInt = 0;
        while (cursor3.moveToNext()) {
            idInt = cursor3.getInt(cursor3.getColumnIndex("Like"));
        }
        dataHelper3.CloseBD();
        dataHelper3 = null;
        return idInt;
    }

    /**
     * Returns true for nine listed resolutions, or for any screen at least 480 px wide whose
     * height/width exceeds 1.62. For example, 1080x2340 gives 2.17 and passes, while 600x960 gives
     * 1.6 and fails. Landscape pairs such as 2560x1600 are among the listed ones.
     */
    public Boolean checkScreen(int Width, int Height) {
        Boolean RScreen = true;
        if ((Width == 480 && Height == 800) || (Width == 720 && Height == 1280) || (Width == 800 && Height == 1280)) {
            return RScreen;
        } else if ((Width == 768 && Height == 1280) || (Width == 1080 && Height == 1920) || (Width == 1440 && Height == 2560)) {
            return RScreen;
        } else if ((Width == 1200 && Height == 1920) || (Width == 2560 && Height == 1600) || (Width == 2048 && Height == 1536)) {
            return RScreen;
        }
        float ratio = (float) Height / Width;
        Log.d(TAG, "Ich: " + ratio);
        if (Width >= 480 && ratio > 1.62) {
            return RScreen;
        }
        return false;
    }

    /**
     * Sets the status bar to a given color.
     *
     * @param activity The activity whose status bar should be colored.
     */
    public static void setStatusBarColored(Activity activity) {
        // Sets FLAG_TRANSLUCENT_STATUS from KitKat on, so the status bar becomes see-through. No
        // colour is applied.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                Window window = activity.getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } catch (Exception ignored) {
            }
        }
    }

    //Kiểm tra kích thước màn hình (inch)
    private int checkDrive() {
        // Returns 1 when the physical diagonal is at least 6.5 inches, else 0, and 0 on error.
        // Inches come from pixels divided by ydpi and xdpi. For example, 1080x1920 at 400 dpi is
        // 2.7 by 4.8 inches, about 5.5 diagonal, so 0.
        int kq = 0;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            float heightInches = height / dm.ydpi;
            float widthInches = width / dm.xdpi;
            double diagonalInches = Math.sqrt(Math.pow(heightInches, 2) + Math.pow(widthInches, 2));
            Log.d(TAG, "Inch Screen: " + diagonalInches);
            if (diagonalInches >= 6.5) {
                kq = 1;
            }
        } catch (Exception ignored) {
        }
        return kq;
    }

    //Lấy _id, Icon, Like của bài hát theo Link
    public String[] getMusicReplay(final String Link) {
        // Slots 0 to 2 hold _id, Icon and Like from the matching row. They stay null when no row
        // matches, and the Link is quote-escaped as in getId.
        String Result[] = new String[3];
        dataHelper = new SqLiteQuerys(getApplicationContext());
        // get the data from local db
        String safeLink = Link == null ? null : Link.replace("'", "''");
        String sqlSelectAll = "SELECT * FROM  DSNhac WHERE  Link='" + safeLink + "' LIMIT 0,1";
        cursor = dataHelper.SELECTSQL(sqlSelectAll);
        while (cursor.moveToNext()) {
            Result[0] = cursor.getString(cursor.getColumnIndex("_id"));
            Result[1] = cursor.getString(cursor.getColumnIndex("Icon"));
            Result[2] = cursor.getString(cursor.getColumnIndex("Like"));
        }
        dataHelper.CloseBD();
        dataHelper = null;
        return Result;
    }

    /**
     * The download and offline folder on external storage. The path is fixed when the activity
     * object is created.
     */
    final String MEDIA_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/NhacBaBau";
    /**
     * file_url and file_name are set just before a download. The ad listeners read file_url later,
     * when they start TaiNhac.
     */
    private String file_url = "";
    private String file_name = "Nghe Nhạc Mới.mp3";

    /**
     * Checks whether WRITE_EXTERNAL_STORAGE has been granted. The download flow on Marshmallow and
     * later calls it first.
     */
    protected boolean checkPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for write access with request code 100, which onRequestPermissionsResult matches. The
     * rationale check has no effect on the flow.
     */
    protected void requestPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // On grant, the download checks run again and TaiNhac starts directly, with no
                // interstitial. On denial, isDownload is cleared and a message is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        file_name = songTitleLabel.getText().toString();
                        file_url = "http://music-app.example/api/music/mp3/box/0/" + MediaPlayerAdapter.getDataLink();

                        File folder = new File(MEDIA_PATH);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        File f = new File(MEDIA_PATH);
                        if (f.exists()) { // If file Exist.
                            //File will store in this directory

                            File file = new File(Environment.getExternalStorageDirectory().toString() +
                                    "/NhacBaBau" + "/" +
                                    file_name + ".mp3");

                            //Check file chưa được download hay download bị lỗi
                            if (file.exists() && file.length() > 100) {
                                isDownload = false;
                                Toast.makeText(getApplicationContext(), "Bài Nhạc '" + file_name +
                                        "' đã được tải trước đó", Toast.LENGTH_SHORT).show();
                            } else {
                                float avaiMB = AvailableMB();
                                Log.e("Player", "Available MB : " + avaiMB);
                                if (avaiMB < 50) {
                                    isDownload = false;
                                    Toast.makeText(getApplicationContext(), "Không đủ bộ nhớ lưu trữ, xin vui lòng kiểm tra bộ nhớ!", Toast.LENGTH_SHORT).show();
                                } else {
                                    isDownload = true;
                                    Intent i = new Intent(getApplicationContext(), TaiNhac.class);
                                    i.putExtra("Title", songTitleLabel.getText().toString());
                                    i.putExtra("Url", file_url);
                                    startActivityForResult(i, 109);
                                }
                            }
                        } else {
                            isDownload = false;
                            Toast.makeText(getApplication(), "Quyền truy cập lưu trữ bị TỪ CHỐI nên không thể TẢI NHẠC. Xin vui lòng cho phép quyền này trong Cài đặt ứng dụng.", Toast.LENGTH_LONG).show();
                            Log.e("value", "Permission Denied, You cannot use local drive .");
                        }

                    } catch (Exception f) {
                        isDownload = false;
                        Log.i(TAG, "Not Create Forder");
                    }
                } else {
                    isDownload = false;
                    Toast.makeText(PlayerActivity.this, "Quyền truy cập lưu trữ bị TỪ CHỐI. Vui lòng cho phép này trong Cài đặt ứng dụng.", Toast.LENGTH_LONG).show();
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    /**
     * Returns free space on external storage in whole MB. The long product is divided by 1,048,576
     * before it becomes a float, so 4096-byte blocks times 25,600 free gives 100. API 18 and above
     * use the long getters, and any exception returns 0.
     */
    public static float AvailableMB() {
        long blockSize, availableBlocks;
        float availableSpace;

        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            if (android.os.Build.VERSION.SDK_INT >= 18) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
            availableSpace = blockSize * availableBlocks / (1024 * 1024);
        } catch (Exception ignored) {
            return 0;
        }
        return availableSpace;
    }

    /**
     * Populates a {@link NativeAppInstallAdView} object with data from a given
     * {@link NativeAppInstallAd}.
     *
     * @param nativeAppInstallAd the object containing the ad's assets
     * @param adView             the view to be populated
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {

        // The video callback only forwards onVideoEnd to super.
        VideoController vc = nativeAppInstallAd.getVideoController();

        // Add main video controller.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Link the UI elements to their assets
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        // The headline is guaranteed to be in every NativeAppInstallAd
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        MediaView mediaView = adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = adView.findViewById(R.id.appinstall_image);

        // Apps can check the VideoController's hasVideoContent property to determine if the
        // NativeAppInstallAd has a video asset.
        if (vc.hasVideoContent()) {
            // A video asset goes to the MediaView and the still image is hidden; otherwise the
            // reverse.
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            // At least one image is guaranteed.
            List<NativeAd.Image> images = nativeAppInstallAd.getImages();
            // Relies on at least one image being present when there is no video.
            mainImageView.setImageDrawable(images.get(0).getDrawable());

        }

        // These assets aren't guaranteed to be in every NativeAppInstallAd, so it's important to
        // check before trying to display them.
        if (nativeAppInstallAd.getPrice() == null) {
            // INVISIBLE keeps the empty slot's space, so the layout does not shift when an
            // optional asset is missing.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Populates a {@link NativeContentAdView} object with data from a given
     * {@link NativeContentAd}.
     *
     * @param nativeContentAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        // Each asset view is registered with the ad view before it is filled. setNativeAd is
        // called last, after all assets are in place.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        // Some assets are guaranteed to be in every NativeContentAd.
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        // The image is set only when the list is not empty; otherwise the image view keeps what
        // the layout gave it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Some aren't guaranteed, however, and should be checked.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Creates a request for a new native ad based on the boolean parameters and calls the
     * corresponding "populate" method when one is successfully returned.
     */
    private void loadAdNative(boolean shouldRequestAppInstallAds, boolean shouldRequestContentAd) {

        // If both flags are false, it returns without a request. Both calls in onCreate pass true,
        // true.
        if (!shouldRequestAppInstallAds && !shouldRequestContentAd) {
            Log.d("AdsNative", "At least one ad format must be checked to request an ad.");
            return;
        }

        // The native ad unit id comes from the native_ads string resource.
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_ads));

        if (shouldRequestAppInstallAds) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    FrameLayout frameLayout =
                            findViewById(R.id.fl_adplaceholder);
                    // Either format replaces whatever is in fl_adplaceholder, so the last ad to
                    // arrive is the one shown.
                    if (frameLayout == null) {
                        Log.d("Log", "Faileds Content to load native ad: null ");
                    } else {
                        try {
                            NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                                    .inflate(R.layout.ad_app_install_player, null);
                            populateAppInstallAdView(appInstallAd, adView);
                            if (frameLayout != null) {
                                frameLayout.removeAllViews();
                                frameLayout.addView(adView);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }

        if (shouldRequestContentAd) {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd contentAd) {
                    FrameLayout frameLayout =
                            findViewById(R.id.fl_adplaceholder);
                    if (frameLayout == null) {
                        Log.d("Log", "Faileds Content to load native ad: null ");
                    } else {
                        try {
                            NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                                    .inflate(R.layout.ad_content_player, null);
                            populateContentAdView(contentAd, adView);
                            if (frameLayout != null) {
                                frameLayout.removeAllViews();
                                frameLayout.addView(adView);
                            }
                        } catch (Exception ignored) {
                        }
                    }

                }
            });
        }

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // If no native ad loads, it falls back to the banner layout. It hides the native area,
        // adds a medium-rectangle banner to playerOn, and uses the same disc-box listener as the
        // banner-only layout.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("AdsNative", "Failed to load native ad: " + errorCode);
                try {
                    LinearLayout frmBoxDisc = findViewById(R.id.frmBoxDisc);
                    frmBoxDisc.setVisibility(View.GONE);
                    LinearLayout adFrmViewNative = findViewById(R.id.adFrmView);
                    adFrmViewNative.setVisibility(View.GONE);
                    LinearLayout adFrmViewBanner = findViewById(R.id.adFrmViewBanner);
                    adFrmViewBanner.setVisibility(View.VISIBLE);
                    mAdView = new AdView(getApplicationContext());
                    mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
                    mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    RelativeLayout layout = findViewById(R.id.playerOn);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                                    .WRAP_CONTENT);
                    params.bottomMargin = 10;
                    layout.addView(mAdView, params);
                    final AdRequest request = new AdRequest.Builder().build();
                    mAdView.loadAd(request);
                    mAdView.setAdListener(new AdListener() {
                        public void onAdLoaded() {
                            try {
                                LinearLayout frmBoxDisc = findViewById(R.id.frmBoxDisc);
                                frmBoxDisc.setVisibility(View.GONE);
                                imageView.clearAnimation();
                            } catch (Exception ignored) {
                            }
                        }

                        public void onAdFailedToLoad(int errorCode) {
                            try {
                                LinearLayout frmBoxDisc = findViewById(R.id.frmBoxDisc);
                                frmBoxDisc.setVisibility(View.VISIBLE);
                                imageView.startAnimation(animation);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        }).build();

        // A single request serves both enabled formats, and whichever loads fills the placeholder.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Stops the tick loop on this screen's bar and stops the browser connection. It then clears
     * drawables and children from the playmusic root so the bitmaps held by views can be freed,
     * and requests garbage collection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        findViewById(R.id.songProgressBar).removeCallbacks(mUpdateTimeTask);
        mMediaBrowserHelper.onStop();
        unbindDrawables(findViewById(R.id.playmusic));
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Walks the view tree depth first. It clears each background's callback and each ImageView's
     * bitmap, and removes children from every ViewGroup except AdapterView, whose removeAllViews
     * throws UnsupportedOperationException.
     */
    public void unbindDrawables(View view) {
        try {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(null);
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                if (!(view instanceof AdapterView))
                    ((ViewGroup) view).removeAllViews();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the country code of the first configured locale, for example VN for vi_VN, not the
     * language code. Nougat and later read it from the locale list.
     */
    private String getLang() {
        String locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            locale = getResources().getConfiguration().locale.getCountry();
        }
        return locale;
    }

    /**
     * A blocking HTTP GET, run from loadJsonImage's background thread. The connection timeout is
     * 2*60*1000 = 120,000 ms. It returns the img and link fields joined by ::, or null on any
     * failure, and shuts the connection manager down either way.
     */
    public String getData() {
        // instantiates httpclient to make request
        HttpParams httpParams = new BasicHttpParams();
        int timeoutConnection = 2 * 60 * 1000;
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
        HttpClient httpClient = new DefaultHttpClient(httpParams);

        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        String getUrl = "http://www.music-app.example/jsonimg/?key=android&ac=load&lang=" + getLang();
        HttpGet httpGet = new HttpGet(getUrl);
        String response;
        try {
            // Making http call
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            response = EntityUtils.toString(httpEntity);
            httpClient.getConnectionManager().shutdown();
            JSONObject jsonObject = new JSONObject(response);
            return jsonObject.getString("img") + "::" + jsonObject.getString("link");
        } catch (Exception e1) {
            e1.printStackTrace();
            httpClient.getConnectionManager().shutdown();
            return null;
        }
    }

    /**
     * Returns true only when the package has a launch intent that resolves to at least one
     * activity.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Runs getData off the main thread. It then shows the promo in adsBanner only when the app the
     * link points to is not installed.
     */
    class loadJsonImage extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... integers) {
            return getData();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                // A null result, or one of 20 characters or fewer, is ignored. Otherwise it is
                // split on :: into the image URL and the link.
                if (result.length() > 20) {
                    String arr[] = result.split("::");
                    try {
                        // Removing the store-listing prefix from the link leaves the package id.
                        // If that package is installed, the promo is skipped.
                        String ckPakage = arr[1].replace("https://play.google.com/store/apps/details?id=", "");
                        if (isPackageInstalled(PlayerActivity.this, ckPakage)) {
                            Log.d("Tag", "Vales: " + ckPakage);
                        } else {
                            Log.d("Tag", "Vales: " + result);
                            final ImageView img = findViewById(R.id.adsBanner);
                            // The link is stored in the tag so the click handler can open it. Tags
                            // of 10 characters or fewer are ignored on click.
                            img.setTag(arr[1]);
                            final ImageView profile = new ImageView(getApplicationContext());
                            // The promo image is loaded into an off-screen ImageView and copied to
                            // adsBanner on success. On error, adsBanner is left as it was.
                            Picasso.with(getApplicationContext()).load(arr[0]).skipMemoryCache().into(profile, new Callback() {
                                @Override
                                public void onSuccess() {
                                    try {
                                        Bitmap imgBit = ((BitmapDrawable) profile.getDrawable()).getBitmap();
                                        if (imgBit != null) {
                                            img.setImageBitmap(imgBit);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }

                                @Override
                                public void onError() {

                                }
                            });

                            img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                try {
                                    String Url = img.getTag().toString();
                                    if (Url.length() > 10) {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
                                        startActivity(browserIntent);
                                    }
                                }catch (Exception ex) {
                                    Log.i(TAG, "NOT APP");
                                }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
