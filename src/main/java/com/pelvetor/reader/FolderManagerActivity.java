/*
 * Shows the folders stored through BooksSqlite and lets the user pick one or, in edit mode,
 * rename, add, delete and drag-reorder them. The launching intent carries a "moveTag" bundle:
 * acess_kind decides whether a tap only selects a folder (0) or first moves the books listed in
 * all_books_ids into it (1). Each database change uses a short-lived BooksSqlite and ends in
 * updateAdapter, which reloads folder_arrayList in place so the adapter, holding the same list,
 * redraws it. Edit mode, delete mode and the current folder id and name live in static DocinCon
 * fields, shared with other screens and read by TagAdapter while drawing. The chosen folder goes
 * back through setResult, with its id as the result code and its name as the "name" extra.
 */
package com.pelvetor.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.util.DocinCon;
import com.pelvetor.util.L;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

public class FolderManagerActivity extends Activity{
	
	//向FolderManagerActivity传递的参数
	private int acessKind = -1;
	
	/**
	 * Book ids joined by "|" with a trailing "|", e.g. "3|7|"; onCreate splits it into file_ids
	 * and then clears it.
	 */
	private String allBooksIds = "";
	/**
	 * Stays null when no ids were passed; changeFolder then moves nothing.
	 */
	private String[] file_ids;
	
	private Button newAddButton;
	private Button returnButton;
	private Button editButton;
	
	TagAdapter tagAdapter;

	/**
	 * Rebuilt for each rename or create dialog; the positive button reads the name from
	 * tagname_edit.
	 */
	private View tagnewName;
	private EditText tagname_edit;
	private AlertDialog dialog;
	/**
	 * One folder row plus its book count; selected marks the single row whose delete button is
	 * shown in edit mode.
	 */
	static class Folder{
		int folder_id;
		String folder_name;
		int folder_sort;
		int book_number;
		boolean selected = false;
	}
	/**
	 * Rows below this index (only row 0) cannot be renamed, selected, deleted or used as a move
	 * target.
	 */
	private int lockItem = 1;	//条目锁定
	folderListView folderListView;
	
	/**
	 * Cleared and refilled in place by updateFolder and shared by reference with
	 * TagAdapter.contentList.
	 */
	private ArrayList<Folder> folder_arrayList = new ArrayList<Folder>();

	private final folderListView.DropListener mDropListener = new folderListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			
    		// A drop at index size (past the last row) is accepted and clamped to the last row; an
    		// equal or out-of-range source is ignored.
    		if(from != to && from < folder_arrayList.size() && to <= folder_arrayList.size()){
	    		if(to == folder_arrayList.size()) {
	    			to--;
	    		}
	    		// changeSort always gets the smaller index first; flag 0 means the row moved down,
	    		// 1 that it moved up.
	    		if(from < to) {
	    		   changeSort(folder_arrayList,from,to,0);
	    		} else {
	    			changeSort(folder_arrayList,to,from,1);
	    		}
			} 
		}
	};
	
	/**
	 * Keeps the existing set of sort values and only reassigns them to ids in the new order.
	 * Example: ids A,B,C,D with sorts 1,2,3,4 and a drag from 1 to 3 (flag 0) give A,C,D,B, so C
	 * gets 2, D gets 3 and B gets 4; drop(3,1) calls changeSort(1,3,1) and gives A,D,B,C.
	 */
	public void changeSort (ArrayList<Folder> folder_arrayList, int from, int to, int flag) {
		ArrayList<Integer> folder_FolderIdList = new ArrayList<Integer>(folder_arrayList.size());
		ArrayList<Integer> folder_SortList = new ArrayList<Integer>(folder_arrayList.size());
		ArrayList<Integer> temp_FolderIdList = new ArrayList<Integer>(folder_arrayList.size());
		
		for(int i = 0; i < folder_arrayList.size(); i++) {
    		folder_FolderIdList.add(folder_arrayList.get(i).folder_id);
    		folder_SortList.add(folder_arrayList.get(i).folder_sort);
    		temp_FolderIdList.add(folder_arrayList.get(i).folder_id);
    	}
		if(flag == 0) {
			for (int m = 0; m < from; m++) {
				temp_FolderIdList.set(m, folder_FolderIdList.get(m));
			}
			// Rows between from and to shift up one place and the moved id lands at to.
			for(int j=from;j<to;j++) {
				temp_FolderIdList.set(j, folder_FolderIdList.get(j+1));
			}
			temp_FolderIdList.set(to, folder_FolderIdList.get(from));
		} else {
			for (int m = 0; m < from; m++) {
				temp_FolderIdList.set(m, folder_FolderIdList.get(m));
			}
			// Upward move: the id from to goes to from and the rows in between shift down one
			// place.
			temp_FolderIdList.set(from, folder_FolderIdList.get(to));
			for(int j=from+1;j<to+1;j++) {
				temp_FolderIdList.set(j, folder_FolderIdList.get(j-1));
			}
		}
    	
    	BooksSqlite bSqlite = new BooksSqlite(this);
    	// Every folder's sort is rewritten, one update per row, even for rows the drag did not
    	// touch.
    	for(int k=0;k<temp_FolderIdList.size();k++) {
    	    bSqlite.updateFolderSort(temp_FolderIdList.get(k), folder_SortList.get(k));
    	}
    	bSqlite.closeDataBase();
    	// The reload builds new Folder objects, so any selection is cleared.
    	updateAdapter();
    	
	}
	
	/**
	 * Replaces the entry at targetIndex with a fresh copy of the entry at sourceIndex; the source
	 * stays in place, the copy's selected is false, and the same list is returned.
	 */
	public ArrayList<Folder> updateList(ArrayList<Folder> folder_arrayList,int targetIndex,int sourceIndex) {
		Folder tempFolder = new Folder();
		tempFolder.book_number = folder_arrayList.get(sourceIndex).book_number;
		tempFolder.folder_id = folder_arrayList.get(sourceIndex).folder_id;
		tempFolder.folder_name = folder_arrayList.get(sourceIndex).folder_name;
		tempFolder.folder_sort = folder_arrayList.get(sourceIndex).folder_sort;
		folder_arrayList.set(targetIndex,tempFolder);
		return folder_arrayList;	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("moveTag");	
		setContentView(R.layout.folder_manager);
		acessKind = bundle.getInt("acess_kind");
		allBooksIds = bundle.getString("all_books_ids");  
		// Drops the text from the last "|" on, so "3|7|" becomes "3|7" and split gives "3" and
		// "7".
		if("" != allBooksIds && allBooksIds.length()>0) {
			allBooksIds = allBooksIds.substring(0,allBooksIds.lastIndexOf("|"));
		}
		if(!"".equals(allBooksIds.trim())) {
		    file_ids = allBooksIds.split("\\|");
		    allBooksIds = "";
		}
		// The list must be filled before the adapter is attached, because getCount reads it
		// directly.
		folder_arrayList = updateFolder(folder_arrayList);
		
		tagAdapter = new TagAdapter(this);
		tagAdapter.setContentList(folder_arrayList);

		returnButton = (Button) findViewById(R.id.btnReturn);
		editButton = (Button) findViewById(R.id.btnEdit);
		newAddButton = (Button) findViewById(R.id.btnNew);
		folderListView = (folderListView)(this.findViewById(R.id.list));
		
		folderListView.setAdapter(tagAdapter);
		
		folderListView.setItemsCanFocus(true);
		folderListView.setDropListener(mDropListener);
		folderListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		

		// TAG_EDIT_MODE is static, so the screen can open already in edit mode if it was left that
		// way.
		if(DocinCon.TAG_EDIT_MODE){
			editButton.setText("完成");
		} else{
			editButton.setText("编辑");
		}
		
		folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (DocinCon.TAG_EDIT_MODE) {
					if(position >= lockItem){
						LayoutInflater factory = LayoutInflater
								.from(getApplicationContext());
						// Captured before the dialog opens; the rename looks up the row by this
						// old name, not by id.
						final String orginalFolderName = folder_arrayList.get(position).folder_name;
						tagnewName = factory.inflate(R.layout.alert_tag_new_name, null);
						tagname_edit = (EditText) tagnewName.findViewById(R.id.tagname_edit);
						CharSequence cs = new String(orginalFolderName);
						tagname_edit.setText(cs);
						new AlertDialog.Builder(FolderManagerActivity.this).setTitle("修改文件夹名").setView(tagnewName).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Single quotes are stripped; unlike a new folder name this one is
								// not trimmed.
								String folderNameString = tagname_edit.getText().toString().replace("'", "");
								if (folderNameString.length() > 0) {
									BooksSqlite bs = new BooksSqlite(FolderManagerActivity.this);
									// An existing name, including the unchanged original, only
									// shows a toast and nothing is written.
									if(!bs.getIfExist(folderNameString)){
										bs.updateFolderName(orginalFolderName,folderNameString);
										// Keeps the shared current folder name in step when the
										// current folder itself is renamed.
										if(DocinCon.CURRENT_FOLDER_NAME.equals(orginalFolderName)){
											DocinCon.CURRENT_FOLDER_NAME = folderNameString;
										}else{
											DocinCon.isSameFolder=false;
										}
									}else{
										Toast.makeText(FolderManagerActivity.this, "此文件夹已存在",
												Toast.LENGTH_LONG).show();
									}
									bs.closeDataBase();
									updateAdapter();
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create().show();
					}
				}else{
					if(acessKind == 1){
						if(position < lockItem){
							Toast.makeText(FolderManagerActivity.this, "非法项目", Toast.LENGTH_SHORT).show();
						}else{
							int folder_id = folder_arrayList.get(position).folder_id;
							String folder_name = folder_arrayList.get(position).folder_name;
							// Books are moved before the list is refreshed, so the new counts show
							// if the screen stays visible.
							changeFolder(folder_id,file_ids);
							updateAdapter();
							
							DocinCon.CURRENT_FOLDER = folder_id;
							
							if(!DocinCon.CURRENT_FOLDER_NAME.equals(folder_name)){
								DocinCon.isSameFolder=false;
							}
							DocinCon.CURRENT_FOLDER_NAME = folder_name;
							
							Intent intent = new Intent();
					   		intent.putExtra("name", folder_name);
					   		// The folder id is used as the result code, so the caller reads the
					   		// chosen folder from resultCode.
					   		FolderManagerActivity.this.setResult(folder_id, intent);
					   		finish();
						}
					}else if(acessKind == 0){
						int folder_id = folder_arrayList.get(position).folder_id;
						String folder_name = folder_arrayList.get(position).folder_name;
						
						DocinCon.CURRENT_FOLDER = folder_id;
					
						if(!DocinCon.CURRENT_FOLDER_NAME.equals(folder_name)){
							DocinCon.isSameFolder=false;
						}
						DocinCon.CURRENT_FOLDER_NAME = folder_name;
						
						Intent intent = new Intent();
				   		intent.putExtra("name", folder_name);
				   		FolderManagerActivity.this.setResult(folder_id, intent);
				   		finish();
					}
				}
			}
		});
		
		newAddButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {//新建文件夹
				// Creating a folder first leaves edit mode, which also resets TAG_DELETE_MODE.
				DocinCon.TAG_EDIT_MODE = false;
				
				Edit(DocinCon.TAG_EDIT_MODE);
				LayoutInflater factory = LayoutInflater
				.from(getApplicationContext());
			    tagnewName = factory.inflate(R.layout.alert_tag_new_name, null);
			    tagname_edit = (EditText)tagnewName.findViewById(R.id.tagname_edit);
			    new AlertDialog.Builder(FolderManagerActivity.this).setTitle("新增文件夹").setView(tagnewName).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override 
					public void onClick(DialogInterface dialog, int id) {
						String folderNameString = tagname_edit.getText().toString().replace("'", "").trim();
						if (folderNameString.length() > 0) {
							BooksSqlite bs = new BooksSqlite(getApplicationContext());
							if(!bs.getIfExist(folderNameString)){
								// The new folder is given a sort one above foldersort_Max, so it
								// is placed after the existing sort values.
								int sortNumber = bs.foldersort_Max()+1;
								bs.insertFolder(folderNameString,sortNumber);
							}else{
								Toast.makeText(FolderManagerActivity.this, "此文件夹已存在",
										Toast.LENGTH_LONG).show();
							}
							bs.closeDataBase();
							updateAdapter();
						}	
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).create().show();							
			}
		});
		
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//完成
				// Resetting the static flag makes the next opening start outside edit mode.
				DocinCon.TAG_EDIT_MODE = false;
				Intent intent = new Intent();
		   		intent.putExtra("name", DocinCon.CURRENT_FOLDER_NAME);
		   		setResult(RESULT_OK, intent);
		   		finish();
			}
		});
		
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {//编辑
				Edit(!DocinCon.TAG_EDIT_MODE);
			}
		});

	}
	
	/**
	 * Entering edit mode clears every selection so no delete button is visible; leaving it clears
	 * TAG_DELETE_MODE. The adapter redraws from the static flag, not from mode.
	 */
	public void Edit(Boolean mode){
		DocinCon.TAG_EDIT_MODE = mode;
		
		if(mode){
			for(int i=0; i<folder_arrayList.size(); i++)
				folder_arrayList.get(i).selected = false;
			
			tagAdapter.setContentList(folder_arrayList);
			editButton.setText("完成");
		}else{
			editButton.setText("编辑");
			DocinCon.TAG_DELETE_MODE = false;
		}
		tagAdapter.Edit(mode);
	}

	public void changeFolder(int folder_id ,String[] file_ids) {
		
		BooksSqlite bSqlite = new BooksSqlite(this);
		if(file_ids != null) {
			for(int i = 0; i < file_ids.length; i++) {
				// Blank entries are skipped; a non-numeric id makes the Integer constructor throw
				// NumberFormatException.
				if(!"".equals(file_ids[i].trim())) {
					int file_id = (new Integer(file_ids[i])).intValue();
					bSqlite.updateFileFolder(file_id, folder_id);
				}
			}
		}
		bSqlite.closeDataBase();
	}
	
	/**
	 * Columns 0 to 2 are read as id, name and sort, and each folder's book count costs one more
	 * query.
	 */
	public ArrayList<Folder> updateFolder(ArrayList<Folder> folder_arrayList){
		folder_arrayList.clear();
		BooksSqlite bSqlite = new BooksSqlite(this);
		Cursor mCursor = bSqlite.getFolderCursor();
		while (mCursor != null && mCursor.moveToNext()) {
			Folder folder = new Folder();
			folder.folder_id = mCursor.getInt(0);
			folder.folder_name = mCursor.getString(1);
			folder.folder_sort = mCursor.getInt(2);
			folder.book_number = bSqlite.getFile_FolderCursor(folder.folder_id);
			folder_arrayList.add(folder);
		}
		mCursor.close();
		bSqlite.closeDataBase();
		return folder_arrayList;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
	   		intent.putExtra("name", DocinCon.CURRENT_FOLDER_NAME);	
			// -1 is the value of RESULT_OK, so Back reports the same code as the return button.
			setResult(-1, intent);
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Draws each folder row from contentList, choosing which controls to show from the static
	 * DocinCon edit flag and current folder name at draw time.
	 */
	class TagAdapter extends BaseAdapter
	{
		public final class ViewHolder{
			public TextView tagName;
			public ImageView filter;//过滤器
			public Button selected;//选择是否被选择
			public Button delete;
			public ImageView grabber;//拖拽器
		}

		private final LayoutInflater mInflater;			
		
		private ArrayList<Folder> contentList;
		/**
		 * 构造函数
		 */
		public TagAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * Refresh the list after the edit mode changes
		 */
		public void Edit(Boolean mode){
			// mode is ignored; getView reads DocinCon.TAG_EDIT_MODE itself.
			this.notifyDataSetChanged();
		}
		
		public void setContentList(ArrayList<Folder> cl){
			contentList = cl;
		}
		
		@Override
		public int getCount() {
			return contentList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return (long)position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.folder_listview_item, null);
				holder.tagName = (TextView)convertView.findViewById(R.id.txttagname);
				holder.filter = (ImageView)convertView.findViewById(R.id.filter);
				holder.selected = (Button) convertView.findViewById(R.id.btnselected);
				holder.delete = (Button) convertView.findViewById(R.id.btndelete);
				holder.grabber = (ImageView) convertView.findViewById(R.id.grabber);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// A recycled row keeps the visibility of the row it last showed, so every control is
			// hidden first.
			holder.delete.setVisibility(View.GONE);
			holder.grabber.setVisibility(View.GONE);
			holder.selected.setVisibility(View.INVISIBLE);			
			
			final String tempFolderName = contentList.get(position).folder_name;

            // The filter icon marks the current folder by matching names, not ids.
            if(tempFolderName.equals(DocinCon.CURRENT_FOLDER_NAME)){
            	holder.filter.setVisibility(View.VISIBLE);
            }else{
            	holder.filter.setVisibility(View.INVISIBLE);
            }
            
			if (!DocinCon.TAG_EDIT_MODE) {//非编辑状态

				holder.grabber.setVisibility(View.GONE);
				holder.selected.setVisibility(View.INVISIBLE);
				holder.delete.setVisibility(View.GONE);
				
			}else{//编辑状态
				
				if(position >= lockItem){
					holder.selected.setVisibility(View.VISIBLE);
					// The row position is kept in the button's id and its delete button in the
					// tag, so the shared listener can find both from the clicked view.
					holder.selected.setTag(holder.delete);
					holder.selected.setId(position);
					
					if(contentList.get(position).selected){

						// TAG_DELETE_MODE is set while drawing whenever a selected row is on
						// screen.
						DocinCon.TAG_DELETE_MODE = true;
						holder.selected.setBackgroundResource(R.drawable.btn_list2);
						holder.delete.setVisibility(View.VISIBLE);
						holder.grabber.setVisibility(View.GONE);
						
					}else{
						
						holder.selected.setBackgroundResource(R.drawable.btn_list1);
						holder.delete.setVisibility(View.GONE);
						holder.grabber.setVisibility(View.VISIBLE);
					}
					
					holder.selected.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int position = v.getId();
							L.l("=====holder.selected.setOnClick: "+position);
							final Button mselectButton = (Button) v;
							final Button mdeleteButton = (Button)v.getTag();
							
							Boolean flag = contentList.get(position).selected;
							
							// All rows are cleared before the tapped one is toggled, so at most
							// one row is selected.
							for(int i=0; i<contentList.size(); i++)
								contentList.get(i).selected = false;
							
							if(flag){
								
								mselectButton.setBackgroundResource(R.drawable.btn_list1);
								mdeleteButton.setVisibility(View.GONE);
								DocinCon.TAG_DELETE_MODE = false;
								
							}else{
								
								mselectButton.setBackgroundResource(R.drawable.btn_list2);		
								mdeleteButton.setVisibility(View.VISIBLE);
								DocinCon.TAG_DELETE_MODE = true;
							}
							contentList.get(position).selected = !flag;
							// The redraw hides the delete button of any row that was selected
							// before.
							notifyDataSetChanged();
						}
					});
					
					holder.delete.setTag(position);
					// The delete button's id carries the folder id, read back in its click
					// handler.
					holder.delete.setId(contentList.get(position).folder_id);
					holder.delete.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							int folder_id = v.getId();
							BooksSqlite bSqlite = new BooksSqlite(FolderManagerActivity.this);
							// The folder row is deleted first, then the one-argument
							// updateFileFolder runs with the same folder id.
							bSqlite.deleteFolder(folder_id);
							bSqlite.updateFileFolder(folder_id);
							bSqlite.closeDataBase();
							
							updateAdapter();
							
					        DocinCon.TAG_DELETE_MODE = false;
						}
					});
					
				}else{
					// Locked rows in edit mode show only their name, with no selection, grabber or
					// delete control.
					holder.tagName.setOnClickListener(null);
					holder.tagName.setVisibility(View.VISIBLE);
					holder.selected.setVisibility(View.INVISIBLE);
					holder.grabber.setVisibility(View.GONE);
					holder.delete.setVisibility(View.GONE);
				}

			}
			// Label is name plus count, e.g. "Novels(12)".
			holder.tagName.setText(contentList.get(position).folder_name + "(" + contentList.get(position).book_number + ")");
			return convertView;
		}
	}
	
	public void updateAdapter(){
		// Reloads in place before mMaxRange is set, so the list view gets the new row count.
		folder_arrayList =updateFolder(folder_arrayList);
		folderListView.mMaxRange = folder_arrayList.size();
		tagAdapter.setContentList(folder_arrayList);
		tagAdapter.notifyDataSetChanged();
	}
}
