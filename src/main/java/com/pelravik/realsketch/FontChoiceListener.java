/*
 * Handles a tap in the font choice dialog: the tapped row index is turned into a font name through
 * the same adapter that filled the dialog, and TextActivity.changeFont applies it to the given
 * EditText.
 */
package com.pelravik.realsketch;

import android.content.DialogInterface;
import android.widget.EditText;

final class FontChoiceListener implements DialogInterface.OnClickListener {

    final TextActivity activity;
    final FontAdapter adapter;
    final EditText editText;

    FontChoiceListener(TextActivity textActivity, FontAdapter fontAdapter, EditText text) {
        activity = textActivity;
        adapter = fontAdapter;
        editText = text;
    }

    public void onClick(DialogInterface dialog, int which) {
        String fontName = (String) adapter.getItem(which);
        activity.changeFont(editText, fontName);
    }
}
