/*
 * An immutable quadruplet whose four values are final and annotated non-null. The annotations only
 * guide static checks, because the constructor stores its arguments without testing them. No
 * equals or hashCode is defined.
 */
package com.dravizo.utils.tuple;

import android.support.annotation.NonNull;

/**
 * A quadruplet of non-null values.
 */
public class Tuple4NN<T1, T2, T3, T4> {

	@NonNull
	private final T1 value1;
	@NonNull
	private final T2 value2;
	@NonNull
	private final T3 value3;
	@NonNull
	private final T4 value4;

	public Tuple4NN(@NonNull T1 value1, @NonNull T2 value2, @NonNull T3 value3, @NonNull T4 value4) {
		this.value1 = value1;
		this.value2 = value2;
		this.value3 = value3;
		this.value4 = value4;
	}

	@NonNull
	public T1 get1() {
		return this.value1;
	}

	@NonNull
	public T2 get2() {
		return this.value2;
	}

	@NonNull
	public T3 get3() {
		return this.value3;
	}

	@NonNull
	public T4 get4() {
		return this.value4;
	}
}
