package wfr.util;

import java.io.Serializable;
import java.util.Locale;

/**
 * The language supported by this project.
 */
public class Language implements Serializable, Comparable<Language> {

	private static final long serialVersionUID = -1978276323282942717L;
	/**
	 * The default Language name for the English language.
	 */
	public static final String ENGLISH = "English (USA)";
	/**
	 * The Spanish language.
	 */
	public static final String SPANISH = "Español";
	/**
	 * The French language.
	 */
	public static final String FRENCH = "Français";
	/**
	 * The Portuguese language.
	 */
	public static final String PORTUGUESE = "Português (Brasil)";

	/**
	 * The locale represented by this language.
	 */
	private Locale locale;

	/**
	 * The String representation of an undefined locale.
	 */
	private static final String UNDEFINED_LOCALE = "Undefined Locale";

	/**
	 * The description of the Language instance.
	 */
	private String description;

	/**
	 * The Language instance with no description.
	 * 
	 * @param locale
	 *            The specified locale.
	 */
	public Language(Locale locale) {
		this.locale = locale;
	}

	/**
	 * Gets the complete locale string representation of this Language instnace.
	 */
	@Override
	public String toString() {
		return locale == null ? UNDEFINED_LOCALE : locale.toString();
	}

	/**
	 * The getter for the locale of this Language instance.
	 * 
	 * @return The locale of this Language instance.
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * The Language instance including a description.
	 * 
	 * @param locale
	 *            The specified locale.
	 * @param description
	 *            The description of the language.
	 */
	public Language(Locale locale, String description) {
		this(locale);
		this.description = description;
	}

	@Override
	public int compareTo(Language l) {
		if (l == null)
			return 1;
		// a language without a description comes first
		String description = getDescription() == null ? "" : getDescription();
		return description.compareToIgnoreCase(l.getDescription() == null ? "" : l.getDescription());
	}

	/**
	 * The getter for the description of the language.
	 * 
	 * @return The description of the language.
	 */
	public String getDescription() {
		return description;
	}
}
