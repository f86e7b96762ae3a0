/*
 * One click callback for each ShelfEditToolbar button, called from that toolbar's onClick.
 */
package com.pelvetor.newshelf.listener;

/**
 * 选择按钮集合（点击接口）
 */
public interface ToolbarListener {
	void onSettingClick();
	void onSelectAllClick();
	void onInverseClick();
	void onImportantClick();
	void onDeleteClick();
	void onMoveClick();
}
