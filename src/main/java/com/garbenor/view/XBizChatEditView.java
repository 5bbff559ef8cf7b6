/*
 * Adds a service-menu bar to the chat input view: depending on incoming events, the bottom area
 * shows either the text editor or a row of menu buttons, and a switch button toggles between them.
 * Menu definitions arrive on the shared event bus in two ways. An XML string (BIZ_DownloadMeun) is
 * parsed by getMeunSetup into meunMsg and drawn by updataMeunView. A ServiceMenuMsg object
 * (Service_DownloadMeun or Service_UpdateMeun) is drawn by updataServiceMeunView. A button with
 * children opens a popup through menu_press or service_menu_press, tracked in mainMenu by the
 * anchor view id; other taps push events such as START_WEBVIEW, MENU_EVENT_GETTOKEN or
 * MENU_EVENT_CLICK, and onEventRunEnd fills URL placeholders and forwards location results.
 * setView must run first, because it creates the views the handlers touch and registers the
 * listeners that removeXBizListener later removes.
 */
package com.garbenor.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.gocom.zhixuntong.R;
import com.garbenor.base.utils.CharactorUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.POIAroundSearchActivity;
import com.garbenor.gocom.activity.lightapp_center.LocationDialog;
import com.garbenor.gocom.improtocol.ChildrenMenuMsg;
import com.garbenor.gocom.improtocol.MainMeunMSG;
import com.garbenor.gocom.improtocol.MeunMsg;
import com.garbenor.gocom.improtocol.ServiceChildrenMenu;
import com.garbenor.gocom.improtocol.ServiceMainMenu;
import com.garbenor.gocom.improtocol.ServiceMenuMsg;
import com.garbenor.utils.SystemUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XBizChatEditView extends XChatEditView implements EventManager.OnEventListener {
	
	/**
	 * Static, so the one value is shared by every instance of this view.
	 */
	public static boolean mXBizCover = false;
	ImageButton btnmeunSwitch;
	LinearLayout meunview;
	LinearLayout editview;
	/**
	 * Holds the menus parsed from XML; getMeunSetup only appends to it, so every BIZ_DownloadMeun
	 * adds its main buttons to those already here.
	 */
	MeunMsg meunMsg = new MeunMsg();
	HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();
	/**
	 * True after an XML menu load and false after a service menu load; creatMainMeunItem reads it
	 * to decide whether items get extra vertical padding.
	 */
	boolean flag = false;
	/**
	 * Country code ("CN", "TW", "EN" are the values compared later) taken from preferences at
	 * construction, falling back to the device locale's country.
	 */
	String language;
	/**
	 * Id that came with the last service menu, sent along with most events pushed from menu taps.
	 */
	String appId;
	
	public XBizChatEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Kept because the menu builders inflate layouts, read system services and start
		// activities through this context; service_menu_press and menu_press also cast it to
		// Activity.
		this.context=context;
		// Read only here, so a language change made after the view is built does not change which
		// label attribute is shown.
		language = (String) SharedPreferenceManager.getSPValue("language_encrypt", "language", Locale.getDefault().getCountry());//获取之前设置的语言
		
	}
	
	public XBizChatEditView(Context context) {
		super(context);
		this.context = context;
		language = (String) SharedPreferenceManager.getSPValue("language_encrypt", "language", Locale.getDefault().getCountry());//获取之前设置的语言
	}
	
	/**
	 * Inflates the layout into the inherited v field and looks up the switch, the menu row and the
	 * editor row. It then registers this view for every event code that onEventRunEnd handles.
	 * Call it before any of those events can arrive, since the handlers use these fields.
	 */
	public void setView() {
		v = LayoutInflater.from(getContext()).inflate(R.layout.bizchatedit, null);
		btnmeunSwitch = (ImageButton)v.findViewById(R.id.btnmeunSwitch);
		meunview = (LinearLayout)v.findViewById(R.id.meunview);
		editview = (LinearLayout)v.findViewById(R.id.editview);
		// Taps reach this class's onClick, which passes other views on to the superclass before
		// checking for the switch.
		btnmeunSwitch.setOnClickListener(this);
		AndroidEventManager.getInstance().addEventListener(EventCode.BIZ_DownloadMeun, this,true);
		AndroidEventManager.getInstance().addEventListener(EventCode.Service_DownloadMeun, this,true);
		AndroidEventManager.getInstance().addEventListener(EventCode.Service_UpdateMeun, this,true);
		AndroidEventManager.getInstance().addEventListener(EventCode.MENU_EVENT_CLICK, this,true);
		AndroidEventManager.getInstance().addEventListener(EventCode.MENU_EVENT_URL, this,true);
		AndroidEventManager.getInstance().addEventListener(EventCode.MENU_EVENT_VIEW, this,true);
		AndroidEventManager.getInstance().addEventListener(EventCode.MENU_EVENT_PHOTO, this,true);
		AndroidEventManager.getInstance().addEventListener(EventCode.MENU_EVENT_GETTOKEN, this,true);
		AndroidEventManager.getInstance().addEventListener(EventCode.MENU_EVENT_LOCATION_CURRENT, this,true);
		AndroidEventManager.getInstance().addEventListener(EventCode.SEND_MY_LOCATION, this,true);
		AndroidEventManager.getInstance().addEventListener(EventCode.LOCATIONRESULT, this,true);
		AndroidEventManager.getInstance().addEventListener(EventCode.GETLOCATION, this,true);
		AndroidEventManager.getInstance().addEventListener(EventCode.CHNNEL_INIT, this,true);
	}
	
	@Override
	public void setCoverAction() {
		super.setCoverAction();
		pagerAdapter.setPageCount(nPageCountDefault);
		pagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Removes this view's normal and one-time registrations for each code that setView registered,
	 * so the shared event manager no longer calls back into this instance.
	 */
	public void removeXBizListener(){
		AndroidEventManager.getInstance().removeEventListener(EventCode.BIZ_DownloadMeun, this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.Service_DownloadMeun, this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.Service_UpdateMeun, this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.MENU_EVENT_CLICK, this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.MENU_EVENT_URL, this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.MENU_EVENT_VIEW, this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.MENU_EVENT_PHOTO, this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.MENU_EVENT_GETTOKEN, this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.MENU_EVENT_LOCATION_CURRENT, this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.SEND_MY_LOCATION, this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.LOCATIONRESULT, this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.GETLOCATION, this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.MENU_EVENT_GETTOKEN, this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.SEND_MY_LOCATION, this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.LOCATIONRESULT, this);
		
		AndroidEventManager.getInstance().removeEventListener(EventCode.CHNNEL_INIT, this);
		AndroidEventManager.getInstance().removeListenerUserOnce(EventCode.BIZ_DownloadMeun, this);
		AndroidEventManager.getInstance().removeListenerUserOnce(EventCode.Service_DownloadMeun, this);
		AndroidEventManager.getInstance().removeListenerUserOnce(EventCode.Service_UpdateMeun, this);
		AndroidEventManager.getInstance().removeListenerUserOnce(EventCode.MENU_EVENT_CLICK, this);
		AndroidEventManager.getInstance().removeListenerUserOnce(EventCode.MENU_EVENT_URL, this);
		AndroidEventManager.getInstance().removeListenerUserOnce(EventCode.MENU_EVENT_VIEW, this);
		AndroidEventManager.getInstance().removeListenerUserOnce(EventCode.MENU_EVENT_PHOTO, this);
		AndroidEventManager.getInstance().removeListenerUserOnce(EventCode.MENU_EVENT_GETTOKEN, this);
		AndroidEventManager.getInstance().removeListenerUserOnce(EventCode.MENU_EVENT_LOCATION_CURRENT, this);
		AndroidEventManager.getInstance().removeListenerUserOnce(EventCode.SEND_MY_LOCATION, this);
		AndroidEventManager.getInstance().removeListenerUserOnce(EventCode.LOCATIONRESULT, this);
		AndroidEventManager.getInstance().removeListenerUserOnce(EventCode.GETLOCATION, this);
		AndroidEventManager.getInstance().removeListenerUserOnce(EventCode.MENU_EVENT_GETTOKEN, this);
		AndroidEventManager.getInstance().removeListenerUserOnce(EventCode.SEND_MY_LOCATION, this);
		AndroidEventManager.getInstance().removeListenerUserOnce(EventCode.LOCATIONRESULT, this);
	}

	/**
	 * The switch flips between editor and menu. While the menu is showing, the button shows the
	 * keyboard icon, and while the editor is showing it shows the "more" icon.
	 */
	public void onClick(View v) {
		super.onClick(v);
		if (v == btnmeunSwitch) {
			if (editview.getVisibility() == View.VISIBLE) {
				btnmeunSwitch.setBackgroundResource(R.drawable.tab_keyboard);
				editview.setVisibility(View.GONE);
				meunview.setVisibility(View.VISIBLE);
			}else {
				btnmeunSwitch.setBackgroundResource(R.drawable.tab_btn_more);
				editview.setVisibility(View.VISIBLE);
				meunview.setVisibility(View.GONE);
			}
			// Hiding the soft keyboard and every pull-up panel keeps them from covering the menu
			// row or the editor that just appeared.
			hideInputMethod();
			hideAllPullUpView(true);
		}
	}

	/**
	 * Central handler for every registered code, chosen by event code. The three codes added at
	 * the top are re-registered on every callback, before any branch runs.
	 */
	public void onEventRunEnd(Event event) {
		AndroidEventManager.getInstance().addEventListener(EventCode.MENU_EVENT_GETTOKEN, this,true);
		AndroidEventManager.getInstance().addEventListener(EventCode.SEND_MY_LOCATION, this,true);
		AndroidEventManager.getInstance().addEventListener(EventCode.LOCATIONRESULT, this,true);
		if (event.getEventCode() == EventCode.BIZ_DownloadMeun){
			try {
				// Return param 0 is the menu XML. flag is set to true before drawing, so
				// creatMainMeunItem pads every item built in this pass. An XML parse or read error
				// skips the drawing and only prints the stack trace.
				getMeunSetup((String) event.getReturnParamAtIndex(0));
				flag = true;
				updataMeunView();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (event.getEventCode() == EventCode.MENU_EVENT_GETTOKEN) {
			// The isHaveBeenRun check plus setHaveBeenRun below make each token event act once,
			// even though the same Event object may reach more than one listener.
			if (event.isSuccess() && !event.isHaveBeenRun()) {
				// Return values come back as token, title, url, type. The menu-tap code pushes the
				// request as appId, title, url, type, with an empty title and type for leaf URL
				// items.
				String gettoken = (String) event.getReturnParamAtIndex(0);
				String title = (String) event.getReturnParamAtIndex(1);
				String url = (String) event.getReturnParamAtIndex(2);
				String type = (String) event.getReturnParamAtIndex(3);
				String smartId = CharactorUtils.compositeSmartIdForUrlEncode();
				// For "viewclick", both placeholders are replaced and the URL opens in a web view
				// with the given title. For example, a/b?t=%token% with token abc becomes
				// a/b?t=abc.
				if ("viewclick".equals(type)) {
					if (url.contains("%token%")) {
						try {
							url = url.replace("%token%", gettoken);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (url.contains("%smartid%")) {
						try {
							url = url.replace("%smartid%", smartId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					AndroidEventManager.getInstance().pushEvent(EventCode.START_WEBVIEW, title, url);
				}else if ("infoclick".equals(type)) {
					
				}else {
					if (url.contains("%smartid%")) {
						try {
							url = url.replace("%smartid%", smartId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (url.contains("%token%") && gettoken != null) {
						url = url.replace("%token%", gettoken);
					}
					
					// MENU_EVENT_VIEW gets the URL with the token added as a query parameter,
					// joined with & when a query already exists. For example, p?x=1 becomes
					// p?x=1&token=abc and p becomes p?token=abc. START_WEBVIEW below gets the URL
					// without that extra parameter and with an empty title.
					if (url.contains("?")) {
						AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_VIEW, type, url + "&" + "token=" + gettoken, appId);
					}else {
						AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_VIEW, type, url + "?" + "token=" + gettoken, appId);
					}
					
					
					AndroidEventManager.getInstance().pushEvent(EventCode.START_WEBVIEW,	"", url);
				}
				
				// Marked only inside the success branch, so a failed token event is not marked
				// here.
				event.setHaveBeenRun(true);
			}
		} else if (event.getEventCode() == EventCode.Service_DownloadMeun) {
			// On success, an empty main-menu list hides the menu row. Otherwise the switch and
			// menu are shown and the editor is hidden, so the chat opens in menu mode.
			if (event.isSuccess()) {
				try {
					ServiceMenuMsg serviceMeun = (ServiceMenuMsg) event.getReturnParamAtIndex(0);
					if (serviceMeun.getServiceMainMeunMsgs().size() <= 0) {
						meunview.setVisibility(View.GONE);
					}else {
						btnmeunSwitch.setVisibility(View.VISIBLE);
						editview.setVisibility(View.GONE);
						meunview.setVisibility(View.VISIBLE);
					}
					// Stored in the field before drawing, because the click listeners built by
					// updataServiceMeunView and the token pushes from XML items read appId.
					appId = (String) event.getReturnParamAtIndex(1);
					// Service menu items are built without the extra padding that XML menus get.
					flag = false;
					updataServiceMeunView(serviceMeun, appId);
					// CHNNEL_INIT is pushed on both the success path and the failure path, after
					// the menu state is settled.
					AndroidEventManager.getInstance().pushEvent(EventCode.CHNNEL_INIT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				// On failure, the chat falls back to the plain editor and the switch is hidden, so
				// the user cannot reach an empty menu.
				btnmeunSwitch.setVisibility(View.GONE);
				editview.setVisibility(View.VISIBLE);
				meunview.setVisibility(View.GONE);
				AndroidEventManager.getInstance().pushEvent(EventCode.CHNNEL_INIT);
			}
			
		} else if (event.getEventCode() == EventCode.Service_UpdateMeun) {
			try {
				ServiceMenuMsg serviceMeun = (ServiceMenuMsg) event.getReturnParamAtIndex(0);
				appId = (String) event.getReturnParamAtIndex(1);
				flag = false;
				// Update clears the old buttons before drawing the new ones. The download path
				// above does not clear first.
				meunview.removeAllViews();
				updataServiceMeunView(serviceMeun, appId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (event.getEventCode() == EventCode.SEND_MY_LOCATION) {
			// Params are the chosen place, appId, type and key, which match the extras that the
			// location_select branch puts on the search intent. The place's snippet is sent as the
			// address.
			PoiItem poiItem= (PoiItem) event.getParamAtIndex(0);
			Double latitude = poiItem.getLatLonPoint().getLatitude();
			Double longitude = poiItem.getLatLonPoint().getLongitude();
			String address = poiItem.getSnippet();
			// This local appId hides the field for the rest of the branch; the value forwarded is
			// the one carried by the event.
			String appId = (String) event.getParamAtIndex(1);
			String type = (String) event.getParamAtIndex(2);
			String key = (String) event.getParamAtIndex(3);
			if (!event.isHaveBeenRun()) {
				// Forwarded as MENU_EVENT_LOCATION_CURRENT with the fixed string "1.0" passed
				// through unchanged, then marked run so only one listener forwards it.
				AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_LOCATION_CURRENT, type, key, appId, latitude, longitude, "1.0", address);
				event.setHaveBeenRun(true);
			}
		} else if (event.getEventCode() == EventCode.LOCATIONRESULT) {
			// Param 1 is the GETLOCATION event built in a location_current tap. Its params were
			// stored in the order appId, type, key, which is why they are read back here in that
			// order.
			LatLng latLng = (LatLng) event.getParamAtIndex(0);
			Event getInfoEvent = (Event) event.getParamAtIndex(1);
			String appId = (String) getInfoEvent.getParamAtIndex(0);
			String type = (String) getInfoEvent.getParamAtIndex(1);
			String key_ = (String) getInfoEvent.getParamAtIndex(2);
			if (!event.isHaveBeenRun()) {
				// A result of exactly 0,0 is skipped and the event is left unmarked. For example,
				// 0.0,0.0 sends nothing, while 0.0,113.2 is forwarded with an empty address.
				if (latLng.latitude != 0 || latLng.longitude != 0) {
					AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_LOCATION_CURRENT, type, key_, appId, latLng.latitude, latLng.longitude, "1.0", "");
					event.setHaveBeenRun(true);
				}
			}
		} 
	}
	
	Context context;
	/**
	 * Maps an anchor button's view id to the popup open under it. A present key means the next tap
	 * on that button closes the popup instead of opening another. ConcurrentHashMap allows no null
	 * keys or values.
	 */
	Map<Integer, PopupWindow> mainMenu = new ConcurrentHashMap<Integer, PopupWindow>();
	/**
	 * Adds one button per parsed main menu, labelled with zh_value, ct_value or en_value depending
	 * on language. For any other language code, nothing is added. children_num "0" marks a leaf
	 * that opens a URL; any other value opens the child popup.
	 */
	private void updataMeunView(){
		for (final MainMeunMSG mainMeunMSG : meunMsg.getMainMeunMsgs()) {
			if (language.equals("CN")) {
				RelativeLayout meunItem;
				if (mainMeunMSG.mAttris.getAttributeValue("children_num").equals("0")) {
					meunItem = creatMainMeunItem(mainMeunMSG.mAttris.getAttributeValue("zh_value"), false);
				}else {
					meunItem = creatMainMeunItem(mainMeunMSG.mAttris.getAttributeValue("zh_value"), true);
				}
				meunItem.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						if (mainMeunMSG.mAttris.getAttributeValue("children_num").equals("0")) {
							final String url = mainMeunMSG.mAttris.getAttributeValue("url");
							// A URL holding a placeholder is sent for a token with an empty title
							// and type, so onEventRunEnd handles it in its general branch. A URL
							// without placeholders opens directly with the item's label as title.
							if (url.contains("%token%") || url.contains("%smartid%")) {
								AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_GETTOKEN, appId, "", url, "");
							}else {
								AndroidEventManager.getInstance().pushEvent(EventCode.START_WEBVIEW,	mainMeunMSG.mAttris.getAttributeValue("zh_value"), url);
							}
						}else {
							menu_press(mainMeunMSG.mAttris.getAttributeValue("zh_value"), v, mainMeunMSG);
						}
					}
				});
				// Width 0 with weight 1 splits the row equally; for example, three buttons each
				// get one third of meunview's width.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
				meunview.addView(meunItem, params);
			}else if (language.equals("TW")) {
				RelativeLayout meunItem;
				if (mainMeunMSG.mAttris.getAttributeValue("children_num").equals("0")) {
					meunItem = creatMainMeunItem(mainMeunMSG.mAttris.getAttributeValue("ct_value"), false);
				}else {
					meunItem = creatMainMeunItem(mainMeunMSG.mAttris.getAttributeValue("ct_value"), true);
				}
				meunItem.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						if (mainMeunMSG.mAttris.getAttributeValue("children_num").equals("0")) {
							final String url = mainMeunMSG.mAttris.getAttributeValue("url");
							if (url.contains("%token%") || url.contains("%smartid%")) {
								AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_GETTOKEN, appId, "", url, "");
							}else {
								AndroidEventManager.getInstance().pushEvent(EventCode.START_WEBVIEW,	mainMeunMSG.mAttris.getAttributeValue("ct_value"), url);
							}
						}else {
							menu_press(mainMeunMSG.mAttris.getAttributeValue("ct_value"), v, mainMeunMSG);
						}
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
				meunview.addView(meunItem, params);
			}else if (language.equals("EN")) {
				RelativeLayout meunItem;
				if (mainMeunMSG.mAttris.getAttributeValue("children_num").equals("0")) {
					meunItem = creatMainMeunItem(mainMeunMSG.mAttris.getAttributeValue("en_value"), false);
				}else {
					meunItem = creatMainMeunItem(mainMeunMSG.mAttris.getAttributeValue("en_value"), true);
				}
				meunItem.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						if (mainMeunMSG.mAttris.getAttributeValue("children_num").equals("0")) {
							final String url = mainMeunMSG.mAttris.getAttributeValue("url");
							if (url.contains("%token%") || url.contains("%smartid%")) {
								AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_GETTOKEN, appId, "", url, "");
							}else {
								AndroidEventManager.getInstance().pushEvent(EventCode.START_WEBVIEW,	mainMeunMSG.mAttris.getAttributeValue("en_value"), url);
							}
						}else {
							menu_press(mainMeunMSG.mAttris.getAttributeValue("en_value"), v, mainMeunMSG);
						}
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
				meunview.addView(meunItem, params);
			}
		}
	}
	/**
	 * The Boolean parameter hides the field of the same name, so inside this method flag means
	 * "has children" and shows the arrow icon. this.flag is the field set by the menu-load
	 * handlers.
	 */
	private RelativeLayout creatMainMeunItem(String meunText, Boolean flag){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout meunItem = (RelativeLayout) inflater.inflate(R.layout.item_main_meun, null);
		TextView tv = (TextView) meunItem.findViewById(R.id.tv);
		ImageView iv = (ImageView) meunItem.findViewById(R.id.iv_service);
		if (flag) {
			iv.setVisibility(View.VISIBLE);
		}else {
			iv.setVisibility(View.GONE);
		}
		
		if (this.flag) {
			// The padding is 30 pixels above and below the label; setPadding takes raw pixels, so
			// the visible size changes with screen density.
			tv.setPadding(0, 30, 0, 30);
		}
		tv.setText(meunText);
		return meunItem;	
	}
	
	/**
	 * Builds one equal-width button per service main menu. A button whose child list is non-empty
	 * shows the arrow and opens a popup. Any other button acts on its type attribute, which is
	 * read once here and captured by the listener.
	 */
	private void updataServiceMeunView(final ServiceMenuMsg serviceMeun, final String appId){
		for (final ServiceMainMenu serviceMainMeunMSG : serviceMeun.getServiceMainMeunMsgs()) {
			RelativeLayout serviceMeunItem;
			if (serviceMainMeunMSG.getServiceChildrenMeunMsgs() != null && serviceMainMeunMSG.getServiceChildrenMeunMsgs().size() > 0) {
				serviceMeunItem = creatMainMeunItem(serviceMainMeunMSG.mAttris.getAttributeValue("name"), true);
			}else {
				serviceMeunItem = creatMainMeunItem(serviceMainMeunMSG.mAttris.getAttributeValue("name"), false);
			}
			
			final String type = serviceMainMeunMSG.mAttris.getAttributeValue("type"); 
			final String url =  serviceMainMeunMSG.mAttris.getAttributeValue("url");
			
			serviceMeunItem.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if (serviceMainMeunMSG.getServiceChildrenMeunMsgs() != null && serviceMainMeunMSG.getServiceChildrenMeunMsgs().size() > 0) {
						service_menu_press(serviceMainMeunMSG.mAttris.getAttributeValue("name"), v, serviceMainMeunMSG, appId);
					}else {
						// The type decides the action. "click" sends type and key; "url_direct"
						// and "view" need a URL; the three pic types request a photo; the two
						// location types ask for a place. A type that matches none of these does
						// nothing.
						if ("click".equals(type)) {
							AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_CLICK, serviceMainMeunMSG.mAttris.getAttributeValue("type"), serviceMainMeunMSG.mAttris.getAttributeValue("key"), appId);
						}else if ("url_direct".equals(type) && url != null) {
							if (url.contains("%token%") || url.contains("%smartid%")) {
								AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_GETTOKEN, appId, "", url, "");
							}else {
								AndroidEventManager.getInstance().pushEvent(EventCode.START_WEBVIEW, serviceMainMeunMSG.mAttris.getAttributeValue("name"), url);
							}
							// url_direct always pushes MENU_EVENT_URL with the raw URL, besides
							// opening it either directly or through the token request.
							AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_URL, serviceMainMeunMSG.mAttris.getAttributeValue("type"), url, appId);
						}else if ("view".equals(type) && url != null) {
							// "view" always goes through the token request with its name and type,
							// so onEventRunEnd's general branch appends the token even when the
							// URL has no placeholder.
							AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_GETTOKEN, appId, serviceMainMeunMSG.mAttris.getAttributeValue("name"), url, serviceMainMeunMSG.mAttris.getAttributeValue("type"));
						}else if ("pic_sysphoto".equals(type) || "pic_gocom".equals(type) || "pic_sysphoto_or_album".equals(type)) {
							AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_PHOTO, appId, serviceMainMeunMSG.mAttris.getAttributeValue("type"), serviceMainMeunMSG.mAttris.getAttributeValue("key"));
						}else if ("location_select".equals(type)) {
							// Opens the place search screen; the appid, type and key extras are
							// what SEND_MY_LOCATION later receives as params 1 to 3.
							Intent intent = new Intent(context, POIAroundSearchActivity.class);
							intent.putExtra("appid", appId);
							intent.putExtra("type", serviceMainMeunMSG.mAttris.getAttributeValue("type"));
							intent.putExtra("key", serviceMainMeunMSG.mAttris.getAttributeValue("key"));
							context.startActivity(intent);
						}else if ("location_current".equals(type)) {
							Object[] keys = new Object[3];
							keys[0] = appId;
							keys[1] = serviceMainMeunMSG.mAttris.getAttributeValue("type");
							keys[2] = serviceMainMeunMSG.mAttris.getAttributeValue("key");
							// The GETLOCATION event is not pushed here. It is handed to
							// LocationDialog and comes back as param 1 of LOCATIONRESULT, carrying
							// appId, type and key.
							Event getLocation = new Event(EventCode.GETLOCATION, keys);

							LocationDialog dialog = new LocationDialog(context, R.style.location_dialog_style, getLocation);
							Window dialogWindow = dialog.getWindow();
							// The dialog sits at the bottom without dimming the chat behind it,
							// lifted 55 dp, converted to pixels with the application context.
							dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
							dialogWindow.setGravity(Gravity.BOTTOM);
							WindowManager.LayoutParams lp = dialogWindow.getAttributes();
							lp.x = 0;
							lp.y = SystemUtils.dipToPixel(GCApplication.getApp().getApplicationContext(), 55);
							dialogWindow.setAttributes(lp);
							dialog.show();
						}
					}
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			meunview.addView(serviceMeunItem, params);
		}
	}
	
	/**
	 * Builds a vertical list of the service menu's children and shows it as a dropdown under the
	 * tapped button v. A second tap on the same button closes it. Each child tap first closes the
	 * popup and then runs the same type dispatch as a leaf main button.
	 */
	public void service_menu_press(String title, final View v, final ServiceMainMenu serviceMainMeunMSG, final String appId){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_chilren_meun, null);
		WindowManager wm = ((Activity) context).getWindowManager();
		int height = wm.getDefaultDisplay().getHeight();
		for (final ServiceChildrenMenu serviceChildrenMenuMsg : serviceMainMeunMSG.getServiceChildrenMeunMsgs()) {
			// Each child row is inflated fresh and added in list order, so rows appear in the same
			// order as getServiceChildrenMeunMsgs.
			LinearLayout layout_meun = (LinearLayout) inflater.inflate(R.layout.item_chilren_meun, null);
			TextView tv = (TextView) layout_meun.findViewById(R.id.chilren_tv);
			tv.setText(serviceChildrenMenuMsg.mAttris.getAttributeValue("name"));
			FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, 1);
			layout.addView(layout_meun, parms);
			final String type = serviceChildrenMenuMsg.mAttris.getAttributeValue("type"); 
			final String url =  serviceChildrenMenuMsg.mAttris.getAttributeValue("url");
			layout_meun.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View view) {
					// close the popup opened from the main menu button
					if (mainMenu.containsKey(v.getId())) {
						mainMenu.get(v.getId()).dismiss();
						mainMenu.remove(v.getId());
					}
					
					// The same branches as the main-button dispatch in updataServiceMeunView, here
					// using the child's own type, url, name and key.
					if ("click".equals(type)) {
						AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_CLICK, serviceChildrenMenuMsg.mAttris.getAttributeValue("type"), serviceChildrenMenuMsg.mAttris.getAttributeValue("key"), appId);
					}else if ("url_direct".equals(type) && url != null) {
						if (url.contains("%token%") || url.contains("%smartid%")) {
							AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_GETTOKEN, appId, "", url, "");
						}else {
							AndroidEventManager.getInstance().pushEvent(EventCode.START_WEBVIEW, serviceChildrenMenuMsg.mAttris.getAttributeValue("name"), url);
						}
						AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_URL, serviceChildrenMenuMsg.mAttris.getAttributeValue("type"), url, appId);
					}else if ("view".equals(type) && url != null) {
						AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_GETTOKEN, appId, serviceChildrenMenuMsg.mAttris.getAttributeValue("name"), url, serviceChildrenMenuMsg.mAttris.getAttributeValue("type"));
					}else if ("pic_sysphoto".equals(type) || "pic_gocom".equals(type) || "pic_sysphoto_or_album".equals(type)) {
						AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_PHOTO, appId, serviceChildrenMenuMsg.mAttris.getAttributeValue("type"), serviceChildrenMenuMsg.mAttris.getAttributeValue("key"));
					}else if ("location_select".equals(type)) {
						Intent intent = new Intent(context, POIAroundSearchActivity.class);
						intent.putExtra("appid", appId);
						intent.putExtra("type", serviceChildrenMenuMsg.mAttris.getAttributeValue("type"));
						intent.putExtra("key", serviceChildrenMenuMsg.mAttris.getAttributeValue("key"));
						context.startActivity(intent);
					}else if ("location_current".equals(type)) {
						Object[] keys = new Object[3];
						keys[0] = appId;
						keys[1] = serviceChildrenMenuMsg.mAttris.getAttributeValue("type");
						keys[2] = serviceChildrenMenuMsg.mAttris.getAttributeValue("key");
						
						Event getLocation = new Event(EventCode.GETLOCATION, keys);

						LocationDialog dialog = new LocationDialog(context, R.style.location_dialog_style, getLocation);
						Window dialogWindow = dialog.getWindow();
						dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						dialogWindow.setGravity(Gravity.BOTTOM);
						WindowManager.LayoutParams lp = dialogWindow.getAttributes();
						lp.x = 0;
						lp.y = SystemUtils.dipToPixel(GCApplication.getApp().getApplicationContext(), 55);
						dialogWindow.setAttributes(lp);
						dialog.show();
					}
				}
			});
		}
		// Measuring with UNSPECIFIED specs gives the popup's natural size before it is shown. That
		// size is needed to center it under the anchor.
		layout.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int w = layout.getMeasuredWidth();
		// Centers the popup on the anchor. For example, anchor width 300 and popup width 200 give
		// xOff 50; a 400-wide popup gives -50, shifting it left past the anchor's edge.
		int xOff = (v.getWidth() - w) / 2;
		int yOff = 3;
		// Acts as a toggle keyed by the anchor's id: if a popup is recorded for it, that popup is
		// closed and forgotten and no new one is built.
		if (mainMenu.containsKey(v.getId())) {
			mainMenu.get(v.getId()).dismiss();
			mainMenu.remove(v.getId());
		}else{
			MenuPopWindow menu = new MenuPopWindow();
			menu.setContentView(layout);
			menu.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
    		menu.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
    		menu.setOutsideTouchable(true);
    		menu.update();
    		//解决弹出框背景问题
    		menu.setBackgroundDrawable(new BitmapDrawable());
    		// From API 24 on, the vertical offset is the popup's measured height; on earlier
    		// versions it is a fixed 3 pixels below the anchor.
    		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
    			menu.showAsDropDown(v, xOff, layout.getMeasuredHeight());
			}else {
				menu.showAsDropDown(v, xOff, yOff);
			}
    		// Recording the popup lets the next tap on the same anchor, or a child tap, close it.
    		mainMenu.put(v.getId(), menu);
		}
	}
	
	/**
	 * The XML-menu counterpart of service_menu_press: it lists the main menu's children and
	 * toggles a dropdown under v. Child labels use zh_value for "CN", ct_value for "TW" and
	 * en_value for any other language, so this method falls back to English where updataMeunView
	 * adds nothing.
	 */
	public void menu_press(String title, final View v, final MainMeunMSG mainMeunMSG){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_chilren_meun, null);
		WindowManager wm = ((Activity) context).getWindowManager();
		int height = wm.getDefaultDisplay().getHeight();
		
		for (final ChildrenMenuMsg childrenMenuMsg : mainMeunMSG.getChildrenMeunMsgs()) {
			if (language.equals("CN")) {
				LinearLayout layout_meun = (LinearLayout) inflater.inflate(R.layout.item_chilren_meun, null);
				TextView tv = (TextView) layout_meun.findViewById(R.id.chilren_tv);
				tv.setText(childrenMenuMsg.mAttris.getAttributeValue("zh_value"));
				FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, 1);
				layout.addView(layout_meun, parms);
				layout_meun.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// The URL is read at tap time, and a placeholder routes it through the
						// token request with empty title and type, the same as a leaf main button.
						final String url =  childrenMenuMsg.mAttris.getAttributeValue("url");
						if (url.contains("%token%") || url.contains("%smartid%")) {
							AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_GETTOKEN, appId, "", url, "");
						}else {
							AndroidEventManager.getInstance().pushEvent(EventCode.START_WEBVIEW, childrenMenuMsg.mAttris.getAttributeValue("zh_value"), url);
						}
					}
				});
			}else if (language.equals("TW")) {
				LinearLayout layout_meun = (LinearLayout) inflater.inflate(R.layout.item_chilren_meun, null);
				TextView tv = (TextView) layout_meun.findViewById(R.id.chilren_tv);
				tv.setText(childrenMenuMsg.mAttris.getAttributeValue("ct_value"));
				FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, 1);
				layout.addView(layout_meun, parms);
				layout_meun.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						final String url =  childrenMenuMsg.mAttris.getAttributeValue("url");
						if (url.contains("%token%") || url.contains("%smartid%")) {
							AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_GETTOKEN, appId, "", url, "");
						}else {
							AndroidEventManager.getInstance().pushEvent(EventCode.START_WEBVIEW, childrenMenuMsg.mAttris.getAttributeValue("ct_value"), url);
						}
					}
				});
			}else {
				LinearLayout layout_meun = (LinearLayout) inflater.inflate(R.layout.item_chilren_meun, null);
				TextView tv = (TextView) layout_meun.findViewById(R.id.chilren_tv);
				tv.setText(childrenMenuMsg.mAttris.getAttributeValue("en_value"));
				FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, 1);
				layout.addView(layout_meun, parms);
				layout_meun.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						final String url =  childrenMenuMsg.mAttris.getAttributeValue("url");
						if (url.contains("%token%") || url.contains("%smartid%")) {
							AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_GETTOKEN, appId, "", url, "");
						}else {
							AndroidEventManager.getInstance().pushEvent(EventCode.START_WEBVIEW, childrenMenuMsg.mAttris.getAttributeValue("en_value"), url);
						}
					}
				});
			}
		}
		
		layout.measure(View.MeasureSpec.makeMeasureSpec(0,
        		View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
        		.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = layout.getMeasuredWidth();
        int xOff = (v.getWidth() - w) / 2;
        int yOff = 3;
        // Same toggle as in service_menu_press, but the popup is a plain PopupWindow and always
        // uses the fixed 3-pixel vertical offset.
        if (mainMenu.containsKey(v.getId())) {
        	mainMenu.get(v.getId()).dismiss();
        	mainMenu.remove(v.getId());
		}else{
			PopupWindow menu = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
			menu.setOutsideTouchable(true);
			menu.update();
			menu.setBackgroundDrawable(new BitmapDrawable());
			menu.showAsDropDown(v, xOff, yOff);
			mainMenu.put(v.getId(), menu);
		}
	}
	
	/**
	 * Pull-parses the menu XML into meunMsg. A main_menu_button start tag begins a new main item,
	 * each children_menu_button is attached to the current main item, and the main item is
	 * appended when its end tag arrives. A null or empty string returns without touching meunMsg.
	 * Attributes that are missing or empty are not stored.
	 */
	private void getMeunSetup(String xml) throws XmlPullParserException, IOException{
		if (TextUtils.isEmpty(xml))
			return;
		MainMeunMSG mainMeunMSG = null;
		XmlPullParser parser = Xml.newPullParser();
		InputStream input = new ByteArrayInputStream(xml.getBytes());
		parser.setInput(input, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != parser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("menustrip")) {
					// The bizId of the menustrip element is stored on the shared meunMsg, not on
					// any single button.
					if (!TextUtils.isEmpty(parser.getAttributeValue(null, "bizId")))
						meunMsg.mAttris.addAttribute("bizId", parser.getAttributeValue(null, "bizId"));
				}else if (parser.getName().equals("main_menu_button")) {
					// Replacing mainMeunMSG here means children that follow belong to this button
					// until the next main_menu_button starts.
					mainMeunMSG = new MainMeunMSG();
					if (!TextUtils.isEmpty(parser.getAttributeValue(null, "name")))
						mainMeunMSG.mAttris.addAttribute("name", parser.getAttributeValue(null, "name"));
					if (!TextUtils.isEmpty(parser.getAttributeValue(null, "zh_value")))
						mainMeunMSG.mAttris.addAttribute("zh_value", parser.getAttributeValue(null, "zh_value"));
					if (!TextUtils.isEmpty(parser.getAttributeValue(null, "en_value")))
						mainMeunMSG.mAttris.addAttribute("en_value", parser.getAttributeValue(null, "en_value"));
					if (!TextUtils.isEmpty(parser.getAttributeValue(null, "ct_value")))
						mainMeunMSG.mAttris.addAttribute("ct_value", parser.getAttributeValue(null, "ct_value"));
					if (!TextUtils.isEmpty(parser.getAttributeValue(null, "children_num")))
						mainMeunMSG.mAttris.addAttribute("children_num", parser.getAttributeValue(null, "children_num"));
					if (!TextUtils.isEmpty(parser.getAttributeValue(null, "url")))
						mainMeunMSG.mAttris.addAttribute("url", parser.getAttributeValue(null, "url"));
				}else if (parser.getName().equals("children_menu_button")) {
					ChildrenMenuMsg childrenMenuMsg = new ChildrenMenuMsg();
					if (!TextUtils.isEmpty(parser.getAttributeValue(null, "name")))
						childrenMenuMsg.mAttris.addAttribute("name", parser.getAttributeValue(null, "name"));
					if (!TextUtils.isEmpty(parser.getAttributeValue(null, "zh_value")))
						childrenMenuMsg.mAttris.addAttribute("zh_value", parser.getAttributeValue(null, "zh_value"));
					if (!TextUtils.isEmpty(parser.getAttributeValue(null, "en_value")))
						childrenMenuMsg.mAttris.addAttribute("en_value", parser.getAttributeValue(null, "en_value"));
					if (!TextUtils.isEmpty(parser.getAttributeValue(null, "ct_value")))
						childrenMenuMsg.mAttris.addAttribute("ct_value", parser.getAttributeValue(null, "ct_value"));
					if (!TextUtils.isEmpty(parser.getAttributeValue(null, "url")))
						childrenMenuMsg.mAttris.addAttribute("url", parser.getAttributeValue(null, "url"));
					// A child that appears before any main_menu_button has no owner and is
					// dropped.
					if (mainMeunMSG != null)
						mainMeunMSG.getChildrenMeunMsgs().add(childrenMenuMsg);
				}
				break;
			case XmlPullParser.END_TAG:
				// Adding at the closing tag means a main button is appended only after all its
				// children have been collected.
				if (parser.getName().equals("main_menu_button") && mainMeunMSG != null) {
					meunMsg.getMainMeunMsgs().add(mainMeunMSG);
				}
				break;
			default: 
				break; 
			}
			// next() moves to the following parse event; the loop stops at END_DOCUMENT.
			eventType = parser.next();
		}
	}
	
}
