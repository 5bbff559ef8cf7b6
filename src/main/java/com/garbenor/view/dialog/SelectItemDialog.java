/*
 * The constructor builds the whole view: a title line, a list of company names and a cancel
 * button. setData fills the adapter from the company list in the same order, so a tapped row's
 * position indexes straight into mCompanies and the listener gets the Company itself. Neither a
 * tap on a row nor the cancel button dismisses the dialog; the listener gets the dialog and
 * decides what to do.
 */
package com.garbenor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.gocom.improtocol.Company;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick an enterprise server from a list; a picked item or the cancel button goes to
 * the listener.
 */
public class SelectItemDialog extends Dialog {

	private OnButtonClickListener mListener;
	private TextView mTextViewTitle;
	/**
	 * Holds the list passed to setData, not a copy; it must keep the order the adapter was filled
	 * in.
	 */
	private List<Company> mCompanies = new ArrayList<Company>();
	private ArrayAdapter<String> mAdapter;

	public SelectItemDialog(Context context, OnButtonClickListener listener) {
		super(context);
		mListener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = SystemUtils.dipToPixel(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding / 2);
		layout.setBackgroundColor(Color.WHITE);
		mTextViewTitle = new TextView(context);
		mTextViewTitle.setTextSize(18);
		mTextViewTitle.setTextColor(Color.BLACK);
		layout.addView(mTextViewTitle);
		ListView listView = new ListView(context);
		// simple_list_item_1 shows each string added by setData as one row.
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					mListener.onItemClick(SelectItemDialog.this, mCompanies.get(position));
				}
			}
		});
		// Height 0 with weight 1 lets the list take the space left between the title and the
		// button, so a long list scrolls instead of pushing the button off.
		layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// false tells the listener the dialog was cancelled; nothing here closes it.
					mListener.onButtomClick(SelectItemDialog.this, false);
				}
			}
		});
		layout.addView(cancel);
		setContentView(layout);
	}

	@Override
	public void setTitle(CharSequence title) {
		// The window title feature is turned off, so the text goes to the dialog's own title view.
		mTextViewTitle.setText(title);
	}

	public void setData(List<Company> companies) {
		mCompanies = companies;
		// Old names are cleared first, so repeated calls replace the list instead of appending to
		// it.
		mAdapter.clear();
		for (Company company : companies) {
			mAdapter.add(company.getName());
		}
	}

	public interface OnButtonClickListener {

		public void onButtomClick(Dialog dialog, boolean confirm);

		public void onItemClick(Dialog dialog, Company company);
	}
}
