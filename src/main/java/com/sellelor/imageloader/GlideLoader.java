/*
 * Turns one LoaderConfig into a single Glide request and starts it on the config's target
 * ImageView. The image source is a resource id if one is set, otherwise the URL. Bitmap mode
 * applies at most a blur and then loads. Drawable mode layers on the holder images, scaling,
 * animation choices, circle and grayscale transforms, and a listener adapter before calling into.
 * Nothing is set up in init, so request can be called straight away.
 */
package com.sellelor.imageloader;

import android.content.Context;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sellelor.imageloader.util.CropCircleTransformation;
import com.sellelor.imageloader.util.FastBlurUtil;
import com.sellelor.imageloader.util.GrayscaleTransformation;

public class GlideLoader implements ILoader {

    /**
     * Left empty; request builds everything from the config on each call.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void request(final LoaderConfig config) {
        RequestManager requestManager = Glide.with(config.getContext());
        DrawableTypeRequest request;
        // A positive resource id wins over any URL set on the same builder. The default of 0 means
        // no resource, so the URL is used.
        if (config.getShowResource() > 0) {
            request = requestManager.load(config.getShowResource());
        } else {
            request = requestManager.load(config.getUrl());
        }

        if (request == null) {
            return;
        }

        // This branch ignores the placeholder, error, fallback, centerCrop, animation, circle,
        // grayscale and listener options.
        if (config.isAsBitmap()) {
            // blurRadius starts at -1, so the image is blurred only after the builder set a
            // positive value.
            if (config.getBlurRadius() > 0) {
                request.asBitmap().transform(new FastBlurUtil(config.getContext(), config.getBlurRadius())).into(config.getTargetImgView());
            } else {
                request.asBitmap().into(config.getTargetImgView());
            }
        } else {
            if (config.getPlaceHolder() > 0) {
                request.placeholder(config.getPlaceHolder());
            }

            // Zero and negative ids mean no holder image, so only positive ids are applied.
            if (config.getErrorHolder() > 0) {
                request.error(config.getErrorHolder());
            }

            if (config.getFallbackHolder() > 0) {
                request.fallback(config.getFallbackHolder());
            }

            if (config.isCenterCrop()) {
                request.centerCrop();
            }

            if (config.isCrossFade()) {
                request.crossFade();
            }

            if (config.isDontAnimate()) {
                request.dontAnimate();
            }

            // When both options are on, they go into one call: the circle crop runs first and
            // grayscale second.
            if (config.isCircle() && config.isGrayscaleTranform()) {
                request.bitmapTransform(new CropCircleTransformation(config.getContext()), new GrayscaleTransformation(config.getContext()));
            } else if(config.isGrayscaleTranform()) {
                request.bitmapTransform(new GrayscaleTransformation(config.getContext()));
            } else if (config.isCircle()) {
                request.bitmapTransform(new CropCircleTransformation(config.getContext()));
            }

            if (config.getLoaderListener() != null) {
                // Forwards only the fact of failure or success to the no-argument callbacks; the
                // exception and the drawable are dropped. Returning false leaves Glide to do its
                // normal handling, such as showing the error image or setting the resource on the
                // target.
                request.listener(new RequestListener<Object, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                        config.getLoaderListener().onException();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        config.getLoaderListener().onResourceReady();
                        return false;
                    }
                });
            }

            // Only reached in drawable mode; bitmap mode already called into above.
            request.into(config.getTargetImgView());
        }
    }

}
