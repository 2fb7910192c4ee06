/*
 * A span that sets an absolute text size and swaps in a given typeface. It does this for both
 * drawing and measuring, so layout and painting use the same metrics.
 */
package com.priravan.writeometer.toolbox;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;

class TypefaceSizeSpan extends AbsoluteSizeSpan {

    private final Typeface typeface;

    public TypefaceSizeSpan(int size, boolean dip, Typeface typeface) {
        super(size, dip);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        super.updateMeasureState(ds);
        applyTypeface(ds, typeface);
    }

    private void applyTypeface(Paint paint, Typeface tf) {
        int oldStyle;

        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // Styles the old typeface had but the new one lacks are imitated. For example, old
        // BOLD_ITALIC and new NORMAL turns on fake bold and skews the text by -0.25. tf must not
        // be null.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }

}
