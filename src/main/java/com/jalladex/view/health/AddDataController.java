package com.jalladex.view.health;

/**
 * Adding data loaded from the server.
 */
public final class AddDataController {

	/**
	 * How the request that loaded the data ended: its HTTP response code.
	 */
	public static final class AddDataResult {
		public final int responseCode;

		public AddDataResult(int responseCode) {
			this.responseCode = responseCode;
		}
	}
}
