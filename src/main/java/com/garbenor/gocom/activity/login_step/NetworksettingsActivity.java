/*
 * Lets the user edit the server address, port and login domain used to connect. Fields are
 * prefilled from the current config, overridden by any stored values. onCreate wires the three
 * fields and their clear icons to this activity as text and click listeners, then loadData fills
 * the fields and the address suggestions. Saving goes through onTitleRightButtonClicked, reached
 * from the title button or sure_tv. It checks all three fields, writes them to the shared
 * GoComIMConfig and adds a new address to the comma-joined suggestion list. When the login setup
 * UI is on, it also copies them into the stored selected Company before closing.
 */
package com.garbenor.gocom.activity.login_step;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.im.GoComIMConfig;
import com.garbenor.gocom.improtocol.Company;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.utils.StringUitls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 给用户一个设置服务器地址、端口号和域名的地方
 */
public class NetworksettingsActivity extends GCBaseActivity implements View.OnClickListener, TextWatcher{
	private AutoCompleteTextView mEtNetworkServerAddress;
	private EditText mEtNetworkServerPort;
	private EditText mEtNetworkLoginDomain;
	private ImageView ivClear;
	private TextView sure_tv;
	private ImageView serverPortClear;
	private ImageView domainClear;
	/**
	 * Shared config instance taken once per activity; loadData reads from it and saving writes
	 * back into it.
	 */
	private final GoComIMConfig config = GCApplication.getGoComIMConfig();
	/**
	 * Addresses saved so far; saving checks it to skip duplicates and rebuilds the whole stored
	 * comma-joined string from it.
	 */
	private List<String> autoCompleteTextsList = new ArrayList<>();
	/**
	 * Raw split of the stored suggestion string, handed straight to the dropdown adapter.
	 */
	private String autoCompleteTexts[];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title-bar button leads to onTitleRightButtonClicked, the same path sure_tv takes
		// through onClick.
		addButtonInTitleRight(R.string.save);
		
		this.mEtNetworkServerAddress = (AutoCompleteTextView) findViewById(R.id.etNetworkServerAddress);
		this.mEtNetworkServerPort = (EditText) findViewById(R.id.etNetworkServerPort);
		this.mEtNetworkLoginDomain = (EditText) findViewById(R.id.etNetworkLoginDomain);
		this.ivClear = (ImageView) findViewById(R.id.ivClear);
		this.sure_tv= (TextView) findViewById(R.id.sure_tv);
		this.serverPortClear= (ImageView) findViewById(R.id.serverportclear);
		this.domainClear= (ImageView) findViewById(R.id.domainclear);
		sure_tv.setOnClickListener(this);
		ivClear.setOnClickListener(this);
		serverPortClear.setOnClickListener(this);
		domainClear.setOnClickListener(this);
		// All three fields share one watcher, so any edit refreshes all three clear icons together
		// in onTextChanged.
		mEtNetworkServerAddress.addTextChangedListener(this);
		mEtNetworkServerPort.addTextChangedListener(this);
		mEtNetworkLoginDomain.addTextChangedListener(this);
		
		// Runs after the watchers are attached, so the setText calls in loadData also run
		// onTextChanged and update the clear icons.
		this.loadData();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		
		baseAttribute.mTitleTextStringId = R.string.network_settings;
		baseAttribute.mAddBackButton = true;
	}
	
	public static void launch(Activity activity) {
		Intent it = new Intent(activity, NetworksettingsActivity.class);
		activity.startActivity(it);
	}

	/**
	 * Each value starts from the config and is replaced by the stored one only when that is
	 * non-empty, or for the port non-zero; a stored port of 0 keeps the config's port, while a
	 * stored 8080 replaces it.
	 */
	private void loadData() {
		String ip = this.config.getIP();
		String port = this.config.getPort() + "";
		String domain = this.config.getDomain();
		//读取加密存储的3个参数
		String encryptIp = (String) SharedPreferenceManager.getSPValue("ip_encrypt", "ip", "");
		// 0 is both the default here and the marker for no stored port, which the next lines treat
		// as absent.
		int encryptPort = (int) SharedPreferenceManager.getSPValue(null, "port", 0);//默认端口号为0
		String encryptDomain = (String) SharedPreferenceManager.getSPValue("domain_encrypt", "domain", "");
		ip = !TextUtils.isEmpty(encryptIp) ? encryptIp : ip;
		port = encryptPort != 0 ? encryptPort + "" : port;
		domain = !TextUtils.isEmpty(encryptDomain) ? encryptDomain : domain;
		
		this.mEtNetworkServerAddress.setText(ip != null ? ip : "");
		this.ivClear.setVisibility(ip != null ? View.VISIBLE : View.GONE);
		// A port of 0, whether from config or storage, shows as an empty field rather than "0".
		port = port == null || port.equals("0") ? "" : port;
		this.mEtNetworkServerPort.setText(port);
		this.mEtNetworkLoginDomain.setText(domain != null ? domain : "");
		
		//读取已输入过的IP
		String autoCompleteString = (String) SharedPreferenceManager.getSPValue("autocompletetext_encrypt", "autocompletetext", "");
		// Splitting an empty string still gives one empty element, so the list and adapter are
		// filled only when the stored text is non-blank.
		autoCompleteTexts = autoCompleteString.split(",");
		if(!autoCompleteString.trim().equals("")) {
			for(String  curAutoCompleteString : Arrays.asList(autoCompleteTexts)) {
				autoCompleteTextsList.add(curAutoCompleteString);
			}
			mEtNetworkServerAddress.setAdapter(new ArrayAdapter<String>(this, R.layout.activity_autocomplete_item, autoCompleteTexts));
		}
	}
	
	/**
	 * Each clear icon empties its own field and hides itself; the emptied text also runs
	 * onTextChanged, which keeps the icon hidden.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClear:
			mEtNetworkServerAddress.setText("");//清空输入的IP栏
			ivClear.setVisibility(View.GONE);
			break;
		case R.id.sure_tv:
			onTitleRightButtonClicked(v);
			break;
		case R.id.serverportclear:
			mEtNetworkServerPort.setText("");
			serverPortClear.setVisibility(View.GONE);
			break;
		case R.id.domainclear:
			mEtNetworkLoginDomain.setText("");
			domainClear.setVisibility(View.GONE);
			break;


		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		String ip = mEtNetworkServerAddress.getText().toString().trim();
		String port = mEtNetworkServerPort.getText().toString().trim();
		String domain = mEtNetworkLoginDomain.getText().toString().trim();
		
		if(TextUtils.isEmpty(ip) || TextUtils.isEmpty(port) || TextUtils.isEmpty(domain)) {
			mToastManager.show(getResources().getString(R.string.toast_please_fill_full));
			return;
		}
		if(ip.length() > 0 && !StringUitls.isValidateDomain(ip) && !StringUitls.isValidateIp(ip)) {//此输入项既可接受IP，也可接受域名
			mToastManager.show(getResources().getString(R.string.toast_server_ip_error));
			return;
		}
		
		int nPort = 0;
		if(port.length() > 0) {
			try {
				nPort = Integer.parseInt(port);
			} catch (NumberFormatException e) {
				mToastManager.show(getResources().getString(R.string.toast_server_port_error));
				return;
			}
			// Zero and values from 65535 up are refused; "8080" parses to 8080 and passes, "70000"
			// is refused, and non-numeric text such as "abc" fails in parseInt with the same
			// toast.
			if(nPort == 0 || nPort >= 65535) {
				mToastManager.show(getResources().getString(R.string.toast_server_port_error));
				return;
			}
		}
		
		// The config is updated before the suggestion check, so a repeated address still saves the
		// new port and domain.
		this.config.set(ip, nPort, domain);
		//把当前输入的IP保存起来
		if(!this.autoCompleteTextsList.contains(ip)) {
			this.autoCompleteTextsList.add(ip);
			String curAutoCompleteString = StringUitls.getStringFromList(autoCompleteTextsList, ",");//将整个List转换成以","分隔的String，便于加密存储，取出时也容易拆分
			SharedPreferenceManager.putSPValue("autocompletetext_encrypt", curAutoCompleteString);
		}
		//收起软键盘
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard using the clicked view's window token before the activity finishes.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		mToastManager.show(getResources().getString(R.string.toast_server_network_save_ok));

		// When the login setup screen is enabled, the stored selected company is loaded, or a new
		// one is made if none is stored. It is renamed, given the new server, port and domain, and
		// written back as JSON.
		if(AppConfig.getUi_show_loginsetup().equals("true")){
			Company company;
			String  selectGroupString =  SharedPreferencesUtils.getInstance().getSelectCompany();
			Gson gson=new  Gson();
			if(!TextUtils.isEmpty(selectGroupString)) {
				company = gson.fromJson(SharedPreferencesUtils.getInstance().getSelectCompany(), Company.class);
			}else{
				company=new Company();
			}
			company.setName(getResources().getString(R.string.select_grp_tip2));
			company.setServer(ip);
			company.setPort(nPort+"");
			company.setDomain(domain);
			String favoriteGroupString =new Gson().toJson(company);
			SharedPreferencesUtils.getInstance().setSelectCompany(favoriteGroupString);
		}
		this.finish();
	}	
	
	/**
	 * Ignores which field changed and re-checks all three, showing each clear icon only while its
	 * trimmed text is non-empty.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		/**
		 * 当IP,端口号,域名信息不为空时，显示对应的清除按钮
		 */
		if(TextUtils.isEmpty(mEtNetworkServerAddress.getText().toString().trim())==false){
			ivClear.setVisibility(View.VISIBLE);
		}else{
			ivClear.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(mEtNetworkServerPort.getText().toString().trim())==false){
			serverPortClear.setVisibility(View.VISIBLE);
		}else{
			serverPortClear.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(mEtNetworkLoginDomain.getText().toString().trim())==false){
			domainClear.setVisibility(View.VISIBLE);
		}else{
			domainClear.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
