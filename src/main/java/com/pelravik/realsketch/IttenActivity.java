/*
 * Shows a fixed color-wheel explanation as styled HTML in one text view, and the action bar's up
 * button closes the screen.
 */
package com.pelravik.realsketch;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class IttenActivity extends AppCompatActivity {

    public TextView textDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itten);
        // requireNonNull throws if the theme gives this activity no action bar, so a missing bar
        // fails at startup rather than later.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        this.setTitle("Color Wheel");
        textDescription = findViewById(R.id.textDescription);
        // Headings are bold HTML tags, while paragraph breaks are written as plain newlines and
        // converted below.
        String description = "<b>Itten's Color Wheel</b>, created by Swiss color theorist Johannes " +
                "Itten, is a color circle that is often used in art and design education, particularly " +
                "in the study of color theory. Itten was one of the first people to define and identify " +
                "strategies for successful color combinations.\n\n" +
                "The key elements of Itten's Color Wheel are...\n\n" +
                "<b>Primary Colors:</b> Itten's color wheel starts with the three primary colors: red, " +
                "blue, and yellow. These colors are considered primary because they cannot be created by " +
                "mixing other colors.\n\n" +
                "<b>Secondary Colors:</b> By mixing the primary colors, you get the secondary colors. Red " +
                "and blue make violet, blue and yellow make green, and yellow and red make orange.\n\n" +
                "<b>Tertiary Colors:</b> Tertiary colors are created by mixing a primary color with a secondary " +
                "color adjacent to it on the wheel. For example, mixing blue (primary) with green (secondary) " +
                "results in blue-green (tertiary).\n\n" +
                "<b>Color Harmony:</b> Itten’s theory also delves into the concept of color harmony, which " +
                "is the aesthetically pleasing arrangement of colors. He identified several types of color " +
                "harmonies using the color wheel, such as complementary, analogous, and triadic. You can use " +
                "the Color Harmony tool to find these colors.\n";
        // Html.fromHtml treats plain newlines as whitespace, so each one becomes a <br /> to keep
        // the paragraph breaks. The newline left after each tag is then ignored the same way.
        description = description.replace("\n", "<br />\n");
        textDescription.setText(Html.fromHtml(description));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button finishes this activity, returning to whatever started it, and reports the
        // item as handled. Other items fall through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
