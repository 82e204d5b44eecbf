/*
 * Three-value tuple whose constructor, getters and setters each only pass through to Tuple3,
 * adding @NonNull markings so callers and lint tools treat all three slots as non-null.
 */
package com.dravizo.utils.tuple;

import android.support.annotation.NonNull;

public class Tuple3NN<T1, T2, T3> extends Tuple3<T1, T2, T3> {

	/**
	 * Nothing here checks for null at runtime; the annotations are hints only.
	 */
	public Tuple3NN(@NonNull T1 value1, @NonNull T2 value2, @NonNull T3 value3) {
		
		super(value1, value2, value3);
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
	@NonNull
	public T3 get3() {
		
		return super.get3();
	}

	@Override
	public void set1(@NonNull T1 value1) {
		
		super.set1(value1);
	}

	@Override
	public void set2(@NonNull T2 value2) {
		
		super.set2(value2);
	}

	@Override
	public void set3(@NonNull T3 value3) {
		
		super.set3(value3);
	}
}
