package wfr.com;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * Factory class to create instances of {@link wfr.com.WFRReport} subclasses from a database
 * definition.
 */
public class WFRReportFactory {

	private static Logger logger = Logger.getLogger(WFRReportFactory.class);
	
	private WFRReportFactory() {
	}
  
	/**
	 * Retrieves the report with the specified code, either from a database definition or a project deploy
	 * @param sys System for which the report is to be created
	 * @param reportCode Code of the report to return
	 * @param conn Database connection to use
	 * @return {@link wfr.com.WFRReport} a {@link wfr.com.WFRReport} with name and code that match the arguments
	 * @throws Exception If there's any problem retrieving the report from the database or reading from the deploy
	 */
	public static final WFRReport getInstance(WFRSystem sys, String reportCode, DBConnection conn) throws Exception {
	
		ResultSet rs = null;
		StringBuffer content = null;
		WFRReport reporte = null;

		if ((reporte = getReportFromRTM(sys, reportCode)) != null) return reporte;

		if (Functions.isNumeric(reportCode)) {
			rs = conn.getResultSetParameterized(a.a(""), Long.parseLong(reportCode));
		} else {
			rs = conn.getResultSetParameterized(a.a(""), sys.getRealCode(), reportCode);
		}
		
		try {
			if ( !rs.next() ) {
				throw new WFRException(ExceptionMessage.ERROR_REPORT_CODE_NOT_FOUND, reportCode);
			}

			Object o = null;
			if ( (o = rs.getObject(a.a(""))) == null ) {
				throw new WFRException(ExceptionMessage.ERROR_REPORT_EMPTY, reportCode);
			}
			String strreporte = "";
			if ( o instanceof Blob ) {
				Blob cl = (Blob) o;
				strreporte = new String( cl.getBytes(1, (int) cl.length()), Settings.CHARSET );
			} else if ( o instanceof Clob ) {
				Clob cl = (Clob) o;
				strreporte = new String( cl.getSubString(1, (int) cl.length()) );
			} else if(o instanceof byte[]){
				strreporte = new String((byte[])o, Settings.CHARSET);
			} else {
				// Remove every delimited section from the text content
        String result = o.toString();
				strreporte = result;
				
				while ( result.indexOf(a.a("")) > -1 ) {
					String comment = strreporte.substring( strreporte.indexOf(a.a("")), strreporte.indexOf(a.a(""), strreporte.indexOf(a.a("")))+1);
					result = strreporte.replace( comment, "");
					strreporte = result;
				}
			}
			
			if ( strreporte.length() == 0 ) {
				throw new WFRException(ExceptionMessage.ERROR_REPORT_EMPTY, reportCode);
			}
	
			content = new StringBuffer(strreporte);
	
			reporte = getInstance(sys, content);
	
			reporte.setName(rs.getString(a.a("")));
			reporte.setId(rs.getString(a.a("")));
			
		} finally {
			DBConnection.close(rs); rs = null;
		}
		
		return reporte;
	}
  
	/**
	 * Retrieves a report from the content of a stringbuffer definition
	 * @param s System for which the report is to be created
	 * @param content A StringBuffer containing the report definition
	 * @return {@link WFRReport} a subclass of {@link WFRReport}
	 * @throws Exception If there's any problem retrieving the report from the StringBuffer
	 */
	public static final WFRReport getInstance(WFRSystem s, StringBuffer content)	throws WFRException, Exception {
	
		WFRReport report = null;
	
		if ( content.indexOf(a.a("")) == 0 ) {
	
			report = new WFRMakerReport(s,  content);
	
		} else if ( content.indexOf(a.a("")) == 0 ) {
	
			report = new WFRReport(s,  content);
	
		} else if ( content.indexOf(a.a("")) == 0) {

			report = new WFRJasperReport(s, content);

		} else if ( content.length() != 0 ) { // Es una class por nombre
	
			Pattern pt = Pattern.compile(a.a(""));
			Matcher m = pt.matcher(content.toString());
	
			if (m.find()) {
	
				String classname = m.group(1);
	
				try {
					
					Class cls = Class.forName( classname);
					Constructor cnstr = cls.getConstructor( WFRSystem.class, StringBuffer.class);
					report = WFRReport.class.cast( cnstr.newInstance( s, content));
	
				} catch(Exception e) {
					throw new WFRException(e, ExceptionMessage.ERROR_UNAVAILABLE_REPORT_TYPE);
				}
	
			} else {
				throw new WFRException(ExceptionMessage.ERROR_UNAVAILABLE_REPORT_TYPE);
			}
		}
		
		return report;
	}

	/**
	 * Retrieves a report from the project deploy Reports folder with the specified ID
	 * First looks for the name in the collection definition, authorization project folder.
	 * @param sys System for which the report is to be created
	 * @param nome Name or ID of the Report in the AuthorizationProject's Collection definition file
	 * @return {@link WFRReport} a subclass of {@link WFRReport} with name and code that match the arguments or null if collectionData definition has not been generated or report does not exist.
	 * @throws Exception If there's any problem retrieving the report from the StringBuffer
	 */
	private static WFRReport getReportFromRTM(WFRSystem sys, String nome) throws WFRException, Exception {
		WFRReport report = null;
		StringBuffer content = null;
		
		try {
			final char dfs = File.separatorChar;
			final String dir = WFRConfig.dir() + dfs + a.a("") + dfs + a.a("") + sys.getCode().toLowerCase() + dfs;
			
			logger.debug(a.a("") + dir + a.a("") + Functions.exists(dir));
			if (! Functions.exists(dir)) return null;
				
			String code = "";
			String name = "";		
			Map map = Functions.stringToMap( Functions.getFileContent(dir + a.a("")).toString(), "\n", "");
			
			if (Functions.isNumeric(nome)) {
				code = nome;
				name = (String)map.get(nome);
			} else {
				code = (String)map.get(nome);
				name = nome;
			}
			
			if (! Functions.isNumeric(code)) return null;
			
			File f = new File( WFRConfig.reportsDir() + a.a("") + sys.getCode() + a.a("") + nome + a.a(""));
			if (Functions.reportHasBridge(sys, nome)) {
				logger.debug(a.a("") + f.getAbsolutePath() + a.a(""));
				
				FileReader fr = null;
				BufferedReader bf = null;
				try {
					fr = new FileReader( f);
					bf = new BufferedReader(fr);
					
					content = new StringBuffer();
					String line = null;
					while ((line = bf.readLine()) != null) {
						content.append( line).append( System.getProperty( a.a("")));
					}
					
				} finally {
					if ( fr != null) fr.close();
					if ( bf != null) bf.close();
				}
				
			} else {
				
				String path = dir + code + a.a("");
				logger.debug(a.a("") + path + a.a(""));
				
				content = Functions.getFileContent(path);
				
				while ( content.indexOf( a.a("")) > -1 ) {				
					content = content.replace( content.indexOf( a.a("")), content.indexOf( a.a(""), content.indexOf( a.a(""))) +1, "");				
				}
			}
				
			report = getInstance(sys, content);    	
	    	
	    	if (report != null) {
	    		report.setName(name);
	    		report.setId(code);
	    	}				
			
		} catch ( FileNotFoundException e) {
			return null;
		}
		
		return report;
	}
}
