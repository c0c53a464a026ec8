// Stands in for com.rengwuxian.materialedittext.MaterialEditText (materialedittext 2.1.4 extends the pre-AndroidX
// support library, which no registry serves): the text field of the sign-in page, on AndroidX.
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * This is a plain AppCompatEditText: there is no floating label or helper text, and the library's
 * met_ XML attributes are ignored.
 */
public class MaterialEditText extends AppCompatEditText {

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
