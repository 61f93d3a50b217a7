/*
 * Loads stored procedure parameter lists once, when a connection is set, and answers procedure
 * lookups from that map. setConnection runs a listing query, then for each listed procedure a
 * parameterized query on a long value from that row, sorting the parameters into IN or OUT by a
 * boolean column. Names that were not loaded give empty lists.
 */
package wfr.database;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.util.Logger;

public class DBMSSQLMetadata extends DBMetadata implements Serializable {
	
	private static Logger logger  = Logger.getLogger(DBMSSQLMetadata.class);
	
	private static final long serialVersionUID = 6282880415437558374L;
	
	/**
	 * Keyed by the exact name string from the listing query, so lookups must match it exactly,
	 * including case.
	 */
	private Map<String, DBMSSQLProcedure> procedures = new HashMap<String, DBMSSQLProcedure>();

	private class DBMSSQLProcedure implements Serializable{
		
		private static final long serialVersionUID = -6176985634673561102L;
		
		public List<String> IN	= new ArrayList<String>();
		
		public List<String> OUT	= new ArrayList<String>();		
		
	}	

	@Override
	public List<String> procedureOUTFields(String procedure) {
		if(procedureExists(procedure)){
			// Returns the stored list itself, so a caller changing it changes the map entry.
			return procedures.get(procedure).OUT;
		}
		return Collections.emptyList();
	}
	
	/**
	 * For a WFRResultSet, having data means the current row number is not 0; for any other set, a
	 * successful read of column 1 counts as data. Any exception gives false.
	 */
	public static boolean hasData(ResultSet rs){
		
		try{
			
			if(rs instanceof WFRResultSet){
				return rs.getRow() != 0;
			}
			else{
				rs.getObject(1);
				return true;
			}
			
		}catch(Exception e){
			return false;
		}
		
	}

	@Override
	public boolean procedureExists(String procedure) {
		return procedures.containsKey(procedure);
	}

	@Override
	public void setConnection(DBConnection con) {
		
		super.setConnection(con);
				
		ResultSet rs = null;
		
		try {
			
			// Each parameter result set is closed in its own finally block and the listing in the
			// outer one; a failure is logged, and procedures loaded before it stay in the map.
			try {
			
				rs	= con.getResultSet(a.a(""));									
				
				while(rs.next()){
					
					DBMSSQLProcedure p	= new DBMSSQLProcedure();
					
					ResultSet params = null;
					
					try{
						params	= con.getResultSetParameterized(a.a(""), rs.getLong(a.a("")));						
						
						while(params.next()){
							
							// The first character of each parameter name is dropped, so "xid" is
							// stored as "id".
							String param	= params.getString(a.a("")).substring(1);
							
							if(params.getBoolean(a.a(""))){
								p.OUT.add(param);
							}
							else{
								p.IN.add(param);						
							}
							
						}
						
					}
					finally{
						DBConnection.close(params);
					}
					
					procedures.put(rs.getString(a.a("")), p);
					
				}
				
			} finally{
				DBConnection.close(rs);
			}
			
		} catch (Exception e) {
			logger.error("", "", e);
		}
	
	}

	@Override
	public String suportEmptyINSERT() {
		return a.a("");
	}

	@Override
	public List<String> procedureINFields(String procedure) {
		if(procedureExists(procedure)){
			return procedures.get(procedure).IN;
		}
		return Collections.emptyList();
	}	

}
