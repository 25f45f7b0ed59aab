/*
 * Two views adding nothing to their bases; each offers only the (Context, AttributeSet)
 * constructor that layout inflation calls.
 */
package us.zoom.uicommon.widget.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView

class ZMIOSStyleTitlebarLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs)

class ZMDynTextSizeTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
