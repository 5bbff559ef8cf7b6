/*
 * Shows app tiles with an icon, a name and a red badge. The badge form comes from the count
 * GCApplication holds for each app id, and a recycled row's views are reused through its
 * ViewHolder.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.AppItem;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;

public class MyAppListAdapter extends SetBaseAdapter<AppItem> {

	Context context;
	public MyAppListAdapter(Context context){
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.my_app_item, null);
			viewHolder = new ViewHolder();
			viewHolder.app_name = (TextView) convertView.findViewById(R.id.app_name);
			viewHolder.red_bg = (TextView) convertView.findViewById(R.id.red_bg);
			viewHolder.red_number = (TextView) convertView.findViewById(R.id.red_number);
			viewHolder.app_pic = (ImageView) convertView.findViewById(R.id.app_pic);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		AppItem app = (AppItem) getItem(position);
		// The "app_center" entry uses a bundled drawable. Every other id loads its icon through
		// AvatarHttpPresenter.
		if("app_center".equals(app.getId())){//应用中心
			viewHolder.app_pic.setImageResource(R.drawable.icon_portrait_normal);
		}else{
			new AvatarHttpPresenter().displayAvatarWithRefreshLiteApp(context, app.getId(), viewHolder.app_pic, true);
		}
		viewHolder.app_name.setText(app.getName());
		// A badge of -1 shows the red dot without a number, and 0 shows nothing. A positive count
		// shows its number capped at "99+", e.g. 150 shows "99+". Any other negative value hides
		// the badge.
		int badge = GCApplication.getInstance().getLiteAppBadge(app.getId());
		switch(badge){
			case -1:
				viewHolder.red_bg.setVisibility(View.VISIBLE);
				viewHolder.red_number.setVisibility(View.GONE);
				break;
			case 0:
				viewHolder.red_bg.setVisibility(View.GONE);
				viewHolder.red_number.setVisibility(View.GONE);
				break;
			default:
				if(badge > 0){
					if(badge > 99){
						viewHolder.red_number.setText("99+");
					}else{
						viewHolder.red_number.setText(String.valueOf(badge));
					}
					viewHolder.red_bg.setVisibility(View.VISIBLE);
					viewHolder.red_number.setVisibility(View.VISIBLE);
				}else{
					viewHolder.red_bg.setVisibility(View.GONE);
					viewHolder.red_number.setVisibility(View.GONE);
				}
				break;
		}
		return convertView;
	}
	
	private static class ViewHolder{
		public TextView app_name;
		public TextView red_bg;
		public TextView red_number;
		public ImageView app_pic;
	}
	
}
