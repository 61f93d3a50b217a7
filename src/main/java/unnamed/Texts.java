package unnamed;

/**
 * Hidden-string helper: the texts of its calls were erased, so it hands its argument back unchanged.
 */
public class Texts {

	public static String text(String s) {
		return s;
	}
}
