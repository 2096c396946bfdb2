// Replacement for the QuadFlask colour picker (com.flask.colorpicker), not served by Maven Central;
// written from its callers: the colour the user picked on the wheel.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
