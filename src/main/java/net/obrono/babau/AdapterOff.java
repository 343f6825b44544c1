/*
 * Lists downloaded songs in a ListView and shows an ad row for any item that is not a ViewOff.
 * getItemViewType splits rows into those two kinds. getView recycles or inflates the matching
 * layout, binds the title, the date and a local icon file through Picasso, and wires the row's
 * option area to the ListView's context menu. getCount uses a cached size that only
 * notifyDataSetChanged refreshes.
 */
package net.obrono.babau;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import net.obrono.model.ViewHolder;
import net.obrono.model.ViewOff;

public class AdapterOff extends ArrayAdapter<Object> {
	private LayoutInflater mInflater;
	private ArrayList<Object> mListArray = new ArrayList<Object>();
	/**
	 * Each row's option click opens the context menu through this list.
	 */
	private ListView mListView;
	// View types: downloaded song and ads
    private final int VIEW_TYPE_OFF = 0;
    private final int VIEW_TYPE_ADS = 1;
    private int size = 0;

	/**
	 * array must not be null, since its size is read here.
	 */
	public AdapterOff(Context context, int i, ArrayList<Object> array, ListView listView) {
        super(context, i, array);
        this.mListArray = array;
        size = array.size();
        mListView = listView;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int pos, View view, ViewGroup viewGroup) {
    	final int type = getItemViewType(pos);
    	if (type == VIEW_TYPE_OFF) {
    		ViewHolder.OffViewHolder holder = null;
	        if (view == null) {
	        	view = mInflater.inflate(R.layout.taive_list_nhac, viewGroup, false);
	        	holder = new ViewHolder().new OffViewHolder();
	        	holder.tvTitle = (TextView) view.findViewById(R.id.tvName);
				holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
				holder.imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
				view.setTag(holder);
	        } else {
                // recycle existing view if passed as parameter
                // This will save memory and time on Android
                holder = (ViewHolder.OffViewHolder) view.getTag();
	        }
	        // Rebound on every call. songIcon is read as a local file path, so Picasso decodes the
	        // image from disk, fits it to the ImageView and shows icon_header while loading or if
	        // the file cannot be read.
	        holder.tvTitle.setText(((ViewOff) mListArray.get(pos)).songTitle);
	        holder.tvDate.setText(((ViewOff) mListArray.get(pos)).songDate);
	        Picasso.with(getContext())
            	.load(new File((((ViewOff) mListArray.get(pos)).songIcon)))
            	.fit()
            	.skipMemoryCache()
            	.error(R.drawable.icon_header)
            	.placeholder(R.drawable.icon_header)
            	.into(holder.imgIcon);
	        // The click listener is set again on every bind and replaces the old one. The wrapper
	        // view is passed to showContextMenuForChild, and the ListView works out from that view
	        // which row was clicked.
	        LinearLayout wrapperView = ((LinearLayout) view.findViewById(R.id.linOpt));
			wrapperView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					mListView.showContextMenuForChild(v);
				}
			});
    	} else {
	        // An ad row is inflated once and then reused without rebinding.
	        if (view == null) {
	        	Log.d("Tag", "GetCount Post: "+pos);
	        	view = mInflater.inflate(R.layout.ads_native_advance, viewGroup, false);
	        }
	    }
    	return view;
    }
    
    public int getItemViewType(int pos) {
    	// Anything other than a ViewOff, null included, is an ad row, and pos must be within
    	// mListArray.
    	if((mListArray.get(pos)) instanceof ViewOff) return VIEW_TYPE_OFF; // notice - mListArray is an array that gets populated beforehand
    	return VIEW_TYPE_ADS;
    }

    // Refresh the cached size before notifying
    public void notifyDataSetChanged() {
    	// size is updated before super, so the ListView reads the new count when it relays out.
    	size = mListArray.size();
        super.notifyDataSetChanged();
    }
    
    // This function called to know what is the size of my data
    public int getCount() {
        // Reads the cached size, so items added to the list stay hidden until notifyDataSetChanged
        // runs.
        return (mListArray == null)? 0 : size;
    }
    
    // Number of view types
    public int getViewTypeCount(){
    	// This matches the two values, 0 and 1, that getItemViewType returns, so recycled views
    	// always hold the right holder class.
    	return 2;
    }
    
}
