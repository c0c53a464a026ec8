/*
 * Wraps a marker's icon settings. Each setter override stores the value through the superclass and
 * then calls marker.refreshIcon(), so every change reaches the map at once. toJS renders the
 * settings as a JavaScript object literal, encoding a resource image or bitmap through the map's
 * Base64 helpers.
 */
package com.ixnevio.barsun_driver.mapSdk;

import android.graphics.Bitmap;

public class Icon extends IconOptions {
    Marker marker;

    /**
     * Fields are copied one by one, so reassigning fields on the passed options later does not
     * change this icon; Bitmap and other object references are shared, not duplicated.
     */
    public Icon(Marker marker, IconOptions iconOptions) {
        this.marker = marker;
        src = iconOptions.src;
        opacity = iconOptions.opacity;
        scale = iconOptions.scale;
        rotateWithView = iconOptions.rotateWithView;
        anchor = iconOptions.anchor;
        size = iconOptions.size;
        rotation = iconOptions.rotation;
        image = iconOptions.image;
        bitmap = iconOptions.bitmap;
    }

    String toJS(GooyaMap map) {
        return toJS(true, map);
    }

    /**
     * Output is empty only when getHttpSrc() equals "", and a null source passes the check. The
     * source precedence is a non-zero resource id, then a bitmap, then the HTTP source. Every
     * property and the closing brace end with a comma, so more entries can follow directly.
     */
    String toJS(boolean container, GooyaMap map) {
        StringBuffer strIcon = new StringBuffer();

        if (!"".equals(getHttpSrc())) {
            if (container) {
                strIcon.append("icon: {");
            } else {
                strIcon.append("{");
            }
            if (getImage() != 0) {
                strIcon.append("src: '" + map.resourceToBase64(getImage()) + "',");
            } else if (getBitmap() != null) {
                strIcon.append("src: '" + map.bitmapToBase64(getBitmap()) + "',");
            } else {
                strIcon.append("src: '" + getHttpSrc() + "',");
            }
            strIcon.append("opacity: " + getOpacity() + ",");
            strIcon.append("scale: " + getScale() + ",");
            strIcon.append("anchor: " + getAnchor().toString() + ",");
            strIcon.append("size: " + getSize().toString() + ",");
            strIcon.append("rotation: " + getRotation() + ",");
            strIcon.append("rotateWithView: " + isRotateWithView() + ",");
            strIcon.append("},");
        }
        return strIcon.toString();
    }

    /**
     * The super call runs before refreshIcon so the marker reads the new value; returning this
     * keeps chained calls on the same icon.
     */
    @Override
    public IconOptions setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        marker.refreshIcon();
        return this;
    }

    @Override
    public IconOptions setHttpSrc(String src) {
        super.setHttpSrc(src);
        marker.refreshIcon();
        return this;
    }

    @Override
    public IconOptions setImage(int image) {
        super.setImage(image);
        marker.refreshIcon();
        return this;
    }

    @Override
    public IconOptions setOpacity(double opacity) {
        super.setOpacity(opacity);
        marker.refreshIcon();
        return this;
    }

    @Override
    public IconOptions setScale(double scale) {
        super.setScale(scale);
        marker.refreshIcon();
        return this;
    }

    @Override
    public IconOptions setRotateWithView(boolean rotateWithView) {
        super.setRotateWithView(rotateWithView);
        marker.refreshIcon();
        return this;
    }

    @Override
    public IconOptions setAnchor(Anchor anchor) {
        super.setAnchor(anchor);
        marker.refreshIcon();
        return this;
    }

    @Override
    public IconOptions setSize(Size size) {
        super.setSize(size);
        marker.refreshIcon();
        return this;
    }

    @Override
    public IconOptions setRotation(double rotation) {
        super.setRotation(rotation);
        marker.refreshIcon();
        return this;
    }
}
