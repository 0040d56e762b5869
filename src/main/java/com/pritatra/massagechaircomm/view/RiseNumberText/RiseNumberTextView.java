/*
 * Stores the text from withNumber until start. start parses it into a value, a count of decimals
 * and a suffix, then drives a ValueAnimator whose frames write the value with that many decimals
 * plus the suffix. The end listener restores the stored text and calls the EndListener.
 * setDuration and withNumber only store values for the next start.
 */
package com.pritatra.massagechaircomm.view.RiseNumberText;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Counts a number up from 0 when started, keeping its decimals and any suffix ("2.50万").
 * Text that does not start with a number is shown as it is. The end always shows the exact text.
 */
public class RiseNumberTextView extends TextView implements IRiseNumber {
    /**
     * Group 1 is the signed number, group 2 its decimal digits and group 3 the rest, so "2.50万"
     * gives "2.50", "50" and "万".
     */
    private static final Pattern NUMBER = Pattern.compile("(-?\\d+(?:\\.(\\d+))?)(.*)", Pattern.DOTALL);
    private String mText = "";
    private long mDuration = 1000;
    private EndListener mEndListener;
    private ValueAnimator mAnimator;

    public interface EndListener {
        void onEndFinish();
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void start() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Kept final for the listeners, so a later withNumber cannot change what this run ends on.
        final String text = mText;
        Matcher m = NUMBER.matcher(text);
        if (!m.matches()) {
            setText(text);
            if (mEndListener != null) {
                mEndListener.onEndFinish();
            }
            return;
        }
        // Two decimal digits give "%.2f", and none, as in "42", give "%.0f".
        final String format = "%." + (m.group(2) == null ? 0 : m.group(2).length()) + "f";
        final String suffix = m.group(3);
        mAnimator = ValueAnimator.ofFloat(0f, Float.parseFloat(m.group(1)));
        mAnimator.setDuration(mDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Locale.US keeps the point as the decimal separator whatever the device locale.
                setText(String.format(Locale.US, format, (Float) animation.getAnimatedValue()) + suffix);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setText(text);
                if (mEndListener != null) {
                    mEndListener.onEndFinish();
                }
            }
        });
        mAnimator.start();
    }

    @Override
    public void setDuration(long duration) {
        mDuration = duration;
    }

    @Override
    public void withNumber(int number) {
        mText = String.valueOf(number);
    }

    @Override
    public void withNumber(float number) {
        // Always two decimals, so 3f becomes "3.00" and the animation frames show two decimals as
        // well.
        mText = String.format(Locale.US, "%.2f", number);
    }

    @Override
    public void withNumber(String number) {
        mText = number;
    }

    @Override
    public void setOnEndListener(EndListener callback) {
        mEndListener = callback;
    }
}
