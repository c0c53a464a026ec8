/*
 * Binds text-label settings to a marker. The constructor copies each setting out of a
 * TitleOptions. Each of the seven overridden setters updates the value and then asks the marker to
 * refresh its title. toJS renders the settings as a JavaScript object fragment, with colours
 * passed through the map's resourceColorToString and strings through GooyaMap.escapeJS.
 * setTypeface is not overridden, so changing the typeface returns a TitleOptions and triggers no
 * refresh. Changing several settings causes one refresh per call.
 */
package com.ixnevio.barsun_driver.mapSdk;

public class Title extends TitleOptions {

    /**
     * Receives refreshTitle after each overridden setter; it is never null-checked, so those
     * setters need a non-null marker.
     */
    Marker marker;

    /**
     * Writes the fields directly instead of calling the setters, so construction triggers no
     * refreshTitle. fontSize is copied as the stored string, such as "13px", and is not suffixed
     * again.
     */
    public Title(Marker marker, TitleOptions titleOptions) {
        this.marker = marker;
        this.fillColor = titleOptions.fillColor;
        this.fontSize = titleOptions.fontSize;
        this.strokeColor = titleOptions.strokeColor;
        this.strokeWidth = titleOptions.strokeWidth;
        this.font = titleOptions.font;
        this.text = titleOptions.text;
        this.offsetX = titleOptions.offsetX;
        this.offsetY = titleOptions.offsetY;
        this.typefaceFont = titleOptions.typefaceFont;
    }

    /**
     * Shorthand for the keyed form, which yields "label: {...},".
     */
    String toJS(GooyaMap map) {
        return toJS(true, map);
    }

    /**
     * Returns an empty string when the text is empty. Text and font are escaped into single-quoted
     * JS literals. Each entry,
     * and the closing brace, ends with a comma so the result can sit inside a larger object
     * literal.
     */
    String toJS(boolean container, GooyaMap map) {
        StringBuffer buffer = new StringBuffer();
        if (!"".equals(getText())) {
            if (container) {
                buffer.append("label: {");
            } else {
                buffer.append("{");
            }
            buffer.append("fillColor: '" + map.resourceColorToString(getFillColor()) + "',");
            buffer.append("fontSize: '" + getFontSize() + "',");
            buffer.append("strokeColor: '" + map.resourceColorToString(getStrokeColor()) + "',");
            buffer.append("strokeWidth: " + getStrokeWidth() + ",");
            buffer.append("font: '" + GooyaMap.escapeJS(getFont()) + "',");
            buffer.append("text: '" + GooyaMap.escapeJS(getText()) + "',");
            // Offsets are doubles, so the defaults print as offsetX: -10.0 and offsetY: 10.0.
            buffer.append("offsetX: " + getOffset().x + ",");
            buffer.append("offsetY: " + getOffset().y + ",");
            buffer.append("},");
        }
        return buffer.toString();
    }


    /**
     * Each override first stores the value through the parent setter, so refreshTitle sees the new
     * state. The return type is narrowed to Title so chained calls stay on Title.
     */
    @Override
    public Title setFillColor(int color) {
        super.setFillColor(color);
        marker.refreshTitle();
        return this;
    }

    @Override
    public Title setFontSize(int fontSize) {
        super.setFontSize(fontSize);
        marker.refreshTitle();
        return this;
    }

    @Override
    public Title setStrokeColor(int strokeColor) {
        super.setStrokeColor(strokeColor);
        marker.refreshTitle();
        return this;
    }

    @Override
    public Title setStrokeWidth(int strokeWidth) {
        super.setStrokeWidth(strokeWidth);
        marker.refreshTitle();
        return this;
    }

    @Override
    public Title setFont(String font) {
        super.setFont(font);
        marker.refreshTitle();
        return this;
    }

    @Override
    public Title setText(String text) {
        super.setText(text);
        marker.refreshTitle();
        return this;
    }

    @Override
    public Title setOffset(Offset offset) {
        super.setOffset(offset);
        marker.refreshTitle();
        return this;
    }
}
