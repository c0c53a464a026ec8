/*
 * Writes a JS statement that adds a drawing box to the page's map, kept in a variable named
 * drawingBox1, drawingBox2 and so on.
 */
package com.ixnevio.barsun_driver.mapSdk;

import com.ixnevio.barsun_driver.mapSdk.Enums.DrawingMode;

/**
 * A box of drawing tools on the page's map, one tool per mode.
 */
public class DrawingBox {
    private static int count = 0;

    GooyaMap map;
    String name;
    DrawingBoxOptions options;

    public DrawingBox(GooyaMap map, DrawingBoxOptions drawingBoxOptions) {
        this.map = map;
        this.name = "drawingBox" + (++count);
        this.options = drawingBoxOptions;
    }

    String toJS() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("var " + name + " = map.addDrawingBox({");
        buffer.append("modes: [");
        // Each mode's getValue is written quoted and followed by a comma; an empty modes array
        // writes modes: [].
        for (DrawingMode mode : options.getModes()) {
            buffer.append("'" + mode.getValue() + "',");
        }
        buffer.append("],");
        buffer.append("});");
        return buffer.toString();
    }
}
