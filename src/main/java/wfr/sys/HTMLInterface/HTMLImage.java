/*
 * Renders an image component of a form that is either bound to record fields or points at a fixed
 * address taken from its URL or IMAGEM property. The constructor picks the image type and a base
 * url from the component's properties. The design overloads assemble markup from a source, name,
 * text and optional sizes. designJsObject writes a description line plus one line per property to
 * the output writer, and innerHTML rewrites only presence, text and checksum for record images.
 * hasImage and getMD5 read whatever row rs is positioned on when they are called, so their results
 * follow the caller's cursor.
 */
package wfr.sys.HTMLInterface;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.ResultSet;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRImage;
import wfr.com.WFRSystem;
import wfr.database.CachedResultSet;
import wfr.sys.Criteria;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.WFRConfig;

public class HTMLImage extends HTMLElement {
	/**
	 * Per-class logger; errors in this class are logged with the current user and system code and
	 * are not rethrown.
	 */
	private Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * @uml.property  name="url"
	 */
	private String url;

	/**
	 * @uml.property  name="imageType"
	 */
	private int imageType = DATABASE_IMAGE;

	private static final long serialVersionUID = 8954918532626266408L;
	
	public static final int URL_IMAGE = 3;

	public static final int DATABASE_IMAGE = 1;
	
	public static final int DIGITAL_CAPTURE_IMAGE = 2;

	/**
	 * Read once from a system advanced property; when true, grid cells get a compact click command
	 * built from codes, line and column instead of getGridClickCommand.
	 */
	private boolean optmizeGridComponents;
	
	/**
	 * Non-DB-aware and URL images always count as present. Otherwise every field is checked and
	 * each one overwrites the result. A binary field sets true when a stream is obtained, while a
	 * text field reassigns the result from whether its value is non-blank. For example, field A
	 * (binary, stream present) then field B (blank text) ends false.
	 */
	private boolean hasImage() throws Exception {
		if (com.isDBAware() && imageType != URL_IMAGE) {		
			boolean hasImage = false;
			// With no data in rs the loop is skipped and the result stays false.
			if (data.hasData(rs)) {
				for (String field : com.getFields()) {
					if (WFRData.isBinary(rs, field)) {
						InputStream in = null;
						try {
							in = rs.getBinaryStream(field);
						} catch (Exception e) {
							// A failure to open the stream is only logged, so that field counts as
							// having no image.
							logger.error(htmli.getUser(), sys.getCode(), e);
						}
						if (in != null) {
							hasImage = true;
						}
					} else {
						hasImage = rs.getString(field) != null && rs.getString(field).trim().length() > 0;
					}
				}
			}
			return hasImage; 
		}
		return true;
	}


	/**
	 * The source is the WFRImage's main image via getImage, and no size parts are emitted.
	 */
	public String design(WFRImage img, String name, String text) {
		return design(getImage(img), name, text);
	}

	public String getImage(WFRImage image) {
		return image.getMainImage();
	}

	/**
	 * Fixed fragments surround the source, and text is inserted twice. A non-empty name wraps the
	 * whole result in opening and closing fragments, and name must be non-null because its length
	 * is read. Size parts appear only for positive values: width 120 and height 0 emits just the
	 * width part.
	 */
	public String design(String src, String name, String text, int width, int height) {
		String nameStr = "";
		String endNameStr = "";
		if (name.length() > 0) {
			nameStr = a.a("")+name+a.a("");
			endNameStr = a.a("");
		}
		String sizeStr = "";
		if (width > 0) {
			sizeStr = a.a("")+width+a.a("");
		}
		if (height > 0) {
			sizeStr += a.a("")+height+a.a("");
		}
		return nameStr+a.a("")+src+a.a("")+text+a.a("")+text+a.a("")+sizeStr+a.a("")+endNameStr;
	}

	public String design(String src, String name, String text) {
		return design(src, name, text, 0, 0);
	}

	/**
	 * Same as the five-argument form, with onClick and cursor concatenated as given after the size
	 * part.
	 */
	public String design(String src, String name, String text, int width, int height, String onClick, String cursor) {
		String nameStr = "";
		String endNameStr = "";
		if (name.length() > 0) {
			nameStr = a.a("")+name+a.a("");
			endNameStr = a.a("");
		}
		String sizeStr = "";
		if (width > 0) {
			sizeStr = a.a("")+width+a.a("");
		}
		if (height > 0) {
			sizeStr += a.a("")+height+a.a("");
		}
		return nameStr+a.a("")+src+a.a("")+text+a.a("")+text+a.a("")+sizeStr+a.a("")+onClick+a.a("")+cursor+a.a("")+endNameStr;
	}

	/**
	 * An image has no textual value, so both show values are a fixed fragment.
	 */
	@Override
	public String getShowValue() {
		return a.a("");
	}

	@Override
	public String getOldShowValue() {
		return a.a("");
	}

	/**
	 * Values can't be set on an image; both setters return false and change nothing.
	 */
	@Override
	public boolean setValue(String value) throws Exception {
		return false;
	}

	@Override
	public boolean setValue(String field, String value) throws Exception {
		return false;
	}

	/**
	 * Joins the component's field names, not their data, with a separator fragment. Fields X and Y
	 * give X, separator, Y, and the result is empty when com is null or has no fields.
	 */
	@Override
	public String getValue() {
		String v = "";
		if (com != null) {
			for (String field : com.getFields()) {
				if (v.length() == 0) {
					v = field;
				} else {
					v += a.a("")+field;
				}
			}
		}
		return v;
	}

	/**
	 * Builds one grid row's cell. It returns empty when com is null, when the row has no image, or
	 * when any step throws, because exceptions are only logged.
	 */
	@Override
	public String getGridShowValue(HTMLElement gridComponent, int line, int clickCol) {
		String value = "";
		try {
			if (com != null && hasImage()) {
				String src = url;
				if (imageType != URL_IMAGE) {
					// For record images the address must identify the row. A cached result set is
					// addressed by line number; otherwise a where clause is built from the form's
					// primary keys on the current row. rs is cast to CachedResultSet here.
					Criteria criteria = new Criteria(com.getForm().getPrimaryKeys(), rs);
					String where = criteria.toString();
					if (((CachedResultSet) rs).isCached()) {
						src = a.a("")+com.getForm().getSystem().getCode()+a.a("")+com.getForm().getCodeStr()+a.a("")+com.getCodeStr()+a.a("")+getValue()+a.a("")+com.getPropertyAsBool(ComponentProperty.CRIPTOGRAFADO)+a.a("")+line;
					} else {
						src = a.a("")+sys.getCode()+a.a("")+com.getForm().getCode()+a.a("")+getValue()+a.a("")+where;
					}
				}
				// The inherited onClick collection is cleared before processEvents runs, so
				// entries from an earlier call are not kept.
				onClick.clear();
				processEvents();
				// This local string shadows the onClick field that was just cleared.
				String onClick = optmizeGridComponents ? (a.a("")+gridComponent.getComponent().getCode()+a.a("")+com.getCode()
						+a.a("")+line+a.a("")+clickCol+a.a("")) :
							getGridClickCommand(gridComponent, line, clickCol);
				value = a.a("")+src+a.a("")+getWidth()+a.a("")+getHeight()+a.a("")+getGridJSONProperties(onClick)+a.a("")+gridComponent.getComponent().getCode()+a.a("");
			}
		} catch (Exception e) {
			logger.error(htmli.getUser(), sys.getCode(), e);
		}
		return value; 
	}

	/**
	 * A non-blank click command yields JSON with the enabled, read-only, command and
	 * translated-hint entries. A null or blank command falls back to the no-argument inherited
	 * version.
	 */
	protected String getGridJSONProperties(String clickCommand) {
		if (clickCommand != null && clickCommand.trim().length() > 0) {
			String hint = com.getProperty(ComponentProperty.DICA);
			if (hint != null && hint.length() > 0) {
				hint = Functions.translate(hint, com.getForm(), sys.getApplicationResources());
			}
			StringBuilder json = new StringBuilder();
			json.append(a.a(""));
			json.append(a.a("")).append(isEnabled());
			json.append(a.a(""));
			json.append(a.a("")).append(isReadOnly());
			json.append(a.a(""));
			json.append(a.a("")).append(a.a("")).append(clickCommand).append(a.a(""));
			json.append(a.a(""));
			json.append(a.a("")).append(Functions.stringToJs(hint)).append(a.a(""));
			json.append(a.a(""));
			return json.toString();
		}
		return getGridJSONProperties();
	}

	/**
	 * Writes a description line with codes, position, size, escaped description, url, type, and
	 * the encrypted and zoom-lens flags. Separate lines then follow for image presence, display,
	 * display type, zoom width, zoom height and checksum. hasImage and getMD5 run against the
	 * current row.
	 */
	@Override
	public void designJsObject() throws Exception {
		StringBuilder line = new StringBuilder();
		line.append(a.a("")).append(com.getCode()).append(a.a(""))
		.append(getClass().getSimpleName()).append(a.a(""));
		line.append(com.getForm().getSystem().getCode()).append(a.a(""));
		line.append(com.getForm().getCode()).append(a.a(""));
		line.append(com.getCode()).append(a.a(""));
		line.append(getX()).append(a.a(""));
		line.append(getY()).append(a.a(""));
		line.append(getWidth()).append(a.a(""));
		line.append(getHeight()).append(a.a(""));
		line.append(Functions.stringToJs(getDescription())).append(a.a(""));
		line.append(url).append(a.a(""));
		line.append(imageType).append(a.a(""));
		line.append(com.getPropertyAsBool(ComponentProperty.CRIPTOGRAFADO)).append(a.a("")).append(com.getPropertyAsBool(ComponentProperty.LENTE_AUMENTO, false)).append(a.a(""));		
		out.println(line);
		
		out.println(a.a("")+com.getCode()+a.a("")+hasImage()+a.a(""));
		out.println(a.a("")+com.getCode()+a.a("")+com.getProperty(ComponentProperty.EXIBICAO)+a.a(""));
		// The component description line is written only in PERMISSION access mode.
		if (htmli.getAccess() == AccessType.PERMISSION) {
			out.println(a.a("")+com.getCode()+a.a("")+Functions.stringToJs(com.getDescription())+a.a(""));
		}
		out.println(a.a("")+com.getCode()+a.a("")+com.getPropertyAsInt(ComponentProperty.TIPO_EXIBICAO)+a.a(""));
		out.println(a.a("")+com.getCode()+a.a("")+com.getPropertyAsInt(ComponentProperty.LARGURA_ZOOM)+a.a(""));
		out.println(a.a("")+com.getCode()+a.a("")+com.getPropertyAsInt(ComponentProperty.ALTURA_ZOOM)+a.a(""));
		out.println(a.a("")+com.getCode()+a.a("")+getMD5()+a.a(""));
	}

	/**
	 * Returns a checksum only for DB-aware, non-URL images that have an image, and empty
	 * otherwise. A binary column hashes its bytes. A text column is treated as a file name under
	 * the files directory: the file's content is hashed if the file exists, otherwise the stored
	 * text itself.
	 */
	private String getMD5() throws Exception {
		String md5 = "";
		if (com.isDBAware() && imageType != URL_IMAGE && hasImage()) {
			if (WFRData.isBinary(rs, com.getField())) {
				md5 = Functions.MD5AsString(rs.getBytes(com.getField()));
			} 
			else {
				// Only com.getField() is read here, whereas hasImage checks every field.
				File imageFile = new File(WFRConfig.filesDir()+File.separator+rs.getString(com.getField()));
				if (imageFile.exists()) {
					md5 = Functions.MD5AsString(Functions.getBytesFromFile(imageFile.getAbsolutePath()));
				}
				else {
					md5 = Functions.MD5AsString(rs.getString(com.getField()));
				}
			}
		}
		return md5;
	}

	@Override
	public void innerHTML(WFRPrintWriter out, String text) throws Exception {
		if (imageType != URL_IMAGE) {
			// Writes to the instance writer this.out, not the out parameter; URL images emit
			// nothing because their content does not depend on the row.
			this.out.println(a.a("")+com.getCode()+a.a("")+hasImage()+a.a("")+text+a.a("")+getMD5()+a.a(""));
		}
	}

	/**
	 * dBAware starts true, and one of three cases follows. With a field, the url is built from
	 * system, form and component codes, field names and the encrypted flag, and the type is
	 * DIGITAL_CAPTURE_IMAGE when CAMPO_COD_IMP_DIGITAL is non-blank. Otherwise URL, then IMAGEM,
	 * supplies the url for a non-DB-aware URL image. With neither, only dBAware is cleared.
	 */
	public HTMLImage(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out) throws Exception {
		super(htmli, data, sys, com, rs, out);
		this.optmizeGridComponents = Functions.stringToBoolean(sys.getAdvancedProperty(a.a("")));
		dBAware = true;
		if (com != null) {
			if (getField().length() > 0) {			
				url = a.a("")+com.getForm().getSystem().getCode()+a.a("")+com.getForm().getCodeStr()+a.a("")+com.getCodeStr()+a.a("")+getValue()+a.a("")+com.getPropertyAsBool(ComponentProperty.CRIPTOGRAFADO);
				imageType = com.getProperty(ComponentProperty.CAMPO_COD_IMP_DIGITAL).trim().length() == 0 ? DATABASE_IMAGE : DIGITAL_CAPTURE_IMAGE;
			} else if (com.getProperty(ComponentProperty.URL).length() > 0 || com.getProperty(ComponentProperty.IMAGEM).length() > 0) {
				url = com.getProperty(ComponentProperty.URL);
				if (url.length() == 0) {
					url = com.getProperty(ComponentProperty.IMAGEM);
				}
				dBAware = false;
				imageType = URL_IMAGE;
				// A url starting and ending with the two checked fragments is prefixed with the
				// system and form codes.
				if (url.startsWith(a.a("")) && url.endsWith(a.a(""))) {
					url = a.a("")+sys.getCode()+a.a("")+com.getForm().getCodeStr()+a.a("")+url;
				}
			} else {
				dBAware = false;
			}
		}
	}




}
