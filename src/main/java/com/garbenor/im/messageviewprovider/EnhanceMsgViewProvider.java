/*
 * Renders one message type as a card with a title, an optional description and image, an optional
 * status label, up to four key/value form rows, an optional detail strip, and up to six action
 * buttons. onSetViewHolder inflates the card once per holder, stores its child views in an
 * EnhanceMsgViewHolder and adds the card to the holder's mContentView. onUpdateView then rebinds
 * those stored views for each message. It reads the form rows and the buttons as JSON lists from
 * two of the message's extra strings. Each button carries its Btns item and the message as view
 * tags, and this provider is set as its click listener. The provider reuses two fields, buttonList
 * and isHorizontalShow, as scratch state during each bind.
 */
package com.garbenor.im.messageviewprovider;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garbenor.gocom.improtocol.Btns;
import com.garbenor.gocom.improtocol.Form;
import com.garbenor.gocom.presenter.ApplicationPresenter;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Only type 12 messages are drawn here. Buttons get this instance as their OnClickListener, so
 * clicks come back into the provider's own click handling.
 */
public class EnhanceMsgViewProvider extends CommonViewProvider {
	
	/**
	 * Scratch list, cleared and refilled on every bind that has buttons, so it only ever holds the
	 * ten buttons of the holder being bound.
	 */
	private List<View> buttonList = new ArrayList<View>();
	/**
	 * Set on each bind from extra string 5 before any read, so a value left by an earlier message
	 * never leaks into the next one.
	 */
	private boolean isHorizontalShow = true;
	/**
	 * Used for inflation and image loading.
	 */
	private Context mContext;

	/**
	 * The listener is cast to Context, so callers must pass an object that is both the click
	 * listener and a Context, such as an Activity; anything else throws ClassCastException here.
	 */
	public EnhanceMsgViewProvider(IMMessageViewProvider.OnViewClickListener l) {
		super(l);
		mContext = (Context)l;
	}
	
	/**
	 * Claims a message only when its type code is exactly 12; every other type is left to other
	 * providers.
	 */
	@Override
	public boolean acceptHandle(XMessage message) {
		return message.getType() == 12;
	}
	
	/**
	 * Every view's visibility is set on both branches of each check, because holders are recycled
	 * and a GONE left over from an earlier message would otherwise stick. Extra strings 1 to 5
	 * hold the title, description, form JSON, button JSON and button orientation, in that order.
	 */
	@Override
	protected void onUpdateView(CommonViewHolder holder, XMessage message) {
		final EnhanceMsgViewHolder pvh = (EnhanceMsgViewHolder)holder;
		pvh.titleView.setText(message.getExtString2(1));
		// The description is hidden both when empty and when it is the literal text "null", which
		// covers a null value that was turned into a string somewhere upstream.
		if(!TextUtils.isEmpty(message.getExtString2(2)) && !"null".equals(message.getExtString2(2))){
			pvh.descView.setVisibility(View.VISIBLE);
			pvh.descView.setText(message.getExtString2(2));
		}else{
			pvh.descView.setVisibility(View.GONE);
		}
		// An empty download path hides the image. Otherwise the same string is handed to the image
		// loader whether or not a local file exists at it.
		String path=message.getPhotoDownloadUrl();
		if(TextUtils.isEmpty(path)){
			pvh.imageView.setVisibility(View.GONE);
		}else{
			pvh.imageView.setVisibility(View.VISIBLE);
			File file=new File(path);
			if(file.exists()){
				ApplicationPresenter.displayEnhanceInfoImage(mContext, path, pvh.imageView);
			}else{
				ApplicationPresenter.displayEnhanceInfoImage(mContext, message.getPhotoDownloadUrl(), pvh.imageView);
			}
		}
		
		// A non-empty status shows the bottom label together with its separator line. Both are
		// hidden together otherwise.
		String status = message.getmStatus();
		if(!TextUtils.isEmpty(status)){
			pvh.custom_bottom_lable.setVisibility(View.VISIBLE);
			pvh.line_status.setVisibility(View.VISIBLE);
			pvh.custom_bottom_lable.setText(""+status);
		}else{
			pvh.custom_bottom_lable.setVisibility(View.GONE);
			pvh.line_status.setVisibility(View.GONE);
		}
				
		// One Gson instance parses both the form list and the button list. A null or empty JSON
		// string parses to null and takes the hidden branch. Malformed JSON throws from fromJson.
		Gson gson = new Gson();
		// Form
		Type FormsType = new TypeToken<List<Form>>() { }.getType();
		List<Form> formItems = gson.fromJson(message.getExtString2(3), FormsType);
		if(formItems != null && formItems.size() > 0){
			pvh.formLayout.setVisibility(View.VISIBLE);
			// The layout has fixed row slots rather than a list, so each count turns on exactly
			// that many leading rows and hides the rest. Keys get a full-width colon appended.
			// Values are prefixed with an empty string, so a null value shows as the text "null".
			switch (formItems.size()) {
			case 1:
				pvh.row_1.setVisibility(View.VISIBLE);
				pvh.row_2.setVisibility(View.GONE);
				pvh.row_3.setVisibility(View.GONE);
				pvh.row_4.setVisibility(View.GONE);
				pvh.row_5.setVisibility(View.GONE);
				pvh.row_1_key.setText(formItems.get(0).getKey()+"：");
				pvh.row_1_value.setText(""+formItems.get(0).getValue());
				break;
			case 2:
				pvh.row_1.setVisibility(View.VISIBLE);
				pvh.row_2.setVisibility(View.VISIBLE);
				pvh.row_3.setVisibility(View.GONE);
				pvh.row_4.setVisibility(View.GONE);
				pvh.row_5.setVisibility(View.GONE);
				pvh.row_1_key.setText(formItems.get(0).getKey()+"：");
				pvh.row_1_value.setText(""+formItems.get(0).getValue());
				pvh.row_2_key.setText(formItems.get(1).getKey()+"：");
				pvh.row_2_value.setText(""+formItems.get(1).getValue());
				break;
			case 3:
				pvh.row_1.setVisibility(View.VISIBLE);
				pvh.row_2.setVisibility(View.VISIBLE);
				pvh.row_3.setVisibility(View.VISIBLE);
				pvh.row_4.setVisibility(View.GONE);
				pvh.row_5.setVisibility(View.GONE);
				pvh.row_1_key.setText(formItems.get(0).getKey()+"：");
				pvh.row_1_value.setText(""+formItems.get(0).getValue());
				pvh.row_2_key.setText(formItems.get(1).getKey()+"：");
				pvh.row_2_value.setText(""+formItems.get(1).getValue());
				pvh.row_3_key.setText(formItems.get(2).getKey()+"：");
				pvh.row_3_value.setText(""+formItems.get(2).getValue());
				break;
			case 4:
				pvh.row_1.setVisibility(View.VISIBLE);
				pvh.row_2.setVisibility(View.VISIBLE);
				pvh.row_3.setVisibility(View.VISIBLE);
				pvh.row_4.setVisibility(View.VISIBLE);
				pvh.row_5.setVisibility(View.GONE);
				pvh.row_1_key.setText(formItems.get(0).getKey()+"：");
				pvh.row_1_value.setText(""+formItems.get(0).getValue());
				pvh.row_2_key.setText(formItems.get(1).getKey()+"：");
				pvh.row_2_value.setText(""+formItems.get(1).getValue());
				pvh.row_3_key.setText(formItems.get(2).getKey()+"：");
				pvh.row_3_value.setText(""+formItems.get(2).getValue());
				pvh.row_4_key.setText(formItems.get(3).getKey()+"：");
				pvh.row_4_value.setText(""+formItems.get(3).getValue());
				break;
			// For a list of five or more, for example seven items, items 0 to 2 fill rows 1 to 3,
			// row 4 is hidden, and row_5 is shown with no text bound here. Items from index 3 on
			// are not displayed.
			default:
				// more than four items: first three rows plus row_5
				pvh.row_1.setVisibility(View.VISIBLE);
				pvh.row_2.setVisibility(View.VISIBLE);
				pvh.row_3.setVisibility(View.VISIBLE);
				pvh.row_4.setVisibility(View.GONE);
				pvh.row_5.setVisibility(View.VISIBLE);
				pvh.row_1_key.setText(formItems.get(0).getKey()+"：");
				pvh.row_1_value.setText(""+formItems.get(0).getValue());
				pvh.row_2_key.setText(formItems.get(1).getKey()+"：");
				pvh.row_2_value.setText(""+formItems.get(1).getValue());
				pvh.row_3_key.setText(formItems.get(2).getKey()+"：");
				pvh.row_3_value.setText(""+formItems.get(2).getValue());
				break;
			}
		}else{
			pvh.formLayout.setVisibility(View.GONE);
		}
		
		// The divider and the detail strip appear only when the message has a non-empty Android
		// URL.
		if (TextUtils.isEmpty(message.getAndroidUrl())) {
			pvh.gray_line.setVisibility(View.GONE);
			pvh.detail_info.setVisibility(View.GONE);
		}else {
			pvh.gray_line.setVisibility(View.VISIBLE);
			pvh.detail_info.setVisibility(View.VISIBLE);
		}
		
		// 按钮 btns
		Type BtnsType = new TypeToken<List<Btns>>() { }.getType();
		// The button list follows the same null-or-empty rule as the form list; an empty list
		// hides both button containers and the divider.
		List<Btns> btnItems=gson.fromJson(message.getExtString2(4), BtnsType);
		if(btnItems != null && btnItems.size() > 0){
			
			// Only the exact string "1" selects the vertical layout. Null, empty or any other
			// value falls back to horizontal, which also shows the divider line above the buttons.
			if ("1".equals(message.getExtString2(5))) {		//纵向
				pvh.vertical_btns.setVisibility(View.VISIBLE);
				pvh.horizontal_btns.setVisibility(View.GONE);
				pvh.line.setVisibility(View.GONE);
				
				isHorizontalShow=false;
			}else {		//默认横向
				pvh.horizontal_btns.setVisibility(View.VISIBLE);
				pvh.vertical_btns.setVisibility(View.GONE);
				pvh.line.setVisibility(View.VISIBLE);
				
				isHorizontalShow = true;
			}
			
			// The layout has at most six vertical slots, so longer lists are cut to six; with
			// eight items the last two are never shown.
			int btnSize = btnItems.size();
			if(btnSize>6){
				btnSize=6;
			}
			
			// Each case shows the first n slots of the chosen orientation and hides the other
			// slots, with separators shown only between visible buttons. The other orientation
			// needs no per-button work because its whole container is already GONE. Each visible
			// button gets its Btns item as a tag keyed by its own view id, so a click can find
			// which action it stands for.
			switch (btnSize) {
			case 1:
				if(isHorizontalShow){
					pvh.horizontal_btn1.setVisibility(View.VISIBLE);
					pvh.horizontal_btn2.setVisibility(View.GONE);
					pvh.horizontal_btn3.setVisibility(View.GONE);
					pvh.horizontal_btn4.setVisibility(View.GONE);
					
					pvh.horizontal_line12.setVisibility(View.GONE);
					pvh.horizontal_line23.setVisibility(View.GONE);
					pvh.horizontal_line34.setVisibility(View.GONE);
					
					pvh.horizontal_btn1.setText(btnItems.get(0).getName());
					pvh.horizontal_btn1.setTag(pvh.horizontal_btn1.getId(), btnItems.get(0));
				}else{
					pvh.vertical_btn1.setVisibility(View.VISIBLE);
					pvh.vertical_btn2.setVisibility(View.GONE);
					pvh.vertical_btn3.setVisibility(View.GONE);
					pvh.vertical_btn4.setVisibility(View.GONE);
					pvh.vertical_btn5.setVisibility(View.GONE);
					pvh.vertical_btn6.setVisibility(View.GONE);
					
					pvh.vertical_line12.setVisibility(View.GONE);
					pvh.vertical_line23.setVisibility(View.GONE);
					pvh.vertical_line34.setVisibility(View.GONE);
					pvh.vertical_line45.setVisibility(View.GONE);
					pvh.vertical_line56.setVisibility(View.GONE);
					
					pvh.vertical_btn1.setText(btnItems.get(0).getName());
					pvh.vertical_btn1.setTag(pvh.vertical_btn1.getId(), btnItems.get(0));
				}
				break;
			case 2:
				if(isHorizontalShow){
					pvh.horizontal_btn1.setVisibility(View.VISIBLE);
					pvh.horizontal_btn2.setVisibility(View.VISIBLE);
					pvh.horizontal_btn3.setVisibility(View.GONE);
					pvh.horizontal_btn4.setVisibility(View.GONE);
					
					pvh.horizontal_line12.setVisibility(View.VISIBLE);
					pvh.horizontal_line23.setVisibility(View.GONE);
					pvh.horizontal_line34.setVisibility(View.GONE);
					
					pvh.horizontal_btn1.setText(btnItems.get(0).getName());
					pvh.horizontal_btn2.setText(btnItems.get(1).getName());
					pvh.horizontal_btn1.setTag(pvh.horizontal_btn1.getId(), btnItems.get(0));
					pvh.horizontal_btn2.setTag(pvh.horizontal_btn2.getId(), btnItems.get(1));
				}else{
					pvh.vertical_btn1.setVisibility(View.VISIBLE);
					pvh.vertical_btn2.setVisibility(View.VISIBLE);
					pvh.vertical_btn3.setVisibility(View.GONE);
					pvh.vertical_btn4.setVisibility(View.GONE);
					pvh.vertical_btn5.setVisibility(View.GONE);
					pvh.vertical_btn6.setVisibility(View.GONE);
					
					pvh.vertical_line12.setVisibility(View.VISIBLE);
					pvh.vertical_line23.setVisibility(View.GONE);
					pvh.vertical_line34.setVisibility(View.GONE);
					pvh.vertical_line45.setVisibility(View.GONE);
					pvh.vertical_line56.setVisibility(View.GONE);
					
					pvh.vertical_btn1.setText(btnItems.get(0).getName());
					pvh.vertical_btn2.setText(btnItems.get(1).getName());
					
					pvh.vertical_btn1.setTag(pvh.vertical_btn1.getId(), btnItems.get(0));
					pvh.vertical_btn2.setTag(pvh.vertical_btn2.getId(), btnItems.get(1));
				}
				break;
			case 3:
				if(isHorizontalShow){
					pvh.horizontal_btn1.setVisibility(View.VISIBLE);
					pvh.horizontal_btn2.setVisibility(View.VISIBLE);
					pvh.horizontal_btn3.setVisibility(View.VISIBLE);
					pvh.horizontal_btn4.setVisibility(View.GONE);
					
					pvh.horizontal_line12.setVisibility(View.VISIBLE);
					pvh.horizontal_line23.setVisibility(View.VISIBLE);
					pvh.horizontal_line34.setVisibility(View.GONE);
					
					pvh.horizontal_btn1.setText(btnItems.get(0).getName());
					pvh.horizontal_btn2.setText(btnItems.get(1).getName());
					pvh.horizontal_btn3.setText(btnItems.get(2).getName());
					
					pvh.horizontal_btn1.setTag(pvh.horizontal_btn1.getId(), btnItems.get(0));
					pvh.horizontal_btn2.setTag(pvh.horizontal_btn2.getId(), btnItems.get(1));
					pvh.horizontal_btn3.setTag(pvh.horizontal_btn3.getId(), btnItems.get(2));
				}else{
					pvh.vertical_btn1.setVisibility(View.VISIBLE);
					pvh.vertical_btn2.setVisibility(View.VISIBLE);
					pvh.vertical_btn3.setVisibility(View.VISIBLE);
					pvh.vertical_btn4.setVisibility(View.GONE);
					pvh.vertical_btn5.setVisibility(View.GONE);
					pvh.vertical_btn6.setVisibility(View.GONE);
					
					pvh.vertical_line12.setVisibility(View.VISIBLE);
					pvh.vertical_line23.setVisibility(View.VISIBLE);
					pvh.vertical_line34.setVisibility(View.GONE);
					pvh.vertical_line45.setVisibility(View.GONE);
					pvh.vertical_line56.setVisibility(View.GONE);
					
					pvh.vertical_btn1.setText(btnItems.get(0).getName());
					pvh.vertical_btn2.setText(btnItems.get(1).getName());
					pvh.vertical_btn3.setText(btnItems.get(2).getName());
					
					pvh.vertical_btn1.setTag(pvh.vertical_btn1.getId(), btnItems.get(0));
					pvh.vertical_btn2.setTag(pvh.vertical_btn2.getId(), btnItems.get(1));
					pvh.vertical_btn3.setTag(pvh.vertical_btn3.getId(), btnItems.get(2));
				}
				break;
			case 4:
				if(isHorizontalShow){
					pvh.horizontal_btn1.setVisibility(View.VISIBLE);
					pvh.horizontal_btn2.setVisibility(View.VISIBLE);
					pvh.horizontal_btn3.setVisibility(View.VISIBLE);
					pvh.horizontal_btn4.setVisibility(View.VISIBLE);
					
					pvh.horizontal_line12.setVisibility(View.VISIBLE);
					pvh.horizontal_line23.setVisibility(View.VISIBLE);
					pvh.horizontal_line34.setVisibility(View.VISIBLE);
					
					pvh.horizontal_btn1.setText(btnItems.get(0).getName());
					pvh.horizontal_btn2.setText(btnItems.get(1).getName());
					pvh.horizontal_btn3.setText(btnItems.get(2).getName());
					pvh.horizontal_btn4.setText(btnItems.get(3).getName());
					
					pvh.horizontal_btn1.setTag(pvh.horizontal_btn1.getId(), btnItems.get(0));
					pvh.horizontal_btn2.setTag(pvh.horizontal_btn2.getId(), btnItems.get(1));
					pvh.horizontal_btn3.setTag(pvh.horizontal_btn3.getId(), btnItems.get(2));
					pvh.horizontal_btn4.setTag(pvh.horizontal_btn4.getId(), btnItems.get(3));
				}else{
					pvh.vertical_btn1.setVisibility(View.VISIBLE);
					pvh.vertical_btn2.setVisibility(View.VISIBLE);
					pvh.vertical_btn3.setVisibility(View.VISIBLE);
					pvh.vertical_btn4.setVisibility(View.VISIBLE);
					pvh.vertical_btn5.setVisibility(View.GONE);
					pvh.vertical_btn6.setVisibility(View.GONE);
					
					pvh.vertical_line12.setVisibility(View.VISIBLE);
					pvh.vertical_line23.setVisibility(View.VISIBLE);
					pvh.vertical_line34.setVisibility(View.VISIBLE);
					pvh.vertical_line45.setVisibility(View.GONE);
					pvh.vertical_line56.setVisibility(View.GONE);
					
					pvh.vertical_btn1.setText(btnItems.get(0).getName());
					pvh.vertical_btn2.setText(btnItems.get(1).getName());
					pvh.vertical_btn3.setText(btnItems.get(2).getName());
					pvh.vertical_btn4.setText(btnItems.get(3).getName());
					
					pvh.vertical_btn1.setTag(pvh.vertical_btn1.getId(), btnItems.get(0));
					pvh.vertical_btn2.setTag(pvh.vertical_btn2.getId(), btnItems.get(1));
					pvh.vertical_btn3.setTag(pvh.vertical_btn3.getId(), btnItems.get(2));
					pvh.vertical_btn4.setTag(pvh.vertical_btn4.getId(), btnItems.get(3));
				}
				break;
			// The horizontal row has only four slots, so with five or six items only the first
			// four appear there. The vertical column uses its fifth and sixth slots.
			case 5:
				if(isHorizontalShow){
					pvh.horizontal_btn1.setVisibility(View.VISIBLE);
					pvh.horizontal_btn2.setVisibility(View.VISIBLE);
					pvh.horizontal_btn3.setVisibility(View.VISIBLE);
					pvh.horizontal_btn4.setVisibility(View.VISIBLE);
					
					pvh.horizontal_btn1.setText(btnItems.get(0).getName());
					pvh.horizontal_btn2.setText(btnItems.get(1).getName());
					pvh.horizontal_btn3.setText(btnItems.get(2).getName());
					pvh.horizontal_btn4.setText(btnItems.get(3).getName());
					
					pvh.horizontal_btn1.setTag(pvh.horizontal_btn1.getId(), btnItems.get(0));
					pvh.horizontal_btn2.setTag(pvh.horizontal_btn2.getId(), btnItems.get(1));
					pvh.horizontal_btn3.setTag(pvh.horizontal_btn3.getId(), btnItems.get(2));
					pvh.horizontal_btn4.setTag(pvh.horizontal_btn4.getId(), btnItems.get(3));
				}else{
					pvh.vertical_btn1.setVisibility(View.VISIBLE);
					pvh.vertical_btn2.setVisibility(View.VISIBLE);
					pvh.vertical_btn3.setVisibility(View.VISIBLE);
					pvh.vertical_btn4.setVisibility(View.VISIBLE);
					pvh.vertical_btn5.setVisibility(View.VISIBLE);
					pvh.vertical_btn6.setVisibility(View.GONE);
					
					pvh.vertical_line12.setVisibility(View.VISIBLE);
					pvh.vertical_line23.setVisibility(View.VISIBLE);
					pvh.vertical_line34.setVisibility(View.VISIBLE);
					pvh.vertical_line45.setVisibility(View.VISIBLE);
					pvh.vertical_line56.setVisibility(View.GONE);
					
					pvh.vertical_btn1.setText(btnItems.get(0).getName());
					pvh.vertical_btn2.setText(btnItems.get(1).getName());
					pvh.vertical_btn3.setText(btnItems.get(2).getName());
					pvh.vertical_btn4.setText(btnItems.get(3).getName());
					pvh.vertical_btn5.setText(btnItems.get(4).getName());
					
					pvh.vertical_btn1.setTag(pvh.vertical_btn1.getId(), btnItems.get(0));
					pvh.vertical_btn2.setTag(pvh.vertical_btn2.getId(), btnItems.get(1));
					pvh.vertical_btn3.setTag(pvh.vertical_btn3.getId(), btnItems.get(2));
					pvh.vertical_btn4.setTag(pvh.vertical_btn4.getId(), btnItems.get(3));
					pvh.vertical_btn5.setTag(pvh.vertical_btn5.getId(), btnItems.get(4));
				}
				break;
			case 6:
				if(isHorizontalShow){
					pvh.horizontal_btn1.setVisibility(View.VISIBLE);
					pvh.horizontal_btn2.setVisibility(View.VISIBLE);
					pvh.horizontal_btn3.setVisibility(View.VISIBLE);
					pvh.horizontal_btn4.setVisibility(View.VISIBLE);
					
					pvh.horizontal_btn1.setText(btnItems.get(0).getName());
					pvh.horizontal_btn2.setText(btnItems.get(1).getName());
					pvh.horizontal_btn3.setText(btnItems.get(2).getName());
					pvh.horizontal_btn4.setText(btnItems.get(3).getName());
					
					pvh.horizontal_btn1.setTag(pvh.horizontal_btn1.getId(), btnItems.get(0));
					pvh.horizontal_btn2.setTag(pvh.horizontal_btn2.getId(), btnItems.get(1));
					pvh.horizontal_btn3.setTag(pvh.horizontal_btn3.getId(), btnItems.get(2));
					pvh.horizontal_btn4.setTag(pvh.horizontal_btn4.getId(), btnItems.get(3));
				}else{
					pvh.vertical_btn1.setVisibility(View.VISIBLE);
					pvh.vertical_btn2.setVisibility(View.VISIBLE);
					pvh.vertical_btn3.setVisibility(View.VISIBLE);
					pvh.vertical_btn4.setVisibility(View.VISIBLE);
					pvh.vertical_btn5.setVisibility(View.VISIBLE);
					pvh.vertical_btn6.setVisibility(View.VISIBLE);
					
					pvh.vertical_line12.setVisibility(View.VISIBLE);
					pvh.vertical_line23.setVisibility(View.VISIBLE);
					pvh.vertical_line34.setVisibility(View.VISIBLE);
					pvh.vertical_line45.setVisibility(View.VISIBLE);
					pvh.vertical_line56.setVisibility(View.VISIBLE);
					
					pvh.vertical_btn1.setText(btnItems.get(0).getName());
					pvh.vertical_btn2.setText(btnItems.get(1).getName());
					pvh.vertical_btn3.setText(btnItems.get(2).getName());
					pvh.vertical_btn4.setText(btnItems.get(3).getName());
					pvh.vertical_btn5.setText(btnItems.get(4).getName());
					pvh.vertical_btn6.setText(btnItems.get(5).getName());
					
					pvh.vertical_btn1.setTag(pvh.vertical_btn1.getId(), btnItems.get(0));
					pvh.vertical_btn2.setTag(pvh.vertical_btn2.getId(), btnItems.get(1));
					pvh.vertical_btn3.setTag(pvh.vertical_btn3.getId(), btnItems.get(2));
					pvh.vertical_btn4.setTag(pvh.vertical_btn4.getId(), btnItems.get(3));
					pvh.vertical_btn5.setTag(pvh.vertical_btn5.getId(), btnItems.get(4));
					pvh.vertical_btn6.setTag(pvh.vertical_btn6.getId(), btnItems.get(5));
				}
				break;
			// Unreachable after the cap above, since btnSize here is always between 1 and 6.
			default:
				break;
			}
			
			// bind the message and click listener to this holder's buttons only
			buttonList.clear();
			buttonList.add(pvh.horizontal_btn1);
			buttonList.add(pvh.horizontal_btn2);
			buttonList.add(pvh.horizontal_btn3);
			buttonList.add(pvh.horizontal_btn4);
			
			buttonList.add(pvh.vertical_btn1);
			buttonList.add(pvh.vertical_btn2);
			buttonList.add(pvh.vertical_btn3);
			buttonList.add(pvh.vertical_btn4);
			buttonList.add(pvh.vertical_btn5);
			buttonList.add(pvh.vertical_btn6);
			// All ten buttons get the message and the listener, hidden ones included, so the
			// message tag on every button of this holder always matches the current bind.
			for(int i=0;i<buttonList.size();i++){
				buttonList.get(i).setTag(R.string.status_msg_tag, message);
				buttonList.get(i).setOnClickListener(this);
			}
		}else {
			// No buttons means neither container nor the divider above them is shown.
			pvh.horizontal_btns.setVisibility(View.GONE);
			pvh.vertical_btns.setVisibility(View.GONE);
			pvh.line.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the subclass holder that the casts in onUpdateView and onSetViewHolder depend on.
	 */
	@Override
	protected CommonViewHolder onCreateViewHolder() {
		return new EnhanceMsgViewHolder();
	}
	
	/**
	 * Builds the card body once per holder and caches every child view, so onUpdateView can rebind
	 * without any further findViewById calls.
	 */
	@Override
	protected void onSetViewHolder(View rootView, CommonViewHolder viewholder) {
		super.onSetViewHolder(rootView, viewholder);
		
		// Inflated with a null parent, so the root layout params in the XML are not applied until
		// the view is added to mContentView below.
		View view = LayoutInflater.from(mContext).inflate(R.layout.message_business_enhance, null);
		
		EnhanceMsgViewHolder pvh = (EnhanceMsgViewHolder)viewholder;
		pvh.titleView = (TextView)view.findViewById(R.id.title_textview);
		pvh.imageView = (ImageView)view.findViewById(R.id.imageview);
		pvh.descView = (TextView)view.findViewById(R.id.description_textview);
		pvh.formLayout = (LinearLayout)view.findViewById(R.id.form);
		pvh.row_1 = (LinearLayout) view.findViewById(R.id.row_1);
		pvh.row_1_key = (TextView) view.findViewById(R.id.row_1_key);
		pvh.row_1_value = (TextView) view.findViewById(R.id.row_1_value);
		pvh.row_2 = (LinearLayout) view.findViewById(R.id.row_2);
		pvh.row_2_key = (TextView) view.findViewById(R.id.row_2_key);
		pvh.row_2_value = (TextView) view.findViewById(R.id.row_2_value);
		pvh.row_3 = (LinearLayout) view.findViewById(R.id.row_3);
		pvh.row_3_key = (TextView) view.findViewById(R.id.row_3_key);
		pvh.row_3_value = (TextView) view.findViewById(R.id.row_3_value);
		pvh.row_4 = (LinearLayout) view.findViewById(R.id.row_4);
		pvh.row_4_key = (TextView) view.findViewById(R.id.row_4_key);
		pvh.row_4_value = (TextView) view.findViewById(R.id.row_4_value);
		pvh.row_5 = (LinearLayout) view.findViewById(R.id.row_5);
		pvh.custom_bottom_lable = (TextView) view.findViewById(R.id.custom_bottom_lable);
		
		// gray_line is bound to the view with id line, while the holder field named line is bound
		// to horizontal_line further down; keep the two apart when editing.
		pvh.gray_line = view.findViewById(R.id.line);
		pvh.detail_info = (RelativeLayout) view.findViewById(R.id.detail_info);
		
		//按钮 && formLayout
		pvh.horizontal_btns = (LinearLayout) view.findViewById(R.id.horizontal_btns);
		pvh.vertical_btns = (LinearLayout) view.findViewById(R.id.vertical_btns);
		pvh.horizontal_btn1 = (Button) view.findViewById(R.id.horizontal_btn1);
		pvh.horizontal_btn2 = (Button) view.findViewById(R.id.horizontal_btn2);
		pvh.horizontal_btn3 = (Button) view.findViewById(R.id.horizontal_btn3);
		pvh.horizontal_btn4 = (Button) view.findViewById(R.id.horizontal_btn4);
		
		pvh.vertical_btn1 = (Button) view.findViewById(R.id.vertical_btn1);
		pvh.vertical_btn2 = (Button) view.findViewById(R.id.vertical_btn2);
		pvh.vertical_btn3 = (Button) view.findViewById(R.id.vertical_btn3);
		pvh.vertical_btn4 = (Button) view.findViewById(R.id.vertical_btn4);
		pvh.vertical_btn5 = (Button) view.findViewById(R.id.vertical_btn5);
		pvh.vertical_btn6 = (Button) view.findViewById(R.id.vertical_btn6);
		// This divider sits above the buttons and is shown only in horizontal mode.
		pvh.line = view.findViewById(R.id.horizontal_line);
		
		pvh.horizontal_line12 = view.findViewById(R.id.horizontal_line_12);
		pvh.horizontal_line23 = view.findViewById(R.id.horizontal_line_23);
		pvh.horizontal_line34 = view.findViewById(R.id.horizontal_line_34);
		
		pvh.vertical_line12 = view.findViewById(R.id.vertical_line12);
		pvh.vertical_line23 = view.findViewById(R.id.vertical_line23);
		pvh.vertical_line34 = view.findViewById(R.id.vertical_line34);
		pvh.vertical_line45 = view.findViewById(R.id.vertical_line45);
		pvh.vertical_line56 = view.findViewById(R.id.vertical_line56);
		
		pvh.line_status = view.findViewById(R.id.line_status);
		
		// The card gets a rounded background and is added to the content area that the base holder
		// provides.
		pvh.mContentView.setBackgroundResource(R.drawable.shape_corner_bg);
		pvh.mContentView.addView(view);
	}
	
	/**
	 * Holds the card's views after onSetViewHolder has looked them up. The fields are public so
	 * the provider can read and write them directly, and they stay null until that lookup runs.
	 */
	protected static class EnhanceMsgViewHolder extends CommonViewHolder {
		public TextView descView;
		public TextView titleView;		
		public ImageView imageView;	
		public LinearLayout formLayout;
		public LinearLayout row_1;
		public TextView row_1_key;
		public TextView row_1_value;
		public LinearLayout row_2;
		public TextView row_2_key;
		public TextView row_2_value;
		public LinearLayout row_3;
		public TextView row_3_key;
		public TextView row_3_value;
		public LinearLayout row_4;
		public TextView row_4_key;
		public TextView row_4_value;
		/**
		 * Shown by the form switch only when there are five or more items. It has no key or value
		 * fields of its own.
		 */
		public LinearLayout row_5;
		/**
		 * The status label at the bottom, paired with line_status.
		 */
		public TextView custom_bottom_lable;
		
		/**
		 * The divider shown together with detail_info when the message has an Android URL.
		 */
		public View gray_line;
		public RelativeLayout detail_info;
		
		//==================buttons=======================================================
		public LinearLayout horizontal_btns;
		/**
		 * Shown instead of the horizontal row when extra string 5 is "1".
		 */
		public LinearLayout vertical_btns;
		
		public Button horizontal_btn1;
		public Button horizontal_btn2;
		public Button horizontal_btn3;
		public Button horizontal_btn4;
		
		public Button vertical_btn1;
		public Button vertical_btn2;
		public Button vertical_btn3;
		public Button vertical_btn4;
		public Button vertical_btn5;
		public Button vertical_btn6;
		
		/**
		 * The divider above the horizontal buttons, found by id horizontal_line.
		 */
		public View line;
		
		
		
		/**
		 * Separators between adjacent horizontal buttons. Each one is shown only when the buttons
		 * on both sides of it are visible.
		 */
		public View horizontal_line12;
		public View horizontal_line23;
		public View horizontal_line34;
		
		/**
		 * Separators between adjacent vertical buttons, following the same rule as the horizontal
		 * ones.
		 */
		public View vertical_line12;
		public View vertical_line23;
		public View vertical_line34;
		public View vertical_line45;
		public View vertical_line56;
		
		//line
		public View line_status;
		
	}
	
}
