package wfr.util;

import java.util.UUID;

/**
 * A random globally unique identifier, in upper case (8-4-4-4-12 hexadecimal digits).
 */
public class RandomGUID {
	private final String value = UUID.randomUUID().toString().toUpperCase();

	public static String newGUID() {
		return new RandomGUID().toString();
	}

	@Override
	public String toString() {
		return value;
	}
}
