/*
 * Feeds a ListView from a mixed list in which ViewHeader items become header rows, ViewBody items
 * become ordinary rows and any other object becomes an ad row. getItemViewType picks the row kind
 * by instanceof. getView then inflates or recycles the matching layout, caches its child views in
 * a ViewHolder stored as the view's tag, and fills them from the item, loading the icon over the
 * network with Picasso. getCount reports a cached size that only notifyDataSetChanged refreshes,
 * so whoever changes the shared list must call notifyDataSetChanged afterwards.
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
import net.obrono.model.ViewHeader;
import net.obrono.model.ViewHolder;

public class AdapterHome extends ArrayAdapter<Object> {
	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list object itself, so later changes to it by the caller show up here
	 * once notifyDataSetChanged has updated size.
	 */
	private ArrayList<Object> mList = new ArrayList<Object>();
	// View types: header, body and ads
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_BODY = 1;
    private final int VIEW_TYPE_ADS = 2;
    /**
     * Row count that getCount returns. It is set in the constructor and refreshed only in
     * notifyDataSetChanged, and it must stay at most mList.size() or getView reads past the end of
     * the list.
     */
    private int size = 0;

	/**
	 * The resource id i is handed to ArrayAdapter, but getView inflates its own layout for each
	 * row type. array must not be null, because its size is read at once.
	 */
	public AdapterHome(Context context, int i, ArrayList<Object> array) {
        super(context, i, array);
        this.mList = array;
        size = array.size();
        this.mInflater = (LayoutInflater) context
	    		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	// Tag for header and body
    public View getView(int pos, View view, ViewGroup viewGroup) {
    	// The row type also fixes which holder class sits in the tag. ListView hands back only
    	// views of the same type, so the getTag casts below match.
    	final int type = getItemViewType(pos);
    	if (type == VIEW_TYPE_HEADER) {
    		ViewHolder.HeaderViewHolder holder = null;
	        if (view == null) {
	        	// Passing attachToRoot as false uses the parent only for layout params, because
	        	// ListView adds the row itself.
	        	view = mInflater.inflate(R.layout.home_list_header, viewGroup, false);
	        	// HeaderViewHolder is an inner class, so it needs an enclosing ViewHolder
	        	// instance.
	        	holder = new ViewHolder().new HeaderViewHolder();
	        	holder.tvTitle = (TextView) view.findViewById(R.id.tvName);
				holder.tvVisit = (TextView) view.findViewById(R.id.tvArtist);
				holder.tvTime = (TextView) view.findViewById(R.id.tvPlayTime);
				holder.tvCatName = (TextView) view.findViewById(R.id.tvCat);
				holder.imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
				view.setTag(holder);
	        } else {
                // recycle existing view if passed as parameter
                // This will save memory and time on Android
                holder = (ViewHolder.HeaderViewHolder) view.getTag();
	        }
	        // All fields are rebound on every call, whether the view is new or recycled. In the
	        // Picasso request below, fit() scales the image to the ImageView, the memory cache is
	        // skipped and icon_header shows while loading or on failure. into() also drops any
	        // earlier request on the same ImageView, so a recycled row does not end up with
	        // another item's icon.
	        holder.tvTitle.setText(((ViewHeader) mList.get(pos)).tvModelTitle);
	        holder.tvVisit.setText(((ViewHeader) mList.get(pos)).tvModelVisit);
	        holder.tvTime.setText(((ViewHeader) mList.get(pos)).tvModelTime);
	        holder.tvCatName.setText(((ViewHeader) mList.get(pos)).tvModelCat);
	        // load the icon from the server
	        Picasso.with(getContext())
            	.load("http://www.music-app.example/data/upload/" + ((ViewHeader) mList.get(pos)).imgModelIcon)
            	.fit()
            	.skipMemoryCache()
            	.error(R.drawable.icon_header)
            	.placeholder(R.drawable.icon_header)
            	.into(holder.imgIcon);
	        // Reset on each bind, so a recycled row never keeps the previous item's tag.
	        holder.tvTitle.setTag(((ViewHeader) mList.get(pos)).tvModelTag);
    	}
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
	        // Unlike the header, the body icon comes from the icon subfolder and is loaded without
	        // fit(), so the image is not scaled to the view before display; the loading drawable
	        // shows until it arrives.
	        holder.tvTitle.setText(((ViewBody) mList.get(pos)).tvModelTitle);
	        holder.tvVisit.setText(((ViewBody) mList.get(pos)).tvModelVisit);
	        holder.tvTime.setText(((ViewBody) mList.get(pos)).tvModelTime);
	        holder.tvCatName.setText(((ViewBody) mList.get(pos)).tvModelCat);
	        // load the icon from the server
	        Picasso.with(getContext())
	            .load("http://www.music-app.example/data/upload/icon/" + ((ViewBody) mList.get(pos)).imgModelIcon)
	            .skipMemoryCache()
	            .error(R.drawable.icon_body)
	            .placeholder(R.drawable.loading)
	            .into(holder.imgIcon);
	        holder.tvTitle.setTag(((ViewBody) mList.get(pos)).tvModelTag);
        } else {
    		// Ad rows land here, and so do header rows, because the header branch is followed by a
    		// separate if/else. For a header, view is already set by this point, so this test is
    		// false and nothing is replaced.
    		if (view == null) {
	        	Log.d("Tag", "Post: "+pos);
	        	// An ad row is inflated once and then reused as is, with no data bound to it.
	        	view = mInflater.inflate(R.layout.ads_native_advance, viewGroup, false);
			}
    	}
    	return view;
    }
    
    public int getItemViewType(int pos) {
    	// Checks run in order, ViewHeader first and then ViewBody. Anything else, null included,
    	// is an ad row, and pos must be below mList.size().
    	if((mList.get(pos)) instanceof ViewHeader) return VIEW_TYPE_HEADER; // notice - mList is an array that gets populated beforehand
    	else if((mList.get(pos)) instanceof ViewBody) return VIEW_TYPE_BODY;
    	return VIEW_TYPE_ADS;
    }

    // Refresh the cached size before notifying
    public void notifyDataSetChanged() {
    	// size is updated before super because super makes the ListView ask getCount again, and
    	// getCount must already return the new size.
    	size = mList.size();
        super.notifyDataSetChanged();
    }
    
    // This function called to know what is the size of my data
    public int getCount() {
        // Returns the cached size rather than mList.size(), so the count changes only after
        // notifyDataSetChanged.
        return (mList == null)? 0 : size;
    }
    
    // Number of view types
    public int getViewTypeCount(){
    	// This must equal the number of distinct values getItemViewType returns (0 to 2), since
    	// ListView keeps a separate recycle pool for each type.
    	return 3;
    }    
    
}
