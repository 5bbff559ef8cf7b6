/*
 * Shows one moment (post) in detail. onCreate asks for it by the "momentId" extra through
 * IM_MsgDetailInfo, and updataView draws it when IM_MsgDetailInfoEnd returns it: author, time,
 * text shortened behind a full-text button, photo grid, visibility-range dialog, praise names and
 * comment rows. Clicks and long clicks fill the shared mGcomment, which onSendComment publishes or
 * the menu deletes. Comment save and delete events edit the cached gcMoments, push DB_SaveMoments
 * and redraw the screen. A DB_DeleteMoments event closes the screen.
 */
package com.garbenor.gocom.activity.personal_center.woking_moment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.ShowChatPhotosActivity;
import com.garbenor.gocom.adapter.MomentDetailPhotoAdapter;
import com.garbenor.gocom.adapter.ShowIssueRangeAdpter;
import com.garbenor.gocom.im.GCMoments;
import com.garbenor.gocom.im.GComment;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.CustomDialog;
import com.garbenor.view.GCmomentChatEditView;
import com.garbenor.view.dialog.MenuDialog;

import java.util.ArrayList;

/**
 * 朋友圈详情界面
 */
public class MomentDetailActivity extends GCBaseActivity implements
		View.OnClickListener, View.OnLongClickListener, GCmomentChatEditView.OnEditListener {

	/**
	 * Moment from the last IM_MsgDetailInfoEnd; stays null before that or when the lookup failed,
	 * and then comment save and delete events are ignored.
	 */
	private GCMoments gcMoments;
	private ShowIssueRangeAdpter showIssueRangeAdpter;
	private LayoutInflater inflater;
	private LinearLayout layoutDetailComment;// 有赞或者评论则可见
	private ImageView ivMomentsDetailAvatar;// 头像
	private TextView tvMomentDetailsName;// 用户昵称
	private TextView tvMomentDetailTime;// 朋友圈发布时间
	private TextView tvMomentDetailContent;// 朋友圈文字内容
	private TextView tvMomentDetailContentPlus;// 内容过长时显示全文按钮

	private GridView gridViewMomentDetailPhoto;// 朋友圈图片容器
	private MomentDetailPhotoAdapter momentDetailPhotoAdapter;// 图片适配器
	private ArrayList<String> listPhotoUrl;// 图片集合

	private LinearLayout layoutDetailDeleteMoment;// 删除朋友圈菜单
	private LinearLayout layoutDetailShowLike; // 当没有点赞的时候不可见
	private ImageButton iButton; // 可查看的范围


	private LinearLayout llDetailComment;
	private LinearLayout llDetailPraise;
	private LinearLayout layoutDetailComments;// 显示讨论区
	private ImageView ivPraise;// 赞与取消赞图片
	private TextView tvPraise;// 给朋友圈点赞,变为取消
	/**
	 * Row inflated by the latest initSubView call; the comment views below all point into this one
	 * row, so updataView inflates a new one before filling each comment.
	 */
	private View subCommentsView;
	private LinearLayout layout_comment;
	private TextView comments_content;
	private TextView name_comments_left;
	private TextView name_comments_right;
	private TextView tvAnswer;
	private TextView tvColon;
	private TextView tvDetailPraiseName;

	/**
	 * Character limit for the content; with the limit of 8 newlines it decides whether the
	 * full-text button is shown.
	 */
	private int maxlength = 150;
	private SharedPreferences sp;
	private static final int MENUID_DELETE = 1;
	private static final int MENUID_COPY = 2;
	private GCmomentChatEditView gcmomentChatEditView;
	/**
	 * Shared by the compose flow (built in onClick, sent in onSendComment) and the delete menu
	 * (set in onLongClick, used in onMenuItemClick); the last one to set it wins.
	 */
	private GComment mGcomment;
	/**
	 * Moment kept for the positive button of the delete confirmation dialog.
	 */
	private GCMoments mgGcMoments;
	/**
	 * True makes showMenuDialog offer only copy; it is reset there so the next menu offers delete.
	 */
	private boolean ifonlyshowwcopy;
	private String copyContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = XApplication.getApplication().getSharedPreferences("Gocom",
				Context.MODE_PRIVATE);
		// Views are bound first because listeners and event handlers use these fields.
		initView();
		initSubView();
		initListener();

		// Listeners are registered before the request is pushed, so the IM_MsgDetailInfoEnd reply
		// can reach onEventRunEnd.
		addAndManageEventListener(EventCode.IM_MsgDetailInfo);
		addAndManageEventListener(EventCode.DB_SaveComments);
		addAndManageEventListener(EventCode.DB_DeleteComments);
		addAndManageEventListener(EventCode.IM_PublishComment);
		addAndManageEventListener(EventCode.IM_Praise);
		addAndManageEventListener(EventCode.IM_DeleteComment);
		addAndManageEventListener(EventCode.DB_DeleteMoments);
		addAndManageEventListener(EventCode.IM_MsgDetailInfoEnd);
		// The id comes from the extra that launch sets; it is passed as is, even when null.
		mEventManager.pushEvent(EventCode.IM_MsgDetailInfo, getIntent().getStringExtra("momentId"));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleText = getResources().getString(R.string.detailmoment);

	}

	public void initListener() {
		gridViewMomentDetailPhoto
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// position is the index of the tapped cell; listPhotoUrl is rebuilt by
						// every updataView call and is passed for both list arguments.
						ShowChatPhotosActivity.launch(
								MomentDetailActivity.this, position,
								listPhotoUrl.size(), listPhotoUrl, listPhotoUrl,
								false);
					}
				});
	}

	// 初始化Layout

	public void initView() {
		layoutDetailComment = (LinearLayout) findViewById(R.id.layoutDetailComment);

		ivMomentsDetailAvatar = (ImageView) findViewById(R.id.ivMomentsDetailAvatar);
		tvMomentDetailsName = (TextView) findViewById(R.id.tvMomentDetailsName);
		tvMomentDetailTime = (TextView) findViewById(R.id.tvMomentDetailTime);
		tvMomentDetailContent = (TextView) findViewById(R.id.tvMomentDetailContent);
		tvMomentDetailContentPlus = (TextView) findViewById(R.id.tvMomentDetailContentPlus);
		gridViewMomentDetailPhoto = (GridView) findViewById(R.id.gridViewMomentDetailPhoto);

		llDetailComment = (LinearLayout) findViewById(R.id.ll_comment);
		llDetailPraise = (LinearLayout) findViewById(R.id.ll_praise);
		ivPraise = (ImageView) findViewById(R.id.iv_praise);
		tvPraise = (TextView) findViewById(R.id.tv_praise);
		layoutDetailDeleteMoment = (LinearLayout) findViewById(R.id.ll_delete);
		layoutDetailShowLike = (LinearLayout) findViewById(R.id.layoutDetailShowLike);
		iButton = (ImageButton) findViewById(R.id.ibtn_range);
		tvDetailPraiseName = (TextView) findViewById(R.id.tvDetailPraiseName);
		layoutDetailComments = (LinearLayout) findViewById(R.id.layoutDetailComments);

		// 添加监听事件

		llDetailComment.setOnClickListener(this);
		llDetailPraise.setOnClickListener(this);
		tvMomentDetailContent.setOnLongClickListener(this);
	}

	// 初始化子评论布局
	public void initSubView() {
		// Inflated with no parent, so each call makes a new detached row and moves all the comment
		// fields to it.
		subCommentsView = LayoutInflater.from(MomentDetailActivity.this).inflate(
				R.layout.sub_comments, null);
		tvAnswer = ((TextView) subCommentsView.findViewById(R.id.tvanswer));
		name_comments_left = ((TextView) subCommentsView
				.findViewById(R.id.tv_name1));
		name_comments_right = ((TextView) subCommentsView
				.findViewById(R.id.tv_name2));
		comments_content = ((TextView) subCommentsView
				.findViewById(R.id.tv_comments_content));
		tvColon = ((TextView) subCommentsView.findViewById(R.id.tv_colon));
		layout_comment = ((LinearLayout) subCommentsView
				.findViewById(R.id.layout_comment));
		layout_comment
				.setBackgroundResource(R.drawable.selector_moment_comment);
	}

	public void updataView(final GCMoments moments) {// 进行朋友圈详情界面的显示内容更改

		// onClick's ll_comment case returns early while this tag is unset, so commenting only
		// works after the first render.
		llDetailComment.setTag(moments);

		if (!TextUtils.isEmpty(moments.getReceiverName())) {
			String string = moments.getReceiverName();
			// Receiver names are joined by "|||"; empty pieces are dropped, e.g. "a|||b|||" gives
			// [a, b].
			String[] allUserName = string.split("\\|\\|\\|");
			final ArrayList<String> listIssueRange = new ArrayList<String>();
			for (String string2 : allUserName) {
				if (!TextUtils.isEmpty(string2)) {
					listIssueRange.add(string2);
				}
			}
			iButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View inflate = View.inflate(MomentDetailActivity.this,
							R.layout.issuerange_listview, null);
					ListView listView = (ListView) inflate
							.findViewById(R.id.listview_issuerange);
					showIssueRangeAdpter = new ShowIssueRangeAdpter(
							MomentDetailActivity.this, listIssueRange);
					listView.setAdapter(showIssueRangeAdpter);

					AlertDialog create = new AlertDialog.Builder(
							MomentDetailActivity.this).setView(inflate).show();
					WindowManager.LayoutParams attributes = create.getWindow()
							.getAttributes();

					// 列表过高时将对话框限制为屏幕高度的三分之一
					if (SystemUtils.dipToPixel(MomentDetailActivity.this, 30)
							* (listIssueRange.size() + 1) > XApplication
							.getScreenHeight() / 3) {
						attributes.height = XApplication.getScreenHeight() / 3;
						create.getWindow().setAttributes(attributes);
					}

				}
			});

		}
		AvatarHttpPresenter presenter = new AvatarHttpPresenter();
		presenter.displayAvatarWithRefresh(this, moments.getUserId(),
				moments.getUserName(), null, ivMomentsDetailAvatar, false);

		tvMomentDetailsName.setText(moments.getUserName());

		tvMomentDetailTime
		.setText(DateUtils.timeLogic(moments.getReleaseTime())); // 发布时间
		StringBuffer bf = new StringBuffer();
		// Counts newlines and stops appending once the count reaches 8, so bf keeps the first 8
		// lines, without the 8th newline.
		int fiveRowsNumber = 0;
		for (int i = 0; i < moments.getContent().length(); i++) {

			char c = moments.getContent().charAt(i);
			if (c == '\n') {
				fiveRowsNumber++;
			}
			if (fiveRowsNumber < 8) {
				bf.append(c);
			}

		}
		// Short case: under 150 characters and fewer than 8 newlines, the whole text is shown and
		// the button is hidden.
		if (moments.getContent().length() < maxlength && fiveRowsNumber < 8) {
			tvMomentDetailContentPlus.setVisibility(View.GONE);
			bf = new StringBuffer(moments.getContent());
		} else { // 内容过长时进行截断处理并监听全文按钮
			tvMomentDetailContentPlus.setVisibility(View.VISIBLE);
			// Texts over 150 characters are cut at 150 instead; a text that is only too many lines
			// keeps the 8-line bf, and one of exactly 150 characters is not cut.
			if (moments.getContent().length() > maxlength) {
				bf = new StringBuffer(moments.getContent().substring(0,
						maxlength));

				// Drops a "[" found in the last four characters, so no partial bracketed token is
				// left before spanMessage; e.g. "[" at index 147 of 150 (147 > 145) cuts to 147.
				// With no "[" the index is -1 and nothing changes.
				if (bf.lastIndexOf("[") > bf.length() - 5) {
					bf = new StringBuffer(bf.substring(0, bf.lastIndexOf("[")));
				}
				bf = bf.append("....");

			}

			// The button swaps in the full spanned content and then hides itself.
			tvMomentDetailContentPlus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String content = moments.getContent();
					Context context = v.getContext();
					CharSequence charSequence = ExpressionCoding
							.spanMessage(context, content, 0); // 显示全文
					tvMomentDetailContent.setText(charSequence);
					v.setVisibility(View.GONE);
				}
			});

		}
		CharSequence charSequence = ExpressionCoding
				.spanMessage(tvMomentDetailContent.getContext(),
						bf.toString(), 0);
		tvMomentDetailContent.setText(charSequence);// 显示内容
		String picUrlString = moments.getPicUrlString();
		// Photo names are comma separated; empty ones are skipped and each is prefixed with the
		// moment photo base URL and "/", e.g. "a.jpg,,b.jpg" gives two URLs.
		String[] picUrls = picUrlString.split(",");
		listPhotoUrl = new ArrayList<String>();
		for (String pic : picUrls) {
			if (!TextUtils.isEmpty(pic)) {
				listPhotoUrl.add(GCApplication.getMomentPhotoUrl() + "/" + pic);
			}
		}
		if (listPhotoUrl.size() > 0) {
			momentDetailPhotoAdapter = new MomentDetailPhotoAdapter(
					MomentDetailActivity.this, listPhotoUrl);
			gridViewMomentDetailPhoto.setVisibility(View.VISIBLE);
			gridViewMomentDetailPhoto.setAdapter(momentDetailPhotoAdapter);
		} else {
			gridViewMomentDetailPhoto.setVisibility(View.GONE);
		}
		// Only the author gets the delete entry; its tag is read by onClick's ll_delete case.
		if (moments.getUserId().equals(GCApplication.getLocalUser())) {
			layoutDetailDeleteMoment.setVisibility(View.VISIBLE);
			layoutDetailDeleteMoment.setOnClickListener(this);
			layoutDetailDeleteMoment.setTag(moments);
		} else {
			layoutDetailDeleteMoment.setVisibility(View.GONE);
		}

		// Comment rows are rebuilt from scratch on every call, so repeat updates don't duplicate
		// them.
		layoutDetailComments.removeAllViews();
		StringBuilder stringBuilder = new StringBuilder();

		// The default tag is the moment; it is replaced by the local user's own valid praise if
		// one is found, so onClick can either praise or remove that praise.
		llDetailPraise.setTag(moments);
		if (moments.getComments() != null && moments.getComments().size() > 0) {
			layoutDetailComment.setVisibility(View.VISIBLE);// 有赞或有评论时可见

			boolean ishavehimself = false;
			// 当前用户是否有点赞
			boolean canshow = false;// 是否显示赞与评论
			for (int i = 0; i < moments.getComments().size(); i++) {

				// Type 2 is a praise, 1 a plain comment and 3 a reply; only entries with state 1
				// are shown.
				if (moments.getComments().get(i).getCommentType() == 2) {// 点赞
					if (moments.getComments().get(i).getState() == 1) { // 评论状态1:有效
						if (!ishavehimself
								&& moments.getComments().get(i)
										.getFrom_userid()
										.equals(GCApplication.getLocalUser())) {
							ishavehimself = true;
							GComment mGComment = moments.getComments().get(i);
							llDetailPraise.setTag(mGComment);
						}
						stringBuilder.append(moments.getComments().get(i)
								.getFrom_username() + ",");
						canshow = true;

					}
				} else if (moments.getComments().get(i).getCommentType() == 3
						|| moments.getComments().get(i).getCommentType() == 1) {// 回复别人的评论或者普通评论
					// A new row is inflated for every type 1 or 3 entry, even one not shown
					// because its state is not 1.
					initSubView();
					if (moments.getComments().get(i).getState() == 1) {
						// Each shown row gets click and long-click listeners and its GComment tag,
						// read by the layout_comment cases.
						layoutDetailComments.addView(subCommentsView);

						layout_comment.setOnClickListener(this);
						layout_comment.setOnLongClickListener(this);
						name_comments_left.setVisibility(View.VISIBLE);
						comments_content.setVisibility(View.VISIBLE);
						tvColon.setVisibility(View.VISIBLE);
						name_comments_left.setText(moments.getComments()// 设置from_name
								.get(i).getFrom_username());
						if (moments.getComments().get(i).getCommentType() == 3) {
							name_comments_right.setText(moments.getComments()// 出现replay字样则设置to_name
									.get(i).getTo_username());
							name_comments_right.setVisibility(View.VISIBLE);
							tvAnswer.setVisibility(View.VISIBLE);

						}
						layout_comment.setTag(moments.getComments().get(i));
						CharSequence charSequence2 = ExpressionCoding
								.spanMessage(
										comments_content.getContext(),
										moments.getComments().get(i)
												.getContent(), 0);
						comments_content.setText(charSequence2);// 设置文字内容
					}
				}
			}
			// This label also holds the praise state: onClick compares it to the primse and cancel
			// strings to choose praise or unpraise.
			if (ishavehimself) {// 已经赞过了
				tvPraise.setText(getResources().getString(R.string.cancel));
				ivPraise.setBackgroundResource(R.drawable.praise_click);

			} else {
				tvPraise.setText(getResources().getString(R.string.primse));
				ivPraise.setBackgroundResource(R.drawable.praise_normal);
			}
			if (canshow) {
				layoutDetailShowLike.setVisibility(View.VISIBLE);
			} else {
				layoutDetailShowLike.setVisibility(View.GONE);
			}
			// Removes the trailing comma, e.g. "A,B," becomes "A,B".
			if (!TextUtils.isEmpty(stringBuilder)) {

				stringBuilder = stringBuilder.deleteCharAt(stringBuilder
						.length() - 1);
			}
			tvDetailPraiseName.setText(stringBuilder.toString());
			tvDetailPraiseName.setTextSize(14);
		} else {
			// With no comments at all the praise button is reset to its not-praised label.
			layoutDetailComment.setVisibility(View.GONE);// 没有赞也没有评论，则赞与评论栏目不可见
			tvPraise.setText(getResources().getString(R.string.primse));
			ivPraise.setBackgroundResource(R.drawable.praise_normal);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binds the same views again and inflates a new detached row; the listeners set in
		// initView are set again.
		initView();
		initSubView();
	}

	/**
	 * Only entry shown here that sets the "momentId" extra read in onCreate.
	 */
	public static void launch(Context context, String moment) {
		Intent intent = new Intent(context, MomentDetailActivity.class);
		intent.putExtra("momentId", moment);
		context.startActivity(intent);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.IM_MsgDetailInfoEnd) {
			// A null result means the lookup failed: the action buttons are hidden and a toast is
			// shown instead of a render.
			gcMoments = (GCMoments) event.getParamAtIndex(0);
			if (gcMoments == null) {
				iButton.setVisibility(View.GONE);
				layoutDetailDeleteMoment.setVisibility(View.GONE);
				llDetailComment.setVisibility(View.GONE);
				llDetailPraise.setVisibility(View.GONE);
				tvMomentDetailContentPlus.setVisibility(View.GONE);
				mToastManager.show("获取详情失败，该帖子可能已被删除");
			} else {
				updataView(gcMoments);
			}

		} else if (code == EventCode.DB_SaveComments) {
			// Param 0 is the saved comment and param 1 its Long timestamp, which is unboxed below
			// and so must be non-null.
			GComment gComment = (GComment) event.getParamAtIndex(0);
			Long timestamp = (Long) event.getParamAtIndex(1);
			if (gcMoments != null) {
				int momentId = gComment.getM_id();
				// Ignores comments on other moments by comparing the ids as strings, e.g. m_id 42
				// against "42".
				if (!gcMoments.getId().equals(momentId + "")) {
					return;
				}
				// Only a positive timestamp replaces the stored one.
				if (timestamp > 0) {
					gcMoments.setTimestemp(timestamp);
				}

				gcMoments.addComment(gComment);
				// Stores the updated moment, then redraws it with the new comment.
				mEventManager.pushEvent(EventCode.DB_SaveMoments, gcMoments);
				updataView(gcMoments);
			}
		} else if (code == EventCode.DB_DeleteComments) {
			// Param 1 is the server comment id as a string (parseInt throws on non-digits); param
			// 3 is the Long timestamp.
			String svrComId = (String) event.getParamAtIndex(1);
			Long timestamp = (Long) event.getParamAtIndex(3);
			if (gcMoments != null) {
				if (timestamp > 0) {
					gcMoments.setTimestemp(timestamp);
				}
				gcMoments.removeComment(gcMoments.getCommentById(Integer
						.parseInt(svrComId)));
				mEventManager.pushEvent(EventCode.DB_SaveMoments, gcMoments);
				updataView(gcMoments);
			}
		} else if (code == EventCode.DB_DeleteMoments) {
			// Any moment deletion closes this screen, including the one confirmed in showDialog.
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// The tag's type gives the view's role: a moment for comment, praise and delete, or a
		// comment for replies and unpraise; the other variable stays null.
		GCMoments moment = (v.getTag() instanceof GCMoments) ? (GCMoments) v
				.getTag() : null;
		GComment comment = (v.getTag() instanceof GComment) ? (GComment) v
				.getTag() : null;
		switch (v.getId()) {
		case R.id.ll_comment: // 给朋友圈发表评论
			if (v.getTag() == null) {
				return;
			}
			if (gcmomentChatEditView == null) {
				gcmomentChatEditView = (GCmomentChatEditView) findViewById(R.id.gcmomentChatEditView);
			}
			gcmomentChatEditView.setVisibility(View.VISIBLE);
			gcmomentChatEditView.setInputEditHint("");
			gcmomentChatEditView.showInputMethod();
			gcmomentChatEditView.setOnEditListener(this);
			// A plain comment (type 1) to the moment's author; the sender name comes from
			// preferences with "" as default.
			mGcomment = new GComment(0);
			mGcomment.setFrom_userid(GCApplication.getLocalUser());
			mGcomment.setFrom_username((String) SharedPreferenceManager
					.getSPValue("truename_encrypt", "truename", ""));
			mGcomment.setTo_userid(moment.getUserId());
			mGcomment.setTo_username(moment.getUserName());
			mGcomment.setM_id(Integer.parseInt(moment.getId()));
			mGcomment.setIsfromself(true);
			mGcomment.setIsReaded(true);
			mGcomment.setCommentType(1);
			break;
		// For a reply the sender name defaults to the local user id; replying to your own comment
		// makes a plain comment with no hint, and others get type 3 with a "reply name" hint.
		case R.id.layout_comment: // 回复评论（回复自己的评论按普通评论处理）
			if (gcmomentChatEditView == null) {
				gcmomentChatEditView = (GCmomentChatEditView) findViewById(R.id.gcmomentChatEditView);
			}
			gcmomentChatEditView.setVisibility(View.VISIBLE);
			gcmomentChatEditView.showInputMethod();
			gcmomentChatEditView.setOnEditListener(this);
			mGcomment = new GComment(0);
			mGcomment.setFrom_userid(GCApplication.getLocalUser());
			mGcomment.setTo_userid(comment.getFrom_userid());
			mGcomment.setTo_username(comment.getFrom_username());
			mGcomment.setM_id(comment.getM_id());
			mGcomment.setIsfromself(true);
			mGcomment.setIsReaded(true);

			mGcomment.setFrom_username((String) SharedPreferenceManager
					.getSPValue("truename_encrypt", "truename",
							GCApplication.getLocalUser()));
			if (GCApplication.getLocalUser().equals(comment.getFrom_userid())) {
				mGcomment.setCommentType(1);
				gcmomentChatEditView.setInputEditHint("");

			} else {
				mGcomment.setCommentType(3);
				gcmomentChatEditView.setInputEditHint(getString(R.string.comment_replay) + " " + comment.getFrom_username());
			}
			break;
		case R.id.ll_praise: // 给朋友圈点赞

			// The decision uses the label updataView shows, not a separate flag.
			if (getResources().getString(R.string.primse).equals(
					tvPraise.getText().toString())) {
				if (moment != null) {
					mEventManager.pushEvent(EventCode.IM_Praise, GCApplication
							.getLocalUser(), moment.getId());
				}
			} else if (getResources().getString(R.string.cancel).equals(
					tvPraise.getText().toString())) {
				// Here the tag is the user's own praise comment, set in updataView, so deleting it
				// removes the praise.
				mEventManager.pushEvent(EventCode.IM_DeleteComment, comment);
			}
			break;

		case R.id.ll_delete: // 删除朋友圈菜单
			mgGcMoments = moment;
			// The moment is kept in a field because the dialog's listener runs after this method
			// returns.
			showDialog(getResources().getString(R.string.confirm_delete));

			break;
		default:
			break;
		}
	}

	protected void showDialog(String msg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this, 1);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.delete,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Asks for the moment's deletion; the screen closes when DB_DeleteMoments
						// arrives.
						mEventManager.pushEvent(EventCode.IM_DeleteMoment,
								mgGcMoments);
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		CustomDialog dialog = builder.create();
		// The dialog is dismissed only by its two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	@Override
	public boolean onSendCheck() {
		// Sending is never blocked here.
		return true;
	}

	@Override
	public void onSendPlugin(int index) {
	}

	@Override
	public void onSendVoice(String path) {

	}

	@Override
	public void onSendComment(CharSequence str) {

		// The editor is hidden before the comment is published.
		if (gcmomentChatEditView != null) {
			gcmomentChatEditView.hideAllPullUpView(true);
			gcmomentChatEditView.hideInputMethod();
			gcmomentChatEditView.setVisibility(View.GONE);
		}
		// Uses the mGcomment built by the last onClick or set by the last long press; only its
		// content is set here.
		mGcomment.setContent(String.valueOf(str));
		mEventManager.pushEvent(EventCode.IM_PublishComment, mGcomment);
	}

	@Override
	public void onRecordFail(boolean record) {
	}

	/**
	 * 菜单栏
	 */
	public void showMenuDialog() {
		try {
			MenuDialog dialog = new MenuDialog(this);

			// The menu holds a single item: copy for the moment text, delete for the user's own
			// comment.
			if (ifonlyshowwcopy) {
				dialog.addItem(MENUID_COPY, getResources().getString(
						R.string.copy));
				ifonlyshowwcopy = false;
			} else {
				dialog.addItem(MENUID_DELETE, getResources().getString(
						R.string.delete));
			}
			dialog.setOnMenuItemClickListener(new MenuDialog.OnMenuItemClickListener() {
				/** 点击单个菜单项 */
				@Override
				public void onMenuItemClickListener(int which) {
					onMenuItemClick(which);
				}
			});
			dialog.showDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 点击单个菜单项 */
	public void onMenuItemClick(int menuId) {
		try {
			if (menuId == MENUID_DELETE) { // 删除

				// Deletes the comment held in mGcomment, set by the long press that opened the
				// menu.
				mEventManager.pushEvent(EventCode.IM_DeleteComment, mGcomment);
			} else if (menuId == MENUID_COPY) {

				// Copies the text as displayed, which may be the shortened version ending in
				// "....".
				SystemUtils.copyToClipBoard(this, copyContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.tvMomentDetailContent:
			// The flag is set before showMenuDialog reads it.
			ifonlyshowwcopy = true;
			showMenuDialog();
			copyContent = tvMomentDetailContent.getText().toString();
			break;
		case R.id.layout_comment:
			// Only the user's own comments get the delete menu; a long press on another user's
			// comment does nothing.
			mGcomment = (GComment) (v.getTag());
			if (mGcomment.getFrom_userid().equals(GCApplication.getLocalUser())) {
				if (v instanceof LinearLayout) {
					showMenuDialog();
				}
			}
			break;

		default:
			break;
		}
		// Returning true consumes the long press, so no click fires after it.
		return true;
	}
}
