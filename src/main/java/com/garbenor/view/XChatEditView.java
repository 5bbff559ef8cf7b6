/*
 * Builds a chat input bar with a text field, a hold-to-talk recorder button, a send button, an
 * emotion panel and a "more" plugin panel; both panels are pull-up views managed by the base
 * class. Emotions are read from the database through the event manager and split into custom
 * emotions (faceCustom) and packages (facePackage, with each package's members in
 * mPackageEmoitonData). One ViewPager lays them out as default pages, then custom pages, then
 * package pages, and every refresh recomputes the page counts and package start positions. A
 * bottom strip of type tabs, the page indicator and onPageSelected keep the highlighted tab and
 * the indicator in step with the pager. Clicks, recordings and emotion choices go to the
 * registered OnEditListener or are pushed as events.
 */
package com.garbenor.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.audio.AudioRecorderButton;
import com.garbenor.base.baseviews.CustomViewPager;
import com.garbenor.base.baseviews.GoComHorizontalScrollView;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.EditExpressionActivity;
import com.garbenor.gocom.activity.ExpressionEntryActivity;
import com.garbenor.gocom.improtocol.Emotion;
import com.garbenor.gocom.improtocol.GroupApp;
import com.garbenor.gocom.presenter.ApplicationPresenter;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageviewprovider.PhotoViewLeftProvider;
import com.garbenor.utils.AndPermissionUtils;
import com.garbenor.utils.EmotionUtil;
import com.garbenor.utils.RecordViewHelper;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class XChatEditView extends BaseEditView implements View.OnClickListener, View.OnFocusChangeListener, RecordViewHelper.OnRecordListener,
	ViewPager.OnPageChangeListener,
	AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
	View.OnTouchListener, TextWatcher
{
	/**
	 * Maps each id registered through addSendPlugin to itself.
	 */
	private SparseIntArray mMapSendPluginViewIds = new SparseIntArray();
	/**
	 * Number of small default emotions on one default page; the default resource id array is
	 * sliced into runs of this size.
	 */
	private static final int EXPRESSION_ONEPAGE_COUNT = 26;
	/**
	 * Number of items on one custom or package page; the pager adapter slices faceCustom and
	 * package lists into runs of this size.
	 */
	private static final int CUSTOM_COUNT = 10;
	/**
	 * Every constructor overwrites this, so getInstance returns the most recently constructed
	 * view, not only one it created itself.
	 */
	private static XChatEditView sInstance;
	/**
	 * Plugin entries shown in the more panel, eight per page. It holds the list passed to
	 * setPluginList, and the plugin change methods edit it in place. It must be set before
	 * initMoreSetView or any plugin method runs, because they read its size.
	 */
	private List<GroupApp> itemList = null;
	private List<View> pluginViewList = null;
	/**
	 * 加载插件的菜单
	 */
	PluginItemAdapter adapterPluginItem;
	protected ExpressionPagerAdapter pagerAdapter;
	private Context mContext;
	
	/**
	 * Root of the inflated layout; init looks up every child view through it before adding it to
	 * this view.
	 */
	protected View v;
	
	/**
	 * Number of default pages; pager positions 0 to nPageCountDefault-1 show small default
	 * emotions.
	 */
	protected int nPageCountDefault;
	/**
	 * Number of custom pages, always at least one, because faceCustom always holds the placeholder
	 * entry.
	 */
	protected int nPageCountCustom;
	/**
	 * Default plus custom page count, which is also the pager index of the first package page.
	 */
	private int mBaseCountPages;
	public ImageButton btnExpression;
	public ImageButton btnAdd;
	/**
	 * Shared static list whose index 0 is always the placeholder "first" entry. Custom grid items
	 * store indices into this list, so it must not change between building a page and handling a
	 * click on it.
	 */
	public static ArrayList<Emotion> faceCustom = new ArrayList<Emotion>();
	/**
	 * Package header emotions in database order; entry i matches tab i+3, mPackageEmoitonData
	 * entry i and the i-th values of the package page lists.
	 */
	public static ArrayList<Emotion> facePackage = new ArrayList<Emotion>();
	private AudioRecorderButton mBtnPressTalk;
	private Button sendButton;
	private View mViewInput;
	private View mViewExpressionSet;
	private View mViewMoreSet;
	private View mViewSwitch;
	
	private RecordViewHelper mRecordViewHelper;
	/**
	 * Inflates without a parent; init adds the result with super.addView, so an override must
	 * supply a layout that has every id init looks up.
	 */
	public void setView(){
		v = LayoutInflater.from(getContext()).inflate(R.layout.chatedit, null);
	}
	
	/**
	 * Binds all views through init, then registers as the static instance.
	 */
	public XChatEditView(Context context) {
		super(context);
		mContext = context;
		init();
		sInstance = this;
	}

	public XChatEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
		sInstance = this;
	}

	/**
	 * Lazily creates an instance when none has been constructed yet.
	 */
	public static XChatEditView getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new XChatEditView(context);
		}

		return sInstance;
	}
	public PluginItemAdapter getPluginAdapter(){
		return adapterPluginItem;
	}
	/**
	 * Order matters here: setView must come first because every lookup goes through v. addFakeData
	 * must run before initExpressionView and initExpressionType, which read emotionList,
	 * facePackage and mPackageEmoitonData. initRecordPrompt creates the helper that
	 * setListenerNull, initListener and onDetachedFromWindow use.
	 */
	public void init() {
		setView();
		mBtnPressTalk = (AudioRecorderButton) v.findViewById(R.id.btnPressTalk);
		mEditText = (EditText) v.findViewById(R.id.etTalk);
		mEditText.addTextChangedListener(this);
		
		mViewInput = v.findViewById(R.id.viewInput);
		mViewExpressionSet = v.findViewById(R.id.viewExpressionSet);
		mViewPagerExpression = (CustomViewPager) v.findViewById(R.id.vpExpression);
		mPageIndicatorExpression = (PageIndicator) v.findViewById(R.id.pageIndicator);
		mPageIndicatorLine = v.findViewById(R.id.pageIndicatorLine);
		//根据指示器长度调整指示线，并记录页数信息
		mPageIndicatorExpression.onChangeLineLengthListener(new PageIndicator.LineLengthChange() {
			@Override
			public void onChangeLineLength(int length) {
				RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) mPageIndicatorLine.getLayoutParams();
				layoutParams.width = CommonUtils.dip2px(mContext, length);
				layoutParams.height = 1;
				mPageIndicatorLine.setLayoutParams(layoutParams);
			}

			@Override
			public void onChangePagerCount(int pagerCount,int lenght,int startPagerPosition) {
				XChatEditView.this.pagerCount = pagerCount;
				XChatEditView.this.spaceLenght = lenght;
				if (startPagerPosition != -1) {
					XChatEditView.this.mStartPagerPosition = startPagerPosition;
				}
				
			}
		});
		//底部表情类型导航栏
		mfaceLinear = (GoComHorizontalScrollView) v.findViewById(R.id.facelinear);
		mViewMoreSet = v.findViewById(R.id.viewMoreSet);
		mViewSwitch = v.findViewById(R.id.btnSwitch);
		mViewSwitch.setOnClickListener(this);
		btnAdd = (ImageButton) v.findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);
		btnExpression = (ImageButton) v.findViewById(R.id.btnExpression);
		btnExpression.setOnClickListener(this);
		sendButton = (Button) v.findViewById(R.id.btnSend);
		sendButton.setOnClickListener(this);
		//设置表情不遮挡输入框
		final ImageButton expressionButton = (ImageButton) v.findViewById(R.id.btnExpression);
		ViewTreeObserver vto=expressionButton.getViewTreeObserver();
		// Runs on every layout pass. While the emotion panel is up it keeps the keyboard hidden.
		// It also sets the field's right padding to the expression button width plus 10 dip, so
		// text does not run under the button.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				 int measuredWidth = expressionButton.getMeasuredWidth();    
				 if (isPullUpViewVisible(mViewExpressionSet)) {
					 hideInputMethod();
				}
				 mEditText.setPadding(mEditText.getPaddingLeft(), mEditText.getPaddingTop(), measuredWidth + SystemUtils.dipToPixel(GCApplication.getApp().getApplicationContext(), 10), mEditText.getPaddingBottom());
				 
			}
		});
		mBtnPressTalk.setOnClickListener(this);
		mEditText.setOnFocusChangeListener(this);
		mEditText.setOnClickListener(this);
		// A tap does not focus the field directly; onClick for etTalk opens the keyboard instead.
		// A long press, or opening the emotion panel, turns touch focus back on.
		mEditText.setFocusableInTouchMode(false);

		// Limits the field to 1500 characters through the shared length filter helper.
		SystemUtils.addEditTextLengthFilter(mEditText, 1500);
		mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		mViewPagerMoreSet = (ViewPager) v.findViewById(R.id.vpMoreSet);
		mPageIndicatorMoreSet = (PageIndicator) v.findViewById(R.id.msPageIndicator);

		addFakeData();

		initRecordPrompt();
		
		super.addView(v);
		initExpressionView();
		initExpressionType();
		
		// While the emotion panel is up, the long press is consumed and the keyboard stays hidden.
		// Otherwise focus is allowed and returning false lets the default long-press handling
		// (selection) go on.
		mEditText.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (isPullUpViewVisible(mViewExpressionSet)) {
					hideInputMethod();
					return true;
				} 
				mEditText.setFocusableInTouchMode(true);/*长按时允许输入框获取焦点*/
				return false;
			}
		});
		// Called last so an overriding subclass finds every view already bound and every listener
		// set.
		setCoverAction();
	}
	/**
	 * Disables the bar: detaches the click listeners, disables and mutes the recorder, and swaps
	 * in disabled drawables. The switch icon depends on whether text mode or voice mode is
	 * showing. initListener reverses each step.
	 */
	public void setListenerNull() {
		mBtnPressTalk.setEnabled(false);
		btnAdd.setOnClickListener(null);
		mEditText.setOnClickListener(null);
		btnExpression.setOnClickListener(null);
		mViewSwitch.setOnClickListener(null);
		mBtnPressTalk.setOnClickListener(null);
		sendButton.setOnClickListener(null);
		mRecordViewHelper.setMute(true);
		if (mViewInput.getVisibility() == View.VISIBLE) {
			mViewSwitch.setBackgroundResource(R.drawable.msg_bar_voice_c);
		} 
		else {
			mViewSwitch.setBackgroundResource(R.drawable.msg_bar_text_c);
		}
		sendButton.setBackgroundResource(R.drawable.send_btn_disabled);
		btnAdd.setBackgroundResource(R.drawable.msg_bar_more_click);
		btnExpression.setBackgroundResource(R.drawable.xiaonie_icon_c);
	}
	/**
	 * Restores the listeners and normal drawables that setListenerNull removed. The send button
	 * background is recomputed on the next text change by onTextChanged.
	 */
	public void initListener() {
		mBtnPressTalk.setEnabled(true);
		btnAdd.setOnClickListener(this);
		mEditText.setOnClickListener(this);
		btnExpression.setOnClickListener(this);
		mViewSwitch.setOnClickListener(this);
		mBtnPressTalk.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		mRecordViewHelper.setMute(false);
		
		if (mViewInput.getVisibility() == View.VISIBLE) {
			mViewSwitch.setBackgroundResource(R.drawable.msg_bar_voice);
		} 
		else {
			mViewSwitch.setBackgroundResource(R.drawable.selector_edit);
		}
		btnAdd.setBackgroundResource(R.drawable.selector_add);
		btnExpression.setBackgroundResource(R.drawable.selector_emotion);
	}
	/**
	 * One list per facePackage entry, in the same order, holding that package's member emotions;
	 * it is shared statically and cleared on every database read.
	 */
	public static ArrayList<ArrayList> mPackageEmoitonData = new ArrayList<ArrayList>();
	/**
	 * Result of the last database read; setUpCustomData reuses it without reading again.
	 */
	private List<Emotion> emotionList;
	/**
	 * 从数据库读取表情，并按表情包分组
	 */
	private void addFakeData() {
		facePackage.clear();
		// Index 0 of the event's return values is cast without a check to the emotion list.
		emotionList = (List<Emotion>) AndroidEventManager.getInstance().runEvent(EventCode.READ_DB_EMOTION).getReturnParamAtIndex(0);
		if (emotionList != null && emotionList.size() > 0) {
			for (Emotion emotion : emotionList) {
				if ("group".equals(emotion.getEmotionType()) && !TextUtils.isEmpty(emotion.getType())) {
					facePackage.add(emotion);
				}
			}
		}
		mPackageEmoitonData.clear();
		for (Emotion emotion : facePackage) {
			ArrayList<Emotion> emotionDtatList =  new ArrayList<Emotion>();
			for (Emotion customEmotion : emotionList) {
				if (emotion.getId().equals(customEmotion.getPackageId()) && TextUtils.isEmpty(customEmotion.getType())) {
					emotionDtatList.add(customEmotion); 
				}
			}
			mPackageEmoitonData.add(emotionDtatList);
		}
	}

	/**
	 * The helper drives mBtnPressTalk and reports back through onRecordEnded and onRecordFailed.
	 */
	private void initRecordPrompt() {
		mRecordViewHelper = new RecordViewHelper();
		mRecordViewHelper.onCreate(getContext(), mBtnPressTalk, new Handler());
		mRecordViewHelper.setOnRecordListener(this);
	}
	/**
	 * 初始化表情面板
	 */
	public void initExpressionView() {
		// Must come before getCountPages, which reads the size of faceCustom.
		setUpCustomData();
		addPullUpView(mViewExpressionSet);
		mViewPagerExpression.setOnPageChangeListener(this);

		pagerAdapter = new ExpressionPagerAdapter();
		final int[] data = getExpressionResIds();
		//默认表情页数
		nPageCountDefault = data.length / EXPRESSION_ONEPAGE_COUNT;
		if (data.length % EXPRESSION_ONEPAGE_COUNT > 0) {
			nPageCountDefault++;
		}
		//自定义表情页数
		nPageCountCustom = 1 + getCountPages();
		//默认加自定义
		mBaseCountPages = nPageCountDefault + nPageCountCustom;
		//默认加自定义再加上表情包
		nPackagePages = getPackagePages();
		int nPageCount = nPageCountDefault + nPageCountCustom + nPackagePages;
		// Every later count change must also go through setPageCount, because the adapter builds
		// exactly this many pages.
		pagerAdapter.setPageCount(nPageCount);

		mPageIndicatorExpression.setSelectColor(0xFF999999);
		mPageIndicatorExpression.setNormalColor(0xFFEAEAEA);
		
		if (mPageIndicatorLine != null) {
			mPageIndicatorLine.setVisibility(View.GONE);
		}
		
		// The indicator starts on the default section, which begins at pager page 0.
		mPageIndicatorExpression.setPageCount(nPageCountDefault, 0);
		setterPageIndicatorVisible(nPageCountDefault);
		mPageIndicatorExpression.setPageCurrent(0);
		mViewPagerExpression.setAdapter(pagerAdapter);

		// The panel is built hidden, without animation, until btnExpression shows it.
		hidePullUpView(mViewExpressionSet, false);
	}
	/**
	 * 更新自定义表情adapter
	 */
	public void refreshEmotionAdapter() {
		setUpCustomData();
		nPageCountCustom = 1 + getCountPages();
		mBaseCountPages = nPageCountDefault + nPageCountCustom;
		nPackagePages = getPackagePages();
		// Package pages follow the custom pages, so their start positions are rebuilt here.
		int nPageCount = nPageCountDefault + nPageCountCustom + nPackagePages;
		pagerAdapter.setPageCount(nPageCount);
		
		mPageIndicatorExpression.setPageCount(nPageCountCustom, -1);
		setCustomIndicationLine();
		setterPageIndicatorVisible(nPageCountCustom);
		// Because ExpressionPagerAdapter returns POSITION_NONE, this makes the pager rebuild every
		// page against the new counts.
		pagerAdapter.notifyDataSetChanged();
	}
	/**
	 * 整体更新表情adapter
	 * @param select 选择哪一个表情，1为自定义,其它为默认
	 */
	public void refreshEmotionAdapterWholeBoard(int select) {
		addFakeData();
		setUpCustomData();
		nPageCountCustom = 1 + getCountPages();
		mBaseCountPages = nPageCountDefault + nPageCountCustom;
		
		nPackagePages = getPackagePages();
		
		int nPageCount = nPageCountDefault + nPageCountCustom + nPackagePages;
		pagerAdapter.setPageCount(nPageCount);
		
		if (mPageIndicatorLine != null) {
			mPageIndicatorLine.setVisibility(View.GONE);
		}
		if (select == 1) {
			mPageIndicatorExpression.setPageCount(nPageCountCustom, 4);
			setterPageIndicatorVisible(nPageCountCustom);
			mPageIndicatorExpression.setPageCurrent(0);
			pagerAdapter.notifyDataSetChanged();
			mViewPagerExpression.setCurrentItem(4);
			againExpressionType();
			changeBottomBarBGColor(2);
		}else {
			mPageIndicatorExpression.setPageCount(nPageCountDefault, 0);
			setterPageIndicatorVisible(nPageCountDefault);
			mPageIndicatorExpression.setPageCurrent(0);
			pagerAdapter.notifyDataSetChanged();
			mViewPagerExpression.setCurrentItem(0);
			againExpressionType();
		}
	}
	/**
	 * Returns the number of custom pages beyond the first. Sizes 1 to 10 give 0 (one page), 11 to
	 * 20 give 1, and exactly 20 gives 2.0 - 1 = 1, so a full page adds no extra empty page. Size 0
	 * returns 0.
	 */
	private int getCountPages(){
		float a = faceCustom.size()/10.0f;
		//刚好整页时不多出一页
		if (a != 0) {
			if (a == (int)a) {
				return (int)a -1;
			}else {
				return (int)a;
			}
		}else {
			return (int)a;
		}
	}
	
	/**
	 * pagerCount, spaceLenght and mStartPagerPosition are written by the indicator callback and
	 * read by onTouch; nPackagePages is the sum of all package page counts.
	 */
	private int nPackagePages,pagerCount,spaceLenght,mStartPagerPosition;
	/**
	 * Pages per package, in facePackage order.
	 */
	private ArrayList<Integer> mFacePacageCountList;
	/**
	 * Absolute pager index of each package's first page; the pager adapter and onPageSelected
	 * search it to find the package for a position.
	 */
	private ArrayList<Integer> mFacePacageStartPosition;
	/**
	 * Rebuilds both lists and returns the total package page count, so it must run after
	 * mBaseCountPages is updated. Example: mBaseCountPages 6 and packages of 12, 0 and 25 emotions
	 * give counts 2, 1 and 3, starts 6, 8 and 9, and a return of 6.
	 */
	private int getPackagePages(){
		mFacePacageCountList = new ArrayList<Integer>();
		mFacePacageStartPosition = new ArrayList<Integer>();
		int itemNum = 0;
		for (int i = 0; i < mPackageEmoitonData.size(); i++) {
			int a =  (int) Math.ceil(mPackageEmoitonData.get(i).size()/10.0f);
			//空表情包也占一页
			if (a == 0) {
				a = 1;
			}
			mFacePacageCountList.add(a);
			if (i == 0) {
				mFacePacageStartPosition.add(mBaseCountPages);
			}else {
				mFacePacageStartPosition.add(mBaseCountPages + itemNum);
			}
			itemNum = itemNum + a;
		}
		return itemNum;
	}
	
	/**
	 * Rebuilds faceCustom from the last database read: the placeholder first, then every emotion
	 * whose emotion type is empty or "custom", in database order.
	 */
	private void setUpCustomData(){
		faceCustom.clear();
		Emotion emotion = new Emotion("first", null);
		faceCustom.add(0, emotion);
		if (emotionList != null && emotionList.size() > 0) {
			for (Emotion emotion2 : emotionList) {
				if (!TextUtils.isEmpty(emotion2.getEmotionType()) && !"custom".equals(emotion2.getEmotionType())) {
					continue;
				}
				faceCustom.add(emotion2);
			}
		}
	}
	
	private ArrayList<String> faceTypeIcons;
	private ArrayList<View> faceTypeBGArrary;
	private GoComHorizontalScrollView mfaceLinear;
	
	private View mPageIndicatorLine; 
	/**
	 * Builds the type tab strip: index 0 opens ExpressionEntryActivity, 1 selects default pages, 2
	 * selects custom pages, and each later tab selects one package, with its icon loaded from a
	 * URL. The first three icons are drawable ids stored as strings and parsed back.
	 * faceTypeBGArrary keeps the tab backgrounds in the same order for changeBottomBarBGColor.
	 */
	private void initExpressionType(){
		faceTypeIcons = new ArrayList<String>();
		faceTypeBGArrary = new ArrayList<View>();
		faceTypeIcons.add(String.valueOf(R.drawable.emotion_add));
		faceTypeIcons.add(String.valueOf(R.drawable.facetype_default));
		faceTypeIcons.add(String.valueOf(R.drawable.facetype_custom));
		for (Emotion emotion:facePackage) {
			faceTypeIcons.add(EmotionUtil.getEmotionUrl(emotion.getIcon()));
		}
		//添加表情类型
		for (int i = 0; i < faceTypeIcons.size(); i++) {
			View type = View.inflate(mContext, R.layout.item_facetype, null);
			ImageView typeIconImg = (ImageView) type.findViewById(R.id.facetype_icon);
			RelativeLayout typeBGImg = (RelativeLayout) type.findViewById(R.id.facetype_bg);
			faceTypeBGArrary.add(typeBGImg);
			if (i == 1) {//默认下应该显示默认页分类图标颜色
				typeBGImg.setBackgroundColor(getResources().getColor(R.color.white));
			}
			if (i == 0 || i == 1 || i == 2) {
				typeIconImg.setImageResource(Integer.parseInt(faceTypeIcons.get(i)));
				
			}else {
				ApplicationPresenter.displayEmotionBoardImage(mContext, faceTypeIcons.get(i), typeIconImg);
			}
			mfaceLinear.addItemView(type, i);
		}
		faceTypeBGArrary.get(0).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast requires the view to be created with an Activity context.
				ExpressionEntryActivity.launch((Activity) mContext);
			}
		});
		faceTypeBGArrary.get(1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPageIndicatorLine != null) {
					mPageIndicatorLine.setVisibility(View.GONE);
				}
				mPageIndicatorExpression.setPageCount(nPageCountDefault, 0);
				setterPageIndicatorVisible(nPageCountDefault);
				mPageIndicatorExpression.setPageCurrent(0);
				changeBottomBarBGColor(1);
				mViewPagerExpression.setCurrentItem(0);
			}
		});
		faceTypeBGArrary.get(2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The custom section starts at pager page nPageCountDefault, so the indicator and
				// the pager both use that start.
				mPageIndicatorExpression.setPageCount(nPageCountCustom, nPageCountDefault);
				setCustomIndicationLine();
				setterPageIndicatorVisible(nPageCountCustom);
				mPageIndicatorExpression.setPageCurrent(0);
				changeBottomBarBGColor(2);
				mViewPagerExpression.setCurrentItem(nPageCountDefault);
			}
		});
		
		// Package tab i maps to package i-3. The list lookups happen at click time, so they read
		// the lists built by the latest getPackagePages.
		for (int i = 3; i < faceTypeBGArrary.size(); i++) {
			final int finalI = i;
			faceTypeBGArrary.get(i).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Integer pageCount  = mFacePacageCountList.get(finalI-3);
					Integer startPosition = mFacePacageStartPosition.get(finalI-3);
					mPageIndicatorExpression.setPageCount(pageCount, startPosition);
					setPackageIndicationLine(finalI-3);
					setterPageIndicatorVisible(pageCount);
					mPageIndicatorExpression.setPageCurrent(0);
					changeBottomBarBGColor(finalI);
					mViewPagerExpression.setCurrentItem(startPosition);
				}
			});
		}
	}
	/**
	 *再次初始化表情类型
	 */
	private void againExpressionType(){
		faceTypeIcons = new ArrayList<String>();
		faceTypeBGArrary = new ArrayList<View>();
		faceTypeIcons.add(String.valueOf(R.drawable.emotion_add));
		faceTypeIcons.add(String.valueOf(R.drawable.facetype_default));
		faceTypeIcons.add(String.valueOf(R.drawable.facetype_custom));
		for (Emotion emotion:facePackage) {
			faceTypeIcons.add(EmotionUtil.getEmotionUrl(emotion.getIcon()));
		}
		mfaceLinear.getmShowLinear().removeAllViews();
		//添加表情类型
		for (int i = 0; i < faceTypeIcons.size(); i++) {
			View type = View.inflate(mContext, R.layout.item_facetype, null);
			ImageView typeIconImg = (ImageView) type.findViewById(R.id.facetype_icon);
			RelativeLayout typeBGImg = (RelativeLayout) type.findViewById(R.id.facetype_bg);
			faceTypeBGArrary.add(typeBGImg);
			if (i == 1) {//默认下应该显示默认页分类图标颜色
				typeBGImg.setBackgroundColor(getResources().getColor(R.color.white));
			}
			if (i == 0 || i == 1 || i == 2) {
				typeIconImg.setImageResource(Integer.parseInt(faceTypeIcons.get(i)));
				
			}else {
				ApplicationPresenter.displayEmotionBoardImage(mContext, faceTypeIcons.get(i), typeIconImg);
			}
			mfaceLinear.addItemView(type, i);
		}
		faceTypeBGArrary.get(0).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ExpressionEntryActivity.launch((Activity) mContext);
			}
		});
		faceTypeBGArrary.get(1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPageIndicatorLine != null) {
					mPageIndicatorLine.setVisibility(View.GONE);
				}
				mPageIndicatorExpression.setPageCount(nPageCountDefault, 0);
				setterPageIndicatorVisible(nPageCountDefault);
				mPageIndicatorExpression.setPageCurrent(0);
				changeBottomBarBGColor(1);
				mViewPagerExpression.setCurrentItem(0);
			}
		});
		faceTypeBGArrary.get(2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPageIndicatorExpression.setPageCount(nPageCountCustom, nPageCountDefault);
				setCustomIndicationLine();
				setterPageIndicatorVisible(nPageCountCustom);
				mPageIndicatorExpression.setPageCurrent(0);
				changeBottomBarBGColor(2);
				mViewPagerExpression.setCurrentItem(nPageCountDefault);
			}
		});
		
		for (int i = 3; i < faceTypeBGArrary.size(); i++) {
			final int finalI = i;
			faceTypeBGArrary.get(i).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Integer pageCount  = mFacePacageCountList.get(finalI-3);
					Integer startPosition = mFacePacageStartPosition.get(finalI-3);
					mPageIndicatorExpression.setPageCount(pageCount, startPosition);
					setPackageIndicationLine(finalI-3);
					setterPageIndicatorVisible(pageCount);
					mPageIndicatorExpression.setPageCurrent(0);
					changeBottomBarBGColor(finalI);
					mViewPagerExpression.setCurrentItem(startPosition);
				}
			});
		}
	}
	/**
	 * 清空已安装app集合
	 */
	public void clearInstalledAppList(){
		List<GroupApp> tempAppList = new ArrayList<GroupApp>();
		for (int i=0;i<itemList.size();i++){
			if ((itemList.get(i)).getLocaltionType() == 0){
				tempAppList.add((itemList.get(i)));
			}
		}
		for (GroupApp app : tempAppList) {
			itemList.remove(app);
		}
	}
	/**
	 * 设置插件View
	 * @param app 插件数组
	 */
	public void setPluginList(List<GroupApp> app) {
		itemList = app;
		initMoreSetView();
		hidePullUpView(mViewMoreSet, false);
	}
	
	/**
	 * 去除添加应用按钮
	 */
	public void removeButtonOfAddApp(){
		removePullUpView(mViewMoreSet);
		for (GroupApp groupApp : itemList) {
			if (groupApp.getLocaltionType() == 8) {
				itemList.remove(groupApp);
				break;
			}
		}
		
		initMoreSetView();
		if (!isShowMoreSet) {
			hidePullUpView(mViewMoreSet, false);
		}
	}
	/**
	 * 改变已安装应用
	 * @param newArray
	 */
	public void changePlugins(List<GroupApp> newArray){
		//按id去重
		ArrayList<String> pluginIdList = new ArrayList<String>();
		List<GroupApp> tempPluginList = new ArrayList<GroupApp>();
		if (newArray!=null && newArray.size()>0) {
			for (int i = 0; i < newArray.size(); i++) {
				if (!pluginIdList.contains(newArray.get(i).getId())) {
					pluginIdList.add(newArray.get(i).getId());
					tempPluginList.add(newArray.get(i));
				}
			}
			newArray = tempPluginList;
		}
		
		// The pull-up view is removed before the list changes; initMoreSetView adds it back.
		removePullUpView(mViewMoreSet);
		if (newArray!= null && newArray.size()>0) {
			boolean hasPlus = false;
			GroupApp plusApp = null;
			for (GroupApp groupApp : itemList) {
				if (groupApp.getLocaltionType() == 8) {
					hasPlus = true;
					plusApp = groupApp;
					break;
				}
			}
			if (hasPlus) {
				// The plus item (type 8) is removed wherever it sits; the plus item is then
				// appended again after the new apps.
				itemList.remove(plusApp);//去除plus
				itemList.addAll(newArray);//增加最新的app
				if (newArray.get(0).getLocaltionType() != 8) {
					itemList.add(new GroupApp(8, "添加应用", "addapp"));//加plus
				}
			}else {
				itemList.addAll(newArray);//增加最新的app
			}
		}
		
		initMoreSetView();
		if (!isShowMoreSet) {
			hidePullUpView(mViewMoreSet, false);
		}
	}
	/**
	 * 改变已安装应用，同类型的应用不存在时加入
	 * @param changePlugin
	 */
	public void changePlugin(GroupApp changePlugin){
		if (changePlugin==null) {
			return;
		}

			boolean hasJoined = false;
			for (GroupApp groupApp : itemList) {
				if (groupApp.getLocaltionType() == changePlugin.getLocaltionType()) {
					hasJoined = true;
					break;
				}
			}
			
			if (!hasJoined) {
				removePullUpView(mViewMoreSet);
				if(itemList.size()>4){
					itemList.add(4, changePlugin);
				}else{
					itemList.add(changePlugin);//增加新的app
				}
				initMoreSetView();
				if (!isShowMoreSet) {
					hidePullUpView(mViewMoreSet, false);
				}
			}
	}
	
	/**
	 * Rebuilds the panel and keeps it hidden unless the more panel is marked as showing.
	 */
	public void initMoreView(){
		initMoreSetView();
		if (!isShowMoreSet) {
			hidePullUpView(mViewMoreSet, false);
		}
	}
	
	/**
	 * Panel height follows the item count: up to 4 items (one row) gives 100 dip, 5 to 8 gives 195
	 * dip, more than 8 gives 210 dip. Pages are the ceiling of size/8, so 9 items give 2 pages,
	 * and the indicator shows only with more than one page. Each call makes a new adapter and
	 * replaces the page listener.
	 */
	public void initMoreSetView() {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewMoreSet.getLayoutParams();
		// 根据插件的数量改变弹出View显示的高度,每页8个插件
		if(itemList.size()>4){
			layoutParams.height = itemList.size()>8?SystemUtils.dipToPixel(getContext(),210):SystemUtils.dipToPixel(getContext(), 195);
		}else{
			layoutParams.height = SystemUtils.dipToPixel(getContext(), 100);
		}
		mViewMoreSet.setLayoutParams(layoutParams);
		addPullUpView(mViewMoreSet);
		
		MoreSetPagerAdapter pagerAdapterMoreSet = new MoreSetPagerAdapter();
		int nPageCount = itemList.size() / 8;
		if (itemList.size() % 8 > 0) {
			nPageCount++;
		}
		
		mViewPagerMoreSet.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				mPageIndicatorMoreSet.setPageCurrent(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		
		pagerAdapterMoreSet.setPageCount(nPageCount);
		mPageIndicatorMoreSet.setSelectColor(0xFF6F8536);
		mPageIndicatorMoreSet.setNormalColor(0xFFAFAFAF);
		mPageIndicatorMoreSet.setPageCount(nPageCount, -1);
		mPageIndicatorMoreSet.setPageCurrent(0);
		if (nPageCount > 1) {
			mPageIndicatorMoreSet.setVisibility(View.VISIBLE);
		}else {
			mPageIndicatorMoreSet.setVisibility(View.GONE);
		}
		
		mViewPagerMoreSet.setAdapter(pagerAdapterMoreSet);
		mViewMoreSet.invalidate();
	}

	/**
	 * Fills one 80-dip square cell per plugin, with an icon chosen by location type. Type 0 loads
	 * an avatar by app id, and type 14 switches icons on isConfirmed. The app is stored as a tag
	 * on the image, and the outer onClick forwards that tag to onSendPlugin.
	 */
	public class PluginItemAdapter extends SetBaseAdapter<GroupApp> {
		private ImageView imageView;
		private Context mContext;

		public PluginItemAdapter(Context context) {
			mContext = context;
		}

		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				int nSize = SystemUtils.dipToPixel(mContext, 80);
				View itemView = LayoutInflater.from(mContext).inflate(R.layout.plugin_item_view, null);
				itemView.setLayoutParams(new AbsListView.LayoutParams(nSize, nSize));
				convertView = itemView;
			}
			GroupApp app = (GroupApp) getItem(position);
			imageView = (ImageView) convertView.findViewById(R.id.btn_itemPhoto);
			TextView tvName = (TextView) convertView.findViewById(R.id.btnName);
			if (app != null) {
				switch (app.getLocaltionType()) {
				case 0://已安装的应用，显示应用头像
					imageView.setImageDrawable(setImageViewBackground());
					new AvatarHttpPresenter().displayAvatarWithRefreshGroupApp(mContext, app.getId(), imageView, false);
					break;
				case 1:
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_morephoto));
					break;
				case 2:
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_morecamera));
					break;
				case 3:
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_morefile));
					break;
				case 4:
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.msg_more_files1));
					break;
				case 5:
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_morenotify));
					break;
				case 6:
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_sport));
					break;
				case 7:
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_post));
					break;
				case 8:
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.select_group_add_btn));
					break;
				case 9:
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio_select));
					break;
				case 10:
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_select));
					break;
				case 11:
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.location_select));
					break;
				case 12:
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.audio_select));
					break;
				case 13:
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_select));
					break;
				case 14:
					if (app.isConfirmed()) {
						imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.cancel_confirm));
						break;
					}
					imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.confirm));
					break;
				default:
					break;
				}
				// The name is shortened by the string helper to fit a 70-dip width.
				tvName.setText(StringUitls.dealDetailString(tvName, app.getName(), SystemUtils.dipToPixel(mContext, 70)));
			}
			// The tag key R.string.xeditsView is what the last branch of onClick checks to treat a
			// click as a plugin click.
			imageView.setTag(R.string.xeditsView, app);
			imageView.setOnClickListener(XChatEditView.this);
			return convertView;
		}

		/**
		 * Draws common_box only in focused, selected or pressed states. No state-free entry is
		 * added, so nothing is drawn while idle; it serves as the placeholder while a type 0
		 * avatar loads.
		 */
		public Drawable setImageViewBackground() {
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_selected,
					-android.R.attr.state_pressed},
					getResources().getDrawable(R.drawable.common_box));
			drawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_selected,
					-android.R.attr.state_pressed},
					getResources().getDrawable(R.drawable.common_box));
			drawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed},
					getResources().getDrawable(R.drawable.common_box));
			drawable.addState(new int[]{android.R.attr.state_pressed},
					getResources().getDrawable(R.drawable.common_box));
			return drawable;
		}
	}

	/**
	 * Each page is a four-column grid showing itemList entries from 8 times the position, up to 8
	 * entries or the end of the list. A reused page takes its adapter back from the tag, and
	 * adapterPluginItem ends up holding the adapter of the page built last.
	 */
	private class MoreSetPagerAdapter extends CommonPagerAdapter{
		@Override
		protected View getView(View v, int position) {
			if (v == null) {
				Context context = getContext();
				GridView gridView = new GridView(context);
				gridView.setColumnWidth(SystemUtils.dipToPixel(context, 80));
				gridView.setNumColumns(4);
				gridView.setVerticalSpacing(SystemUtils.dipToPixel(context, 10));
				gridView.setCacheColorHint(0x00000000);
				gridView.setSelector(new ColorDrawable(0x00000000));
				gridView.setStretchMode(GridView.STRETCH_SPACING);
				int nPadding = SystemUtils.dipToPixel(context, 10);
				gridView.setPadding(nPadding, nPadding, nPadding, 0);

				adapterPluginItem = new PluginItemAdapter(context);
				gridView.setAdapter(adapterPluginItem);

				gridView.setTag(adapterPluginItem);
				v = gridView;
			} else {
				adapterPluginItem = (PluginItemAdapter) v.getTag();
			}

			int nStart = position * 8;
			int nEnd = nStart + 8;
			if (nEnd > itemList.size()) {
				nEnd = itemList.size();
			}

			adapterPluginItem.clear();
			for (; nStart < nEnd; nStart++) {
				adapterPluginItem.addItem(itemList.get(nStart));
			}

			return v;
		}
	}

	/**
	 * The meaning of an item depends on mType. For 0, items are drawable ids and 0 shows the
	 * delete icon. For 1, items are indices into faceCustom and index 0 shows an add button. For 2
	 * or more, items are indices into package mType-2, and the emotion is stored under
	 * R.string.emoiton_tag, which the click handlers use to tell a package item from a custom one.
	 * Every call inflates a new view.
	 */
	private static class ExpressionImageAdapter extends SetBaseAdapter<Integer> {

		private Context mContext;
		private int mType;

		public ExpressionImageAdapter(Context context, int type) {
			mContext = context;
			mType = type;
		}
		private View viewRoot;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mType == 0) {
				viewRoot = View.inflate(mContext, R.layout.item_emotionview, null);
				ImageView img = (ImageView) viewRoot.findViewById(R.id.item_emotionview);
				Integer id = (Integer) getItem(position);
				if (id == 0) {//删除按钮
					img.setImageResource(R.drawable.emotion_del);
				}else {
					img.setImageResource(id);
				}
			}else if (mType == 1) {
				viewRoot = View.inflate(mContext, R.layout.item_emotionview_middle, null);
				ImageView imageView = (ImageView) viewRoot.findViewById(R.id.item_emotionview);
				Integer id = (Integer) getItem(position);
				if (id == 0) {
					imageView.setImageResource(R.drawable.select_group_add_btn);
				}else {
					String url = EmotionUtil.getEmotionUrl((faceCustom.get(id)).getIcon());
					ApplicationPresenter.displayEmotionImage(mContext, url, imageView);
				}
			}else {
				viewRoot = View.inflate(mContext, R.layout.item_emotionview_big, null);
				ImageView imageView = (ImageView) viewRoot.findViewById(R.id.item_emotionview);
				TextView tv = (TextView) viewRoot.findViewById(R.id.item_emotionname);
				Integer id = (Integer) getItem(position);
				Emotion emotion = (Emotion) mPackageEmoitonData.get(mType - 2).get(id);
				String bigUrl = EmotionUtil.getEmotionUrl(emotion.getIcon());
				tv.setText(emotion.getName());
				ApplicationPresenter.displayEmotionImage(mContext, bigUrl, imageView);
				viewRoot.setTag(R.string.emoiton_tag, emotion);
			}
				
			return viewRoot;
		}
	}

	/**
	 * Source of the default emotion ids; subclasses can override it, and the page count and page
	 * slicing both read it.
	 */
	protected int[] getExpressionResIds() {
		return ExpressionCoding.getExpressionResIds();
	}

	/**
	 * Returning POSITION_NONE makes notifyDataSetChanged rebuild every page. getView ignores the
	 * passed view and inflates a new page each time, with one of three grid kinds chosen by the
	 * pager range that holds the position.
	 */
	public class ExpressionPagerAdapter extends CommonPagerAdapter {

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		protected View getView(View v, int position) {
			Context context = getContext();
			v = View.inflate(context, R.layout.viewpager_face, null);
			RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.face_gridview_root);
			ImageView imageViewDel = (ImageView) v.findViewById(R.id.face_del);
			// Every page gets the delete handler, but the button is shown only on default pages.
			onClickDel(imageViewDel);
			if (position < nPageCountDefault) {//默认表情
				imageViewDel.setVisibility(View.VISIBLE);
				GridView gridView = new GridView(context);
				gridView.setColumnWidth(SystemUtils.dipToPixel(context, 29));
				gridView.setNumColumns(9);
				gridView.setVerticalSpacing(SystemUtils.dipToPixel(context, 10));
				gridView.setCacheColorHint(0x00000000);
				gridView.setSelector(new ColorDrawable(0x00000000));
				gridView.setStretchMode(GridView.STRETCH_SPACING);
				int nPadding = SystemUtils.dipToPixel(context, 10);
				gridView.setPadding(nPadding, nPadding, nPadding, 0);

				ExpressionImageAdapter adapter = new ExpressionImageAdapter(context, 0);
				gridView.setAdapter(adapter);

				gridView.setOnTouchListener(XChatEditView.this);
				gridView.setOnItemClickListener(XChatEditView.this);
				gridView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				rl.addView(gridView);

				int[] data = getExpressionResIds();
				// Example: with 100 ids, position 3 gives a start of 78 and an end of min(104,
				// 100) = 100, so 22 items.
				int nEnd = (position + 1) * EXPRESSION_ONEPAGE_COUNT;
				if (nEnd > data.length) {
					nEnd = data.length;
				}
				int nStart = position * EXPRESSION_ONEPAGE_COUNT;
				adapter.clear();
				for (; nStart < nEnd; nStart++) {
					adapter.addItem(data[nStart]);
				}
			} else if (position < mBaseCountPages) {//自定义表情
				imageViewDel.setVisibility(View.GONE);
				GridView gridView = new GridView(context);
				gridView.setColumnWidth(SystemUtils.dipToPixel(context, 55));
				gridView.setNumColumns(5);
				gridView.setVerticalSpacing(SystemUtils.dipToPixel(context, 10));
				gridView.setCacheColorHint(0x00000000);
				gridView.setSelector(new ColorDrawable(0x00000000));
				gridView.setStretchMode(GridView.STRETCH_SPACING);
				int nPadding = SystemUtils.dipToPixel(context, 10);
				gridView.setPadding(nPadding, SystemUtils.dipToPixel(context, 4), nPadding, 0);

				ExpressionImageAdapter adapter = new ExpressionImageAdapter(context, 1);
				gridView.setAdapter(adapter);

				gridView.setOnTouchListener(XChatEditView.this);
				gridView.setOnItemLongClickListener(XChatEditView.this);
				gridView.setOnItemClickListener(XChatEditView.this);
				gridView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				rl.addView(gridView);

				int nEnd = faceCustom.size();
				// Custom pages follow the default pages. For example, with four default pages,
				// position 5 covers custom indices 10 to 19.
				int nCurrentEnd = (position - nPageCountDefault) * CUSTOM_COUNT + CUSTOM_COUNT;
				if (nCurrentEnd <= nEnd) {
					nEnd = nCurrentEnd;
				}
				int nStart = (position - nPageCountDefault) * CUSTOM_COUNT;
				adapter.clear();
				for (; nStart < nEnd; nStart++) {
					adapter.addItem(nStart);
				}
			}else {//表情包
				imageViewDel.setVisibility(View.GONE);
				GridView gridView = new GridView(context);
				gridView.setColumnWidth(SystemUtils.dipToPixel(context, 55));
				gridView.setNumColumns(5);
				gridView.setVerticalSpacing(SystemUtils.dipToPixel(context, 0));
				gridView.setCacheColorHint(0x00000000);
				gridView.setSelector(new ColorDrawable(0x00000000));
				gridView.setStretchMode(GridView.STRETCH_SPACING);
				int nPadding = SystemUtils.dipToPixel(context, 10);
				int nPaddingBottom = SystemUtils.dipToPixel(context, 4);
				gridView.setPadding(nPadding, 0, nPadding, 0);
				
				//起始位置为对应的总页数，position在两个起始位置之间时取该表情包
				int appTypeIndex = 0,showDataStartIndex = mBaseCountPages,showDataLength = 0;
				// Chooses the last package whose start is at most the position and whose next
				// start is at least the position; both bounds are inclusive. Example: with starts
				// 6, 8 and 9, position 8 matches package 0 (6 to 8) and then package 1 (8 to 9),
				// and the later match wins.
				for (int i = 0 ; i < mFacePacageStartPosition.size(); i++) {
					Integer iPosition = mFacePacageStartPosition.get(i);
					Integer iNext;
					if (i < mFacePacageStartPosition.size()-1) {
						iNext  = mFacePacageStartPosition.get(i+1);
					}else {
						//最后一个表情包没有上限
						iNext  = 99999;
					}
					if(position>=iPosition && position<=iNext){
						appTypeIndex = i;
						showDataLength = mPackageEmoitonData.get(appTypeIndex).size();
						showDataStartIndex = iPosition;
					}
				}
				//类型值加上“默认”“自定义”两个类型
				ExpressionImageAdapter adapter = new ExpressionImageAdapter(context, appTypeIndex + 2);
				gridView.setAdapter(adapter);

				gridView.setOnTouchListener(XChatEditView.this);
				gridView.setOnItemLongClickListener(XChatEditView.this);
				gridView.setOnItemClickListener(XChatEditView.this);
				gridView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				rl.addView(gridView);

				int nEnd = showDataLength;
				// Example: a package starting at page 6 with 12 emotions, at position 7, gives a
				// start of 10 and an end of min(20, 12) = 12, so 2 items.
				int nCurrentEnd = (position - showDataStartIndex) * CUSTOM_COUNT + CUSTOM_COUNT;
				if (nCurrentEnd <= nEnd) {
					nEnd = nCurrentEnd;
				}
				int nStart = (position - showDataStartIndex) * CUSTOM_COUNT;
				adapter.clear();
				for (; nStart < nEnd; nStart++) {
					adapter.addItem(nStart);
				}
			}

			return v;
		}
	}

	/**
	 * The id must be in this view's hierarchy, because findViewById's result is used without a
	 * check.
	 */
	public void addSendPlugin(int resId) {
		mMapSendPluginViewIds.put(resId, resId);
		findViewById(resId).setOnClickListener(this);
	}
	
	/**
	 * Acts only in voice mode and switches back to text mode through mHandler.
	 */
	public void switchOffTalking(){
		if (mViewInput.getVisibility() != VISIBLE) {
			mHandler.sendEmptyMessage(1);
		}
	}
	/**
	 * Created at construction on that thread's looper; message 1 switches to text input and opens
	 * the keyboard.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				mViewSwitch.setBackgroundResource(R.drawable.msg_bar_voice);
				mViewInput.setVisibility(VISIBLE);
				showInputMethod();
				mBtnPressTalk.setVisibility(GONE);
			}
			return false;
		}
	});

	@Override
	public void onClick(final View v) {
		int nId = v.getId();
		if (nId == R.id.btnSwitch){
			// Switching modes requires RECORD_AUDIO; without it, the toggle runs only after a
			// grant in onSuccess, and a refusal leaves the mode unchanged.
			if (!AndPermissionUtils.hasPermission(mContext, Manifest.permission.RECORD_AUDIO)) {
				AndPermissionUtils.requestPermission(mContext, new AndPermissionUtils.PermissiontListener() {
					
					@Override
					public void onSuccess() {
						isShowMoreSet = false;
						if (mViewInput.getVisibility() == View.VISIBLE) {
							v.setBackgroundResource(R.drawable.selector_edit);
							mViewInput.setVisibility(GONE);
							mBtnPressTalk.setVisibility(VISIBLE);
							hidePullUpView(mViewExpressionSet, true);
							hidePullUpView(mViewMoreSet, true);
							hideInputMethod();
						}
						else {
							v.setBackgroundResource(R.drawable.msg_bar_voice);
							mViewInput.setVisibility(VISIBLE);
							showInputMethod();
							mBtnPressTalk.setVisibility(GONE);
						}
					}
					
					@Override
					public void onFail() {
						
					}

					@Override
					public String onReject() {
						return null;
					}
				}, Manifest.permission.RECORD_AUDIO);
			}else {
				isShowMoreSet = false;
				if (mViewInput.getVisibility() == View.VISIBLE) {
					v.setBackgroundResource(R.drawable.selector_edit);
					mViewInput.setVisibility(GONE);
					mBtnPressTalk.setVisibility(VISIBLE);
					hidePullUpView(mViewExpressionSet, true);
					hidePullUpView(mViewMoreSet, true);
					hideInputMethod();
				}
				else {
					v.setBackgroundResource(R.drawable.msg_bar_voice);
					mViewInput.setVisibility(VISIBLE);
					showInputMethod();
					mBtnPressTalk.setVisibility(GONE);
				}
			}
		}
		else if (nId == R.id.btnExpression) {
			isShowMoreSet = false;
			// Showing the emotion panel also forces text mode and focuses the field, so chosen
			// emotions go in at the cursor.
			if (isPullUpViewVisible(mViewExpressionSet)) {
				hidePullUpView(mViewExpressionSet, true);
			} else {
				showPullUpview(mViewExpressionSet);
				mViewSwitch.setBackgroundResource(R.drawable.msg_bar_voice);
				mViewInput.setVisibility(VISIBLE);
				mBtnPressTalk.setVisibility(GONE);
				mEditText.setFocusableInTouchMode(true);
				mEditText.requestFocus();
				
			}
		}
		else if (nId == R.id.etTalk) {
			PhotoViewLeftProvider.mNoRefresh = true;
			
			isShowMoreSet = false;
			showInputMethod();
			
			if (mOnEditFocusListner != null) {
				mOnEditFocusListner.onFocusCheck(mEditText.getSelectionStart());
			}
		}
		else if (nId == R.id.btnSend) {
			// Example: input of only newlines, such as two line breaks, is ignored, while text
			// with spaces and a newline around "hi" is sent as "hi". Sending also needs a
			// listener, a true onSendCheck and no match against the application's key list; the
			// field is cleared only after a send.
			String s = mEditText.getText().toString();
			if (TextUtils.isEmpty(s.replaceAll("\n", "")) ) {//防止发送纯换行消息
				return;
			}
			s = s.trim();
			if (!TextUtils.isEmpty(s)) {
				if (mOnEditListner != null && mOnEditListner.onSendCheck()) {//检测发送是否合法
					//关键字
					if (!StringUitls.isContainKeys(s, GCApplication.getInstance().getKeys())) {
					mOnEditListner.onSendText(s,null);
					mEditText.getEditableText().clear();
					}
				}
			}
		}
		else if (nId == R.id.btnAdd) {
			PhotoViewLeftProvider.mNoRefresh = true;
			// isShowMoreSet records whether the more panel is open; the plugin rebuild methods
			// read it to decide whether to hide the panel again.
			isShowMoreSet = true;
			if (isPullUpViewVisible(mViewMoreSet)) {
				hidePullUpView(mViewMoreSet, true);
				isShowMoreSet = false;
				isHide = true;
			}else {
				isHide = false;
				showPullUpview(mViewMoreSet);
				isShowMoreSet = true;
			}
			mViewSwitch.setBackgroundResource(R.drawable.msg_bar_voice);
			mViewInput.setVisibility(VISIBLE);
			mBtnPressTalk.setVisibility(GONE);
		}else if (v.getTag(R.string.xeditsView) != null) {
			// The listener is used without a null check, so setOnEditListener must have been
			// called before plugin icons are clicked.
			mOnEditListner.onSendPlugin(v.getTag(R.string.xeditsView));
		}
	}
	/**
	 * 截取输入框文本
	 * @return 文字
	 */
	public String getEditText() {
		return mEditText.getText().toString().trim();
	}
	/**
	 * 还原输入框表情文字
	 * @param context
	 * @param text 文字
	 */
	public void setEditText(Context context,String text) {
		mEditText.setText(ExpressionCoding.spanMessage(context, text, 0.7f ,0 ,false, false));
	}
	/**
	 * 清除输入框下edittext
	 */
	public void clearEditeText(){
		mEditText.setText("");
	}
	
	public boolean isExpressionVisible() {
		return isPullUpViewVisible(mViewExpressionSet);
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!TextUtils.isEmpty(s.toString().trim())) {
			sendButton.setBackgroundResource(R.drawable.selector_sendbutton);
		}else {
			sendButton.setBackgroundResource(R.drawable.send_btn_disabled);
		}
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	/**
	 * Treats position 4 as the first custom page and position 3 as the last default page. Position
	 * 0 scrolls the tab strip to its start. Other positions before mBaseCountPages and above 4 are
	 * custom pages, and positions from mBaseCountPages onward are package pages. Anything else,
	 * such as 1 or 2, only moves the indicator.
	 */
	@Override
	public void onPageSelected(int position) {
		if(position == 4){//自定义表情第一页
			mPageIndicatorExpression.setPageCount(nPageCountCustom, position);
			setCustomIndicationLine();
			setterPageIndicatorVisible(nPageCountCustom);
			mPageIndicatorExpression.setPageCurrent(0);
			changeBottomBarBGColor(2);
			scrollerBGColor(1, false);
		}
		else if (position == 3) {//默认表情
			if (mPageIndicatorLine != null) {
				mPageIndicatorLine.setVisibility(View.GONE);
			}
			mPageIndicatorExpression.setPageCount(nPageCountDefault, 0);
			setterPageIndicatorVisible(nPageCountDefault);
			mPageIndicatorExpression.setPageCurrent(position);
			changeBottomBarBGColor(1);
			scrollerBGColor(0, false);
		}
		else if (position < 1) {//第一个表情页
			scrollerBGColor(-1, false);
			mPageIndicatorExpression.setPageCurrent(position);
		}
		else if (position < mBaseCountPages && position > 4) {//自定义表情
			mPageIndicatorExpression.setPageCount(nPageCountCustom, 4);
			setCustomIndicationLine();
			setterPageIndicatorVisible(nPageCountCustom);
			mPageIndicatorExpression.setPageCurrent(position - 4);
			changeBottomBarBGColor(2);
			
			if (position == mBaseCountPages -1) {//自定义表情结束
				scrollerBGColor(1, false);
			}
		}
		else if (position > mBaseCountPages - 1) {
			// Example: with starts 6, 8 and 9, position 8 gives offset 2 for package 0. Package 1
			// has offset 0 and a next start of 9, so both branches fire for it, and package 2 has
			// a negative offset and stops the loop. The setPageCurrent of the last iteration that
			// runs, 0 here, is what remains.
			for (int i = 0; i < mFacePacageStartPosition.size(); i++) {
				
				Integer iPosition = mFacePacageStartPosition.get(i);
				int iSlipNextPageNumber = position - iPosition;
				//为0时position是本表情包的最后一页
				int iNextCameraPosition = -1;
				
				if (i < mFacePacageStartPosition.size()-1) {
					// Pages left before the next package's start; for the last package it stays
					// -1, so that branch never fires for it.
					iNextCameraPosition = mFacePacageStartPosition.get(i+1)-(position+1);
				}
				if (iSlipNextPageNumber < 0) {
					break;
				}
				Integer pageCount  = mFacePacageCountList.get(i);
				if (iSlipNextPageNumber == 0) {
					//进入表情页
					mPageIndicatorExpression.setPageCount(pageCount, iPosition);
					setterPageIndicatorVisible(pageCount);
					setPackageIndicationLine(i);
					changeBottomBarBGColor(i+3);
					int currentScof = i+2;
					scrollerBGColor(currentScof, true);
				}
				
				// 从下一个表情包回到本表情包最后一页
				if (iNextCameraPosition == 0) {
					mPageIndicatorExpression.setPageCount(pageCount, iPosition);
					setterPageIndicatorVisible(pageCount);
					setPackageIndicationLine(i);
					changeBottomBarBGColor(i+3);
					int currentScof = i+2;
					scrollerBGColor(currentScof, false);
				}
				mPageIndicatorExpression.setPageCurrent(position-iPosition);
			}
		}
		else {//默认表情
			mPageIndicatorExpression.setPageCurrent(position);
		}
	}

	/**
	 * Hides the indicator only when the count is exactly 1. INVISIBLE keeps the indicator's space,
	 * so the layout does not shift.
	 */
	private void setterPageIndicatorVisible(Integer nPageCount) {
		//一页时隐藏图标
		if (nPageCount == 1) {
			mPageIndicatorExpression.setVisibility(View.INVISIBLE);
		}else {
			mPageIndicatorExpression.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The separate indicator line is shown only when the custom section has more than 15 pages.
	 */
	private void setCustomIndicationLine() {
		if (nPageCountCustom > 15) {
			if (mPageIndicatorLine != null) {
				mPageIndicatorLine.setVisibility(View.VISIBLE);
			}
		}else {
			if (mPageIndicatorLine != null) {
				mPageIndicatorLine.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * The line is shown only when the package at this index has more than 15 pages.
	 */
	private void setPackageIndicationLine(int packageIndex) {
		if (mFacePacageCountList.get(packageIndex)>15) {
			if (mPageIndicatorLine != null) {
				mPageIndicatorLine.setVisibility(View.VISIBLE);
			}
		}else {
			if (mPageIndicatorLine != null) {
				mPageIndicatorLine.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 改变底部表情背景颜色
	 * @param position
	 */
	public void changeBottomBarBGColor(int position){
		//重置除添加按钮外的背景颜色
		for (int i = 1; i < faceTypeBGArrary.size(); i++) {
			faceTypeBGArrary.get(i).setBackgroundColor(getResources().getColor(R.color.facebg));
		}
		//选中项
		faceTypeBGArrary.get(position).setBackgroundColor(getResources().getColor(R.color.white));
	}
	/**
	 * 滚动底部表情类型栏，使选中的类型可见
	 * @param position 类型下标减一
	 * @param right 是否向右滚动
	 */
	private void scrollerBGColor(int position,boolean right){
		
		int bgScof = position + 1;
		int bgWidth = CommonUtils.dip2px(mContext, 45.0f);//表情背景宽度
		int bgWidthCount = (int) Math.floor((float)getScreenWidth()/bgWidth)-1;//一屏幕能显示的背景滑块个数
		int nWidth = mfaceLinear.getmLeftX();
		int totalBgCount = mFacePacageStartPosition.size() + mBaseCountPages;
		int firstVisible = nWidth / bgWidth;
		int lastVisible = firstVisible + bgWidthCount;
		if (bgScof <= (lastVisible > totalBgCount ? totalBgCount : lastVisible) && bgScof >= firstVisible) {
			return;
		}
		if (right && bgScof > bgWidthCount){
			mfaceLinear.onClicked(bgScof - bgWidthCount);
		}
		if(!right &&  bgScof < firstVisible){/*左移*/
			mfaceLinear.onClicked(bgScof);
		}
	}
	/**
	 * Width of the default display in pixels, read on every call.
	 */
	public int getScreenWidth() {
		WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);  
	    Display display = windowManager.getDefaultDisplay();  
	    Point size = new Point();  
	    display.getSize(size);  
	    return size.x;  
	}
	/**
	 * Preview shown by a long press; onTouch dismisses it on ACTION_UP.
	 */
	private PopupWindow popupWindow;
	private PageIndicator mPageIndicatorMoreSet,mPageIndicatorExpression;
	private OnEditListener mOnEditListner;
	private OnEditFocusListener mOnEditFocusListner;
	private ViewPager mViewPagerMoreSet;
	private CustomViewPager mViewPagerExpression;
	private boolean stateFocused;
	private boolean mPopupWinOpen;

	/**
	 * 扩展,供子类添加点击监听
	 */
	public void setCoverAction() {
		
	};
	

	public void setOnEditListener(OnEditListener listener) {
		mOnEditListner = listener;
	}

	public void setOnEditFocusListener(OnEditFocusListener listener) {
		mOnEditFocusListner = listener;
	}

	public interface OnEditFocusListener {
		public void onFocusCheck(int start);
	}
	
	/**
	 * Receives everything the bar produces: recorded voice paths, recording failures, text, plugin
	 * taps, and a send veto.
	 */
	public interface OnEditListener {

		public void onSendVoice(String voicePath, XMessage xMessage);

		public void onRecordFail(boolean fail);
		
		public void onSendText(CharSequence text, XMessage xMessage);

		public void onSendPlugin(Object object);
		
		/**
		 * 重写此方法 ， 需要增加判断条件在此处加入， 返回 false时 就不调用onSendText方法。
		 * @return true 可以发送， false，不可以发送
		 */
		public boolean onSendCheck();
		
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Drops the indicator listener and destroys the record helper. The helper is created only in
	 * init, so a view attached again after detaching has a destroyed helper.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		if (mPageIndicatorExpression != null) {
			mPageIndicatorExpression.removeChangeListener();
		}
		
		mRecordViewHelper.onDestroy();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	public void onRecordStarted() {
		
	}

	/**
	 * Forwards the recorded file path with a null message.
	 */
	@Override
	public void onRecordEnded(String filePath) {
		if (mOnEditListner != null) {
			mOnEditListner.onSendVoice(filePath, null);
		}
	}

	@Override
	public void onRecordFailed(boolean isTimeout) {
		if (mOnEditListner != null) {
			mOnEditListner.onRecordFail(isTimeout);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			float x = event.getX();
			float y = event.getY();
			int width = getWidth();
			int limitY = CommonUtils.dip2px(mContext, 180.0f);
			int offset = CommonUtils.dip2px(mContext, 35.0f);
			int pagerItem = CommonUtils.dip2px(mContext, 6.0f);
			limitY = limitY - offset;
			
			//点击页码指示器时跳转到对应页
			if (y < limitY && y > limitY - 3*pagerItem) {
				int indicatorWidth = pagerCount*pagerItem + pagerCount * spaceLenght ;
				int itemSpace = pagerItem+spaceLenght;
				int limitX = width/2 - indicatorWidth/2;
				if (x > limitX && x < indicatorWidth+limitX) {
					for (int i = 0; i < pagerCount; i++) {
						if (x < itemSpace*(i+1)+limitX && x > itemSpace*i+limitX) {
							mViewPagerExpression.setCurrentItem(mStartPagerPosition + i);
						}
					}
				}
			}
			
			break;
		case MotionEvent.ACTION_UP:
			// Releasing after a long-press preview closes it, lets the pager swipe again and
			// consumes the event.
			if (popupWindow != null && popupWindow.isShowing()) {
				mPopupWinOpen = false;
				popupWindow.dismiss();
				mViewPagerExpression.setNoScroll(false);
				return true;
			}
			break;
		
		}
		
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent,View v, int position, long rowId) {
		Integer id = (Integer) parent.getItemAtPosition(position);
		if (((GridView)parent).getNumColumns() == 5) {
			Emotion mEmotion = (Emotion) v.getTag(R.string.emoiton_tag);
			if (mEmotion == null) {//自定义表情
				Emotion emotion = faceCustom.get(id);
				if (emotion != null && !"first".equals(emotion.getId())) {
					String url = EmotionUtil.getEmotionUrl(emotion.getIcon());
					createPopupForEmotion(v, url);
				}
			}else {//动画表情
				String url = EmotionUtil.getEmotionUrl(mEmotion.getIcon());
				createPopupForEmotion(v, url);
			}
		}
		return true;
	}
	@Override
	public void onItemClick(AdapterView<?> paret, View v, int position, long rowId) {
		Integer id = (Integer) paret.getItemAtPosition(position);
		int nStart = mEditText.getSelectionStart();
		Editable edit = mEditText.getEditableText();
		if (((GridView)paret).getNumColumns() == 5) {//自定义表情或动画表情
			Emotion mEmotion = (Emotion) v.getTag(R.string.emoiton_tag);
			if (mEmotion == null) {//自定义表情
				Emotion emotion = faceCustom.get(id);
				if (emotion != null) {
					if ("first".equals(emotion.getId())) {
						Intent intent = new Intent(mContext,EditExpressionActivity.class);
						mContext.startActivity(intent);
					}else {
						AndroidEventManager.getInstance().pushEvent(EventCode.SEND_EMOTION_MESSAGE, emotion,mContext.getClass().getName());
					}
					
				}
			}else {//动画表情
				AndroidEventManager.getInstance().pushEvent(EventCode.SEND_EMOTION_MESSAGE, mEmotion,mContext.getClass().getName());
			}
		}else {//小表情
			try {
				SpannableStringBuilder builder = new SpannableStringBuilder(ExpressionCoding.getCodingByResId(id));
				Drawable drawable = getResources().getDrawable(id);
				// Scales the drawable to 60 percent: a 60 by 60 px intrinsic size is drawn at 36
				// by 36.
				drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth()*0.6), (int)(drawable.getIntrinsicHeight()*0.6));
				ImageSpan imageSpan = new ImageSpan(drawable);
				builder.setSpan(imageSpan, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				edit.insert(nStart, builder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Does nothing at cursor 0. If an image span ends exactly at the cursor, the whole span is
	 * deleted, so an emotion goes as one unit; otherwise one character before the cursor is
	 * deleted.
	 */
	private void onClickDel(ImageView imageViewDel) {

		imageViewDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int nStart = mEditText.getSelectionStart();
				Editable edit = mEditText.getEditableText();
				if (nStart > 0) {
					int end = mEditText.length();
					ImageSpan[] spans = edit.getSpans(0, end, ImageSpan.class);
					boolean mark = false;
					for (int i = 0, length = spans.length; i < length; i++) {
						int spanStart = edit.getSpanStart(spans[i]);
						int spanEnd = edit.getSpanEnd(spans[i]);
						if (spanEnd == nStart) {
							edit.delete(spanStart, spanEnd);
							mark = true;
							break;
						}
					}
					if (!mark) {
						edit.delete(nStart - 1, nStart);
					}
				}
			}
		});
	}
	/**
	 * Blocks pager swiping while the focusable 150 by 175 dip popup is open, and shows it 50 dip
	 * left of the item. The loader is chosen by whether the URL's last four characters contain
	 * ".gif", so the URL must be at least four characters long.
	 */
	private void createPopupForEmotion(View view, String emotionUrl) {
		mViewPagerExpression.setNoScroll(true);
		View contentView = View.inflate(mContext,R.layout.popupwindow_emotion, null);
		int width = CommonUtils.dip2px(mContext, 150.0f);
		int height = CommonUtils.dip2px(mContext, 175.0f);
		popupWindow = new PopupWindow(contentView, width, height, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		ImageView imageView = (ImageView) contentView.findViewById(R.id.popup_image);
		//判断是否gif图
		
		String tail = emotionUrl.substring(emotionUrl.length()-4);
		if (tail.contains(".gif")) {
			ApplicationPresenter.displayRightScaleImageGif(mContext, emotionUrl, imageView,null);
		}else {
			ApplicationPresenter.displayChatImage(mContext, emotionUrl, imageView,null);
		}
		int xOffset = CommonUtils.dip2px(mContext, -50.0f);
		popupWindow.showAsDropDown(view,xOffset,0);
		mPopupWinOpen = true;
	}

	/**
	 * Empty hook with no behaviour here.
	 */
	public void removeXBizListener() {
		
	};
}
