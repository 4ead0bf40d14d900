/*
 * Keeps the right-hand clear icon in step with the text. Each text change and each
 * setShowClearIcon call reruns updateClearIcon. A release over the icon empties the field, and the
 * watcher then hides the icon.
 */
package com.renlara.sdk.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText

/**
 * EditText that, once setShowClearIcon(true), shows a clear icon on the right while it holds text;
 * tapping the icon empties the field.
 */
class ClearEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr) {

    private var showClearIcon = false
    /**
     * Sized to a 20dp square up front because setCompoundDrawables uses the drawable's own bounds;
     * density 2.0 gives 40 px.
     */
    private val clearDrawable: Drawable? =
        context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel)?.also {
            val size = (20 * resources.displayMetrics.density).toInt()
            it.setBounds(0, 0, size, size)
        }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateClearIcon()
            }
        })
    }

    fun setShowClearIcon(show: Boolean) {
        showClearIcon = show
        updateClearIcon()
    }

    private fun updateClearIcon() {
        // Reads the text at call time, so text set before setShowClearIcon(true) also gets the
        // icon.
        val icon = if (showClearIcon && !text.isNullOrEmpty()) clearDrawable else null
        val drawables = compoundDrawables
        // Only the right slot changes; the left, top and bottom drawables stay as they are.
        setCompoundDrawables(drawables[0], drawables[1], icon, drawables[3])
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A release over the icon clears the text instead of moving the cursor.
        if (showClearIcon && compoundDrawables[2] != null && event.action == MotionEvent.ACTION_UP
            && event.x >= width - totalPaddingRight
        ) {
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
