/*
 * Opens a photo preview from intent extras, either with a list of photos passed in directly or
 * with an album name whose photos are fetched by PhotoSelectorDomain and delivered back through
 * onPhotoLoaded.
 */
package com.garbenor.view.sendmorephoto;

import android.os.Bundle;

import com.garbenor.base.utils.CommonUtils;

import java.util.List;

public class PhotoPreviewActivity extends BasePhotoPreviewActivity implements PhotoSelectorActivity.OnLocalReccentListener
{
	private PhotoSelectorDomain photoSelectorDomain;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		photoSelectorDomain = new PhotoSelectorDomain(getApplicationContext());
		init(getIntent().getExtras());
	}

	@SuppressWarnings("unchecked")
	protected void init(Bundle bundle)
	{
		if (bundle == null)
		{
			return;
		}
		// A passed list takes precedence over an album name; the start position defaults to 0.
		if (bundle.containsKey("photos"))
		{
			photos = (List<PhotoModel>) bundle.getSerializable("photos");
			current = bundle.getInt("position", 0);
			if (!bool)
			{
				updatePercent();
				initListener();
			}
			bindData();
		}
		else if (bundle.containsKey("album"))
		{
			String albumName = bundle.getString("album");
			current = bundle.getInt("position");
			// The recent-photos name is matched by value; any other name is loaded as an album.
			if (!CommonUtils.isNull(albumName) && albumName.equals(PhotoSelectorActivity.RECCENT_PHOTO))
			{
				photoSelectorDomain.getReccent(this);
			}
			else
			{
				photoSelectorDomain.getAlbum(albumName, this);
			}
		}
	}

	@Override
	public void onPhotoLoaded(List<PhotoModel> pics)
	{
		this.photos = pics;
		updatePercent();
		bindData();
	}

}
