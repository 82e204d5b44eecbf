package com.dravizo.studentlifemobileapi.resource.request.edit.post.callback;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

/**
 * Callback for POST requests that adds progress reporting to the base request callback; the
 * default progress hook does nothing.
 */
public class PostRequestCallBack<R extends AbstractResource> extends AbstractRequestCallBack<R> {

	
	/**
	 * This method calls the {@link PostRequestCallBack#requestProgress(int)} methods of the given callbacks
	 * @param percent the progress value passed to each callback
	 * @param callbacks the callbacks to notify, can be null
	 */
	public static <R extends AbstractResource> void callRequestProgressOnCallbacks(int percent, PostRequestCallBack<R>...callbacks){
		// A null varargs array means no callbacks were given, so nothing is notified.
		if(callbacks != null){
			// Callbacks are notified in the order they were passed, each with the same percent
			// value.
			for(PostRequestCallBack<R> callback : callbacks){
				if(callback != null){
					callback.requestProgress(percent);
				}
			}
		}
	}
	
	
	
	
	/**
	 * This method is called if there is any progress on the request
	 * @param percent the progress of the request
	 */
	protected void requestProgress(int percent){
		
	}
	
}
