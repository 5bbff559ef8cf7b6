/*
 * Builds a chat input bar for moments with a text field, a pager of expression icons, a
 * hold-to-record voice button, a send button and optional plugin buttons. The constructors call
 * init, which inflates the layout through setView, looks up the children, wires this object as
 * their click, text and page listener, and starts the record helper. onClick routes each tap by
 * view id. Clicks in the expression grid either insert an icon into the text or delete backwards.
 * Typed text, recorded files, record failures and plugin taps all leave through the
 * OnEditListener, which stays silent until a listener is set.
 */
package com.garbenor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.audio.AudioRecorderButton;
import com.garbenor.gocom.GCApplication;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.utils.RecordViewHelper;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.SystemUtils;

public class GCmomentChatEditView extends BaseEditView implements View.OnClickListener,View.OnFocusChangeListener,RecordViewHelper.OnRecordListener,ViewPager.OnPageChangeListener,AdapterView.OnItemClickListener,TextWatcher{
    private AudioRecorderButton mBtnPressTalk;

    private View mViewInput;
    private View mViewExpressionSet;
    private ViewPager mViewPagerExpression;
    private PageIndicator mPageIndicatorExpression;

    private RecordViewHelper mRecordViewHelper;

    /**
     * Used as a set: each registered plugin view id maps to itself, and onClick treats any id
     * whose lookup does not return the -1 default as a plugin.
     */
    private SparseIntArray mMapSendPluginViewIds = new SparseIntArray();

    /**
     * Expression slots per pager page; each page also gets a trailing delete item, so 24 cells
     * fill three rows of the eight-column grid.
     */
    private static final int EXPRESSION_ONEPAGE_COUNT = 23;

    private OnEditListener mOnEditListner;
    private OnEditFocusListener mOnEditFocusListner;
    private  LinearLayout ly = null;

    private Button sendButton;
    
    public GCmomentChatEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public GCmomentChatEditView(Context context){
        super(context);
        init();
    }

    /**
     * Root of the inflated layout; init looks up every child through it, so a layout supplied by
     * an overriding setView must contain all the ids init uses.
     */
    protected View v;

    public void setView(){
        v = LayoutInflater.from(getContext()).inflate(R.layout.chatedit_formoment, null);
    }

    private void init(){
        setView();
        mBtnPressTalk = (AudioRecorderButton)v.findViewById(R.id.btnPressTalk);
        mEditText = (EditText)v.findViewById(R.id.etTalk);
        mEditText.addTextChangedListener(this);
        mViewInput = v.findViewById(R.id.viewInput);

        mViewExpressionSet = v.findViewById(R.id.viewExpressionSet);
        mViewPagerExpression = (ViewPager)v.findViewById(R.id.vpExpression);
        mPageIndicatorExpression = (PageIndicator)v.findViewById(R.id.pageIndicator);

        ly = (LinearLayout)v.findViewById(R.id.layoutinputcomment);


        final ImageButton imgbtn_picselect = (ImageButton) v.findViewById(R.id.btnExpression);
        imgbtn_picselect.setOnClickListener(this);

        sendButton = (Button)v.findViewById(R.id.btnSend);
        sendButton.setOnClickListener(this);

        // Same btnExpression view as above; its measured width drives the edit text's right
        // padding.
        final ImageButton  expressionbutton = (ImageButton) v.findViewById(R.id.btnExpression);
        
        //放大edittext
        ViewTreeObserver vto = expressionbutton.getViewTreeObserver();   
        // Runs on every layout pass because it is never removed, keeping the right padding equal
        // to the button width plus 10dp in pixels so typed text stops before the button.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
        {   
		    @Override   
		    public void onGlobalLayout() 
		    {   
			    int width = expressionbutton.getMeasuredWidth() ; 
			    int padding = mEditText.getPaddingLeft();
			    mEditText.setPadding(padding,mEditText.getPaddingTop(),width+ SystemUtils.dipToPixel(GCApplication.getApp().getApplicationContext(),10),mEditText.getPaddingBottom());// 使用 setPadding 对 view 进行宽高边框的填充
		    }
        });

        mBtnPressTalk.setOnClickListener(this);
        mEditText.setOnFocusChangeListener(this);
        mEditText.setOnClickListener(this);
        // With touch focus off, a tap on the text field fires onClick with etTalk instead of
        // focusing it; the expression button turns touch focus back on before requesting focus.
        mEditText.setFocusableInTouchMode(false);
        
    	SystemUtils.addEditTextLengthFilter(mEditText, 3000);//聊天情况下最多输入3000个字符

        mInputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        initRecordPrompt();
        addView(v);

        initExpressionView();
    }
    private void initRecordPrompt(){
        mRecordViewHelper = new RecordViewHelper();
        mRecordViewHelper.onCreate(getContext(), mBtnPressTalk, new Handler());
        mRecordViewHelper.setOnRecordListener(this);
    }
    private void initExpressionView(){
        addPullUpView(mViewExpressionSet);
        mViewPagerExpression.setOnPageChangeListener(this);

        ExpressionPagerAdapter adapter = new ExpressionPagerAdapter();
        int[] expressionres = getExpressionResIds();
        // Ceiling division: 100 expressions give 4 full pages plus one holding the remaining 8, so
        // 5 pages.
        int page = expressionres.length / EXPRESSION_ONEPAGE_COUNT;
        if(expressionres.length % EXPRESSION_ONEPAGE_COUNT > 0){
            ++page;
        }
        adapter.setPageCount(page);

        mPageIndicatorExpression.setSelectColor(0xFF6F8536);
        mPageIndicatorExpression.setNormalColor(0xFFAFAFAF);
        mPageIndicatorExpression.setPageCount(page, -1);
        mPageIndicatorExpression.setPageCurrent(0);

        mViewPagerExpression.setAdapter(adapter);

        // The expression pane starts hidden and is only opened by the expression button.
        hidePullUpView(mViewExpressionSet, false);
    }
    protected int[] getExpressionResIds(){
        return ExpressionCoding.getExpressionResIds();
    }

    /**
     * The view must already be in this view's hierarchy, since a null from findViewById would fail
     * on setOnClickListener. Ids equal to btnSwitch, btnExpression, etTalk or btnSend are caught
     * by the earlier branches of onClick and never reach onSendPlugin.
     */
    public void addSendPlugin(int viewId){
        mMapSendPluginViewIds.put(viewId, viewId);
        View v = findViewById(viewId);
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Toggles between typing and voice mode; the switch button gets the icon of the other
        // mode, and entering voice mode also closes the expression pane and keyboard.
        if(id == R.id.btnSwitch){
            if(mViewInput.getVisibility() == View.VISIBLE){
                v.setBackgroundResource(R.drawable.msg_bar_text);
                mViewInput.setVisibility(View.GONE);
                mBtnPressTalk.setVisibility(View.VISIBLE);

                hidePullUpView(mViewExpressionSet, true);
                hideInputMethod();
            }else{
                v.setBackgroundResource(R.drawable.msg_bar_voice);
                mViewInput.setVisibility(View.VISIBLE);
                showInputMethod();
                mBtnPressTalk.setVisibility(View.GONE);
            }
        }else if(id == R.id.btnExpression){
            // A second tap closes the pane and brings the keyboard back; otherwise the pane opens
            // in text mode and the field takes focus, which needs touch focus enabled first.
            if(isPullUpViewVisible(mViewExpressionSet)){
                hidePullUpView(mViewExpressionSet, true);
                showInputMethod();
            }else{
            	showPullUpview(mViewExpressionSet);
            	mViewInput.setVisibility(View.VISIBLE);
            	mBtnPressTalk.setVisibility(View.GONE);

                mEditText.setFocusableInTouchMode(true);
                mEditText.requestFocus();
            }
        }else if(id == R.id.etTalk){
            // Shows the keyboard, then reports the cursor position to the focus listener.
            showInputMethod();
            if(mOnEditFocusListner != null){
                mOnEditFocusListner.onFocusCheck(mEditText.getSelectionStart());
            }
        }else if(id == R.id.btnSend){
            hideAllPullUpView(true);
            hideInputMethod();
            String text = mEditText.getText().toString().trim();
            
            // Trim only strips newlines at the ends, so inner newlines are removed for the
            // emptiness check: "\n \n" trims to empty and hides the whole bar, while "a\nb" goes
            // on to be sent with its newline kept.
            String spStr = text.replaceAll("\n", "");
            if(TextUtils.isEmpty(spStr)){
            	this.setVisibility(View.GONE);
            	return;
            }
            	
            // Sending needs a listener whose onSendCheck returns true and text that
            // StringUitls.isContainKeys reports free of the application's keys; the field is
            // cleared only after onSendComment, so rejected text stays for editing.
            if(!TextUtils.isEmpty(text) && mOnEditListner != null &&
                    mOnEditListner.onSendCheck() && !StringUitls.isContainKeys(text, GCApplication.getInstance().getKeys())){
                mOnEditListner.onSendComment(text);
                mEditText.getEditableText().clear();
            }
        }else if(mMapSendPluginViewIds.get(id, -1) != -1){
            if(mOnEditListner != null){
                mOnEditListner.onSendPlugin(id);
            }
        }
    }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageSelected(int position) {
		mPageIndicatorExpression.setPageCurrent(position);
	}

    public void setOnEditListener(OnEditListener onEditListner) {
        mOnEditListner = onEditListner;
    }

	public void setOnEditFocusListener(OnEditFocusListener listener){
        mOnEditFocusListner = listener;
       }
    
    public void setInputEditHint(String hiint){
    	mEditText.setHint(hiint);
    }
	
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    }
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
        // Releases the record helper created in initRecordPrompt.
        mRecordViewHelper.onDestroy();
    }
    @Override
    protected void onWindowVisibilityChanged( int visibility) {
    	super.onWindowVisibilityChanged(visibility);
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
		// Only the send button's background changes; taps on it are still handled and filtered in
		// onClick.
		if(TextUtils.isEmpty(s.toString().trim())){
			sendButton.setBackgroundResource(R.drawable.send_btn_disabled);
		}else{
			sendButton.setBackgroundResource(R.drawable.selector_sendbutton);
		}	
	}

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
    }

    @Override
    public void onRecordStarted() {
    }

    @Override
    public void onRecordEnded(String filepath) {
        // Passes the recorded file path on; without a listener the recording is dropped.
        if(mOnEditListner != null){
            mOnEditListner.onSendVoice(filepath);
        }
    }

    @Override
    public void onRecordFailed(boolean tooshort) {
        if(mOnEditListner != null){
            mOnEditListner.onRecordFail(tooshort);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items are expression drawable resource ids, with 0 as the delete item added at the end
        // of every page.
        Integer res = (Integer)parent.getItemAtPosition(position);
        int start = mEditText.getSelectionStart();
        Editable ed = mEditText.getEditableText();
        if(res == 0){
            if(start > 0){
                boolean deletea = false;
                // If an expression ImageSpan ends exactly at the cursor, its whole coding text
                // goes at once, so a span over 3..8 with the cursor at 8 deletes five chars.
                // Otherwise one char before the cursor is removed, and nothing happens at position
                // 0.
                ImageSpan imageSpans[] = ed.getSpans(0, mEditText.length(), ImageSpan.class);
                for(ImageSpan span : imageSpans){
                    int spanstart = ed.getSpanStart(span);
                    final int spanend = ed.getSpanEnd(span);
                    if(spanend == start){
                        ed.delete(spanstart, spanend);
                        deletea = true;
                        break;
                    }
                }
                if(!deletea){
                    ed.delete(start - 1, start);
                }
            }
        }else{
            try {
                // The inserted characters are the expression's coding string, so that is what gets
                // sent; the ImageSpan only draws them as the drawable.
                SpannableStringBuilder str = new SpannableStringBuilder(ExpressionCoding.getCodingByResId(res));
                Drawable drawable = getResources().getDrawable(res);
                double factor=0.6;
                // Scales to 60 percent and truncates: a 48x48 drawable is drawn at 28x28.
                drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth() * factor), (int)(drawable.getIntrinsicHeight() * factor));
                str.setSpan(new ImageSpan(drawable),
                        0,
                        str.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ed.insert(start, str);
            } catch (Exception e) {
                // Any failure in the lookup or insertion is printed and otherwise ignored.
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the cursor position each time the text field is clicked.
     */
    public static interface OnEditFocusListener{
      	   public void onFocusCheck(int selectionStart);
    }

    /**
     * Callbacks out of the bar: onSendCheck gates text sends, voice results come from the record
     * helper, and onSendPlugin gets the id of a view registered through addSendPlugin.
     */
    public static interface OnEditListener{
        public void onSendComment(CharSequence comment);
        public boolean onSendCheck();

        public void onSendVoice(String file);
        public void onRecordFail(boolean tooshort);

        public void onSendPlugin(int pluginId);
        
    }

    private class ExpressionPagerAdapter extends CommonPagerAdapter{

        @Override
        protected View getView(View convertview,int position) {
            // A recycled page is a GridView whose tag holds its adapter, so only the items are
            // refilled.
            View v = convertview;
            ExpressionImageAdapter adapter = null;
            if(v == null){
                Context context = GCmomentChatEditView.this.getContext();
                GridView gv = new GridView(context);
                gv.setColumnWidth(SystemUtils.dipToPixel(context, 29));
                gv.setNumColumns(8);
                gv.setVerticalSpacing(SystemUtils.dipToPixel(context, 10));
                gv.setCacheColorHint(0);
                gv.setSelector(new ColorDrawable(0));
                gv.setStretchMode(GridView.STRETCH_SPACING);
                gv.setPadding(SystemUtils.dipToPixel(context, 10), SystemUtils.dipToPixel(context, 10), SystemUtils.dipToPixel(context, 10), 0);

                adapter = new ExpressionImageAdapter(context);
                gv.setAdapter(adapter);
                gv.setOnItemClickListener(GCmomentChatEditView.this);

                v = gv;
                v.setTag(adapter);
            }else{
                adapter = (ExpressionImageAdapter)v.getTag();
            }

            int[] ids = GCmomentChatEditView.this.getExpressionResIds();
            // Page position shows ids from position*23 up to 23 more, clipped to the array: with
            // 100 ids, page 4 shows ids 92 to 99 and then the delete item.
            int low = position * EXPRESSION_ONEPAGE_COUNT;
            int high = low + EXPRESSION_ONEPAGE_COUNT;
            if(high > ids.length){
                high = ids.length;
            }
            adapter.clear();
            for(;low < high;++low){
                adapter.addItem(ids[low]);
            }
            adapter.addItem(0);

            return v;
        }
        
    }

    private static class ExpressionImageAdapter extends SetBaseAdapter<Integer>{

        private Context mContext;

        public ExpressionImageAdapter(Context context) {
            mContext = context;
        }

        @Override
        public View getView(int position, View convertview, ViewGroup parent) {
            View v = convertview;
            if(v == null){
                // Each cell is a 32dp square image, and resource 0 shows the delete icon.
                final int dpi32 = SystemUtils.dipToPixel(mContext, 32);
                ImageView iv = new ImageView(mContext);
                iv.setLayoutParams(new AbsListView.LayoutParams(dpi32, dpi32));

                v = iv;
            }

            Integer res = (Integer) getItem(position);
            ImageView iv = (ImageView) v;
            if(res == 0){
                iv.setImageResource(R.drawable.emotion_del);
            }else{
                iv.setImageResource(res);
            }

            return iv;
        }

    }
    
}
