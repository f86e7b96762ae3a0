/*
 * Binds a list of tracks to list rows, showing each row's title, its formatted duration and one of
 * three indicator states. A row is stopped when it shows the play icon, playing when the wave
 * animates, and paused when the wave shows but does not move. Callers choose the active track with
 * setTargetSound and toggle setPause, and a row only changes when getView binds it again.
 * Subclasses can change the row layout through getItemLayoutId and the three showViewOn hooks.
 */
package com.pelvetor.xmly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.xmly.ToolUtil;
import com.pelvetor.xmly.view.WavingView;
import com.pelvetor.zlibrary.ui.android.R;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

public class XMLYTrackAdapter extends BaseAdapter {
	protected Context context;
	/**
	 * Matched against each row by data id; while it is null every row is drawn in the stopped
	 * state.
	 */
	protected Track targetSound;
	protected boolean isPause;
	protected List<Track> data;
	/**
	 * Overwritten on every getView call, so it only refers to the row currently being bound.
	 */
	protected ViewHolder holder = new ViewHolder();

	public XMLYTrackAdapter(Context context, List<Track> data) {
		this.context = context;
		this.data = data;
		targetSound = null;
		isPause = false;
	}

	public void setPause(boolean pause) {
		isPause = pause;
	}

	/** 设置当前播放的正在操作的声音 */
	public void setTargetSound(Track sound) {
		targetSound = sound;
	}

	/** 重置播放状态，不影响原始数据 */
	public void resetStatusPos() {
		isPause = false;
		targetSound = null;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row and data.get is never
		// reached on null.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow positions rather than tracks when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					getItemLayoutId(), parent, false);

			holder = new ViewHolder();
			holder.xmly_play = (ImageView) convertView.findViewById(R.id.im_xmly_play);
			holder.xmly_onplaying = (WavingView) convertView.findViewById(R.id.xmly_onplaying);
			holder.trackTitle = (TextView) convertView
					.findViewById(R.id.tv_tracktitle);
			holder.trackDuration = (TextView) convertView
					.findViewById(R.id.tv_countingDown);
			// The tag keeps the holder so a recycled row reuses its views instead of looking them
			// up again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Track track = data.get(position);

		holder.trackTitle.setText(track.getTrackTitle());
		// The duration is multiplied by 1000 before formatting, e.g. 125 becomes 125000, the unit
		// passed to formatTime.
		holder.trackDuration.setText(ToolUtil.formatTime(track.getDuration() * 1000));

		// 计算view应该处于的状态
		if (targetSound == null) {
			showViewOnStop(holder);
		} else {
			// Rows are matched by data id, not by object identity, so a different Track instance
			// for the same sound still counts as active.
			if (track.getDataId() == targetSound.getDataId()) {
				if (isPause) {
					showViewOnPause(holder);
				} else {
					showViewOnPlaying(holder);
				}
			} else {
				showViewOnStop(holder);
			}
		}
		return convertView;
	}

	protected int getItemLayoutId() {
		return R.layout.bs_item_xmly_track_list;
	}

	protected void showViewOnPlaying(ViewHolder holder) {

		holder.xmly_onplaying.setVisibility(View.VISIBLE);
		// Motion is started on every bind, including when a recycled row becomes the active one.
		holder.xmly_onplaying.startMotion();
		holder.xmly_play.setVisibility(View.INVISIBLE);
	}

	protected void showViewOnPause(ViewHolder holder) {

		holder.xmly_play.setVisibility(View.INVISIBLE);
		holder.xmly_onplaying.setVisibility(View.VISIBLE);
		// Pause keeps the wave visible but frozen, unlike stop, which hides it and shows the play
		// icon.
		holder.xmly_onplaying.stopMotion();
	}

	protected void showViewOnStop(ViewHolder holder) {

		holder.xmly_onplaying.setVisibility(View.INVISIBLE);
		holder.xmly_play.setVisibility(View.VISIBLE);
	}

	final class ViewHolder {

		ImageView xmly_play;
		WavingView xmly_onplaying;
		TextView trackTitle;
		TextView trackDuration;

	}
}
