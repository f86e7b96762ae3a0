/*
 * Supplies page views to an Android list-style widget. Each getView call reuses or creates a page
 * view and builds a render request from the position, this adapter's cut and watermark flags and
 * the static night-mode colors. It then hands the user id and uploader info to the view and starts
 * loading. Setter values reach only views bound after the setter is called.
 */
package com.pelvetor.mupdf;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import network.NetworkStatus;

import app.model3.UserStats;

public class MuPDFPageAdapter extends BaseAdapter {

	private final Context mContext;
	private final MuPDFCore mCore;
	private String user_id;
	private UserStats uploaderInfo;
	
	private boolean isCutMode;
    private boolean isWatermarkMode;
    

	public MuPDFPageAdapter(Context c, MuPDFCore core) {
		mContext = c;
		mCore = core;
	}

	public int getCount() {
		// Preview mode shows one extra page after the document pages
		if(mCore.isPreView ){
			return mCore.countPages() + 1;
		}else{
			return mCore.countPages();
		}
	}

	public Object getItem(int position) {
		return null;
	}

	/**
	 * Every item reports id 0 and getItem returns null, so a page is identified by its position
	 * alone.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PageView pageView;
		if (convertView == null) {
			pageView = new MuPDFPageView(mContext, mCore, new Point(parent
					.getWidth(), parent.getHeight()));
		} else {
			// The cast assumes each recycled view was created by this adapter.
			pageView = (MuPDFPageView) convertView;
		}
		MuPDFCore.Render render = new MuPDFCore.Render();
		render.pageIndex = position;
		// Night mode is read from static state on each bind, so a toggle shows only on rebinding.
		render.isNightMode = NetworkStatus.nightMode;
		render.isCutMode = isCutMode;
		render.isWatermarkMode = isWatermarkMode;
		
		render.bgColor = NetworkStatus.nightMode?
        		NetworkStatus.nightBgColor:NetworkStatus.dayBgColor;
		
		render.textColor = NetworkStatus.nightMode?
				NetworkStatus.nightTextColor:NetworkStatus.dayTextColor;
		
		pageView.setUser_id(user_id);
		pageView.setUploaderInfo(uploaderInfo);
	
		// The recycled view is blanked for its new position before the render request is set and
		// loading starts.
		pageView.blank(position);
		pageView.prepareLoad(render);
		pageView.loadPage();
		
		return pageView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public void setCutMode(boolean isCutMode) {
		this.isCutMode = isCutMode;
	}

	public void setUploaderInfo(UserStats uploaderInfo) {
		this.uploaderInfo = uploaderInfo;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setWatermarkMode(boolean isWatermarkMode) {
		this.isWatermarkMode = isWatermarkMode;
	}
}
