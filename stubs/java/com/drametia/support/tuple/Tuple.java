// Stand-in for the host's pair type.
package com.drametia.support.tuple;

public class Tuple<L, R> {

	private final L left;
	private final R right;

	private Tuple(L left, R right) {
		this.left = left;
		this.right = right;
	}

	public static <L, R> Tuple<L, R> of(L left, R right) {
		return new Tuple<L, R>(left, right);
	}

	public L left() {
		return left;
	}

	public R right() {
		return right;
	}
}
