package com.dravizo.androidutils;

import android.database.Cursor;

import java.util.Collection;

import org.json.JSONException;

/**
 * Turns the rows of a cursor into objects of type T. The cursor is owned by this object and is
 * closed after a single read, so each instance can be used only once.
 */
public abstract class DBCursorIterator<T> {

    /** The cursor on a table that will be iterated */
    private final Cursor cursor;


    /**
     * Constructor
     * @param cursor the cursor on a table that will be iterated
     */
    public DBCursorIterator(final Cursor cursor) {
        this.cursor = cursor;
    }


    /**
     * <pre>
     *
     * Converts the values of the cursor to an object of type T, using the getItem method
     *
     * </pre>
     *
     * @param list to add the generated value to
     */
    private void addCursorValueToList(final Collection<T> list) {
        try {

            final T itemToAdd = this.getItem(this.cursor);
            // Null items are skipped, and a row whose getItem throws is logged and skipped without
            // stopping the iteration.
            if (itemToAdd != null) {
                list.add(itemToAdd);
            }
        } catch (final Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * <pre>
     * Returns an object associated with the first input cursor result,
     * or null if no result is found or if this method fails.
     *
     * The object to get from the cursor in the table will be created using the getItem method.
     *
     * After reading the result, the cursor is automatically closed.
     *
     * </pre>
     *
     * @return object associated with the first input cursor result
     */
    public final T getFirstResult() {
        if (this.cursor == null) {
            return null;
        }

        // An empty cursor is closed here because the finally below is never reached on this path.
        if (this.cursor.getCount() == 0) {


            //close the cursor
            try {
                this.cursor.close();
            } catch (final Throwable t) {
                t.printStackTrace();
            }

            return null;
        }

        this.cursor.moveToFirst();

        try {
            // The finally closes the cursor even when the value is returned, so getItem must not
            // keep a reference to the cursor.
            return this.getItem(this.cursor);
        } catch (final Throwable e) {
            e.printStackTrace();
        } finally {

            //close the cursor
            try {
                this.cursor.close();
            } catch (final Throwable e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    /**
     * <pre>
     * Instantiates an object of type T using a cursor on a table.
     * This method is used in getFirstResult and getResultsList implementations.
     *
     * </pre>
     *
     * @param c is the cursor on a table, associated with the getFirstResult or getResultsList input cursor
     * @return an object of type T associated with the input cursor
     * @throws JSONException
     */
    protected abstract T getItem(Cursor c) throws JSONException;


    /**
     * <pre>
     * Fills the input list with the iterable collection of cursor results of type T.
     *
     * The objects of type T wil be created using the getItem method.
     *
     * After reading all results, the cursor is automatically closed.
     *
     * If the list was empty, it will contain all results read and created from the cursor. If the list was not empty, the results read from the cursor will be appended.
     *
     * </pre>
     *
     * @param list will be filled with all objects of type T from the cursor
     */
    public final void getResultsList(final Collection<T> list) {
        // A null cursor leaves the list untouched; existing entries are always kept, since results
        // are only appended.
        if (this.cursor == null) {
            return;
        }

        if (this.cursor.getCount() == 0) {

            //close the cursor
            try {
                this.cursor.close();
            } catch (final Throwable e) {
                e.printStackTrace();
            }

            return;
        }

        this.cursor.moveToFirst();

        // do-while because moveToFirst already points at the first row; a while loop over
        // moveToNext would skip it.
        do {
            this.addCursorValueToList(list);
        } while (this.cursor.moveToNext());

        //close the cursor
        try {
            this.cursor.close();
        } catch (final Throwable e) {
            e.printStackTrace();
        }
    }


}
