package wfr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.util.Properties;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.ComponentProperty;

/**
 * The translations of a system's own texts (captions, hints, messages) from its base language
 * into the other languages. They are read from the system's database into the system's
 * translations file (a properties file in the configuration folder, key = language + "." + text).
 */
public class ApplicationResources {
	private static final String SQL = "SELECT LANGUAGE, BASE_TEXT, TRANSLATION FROM WFR_TRANSLATION";
	private static Logger logger = Logger.getLogger(ApplicationResources.class);

	private WFRSystem sys;
	private DBConnection db;
	private Properties translations = new Properties();

	public ApplicationResources(WFRSystem sys, DBConnection db) {
		this.sys = sys;
		this.db = db;
	}

	public String getBaseLanguage() {
		String language = sys.getProperty(ComponentProperty.IDIOMA_BASE);
		if (language == null || language.trim().length() == 0)
			return Resources.DEFAULT_LOCALE.toString();
		return language.trim();
	}

	public String translate(String key, String baseLanguage, String language) {
		if (key == null || language == null)
			return key;
		if (baseLanguage == null || baseLanguage.trim().length() == 0)
			baseLanguage = getBaseLanguage();
		if (language.equals(baseLanguage))
			return key;
		return translations.getProperty(language + "." + key, key);
	}

	/** Writes the translations in the database to the translations file, then loads that file. */
	public void generateTranslationsFile() {
		File file = new File(WFRConfig.configDir(), sys.getCode() + "_translations.properties");
		ResultSet rs = null;
		try {
			rs = db.getResultSet(SQL);
			Properties read = new Properties();
			while (rs.next())
				if (rs.getString(3) != null)
					read.setProperty(rs.getString(1) + "." + rs.getString(2), rs.getString(3));
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
			try {
				read.store(writer, null);
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			logger.error("", sys.getCode(), e);
		} finally {
			DBConnection.close(rs);
		}
		if (file.exists()) {
			try {
				Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
				try {
					translations.load(reader);
				} finally {
					reader.close();
				}
			} catch (Exception e) {
				logger.error("", sys.getCode(), e);
			}
		}
	}
}
