/*
 * A clickable word span that paints its text black with no underline, with a yellow background
 * while highlighted and a green one when marked as the answer. Each click flips the highlight and
 * redraws the view.
 */
package com.garretor.questions_module.listening_sections.incorrect_word;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.List;

public class WordSpan extends ClickableSpan {
    public boolean shouldHilightWord = false;
    public boolean isAnswer = false;

    private int id;
    private TextPaint textpaint;
    private int selected;
    /**
     * Static, so all WordSpan instances share one list, and each constructor call replaces it.
     */
    public static List<String> stringList;

    public WordSpan(int id, List<String> stringList, int spanTextId, boolean shouldHilightWord) {
        this.id = id;
        this.stringList = stringList;

        if (spanTextId == this.id) {
            this.shouldHilightWord = true;
        }
    }

    public TextPaint getTextpaint() {
        return textpaint;
    }

    public void setTextpaint(TextPaint textpaint) {
        this.textpaint = textpaint;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Keeps the paint from the last draw so changeSpanBgColor can repaint with it; until the
        // first draw it is null.
        textpaint = ds;
        setTextpaint(textpaint);
        textpaint.linkColor = Color.BLACK;
        textpaint.setColor(textpaint.linkColor);

        if (shouldHilightWord) {
            textpaint.bgColor = Color.YELLOW;
        }

        ds.setUnderlineText(false);

        // Checked after the highlight, so green wins when both flags are set.
        if (isAnswer) {
            textpaint.bgColor = Color.GREEN;
        }
    }

    public void changeSpanBgColor(View widget) {
        updateDrawState(textpaint);
        widget.invalidate();
    }

    @Override
    public void onClick(View widget) {
        shouldHilightWord = !shouldHilightWord;
        changeSpanBgColor(widget);
    }

    public void setSpanTextID(int textID) {
        this.id = textID;
    }

    public int getSpanTextID() {
        return id;
    }
}
