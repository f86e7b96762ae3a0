/*
 * Offers a choice between taking a photo and picking an existing one, and passes the tap on to a
 * listener that the caller sets. The dialog only reports the choice; it runs no camera or gallery
 * action and does not dismiss itself on a click.
 */
package com.pelvetor.bookshop.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.pelvetor.docinreaderx3.R;

import app.util.AppUtils;

@SuppressLint("InflateParams")
public class ChangeUserPhotoDialog extends Dialog implements View.OnClickListener {

	private Button pickPhotoBtn;
	private Button takePhotoBtn;
	private OnSelectPicSourceListener listener;
	
	public interface OnSelectPicSourceListener{
		//拍照
		public void onTakePhoto();
		//选择照片
		public void onPickPhoto();
	}
	
	public ChangeUserPhotoDialog(Context context) {
		super(context);
		
		// Inflated with a null parent, which is why InflateParams is suppressed above; the size
		// comes from the dialog window's attributes instead.
		View view = LayoutInflater.from(context).inflate(R.layout.view_change_userphoto, null);
		pickPhotoBtn = (Button) view.findViewById(R.id.view_pick_photo_btn);
		takePhotoBtn = (Button) view.findViewById(R.id.view_take_photo_btn);

		takePhotoBtn.setOnClickListener(this);
		pickPhotoBtn.setOnClickListener(this);
		this.setContentView(view);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) (AppUtils.getLandscapeHeight() * 0.8); // 设置宽度为手机像素的80%
		window.setAttributes(params);
	}
	

	public void setOnSelectPicSourceListener(OnSelectPicSourceListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		// The buttons are told apart by view id; when no listener is set, both taps are ignored.
		if(v.getId() == pickPhotoBtn.getId()){
			if(null != listener){
				listener.onPickPhoto();
			}
		}else if(v.getId() == takePhotoBtn.getId()){
			if(null != listener){
				listener.onTakePhoto();
			}
		}	
	}
}
