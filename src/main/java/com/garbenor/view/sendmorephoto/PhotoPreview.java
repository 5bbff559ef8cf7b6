/*
 * Shows one full-size photo with a loading spinner and a retry button, loading either a local file
 * or a URL through Glide. The layout is inflated into this view, and the spinner is hidden once
 * Glide reports success or failure. On failure the retry button appears and, when tapped, brings
 * the spinner back and repeats the same load. Click listeners set on this view are stored instead
 * of registered, and taps on the inner image are forwarded to them with the image view as the
 * argument.
 */
package com.garbenor.view.sendmorephoto;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.gocom.zhixuntong.R;

public class PhotoPreview extends LinearLayout implements View.OnClickListener
{
	private double CLICKRANGE = 50;
	private Context context;
	private ProgressBar pbLoading;
	private GestureImageView ivContent;

	public PhotoPreview(Context context)
	{
		super(context);
		this.context = context;
		try
		{
			// An inflation failure is only printed; the view lookups below still run.
			LayoutInflater.from(context).inflate(R.layout.view_photopreview, this, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		pbLoading = (ProgressBar) this.findViewById(R.id.pb_loading_vpp);
		ivContent = (GestureImageView) this.findViewById(R.id.iv_content_vpp);
		refreshAction = (ImageView) findViewById(R.id.refresh_photo);

		ivContent.setOnClickListener(this);
	}

	/**
	 * Attributes and style are not read; both of these constructors build the same view as the
	 * one-argument form.
	 */
	public PhotoPreview(Context context, AttributeSet attrs, int defStyle)
	{
		this(context);
	}

	public PhotoPreview(Context context, AttributeSet attrs)
	{
		this(context);
	}

	public void loadImage(PhotoModel model)
	{
		loadImages("file://" + model.getOriginalPath());
	}

	public void loadImageLocal(String localPath)
	{
		loadImages("file://" + localPath);
	}

	public void loadImageOnline(PagerAdapter adapter, String cash, String url)
	{
		// The cash value is not used for loading; it is only carried along so a retry can repeat
		// the same call.
		loadImage(adapter, cash, url);
	}

	private ImageView refreshAction;

	/**
	 * On retry the same load runs again, so the spinner and retry callbacks above also run for
	 * that attempt. The pager adapter is then told to refresh.
	 */
	private void loadImage(final PagerAdapter adapter, final String cash, final String url)
	{
		// Unlike loadImages, no fitCenter is requested here; on failure Glide shows
		// ic_picture_loading as the error image.
		Glide.with(ivContent.getContext()).load(url).error(R.drawable.ic_picture_loading).into(
				new GlideDrawableImageViewTarget(ivContent)
				{

					@Override
					public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation)
					{
						super.onResourceReady(resource, animation);
						pbLoading.setVisibility(GONE);
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable)
					{
						super.onLoadFailed(e, errorDrawable);
						pbLoading.setVisibility(GONE);
						refreshAction.setVisibility(VISIBLE);
						refreshAction.setOnClickListener(new OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								pbLoading.setVisibility(VISIBLE);
								refreshAction.setVisibility(GONE);
								loadImage(adapter, cash, url);
								adapter.notifyDataSetChanged();
							}
						});
					}
				});
	}

	private OnClickListener listener;

	/**
	 * Overridden so the listener is kept for onClick below rather than attached to the layout,
	 * leaving only taps on the image to reach it.
	 */
	@Override
	public void setOnClickListener(OnClickListener l)
	{
		listener = l;
	}

	@Override
	public void onClick(View v)
	{
		// Only the inner image is registered with this handler, in the constructor.
		if (v.getId() == R.id.iv_content_vpp)
		{
			if (listener != null)
			{
				listener.onClick(ivContent);
			}
		}
	}

	private float thisX, thisY;
	private int startX, startY;
	private long startTime;
	private long thisEventTime;

	private void loadImages(final String path)
	{
		Glide.with(ivContent.getContext()).load(path).error(R.drawable.ic_picture_loading).fitCenter().into(
				new GlideDrawableImageViewTarget(ivContent)
				{

					@Override
					public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation)
					{
						super.onResourceReady(resource, animation);
						pbLoading.setVisibility(GONE);
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable)
					{
						super.onLoadFailed(e, errorDrawable);
						pbLoading.setVisibility(GONE);
						refreshAction.setVisibility(VISIBLE);
						// Each failure installs a fresh retry handler bound to the same path,
						// replacing any earlier one.
						refreshAction.setOnClickListener(new OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								pbLoading.setVisibility(VISIBLE);
								refreshAction.setVisibility(GONE);
								loadImages(path);
							}
						});
					}

				});
	}
}
