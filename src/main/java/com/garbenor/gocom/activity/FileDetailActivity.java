/*
 * Shows one file by name, downloads it on demand and then opens it. A three-value state field
 * drives the single button. The first click pushes DownloadEmail_File with the path, this
 * activity, the handler and the name. Clicks during the download show a toast, and after success a
 * click opens the saved file. The handler reads a progress percentage from msg.what for the
 * notification, and a what of 0 marks completion. When the download event ends, the returned local
 * path is kept and saved to the folder database.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.utils.OpenFileUtils;
import com.garbenor.utils.SystemUtils;

public class FileDetailActivity extends GCBaseActivity implements View.OnClickListener {
	public static final int NO_DOWNLOAD = 0;
	public static final int NOW_DOWNLOAD = 1;
	public static final int SUCCESS_DOWNLOAD = 2;
	public static final String FILE_NAME = "name";
	public static final String FILE_PATH = "path";
	String name;
	String path;
	Button download;
	String nowpath;
	private NotificationManager manager;
	private Notification notif;
	int state =0;
	private Handler handler = new Handler(){
	    @Override  
	    public void handleMessage(Message msg) {  
	    	super.handleMessage(msg);
	    	// A nonzero what is a percentage, shown as "n%" text and as a bar out of 100.
	    	if(msg.what != 0){
	    		if(notif != null && manager != null){
	    			notif.contentView.setTextViewText(com.gocom.zhixuntong.R.id.content_view_text1, msg.what+"%");  
	    			notif.contentView.setProgressBar(R.id.content_view_progress, 100, msg.what, false); 
	    			manager.notify(0, notif);  
	    		}
	    	}else{
	    		mToastManager.show(R.string.download_ok);
	    		download.setText(getResources().getString(R.string.open_file));
	    		state = SUCCESS_DOWNLOAD;
	    	}
	  }
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so name is already set if the base class
		// calls onInitAttribute while it is created.
		name = getIntent().getStringExtra(FILE_NAME);
		path = getIntent().getStringExtra(FILE_PATH);
		super.onCreate(savedInstanceState);
		init();
	}
	private void init(){
		addAndManageEventListener(EventCode.DownloadEmail_File);
		download = (Button)findViewById(R.id.download_ib);
		download.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public static void launch(Activity activity,String name,String path){
		Intent intent = new Intent(activity,FileDetailActivity.class);
		intent.putExtra(FILE_NAME, name);
		intent.putExtra(FILE_PATH, path);
		activity.startActivity(intent);
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleText = name;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == EventCode.DownloadEmail_File){
			nowpath = (String)event.getReturnParamAtIndex(0);
			// The file type is taken from the file name and saved together with the local path.
			int type = SystemUtils.getFileType(name);
			//将地址保存至数据库
			AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveToFolder, nowpath,name,type,"","");
		}
	}
	
	@Override
	public void onClick(View view) {
		if(view == download){
			if(state == NO_DOWNLOAD){
				AndroidEventManager.getInstance().pushEvent(EventCode.DownloadEmail_File,path,this,handler,name);
				state = NOW_DOWNLOAD;
			}else if(state == NOW_DOWNLOAD){
				mToastManager.show(R.string.downloading);
			}else if(state == SUCCESS_DOWNLOAD){
				// A null path means the download event returned none, so the button goes back to
				// its first state to allow a new download.
				if(nowpath != null){
					startActivity(OpenFileUtils.openFile(nowpath));
				}else{
					mToastManager.show(R.string.file_fail);
					download.setText(getResources().getString(R.string.download));
					state = NO_DOWNLOAD;
				}
			}
		}
		
	}
}
