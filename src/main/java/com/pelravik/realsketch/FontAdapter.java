/*
 * Adapter that shows each font name as a readable label drawn in that font. getView lets
 * ArrayAdapter create or recycle the row view. It then turns the item string into a title-cased
 * label and sets as the typeface the font resource with exactly that raw name.
 */
package com.pelravik.realsketch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

/**
 * Font names match resource files in /res/font.
 */
public final class FontAdapter extends ArrayAdapter {

    /**
     * Each entry is both the resource name passed to getIdentifier and the source of its label.
     * For example, "kumar_one_outline" is displayed as "Kumar One Outline".
     */
    public static final String[] FONTS = new String[]{
            "advent_pro_light",
            "amatic_sc",
            "arizonia",
            "bahianita",
            "bangers",
            "calligraffitti",
            "caveat",
            "cedarville_cursive",
            "dancing_script",
            "eater",
            "encode_sans_light",
            "flavors",
            "headland_one",
            "italianno",
            "julius_sans_one",
            "kumar_one_outline",
            "lacquer",
            "londrina_shadow",
            "manrope_light",
            "miss_fajardose",
            "permanent_marker",
            "rock_salt",
            "sunshiney",
            "warnes"
    };

    /**
     * getView casts the items to String, so objects must hold strings such as FONTS. It casts the
     * base row view to TextView, so resource must be a layout whose root is a TextView.
     */
    public FontAdapter(@NonNull Context context, int resource, @NonNull Object[] objects) {
        super(context, resource, objects);
    }

    @SuppressLint("DiscouragedApi")
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextView v = (TextView) super.getView(position, convertView, parent);
        String fontRoot = (String) this.getItem(position);
        Context c = this.getContext();

        // Label font with formatted name
        StringBuilder fontLabel = new StringBuilder();
        // Underscores become spaces, and each word gets an upper-case first letter plus a trailing
        // space, which trim() removes at the end. The isEmpty check skips the empty pieces that
        // consecutive separators would leave.
        for (String part : fontRoot.replace("_", " ").split("\\s")) {
            if (!part.isEmpty()) {
                fontLabel.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1)).append(" ");
            }
        }
        v.setText(fontLabel.toString().trim());

        // Get the font
        int fontID = c.getResources().getIdentifier(fontRoot, "font", c.getPackageName());
        Typeface fontFile = ResourcesCompat.getFont(c, fontID);

        v.setTypeface(fontFile);
        return v;
    }
}
