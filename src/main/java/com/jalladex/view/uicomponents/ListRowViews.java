/*
 * Builds list rows through ListCellViews in the controller's activity. create returns the whole
 * holder, and createView returns only its root view. createUserRowView fills a ListCell for one
 * user and passes it through createView. convertView and parent are handed straight to
 * ListCellViews.createCell.
 */
package com.jalladex.view.uicomponents;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.User;
import com.jalladex.androidutils.view.uicomponents.listview.ListCell;
import com.jalladex.androidutils.view.uicomponents.listview.ListCellViews;

import app.action.MainController;
import com.dravizo.androidutils.AndroidImageLoaderUtils;

/**
 * List rows of the program's pages (ListCellViews rows created in the main activity)
 */
public final class ListRowViews {

	/**
	 * Private constructor: the class is used only through its static methods.
	 */
	private ListRowViews() {
	}

	@NonNull
	public static ListCellViews.Holder create(@NonNull MainController controller, @Nullable View convertView, @Nullable ViewGroup parent, @NonNull ListCell cell) {
		return ListCellViews.createCell(controller.getActivity(), convertView, parent, cell);
	}

	@NonNull
	public static View createView(@NonNull MainController controller, @Nullable View convertView, @Nullable ViewGroup parent, @NonNull ListCell cell) {
		return create(controller, convertView, parent, cell).root;
	}

	/**
	 * Row of a user: avatar, user name, and the member position of special members
	 */
	@NonNull
	public static View createUserRowView(@NonNull MainController controller, @Nullable View convertView, @Nullable ViewGroup parent, @NonNull User user) {
		// A big round row with a 32-size icon loaded from the avatar thumbnail URL. The
		// description stays null unless the user is a special member, so ordinary users show only
		// their name.
		return createView(controller, convertView, parent, new ListCell()
				.setRowType(ListCellViews.RowType.BIG_ROW_ROUND)
				.setIconSize(32)
				.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(user.avatar_thumb_url))
				.setTitle(user.username)
				.setDescription(user.isSpecialMember() ? user.member_position : null));
	}
}
