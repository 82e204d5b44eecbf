/*
 * Gathers static helpers used across the app: quiet closing, null-tolerant comparison and
 * equality, string formatting and parsing, reading typed values out of org.json objects, calendar
 * arithmetic on GregorianCalendar, HTTP fetching with redirect handling, and file writing. The
 * outer class keeps no state of its own. Only the nested StringCachedNormalizer holds data, a
 * per-instance map that memoizes normalizeString. The optional JSON getters delegate to the strict
 * ones and turn a JSONException into the caller's fallback, while the list and map readers return
 * an empty collection when the key is absent. Downloads to a file go through openUrlAsStream,
 * which follows redirects itself, whereas getFirstRedirectedURL probes hops one at a time through
 * getRedirectedURLOnce.
 */
package com.dravizo.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.tuple.Tuple2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Closes the resource and swallows any Throwable it raises, Errors included, so callers can
     * use it in finally blocks without a nested try; a null argument is ignored.
     */
    public static void attemptCloseCloseable(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders null before any non-null value and treats two identical references, including two
     * nulls, as equal without calling compareTo: compareObjects(null, 5) is -1 and
     * compareObjects(3, null) is 1.
     */
    public static <T> int compareObjects(Comparable<T> one, T two) {
        if (one == two) {
            return 0;
        }
        if (one == null) {
            return -1;
        }
        if (two == null) {
            return 1;
        }

        return one.compareTo(two);
    }

    /**
     * Converts a String object to a Properties object
     */
    public static Properties createPropertiesFromString(String propertiesString) {
        Properties res = new Properties();
        try {
            // The string is encoded with the platform default charset, while Properties.load reads
            // bytes as ISO 8859-1, so characters outside Latin-1 only survive when written as
            // unicode escapes; on an IOException the entries loaded so far are returned.
            res.load(new ByteArrayInputStream(propertiesString.getBytes()));
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * The result never exceeds maxSize characters when maxSize is at least 1: a longer input keeps
     * its first maxSize - 1 characters plus one ellipsis character, so ("abcdef", 4) gives "abc…"
     * while ("abc", 4) returns "abc" unchanged. Null, empty input or a maxSize below 1 all yield
     * the lone ellipsis.
     */
    public static String ellipsizeText(String input, int maxSize) {
        if (isStringNullOrEmpty(input) || maxSize < 1) {
            return "\u2026";
        }
        else if (input.length() <= maxSize) {
            return input;
        }
        else {
            return input.substring(0, maxSize - 1) + "\u2026";
        }
    }


    public static String fileContentToString(File file) throws IOException {
        // streamContentToString closes the stream in its finally block, so the file handle is
        // released whether reading succeeds or throws.
        return streamContentToString(new FileInputStream(file));
    }


    /**
     * Converts a float to a String with only 2 digits after the dot.
     */
    public static String floatingNumberToStringWith2Decimal(float f) {
        // DecimalFormat uses the default locale's separators and grouping and drops trailing
        // zeros, so in an English locale 1234.567f gives "1,234.57" and 2f gives "2".
        NumberFormat formatter = new DecimalFormat();
        formatter.setMaximumFractionDigits(2);
        return formatter.format(f);
    }


    /**
     * Goes up to the first non anonymous class.
     * Returns the class itself if it is not an anonymous class
     */
    public static Class<?> getNonAnonymousClass(Class<?> klass) {
        // Walks up the superclass chain while the class is anonymous, so an anonymous subclass of
        // a named class yields that named class; a null argument returns null.
        while (klass != null && klass.isAnonymousClass()) {
            klass = klass.getSuperclass();
        }
        return klass;
    }


    /**
     * Reflection method to get the single generic parameter of a class
     */
    public static Class<?> getClassGenericTypeParameter(Class<?> klass) {
        // Works only when the direct superclass is generic and its first type argument is a plain
        // class: for class Foo extends Base<String> it returns String.class. A non-parameterized
        // superclass, or a first argument that is itself a type variable or parameterized type,
        // makes a cast throw ClassCastException.
        return (Class<?>) ((ParameterizedType) klass.getGenericSuperclass()).getActualTypeArguments()[0];
    }


    /**
     * Converts multiple strings separated by " - " but ignore the string parameter that are null or empty
     */
    public static String getDashSeparatedString(String... input) {
        if (input == null || input.length == 0) {
            return "";
        }

        // Null and empty strings are dropped first so the separator never appears twice in a row
        // or at either end: ("a", null, "", "b") gives "a - b". Whitespace-only strings are kept.
        List<String> nonNullAndEmptyInput = new ArrayList<>();
        for (String s : input) {
            if (!isStringNullOrEmpty(s)) {
                nonNullAndEmptyInput.add(s);
            }
        }

        if (nonNullAndEmptyInput.isEmpty()) {
            return "";
        }

        StringBuilder res = new StringBuilder();
        res.append(nonNullAndEmptyInput.get(0));
        for (int i = 1; i < nonNullAndEmptyInput.size(); ++i) {
            res.append(" - ")
                    .append(nonNullAndEmptyInput.get(i));
        }

        return res.toString();
    }


    /**
     * Returns the start of the day at midnight in milliseconds
     */
    public static long getDayStartMillis(long timeMillis) {
        // A new calendar uses the default time zone, so the day boundary found is the device's
        // local midnight.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(timeMillis);
        return getDayStartMillis(cal);
    }


    /**
     * Returns the start of the day of the given GregorianCalendar at midnight in milliseconds.
     * This modifies the GregorianCalendar object for the algorithm to work.
     */
    public static long getDayStartMillis(@NonNull GregorianCalendar stateCal) {
        // get the date of the current day
        int year = stateCal.get(Calendar.YEAR);
        int month = stateCal.get(Calendar.MONTH);
        int day = stateCal.get(Calendar.DAY_OF_MONTH);

        // Clearing resets every field, hour, minute, second and millisecond included, so only the
        // saved year, month and day survive and recomputing yields 00:00:00.000 of that date. The
        // caller's calendar is left holding that midnight value.
        stateCal.clear();
        stateCal.set(Calendar.YEAR, year);
        stateCal.set(Calendar.MONTH, month);
        stateCal.set(Calendar.DAY_OF_MONTH, day);

        return stateCal.getTimeInMillis();
    }


    /**
     * Returns a short string describing the first element of the stack trace of the given throwable that
     * is in our package to help identify where we are in the middle of the stacktrace
     */
    public static String getExceptionShortDescriptionString(Thread thread, Throwable throwable) {
        // Output is the throwable's toString, then one or two " @frame" parts, then the thread
        // name in braces; a null throwable or thread is written as a fixed placeholder.
        StringBuilder res = new StringBuilder();

        if (throwable == null) {
            res.append("NULL THROWABLE");
        }
        else {
            res.append(throwable.toString());

            StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            if (stackTraceElements != null) {

                // save the first stack trace element
                boolean first = true;
                // The first non-null frame is always written. If it lies outside the package
                // prefix tested here, scanning continues and the first frame inside that prefix is
                // appended too, then the loop stops: frames [java.util.X, android.Y, prefix.Z]
                // produce " @java.util.X @prefix.Z". Null frames are skipped.
                for (StackTraceElement stackTraceElement : stackTraceElements) {
                    if (stackTraceElement != null) {

                        String trace = stackTraceElement.toString();
                        if (first) {
                            res.append(" @")
                                    .append(trace);

                            if (trace.startsWith("com.dravizo")) {
                                break;
                            }

                            first = false;
                        }
                        else if (trace.startsWith("com.dravizo")) {
                            res.append(" @")
                                    .append(trace);
                            break;
                        }
                    }
                }

            }
        }

        res.append(" ")
                .append("{")
                .append((thread != null) ? thread.getName() : "NULLTHREAD")
                .append("}");

        return res.toString();
    }


    /**
     * Follows at most one redirect of the given URL and returns its target,
     * or the URL itself if it does not redirect.
     */
    public static String getFirstRedirectedURL(String input) {
        // Passes a hop limit of 1, so exactly one request is made.
        return getFirstRedirectedURL(input, 1);
    }

    /**
     * current is the maximum number of hops and c counts requests made. The loop ends early when a
     * hop gives no new location: for a URL A that redirects to B, one hop returns B, while a URL
     * whose response has no Location header, or whose request fails, returns A itself.
     */
    private static String getFirstRedirectedURL(String _input, int current) {
        String input = _input;
        int c = 0;
        while (true) {

            // getRedirectedURLOnce yields null both on failure and when the response lacks a
            // Location header; falling back to the input turns either case into "no redirect",
            // which then ends the loop through the equals check.
            String output = getRedirectedURLOnce(input);
            if (output == null) {
                output = input;
            }

            ++c;

            if (output == null || output.equals(input) || c >= current) {
                return output;
            }

            input = output;
        }
    }


    /**
     * Converts day of the week from the Gregorian Calendar values to values that can be directly compared
     * (with Monday first and Sunday last)
     */
    public static int getGregorianDayOfWeekComparableValue(int day) {
        // Maps the calendar constants, where SUNDAY is 1 and SATURDAY is 7, to Monday = 0 through
        // Sunday = 6; any other value returns Integer.MAX_VALUE so it sorts after every real day.
        switch (day) {
            case GregorianCalendar.SATURDAY:
                return 5;
            case GregorianCalendar.SUNDAY:
                return 6;
            case GregorianCalendar.MONDAY:
                return 0;
            case GregorianCalendar.TUESDAY:
                return 1;
            case GregorianCalendar.WEDNESDAY:
                return 2;
            case GregorianCalendar.THURSDAY:
                return 3;
            case GregorianCalendar.FRIDAY:
                return 4;
            default:
                return Integer.MAX_VALUE;

        }
    }


    public static int getGregorianNextDayOfWeek(int day) {
        // DAY_OF_WEEK is set within the current week of a fresh calendar and then shifted by one
        // day, letting the calendar handle wrap-around: SATURDAY gives SUNDAY. The starting date
        // does not affect the result.
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(GregorianCalendar.DAY_OF_WEEK, day);

        cal.add(GregorianCalendar.DAY_OF_WEEK, 1);

        return cal.get(GregorianCalendar.DAY_OF_WEEK);
    }


    public static int getGregorianPreviousDayOfWeek(int day) {
        // The same wrap-around in reverse: SUNDAY gives SATURDAY.
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(GregorianCalendar.DAY_OF_WEEK, day);

        cal.add(GregorianCalendar.DAY_OF_WEEK, -1);

        return cal.get(GregorianCalendar.DAY_OF_WEEK);
    }


    public static Boolean getJSONBoolean(JSONObject input, String key) throws JSONException {
        // get throws JSONException for a missing key, so absence and an unusable type surface as
        // the same exception. Only Boolean and Integer values are accepted; an Integer reads as
        // false only when it is 0, so 2 reads as true, while a string "true" or a Long is
        // rejected.
        Object stored = input.get(key);
        if (stored instanceof Boolean) {
            return (Boolean) stored;
        }
        if (stored instanceof Integer) {
            return ((Integer) stored) != 0;
        }
        throw new JSONException("The field \"" + key + "\" could not be read as a Boolean");
    }


    public static List<Integer> getJSONIntegerArray(JSONArray data) throws JSONException {
        List<Integer> res = new ArrayList<>();

        // Each element goes through getInt, so a non-numeric element throws JSONException and no
        // partial list is returned.
        for (int i = 0; i < data.length(); ++i) {
            res.add(data.getInt(i));
        }

        return res;
    }


    public static List<Integer> getJSONIntegerArray(JSONObject data, String key) throws JSONException {
        // A missing key gives a new empty list, but a key whose value is not an array still
        // throws.
        if (!data.has(key)) {
            return new ArrayList<>();
        }
        return getJSONIntegerArray(data.getJSONArray(key));
    }


    public static List<Tuple2<Long, Long>> getJSONLongCoupleArray(JSONObject data, String key) throws JSONException {
        if (!data.has(key)) {
            return new ArrayList<>();
        }
        // Expects an array of arrays whose first two entries are read with getString and parsed
        // with Long.valueOf; an entry that does not parse throws NumberFormatException rather than
        // JSONException, and entries past the second are ignored.
        JSONArray array = data.getJSONArray(key);
        List<Tuple2<Long, Long>> res = new ArrayList<>();

        for (int i = 0; i < array.length(); ++i) {
            JSONArray sub = array.getJSONArray(i);
            res.add(new Tuple2<>(Long.valueOf(sub.getString(0)), Long.valueOf(sub.getString(1))));
        }

        return res;
    }


    public static List<JSONObject> getJSONObjectsArray(JSONObject data, String key) throws JSONException {
        if (!data.has(key)) {
            return new ArrayList<>();
        }

        JSONArray array = data.getJSONArray(key);
        List<JSONObject> res = new ArrayList<>();
        for (int i = 0; i < array.length(); ++i) {
            // Each element must be a JSONObject; getJSONObject throws otherwise and the partial
            // list is discarded.
            res.add(array.getJSONObject(i));
        }

        return res;
    }


    public static Map<String, String> getJSONObjectsMap(JSONObject data, String key) throws JSONException {
        // use tree map to have consistent ordering of elements in the map
        Map<String, String> res = new TreeMap<>();

        if (!data.has(key)) {
            return res;
        }

        // Every member value must be readable through getString, otherwise the JSONException
        // propagates and the partial map is discarded; the TreeMap sorts keys by natural string
        // order.
        JSONObject obj = data.getJSONObject(key);
        Iterator<?> keyIterator = obj.keys();

        while (keyIterator.hasNext()) {
            String entryKey = (String) keyIterator.next();
            String entryValue = obj.getString(entryKey);

            res.put(entryKey, entryValue);
        }

        return res;
    }


    @Nullable
    public static Boolean getJSONOptionalBoolean(JSONObject inputJSON, String key) {
        return getJSONOptionalBoolean(inputJSON, key, null);
    }

    /**
     * Any JSONException from getJSONBoolean, whether the key is missing or the value has the wrong
     * type, becomes def, so a caller cannot tell absence from a bad value; the two-argument
     * overload uses null as def.
     */
    public static Boolean getJSONOptionalBoolean(JSONObject inputJSON, String key, Boolean def) {
        try {
            return getJSONBoolean(inputJSON, key);
        }
        catch (JSONException ignored) {
            return def;
        }
    }


    @Nullable
    public static Integer getJSONOptionalInteger(JSONObject inputJSON, String key) {
        return getJSONOptionalInteger(inputJSON, key, null);
    }

    /**
     * Only JSONException is caught, so a missing key and a value getInt cannot convert both give
     * fallback.
     */
    public static Integer getJSONOptionalInteger(JSONObject inputJSON, String key, Integer fallback) {
        try {
            return inputJSON.getInt(key);
        }
        catch (JSONException ignored) {
            return fallback;
        }
    }


    @Nullable
    public static JSONObject getJSONOptionalJSONObject(JSONObject inputJSON, String key) {
        // Passing null as the fallback lets this overload return null, which is why it is marked
        // Nullable.
        return getJSONOptionalJSONObject(inputJSON, key, null);
    }

    @NonNull
    public static JSONObject getJSONOptionalJSONObject(JSONObject inputJSON, String key, @NonNull JSONObject fallback) {
        try {
            return inputJSON.getJSONObject(key);
        }
        catch (JSONException ignored) {
            return fallback;
        }
    }


    public static Long getJSONOptionalLong(JSONObject inputJSON, String key) {
        return getJSONOptionalLong(inputJSON, key, null);
    }

    /**
     * A missing key or a value getLong cannot convert both yield fallback, null in the
     * two-argument overload.
     */
    public static Long getJSONOptionalLong(JSONObject inputJSON, String key, Long fallback) {
        try {
            return inputJSON.getLong(key);
        }
        catch (JSONException ignored) {
            return fallback;
        }
    }


    @Nullable
    public static String getJSONOptionalString(JSONObject inputJSON, String key) {
        return getJSONOptionalString(inputJSON, key, null);
    }

    public static String getJSONOptionalString(JSONObject inputJSON, String key, String fallback) {
        try {
            return String.valueOf(inputJSON.getString(key));
        }
        catch (JSONException ignored) {
            return fallback;
        }
    }


    public static List<Tuple2<String, Integer>> getJSONStringAndIntegerArray(JSONObject data, String key) throws JSONException {
        if (!data.has(key)) {
            return new ArrayList<>();
        }
        // Each inner array must hold a string at index 0 and an integer at index 1; a short inner
        // array or a wrong type throws JSONException.
        JSONArray array = data.getJSONArray(key);
        List<Tuple2<String, Integer>> res = new ArrayList<>();

        for (int i = 0; i < array.length(); ++i) {
            JSONArray sub = array.getJSONArray(i);
            res.add(new Tuple2<>(sub.getString(0), sub.getInt(1)));
        }

        return res;
    }


    public static List<String> getJSONStringArray(JSONArray data) throws JSONException {
        List<String> res = new ArrayList<>();

        for (int i = 0; i < data.length(); ++i) {
            res.add(data.getString(i));
        }

        return res;
    }


    public static List<String> getJSONStringArray(JSONObject data, String key) throws JSONException {
        if (!data.has(key)) {
            return new ArrayList<>();
        }
        // A missing key gives an empty list; each element of a present array goes through
        // getString.
        return getJSONStringArray(data.getJSONArray(key));
    }


    public static List<Tuple2<String, String>> getJSONStringCoupleArray(JSONObject data, String key) throws JSONException {
        if (!data.has(key)) {
            return new ArrayList<>();
        }
        JSONArray array = data.getJSONArray(key);
        List<Tuple2<String, String>> res = new ArrayList<>();

        for (int i = 0; i < array.length(); ++i) {
            JSONArray sub = array.getJSONArray(i);
            // Each inner array contributes its first two entries as a pair; a shorter inner array
            // throws JSONException.
            res.add(new Tuple2<>(sub.getString(0), sub.getString(1)));
        }

        return res;
    }


    public static Map<String, String> getJSONStringCoupleArrayAsMap(JSONObject data, String key) throws JSONException {
        // Later pairs overwrite earlier ones with the same first element, and keys end up sorted:
        // [["b","1"],["a","2"],["b","3"]] gives {a=2, b=3}.
        Map<String, String> res = new TreeMap<>();

        for (Tuple2<String, String> tuple : getJSONStringCoupleArray(data, key)) {
            res.put(tuple.get1(), tuple.get2());
        }

        return res;
    }


    /**
     * Returns something like "January 2014"
     */
    public static String getMonthAndYearString(GregorianCalendar cal) {
        // Month names come from the default locale's DateFormatSymbols, indexed by the 0-based
        // MONTH field so January is index 0; only the first character is upper-cased, with the
        // default locale.
        String res = new DateFormatSymbols().getMonths()[cal.get(GregorianCalendar.MONTH)]
                + " "
                + cal.get(GregorianCalendar.YEAR);
        // transform first letter to uppercase, some languages have month names starting with a lowercase letter
        return Utils.toUpperCase(res.substring(0, 1)) + res.substring(1, res.length());
    }


    /**
     * Returns something like "January" for a GregorianCalendar.MONTH value
     */
    public static String getMonthName(int month) {
        // month must be a 0-based Calendar.MONTH value; an index outside the names array throws
        // ArrayIndexOutOfBoundsException.
        String res = new DateFormatSymbols().getMonths()[month];
        // transform first letter to uppercase, some languages have month names starting with a lowercase letter
        return Utils.toUpperCase(res.substring(0, 1)) + res.substring(1, res.length());
    }


    /**
     * Returns something like "Jan"
     */
    public static String getShortMonthString(GregorianCalendar cal) {
        // Short names come from the same default-locale symbols, indexed by the calendar's 0-based
        // MONTH field.
        String res = new DateFormatSymbols().getShortMonths()[cal.get(GregorianCalendar.MONTH)];
        // transform first letter to uppercase, some languages have month names starting with a lowercase letter
        return Utils.toUpperCase(res.substring(0, 1)) + res.substring(1, res.length());
    }


    /**
     * "(@StateFragment.java:292) {dialog} DESTROY"
     */
    private static String getStackTraceElementShortString(StackTraceElement stackTraceElement, Integer usedLineNumber, String type, String content) {
        // When usedLineNumber is given it replaces the frame's own line number in the output.
        return new StringBuilder()
                .append("(@")
                .append(stackTraceElement.getFileName())
                .append(":")
                .append((usedLineNumber != null) ? usedLineNumber.intValue() : stackTraceElement.getLineNumber())
                .append(")")
                .append(" ")
                .append("{")
                .append(type)
                .append("}")
                .append(" ")
                .append(content)
                .toString();
    }


    /**
     * Gets the language code of the system locale
     */
    public static String getSystemLangage() {
        try {
            // Any Throwable, including an Error, is logged and answered with the "en" fallback.
            return Locale.getDefault().getLanguage();
        }
        catch (Throwable e) {
            e.printStackTrace();
            // english is a sure bet
            return "en";
        }
    }


    /**
     * The time zone the app shows dates in: the device's
     */
    public static TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }


    public static TimeZone getUTCTimeZone() {
        // The zone ID "UTC" is resolved through TimeZone.getTimeZone on each call.
        return TimeZone.getTimeZone("UTC");
    }


    @Nullable
    public static byte[] getUTF8StringBytes(@Nullable String input) {
        if (input == null) {
            return null;
        }
        try {
            // Every Java platform is required to support UTF-8, so the catch branch is not
            // expected to run; a null input returns null before encoding.
            return input.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Gets a youtube video preview image
     */
    public static String getYoutubeVideoImageUrl(String videoID) {
        return "http://img.youtube.com/vi/" + videoID.replaceAll("http.*=", "") + "/0.jpg";
    }


    public static boolean isDoubleLenientEqual(double one, double two, int _floatingDigits) {

        if (_floatingDigits < 0) {
            throw new RuntimeException("isDoubleLenientEqual - _floatingDigits cannot be negative");
        }

        // Both values are scaled by 10 to the given power and rounded to the nearest long before
        // comparing: with 2 digits, 1.234 and 1.2349 both become 123 and are equal, while with 3
        // digits they become 1234 and 1235 and differ. Close values on either side of a rounding
        // boundary, such as 1.004 and 1.006 at 2 digits, also differ.
        double ten = Math.pow(10d, _floatingDigits);

        return Math.round(one * ten) == Math.round(two * ten);
    }


    /**
     * Checks whether two lists contain equal objects in order.
     */
    public static boolean isListsEqual(@Nullable List<?> one, @Nullable List<?> two) {
        if (one == two) {
            return true;
        }
        if (one == null || two == null) {
            return false;
        }

        if (one.size() != two.size()) {
            return false;
        }

        // Elements are compared pairwise by index through isObjectsEqual, so nulls at the same
        // position match.
        for (int i = 0; i < one.size(); ++i) {
            if (!isObjectsEqual(one.get(i), two.get(i))) {
                return false;
            }
        }

        return true;
    }


    /**
     * Null safe equality check
     */
    public static boolean isObjectsEqual(@Nullable Object one, @Nullable Object two) {
        // equals is only called when both arguments are non-null, so equals implementations never
        // receive null from here.
        return one == two ||
                ((one != null) && (two != null) && one.equals(two));
    }


    public static boolean isStringNullOrEmpty(String input) {
        return input == null || "".equals(input);
    }


    public static boolean isTrimmedStringNullOrEmpty(@Nullable String input) {
        // trim removes leading and trailing characters up to U+0020, so "  \t " counts as empty.
        return input == null || isStringNullOrEmpty(input.trim());
    }


    public static boolean isUSMonthFormat(@NonNull Locale locale) {

        // 13 cannot be a month number, so January 13 tells month-first from day-first short
        // formats: a month-first format writes 1/13 followed by the year and matches, while a
        // day-first one writes 13/01 or 13/1 and does not. Formats with another separator or
        // zero-padded months also return false.
        GregorianCalendar now = new GregorianCalendar();
        now.clear();
        now.set(Calendar.YEAR, 1970);
        now.set(Calendar.MONTH, 0); // January
        now.set(Calendar.DAY_OF_MONTH, 13); // 13th

        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, locale);

        String s = format.format(new Date(now.getTimeInMillis()));

        return s.contains("1/13");
    }


    public static boolean isUsingMetricSystem(Locale l) {
        // Only the country code is checked: US, Liberia and Myanmar return false, and every other
        // code, including an empty one, returns true.
        String country = l.getCountry();
        return !Locale.US.getCountry().equals(country) &&
                !"LR".equals(country) && // liberia
                !"MM".equals(country); // myanmar
    }


    /**
     * Determines whether input is a valid email, that is longer than 2 characters and match a specific regex.
     */
    public static boolean isValidEmailString(String input) {
        return input != null && input.length() > 2 && input.matches(".+@.+\\..+");
    }


    public static int kelvinToCelsius(int k) {
        // Uses 273 rather than 273.15, with integer arithmetic: 300 K gives 27 °C.
        return k - 273;
    }


    public static int kelvinToFahrenheit(int k) {
        // Goes through the integer Celsius value, then the cast truncates: 300 K gives 27 °C, 1.8
        // × 27 + 32 = 80.6, so 80 °F.
        return (int) (1.8 * kelvinToCelsius(k) + 32);
    }


    public static long millisToSeconds(long timeMillis) {
        // Integer division truncates toward zero: 1999 ms gives 1 s.
        return timeMillis / 1000L;
    }


    public static String normalizeString(@Nullable String input) {
        if (input == null) {
            return null;
        }
        // Lower-cases with the default locale, then NFD splits accented letters into a base letter
        // plus combining marks, which the pattern removes: "Été" becomes "été", then "ete".
        // Letters with no decomposition, such as "ø", stay as they are.
        input = toLowerCase(input);
        input = Normalizer.normalize(input, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(input).replaceAll("");
    }


    /**
     * Drops the milliseconds of a time, keeping whole seconds
     */
    public static long normalizeTimeMillis(long timeMillis) {
        // Subtracts the remainder modulo 1000, truncating toward zero: 12345 becomes 12000, and
        // -1500 becomes -1000 because Java's remainder keeps the sign of the dividend.
        return timeMillis - timeMillis % 1000L;
    }


    /**
     * Returns a string representation of the number, left padded with zeros up to the length "min".
     *
     * @param num The number to convert to a string
     * @param min the minimum wanted length
     */
    public static String numberToString(int num, int min) {
        // Zeros are prepended one at a time until the length reaches min: (7, 3) gives "007",
        // while (1234, 3) stays "1234".
        String output = Integer.toString(num);
        while (output.length() < min) {
            output = "0" + output;
        }
        return output;
    }


    /**
     * Null Safe HashCode algorithm
     */
    public static int objHashCode(Object e) {
        if (e == null) {
            return 0;
        }
        return e.hashCode();
    }


    @NonNull
    public static <T> String objectCollectionToString(Collection<T> objectCollection) {
        return objectCollectionToStringWithSeparator(objectCollection, ",");
    }

    public static <T> String objectCollectionToString(T[] objectArray) {
        List<T> list = new ArrayList<>();
        // The array is copied into a list and joined with commas through the collection overload.
        Collections.addAll(list, objectArray);
        return objectCollectionToString(list);
    }

    @NonNull
    public static <T> String objectCollectionToStringWithSeparator(Collection<T> objectCollection, String separator) {
        StringBuilder res = new StringBuilder();

        // Null or empty returns ""; otherwise elements are joined with the separator and no
        // separator at either end: [1, 2, 3] with "," gives "1,2,3".
        if (objectCollection == null || objectCollection.isEmpty()) {
            return "";
        }

        Iterator<T> iterator = objectCollection.iterator();

        if (!iterator.hasNext()) {
            return "";
        }

        res.append(iterator.next());

        while (iterator.hasNext()) {
            T nextElement = iterator.next();
            res.append(separator)
                    .append(nextElement.toString());
        }

        return res.toString();
    }


    @Nullable
    private static InputStream openUrlAsStream(@Nullable String _url) throws IOException {

        // A null or empty URL returns null without opening a connection.
        if (isStringNullOrEmpty(_url)) {
            return null;
        }

        String url = _url;
        HttpURLConnection con;
        boolean needRedirect;

        // we loop until we are not using a redirect anymore (response 301 or 302)
        // (a shortened URL may need multiple redirects until it ends up at the real content)
        do {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setInstanceFollowRedirects(true);

            needRedirect = false;

            switch (con.getResponseCode()) {
                case HttpURLConnection.HTTP_MOVED_PERM: // Moved
                case HttpURLConnection.HTTP_MOVED_TEMP: { // Found, but temporarily moved
                    needRedirect = true;

                    String location = con.getHeaderField("Location");

                    URL base = new URL(url);

                    url = new URL(base, location)
                            .toExternalForm();

                    break;
                }
            }
        } while (needRedirect);

        return (InputStream) con.getContent();
    }


    /**
     * Returns null when the input is not a number
     */
    @Nullable
    public static Long parseLong(@Nullable String input) {
        if (input == null) {
            return null;
        }
        try {
            // Surrounding whitespace is trimmed first: " 42 " gives 42, while "4.2" or "" give
            // null.
            return Long.parseLong(input.trim());
        }
        catch (NumberFormatException e) {
            return null;
        }
    }


    /**
     * Converts a Properties object to a String object
     */
    public static String propertiesToString(Properties properties) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Properties.store writes a comment line and a timestamp comment before the entries
            // and escapes characters outside Latin-1; the bytes are then decoded with the platform
            // default charset.
            properties.store(outputStream, "");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return new String(outputStream.toByteArray());
    }


    /**
     * Does not follow redirect (if any)
     */
    private static String getRedirectedURLOnce(String _input) {

        String input = _input;

        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(input).openConnection();
            // Automatic following is turned off so the 3xx response itself is seen and its
            // Location header can be read; a response without that header gives null, any failure
            // also gives null, and the connection is always disconnected.
            con.setInstanceFollowRedirects(false); // make sure automatic redirection is not happening
            // to avoid that there is an exception thrown when redirection fail (but we may still get what we want from that!)

            con.connect();

            // Calling getResponseCode makes sure the response headers have arrived before Location
            // is read; the status value itself is not used.
            con.getResponseCode();
            input = con.getHeaderField("Location");
        }
        catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return input;
    }


    public static void sleep(long ms) {
        try {
            // An interrupt ends the sleep early and is only logged, so the call can return before
            // ms has elapsed.
            Thread.sleep(ms);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public static String streamContentToString(InputStream source) throws IOException {
        StringBuilder res = new StringBuilder();

        // InputStreamReader decodes with the platform default charset.
        BufferedReader in = new BufferedReader(
                new InputStreamReader(source)
        );

        try {
            String curLine = in.readLine();

            // readLine strips line terminators and a newline is written only between lines, so
            // "a\r\nb\n" comes back as "a\nb": no trailing newline, and every terminator becomes
            // \n.
            while (curLine != null) {
                res.append(curLine);

                curLine = in.readLine();
                if (curLine != null) {
                    res.append("\n");
                }
            }
        }
        finally {
            // Closing the reader also closes the source stream, even when reading throws.
            in.close();
        }

        return res.toString();
    }


    /**
     * Cannot return null
     */
    @NonNull
    public static List<Integer> stringToIntegersList(String input) {
        List<Integer> res = new ArrayList<>();

        if (input == null || "".equals(input)) {
            return res;
        }

        try {
            // Parsing stops at the first element Integer.valueOf rejects, keeping the values
            // before it: "1,2,x,4" gives [1, 2]. Elements are not trimmed, so "1, 2" gives [1].
            String[] ids = input.split(",");
            for (String id : ids) {
                res.add(Integer.valueOf(id));
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
            // on error, we return the values parsed so far
        }

        return res;
    }


    public static List<Long> stringToLongsList(String input) {
        List<Long> res = new ArrayList<>();

        if (input == null || "".equals(input)) {
            return res;
        }

        try {
            // Same partial-result rule as stringToIntegersList: "5,,6" gives [5] because the empty
            // element fails to parse.
            String[] ids = input.split(",");
            for (String id : ids) {
                res.add(Long.valueOf(id));
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
            // on error, we return the values parsed so far
        }

        return res;
    }


    public static String stringToMD5(String pass) {
        if (pass == null) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The MD5 digest is 16 bytes, so the output is 32 lowercase hex characters; masking
            // with 0xff maps each signed byte to 0–255 so %02x writes exactly two digits. Null
            // input, a missing algorithm or charset all return "".
            byte[] digest = md5.digest(pass.getBytes("UTF-8"));

            StringBuilder output = new StringBuilder(digest.length * 2);
            for (byte digestByte : digest) {
                output.append(String.format("%02x", digestByte & 0xff));
            }

            return output.toString();
        }
        catch (NoSuchAlgorithmException ignored) {
            return "";
        }
        catch (UnsupportedEncodingException ignored) {
            return "";
        }
    }

    public static String stringToMaxLengthString(String input, int maxLength) {
        if (input == null) {
            return null;
        }

        // Keeps the first maxLength characters: ("abcdef", 3) gives "abc"; null stays null.
        if (input.length() > maxLength) {
            return input.substring(0, maxLength);
        }

        return input;
    }


    /**
     * Same, where a null max length means no limit
     */
    public static String stringToMaxLengthString(String input, @Nullable Integer maxLength) {
        if (maxLength == null) {
            return input;
        }
        return stringToMaxLengthString(input, maxLength.intValue());
    }


    /**
     * Cannot return null
     */
    public static List<String> stringToStringList(String input) {
        List<String> res = new ArrayList<>();

        if (input == null || "".equals(input)) {
            return res;
        }

        try {
            String[] ids = input.split(",");
            // split drops trailing empty strings but keeps inner ones, with no trimming: "a,,b,"
            // gives ["a", "", "b"].
            Collections.addAll(res, ids);
        }
        catch (Throwable e) {
            e.printStackTrace();
            // on error, we just return an empty list
        }

        return res;
    }


    public static GregorianCalendar timeMillisToExactYear(long timeMillis) {

        // year of the given time
        GregorianCalendar timeCal = new GregorianCalendar();
        timeCal.setTimeInMillis(timeMillis);
        int year = timeCal.get(GregorianCalendar.YEAR);

        // construct new
        GregorianCalendar cal = new GregorianCalendar();
        // After clear only the year is set, so the calendar lands on local midnight of January 1
        // of that year: any time during a year maps to the start of that year.
        cal.clear();
        cal.set(GregorianCalendar.YEAR, year);

        return cal;
    }


    public static GregorianCalendar timeMillisToExactYearMonthDay(long timeMillis) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(timeMillis);
        int year = cal.get(GregorianCalendar.YEAR);
        int month = cal.get(GregorianCalendar.MONTH);
        int day = cal.get(GregorianCalendar.DAY_OF_MONTH);
        // Same clearing approach as getDayStartMillis, returning local midnight of the date as a
        // calendar rather than as millis.
        cal.clear();
        cal.set(GregorianCalendar.YEAR, year);
        cal.set(GregorianCalendar.MONTH, month);
        cal.set(GregorianCalendar.DAY_OF_MONTH, day);
        return cal;
    }


    public static GregorianCalendar timeMillisToGregorianCalendar(long timeMillis) {
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTimeInMillis(timeMillis);
        return gregorianCalendar;
    }


    /**
     * Returns the number of seconds from midnight of the day, ignoring the seconds of the current minute
     */
    public static long timeMillisToSecondsFromDayStart(long timeMillis) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(timeMillis);
        // Seconds and milliseconds are ignored: 14:35:50 gives 14 × 3600 + 35 × 60 = 52500. The
        // fields are local wall-clock time, so on a daylight-saving change this is not elapsed
        // time since midnight.
        return cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60;
    }


    public static int[] toIntArray(@NonNull List<Integer> input) {
        int[] res = new int[input.size()];
        for (int i = 0; i < res.length; i++) {
            // Each Integer is unboxed here, so a null element throws NullPointerException.
            res[i] = input.get(i);
        }
        return res;
    }


    public static String toLowerCase(String input) {
        // Uses the device's default locale, so results vary by locale; Turkish, for example, maps
        // "I" to a dotless i.
        return input.toLowerCase(Locale.getDefault());
    }

    public static String toUpperCase(String input) {
        return input.toUpperCase(Locale.getDefault());
    }


    public static byte[] urlContentToByteArray(String url) {

        ByteArrayOutputStream bos = null;
        InputStream inputStream = null;

        try {
            // The whole response is read into memory in 2048-byte chunks; any exception, including
            // a malformed URL or a failed read, returns null, and the input stream is closed in
            // every case.
            bos = new ByteArrayOutputStream();
            inputStream = (InputStream) new URL(url).getContent();

            byte[] buf = new byte[2048];
            int bytesRead;
            while ((bytesRead = inputStream.read(buf)) != -1) {
                bos.write(buf, 0, bytesRead);
            }

            return bos.toByteArray();

        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    public static File urlContentToFile(String _url, String filePath) {

        File saveFile = new File(filePath);
        // hasFailed stays true until the copy completes, and fileCreated records whether this call
        // made the file, so cleanup only deletes a file created here.
        boolean hasFailed = true;
        boolean fileCreated = false;

        InputStream inputStream = null;
        FileOutputStream saveStream = null;

        try {

            inputStream = openUrlAsStream(_url);
            if (inputStream == null) {
                return null;
            }

            // createNewFile returns false when the file already exists; that case throws and is
            // caught below, and the existing file is kept because fileCreated is still false.
            if (!saveFile.createNewFile()) {
                throw new RuntimeException("Could not create file: " + saveFile.getAbsolutePath());
            }
            fileCreated = true;
            saveStream = new FileOutputStream(saveFile);

            byte[] buf = new byte[2048];
            int bytesRead;
            while ((bytesRead = inputStream.read(buf)) != -1) {
                saveStream.write(buf, 0, bytesRead);
            }

            hasFailed = false;
            // Returning from inside try still runs finally, so both streams are closed before the
            // caller receives the file.
            return saveFile;

        }
        catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            if (saveStream != null) {
                try {
                    saveStream.close();
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        // Reached only after a caught failure; the partly written file is removed and a failed
        // delete is only logged. A null or empty URL returned null earlier without creating
        // anything.
        if (hasFailed) {
            try {
                if (fileCreated && !saveFile.delete()) {
                    throw new RuntimeException("Could not delete file: " + saveFile.getAbsolutePath());
                }
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }

        return null;
    }


    public static void waitOnObject(Object lock) {
        try {
            // The caller must hold lock's monitor, as Object.wait requires, or an
            // IllegalMonitorStateException propagates; an interrupt returns early and is only
            // logged, so a return does not prove the awaited condition changed.
            lock.wait();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public static void waitOnObject(Object lock, long timeout) {
        try {
            // timeout is in milliseconds, and Object.wait treats 0 as waiting without limit.
            lock.wait(timeout);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public static void writeBytesToFile(String filePath, byte[] fileContent) throws IOException {
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates an existing file; the stream is closed even when write
            // throws, and the IOException then propagates.
            out = new FileOutputStream(new File(filePath));
            out.write(fileContent);
        }
        finally {
            if (out != null) {
                out.close();
            }
        }
    }


    /**
     * A faster version of normalize string that used cached results
     */
    public static class StringCachedNormalizer {

        /**
         * Maps each raw input to its normalized form; entries are never removed, so memory grows
         * with the number of distinct strings seen over the instance's life, and the HashMap is
         * unsynchronized.
         */
        private final Map<String, String> cache;

        public StringCachedNormalizer() {
            this.cache = new HashMap<>();
        }

        /**
         * Same than in class Utils except it using cache
         */
        public String normalizeString(@Nullable String s) {
            if (s == null) {
                return null;
            }
            // Null and empty strings bypass the cache. Utils.normalizeString never returns null
            // for non-null input, so a null from get always means the string has not been cached
            // yet.
            if ("".equals(s)) {
                return "";
            }

            String res = this.cache.get(s);
            if (res == null) {
                res = Utils.normalizeString(s);
                this.cache.put(s, res);
            }

            return res;

        }

    }

}
