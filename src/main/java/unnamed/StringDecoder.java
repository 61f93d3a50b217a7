package unnamed;

/**
 * Hidden-string helper: the texts of its calls were erased, so it hands its argument back unchanged.
 */
public class StringDecoder {

	public static String decode(String s) {
		return s;
	}
}
