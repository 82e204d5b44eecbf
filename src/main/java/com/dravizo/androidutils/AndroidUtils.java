package com.dravizo.androidutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.systemcalendars.SystemCalendarInfo;
import com.dravizo.androidutils.systemcalendars.SystemEventInfo;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static com.dravizo.utils.Utils.isObjectsEqual;
import static com.dravizo.utils.Utils.isStringNullOrEmpty;
import static com.dravizo.utils.Utils.normalizeString;
import static com.dravizo.utils.Utils.toUpperCase;

public class AndroidUtils {

    public static final long ANIMATION_DURATION = 300;
    public static final long ANIMATION_DURATION_FAST = 200;

    /**
     * The next id returned by {@link #generateViewId()}
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    //lazily loaded from R.array.text_avatar_colors on first use
    private static int[] TEXT_AVATAR_COLORS = null;

    /**
     * Searches for the {@link NotificationManagerCompat#areNotificationsEnabled()} value, returns null if not supported by the current Android SDK version
     */
    @Nullable
    public static Boolean areNotificationsEnabled(@NonNull Context context) {
        // Below KitKat there is no way to ask, so null means unknown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return null;
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Returns true if potentialParent is a direct or indirect parent of potentialChild
     *
     * @param potentialChild
     * @param potentialParent
     * @return
     */
    public static boolean areViewsChildAndParent(View potentialChild, View potentialParent) {
        if (potentialParent == null || potentialChild == null) {
            return false;
        }

        ViewParent p = potentialChild.getParent();
        // The loop walks up the parent chain, so a view is not counted as its own parent.
        while (p != null) {
            if (p == potentialParent) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }

    /**
     * Deletes all the cookies from the app's webkit stack
     *
     * @param context
     */
    public static void clearWebkitCookies(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the removal is asynchronous with a null callback, and flush
            // persists the cookie store. Older versions need the CookieSyncManager sync wrapper.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
        else {
            CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
            syncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            syncManager.stopSync();
            syncManager.sync();
        }
    }

    /**
     * Recursively clears the pressed state of the view tree rooted in the provided view, and cancels the pressed ripple animation if the view uses a {@link OLLRFBGDrawable}
     *
     * @param view the root view
     */
    public static void clearedPressedStateForViewTree(@Nullable View view) {
        if (view == null) {
            return;
        }

        if (view.isPressed()) {
            view.setPressed(false);
        }

        Drawable background = view.getBackground();
        if (background instanceof OLLRFBGDrawable) {
            ((OLLRFBGDrawable) background).cancelPressedState();
        }

        if (view instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                clearedPressedStateForViewTree(vg.getChildAt(i));
            }
        }
    }

    public static String colorResourceToHexString(Context context, int colorResourceId) {
        return intColorToHexString(getColor(context, colorResourceId));
    }

    public static int colorToAlpha(int color, float alpha) {
        if (alpha < 0) {
            alpha = 0;
        }
        else if (alpha > 1) {
            alpha = 1;
        }

        // Alpha is clamped to 0..1 first, then scaled to 0..255 and truncated, so 0.5 becomes 127.
        // The original alpha of the color is replaced.
        int alphaColor = (int) (alpha * 255);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(alphaColor, r, g, b);
    }

    @SuppressLint("NewApi")
    public static void copyTextToClipboard(Context context, String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ((android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
        }
        else {
            ((android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
        }
    }

    public static Bitmap createBitmapCircleWithNumber(Context context, int number, int backgroundColor) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.map_icon_size);
        int borderSize = context.getResources().getDimensionPixelSize(R.dimen.map_icon_border_size);
        int borderColor = getColor(context, R.color.white);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        drawCircleWithNumber(context, canvas, size, borderSize, backgroundColor, borderColor, number);

        return bitmap;
    }

    /**
     * Creates a drawable with a colored circle that is the size of the wrapped View
     *
     * @param _width  the Drawable width
     * @param _height the Drawable height
     * @param _color  the circle color
     */
    public static Drawable createDrawableCircleWithColor(final int _width, final int _height, final int _color) {

        Drawable d = new Drawable() {

            @Override
            public void draw(@NonNull Canvas canvas) {
                Paint p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setColor(_color);
                p.setStyle(Paint.Style.STROKE);
                // The stroke width and radius come from the width only, so a height different from
                // the width is used just for the vertical center. Half of the stroke is drawn
                // outside the radius and is clipped at the edges.
                p.setStrokeWidth(_width / 6);
                canvas.drawCircle(_width / 2, _height / 2, _width / 2, p);
            }

            @Override
            public void setAlpha(int _alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter arg0) {
            }

            @Override
            public int getOpacity() {
                // The drawable reports itself as translucent since only a ring is drawn, and its
                // setAlpha and setColorFilter ignore their arguments.
                return PixelFormat.TRANSLUCENT;
            }
        };
        return d;
    }

    public static Drawable createDrawableCircleWithNumber(final Context _context, final int _number, final int _color) {

        return new Drawable() {
            @Override
            public void draw(@NonNull Canvas canvas) {
                drawCircleWithNumber(_context, canvas, _number, _color);
            }

            @Override
            public void setAlpha(int _alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter arg0) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };

    }

    public static @Nullable Drawable createDrawableWithColor(@NonNull Context context, @DrawableRes int drawableRes, @ColorInt @Nullable Integer color) {
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        if (color != null) {
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
            DrawableCompat.setTint(drawable, color);
        }
        return drawable;
    }

    public static void createDummyInterceptingClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public static File createImageFileFromBitmap(Bitmap bitmap, String filePrefix) {
        File picturesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (picturesFolder == null) {
            return null;
        }
        File file = null;

        // "HH" is the 24-hour clock, so files saved twelve hours apart get different names.
        String dateStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        String fileName = picturesFolder.getAbsolutePath() + File.separator + filePrefix + dateStamp + ".png";

        try {
            // The folder is created when it is missing. If it cannot be created the method returns
            // null, and other failures also return null.
            if (!picturesFolder.exists() && !picturesFolder.mkdirs()) {
                return null;
            }
            file = new File(fileName);
            OutputStream ostream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            } finally {
                ostream.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            file = null;
        }

        return file;
    }

    public static <T> OLLArrayAdapter<T> createSimpleSpinnerArrayAdapter(final Context _context, T[] objectsList) {
        return new OLLArrayAdapter<T>(_context, android.R.layout.simple_spinner_item, objectsList) {
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                view.setMinimumHeight(_context.getResources().getDimensionPixelSize(R.dimen.default_square_button_size));
                if (view instanceof TextView) {
                    ((TextView) view).setGravity(Gravity.CENTER);
                }

                return view;
            }
        };
    }

    /**
     * Creates a new local {@link SystemCalendarInfo} and returns it
     *
     * @param context
     * @param calendarAccountNameValue  matches {@link SystemCalendarInfo#getCalendarContractAccountName()}
     * @param calendarNameValue         matches {@link SystemCalendarInfo#getCalendarContractName()}
     * @param calendarDisplayNameValue  matches {@link SystemCalendarInfo#getCalendarContractCalendarDisplayName()}
     * @param colorValue                matches {@link SystemCalendarInfo#getCalendarContractCalendarColor()}
     * @return
     */
    @Nullable
    private static SystemCalendarInfo createSystemLocalCalendar(@NonNull Context context, @NonNull String calendarAccountNameValue, @NonNull String calendarNameValue, @NonNull String calendarDisplayNameValue, int colorValue) {
        Uri calendarUri = SystemCalendarInfo.getCalendarContractContentUri();

        ContentValues values = new ContentValues();
        values.put(SystemCalendarInfo.getCalendarContractAccountName(), calendarAccountNameValue);
        values.put(SystemCalendarInfo.getCalendarContractAccountType(), SystemCalendarInfo.ACCOUNT_TYPE_LOCAL);
        values.put(SystemCalendarInfo.getCalendarContractName(), calendarNameValue);
        values.put(SystemCalendarInfo.getCalendarContractCalendarDisplayName(), calendarDisplayNameValue);
        values.put(SystemCalendarInfo.getCalendarContractCalendarColor(), colorValue);
        values.put(SystemCalendarInfo.getCalendarContractCalendarAccessLevel(), SystemCalendarInfo.CAL_ACCESS_OWNER);
        values.put(SystemCalendarInfo.getCalendarContractVisible(), 1);
        values.put(SystemCalendarInfo.getCalendarContractSyncEvents(), 1);

        // Writing as a sync adapter with the account name and type is what the calendar provider
        // requires to create a calendar.
        Uri builtUri = calendarUri.buildUpon()
                .appendQueryParameter(SystemCalendarInfo.getCalendarContractCallerIsSyncAdapter(), "true")
                .appendQueryParameter(SystemCalendarInfo.getCalendarContractAccountName(), calendarAccountNameValue)
                .appendQueryParameter(SystemCalendarInfo.getCalendarContractAccountType(), SystemCalendarInfo.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri result = context.getContentResolver().insert(builtUri, values);
        if (result == null) {
            return null;
        }

        //retrieve and return the created calendar
        Cursor cursor = SystemCalendarInfo.createCursorForSystemCalendarInfo(context, result);
        // A null cursor or one without a row means the calendar cannot be read back, so null is
        // returned.
        if (cursor == null) {
            return null;
        }
        if (!cursor.moveToNext()) {
            cursor.close();
            return null;
        }
        SystemCalendarInfo retVal = SystemCalendarInfo.createFromCursor(cursor);
        cursor.close();
        return retVal;
    }

    /**
     * Deletes the calendar identified by the provided calendar id from the calendar provider
     *
     * @param context
     * @param calendarId
     */
    public static void deleteSystemCalendar(Context context, long calendarId) {
        Uri deleteUri = ContentUris.withAppendedId(SystemCalendarInfo.getCalendarContractContentUri(), calendarId);
        if (deleteUri != null) {
            context.getContentResolver().delete(deleteUri, null, null);
        }
    }

    /**
     * Deletes the event identified by the provided event id from the calendar provider
     *
     * @param context
     * @param eventId
     */
    private static void deleteSystemCalendarEvent(Context context, long eventId) {
        Uri deleteUri = ContentUris.withAppendedId(SystemEventInfo.getCalendarEventsContentUri(), eventId);
        if (deleteUri != null) {
            context.getContentResolver().delete(deleteUri, null, null);
        }
    }

    /**
     * Removes a calendar entry that was created by a local app
     *
     * @param context
     * @param app_package
     * @param app_uri
     */
    public static void deleteSystemCalendarEventWithCustomAppURI(Context context, String app_package, String app_uri) {
        //search for all events with the given app package and uri (single quotes escaped for the SQL literal)
        List<SystemEventInfo> events = getAllSystemEvents(context, SystemEventInfo.EventColumns.CUSTOM_APP_PACKAGE + " = '" + String.valueOf(app_package).replace("'", "''") + "' and "
                + SystemEventInfo.EventColumns.CUSTOM_APP_URI + " = '" + String.valueOf(app_uri).replace("'", "''") + "'");

        if (events == null || events.size() <= 0) {
            return;
        }

        deleteSystemCalendarEvent(context, events.get(0).id);
    }

    /**
     * converts a dip value into a px value, this conversion is done taking into account the device's resolution
     */
    public static float dipToPixels(Context context, float dipValue) {
        return dipToPixels(context.getResources(), dipValue);
    }

    public static float dipToPixels(Resources resources, float dipValue) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    private static void drawCircleWithNumber(Context context, Canvas _canvas, int _number, int _color) {
        int size = (int) dipToPixels(context, 32);
        int borderSize = (int) dipToPixels(context, 3);
        drawCircleWithNumber(context, _canvas, size, borderSize, _color, Color.WHITE, _number);
    }

    private static void drawCircleWithNumber(Context context, Canvas _canvas, int size, int borderSize, int backgroundColor, int borderColor, int _number) {
        String text = "" + _number;

        TextPaint p = new TextPaint();
        p.setTypeface(Fonts.getRegularTF(context));
        p.setTextSize(size / 2);
        p.setFlags(Paint.ANTI_ALIAS_FLAG);

        p.setColor(borderColor);
        // The full circle is drawn in the border color first, then a circle smaller by borderSize
        // in the background color goes on top, which leaves a ring.
        _canvas.drawCircle(size / 2, size / 2, size / 2, p);

        p.setColor(backgroundColor);
        _canvas.drawCircle(size / 2, size / 2, size / 2 - borderSize, p);

        int textWidth = (int) p.measureText(text);
        p.setColor(borderColor);
        // The baseline at 5/7 of the size roughly centers text of height size/2 vertically. For
        // example, size 70 puts the baseline at 50.
        _canvas.drawText(text, (size - textWidth) / 2, size * 5 / 7, p);
    }

    /**
     * Draws the line ellipsized multi line text on a Canvas <br>
     * The text is written in the rectangular area from (x,y) to (x2,y2)<br>
     * the text is centered horizontally.<br>
     * The text drawn is a substring of the provided text in order to fit in the provided area
     *
     * @param canvas
     * @param p
     * @param x         left coordinate of the drawing region
     * @param y         top coordinate of the drawing region
     * @param x2        right coordinate of the drawing region
     * @param y2        bottom coordinate of the drawing region
     * @param _input    Text to be drawn
     */
    public static void drawMultiLineEllipsizedText(Canvas canvas, TextPaint p, float x, float y, float x2, float y2, String _input) {
        if (isStringNullOrEmpty(_input)) {
            return;
        }
        //compute the draw space available
        float height = y2 - y;
        //make a static layout for computing lines
        StaticLayout sl = new StaticLayout(_input, p, (int) Math.abs(x2 - x), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        //for each line compute the bottom limit
        int lineToDraw = -1;
        int linesCount = sl.getLineCount();
        // Lines are counted only while their bottom edge stays within the height. lineToDraw ends
        // as the last whole line that fits, or -1 if even the first line is too tall.
        for (int counter = 0; counter < linesCount; counter++) {
            if (sl.getLineBottom(counter) > height) {
                break;
            }
            lineToDraw = counter;
        }
        //no line fits, nothing to draw
        if (lineToDraw < 0) {
            return;
        }
        //find the last index before the end of the line
        int end = 0;
        try {
            end = sl.getLineEnd(lineToDraw);
        } catch (Throwable t) {
            end = _input.length();
        }
        end = Math.max(0, end);
        String text = _input.substring(0, end);
        //if we cannot fit at least three characters, we ignore it
        if (text.length() < 3) {
            return;
        }
        //if we have less characters to draw than the intial length, we juste draw elipsize
        if (text.length() < _input.length()) {
            // When text is cut, the last 3 kept characters become "..." so the result is no longer
            // than what fit. For example, with 20 of 30 characters fitting, 17 characters are kept
            // and "..." is added.
            end = Math.max(0, text.length() - 3);
            text = text.substring(0, end) + "...";
        }
        //create and draw the new StaticLayout
        sl = new StaticLayout(text, p, (int) Math.abs(x2 - x), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        //save current canvas state and apply translation
        canvas.save();
        canvas.translate(x, y);
        sl.draw(canvas);
        //restore the orginial canvas state
        canvas.restore();
    }

    public static void enforceLocaleToContext(@Nullable Context context, @Nullable String language) {
        if (context == null) {
            return;
        }
        if (language == null) {
            return;
        }

        // Get what language, including concatenated general + variant codes.
        String[] langPart = language.split("-");
        // Only a language of the form "ll-CC" is used, such as "en-US"; any other form leaves the
        // locale unchanged. The locale must also be one of the available locales.
        if (langPart.length != 2) {
            return;
        }
        String general = langPart[0];
        String variant = langPart[1];
        if (isStringNullOrEmpty(general)) {
            return;
        }
        if (isStringNullOrEmpty(variant)) {
            return;
        }

        // Create what locale based on language.
        Locale newLocale = new Locale(general, variant);

        // Check against android locale list to see if it will work.
        boolean validLocale = false;
        Locale[] systemLocales = Locale.getAvailableLocales();
        for (Locale l : systemLocales) {
            if (isObjectsEqual(l, newLocale)) {
                validLocale = true;
                break;
            }
        }
        if (!validLocale) {
            return;
        }

        // Set locale as default.
        Locale.setDefault(newLocale);

        // Override the locale to take effect immediately.
        Configuration config = context.getApplicationContext().getResources().getConfiguration();
        // Locale.setDefault and the application resources configuration are both updated, so new
        // resource lookups use the locale at once.
        config.locale = newLocale;
        context.getApplicationContext().getResources().updateConfiguration(config, context.getApplicationContext().getResources().getDisplayMetrics());
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html);
    }

    /**
     * @return id generated in a thread safe manner
     */
    public static int generateViewId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            // Ids stay in 1..0xFFFFFF; after 0xFFFFFF the counter wraps to 1 so 0 is never handed
            // out. The range is kept below the 0x7F000000 block of ids that aapt gives to app
            // resources.
            if (newValue > 0xFFFFFF) {
                newValue = 1; // Roll over to 1, not 0.
            }
            // The counter only advances if no other thread moved it since the read; on a lost race
            // the loop reads the new value and tries again, so two callers never get the same id
            // before the counter wraps.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Return list of SystemEventInfo associated with the given appPackageName and with the given _calendarId
     *
     * @param context
     * @param appPackageName
     * @param calendarId
     * @return at least empty array
     */
    public static List<SystemEventInfo> getAllSystemCalendarEventsWithAppPackageName(Context context, String appPackageName, long calendarId) {
        String selection = SystemEventInfo.EventColumns.CUSTOM_APP_PACKAGE + " = '" + String.valueOf(appPackageName).replace("'", "''") + "' AND "
                + SystemEventInfo.EventColumns.CALENDAR_ID + " = '" + calendarId + "'";
        return getAllSystemEvents(context, selection);
    }

    /**
     * Returns a list of all the SystemEventInfo on the device matching the provided selection
     *
     * @param context
     * @return at least empty array
     */
    public static List<SystemEventInfo> getAllSystemEvents(Context context, String selection) {
        List<SystemEventInfo> events = new ArrayList<SystemEventInfo>();
        Cursor cursor = SystemEventInfo.createCursorForSystemEventInfo(context, selection);
        if (cursor == null) {
            return events;
        }
        try {
            while (cursor.moveToNext()) {
                events.add(SystemEventInfo.createFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    /**
     * Retrieves (and returns) the app version code as specified in the AndroidManifest.xml android:versionCode="ACTUALCODEINT"
     *
     * @param context
     * @param retValIfFailed
     * @return
     */
    public static int getAppVersionCodeFromContext(Context context, int retValIfFailed) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return retValIfFailed;
    }

    /**
     * @param _canvas the canvas
     * @return the Canvas Height
     */
    public static int getCanvasHeight(@NonNull Canvas _canvas) {
        Rect bounds = _canvas.getClipBounds();
        return Math.abs(bounds.bottom - bounds.top);
    }

    /**
     * @param _canvas the canvas
     * @return the Canvas Width
     */
    public static int getCanvasWidth(@NonNull Canvas _canvas) {
        Rect bounds = _canvas.getClipBounds();
        return Math.abs(bounds.right - bounds.left);
    }

    //maxBrightness ranges from 0 to 1
    public static int getCapedBrightnessColor(int color, float maxBrightness) {
        // 765 is 3 * 255, the largest sum of r + g + b. For example maxBrightness 0.5 caps the sum
        // at 382.
        int maxColor = (int) (maxBrightness * 765);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int currentBrightness = r + g + b;
        if (currentBrightness > maxColor) {
            // The excess is taken equally from each channel and each is clamped at 0. The result
            // can therefore stay above the cap when one channel runs out. Alpha is dropped, since
            // Color.rgb sets it to opaque.
            int correction = (currentBrightness - maxColor) / 3;
            r = r - correction;
            g = g - correction;
            b = b - correction;
        }
        r = Math.max(0, r);
        g = Math.max(0, g);
        b = Math.max(0, b);

        return Color.rgb(r, g, b);
    }

    /**
     * Returns the requested color using the provided context
     *
     * @param context          the context
     * @param colorValResource the color resource val (ex R.color.white)
     * @return
     */
    public static int getColor(Context context, @ColorRes int colorValResource) {
        return getColor(context.getResources(), colorValResource);
    }

    /**
     * Uses getResources().getColor(colorValResource)
     *
     * @param resources
     * @param colorValResource
     * @return
     */
    public static int getColor(Resources resources, @ColorRes int colorValResource) {
        return resources.getColor(colorValResource);
    }

    /**
     * Uses the view's resources to call {@link #getColor(Resources, int)}
     *
     * @param view
     * @param colorValResource
     * @return
     */
    public static int getColor(View view, int colorValResource) {
        return getColor(view.getResources(), colorValResource);
    }

    /**
     * Returns a Holo light dialog themed context on known broken Samsung devices, the activity otherwise
     *
     * @param activity to apply
     */
    @SuppressLint("InlinedApi")
    public static Context getDateTimePickerDialogContext(Activity activity) {
        if (AndroidUtils.isBrokenSamsungDevice()) {
            return new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog);
        }
        else {
            return activity;
        }
    }

    /**
     * Returns the requested Drawable using the provided context
     *
     * @param context           the context
     * @param drawValResource   the drawValResource (ex: R.drawable.generic_expand)
     * @return
     */
    public static Drawable getDrawable(Context context, int drawValResource) {
        return context.getResources().getDrawable(drawValResource);
    }

    public static @NonNull Spanned getHtmlHighlightedString(@NonNull String stringToHighlight, @ColorInt int highlightColorValue, int startIndex, int endIndex) {
        Spannable retVal = Spannable.Factory.getInstance().newSpannable(stringToHighlight);

        try {
            ForegroundColorSpan fcs = new ForegroundColorSpan(highlightColorValue);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            retVal.setSpan(fcs, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            retVal.setSpan(boldSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * Returns a string that will look like "Friends with <b>_substringToHighlight</b>"
     *
     * @param _text               the text to highlight
     * @param highlightColorValue the holight color value (ex: Color.red for debugging)
     * @param substringToHighlight substrings to be highlighted
     * @return
     */
    public static @NonNull Spanned getHtmlHighlightedString(String _text, int highlightColorValue, @NonNull String... substringToHighlight) {
        String text = normalizeString(_text);

        Spannable retVal = Spannable.Factory.getInstance().newSpannable(_text);
        for (String s : substringToHighlight) {
            String textToHighlight = normalizeString(s);
            if (isStringNullOrEmpty(textToHighlight)) {
                continue;
            }
            for (int loc = text.indexOf(textToHighlight); loc != -1; loc = text.indexOf(textToHighlight, loc + textToHighlight.length())) {
                try {
                    ForegroundColorSpan fcs = new ForegroundColorSpan(highlightColorValue);
                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                    retVal.setSpan(fcs, loc, loc + textToHighlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    retVal.setSpan(boldSpan, loc, loc + textToHighlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return retVal;
    }

    /**
     * Reads the EXIF orientation of the image file
     *
     * @param filePathRaw
     * @return the rotation in degrees (0, 90, 180 or 270), 0 on failure
     */
    private static int getImageOrientationFromFile(String filePathRaw) {
        int degrees = 0;

        try {
            File imageFile = new File(filePathRaw);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        return degrees;
    }

    public static LayoutInflater getLayoutInflaterFromContext(Context context) {
        if (context instanceof Activity) {
            return ((Activity) context).getLayoutInflater();
        }
        else {
            return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    /**
     * Get the device's maximum size of a GL texture.
     *
     * @return max texture size.
     */
    static int getMaxTextureSize() {
        int result = 0;
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        // The query is made with GLES10, and a result of 0 or an error gives way to the 2048 floor
        // below.
        result = Math.max(result, maxTextureSize[0]);

        // Set a lower bound for max texture size, assuming that all devices should have it.
        int spec = 2048;
        result = Math.max(result, spec);
        return result;
    }

    /**
     * Returns the string meta-data value declared in the app manifest for the given key, or null
     *
     * @param context
     * @return
     */
    public static String getMetaDataString(Context context, String metaDataKey) {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            if (bundle != null) {
                return bundle.getString(metaDataKey);
            }
        }
        catch (Throwable t) {
        }
        return null;
    }

    /**
     * returns the SystemCalendarInfo for the corresponding local calendar, or created this calendar if missing
     *
     * @param context
     * @param calendarAccountNameValue  matches {@link SystemCalendarInfo#getCalendarContractAccountName()}
     * @param calendarNameValue         matches {@link SystemCalendarInfo#getCalendarContractName()}
     * @param calendarDisplayNameValue  matches {@link SystemCalendarInfo#getCalendarContractCalendarDisplayName()}
     * @param colorValue                matches {@link SystemCalendarInfo#getCalendarContractCalendarColor()}
     * @return might return null if failed to create calendar
     */
    @Nullable
    public static SystemCalendarInfo getOrCreateSystemLocalCalendar(@NonNull Context context, @NonNull String calendarAccountNameValue, @NonNull String calendarNameValue, @NonNull String calendarDisplayNameValue, int colorValue) {
        List<SystemCalendarInfo> localCalendars = getSystemCalendarsList(context, true);

        for (SystemCalendarInfo calendar : localCalendars) {
            // A calendar matches on account name and name only, so a different display name or
            // color does not cause a new calendar to be created.
            if (calendarAccountNameValue.equals(calendar.accountName) == true && calendarNameValue.equals(calendar.name) == true) {
                return calendar;
            }
        }

        return createSystemLocalCalendar(context, calendarAccountNameValue, calendarNameValue, calendarDisplayNameValue, colorValue);
    }

    /**
     * @param activity the activity
     * @return returns the current activity screen height, in pixels. Can trigger deprecation warnings ;-)
     */
    public static int getScreenHeight(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * @param activity the activity
     * @return returns the current activity screen width, in pixels. Can trigger deprecation warnings ;-)
     */
    public static int getScreenWidth(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    public static boolean getSharedPreferenceBoolean(Context context, String sharedPreferenceKey, String key, boolean defaultValue) {
        return getSharedPreferences(context, sharedPreferenceKey).getBoolean(key, defaultValue);
    }

    public static int getSharedPreferenceInteger(Context context, String sharedPreferenceKey, String key, int defaultValue) {
        return getSharedPreferences(context, sharedPreferenceKey).getInt(key, defaultValue);
    }

    public static Long getSharedPreferenceLong(Context context, String sharedPreferenceKey, String key, Long defaultValue) {
        return getSharedPreferences(context, sharedPreferenceKey).getLong(key, defaultValue);
    }

    public static String getSharedPreferenceString(Context context, String sharedPreferenceKey, String key, String defaultValue) {
        return getSharedPreferences(context, sharedPreferenceKey).getString(key, defaultValue);
    }

    private static SharedPreferences getSharedPreferences(Context context, String sharedPreferenceKey) {
        return context.getSharedPreferences(sharedPreferenceKey, 0);
    }

    /**
     * Gets all the local SystemCalendarInfo if input is true, or all the remote ones if input is false
     *
     * @param context
     * @param getLocalCalendars
     * @return all local or remote calendars
     */
    public static List<SystemCalendarInfo> getSystemCalendarsList(Context context, boolean getLocalCalendars) {
        List<SystemCalendarInfo> retVal = new ArrayList<SystemCalendarInfo>();
        Cursor cursor = SystemCalendarInfo.createCursorForAllSystemCalendarInfo(context);
        if (cursor == null) {
            return retVal;
        }
        try {
            while (cursor.moveToNext()) {
                SystemCalendarInfo calendarInfo = SystemCalendarInfo.createFromCursor(cursor);
                boolean isLocalCalendar = SystemCalendarInfo.ACCOUNT_TYPE_LOCAL.equals(calendarInfo.accountType);
                if (getLocalCalendars == true && isLocalCalendar == true) {
                    retVal.add(calendarInfo);
                    continue;
                }
                else if (getLocalCalendars == false && isLocalCalendar == false) {
                    retVal.add(calendarInfo);
                    continue;
                }
            }
        } finally {
            cursor.close();
        }
        return retVal;
    }

    private static int[] getTextAvatarColors(@NonNull Context context) {
        if (TEXT_AVATAR_COLORS != null) {
            return TEXT_AVATAR_COLORS;
        }

        // The colors are read once and kept in the static array. Later calls ignore the given
        // context, so a change of configuration or theme does not reload them.
        TypedArray colorList = context.getResources().obtainTypedArray(R.array.text_avatar_colors);

        TEXT_AVATAR_COLORS = new int[colorList.length()];

        for (int i = 0; i < colorList.length(); i++) {
            TEXT_AVATAR_COLORS[i] = colorList.getColor(i, 0);
        }
        colorList.recycle();
        return TEXT_AVATAR_COLORS;
    }

    /**
     * @param _input the original integer
     * @return a String with the 2 digit counter representation
     */
    public static String getUnreadCounter2DigitStrings(int _input) {
        // Values above 9 show as "9+", and negative values are printed as they are.
        if (_input > 9) {
            return "9+";
        }
        else {
            return Integer.toString(_input);
        }
    }

    /**
     * @param _input the original integer
     * @return a String with the 3 digit counter representation
     */
    public static String getUnreadCounter3DigitStrings(int _input) {
        // Values above 99 show as "99+", and negative values are printed as they are.
        if (_input > 99) {
            return "99+";
        }
        else {
            return Integer.toString(_input);
        }
    }

    private static <T extends View> View getViewFromTree(View view, List<Class<? extends T>> viewClasses) {
        Class viewClass = view.getClass();
        for (Class<? extends T> c : viewClasses) {
            // isAssignableFrom also matches subclasses of the requested classes. The root is
            // tested before its children, and the first match in depth-first order is returned.
            if (c.isAssignableFrom(viewClass)) {
                return view;
            }
        }

        if (view instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View found = getViewFromTree(vg.getChildAt(i), viewClasses);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first view (depth first, root included) that is an instance of one of the provided classes, or null
     */
    public static <T extends View> View getViewFromTree(View view, Class<? extends T>... viewClasses) {
        List<Class<? extends T>> classesList = new ArrayList<>();
        Collections.addAll(classesList, viewClasses);
        return getViewFromTree(view, classesList);
    }

    /**
     * Returns the value of the webkit cookie with the given name for the given url, or null
     */
    public static String getWebkitCookie(String url, String cookieName) {
        if (Utils.isTrimmedStringNullOrEmpty(cookieName)) {
            return null;
        }
        String cookies = CookieManager.getInstance().getCookie(url);
        if (Utils.isTrimmedStringNullOrEmpty(cookies)) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            if (Utils.isTrimmedStringNullOrEmpty(cookie)) {
                continue;
            }
            String[] keyValue = cookie.split("=", 2);
            // A cookie with no "=" is skipped. The value is everything after the first "=", so it
            // may itself contain "=".
            if (keyValue.length == 2 && keyValue[0] != null && keyValue[1] != null) {
                keyValue[0] = keyValue[0].trim();
                keyValue[1] = keyValue[1].trim();
                if (!Utils.isTrimmedStringNullOrEmpty(keyValue[0]) && keyValue[0].equals(cookieName)) {
                    return keyValue[1];
                }
            }
        }
        return null;
    }

    public static void hideSoftKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }

    /**
     * converts a given int color to a 6 digit RGB hex string (alpha is dropped)
     */
    public static String intColorToHexString(int intColorVal) {
        try {
            // Masking with 0xFFFFFF drops alpha and leaves a value that is never negative, so the
            // output is always 6 hex digits. For example 0xFF00FF00 becomes "00FF00".
            return String.format("%06X", 0xFFFFFF & intColorVal);
        } catch (Throwable e) {
            e.printStackTrace();
            return "FFFFFF";
        }
    }

    private static boolean isBetweenAndroidVersions(int min, int max) {
        return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
    }

    /**
     * Known broken Samsung devices android version combinations
     *
     * @return
     */
    private static boolean isBrokenSamsungDevice() {
        // Only Samsung devices on Lollipop and Lollipop MR1 get the Holo date/time picker context.
        return (Build.MANUFACTURER.equalsIgnoreCase("samsung")
                && isBetweenAndroidVersions(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1));
    }

    /**
     * @param context the context
     * @return is location service enabled
     */
    public static boolean isLocationServicesEnabled(@NonNull Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }

        boolean gpsEnabled = false;
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Throwable ix) {
        }

        boolean networkEnabled = false;
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Throwable e) {
        }

        return gpsEnabled || networkEnabled;
    }

    /**
     * Returns true is is_mock_location is enabled, only works on API level < 23 (always false otherwise)
     *
     * @param context
     * @return
     */
    public static boolean isMockLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Settings.Secure.getString can return null here when the setting was never written,
            // which counts as off, as does "0".
            final String mockLocationSetting = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
            final boolean isMockLocationOff = mockLocationSetting == null || mockLocationSetting.equals("0");
            return !isMockLocationOff;
        }
        return false;
    }

    /**
     * Returns true if the provided text needs to be ellipsized in order to be displayed within the provided area
     *
     * @param p
     * @param x      left coordinate of the drawing region
     * @param y      top coordinate of the drawing region
     * @param x2     right coordinate of the drawing region
     * @param y2     bottom coordinate of the drawing region
     * @param _input the original text
     * @return true if text length exceeds available space
     */
    public static boolean isMultiLineTextEllipsized(TextPaint p, float x, float y, float x2, float y2, String _input) {
        if (isStringNullOrEmpty(_input)) {
            return false;
        }
        //compute the draw space available
        float height = y2 - y;
        //make a static layout for computing lines
        StaticLayout sl = new StaticLayout(_input, p, (int) Math.abs(x2 - x), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        //for each line compute the bottom limit
        int lineToDraw = -1;
        int linesCount = sl.getLineCount();
        for (int counter = 0; counter < linesCount; counter++) {
            if (sl.getLineBottom(counter) > height) {
                break;
            }
            lineToDraw = counter;
        }
        //no line fits
        if (lineToDraw < 0) {
            return true;
        }
        //find the last index before the end of the line
        int end = 0;
        try {
            end = sl.getLineEnd(lineToDraw);
        }
        catch (Throwable t) {
            end = _input.length();
        }
        end = Math.max(0, end);
        // A positive count means the text was cut. getLineEnd failing falls back to the full
        // length, which counts as not ellipsized.
        int numberOfCharNotShown = _input.length() - end;

        return numberOfCharNotShown != 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * @return is on the thread on which the app runs on
     */
    public static boolean isUIThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * @param context the context
     * @return true if wifi is connected, false otherwise
     */
    public static boolean isWifiConnectionConnected(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // getNetworkInfo(int) is deprecated

            Network[] networks = cm.getAllNetworks();

            for (Network network : networks) {
                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                if (networkInfo != null) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                        return true;
                    }
                }
            }
            return false;

        }
        else {

            // This branch runs only below Lollipop, where TYPE_WIFI is queried directly. A device
            // with no wifi makes getNetworkInfo return null.
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return wifiInfo != null && wifiInfo.isConnected();
        }
    }

    public static void killFragment(FragmentActivity _currentActivity, Fragment fragment) {
        // Committing a transaction to a finishing activity is skipped. commitAllowingStateLoss
        // also lets the removal go ahead after the state is saved.
        if (_currentActivity.isFinishing()) {
            return;
        }
        if (fragment == null) {
            return;
        }
        try {
            FragmentManager manager = _currentActivity.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
            // Pending transactions are run now, so the fragment is removed by the time this method
            // returns.
            manager.executePendingTransactions();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Opens the android system settings on the app's page
     *
     * @param activity    activity needed by Android API to call startActivity
     * @param packagename the application package name
     */
    public static void openAppDetailsPage(Activity activity, String packagename) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packagename));
            activity.startActivity(intent);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the Android System Settings on the developer options page
     *
     * @param activity
     */
    public static void openDevSettings(Activity activity) {
        try {
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                activity.startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                //fallback on the non standard action name
                Intent intent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                activity.startActivity(intent);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the location settings screen on the android device
     *
     * @param activity
     */
    public static void openLocationSettings(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivity(intent);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system wide location settings screen
     *
     * @param context
     */
    public static void openSystemLocationSettings(@NonNull Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(intent);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * @param colorString the color string in hex format, without '#'
     * @return the parsed color, or null
     */
    @ColorInt
    @Nullable
    public static Integer parseColor(String colorString) {
        return parseColor(colorString, null);
    }

    /**
     * @param colorString the color string in hex format, without '#'
     * @param defaultValue the default value (could be null)
     * @return the parsed color, or defaultValue
     */
    @ColorInt
    @NonNull
    public static Integer parseColor(@Nullable String colorString, @NonNull Integer defaultValue) {
        // The null and empty case returns the default without parsing, so the one-argument
        // overload can return null.
        if (isStringNullOrEmpty(colorString)) {
            return defaultValue;
        }

        try {
            // The '#' is added here, so callers pass the bare hex digits. An invalid string gives
            // the default value rather than an exception.
            return Color.parseColor("#" + colorString);
        }
        catch (Throwable e) {
            return defaultValue;
        }
    }

    /**
     * converts a px value into a dip value, this conversion is done taking into account the device's resolution
     */
    public static float pixelsToDip(Context context, float pixels) {
        float densityDpi = (float) context.getResources().getDisplayMetrics().densityDpi;
        // 160 dpi is the baseline density where 1 dp equals 1 px. For example at 480 dpi, 90 px is
        // 30 dp.
        return pixels / (densityDpi / 160f);
    }

    /**
     * Returns the contents of the raw 'resource' file as a string
     *
     * @param context
     * @param resource
     * @return minimum empty string "" in case of a failure
     */
    public static String rawResourceToString(Context context, int resource) {

        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            // Lines are joined with "\n" and no newline is added at the end. A read failure
            // returns whatever was read so far, and the reader is closed in every case.
            reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resource)));

            String line = reader.readLine();
            while (line != null) {
                builder.append(line);
                line = reader.readLine();
                if (line != null) {
                    builder.append("\n");
                }
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        return builder.toString();
    }

    /**
     * Reads a bitmap from the given file, making sure to correct its orientation <br>
     * On out of memory errors the sample size is increased and the read is retried <br>
     * If the file does not exists or is not a valid image file, this methods will return null
     *
     * @param file
     * @param imageOptions
     * @return null if failure, or a valid bitmap
     */
    public static Bitmap readImageFromFileWithOrientation(File file, BitmapFactory.Options imageOptions) {
        Bitmap retVal = null;
        boolean memoryFault = false;
        // The loop repeats only after an OutOfMemoryError. Any other failure ends the loop, and a
        // file that cannot be decoded returns null because decodeFile returns null for it.
        do {
            memoryFault = false;
            try {
                retVal = BitmapFactory.decodeFile(file.getAbsolutePath(), imageOptions);

                int mediaOrientation = getImageOrientationFromFile(file.getAbsolutePath());
                // A null bitmap is not rotated, so the method returns null for it.
                if (mediaOrientation != 0 && retVal != null) {
                    Matrix m = new Matrix();
                    m.postRotate(mediaOrientation);
                    Bitmap original = retVal;
                    // The third argument true turns on filtering while rotating. The rotated copy
                    // replaces the decoded bitmap as the return value, and the original is not
                    // recycled here.
                    retVal = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, true);
                }
            }
            catch (OutOfMemoryError e) {
                memoryFault = true;
                if (imageOptions == null) {
                    imageOptions = new BitmapFactory.Options();
                }
                // The sample size doubles on each later memory failure (2, 4, 8, ...). Only the
                // first failure sets it to 2, since an inSampleSize of 0 or 1 means no subsampling
                // and doubling those would not shrink the image.
                if (imageOptions.inSampleSize > 1) {
                    imageOptions.inSampleSize *= 2;
                    continue;
                }
                imageOptions.inSampleSize = 2;
            }

        } while (memoryFault == true);

        return retVal;
    }

    /**
     * Setup the provided AppCompatCheckBox with the provided colors
     *
     * @param appCompatCheckBox appCompatCheckBox to set up
     * @param unchecked_color   color to use when checkbox is in the unchecked state
     * @param checked_color     color to use when checkbox is in the checked state
     */
    public static void setAppCompatCheckBoxColors(AppCompatCheckBox appCompatCheckBox, int unchecked_color, int checked_color) {
        int[][] states = new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}};
        int[] colors = new int[]{unchecked_color, checked_color};
        appCompatCheckBox.setSupportButtonTintList(new ColorStateList(states, colors));
    }

    /**
     * Setup the provided AppCompatRadioButton with the provided colors
     *
     * @param appCompatRadioButton AppCompatRadioButton to set up
     * @param unchecked_color      color to use when the button is in the unchecked state
     * @param checked_color        color to use when the button is in the checked state
     */
    public static void setAppCompatRadioButtonColors(AppCompatRadioButton appCompatRadioButton, int unchecked_color, int checked_color) {
        int[][] states = new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}};
        int[] colors = new int[]{unchecked_color, checked_color};
        appCompatRadioButton.setSupportButtonTintList(new ColorStateList(states, colors));
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        }
        else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Sets the edittext's text then force the text cursor to be positionned at the end of the text
     *
     * @param _editText the input EditText
     * @param _text     may be null, sets "" in that case
     */
    public static void setEditTextAndPlaceCursorToTheEnd(EditText _editText, String _text) {
        if (_editText == null) {
            return;
        }
        if (_text == null) {
            _editText.setText("");
            return;
        }
        _editText.setText(_text);
        _editText.setSelection(_text.length());
    }

    /**
     * Setup the provided SwitchCompat with the provided colors
     *
     * @param switchCompat            switchCompat to set up
     * @param track_unchecked_color   track color when unchecked
     * @param thumb_unchecked_color   thumb color when unchecked
     * @param track_checked_color     track color when checked
     * @param thumb_checked_color     thumb color when checked
     */
    public static void setSwitchCompatColors(SwitchCompat switchCompat, int track_unchecked_color, int thumb_unchecked_color, int track_checked_color, int thumb_checked_color) {
        int[][] states = new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}};
        int[] track_defaultColors = new int[]{track_unchecked_color, track_checked_color};
        int[] thumb_defaultColors = new int[]{thumb_unchecked_color, thumb_checked_color};
        DrawableCompat.setTintList(DrawableCompat.wrap(switchCompat.getTrackDrawable()), new ColorStateList(states, track_defaultColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(switchCompat.getThumbDrawable()), new ColorStateList(states, thumb_defaultColors));
    }

    /**
     * Changes the color of the calendar
     *
     * @param context
     * @param calId
     * @param color
     */
    public static void setSystemCalendarColor(@NonNull Context context, long calId, int color) {
        Uri calendarUri = ContentUris.withAppendedId(SystemCalendarInfo.getCalendarContractContentUri(), calId);
        ContentValues values = new ContentValues();
        values.put(SystemCalendarInfo.getCalendarContractCalendarColor(), color);
        context.getContentResolver().update(calendarUri, values, null, null);
    }

    public static void setTextViewShadowColor(TextView textview, int color) {
        textview.setShadowLayer(5, 0, 0, color);
    }

    /**
     * Given an alpha value between 0 and 1 (inclusive), sets the view alpha. Does nothing below API 11.
     *
     * @param view  the view the change the alpha of
     * @param alpha alpha 1 inclusive in [0,1]
     */
    public static void setViewAlpha(@Nullable View view, float alpha) {
        if (view == null) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            view.setAlpha(alpha);
        }
    }

    public static void setViewHeightWithAnimation(final View _view, final float _requiredHeight) {
        _view.clearAnimation();

        final float oldHeight = _view.getMeasuredHeight();
        final float requiredDeltaHeight = _requiredHeight - oldHeight;

        // An AlphaAnimation from 0 to 0 is used only as a timer. The override never calls super,
        // so the transformation's alpha is never touched; each frame sets the layout height
        // between the old and new value.
        Animation animation = new AlphaAnimation(0, 0) {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                ViewGroup.LayoutParams params = _view.getLayoutParams();
                if (params == null) {
                    return;
                }

                // interpolatedTime goes from 0 to 1. For example, from 100 px to 300 px the
                // halfway frame is 200 px.
                params.height = (int) (oldHeight + interpolatedTime * requiredDeltaHeight);
                _view.setLayoutParams(params);
            }
        };

        animation.setDuration(ANIMATION_DURATION);
        animation.setFillAfter(false);
        _view.startAnimation(animation);
    }

    /**
     * Sets the right padding of the provided view to the provided number of dips
     *
     * @param view              the view
     * @param rightPaddingInDip the dips
     */
    public static void setViewPaddingRightDip(@Nullable View view, int rightPaddingInDip) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        int rightPaddingInPx = (int) AndroidUtils.dipToPixels(context, rightPaddingInDip);
        AndroidUtils.setViewPaddingRightPx(view, rightPaddingInPx);
    }

    public static void setViewPaddingRightPx(@Nullable View view, int rightPaddingInPx) {
        if (view == null) {
            return;
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), rightPaddingInPx, view.getPaddingBottom());
    }

    /**
     * @param _view       the view
     * @param _visibility the visibility
     */
    public static void setViewVisibleWithFadeAnimation(final View _view, int _visibility) {
        if (_view.getVisibility() == _visibility) {
            return;
        }
        // Visibility changes at once and the animation only fades the visuals. A view being hidden
        // is still animated by startAnimation while it is GONE or INVISIBLE.
        _view.setVisibility(_visibility);

        //set an alpha animation that makes the view appear/disappear, depending on the needed visibility
        AlphaAnimation animation;
        if (_visibility == View.GONE || _visibility == View.INVISIBLE) {
            animation = new AlphaAnimation(1, 0);
        }
        else {
            animation = new AlphaAnimation(0, 1);
        }
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                _view.clearAnimation();
            }
        });

        _view.clearAnimation();
        _view.startAnimation(animation);
    }

    /**
     * Will hide or show a given view, with a pop up (or down) animation
     *
     * @param _view                     the view
     * @param _visibility               the view visibility
     * @param _animationEndRunnable (optional) will be executed on UI thread when animation completes
     */
    public static void setViewVisibleWithPopFromBottomAnimation(final View _view, int _visibility, @Nullable final Runnable _animationEndRunnable) {
        if (_view.getVisibility() == _visibility) {
            return;
        }
        _view.setVisibility(_visibility);

        //set an alpha animation that makes the view appear/disappear, depending on the needed visibility
        AlphaAnimation alphaAnimation;
        if (_visibility == View.GONE || _visibility == View.INVISIBLE) {
            alphaAnimation = new AlphaAnimation(1, 0);
        }
        else {
            alphaAnimation = new AlphaAnimation(0, 1);
        }

        alphaAnimation.setDuration(ANIMATION_DURATION);

        //set a translation animation that makes the view move down /or up depending on the visibility
        Animation translationAnimation = null;

        //get the view parent
        ViewParent parent = _view.getParent();
        Integer parentHeight = null;
        if (parent instanceof View) {
            // This is the distance from the view's bottom edge to the parent's bottom, so the view
            // slides to or from the bottom of the parent. When the parent is not a View, only the
            // fade runs.
            parentHeight = ((View) parent).getMeasuredHeight() - _view.getTop() - _view.getMeasuredHeight();
        }

        if (parentHeight != null) {
            if (_visibility == View.GONE || _visibility == View.INVISIBLE) {
                translationAnimation = new TranslateAnimation(TypedValue.COMPLEX_UNIT_PX, 0, TypedValue.COMPLEX_UNIT_PX, 0, TypedValue.COMPLEX_UNIT_PX, 0, TypedValue.COMPLEX_UNIT_PX, parentHeight);
            }
            else {
                translationAnimation = new TranslateAnimation(TypedValue.COMPLEX_UNIT_PX, 0, TypedValue.COMPLEX_UNIT_PX, 0, TypedValue.COMPLEX_UNIT_PX, parentHeight, TypedValue.COMPLEX_UNIT_PX, 0);
            }
            translationAnimation.setDuration(ANIMATION_DURATION);
        }

        // The shared interpolator is an overshoot, so the slide passes its target slightly before
        // it settles.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new OvershootInterpolator());
        animationSet.addAnimation(alphaAnimation);
        if (translationAnimation != null) {
            animationSet.addAnimation(translationAnimation);
        }

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                _view.clearAnimation();
                if (_animationEndRunnable != null) {
                    _animationEndRunnable.run();
                }
            }
        });

        _view.clearAnimation();
        _view.startAnimation(animationSet);
    }

    /**
     * Sets a webkit cookie
     *
     * @param context
     * @param url
     * @param cookieKeysAndValues
     */
    public static void setWebkitCookies(@NonNull Context context, @NonNull String url, @NonNull Map<String, String> cookieKeysAndValues) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            setWebkitCookiesImpl(cookieManager, url, cookieKeysAndValues);
            cookieManager.flush();
        }
        else {
            CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
            syncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            setWebkitCookiesImpl(cookieManager, url, cookieKeysAndValues);
            syncManager.stopSync();
            syncManager.sync();
        }
    }

    private static void setWebkitCookiesImpl(CookieManager _cm, @NonNull String url, @NonNull Map<String, String> cookieKeysAndValues) {
        for (String key : cookieKeysAndValues.keySet()) {
            // Each entry is set as a separate cookie call of the form key=value;. A null value
            // becomes the text "null".
            String cookie = key + "=" + cookieKeysAndValues.get(key) + ";";
            _cm.setCookie(url, cookie);
        }
    }

    private static void setupActionButton(final AlertDialog _dialog, final View _contentView, final boolean[] _volontaryDismiss, int _buttonId, String _buttonName, IAnalyticsAppAction _buttonAnalyticsActionOnButtonClick, final Runnable _buttonActionRunnable) {
        TextView button = _contentView.findViewById(_buttonId);
        if (isStringNullOrEmpty(_buttonName)) {
            button.setVisibility(View.GONE);
        }
        else {
            button.setText(toUpperCase(_buttonName));
            button.setOnClickListener(new OLLAOnClickListener(_buttonAnalyticsActionOnButtonClick) {
                // The dismissal is flagged before dismiss() so the cancel listener does not record
                // a cancel event or run the cancel runnable for a button press.
                @Override
                public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                    //avoid the dialog cancel action
                    _volontaryDismiss[0] = true;
                    _dialog.dismiss();
                    callback.onUIActionCompleted();
                    if (_buttonActionRunnable != null) {
                        _buttonActionRunnable.run();
                    }
                }
            });
        }
    }

    /**
     * Make sure that the current activity is not finishing before calling dialog.show()
     *
     * @param _activity
     * @param _dialog
     */
    public static void showDialog(Activity _activity, android.app.AlertDialog _dialog) {
        if (_activity.isFinishing()) {
            return;
        }
        _dialog.show();
    }

    /**
     * Make sure that the current activity is not finishing before calling dialog.show()
     *
     * @param _activity
     * @param _dialog
     */
    private static void showDialog(Activity _activity, AlertDialog _dialog) {
        if (_activity.isFinishing()) {
            return;
        }
        _dialog.show();
    }

    /**
     * Displays a long Toast message with the contents of the provided string
     *
     * @param _activity
     * @param _messageResId
     */
    public static void showLongToastMessage(Activity _activity, final int _messageResId) {
        _activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showLongToastMessage(_activity.getApplicationContext(), _messageResId);
            }
        });
    }

    /**
     * Displays a long Toast message with the contents of the provided string
     *
     * @param context
     * @param messageResId
     */
    private static void showLongToastMessage(Context context, int messageResId) {
        Toast.makeText(context, context.getText(messageResId), Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a multi choice dialog
     *
     * @param _ollMultiChoiceDialogParams
     */
    public static void showMultiChoiceDialog(@NonNull final OLLMultiChoiceDialogParams _ollMultiChoiceDialogParams) {
        _ollMultiChoiceDialogParams.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMultiChoiceDialogRun(_ollMultiChoiceDialogParams);
            }
        });
    }

    private static void showMultiChoiceDialogRun(final OLLMultiChoiceDialogParams _params) {
        AlertDialog.Builder builder;
        int layout;
        if (_params.multiChoiceDialogStyle == OLLMultiChoiceDialogParams.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM) {
            builder = new AlertDialog.Builder(_params.activity, R.style.BottomOptionsDialogTheme);
            layout = R.layout.dialog_multi_choice_centered;
        }
        else if (_params.multiChoiceDialogStyle == OLLMultiChoiceDialogParams.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_TOP_RIGHT) {
            builder = new AlertDialog.Builder(_params.activity, R.style.TopRightOptionsDialogTheme);
            layout = R.layout.dialog_multi_choice_top_right;
        }
        else {
            builder = new AlertDialog.Builder(_params.activity);
            layout = R.layout.dialog_multi_choice_centered;
        }

        final AlertDialog dialog = builder.create();

        //cancel when touch outside
        if (_params.multiChoiceDialogStyle == OLLMultiChoiceDialogParams.MULTI_CHOICE_DIALOG_STYLE_CENTERED) {
            dialog.setCanceledOnTouchOutside(true);
        }
        else {
            //update the status bar color
            final Window window = dialog.getWindow();
            if (window != null) {
                final View decorView = window.getDecorView();
                if (decorView != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(AndroidUtils.getColor(_params.activity, R.color.app_system_status_bar_background_color));
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }

                    //use on touch listener to cancel dialog on touch event
                    decorView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            //remove this listener
                            decorView.setOnTouchListener(null);
                            dialog.dismiss();
                            return false;
                        }
                    });
                }
            }
        }

        final View contentView = _params.activity.getLayoutInflater().inflate(layout, null);

        //set the title
        TextView titleTextView = (TextView) contentView.findViewById(R.id.dialog_multi_choice_title_textview);
        if (isStringNullOrEmpty(_params.title)) {
            titleTextView.setVisibility(View.GONE);
        }
        else {
            titleTextView.setText(_params.title);
        }

        final boolean volontaryDismiss[] = new boolean[]{false};

        ListView listview = (ListView) contentView.findViewById(R.id.dialog_multi_choice_listview);
        listview.setDividerHeight(0);
        // The rows are built here: a big row with the choice icon and name, a fixed 52 dp height
        // for the image container and the row, a 16 sp regular font, an 8 dp left margin and black
        // text.
        OLLArrayAdapter<MultiChoiceDialogChoice> listAdapter = new OLLArrayAdapter<MultiChoiceDialogChoice>(_params.activity, android.R.layout.simple_list_item_1, _params.choicesList) {
            @NonNull
            @Override
            public View ollGetView(int _position, View convertView, ViewGroup parent) {
                SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder();

                final MultiChoiceDialogChoice choice = getItem(_position);

                builder.setLayout(SimpleListElementDisplay.RowLayout.BIG_ROW);
                builder.setIcon(choice.icon);
                builder.setTitle(choice.name);

                SimpleListElementDisplay.SimpleListElementViewHolder vh = SimpleListElementDisplay.getViewHolderForListAdapter(_params.activity, convertView, parent, builder);

                //set height and padding
                vh.imageContainer.getLayoutParams().height = (int) AndroidUtils.dipToPixels(getContext(), 52);
                vh.imageContainer.setLayoutParams(vh.imageContainer.getLayoutParams());

                //set the title text size
                vh.titleTextView.setTypeface(Fonts.getRegularTF(getContext()));
                vh.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                //set the title text left margin margin
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) vh.titleTextView.getLayoutParams();
                mlp.leftMargin = (int) AndroidUtils.dipToPixels(getContext(), 8);
                vh.titleTextView.setLayoutParams(mlp);

                //set the title text color
                vh.titleTextView.setTextColor(Color.BLACK);

                //set the row height and padding
                vh.rootView.getLayoutParams().height = (int) AndroidUtils.dipToPixels(getContext(), 52);
                vh.rootView.setLayoutParams(vh.rootView.getLayoutParams());

                //add action listener
                vh.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IAnalyticsAppScreen currentScreen = AnalyticsHandler.getCurrentAnalyticsContext(_params.activity);
                        // A choice without a runnable does not dismiss the dialog, but its
                        // analytics event is still recorded.
                        if (choice.runnable != null) {
                            choice.runnable.run();
                            volontaryDismiss[0] = true;
                            dialog.dismiss();
                        }
                        //analytics reporting
                        AnalyticsHandler.recordNewAppEvent(_params.activity, currentScreen, choice.action, choice.analyticsExtraInt);
                    }
                });
                return vh.rootView;
            }
        };
        listview.setAdapter(listAdapter);

        //track cancel dialog action, if not a 'yes/no/cancel' action
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A choice click sets this flag before dismissing, so only outside touches and the
                // back key are recorded as a cancel.
                if (volontaryDismiss[0] == true) {
                    return;
                }

                IAnalyticsAppScreen currentAnalyticsContext = AnalyticsHandler.getCurrentAnalyticsContext(_params.activity);
                AnalyticsHandler.recordNewAppEvent(_params.activity, currentAnalyticsContext, AnalyticsHandler.getActionForDialogCancel());
            }
        });

        //set the content view and display
        dialog.setView(contentView);
        dialog.show();
    }

    public static void showNumberInputDialog(Activity activity, String hint, final CallbackNN<Integer> _callback) {
        OLLDialogParams params = new OLLDialogParams(activity);
        params.setTextInputType(InputType.TYPE_CLASS_NUMBER);
        params.setCancelOptionText(android.R.string.cancel);
        params.setYesOptionText(android.R.string.ok);

        if (isStringNullOrEmpty(hint) == false) {
            params.setInputTextHint(hint);
        }

        params.setOutputTextCallback(new com.dravizo.utils.Callback<String>() {
            @Override
            public void result(@Nullable String parameter) {
                try {
                    // Non-numeric or empty input makes parseInt throw. The throwable is caught and
                    // printed, and the callback is never called for that input.
                    _callback.result(Integer.parseInt(parameter));
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });

        AndroidUtils.showOLLDialog(params);
    }

    /**
     * Shows a dialog built from the provided {@link OLLDialogParams}, on the UI thread, unless the activity is finishing
     *
     * @params _params
     */
    public static void showOLLDialog(OLLDialogParams _params) {
        _params.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is checked again inside the UI runnable because it may start
                // finishing between the post and the run. Showing a dialog then would fail.
                if (_params.activity.isFinishing() == true) {
                    return;
                }
                showOLLDialogRun(_params.activity, _params);
            }
        });
    }

    private static void showOLLDialogRun(final Activity _activity, final OLLDialogParams _params) {
        final AlertDialog dialog = new AlertDialog.Builder(_activity).create();
        dialog.setCanceledOnTouchOutside(_params.canceledOnTouchOutside);

        final View contentView = _activity.getLayoutInflater().inflate(R.layout.dialog_content, null);

        //title
        TextView titleTextView = contentView.findViewById(_params.boldTitleText ? R.id.dialog_content_title_textview_bold : R.id.dialog_content_title_textview_normal);
        if (isStringNullOrEmpty(_params.title)) {
            titleTextView.setVisibility(View.GONE);
        }
        else {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(_params.title);
        }

        //message
        TextView messageTextView = contentView.findViewById(R.id.dialog_content_message_textview);
        if (isStringNullOrEmpty(_params.message)) {
            messageTextView.setVisibility(View.GONE);
        }
        else {
            messageTextView.setText(_params.message);
        }

        //edit text
        final EditText editText = contentView.findViewById(R.id.dialog_content_edittext);
        // The text input shows when either an input type or an output callback is set. A callback
        // alone falls back to plain text input.
        if (_params.textInputType == null && _params.outputTextCallback == null) {
            editText.setVisibility(View.GONE);
        }
        else {
            if (_params.textInputType == null) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            else {
                editText.setInputType(_params.textInputType);
            }
            editText.setText(_params.initialInputText);
            editText.setHint(_params.inputTextHint);
        }

        final boolean volontaryDismiss[] = new boolean[]{false};

        //cancel action -- will be displayed in either case
        setupActionButton(dialog, contentView, volontaryDismiss, R.id.dialog_content_cancel_button, _params.cancelOptionText, AnalyticsHandler.getActionForDialogCancel(), _params.cancelActionRunnable);

        //no action
        setupActionButton(dialog, contentView, volontaryDismiss, R.id.dialog_content_no_button, _params.noOptionText, AnalyticsHandler.getActionForDialogNo(), _params.noActionRunnable);

        //yes action
        setupActionButton(dialog, contentView, volontaryDismiss, R.id.dialog_content_yes_button, _params.yesOptionText, AnalyticsHandler.getActionForDialogOkYes(), new Runnable() {
            @Override
            public void run() {
                if (_params.yesActionRunnable != null) {
                    _params.yesActionRunnable.run();
                }
                if (_params.outputTextCallback != null) {
                    _params.outputTextCallback.result(editText.getText().toString());
                }
            }
        });

        LinearLayout buttonsContainer = contentView.findViewById(R.id.dialog_content_buttons_container);
        if (_params.verticalButtonsLayout == true) {
            buttonsContainer.setOrientation(LinearLayout.VERTICAL);
        }

        //track cancel dialog action, if not a 'yes/no/cancel' action
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Button clicks set this flag before dismiss(). Only a real cancel (back key or
                // outside touch) runs the cancel runnable and records the cancel analytics event.
                if (volontaryDismiss[0] == true) {
                    return;
                }

                //execute cancel Runnable
                if (_params.cancelActionRunnable != null) {
                    _params.cancelActionRunnable.run();
                }

                //analytics
                IAnalyticsAppScreen currentScreen = AnalyticsHandler.getCurrentAnalyticsContext(_activity);
                AnalyticsHandler.recordNewAppEvent(_activity, currentScreen, AnalyticsHandler.getActionForDialogCancel());
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard opens when the dialog is shown and closes when it is dismissed,
                // even if the text input is hidden.
                showSoftKeyboardWithCursorAtTheEnd(_activity, editText);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideSoftKeyboard(_activity, editText);
            }
        });

        //set the content view and display
        dialog.setView(contentView);
        dialog.show();
    }

    /**
     * Displays a short Toast message with the contents of the provided string
     *
     * @param _context
     * @param _messageResId
     */
    public static void showShortToastMessage(Activity _context, final int _messageResId) {
        _context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showShortToastMessage(_context.getApplicationContext(), _messageResId);
            }
        });
    }

    /**
     * Displays a short Toast message with the contents of the provided string
     *
     * @param context
     * @param messageResId
     */
    public static void showShortToastMessage(Context context, int messageResId) {
        Toast.makeText(context, context.getText(messageResId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Displays a short Toast message with the contents of the provided string
     *
     * @param _context
     * @param _message
     */
    public static void showShortToastMessage(final Activity _context, final CharSequence _message) {
        _context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(_context, _message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the soft keyboard for the given view
     *
     * @param context
     * @param view
     */
    public static void showSoftKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        inputMethodManager.showSoftInput(view, 0);
    }

    /**
     * Show soft keyboard and place the cursor at the end
     *
     * @param context
     * @param editText
     */
    public static void showSoftKeyboardWithCursorAtTheEnd(Context context, EditText editText) {
        AndroidUtils.showSoftKeyboard(context, editText);
        // Setting the current text again moves the cursor to its end.
        AndroidUtils.setEditTextAndPlaceCursorToTheEnd(editText, editText.getText().toString());
    }

    /**
     * Stops a running fling by dispatching a cancel touch event
     *
     * @param _listView
     */
    public static void stopFlingOnListView(ListView _listView) {
        // The cancel event is dispatched at (0, 0) with the current time. The list treats it as
        // the end of the gesture and stops scrolling, and recycle returns the event to the pool.
        MotionEvent cancel = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
        _listView.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * Updates the given TextView with a counter and its value (between 0 and 9+inclusive)
     *
     * @param activity
     * @param _counterView     may be null (will do nothing)
     * @param _counterValue    the counter number to display
     */
    public static void updateTextViewWith2DigitsCounter(Activity activity, final TextView _counterView, final int _counterValue) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateTextViewWith2DigitsCounter(_counterView, _counterValue);
            }
        });
    }

    /**
     * Updates the given TextView with a counter and its value (between 0 and 9+inclusive)
     *
     * @param _counterView     may be null (will do nothing)
     * @param _counterValue    the counter number to display
     */
    @UiThread
    public static void updateTextViewWith2DigitsCounter(@Nullable TextView _counterView, final int _counterValue) {
        if (_counterView == null) {
            return;
        }
        try {
            //hide the view if 0 elements present
            if (_counterValue == 0) {
                // Zero hides the view with INVISIBLE rather than GONE, so the space stays in the
                // layout.
                _counterView.setVisibility(View.INVISIBLE);
            }
            //otherwise display the counter (9+ for large values)
            else {
                _counterView.setVisibility(View.VISIBLE);
                _counterView.setText(getUnreadCounter2DigitStrings(_counterValue));
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a string to an int that is used as an index to pick a fixed color from the provided int[] that can be used to draw avatars.
     *
     * @param _context   the context
     * @param _userName the username
     * @return the (bg) color for the avatar
     */
    @ColorInt
    public static int userNameStringToAvatarBGColor(@NonNull Context _context, @Nullable String _userName) {
        int[] colors = getTextAvatarColors(_context);

        if (isStringNullOrEmpty(_userName)) {
            // Null or empty names always map to the first color. An empty color array makes this
            // throw an ArrayIndexOutOfBoundsException.
            return colors[0];
        }

        //sum all the char values together, then find the modulo of colors.length
        int avatarBGColorIndex = 0;
        for (int i = 0; i < _userName.length(); i++) {
            char c = _userName.charAt(i);
            avatarBGColorIndex += (int) c;
        }
        // Char codes are summed and the total taken modulo the color count. For example "ab" is 97
        // + 98 = 195, which with 8 colors gives index 3. An empty color array makes this throw.
        return colors[avatarBGColorIndex % colors.length];
    }

    /**
     * @param v
     * @return returns a Bitmap representing the contents of this view
     */
    @NonNull
    public static Bitmap viewToBitmap(@NonNull View v) {
        // The drawing cache is turned on only for this capture and off again after it.
        // createBitmap copies the cache bitmap so the result stays valid once the cache is
        // cleared.
        v.setDrawingCacheEnabled(true);

        // Without measuring and laying out, the view would have a dimension of 0,0
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

        v.buildDrawingCache(true);
        Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false); // clear drawing cache

        return bmp;
    }

    /**
     * Blocks the calling thread until the UI thread has run a runnable posted on it, then returns (returns immediately on the UI thread)
     *
     * @param _activity a valid activity, {@link Activity#runOnUiThread(Runnable)} will be used
     */
    public static void waitOnUIThread(@NonNull final Activity _activity) {
        // Waiting on the UI thread for a runnable posted to the UI thread would block forever, so
        // this case returns at once.
        if (isUIThread() == true) {
            return;
        }
        // The lock is held while the runnable is posted and until the wait starts. The UI thread's
        // notifyAll therefore cannot run before this thread is waiting, so the notification cannot
        // be missed.
        final Object waitObject = new Object();
        synchronized (waitObject) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (waitObject) {
                        waitObject.notifyAll();
                    }
                }
            });
            Utils.waitOnObject(waitObject);
        }
    }

    /**
     * API Reminder:<br>
     * <br>
     * To write a value:<br>
     * <br>
     * {@code SharedPreferences.Editor editor = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit(); }<br>
     * {@code editor.putBoolean("isTrue", true); }<br>
     * {@code editor.putFloat("lastFloat", 1f); }<br>
     * {@code editor.putInt("wholeNumber", 2); }<br>
     * {@code editor.putLong("aNumber", 3l); }<br>
     * {@code editor.putString("textEntryValue", "Not entered"); }<br>
     * {@code editor.commit(); }<br>
     * <br>
     * To read a value:<br>
     * <br>
     * {@code SharedPreferences prefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE); }<br>
     * {@code boolean aBoolean = prefs.getBoolean("isTrue", false); }<br>
     * {@code float aFloat = prefs.getFloat("lastFloat", 0f); }<br>
     * {@code int anInt = prefs.getInt("wholeNumber", 1); }<br>
     * {@code long aLong = prefs.getLong("aNumber", 2); }<br>
     * {@code String aString = prefs.getString("textEntryValue", "N/A"); }<br>
     *
     * @param context
     * @param sharedPreferenceKey
     * @param key
     * @param value
     */
    public static void writeBooleanSharedPreference(Context context, String sharedPreferenceKey, String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(context, sharedPreferenceKey).edit();
        editor.putBoolean(key, value);
        // commit() writes synchronously on the calling thread and waits for the disk write to
        // finish.
        editor.commit();
    }

    /**
     * @see AndroidUtils#writeBooleanSharedPreference(Context, String, String, boolean)
     */
    public static void writeIntegerSharedPreference(Context context, String sharedPreferenceKey, String key, int value) {
        SharedPreferences.Editor editor = getSharedPreferences(context, sharedPreferenceKey).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * @see AndroidUtils#writeBooleanSharedPreference(Context, String, String, boolean)
     */
    public static void writeLongSharedPreference(Context context, String sharedPreferenceKey, String key, long value) {
        SharedPreferences.Editor editor = getSharedPreferences(context, sharedPreferenceKey).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * @see AndroidUtils#writeBooleanSharedPreference(Context,
     * String, String, boolean)
     */
    public static void writeStringSharedPreference(Context context, String sharedPreferenceKey, String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(context, sharedPreferenceKey).edit();
        // A null value is stored as "", so reading the key gives "" and not the default.
        editor.putString(key, value == null ? "" : value);
        editor.commit();
    }

    /**
     * Helper class that helps create a multi choice dialog
     * <p>
     * <b>Is NOT THREAD SAFE</b>
     */
    public static final class OLLMultiChoiceDialogParams {

        public static final int MULTI_CHOICE_DIALOG_STYLE_CENTERED = 0;
        public static final int MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_TOP_RIGHT = 1;
        public static final int MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM = 2;

        @NonNull
        private final Activity activity;
        @Nullable
        String title;
        final int multiChoiceDialogStyle;
        @NonNull
        private final List<MultiChoiceDialogChoice> choicesList = new ArrayList<>();

        /**
         * setup a multi choice dialog
         *
         * @param activity
         */
        public OLLMultiChoiceDialogParams(@NonNull Activity activity, int multiChoiceDialogStyle) {
            this.activity = activity;
            this.multiChoiceDialogStyle = multiChoiceDialogStyle;
        }

        /**
         * Adds a multi choice dialog choice
         *
         * @return a new multi choice - {@link MultiChoiceDialogChoice#runnable}, {@link MultiChoiceDialogChoice#icon}, and {@link MultiChoiceDialogChoice#analyticsExtraInt} can be set afterwards
         */
        @NonNull
        public MultiChoiceDialogChoice addChoice(@NonNull IAnalyticsAppAction action) {
            MultiChoiceDialogChoice multiChoiceDialogChoice = new MultiChoiceDialogChoice(activity, action);
            choicesList.add(multiChoiceDialogChoice);
            return multiChoiceDialogChoice;
        }

        /**
         * {@link #title} title string ONLY, null or empty string will hide the widget
         */
        public OLLMultiChoiceDialogParams setTitle(int title) {
            this.title = activity.getString(title);
            return this;
        }

        /**
         * {@link #title} title string ONLY, null or empty string will hide the widget
         */
        public OLLMultiChoiceDialogParams setTitle(@NonNull String title) {
            this.title = title;
            return this;
        }
    }

    /**
     * @see AndroidUtils#showMultiChoiceDialog(OLLMultiChoiceDialogParams)
     */
    public static final class MultiChoiceDialogChoice {
        @Nullable
        String name;
        @Nullable
        private AndroidImageLoaderUtils.OLLLoadableImage icon;
        @Nullable
        Runnable runnable;
        @Nullable
        Integer analyticsExtraInt;

        @NonNull
        private final Activity activity;
        @NonNull
        private final IAnalyticsAppAction action;

        public MultiChoiceDialogChoice(@NonNull Activity activity, @NonNull IAnalyticsAppAction action) {
            this.activity = activity;
            this.action = action;
        }

        public MultiChoiceDialogChoice setAnalyticsExtraInt(@NonNull Integer analyticsExtraInt) {
            this.analyticsExtraInt = analyticsExtraInt;
            return this;
        }

        public MultiChoiceDialogChoice setIcon(@NonNull AndroidImageLoaderUtils.OLLLoadableImage icon) {
            this.icon = icon;
            return this;
        }

        public MultiChoiceDialogChoice setName(int name) {
            this.name = activity.getString(name);
            return this;
        }

        public MultiChoiceDialogChoice setName(@NonNull String name) {
            this.name = name;
            return this;
        }

        public MultiChoiceDialogChoice setRunnable(@NonNull Runnable runnable) {
            this.runnable = runnable;
            return this;
        }
    }

    /**
     * Helper class that helps create a OLL standard Dialog. A OLL standard Dialog is recognized by it's class style and may contain the following fields:<br>
     * <li> Title - bold or not bold
     * <li> Message
     * <li> A text edit box
     * <li> Cancel button
     * <li> No Button
     * <li> Yes/OK button
     * <p>
     * The exact content of the Dialog will depend on which fields were set prior to display
     * <p>
     * <b>Is NOT THREAD SAFE</b>
     */
    public static final class OLLDialogParams {

        @NonNull
        private final Activity activity;
        /**
         * {@link #title} title string ONLY, null or empty string will hide the widget
         */
        @Nullable
        String title;
        /**
         * message text, null or empty string will hide the widget
         */
        @Nullable
        String message;
        /**
         * receives the input text when the yes/OK option is clicked, setting it shows the text input
         */
        @Nullable
        com.dravizo.utils.Callback<String> outputTextCallback;
        /**
         * hint of the text input
         */
        @Nullable
        String inputTextHint;
        /**
         * initial text of the text input
         */
        @Nullable
        String initialInputText;
        /**
         * cancel button text, null or empty string will hide the button
         */
        @Nullable
        String cancelOptionText;
        /**
         * no button text, null or empty string will hide the button
         */
        @Nullable
        String noOptionText;
        /**
         * yes/OK button text, null or empty string will hide the button
         */
        @Nullable
        String yesOptionText;
        /**
         * Set if you want bold title text style, default is NOT Bold
         */
        boolean boldTitleText = false;
        /**
         * The Android input type, or null to use plain text when an output callback is set
         */
        @Nullable
        Integer textInputType = null;
        /**
         * (optional) set to true to cancel dialog when touched outside of the popup frame, default is true
         */
        boolean canceledOnTouchOutside = true;
        /**
         * (optional) layout to a vertical buttons container
         */
        boolean verticalButtonsLayout = false;
        /**
         * (optional) code to run when the cancel option is effective, not OK
         */
        @Nullable
        Runnable cancelActionRunnable;
        /**
         * (optional) code to run when the No option is effective, not cancel not OK
         */
        @Nullable
        Runnable noActionRunnable;
        /**
         * (optional) code to run when the yes/OK option is effective, not cancel not no
         */
        @Nullable
        Runnable yesActionRunnable;

        /**
         * setup a dialog
         *
         * @param activity
         */
        public OLLDialogParams(@NonNull Activity activity) {
            this.activity = activity;
            // Yes/OK text defaults to the platform OK string, so the yes button shows unless it is
            // explicitly set to an empty string.
            this.yesOptionText = activity.getString(android.R.string.ok);
        }

        /**
         * (optional) code to run when the cancel option is clicked or the dialog is cancelled
         *
         * @param _cancelActionRunnable this code will be called on UI thread
         */
        public OLLDialogParams setCancelActionRunnable(@NonNull Runnable _cancelActionRunnable) {
            this.cancelActionRunnable = _cancelActionRunnable;
            return this;
        }

        /**
         * {@link #cancelOptionText} Cancel option text
         */
        public OLLDialogParams setCancelOptionText(@StringRes int cancelOptionText) {
            this.cancelOptionText = activity.getString(cancelOptionText);
            return this;
        }

        /**
         * {@link #cancelOptionText} Cancel option text string ONLY, null or empty string will hide the widget
         */
        public OLLDialogParams setCancelOptionText(@NonNull String cancelOptionText) {
            this.cancelOptionText = cancelOptionText;
            return this;
        }

        /**
         * {@link #canceledOnTouchOutside} (optional) set to true to cancel dialog when touched outside of the popup frame, default is true
         *
         * @param canceledOnTouchOutside true or false
         */
        public OLLDialogParams setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * @param initialInputText string resource of the initial input text
         */
        public OLLDialogParams setInitialInputText(@StringRes int initialInputText) {
            this.initialInputText = activity.getString(initialInputText);
            return this;
        }

        /**
         * @param initialInputText may be null
         */
        public OLLDialogParams setInitialInputText(@Nullable String initialInputText) {
            this.initialInputText = initialInputText;
            return this;
        }

        /**
         * Input text hint
         */
        public OLLDialogParams setInputTextHint(@StringRes int inputTextHint) {
            this.inputTextHint = activity.getString(inputTextHint);
            return this;
        }

        /**
         * Input text hint
         */
        public OLLDialogParams setInputTextHint(@NonNull String inputTextHint) {
            this.inputTextHint = inputTextHint;
            return this;
        }

        /**
         * {@link #message} message text ONLY, null or empty string will hide the widget
         */
        public OLLDialogParams setMessage(@StringRes int message) {
            this.message = activity.getString(message);
            return this;
        }

        /**
         * {@link #message} message text ONLY, null or empty string will hide the widget
         */
        public OLLDialogParams setMessage(@NonNull String message) {
            this.message = message;
            return this;
        }

        /**
         * (optional) code to run when the No option is clicked
         *
         * @param _noActionRunnable this code will be called on UI thread
         */
        public OLLDialogParams setNoActionRunnable(@NonNull Runnable _noActionRunnable) {
            this.noActionRunnable = _noActionRunnable;
            return this;
        }

        /**
         * {@link #noOptionText} No option text
         */
        public OLLDialogParams setNoOptionText(@StringRes int noOptionText) {
            this.noOptionText = activity.getString(noOptionText);
            return this;
        }

        /**
         * {@link #noOptionText} No option text string ONLY, null or empty string will hide the widget
         */
        public OLLDialogParams setNoOptionText(@NonNull String noOptionText) {
            this.noOptionText = noOptionText;
            return this;
        }

        /**
         * {@link #outputTextCallback} The callback that 'returns' the input text, by setter-ing this output, we enable the input text widget on the dialog
         */
        public OLLDialogParams setOutputTextCallback(@NonNull com.dravizo.utils.Callback<String> outputTextCallback) {
            // Setting the output callback also makes the title bold, even if boldTitleText was set
            // to false earlier. Calling setCanceledOnTouchOutside afterwards does not change this.
            this.boldTitleText = true;
            this.outputTextCallback = outputTextCallback;
            return this;
        }

        /**
         * {@link #textInputType} The Android input type, setting it shows the text input
         */
        public OLLDialogParams setTextInputType(@NonNull Integer textInputType) {
            this.textInputType = textInputType;
            return this;
        }

        /**
         * {@link #title} title string ONLY, null or empty string will hide the widget
         */
        public OLLDialogParams setTitle(@StringRes int title) {
            this.title = activity.getString(title);
            return this;
        }

        /**
         * {@link #title} title string ONLY, null or empty string will hide the widget
         */
        public OLLDialogParams setTitle(@NonNull String title) {
            this.title = title;
            return this;
        }

        /**
         * {@link #verticalButtonsLayout} set to button layout as vertical. Default is horizontal
         *
         * @param verticalButtonsLayout true to set vertical, false for horizontal
         */
        public OLLDialogParams setVerticalButtonsLayout(boolean verticalButtonsLayout) {
            this.verticalButtonsLayout = verticalButtonsLayout;
            return this;
        }

        /**
         * (optional) code to run when the yes/OK option is clicked
         *
         * @param _yesActionRunnable this code will be called on UI thread
         */
        public OLLDialogParams setYesActionRunnable(@NonNull Runnable _yesActionRunnable) {
            this.yesActionRunnable = _yesActionRunnable;
            return this;
        }

        /**
         * {@link #yesOptionText} Yes/OK option text
         */
        public OLLDialogParams setYesOptionText(@StringRes int yesOptionText) {
            this.yesOptionText = activity.getString(yesOptionText);
            return this;
        }

        /**
         * {@link #yesOptionText} Yes/OK option text string ONLY, null or empty string will hide the widget
         */
        public OLLDialogParams setYesOptionText(@NonNull String yesOptionText) {
            this.yesOptionText = yesOptionText;
            return this;
        }
    }

}
