/*
 * Mutable defaults for a marker's text label: colours, font size, stroke width, font name, text,
 * x/y offset and an optional Android Typeface, each with a fluent setter. Title copies these
 * fields into itself, so options changed after a Title is built do not reach that Title.
 */
package com.ixnevio.barsun_driver.mapSdk;

import android.graphics.Typeface;

public class TitleOptions {
    protected int fillColor = 0;
    protected String fontSize = "13px";
    protected int strokeColor = 0;

    public int getFillColor() {
        return fillColor;
    }

    public TitleOptions setFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public String getFontSize() {
        return fontSize;
    }

    /**
     * Takes a pixel count and stores it as a CSS size string, so 14 becomes "14px"; the getter
     * returns that string.
     */
    public TitleOptions setFontSize(int fontSize) {
        this.fontSize = fontSize + "px";
        return this;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public TitleOptions setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public TitleOptions setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public String getFont() {
        return font;
    }

    public TitleOptions setFont(String font) {
        this.font = font;
        return this;
    }


    public String getText() {
        return text;
    }

    public TitleOptions setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * Builds a fresh Offset from the two stored doubles on each call, so changing the returned
     * object leaves these settings unchanged.
     */
    public Offset getOffset() {
        return new Offset(offsetX,offsetY);
    }

    /**
     * Copies x and y out of the given Offset; a null argument throws NullPointerException.
     */
    public TitleOptions setOffset(Offset offset) {
        this.offsetX = offset.x;
        this.offsetY=offset.y;
        return this;
    }

    public TitleOptions setTypeface(Typeface typefaceFont) {
        this.typefaceFont = typefaceFont;
        return this;
    }

    public Typeface getTypeface() {
        return typefaceFont;
    }

    protected int strokeWidth = 1;
    protected String font = "Tahoma";
    /**
     * The default is non-empty, so Title.toJS renders a label unless the text is set to an empty
     * string.
     */
    protected String text = "KCE";
    protected double offsetX = -10;
    protected  double offsetY = 10;
    protected Typeface typefaceFont = null;

}
