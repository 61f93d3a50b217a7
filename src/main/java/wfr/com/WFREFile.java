package wfr.com;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import wfr.database.DBConnection.DBConnectionProperties;

/**
 * A system's connection file (.wfre): UTF-8 text of key=value lines (java.util.Properties).
 * The key "code" holds the system code, "instance" its instance suffix, "dbtype" the driver profile
 * (a section of the database configuration); "connection.NAME=FILE" names an alternative data
 * connection in another connection file beside this one. Every other key is a connection parameter.
 */
public class WFREFile implements Cloneable {

	private static final String CODE = "code";
	private static final String INSTANCE = "instance";
	private static final String DB_TYPE = "dbtype";
	private static final String CONNECTION = "connection.";

	private Properties parameters = new Properties();
	private File localFile;
	private String name;
	private String code;
	private String md5;
	private boolean ado;
	private Map<String, WFREFile> connections;

	public WFREFile(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			load(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
			md5 = md5(bytes.toByteArray());
		} finally {
			in.close();
		}
		localFile = file;
		name = file.getName();
	}

	public WFREFile(String dir, String name) throws Exception {
		this(new File(dir, name));
	}

	/** A connection file held in a property, as getBase64WFRE writes it. */
	public WFREFile(StringBuilder base64) throws Exception {
		byte[] bytes = Base64.getMimeDecoder().decode(base64.toString().trim());
		load(new String(bytes, StandardCharsets.UTF_8));
		md5 = md5(bytes);
	}

	/** The connection file of an open (sub)connection of a system. */
	public WFREFile(WFRSystem system, DBConnectionProperties properties) throws Exception {
		setParameter(CODE, system.getRealCode());
		setParameter(DB_TYPE, properties.drivername);
		setParameter("hostname", properties.fullHostname);
		setParameter("database", properties.database);
		setParameter("port", properties.port);
		setParameter("dataSource", properties.dataSource);
		setParameter("user", properties.user);
		setParameter("password", properties.password);
		code = getRealCode();
		md5 = caculateMemoryMD5();
	}

	private void load(String content) throws Exception {
		parameters.load(new StringReader(content));
		code = getRealCode() + getParameter(INSTANCE);
	}

	private static String md5(byte[] bytes) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private String getContent() throws Exception {
		StringWriter writer = new StringWriter();
		parameters.store(writer, null);
		return writer.toString();
	}

	private void write(File file) throws Exception {
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
		try {
			writer.write(getContent());
		} finally {
			writer.close();
		}
	}

	public String getParameter(String key) {
		String value = parameters.getProperty(key);
		return value == null ? "" : value;
	}

	public void setParameter(String key, String value) {
		parameters.setProperty(key, value == null ? "" : value);
	}

	/** The connection parameters (the keys besides code, instance, driver profile and data connections). */
	public Object[] getKeys() {
		List<String> keys = new ArrayList<String>();
		for (String key : parameters.stringPropertyNames()) {
			if (!key.equals(CODE) && !key.equals(INSTANCE) && !key.equals(DB_TYPE) && !key.startsWith(CONNECTION)) {
				keys.add(key);
			}
		}
		return keys.toArray();
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRealCode() {
		return getParameter(CODE);
	}

	public void setInstance(String instance) {
		setParameter(INSTANCE, instance);
		code = getRealCode() + getParameter(INSTANCE);
	}

	public String getDBType() {
		return getParameter(DB_TYPE);
	}

	public void setDBType(String type) {
		setParameter(DB_TYPE, type);
	}

	/** Marks a file whose driver profile was taken from an ADO connection string (DBConnection.convert). */
	public void setADO(boolean ado) {
		this.ado = ado;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The file name of the connection file, or its name when it was not read from a file. */
	public String getFile() {
		return localFile != null ? localFile.getName() : name;
	}

	public File getLocalFile() {
		return localFile;
	}

	/** MD5 of the content as it was read. */
	public String getMD5() {
		return md5;
	}

	/** MD5 of the parameters as they are now. */
	public String caculateMemoryMD5() throws Exception {
		StringBuilder text = new StringBuilder();
		for (String key : new TreeSet<String>(parameters.stringPropertyNames())) {
			text.append(key).append('=').append(parameters.getProperty(key)).append('\n');
		}
		return md5(text.toString().getBytes(StandardCharsets.UTF_8));
	}

	public String getBase64WFRE() throws Exception {
		return Base64.getEncoder().encodeToString(getContent().getBytes(StandardCharsets.UTF_8));
	}

	/** Writes the parameters to the file, which becomes this connection file. */
	public void saveAs(File file) throws Exception {
		write(file);
		localFile = file;
	}

	/** Writes a copy of the parameters to another file. */
	public void saveOtherCopy(File file) throws Exception {
		write(file);
	}

	public void saveNewWFREFile(String path, String name) throws Exception {
		saveAs(new File(path, name));
		this.name = name;
	}

	/** The alternative data connections, by name. */
	public synchronized Map<String, WFREFile> getConnections() {
		if (connections == null) {
			Map<String, WFREFile> map = new TreeMap<String, WFREFile>(String.CASE_INSENSITIVE_ORDER);
			for (String key : parameters.stringPropertyNames()) {
				if (key.startsWith(CONNECTION)) {
					File file = new File(getParameter(key));
					if (!file.isAbsolute() && localFile != null) {
						file = new File(localFile.getAbsoluteFile().getParentFile(), getParameter(key));
					}
					try {
						map.put(key.substring(CONNECTION.length()), new WFREFile(file));
					} catch (Exception e) {
						throw new IllegalStateException(file.getPath(), e);
					}
				}
			}
			connections = map;
		}
		return connections;
	}

	/** Orders connection files by the value of a parameter. */
	public static Comparator<WFREFile> getComparator(final String parameter) {
		return new Comparator<WFREFile>() {
			public int compare(WFREFile o1, WFREFile o2) {
				return o1.getParameter(parameter).compareToIgnoreCase(o2.getParameter(parameter));
			}
		};
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		WFREFile copy = (WFREFile) super.clone();
		copy.parameters = (Properties) parameters.clone();
		return copy;
	}
}
