package wfr.util;

/**
 * Esta classe armazena algumas configurações utilizadas em todo o sistema.
 */
public class Settings {
	public static String JRE = "6";
	public static String CHARSET = "ISO-8859-1";
	public static String PAGES_EXTENSION = "";
}
