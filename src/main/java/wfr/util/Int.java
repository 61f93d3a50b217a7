package wfr.util;

/**
 * A mutable int, for a value that a called method hands back to its caller.
 */
public class Int {
	private int value;

	public Int(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
