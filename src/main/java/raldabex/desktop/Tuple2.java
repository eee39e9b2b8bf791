/*
 * Pair whose two final fields, of independent types, are set once by the constructor.
 */
package raldabex.desktop;

public class Tuple2<A, B> {
	private final A val1;
	private final B val2;

	public Tuple2(A val1, B val2) {
		this.val1 = val1;
		this.val2 = val2;
	}

	public A getVal1() {
		return val1;
	}

	public B getVal2() {
		return val2;
	}
}
