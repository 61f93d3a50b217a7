/*
 * Resolves a message bundle, decimal symbols and a short date format for one locale, and formats
 * keyed messages with MessageFormat. getInstance(request) picks the locale from the "locale"
 * request parameter, then an instance already in the session, then the WebrunLocale cookie, then
 * configuration. Each request-based constructor stores the new instance in the session under
 * "locale" and binds it to the current thread, so getThreadResources later returns it; unbound
 * threads get the shared DEFAULT_RESOURCES. The languages map, keyed by Locale.toString(), starts
 * with four built-in entries and is replaced by the configured list on the first getInstance call.
 */
package wfr.util;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.rules.WFRRuleJSSystemManager;

/**
 * Esta classe busca as mensagens do sistema para o locale atual.
 * O locale é obtido através do request, da sessão ou de um cookie.
 */
public class Resources implements Serializable {
	
	/**
	 * Nothing here removes the value, so it stays bound to the thread until setThreadResources is
	 * called again on that thread.
	 */
	private static final ThreadLocal<Resources> CURRENT_RESOURCES = new ThreadLocal<Resources>();
	
	private static final long serialVersionUID = 2054095487678069664L;
	
	//Mensagens do locale atual
	private transient ResourceBundle bundle;
	//Objeto para controle do decimal separators por cada 
	//locale de cada resource
	private DecimalFormatSymbols decimalSymbols;
	/**
	 * Short date format of the bundle's locale; getDatePattern widens its pattern and
	 * getDateTimePattern builds on that.
	 */
	private SimpleDateFormat dateFormat;
	
	//Locale padrão; pode ser substituído pela configuração do sistema
	//quando houver um único idioma configurado
	public static Locale DEFAULT_LOCALE;
	
	//Variável serve para habilitar/desabilitar a internacionalização da página
	public static final boolean I18N_FIXED = false;
		
	/**
	 * BRAZIL is the initial DEFAULT_LOCALE, and both constants are registered by defaultLanguages.
	 */
	public static final Locale BRAZIL = new Locale(a.a(""), a.a(""));
	public static final Locale SPANISH = new Locale(a.a(""), a.a(""));
	
	//hasFillLanguages - Variável que indica se os languages já foram carregados 
	//a partir da configuração do sistema
	//para isso o método fillLanguagesMap foi criado
	private static boolean hasFillLanguages = false;
	
	//languages - Map que irá conter o mapeamento padrão de locales e os
	//respectivos labels que aparecem para o usuário
	private static LinkedHashMap<String, Language> languages;
	
	//DEFAULT_RESOURCES - Recurso padrão utilizado quando não há
	//recurso associado à thread atual
	private static Resources DEFAULT_RESOURCES;
	
	static{
		// languages must exist before DEFAULT_RESOURCES is built because the constructor looks
		// locales up in it; since defaultLanguages runs afterwards the map is still empty there,
		// so the default instance falls back to DEFAULT_LOCALE, which is BRAZIL anyway.
		languages = new LinkedHashMap<String, Language>();
		DEFAULT_LOCALE = BRAZIL;
		DEFAULT_RESOURCES = new Resources(DEFAULT_LOCALE);
		defaultLanguages();
	}
	
	/**
	 * Any locale whose toString() is not a key of languages, such as "de_DE", is replaced by
	 * DEFAULT_LOCALE.
	 */
	private Resources(Locale locale){
		if(!languages.containsKey(locale.toString()))
			locale = DEFAULT_LOCALE;
		setBundle(locale);
	}
	
	/**
	 * Each ExceptionMessage argument is first turned into its own localized text and then used as
	 * a MessageFormat argument.
	 */
	public String getString(ExceptionMessage key, ExceptionMessage...values){
		return getString(key, toObjectArray(values));
	}
	
	public static Resources getInstance(HttpServletRequest request){
		fillLanguagesMap();
		Resources resources;
		String locale;
		// Only the session branch rebinds the thread itself; in the other branches the constructor
		// stores itself in the session and binds the thread.
		if((locale = request.getParameter("locale")) != null && locale.trim().length() > 0)
			//O usuário informou um locale pela url...
			resources = new Resources(request, locale);
		else
			if((resources = (Resources)request.getSession().getAttribute("locale")) != null){
				//Usuário tem resources na sessão
				//O Resources ja foi buscado na sessão
				setThreadResources(resources);
				return resources;
			}
			else{
				if((locale = Functions.getCookie(request, "WebrunLocale")) != null && locale.trim().length() > 0)
					//O usuário informou um cookie de locale
					resources = new Resources(request, locale);
				else
					//Usuário não tem o resouces nem na sessão e nem
					//possui um cookie com o locale
					resources = new Resources(request, WFRConfig.config().get(a.a(""), a.a("")));
			}
		return resources;
	}
	
	/**
	 * A blank or absent script path for the locale falls back to the DEFAULT_LOCALE script; the
	 * result is trimmed.
	 */
	public static String i18nFilePath(Locale locale){
		String path = WFRRuleJSSystemManager.getI18NJs(locale.toString());
		if(path == null || path.trim().length() == 0)
			path = WFRRuleJSSystemManager.getI18NJs(DEFAULT_LOCALE.toString()).trim();
		return path.trim();
	}
	
	public String getTimePattern(int timeStyle){
		String pattern = null;
		switch(timeStyle){
		// Styles 10 and 11 share one pattern; any style not listed, including 13 used by the
		// no-argument overloads, takes the default pattern.
		case 10:
		case 11: pattern = a.a(""); break;
		case 12: pattern = a.a(""); break;
		case 14: pattern = a.a(""); break;
		default: pattern = a.a(""); break;
		}
		return pattern;
	}
	
	public static Map<String, Language> getLanguages(){
		// Returns the shared map itself, so changes made by a caller alter the supported
		// languages.
		return languages;
	}
	
	private static void defaultLanguages(){
		// LinkedHashMap keeps this insertion order for anyone listing the languages.
		languages.put(BRAZIL.toString(), new Language(BRAZIL, "Português (Brasil)"));
		languages.put(Locale.US.toString(), new Language(Locale.US, "English (USA)"));
		languages.put(SPANISH.toString(), new Language(SPANISH, "Español"));
		languages.put(Locale.FRANCE.toString(), new Language(Locale.FRANCE, "Français"));
	}
	
	public String getDateTimePattern(){
		return getDateTimePattern(13);
	}
	
	protected static void reset(){
		// The flag must be cleared first or fillLanguagesMap would return at once; the configured
		// languages are loaded before DEFAULT_RESOURCES is rebuilt so the new default instance is
		// checked against them. DEFAULT_LOCALE keeps its current value unless the configuration
		// again has a single language.
		hasFillLanguages = false;
		languages = new LinkedHashMap<String, Language>();
		defaultLanguages();
		fillLanguagesMap();
		DEFAULT_RESOURCES = new Resources(DEFAULT_LOCALE);
	}
	
	/**
	 * Retorna o caminho do arquivo JS de i18n para o locale atual,
	 * ou o do locale padrão quando não houver um para o locale atual.
	 */
	public String getI18NFilePath(){
		String path = WFRRuleJSSystemManager.getI18NJs(getLocale().toString());
		if(path == null || path.trim().length() == 0)
			path = WFRRuleJSSystemManager.getI18NJs(DEFAULT_LOCALE.toString());
		return path.trim();
	}
	
	public Locale getLocale(){
		// This is the locale of the bundle actually loaded, which ResourceBundle may have resolved
		// to a less specific or default file rather than the one requested.
		return getBundle().getLocale();
	}
	
	public String getDatePattern(){
		StringBuilder builder = new StringBuilder(dateFormat.toPattern());
		// Counts the y, M and d letters and inserts missing ones at the position indexOf finds, so
		// the pattern ends with at least four y, two M and two d; for "d/M/yy" that adds two y,
		// one M and one d.
		int y = 0, M = 0, d = 0;
		for(int index = 0; index < builder.length(); index++)
			switch(builder.charAt(index)){
			case 'y': y++; break;
			case 'M': M++; break;
			case 'd': d++; break;
			}
		for(int i = 0; i < 4 - y; i++)
			builder.insert(builder.indexOf(a.a("")), 'y');
		for(int i = 0; i < 2 - M; i++)
			builder.insert(builder.indexOf(a.a("")), 'M');
		for(int i = 0; i < 2 - d; i++)
			builder.insert(builder.indexOf(a.a("")), 'd');
		
		return builder.toString(); 
	}
	
	private Resources(HttpServletRequest request){
		// Uses the request's locale as given, without checking it against languages.
		Locale locale = Functions.getLocale(request); 
		setBundle(locale);
		if(request != null)
			request.getSession().setAttribute("locale", this);
		setThreadResources(this);
	}
	
	private void setBundle(Locale locale){
		// Bundle, decimal symbols and date format are always reloaded together so they describe
		// the same locale.
		bundle = ResourceBundle.getBundle(a.a(""), locale);
		decimalSymbols = new DecimalFormatSymbols(locale);
		dateFormat = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, locale);
	}
	
	//Preenche o Map languages com os idiomas da configuração do sistema
	private static void fillLanguagesMap(){
		// The flag is set before reading the configuration, so later calls skip even when the list
		// was empty and the built-in languages were kept.
		if(hasFillLanguages)
			return;
		hasFillLanguages = true;
		Map<String, List<String>> prop = WFRConfig.config().getList(a.a(""));
		if(prop.size() > 0){
			boolean singleLocale = prop.size() == 1; 
			languages.clear();
			Locale locale;
			Language language;
			for(String lang : prop.keySet()){
				locale =  Functions.getLocale(lang);
				// The first configured value of each key is used as the language label.
				language = new Language(locale, prop.get(lang).get(0));
				languages.put(lang, language);
				
				// With exactly one configured language, that locale also becomes DEFAULT_LOCALE.
				if(singleLocale)
					DEFAULT_LOCALE = locale;
			}
		}
	}
	
	private Object[] toObjectArray(ExceptionMessage...values){
		Object[] arr = new String[values.length];
		for(int i = 0; i < values.length; i++){
			// A null element becomes whatever getString(ExceptionMessage) returns for null.
			arr[i] = getString(values[i]);
		}
		return arr;
	}
	
	public SimpleDateFormat getDateFormat(){
		return dateFormat;
	}
	
	private String handleMissingResource(String key){
		// Wraps the locale and key in brackets, so a missing key shows up as visible text instead
		// of an exception.
		return "[" + getBundle().getLocale().toString() + a.a("") + key + "]";
	}
	
	public String getString(ExceptionMessage key, Object...values){
		String message;
		try{
			message = getBundle().getString(key.getValue());
			MessageFormat formatter = new MessageFormat(message, getLocale());
			message = formatter.format(values);
		}catch(MissingResourceException mre){
			// A missing key is not passed through MessageFormat, so the arguments are dropped.
			message = handleMissingResource(key.getValue());
		}
		message = replaceUnicodeQuote(message);
		return message;
	}
	
	private String replaceUnicodeQuote(String str){
		return str.replace(a.a(""), a.a(""));
	}
	
	public static Resources getThreadResources(){
		// Threads with nothing bound get DEFAULT_RESOURCES.
		Resources r = CURRENT_RESOURCES.get();
		if(r == null)
			r = DEFAULT_RESOURCES;
		return r;
	}
	
	private Resources(HttpServletRequest request, Locale locale){
		// Unlike the Locale-only constructor, an unsupported locale falls back to the request's
		// locale rather than DEFAULT_LOCALE.
		if(!languages.containsKey(locale.toString()))
			locale = Functions.getLocale(request);
		setBundle(locale);
		if(request != null)
			request.getSession().setAttribute("locale", this);
		setThreadResources(this);
	}
	
	public ResourceBundle getBundle() {
		// bundle is transient, so after this object is deserialized from the session it is
		// reloaded here with DEFAULT_LOCALE, not the earlier locale, and the decimal symbols and
		// date format are reset with it.
		if(bundle == null)
			setBundle(DEFAULT_LOCALE);
		return bundle;
	}
	
	private Resources(HttpServletRequest request, String locale){
		Locale locale_ = null;
		// The string is a languages key, so "en_US" resolves to Locale.US; unknown keys use the
		// request's locale.
		if(languages.containsKey(locale))
			locale_ = languages.get(locale).getLocale();
		else
			locale_ = Functions.getLocale(request);
		setBundle(locale_);
		if(request != null)
			request.getSession().setAttribute("locale", this);
		setThreadResources(this);
	}
	
	public static void setThreadResources(Resources r){
		CURRENT_RESOURCES.set(r);
	}
	
	private static Locale getLocale(HttpServletRequest request, String locale){
		// A null or blank string means the request's own locale.
		return (locale == null || locale.trim().length() == 0) ?
			Functions.getLocale(request) : Functions.getLocale(locale);
	}
	
	public String getString(String key, Object...values){
		String message;
		try{
			message = getBundle().getString(key);
			MessageFormat formatter = new MessageFormat(message, getLocale());
			message = formatter.format(values);
		}catch(MissingResourceException mre){
			message = handleMissingResource(key);
		}
		message = replaceUnicodeQuote(message);
		return message;
	}
	
	/**
	 * No MessageFormat step here, so braces and single quotes in the text are returned as written.
	 */
	public String getString(String key, String strDefault){
		String message;
		try{
			message = getBundle().getString(key);
		}catch(MissingResourceException mre){
			message = strDefault;
		}
		message = replaceUnicodeQuote(message);
		return message;
	}

	public DecimalFormatSymbols getDecimalSymbols() {
		return decimalSymbols;
	}
	
	public String getString(String key, ExceptionMessage...values){
		return getString(key, toObjectArray(values));
	}
	
	/**
	 * Skips the session and cookie lookup: it always builds a new instance and overwrites the
	 * session attribute.
	 */
	public static Resources getInstance(HttpServletRequest request, String locale){
		fillLanguagesMap();
		return new Resources(request, getLocale(request, locale));
	}
	
	/**
	 * Returns the raw bundle text without MessageFormat.
	 */
	public String getString(String key){
		String message;
		try{
			message = getBundle().getString(key);
		}catch(MissingResourceException mre){
			message = handleMissingResource(key);
		}
		message = replaceUnicodeQuote(message);
		return message;
	}
	
	public String getString(ExceptionMessage key){
		return (key == null) ?  a.a("") : getString(key.getValue());
	}
	
	public static Locale getLocale(HttpServletRequest request){
		// Goes through getInstance, so it may also store an instance in the session and bind it to
		// the thread.
		return getInstance(request).getLocale();
	}
	
	public String getDateTimePattern(int timeStyle){
		// The result is the widened date pattern, a separator and the time pattern for the style.
		return getDatePattern() + a.a("") + getTimePattern(timeStyle);
	}
	
	public static Locale getLocaleByLanguage(String language){
		// Unknown language keys give DEFAULT_LOCALE.
		Language lang = languages.get(language);
		if(lang == null)
			return DEFAULT_LOCALE;
		return languages.get(language).getLocale();
	}
	
	public String getTimePattern(){
		return getTimePattern(13);
	}

}
