/*
 * Shows the user's stored files by category and either returns a chosen set of them to the calling
 * activity or, when opened without the "choose" extra, lets the user select and delete them. The
 * DB_ReadFolder event fills a list, which is sorted into per-type adapters keyed 1 to 10. The left
 * category list picks which of those adapters feed the right-hand ListView or GridView. Selection
 * lives both in each FileItem's select flag and in mMapChooseFileItemToView, and addChooseItem and
 * deleteChooseItem keep the two in step. Files imported from the system picker, picture chooser or
 * video chooser are saved through DB_SaveToFolder, added to the adapters and selected at once.
 */
package com.garbenor.gocom.activity.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.gocom.zhixuntong.R;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FileItem;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.adapter.FileItemAdapter;
import com.garbenor.gocom.adapter.FileTypeAdapter;
import com.garbenor.gocom.adapter.PicFileItemAdapter;
import com.garbenor.gocom.adapter.VideoFileItemAdapter;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ChooseFileActivity extends ChooseBaseActivity 
	implements AdapterView.OnItemClickListener,View.OnClickListener{
	
	/**
	 * Result extra holding an ArrayList of the chosen FileItems; it is set only after the OK
	 * button's size checks pass.
	 */
	public static final String EXTRA_RETURN_CHOOSE_FILEITEMS = "choose_file_items";
	
	private ListView listViewFileType;
	private GridView mGridView;
	private ListView mListView;
	private View mViewChooseFromSystemFolder;
	private TextView mTextViewChooseFromSystemFolder;
	private ViewSwitcher mViewSwitcher;
	
	private FileTypeAdapter mFileTypeAdapter;
	
	/**
	 * Keys are FileItem.getFileType() values 1 to 10; type 3 uses PicFileItemAdapter and type 4
	 * VideoFileItemAdapter, which are shown in the grid. changeSelectFileType reads keys 1, 2, 5,
	 * 6, 7 and 8 directly, so all ten must be put back before it runs.
	 */
	private SparseArray<FileItemAdapter> mMapFileTypeToAdapter = new SparseArray<FileItemAdapter>();
	/**
	 * Rebuilt from every per-type adapter each time category 0 is selected.
	 */
	private FileItemAdapter mAllAdapter;
	
	/**
	 * Read once from the "choose" extra and passed to every adapter created here.
	 */
	private boolean bChoose;
	/**
	 * When true, the title button cancels and edit mode can never be entered.
	 */
	private boolean mIsChoose;
	private boolean mIsEdit;
	/**
	 * 0 means not yet assigned; a code is generated on the first system-folder pick and reused
	 * after that.
	 */
	private int mRequestCodeChooseFile;
	/**
	 * Every OK click updates this, so each click is measured against the previous click, not
	 * against the last accepted one.
	 */
	private long lastTime;//上次点击确定的时间，用于忽略重复点击

	/**
	 * The current selection: the keys are what OK returns and what edit-mode delete removes, and
	 * the values are icon views built in addChooseItem.
	 */
	private HashMap<FileItem, View> mMapChooseFileItemToView = new HashMap<FileItem, View>();
	
	private TextView mViewTitleRight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bChoose = getIntent().getBooleanExtra("choose",false);
		if(!bChoose){
			// Outside choose mode the choose bar is hidden.
			findViewById(R.id.viewChooseBar).setVisibility(View.GONE);
		}
		mIsChoose = bChoose;
		// The right title button reads cancel in choose mode and edit otherwise;
		// onTitleRightButtonClicked relabels it.
		mViewTitleRight = (TextView)addButtonInTitleRight(mIsChoose?R.string.cancel:R.string.edit);
		
		listViewFileType = (ListView)findViewById(R.id.lv);
		listViewFileType.setDivider(null);
		listViewFileType.setOnItemClickListener(this);
		
		mViewChooseFromSystemFolder = findViewById(R.id.viewChooseFromSystemFolder);
		mViewChooseFromSystemFolder.setOnClickListener(this);
		
		mButtonOK = (Button)findViewById(R.id.btnOK);
		mButtonOK.setOnClickListener(this);
		
		mViewSwitcher = (ViewSwitcher)findViewById(R.id.vs);
		mListView = (ListView)findViewById(R.id.lvLevel2);
		mGridView = (GridView)findViewById(R.id.gv);
		mTextViewChooseFromSystemFolder = (TextView)findViewById(R.id.tvChooseFromSystemFolder);
		
		mListView.setDivider(null);
		
		mListView.setOnItemClickListener(this);
		mGridView.setOnItemClickListener(this);
		mAllAdapter = new FileItemAdapter(this, bChoose);
		mFileTypeAdapter = new FileTypeAdapter(this);
		
		addAndManageEventListener(EventCode.REFRESH_CHOOSE_FILE);
		List<FileItem> list = new ArrayList<FileItem>();
		// The loop below reads whatever the DB_ReadFolder event put into list.
		mEventManager.runEvent(EventCode.DB_ReadFolder,list);
		//Word(8), PPT(7), EXCEL(6), PDF(2),ZIP(9), OTHER(10);
		mMapFileTypeToAdapter.put(1, new FileItemAdapter(this, bChoose));
		mMapFileTypeToAdapter.put(2, new FileItemAdapter(this, bChoose));
		mMapFileTypeToAdapter.put(3, new PicFileItemAdapter(this, bChoose));
		mMapFileTypeToAdapter.put(4, new VideoFileItemAdapter(this, bChoose));
		mMapFileTypeToAdapter.put(5, new FileItemAdapter(this, bChoose));
		mMapFileTypeToAdapter.put(6, new FileItemAdapter(this, bChoose));
		mMapFileTypeToAdapter.put(7, new FileItemAdapter(this, bChoose));
		mMapFileTypeToAdapter.put(8, new FileItemAdapter(this, bChoose));
		mMapFileTypeToAdapter.put(9, new FileItemAdapter(this, bChoose));
		mMapFileTypeToAdapter.put(10, new FileItemAdapter(this, bChoose));
		// Items whose type has no adapter key are dropped and never shown.
		for(FileItem fileItem : list){
			FileItemAdapter adapter = mMapFileTypeToAdapter.get(fileItem.getFileType());
			if(adapter != null){
				adapter.addItem(fileItem);
			}
		}
		// Label order fixes the positions changeSelectFileType switches on: 0 all, 1 office, 2
		// PDF, 3 pictures, 4 videos, 5 other.
		mFileTypeAdapter.addItem(R.string.choose_file_all);
		mFileTypeAdapter.addItem(R.string.choose_file_office);
		mFileTypeAdapter.addItem(R.string.choose_file_pdf);
		mFileTypeAdapter.addItem(R.string.choose_file_pic);
		mFileTypeAdapter.addItem(R.string.choose_file_video);
		mFileTypeAdapter.addItem(R.string.choose_file_other);
		
		listViewFileType.setAdapter(mFileTypeAdapter);
		changeSelectFileType(0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.choose_file;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == EventCode.REFRESH_CHOOSE_FILE){
			// The refresh event discards all adapters and the selection position, then reloads
			// from the database.
			refreshData();
		}
	}

	private void refreshData(){
		mAllAdapter.clear();
		mFileTypeAdapter.clear();
		mMapFileTypeToAdapter.clear();
		// Resetting to -1 keeps changeSelectFileType(0) below from returning early on its
		// same-position check.
		mFileTypeAdapter.setSelectPosition(-1);
		List<FileItem> list = new ArrayList<FileItem>();
		mEventManager.runEvent(EventCode.DB_ReadFolder,list);
		//Word(8), PPT(7), EXCEL(6), PDF(2),ZIP(9), OTHER(10);
		mMapFileTypeToAdapter.put(1, new FileItemAdapter(this, bChoose));
		mMapFileTypeToAdapter.put(2, new FileItemAdapter(this, bChoose));
		mMapFileTypeToAdapter.put(3, new PicFileItemAdapter(this, bChoose));
		mMapFileTypeToAdapter.put(4, new VideoFileItemAdapter(this, bChoose));
		mMapFileTypeToAdapter.put(5, new FileItemAdapter(this, bChoose));
		mMapFileTypeToAdapter.put(6, new FileItemAdapter(this, bChoose));
		mMapFileTypeToAdapter.put(7, new FileItemAdapter(this, bChoose));
		mMapFileTypeToAdapter.put(8, new FileItemAdapter(this, bChoose));
		mMapFileTypeToAdapter.put(9, new FileItemAdapter(this, bChoose));
		mMapFileTypeToAdapter.put(10, new FileItemAdapter(this, bChoose));
		for(FileItem fileItem : list){
			FileItemAdapter adapter = mMapFileTypeToAdapter.get(fileItem.getFileType());
			if(adapter != null){
				adapter.addItem(fileItem);
			}
		}
		mFileTypeAdapter.addItem(R.string.choose_file_all);
		mFileTypeAdapter.addItem(R.string.choose_file_office);
		mFileTypeAdapter.addItem(R.string.choose_file_pdf);
		mFileTypeAdapter.addItem(R.string.choose_file_pic);
		mFileTypeAdapter.addItem(R.string.choose_file_video);
		mFileTypeAdapter.addItem(R.string.choose_file_other);
		
		listViewFileType.setAdapter(mFileTypeAdapter);
		changeSelectFileType(0);
	}

	public static void launchForResult(Activity activity, int requestCode){
		Intent intent = new Intent(activity,ChooseFileActivity.class);
		// The "choose" extra is what puts the activity into choose mode; launch() omits it, so
		// that screen browses and edits instead.
		intent.putExtra("choose", true);
		activity.startActivityForResult(intent,requestCode);
	}
	
	public static void launch(Activity activity){
		activity.startActivity(new Intent(activity,ChooseFileActivity.class));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the back key finishes the activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		// In choose mode this acts as cancel. Otherwise it toggles edit mode on every adapter, and
		// in edit mode the back button reads delete.
		if(mIsChoose){
			onBackPressed();
		}else{
			mIsEdit = !mIsEdit;
			mAllAdapter.setIsChoose(mIsEdit);
			for(int i=0,count=mMapFileTypeToAdapter.size();i<count;++i){
				FileItemAdapter adapter = mMapFileTypeToAdapter.valueAt(i);
				adapter.setIsChoose(mIsEdit);
			}
			if(mIsEdit){
				mViewTitleRight.setText(R.string.cancel);
				setBackButtonText(R.string.delete);
			}else{
				mViewTitleRight.setText(R.string.edit);
				setBackButtonText(R.string.back);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if(mIsChoose){
			super.onBackPressed();
		}else if(mIsEdit){
			Collection<FileItem> items = mMapChooseFileItemToView.keySet();
			if(items.size() > 0){
				mEventManager.runEvent(EventCode.DB_DeleteFileItem,items);
				mToastManager.show(R.string.toast_delete_success);
				for(FileItem fileItem : items){
					mAllAdapter.removeItem(fileItem);
					FileItemAdapter adapter = mMapFileTypeToAdapter.get(fileItem.getFileType());
					adapter.removeItem(fileItem);
				}
				mMapChooseFileItemToView.clear();
			}
			onTitleRightButtonClicked(mViewTitleRight);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// R.id.lv is the category list; clicks from the second-level list or the grid are file
		// clicks.
		if(parent.getId() == R.id.lv){
			changeSelectFileType(position);
		}else{
			// While choosing or editing, a click toggles selection instead of opening the file.
			if(mIsChoose || mIsEdit){
				Object obj = parent.getItemAtPosition(position);
				if(obj != null && obj instanceof FileItem){
					FileItem fileItem = (FileItem)obj;
					if(fileItem.isSelect()){
						deleteChooseItem(fileItem);
					}else{
						addChooseItem(fileItem);
					}
				}
			}else{
				Object obj = parent.getItemAtPosition(position);
				if(obj != null && obj instanceof FileItem){
					FileItem fileItem = (FileItem)obj;
					// Pictures and videos open with a fixed "jpg" or "mp4" extension; other types
					// take the extension from the file name and also pass the name.
					if(fileItem.getFileType() == 3){
						openFile(fileItem.getPath(), "jpg", false, "");
					}else if(fileItem.getFileType() == 4){
						openFile(fileItem.getPath(), "mp4", false, "");
					}else{
						openFile(fileItem.getPath(), FileHelper.getFileExt(fileItem.getName(),""),false, fileItem.getName());
					}
				}
			}
		}
	}
	
	//position: 0全部 1办公 2PDF 3图片 4视频 5其他
	protected void changeSelectFileType(int position){
		// Selecting the current category again does nothing.
		if(mFileTypeAdapter.getSelectPosition() == position){
			return;
		}
		mFileTypeAdapter.setSelectPosition(position);
		// Categories 0, 1, 2 and 5 use the list child; 3 and 4 use the grid. The system-folder
		// entry shows only for all, pictures and videos.
		if(position == 0 ||position == 1 
				|| position == 2 || position == 5){
			mViewSwitcher.setDisplayedChild(0);
			if(position == 0){
				mViewChooseFromSystemFolder.setVisibility(View.VISIBLE);
				mTextViewChooseFromSystemFolder.setText(R.string.choose_from_systemfolder);
			}else{
				mViewChooseFromSystemFolder.setVisibility(View.GONE);
			}
		}else{
			mViewSwitcher.setDisplayedChild(1);
			mViewChooseFromSystemFolder.setVisibility(View.VISIBLE);
			if(position == 3){
				mTextViewChooseFromSystemFolder.setText(R.string.choose_picture_from_systemfolder);
			}else{
				mTextViewChooseFromSystemFolder.setText(R.string.choose_video_from_systemfolder);
			}
		}
		// Category 0 fills mAllAdapter from the type adapters in key order 1 to 10, so for example
		// PDFs (type 2) come before pictures (type 3).
		if(position == 0){
			mListView.setAdapter(null);
			mAllAdapter.clear();
			for(int i=0,count=mMapFileTypeToAdapter.size();i<count;++i){
				FileItemAdapter adapter = mMapFileTypeToAdapter.valueAt(i);
				mAllAdapter.addAll(adapter.getAllItem());
			}
			mListView.setAdapter(mAllAdapter);
		}else if(position == 1){
			mListView.setAdapter(null);
			// The office and PDF categories get a fresh adapter on each selection that merges
			// several types; office merges types 6, 7 and 8.
			FileItemAdapter fileItemAdapter = new FileItemAdapter(this, bChoose);//考虑reuseview 多个adapter
			fileItemAdapter.addAll(mMapFileTypeToAdapter.get(6).getAllItem());
			fileItemAdapter.addAll(mMapFileTypeToAdapter.get(7).getAllItem());
			fileItemAdapter.addAll(mMapFileTypeToAdapter.get(8).getAllItem());
			mListView.setAdapter(fileItemAdapter);
		}else if(position == 2){
			mListView.setAdapter(null);
			FileItemAdapter fileItemAdapter = new FileItemAdapter(this, bChoose);//考虑reuseview 多个adapter
			// The PDF category lists type 2 items first, then type 1 items.
			fileItemAdapter.addAll(mMapFileTypeToAdapter.get(2).getAllItem());
			fileItemAdapter.addAll(mMapFileTypeToAdapter.get(1).getAllItem());
			mListView.setAdapter(fileItemAdapter);
		}else if(position == 3){
			mGridView.setAdapter(mMapFileTypeToAdapter.get(3));
		}else if(position == 4){
			mGridView.setAdapter(mMapFileTypeToAdapter.get(4));
		}else{
			// The other category shows only type 5, so types 9 and 10 appear only under all.
			mListView.setAdapter(mMapFileTypeToAdapter.get(5));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.viewChooseFromSystemFolder:
			if(mFileTypeAdapter.getSelectPosition() == 3){
				// The old crop output is deleted first, so the existence check in
				// onPictureChooseResult can only find a fresh crop.
				FileHelper.deleteFile(FilePaths.getChatPictureChooseFilePath());
				launchPictureChoose(true);
			}else if(mFileTypeAdapter.getSelectPosition() == 4){
				launchVideoChoose();
			}else if(mFileTypeAdapter.getSelectPosition() == 0){
				try {
					if(mRequestCodeChooseFile == 0){
						mRequestCodeChooseFile = generateRequestCode();
					}
					Intent intent=new Intent();  
					intent.setAction(Intent.ACTION_GET_CONTENT);    
					intent.setType("*/*");//无类型限制  
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					// Any failure to launch the system picker is ignored and nothing happens.
					startActivityForResult(intent, mRequestCodeChooseFile);
				} catch (Exception e) {
				} 
			}
			break;
		case R.id.btnOK:
			long mcurrentTime=System.currentTimeMillis();
			// Clicks less than 1000 ms after the previous click are ignored. With clicks at 0, 800
			// and 1500 ms, the last two are both ignored, because the gaps are 800 and 700.
			if((mcurrentTime-lastTime)>1000 && mMapChooseFileItemToView.size() >0){
				boolean areAllVaildFiles = true;
				boolean hasZeroFile = false;
				ArrayList<FileItem> fileList = new ArrayList<FileItem>(mMapChooseFileItemToView.keySet());
				// The loop stops at the first offending file, so the first file that is oversized
				// or empty decides which message is shown.
				for(int i=0;i<fileList.size();i++){//检查选择文件的大小是否超过限制或为0
					long fileSize = fileList.get(i).getFileSize();
					// The limit is in megabytes. If getOfflineFileSize returns "50", the limit is
					// 52428800 bytes, and a file of exactly that size is already rejected because
					// the test is >=.
					if(fileSize >= Integer.parseInt(GoComConnection.getOfflineFileSize())*1024*1024){
						areAllVaildFiles = false;
						break;
					}else{
						if(fileSize == 0){
							hasZeroFile = true;
							break;
						}
					}
				}
				if(!areAllVaildFiles){
					mToastManager.show("文件大小超过最大限制( "+ GoComConnection.getOfflineFileSize() +"M ),已取消上传");
				}else{
					if(hasZeroFile){
						mToastManager.show(R.string.filesize_zero);
					}else{
						Intent intent = new Intent();
						intent.putExtra(EXTRA_RETURN_CHOOSE_FILEITEMS, fileList);
						setResult(RESULT_OK,intent);
						finish();
					}
				}
			}
			lastTime = mcurrentTime;
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Only the generic picker started from the system-folder entry returns here with this
			// code.
			if(requestCode == mRequestCodeChooseFile){
				Uri uri = data.getData();
				if(uri != null){
					File file = null;
					try{
						String filePath = null;
						// For content URIs the path comes from the "_data" column. Any exception
						// in this try, at the latest file.getName() on a file that is still null,
						// sends control to the URI-parsing fallback in the catch.
						if ("content".equals(uri.getScheme())) {
							String[] filePathColumn = { "_data" };

							Cursor cursor = managedQuery(uri,filePathColumn, null, null, null);
							if(cursor != null && cursor.moveToFirst()){
								int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
								filePath = cursor.getString(columnIndex);
								if(filePath != null){
									file = new File(filePath);
								}else{
									// Here the path is rebuilt from the URI text. For
									// ".../document/primary%3ADownload%2Fa.pdf", the replaces give
									// "primary:Download/a.pdf", and split(":")[2] is
									// "Download/a.pdf", which is appended to the external storage
									// root.
									if(CommonUtils.cellphoneIdentityInit() == 1013){
										String rootPath = Environment.getExternalStorageDirectory() + "";
										String midSplit = data.getData().toString().replace("%3A",":").replace("%2F", "/");
										String midSplit2 = Uri.decode(midSplit.split(":")[2]);
										filePath = rootPath + "/" +midSplit2;
										file = new File(filePath);
										if(file == null || !file.exists() || file.length() == 0){
											mToastManager.show("不支持该格式类型或者无法获取该文件");
											return;
										}
									}
								}
							}else{
								// If the query returns no row, the result is dropped without any
								// message.
								return;
							}
						}else{
							// A non-content URI is treated as a file URI, and missing or empty
							// files are rejected.
							file = new File(URI.create(uri.toString()));
							if(file == null || !file.exists() || file.length() == 0){
								mToastManager.show("不支持该格式类型或者无法获取该文件");
								return;
							}
							filePath = file.getAbsolutePath();
						}
						
						int fileType = SystemUtils.getFileType(filePath);
						// The imported file is recorded in the database, added to both the all
						// adapter and its type adapter, and selected at once.
						mEventManager.runEvent(EventCode.DB_SaveToFolder, filePath,file.getName(),fileType, "", "");
						FileItem fileItem = new FileItem(filePath,file.getName(),fileType);
						mAllAdapter.addItem(fileItem);
						mMapFileTypeToAdapter.get(fileType).addItem(fileItem);
						addChooseItem(fileItem);
					}catch(Exception e){
						e.printStackTrace();
						if(uri != null && "content".equals(uri.getScheme())){
							String rootPath = "";
							String audioPath = "";
							String dataString = Uri.decode(uri.toString());
							if(dataString.contains("/storage")){
								rootPath = "/storage";
								audioPath = rootPath + Uri.decode(dataString.split("/storage")[1]);
							}else if(dataString.contains("primary:")){
								rootPath = Environment.getExternalStorageDirectory() + "";
								String midSplit2 = dataString.split("primary:")[1];
								String midSplit3 = Uri.decode(midSplit2);
								audioPath = rootPath + "/" + midSplit3;
							}else{
								audioPath = dataString;
							}
							file = new File(audioPath);
							if(file == null || !file.exists() || file.length() == 0){
								mToastManager.show("不支持该格式类型或者无法获取该文件");
								return;
							}
							int fileType = SystemUtils.getFileType(audioPath);
							mEventManager.runEvent(EventCode.DB_SaveToFolder, audioPath,file.getName(),fileType, "", "");
							FileItem fileItem = new FileItem(audioPath,file.getName(),fileType);
							mAllAdapter.addItem(fileItem);
							mMapFileTypeToAdapter.get(fileType).addItem(fileItem);
							addChooseItem(fileItem);
						}
					}
					
				}
				
			}
		}
	}

	@Override
	protected void onSetCropExtra(Intent intent) {
		// Crop output goes to the chat picture path as PNG; onPictureChooseResult reads that file
		// back.
		intent.putExtra("output",AppUtils.getFileUri(new File(FilePaths.getChatPictureChooseFilePath())));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
	}

	@Override
	protected void onPictureChooseResult(Intent returnData) {
		super.onPictureChooseResult(returnData);
		if(returnData != null){
			Uri uri = returnData.getData();
			// With no URI, the crop file is preferred; otherwise a "data" Bitmap extra is saved to
			// that same path.
			if(uri == null){
				if(new File(FilePaths.getChatPictureChooseFilePath()).exists()){
					addPhotoFileItem(FilePaths.getChatPictureChooseFilePath(), null);
				}else{
					Parcelable parcelable = returnData.getParcelableExtra("data");
					if(parcelable != null && parcelable instanceof Bitmap){
						Bitmap bitmap = (Bitmap)parcelable;
						FileHelper.saveBitmapToFile(FilePaths.getChatPictureChooseFilePath(), bitmap);
						addPhotoFileItem(FilePaths.getChatPictureChooseFilePath(), null);
					}
				}
			}else if(uri.toString().startsWith("file")){
				String imgPath = uri.getPath();
				// For file URIs the display name is the text after the last "/".
				addPhotoFileItem(imgPath, imgPath.substring(imgPath.lastIndexOf("/")+1));
			}else{
				// Other URIs are queried for the display name and the "_data" path.
				String[] filePathColumn = {"_display_name","_data"};
				Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
				if(cursor ==null || !cursor.moveToFirst()){
					return;
				}
				String displayName = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
				String filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[1]));
				addPhotoFileItem(filePath, displayName);
			}
		}
	}
	
	protected void addPhotoFileItem(String fromFile,String fileName){
		// Only the last path segment of the name is kept, so "../x.png" becomes "x.png". Empty
		// names, "." and ".." get a random UUID, so the copy target stays inside the import
		// folder.
		if(!TextUtils.isEmpty(fileName)){
			fileName = new File(fileName).getName();
		}
		if(TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)){
			fileName = UUID.randomUUID().toString();
		}
		String path = FilePaths.getImportFolderPath()+fileName;
		FileHelper.copyFile(path, fromFile);
		mEventManager.runEvent(EventCode.DB_SaveToFolder, path,fileName,3,"","");
		// The copied picture goes into the type 3 adapter only; mAllAdapter picks it up the next
		// time category 0 is rebuilt.
		FileItemAdapter adapter = (FileItemAdapter)mMapFileTypeToAdapter.get(3);
		FileItem fileItem = new FileItem(path,fileName,3);
		adapter.addItem(fileItem);
		addChooseItem(fileItem);
	}

	@Override
	protected void onVideoChoose(String path,long duration) {
		super.onVideoChoose(path,duration);
		File file = new File(path);
		String fileName = file.getName();
		// Videos are recorded at their original path and are not copied.
		mEventManager.runEvent(EventCode.DB_SaveToFolder, path,fileName,4,"","");
		FileItemAdapter adapter = (FileItemAdapter)mMapFileTypeToAdapter.get(4);
		FileItem fileItem = new FileItem(path,fileName,4);
		adapter.addItem(fileItem);
		addChooseItem(fileItem);
	}

	@Override
	protected void onChooseViewRemoved(Object obj) {
		super.onChooseViewRemoved(obj);
		if(obj instanceof FileItem){
			FileItem fileItem = (FileItem)obj;
			// The entry is removed first, so deleteChooseItem below finds no view and does not
			// call removeChooseView again.
			mMapChooseFileItemToView.remove(fileItem);
			deleteChooseItem(fileItem);
		}
	}

	protected void addChooseItem(FileItem fileItem){
		// The nine-item cap applies only in choose mode; edit-mode selection has no cap.
		if(mIsChoose && mMapChooseFileItemToView.keySet().size() == 9){
			mToastManager.show("最多选择9个文件");
			return;
		}
		fileItem.setSelect(true);
		mListView.invalidateViews();
		mGridView.invalidateViews();
		ImageView view = new ImageView(this);
		// The icon type comes from the file name, and the stored type is used as a fallback for
		// pictures and videos. A photo saved under a UUID name still gets the picture icon through
		// getFileType() == 3.
		int fileType = SystemUtils.getFileType(fileItem.getName());
		if(fileType == 1){
			view.setImageResource(R.drawable.msg_icon_office);
		}else if(fileType == 2){
			view.setImageResource(R.drawable.msg_icon_pdf);
		}else if(fileType == 3 || fileItem.getFileType() == 3){
			view.setImageResource(R.drawable.msg_icon_pic);
		}else if(fileType == 4 || fileItem.getFileType() == 4){
			view.setImageResource(R.drawable.msg_icon_media);
		}else if(fileType == 6){
			view.setImageResource(R.drawable.msg_icon_excel);
		}else if(fileType == 8){
			view.setImageResource(R.drawable.msg_icon_word);
		}else if(fileType == 7){
			view.setImageResource(R.drawable.msg_icon_ppt);
		}else if(fileType == 9){
			view.setImageResource(R.drawable.msg_icon_zip);
		}else{
			view.setImageResource(R.drawable.msg_icon_other);
		}
		addChooseView("user");
		mMapChooseFileItemToView.put(fileItem, view);
	}
	
	protected void deleteChooseItem(FileItem fileItem){
		fileItem.setSelect(false);
		mListView.invalidateViews();
		mGridView.invalidateViews();
		// removeChooseView is called only if the item was actually in the selection map.
		View view = mMapChooseFileItemToView.remove(fileItem);
		if(view != null){
			removeChooseView("user");
		}
	}
}
