/*
 * Lets the user search points of interest by keyword through the AMap POI search, then hands the
 * tapped result back to the caller. A search first runs nationwide. If the first reply has no
 * items and the list is empty, the same keyword is run again within the city passed in the "city"
 * extra. Replies arrive in onPoiSearched, which appends pages of 30 items to the adapter.
 * Scrolling to the last row and stopping asks for the next page, using the shared query, poiSearch
 * and currentPage fields. The search button is enabled only while the trimmed input is not empty.
 */
package com.garbenor.gocom.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.gocom.zhixuntong.R;
import com.garbenor.gocom.activity.personal_center.ConnectBaseActivity;
import com.garbenor.gocom.adapter.POIListAdapter;
import com.garbenor.gocom.improtocol.POIItemWrap;
import com.garbenor.utils.AMapUtil;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ToastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * POI关键字搜索界面
 */
public class POIKeySearchActivity extends ConnectBaseActivity implements  
		View.OnClickListener, TextWatcher, PoiSearch.OnPoiSearchListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	protected ImageView clearKey;
	protected TextView mSearch;
	protected EditText searchEditText;

	private PoiResult poiResult; // poi返回的结果
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	private String deepType = "汽车服务|汽车销售|汽车维修|摩托车服务|"+"餐饮服务|购物服务|生活服务|体育休闲服务|"+"医疗保健服务|住宿服务|风景名胜|商务住宅|"+
	"政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|"+"公司企业|道路附属设施|地名地址信息|公共设施";
	private String keyWord = "";
	private ProgressDialog progDialog = null;// 搜索时进度条
	/**
	 * Index of the next page to request. It is reset to 0 for each new search and raised by one
	 * after every non-empty page, so it also counts the pages received.
	 */
	private int currentPage = 0;// 当前页面，从0开始计数
	private POIListAdapter adapter = null;
	private ListView poilist = null;
	private LinearLayout backArea = null;
	private TextView noResultTip = null;
	/**
	 * City name from the intent, used only as the area of the fallback search.
	 */
	private String curCity = "";
	private LatLonPoint latLonPoint = null;
	/**
	 * True while the current search is nationwide. onPoiSearched falls back to the city search
	 * only when this is set, so the fallback runs at most once per search.
	 */
	private boolean isAll = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_poi_key_search);
		//设置状态栏的颜色
		SystemUtils.setStatusBar(this);
		curCity = getIntent().getStringExtra("city");
		latLonPoint = (LatLonPoint) getIntent().getParcelableExtra("point");
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//获取焦点，弹起键盘
		searchEditText.setFocusable(true);
		searchEditText.setFocusableInTouchMode(true);
		searchEditText.requestFocus();
		// Focus is requested first so that the delayed showSoftInput call, 800 ms later, has a
		// focused field to target.
		Timer timer = new Timer();
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
			}

			
		},800);
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		noResultTip = (TextView) findViewById(R.id.no_result_tip);
		clearKey = (ImageView) findViewById(R.id.ivClear);
		clearKey.setOnClickListener(this);
		mSearch = (TextView) findViewById(R.id.btnSearch);
		// Starts disabled; afterTextChanged enables it once the field holds non-blank text.
		mSearch.setEnabled(false);
		mSearch.setOnClickListener(this);
		searchEditText = (EditText) findViewById(R.id.etSearch);
		searchEditText.addTextChangedListener(this);
		
		backArea = (LinearLayout) findViewById(R.id.back_area);
		backArea.setOnClickListener(this);
		
		poilist = (ListView) findViewById(R.id.search_result_list);
		poilist.setOnItemClickListener(this);
		poilist.setOnScrollListener(this);
		adapter = new POIListAdapter(this);
		poilist.setAdapter(adapter);
	}

	/**
	 * 点击搜索按钮搜索
	 */
	public void searchButton() {
		keyWord = AMapUtil.checkEditText(searchEditText);
		// An empty keyword shows a hint toast and sends no request.
		if ("".equals(keyWord)) {
			ToastManager.getInstance(getApplicationContext()).show(R.string.tip_input_key);
			return;
		} else {
			doSearchQuery();
		}
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery() {
		// Marks the search as nationwide so that an empty first reply can trigger the city
		// fallback in onPoiSearched.
		isAll = true;
		showProgressDialog();// 显示进度框
		currentPage = 0;
		query = new PoiSearch.Query(keyWord, "", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(30);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页
		
		// A new PoiSearch is built for each search, and nextPageQuery reuses this instance and
		// query object for later pages.
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}
	/**
	 * 在当前城市内进行poi搜索
	 */
	protected void doSearchQueryByCurCity() {
		// Called only from onPoiSearched while the progress dialog is still open, so it does not
		// show the dialog again. Clearing isAll stops a second fallback.
		isAll = false;
		currentPage = 0;
		query = new PoiSearch.Query(keyWord, "", curCity);
		query.setPageSize(30);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	/**
	 * 显示进度条对话框
	 */
	private void showProgressDialog() {
		// One dialog instance is reused. The user cannot cancel it, so it stays up until
		// onPoiSearched dismisses it.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false);
		progDialog.setMessage("正在搜索:\n" + keyWord);
		progDialog.show();
	}

	/**
	 * 隐藏进度条对话框
	 */
	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * poi搜索回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Only code 1000 leads to result handling. Every other code only raises a toast before the
		// dialog is dismissed and the list or the empty tip is shown.
		if (rCode == 1000) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Replies whose query is not the current query object are ignored, for example a
				// reply to an earlier search that arrives after a new one has started. Next pages
				// still match, because nextPageQuery only changes the page number of this same
				// object.
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字补全提示
					
					if (poiItems != null && poiItems.size() > 0) {
						// Example: after the first page of 30 items arrives, currentPage becomes
						// 1, so the next scroll to the bottom requests page 1.
						currentPage ++;
						List<POIItemWrap> list = new ArrayList<POIItemWrap>();
						for(int i = 0; i < poiItems.size(); i++){
							// The first item of a page is wrapped with true only when the list is
							// still empty; on later pages it is wrapped with false like the rest.
							if(i == 0){
								if(adapter.getCount() == 0){
									list.add(new POIItemWrap(poiItems.get(i), true));
								}else{
									list.add(new POIItemWrap(poiItems.get(i), false));
								}
							}else
							list.add(new POIItemWrap(poiItems.get(i), false));
						}
						adapter.appendPoiList(list);
					}else{
						// An empty nationwide reply with nothing listed goes on to the city
						// search. An empty reply on a later page only shows a toast that there is
						// no more. An empty city search leaves only the empty tip below.
						if(isAll && adapter.getCount() == 0){
							// 全国范围无结果时改为在当前城市内搜索，进度框保持显示
							doSearchQueryByCurCity();
							return;
						}else{
							if(adapter.getCount() != 0){
								ToastManager.getInstance(getApplicationContext()).show(R.string.no_more_result);
							}
						}
					}
				}
			}
		} else if (rCode == 1101) {
			ToastManager.getInstance(getApplicationContext()).show(R.string.error_network);
		} else if (rCode == 1002) {
			ToastManager.getInstance(getApplicationContext()).show(R.string.error_key);
		} else {
			ToastManager.getInstance(getApplicationContext()).show(getString(R.string.error_other)+rCode);
		}
		dissmissProgressDialog();// 隐藏对话框
		
		// Chooses between the list and the no-result tip from the adapter count after every reply,
		// including error replies.
		if(adapter.getCount() == 0){
			poilist.setVisibility(View.GONE);
			noResultTip.setVisibility(View.VISIBLE);
		}else {
			poilist.setVisibility(View.VISIBLE);
			noResultTip.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Requests the given page with the last query. It reads query and poiSearch, so a search must
	 * have been started first.
	 */
	private void nextPageQuery(int page) {
		query.setPageNum(page);// 设置查后一页
		poiSearch.searchPOIAsyn();
	}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			// Returns the chosen PoiItem, unwrapped, under the "item" extra with result code 200,
			// then closes the screen.
			intent.putExtra("item", ((POIItemWrap) adapter.getItem(position)).getItem());
			setResult(200, intent);
			finish();
		}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when scrolling stops with the last row visible, for example 30 rows with row 29 on
		// screen. Each such stop sends another request for currentPage.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
        		poilist.getLastVisiblePosition() == (poilist.getCount() - 1))
		nextPageQuery(currentPage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClear:
			searchEditText.setText(null);
			break;
		case R.id.back_area:
			finish();
			break;
		case R.id.btnSearch:
			// The list is cleared before the network check, so when isNetworkAvailable is false
			// the list is emptied and no search is sent.
			adapter.clearList();
			if(SystemUtils.isNetworkAvailable(this)){
				searchButton();
			}
			break;
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Whitespace-only text counts as empty here, the same rule onTextChanged uses for the
		// clear icon.
		if (TextUtils.isEmpty(searchEditText.getText().toString()
				.trim())) {
			mSearch.setEnabled(false);
		} else {
			mSearch.setEnabled(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//根据输入框中是否有值，判断清除键的显示和隐藏
		if (!TextUtils.isEmpty(searchEditText.getText().toString()
				.trim())) {
			clearKey.setVisibility(View.VISIBLE);
		} else {
			clearKey.setVisibility(View.GONE);
		}
		
	}

}
