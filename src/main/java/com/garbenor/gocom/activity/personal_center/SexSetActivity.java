/*
 * Lets the user set the gender on their own VCard to secret, male or female, stored as the codes
 * "0", "1" and "2". initControl loads the card and wires the three rows. onResume puts a check
 * mark on the row that matches the card. A click moves the mark, writes the code into the card and
 * pushes IM_SaveVCard while a progress dialog shows. onEventRunEnd closes the screen after a
 * successful save and keeps it open after a failure.
 */
package com.garbenor.gocom.activity.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.im.VCardProvider;

/***
 * 功能描述：性别设置<br>
 */


public class SexSetActivity extends GCBaseActivity implements View.OnClickListener{
	private RelativeLayout privaryRelativeLayout = null; // 保密
	private RelativeLayout manRelativeLayout     = null; // 男性
	private RelativeLayout womanRelativeLayout   = null; // 女性
	
	private ImageView imPrivary = null; // 保密的对勾
	private ImageView imMan     = null; // 男性的对勾
	private ImageView imWoman   = null; // 女性的对勾
	
	private GoComVCard ownGoComVCard = null; // 自己的VCard

	/**
	 * The layout is set before initControl so its view lookups succeed. The IM_SaveVCard listener
	 * receives the result of each click's save.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sex);
		
		initControl();
		
		addAndManageEventListener(EventCode.IM_SaveVCard);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        
        // Exactly one check mark is made visible, and INVISIBLE rather than GONE keeps the rows'
        // layout steady. A code other than "0", "1" or "2" leaves all three marks as the layout
        // set them.
        if(ownGoComVCard != null){
            if(ownGoComVCard.mGender != null){
                if(ownGoComVCard.mGender.equals("0")){
                    imPrivary.setVisibility(View.VISIBLE);
                    imMan.setVisibility(View.INVISIBLE);
                    imWoman.setVisibility(View.INVISIBLE);
                }else if (ownGoComVCard.mGender.equals("1")) {
                    imPrivary.setVisibility(View.INVISIBLE);
                    imMan.setVisibility(View.VISIBLE);
                    imWoman.setVisibility(View.INVISIBLE);
                }else if (ownGoComVCard.mGender.equals("2")) {
                    imPrivary.setVisibility(View.INVISIBLE);
                    imMan.setVisibility(View.INVISIBLE);
                    imWoman.setVisibility(View.VISIBLE);
                }
            }else{ // 性别为空时，默认性别为保密
                imPrivary.setVisibility(View.VISIBLE);
                imMan.setVisibility(View.INVISIBLE);
                imWoman.setVisibility(View.INVISIBLE);
            }
        }else{ 
            imPrivary.setVisibility(View.VISIBLE);
            imMan.setVisibility(View.INVISIBLE);
            imWoman.setVisibility(View.INVISIBLE);
        }
    }
	
	@Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        baseAttribute.mTitleTextStringId = R.string.setup_sex;
        baseAttribute.mAddBackButton    = true;
    }
	
	public void initControl() {
	    
	    // Loaded once here; each click edits this same object before saving it.
	    ownGoComVCard = VCardProvider.getInstance().loadVCard(GCApplication.getLocalUser());
	    
		privaryRelativeLayout = (RelativeLayout) findViewById(R.id.privary_relativeLayout);
		manRelativeLayout     = (RelativeLayout) findViewById(R.id.man_relativeLayout);
		womanRelativeLayout   = (RelativeLayout) findViewById(R.id.woman_relativeLayout);
		
		imPrivary = (ImageView) findViewById(R.id.detail_arrow_sex1);
		imMan     = (ImageView) findViewById(R.id.detail_arrow_sex2);
		imWoman   = (ImageView) findViewById(R.id.detail_arrow_sex3);
		
		privaryRelativeLayout.setOnClickListener(this);
		manRelativeLayout.setOnClickListener(this);
		womanRelativeLayout.setOnClickListener(this);
	}
	
	public static void launch(Activity activity) {

    	Intent intent = new Intent(activity, SexSetActivity.class);
    	activity.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The mark moves at once, before the save result is known, so it stays on the new row even
		// if the save fails.
		case R.id.privary_relativeLayout: {
		    imPrivary.setVisibility(View.VISIBLE);
		    imMan.setVisibility(View.INVISIBLE);
		    imWoman.setVisibility(View.INVISIBLE);
		    // Without a card only the marks change; nothing is written or saved.
		    if(ownGoComVCard != null){
		        ownGoComVCard.mGender = "0";
		        AndroidEventManager.getInstance().pushEvent(EventCode.IM_SaveVCard,ownGoComVCard);
		        // Shown only with a pushed save, whose end dismisses it.
		        showCustomProgressDialog();
		    }
		    break;
		}
		case R.id.man_relativeLayout : {
		    imPrivary.setVisibility(View.INVISIBLE);
            imMan.setVisibility(View.VISIBLE);
            imWoman.setVisibility(View.INVISIBLE);
            if(ownGoComVCard != null){
                ownGoComVCard.mGender = "1";
                AndroidEventManager.getInstance().pushEvent(EventCode.IM_SaveVCard,ownGoComVCard);
                showCustomProgressDialog();
            }
		    break;
		}
		case R.id.woman_relativeLayout :{
		    imPrivary.setVisibility(View.INVISIBLE);
            imMan.setVisibility(View.INVISIBLE);
            imWoman.setVisibility(View.VISIBLE);
            if(ownGoComVCard != null){
                ownGoComVCard.mGender = "2";
                AndroidEventManager.getInstance().pushEvent(EventCode.IM_SaveVCard,ownGoComVCard);
                showCustomProgressDialog();
            }
		    break;
		}
		}
		
	}


    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        // On success a toast shows and the screen finishes; on failure the screen stays open so
        // another choice can be made. The dialog is dismissed in both cases.
        if (event.getEventCode() == EventCode.IM_SaveVCard) {
                if (event.isSuccess()) {
                    mToastManager.show(R.string.sex_savesuccess);
                    finish();
                } else {
                    mToastManager.show(R.string.sex_savefail);
                }
                dissmissCustomProgressDialog();
        }
    }
	
    
}
