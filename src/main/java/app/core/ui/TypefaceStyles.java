package app.core.ui;

import android.graphics.Typeface;

/**
 * Text styles a row title can take.
 */
public final class TypefaceStyles {

    public enum Style {
        NORMAL(Typeface.NORMAL),
        BOLD(Typeface.BOLD);

        /**
         * The Typeface style constant, as given to TextView.setTypeface(Typeface, int).
         */
        public final int typefaceStyle;

        Style(int typefaceStyle) {
            this.typefaceStyle = typefaceStyle;
        }
    }

    private TypefaceStyles() {
    }
}
