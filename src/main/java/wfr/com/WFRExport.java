/*
 * Writes the rows behind a cached query to the writer given at construction, in four layouts: the
 * exportToXml, exportSimpleHtml, exportToHtml and exportToText methods. None of them reads the
 * passed result set. Each takes its SQL and parameters from it, runs the query again on the held
 * connection, and closes that new result set in a finally block. Only columns whose metadata
 * reports getGridShow as true are written, in list order. Every cell goes through getCheckNull, so
 * a null or unformattable value is written as an empty string.
 */
package wfr.com;

import java.io.PrintWriter;
import java.io.Writer;
import java.sql.ResultSet;
import java.util.List;

import unnamed.a;

import wfr.database.CachedResultSet;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.sys.WFRData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.Settings;

public class WFRExport {

	/**
	 * The connection that every export uses to run the cached query again.
	 */
	private DBConnection db;
	private static Logger logger = Logger.getLogger(WFRExport.class);
	/**
	 * Every export prints here. It wraps the Writer passed to the constructor, and this class
	 * neither flushes nor closes it.
	 */
	private PrintWriter out;

	/**
	 * @param db
	 *            Constrói um objeto do tipo <code>WFRExport</code>, o mesmo será
	 *            usado para exportar os arquivos em vários formatos e/ou
	 *            templates. Este construtor precisa receber um DBConnection que
	 *            configura o tipo de banco e também já estabelece uma conexão
	 *            para coletar os dados da base de dados. O segundo parametro é
	 *            o Writer no qual irá receber o output
	 */
	public WFRExport(DBConnection db, Writer out) {
		this.out = new PrintWriter(out);
		this.db = db;
	}

	public void exportToXml(WFRForm form, ResultSet rsRef, List<WFRMetaData> metaDatas) throws Exception {
		ResultSet rs = null;
		try {
			// The cast requires rsRef to be a CachedResultSet, otherwise a ClassCastException is
			// thrown before anything is written.
			rs = db.getResultSet(((CachedResultSet) rsRef).getSQL(), ((CachedResultSet) rsRef).getParams());
			out.println(a.a("") + Settings.CHARSET + a.a(""));
			out.println(a.a(""));
			while (rs.next()) {
				out.println(a.a(""));
				for (int i = 0; i < metaDatas.size(); i++) {
					WFRMetaData metaData = metaDatas.get(i);
					if (metaData.getGridShow()) {
						String sTag = a.a("") + metaData.getField() + a.a("");
						String eTag = a.a("") + metaData.getField() + a.a("");
						// Each value is formatted by getCheckNull and then escaped with
						// stringToXMLString before it is wrapped in the start and end strings
						// built from the field name.
						out.println(sTag + Functions.stringToXMLString(getCheckNull(metaData, rs.getObject(metaData.getField()))) + eTag);
					}
				}
				out.println(a.a(""));
			}
			out.println(a.a(""));
		} finally {
			DBConnection.close(rs);
		}
	}

	public void exportSimpleHtml(WFRForm form, ResultSet rsRef, List<WFRMetaData> metaDatas) throws Exception {
        // Counts the rows written, starting at 1 on the first row, so the parity test below
        // alternates between the two cell prefixes from row to row.
        int cont =0;
		ResultSet rs = null;
		try {
			rs = db.getResultSet(((CachedResultSet) rsRef).getSQL(), ((CachedResultSet)rsRef).getParams());
			out.println(a.a(""));
			for (int i = 0; i < metaDatas.size(); i++) {
				WFRMetaData metaData = metaDatas.get(i);
				if (metaData.getGridShow()) {
					// Header labels are translated with the system's application resources and
					// then HTML-escaped.
					String description = Functions.translate(metaData.getDescription(), form, form.getSystem().getApplicationResources());
					out.println(a.a("") + Functions.stringToHTMLString(description) + a.a(""));
				}
			}
			out.println(a.a(""));
			while (rs.next()) {
                cont++;
				out.println(a.a(""));
				for (int i = 0; i < metaDatas.size(); i++) {
					WFRMetaData metaData = metaDatas.get(i);
					if (metaData.getGridShow()) {
                        // Even row counts take the first prefix, so the first row (count 1) takes
                        // the else branch.
                        if(cont%2==0){
						    out.println(a.a(""));
                        }else{
                            out.println(a.a(""));
                        }    
						out.println(Functions.stringToHTMLString(getCheckNull(metaData, rs.getObject(metaData.getField()))) + a.a(""));
					}
				}
			}
			out.println(a.a(""));
			out.println(a.a(""));
		} finally {
			DBConnection.close(rs);
		}
	}

	public void exportToHtml(WFRForm form, ResultSet rsRef, List<WFRMetaData> metaDatas, WFRData data) throws Exception {
		Resources resources = form.getSystem().getResources();
		int totalColSizes = 0;
		int totalShows = 0;
		// This first pass sums the grid widths of shown columns and counts them. The totals are
		// used later for the column span and for each column's percentage.
		for (int i = 0; i < metaDatas.size(); i++) {
			WFRMetaData metaData = metaDatas.get(i);
			if (metaData.getGridShow()) {
				totalColSizes += metaData.getGridWidth();
				totalShows++;
			}
		}

		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a("") + form.getDescription() + a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		// A null entity name, before or after translation, is printed as an empty string.
		String entity = form.getSystem().getEntityName(data);
		if (entity != null) {
			entity = Functions.translate(entity, form, form.getSystem().getApplicationResources());
		}
		if (entity == null) {
			entity = "";
		}
		out.println(a.a(""));

		out.println(a.a("") + entity + a.a(""));
		out.println(a.a("") + form.getSystem().getDescription());
		out.println(a.a("") + resources.getString(ExceptionMessage.LABEL_LISTING) + a.a(""));
		out.println(a.a("") + form.getDescription() + a.a(""));
		out.println(a.a(""));
		out.println(a.a("") + totalShows + a.a(""));
		out.println(a.a(""));
		for (int i = 0; i < metaDatas.size(); i++) {
			WFRMetaData metaData = metaDatas.get(i);
			if (metaData.getGridShow()) {
				double sz = metaData.getGridWidth();
				// A column's share of the total shown width, as a percentage truncated by the int
				// cast. For example, widths 100 and 300 give 25 and 75. If all shown widths are
				// zero, 0/0.0 is NaN and the cast prints 0.
				sz = (sz / (double) totalColSizes) * 100.0;
				out.println(a.a("") + ((int) sz)
						+ a.a(""));
				out.println(Functions.stringToHTMLString(Functions.translate(metaData.getDescription(), form, form.getSystem().getApplicationResources()))
						+ a.a(""));
			}
		}
		out.println(a.a(""));
		out.println(a.a("") + totalShows + a.a(""));
		int records = 0;
		ResultSet rs = null;
		try {
			rs = db.getResultSet(((CachedResultSet) rsRef).getSQL(), ((CachedResultSet) rsRef).getParams());
			while (rs.next()) {
				// Counts the data rows so the total can be printed in the footer after the loop.
				records++;
				out.println(a.a(""));
				for (int i = 0; i < metaDatas.size(); i++) {
					WFRMetaData metaData = metaDatas.get(i);
					if (metaData.getGridShow()) {
						out.println(a.a("") + Functions.stringToHTMLString(getCheckNull(metaData, rs.getObject(metaData.getField()))) + a.a(""));
					}
				}
			}
			out.println(a.a(""));
			out.println(a.a("") + totalShows + a.a(""));
			out.println(a.a("") + totalShows + a.a("") + resources.getString(ExceptionMessage.INFO_TOTAL_RECORDS)
					+ a.a("") + records + a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
		} finally {
			DBConnection.close(rs);
		}
	}

	/**
	 * Returns the value formatted by the field's data type mask. A null input, a null masked
	 * value, or an exception (logged) all give an empty string, so callers never receive null.
	 */
	public String getCheckNull(WFRMetaData metadata, Object obj) {
		String retorno = "";
		try {
			if (obj != null) {
				retorno = metadata.getDataField().getDataType().getMaskedValue(obj);
				if (retorno == null)
					retorno = "";
			}
		} catch (Exception ex) {
			logger.error(ex);
		}
		return retorno;
	}

	public void exportToText(WFRForm form, ResultSet rsRef, List<WFRMetaData> metaData) throws Exception {
		// This local builder shadows the out field. The whole text is collected first and printed
		// once at the end, so a failing query writes nothing to the writer.
		StringBuilder out = new StringBuilder();
		boolean first = true;
		for (int i = 0; i < metaData.size(); i++) {
			WFRMetaData metaData1 = metaData.get(i);
			if (metaData1.getGridShow()) {
				// The separator goes before every shown column except the first, so no line ends
				// with a separator.
				if (!first) {
					out.append(a.a(""));
				}
				first = false;
				out.append(a.a("")).append(
						Functions.translate(metaData1.getDescription(), form, form.getSystem().getApplicationResources())).append(
						a.a(""));
			}
		}
		ResultSet rs = null;
		try {
			rs = db.getResultSet(((CachedResultSet) rsRef).getSQL(), ((CachedResultSet) rsRef).getParams());
			while (rs.next()) {
				first = true;
				// Each record begins with a newline, so the header line has no line break of its
				// own and the last record has no trailing one.
				out.append("\n");
				for (int i = 0; i < metaData.size(); i++) {
					WFRMetaData metaData1 = metaData.get(i);
					if (metaData1.getGridShow()) {
						if (!first) {
							out.append(a.a(""));
						}
						first = false;
						String quote = "";
						// Non-numeric values are wrapped in the quote string. Numeric values are
						// written bare.
						if (!metaData1.isNumeric()) {
							quote = a.a("");
						}
						out.append(quote).append(getCheckNull(metaData1, rs.getObject(metaData1.getField()))).append(quote);
					}
				}
			}
		} finally {
			DBConnection.close(rs);
		}
		this.out.print(out.toString());
	}
}
