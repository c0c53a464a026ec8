package com.ixnevio.barsun_driver.Utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The app's input field, used in the layouts in place of a plain EditText.
 */
class EditTextWithFont(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)
