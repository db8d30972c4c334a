/*
 * Holds a native ad's fixed data, set once by a subclass: source number, title, package name, icon
 * and main image. It also holds a mutable page id, auto-refresh and loaded flags, and an extras
 * bundle. Adapters subclass it, often anonymously, to wrap each source's ads.
 */
package com.zenralix.ads.lib.formats;

import android.os.Bundle;

/**
 * A native ad of one ad source, with what the loader and the reports read.
 */
public abstract class AbsNativeAd {
    private final int adSource;
    private final String title;
    private final String packageName;
    private final Image iconImage;
    private final Image mainImage;
    /**
     * A per-ad bundle that adapters write into, e.g. under the pageId key; it is separate from the
     * pageId field.
     */
    private final Bundle extras = new Bundle();
    /**
     * Stays 0 until setPageId is called.
     */
    private int pageId;
    private boolean autoRefresh;
    private boolean loaded;

    /**
     * Any of the strings and images may be null; the AdMob and Facebook adapters pass null for the
     * package and both images.
     */
    protected AbsNativeAd(int adSource, String title, String packageName, Image iconImage, Image mainImage) {
        this.adSource = adSource;
        this.title = title;
        this.packageName = packageName;
        this.iconImage = iconImage;
        this.mainImage = mainImage;
    }

    /**
     * An image to show, loaded no larger than maxWidth x maxHeight (0: any size).
     */
    public static final class Image {
        public final String url;
        public final int maxWidth;
        public final int maxHeight;

        public Image(String url, int maxWidth, int maxHeight) {
            this.url = url;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }
    }

    /**
     * The kind of ad, reported by its ordinal.
     */
    public static final class AdType {
        /**
         * The only AdType instance; the private constructor keeps others from being made outside
         * this class.
         */
        public static final AdType NATIVE = new AdType(0);
        public final int ordinal;

        private AdType(int ordinal) {
            this.ordinal = ordinal;
        }
    }

    /**
     * Every ad reports NATIVE unless a subclass overrides this.
     */
    public AdType getAdType() {
        return AdType.NATIVE;
    }

    public int getAdSource() {
        return adSource;
    }

    public String getTitle() {
        return title;
    }

    public String getAdPackageName() {
        return packageName;
    }

    public Image getIconImage() {
        return iconImage;
    }

    public Image getMainImage() {
        return mainImage;
    }

    /**
     * Returns the live bundle, so a caller's changes are stored on the ad.
     */
    public Bundle getExtras() {
        return extras;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * One-way: nothing here clears the flag again.
     */
    public void markLoaded() {
        loaded = true;
    }
}
