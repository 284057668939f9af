/*
 * Turns custom tags whose names start with "clickable" into tappable spans while Html.fromHtml
 * parses a string. The opening tag records a key and the current text length, and the closing tag
 * spans the text between them so that a tap passes that key to the listener.
 */
package com.ixvibex.digadeshud.settings;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import org.xml.sax.XMLReader;

public class Clickable implements Html.TagHandler {

    private final ClickableListener listener;

    private String key;
    private int start;

    public Clickable(ClickableListener listener) {
        this.listener = listener;
    }

    public interface ClickableListener {
        void onClick(String key);
    }

    @Override
    public void handleTag(final boolean opening, final String tag, final Editable editable, final XMLReader reader) {
        if (tag.startsWith("clickable")) {
            if (opening) {
                // The key is whatever follows the nine characters of "clickable", so a tag named
                // clickablephone gives "phone"; only one tag can be open at a time, so tags must
                // not nest.
                key = tag.substring(9);
                start = editable.length();
            } else {
                final int end = editable.length();
                ClickableSpan clickableSpan = new ClickableSpan() {
                    // Copied at creation, since the key field is overwritten by the next opening
                    // tag.
                    final String spanKey = key;

                    public void onClick(View view) {
                        listener.onClick(spanKey);
                    }
                };
                editable.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public Spanned apply(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, null, this);
    }
}
