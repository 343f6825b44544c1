/*
 * Shows search results in a ListView, where ViewBody items become song rows and anything else
 * becomes an ad row. getView reuses or inflates the layout for the row's type, stores the child
 * views in a BodyViewHolder tag, binds the item's text and tag, and has Picasso fetch the icon
 * from the upload path. getCount returns a cached size that notifyDataSetChanged keeps in step
 * with the list.
 */
package net.obrono.babau;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.obrono.model.ViewBody;
import net.obrono.model.ViewHolder;

public class AdapterSearch extends ArrayAdapter<Object> {
	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list object, so the caller's edits appear after notifyDataSetChanged.
	 */
	private ArrayList<Object> mList = new ArrayList<Object>();
	// View types: body and ads
    private final int VIEW_TYPE_BODY = 0;
    private final int VIEW_TYPE_ADS = 1;
    /**
     * Cached row count; it must not exceed mList.size(), or getView reads past the end of the
     * list.
     */
    private int size = 0;

	/**
	 * The resource id i goes only to ArrayAdapter. array must not be null.
	 */
	public AdapterSearch(Context context, int i, ArrayList<Object> array) {
        super(context, i, array);
        this.mList = array;
        size = array.size();
        this.mInflater = (LayoutInflater) context
	    		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int pos, View view, ViewGroup viewGroup) {
    	// With two view types, ListView passes back only a view of the same type, so the
    	// BodyViewHolder cast is safe for body rows.
    	final int type = getItemViewType(pos);
        // Tag for body
        if (type == VIEW_TYPE_BODY) {
        	ViewHolder.BodyViewHolder holder = null;
	        if (view == null) {
	        	view = mInflater.inflate(R.layout.home_list, viewGroup, false);
	        	holder = new ViewHolder().new BodyViewHolder();
	        	holder.tvTitle = (TextView) view.findViewById(R.id.tvName);
				holder.tvVisit = (TextView) view.findViewById(R.id.tvArtist);
				holder.tvTime = (TextView) view.findViewById(R.id.tvPlayTime);
				holder.tvCatName = (TextView) view.findViewById(R.id.tvCat);
				holder.imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
				view.setTag(holder);
	        } else {
	            // recycle existing view if passed as parameter
	            // This will save memory and time on Android
	            holder = (ViewHolder.BodyViewHolder) view.getTag();
	        }
	        // Text and tag are reset on each call so that recycled rows show the current result.
	        holder.tvTitle.setText(((ViewBody) mList.get(pos)).tvModelTitle);
	        holder.tvVisit.setText(((ViewBody) mList.get(pos)).tvModelVisit);
	        holder.tvTime.setText(((ViewBody) mList.get(pos)).tvModelTime);
	        holder.tvCatName.setText(((ViewBody) mList.get(pos)).tvModelCat);
	        holder.tvTitle.setTag(((ViewBody) mList.get(pos)).tvModelTag);
	        // load the icon from the server
	        Picasso.with(getContext())
	            .load("http://www.music-app.example/data/upload/" + ((ViewBody) mList.get(pos)).imgModelIcon)
	            .skipMemoryCache()
	            .error(R.drawable.icon_body)
	            .placeholder(R.drawable.loading)
	            .into(holder.imgIcon);
        } else {
    		// An ad row is inflated once and reused without any binding.
    		if (view == null) {
	        	Log.d("Tag", "GetCount Post: "+pos);
	        	view = mInflater.inflate(R.layout.ads_native_advance, viewGroup, false);
			}
    	}
    	return view;
    }
    
    public int getItemViewType(int pos) {
    	// Only ViewBody items count as result rows; anything else, null included, is an ad row.
    	if((mList.get(pos)) instanceof ViewBody) return VIEW_TYPE_BODY; // notice - mList is an array that gets populated beforehand
    	return VIEW_TYPE_ADS;
    }

    // Refresh the cached size before notifying
    public void notifyDataSetChanged() {
    	// size is set before super so the ListView's requery of getCount returns the new value.
    	size = mList.size();
        super.notifyDataSetChanged();
    }
    
    // This function called to know what is the size of my data
    public int getCount() {
        // The count comes from the cached size, not from mList directly.
        return (mList == null)? 0 : size;
    }
    
    // Number of view types
    public int getViewTypeCount(){
    	// Two types, 0 and 1, matching getItemViewType.
    	return 2;
    }    
    
}
