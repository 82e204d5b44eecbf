package com.dravizo.androidutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;

/**
 * Replaces fonts with bundled Roboto assets, both directly on TextViews and by swapping the static
 * Typeface.SERIF field.
 */
public class Fonts {

    private static final String BASE_FONT_PATH = "fonts/Roboto";


    private static final String BASE_FONT_NAME = "Roboto";
    private static final String REGULAR_FONT = BASE_FONT_PATH + "-Regular.ttf";
    private static final String ITALIC_FONT = BASE_FONT_PATH + "-Italic.ttf";
    private static final String BOLD_FONT = BASE_FONT_PATH + "-Bold.ttf";
    private static final String LIGHT_FONT = BASE_FONT_PATH + "-Light.ttf";


    /**
     * Caches the fonts
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    /**
     * These statics are set by init; until init runs, both are null, and restore/override write
     * null into SERIF.
     */
    private static Typeface originalTypeFace = null;
    private static Typeface replacingTypeFace = null;
    private static boolean defaultFontsOverriden = false;




    public static void applyFontsToViewRec(final Activity _activity, final View _view) {

        _activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                applyFontsToViewRecRun(_activity, _view);
            }
        });
    }

    private static void applyFontsToViewRecRun(final Context _context, final View _view) {
        if (_view instanceof TextView) {
            final TextView tv = (TextView) _view;

            final Typeface currentTypeFace = tv.getTypeface();
            Typeface newTypeFace;

            /*
             * We can have
             * - italic only
             * - bold only
             * - italic and bold at the same time,
             * - or neither
             */
            if (currentTypeFace != null) {
                final boolean isBold = currentTypeFace.isBold();
                final boolean isItalic = currentTypeFace.isItalic();

                if (isBold && isItalic) {
                    // Bold italic uses the Bold face with the bold italic style applied.
                    newTypeFace = Typeface.create(getBoldTF(_context), Typeface.BOLD_ITALIC);
                } else if (isBold) {
                    newTypeFace = getBoldTF(_context);
                } else if (isItalic) {
                    newTypeFace = getItalicTF(_context);
                } else {
                    newTypeFace = getRegularTF(_context);
                }
            } else {
                //Default Android typeface also has the style 'Regular'.
                newTypeFace = getRegularTF(_context);
            }

            // The new typeface is set without a style, so the bold and italic flags are replaced
            // by the asset's own style.
            tv.setTypeface(newTypeFace);

        } else if (_view instanceof ViewGroup) {

            final ViewGroup vg = (ViewGroup) _view;
            // Recurses depth first through the whole tree; TextView subclasses such as Button are
            // restyled as well.
            for (int i = 0; i < vg.getChildCount(); i++) {
                final View child = vg.getChildAt(i);
                applyFontsToViewRecRun(_context, child);
            }
        }
    }


    /**
     * Create a layout inflater that uses default fonts during the inflation
     *
     * @param _context we want to wrap
     * @param _sourceLayoutInflater to be overriden to use {@link Fonts#overrideDefaultFont()}
     * @return create a layout inflater that uses default fonts during the inflation
     */
    public static LayoutInflater createClonedLayoutInflater(final Context _context, final LayoutInflater _sourceLayoutInflater) {

        return new LayoutInflater(_context) {

            @Override
            public LayoutInflater cloneInContext(final Context newContext) {
                return _sourceLayoutInflater.cloneInContext(newContext);
            }

            @Override
            public boolean equals(final Object obj) {
                return _sourceLayoutInflater.equals(obj);
            }

            @Override
            public Context getContext() {
                return _sourceLayoutInflater.getContext();
            }

            @Override
            public Filter getFilter() {
                return _sourceLayoutInflater.getFilter();
            }

            @Override
            public int hashCode() {
                return _sourceLayoutInflater.hashCode();
            }

            @Override
            public View inflate(final int resource, final ViewGroup root) {

                //set default fonts
                restoreDefaultFont();

                final View r = _sourceLayoutInflater.inflate(resource, root);

                //overrides default fonts
                applyFontsToViewRecRun(_context, r);
                // If inflate throws, this line is skipped and SERIF stays restored until the next
                // override.
                overrideDefaultFont();

                return r;
            }

            @Override
            public View inflate(final int resource, final ViewGroup root, final boolean attachToRoot) {

                //set default fonts
                restoreDefaultFont();

                //create view
                final View r = _sourceLayoutInflater.inflate(resource, root, attachToRoot);

                //overrides default fonts
                applyFontsToViewRecRun(_context, r);
                overrideDefaultFont();

                return r;
            }

            @Override
            public View inflate(final XmlPullParser parser, final ViewGroup root) {

                //set default fonts
                restoreDefaultFont();

                final View r = _sourceLayoutInflater.inflate(parser, root);

                //overrides default fonts
                applyFontsToViewRecRun(_context, r);
                overrideDefaultFont();

                return r;
            }

            @Override
            public View inflate(final XmlPullParser parser, final ViewGroup root, final boolean attachToRoot) {

                //set default fonts
                restoreDefaultFont();

                final View r = _sourceLayoutInflater.inflate(parser, root, attachToRoot);

                //overrides default fonts
                applyFontsToViewRecRun(_context, r);
                overrideDefaultFont();

                return r;
            }

            @Override
            public void setFactory(final Factory factory) {
                // The factory is only set when none is set yet, since LayoutInflater allows a
                // factory to be set only once.
                if (_sourceLayoutInflater.getFactory() == null){
                    _sourceLayoutInflater.setFactory(factory);
                }
            }

            @Override
            public void setFilter(final Filter filter) {
                _sourceLayoutInflater.setFilter(filter);
            }

            @Override
            public String toString() {
                return _sourceLayoutInflater.toString();
            }

        };
    }


    public static Typeface getBoldTF(final Context c) {
        return getTypeFaceByName(c, BOLD_FONT);
    }

    private static Typeface getItalicTF(final Context c) {
        return getTypeFaceByName(c, ITALIC_FONT);
    }

    private static Typeface getLightTF(final Context c) {
        return getTypeFaceByName(c, LIGHT_FONT);
    }

    public static Typeface getRegularTF(final Context c) {
        return getTypeFaceByName(c, REGULAR_FONT);
    }

    private static Typeface getTypeFaceByName(final Context c, final String regularFont) {
        // Double-checked lookup: the Hashtable read is thread-safe, and the synchronized block
        // stops two threads from both loading the asset.
        Typeface tf = cache.get(regularFont);
        if (tf == null) {
            synchronized (cache) {
                if (!cache.containsKey(regularFont)) {
                    tf = Typeface.createFromAsset(c.getAssets(), regularFont);
                    cache.put(regularFont, tf);
                } else {
                    tf = cache.get(regularFont);
                }
            }
        }
        return tf;
    }


    /**
     * <pre>
     * Applies the Roboto font to TextView controls only, to the root view that was inflated, or any future inflated view.
     *
     * Only the first call has an effect.
     * </pre>
     *
     * @param context the Android context to find the fonts into
     */
    public static void init(final Context context) {

        // The flag is not synchronized, so concurrent first calls could both pass this check.
        if (defaultFontsOverriden) {
            return;
        }
        defaultFontsOverriden = true;

        // SERIF is captured before the first override, so restoreDefaultFont writes back the
        // system value.
        originalTypeFace = Typeface.SERIF;
        replacingTypeFace = getRegularTF(context);

        //override default fonts
        overrideDefaultFont();
    }

    /**
     * Replaces the default SERIF typeface with the regular Roboto font, so that inflated views use it.
     *
     * It is restored with restoreDefaultFont before a layout inflation and overridden again right after.
     */
    public static void overrideDefaultFont() {
        try {
            replaceFont("SERIF", replacingTypeFace);
        } catch (final Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     *
     * @param staticTypefaceFieldName is the name of the default font field to overriden
     * @param newTypeface we want to replace the default font with
     * @throws IllegalAccessException
     * @throws NoSuchFieldException
     */
    private static void replaceFont(final String staticTypefaceFieldName, final Typeface newTypeface) throws IllegalAccessException, NoSuchFieldException {
        final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
        // Reflection on a private static field; any failure is caught by the callers, leaving the
        // font unchanged.
        staticField.setAccessible(true);
        staticField.set(null, newTypeface);
    }

    /**
     * Restore default fonts to the next inflation
     */
    public static void restoreDefaultFont() {
        try {
            replaceFont("SERIF", originalTypeFace);
        } catch (final Throwable t) {
            t.printStackTrace();
        }
    }


}
