/*
 * A clickable span for one word that paints in a fixed color with no underline. A click posts a
 * WordSelectedEvent carrying the word and true on the default EventBus.
 */
package com.priravan.writeometer.toolbox;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

class WordLinkSpan extends ClickableSpan {

    private final String word;
    private final int color;

    public WordLinkSpan(String word, int color) {
        this.word = word;
        this.color = color;
    }

    @Override public void onClick(View view) {
        EventBus.getDefault().post(new BaseFragment.WordSelectedEvent(word, true));
    }

    @Override public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

}
