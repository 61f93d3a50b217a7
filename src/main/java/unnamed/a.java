package unnamed;

/**
 * Hidden-string helper: the texts of its calls were erased, so it hands its argument back unchanged.
 */
public class a {

	public static String a(String s) {
		return s;
	}
}
