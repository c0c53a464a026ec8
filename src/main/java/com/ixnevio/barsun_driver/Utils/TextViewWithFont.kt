package com.ixnevio.barsun_driver.Utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The app's text view, used in the layouts in place of a plain TextView.
 */
class TextViewWithFont(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
