/*
 * Offers four language choices (follow the system, simplified Chinese, traditional Chinese,
 * English) and applies the pick to the app. onCreate reads the stored choice under
 * language_encrypt and highlights its icon. A click sets the locale on a resources configuration
 * and stores a code (CN, TW, EN or SYS). It then relaunches MainActivity and kills the process.
 * getChosenLocale turns the stored code back into a Locale for other callers.
 */
package com.garbenor.gocom.activity.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.MainActivity;

import java.util.Locale;

public class LanguageActivity extends GCBaseActivity implements View.OnClickListener{
	
	ImageView system,cn,tw,en;
    Boolean ifFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		system = (ImageView) findViewById(R.id.system_switch); 
		cn = (ImageView) findViewById(R.id.cn_switch);
		tw = (ImageView) findViewById(R.id.tw_switch);
		en = (ImageView) findViewById(R.id.en_switch);
		
		findViewById(R.id.system_switch_layout).setOnClickListener(this);
		findViewById(R.id.cn_switch_layout).setOnClickListener(this);
		findViewById(R.id.tw_switch_layout).setOnClickListener(this);
		findViewById(R.id.en_switch_layout).setOnClickListener(this);
		
		// When the fallback is used, the device's country code decides. A zh_CN device gives "CN"
		// and highlights simplified Chinese. An en_US device gives "US", which matches no option,
		// so system is highlighted.
		String language = (String) SharedPreferenceManager.getSPValue("language_encrypt","language", Locale.getDefault().getCountry());
		if(language.equals("CN")){
			cn.setBackgroundResource(R.drawable.fontsize_blue_choose);
	    	tw.setBackground(null);
	    	en.setBackground(null);
	    	system.setBackground(null);

		}else if(language.equals("TW")){
			cn.setBackground(null);
	    	tw.setBackgroundResource(R.drawable.fontsize_blue_choose);
	    	en.setBackground(null);
	    	system.setBackground(null);
		}else if(language.equals("EN")){
			cn.setBackground(null);
	    	tw.setBackground(null);
	    	en.setBackgroundResource(R.drawable.fontsize_blue_choose);
	    	system.setBackground(null);
		}else{
			cn.setBackground(null);
	    	tw.setBackground(null);
	    	en.setBackground(null);
	    	system.setBackgroundResource(R.drawable.fontsize_blue_choose);
		}
		ifFirst = false;
	}

	@Override
	protected void onBackClick() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// The choice comes from the row's view id. Each branch sets config.locale and calls
		// updateConfiguration before the shared restart at the end.
		if(view.getId() == R.id.system_switch_layout){
			Resources resources = getApplicationContext().getResources();
			Configuration config = resources.getConfiguration();
			DisplayMetrics dm = resources.getDisplayMetrics();
			config.locale = Locale.getDefault();
			resources.updateConfiguration(config, dm);
			
			Locale locale = getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			if (language.equals("zh")) {
				SharedPreferenceManager.putSPValue("language_encrypt", "CN");
			}else{
			    SharedPreferenceManager.putSPValue("language_encrypt", "EN");
			}
			// SYS is the code that getChosenLocale maps to null, the follow-the-system case.
			SharedPreferenceManager.putSPValue("language_encrypt","SYS");
		}else if(view.getId() == R.id.cn_switch_layout){
			Resources resources = getApplicationContext().getResources();
			Configuration config = resources.getConfiguration();
			DisplayMetrics dm = resources.getDisplayMetrics();
			config.locale = Locale.SIMPLIFIED_CHINESE;
			resources.updateConfiguration(config, dm);
			SharedPreferenceManager.putSPValue("language_encrypt", "CN");
		}else if(view.getId() == R.id.tw_switch_layout){
			Resources resources = getApplicationContext().getResources();
			Configuration config = resources.getConfiguration();
			DisplayMetrics dm = resources.getDisplayMetrics();
			config.locale = Locale.TRADITIONAL_CHINESE;
			resources.updateConfiguration(config, dm);
			SharedPreferenceManager.putSPValue("language_encrypt", "TW");
		}else if(view.getId() == R.id.en_switch_layout){
			// Unlike the other three branches, this one updates the activity's own resources
			// rather than the application context's.
			Resources resources = this.getResources();
			Configuration config = resources.getConfiguration();
			DisplayMetrics dm = resources.getDisplayMetrics();
			config.locale = Locale.ENGLISH;
			resources.updateConfiguration(config, dm);
			SharedPreferenceManager.putSPValue("language_encrypt","EN");
		}
		// Every click, whichever row it came from, ends in this same finish and restart sequence.
		finish();
		
		// restart the app so the new locale takes effect everywhere
		MainActivity.finishSource = 1;
		MainActivity.launch(this);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}


	/** The language chosen here (language_encrypt); null when the app follows the system's. */
	public static Locale getChosenLocale() {
		// With no stored value, the fallback here is "SYS", which gives null. onCreate instead
		// falls back to the country code, so on a zh_TW device with nothing stored, onCreate
		// highlights TW while this returns null.
		String language = (String) SharedPreferenceManager.getSPValue("language_encrypt", "language", "SYS");
		return language.equals("CN") ? Locale.SIMPLIFIED_CHINESE : language.equals("TW") ? Locale.TRADITIONAL_CHINESE
				: language.equals("EN") ? Locale.ENGLISH : null;
	}

	@Override
	protected View onCreateBackButton() {
		return super.onCreateBackButton();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.set_language;
		baseAttribute.mAddBackButton = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * With CLEAR_TOP, if an instance is already in the task, the activities above it are cleared
	 * rather than a second copy being stacked.
	 */
	public static void launch(Activity activity) {
	    Intent intent = new Intent(activity, LanguageActivity.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    activity.startActivity(intent);
	}

}
