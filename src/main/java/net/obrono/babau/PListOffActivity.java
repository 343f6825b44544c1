package net.obrono.babau;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import net.obrono.model.ViewOff;
import net.obrono.slidelist.Off_Fragment;

/**
 * The downloaded songs, as the downloaded list shows them. A pick ends it with result 101 and
 * the song's title as "songIndex".
 */
public class PListOffActivity extends ListActivity {

    private ArrayList<Object> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = Off_Fragment.offRows(this);
        setListAdapter(new AdapterOff(this, 0, mList, getListView()));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        setResult(101, new Intent().putExtra("songIndex", ((ViewOff) mList.get(position)).songTitle));
        finish();
    }
}
