// Stands in for com.nightonke.jellytogglebutton.State (com.nightonke:jellytogglebutton, served only by jcenter):
// where the thumb of a JellyToggleButton is.
package com.nightonke.jellytogglebutton;

public enum State {
    LEFT,
    LEFT_TO_RIGHT,
    RIGHT,
    RIGHT_TO_LEFT
}
