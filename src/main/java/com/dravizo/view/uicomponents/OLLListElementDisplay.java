package com.dravizo.view.uicomponents;

import android.view.View;
import android.view.ViewGroup;

import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.RowLayout;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SLEDParams;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SimpleListElementViewHolder;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.EventInterface;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.RETimeFormatter.REDate;
import com.dravizo.utils.Utils;

public class OLLListElementDisplay {
	
	/**
	 * If convertView is non-null, this method tries to use it.
	 * <br>
	 * Otherwise, it creates a new view.
	 * 
	 * @param _controller the controller
	 * @param convertView a view possibly to recycle
	 * @param parent the parent view group
	 * @param _evt the mobile api event
	 * @return the view to be used, which might just be convertView
	 */
	public static View getViewForEvent(OLLController _controller, View convertView, ViewGroup parent, EventInterface _evt) {
		// getStart is in epoch seconds, so it is scaled to milliseconds here; for example, 1500
		// becomes 1500000.
		long startEpochMillis = 1000L * _evt.getStart();
		
		return SimpleListElementDisplay.getViewForListAdapter(
				_controller.getMainActivity(),
				convertView,
				parent,
				new SLEDParams.Builder()
					.setIcon(new OLLLoadableImage(_evt.getThumbImageUrl()))
					.setTitle(_evt.getTitle())
					.setShortDescription(RETimeFormatter.dateTimeToString(_controller.getMainActivity(), REDate.fromEpochMillis(startEpochMillis)))
					.setLongDescription(_evt.getDescription())
		);
	}
	
	/**
	 * Calls SimpleListElementDisplay.getViewForListAdapter(Context, View, ViewGroup, SLEDParams.Builder)
	 * @param _controller the controller
	 * @param convertView a view possibly to recycle
	 * @param parent the parent view group
	 * @param _builder the list element display params builder
	 * @return the view to be used, which might just be convertView
	 */
	public static View getViewForListAdapter(OLLController _controller, View convertView, ViewGroup parent, SLEDParams.Builder _builder) {
		return SimpleListElementDisplay.getViewForListAdapter(
				_controller.getMainActivity(),
				convertView,
				parent,
				_builder
		);
	}
	
	/**
	 * @param _controller the controller
	 * @param convertView a view possibly to recycle
	 * @param parent the parent view group
	 * @param _user the simple user
	 * @return the view to be used, which might just be convertView
	 */
	public static View getViewForUser(OLLController _controller, View convertView, ViewGroup parent, SimpleUser _user) {
		// A SimpleUser row never has a description line.
		String description = null;
		return getViewForUser(_controller, convertView, parent, _user.avatar_thumb_url, _user.username, description);
	}
	
	/**
	 * @param _controller the controller
	 * @param convertView a view possibly to recycle
	 * @param parent the parent view group
	 * @param _user the user
	 * @return the view to be used, which might just be convertView
	 */
	public static View getViewForUser(OLLController _controller, View convertView, ViewGroup parent, User _user) {
		String description = null;
		// The member position is shown only for special members with a non-empty position.
		// Otherwise the row shows just the username.
		if(_user.isSpecialMember() && !Utils.isStringNullOrEmpty(_user.member_position)) {
			description = _user.member_position;
		}
		return getViewForUser(_controller, convertView, parent, _user.avatar_thumb_url, _user.username, description);
	}
	
	/**
	 * @param _controller the controller
	 * @param convertView a view possibly to recycle
	 * @param parent the parent view group
	 * @param _iconUrl the image url to use
	 * @param _username the username to display
	 * @param _description the description to display
	 * @return the view to be used, which might just be convertView
	 */
	private static View getViewForUser(OLLController _controller, View convertView, ViewGroup parent, String _iconUrl, String _username, String _description) {
		return SimpleListElementDisplay.getViewForListAdapter(
				_controller.getMainActivity(),
				convertView,
				parent,
				new SLEDParams.Builder()
					.setLayout(RowLayout.BIG_ROW_ROUND)
					.setIconSizeDip(32)
					.setIconBackgroundOutline(false)
					.setIcon(new OLLLoadableImage(_iconUrl))
					.setTitle(_username)
					.setLongDescription(_description)
		);
	}
	

	/**
	 * Calls SimpleListElementDisplay.getViewHolderForListAdapter(Context, View, ViewGroup, SLEDParams.Builder)
	 * @param _controller the controller
	 * @param convertView a view possibly to recycle
	 * @param parent the parent view group
	 * @param _builder the list element display params builder
	 * @return the view holder to be used, which might just be assigned to convertView using setTag. otherwise, it will be an existing viewholder that was set through a call to setTag
	 */
	public static SimpleListElementViewHolder getViewHolderForListAdapter(OLLController _controller, View convertView, ViewGroup parent, SLEDParams.Builder _builder) {
		return SimpleListElementDisplay.getViewHolderForListAdapter(
				_controller.getMainActivity(),
				convertView,
				parent,
				_builder
		);
	}
}
