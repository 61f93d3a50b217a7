/*
 * Extends WFRResultSet so that inserted rows can be held in memory before they reach the database.
 * cacheInsert turns the pending insert row into a one-row CachedRowSetImpl2 page, places it right
 * after the current page in the inherited cache list, queues it in ucache and pairs it with its
 * form data in updates. applyCachedUpdates later replays each queued row through the form's
 * triggers, rules and insert SQL. insertRow does the same page splice without queuing, but only
 * when all key columns are filled; refreshRow reloads the current row by key, and deleteRow and
 * cleanCachedUpdates drop pending entries.
 */
package wfr.database;

import com.sun.rowset.CachedRowSetImpl2;

import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRForm;
import wfr.com.WFRMetaData;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.Criteria;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.Logger;

public class CachedResultSet extends WFRResultSet {

	private static Logger logger = Logger.getLogger(CachedResultSet.class);
	
	/**
	 * Form data for each cached page, keyed by the row set object itself; applyCachedUpdates reads
	 * it back through that same object.
	 */
	private HashMap<Object, WFRFormData> updates = new HashMap<Object, WFRFormData>();
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Row sets added by cacheInsert and not yet written, in insertion order, which sets the order
	 * in which applyCachedUpdates runs the inserts.
	 */
	private List<Object> ucache = new ArrayList<Object>();

	private boolean docache = false;
	
	/**
	 * Builds a Criteria from each key's real field and metadata and searches through data; any
	 * exception, or data reporting no rows for this set, gives null, which refreshRow treats as no
	 * row found.
	 */
	private ResultSet getRow(List<WFRMetaData> keys, WFRData data, String exclude, HttpServletRequest request){
		
		ResultSet rs	= null;
		
		try {
			
			if(data.hasData(this)){
				
				Criteria c			= new Criteria();
				
				boolean allFilled	= true;
				
				for(int i = 0; i < keys.size(); i++){
					
					c.addItem(keys.get(i).getRealField(), keys.get(i), 15);
					
				}
				
				if(allFilled){
					rs	= data.search(this, exclude, c, "AND", true, null, 2, con, request);
				}
				
			}
			
		} catch (Exception e) {
			rs	= null;
		}		
		
		return rs;
		
	}
		
	public CachedResultSet(final String sql, List<Object> values, DBConnection con, int type, int mode, int holdability) throws Exception {
		super(sql, values, con, type, mode, holdability, null);
	}

	public boolean insertRow(List<WFRMetaData> keys, WFRData data, String exclude) throws SQLException{
		
		InsertResultSet ricrs;		
		CachedRowSetImpl2 rcrs;
		int index = -1;						
		
		boolean canInsert	= true;
		
		// Every key column of the insert row must be readable and non-null; one failure blocks the
		// insert.
		for(int i = 0; i < keys.size(); i++){
			
			try {				
				if(this.getObject(keys.get(i).toString()) == null){
					canInsert	= false;
				}
			} catch (Exception e) {
				canInsert	= false;
			}
			
		}
		
		if(canInsert){
		
			if((ricrs = new InsertResultSet(this)) != null){
				
				rcrs = new CachedRowSetImpl2();
				
				rcrs.populate(ricrs);
				
				// Only a copy with exactly one row is accepted; otherwise the cache is left
				// untouched and false is returned.
				if(rcrs.size() == 1){
					
					// The new page goes directly after the current one, appended when the current
					// page is last. For example, with pages 0 to 2 and page 1 current, the new
					// page lands at index 2 and the old page 2 moves to 3.
					if((index = cache.indexOf(rs)) == cache.size() - 1){
						cache.add(rcrs);
					}
					else{
						cache.add(index + 1, rcrs);
					}
					
					rs.moveToCurrentRow();
					
					// A current page left empty is closed and removed, so the new page takes its
					// index; otherwise page moves up by one to follow the new page.
					if(rs.size() == 0){
						rs.close();
						cache.remove(rs);
					}
					else{
						page ++;
					}
					
					rs = rcrs;
					
					rs.next();
					
					canInsert	= true;
					
					// Empty pages anywhere in the cache are closed and removed before the row is
					// stored.
					checkCacheContent();
					
					super.storeRow();
					
					// The new row's key values, with field names compared without regard to case,
					// are passed to ignoreInserted.
					Map<String, String> ignored = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
					
					for(int i = 0; i < keys.size(); i++){
						ignored.put(keys.get(i).getField(), rs.getString(keys.get(i).getField()));
					}
					
					if(ignored.size() > 0){
						super.ignoreInserted(ignored);
					}
					
				}
				else{
					canInsert	= false;
				}
			}
			else{
				canInsert	= false;
			}
			
		}
		
		return canInsert;
		
	}
	
	public void applyCachedUpdates(DBConnection con, PrintWriter debug) throws Exception {
		
		// Iterates over a copy of the queue; a queued page that is no longer in the cache is
		// skipped.
		Object[] ruc = ucache.toArray();
		
		for(int i = 0; i < ruc.length; ++i){
			
			if(cache.contains(ruc[i])){
			
				CachedRowSetImpl2 its = (CachedRowSetImpl2)ruc[i];	
				
				// Points the shared rs at the pending row so that the form data and the
				// updateObject call below act on it; a failing first() is ignored.
				try{
					this.rs = its;
										
					(its).first();
				}
				catch(Exception e){
					
				}
				
				WFRFormData wdata = updates.get(ruc[i]);
				
				wdata.setPrintWriter(debug);
				
				StringBuffer log = new StringBuffer();
				
				// Per row the order is before-insert trigger, before-insert rule, insert
				// statement, then after-insert rule. An insert error goes through checkException,
				// which always throws, so the after rule and all later rows are skipped.
				wdata.executeTrigger("_BEFORE_INS", false);
				
				wdata.executeRule("Antes de Inserir", false);						
				
				log.append(wdata.getInsertSQL());
				
				PreparedStatement pstmt = null;
				
				try{									
					Object value = con.execInsertStatement(wdata.getInsertSQL(), wdata.getForm().getTable(), wdata.getAutoincField() != null ? wdata.getAutoincField().field : null, wdata, log);
					
					// A non-null returned value is written under the autoincrement field into both
					// the form data and the current row.
					if(value != null){
						wdata.changeValue(wdata.getAutoincField().field, value);
						
						this.rs.updateObject(wdata.getAutoincField().field, value);
					}
					
					wdata.updateResultSet();
					
				}
				catch(Exception e){
					checkException(wdata.getForm(), e, ExceptionMessage.LABEL_INCLUDE, con);						
				} finally{
					DBConnection.close(pstmt);
				}
				
				wdata.executeRule("Depois de Inserir", false);						
					
			}
			
		}
		
	}
	
	public void setDoCache(boolean set){		
		docache = set;
	}
	
	/**
	 * Turns an insert failure into a user message: a match on any primary-key text gives the
	 * form's own message, translated, or else a standard WFRException; foreign-key texts are
	 * handled the same way; any other error is rethrown unchanged. This method never returns
	 * normally.
	 */
	private void checkException(WFRForm form, Exception ex, ExceptionMessage label, DBConnection con) throws Exception{
		
		/**
		 * Tratamento de erro de chave primaria
		 */
		if(con.getExceptionPrimaryKey() != null && containsString(con.getExceptionPrimaryKey(), ex.getMessage())){
							
			String msgDuplicated = form.getProperty(ComponentProperty.MENSAGEM_ERRO_CHAVE_PRIMARIA).trim();
			
			if(msgDuplicated.length() > 0){
				msgDuplicated	= Functions.translate(msgDuplicated, form, form.getSystem().getApplicationResources());
				throw new Exception(msgDuplicated, ex);
			}
			else{
				throw new WFRException(ex, ExceptionMessage.ERROR_RECORD_MAY_ALREADY_EXIST, new ExceptionMessage[]{label});	
			}
			
		}
		
		
		
		/**
		 * Tratamento de erro de chave estrangeira
		 */
		String msgForeignKeyFail = form.getProperty(ComponentProperty.MENSAGEM_ERRO_CHAVE_ESTRANGEIRA).trim();
		
		if(con.getExceptionForeignKey() != null && containsString(con.getExceptionForeignKey(), ex.getMessage())){
			if(msgForeignKeyFail.length() > 0){
				msgForeignKeyFail	= Functions.translate(msgForeignKeyFail, form, form.getSystem().getApplicationResources());
				throw new Exception(msgForeignKeyFail, ex);
			}
			else{
				throw new WFRException(ex, ExceptionMessage.ERROR_RECORD_MAY_ALREADY_BE_USED_ANOTHER_INSERT, new ExceptionMessage[]{label});		
			}
			
		}
		
		throw ex;								
	}
	
	/**
	 * Copies each column of the first matching row into this set by position, so the search
	 * columns must line up with this set's columns. Returns false with nothing changed when no row
	 * is found.
	 */
	public boolean refreshRow(List<WFRMetaData> keys, WFRData data, String exclude, HttpServletRequest request) throws Exception{
		
		ResultSet rs = getRow(keys, data, exclude, request);
		
		boolean hasData	= false;
		
		if(rs != null && rs.next()){
			
			hasData	= true;
			
			for(int i = 1; i <= rs.getMetaData().getColumnCount(); i++){
				
				updateObject(i, rs.getObject(i));
				
			}
			
		}
		
		return hasData;
		
	}
	
	public CachedResultSet(final String sql, DBConnection con, int type, int mode, int holdability) throws Exception {
		super(sql, Collections.emptyList(), con, type, mode, holdability, null);
	}
	
	/**
	 * Pairs the current page with data, replacing any earlier entry, then logs the SQL and each
	 * bound value numbered from 1.
	 */
	public void updateSQLInsert(WFRFormData data){
		
		updates.put(rs, data);
		
		logger.info("SYSTEM", "", a.a("") + data.getSQL());
		
		for(int i = 0; i < data.getValues().size(); i++){
			logger.info("SYSTEM", "", (i + 1) + a.a("") + data.getValues().get(i));
		}
		
	}
	
	public boolean isCached(){
		return !ucache.isEmpty();
	}
	
	public boolean doCache(){
		return docache;
	}
	
	/**
	 * Sets each autoincrement column of the current row to null; any error ends the loop without
	 * being reported.
	 */
	public void setNullAutoincValues(){
		
		try {
			
			for(int i = 1; i <= getMetaData().getColumnCount(); i++){
				
				if(getMetaData().isAutoIncrement(i)){
					updateNull(i);
				}
				
			}
			
		} catch (Exception e) {
			
		}
		
		
	}
	
	/**
	 * Unlike insertRow, this does no key check and never removes the current page; page is
	 * advanced only while it is below the last index.
	 */
	public boolean cacheInsert(WFRFormData data) throws SQLException{
		
		InsertResultSet ricrs;		
		CachedRowSetImpl2 rcrs;
		int index = -1;					
		
		boolean insert	= false;											
		
			if((ricrs = new InsertResultSet(this)) != null){
				
				rcrs = new CachedRowSetImpl2();
				
				rcrs.populate(ricrs);
				
				if(rcrs.size() == 1){
										
					if((index = cache.indexOf(rs)) == cache.size() - 1){
						cache.add(rcrs);
					}
					else{
						cache.add(index + 1, rcrs);
					}
					
					rs.moveToCurrentRow();
					
					if(this.page() < cache.size() - 1){
						this.page++;
					}					
					
					rs = rcrs;
					
					rs.next();
					
					insert	= true;
					
					// Queued for applyCachedUpdates and tied to its form data through the same row
					// set object.
					ucache.add(rs);
					
					updates.put(rs, data);
					
					checkCacheContent();
					
					super.storeRow();
					
					logger.info("SYSTEM", "", a.a("") + data.getSQL());
					
				}				
			}			
		
		return insert;
		
	}		
	
	@Override
	public void moveToInsertRow() throws SQLException{
		
		super.moveToInsertRow();
		
	}
	
	/**
	 * Substring match: true when value contains any of the keys; a null message never matches.
	 */
	private boolean containsString(List<String> keys, String value){
		
		if(value != null){
			for(String key: keys){
				
				if(value.contains(key)){
					return true;
				}
				
			}
		}
		
		return false;
		
	}
	
	public CachedResultSet(final String sql, DBConnection con) throws Exception {
		super(sql, Collections.EMPTY_LIST, con, -1, -1, -1, null);
	}		
	
	public void cleanCachedUpdates(){
		ucache.clear();
		updates.clear();
	}
	
	/**
	 * Walks the list by index, decrementing i after a removal so that the element shifted into
	 * that slot is still checked; each removed page is closed even if the removal throws.
	 */
	private void checkCacheContent(){		
		
		for(int i = 0; i < cache.size(); i++){
			
			if(cache.get(i).size() <= 0){
				
				ResultSet oRs = cache.get(i);
				
				try {
					cache.remove(oRs);
					i--;
				} finally{
					DBConnection.close(oRs);
				}
				
			}
			
		}		
		
	}
	
	@Override
	public void deleteRow() throws SQLException{		
		
		// Drops any pending insert for the current page before the inherited delete runs.
		ucache.remove(this.rs);
		updates.remove(this.rs);
		
		super.deleteRow();
		
	}

}
