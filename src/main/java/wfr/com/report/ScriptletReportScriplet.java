/*
 * JasperReports scriptlet giving report expressions helpers that format timestamps, dates, times,
 * numbers and strings through Borland Variant masks, and that fetch single values or binary
 * columns by SQL. Query results are kept per SQL text in resultSetMap, already on their first row,
 * so repeated calls with the same query reuse one result set. Binary columns are copied into
 * memory once and replayed from streamMap. The connection is read from a report parameter.
 */
package wfr.com.report;

import com.borland.dx.dataset.Variant;
import com.borland.dx.text.VariantFormatStr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

import unnamed.a;

public class ScriptletReportScriplet extends JRDefaultScriptlet {
	
	/**
	 * Keyed by the SQL text's hash code joined with the field name; each stream holds a full
	 * in-memory copy of one column value.
	 */
	private final Map<String, InputStream> streamMap = new HashMap<String, InputStream>();
	
	/**
	 * One open result set per exact SQL string, moved to its first row when stored and not moved
	 * again here, so every lookup reads that first row.
	 */
	private final Map<String, ResultSet> resultSetMap = new HashMap<String, ResultSet>();

	public String getTimestampMasked(Timestamp timestamp, String mask){
		
		// The date, time and timestamp helpers rewrite the mask with fixed replacements before
		// formatting, while the number and string helpers pass the mask unchanged.
		mask = mask.replaceAll(a.a(""), a.a(""));
		
		mask = mask.replaceAll(a.a(""), a.a(""));
		
		Variant vmask = new Variant();
		
		vmask.setTimestamp(timestamp);
		
		return getMasked(vmask, mask, Variant.TIMESTAMP);		
		
	}

	/**
	 * Starts from the Variant's own text; a non-empty mask replaces it with VariantFormatStr
	 * output for the given type under a fixed locale. A null result becomes an empty string, so
	 * callers never get null. For example, an empty mask returns variant.toString() as is.
	 */
	private String getMasked(Variant variant, String mask, int type) {
		
		String value = variant.toString();
		
		if(mask.length() > 0){
			value = new VariantFormatStr(mask, type, new Locale(a.a(""), a.a(""))).format(variant);
		}
		
		if(value == null){
			value = "";
		}
		
		return value;
	}
	
	public String getDoubleMasked(Double number, String mask){
		
		Variant vmask = new Variant();
		
		// A null number leaves the Variant unset, so the text comes from an unset Variant.
		if(number != null)
			vmask.setDouble(number);
		
		return getMasked(vmask, mask, Variant.DOUBLE);
		
	}
	
	public static void main(String[] args){
		
		System.out.println(a.a(""));
		
		ScriptletReportScriplet t = new ScriptletReportScriplet();
		
		System.out.println(t.getStringMasked(a.a(""), a.a("")));
		
		System.out.println(t.getDoubleMasked(157777454.454d, a.a("")));
		
		System.out.println(t.getDateMasked(new Date(0), a.a("")));
		
	}
	
	/**
	 * Runs the query only the first time this exact SQL string is seen; the cursor is moved to the
	 * first row before caching, so getBinaryStream reads row one.
	 */
	private ResultSet getResultSet(String sql) throws JRScriptletException{
		
		try {
			
			ResultSet rs = resultSetMap.get(sql);
			
			if(rs == null){	
				
				Connection con = (Connection)getParameterValue(a.a(""));
				
				rs = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery(sql);
				
				rs.next();
				
				resultSetMap.put(sql, rs);
					
			}
			
			
			return rs;
			
		} catch (SQLException e) {
			throw new JRScriptletException(e.getMessage());
		}
		
		
	}
	
	public String getStringMasked(String string, String mask){
		
		Variant vmask = new Variant();
		
		vmask.setString(string);
		
		return getMasked(vmask, mask, Variant.STRING);
		
	}
	
	public String getDateMasked(Date date, String mask){
		
		mask = mask.replaceAll(a.a(""), a.a("")).replaceAll(a.a(""), a.a(""));
		
		Variant vmask = new Variant();
		
		vmask.setDate(date);
		
		String value = getMasked(vmask, mask, Variant.DATE);
		
		// After formatting, three fixed substrings are removed and surrounding whitespace is
		// trimmed.
		return value.replace(a.a(""),"").replace(a.a(""),"").replace(a.a(""),"").trim();
		
	}
	
	public String getDoubleMasked(BigDecimal number, String mask){
		
		Variant vmask = new Variant();
		
		vmask.setBigDecimal(number);
		
		return getMasked(vmask, mask, Variant.BIGDECIMAL);
		
	}

	public InputStream getBinaryStream(String sql, String field) throws JRScriptletException{
		
		try {
			
			InputStream i = streamMap.get(sql.hashCode() + field);
			
			if(i == null){
			
				  ByteArrayOutputStream ous = new ByteArrayOutputStream();
				  
				  int inByte;
		
				  InputStream ios = this.getResultSet(sql).getBinaryStream(field);
				  
				  // A null column stream returns null without caching anything, so the next call
				  // for the same key reads the column again from the cached result set.
				  if(ios == null)
					  return null;
				  
				  while((inByte = ios.read()) != -1)
				        ous.write(inByte);
				  
				  i = new ByteArrayInputStream(ous.toByteArray());
				  
				  streamMap.put(sql.hashCode() + field, i);
				  
				  // Marking at the start with a limit equal to the full size lets the reset in the
				  // else branch rewind to the first byte for every later call with the same key.
				  i.mark(i.available());
				 
				
			}
			else{
				
				i.reset();
				
			}

		    return i;
		    
		} catch (SQLException e) {
			throw new JRScriptletException(e.getMessage());
		} catch (IOException e) {
			throw new JRScriptletException(e.getMessage());
		}

	}
	
	public String getTimeMasked(Time time, String mask){
		
		mask = mask.replaceAll(a.a(""), a.a(""));
		
		mask = mask.replaceAll(a.a(""), a.a(""));
		
		Variant vmask = new Variant();
		
		vmask.setTime(time);
		
		return getMasked(vmask, mask, Variant.TIME);		
		
	}

	/**
	 * Repeats the caching steps of getResultSet and reads the field from the first row.
	 */
	public String getString(String sql, String field) throws JRScriptletException{
		
		try {
			
			ResultSet rs = resultSetMap.get(sql);
			
			if(rs == null){	
				
				Connection con = (Connection)getParameterValue(a.a(""));
				
				rs = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery(sql);
				
				rs.next();
				
				resultSetMap.put(sql, rs);
					
			}			
			
			return rs.getString(field);			
			
		} catch (SQLException e) {
			throw new JRScriptletException(e.getMessage());
		}
		
	}
	
	public String getIntegerMasked(Integer number, String mask){
		
		Variant vmask = new Variant();
		
		if(number != null)
			vmask.setInt(number);
		
		return getMasked(vmask, mask, Variant.INT);
		
	}

}
