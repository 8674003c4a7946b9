/*
 * Mutable generic pair with equality by value. Two pairs are equal when both elements are the same
 * reference or are equal by equals, and the hash follows the same null-aware rule, so pairs can
 * serve as map keys as long as they are not changed while stored.
 */
package com.xs.portfolio.bean;

/**
 * ObjectPair
 * <p>
 * Handy object class for storing a pair of elements.
 */
public class ObjectPair<T, V> {
	private T obj1;
	private V obj2;

	public ObjectPair(T t, V v) {
		this.obj1 = t;
		this.obj2 = v;
	}

	public T getObject1() {
		return this.obj1;
	}

	/**
	 * Changing an element alters equals and hashCode, so a pair stored in a hash-based collection
	 * becomes impossible to find there.
	 */
	public void setObject1(T object1) {
		this.obj1 = object1;
	}

	public V getObject2() {
		return this.obj2;
	}

	public void setObject2(V object2) {
		this.obj2 = object2;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ObjectPair) {
			// The generic cast is unchecked; the elements are only compared through Object.equals,
			// so this works whatever the other pair's type arguments are.
			ObjectPair<T, V> p = (ObjectPair<T, V>) o;

			// Null-aware comparison: two null elements match, and a null element never matches a
			// non-null one.
			return ((getObject1() == p.getObject1()) || (getObject1() != null && getObject1().equals(
					p.getObject1())))
					&& ((getObject2() == p.getObject2()) || (getObject2() != null && getObject2()
							.equals(p.getObject2())));
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Null elements hash as 0, so a pair of two nulls hashes to (0+31)*31+0 = 961.
		int hash1 = this.obj1 == null ? 0 : this.obj1.hashCode();
		int hash2 = this.obj2 == null ? 0 : this.obj2.hashCode();
		// Pairs that are equal by equals have equal element hashes, so they always produce the
		// same value here.
		return ((hash1 + 31) * 31 + hash2);
	}

	@Override
	public String toString() {
		// Formats as {first,second}; for example, a pair of 1 and "x" prints {1,x}.
		return "{" + obj1 + "," + obj2 + "}";
	}
}
