/*
 * Callbacks that select one of four page turn styles: simulate, cover, vertical or slide.
 */
package com.pelvetor.bookreader.settingView.delegate;

public interface ReaderTurnPageSettingDelegate {
	
	public void onSimulateTurnButton();
	
	public void onCoverTurnButton();
	
	public void onVerticalTurnButton();
	
	public void onSlideTurnButton();

}
