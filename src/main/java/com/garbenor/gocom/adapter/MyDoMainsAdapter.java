/*
 * Renders each domain as a list row with its name and one of two markers. If its id matches the
 * domain id stored in SharedPreferencesUtils, the row shows a current-domain marker; otherwise it
 * shows an unread indicator when its message count is above zero. Rows reuse convertView without a
 * holder, so every call looks up the three TextViews again.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.improtocol.DoMainItem;
import com.garbenor.gocom.utils.SharedPreferencesUtils;

public class MyDoMainsAdapter extends SetBaseAdapter<DoMainItem>
{
	
	private Context mContext;

	public MyDoMainsAdapter(Context context)
	{
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Inflated without a parent, so layout params from the XML root are not applied to the
			// row.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_mydomains_item, null);
		}
		DoMainItem domin = (DoMainItem) getItem(position);
		TextView tv_domin_name = (TextView) convertView.findViewById(R.id.doman_name_tv);
		TextView tv_current_domin = (TextView) convertView.findViewById(R.id.current_domain_tv);
		TextView tv_domain_unread_num = (TextView) convertView.findViewById(R.id.domain_unread_num_tv);
		tv_domin_name.setText(domin.getName());
		String currentDomin = SharedPreferencesUtils.getInstance().getDoMain();
		// The item's id is the receiver, so a null stored domain only means no row is marked
		// current.
		if (domin.getId().equals(currentDomin))
		{
			tv_current_domin.setVisibility(View.VISIBLE);
			tv_domain_unread_num.setVisibility(View.GONE);
		}
		else
		{
			tv_current_domin.setVisibility(View.GONE);
			// Integer.parseInt throws on a null, empty or non-numeric count. "0" hides the
			// indicator and "3" shows it, but the number itself is never written into the view.
			if (Integer.parseInt(domin.getMsgcount()) > 0)
			{
				tv_domain_unread_num.setVisibility(View.VISIBLE);
			}
			else
			{
				tv_domain_unread_num.setVisibility(View.GONE);
			}

		}
		return convertView;
	}

}
