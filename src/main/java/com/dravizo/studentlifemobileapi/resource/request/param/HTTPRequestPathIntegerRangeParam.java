package com.dravizo.studentlifemobileapi.resource.request.param;

import com.dravizo.utils.tuple.Tuple2NN;

/**
 * A range of a list in the path: "/resource/start-end"
 */
public class HTTPRequestPathIntegerRangeParam extends AbstractHTTPRequestPathParam<Tuple2NN<Integer, Integer>> {

	@Override
	protected String valueToString(Tuple2NN<Integer, Integer> value) {
		return value.get1() + "-" + value.get2();
	}
}
