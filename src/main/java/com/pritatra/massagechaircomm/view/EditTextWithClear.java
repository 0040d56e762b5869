/*
 * The icon is kept in mClear and put into or taken out of the right compound-drawable slot on
 * every text change, keeping the left, top and bottom drawables. Touch handling checks that slot
 * to decide whether a tap in the right padding clears the text.
 */
package com.pritatra.massagechaircomm.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** An EditText that shows a clear icon on the right while it has text; tapping the icon clears it. */
public class EditTextWithClear extends EditText {
    private Drawable mClear;

    public EditTextWithClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A drawableRight set in XML is reused. Otherwise the system icon gets bounds of 1.2 times
        // the text size, because setCompoundDrawables draws with the drawable's own bounds.
        mClear = getCompoundDrawables()[2];
        if (mClear == null) {
            mClear = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            int size = (int) (getTextSize() * 1.2f);
            mClear.setBounds(0, 0, size, size);
        }
        updateClear();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (mClear != null) {
            updateClear();
        }
    }

    private void updateClear() {
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], length() > 0 ? mClear : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
