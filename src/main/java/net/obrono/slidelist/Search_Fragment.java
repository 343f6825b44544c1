/*
 * Shows a list of songs read from a local SQLite database, with ad rows mixed in, a keyword search
 * box and a strip for the song now playing. onCreateView builds the view, syncs the strip with the
 * static MediaPlayerAdapter state, prepares the database and calls loadData, which takes 200 rows
 * starting at a random offset from getLimitPage. Pressing Enter in the search box runs searchKey,
 * or reloads the list when the keyword is empty. Both loaders fill mList with ViewBody and ViewAds
 * entries, give it to a new AdapterSearch and call loadAdNativeRequest, which puts a native ad in
 * a placeholder or a banner in homeAds if the native ad fails. Tapping a row or the strip opens
 * PlayerActivity with request code 100, guarded by the static MainActivity.openAct flag, and
 * onActivityResult refreshes the strip afterwards. The dataHelper and cursor fields are shared:
 * getLimitPage opens and closes them before loadData reuses them.
 */
package net.obrono.slidelist;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.obrono.babau.AdapterSearch;
import net.obrono.babau.MainActivity;
import net.obrono.babau.MySQLiteHelper;
import net.obrono.babau.PlayerActivity;
import net.obrono.babau.R;
import net.obrono.babau.SqLiteQuerys;
import net.obrono.babau.UnicodeString;
import net.obrono.mediaplayer.MediaPlayerAdapter;
import net.obrono.model.ViewAds;
import net.obrono.model.ViewBody;

public class Search_Fragment extends ListFragment {
    /**
     * Root view of the inflated layout, kept so that the ad callbacks and onDestroy can find views
     * after onCreateView has returned.
     */
    View vSearch;
    private EditText inputSearch;

    /**
     * These static fields are overwritten by every onCreateView and onActivityResult, so they hold
     * the views of whichever instance set them last, and other classes can reach them.
     */
    public static LinearLayout linPlaying;
    public static ImageView btnPlaying;
    public static TextView txtPlaying, txtNone;

    private SqLiteQuerys dataHelper = null;
    private Cursor cursor;
    public static Animation animation;
    /**
     * Holds the list rows, ViewAds and ViewBody objects mixed, in display order. Each load clears
     * and refills it, and onDestroy sets it to null.
     */
    private ArrayList<Object> mList = new ArrayList<Object>();
    AdapterSearch adapterSearch;

    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tim, container, false);
        vSearch = v;
        mListView = (ListView) v.findViewById(android.R.id.list);
        txtNone = (TextView) v.findViewById(R.id.txtNone);
        linPlaying = (LinearLayout) v.findViewById(R.id.linPlaying);
        btnPlaying = (ImageView) v.findViewById(R.id.btnPlaying);
        txtPlaying = (TextView) v.findViewById(R.id.txtPlaying);
        txtPlaying.setSelected(true);

        // Cập nhật lại trạng thái Player
        MediaPlayerAdapter.setClassName("Search_Fragment");
        // With no player object the strip counts as not playing, so the isPlaying call is never
        // made on null.
        boolean isPlay = MediaPlayerAdapter.mMediaPlayer != null ? MediaPlayerAdapter.mMediaPlayer.isPlaying() : false;
        if (isPlay) {
            linPlaying.setVisibility(View.VISIBLE);
            txtPlaying.setText(MediaPlayerAdapter.getDataTitle());
            btnPlaying.setImageResource(R.drawable.discplay);

            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.disc2);
            btnPlaying.startAnimation(animation);
        } else {
            // When nothing is playing the strip is hidden and the spinning animation is cleared,
            // but the disc image is still set, so it is ready for a later show.
            linPlaying.setVisibility(View.GONE);
            btnPlaying.setImageResource(R.drawable.discplay);
            btnPlaying.clearAnimation();
        }

        // The strip's click finds the file from the title currently shown. The two branches differ
        // only in the Id extra passed to PlayerActivity, -2 for a saved file and -1 otherwise.
        linPlaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a shown title "Song A" gives "<external storage>/NhacBaBau/Song A.mp3".
                // This works only if the title text matches the saved file name exactly.
                String fileName = Environment.getExternalStorageDirectory().toString() + "/NhacBaBau/" + txtPlaying.getText() + ".mp3";
                File file = new File(fileName);
                if (file.exists() && file.length() > 100) {
                    // Bài nhạc đã đc lưu trong thẻ nhớ. Bật Playing Lên
                    if (!MainActivity.openAct) {
                        MainActivity.openAct = true;
                        Intent playerFile = new Intent(getActivity(), PlayerActivity.class);
                        playerFile.putExtra("Id", String.valueOf(-2)); // Mo bai hat dang luu
                        // Request code 100 is what onActivityResult checks before it refreshes the
                        // strip.
                        startActivityForResult(playerFile, 100);
                    }
                } else {
                    //Bài nhạc chưa đc lưu vào bộ nhớ hoặc đang trong quá trình download
                    if (!MainActivity.openAct) {
                        MainActivity.openAct = true;
                        Intent playerNone = new Intent(getActivity(), PlayerActivity.class);
                        playerNone.putExtra("Id", String.valueOf(-1)); // Chua tai Bai hat
                        startActivityForResult(playerNone, 100);
                    }
                }
            }
        });

        inputSearch = (EditText) v.findViewById(R.id.inputSearch);

        // A failure to create the database is only logged. loadData still runs, and its own catch
        // handles a missing table.
        try {
            MySQLiteHelper theDb = new MySQLiteHelper(getActivity());
            theDb.createDataBase();
        } catch (Exception e) {
            Log.i("Database", "Not Create Database");
        }
        inputSearch.setSelected(false);
        loadData();

        // Only an Enter key-down starts a search, and key-up events pass through. The listener
        // returns false, so the EditText still handles the key as usual.
        inputSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Tatbat ban phim ao
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(inputSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        String str = inputSearch.getText().toString();
                        UnicodeString mUnicodeString = new UnicodeString();
                        UnicodeString mUnicode = new UnicodeString();
                        // k is the text after ConvertString. If it is empty, the full list
                        // reloads. Otherwise k is passed through CvString and searched together
                        // with the raw text str, which the Title column is matched against.
                        String k = mUnicodeString.ConvertString(str);

                        if (k.length() != 0) {
                            k = mUnicode.CvString(k);
                            searchKey(k, str);
                        } else {
                            // Goi Ham tai DATA
                            try {
                                loadData();
                            } catch (Exception e) {
                                Log.i("NgheNhac", "Not SELECT * FROM Nhac");
                            }
                        }
                    }
                }
                return false;
            }
        });

        // Giving the box focus again erases the previous keyword, but the list is not reloaded
        // until Enter is pressed on an empty box.
        inputSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    String str = inputSearch.getText().toString();
                    if (str.length() > 0) {
                        inputSearch.setText("");
                    }
                }
            }
        });

        // Every callback is empty, so typing never filters the list. Only Enter in the key
        // listener does.
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This repeats the strip sync from onCreateView for the time the player returns. The views
        // are looked up again from getView() and stored in the static fields, so they point at
        // this fragment's current layout.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // Any exception, such as getView() returning null once the view is gone, is only
            // printed, and the strip keeps its old state.
            try {

                // Cập nhật lại trạng thái Player
                MediaPlayerAdapter.setClassName("Search_Fragment");

                linPlaying = (LinearLayout) getView().findViewById(R.id.linPlaying);
                btnPlaying = (ImageView) getView().findViewById(R.id.btnPlaying);
                txtPlaying = (TextView) getView().findViewById(R.id.txtPlaying);
                txtPlaying.setSelected(true);

                boolean isPlay = MediaPlayerAdapter.mMediaPlayer != null ? MediaPlayerAdapter.mMediaPlayer.isPlaying() : false;
                if (isPlay) {
                    linPlaying.setVisibility(View.VISIBLE);
                    txtPlaying.setText(MediaPlayerAdapter.getDataTitle());
                    btnPlaying.setImageResource(R.drawable.discplay);

                    animation = AnimationUtils.loadAnimation(getActivity(), R.anim.disc2);
                    btnPlaying.startAnimation(animation);
                } else {
                    linPlaying.setVisibility(View.GONE);
                    btnPlaying.setImageResource(R.drawable.discplay);
                    btnPlaying.clearAnimation();
                }

                // The click listener is set again on the views just looked up. It behaves the same
                // as the one in onCreateView.
                linPlaying.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String fileName = Environment.getExternalStorageDirectory().toString() + "/NhacBaBau/" + txtPlaying.getText() + ".mp3";
                        File file = new File(fileName);
                        // As in the listener set in onCreateView, only a file larger than 100
                        // bytes counts as saved.
                        if (file.exists() && file.length() > 100) {
                            // Bài nhạc đã đc lưu trong thẻ nhớ. Bật Playing Lên
                            if (!MainActivity.openAct) {
                                MainActivity.openAct = true;
                                Intent playerFile = new Intent(getActivity(), PlayerActivity.class);
                                playerFile.putExtra("Id", String.valueOf(-2)); // Mo bai hat dang luu
                                startActivityForResult(playerFile, 100);
                            }
                        } else {
                            //Bài nhạc chưa đc lưu vào bộ nhớ hoặc đang trong quá trình download
                            if (!MainActivity.openAct) {
                                MainActivity.openAct = true;
                                Intent playerNone = new Intent(getActivity(), PlayerActivity.class);
                                playerNone.putExtra("Id", String.valueOf(-1)); // Chua tai Bai hat
                                startActivityForResult(playerNone, 100);
                            }
                        }
                    }
                });


            } catch (Exception e) {
                System.out.println("Search Excpetion = " + e);
            }
        }
    }

    /* ------------------ Bat Su Kien Click ListView ------------- */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The tag on the row's tvName view is passed as the Id, with Type "URL". A row that has no
        // tvName view or no tag throws, and the catch only prints the stack trace.
        super.onListItemClick(l, v, position, id);
        try {
            if (!MainActivity.openAct) {
                MainActivity.openAct = true;
                TextView tvName = (TextView) v.findViewById(R.id.tvName);
                String id2 = tvName.getTag().toString();
                Intent frPlayer = new Intent(getActivity(), PlayerActivity.class);
                frPlayer.putExtra("Id", id2);
                frPlayer.putExtra("Type", "URL");
                startActivityForResult(frPlayer, 100);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /* ------------------ Load DATA ------------- */
    private void loadData() {
        try {
            String sql;
            int count;
            // The offset comes first because getLimitPage uses the shared dataHelper and cursor
            // fields. It closes them before they are assigned again here.
            int CachLayBaiHat = getLimitPage();

            txtNone.setVisibility(View.GONE);

            // mList is null only after onDestroy. In that case the add calls below throw, and the
            // catch just logs the failure.
            if (mList != null) {
                mList.clear();
            }

            // The adapter is told about the cleared list right away, so the old adapter never
            // shows removed items while the new list is built.
            if (adapterSearch != null) {
                adapterSearch.notifyDataSetChanged();
            }

            dataHelper = new SqLiteQuerys(getActivity());
            // SQLite reads "LIMIT a,b" as skip a rows, then return up to b rows. With offset 31
            // the newest-first list shows rows 32 to 231. The join with DMuc adds the category's
            // NameSort to each song.
            sql = "SELECT ds.*,dm.NameSort FROM DSNhac ds, DMuc dm" +
                    " WHERE ds.CatId=dm.id" +
                    " ORDER BY ds.IdUpdate DESC LIMIT " + CachLayBaiHat + ",200";
            Log.i("SELECT", "Not SELECT SQL: " + CachLayBaiHat);
            cursor = dataHelper.SELECTSQL(sql);
            // The total row count sets where ads may be placed. No ad goes before any of the last
            // three songs.
            count = cursor.getCount();

            // Lay vi tri Qang Cao
            int RandomAds = System.currentTimeMillis() % 2 == 0 ? 1 : 0;

            int countl = 1;
            while (cursor.moveToNext()) {
                ViewBody body = new ViewBody();
                // Vi tri Qang Cao
                if ((countl == (3 + RandomAds) || countl > 3 && countl % 14 == 0) && countl < (count - 2)) {
                    ViewAds ads = new ViewAds();
                    mList.add(ads);
                }

                countl += 1;
                body.tvModelTag = cursor.getString(cursor.getColumnIndex("_id"));
                body.tvModelTitle = cursor.getString(cursor.getColumnIndex("Title"));
                body.tvModelTime = cursor.getString(cursor.getColumnIndex("PlayTime"));
                body.tvModelCat = cursor.getString(cursor.getColumnIndex("NameSort"));
                body.imgModelIcon = cursor.getString(cursor.getColumnIndex("Icon"));
                String tvModelVisits = cursor.getString(cursor.getColumnIndex("Visiter"));
                // A missing or empty Visiter becomes "6280", and a value that isn't an int after
                // removing spaces becomes "8280". Both are kept as written.
                String tvModelVisitR = tvModelVisits == null || tvModelVisits.length() == 0 ? "6280" : tvModelVisits;
                tvModelVisitR = isIntValue(tvModelVisitR) ? tvModelVisitR : "8280";
                // Spaces are removed before parsing, as isIntValue does, so "12 345" parses as
                // 12345.
                tvModelVisitR = new DecimalFormat("#,###,###").format(Integer.parseInt(tvModelVisitR.replace(" ", "")));
                // With a comma as the locale's grouping separator, 1234567 formats as "1,234,567"
                // and is then shown as "1.234.567". If the locale already groups with dots, the
                // replace changes nothing.
                body.tvModelVisit = tvModelVisitR.replace(",", ".");

                mList.add(body);
            }

            // Goi ham Tạo Banner Admod
            loadAdNativeRequest(true, true);

            adapterSearch = new AdapterSearch(getActivity(), 0, mList);
            mListView.setAdapter(adapterSearch);

            // The rows are already copied into mList, so the cursor and database can be closed
            // after the adapter is set.
            cursor.close();
            dataHelper.CloseBD();
            dataHelper = null;
        } catch (Exception e) {
            // A failure partway through leaves mList empty or partly filled, and the adapter from
            // the previous load may still be attached.
            Log.i("SELECT", "Not SELECT SQL");
        }
    }

    /* ------------------ Chon ngau nhien ban' ghi~ gioi han ------------- */
    public int getLimitPage() {
        try {
            dataHelper = new SqLiteQuerys(getActivity());
            // All rows are fetched only to count them.
            cursor = dataHelper.SELECTSQL("SELECT * FROM DSNhac ds");
            int count = cursor.getCount();
            int CachLayBaiHat = 1;
            if (count > 20) {
                List<Integer> IndexLimit = new ArrayList<Integer>();
                // The bound shrinks together with the offsets being collected
                int limit = count - 9;
                // Example with 50 rows: limit starts at 41. The loop then adds 31, 21, 11 and 1,
                // and stops when i reaches 5, since 5 is not less than 1. With 21 rows, only 2 is
                // added.
                for (int i = 1; i < limit; i++) {
                    limit -= 10;
                    IndexLimit.add(limit);
                }

                Random Rand = new Random();
                // Since the count is above 20, limit starts at 12 or more, so the first pass
                // always adds a value and nextInt never gets 0.
                int randomIndex = Rand.nextInt(IndexLimit.size());
                CachLayBaiHat = IndexLimit.get(randomIndex);
            }
            // The shared cursor and helper are closed and the helper cleared before returning,
            // because the caller reassigns them right away.
            cursor.close();
            dataHelper.CloseBD();
            dataHelper = null;
            return CachLayBaiHat;
        } catch (Exception e) {
            return 0;
        }
    }

    /* ------------------ Tim kiem tu khoa ------------- */
    private void searchKey(String k, String str) {
        try {
            String sql;
            int count;

            // Escape quotes so the keyword cannot break out of the LIKE literal
            str = str.replace("'", "''");
            k = k.replace("'", "''");

            String sqlAscii = "", sqlSplit = "";
            // Only the first two words are used. For k "abc def", sqlAscii matches the phrase "abc
            // def", and sqlSplit matches either "abc" or "def". If k's only space is at its end,
            // split returns one word, splitStr[1] throws, and the catch logs it before the list
            // has been changed.
            if (k.contains(" ")) {
                String[] splitStr = k.split(" ");
                sqlAscii = " OR ds.TitleAscii LIKE '%" + splitStr[0] + " " + splitStr[1] + "%'";
                sqlSplit = " OR ds.TitleAscii LIKE '%" + splitStr[0] + "%' OR ds.TitleAscii LIKE '%" + splitStr[1] + "%'";
            }

            if (mList != null) {
                mList.clear();
            }
            if (adapterSearch != null) {
                adapterSearch.notifyDataSetChanged();
            }

            dataHelper = new SqLiteQuerys(getActivity());
            // Matches the raw text, the normalized text or the two-word phrase. The most-visited
            // songs come first, up to 500.
            sql = "SELECT ds.*,dm.NameSort FROM DSNhac ds, DMuc dm" +
                    " WHERE (ds.Title LIKE '%" + str + "%' OR ds.TitleAscii LIKE '%" + k + "%'" + sqlAscii + ") AND ds.CatId=dm.id" +
                    " ORDER BY ds.Visiter DESC LIMIT 0,500";
            cursor = dataHelper.SELECTSQL(sql);
            count = cursor.getCount();

            // When nothing matches, the query is widened by using sqlSplit, so a title with just
            // one of the first two words counts. A keyword with no space leaves sqlSplit empty, so
            // the second query repeats the first.
            if (count <= 0) {
                txtNone.setVisibility(View.VISIBLE);
                // Tim tương tự trong SQL
                String sqlSearch = "SELECT ds.*,dm.NameSort FROM DSNhac ds, DMuc dm" +
                        " WHERE (ds.Title LIKE '%" + str + "%' OR ds.TitleAscii LIKE '%" + k + "%'" + sqlSplit + ") AND ds.CatId=dm.id" +
                        " ORDER BY ds.Visiter DESC LIMIT 0,500";
                // The empty first cursor is closed before the field points to the fallback cursor.
                cursor.close();
                cursor = dataHelper.SELECTSQL(sqlSearch);
            }

            // The "none" text reflects whichever query ran last.
            if (cursor.getCount() <= 0) {
                txtNone.setVisibility(View.VISIBLE);
            } else {
                txtNone.setVisibility(View.GONE);
            }

            // Lay vi tri Qang Cao
            int RandomAds = System.currentTimeMillis() % 2 == 0 ? 1 : 0;

            int countl = 1;
            while (cursor.moveToNext()) {
                ViewBody body = new ViewBody();

                // count still holds the first query's count. After a fallback query it is 0,
                // countl < -2 never holds, and no ad rows are added.
                if ((countl == (3 + RandomAds) || countl > 3 && countl % 14 == 0) && countl < (count - 2)) {
                    ViewAds ads = new ViewAds();
                    mList.add(ads);
                }
                countl += 1;

                body.tvModelTag = cursor.getString(cursor.getColumnIndex("_id"));
                body.tvModelTitle = cursor.getString(cursor.getColumnIndex("Title"));
                body.tvModelTime = cursor.getString(cursor.getColumnIndex("PlayTime"));
                body.tvModelCat = cursor.getString(cursor.getColumnIndex("NameSort"));
                body.imgModelIcon = cursor.getString(cursor.getColumnIndex("Icon"));
                String tvModelVisits = cursor.getString(cursor.getColumnIndex("Visiter"));
                String tvModelVisitR = tvModelVisits == null || tvModelVisits.length() == 0 ? "6280" : tvModelVisits;
                tvModelVisitR = isIntValue(tvModelVisitR) ? tvModelVisitR : "8280";
                tvModelVisitR = new DecimalFormat("#,###,###").format(Integer.parseInt(tvModelVisitR.replace(" ", "")));
                body.tvModelVisit = tvModelVisitR.replace(",", ".");

                mList.add(body);
            }

            // Only the content ad format is requested for search results.
            loadAdNativeRequest(false, true);

            adapterSearch = new AdapterSearch(getActivity(), 0, mList);
            mListView.setAdapter(adapterSearch);

            cursor.close();
            dataHelper.CloseBD();
            dataHelper = null;
        } catch (Exception e) {
            Log.i("SELECT", "Not SELECT SQL");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mList != null) {
            Log.i("Tag", "mList: Clear");
            mList.clear();
            mList = null;
        }

        // If searchLayout is not found, unbindDrawables gets null, and its own catch prints the
        // resulting exception.
        unbindDrawables(vSearch.findViewById(R.id.searchLayout));
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Works recursively. Each view's background callback is cleared, each ImageView's bitmap is
     * set to null, and children are removed after their own subtrees are handled.
     */
    public void unbindDrawables(View view) {
        try {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(null);
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    unbindDrawables(viewGroup.getChildAt(i));
                }

                // AdapterView does not support removeAllViews and throws if it is called, so its
                // children are unbound but left attached.
                if (!(view instanceof AdapterView)) {
                    viewGroup.removeAllViews();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if the text, with spaces removed, parses as an int. Null or a value
     * outside the int range returns false, so the caller uses its fallback count.
     */
    boolean isIntValue(String key) {
        try {
            Integer.parseInt(key.replace(" ", ""));
            return true;
        } catch (Exception exp) {
            return false;
        }
    }

    /**
     * Populates a {@link NativeAppInstallAdView} object with data from a given
     * {@link NativeAppInstallAd}.
     *
     * @param nativeAppInstallAd the object containing the ad's assets
     * @param adView             the view to be populated
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // The end-of-video callback only calls the default, so playback ending changes nothing
        // here.
        VideoController vc = nativeAppInstallAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        // The headline and mediaContent are guaranteed to be in every NativeAppInstallAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);

        // Apps can check the VideoController's hasVideoContent property to determine if the
        // NativeAppInstallAd has a video asset.
        if (vc.hasVideoContent()) {
            // A video ad shows in the MediaView and hides the still image. Otherwise the first
            // image is shown and the MediaView is hidden.
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            // At least one image is guaranteed.
            List<NativeAd.Image> images = nativeAppInstallAd.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

        // These assets aren't guaranteed to be in every NativeAppInstallAd, so it's important to
        // check before trying to display them.
        if (nativeAppInstallAd.getPrice() == null) {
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
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad. The SDK will populate the adView's MediaView
        // with the media content from this native ad.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Populates a {@link NativeContentAdView} object with data from a given
     * {@link NativeContentAd}.
     *
     * @param nativeContentAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        // There are two types of media Assets: Image Assets and Custom Layout Assets.
        // For this example, it's the image assets.
        // Find the views in your layout that you declared in your XML file and modify
        // the view objects from the adView object. For example, if you declared a
        // TextView with an headline ID of contentad_headline you would store that
        // TextView in the headlineView object in your NativeContentAdView class.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        // Each view is registered with the ad view before the fields below are read back and
        // filled.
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

        // If the ad has no images, the image view keeps whatever the layout gave it.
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

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Holds the most recent fallback banner, which is replaced each time a native request fails.
     */
    private AdView mAdView;

    private void loadAdNativeRequest(boolean isAppInstall, boolean isContent) {
        // Both callers shown pass isContent as true, so this early return is not reached from
        // them.
        if (!isAppInstall && !isContent) {
            Log.d("AdsNative", "At least one ad format must be checked to request an ad.");
            return;
        }

        // The native ad unit id comes from the native_ads string resource. The fallback banner
        // uses ad_unit_id instead.
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getResources().getString(R.string.native_ads));

        if (isAppInstall) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    // The placeholder is looked up under vSearch when the ad arrives, not when it
                    // is requested. If it is missing, the ad is only logged and dropped.
                    FrameLayout frameLayout = (FrameLayout) vSearch.findViewById(R.id.adv_adplaceholder);
                    if (frameLayout == null) {
                        Log.d("Log", "Faileds Content to load native ad: " + null);
                    } else {
                        try {
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            NativeAppInstallAdView adView = (NativeAppInstallAdView) inflater.inflate(R.layout.ad_app_install, null);
                            populateAppInstallAdView(ad, adView);

                            if (frameLayout != null) {
                                // Old content is removed first, so the placeholder only ever holds
                                // the latest ad.
                                frameLayout.removeAllViews();
                                frameLayout.addView(adView);
                            }
                        } catch (Exception exp) {
                        }
                    }
                }
            });
        }

        if (isContent) {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd ad) {
                    // The content ad handler works the same way as the app-install handler and
                    // fills the same placeholder, so whichever ad arrives last is shown.
                    FrameLayout frameLayout = (FrameLayout) vSearch.findViewById(R.id.adv_adplaceholder);
                    if (frameLayout == null) {
                        Log.d("Log", "Faileds Content to load native ad: " + null);
                    } else {
                        try {
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            NativeContentAdView adView = (NativeContentAdView) inflater.inflate(R.layout.ad_content, null);
                            populateContentAdView(ad, adView);

                            if (frameLayout != null) {
                                frameLayout.removeAllViews();
                                frameLayout.addView(adView);
                            }
                        } catch (Exception exp) {
                        }
                    }
                }
            });
        }

        // Video in native ads starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // If the native request fails, the listener builds a new banner. Success is handled only
        // by the format callbacks above.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // When the native request fails, a standard banner replaces the last one in
                // homeAds. Any error while doing so is ignored.
                try {
                    Log.d("AdsNative", "Failed to load native ad: " + errorCode);
                    mAdView = new AdView(getActivity());
                    mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
                    mAdView.setAdSize(AdSize.BANNER);
                    RelativeLayout rlayout = (RelativeLayout) vSearch.findViewById(R.id.homeAds);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Everything in homeAds is removed before the banner is added, so repeated
                    // failures leave only one banner there.
                    rlayout.removeAllViews();
                    rlayout.addView(mAdView, params);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                } catch (Exception e) {
                }
            }
        }).build();

        // This call returns right away. The ad, or the failure and banner fallback, arrives later
        // through the callbacks above.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

}
