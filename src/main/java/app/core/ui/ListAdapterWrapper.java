package app.core.ui;

import android.widget.ListAdapter;

import androidx.annotation.NonNull;

import com.dravizo.androidutils.InvertedListAdapter;

/**
 * J's name for the list wrapper of the chat and comment lists: their adapters hold the newest item first (the first
 * page the server sends), and the list shows the wrapped adapter's items in reverse order, the newest last (see
 * InvertedListAdapter, which the older generation's chat and comment pages use).
 */
public class ListAdapterWrapper extends InvertedListAdapter {

    public ListAdapterWrapper(@NonNull ListAdapter adapter) {
        super(adapter);
    }
}
