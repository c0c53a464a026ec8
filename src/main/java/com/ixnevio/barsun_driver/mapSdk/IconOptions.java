/*
 * Settings for a marker icon, each setter returning this so calls chain. Marker wraps these
 * options in its Icon, which reads them when it writes the icon to the page, either on adding the
 * marker or on refreshIcon.
 */
package com.ixnevio.barsun_driver.mapSdk;

import android.graphics.Bitmap;

/**
 * A marker icon's source and style. The source is a drawable resource, a bitmap or an http
 * address, tried in that order; setting the address to "" leaves the icon out.
 */
public class IconOptions {
    /**
     * Null until set, which differs from an empty address.
     */
    protected String src = null;
    /**
     * 0 until set, which is not a valid Android resource id.
     */
    protected int image = 0;
    protected Bitmap bitmap = null;
    /**
     * Until set, the icon is fully opaque, unscaled and unrotated.
     */
    protected double opacity = 1;
    protected double scale = 1;
    protected double rotation = 0;
    protected boolean rotateWithView = false;
    /**
     * Fractions of the icon's width and height, so 0.5,0.5 centres the icon on the marker's
     * position.
     */
    protected Anchor anchor = new Anchor(0.5, 0.5);
    /**
     * 32 by 32 until set.
     */
    protected Size size = new Size(32, 32);

    public String getHttpSrc() {
        return src;
    }

    public IconOptions setHttpSrc(String src) {
        this.src = src;
        return this;
    }

    public int getImage() {
        return image;
    }

    public IconOptions setImage(int image) {
        this.image = image;
        return this;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The bitmap is kept by reference, not copied.
     */
    public IconOptions setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public double getOpacity() {
        return opacity;
    }

    public IconOptions setOpacity(double opacity) {
        this.opacity = opacity;
        return this;
    }

    public double getScale() {
        return scale;
    }

    public IconOptions setScale(double scale) {
        this.scale = scale;
        return this;
    }

    public double getRotation() {
        return rotation;
    }

    public IconOptions setRotation(double rotation) {
        this.rotation = rotation;
        return this;
    }

    public boolean isRotateWithView() {
        return rotateWithView;
    }

    public IconOptions setRotateWithView(boolean rotateWithView) {
        this.rotateWithView = rotateWithView;
        return this;
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public IconOptions setAnchor(Anchor anchor) {
        this.anchor = anchor;
        return this;
    }

    public Size getSize() {
        return size;
    }

    public IconOptions setSize(Size size) {
        this.size = size;
        return this;
    }
}
