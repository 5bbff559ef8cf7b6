/*
 * Binds a list of GCMoments posts into list rows, each showing an avatar, name, release time, text
 * with an expand/collapse toggle, a photo grid, a release-range button, a delete action for the
 * local user's own posts, a praise line and nested comment rows. getView reuses or inflates a row,
 * looks its views up again through onSetViewHolder, fills them in onUpdateView, then tags the
 * clickable children with the row's item under R.string.momentsView. Children that use this
 * adapter as their listener pass that tag, their view id and the view to the registered
 * OnChildViewClickListener or OnChildViewLongClickListener.
 */
package com.garbenor.gocom.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.ShowChatPhotosActivity;
import com.garbenor.gocom.activity.personal_center.woking_moment.MomentActivity;
import com.garbenor.gocom.im.GCMoments;
import com.garbenor.gocom.im.GComment;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;

public class MomentsAdapter extends SetBaseAdapter<GCMoments> implements
		android.view.View.OnClickListener ,View.OnLongClickListener{
	/**
	 * Character limit for post text. Text at or over this length, or with eight or more line
	 * breaks, gets the full-text toggle.
	 */
	private int maxlength = 150;
	private LayoutInflater inflater;
	/**
	 * Holds only the most recently inflated comment row. initSubView sets it, and onUpdateView
	 * adds it to the container right after.
	 */
	private View subCommentsView;
	/**
	 * Replaced with a new adapter each time a range dialog is opened.
	 */
	private ShowIssueRangeAdpter showIssueRangeAdpter;
	private OnChildViewClickListener mOnChildViewClickListener;
	private OnChildViewLongClickListener mOnChildViewLongClickListener;
	
	private SharedPreferences sp;
	String contentStr = null;
	protected Context	mContext;
	/**
	 * Overwritten for every row that has photos, so it refers to the last grid bound.
	 */
	private DynamicShowPhotoAdapter dynamicShowPhotoAdapter;
	public MomentsAdapter(Context context) {
		mContext = context;
		// Preferences come from the application-wide instance, not from mContext.
		sp = XApplication.getApplication().getSharedPreferences("Gocom", Context.MODE_PRIVATE);
	}
	/**
	 * Overwrites the post at an existing position in place and redraws the list.
	 */
	public void replaceItem(int position,GCMoments moments){
		mListObject.set(position, moments);
		notifyDataSetChanged();
	}
	/**
	 * Both branches leave the new post at index 0, so it shows first. On an empty list,
	 * add(moments) gives the same result as add(0, moments).
	 */
	public void addItemToFirst(GCMoments moments){
		if(mListObject.size()>0){
			mListObject.add(0, moments);
		}else{
			mListObject.add(moments);
		}
		notifyDataSetChanged();
	}
	public void setOnChildViewLongClickListener(OnChildViewLongClickListener l){
		mOnChildViewLongClickListener = l;
	}
	public void setOnChildViewClickListener(OnChildViewClickListener l) {
		mOnChildViewClickListener = l;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_moments, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Runs on every bind, not only after inflation, so views are looked up again and listeners
		// are set again each time.
		onSetViewHolder(holder,convertView);
		onUpdateView(holder, position);
		// These tags are set after onUpdateView and carry the whole GCMoments, which onClick
		// forwards. The comment name labels tagged here belong to the most recently created
		// comment row.
		Object obj = getItem(position);
		holder.dynacmic_im.setTag(R.string.momentsView, obj);
		if(holder.mGridView != null){
			holder.mGridView.setTag(R.string.momentsView, obj);
		}
		
		if(holder.name_comments_left != null){
			holder.name_comments_left.setTag(R.string.momentsView, obj);
		}
		if(holder.name_comments_right != null){
			holder.name_comments_right.setTag(R.string.momentsView, obj);
		}
		if(holder.llComment != null){
			holder.llComment.setTag(R.string.momentsView, obj);
		}
		if(holder.llDelete != null){
			holder.llDelete.setTag(R.string.momentsView, obj);
		}
		return convertView;
	}
	/**
	 * Inflates one comment row and points the holder's comment fields at its views. It is called
	 * once per type 1 or type 3 comment, so the holder only reaches the latest row, while earlier
	 * rows keep the content already set on them.
	 */
	public void initSubView(ViewHolder holder){
		  subCommentsView = LayoutInflater.from(mContext).inflate(R.layout.sub_comments, null);
		  holder.tvAnswer = (TextView) subCommentsView.findViewById(R.id.tvanswer);
		  holder.name_comments_left = (TextView) subCommentsView.findViewById(R.id.tv_name1);
		  holder.name_comments_right = (TextView) subCommentsView.findViewById(R.id.tv_name2);
		  holder.comments_content = (TextView) subCommentsView.findViewById(R.id.tv_comments_content);
		  holder.tvColon = (TextView) subCommentsView.findViewById(R.id.tv_colon);
		  holder.layout_comment = (LinearLayout) subCommentsView.findViewById(R.id.layout_comment);
		  holder.layout_comment.setBackgroundResource(R.drawable.selector_moment_comment);
		  holder.name_comments_left.setOnClickListener(this);
		  holder.name_comments_right.setOnClickListener(this);
	}
	
	protected void onSetViewHolder(ViewHolder holder, View view) {
		holder.dynacmic_im = (ImageView) view.findViewById(R.id.iv_momentsavatar);// 头像
		holder.dynacmic_name = (TextView) view.findViewById(R.id.tvMomentsName);// 名字
		holder.dynacmic_range = (TextView) view.findViewById(R.id.tvMomentsRange);// 发布范围
		holder.dynacmic_time = (TextView) view.findViewById(R.id.tvMomentsTime);// 时间
		holder.dynacmic_content = (TextView) view.findViewById(R.id.tvMomentsContent);// 主体内容
		holder.dynacmic_contentPlus = (TextView) view.findViewById(R.id.tvMomentsContentPlus);// 全文
		holder.llComment = (LinearLayout)view.findViewById(R.id.ll_comment);
		holder.llComment.setOnClickListener(this);
		holder.llPraise = (LinearLayout)view.findViewById(R.id.ll_praise);
		holder.llPraise.setOnClickListener(this);
		holder.tvPraise = (TextView) view.findViewById(R.id.tv_praise);
		holder.ivPraise = (ImageView) view.findViewById(R.id.iv_praise);
		holder.llDelete = (LinearLayout) view.findViewById(R.id.ll_delete);
		holder.mGridView = (GridView) view.findViewById(R.id.gridViewMomentsPhoto);// GridView
		holder.layoutPraise = (LinearLayout) view.findViewById(R.id.ll_praisenames);// 点赞小计
		holder.imPraise = (ImageView) view.findViewById(R.id.im_praise);// 点赞图标
		holder.tvPraiseName = (TextView) view.findViewById(R.id.tv_praise_name);// 点赞的人的名字
		holder.ll_comments_container = (LinearLayout)view.findViewById(R.id.ll_comments_container);
		holder.layoutPraiseNames = (LinearLayout) view.findViewById(R.id.ll_comments);// 评论小计
		holder.iButton = (ImageButton) view.findViewById(R.id.ibtn_range);
		holder.dynacmic_im.setOnClickListener(this);
		holder.dynacmic_name.setOnClickListener(this);
	}
	/**
	 * Fills every part of one row from the post at position. Each branch sets visibility both
	 * ways, because a recycled row may still show the previous post's state.
	 */
	private void onUpdateView(final ViewHolder viewHolder, int position) {
		final GCMoments mo = (GCMoments) getItem(position);
		
		
		if (!TextUtils.isEmpty(mo.getPicUrlString())) {
			String[] urls = mo.getPicUrlString().split(",");
			final ArrayList<String> listPhotoUrl = new ArrayList<String>();
			for (String url : urls) {
				if(mo.getSendSuccess() && GCApplication.isIMConnectionSuccess()){
					listPhotoUrl.add(GCApplication.getMomentPhotoUrl()+"/" +url);
					
				}else if(mo.getSendSuccess() && !GCApplication.isIMConnectionSuccess()){
					listPhotoUrl.add(GCApplication.getLastMomentPhotoUrl() +"/" + url);
				}
				else{
					listPhotoUrl.add("file://"+url);
				}
				
				
			}
			// The list can still be empty, because splitting a string such as "," on commas yields
			// no elements.
			if(listPhotoUrl.size()>0){
				dynamicShowPhotoAdapter = new DynamicShowPhotoAdapter(mContext, listPhotoUrl,viewHolder.mGridView);
				viewHolder.mGridView.setVisibility(View.VISIBLE);
				viewHolder.mGridView.setVerticalSpacing(2);// 垂直间距
				viewHolder.mGridView.setHorizontalSpacing(2);// 水平间距
				viewHolder.mGridView.setAdapter(dynamicShowPhotoAdapter);
				viewHolder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Opens the viewer at the tapped index, through the static
						// MomentActivity.momentActivity reference rather than mContext.
						ShowChatPhotosActivity.launch(MomentActivity.momentActivity,
								position, listPhotoUrl.size(), 
								listPhotoUrl,listPhotoUrl ,false);
					}
				});
			}else{
				viewHolder.mGridView.setVisibility(View.GONE);
			}
			
		} else {
			viewHolder.mGridView.setVisibility(View.GONE);
		}
		new AvatarHttpPresenter().displayAvatarWithRefresh(mContext, mo.getUserId(), mo.getUserName(), null, viewHolder.dynacmic_im,false);
		viewHolder.dynacmic_name.setText(mo.getUserName());
		viewHolder.dynacmic_time.setText(DateUtils.timeLogic(mo.getReleaseTime()));
		if(TextUtils.isEmpty(mo.getContent())){
			viewHolder.dynacmic_content.setVisibility(View.GONE);
			viewHolder.dynacmic_contentPlus.setVisibility(View.GONE);
		}else{
			viewHolder.dynacmic_content.setVisibility(View.VISIBLE);
			viewHolder.dynacmic_content.setOnLongClickListener(this);
			// enterNumber is raised before the check, so the eighth '\n' and everything after it
			// are left out. For text with ten line breaks, buffer holds the first eight lines
			// without a trailing newline.
			StringBuffer buffer=new StringBuffer();
			int enterNumber=0;
			for(int i=0;i<mo.getContent().length();i++){
				char c=mo.getContent().charAt(i);
				if(c=='\n')enterNumber++;
				if(enterNumber<8)
					buffer.append(c);
			}
			String content;
			// The text is shown whole, with no toggle, only when it is under 150 characters and
			// has fewer than eight line breaks. Text over 150 characters is cut to 150 plus
			// "....". Otherwise, for many line breaks or exactly 150 characters, the line-limited
			// buffer is used.
			if(mo.getContent().length()<maxlength&&enterNumber<8){
				viewHolder.dynacmic_contentPlus.setVisibility(View.GONE);
				content = mo.getContent();
			}else{
				viewHolder.dynacmic_contentPlus.setVisibility(View.VISIBLE);
				if(mo.getContent().length()>maxlength){
					String cc = mo.getContent();
					String subString = cc.substring(0,maxlength);
					// 避免截断表情编码
					if(subString.lastIndexOf("[")>subString.length()-5){
					    subString = subString.substring(0, subString.lastIndexOf("["));
					}
					content = subString+"....";
				}else{
					content = buffer.toString();
				}
				viewHolder.dynacmic_contentPlus.setText("查看全文");
				// A label of "收起" means the full text is showing, so a click restores the
				// shortened text kept in the content view's plain tag. Any other label expands to
				// this row's full content.
				viewHolder.dynacmic_contentPlus.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(viewHolder.dynacmic_contentPlus.getText().toString().equals("收起")){
							viewHolder.dynacmic_content.setText(ExpressionCoding.spanMessage(v.getContext(),
									viewHolder.dynacmic_content.getTag().toString(), 0));
							viewHolder.dynacmic_contentPlus.setText("查看全文");
						}else{
							String fullContent = mo.getContent();
							viewHolder.dynacmic_content.setText(ExpressionCoding.spanMessage(v.getContext(),
									fullContent, 0));
							viewHolder.dynacmic_contentPlus.setText("收起");
						}
					}
				});
			}
			// The collapse branch of the toggle reads this plain tag, so it must hold the
			// shortened text whenever the toggle is visible.
			viewHolder.dynacmic_content.setTag(content);
			viewHolder.dynacmic_content.setText(ExpressionCoding.spanMessage(viewHolder.dynacmic_content.getContext(),
					content, 0));
		}
		// With no receivers, the listener is cleared so the range button does nothing. Otherwise
		// names are split on "|||" and empty parts dropped, e.g. "A|||B|||" gives A and B.
		if(TextUtils.isEmpty(mo.getReceiverName())){
			viewHolder.iButton.setOnClickListener(null);
			
		}else{
			String[]arr=mo.getReceiverName().split("\\|\\|\\|");
			final ArrayList<String> listIssueRange = new ArrayList<String>();
			for (String issueRange : arr) {
				if(!TextUtils.isEmpty(issueRange)){
					listIssueRange.add(issueRange);
				}
			}
			viewHolder.iButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					View view = View.inflate(mContext, R.layout.issuerange_listview, null);
					ListView lv_issuerange = (ListView) view.findViewById(R.id.listview_issuerange);
					showIssueRangeAdpter = new ShowIssueRangeAdpter(mContext, listIssueRange);
					lv_issuerange.setAdapter(showIssueRangeAdpter);
					AlertDialog alertDialog = new AlertDialog.Builder(mContext).setView(view).show();
					WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
					// The dialog height is estimated as 30 dip per entry plus one extra row. When
					// that exceeds 5/12 of the screen height, the height is capped there.
					if(SystemUtils.dipToPixel(mContext, 30)*(listIssueRange.size()+1) > ((XApplication.getScreenHeight())*5)/12){
						params.height = ((XApplication.getScreenHeight())*5)/12;
						alertDialog.getWindow().setAttributes(params);
					}
				}
			});
		}
		// Only the local user's own posts get a delete action. getUserId must not be null here.
		if(mo.getUserId().equals(GCApplication.getLocalUser())){
			viewHolder.llDelete.setVisibility(View.VISIBLE);
			viewHolder.llDelete.setOnClickListener(this);
		}else{
			viewHolder.llDelete.setVisibility(View.GONE);
		}
		// A recycled row still holds the previous post's comment rows, so they are removed before
		// being rebuilt.
		viewHolder.ll_comments_container.removeAllViews();
		// By default the praise button carries the post. If the local user's own type 2 comment is
		// found below, it replaces the post, so the listener receives a GComment to cancel rather
		// than a post to praise.
		viewHolder.llPraise.setTag(R.string.momentsView, mo);
		// Type 2 comments feed the praise name line, types 1 and 3 each become a comment row, and
		// type 3 also shows the name being replied to. Other types are skipped.
		if (mo.getComments() != null && mo.getComments().size() > 0) {
			viewHolder.layoutPraiseNames.setVisibility(View.VISIBLE);
			StringBuilder builderPraiseName = new StringBuilder();
			boolean ifPraise = false;
			boolean ifPraised = false;

			for (int i = 0; i < mo.getComments().size(); i++) {
				if (mo.getComments().get(i).getCommentType() == 2) {
					if (!ifPraise && mo.getComments().get(i).getFrom_userid().equals(GCApplication.getLocalUser())) {
						GComment comment = mo.getComments().get(i);
						viewHolder.llPraise.setTag(R.string.momentsView, comment);
						// 点赞人对应点赞对象，点赞按钮置灰事件
						ifPraise = true;
					}
					// A name is skipped when it already appears anywhere in the joined text. For
					// example, "Li" is skipped after "Li Ming," has been added.
					if(!builderPraiseName.toString().contains(mo.getComments().get(i).getFrom_username())){
						builderPraiseName.append(mo.getComments().get(i).getFrom_username()+",");
					}
					ifPraised = true;
				}else if(mo.getComments().get(i).getCommentType() == 3||mo.getComments().get(i).getCommentType() == 1){
					initSubView(viewHolder);
					viewHolder.ll_comments_container.addView(subCommentsView);
					viewHolder.layout_comment.setOnClickListener(this);
					viewHolder.layout_comment.setOnLongClickListener(this);
					// For type 1 rows the reply label and second name keep whatever the
					// sub_comments layout sets, since only type 3 makes them visible.
					viewHolder.name_comments_left.setVisibility(View.VISIBLE);
					viewHolder.comments_content.setVisibility(View.VISIBLE);
					viewHolder.tvColon.setVisibility(View.VISIBLE);
					viewHolder.name_comments_left.setText(mo.getComments().get(i).getFrom_username());
				    if(mo.getComments().get(i).getCommentType() == 3){
				    	viewHolder.name_comments_right.setText(mo.getComments().get(i).getTo_username());
				    	viewHolder.name_comments_right.setVisibility(View.VISIBLE);
				    	viewHolder.tvAnswer.setVisibility(View.VISIBLE);
				    }
				    viewHolder.layout_comment.setTag(R.string.momentsView, mo.getComments().get(i));
					viewHolder.comments_content.setText(ExpressionCoding.spanMessage(viewHolder.comments_content.getContext(),
							mo.getComments().get(i).getContent(), 0));
				}
			}

			// ifPraise is true only when the local user has a type 2 comment on this post.
			if (ifPraise) {
				viewHolder.tvPraise.setText(mContext.getResources().getString(R.string.cancel));
				viewHolder.ivPraise.setBackgroundResource(R.drawable.praise_click);// 改成点击后的背景

			} else {
				viewHolder.tvPraise.setText(mContext.getResources().getString(R.string.primse));
				viewHolder.ivPraise.setBackgroundResource(R.drawable.praise_normal);//点击前的灰色背景              
			}
			if (ifPraised) {
				viewHolder.layoutPraise.setVisibility(View.VISIBLE);
				// Drops the trailing comma, e.g. "A,B," becomes "A,B".
				viewHolder.tvPraiseName.setText(builderPraiseName.substring(0, builderPraiseName.length()-1));
			}else{
				viewHolder.layoutPraise.setVisibility(View.GONE);
				viewHolder.tvPraiseName.setText("");
			}

		} else {
			viewHolder.layoutPraiseNames.setVisibility(View.GONE);
			viewHolder.tvPraise.setText(mContext.getResources().getString(R.string.primse));
			viewHolder.ivPraise.setBackgroundResource(R.drawable.praise_normal);       		
		}
        // Praise and comment actions are offered only for posts that were sent successfully.
        if(mo.getSendSuccess()){
        	viewHolder.llPraise.setVisibility(View.VISIBLE);
        	viewHolder.llComment.setVisibility(View.VISIBLE);
        }else{
        	viewHolder.llPraise.setVisibility(View.GONE);
        	viewHolder.llComment.setVisibility(View.GONE);
        }
		
	}
	/**
	 * The tag is either the row's GCMoments or a GComment, depending on which child was clicked.
	 */
	@Override
	public void onClick(View v) {
		if (mOnChildViewClickListener != null) {
			mOnChildViewClickListener.onChildViewClicked(v.getTag(R.string.momentsView),v.getId(), v);
		}
	}

	/**
	 * Its fields are assigned again on every bind. The comment fields point at the last comment
	 * row inflated for the row.
	 */
	protected static class ViewHolder {
		ImageView dynacmic_im = null;// 头像ImageView
		TextView dynacmic_name = null;// 名字TextView
		TextView dynacmic_range = null;// 发布范围
		TextView dynacmic_time = null;// 时间TextView
		TextView dynacmic_content = null;// 主体内容TextView
		TextView dynacmic_contentPlus = null;// 全文TextView
		LinearLayout ll_comments_container = null;//评论布局
		
		LinearLayout layout_comment = null;
		TextView name_comments_left = null;//评论显示的name
		TextView name_comments_right = null;
		TextView tvAnswer = null;
		TextView comments_content = null; 
		TextView tvColon = null;
		
		GridView mGridView = null;// GridView
		LinearLayout layoutPraise = null;// 点赞小计
		ImageView imPraise = null;// 点赞图标
		TextView tvPraiseName = null;// 点赞的人的名字
		View llPraise = null;
		ImageView ivPraise = null;
		TextView tvPraise = null;
		View llComment = null;
		View llDelete = null;
		LinearLayout layoutPraiseNames = null;// 评论小计
		ImageButton iButton = null;

	}
	/** 点击事件 */
	public interface OnChildViewClickListener {
		void onChildViewClicked(Object tag, int viewId, View button);
	}
	/** 长按事件 */
	public interface OnChildViewLongClickListener {
		void onChildViewLongClicked(Object tag, int viewId, View button);
	}
	/**
	 * Returning true consumes the long press even when no listener is registered.
	 */
	@Override
	public boolean onLongClick(View v) {
		if(mOnChildViewLongClickListener != null){
			mOnChildViewLongClickListener.onChildViewLongClicked(v.getTag(R.string.momentsView), v.getId(), v);
		}
		return true;
	}
	
}
