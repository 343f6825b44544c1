/*
 * Replaces the base class's database query with a listing of the downloaded files. onCreateView
 * calls loadData, which fills mList from offRows and gives it to an AdapterOff. A row tap opens
 * the player by the song's title. The context menu deletes a song's file and cover, then calls
 * loadData again, so mList and the adapter always reflect the folder.
 */
package net.obrono.slidelist;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.obrono.babau.AdapterOff;
import net.obrono.mediaplayer.MusicServicePlay;
import net.obrono.model.ViewOff;

/**
 * The downloaded songs (external storage NhacBaBau/), in the order the player steps through
 * them. A row plays its file; its option area opens the menu that deletes it.
 */
public class Off_Fragment extends SongList_Fragment {

    public static TextView txtPlaying;

    public Off_Fragment() {
        // The null condition and value are never used, because loadData is overridden and never
        // runs the base query.
        super(null, null);
    }

    @Override
    protected void setTxtPlaying(TextView textView) {
        txtPlaying = textView;
    }

    @Override
    protected void loadData() {
        mList.clear();
        mList.addAll(offRows(getActivity()));
        // AdapterOff gets the same mList that the tap and menu handlers index, so a row's position
        // matches its ViewOff.
        mListView.setAdapter(new AdapterOff(getActivity(), 0, mList, mListView));
        registerForContextMenu(mListView);
    }

    /**
     * The downloaded songs as MusicServicePlay.getPlayList finds them.
     */
    public static ArrayList<Object> offRows(Context context) {
        ArrayList<Object> rows = new ArrayList<>();
        for (HashMap<String, String> song : MusicServicePlay.getPlayList(context.getApplicationContext(),
                new ArrayList<HashMap<String, String>>())) {
            ViewOff row = new ViewOff();
            row.songTitle = song.get("songTitle");
            row.songDate = song.get("songDate");
            row.songIcon = song.get("songIcon");
            row.songPath = song.get("songPath");
            rows.add(row);
        }
        return rows;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A ViewOff carries no _id, so the player is told which song to play by its title and the
        // "Off" type.
        openPlayer(new Intent().putExtra("Type", "Off").putExtra("OffTitle", ((ViewOff) mList.get(position)).songTitle));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // There is only one menu item, so onContextItemSelected does not check which item was
        // chosen.
        menu.add("Xóa bài nhạc");
    }

    /**
     * Deletes the row's file and its saved cover, then lists the folder again.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        ViewOff song = (ViewOff) mList.get(position);
        // The deletion results are ignored; a file that is already gone simply disappears from the
        // list on reload.
        new File(song.songPath).delete();
        new File(song.songIcon).delete();
        // Reloading reads the folder again, so the deleted song's row is gone from mList and from
        // the list.
        loadData();
        return true;
    }
}
