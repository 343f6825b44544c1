package net.obrono.babau;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import net.obrono.slidelist.SongList_Fragment;

/**
 * The songs of the playing song's category (extra "Id", its _id). A pick ends it with result
 * 100 and the picked song's _id as "IdIndex".
 */
public class PlayListActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new AdapterPlaylist(this, 0, SongList_Fragment.songRows(this,
                "dm.id=(SELECT CatId FROM DSNhac WHERE _id=?)", getIntent().getStringExtra("Id"))));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        View title = v.findViewById(R.id.tvName);
        if (title != null && title.getTag() != null) {
            setResult(100, new Intent().putExtra("IdIndex", title.getTag().toString()));
            finish();
        }
    }
}
