/*
 * Static helpers used across the runtime, grouped around a few jobs: escaping text for JavaScript,
 * HTML and XML output; re-encoding strings between charsets; reading, writing, copying and hashing
 * files; compiling generated sources with javac; keeping files in sync with a database file table;
 * classifying JDBC types and binding PreparedStatement parameters; and turning exceptions into
 * client-side error markup. Several folder, OS and platform values are computed lazily into
 * private static fields on first use, and setClassFolder and setSourceFolder replace two of those
 * cached values. The static initializer fills the content-type table, installs the default HTTPS
 * socket factory and resets every cache before any method runs. Request-bound helpers fall back to
 * the thread-local request and response held by HTMLInterface when they are given null.
 */
package wfr.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.oreilly.servlet.Base64Decoder;
import com.sun.tools.javac.Main;
import com.thoughtworks.xstream.core.util.Base64Encoder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.CodeSource;
import java.security.MessageDigest;
import java.security.ProtectionDomain;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

import net.tanesha.recaptcha.ReCaptchaImpl;
import net.tanesha.recaptcha.ReCaptchaResponse;

import org.apache.tools.ant.DirectoryScanner;
import org.apache.xerces.parsers.DOMParser;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.json.JSONObject;
import org.json.XML;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.xml.sax.InputSource;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRCompileException;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRReportException;
import wfr.exceptions.WFRUserNotLogged;
import wfr.exceptions.WebrunException;
import wfr.rules.Variant;
import wfr.rules.WFRRuleType;
import wfr.sys.Criteria;
import wfr.sys.Data;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLAdminInterface;
import wfr.sys.HTMLInterface.HTMLElementFactory;
import wfr.sys.HTMLInterface.HTMLError;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.InnerPrintWriter;

public class Functions {

	/**
	 * Cached platform code: -1 until platform() first runs, then 1 (JAVA) or 2 (DOTNET) for the
	 * rest of the process.
	 */
	private static int PLATFORM;
	public static final int DOTNET = 2;
	private static String SHARED_FOLDER;
	/**
	 * Extension-to-content-type table, filled once in the static initializer and read only by
	 * getContentType.
	 */
	private static HashMap<String, String> contentType = new HashMap<String, String>();
	public static final String finalCompositeValue = "";
	private static String CLASS_FOLDER;
	public static final int JAVA = 1;
	private static String TEMP_FOLDER;
	private static String SYSTEM_FOLDER;
	private static String USER_FOLDER;
	public static final String startCompositeValue = "";
	private static Logger logger = Logger.getLogger(Functions.class);
	private static final String WEBRUN_SELECTED_SYSTEM_COOKIE = "";
	private static String DRIVE;
	public static final String regexStartCompositeValue = "";
	/**
	 * Temp-file counter shared by every generateTempFile call; -1 means it has not yet been seeded
	 * with a random start value.
	 */
	private static int tmpCounter;
	public static final String middleCompositeValue = "";
	private static String SOURCE_FOLDER;
	private static String SO;
	public static final String regexFinalCompositeValue = "";
	/**
	 * Compiled once in the static initializer; isPipeUserErrorMessage tests it and
	 * handleUserErrorMessage reads the user text from capture group 1 or, failing that, group 2.
	 */
	public static final Pattern USER_ERROR_MESSAGE_PATTERN;

	static {
		// This entry's content type has Settings.CHARSET appended, so responses served with it
		// declare the configured charset.
		contentType.put(a.a(""), a.a("") + Settings.CHARSET);
		contentType.put(a.a(""), a.a(""));
		contentType.put(a.a(""), a.a(""));
		contentType.put(a.a(""), a.a(""));
		contentType.put("png", a.a(""));
		contentType.put(a.a(""), "");
		contentType.put(a.a(""), "");
		contentType.put(a.a(""), a.a(""));
		contentType.put(a.a(""), a.a(""));
		contentType.put(a.a(""), a.a(""));
		// Runs once per class load, so the default HTTPS socket factory is replaced before any URL
		// helper here opens a connection.
		acceptSSL();
		// Every cache is reset to its "not computed" value (null or -1), so the lazy getters such
		// as so(), platform() and classFolder() fill them on their first call.
		SO = null;
		PLATFORM = -1;
		CLASS_FOLDER = null;
		SYSTEM_FOLDER = null;
		USER_FOLDER = null;
		SHARED_FOLDER = null;
		TEMP_FOLDER = null;
		SOURCE_FOLDER = null;
		DRIVE = null;
		// Flag 32 is Pattern.DOTALL, so a dot in this pattern also matches line breaks and a user
		// message can span several lines.
		USER_ERROR_MESSAGE_PATTERN = Pattern.compile(a.a(""), 32);
		tmpCounter = -1;
	}

	/**
	 * Builds the column type text used in the DBF CREATE TABLE statement from the JDBC metadata of
	 * one result-set column. Codes with a length embed precision, and fixed-point codes embed
	 * precision and scale; a DECIMAL column with precision 10 and scale 2 concatenates 10 and 2
	 * between the separator strings. The column's native type name is read first, so it is what is
	 * returned for any code without a case.
	 */
	private static String getDBFType(ResultSet rs, int column) throws Exception {
		ResultSetMetaData rsm = rs.getMetaData();
		String typeDBF = rsm.getColumnTypeName(column);
		int scale = rsm.getScale(column);
		int precision = rsm.getPrecision(column);
		// The case labels are java.sql.Types constants: -7 BIT, -6 TINYINT, -5 BIGINT, -4
		// LONGVARBINARY, -3 VARBINARY, -2 BINARY, 1 CHAR, 2 NUMERIC, 3 DECIMAL, 4 INTEGER, 5
		// SMALLINT, 6 FLOAT, 7 REAL, 8 DOUBLE, 12 VARCHAR, 16 BOOLEAN, 91 DATE, 92 TIME, 93
		// TIMESTAMP, 2000 JAVA_OBJECT, 2004 BLOB, 2005 CLOB and 1111 OTHER.
		switch (rsm.getColumnType(column)) {
		case -7:
			typeDBF = a.a("");
			break;
		case -6:
			typeDBF = a.a("") + precision + a.a("");
			break;
		case -5:
			typeDBF = a.a("") + precision + a.a("") + scale + a.a("");
			break;
		case -4:
			typeDBF = a.a("");
			break;
		case -3:
			typeDBF = a.a("");
			break;
		case -2:
			typeDBF = a.a("");
			break;
		case 1:
			typeDBF = a.a("") + precision + a.a("");
			break;
		case 6:
			typeDBF = a.a("");
			break;
		case 7:
			typeDBF = a.a("");
			break;
		case 8:
			typeDBF = a.a("");
			break;
		case 4:
			typeDBF = a.a("") + precision + a.a("");
			break;
		case 3:
			typeDBF = a.a("") + precision + a.a("") + scale + a.a("");
			break;
		case 2:
			typeDBF = a.a("") + precision + a.a("") + scale + a.a("");
			break;
		case 5:
			typeDBF = a.a("") + precision + a.a("");
			break;
		case 12:
			typeDBF = a.a("") + precision + a.a("");
			break;
		case 16:
			typeDBF = a.a("");
			break;
		case 91:
			typeDBF = "";
			break;
		case 92:
			typeDBF = a.a("");
			break;
		case 93:
			typeDBF = "";
			break;
		case 2000:
			typeDBF = a.a("");
			break;
		case 2004:
			typeDBF = a.a("");
			break;
		case 2005:
			typeDBF = a.a("");
			break;
		case 1111:
			typeDBF = a.a("");
			break;
		default:
			// The result of this call is discarded, so for an unlisted code typeDBF still holds
			// the native type name read before the switch.
			rsm.getColumnTypeName(column);
			break;
		}
		return typeDBF;
	}

	/**
	 * Walks the client's Accept-Language locales in the order the container gives them, which is
	 * the client's preference order, and returns the first whose toString() is a key of
	 * Resources.getLanguages(). If the request is null or no locale matches,
	 * Resources.DEFAULT_LOCALE is returned. For example, if the client sends fr then pt_BR and
	 * only pt_BR is registered, pt_BR is chosen.
	 */
	public static Locale getLocale(HttpServletRequest request) {
		if (request != null) {
			Enumeration<Locale> locales = request.getLocales();
			Locale locale;
			while (locales.hasMoreElements()) {
				locale = locales.nextElement();
				if (Resources.getLanguages().get(locale.toString()) != null)
					return locale;
			}
		}
		return Resources.DEFAULT_LOCALE;
	}

	/**
	 * Escapes text so it can sit inside a JavaScript string literal: backslashes, both quote kinds
	 * and line feeds get replacements, and carriage returns are dropped, so a CRLF ends up as a
	 * single line-feed escape. forAttribute selects a different replacement for line feeds. A null
	 * input gives an empty string, never null. With splitFormat the escaped text goes through
	 * splitTags; otherwise two final regex replacements are applied instead.
	 */
	public static String stringToJs(String str, boolean forAttribute, boolean splitFormat) {
		if (str != null) {
			StringBuffer retorno = new StringBuffer(str.length());
			int j = str.length();
			int i = 0;
			while (i < j) {
				char ch = str.charAt(i);
				if (ch == '\\')
					retorno.append(a.a(""));
				else if (ch == '\'')
					retorno.append(a.a(""));
				else if (ch == '"')
					retorno.append(a.a(""));
				else if (ch == '\n') {
					if (!forAttribute)
						retorno.append(a.a(""));
					else
						retorno.append(a.a(""));
				} else if (ch != '\r')
					retorno.append(ch);
				i++;
			}
			// splitTags and the two trailing replacements are alternatives: a caller asking for
			// the split form does not get those replacements.
			if (splitFormat)
				return splitTags(retorno.toString());
			else
				return retorno.toString().replaceAll(a.a(""), a.a(""))
						.replaceAll(a.a(""), a.a(""));
		} else
			return "";
	}

	/**
	 * Copies content unchanged except for each regex match, where the captured group (group 1, or
	 * group 2 when group 1 did not take part) is replaced by splitValue of that group. pos marks
	 * the end of the last rewritten group, so any text of a match that lies after its group is
	 * copied on the next iteration or by the final tail append.
	 */
	public static String splitTags(String content) {
		StringBuilder resp = new StringBuilder();
		String splittableContent = a.a("");
		Pattern pat = Pattern.compile(splittableContent);
		Matcher mat = pat.matcher(content);
		int pos = 0;
		while (mat.find()) {
			String contents = mat.group(1);
			int start;
			int end;
			String value;
			if (contents != null) {
				start = mat.start(1);
				end = mat.end(1);
				value = contents;
			} else {
				start = mat.start(2);
				end = mat.end(2);
				value = mat.group(2);
			}
			resp.append(content.substring(pos, start));
			resp.append(splitValue(value, a.a("")));
			pos = end;
		}

		resp.append(content.substring(pos));
		return resp.toString();
	}

	/**
	 * Inserts tag at the midpoint, with the extra character going to the right half: "abcde" has
	 * length 5, floor(5/2) is 2, giving "ab" + tag + "cde". Strings of length 0 or 1 come back
	 * unchanged, and null gives null.
	 */
	public static String splitValue(String content, String tag) {
		if (content == null)
			return null;
		if (content.length() <= 1) {
			return content;
		} else {
			int hc = (int) Math.floor(content.length() / 2D);
			String left = content.substring(0, hc);
			String right = content.substring(hc, content.length());
			String splittedString = left + tag + right;
			return splittedString;
		}
	}

	/**
	 * The text returned depends only on whether platform() reports 1.
	 */
	public static String platformName() {
		if (platform() == 1)
			return a.a("");
		else
			return a.a("");
	}

	public static boolean tableExists(String tableName, DBConnection db) {
		return tableExists(tableName, db, false);
	}

	/**
	 * Probes for the table by running a metadata query through the connection; if the query
	 * returns without an exception the table counts as present, and any exception at all counts as
	 * absent. A null connection or a blank name gives false without querying, and the result set
	 * is closed on every path.
	 */
	public static boolean tableExists(String tableName, DBConnection db, boolean reconnectIfFaied) {
		boolean exists = false;
		if (db != null && tableName != null && tableName.trim().length() > 0) {
			ResultSet result = null;
			try {
				String sql = a.a("") + tableName.trim();
				result = db.getResultSet4Metadata(sql, reconnectIfFaied);
				exists = true;
			} catch (Exception e) {
			} finally {
				DBConnection.close(result);
			}
		}
		return exists;
	}

	/**
	 * Re-encodes the text with Settings.CHARSET and decodes those bytes with the other charset
	 * through changeStringCharset. Null and empty input are returned as they are, and an
	 * unsupported charset is printed to stdout and leaves the input unchanged. fromISOtoBASE
	 * applies the same two charsets in the opposite direction.
	 */
	public static String fromBASEtoISO(String inputString) {
		if (Settings.CHARSET.equals(""))
			return inputString;
		String retorno = null;
		if (null == inputString || inputString.equals(""))
			retorno = inputString;
		else
			try {
				retorno = changeStringCharset(inputString, Settings.CHARSET, "");
			} catch (UnsupportedEncodingException ex) {
				System.out.println(a.a("") + ex.getMessage());
				retorno = inputString;
			}
		return retorno;
	}

	public static boolean isSQLInteger(int type, int precision, int scale) {
		// TINYINT, BIGINT, SMALLINT and INTEGER codes always give true.
		if (type == -6 || type == -5 || type == 5 || type == 4 || (type == 3 || type == 2)
				&& precision == 0 && scale != 0)
			return true;
		else
			return false;
	}

	/**
	 * Counts closing parentheses only; normalizeExpression compares this count with
	 * countOpenParenthesis to find where a bracketed operand ends.
	 */
	public static int countCloseParenthesis(String strLine) {
		int size = 0;
		for (int i = 0; i < strLine.length(); i++)
			if (strLine.charAt(i) == ')')
				size++;

		return size;
	}

	/**
	 * Builds the script snippet that reports an error to the client. The text comes from
	 * WebrunException.getShowMessage or from getMessage, and a blank result is replaced by the
	 * localized "error not specified" text. The message and the stack trace are both passed
	 * through stringToJs so quotes and line breaks cannot end the script string early. The trace
	 * block is written only when getStackTrace returns non-null.
	 */
	public static String getInteractionErrorMessage(Throwable t, Resources resources) {
		String message;
		if (t instanceof WebrunException)
			message = ((WebrunException) t).getShowMessage(resources);
		else
			message = t.getMessage();
		if (message == null || message.trim().length() == 0)
			message = resources.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
		StringBuilder sb = new StringBuilder();
		sb.append(a.a("") + stringToJs(message) + a.a(""));
		String trace = getStackTrace(t, resources);
		if (trace != null)
			sb.append(a.a("")).append(stringToJs(trace)).append(a.a(""));
		sb.append(a.a(""));
		return sb.toString();
	}

	/**
	 * Recursively copies the files of originFolder into destinationFolder, and does nothing unless
	 * both are existing directories. With subRelatore a folder named after the origin is created
	 * inside the destination, so copying /a/img into /b writes /b/img/...; nested folders always
	 * recurse with true, which keeps the tree shape. With checkSig a file is copied only when the
	 * target is missing or its size-and-time signature differs. The first exception is logged and
	 * stops the rest of the copy.
	 */
	public static void copyFolderTo(File originFolder, File destinationFolder,
			boolean subRelatore, boolean checkSig) {
		try {
			if (originFolder.isDirectory() && destinationFolder.isDirectory()) {
				File currentFolder = null;
				if (subRelatore)
					currentFolder = new File(destinationFolder.getAbsolutePath() + File.separatorChar
							+ originFolder.getName());
				else
					currentFolder = destinationFolder;
				currentFolder.mkdirs();
				File fileArray[];
				if ((fileArray = originFolder.listFiles()) != null) {
					for (int i = 0; i < fileArray.length; i++) {
						File file = fileArray[i];
						if (file.isFile()) {
							File fileCopy = new File(currentFolder.getAbsolutePath() + File.separatorChar
									+ file.getName());
							boolean copy = true;
							if (checkSig) {
								logger.debug(a.a("") + file.getAbsolutePath() + a.a(""));
								if (fileCopy.exists())
									copy = !getSignatureFromFile(file).equals(getSignatureFromFile(fileCopy));
								if (copy)
									logger.debug(a.a("") + file.getAbsolutePath() + a.a(""));
							}
							if (copy)
								copyFileTo(file, fileCopy);
						} else if (file.isDirectory())
							copyFolderTo(file, currentFolder, true, checkSig);
					}

				}
			}
		} catch (Exception e) {
			logger.error("", "", e.getMessage(), e);
		}
	}

	public static void copyFolderTo(File originFolder, File destinationFolder, boolean subRelatore) {
		copyFolderTo(originFolder, destinationFolder, subRelatore, false);
	}

	/**
	 * Compiles the given source files into the classPath directory. A user-defined compiler takes
	 * over completely when one is registered; otherwise the in-process javac is run with the
	 * classpath made of getJarsPath(), the parent of classFolder() and classFolder() itself. If
	 * classFolder() is empty, nothing is compiled and no error is raised. A non-zero javac return
	 * turns the captured diagnostics into the message of a WFRCompileException, after logging them
	 * with errMsg when one is given. source is used only as the label in logs and in the
	 * exception.
	 */
	public static void compileFile(String files[], String source, String errMsg, String classPath)
			throws Exception {
		logger.info("", "", a.a("") + source);
		if (WebrunCompiler.hasUserDefinedCompiler()) {
			WebrunCompiler.compileFile(files, source, classPath);
		} else {
			(new File(classPath)).mkdirs();
			if (classFolder().length() > 0) {
				String jarsFolder = classFolder();
				int idx = jarsFolder.lastIndexOf(a.a(""));
				jarsFolder = jarsFolder.substring(0, idx);
				String classPath2 = getJarsPath() + jarsFolder + File.pathSeparatorChar
						+ classFolder();
				String[] opts = { a.a(""), Settings.CHARSET, a.a(""),
						Settings.JRE, a.a(""), Settings.JRE, a.a(""),
						classPath2, a.a(""), classPath };
				// The options are placed before the file names, which is the argument order javac
				// expects.
				String compilerParams[] = new String[opts.length + files.length];
				System.arraycopy(opts, 0, compilerParams, 0, opts.length);
				System.arraycopy(files, 0, compilerParams, opts.length, files.length);
				StringWriter sw = new StringWriter();
				PrintWriter writer = new PrintWriter(sw, true);
				// Diagnostics are written into the StringWriter rather than to the console, so
				// they can become the exception text.
				if (Main.compile(compilerParams, writer) != 0) {
					Exception t = new Exception(sw.getBuffer().toString());
					if (errMsg == null || errMsg.trim().length() == 0) {
						logger.error("", "", a.a("") + source, t);
					} else {
						logger.error("", "", a.a("") + source, errMsg, t);
					}
					throw new WFRCompileException(t, ExceptionMessage.ERROR_COMPILE_FAIL, source);
				}
				logger.info("", "", "" + source + a.a(""));
			}
		}
	}

	/**
	 * Wraps one source path in an array; the second argument becomes the label used in logs and
	 * errors, and classes are written to classFolder().
	 */
	public static void compileFile(String source, String file) throws Exception {
		compileFile(new String[] { source }, file, classFolder());
	}

	/**
	 * Checks a challenge and answer with the reCAPTCHA library, passing sysCode as the private key
	 * and the request's remote address as the client IP. A new ReCaptchaImpl is created on every
	 * call, and nothing here throws the declared exception.
	 */
	public static ReCaptchaResponse getReCaptchaResponse(HttpServletRequest request,
			String sysCode, String challenge, String answer) throws WFRUserNotLogged {
		String remoteIp = request.getRemoteAddr();
		ReCaptchaImpl reCaptcha = new ReCaptchaImpl();
		reCaptcha.setPrivateKey(sysCode);
		ReCaptchaResponse reCaptchaResponse = reCaptcha.checkAnswer(remoteIp, challenge, answer);
		return reCaptchaResponse;
	}

	/**
	 * Escapes text for XML content and attributes. Quote, ampersand and angle brackets get
	 * replacements, \r gets its own replacement, spaces and line feeds pass through, and every
	 * other character below 160 is copied as it is. Characters at 160 or above are written as a
	 * prefix, the decimal code and ';'; for example 'é' (code 233) becomes the prefix followed by
	 * 233;. A null input gives an empty string.
	 */
	public static String stringToXMLString(String str) {
		StringBuffer retorno = new StringBuffer();
		if (str != null) {
			int j = str.length();
			int i = 0;
			while (i < j) {
				char ch = str.charAt(i);
				if (ch == ' ')
					retorno.append(' ');
				else if (ch == '"')
					retorno.append(a.a(""));
				else if (ch == '&')
					retorno.append(a.a(""));
				else if (ch == '<')
					retorno.append(a.a(""));
				else if (ch == '>')
					retorno.append(a.a(""));
				else if (ch == '\n')
					retorno.append("\n");
				else if (ch == '\r')
					retorno.append(a.a(""));
				else {
					int n = 0xffff & ch;
					if (n < 160) {
						retorno.append(ch);
					} else {
						retorno.append(a.a(""));
						retorno.append((new Integer(n)).toString());
						retorno.append(';');
					}
				}
				i++;
			}
		}
		return retorno.toString();
	}

	/**
	 * Writes a result set out as a DBF table next to fileReturn. The JDBC driver class is loaded
	 * by name, a connection is opened on the parent directory (only the URL prefix differs by OS),
	 * and any existing file is deleted. The table name is the upper-cased file name with the first
	 * match of a pattern removed. One column is created per result-set column, typed by
	 * getDBFType, and then rows are inserted one by one with a commit after each.
	 */
	public static void exportResultSetToDBF(
			ResultSet rs,
			String fileReturn) throws Exception {
		// Both slash kinds are changed to the local separator so getParent() and getName() split
		// the path correctly on either OS.
		fileReturn = fileReturn.replace('\\', File.separatorChar)
				.replace('/', File.separatorChar);
		Statement stmt = null;
		PreparedStatement pstmt = null;
		String dbfClass = a.a("");
		Class.forName(dbfClass);
		File subfolder = new File(fileReturn);
		String current = subfolder.getName();
		File parent = new File(subfolder.getParent());
		parent.mkdirs();
		if (subfolder.exists())
			subfolder.delete();
		current = current
				.toUpperCase()
				.replaceFirst(a.a(""), "");
		Properties prop = new Properties();
		prop.setProperty(a.a(""), a.a(""));
		Connection con = null;
		if (isLinux())
			con = DriverManager.getConnection(a.a("") + subfolder.getParent(), prop);
		else
			con = DriverManager.getConnection(a.a("") + subfolder.getParent(), prop);
		String table = a.a("") + current + a.a("");
		int i = 1;
		ResultSetMetaData metaData = rs.getMetaData();
		for (; i <= metaData.getColumnCount(); i++) {
			table += metaData.getColumnName(i) + a.a("")
					+ getDBFType(rs, i);
			if (i != metaData.getColumnCount())
				table += a.a("");
		}

		table += a.a("");
		try {
			stmt = con.createStatement();
			stmt.executeUpdate(table);
		} finally {
			DBConnection.close(stmt);
		}

		// The current row is exported before advancing the result set
		do {
			try {
				String hashS = a.a("") + current
						+ a.a("");
				int j = 1;
				for (; j <= metaData.getColumnCount(); j++) {
					// One placeholder is added per column, so the prepared INSERT has exactly
					// getColumnCount() parameters, in column order.
					hashS += a.a("");

					if (j != metaData.getColumnCount())
						hashS += a.a("");
				}

				hashS += a.a("");
				try {
					pstmt = con.prepareStatement(hashS);
					int k = 1;
					for (; k <= metaData.getColumnCount(); k++) {
						// Integer values are bound with setInt and other non-null values with
						// setObject; nulls use setNull with type 0, which is java.sql.Types.NULL.
						if (rs.getObject(k) != null)
							if (rs.getObject(k) instanceof Integer)
								pstmt.setInt(k, ((Integer) rs.getObject(k)).intValue());
							else
								pstmt.setObject(k, rs.getObject(k));
						else
							pstmt.setNull(k, 0);
					}

					pstmt.execute();
					con.commit();
				} finally {
					DBConnection.close(pstmt);
				}
			} catch (Exception e) {
				logger.error("", "", e);
			}
		} while (rs.next());
		con.close();
	}

	/**
	 * Reads the whole response as text through getURLInputStream, which uses only the url
	 * argument; the other four are passed along unchanged. readLine strips line terminators and
	 * nothing is put back, so "a\nb" comes back as "ab". Both streams are closed even when reading
	 * fails.
	 */
	public static String getURL(String url, String user, long timeout, String domain, String proxy)
			throws Exception {
		StringBuffer out = new StringBuffer();
		DataInputStream inputStream = null;
		BufferedReader reader = null;
		try {
			inputStream = new DataInputStream(getURLInputStream(
					url,
					user,
					timeout,
					domain,
					proxy));
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String s;
			for (; (s = reader.readLine()) != null; out.append(s)) {
			}

		} finally {
			if (inputStream != null)
				inputStream.close();
			if (reader != null)
				reader.close();
		}
		return out.toString();
	}

	public static boolean isSQLChar(int sqlType) {
		return sqlType == 1;
	}

	/**
	 * Turns signed bytes into their unsigned values 0 to 255, for example -1 into 255, so
	 * Integer.toHexString prints two hex digits instead of a sign-extended int.
	 */
	public static int[] convertBytes(byte bbytes[]) {
		int ibytes[] = new int[bbytes.length];
		for (int i = 0; i < bbytes.length; i++)
			ibytes[i] = 0xff & bbytes[i];

		return ibytes;
	}

	public static void appendBytesToFile(StringBuilder self, String fileName)
			throws IOException {
		appendBytesToFile(self.toString(), fileName);
	}

	public static void compileFile(String files[], String source, String classPath)
			throws Exception {
		compileFile(files, source, null, classPath);
	}

	/**
	 * Called once per digest byte by the MD5 helpers on the hex text of that byte; an empty string
	 * gets a replacement value.
	 */
	public static String fix2Zeros(String str) {
		if (str.length() == 0)
			return a.a("");
		if (str.length() == 1)
			return "" + str;
		else
			return str;
	}

	public static boolean isLinux() {
		return so().equalsIgnoreCase(a.a(""));
	}

	/**
	 * Uses java.text.MessageFormat, so {0}, {1}… are replaced by args and a single quote starts a
	 * quoted section. formatMessage("Field {0} is required", "Name") gives "Field Name is
	 * required", and a literal apostrophe must be doubled to survive.
	 */
	public static String formatMessage(String message, Object... args) {
		MessageFormat formatter = new MessageFormat(message);
		return formatter.format(args);
	}

	/**
	 * Null gives false. Otherwise the trimmed value is compared, ignoring case, with a fixed set
	 * of accepted words, and anything outside that set is false.
	 */
	public static boolean stringToBoolean(String strValue) {
		if (strValue == null)
			return false;
		strValue = strValue.trim();
		return strValue.equals("") || strValue.equalsIgnoreCase("")
				|| strValue.equalsIgnoreCase(a.a("")) || strValue.equalsIgnoreCase(a.a(""))
				|| strValue.equalsIgnoreCase(a.a("")) || strValue.equalsIgnoreCase("")
				|| strValue.equalsIgnoreCase(a.a("")) || strValue.equalsIgnoreCase(a.a(""))
				|| strValue.equalsIgnoreCase(a.a("")) || strValue.equalsIgnoreCase(a.a(""))
				|| strValue.equalsIgnoreCase(a.a(""));
	}

	/**
	 * The text is encoded with Settings.CHARSET before hashing, so the same string can hash
	 * differently under another configured charset.
	 */
	public static String MD5AsString(String str) {
		return MD5AsString(str, Settings.CHARSET);
	}

	/**
	 * Builds a per-deployment log folder: the directory from a system property with its trailing
	 * separator removed, a subfolder, and the hashCode of the URL of a resource found by the class
	 * loader (a second resource name is tried when the first is missing). Different deployment
	 * locations give different URLs and therefore different folders. A pattern is removed from the
	 * hash text before it is used.
	 */
	public static String logFolder() {
		URL url = Functions.class.getClassLoader()
				.getResource(a.a(""));
		if (url == null)
			url = Functions.class.getClassLoader()
					.getResource(a.a(""));
		String directory = System.getProperty(a.a(""));
		if (directory.endsWith(File.separator))
			directory = directory.substring(0, directory.length() - 1);
		return directory
				+ File.separator
				+ a.a("")
				+ File.separator
				+ String.valueOf(url.toString().toString().hashCode())
						.replaceAll(a.a(""), "")
				+ File.separator;
	}

	/**
	 * Hashes the bytes with the digest whose name is given here and writes one hex group per
	 * digest byte, in digest order, after converting each byte to its unsigned value. Any
	 * exception, including an unknown algorithm name, gives an empty string instead of throwing.
	 */
	public static String MD5AsString(byte arr[]) {
		try {
			MessageDigest algorithm = MessageDigest.getInstance(a.a(""));
			algorithm.update(arr);
			int hash[] = convertBytes(algorithm.digest());
			String hashS = "";
			for (int i = 0; i < hash.length; i++)
				hashS = hashS + fix2Zeros(Integer.toHexString(hash[i]));

			return hashS;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Collects every match of the composite-value pattern into an insertion-ordered map. Each
	 * match's group 1 is split at the first separator: the text before it is the key, and the
	 * value starts one character after it. A repeated key keeps its first position but takes the
	 * later value.
	 */
	public static Map<String, String> extractCompositeValue(String compositeValue) {
		Map<String, String> retorno = new LinkedHashMap<String, String>();
		String regex = a.a("");
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(compositeValue);
		while (m.find()) {
			String pair = m.group(1);
			int posi = pair.indexOf("");
			String key = pair.substring(0, posi);
			String value = pair.substring(posi + 1);
			retorno.put(key, value);
		}

		return retorno;
	}

	/**
	 * Read from a system property once and stored with its trailing separator removed; later calls
	 * return the stored value even if the property changes.
	 */
	public static String temporaryFolder() {
		if (TEMP_FOLDER == null) {
			TEMP_FOLDER = System.getProperty(a.a(""));
			if (TEMP_FOLDER.endsWith(File.separator))
				TEMP_FOLDER = TEMP_FOLDER.substring(0, TEMP_FOLDER.length() - 1);
		}
		return TEMP_FOLDER;
	}

	/**
	 * Maps the results of an object's public no-argument methods whose names start with a prefix,
	 * using the name minus its first three characters as the key. getMethods() includes inherited
	 * public methods. A method that throws is stored under its full name with a null value, so its
	 * key differs from the success case. A null object gives an immutable empty map, and the
	 * HashMap has no defined order.
	 */
	public static Map<String, Object> objectToMap(Object object) {
		if (object == null)
			return Collections.emptyMap();
		Map<String, Object> result = new HashMap<String, Object>();
		Method methods[] = object.getClass().getMethods();
		Method amethod[] = methods;
		int i = 0;
		int j = amethod.length;
		for (; i < j; i++) {
			Method method = amethod[i];
			String name = method.getName();
			if (name.startsWith(a.a("")) && method.getParameterTypes().length == 0)
				try {
					result.put(name.substring(3), method.invoke(object));
				} catch (Exception e) {
					result.put(name, null);
				}
		}

		return result;
	}

	/**
	 * The OS name system property is cut at its first space, so only the first word of a
	 * multi-word name is kept and compared by isWindows and isLinux. The value is cached for the
	 * life of the class.
	 */
	public static String so() {
		if (SO == null) {
			SO = System.getProperty(a.a(""));
			if (SO.indexOf(' ') > -1)
				SO = SO.substring(0, SO.indexOf(' '));
		}
		return SO;
	}

	/**
	 * Splits on line feeds, trims each line, strips two patterns, expands #nn character codes with
	 * delphiStringToJavaStringSingleLine and joins the lines with no separator. Null or empty
	 * input gives an empty string.
	 */
	public static String delphiStringToJavaString(String delphiString) {
		StringBuilder javaString = new StringBuilder();
		if (delphiString != null && delphiString.length() > 0) {
			String lines[] = delphiString.split("\n");
			String aString[] = lines;
			int i = 0;
			for (int l = aString.length; i < l; i++) {
				String line = aString[i];
				line = line.trim().replaceAll(a.a(""), "").replaceAll(a.a(""), "");
				line = delphiStringToJavaStringSingleLine(line);
				javaString.append(line);
			}

		}
		return javaString.toString();
	}

	/**
	 * Unlike the Throwable overload, the fallback text for a blank message is chosen here, and the
	 * snippet itself is built by the message-plus-throwable overload.
	 */
	public static String getInteractionErrorMessage(WebrunException webrunException,
			Resources resources) {
		String message = webrunException.getShowMessage(resources);
		if (message == null || message.trim().length() == 0)
			message = resources.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
		return getInteractionErrorMessage(message, webrunException, resources);
	}

	public static void appendBytesToFile(StringBuffer self, String fileName)
			throws IOException {
		appendBytesToFile(self.toString(), fileName);
	}

	/**
	 * The text is encoded with Settings.CHARSET and appended to the file; the file is created if
	 * it does not exist.
	 */
	public static void appendBytesToFile(String self, String fileName) throws IOException {
		appendBytesToFile(self.getBytes(Settings.CHARSET), fileName);
	}

	public static void saveBytesToFile(StringBuffer self, String fileName) throws IOException {
		saveBytesToFile(self.toString(), fileName);
	}

	/**
	 * Downloads addr in 10 KB chunks, turning each chunk into text with the platform default
	 * charset. A failure does not throw: the exception is logged and the returned text is a prefix
	 * plus the exception message, so callers get a string in every case.
	 */
	public static String getURL(String addr) {
		logger.info("", "", a.a("") + addr);
		String content = "";
		try {
			URL page = new URL(addr);
			InputStream input = page.openStream();
			byte bBuf[] = new byte[1024 * 10];
			for (int r = -1; (r = input.read(bBuf)) >= 0;)
				content = content + new String(bBuf, 0, r);

			input.close();
		} catch (Exception e) {
			content = a.a("") + e.getMessage();
			logger.error("", "", e);
		}
		return content;
	}

	public static String execCommandAsList(String cmd) throws Exception {
		return WebrunShell.execCommandAsList(cmd);
	}

	public static String exec2(String cmd) throws Exception {
		return WebrunShell.exec2(cmd);
	}

	/**
	 * Returns only the names of regular files directly inside dirName, without subfolders, sorted
	 * in natural String order. A missing or unreadable directory gives an empty list.
	 */
	public static List<String> getDirList(String dirName) {
		List<String> list = new ArrayList<String>();
		File f = new File(dirName);
		File fileList[] = f.listFiles();
		if (fileList != null) {
			File afile[] = fileList;
			int i = 0;
			for (int j = afile.length; i < j; i++) {
				File file = afile[i];
				if (file.isFile())
					list.add(file.getName());
			}

		}
		Collections.sort(list);
		return list;
	}

	/**
	 * Null gives null. Otherwise the message, with causes included, is passed to the string
	 * overload, which pulls out and translates a user error message when the pattern matches.
	 */
	public static String handleUserErrorMessage(Exception exception, Resources resources,
			WFRForm form, ApplicationResources ar) {
		if (exception == null)
			return null;
		String message = getExceptionMessage(exception, resources);
		return handleUserErrorMessage(message, form, ar);
	}

	/**
	 * Changes the interpretation of the characters rather than converting them: the text is
	 * encoded with inputCharset and the bytes are decoded as outputCharset. This repairs text that
	 * was decoded with the wrong charset, for example "é" read from UTF-8 bytes C3 A9 as
	 * ISO-8859-1 shows as "Ã©", and converting it back with those two charsets restores "é". Null
	 * and empty strings are returned unchanged.
	 */
	public static String changeStringCharset(String inputString, String inputCharset,
			String outputCharset) throws UnsupportedEncodingException {
		String retorno = null;
		if (inputString == null || inputString.equals("")) {
			retorno = inputString;
		} else {
			byte buffer3[] = inputString.getBytes(inputCharset);
			retorno = new String(buffer3, outputCharset);
		}
		return retorno;
	}

	/**
	 * Despite the name, files are copied both when missing at the target and when their
	 * size-and-time signature differs, because checkSig is passed as true.
	 */
	public static void copyIfNotExistsFolderTo(File originFolder, File destinationFolder,
			boolean subRelatore) {
		copyFolderTo(originFolder, destinationFolder, subRelatore, true);
	}

	public static boolean isSQLTime(int type) {
		if (type == 92)
			return true;
		else
			return false;
	}

	/**
	 * Blank input gives the configuration directory plus a separator. Otherwise the trimmed value
	 * gets a trailing separator when it matches the first pattern, is returned as it is when it
	 * matches the second, and is otherwise resolved under WFRConfig.dir().
	 */
	public static String getAbsoluteFolder(String systemReportsDir) {
		if (systemReportsDir == null || systemReportsDir.trim().length() == 0)
			return WFRConfig.dir() + File.separator;
		systemReportsDir = systemReportsDir.trim();
		if (systemReportsDir.matches(a.a("")))
			systemReportsDir += File.separator;
		if (systemReportsDir.matches(a.a("")))
			return systemReportsDir;
		else
			return WFRConfig.dir() + File.separator + systemReportsDir;
	}

	public static boolean isDotNetPlatform() {
		return platform() == 2;
	}

	/**
	 * Both slash kinds become File.separatorChar; on a system whose separator is '/', "a\\b/c"
	 * becomes "a/b/c".
	 */
	public static String adjustPath(String path) {
		return path.replace('\\', File.separatorChar).replace('/', File.separatorChar);
	}

	/**
	 * Read from a system property on first use and cached with its trailing separator removed.
	 */
	public static String userFolder() {
		if (USER_FOLDER == null) {
			USER_FOLDER = System.getProperty(a.a(""));
			if (USER_FOLDER.endsWith(File.separator))
				USER_FOLDER = USER_FOLDER.substring(0, USER_FOLDER.length() - 1);
		}
		return USER_FOLDER;
	}

	/**
	 * Same escaping as stringToXMLString except that line feeds get an HTML replacement, and
	 * carriage returns have no case of their own, so they are copied through unchanged.
	 */
	public static String stringToHTMLString(String str) {
		StringBuffer retorno = new StringBuffer();
		if (str != null) {
			int j = str.length();
			int i = 0;
			while (i < j) {
				char ch = str.charAt(i);
				if (ch == ' ')
					retorno.append(' ');
				else if (ch == '"')
					retorno.append(a.a(""));
				else if (ch == '&')
					retorno.append(a.a(""));
				else if (ch == '<')
					retorno.append(a.a(""));
				else if (ch == '>')
					retorno.append(a.a(""));
				else if (ch == '\n')
					retorno.append(a.a(""));
				else {
					int n = 0xffff & ch;
					if (n < 160) {
						retorno.append(ch);
					} else {
						retorno.append(a.a(""));
						retorno.append((new Integer(n)).toString());
						retorno.append(';');
					}
				}
				i++;
			}
		}
		return retorno.toString();
	}

	public static boolean isSQLDouble(int type, int precision, int scale) {
		// FLOAT, DOUBLE and REAL codes, codes 100 and 101, NUMERIC with both precision and scale
		// 0, and NUMERIC or DECIMAL with a non-zero precision all count as double. A DECIMAL(10,2)
		// column therefore satisfies both this method and isSQLNumeric.
		if (type == 6 || type == 8 || type == 7 || type == 101 || type == 100
				|| (type == 2 && precision == 0 && scale == 0) || (type == 2 || type == 3)
				&& precision != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static Map<String, String> stringToMap(String strList, String separator,
			String quote) {
		return stringToMap(strList, separator, quote, false);
	}

	/**
	 * Keeps the first occurrence of each element, by equals, in the original order; a null element
	 * is kept once. contains() makes the check quadratic in the list size.
	 */
	public static <E> List<E> extractDistinctList(List<E> list) {
		List<E> newList = new ArrayList<E>(list.size());
		for (E e : list) {
			if (!newList.contains(e))
				newList.add(e);
		}

		return newList;
	}

	// Reverses encrypt by subtracting the rolling key bytes
	public static String dencrypt(String input) {
		// A null input, or any exception such as an unsupported Settings.CHARSET, gives an empty
		// string instead of throwing.
		try {
			if (input == null)
				return "";
			byte b[] = (new String(input)).getBytes(Settings.CHARSET);
			byte bk[] = a.a("")
					.getBytes(Settings.CHARSET);
			int l = b.length;
			int lk = bk.length;
			int j = 0;
			for (int i = 0; i <= l - 2; i++) {
				// The key index must advance exactly as in encrypt, or the bytes subtracted here
				// will not match the ones added there.
				if (i != 0)
					b[i - 1] -= ((j != 0) ? bk[j - 1] : '\0');
				if (++j == lk - 1)
					j = 0;
			}

			return new String(b, Settings.CHARSET);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Opens a connection to url and returns its input stream; the other parameters are not read
	 * here. When the first system property is set and the URL starts with none of the four
	 * prefixes, an authorization header is added whose value is a scheme text plus the Base64 of
	 * two system properties joined together.
	 */
	public static InputStream getURLInputStream(String url, String user, long timeout,
			String proxy, String porta) throws Exception {
		URL requestedURL = new URL(url);
		URLConnection connection = requestedURL.openConnection();
		if (System.getProperty(a.a("")) != null
				&& !url.toLowerCase().startsWith(a.a(""))
				&& !url.toLowerCase().startsWith(a.a(""))
				&& !url.toLowerCase().startsWith(a.a(""))
				&& !url.toLowerCase().startsWith(a.a(""))) {
			String authString = System.getProperty(a.a(""))
					+ "" + System.getProperty(a.a(""));
			String encodedAuthorization = (new Base64Encoder()).encode(authString.getBytes());
			connection.setRequestProperty(a.a(""),
					a.a("") + encodedAuthorization);
		}
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setAllowUserInteraction(false);
		return connection.getInputStream();
	}

	/**
	 * Prefers the value of the cookie with the given name. If there is none, it falls back to the
	 * container session, and HttpServletRequest.getSession() creates a session when the request
	 * has none. A null request gives an empty string.
	 */
	public static String getSessionID(HttpServletRequest request) {
		if (request != null) {
			if (request.getCookies() != null) {
				Cookie aCookie[];
				int j = (aCookie = request.getCookies()).length;
				for (int i = 0; i < j; i++) {
					Cookie cookie = aCookie[i];
					if (a.a("").equals(
							cookie.getName()))
						return cookie.getValue();
				}

			}
			if (request.getSession() != null)
				return request.getSession().getId();
		}
		return "";
	}

	/**
	 * Formats the current moment with the date pattern of the thread's Resources, so Resources
	 * must already be bound to the calling thread.
	 */
	public static String date() {
		Resources resources = Resources.getThreadResources();
		SimpleDateFormat fmt = new SimpleDateFormat(resources.getDatePattern());
		return fmt.format(new Date());
	}

	public static void appendBytesToFile(byte buffer[], String file) throws IOException {
		saveBytesToFile(buffer, file, true);
	}

	/**
	 * Like getURL(String) but accumulates into a StringBuffer. On failure the buffer is replaced,
	 * so partial content is discarded and only the prefixed error text is returned.
	 */
	public static StringBuffer getSBURL(String addr) {
		logger.info("", "", a.a("") + addr);
		StringBuffer content = new StringBuffer();
		try {
			URL page = new URL(addr);
			InputStream input = page.openStream();
			byte bBuf[] = new byte[1024 * 10];
			for (int r = -1; (r = input.read(bBuf)) >= 0;)
				content.append(new String(bBuf, 0, r));

			input.close();
		} catch (Exception e) {
			content = new StringBuffer();
			content.append(a.a("") + e.getMessage());
			logger.error("", "", e);
		}
		return content;
	}

	/**
	 * Replaces the cached folder that rulesSourceFolder returns; passing null makes the next
	 * rulesSourceFolder call rebuild the default.
	 */
	public static void setSourceFolder(String folder) {
		SOURCE_FOLDER = folder;
	}

	/**
	 * Binds each element through setParam at position index + 1, because JDBC parameters are
	 * 1-based. When sb is given, one line per parameter is appended with its position and, for
	 * non-null values, its toString(), which builds a readable trace of the bound values.
	 */
	public static void setParams(PreparedStatement stmt, List<?> params, StringBuffer sb)
			throws SQLException {
		for (int i = 0; i < params.size(); i++) {
			setParam(stmt, i + 1, params.get(i));
			if (sb != null) {
				if (params.get(i) == null)
					sb.append("\n").append(i + 1 + a.a(""));
				else
					sb.append("\n")
							.append(i + 1 + a.a("")
									+ params.get(i).toString());
			}
		}

	}

	/**
	 * Integral boxed types and BigDecimal count as long; a BigDecimal with a fraction such as 1.5
	 * still gives true. Null, or a value whose toString() is empty, gives false.
	 */
	public static boolean isLong(Object val) {
		if (val == null || val.toString().length() == 0)
			return false;
		if (val instanceof Integer || val instanceof Long || val instanceof Byte
				|| val instanceof BigDecimal || val instanceof Short)
			return true;
		else
			return false;
	}

	/**
	 * A null exception writes nothing. Otherwise the user-facing message is resolved and written
	 * inside a script page wrapper that loads a script through JS.getPath. Write errors on the JSP
	 * stream are ignored.
	 */
	public static void showException(JspWriter out, Exception e, Resources resources,
			WFRForm form, ApplicationResources ar) {
		String message;
		if (e != null)
			message = handleUserErrorMessage(e, resources, form, ar);
		else
			return;
		try {
			out.println(a.a(""));
			out.println(a.a("")
					+ JS.getPath(a.a("")) + a.a(""));
			out.println("");
			out.println(a.a(""));
			out.println(getInteractionErrorMessage(message, e, resources));
			out.println(a.a(""));
			out.println("");
		} catch (Exception exception) {
		}
	}

	/**
	 * marker is placed inside the regex without escaping, so regex metacharacters in it act as
	 * pattern syntax. The result is group 2 of the first match, or an empty string when nothing
	 * matches.
	 */
	public static String getEndString(String str, String marker) {
		String endStr = "";
		Pattern p = Pattern.compile(a.a("") + marker
				+ a.a(""));
		Matcher m = p.matcher(str);
		if (m.find())
			endStr = m.group(2);
		return endStr;
	}

	public static String fromISOtoBASE(String inputString) {
		if (Settings.CHARSET.equals(""))
			return inputString;
		String retorno = null;
		if (null == inputString || inputString.equals(""))
			retorno = inputString;
		else
			try {
				retorno = changeStringCharset(inputString, "", Settings.CHARSET);
			} catch (UnsupportedEncodingException ex) {
				System.out.println(a.a("") + ex.getMessage());
				retorno = inputString;
			}
		return retorno;
	}

	/**
	 * Joins every request parameter as name, a joiner and the value converted with fromISOtoBASE,
	 * with no URL encoding, in the order the container enumerates the names. A prefix is added
	 * only when there is at least one parameter; otherwise an empty string is returned.
	 */
	public static String getParamString(HttpServletRequest httpServletRequest) {
		String paramString = "";
		Enumeration<String> parameterNames = httpServletRequest.getParameterNames();
		while (parameterNames.hasMoreElements()) {
			if (paramString.length() > 0)
				paramString = paramString + a.a("");
			String name = parameterNames.nextElement();
			paramString = paramString + name + ""
					+ fromISOtoBASE(httpServletRequest.getParameter(name));
		}

		if (paramString.length() > 0) {
			paramString = a.a("") + paramString;
			return paramString;
		} else {
			return "";
		}
	}

	/**
	 * A null or missing file gives 1 January 1970 00:00:00 in the default time zone (month 0 is
	 * January). Calendar.set does not clear milliseconds, so that date carries the current
	 * millisecond of the clock.
	 */
	public static Date getLastModifiedDate(File dir) throws Exception {
		Calendar cal = Calendar.getInstance();
		if (dir == null || !dir.exists())
			cal.set(1970, 0, 1, 0, 0, 0);
		else
			cal.setTimeInMillis(dir.lastModified());
		return cal.getTime();
	}

	/**
	 * Deletes children depth-first and then the directory itself. The return value reflects only
	 * the final delete, so a child that could not be removed shows up only as that final delete
	 * failing. A plain file is simply deleted.
	 */
	public static boolean deleteFolder(File dir) {
		if (dir.isDirectory()) {
			File files[] = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.isDirectory())
					deleteFolder(f);
				else
					f.delete();
			}

		}
		return dir.delete();
	}

	/**
	 * Keeps one HTMLAdminInterface per HTTP session under a session attribute, creating it on the
	 * first request and setting that session's idle timeout to 3600 seconds (one hour). Any
	 * exception from creating it or from the check is logged and gives false, so callers treat
	 * failures as access refused.
	 */
	public static boolean checkJSPAccess(HttpServletRequest request, Writer writer)
			throws Exception {
		boolean acessoLiberado = true;
		HTMLAdminInterface hti = null;
		try {
			hti = (HTMLAdminInterface) request.getSession().getAttribute(
					a.a(""));
			if (hti == null) {
				Resources resources = Resources.getInstance(request);
				hti = new HTMLAdminInterface(resources);
				request.getSession().setAttribute(a.a(""),
						hti);
				request.getSession().setMaxInactiveInterval(3600);
			}
			hti.checkJSPAccess(writer);
		} catch (Exception e) {
			acessoLiberado = false;
			logger.error("", "", e.getMessage(), e);
		}
		return acessoLiberado;
	}

	public static boolean isDotNetSource(String aSSource) {
		return aSSource.matches(a.a(""));
	}

	public static boolean isJavaPlatform() {
		return platform() == 1;
	}

	public static int countOpenParenthesis(String strLine) {
		int size = 0;
		for (int i = 0; i < strLine.length(); i++)
			if (strLine.charAt(i) == '(')
				size++;

		return size;
	}

	/**
	 * On Windows the folder is built from one environment variable when the resulting path exists,
	 * or from a second variable otherwise; on Linux it is an empty string. On any other OS nothing
	 * is assigned, so the field stays null and is recomputed on each call.
	 */
	public static String systemFolder() {
		if (SYSTEM_FOLDER == null) {
			if (isWindows()) {
				if (exists(System.getenv(a.a("")) + a.a("")))
					SYSTEM_FOLDER = System.getenv(a.a("")) + a.a("");
				else
					SYSTEM_FOLDER = System.getenv(a.a("")) + a.a("");
			} else if (isLinux()) {
				SYSTEM_FOLDER = "";
			}
		}
		return SYSTEM_FOLDER;
	}

	public static String getStackTrace(Throwable exception, Resources resources) {
		return getStackTrace(exception, resources, true);
	}

	/**
	 * Upper-cases the first character and lower-cases the rest, so "hELLO" gives "Hello".
	 * One-character strings are just upper-cased and an empty string is returned empty.
	 */
	public static String firstToUpper(String str) {
		if (str.length() >= 2)
			return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
		else
			return str.toUpperCase();
	}

	public static Date toDate(String str, Resources resources) {
		return toDate(str, "", resources);
	}

	/**
	 * Hashes the decimal size followed by the decimal modification time, not the contents: a
	 * 1024-byte file modified at 1600000000000 hashes "10241600000000000". A missing file gives an
	 * empty string.
	 */
	public static String getSignatureFromFile(File file) throws Exception {
		if (file.exists()) {
			long size = file.length();
			long time = file.lastModified();
			StringBuilder sb = new StringBuilder();
			sb.append(size).append(time);
			return MD5AsString(sb.toString());
		} else {
			return "";
		}
	}

	public static boolean isWindows() {
		return so().equalsIgnoreCase(a.a(""));
	}

	/**
	 * Returns null when isTime rejects the text. Otherwise the date is 1 January 1980 and the time
	 * fields come from the pattern's groups. Calendar field 10 is HOUR and 9 is AM_PM, used when
	 * group 5 (an AM/PM marker) is present; 11 is HOUR_OF_DAY for 24-hour input; 12, 13 and 14 are
	 * MINUTE, SECOND and MILLISECOND, and seconds and milliseconds default to 0 when their groups
	 * are absent. If group 1 holds 14 and group 2 holds 30 with no marker, the result is 1 January
	 * 1980 14:30:00.000.
	 */
	public static Date getTimeAsDate(String value) {
		if (!isTime(value))
			return null;
		Calendar cz = Calendar.getInstance();
		cz.set(1980, 0, 1);
		Matcher dt = Pattern.compile(a.a(""))
				.matcher(value);
		if (dt.find()) {
			String segMarc = dt.group(5);
			if (segMarc != null) {
				cz.set(10, Integer.parseInt(dt.group(1)));
				cz.set(9, segMarc.equalsIgnoreCase(a.a("")) ? 1 : 0);
			} else {
				cz.set(11, Integer.parseInt(dt.group(1)));
			}
			cz.set(12, Integer.parseInt(dt.group(2)));
			String segundos = dt.group(3);
			if (segundos != null)
				cz.set(13, Integer.parseInt(segundos));
			else
				cz.set(13, 0);
			String mili = dt.group(4);
			if (mili != null)
				cz.set(14, Integer.parseInt(mili));
			else
				cz.set(14, 0);
		}

		return cz.getTime();
	}

	/**
	 * Looks the rule up with a parameterized query and returns one column from the first row, or
	 * an empty string when no row matches; the result set is closed on every path.
	 */
	public static String getRuleHash(String rule, DBConnection con) throws Exception {
		String hash = "";
		String c = a.a("");
		ResultSet rs = null;
		try {
			if ((rs = con.getResultSetParameterized(c, rule)).next())
				hash = rs.getString(a.a(""));
		} finally {
			DBConnection.close(rs);
		}
		return hash;
	}

	public static boolean isTime(String str) {
		// String.matches requires the whole string to match the pattern, not just a part of it.
		return str.matches(a.a(""));
	}

	/**
	 * Tries dateTimePattern first and then the built-in formats in array order, skipping null or
	 * empty entries, and returns the first successful parse or null. DateFormat.parse(String) may
	 * stop before the end of the text, so a shorter format placed earlier can accept a longer
	 * value and lose its trailing part; the order of the array matters.
	 */
	public static Date toDate(String str, String dateTimePattern) {
		if (str == null)
			return null;
		String formats[] = {
				"",
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				a.a("")
		};
		formats[0] = dateTimePattern;
		Date date = null;
		for (int i = 0; i < formats.length; i++)
			if (formats[i] != null && formats[i].length() > 0)
				try {
					date = (new SimpleDateFormat(formats[i])).parse(str);
					break;
				} catch (Exception exception) {
				}

		return date;
	}

	/**
	 * Applies a fixed sequence of regex rewrites to the expression, then wraps each use of an
	 * operator together with its two operands, and finally wraps the whole expression. The order
	 * of the rewrites matters, because later patterns see the output of earlier ones.
	 */
	public static String normalizeExpression(String expression) {
		expression = expression.replaceAll(a.a(""),
				a.a(""));
		expression = expression.replaceAll(a.a(""),
				a.a(""));
		expression = expression.replaceAll(a.a(""),
				a.a(""));
		expression = expression.replaceAll(a.a(""),
				a.a(""));
		expression = expression.replaceAll(a.a(""), "");
		expression = expression.replaceAll(a.a(""),
				a.a(""));
		expression = expression.replaceAll(a.a(""),
				"");
		expression = expression.replaceAll(a.a(""),
				a.a(""));
		expression = expression.replaceAll(a.a(""),
				a.a(""));
		expression = expression.replaceAll(a.a(""),
				a.a(""));
		expression = expression.replaceAll("",
				a.a(""));
		expression = expression.replaceAll(a.a(""),
				a.a(""));
		expression = expression.replaceAll(a.a(""),
				a.a(""));
		expression = expression.replaceAll(a.a(""),
				a.a(""));
		expression = expression.replaceAll(a.a(""),
				a.a(""));
		String aux = expression;
		// Each pass rewrites the operands around the first operator occurrence
		while (aux.contains(a.a(""))) {
			int pos = expression.indexOf(a.a(""));
			// The operator text is five characters long, which is why the right-hand side starts
			// at pos + 5.
			String fields[] = {
					expression.substring(0, pos).trim(), expression.substring(pos + 5).trim()
			};
			String finalsub = null;
			String finalsup = null;
			String breakSub[] = null;
			int i = 0;
			// A left side that does not end in ')' contributes only its last token. Otherwise
			// tokens are taken from the end, moving left, until the collected text has as many '('
			// as ')', so a whole bracketed operand such as (a + b) is captured.
			if (fields[0].charAt(fields[0].length() - 1) != ')') {
				breakSub = fields[0].split(a.a(""));
				finalsub = breakSub[breakSub.length - 1];
			} else {
				breakSub = fields[0].split(a.a(""));
				i = breakSub.length - 1;
				finalsub = a.a("").concat(breakSub[i--]);
				while (countOpenParenthesis(finalsub) != countCloseParenthesis(finalsub))
					finalsub = a.a("").concat(breakSub[i--]).concat(finalsub);
			}
			// The right operand is collected the same way, moving forward until its parentheses
			// balance.
			if (fields[1].charAt(0) != '(') {
				breakSub = fields[1].split(a.a(""));
				finalsup = breakSub[0];
			} else {
				breakSub = fields[1].split(a.a(""));
				i = 0;
				finalsup = breakSub[i++].concat(a.a(""));
				while (countOpenParenthesis(finalsup) != countCloseParenthesis(finalsup))
					finalsup = breakSub[i++].concat(a.a("")).concat(finalsup);
			}
			// replace() rewrites every occurrence of that exact operand-operator-operand text. The
			// loop ends only when no operator text is left, so each pass must remove at least one
			// occurrence.
			aux = expression.replace(finalsub.concat(a.a("")).concat(finalsup),
					a.a("").concat(finalsub).concat(a.a("")).concat(finalsup).concat(a.a("")));
			expression = aux;
		}

		return a.a("").concat(expression).concat(a.a(""));
	}

	public static boolean isSQLNumeric(int type, int precision, int scale) {
		// NUMERIC or DECIMAL with positive precision and positive scale: DECIMAL(10,2) gives true
		// and DECIMAL(10,0) gives false.
		if ((type == 2 || type == 3) && precision > 0 && scale > 0)
			return true;
		else
			return false;
	}

	/**
	 * forwardResource calls this with the lower-cased text after the last dot of the request URL;
	 * extensions not in the table get a default content type.
	 */
	public static String getContentType(String extName) {
		if (contentType.containsKey(extName))
			return contentType.get(extName.toLowerCase());
		else
			return a.a("");
	}

	/**
	 * Verifies the reCAPTCHA answer at login, using the private key stored in configuration. The
	 * challenge and answer are read from request parameters and, when a parameter is missing, from
	 * request attributes of the same purpose. If either is still missing, a WFRUserNotLogged
	 * "incorrect challenge" error is thrown before any remote call. A failed check whose error
	 * text matches one of three known values is mapped to the matching WFRUserNotLogged message.
	 */
	public static void checkLoginReCaptcha(HttpServletRequest request) throws WFRUserNotLogged {
		String sysCode = WFRConfig.config().get(
				a.a(""),
				a.a(""));
		String challenge = request
				.getParameter(a.a(""));
		String answer = request.getParameter(a.a(""));
		if (challenge == null && request.getAttribute(a.a("")) != null)
			challenge = request.getAttribute(a.a("")).toString();
		if (answer == null && request.getAttribute(a.a("")) != null)
			answer = request.getAttribute(a.a("")).toString();
		if (challenge == null || answer == null) {
			throw new WFRUserNotLogged(ExceptionMessage.ERROR_INCORRECT_CAPTCHA_CHALLENGE);
		} else {
			ReCaptchaResponse reCaptchaResponse = getReCaptchaResponse(
					request,
					sysCode,
					challenge,
					answer);
			if (!reCaptchaResponse.isValid()) {
				String error = reCaptchaResponse.getErrorMessage();
				if (a.a("").equals(error))
					throw new WFRUserNotLogged(ExceptionMessage.ERROR_INCORRECT_CAPTCHA);
				if (a.a("").equals(error))
					throw new WFRUserNotLogged(
							ExceptionMessage.ERROR_INCORRECT_CAPTCHA_CHALLENGE);
				if (a.a("").equals(error))
					throw new WFRUserNotLogged(
							ExceptionMessage.ERROR_INCORRECT_CAPTCHA_PRIVATE_KEY);
			}
			return;
		}
	}

	/**
	 * Returns null when the file does not exist; otherwise its content is read with getFileContent
	 * and parsed by parseXMLString.
	 */
	public static Document parseXML(String xmlFile, String xmlSchema, boolean validating)
			throws Exception {
		if (exists(xmlFile)) {
			String xmlString = getFileContent(xmlFile).toString();
			return parseXMLString(xmlString, xmlSchema, validating);
		} else {
			return null;
		}
	}

	public static String replaceCompositeValue(String compositeValue, String paramName,
			String replaceValue) {
		String aux = "".concat(paramName).concat("");
		int posi = compositeValue.indexOf(aux) + aux.length();
		int last = compositeValue.substring(posi).indexOf("");
		compositeValue = compositeValue.substring(0, posi).concat(replaceValue)
				.concat(compositeValue.substring(posi + last));
		return compositeValue;
	}

	/**
	 * Writes the markup of a loading indicator; the message base and the Resources locale are
	 * placed inside it, and when print is true extra lines are written before and after the block.
	 */
	public static void createLoading(PrintWriter out, String messageBase, boolean print,
			Resources resources) {
		if (print)
			out.println("");
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a("")
				+ messageBase
				+ a.a("")
				+ resources.getLocale() + a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		if (print)
			out.println("");
	}

	/**
	 * Only stores the exception, component and form on a new HTMLError; the message text is
	 * produced later by its toString().
	 */
	public static HTMLError formatHTMLError(Exception exception, WFRComponent component,
			WFRForm form) {
		HTMLError error = new HTMLError();
		error.COMPONENT = component;
		error.FORM = form;
		error.EXCEPTION = exception;
		return error;
	}

	/**
	 * Returns false when no reCAPTCHA key is configured. The configured attempt count is clamped
	 * to 0..5, and an empty or unparsable value counts as 0, which means the captcha is required
	 * from the first attempt. Otherwise it is required once attempt reaches the limit: with 3
	 * configured, attempts 0 to 2 give false and 3 gives true; a configured 9 is clamped to 5.
	 */
	public static boolean isReCaptchaDefined(int attempt) {
		if (WFRConfig.config()
				.get(a.a(""),
						a.a("")).trim().length() == 0)
			return false;
		int attempts = 0;
		String val = WFRConfig.config()
				.get(a.a(""),
						a.a("")).trim();
		if (val.length() > 0)
			try {
				attempts = Integer.parseInt(val);
				attempts = Math.max(attempts, 0);
				attempts = Math.min(attempts, 5);
			} catch (NumberFormatException exception) {
			}
		if (attempts <= 0)
			return true;
		if (attempt >= attempts)
			return true;
		else
			return false;
	}

	/**
	 * Writes the exception's full stack trace under a localized heading, then one section per
	 * cause, up to ten causes. emMensagem picks between the separators used inside client messages
	 * and plain line feeds. A cause that returns itself from getCause() ends the walk instead of
	 * looping forever, and a null exception gives null.
	 */
	public static String getStackTrace(Throwable exception, Resources resources, boolean emMensagem) {
		int MAX_DEPTH = 10;
		StringBuilder sb = null;
		if (exception != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			exception.printStackTrace(pw);
			sb = new StringBuilder();
			sb.append(
					emMensagem ? a.a("")
							: "").append(resources.getString(ExceptionMessage.LABEL_GENERATED_EXCEPTION))
					.append("").append(emMensagem ? a.a("") : "\n");
			sb.append(sw.getBuffer().toString().trim());
			Throwable cause = exception.getCause();
			// ++i is checked before each cause, so at most MAX_DEPTH (ten) cause sections are
			// written even for longer chains.
			for (int i = 0; cause != null && ++i <= MAX_DEPTH;) {
				StringWriter sw2 = new StringWriter();
				PrintWriter pw2 = new PrintWriter(sw2);
				cause.printStackTrace(pw2);
				sb.append(
						emMensagem ? a.a("")
								: a.a("")).append(
						resources.getString(ExceptionMessage.LABEL_CAUSE)).append("").append(
						emMensagem ? a.a("") : "\n");
				sb.append(sw2.getBuffer().toString().trim());
				if (cause == cause.getCause())
					cause = null;
				else
					cause = cause.getCause();
			}

		}
		return sb != null ? sb.toString() : null;
	}

	public static File getDBFile(WFRSystem wfrSystem, DBConnection con, String fileName,
			boolean isRemoteFileSpecified) {
		return getDBFile(wfrSystem, con, fileName, isRemoteFileSpecified, true);
	}

	/**
	 * Null resources falls back to the thread's Resources. A WebrunException writes its own XML;
	 * any other throwable has its message (without causes) and its plain-text stack trace
	 * XML-escaped and placed into the XML_ERROR template through MessageFormat.
	 */
	public static String exceptionToXML(Throwable e, Resources resources) {
		if (resources == null)
			resources = Resources.getThreadResources();
		if (e instanceof WebrunException)
			return WebrunException.class.cast(e).toXML(resources);
		String message = stringToXMLString(getExceptionMessage(e, resources, false));
		String stack = stringToXMLString(getStackTrace(e, resources, false));
		return formatMessage(WebrunException.XML_ERROR.toString(), a.a(""), message, stack);
	}

	/**
	 * Builds a classpath string for a class, each entry followed by File.pathSeparatorChar: first
	 * the decoded location of the class's code source with OS-specific prefixes removed, then the
	 * URLs of its class loader. Those URLs come from a no-argument method found by reflection when
	 * the loader has one, or from URLClassLoader.getURLs(). A class with no loader, and a loader
	 * that yields no URLs, fall back to the thread context loader. A failure while reading the
	 * code source is logged and the loader part still runs; any other failure gives an empty
	 * string.
	 */
	public static String getClassPathFromClass(Class<?> _class) {
		try {
			String classPath = null;
			try {
				ProtectionDomain pd = _class.getProtectionDomain();
				if (pd != null) {
					CodeSource codeSource = pd.getCodeSource();
					if (codeSource != null) {
						classPath = URLDecoder.decode(codeSource.getLocation().toString(), "");
						if (isWindows())
							classPath = classPath.replace(a.a(""), "").replace(a.a(""), "");
						else
							classPath = classPath.replace(a.a(""), "").replace(a.a(""), "");
					}
				}
			} catch (Throwable t) {
				logger.error(t);
			}
			StringBuilder classloaderClasspath = new StringBuilder();
			if (classPath != null && classPath.length() > 0)
				classloaderClasspath.append(classPath).append(File.pathSeparatorChar);
			if (_class != null) {
				URL aURL[] = new URL[0];
				ClassLoader classLoader = null;
				if ((classLoader = _class.getClassLoader()) == null)
					classLoader = Thread.currentThread().getContextClassLoader();
				// getMethod is the helper defined below; it returns null instead of throwing when
				// the loader has no such public method.
				if (getMethod(classLoader, a.a("")) != null)
					aURL = (URL[]) getMethod(classLoader, a.a("")).invoke(
							classLoader);
				else if (classLoader instanceof URLClassLoader)
					aURL = ((URLClassLoader) classLoader).getURLs();
				if (aURL.length == 0) {
					classLoader = Thread.currentThread().getContextClassLoader();
					if (classLoader instanceof URLClassLoader)
						aURL = ((URLClassLoader) classLoader).getURLs();
				}
				for (int l = 0; l < aURL.length; l++) {
					URL url = aURL[l];
					String inicial = url.toString();
					inicial = URLDecoder.decode(inicial, "");
					if (isWindows())
						inicial = inicial.replace(a.a(""), "")
								.replace(a.a(""), "");
					else
						inicial = inicial.replace(a.a(""), "")
								.replace(a.a(""), "");
					classloaderClasspath.append(inicial).append(File.pathSeparatorChar);
				}

			}
			return classloaderClasspath.toString();
		} catch (Exception e) {
			logger.error(e);
		}
		return "";
	}

	/**
	 * Compares two objects field by field through their no-argument getters and returns false at
	 * the first difference. A field name that already starts with the getter prefix is used as it
	 * is; otherwise the prefix is added to firstToUpper(field), which lower-cases the rest, so
	 * "birthDate" looks for a getter ending in "Birthdate". Because getMethod is case-sensitive,
	 * camel-case fields must be passed with the prefix already in place. The same reference gives
	 * true, one null object gives false, and an empty field list gives false.
	 */
	public static <T> boolean compareObjects(T obj1, T obj2, boolean caseSensitive,
			boolean removedAccents, boolean ignoreSpaces, String... fields) throws Exception {
		if (obj1 == obj2)
			return true;
		if (obj1 == null || obj2 == null)
			return false;
		if (fields == null || fields.length == 0)
			return false;
		String as[];
		int j = (as = fields).length;
		for (int i = 0; i < j; i++) {
			String field = as[i];
			Method m1 = obj1.getClass().getMethod(
					field.startsWith(a.a("")) ? field : a.a("")
							+ firstToUpper(field), (Class[]) null);
			Method m2 = obj2.getClass().getMethod(
					field.startsWith(a.a("")) ? field : a.a("")
							+ firstToUpper(field), (Class[]) null);
			Object v1 = m1.invoke(obj1, (Object[]) null);
			Object v2 = m2.invoke(obj2, (Object[]) null);
			if (v1 != null && v2 != null) {
				String s1 = v1.toString();
				String s2 = v2.toString();
				// When caseSensitive is true both values are upper-cased, so the comparison then
				// ignores case.
				if (caseSensitive) {
					s1 = s1.toUpperCase();
					s2 = s2.toUpperCase();
				}
				if (removedAccents) {
					s1 = translateAcentos(s1);
					s2 = translateAcentos(s2);
				}
				if (ignoreSpaces) {
					s1 = s1.trim();
					s2 = s2.trim();
				}
				if (!s1.equals(s2))
					return false;
			} else if (v1 != v2)
				return false;
		}

		return true;
	}

	/**
	 * A count of zero or less gives an empty string.
	 */
	public static String stringRepeat(String value, int qtd) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < qtd; i++)
			sb.append(value);

		return sb.toString();
	}

	/**
	 * Returns the local copy of a file kept in the system's database file table, refreshing it
	 * from the database when needed. Remote files give null. The path is normalized to forward
	 * slashes and the whole operation sits between StringSemaphore.acquire and release for that
	 * name, the same pairing saveDBFile uses. A refresh happens when age checking is off, or when
	 * the local copy is older than the advanced property in milliseconds: a file modified 60000 ms
	 * ago with a limit of 30000 is refreshed. A missing local file has lastModified 0, so it
	 * always counts as old.
	 */
	public static File getDBFile(WFRSystem wfrSystem, DBConnection con, String fileName,
			boolean isRemoteFileSpecified, boolean updateBasedOnAge) {
		if (isRemoteFileSpecified)
			return null;
		fileName = fileName.replace('\\', '/');
		StringSemaphore.acquire(fileName, 10000L);
		try {
			File file = new File(fileName);
			if (wfrSystem.getFileTableExists()) {
				long lastModified = file.lastModified();
				long now = Calendar.getInstance().getTimeInMillis();
				if (!updateBasedOnAge || now - lastModified > Long.parseLong(wfrSystem.getAdvancedProperty(
						a.a(""), a.a("")))) {
					String c = a.a("");
					ResultSet rs = null;
					try {
						// The lower-cased name and the local modification time are the query
						// parameters, so the row found is matched on both.
						if ((rs = con.getResultSetParameterized(c, fileName.toLowerCase(),
								new Timestamp(lastModified))).next()) {
							byte bytes[] = rs.getBytes(a.a(""));
							file.setLastModified(now);
							saveBytesToFile(bytes, file);
							return file;
						}
					} catch (Exception e) {
						logger.error("", wfrSystem.getCode(), e);
					} finally {
						DBConnection.close(rs);
					}
				}
			}
			return file.exists() ? file : null;
		} finally {
			StringSemaphore.release(fileName);
		}
	}

	public static String getExceptionMessage(Throwable exception, Resources resources) {
		return getExceptionMessage(exception, resources, true);
	}

	/**
	 * Cached on first use, and setClassFolder can replace it; compileFile and getJarsPath both
	 * build on this value.
	 */
	public static String classFolder() {
		if (CLASS_FOLDER == null)
			CLASS_FOLDER = classFolder(wfr.util.Functions.class, false);
		return CLASS_FOLDER;
	}

	/**
	 * Writes key, aspas and value for each entry, joined by separador, in the map's iteration
	 * order: {a=1, b=2} with "=" and ";" gives "a=1;b=2".
	 */
	public static String mapToString(Map<?, ?> map, String aspas, String separador) {
		Object keys[] = map.keySet().toArray();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < keys.length; i++) {
			Object key = keys[i];
			sb.append(key).append(aspas).append(map.get(key));
			if (i != keys.length - 1)
				sb.append(separador);
		}

		return sb.toString();
	}

	/**
	 * Returns the trimmed text after the last occurrence of the separator in the absolute path; if
	 * it does not occur, lastIndexOf gives -1 and the whole path is returned.
	 */
	public static String getFileExtension(File file) {
		String path = file.getAbsolutePath();
		int index = path.lastIndexOf(a.a(""));
		return path.substring(index + 1).trim();
	}

	public static void compileFile(String source, String file, String classPath)
			throws Exception {
		compileFile(new String[] { source }, file, null, classPath);
	}

	public static boolean isBoolean(Object val) {
		if (val == null || val.toString().length() == 0)
			return false;
		if (val instanceof Boolean)
			return true;
		else
			return false;
	}

	public static String classFolder(Class<?> aSClass) {
		return classFolder(aSClass, true);
	}

	/**
	 * Failures are logged and turned into null, so callers must handle a null folder.
	 */
	public static String classFolder(Class<?> aSClass, boolean hasWebInfClasses) {
		try {
			return WebrunClassLoader.classFolder(aSClass, hasWebInfClasses);
		} catch (Exception e) {
			logger.error(e);
			return null;
		}
	}

	/**
	 * Cached: for one OS name it is the first two characters of classFolder(), and otherwise an
	 * empty string.
	 */
	public static String drive() {
		if (DRIVE == null) {
			if (so().equalsIgnoreCase(a.a("")))
				DRIVE = classFolder().substring(0, 2);
			else
				DRIVE = "";
		}
		return DRIVE;
	}

	public static String fromUTFtoBASE(String inputString) {
		if (Settings.CHARSET.equals(""))
			return inputString;
		String retorno = null;
		if (null == inputString || inputString.equals(""))
			retorno = inputString;
		else
			try {
				retorno = changeStringCharset(inputString, "", Settings.CHARSET);
			} catch (UnsupportedEncodingException ex) {
				System.out.println(a.a("") + ex.getMessage());
				retorno = inputString;
			}
		return retorno;
	}

	/**
	 * Rewrites a filter expression so it refers to component codes of the form. First the
	 * expression is parsed as a LogicalExpression, and each variable that names a field is
	 * replaced by the code of the first component bound to that field; a parse failure skips only
	 * this step. Then component names are replaced, then descriptions, or the joined field list
	 * for components with no description, and finally a series of regex rewrites runs. Names,
	 * descriptions and field names go into the regexes without escaping, and later passes see the
	 * output of earlier ones.
	 */
	public static String translateExpressionForGrid(String aSExpression, WFRForm form) {
		aSExpression = aSExpression.replaceAll(a.a(""), a.a(""));
		if (aSExpression.length() > 0) {
			try {
				LogicalExpression le = new LogicalExpression(aSExpression);
				for (int i = 0; i < le.variableNames().length; i++) {
					List<WFRComponent> components = form
							.getComponentsByField(le.variableNames()[i]);
					if (components != null && components.size() > 0) {
						WFRComponent component = components.get(0);
						aSExpression = aSExpression.replaceAll(le.variableNames()[i],
								a.a("") + component.getCode() + a.a(""));
					}
				}

			} catch (Exception exception) {
			}
			Iterator iterator = form.getAllComponents().iterator();
			while (iterator.hasNext()) {
				WFRComponent component = (WFRComponent) iterator.next();
				aSExpression = aSExpression.replaceAll(
						a.a("") + component.getName() + a.a(""),
						a.a("") + component.getCode() + a.a(""));
			}

			Iterator iterator1 = form.getAllComponents().iterator();
			while (iterator1.hasNext()) {
				WFRComponent component1 = (WFRComponent) iterator1.next();
				if (component1.getDescription().length() > 0) {
					aSExpression = aSExpression.replaceAll(a.a("") + component1.getDescription()
							+ a.a(""), a.a("") + component1.getCode()
							+ a.a(""));
				} else {
					String fieldName = "";
					String fields[];
					int count = (fields = component1.getFields()).length;
					for (int index = 0; index < count; index++) {
						String field = fields[index];
						if (fieldName.length() > 0)
							fieldName += a.a("") + field;
						else
							fieldName = field;
					}

					aSExpression = aSExpression.replaceAll(a.a("") + fieldName
							+ a.a(""), a.a("") + component1.getCode()
							+ a.a(""));
				}
			}

			aSExpression = aSExpression.replaceAll(a.a(""), a.a(""));
			aSExpression = aSExpression.replaceAll(a.a(""), a.a(""));
			aSExpression = aSExpression.replaceAll("", a.a(""));
			aSExpression = aSExpression.replaceAll(a.a(""), a.a(""));
			aSExpression = aSExpression.replaceAll(a.a(""), a.a(""));
			aSExpression = aSExpression.replaceAll(a.a(""), a.a(""));
			aSExpression = aSExpression.replaceAll(a.a(""), a.a(""));
			aSExpression = aSExpression.replaceAll(a.a(""), a.a(""));
		}
		return aSExpression;
	}

	public static String stringToJs(String str, boolean forAttribute) {
		return stringToJs(str, forAttribute, false);
	}

	public static HTMLError formatHTMLError(Exception exception, WFRForm form) {
		return formatHTMLError(exception, null, form);
	}

	/**
	 * Lists the jar-like files of a subfolder next to the class folder, as canonical paths, and
	 * then adds the classpath of the four servlet API classes so generated code can compile
	 * against them. Every entry ends with File.pathSeparatorChar, which lets compileFile append
	 * further entries directly. Entries can repeat when several servlet classes come from the same
	 * jar.
	 */
	public static String getJarsPath() throws Exception {
		String jarsFolder = classFolder();
		int idx = jarsFolder.lastIndexOf(a.a(""));
		jarsFolder = jarsFolder.substring(0, idx);
		StringBuilder path = new StringBuilder();
		File libPath = new File(jarsFolder + a.a(""));
		if (libPath.exists() && libPath.isDirectory()) {
			File jarFiles[] = libPath.listFiles();
			File afile[] = jarFiles;
			int i = 0;
			for (int j = afile.length; i < j; i++) {
				File jarFile = afile[i];
				String jar = jarFile.getCanonicalPath();
				if (jar.endsWith(a.a("")) || jar.endsWith(a.a("")))
					path.append(jar).append(File.pathSeparatorChar);
			}

		}
		path.append(getClassPathFromClass(ServletRequest.class));
		path.append(getClassPathFromClass(ServletResponse.class));
		path.append(getClassPathFromClass(HttpServletRequest.class));
		path.append(getClassPathFromClass(HttpServletResponse.class));
		return path.toString();
	}

	/**
	 * Pairs codes and values by index until the shorter array runs out: three codes and two values
	 * give two pairs.
	 */
	public static String createCompositeValue(String codes[], String values[]) {
		String compositeValue = "";
		int j = 0;
		for (int i = 0; i < codes.length && j < values.length; i++) {
			compositeValue = compositeValue + ""
					+ codes[j] + ""
					+ values[j] + "";
			j++;
		}

		return compositeValue;
	}

	public static <T> boolean compareObjects(T obj1, T obj2, String... fields)
			throws Exception {
		return compareObjects(obj1, obj2, false, false, false, fields);
	}

	/**
	 * A null input is parsed as an empty string. Gson returns null for empty JSON, and that
	 * becomes an immutable empty map, so callers never get null.
	 */
	public static final Map<String, String> fromJson(String json) {
		if (json == null)
			json = "";
		Gson gson = (new GsonBuilder()).create();
		Type type = (new TypeToken<Map<String, String>>() {
		}).getType();
		Map<String, String> map = (Map<String, String>) gson.fromJson(json, type);
		if (map == null)
			return Collections.emptyMap();
		else
			return map;
	}

	public static void exec(String command) {
		WebrunShell.exec(command);
	}

	/**
	 * Sets JVM-wide system properties, so every later URL connection in the process is affected,
	 * not only this caller's. Nothing is set unless host is non-blank and port is non-null, and
	 * user and password are set only when given; values set earlier are never cleared.
	 */
	public static void setProxyServer(String host, String port, String user, String password) {
		if (host != null && host.trim().length() > 0 && port != null) {
			System.setProperty(a.a(""), "");
			System.setProperty(a.a(""), host);
			System.setProperty(a.a(""), port);
			System.setProperty(a.a(""), a.a(""));
			if (user != null)
				System.setProperty(a.a(""), user);
			if (password != null)
				System.setProperty(a.a(""), password);
		}
	}

	/**
	 * Parses a locale-formatted number: grouping separators are removed and the decimal separator
	 * becomes '.', then Long is tried before Double. In a Brazilian locale "1.234,5" becomes
	 * "1234.5", a Double, and "1.234" becomes "1234", a Long. Text that neither accepts gives
	 * null.
	 */
	public static Number toNumber(String value, Locale locale) {
		if (value == null)
			return null;
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
		value = value.trim();
		value = value.replace(String.valueOf(symbols.getGroupingSeparator()), "");
		value = value.replace(symbols.getDecimalSeparator(), '.');
		boolean isLong = true;
		Number number = null;
		try {
			number = Long.valueOf(value);
		} catch (NumberFormatException e) {
			isLong = false;
		}
		if (!isLong)
			try {
				number = Double.valueOf(value);
			} catch (NumberFormatException numberformatexception) {
			}
		return number;
	}

	/**
	 * Like toDate(String, String), but the formats are built from the thread-independent Resources
	 * date pattern with time suffixes, and the first successful parse is returned directly, or
	 * null when all fail.
	 */
	public static Date toDate(String str, String dateTimePattern, Resources resources) {
		if (str == null)
			return null;
		String datePattern = resources.getDatePattern();
		String formats[] = {
				"",
				datePattern + a.a(""),
				datePattern + a.a(""),
				datePattern + a.a(""),
				a.a(""),
				a.a(""),
				a.a(""),
				datePattern,
				a.a(""),
				a.a(""),
				a.a("")
		};
		formats[0] = dateTimePattern;
		for (int i = 0; i < formats.length; i++)
			if (formats[i] != null && formats[i].length() > 0)
				try {
					return (new SimpleDateFormat(formats[i])).parse(str);
				} catch (Exception exception) {
				}

		return null;
	}

	public static void setClassFolder(String aSSystemReportsDir) {
		CLASS_FOLDER = aSSystemReportsDir;
	}

	public static void showException(JspWriter out, Exception e, Resources resources,
			WFRForm form) {
		showException(out, e, resources, form, null);
	}

	/**
	 * Binds each Variant at position index + 1 according to its rule type. A NULL variant uses the
	 * parameter type reported by the driver's metadata, or type 0 (java.sql.Types.NULL) when the
	 * driver cannot report it. DATE values are bound as Timestamps so the time of day is kept. A
	 * null statement or list does nothing.
	 */
	public static void setStatementParams(List<Variant> variants,
			PreparedStatement statement) throws Exception {
		if (statement == null || variants == null)
			return;
		for (int i = 0; i < variants.size(); i++) {
			Variant variant = variants.get(i);
			if (variant.getType() == WFRRuleType.NULL)
				try {
					statement.setNull(i + 1, statement.getParameterMetaData().getParameterType(i + 1));
				} catch (Exception exception2) {
					statement.setNull(i + 1, 0);
				}
			else if (variant.getType() == WFRRuleType.LONG)
				statement.setLong(i + 1, variant.getLong());
			else if (variant.getType() == WFRRuleType.DOUBLE)
				statement.setDouble(i + 1, variant.getDouble());
			else if (variant.getType() == WFRRuleType.BOOLEAN)
				statement.setBoolean(i + 1, variant.getBoolean());
			else if (variant.getType() == WFRRuleType.DATE)
				statement.setTimestamp(i + 1, new Timestamp(variant.getDate().getTime()));
			else if (variant.getType() == WFRRuleType.STRING)
				statement.setString(i + 1, variant.getString());
			else
				statement.setObject(i + 1, variant.getObject());
		}

	}

	/**
	 * A null response falls back to the thread's current response. The max age is
	 * Integer.MAX_VALUE seconds, so the cookie stays for as long as the browser keeps it; no path
	 * or domain is set, so the container's defaults apply.
	 */
	public static void setCookie(HttpServletResponse response, String name,
			String value, String comment) {
		if (response == null)
			response = HTMLInterface.CURRENT_RESPONSE.get();
		Cookie cookie = new Cookie(name, value);
		cookie.setComment(comment);
		cookie.setMaxAge(0x7fffffff);
		response.addCookie(cookie);
	}

	/**
	 * Allocates an array of the file's length and reads until it is full or the stream ends. A
	 * short read throws WFRException ERROR_COULD_NOT_READ_FILE rather than returning a partial
	 * array, and the stream is closed on every path.
	 */
	public static byte[] getBytesFromFile(String _file) throws Exception {
		File file = new File(_file);
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			long length = file.length();
			byte bytes[] = new byte[(int) length];
			int offset = 0;
			int numRead = 0;
			int i = offset;
			byte abyte0[] = bytes;
			for (; i < abyte0.length
					&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0; abyte0 = bytes) {
				offset += numRead;
				i = offset;
			}

			if (offset < bytes.length)
				throw new WFRException(ExceptionMessage.ERROR_COULD_NOT_READ_FILE, file
						.getName());
			byte abyte1[] = bytes;
			return abyte1;
		} finally {
			if (is != null)
				is.close();
		}
	}

	/**
	 * Creates the parent directories, then writes the bytes in 1 KB chunks; append selects between
	 * extending and replacing the file. Both streams are closed even when writing fails.
	 */
	public static void saveBytesToFile(byte buffer[], String file, boolean append)
			throws IOException {
		File f = new File(file);
		new File(f.getParent()).mkdirs();
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new ByteArrayInputStream(buffer);
			os = new FileOutputStream(file, append);
			byte buf[] = new byte[1024];
			int totalBytesRead = 0;
			for (; (totalBytesRead = is.read(buf)) >= 0;)
				os.write(buf, 0, totalBytesRead);

		} finally {
			if (is != null)
				is.close();
			if (os != null)
				os.close();
		}
	}

	/**
	 * Splits the text into tokens with stringToList, then splits each token at the first separator
	 * into name and value; a token without one becomes a name with an empty value, and empty names
	 * are skipped. The TreeMap uses CASE_INSENSITIVE_ORDER, so "Id" and "ID" are one key: the
	 * later value replaces the earlier one while the first spelling stays as the key.
	 */
	public static Map<String, String> stringToMap(String strList, String separator,
			String quote, boolean changeToUpper) {
		List<String> lista = stringToList(strList, separator);
		Map<String, String> retorno = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (int i = 0; i < lista.size(); i++) {
			String str = lista.get(i);
			String name = "";
			String value = "";
			int pos;
			if ((pos = str.indexOf("")) != -1) {
				name = str.substring(0, pos);
				value = str.substring(pos + 1);
			} else {
				name = str;
			}
			if (name.length() > 0)
				retorno.put(changeToUpper ? name.toUpperCase() : name, value);
		}

		return retorno;
	}

	public static String getInteractionErrorMessage(HTMLError htmlError,
			Resources resources) {
		// Resources are set first because HTMLError.toString() builds its text with them.
		htmlError.setResources(resources);
		return getInteractionErrorMessage(htmlError.toString(), htmlError.EXCEPTION,
				resources);
	}

	/**
	 * A null map is serialized as an empty JSON object rather than as null.
	 */
	public static final String toJson(Map<String, String> map) {
		if (map == null)
			map = Collections.emptyMap();
		Gson gson = (new GsonBuilder()).create();
		Type type = (new TypeToken<Map<String, String>>() {
		}).getType();
		String json = gson.toJson(map, type);
		return json;
	}

	public static String removeChar(String str, char ch) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++)
			if (str.charAt(i) != ch)
				sb.append(str.charAt(i));

		return sb.toString();
	}

	public static String stringToJs(String str) {
		return stringToJs(str, false);
	}

	public static boolean isSQLTimestamp(int type) {
		if (type == 93)
			return true;
		else
			return false;
	}

	public static boolean isSQLBoolean(int type) {
		if (type == -7 || type == 16)
			return true;
		else
			return false;
	}

	/**
	 * Writes an error for the final response, with no form and no application resources for
	 * translating user messages.
	 */
	public static void formatFinalException(Throwable exception, PrintWriter out,
			HttpServletResponse response, Resources resources) {
		formatFinalException(exception, out, response, resources, null, null);
	}

	/**
	 * Writes the final error response in one of two shapes. When the response content type starts
	 * with a given prefix, an HTML body with the escaped message and stack trace is written;
	 * otherwise a client script from getInteractionErrorMessage is written. For a WebrunException
	 * the message comes from getShowMessage. For other throwables a blank message falls back to
	 * the cause's message, and a user error message is extracted and translated when possible. An
	 * InnerPrintWriter suppresses the surrounding page markup, so the output can be embedded in a
	 * page that is already open.
	 */
	public static void formatFinalException(Throwable exception, PrintWriter out,
			HttpServletResponse response, Resources resources, WFRForm form,
			ApplicationResources ar) {
		String message;
		if (exception instanceof WebrunException) {
			if (!(out instanceof InnerPrintWriter)) {
				out.println(a.a(""));
				out.println(a.a(""));
				out.println("");
				out.println(a.a(""));
			}
			if (response.getContentType().startsWith(a.a(""))) {
				message = ((WebrunException) exception).getShowMessage(resources);
				if (message == null || message.trim().length() == 0)
					message = resources.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
				out.print(a.a("") + Settings.CHARSET + a.a(""));
				out.print(a.a(""));
				out.print(a.a("")
						+ stringToHTMLString(message)
						+ a.a("")
						+ stringToHTMLString(getStackTrace(exception, resources))
						+ a.a(""));
				out.print(a.a(""));
			} else {
				out.println(getInteractionErrorMessage((WebrunException) exception,
						resources));
			}
			if (!(out instanceof InnerPrintWriter)) {
				out.println(a.a(""));
				out.println("");
			}
		} else if (out != null) {
			message = exception.getMessage();
			if ((message == null || message.trim().length() == 0)
					&& exception.getCause() != null)
				message = exception.getCause().getMessage();
			if (message != null && message.trim().length() > 0)
				message = handleUserErrorMessage(message, form, ar);
			else
				message = resources.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
			if (response.getContentType().startsWith(a.a(""))) {
				out.print(a.a("") + Settings.CHARSET + a.a(""));
				out.print(a.a(""));
				out.print(a.a("")
						+ stringToHTMLString(message)
						+ a.a("")
						+ stringToHTMLString(getStackTrace(exception, resources))
						+ a.a(""));
				out.print(a.a(""));
			} else {
				if (!(out instanceof InnerPrintWriter)) {
					out.println(a.a(""));
					out.println(a.a("")
							+ JS.getPath(a.a("")) + a.a(""));
					out.println("");
					out.println(a.a(""));
				}
				out.println(getInteractionErrorMessage(message, exception, resources));
				// Report exceptions get one extra line after the error script.
				if (exception instanceof WFRReportException)
					out.println(a.a(""));
				if (!(out instanceof InnerPrintWriter)) {
					out.println(a.a(""));
					out.println("");
				}
			}
		}
	}

	/**
	 * Decided once from a system property: 2 (DOTNET) when it equals a given value, otherwise 1
	 * (JAVA). isJavaPlatform, isDotNetPlatform, platformName, copyFileTo and generateTempFile all
	 * depend on it.
	 */
	public static int platform() {
		if (PLATFORM == -1)
			if (System.getProperty(a.a("")).equals(
					a.a("")))
				PLATFORM = 2;
			else
				PLATFORM = 1;
		return PLATFORM;
	}

	/**
	 * Replaces every case-insensitive match of the parameter pattern (flag 2 is CASE_INSENSITIVE)
	 * with newValue; paramName goes into the regex unescaped. A blank newValue is replaced by the
	 * current value from group 2 of the first match, so the parameter keeps its value.
	 * Matcher.replaceAll treats '$' and '\' in the replacement as special, which is why newValue
	 * is rewritten first.
	 */
	public static String replaceParam(String strParams, String paramName, String newValue) {
		newValue = newValue.replaceAll(a.a(""), a.a(""));
		Matcher m = Pattern.compile(
				a.a("") + paramName
						+ a.a(""), 2).matcher(strParams);
		String original = null;
		if (m.find())
			original = m.group(2);
		if (newValue == null || newValue.trim().length() == 0)
			if (original != null)
				newValue = original;
			else
				newValue = "";
		strParams = m.replaceAll(newValue);
		return strParams;
	}

	public static boolean isNumeric(Object value) {
		return value instanceof Number;
	}

	/**
	 * Reads one integer column from the rule's row and treats the value 1 as a JavaScript rule; no
	 * row, or any other value, gives false.
	 */
	public static boolean isJSRule(String rule, DBConnection con) throws Exception {
		int jsRule = -1;
		ResultSet rs = null;
		try {
			if ((rs = con.getResultSetParameterized(
					a.a(""),
					rule)).next())
				jsRule = rs.getInt(a.a(""));
		} finally {
			DBConnection.close(rs);
		}
		return jsRule == 1;
	}

	/**
	 * Uses the Brazilian locale from Resources, so '.' is the grouping separator and ',' the
	 * decimal separator.
	 */
	public static Number toNumber(String value) {
		return toNumber(value, Resources.BRAZIL);
	}

	/**
	 * Checks the User-Agent against minimum versions: minIE 9, minFF 18, minCH 51, minSA 18 and
	 * minOP 15. isOpera excludes isFirefox and isChrome, but isSafari is tested on its own, so an
	 * agent can be both isSafari and isChrome; the version is then taken from the isSafari branch
	 * and checked against both minimums. A browser below its minimum gets HTTP status 888 and
	 * false. A version text that does not parse as an integer throws NumberFormatException to the
	 * caller.
	 */
	public static boolean checkBroserRequirements(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Integer minIE = 9;
		Integer minFF = 18;
		Integer minCH = 51;
		Integer minSA = 18;
		Integer minOP = 15;
		String userAgent = request
				.getHeader(a.a(""));
		boolean isIE = userAgent != null
				&& (userAgent.contains(a.a("")) || userAgent.contains(a.a("")));
		boolean isIENew = userAgent != null && userAgent.contains(a.a(""));
		boolean isOpera = userAgent != null && userAgent.contains(a.a(""));
		boolean isFirefox = userAgent != null
				&& !isOpera
				&& (userAgent.contains(a.a("")) || userAgent.contains(a.a("")));
		boolean isChrome = userAgent != null && !isOpera && !isFirefox
				&& userAgent.contains(a.a(""));
		boolean isSafari = userAgent != null && userAgent.contains(a.a(""));
		String version = "";
		if (isSafari)
			version = userAgent.replaceAll(a.a(""), "").replaceAll(a.a(""),
					"");
		else if (isOpera)
			version = userAgent.replaceAll(a.a(""),
					a.a(""));
		else if (isFirefox)
			version = userAgent.replaceAll(a.a(""),
					a.a(""));
		else if (isChrome)
			version = userAgent.replaceAll(a.a(""),
					a.a(""));
		else if (isIE) {
			if (!isIENew)
				version = userAgent.replaceAll(a.a(""), a.a(""));
			else
				version = a.a("");
		}
		boolean isRequisitionsOk = !(isOpera && Integer.parseInt(version) < minOP.intValue())
				&& !(isSafari && Integer.parseInt(version) < minSA.intValue())
				&& !(isFirefox && Integer.parseInt(version) < minFF.intValue())
				&& !(isChrome && Integer.parseInt(version) < minCH.intValue())
				&& !(isIE && Integer.parseInt(version) < minIE.intValue());
		if (!isRequisitionsOk) {
			response.sendError(888);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Builds an identifier from a display name. With dbs the name is upper-cased, accents are
	 * removed, it is trimmed and rewritten by patterns. Otherwise accents are removed, patterns
	 * and trimming are applied, and camel case is produced: firstToUpper capitalizes the start,
	 * and each one-character marker is removed with the text after it capitalized. firstToUpper
	 * also lower-cases the tail of each piece. When the result is blank, the method retries with a
	 * prefix added before the original name.
	 */
	public static String reduceVariable(String variableName, boolean dbs) {
		String lookup = null;
		if (variableName != null)
			if (dbs) {
				lookup = translateAcentos(variableName.toUpperCase()).trim();
				lookup = lookup.replaceAll("", a.a(""));
				Pattern pat = Pattern
						.compile(a.a(""));
				Matcher mat = pat.matcher(lookup);
				lookup = mat
						.replaceAll(a.a(""));
			} else {
				lookup = translateAcentos(variableName);
				Pattern pat = Pattern
						.compile(a.a(""));
				Matcher mat = pat.matcher(lookup);
				lookup = mat.replaceAll(a.a("")).trim();
				pat = Pattern
						.compile(a.a(""));
				mat = pat.matcher(lookup);
				lookup = mat.replaceAll(a.a(""));
				lookup = lookup.trim();
				lookup = lookup.replaceAll(
						a.a(""),
						a.a(""));
				lookup = lookup.replaceAll(
						a.a(""),
						a.a(""));
				lookup = lookup.trim();
				lookup = firstToUpper(lookup);
				int i;
				while ((i = lookup.indexOf(a.a(""))) != -1) {
					String aux = lookup.substring(i + 1);
					aux = firstToUpper(aux);
					lookup = lookup.substring(0, i) + aux;
				}
			}
		if (lookup == null || lookup.trim().length() == 0)
			return reduceVariable(a.a("") + variableName, dbs);
		else
			return lookup;
	}

	/**
	 * Builds the client error script with the message only and no stack-trace block.
	 */
	public static String getInteractionErrorMessage(String message) {
		StringBuilder sb = new StringBuilder();
		sb.append(a.a("") + stringToJs(message) + a.a(""));
		sb.append(a.a(""));
		return sb.toString();
	}

	public static String encodeStringToBase64(byte bytes[]) {
		if (bytes == null)
			return null;
		else
			return com.oreilly.servlet.Base64Encoder.encode(bytes);
	}

	/**
	 * Deletes the tree depth-first, ignoring per-entry failures, then deletes f itself. Nothing is
	 * returned, so the caller cannot tell whether everything was removed.
	 */
	public static void cleanPath(File f) {
		File files[] = f.listFiles();
		if (files != null) {
			File afile[] = files;
			int i = 0;
			for (int j = afile.length; i < j; i++) {
				File file = afile[i];
				try {
					if (file.isDirectory())
						cleanPath(file);
					else
						file.delete();
				} catch (Exception exception) {
				}
			}

		}
		f.delete();
	}

	public static boolean isGZipCompressed(byte bytes[]) {
		// Compares the first two bytes, as two-digit upper-case-or-lower-case hex text from
		// byteToHexString, with two marker values; null arrays and arrays of 10 bytes or fewer
		// give false.
		return bytes != null && bytes.length > 10 && byteToHexString(bytes[0]).equals(a.a(""))
				&& byteToHexString(bytes[1]).equals(a.a(""));
	}

	/**
	 * Same as stringToHTMLString, but carriage returns get their own replacement too, so the line
	 * structure shows in debug output.
	 */
	public static String stringToHTMLDebug(String str) {
		StringBuffer retorno = new StringBuffer();
		if (str != null) {
			int j = str.length();
			int i = 0;
			while (i < j) {
				char ch = str.charAt(i);
				if (ch == ' ')
					retorno.append(' ');
				else if (ch == '"')
					retorno.append(a.a(""));
				else if (ch == '&')
					retorno.append(a.a(""));
				else if (ch == '<')
					retorno.append(a.a(""));
				else if (ch == '>')
					retorno.append(a.a(""));
				else if (ch == '\n')
					retorno.append(a.a(""));
				else if (ch == '\r')
					retorno.append(a.a(""));
				else {
					int n = 0xffff & ch;
					if (n < 160) {
						retorno.append(ch);
					} else {
						retorno.append(a.a(""));
						retorno.append((new Integer(n)).toString());
						retorno.append(';');
					}
				}
				i++;
			}
		}
		return retorno.toString();
	}

	/**
	 * Reads until available() reports zero, turning each 254-byte chunk into text with the
	 * platform default charset. Errors are logged and whatever was read so far is returned. The
	 * stream passed in is closed here through the DataInputStream, so the caller must not use it
	 * afterwards.
	 */
	public static StringBuffer getFileContent(FileInputStream fis) {
		StringBuffer out = new StringBuffer();
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(fis);
			byte b[] = new byte[254];
			for (; dis.available() != 0;) {
				int i = dis.read(b);
				out.append(new String(b, 0, i));
			}

		} catch (Exception e) {
			logger.error("", "", e.getMessage(), e);
		} finally {
			if (dis != null)
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return out;
	}

	/**
	 * True only for text Integer.parseInt accepts: "12a", "", null and "2147483648" (just above
	 * the int range) all give false.
	 */
	public static boolean isNumeric(String numberToValidate) {
		try {
			Integer.parseInt(numberToValidate);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static Date toDate(String str) {
		return toDate(str, "");
	}

	public static void setParams(PreparedStatement stmt, List<?> params) throws SQLException {
		setParams(stmt, params, null);
	}

	public static File generateTempFile(String prefix, String suffix) throws Exception {
		return generateTempFile(prefix, suffix, null);
	}

	/**
	 * Both the directory text and WFRConfig.dir() are converted to forward slashes before the
	 * placeholder replacements. In a regex replacement string a backslash escapes the next
	 * character, so a Windows path with backslashes would not be inserted literally.
	 */
	public static String adjustReportDir(String dirRelat) {
		if (dirRelat != null && dirRelat.length() > 0) {
			dirRelat = dirRelat.replace('\\', '/');
			dirRelat = dirRelat.replaceAll(a.a(""),
					WFRConfig.dir().replace('\\', '/'));
			dirRelat = dirRelat.replaceAll(a.a(""),
					WFRConfig.drive());
		}
		return dirRelat;
	}

	// Adds the rolling key bytes to the input bytes
	public static String encrypt(String input) {
		// Any exception, such as an unsupported Settings.CHARSET, gives an empty string.
		try {
			byte b[] = input.getBytes(Settings.CHARSET);
			byte bk[] = a.a("")
					.getBytes(Settings.CHARSET);
			char c[] = input.toCharArray();
			int l = b.length;
			int lk = bk.length;
			int j = 0;
			for (int i = 0; i <= l - 2; i++) {
				if (i != 0) {
					int v = b[i - 1];
					int k = (j == 0) ? 0 : bk[j - 1];
					b[i - 1] = (byte) (v + k);
					c[i - 1] = (char) (v + k);
				}
				// The key index cycle must stay identical to the one in dencrypt, or decryption
				// will subtract different key bytes than were added here.
				if (++j == lk - 1)
					j = 0;
			}

			return new String(b, Settings.CHARSET);
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isPipeUserErrorMessage(String message) {
		if (message == null)
			return false;
		// find() accepts a match anywhere in the message, not only at the start.
		Matcher m = USER_ERROR_MESSAGE_PATTERN.matcher(message);
		if (m.find())
			return true;
		else
			return false;
	}

	/**
	 * Each element is trimmed and a null element becomes an empty string: [" a", null, "b "] with
	 * "," gives "a,,b".
	 */
	public static String listToString(List<?> list, String separator) {
		String listaStr = "";
		for (int i = 0; i < list.size(); i++) {
			if (i != 0)
				listaStr += separator;
			Object o = list.get(i);
			listaStr += (o == null ? "" : o.toString()).trim();
		}

		return listaStr;
	}

	public static boolean exists(String advancedProperty) {
		return (new File(advancedProperty)).exists();
	}

	/**
	 * A null request falls back to the thread's current request. The first cookie whose name
	 * matches exactly, with case, is returned; no match gives null.
	 */
	public static String getCookie(HttpServletRequest request, String name) {
		if (request == null)
			request = HTMLInterface.CURRENT_REQUEST.get();
		Cookie cookies[] = null;
		String value = null;
		if ((cookies = request.getCookies()) != null) {
			Cookie acookie[];
			int j = (acookie = cookies).length;
			for (int i = 0; i < j; i++) {
				Cookie cookie = acookie[i];
				if (cookie.getName().equals(name))
					return cookie.getValue();
			}

		}
		return value;
	}

	/**
	 * Blank system codes are ignored and others are trimmed before being stored in the persistent
	 * cookie.
	 */
	public static void setWebrunSelectedSystemCookie(HttpServletResponse response,
			String sysCode) {
		if (sysCode != null && sysCode.trim().length() > 0)
			setCookie(response, WEBRUN_SELECTED_SYSTEM_COOKIE, sysCode.trim(),
					a.a(""));
	}

	/**
	 * Runs a query with tableName placed directly into the SQL text and copies the binary column
	 * of the first row into destination, creating its parent folder. No row, or a null column
	 * value, writes no file. All streams and the result set are closed on every path.
	 */
	public static void writeImageFromGalery(DBConnection con, String tableName,
			File destination) throws Exception {
		ResultSet rs = null;
		try {
			rs = con.getResultSet(a.a("") + tableName
					+ a.a(""));
			if (rs.next()) {
				InputStream is = null;
				OutputStream os = null;
				try {
					is = rs.getBinaryStream(a.a(""));
					if (is != null) {
						int totalBytes = 0;
						if (destination.getParentFile() != null)
							destination.getParentFile().mkdirs();
						os = new FileOutputStream(destination);
						byte buf[] = new byte[1024];
						int totalBytesRod = 0;
						for (; (totalBytesRod = is.read(buf)) >= 0; totalBytes += totalBytesRod)
							os.write(buf, 0, totalBytesRod);

					}
				} finally {
					if (is != null)
						is.close();
					if (os != null)
						os.close();
				}

			}
		} finally {
			DBConnection.close(rs);
		}
	}

	public static String getMemoryReportSubconnectionFolder(WFRSystem system) {
		// The advanced property, read as a boolean, decides whether the folder is named after the
		// folder-settings code or after the system code.
		if (stringToBoolean(system.getAdvancedProperty(a.a("")))) {
			return WFRConfig.systemsDir() + a.a("") + system.getFolderSettingsCode();
		} else {
			return WFRConfig.systemsDir() + a.a("") + system.getCode();
		}
	}

	/**
	 * Returns null for null or empty input and for any decoding error. On Linux the decoded bytes
	 * are turned into text with Settings.CHARSET; on other systems the library's own string
	 * decoding is used.
	 */
	public static String getStringFromBase64(String s) {
		String result = null;
		if (s != null && s.length() > 0)
			try {
				if (isLinux())
					result = new String(Base64Decoder.decodeToBytes(s), Settings.CHARSET);
				else
					result = Base64Decoder.decode(s);
			} catch (Exception exception) {
			}
		return result;
	}

	/**
	 * Null or empty input gives null instead of an empty array.
	 */
	public static byte[] getFromBase64(String s) {
		byte result[] = null;
		if (s != null && s.length() > 0)
			result = Base64Decoder.decodeToBytes(s);
		return result;
	}

	public static boolean isExternalUserOrForm(String usuario) {
		return usuario == null || usuario.length() == 0 || a.a("").equals(usuario)
				|| a.a("").equals(usuario);
	}

	/**
	 * Parses the text as an int, so leading zeros and whitespace are not kept; values under 10 and
	 * under 100 get different prefixes, and values of 1000 or more are returned as plain decimals.
	 */
	public static String fix4Zeros(String str) {
		int n = Integer.parseInt(str);
		if (n < 10)
			return a.a("") + n;
		if (n < 100)
			return a.a("") + n;
		if (n < 1000)
			return "" + n;
		else
			return String.valueOf(n);
	}

	/**
	 * The text is split into language, country and variant; parts after the third are ignored, and
	 * blank input gives Resources.DEFAULT_LOCALE.
	 */
	public static Locale getLocale(String locale) {
		Locale loc = null;
		if (locale != null && locale.trim().length() > 0) {
			String parts[] = locale.split(a.a(""));
			if (parts.length == 1)
				loc = new Locale(parts[0], "", "");
			else if (parts.length == 2)
				loc = new Locale(parts[0], parts[1], "");
			else
				loc = new Locale(parts[0], parts[1], parts[2]);
		} else {
			loc = Resources.DEFAULT_LOCALE;
		}
		return loc;
	}

	/**
	 * Cuts the request URL at the first occurrence of the servlet path and adds a suffix, which
	 * leaves the scheme, host and context path of the application.
	 */
	public static String getURL(HttpServletRequest request) {
		String url = request.getRequestURL().toString();
		url = url.substring(0, url.indexOf(request.getServletPath()))
				+ a.a("");
		return url;
	}

	/**
	 * Finds a public no-argument method, including inherited ones, on the object's runtime class;
	 * any lookup failure gives null instead of an exception.
	 */
	public static Method getMethod(Object object, String methodName) {
		Method method;
		try {
			method = object.getClass().getMethod(methodName);
		} catch (Exception exception) {
			method = null;
		}
		return method;
	}

	/**
	 * True when aSClass is testClass itself, a subclass of it or an implementation of it.
	 */
	public static boolean implementsOrExtends(Class<?> aSClass, Class<?> testClass) {
		return testClass.isAssignableFrom(aSClass);
	}

	/**
	 * Reads the file in 254-byte chunks until available() reports zero. A missing file or a read
	 * error is logged and gives an empty or partial buffer instead of throwing, so parseXML and
	 * getHashInFileComment see empty content.
	 */
	public static StringBuffer getFileContent(String aSFileName) {
		StringBuffer out = new StringBuffer();
		DataInputStream dis = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(aSFileName);
			dis = new DataInputStream(fis);
			byte b[] = new byte[254];
			for (; dis.available() != 0;) {
				int i = dis.read(b);
				out.append(new String(b, 0, i, ""));
			}

		} catch (Exception e) {
			logger.error("", "", e.getMessage(), e);
		} finally {
			if (dis != null)
				try {
					dis.close();
				} catch (IOException e) {
				}
			if (fis != null)
				try {
					fis.close();
				} catch (IOException ex) {
				}
		}
		return out;
	}

	/**
	 * Extracts the user-facing part of a message marked by USER_ERROR_MESSAGE_PATTERN, taking
	 * group 1 or else group 2. Extracted text shorter than 10 characters is ignored and the full
	 * message returned. Otherwise the text is translated when ApplicationResources are given and
	 * returned as it is when they are not; a message with no match is returned unchanged.
	 */
	public static String handleUserErrorMessage(String message, WFRForm form, ApplicationResources ar) {
		if (message == null)
			return null;
		Matcher m = USER_ERROR_MESSAGE_PATTERN.matcher(message);
		if (m.find()) {
			String errMsg = m.group(1);
			if (errMsg == null)
				errMsg = m.group(2);
			if (errMsg.length() < 10)
				return message;
			else if (ar != null)
				return translate(errMsg, form, ar);
			else
				return errMsg;
		} else {
			return message;
		}
	}

	/**
	 * Streams source to the response. The Content-Type, last-modified date (formatted in
	 * Locale.US) and a hash-based header are taken from the file that the request URL resolves to
	 * under WFRConfig.dir(), not from source, so the two files should be the same. An IOException
	 * while copying is logged and the method returns quietly, possibly after part of the body was
	 * sent.
	 */
	public static void forwardResource(HttpServletRequest request,
			HttpServletResponse response, File source) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat(
				a.a(""), Locale.US);
		URL url = new URL(URLDecoder.decode(request.getRequestURL().toString(), ""));
		String extension = url.getFile().toLowerCase().substring(
				url.getFile().toLowerCase().lastIndexOf(a.a("")) + 1);
		File refFile = new File(WFRConfig.dir() + url.getFile().replaceFirst(request.getContextPath(), ""));
		response.addHeader(a.a(""), getContentType(extension));
		response.addHeader(a.a(""), sdf.format(new Date(refFile.lastModified())));
		response.addHeader(a.a(""), String.valueOf(Math.abs(refFile.hashCode())));
		response.addHeader(a.a(""), a.a(""));
		response.addHeader(a.a(""), a.a(""));
		InputStream is = null;
		try {
			is = new FileInputStream(source);
			OutputStream os = response.getOutputStream();
			int l = 0;
			byte abyte0[] = new byte[1024];
			while (true) {
				if ((l = is.read(abyte0)) < 0)
					break;
				os.write(abyte0, 0, l);
			}
			os.flush();
		} catch (IOException ex) {
			logger.error("", "", ex);
			return;
		} finally {
			if (is != null)
				is.close();
		}
	}

	/**
	 * Delegates to org.json: XML is turned into a JSONObject and serialized as text.
	 */
	public static String xmlToJson(String xml) throws Exception {
		return JSONObject.valueToString(XML.toJSONObject(xml));
	}

	/**
	 * Pairs entries by index as field, separator and value, joined by a fixed joiner; _value must
	 * have at least as many elements as _field.
	 */
	public static String listToMapString(List<?> _field, List<?> _value, String separator) {
		String result = "";
		for (int i = 0; i < _field.size(); i++) {
			if (result.length() > 0)
				result += a.a("");
			result += _field.get(i) + separator + _value.get(i);
		}

		return result;
	}

	/**
	 * The message is used exactly as given, with no fallback for a blank one; the stack-trace
	 * block is added only when getStackTrace returns non-null.
	 */
	public static String getInteractionErrorMessage(String message, Throwable exception, Resources resources) {
		StringBuilder sb = new StringBuilder();
		sb.append(a.a("") + stringToJs(message) + a.a(""));
		String trace = getStackTrace(exception, resources);
		if (trace != null)
			sb.append(a.a("")).append(stringToJs(trace)).append(a.a(""));
		sb.append(a.a(""));
		return sb.toString();
	}

	public static boolean isSQLDate(int type) {
		// TIMESTAMP counts as a date here, and isSQLTimestamp tests it on its own.
		if (type == 91 || type == 93)
			return true;
		else
			return false;
	}

	/**
	 * The form's IDIOMA_BASE property is the source language; a null form gives a null source
	 * language.
	 */
	public static String translate(String key, WFRForm form, ApplicationResources ar, Object... args) {
		if (form == null)
			return translate(key, (String) null, ar, args);
		else
			return translate(key, form.getProperty(
					ComponentProperty.IDIOMA_BASE), ar, args);
	}

	/**
	 * The target language is the locale of the thread's Resources when present, and otherwise the
	 * base language of the application resources. MessageFormat fills placeholders only when args
	 * are given, so a translation with apostrophes is left untouched when there are none.
	 */
	public static String translate(String key, String baseLanguage, ApplicationResources ar,
			Object... args) {
		String language = ar.getBaseLanguage();
		Resources resources = Resources.getThreadResources();
		if (resources != null)
			language = resources.getLocale().toString();
		String translated = ar.translate(key, baseLanguage, language);
		if (args != null && args.length > 0)
			translated = formatMessage(translated, args);
		return translated;
	}

	/**
	 * Same character escaping as stringToJs, but without the splitting and the final replacements.
	 */
	public static String stringToJava(String str, boolean forAttribute) {
		if (str != null) {
			StringBuffer retorno = new StringBuffer(str.length());
			int j = str.length();
			int i = 0;
			while (i < j) {
				char ch = str.charAt(i);
				if (ch == '\\')
					retorno.append(a.a(""));
				else if (ch == '\'')
					retorno.append(a.a(""));
				else if (ch == '"')
					retorno.append(a.a(""));
				else if (ch == '\n') {
					if (!forAttribute)
						retorno.append(a.a(""));
					else
						retorno.append(a.a(""));
				} else if (ch != '\r')
					retorno.append(ch);
				i++;
			}
			return retorno.toString();
		} else {
			return "";
		}
	}

	/**
	 * Streams the file through the digest in 254-byte chunks, so large files are not loaded into
	 * memory; unlike MD5AsString(byte[]), errors are thrown to the caller.
	 */
	public static String MD5AsStringFromFile(File file) throws Exception {
		DataInputStream dis = null;
		FileInputStream fis = null;
		try {
			MessageDigest algorithm = MessageDigest.getInstance(a.a(""));
			fis = new FileInputStream(file);
			dis = new DataInputStream(fis);
			byte b[] = new byte[254];
			for (; dis.available() != 0;) {
				int i = dis.read(b);
				algorithm.update(b, 0, i);
			}

			int hash[] = convertBytes(algorithm.digest());
			String hashS = "";
			for (int i = 0; i < hash.length; i++)
				hashS = hashS + fix2Zeros(Integer.toHexString(hash[i]));

			return hashS;
		} finally {
			if (dis != null)
				dis.close();
			if (fis != null)
				fis.close();
		}
	}

	/**
	 * Removes every match of the pattern; appendReplacement with an empty replacement copies only
	 * the text between matches.
	 */
	public static String removeTags(String content) {
		StringBuffer sb = new StringBuffer();
		String regex = a.a("");
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(content);
		while (matcher.find())
			matcher.appendReplacement(sb, "");

		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Despite its name, iniFolder is the text that is searched, not a folder. section_propName
	 * goes into the regex unescaped, and group 1 of the first match is returned, or an empty
	 * string when nothing matches.
	 */
	public static String getIniString(String iniFolder, String section_propName) {
		String iniStr = "";
		String p = a.a("")
				+ section_propName + a.a("");
		Pattern pat = Pattern.compile(p);
		Matcher mat = pat.matcher(iniFolder);
		if (mat.find())
			iniStr = mat.group(1);
		return iniStr;
	}

	/**
	 * JDOM writes Settings.CHARSET into the XML declaration; documentToXMLFile then encodes the
	 * text with the same charset, so the declaration and the bytes agree.
	 */
	public static String documentToString(Document doc) {
		Format format = Format.getRawFormat();
		format.setEncoding(Settings.CHARSET);
		format.setIndent("  ");
		XMLOutputter out = new XMLOutputter(format);
		return out.outputString(doc);
	}

	public static String encodeStringToBase64(String str) {
		if (str == null)
			return null;
		else
			return com.oreilly.servlet.Base64Encoder.encode(str);
	}

	/**
	 * Requires Resources bound to the calling thread for the date pattern.
	 */
	public static String formatDate(Date data) {
		Resources resources = Resources.getThreadResources();
		SimpleDateFormat fmt = new SimpleDateFormat(resources.getDatePattern());
		return fmt.format(data);
	}

	/**
	 * Drops every character that appears anywhere in _charAux: ("a-b.c", "-.") gives "abc".
	 */
	public static String removeChars(String _texto, String _charAux) {
		StringBuffer retorno = new StringBuffer();
		for (int i = 0; i < _texto.length(); i++)
			if (_charAux.indexOf(_texto.charAt(i)) == -1)
				retorno.append(_texto.charAt(i));

		return retorno.toString();
	}

	public static String formatDateTime(Date data) {
		Resources resources = Resources.getThreadResources();
		SimpleDateFormat fmt = new SimpleDateFormat(resources.getDateTimePattern());
		return fmt.format(data);
	}

	public static boolean extensionIS(String nomeArq, String ext) {
		if (nomeArq == null)
			return false;
		if (ext == null)
			ext = "";
		// ext goes into the regex unescaped and the whole file name must match; a null ext is
		// treated as empty.
		return nomeArq
				.matches(a.a("") + ext + a.a(""));
	}

	public static boolean extensionIS(File file, String ext) {
		if (file == null)
			return false;
		return extensionIS(file.getName(), ext);
	}

	/**
	 * Combines File.hashCode of the path with the modification time, so the value changes whenever
	 * the file is modified; a missing file contributes 0 as its time.
	 */
	public static String hashCode(String path) {
		File f = new File(path);
		return (f.hashCode() + "" + f.lastModified())
				.replaceAll(a.a(""), "");
	}

	/**
	 * Unwraps both values with Data.getObject first. Numbers are equal only when both their double
	 * and their long values agree: Integer 2, Long 2 and Double 2.0 are equal, 2.5 and 2.0 differ
	 * on the double, and the longs 2^53 and 2^53+1 share a double but differ on the long. Other
	 * values use equals(), and two nulls are equal.
	 */
	public static boolean objectEquals(Object value1, Object value2) {
		value1 = Data.getObject(value1);
		value2 = Data.getObject(value2);
		if (value1 == null && value2 == null)
			return true;
		if (value1 == null || value2 == null)
			return false;
		if (isNumeric(value1) && isNumeric(value2))
			return ((Number) value1).doubleValue() == ((Number) value2).doubleValue()
					&& ((Number) value1).longValue() == ((Number) value2).longValue();
		else
			return value1.equals(value2);
	}

	/**
	 * On Windows an environment variable is used; on Linux the user folder, unless it equals a
	 * given value or is empty, in which case the temporary folder is used; on other systems the
	 * temporary folder. The trailing separator is removed and the result cached.
	 */
	public static String sharedFolder() {
		if (SHARED_FOLDER == null) {
			if (isWindows())
				SHARED_FOLDER = System.getenv(a.a(""));
			else if (isLinux()) {
				SHARED_FOLDER = userFolder();
				if (SHARED_FOLDER.equals(a.a("")) || SHARED_FOLDER.length() == 0)
					SHARED_FOLDER = temporaryFolder();
			} else {
				SHARED_FOLDER = temporaryFolder();
			}
			if (SHARED_FOLDER.endsWith(File.separator))
				SHARED_FOLDER = SHARED_FOLDER.substring(0, SHARED_FOLDER.length() - 1);
		}
		return SHARED_FOLDER;
	}

	/**
	 * Always replaces the file, creating the parent directories first.
	 */
	public static void saveBytesToFile(byte buffer[], File file) throws IOException {
		new File(file.getParent()).mkdirs();
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new ByteArrayInputStream(buffer);
			os = new FileOutputStream(file);
			byte buf[] = new byte[1024];
			int totalBytesRead = 0;
			for (; (totalBytesRead = is.read(buf)) >= 0;)
				os.write(buf, 0, totalBytesRead);

		} finally {
			if (is != null)
				is.close();
			if (os != null)
				os.close();
		}
	}

	/**
	 * Decompresses the whole input into memory and decodes it with the platform default charset.
	 * The loop stops on a read of 0 or -1.
	 */
	public static String uncompressing(byte bytesCompressed[])
			throws IOException {
		GZIPInputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			in = new GZIPInputStream(new ByteArrayInputStream(bytesCompressed));
			out = new ByteArrayOutputStream();
			byte buffer[] = new byte[1024];
			int len;
			while ((len = in.read(buffer)) > 0)
				out.write(buffer, 0, len);
		} finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}
		if (out == null)
			return null;
		else
			return new String(out.toByteArray());
	}

	/**
	 * Reads source in 1 KB chunks into a GZIP stream over destination. Closing that stream writes
	 * the GZIP trailer, so the output is complete only after the finally block runs.
	 */
	public static void compressWithGZIP(File source, File destination) throws Exception {
		GZIPOutputStream out = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(source);
			out = new GZIPOutputStream(new FileOutputStream(destination));
			byte buffer[] = new byte[1024];
			int len;
			while ((len = in.read(buffer)) > 0)
				out.write(buffer, 0, len);
		} finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}
	}

	/**
	 * Chooses the show message of a WebrunException, the plain message of another exception, or
	 * the localized "not specified" text. That text is put into the component-level template, with
	 * form and component descriptions, codes and component name, when a component is given, and
	 * into the form-level template otherwise. form must not be null.
	 */
	public static String formatError(Exception exception, WFRComponent component,
			WFRForm form, Resources resources) {
		String msg;
		if (exception instanceof WebrunException)
			msg = ((WebrunException) exception).getShowMessage(resources);
		else if (exception.getMessage() != null)
			msg = exception.getMessage();
		else
			msg = resources.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
		if (component != null)
			return formatMessage(
					resources.getString(ExceptionMessage.ERROR_FORMATED_COMPONENT_ERROR,
							form.getDescription(), form.getCodeStr(), component.getDescription(),
							component.getCodeStr(), HTMLElementFactory.getComponentName(
									component,
									resources), msg));
		else
			return formatMessage(resources.getString(ExceptionMessage.ERROR_FORMATED_FORM_ERROR,
					form.getDescription(), form.getCodeStr(), msg));
	}

	/**
	 * Reads the current row only, one string per named column in the order of fields, so the
	 * result set must already be on a row.
	 */
	public static List<String> resultSetToList(ResultSet rs, List<String> fields)
			throws Exception {
		List<String> retorno = new ArrayList<String>();
		for (int i = 0; i < fields.size(); i++)
			retorno.add(rs.getString(fields.get(i)));

		return retorno;
	}

	/**
	 * Maps each character found in labelIn to the character at the same index in labelOut and
	 * copies all others, so the two strings must be index-aligned.
	 */
	public static String translateAcentos(String palavra) {
		String labelOut = a.a("");
		String labelIn = a.a("");
		StringBuilder newWord = new StringBuilder();
		for (int i = 0; i < palavra.length(); i++) {
			int idxIn = labelIn.indexOf(palavra.charAt(i));
			if (idxIn != -1)
				newWord.append(labelOut.charAt(idxIn));
			else
				newWord.append(palavra.charAt(i));
		}

		return newWord.toString();
	}

	// Installs a default SSL socket factory backed by the platform's trust store
	public static void acceptSSL() {
		// Any failure is ignored, leaving whatever factory was installed before.
		try {
			SSLContext sc = SSLContext.getInstance(a.a(""));
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception exception) {
		}
	}

	/**
	 * Null gives null; showcauses is passed to WebrunException.getShowMessage and has no effect on
	 * other throwables.
	 */
	public static String getExceptionMessage(Throwable exception, Resources resources,
			boolean showcauses) {
		if (exception == null) {
			return null;
		} else {
			String message;
			if (exception instanceof WebrunException)
				message = ((WebrunException) exception).getShowMessage(resources, false,
						showcauses);
			else
				message = exception.getMessage();
			return message;
		}
	}

	/**
	 * Builds a File name from prefix, a counter and suffix, without creating the file. The counter
	 * is seeded once with a random value from 0 to 65535 and incremented before each use: seeded
	 * at 1234, prefix "rep" and suffix ".pdf" give "rep1235.pdf". A suffix starting with '.' must
	 * have at least three characters after the dot, or a WFRException is thrown; a suffix without
	 * a dot gets text appended, and a missing suffix gets a default. With no directory, .NET uses
	 * the configuration directory and Java uses a system-property folder.
	 */
	public static File generateTempFile(String prefix, String suffix, File directory)
			throws Exception {
		if (tmpCounter == -1)
			tmpCounter = (new Random()).nextInt() & 0xffff;
		tmpCounter++;
		StringBuilder tmpFileName = new StringBuilder();
		if (prefix != null && !prefix.equals(""))
			tmpFileName.append(prefix);
		tmpFileName.append(tmpCounter);
		if (suffix != null && !suffix.trim().equals("")) {
			suffix = suffix.trim();
			if (suffix.charAt(0) == '.') {
				if (suffix.length() < 4)
					throw new WFRException(
							ExceptionMessage.ERROR_FILE_SUFIX_MINIMUM_THREE_CHARACTERS);
				tmpFileName.append(suffix);
			} else {
				tmpFileName.append(suffix).append(a.a(""));
			}
		} else {
			tmpFileName.append(a.a(""));
		}
		File retorno = null;
		if (directory == null)
			if (isDotNetPlatform())
				retorno = new File(WFRConfig.dir() + a.a("")
						+ tmpFileName.toString());
			else
				retorno = new File(System.getProperty(a.a(""))
						+ a.a("") + tmpFileName.toString());
		else
			retorno = new File(directory, tmpFileName.toString());
		return retorno;
	}

	/**
	 * Finds a marker in the file and parses the text from seven characters after it up to the end
	 * of that line as an int. A missing file, a missing marker or a non-numeric value gives -1.
	 */
	public static int getHashInFileComment(String fileName) {
		int hash = -1;
		if (exists(fileName)) {
			String content = getFileContent(fileName).toString();
			int start = content.indexOf(a.a(""));
			if (start > -1) {
				int end = content.indexOf("\n", start);
				try {
					hash = Integer.valueOf(content.substring(start + 7, end));
				} catch (NumberFormatException e) {
				}
			}
		}
		return hash;
	}

	public static void saveBytesToFile(byte buffer[], String file) throws IOException {
		saveBytesToFile(buffer, file, false);
	}

	/**
	 * Evaluates a filter expression against the current row with the JavaScript engine. After the
	 * operator rewrites, one declaration per column, with its name and string value, is placed
	 * before the expression, and the script's result is cast to Boolean. Any failure, including a
	 * result that is not a Boolean, gives false.
	 */
	public static boolean evaluate(String expr, ResultSet rs) {
		Context cx = Context.enter();
		Scriptable scope = cx.initStandardObjects();
		try {
			expr = expr.replaceAll(a.a(""), a.a(""));
			expr = expr.replaceAll(a.a(""),
					a.a(""));
			expr = expr.replaceAll("", a.a(""));
			expr = expr.replaceAll(a.a(""), a.a(""));
			expr = expr.replaceAll(a.a(""),
					a.a(""));
			expr = expr.replaceAll(a.a(""), a.a(""));
			expr = expr.replaceAll(a.a(""), a.a(""));
			expr = expr.replaceAll(a.a(""), a.a(""));
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				sb.append(rs.getMetaData().getColumnName(i) + a.a("") + rs.getString(i)
						+ a.a(""));

			Boolean result = (Boolean) cx.evaluateString(scope, sb.toString()
					+ a.a("") + expr + a.a(""),
					a.a(""), 1, null);
			return result.booleanValue();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Only Float and Double count; integral types and BigDecimal are handled by isLong.
	 */
	public static boolean isDouble(Object val) {
		if (val == null || val.toString().length() == 0)
			return false;
		if (val instanceof Float || val instanceof Double)
			return true;
		else
			return false;
	}

	public static String formatDateTime(Date newDate, String dateTimePattern) {
		SimpleDateFormat readFormat = new SimpleDateFormat(dateTimePattern);
		return readFormat.format(newDate);
	}

	/**
	 * Returns true at the first element that compareObjects considers equal on the given fields; a
	 * null or empty list gives false.
	 */
	public static <T> boolean listFindObject(List<T> list, T obj, boolean diffCase,
			boolean diffAccents, boolean trimSpaces, String... fields)
			throws Exception {
		if (list == null || list.isEmpty())
			return false;
		for (int i = 0; i < list.size(); i++) {
			T obj2 = list.get(i);
			if (compareObjects(obj, obj2, diffCase, diffAccents, trimSpaces, fields))
				return true;
		}

		return false;
	}

	public static org.w3c.dom.Document getDocument(String url) throws Exception {
		// Parsed with Xerces with external general and parameter entities turned off; the document
		// is read through getURLInputStream, so the same authorization header rules apply.
		DOMParser parser = new DOMParser();
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.parse(new InputSource(getURLInputStream(url, null, 0L, null, null)));
		return parser.getDocument();
	}

	public static List<File> searchFilesWithExtension(String baseDir, String includes[],
			boolean caseSensitive) {
		List<File> retorno = new ArrayList<File>();
		DirectoryScanner ds = new DirectoryScanner();
		ds.setIncludes(includes);
		ds.setBasedir(baseDir);
		ds.setCaseSensitive(caseSensitive);
		ds.scan();
		String filesArray[];
		int j = (filesArray = ds.getIncludedFiles()).length;
		for (int i = 0; i < j; i++) {
			String files = filesArray[i];
			retorno.add(new File(baseDir + File.separatorChar + files));
		}

		return retorno;
	}

	// Replaces Delphi character codes (#nn) outside quotes with the characters they denote
	public static String delphiStringToJavaStringSingleLine(String delphiString) {
		boolean isOpenedQuote = false;
		if (delphiString == null || delphiString.equals(a.a("")))
			delphiString = "";
		for (int i = 0; i < delphiString.length(); i++) {
			// Each apostrophe toggles the quoted state, so #codes are expanded only outside
			// quotes, and a doubled apostrophe toggles twice.
			if (delphiString.charAt(i) == '\'')
				isOpenedQuote = !isOpenedQuote;
			if (!isOpenedQuote && delphiString.charAt(i) == '#') {
				int chartIndex = i + 1;
				String charValue = "";
				// Digits are gathered one character at a time until a space or a non-digit, so
				// #13#10 expands to two characters. After the splice, i points at the inserted
				// character and the next iteration continues with what followed the code.
				while (chartIndex < delphiString.length() && delphiString.charAt(chartIndex) != ' '
						&& isNumeric(String.valueOf(delphiString.charAt(chartIndex)))) {
					charValue = charValue + delphiString.charAt(chartIndex);
					chartIndex++;
				}
				if (charValue.length() > 0)
					delphiString = delphiString.substring(0, i)
							+ (char) Integer.parseInt(charValue)
							+ delphiString.substring(chartIndex, delphiString.length());
			}
		}

		delphiString = new String(delphiString);
		delphiString = delphiString.replaceAll(a.a(""), a.a(""));
		delphiString = delphiString.replaceAll(a.a(""), "");
		delphiString = delphiString.replaceAll(a.a(""), a.a(""));
		return delphiString;
	}

	/**
	 * True when the bridge file built from the reports directory, the system code and the report
	 * name exists.
	 */
	public static boolean reportHasBridge(WFRSystem system, String reportName) {
		String bridge = WFRConfig.reportsDir() + a.a("") + system.getCode()
				+ a.a("") + reportName + a.a("");
		File fileBridge = new File(bridge);
		return fileBridge.exists();
	}

	public static String reduceVariable(String variableName) {
		return reduceVariable(variableName, false);
	}

	public static <T> boolean listFindObject(List<T> list, T obj, String... fields)
			throws Exception {
		return listFindObject(list, obj, false, false, false, fields);
	}

	/**
	 * Each part of the version is reshaped by fix4Zeros and the parts are concatenated and parsed
	 * as a long. Every part must be numeric, and the concatenation must fit in a long, or a
	 * NumberFormatException is thrown.
	 */
	public static long convertVersion(String version) {
		String parts[] = version.split(a.a(""));
		String newVersion = "";
		for (int i = 0; i < parts.length; i++)
			newVersion += fix4Zeros(parts[i]);

		return Long.parseLong(newVersion);
	}

	public static void saveBytesToFile(StringBuilder self, String fileName)
			throws IOException {
		saveBytesToFile(self.toString(), fileName);
	}

	public static void saveBytesToFile(String self, String fileName)
			throws IOException {
		saveBytesToFile(self.getBytes(Settings.CHARSET), fileName);
	}

	public static String fixPath(String path) {
		// Flag 16 is Pattern.LITERAL, so the pattern text is matched as plain characters rather
		// than as regex syntax.
		Pattern pat = Pattern.compile(
				a.a(""), 16);
		Matcher mat = pat.matcher(path);
		if (mat.find())
			return mat.replaceAll(a.a(""));
		else
			return path;
	}

	/**
	 * StringTokenizer treats each character of separator as a delimiter on its own, not the string
	 * as a whole. Tokens are trimmed and empty ones dropped: "a, ,b" with "," gives [a, b].
	 */
	public static List<String> clearStringToList(String strList, String separator) {
		List<String> retorno = new ArrayList<String>();
		if (strList != null) {
			StringTokenizer st = new StringTokenizer(strList.trim(), separator);
			do {
				if (!st.hasMoreTokens())
					break;
				String token = st.nextToken().trim();
				if (token.length() > 0)
					retorno.add(token);
			} while (true);
		}
		return retorno;
	}

	/**
	 * Each regex match is first turned into the separator, so several delimiter forms can be
	 * accepted at once.
	 */
	public static Map<String, String> stringToMap(String strList, String separator,
			String quote, String regex) {
		return strList == null ? stringToMap(strList, separator, quote) : stringToMap(
				strList.replaceAll(regex, separator), separator, quote);
	}

	/**
	 * Swaps characters from both ends toward the middle; an odd-length string keeps its middle
	 * character in place.
	 */
	public static String invert(String str) {
		StringBuffer sb = new StringBuffer(str);
		int length = sb.length();
		for (int i = 0; i < length / 2; i++) {
			char ch = sb.charAt(i);
			sb.setCharAt(i, sb.charAt(length - i - 1));
			sb.setCharAt(length - i - 1, ch);
		}

		return sb.toString();
	}

	/**
	 * Reads the whole file into memory before hashing; MD5AsStringFromFile streams it instead.
	 */
	public static String fileMD5(File file) throws Exception {
		byte arr[] = getBytesFromFile(file.getAbsolutePath());
		return MD5AsString(arr);
	}

	public static String stringToJava(String str) {
		return stringToJava(str, false);
	}

	/**
	 * Parses XML text with JDOM; null or blank text gives null. The text is handed over as a
	 * character stream, so the document's own encoding declaration does not change how it is
	 * decoded. External general and parameter entities are turned off. A schema file is attached
	 * only when the given path exists, and validating is passed to the SAXBuilder.
	 */
	public static Document parseXMLString(String xmlString, String xmlSchema, boolean validating)
			throws Exception {
		SAXBuilder builder = null;
		InputSource xmlInputSource = null;
		Reader xmlStringReader = null;
		try {
			if (xmlString == null || xmlString.trim().length() <= 0) {
				return null;
			}
			xmlStringReader = new StringReader(xmlString);
			xmlInputSource = new InputSource();
			xmlInputSource.setCharacterStream(xmlStringReader);
			xmlInputSource.setEncoding("");
			builder = new SAXBuilder(validating);
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setProperty(a.a(""),
					a.a(""));
			File schema = null;
			if (xmlSchema != null && (schema = new File(xmlSchema)).exists()) {
				builder.setProperty(a.a(""), schema);
			}
			return builder.build(xmlInputSource);
		} finally {
			if (xmlStringReader != null) {
				xmlStringReader.close();
			}
		}
	}

	/**
	 * Each regex match is turned into the separator before tokenizing.
	 */
	public static List<String> stringToList(String strList, String separator,
			String regex) {
		return strList == null ? stringToList(strList, separator) : stringToList(
				strList.replaceAll(regex, separator), separator);
	}

	/**
	 * Splits the path and joins all but the last part, which is treated as the class file name,
	 * with a joiner.
	 */
	public static String getPackage(String classPath) {
		String packageName = "";
		String dirs[] = classPath.split(a.a(""));
		for (int i = 0; i < dirs.length - 1; i++) {
			if (packageName.length() > 0)
				packageName += a.a("");
			packageName += dirs[i];
		}

		return packageName;
	}

	public static Document parseXML(String xmlFile, String xmlSchema) throws Exception {
		return parseXML(xmlFile, xmlSchema, true);
	}

	public static String getURLContent(String addr) throws Exception {
		return getURL(addr, null, 0L, null, null);
	}

	/**
	 * A blank message gives the localized "not specified" text; otherwise the user error message
	 * is extracted and translated where possible, and the client script with the stack trace is
	 * written.
	 */
	public static void showException(Exception exception, PrintWriter out,
			Resources resources, WFRForm form,
			ApplicationResources ar) {
		if (exception != null) {
			String message = getExceptionMessage(exception, resources);
			if (message == null || message.trim().length() <= 0)
				message = resources.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
			else
				message = handleUserErrorMessage(exception, resources, form, ar);
			out.println(getInteractionErrorMessage(message, exception, resources));
		}
	}

	public static String handleUserErrorMessage(String message) {
		return handleUserErrorMessage(message, null, null);
	}

	public static List<String> stringToList(String strList, String separator) {
		return stringToList(strList, separator, false);
	}

	public static String getBase64File(String filePath) throws Exception {
		return com.oreilly.servlet.Base64Encoder.encode(getBytesFromFile(filePath));
	}

	public static String fromBASEtoUTF(String inputString) {
		if (Settings.CHARSET.equals(""))
			return inputString;
		String retorno = null;
		if (null == inputString || inputString.equals(""))
			retorno = inputString;
		else
			try {
				retorno = changeStringCharset(inputString, Settings.CHARSET, "");
			} catch (UnsupportedEncodingException ex) {
				System.out.println(a.a("") + ex.getMessage());
				retorno = inputString;
			}
		return retorno;
	}

	/**
	 * Tokens are trimmed and empty ones dropped; a token ending in the given text loses its last
	 * character, which assumes that text is one character long. The optional upper-casing is
	 * applied after that step.
	 */
	public static List<String> stringToList(String strList, String separator,
			boolean changeToUpper) {
		List<String> retorno = new ArrayListCI<String>();
		if (strList != null) {
			StringTokenizer st = new StringTokenizer(strList.trim(), separator);
			do {
				if (!st.hasMoreTokens())
					break;
				String token = st.nextToken().trim();
				if (token.length() > 0) {
					if (token.endsWith(a.a("")))
						token = token.substring(0, token.length() - 1);
					retorno.add(changeToUpper ? token.toUpperCase() : token);
				}
			} while (true);
		}
		return retorno;
	}

	/**
	 * When the element has a reference attribute, the element it refers to is found by an XPath
	 * built from the element's name and that value, inserted unescaped, and returned in its place.
	 * A reference with no target throws WFRException; an element without the attribute is returned
	 * as it is.
	 */
	public static Element checkRuleReference(Element reference) throws Exception {
		String ref = null;
		if ((ref = reference.getAttributeValue("")) != null) {
			XPath xpath = XPath.newInstance(a.a("")
					+ reference.getName() + a.a("")
					+ ref + a.a(""));
			Element el = (Element) xpath.selectSingleNode(reference);
			if (el == null) {
				throw new WFRException(ExceptionMessage.ERROR_INVALID_XML_REFERENCE_NOT_FOUND, ref);
			} else {
				reference = el;
			}
		}
		return reference;
	}

	public static void documentToXMLFile(Document doc, String aSARQXMLString)
			throws Exception {
		String xmlFile = Functions.documentToString(doc);
		byte bbytes[] = xmlFile.getBytes(Settings.CHARSET);
		Functions.saveBytesToFile(bbytes, aSARQXMLString);
	}

	public static String handleUserErrorMessage(Exception exception, Resources resources) {
		return handleUserErrorMessage(exception, resources, null, null);
	}

	/**
	 * Defaults to a subfolder of WFRConfig.dir() unless setSourceFolder set another value first.
	 */
	public static String rulesSourceFolder() {
		if (SOURCE_FOLDER == null)
			SOURCE_FOLDER = WFRConfig.dir() + a.a("");
		return SOURCE_FOLDER;
	}

	/**
	 * Maps the unsigned byte to two characters from the lookup string, high nibble first: -1
	 * becomes 255, which gives indices 15 and 15.
	 */
	public static String byteToHexString(byte b) {
		String hexChar = a.a("");
		StringBuffer sb = new StringBuffer();
		int nTmp = b & 0xff;
		sb.append(hexChar.charAt(nTmp / 16));
		sb.append(hexChar.charAt(nTmp % 16));
		return sb.toString();
	}

	/**
	 * Copies a file in 1 KB chunks, creating the parent folder; null arguments do nothing.
	 */
	public static void copyFileTo(File source, File destination) throws Exception {

		if (source == null || destination == null)
			return;
		if (!destination.exists())
			(new File(destination.getParent())).mkdirs();
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(source);
			os = new FileOutputStream(destination);
			(new File(destination.getParent())).mkdirs();
			byte buf[] = new byte[1024];
			int totalBytesRead = 0;
			while ((totalBytesRead = is.read(buf)) > 0)
				os.write(buf, 0, totalBytesRead);
		} finally {
			if (is != null)
				is.close();
			if (os != null)
				os.close();
			// Runs even when the copy fails. Giving the destination the source's timestamp is what
			// lets copyFolderTo's signature check skip the file later.
			if (!isDotNetPlatform())
				destination.setLastModified(source.lastModified());
		}
	}

	/**
	 * Null text or an unsupported encoding gives an empty string.
	 */
	public static String MD5AsString(String str, String encoding) {
		if (str != null)
			try {
				return MD5AsString(str.getBytes(encoding));
			} catch (UnsupportedEncodingException e) {
				return "";
			}
		else
			return "";
	}

	public static Date getLastModifiedDate(String filePath) throws Exception {
		return getLastModifiedDate(new File(filePath));
	}

	public static String jsonToXml(String json) throws Exception {
		return XML.toString(new JSONObject(json));
	}

	/**
	 * Binds one value by its runtime type. A Data wrapper is unwrapped first, and its JDBC type is
	 * used when the value is null; otherwise nulls use Types.OTHER, retried as VARCHAR when the
	 * driver rejects that type. Empty strings are stored as NULL VARCHAR.
	 */
	public static void setParam(PreparedStatement stmt, int pos, Object param)
			throws SQLException {

		int type = java.sql.Types.OTHER;
		if (param instanceof Data) {
			type = ((Data) param).getType();
			param = ((Data) param).getValue();
		}

		if (param == null) {
			try {
				stmt.setNull(pos, type);
			} catch (SQLException e) {
				stmt.setNull(pos, java.sql.Types.VARCHAR);
			}
		} else if (param instanceof String) {
			if (((String) param).length() > 0 && !((String) param).equals(""))
				stmt.setString(pos, (String) param);
			else
				stmt.setNull(pos, java.sql.Types.VARCHAR);
		} else if (param instanceof Double) {
			stmt.setDouble(pos, ((Double) param).doubleValue());
		} else if (param instanceof Long) {
			stmt.setLong(pos, ((Long) param).longValue());
		} else if (param instanceof Integer) {
			stmt.setInt(pos, ((Integer) param).intValue());
		} else if (param instanceof BigDecimal) {
			stmt.setBigDecimal(pos, (BigDecimal) param);
		} else if (param instanceof java.sql.Date) {
			stmt.setDate(pos, (java.sql.Date) param);
		} else if (param instanceof Time) {
			stmt.setTime(pos, (Time) param);
		} else if (param instanceof java.sql.Timestamp) {
			stmt.setTimestamp(pos, (java.sql.Timestamp) param);
		} else if (param instanceof java.util.Date) {
			Calendar cal = Calendar.getInstance();
			cal.setTime((Date) param);
			// A java.util.Date at exactly local midnight (milliseconds are not checked) is bound
			// as a DATE without a time part, and any other time of day as a TIMESTAMP.
			if (cal.get(Calendar.HOUR_OF_DAY) == 0
					&& cal.get(Calendar.MINUTE) == 0
					&& cal.get(Calendar.SECOND) == 0)
				stmt.setDate(pos, new java.sql.Date(((Date) param).getTime()));
			else
				stmt.setTimestamp(pos, new Timestamp(((Date) param).getTime()));
		} else if (param instanceof Criteria.AutoincValue) {
			if (((Criteria.AutoincValue) param).getObject() == null) {
				try {
					stmt.setNull(pos, type);
				} catch (SQLException e) {
					stmt.setNull(pos, java.sql.Types.VARCHAR);
				}
			} else {
				stmt.setObject(pos, ((Criteria.AutoincValue) param).getObject());
			}
		} else if (param instanceof byte[]) {
			byte[] all = (byte[]) param;
			ByteArrayInputStream bais = new ByteArrayInputStream(all);
			stmt.setBinaryStream(pos, bais, all.length);
			// ByteArrayInputStream.close() has no effect, so the driver can still read the stream
			// after it is closed here.
			try {
				bais.close();
			} catch (Exception e) {
			}
		} else
			stmt.setObject(pos, param);
	}

	/**
	 * Creates the directory tree if it is missing; the File is returned even if creation failed.
	 */
	public static File getDir(String dir) {
		File retorno = new File(dir);
		if (!retorno.exists())
			retorno.mkdirs();
		return retorno;
	}

	public static String getWebrunSelectedSystemCookie(HttpServletRequest request) {
		return getCookie(request, WEBRUN_SELECTED_SYSTEM_COOKIE);
	}

	/**
	 * Stores file bytes in the system's database file table and keeps the local copy in step.
	 * Remote files are skipped, the path is normalized to forward slashes, and the work sits
	 * between StringSemaphore.acquire and release for that name, like getDBFile. An existing row,
	 * found by lower-cased name, is updated; otherwise a row is inserted. The local file is
	 * written when the row is new or the local file is missing; when the table does not exist it
	 * is always written. Database errors are logged and do not stop the rest of the method.
	 */
	public static void saveDBFile(WFRSystem wfrSystem, DBConnection con, String fileName,
			byte contentFile[], boolean isRemoteFileSpecified) {
		if (isRemoteFileSpecified)
			return;
		fileName = fileName.replace('\\', '/');
		File file = new File(fileName);
		boolean gravaArq = false;
		StringSemaphore.acquire(fileName, 10000L);
		try {
			if (wfrSystem.getFileTableExists()) {
				boolean existe = false;
				Timestamp dateTime = new Timestamp(Calendar.getInstance().getTimeInMillis());
				ResultSet rs = null;
				try {
					String c = a.a("");
					existe = (rs = con.getResultSetParameterized(c, fileName.toLowerCase()))
							.next();
				} catch (Exception e) {
					logger.error("", wfrSystem.getCode(), e);
				} finally {
					DBConnection.close(rs);
				}
				String sql = "";
				if (existe)
					sql = a.a("");
				else
					sql = a.a("");
				int paramIndex = 1;
				PreparedStatement pst = null;
				try {
					pst = con.getPreparedStatement(sql);
					// The parameters go in this order: content, MD5 of the content, the creation
					// time for inserts only, the modification time, and the lower-cased name, so
					// both SQL texts must place their placeholders in this order.
					pst.setBytes(paramIndex++, contentFile);
					pst.setString(paramIndex++, MD5AsString(contentFile));
					if (!existe)
						pst.setTimestamp(paramIndex++, dateTime);
					pst.setTimestamp(paramIndex++, dateTime);
					pst.setString(paramIndex++, fileName.toLowerCase());
					pst.executeUpdate();
				} catch (Exception e) {
					logger.error("", wfrSystem.getCode(), e);
				} finally {
					DBConnection.close(pst);
				}
				if (!existe || !file.exists()) {
					gravaArq = true;
					file.setLastModified(dateTime.getTime());
				}
			} else {
				gravaArq = true;
			}
			if (gravaArq)
				try {
					saveBytesToFile(contentFile, file);
				} catch (IOException e) {
					logger.error("", wfrSystem.getCode(), e);
				}
		} finally {
			StringSemaphore.release(fileName);
		}
	}

	/**
	 * Splits a command line on spaces, keeping double-quoted text together as one token: run "a b"
	 * c gives [run, a b, c]. A closing quote always ends a token, even an empty one, and text
	 * after an unclosed quote becomes the last token. Null or blank input gives an immutable empty
	 * list.
	 */
	public static List<String> commandToList(String command) {
		if (command == null || command.trim().length() == 0)
			return Collections.emptyList();
		ArrayList<String> list = new ArrayList<String>();
		String token = "";
		boolean quoted = false;
		boolean inToken = false;
		int length = command.length();
		for (int i = 0; i < length; i++) {
			char ch = command.charAt(i);
			if (ch == '"') {
				if (!quoted) {
					quoted = true;
					inToken = true;
				} else {
					list.add(token);
					quoted = false;
					inToken = false;
					token = "";
				}
			} else {
				if (!inToken)
					inToken = true;
				if (inToken && (quoted || ch != ' '))
					token = token + ch;
				if (inToken && ch == ' ' && !quoted) {
					if (token.length() > 0)
						list.add(token);
					inToken = false;
					token = "";
				}
			}
		}
		if (token.length() > 0)
			list.add(token);
		list.trimToSize();
		return list;
	}

	/**
	 * XORs each byte with the key repeated in a cycle; XOR undoes itself, so the same call both
	 * encodes and decodes. Both steps use the platform default charset.
	 */
	public static String xorDecrypt(String input) throws Exception {
		byte data[] = input.getBytes();
		byte key[] = a.a("").getBytes();
		int k = -1;
		for (int i = 0; i < data.length; i++) {
			k++;
			if (k >= key.length)
				k = 0;
			data[i] ^= key[k];
		}
		return new String(data);
	}

	/**
	 * Rebuilds the request URL with its parameters: the first parameter gets one prefix and the
	 * rest another, and each value is converted with fromISOtoBASE and URL-encoded with
	 * Settings.CHARSET. Names are not encoded, and getParameter returns only the first value of a
	 * repeated parameter.
	 */
	public static String getURLTotal(HttpServletRequest request) throws Exception {
		String url = request.getRequestURL().toString();
		Enumeration<String> enumeration = request.getParameterNames();
		StringBuffer params = new StringBuffer();
		while (enumeration.hasMoreElements()) {
			if (params.length() == 0)
				params.append(a.a(""));
			else
				params.append(a.a(""));
			String name = enumeration.nextElement();
			params.append(name).append("")
					.append(URLEncoder.encode(fromISOtoBASE(request.getParameter(name)), Settings.CHARSET));
		}

		return url + params.toString();
	}

}
