/*
 * Holds the options for one image load, collected through the nested ConfigBuilder. Each builder
 * option sets a field and returns the builder for chaining. The terminal call into(ImageView)
 * records the target, copies everything into a new LoaderConfig and passes it at once to
 * ImageLoader.getLoader().request. The loader then reads the options back through the getters.
 * Boolean options can only be switched on, never off again.
 */
package com.sellelor.imageloader;

import android.content.Context;
import android.widget.ImageView;

public class LoaderConfig {

    private String url;
    private ImageView targetImgView;
    private boolean crossFade = false;
    private boolean dontAnimate = false;
    private boolean centerCrop = false;
    private boolean asBitmap = false;
    /**
     * -1 means no blur; the loader blurs only when this is above 0 and bitmap mode is on.
     */
    private int blurRadius = -1;
    private boolean circle = false;
    private int placeHolder;
    /**
     * These -1 defaults are always replaced by the constructor, which copies the builder's value
     * of 0 when error or fallback was not called. Either value means none, because the loader
     * applies holders only when they are above 0.
     */
    private int errorHolder = -1;
    private int fallbackHolder = -1;
    /**
     * 0 means unset; a positive id takes precedence over url.
     */
    private int showResource;
    private boolean grayscaleTranform = false;

    private Context context;
    private LoaderListener loaderListener;

    /**
     * Copies each builder field one for one. The target view is whatever the builder holds at that
     * moment, which into sets just before it calls here.
     */
    public LoaderConfig(ConfigBuilder builder) {
        context = builder.context;
        url = builder.url;
        showResource = builder.showResource;
        targetImgView = builder.targetImgView;
        crossFade = builder.crossFade;
        dontAnimate = builder.dontAnimate;
        centerCrop = builder.centerCrop;
        asBitmap = builder.asBitmap;
        blurRadius = builder.blurRadius;
        circle = builder.circle;
        placeHolder = builder.placeHolder;
        errorHolder = builder.errorHolder;
        fallbackHolder = builder.fallbackHolder;
        loaderListener = builder.listener;
        grayscaleTranform = builder.grayscaleTranform;
    }

    public Context getContext() {
        return context;
    }

    public String getUrl() {
        return url;
    }

    public ImageView getTargetImgView() {
        return targetImgView;
    }

    public boolean isCrossFade() {
        return crossFade;
    }

    public boolean isDontAnimate() {
        return dontAnimate;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }

    public boolean isAsBitmap() {
        return asBitmap;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public boolean isCircle() {
        return circle;
    }

    public int getPlaceHolder() {
        return placeHolder;
    }

    public int getErrorHolder() {
        return errorHolder;
    }

    public int getFallbackHolder() {
        return fallbackHolder;
    }

    public int getShowResource() {
        return showResource;
    }

    public boolean isGrayscaleTranform() {
        return grayscaleTranform;
    }

    public LoaderListener getLoaderListener() {
        return loaderListener;
    }

    /**
     * Starts a new request with whichever loader ImageLoader.getLoader returns, so calling it
     * twice loads the image twice.
     */
    public void show() {
        ImageLoader.getLoader().request(this);
    }

    public static class ConfigBuilder {
        private Context context;
        private String url;
        private ImageView targetImgView;
        private boolean crossFade = false;
        private boolean dontAnimate = false;
        private boolean centerCrop = false;
        private boolean asBitmap = false;
        private int blurRadius = -1;
        private boolean circle = false;
        private int placeHolder;
        private int errorHolder;
        private int fallbackHolder;
        private int showResource;
        private boolean grayscaleTranform = false;

        private LoaderListener listener;

        public ConfigBuilder(Context context) {
            this.context = context;
        }

        public ConfigBuilder load(String url) {
            this.url = url;
            return this;
        }

        /**
         * load(String) and load(int) can both be called. The resource id is used whenever it is
         * positive.
         */
        public ConfigBuilder load(int showResource) {
            this.showResource = showResource;
            return this;
        }

        public ConfigBuilder placeHolder(int placeHolder) {
            this.placeHolder = placeHolder;
            return this;
        }

        public ConfigBuilder crossFade() {
            this.crossFade = true;
            return this;
        }

        public ConfigBuilder dontAnimate() {
            this.dontAnimate = true;
            return this;
        }

        public ConfigBuilder centerCrop() {
            this.centerCrop = true;
            return this;
        }

        public ConfigBuilder asBitmap() {
            this.asBitmap = true;
            return this;
        }

        public ConfigBuilder circleTransform() {
            this.circle = true;
            return this;
        }

        /**
         * Only used together with asBitmap. It is passed on as the blur radius, and FastBlurUtil
         * clamps values above 25.
         */
        public ConfigBuilder blurRadius(int blurRadius) {
            this.blurRadius = blurRadius;
            return this;
        }

        public ConfigBuilder error(int errorHolder) {
            this.errorHolder = errorHolder;
            return this;
        }

        public ConfigBuilder fallback(int fallbackHolder) {
            this.fallbackHolder = fallbackHolder;
            return this;
        }

        public ConfigBuilder listener(LoaderListener listener) {
            this.listener = listener;
            return this;
        }

        public ConfigBuilder grayscale() {
            this.grayscaleTranform = true;
            return this;
        }

        /**
         * Ends the chain and returns nothing. Each call builds a fresh config from the current
         * builder state and starts a load immediately.
         */
        public void into(ImageView targetImgView) {
            this.targetImgView = targetImgView;
            new LoaderConfig(this).show();
        }
    }
}
