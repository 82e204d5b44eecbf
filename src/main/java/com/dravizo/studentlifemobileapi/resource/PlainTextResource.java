package com.dravizo.studentlifemobileapi.resource;

/**
 * The raw text of a response body, for requests whose answer is not a json resource
 */
public class PlainTextResource extends AbstractResource {

	public final String text;

	public PlainTextResource(String text) {
		this.text = text;
	}
}
