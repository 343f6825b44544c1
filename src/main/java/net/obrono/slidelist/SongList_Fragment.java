package net.obrono.slidelist;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import net.obrono.babau.AdapterPlaylist;
import net.obrono.babau.MainActivity;
import net.obrono.babau.MySQLiteHelper;
import net.obrono.babau.PlayerActivity;
import net.obrono.babau.R;
import net.obrono.babau.SqLiteQuerys;
import net.obrono.mediaplayer.MediaPlayerAdapter;
import net.obrono.model.ViewAds;
import net.obrono.model.ViewBody;
import net.obrono.model.ViewHeader;

/**
 * What the list screens BaBau_Fragment, NguNgon_Fragment, NhacYeuThich_Fragment and Off_Fragment
 * share, in the way of ThaiGiao_Fragment: the layout home, the now-playing bar, and a tap that
 * opens the player. Each subclass keeps the bar's title in its own static txtPlaying, which
 * MusicServicePlay.ViewTitleBack reads by the subclass's simple name.
 */
public abstract class SongList_Fragment extends ListFragment {

    protected ListView mListView;
    protected final ArrayList<Object> mList = new ArrayList<>();
    private final String mWhere, mValue;

    /**
     * A list of the songs that match the condition, with its one value given as a parameter (see
     * songRows).
     */
    protected SongList_Fragment(String where, String value) {
        mWhere = where;
        mValue = value;
    }

    /** Keeps the bar's title view in the subclass's static txtPlaying. */
    protected abstract void setTxtPlaying(TextView txtPlaying);

    /** Fills mList and hands it to the list. */
    protected void loadData() {
        mList.clear();
        mList.addAll(songRows(getActivity(), mWhere, mValue));
        mListView.setAdapter(new AdapterPlaylist(getActivity(), 0, mList));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vHome = inflater.inflate(R.layout.home, container, false);
        mListView = vHome.findViewById(android.R.id.list);
        showPlaying(vHome);
        try {
            new MySQLiteHelper(getActivity()).createDataBase();
        } catch (Exception e) {
            Log.i("Database Err", "Not Create Database SQL");
        }
        loadData();
        return vHome;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code of every player launch from a list. The player may have changed
        // its rows (a heart, a download), so they are read again.
        if (requestCode == 100 && getView() != null) {
            showPlaying(getView());
            loadData();
        }
    }

    /**
     * Shows the bar while music plays. A tap on it reopens the player on the playing song: Id -2
     * when it is a downloaded file, -1 otherwise.
     */
    private void showPlaying(View view) {
        MediaPlayerAdapter.setClassName(getClass().getSimpleName());
        LinearLayout linPlaying = view.findViewById(R.id.linPlaying);
        ImageView btnPlaying = view.findViewById(R.id.btnPlaying);
        final TextView txtPlaying = view.findViewById(R.id.txtPlaying);
        txtPlaying.setSelected(true);
        setTxtPlaying(txtPlaying);
        if (MediaPlayerAdapter.mMediaPlayer != null && MediaPlayerAdapter.mMediaPlayer.isPlaying()) {
            linPlaying.setVisibility(View.VISIBLE);
            txtPlaying.setText(MediaPlayerAdapter.getDataTitle());
            btnPlaying.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.disc2));
        } else {
            linPlaying.setVisibility(View.GONE);
            btnPlaying.clearAnimation();
        }
        linPlaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(Environment.getExternalStorageDirectory() + "/NhacBaBau/" + txtPlaying.getText() + ".mp3");
                int id = file.exists() && file.length() > 100 ? -2 : -1;
                openPlayer(new Intent().putExtra("Id", String.valueOf(id)));
            }
        });
    }

    /**
     * Opens the player with these extras, unless a tap has already opened it.
     */
    protected void openPlayer(Intent extras) {
        if (!MainActivity.openAct) {
            MainActivity.openAct = true;
            startActivityForResult(extras.setClass(getActivity(), PlayerActivity.class), 100);
        }
    }

    /**
     * A song row opens the player on the song whose _id its title carries; ad rows have none.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        View title = v.findViewById(R.id.tvName);
        if (title != null && title.getTag() != null) {
            openPlayer(new Intent().putExtra("Id", title.getTag().toString()).putExtra("Type", "URL"));
        }
    }

    /**
     * The songs of DSNhac that match the condition (its values given as parameters), newest
     * first, at most 150: the first as header, the others as body rows, with an ad row before
     * the fourth and every fourteenth, but none among the last two.
     */
    public static ArrayList<Object> songRows(Context context, String where, String... args) {
        ArrayList<Object> rows = new ArrayList<>();
        SqLiteQuerys aSqlite = new SqLiteQuerys(context);
        Cursor cursor = aSqlite.getReadableDatabase().rawQuery("SELECT ds.*,dm.NameSort FROM DSNhac ds, DMuc dm"
                + " WHERE ds.CatId=dm.id AND " + where + " ORDER BY ds.IdUpdate DESC LIMIT 0,150", args);
        int count = cursor.getCount();
        while (cursor.moveToNext()) {
            int row = cursor.getPosition() + 1;
            ViewBody song = row == 1 ? new ViewHeader() : new ViewBody();
            if (row > 1 && (row == 4 || row % 14 == 0) && row < count - 2) {
                rows.add(new ViewAds());
            }
            song.tvModelTag = cursor.getString(cursor.getColumnIndex("_id"));
            song.tvModelTitle = cursor.getString(cursor.getColumnIndex("Title"));
            song.tvModelTime = cursor.getString(cursor.getColumnIndex("PlayTime"));
            song.tvModelCat = cursor.getString(cursor.getColumnIndex("NameSort"));
            song.imgModelIcon = cursor.getString(cursor.getColumnIndex("Icon"));
            // 5485 shows as "5.485".
            song.tvModelVisit = new DecimalFormat("#,###,###")
                    .format(cursor.getInt(cursor.getColumnIndex("Visiter"))).replace(",", ".");
            rows.add(song);
        }
        cursor.close();
        aSqlite.CloseBD();
        return rows;
    }
}
