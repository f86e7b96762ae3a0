/*
 * Binds a list of MatchBook search results to list rows that show a thumbnail, name and author.
 * getView inflates pirate_xx_list_item when no recycled view is passed in, then fills the row by
 * position. Thumbnails go through DocInExecutor, which may return a cached bitmap at once and call
 * back later. Each ImageView is tagged with its URL, so a late callback for a row that was rebound
 * to another book is ignored.
 */
package com.pelvetor.catalog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<MatchBook> list;  //file list

	public SearchResultAdapter(Context context,ArrayList<MatchBook> fileList) {
		mInflater = LayoutInflater.from(context);
		list = fileList;
		// Only loadThumb4Drawable uses this loader; getView goes through mExecutor.
		asyncImageLoader = new AsyncImageLoader();
		
	}
		
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the MatchBook, so callers must index their own
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder's view fields are looked up again with findViewById on every call, so nothing
		// is carried between calls through the tag except the holder object.
		ViewHolder myHolder = new ViewHolder();
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.pirate_xx_list_item, null);
			convertView.setTag(myHolder);
			
		}else {
			myHolder = (ViewHolder) convertView.getTag();
		}		
		
        /**
         * Get the book name and author from the list
         */
        String name = list.get(position).getName();
        String author = list.get(position).getAuthor();
        
        // An empty author, a null author or the literal string "null" is shown as "网络".
        if ("".equals(author) || "null".equals(author) ||author == null) {
        	author = "网络";
		}
        
        String imageUrl = list.get(position).getThumb();
        myHolder.iconImage = (ImageView) convertView.findViewById(R.id.xx_icon);
        loadThumb(imageUrl, myHolder.iconImage);
        
        myHolder.xxName = (TextView) convertView.findViewById(R.id.xx_name);
        myHolder.xxName.setText(name);

        
        myHolder.xxAuthor = (TextView) convertView.findViewById(R.id.xx_author);
        myHolder.xxAuthor.setText("作者："+author);
        
        myHolder.arrowImage = (ImageView) convertView.findViewById(R.id.xx_right_arrow);
        
		return convertView;
	}

	public final class ViewHolder{
		public ImageView iconImage;//左侧的图标
		public TextView xxName;
		public TextView xxAuthor;
		public ImageView arrowImage; //右侧箭头
	}
	
    private AsyncImageLoader asyncImageLoader;
    
    private final DocInExecutor mExecutor = new DocInExecutor();
    private void loadThumb(final String imageUrl, final ImageView thumb) {
        // The tag is set before the request so that the callback can check whether this view still
        // shows the same URL.
        thumb.setTag(imageUrl);
        Bitmap cache = mExecutor.loadBitmap(imageUrl,
                new DocInExecutor.ImageCallback() {
                    public void imageLoaded(Bitmap image) {
                        Object tag = thumb.getTag();
                        // Compares the tag with this URL in a null-safe way in both directions; if
                        // the view has since been bound to another book, the loaded bitmap is
                        // dropped.
                        if (imageUrl == null ? tag != null : !imageUrl.equals(tag)) {
                            return;
                        }
                        if (image != null) {
                            thumb.setImageBitmap(image);
                        } else {
                            thumb.setImageResource(R.drawable.ic_list_library_book);
                        }
                    }
                });
        // The default book icon is shown until the callback arrives, and it stays if the callback
        // delivers no image.
        if (cache != null) {
            thumb.setImageBitmap(cache);
        } else {
            thumb.setImageResource(R.drawable.ic_list_library_book);
        }
    }
    
    /**
     * Shows a cached drawable at once, or the default icon otherwise; the callback later sets any
     * non-null drawable on the same view.
     */
    private void loadThumb4Drawable(String imageUrl, final ImageView thumb) {
    	Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
            @Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                if (imageDrawable != null) {
                    thumb.findViewWithTag(imageUrl);
                    if (thumb != null) {
                    	thumb.setImageDrawable(imageDrawable);
                    }
                }
            }
        });
        if (cachedImage != null) {
        	thumb.setImageDrawable(cachedImage);
        }else {
        	thumb.setImageResource(R.drawable.ic_list_library_book);
        }
    }
}
