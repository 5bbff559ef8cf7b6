/*
 * Renders type 17 location messages from other users as an address line over a map picture loaded
 * from the message's photo download URL. The layout is inflated with a context taken from the
 * listener, so the listener must itself be a Context.
 */
package com.garbenor.im.messageviewprovider;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.presenter.ApplicationPresenter;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;

public class LocationViewLeftProvider extends CommonViewProvider {

    private Context mContext;

    public LocationViewLeftProvider(IMMessageViewProvider.OnViewClickListener listener) {
        super(listener);
        // This cast throws ClassCastException when the listener is not a Context, for example a
        // plain listener object instead of an activity.
        mContext = (Context) listener;
    }

    @Override
    public boolean acceptHandle(XMessage type) {
        if (type.getType() == 17) {
            return !type.isFromSelf();
        }
        return false;
    }

    @Override
    protected void onUpdateView(CommonViewHolder commonViewHolder, XMessage message) {
        LocationViewHolder holder = (LocationViewHolder) commonViewHolder;
        String locationAdress = message.getLocationAdress();
        if (!TextUtils.isEmpty(locationAdress)) {
            // The address is stored as parts separated by "||" and only the first part is shown,
            // e.g. "North Gate||extra" gives "North Gate"; an empty address leaves the text view
            // unchanged.
            String[] split = locationAdress.split("\\|\\|");
            holder.locationAddress.setText("" + split[0]);
        }
        // The image is loaded with the map view's own context on every bind, whether or not the
        // address was set.
        ApplicationPresenter.displayChatLocationInfoImage(holder.mapPicture.getContext(), message.getPhotoDownloadUrl(),
                holder.mapPicture);

        
    }

    @Override
    protected CommonViewHolder onCreateViewHolder() {
        return new LocationViewHolder();
    }

    @Override
    protected void onSetViewHolder(View convertView, CommonViewHolder commonViewHolder) {
        // The base call must run first so that mContentView exists before the location layout is
        // added to it.
        super.onSetViewHolder(convertView, commonViewHolder);
        View convView = LayoutInflater.from(mContext).inflate(R.layout.message_content_location, null);
        LocationViewHolder holder = (LocationViewHolder) commonViewHolder;
        holder.locationAddress = (TextView) convView.findViewById(R.id.location_address);
        holder.mapPicture = (ImageView) convView.findViewById(R.id.map_picture);
        holder.mapPin = (ImageView) convView.findViewById(R.id.map_pin);
        // The content container gets the stroked background and then holds the inflated location
        // layout.
        holder.mContentView.setBackgroundResource(R.drawable.shape_stroke_bg);
        holder.mContentView.addView(convView);

    }

    protected static class LocationViewHolder extends CommonViewHolder {
        public TextView locationAddress;

        public ImageView mapPicture;

        public ImageView mapPin;
    }
}
