/*
 * A mutable pair compared by value, where equals and hashCode treat two nulls as equal. The
 * setters change the values those methods read, so a pair stored as a map key must not be
 * modified.
 */
package com.dravizo.utils.tuple;

/**
 * A pair of values.
 */
public class Tuple2<T1, T2> {

	private T1 value1;
	private T2 value2;

	public Tuple2(T1 value1, T2 value2) {
		this.value1 = value1;
		this.value2 = value2;
	}

	public T1 get1() {
		return this.value1;
	}

	public T2 get2() {
		return this.value2;
	}

	public void set1(T1 value1) {
		this.value1 = value1;
	}

	public void set2(T2 value2) {
		this.value2 = value2;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Tuple2)) {
			return false;
		}
		Tuple2<?, ?> other = (Tuple2<?, ?>) o;
		return (this.value1 == null ? other.value1 == null : this.value1.equals(other.value1))
				&& (this.value2 == null ? other.value2 == null : this.value2.equals(other.value2));
	}

	@Override
	public int hashCode() {
		// Example: hashes 2 and 5 give 31*2+5 = 67. A null value counts as 0.
		return 31 * (this.value1 == null ? 0 : this.value1.hashCode()) + (this.value2 == null ? 0 : this.value2.hashCode());
	}

	@Override
	public String toString() {
		return "(" + this.value1 + ", " + this.value2 + ")";
	}
}
