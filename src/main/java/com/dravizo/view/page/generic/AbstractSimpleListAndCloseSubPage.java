package com.dravizo.view.page.generic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.List;

/**
 * A sub page showing one list of items, with a close button
 *
 * @param <T> the type of the list items
 */
public abstract class AbstractSimpleListAndCloseSubPage<T> extends AbstractSubPage {

	private OLLArrayAdapter<T> mainListViewAdapter;

	protected AbstractSimpleListAndCloseSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@NonNull
	protected abstract OLLArrayAdapter<T> createMainListViewAdapter();

	/**
	 * @return true if the list rows are separated by a divider
	 */
	protected boolean hasListDivider() {
		return true;
	}

	/**
	 * Called when a list item is clicked; does nothing by default
	 */
	protected void handleListItemClicked(@SuppressWarnings("unused") @Nullable T item) {
		//default: nothing
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_simple_list_and_close;
	}

	@Override
	protected void initComponents(View rootView) {
		final ListView listView = (ListView) rootView.findViewById(R.id.subpage_simple_list_and_close_listview);
		if (!this.hasListDivider()) {
			listView.setDivider(null);
			listView.setDividerHeight(0);
		}
		this.mainListViewAdapter = this.createMainListViewAdapter();
		listView.setAdapter(this.mainListViewAdapter);
		listView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			@SuppressWarnings("unchecked")
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, @NonNull OLLAUIActionListenerCallback callback) {
				handleListItemClicked((T) listView.getItemAtPosition(position));
				callback.onUIActionCompleted();
			}
		});
	}

	/**
	 * Replaces the content of the list
	 */
	protected void setListAdapterContent(@NonNull final List<T> content) {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AbstractSimpleListAndCloseSubPage.this.mainListViewAdapter.clear();
				AbstractSimpleListAndCloseSubPage.this.mainListViewAdapter.addAll(content);
			}
		});
	}
}
