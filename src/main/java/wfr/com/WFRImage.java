package wfr.com;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.ResultSet;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.WFRConfig;

/**
 * This class is used to find an image inside a data base and convert it to a
 * possible imagepath that can then be validated inside the web context
 */
public class WFRImage implements Serializable {

	private static final long serialVersionUID = 1565941894096126233L;
	private static final String IMAGE_PATH = "images/images_{0}/IMG_{1}.gif";
	private static final String IMAGE_FOLDER = "images/images_{0}";
	private String mainImage = "";
	private String sysCode = "";
	private int code;
	private int hashCode;

	private void create(WFRSystem sys, DBConnection db, int code) throws Exception {
		this.code = code;
		sysCode = sys.getCode();
		mainImage = Functions.formatMessage(IMAGE_PATH, sysCode, code);
		if (sys instanceof WFRDBSystem) {
			writeFile(db);
		}
		File file = new File(WFRConfig.dir() + a.a("") + mainImage);
		if (file.exists()) {
			hashCode = file.hashCode();
		}
	}

	@Override
	public String toString() {
		return mainImage;
	}

	public String getSystem() {
		return sysCode;
	}

	/**
	 * O hashcode da imagem pode ser negativo o que pode causar problemas em um
	 * id em javascript, então usa-se este método passando uma variável boolean
	 * true para pegar o hashcode absoluto
	 */
	public int getImageHashCode(boolean abs) {
		if (abs) {
			return Math.abs(hashCode);
		}
		return hashCode;
	}

	public WFRImage(WFRSystem sys, DBConnection db, String imagemName) throws Exception {
		ResultSet rs = null;
		try {
			rs = db.getResultSetParameterized(a.a(""), imagemName);
			if (rs.next()) {
				create(sys, db, rs.getInt(a.a("")));
			}
		} finally {
			DBConnection.close(rs);
		}
	}

	public WFRImage(int code) {
		this.code = code;
	}

	public WFRImage(WFRSystem sys, DBConnection db, int code) throws Exception {
		create(sys, db, code);
	}

	public static String getImageFolder(String system) {
		return Functions.formatMessage(IMAGE_FOLDER, system);
	}

	private void writeFile(DBConnection db) throws Exception {
		File file = new File(WFRConfig.dir() + a.a("") + mainImage);
		if (!file.exists() && code != 0) {
			// Se não existir criar um arquivo com o parametro desejado.
			file.getParentFile().mkdirs();
			ResultSet rs = null;
			try {
				rs = db.getResultSetParameterized(a.a(""), code);
				if (rs.next()) {
					OutputStream os = new FileOutputStream(file);
					try {
						byte[] data = rs.getBytes(a.a(""));
						os.write(data, 0, data.length);
					} finally {
						if (os != null) {
							os.close();
						}
					}
				}
			} finally {
				DBConnection.close(rs);
			}
		}
	}

	public int getCode() {
		return code;
	}

	public static String getImagePath(String system, String code) {
		return Functions.formatMessage(IMAGE_PATH, system, code);
	}

	public int getImageHashCode() {
		return getImageHashCode(false);
	}

	public String getMainImage() {
		return mainImage;
	}
}
