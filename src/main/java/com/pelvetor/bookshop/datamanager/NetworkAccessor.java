package com.pelvetor.bookshop.datamanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvetor.bookshop.entity.BSBookChannel;
import com.pelvetor.comtools.BSJsonParser;
import com.pelvetor.comtools.MM;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;

import org.apache.commons.lang3.StringUtils;

/**
 * this class is to optimize our request data from network,it manage an SharedPreferences,
 * we obtain data from local firstly, then send message to network ,then network callback ,we save in 
 * sharedpreferences 
 *
 */
public class NetworkAccessor {

	/**
	 * Only the first instance is ever built, so the Context given to the first getInstance call is
	 * the one kept for good.
	 */
	private static NetworkAccessor accessor;
	private Context context;
	private String spKey = "NetworkAccessor";
	private SharedPreferences sp;
	
	private BSNetWoker netWoker;
	
	private NetworkAccessor(Context context)
	{
		this.context = context;
		// One private preference file named after this class holds the cached server JSON.
		sp = this.context.getSharedPreferences(spKey, Context.MODE_PRIVATE);
		netWoker = new BSNetWoker(DocinApplication.getInstance());
	}

	/**
	 * get single NetworkAccessor 
	 * @param context
	 * @return NetworkAccessor
	 */
	public static NetworkAccessor getInstance(Context context)
	{
		// Later calls ignore their context argument and return the instance built on the first
		// call.
		if (accessor==null) {
			
			accessor = new NetworkAccessor(context);
		}
		return accessor;
	}
	
	/**
	 * get sliding menu data
	 * @param connectNet indicate whether we can send request to network
	 */
	public void obtainSlidingMenuData(boolean connectNet) {
		MM.sysout("NetWoker", "obtainSlidingMenuData");
		String localJsonStr = sp.getString("SlidingMenu", "");
		
		if (StringUtils.isNotEmpty(localJsonStr)) {
			BSBookChannel bookChannel = BSJsonParser.parseBookshopBookChannelInfoForLocal(localJsonStr);
			DocinApplication.getInstance().bsBookChannel = bookChannel;
			
			if (!connectNet) {
				
				return;
			}
		}
		
		//request network to get data
		netWoker.getBookshopBookChannelInfo(new BSNetWokerListener.GetBSBookChannelListener() {
			
			@Override
			public void onFinish(String jsonStr, BSBookChannel channel) {
				SharedPreferences.Editor editor = sp.edit();
				// The raw JSON string is cached rather than the parsed object, so the next call
				// can rebuild the channel with the local parser.
				editor.putString("SlidingMenu", jsonStr);
				editor.commit();
				
				DocinApplication.getInstance().bsBookChannel = channel;
			}
			
			// On error the channel loaded from the cache, if any, stays in place.
			@Override
			public void onError(String error) {
			}
		});
	}
}
