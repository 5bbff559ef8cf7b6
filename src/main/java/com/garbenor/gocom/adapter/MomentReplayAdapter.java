/*
 * Shows a list of comments. Each row has the commenter's avatar, name and time, the comment text
 * or a praise icon, and the commented moment as a photo or as text. getView builds each row and
 * onUpdateView fills it from the GComment at that position. The constructor initializes the shared
 * ImageLoader with the app's configuration.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GComment;
import com.garbenor.gocom.presenter.ApplicationPresenter;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.utils.DateUtils;

public class MomentReplayAdapter extends SetBaseAdapter<GComment>{
	
	protected Context mContext = null;
	private LayoutInflater inflater;
	private ImageLoader imageLoade;

	public MomentReplayAdapter(Context c){
		mContext = c;
		imageLoade = ImageLoader.getInstance();
		imageLoade.init(com.garbenor.utils.ImageLoader.getImageLoaderConfiguration(mContext));
	}
		
	private class ViewHolder{
		TextView tvName,tvTime,tvContent,tvComments;
		ImageView imHead,imPhoto;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// a new row is inflated every time; the recycled view is only returned if inflating fails
		View itemView = convertView;
		try {
			itemView = inflater.from(mContext).inflate(R.layout.adapter_momentreplay, null);
			ViewHolder holder = new ViewHolder();
			holder.imHead = (ImageView) itemView.findViewById(R.id.imHead);
			holder.imPhoto = (ImageView) itemView.findViewById(R.id.imPhoto);
			
			holder.tvComments = (TextView) itemView.findViewById(R.id.tvComments);
			holder.tvContent = (TextView) itemView.findViewById(R.id.tvContent);
			holder.tvName = (TextView) itemView.findViewById(R.id.tvName);
			holder.tvTime = (TextView) itemView.findViewById(R.id.tvReleaseTime);
			
			onUpdateView(holder,position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemView;
	}
	
	private void onUpdateView(final ViewHolder holder, int position) {
		
		final GComment c = (GComment) getItem(position);
		 // The avatar is fetched by user id and name through a new AvatarHttpPresenter for each
		 // row.
		 AvatarHttpPresenter aPresenter = new AvatarHttpPresenter();
		aPresenter.displayAvatarWithRefresh(mContext,c.getFrom_userid(), c.getFrom_username(),
				null, holder.imHead, false);

		// Comment type 2 shows the praise icon instead of text; any other type renders its content
		// with expression spans.
		if(c.getCommentType()!=2)holder.tvComments.setText(ExpressionCoding.spanMessage(holder.tvComments.getContext(),c.getContent(), 0.7f, 0,false,false));
		else {
			holder.tvComments.setText(spanPrise(holder.tvComments.getContext(),"[]", 0.7f, 0));
		}
		
		// When the moment content holds "[image]", the text after its first occurrence is a photo
		// name appended to the moment photo base URL, e.g. "x[image]a.jpg" loads base + "/a.jpg".
		if(c.getM_rContent().contains("[image]")){
			holder.imPhoto.setVisibility(View.VISIBLE);
			int index = c.getM_rContent().indexOf("[image]");
			String photoName = c.getM_rContent().substring(index + "[image]".length());
			final String url = GCApplication.getMomentPhotoUrl()+"/"+photoName;
			ApplicationPresenter.displayCommonImage(mContext, url, holder.imPhoto);
		}else{
			holder.tvContent.setVisibility(View.VISIBLE);
			// Otherwise the first six characters of the moment content are dropped before
			// rendering.
			holder.tvContent.setText(ExpressionCoding.spanMessage(holder.tvContent.getContext(),c.getM_rContent().substring(6), 0.7f, 0,false,false));
		}
		
		holder.tvName.setText(c.getFrom_username());
		holder.tvTime.setText(DateUtils.timeLogic(c.getTimestemp()));
		
	}
	/**
	 * Builds text whose whole length is covered by one ImageSpan of the praise drawable, so the
	 * placeholder characters display as the icon; null text gives an empty builder.
	 */
	private SpannableStringBuilder spanPrise(Context context, String text,float imgScale, int verticalAlignment) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if (text == null) {
			return ssb;
		}
		ssb.append(text);
		Drawable d = context.getResources().getDrawable(R.drawable.praise_click);
		// The drawable is scaled by imgScale, e.g. a 40x40 icon at 0.7 becomes 28x28 pixels.
		d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * imgScale),
				(int) (d.getIntrinsicHeight() * imgScale));

		ssb.setSpan(new ImageSpan(d, verticalAlignment), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

}
