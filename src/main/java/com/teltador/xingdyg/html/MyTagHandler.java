/*
 * Tag handler for Html.fromHtml whose handleTag does nothing, so unknown tags add no spans and no
 * extra text.
 */
package com.teltador.xingdyg.html;

import android.content.Context;
import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Html 中 Html.fromHtml 不认识的标签：忽略标签，只保留其中的文字
 */
public class MyTagHandler implements Html.TagHandler {

    public MyTagHandler(Context context) {
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
    }
}
