/*
 * A mutable triplet with getters and setters. Unlike Tuple2, it overrides neither equals nor
 * hashCode, so two triplets holding the same values are equal only when they are the same object.
 */
package com.dravizo.utils.tuple;

/**
 * A triplet of values.
 */
public class Tuple3<T1, T2, T3> {

	private T1 value1;
	private T2 value2;
	private T3 value3;

	public Tuple3(T1 value1, T2 value2, T3 value3) {
		this.value1 = value1;
		this.value2 = value2;
		this.value3 = value3;
	}

	public T1 get1() {
		return this.value1;
	}

	public T2 get2() {
		return this.value2;
	}

	public T3 get3() {
		return this.value3;
	}

	public void set1(T1 value1) {
		this.value1 = value1;
	}

	public void set2(T2 value2) {
		this.value2 = value2;
	}

	public void set3(T3 value3) {
		this.value3 = value3;
	}
}
