package com.dravizo.studentlifemobileapi.resource;

/**
 * What campus events and user events have in common, to be listed together
 */
public interface EventInterface {

	public int getId();

	public String getTitle();

	public String getDescription();

	/**
	 * @return the start time, epoch seconds
	 */
	public long getStart();

	public String getThumbImageUrl();

	public boolean isAllDay();
}
