package com.dravizo.utils.tuple;

import android.support.annotation.NonNull;

/**
 * A Tuple2 whose two values are marked non-null in the constructor, getters and setters.
 */
public class Tuple2NN<T1, T2> extends Tuple2<T1, T2> {

	public Tuple2NN(@NonNull T1 value1, @NonNull T2 value2) {

		super(value1, value2);
	}

	@Override
	@NonNull
	public T1 get1() {

		return super.get1();
	}

	@Override
	@NonNull
	public T2 get2() {

		return super.get2();
	}

	@Override
	public void set1(@NonNull T1 value1) {

		super.set1(value1);
	}

	@Override
	public void set2(@NonNull T2 value2) {

		super.set2(value2);
	}
}
