/*
 * Wraps a JDBC connection with a DBConnectionProperties bundle built from a driver profile in
 * WFRConfig.database() plus explicit arguments or a WFREFile. Construction goes through create,
 * which opens a direct connection (JNDI data source first, then DriverManager) unless pooled.
 * Pooled instances fetch a connection lazily in beginWork and release it in endWork. Most query
 * methods call checkOpen and then checkStartTransaction, so a transaction requested by
 * startTransactionIfNecessary begins at the next database call. A root connection owns named
 * subconnections that forward lookups to it, and driver metadata objects are shared through the
 * static metadataCache.
 */
package wfr.database;

import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import unnamed.StringDecoder;

import wfr.com.WFRAccessUser;
import wfr.com.WFREFile;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRUserNotLogged;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.PreparedSQL;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.RandomGUID;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class DBConnection implements Serializable
{
	private static final long serialVersionUID = 8690242470616275204L;
	private static Logger logger = Logger.getLogger(DBConnection.class); 
	/**
	 * Name of the savepoint opened by startTransaction in savepoint mode; commitTransaction and
	 * rollbackTransaction reset it to null.
	 */
	protected String spname;
	/**
	 * Savepoint of the open savepoint-mode transaction, or null. hasStartedTransaction reports
	 * only this, so a transaction started through a start clause is not reflected here.
	 */
	private Savepoint sp;
	/**
	 * Autocommit mode the JDBC connection had when startTransaction ran, saved before it forces
	 * false. commitTransaction and rollbackTransaction write it back through setAutoCommit. This
	 * is separate from properties.autocommit, which setAutoCommit overwrites.
	 */
	protected  boolean autocommit=false;
	/**
	 * Set only on subconnections. getSubconnection, existsSubconnection, setSubconnection,
	 * checkAllConnection and getAccessUser forward to it, so the subconnection registry and access
	 * user always come from the root.
	 */
	private DBConnection parent;
	/**
	 * Pending-transaction flag set by startTransactionIfNecessary. checkStartTransaction turns it
	 * into a startTransaction call on the next database access, and startTransaction,
	 * commitTransaction and rollbackTransaction clear it.
	 */
	private boolean canStartTransaction=false;
	/**
	 * Connection file after convert; originalWfreFile keeps the file as passed in, and
	 * saveSubConnections writes that original copy.
	 */
	private WFREFile wfreFile;
	private WFREFile originalWfreFile;
	private boolean useMetadataCache = false;
	/**
	 * Subconnections keyed by name, created lazily by getSubConnections or createSubconnection and
	 * emptied by closeConnection.
	 */
	private HashMap<String,DBConnection> subConnections;
	private String key="";
    private boolean saveMetadataCache=false;
    /**
     * Shared counter seeded with a random value from 0 to 9999. create increments it under the
     * metadataCache lock, so every instance built in this JVM gets a distinct connectionID.
     */
    private static long lastConnectionID=Math.round(Math.random()*9999);
    private String connectionGUID="";
    /**
     * Loaded from the configuration in create. When true, the query methods print the SQL text and
     * the elapsed milliseconds to standard output.
     */
    private boolean logSQL=false;
    public String getConnectionGUID()
    {
    	return this.connectionGUID;
    }
	/**
	 * True between a successful startTransaction and the next commit or rollback. In clause mode
	 * it stops the start clause from being sent twice.
	 */
	private boolean transactionStarted;
	
	public WFREFile getWfreFile(){
		return this.wfreFile;
	}
	
	/**
	 * Writes the rows of rs as XML into file f through an XMLResultSet wrapper. The XML is built
	 * in memory first and saved in one step by Functions.saveBytesToFile, after the cache folder
	 * has been created. getResultSet4Metadata calls this when saving is enabled.
	 */
	public synchronized void saveResultSetForMetadata(ResultSet rs,File f) throws Exception
	{
	    new File(getMetadataCacheFolder()).mkdirs();

	    XStream xstream=new XStream();
	    // The aliases give XMLResultSetMetaData and HashMap fixed element names in the XML instead
	    // of their fully qualified class names.
	    xstream.alias(StringDecoder.decode(""), XMLResultSetMetaData.class);
	    xstream.alias(StringDecoder.decode(""), HashMap.class);

	    ByteArrayOutputStream out=null;
	    Writer writer=null;
	    try
        {
        	out=new ByteArrayOutputStream();
        	writer=new OutputStreamWriter(out,Settings.CHARSET);
        	// The text written ahead of the XStream body embeds Settings.CHARSET, the same charset
        	// the writer encodes with.
        	writer.write(StringDecoder.decode("")+Settings.CHARSET+StringDecoder.decode(""));
        	xstream.toXML(new XMLResultSet(rs),writer);

        	Functions.saveBytesToFile(out.toByteArray(),f);
        }
	    finally
	    {
	    	if(writer!=null)
	    	{
	    		writer.close();
	    	}
	    	if(out!=null)
	    	{
	    		out.close();
	    	}
	    }			      
    }
	
	public void setWfreFile(WFREFile file){
		this.wfreFile = file;
	}

	public List<String> getInitializeCommand()
	{
		return this.properties.initializeCommand;
	}

	public String getSchemaCommand()
	{
		return this.properties.schemaCommand;
	}

	public String getAutoinc()
	{
		return this.properties.autoinc;
	}

	public void setMetaData(DBMetadata metadata)
	{
		this.metadata=metadata;
	}

	public String getAppend4MetaData()
	{
		return this.properties.append4MeataData;
	}
	
	public static final String MYSQL = "";
	public static final String ORACLE = "";
	public static final String POSTGRESQL = "";
	public static final String FIREBIRD = "";
	public static final String DB2 = "";
	public static final String MSSQL = "";
	public static final String ISO8859 = "";
	/**
	 * Key that getSubconnection, existsSubconnection and setSubconnection treat, trimmed and
	 * case-insensitively, as the root connection itself. checkAllConnection reports the root's
	 * reconnect result under it.
	 */
	public static final String MAIN_CONNECTION = "";

    /**
     * Every setting a DBConnection runs with, held as public mutable fields. The create methods
     * fill it from a driver profile, getNewDBConnection clones it, and getProperties hands out a
     * clone.
     */
    public static class DBConnectionProperties implements Cloneable, Serializable
    {
    	private static final long serialVersionUID = -191559481547978787L;
    	public String hostname;
    	public String database;
    	public String port;
    	public String drivername;
    	public String className;
    	public String url;
    	public String dataSource;
    	public String user;
    	public String password;
        public boolean pooled;
        public DBPool.DBPoolProperties poolProperties;
        public int fetchsize;
        public int loginTimeout;
        public String generator;
        public boolean autocommit;
        public boolean openCursorOnNewPage;
        public String commitClausule;
        public String startTransactionClausule;
        public String rollbackTransactionClausule;
        public boolean forceLowerCase;
        public boolean trimstr;
        public String append4MeataData;
        public String modify4MeataData;
        public String insert4MeataData;
        public String addCondition4MeataData;
        public boolean removeOrderBy4MeataData;
        public boolean useCachedResultset4Metadata;
        public String schemaCommand;
        public String connectionFailMessage;
        public List<String> initializeCommand;
        public int timeout;
        public int maxPages;
        public String insertBeforeParameter;
        public String appendAfterParameter;
        public String autoinc;
        public boolean updateSession;
        public boolean supportTransaction;
        public boolean caseSensitive;
        public boolean controlSubConnectionsTransactions;
        public List<String> exceptForeignKey=Collections.emptyList();
        public List<String> exceptPrimaryKey=Collections.emptyList();
        public String fullHostname="";
        public String session_sys;
	    public String session_user;
	    public String session_name;
	    public String session_host;
	    public String session_ip;
	    public int session_connection;
    	public boolean dbAuthentication;
        /**
         * Text fields default to non-null values so that length() and trim() calls elsewhere do
         * not meet null. Other defaults are fetchsize 100, loginTimeout 20, transaction support on
         * and session_connection -1.
         */
        public DBConnectionProperties(){
        	this.hostname="";
        	this.database="";
        	this.port="";
        	this.className="";
        	this.user="";
        	this.password="";
        	this.url="";
        	this.drivername="";
        	this.dataSource="";
        	this.fetchsize = 100;
    		// create passes this to DriverManager.setLoginTimeout, which JDBC reads as seconds.
    		this.loginTimeout = 20;
    		this.generator="";
    		this.commitClausule="";
    		this.startTransactionClausule="";
    		this.rollbackTransactionClausule="";
    		this.append4MeataData="";
    		this.modify4MeataData="";
    		this.insert4MeataData="";
    		this.addCondition4MeataData="";
    		this.schemaCommand="";
    		this.connectionFailMessage="";
    		
    		this.initializeCommand=new ArrayList<String>();
    		this.insertBeforeParameter="";
    		this.appendAfterParameter="";
    		this.autoinc="";
    		this.supportTransaction=true;
    		this.exceptForeignKey=Collections.emptyList();
    		this.exceptPrimaryKey=Collections.emptyList();
    		this.poolProperties=new DBPool.DBPoolProperties();
    		this.session_sys="";
    	    this.session_user="";
    	    this.session_name="";
    	    this.session_host="";
    	    this.session_ip="";
    	    // -1 records that setSession has not yet run. setSession compares this field with the
    	    // current JDBC connection's hashCode.
    	    this.session_connection=-1;
    	}
    	
    	/**
    	 * Object.clone gives a shallow copy, so lists such as initializeCommand and the
    	 * poolProperties object are shared with the source. session_connection is reset, which
    	 * makes a connection built from the copy send its session again.
    	 */
    	@Override
    	protected Object clone() throws CloneNotSupportedException
    	{
    		DBConnectionProperties prop=(DBConnectionProperties)super.clone();
    		prop.session_connection=-1;
    		prop.poolProperties=this.poolProperties;
    		return prop;
    	}
    }

    /**
     * Opens another connection with this one's settings and credentials. A null argument keeps the
     * current value for that setting.
     */
    public DBConnection getNewDBConnection(Boolean pooled, DBPool.DBPoolProperties poolProperties, Boolean updateSession)throws Exception
    {
    	return getNewDBConnection(pooled, poolProperties, updateSession,this.properties.user, this.properties.password);
    }
    

	public void setExceptionPrimaryKey(List<String> exceptionPrimaryKey)
	{
		this.properties.exceptPrimaryKey=exceptionPrimaryKey;
	}
	public void setExceptionForeignKey(List<String> exceptionForeignKey)
	{
		this.properties.exceptForeignKey=exceptionForeignKey;
	}
	public void setMetadataCacheFolder(String folder){
		this.metadataCacheFolder=folder;
	}
	
	public void setSchemaCommand(String schemaCommandComplete){
		this.properties.schemaCommand=schemaCommandComplete;
	}

	private void setOriginalWfreFile(WFREFile file){
		this.originalWfreFile=file;
	}

	/**
	 * Standalone entry point: builds properties by hand, opens a DBConnection, prints the first
	 * column of every row of one query, then closes the result set and the connection.
	 */
	public static void main(String[] s) throws Exception
	{
		//INGRESA LA CLASE DEL DRIVER QUE UD. NECESITA Y SU RESPECTIVA URL
		System.out.println(StringDecoder.decode(""));
		DBConnectionProperties properties=new DBConnectionProperties();
		properties.className="";
		properties.url="";
		properties.drivername="";
		properties.fetchsize=-1;
		properties.autocommit=false;
		DBConnection con=new DBConnection(properties);
		  
		ResultSet rs=con.getResultSet(StringDecoder.decode(""));
			  
		while(rs.next())
		{
			System.out.println(rs.getString(1));
		}
		rs.close();
		con.closeConnection();
	}
    
    /**
     * Driver metadata shared by every instance and keyed in create by driver name, URL and user.
     * Puts happen under its lock, and create also uses it as the lock for the connection-ID
     * counter.
     */
    public static final HashMap<String,DBMetadata> metadataCache=new HashMap<String,DBMetadata>();
    /**
     * Transient, so it is not serialized. It is null for pooled instances until beginWork and
     * again after endWork.
     */
    private transient Connection connection;
    private DBMetadata metadata;
    private boolean tempConnection;
    private String metadataCacheFolder="";
    /**
     * Created only for pooled connections. beginWork(Object) adds requesters and endWork(Object)
     * removes them, releasing the pooled connection when the last one leaves.
     */
    private Map<Object, Object> poolRequesters;
	private String sessionID="";
    private DBConnectionProperties properties;
    
    /**
     * Last ID handed out per generator name, shared by all instances in this JVM. getGenID uses it
     * when no generator SQL is configured.
     */
    private static Map<String, Integer> genValues=new HashMap<String, Integer>();
    public long getConnectionID()
    {
    	return this.connectionID;
    }
    /**
     * -1 until create assigns the next value of lastConnectionID.
     */
    private long connectionID=-1;
    
    /**Create a DB Connection object
     * @param drivername
     * @param hostname
     * @param database
     * @param user
     * @param password
     * @param extra
     * @throws Exception
     */
    public static DBConnection createConnection(String drivername, String hostname,String database, String user, String password, String extra) throws Exception{
    	
    	// Reads the URL template and every driver setting from the profile named by drivername. It
    	// substitutes database, hostname and extra into the URL, cleans leftover placeholders with
    	// two regex passes and builds the connection.
    	DBConnectionProperties properties=new DBConnectionProperties();
    	properties.fullHostname=hostname;
    	Config driverconfig=WFRConfig.database();
    	// The database and host substitutions run only when the profile defines the matching
    	// placeholder key, so the template is left untouched for drivers without one.
    	String url=driverconfig.get(drivername,StringDecoder.decode(""));
    	if(driverconfig.get(drivername,StringDecoder.decode("")).length()>0)
    	{
    		url=Functions.replaceParam(url,driverconfig.get(drivername,StringDecoder.decode("")),database);
    	}
    	if(driverconfig.get(drivername,StringDecoder.decode("")).length()>0)
    	{
	    	url=Functions.replaceParam(url,driverconfig.get(drivername,StringDecoder.decode("")),hostname);
    	}
    	url=Functions.replaceParam(url,StringDecoder.decode(""), extra);
    	
    	// Each match is replaced by its first captured group, keeping that part and dropping the
    	// rest of the match. appendReplacement reads the group text as a replacement string, so a
    	// '$' or backslash inside it is interpreted by Matcher instead of copied.
    	if(url.indexOf(StringDecoder.decode(""))!=-1)
    	{
    		Pattern p=Pattern.compile(StringDecoder.decode(""),Pattern.CASE_INSENSITIVE);
    		Matcher allmatches=p.matcher(url);
    		StringBuffer text = new StringBuffer();
    		while (allmatches.find()) {
    			String param = allmatches.group(1);
    			allmatches.appendReplacement(text, param);
    		}
    		allmatches.appendTail(text);
    		url=text.toString();
    	}
    	// Any remaining match of the second pattern is deleted from the URL.
    	if(url.indexOf(StringDecoder.decode(""))!=-1)
    	{
    		Pattern p=Pattern.compile(StringDecoder.decode(""));
    		Matcher allmatches=p.matcher(url);
    		url=allmatches.replaceAll("");
    	}
    	
    	properties.hostname=hostname;
    	properties.database=database;
    	properties.drivername=drivername;
    	properties.className=driverconfig.get(drivername,StringDecoder.decode(""));
    	properties.url=url;
    	properties.user=user;
    	properties.password=password;
    	properties.autocommit=driverconfig.getBoolean(drivername,StringDecoder.decode(""));
    	properties.commitClausule=driverconfig.get(drivername,StringDecoder.decode("")).trim();
    	properties.startTransactionClausule=driverconfig.get(drivername,StringDecoder.decode("")).trim();
    	properties.rollbackTransactionClausule=driverconfig.get(drivername,StringDecoder.decode("")).trim();
    	properties.trimstr=driverconfig.getBoolean(drivername,StringDecoder.decode(""));
    	properties.fetchsize=driverconfig.getInt(drivername,StringDecoder.decode(""));
    	properties.caseSensitive=driverconfig.getBoolean(drivername,StringDecoder.decode(""));
    	properties.forceLowerCase=driverconfig.getBoolean(drivername,StringDecoder.decode(""));
    	properties.generator=driverconfig.get(drivername,StringDecoder.decode(""));
    	properties.append4MeataData=driverconfig.get(drivername,StringDecoder.decode(""));
    	properties.modify4MeataData=driverconfig.get(drivername,StringDecoder.decode(""));
    	properties.insert4MeataData=driverconfig.get(drivername,StringDecoder.decode(""));
    	properties.addCondition4MeataData=driverconfig.get(drivername,StringDecoder.decode(""));
    	properties.removeOrderBy4MeataData=Functions.stringToBoolean(driverconfig.get(drivername,StringDecoder.decode("")));
    	properties.useCachedResultset4Metadata=Functions.stringToBoolean(driverconfig.get(drivername,StringDecoder.decode("")));
    	properties.connectionFailMessage=driverconfig.get(drivername,StringDecoder.decode(""));
		properties.timeout=driverconfig.getInt(drivername,StringDecoder.decode(""));
		properties.exceptForeignKey=driverconfig.getList(drivername,StringDecoder.decode(""));
		properties.exceptPrimaryKey=driverconfig.getList(drivername,StringDecoder.decode(""));
		properties.autoinc=driverconfig.get(drivername,StringDecoder.decode(""));
		properties.initializeCommand=driverconfig.getList(drivername,StringDecoder.decode(""));
		properties.insertBeforeParameter=driverconfig.get(drivername,StringDecoder.decode(""));
		properties.appendAfterParameter=driverconfig.get(drivername,StringDecoder.decode(""));
		// Transaction support is read only when the profile sets it; otherwise the default true
		// stays. A profile that turns it off also forces autocommit on, since commit and rollback
		// would have nothing to act on.
		if(driverconfig.get(drivername,StringDecoder.decode("")).trim().length()>0)
		{
			properties.supportTransaction=driverconfig.getBoolean(drivername,StringDecoder.decode(""));
			if(!properties.supportTransaction)
			{
				properties.autocommit=true;
			}
		}
    	
    	DBConnection db=new DBConnection(properties);
    	
    	String _server = hostname;
		// The null check protects the indexOf call; a null hostname reaches setServer unchanged.
		if(hostname!=null && _server.indexOf("")!=-1)
		{
			_server = _server.substring(0,_server.indexOf(""));
		}
		db.setServer(_server);
    	
		db.initialize();
		
    	return db;
    }
    
	
	
	/**
	 * Walks the numbered subconnection properties 1 to 10 of the system. Each non-empty slot
	 * becomes a subconnection built from a settings file under the configuration directory when
	 * that file exists, or from the property text itself otherwise.
	 */
	public void createSubconnections(WFRSystem system) throws Exception
	{
	  for(int i=1;i<=10;i++)
	  {
		  // getByDescription returns null when no property exists for that number, and the slot is
		  // skipped.
		  ComponentProperty cmpProp=ComponentProperty.getByDescription(StringDecoder.decode("")+i+StringDecoder.decode(""));
		  if(cmpProp!=null)
		  {
			  if(system.getProperty(cmpProp).length()>0)
			  {
				  String connectionName=system.getProperty(ComponentProperty.getByDescription(StringDecoder.decode("")+i+StringDecoder.decode("")));
				  File f=new File(WFRConfig.configDir()+StringDecoder.decode("")+system.getFolderSettingsCode()+StringDecoder.decode(""),connectionName+StringDecoder.decode(""));
				  WFREFile wfreFile=null;
				  if(f.exists())
				  {
					  logger.info("",system.getCode(),StringDecoder.decode("")+f.getAbsoluteFile());
					  wfreFile=new WFREFile(f);
				  }
				  else
				  {
					  StringBuilder sbf=new StringBuilder(system.getProperty(ComponentProperty.getByDescription(StringDecoder.decode("")+i+StringDecoder.decode(""))));
					  wfreFile= new WFREFile(sbf);
					  wfreFile.setName(connectionName);
				  }
				  // Failures are logged per slot, so one unreachable subconnection does not stop
				  // the remaining slots from being created.
				  try
				  {
					  createSubconnection(connectionName, wfreFile);
				  }
				  catch(Exception e)
				  {
					  logger.error("",system.getCode(),e);
				  }
			  }
		  }
	  }
	}

	/**Create a Connection object
	 * @param wfreFile Database connection properties file
	 * @return
	 * @throws Exception
	 */
	
	public static DBConnection createConnection(WFREFile wfreFile) throws Exception
	{
		// The nulls keep the DBConnectionProperties defaults: not pooled, default pool properties,
		// no session update.
		return createConnection(wfreFile, null, null, null);
	}

	/**
	 * Converts the file, picks the driver profile from its DB type and builds the URL by
	 * substituting every parameter of the file into the profile's template. It then copies the
	 * driver settings, applies the non-null pool overrides, sets a schema command from the file
	 * and creates the connection.
	 */
	public static DBConnection createConnection(WFREFile newFile,Boolean pooled,DBPool.DBPoolProperties poolProperties, Boolean updateSession) throws Exception
	{
		// Kept before convert replaces newFile, so saveSubConnections can later write the file as
		// it was supplied.
		WFREFile originalWfreFile=newFile;
		newFile=convert(newFile);
		DBConnectionProperties properties=new DBConnectionProperties();
	
		String driverName = newFile.getDBType();
		Config driverconfig=WFRConfig.database();
    	String url=driverconfig.get(driverName, StringDecoder.decode(""));
    	String hostName=newFile.getParameter(driverconfig.get(driverName,StringDecoder.decode("")));
    	properties.fullHostname=hostName;
    	// For ORACLE, a hostname that contains the marker is cut at it and cleaned. It then fills
    	// the profile's host placeholder in the URL, falling back to the default captured in group
    	// 2 of the first match when the cleaned host is blank.
    	if(driverName.equals(ORACLE) && hostName.indexOf(StringDecoder.decode(""))!=-1)
    	{
    		
    		hostName = hostName.substring(0,hostName.indexOf(StringDecoder.decode("")));
    		hostName = hostName.replaceAll(StringDecoder.decode(""),StringDecoder.decode(""));
        	Pattern p=Pattern.compile(StringDecoder.decode("")+driverconfig.get(driverName,StringDecoder.decode(""))+StringDecoder.decode(""),Pattern.CASE_INSENSITIVE);
            Matcher allmatches=p.matcher(url);
            String text=null;
            if ( allmatches.find() ) {
            	text = allmatches.group(2);
            }
            if(hostName==null || hostName.trim().length()==0)
            {
            	if(text!=null)
            	{
            		hostName = text;
            	}
            	else
            	{
            		hostName = "";
            	}
            }
            url=allmatches.replaceAll(hostName);
    	}
        
    	// For every key of the file, each match of that key's placeholder in the URL is replaced
    	// by the key's value. With a blank value, group 2 of the first match serves as the
    	// default. For example, value X turns every match into X; a blank value with captured
    	// default Y turns them into Y, and a blank value without a match leaves "".
    	Object[] keys=newFile.getKeys();
        for(int i=0;i<keys.length;i++)
        {
        	String key=(String)keys[i];
        	String value=newFile.getParameter(key);
        	value=value.replaceAll(StringDecoder.decode(""),StringDecoder.decode(""));
        	Pattern p=Pattern.compile(StringDecoder.decode("")+key+StringDecoder.decode(""),Pattern.CASE_INSENSITIVE);
            Matcher allmatches=p.matcher(url);
            String text=null;
            if ( allmatches.find() ) {
            	text = allmatches.group(2);
            }
            if(value==null || value.trim().length()==0)
            {
            	if(text!=null)
            	{
            		value = text;
            	}
            	else
            	{
            		value = "";
            	}
            }
            // replaceAll leaves the URL unchanged when nothing matches. It also reads '$' and
            // backslashes in the value as replacement syntax.
            url=allmatches.replaceAll(value);
        }
    	
    	if(url.indexOf(StringDecoder.decode(""))!=-1)
    	{
    		Pattern p=Pattern.compile(StringDecoder.decode(""),Pattern.CASE_INSENSITIVE);
    		Matcher allmatches=p.matcher(url);
    		StringBuffer text = new StringBuffer();
    		while (allmatches.find()) {
    			String param = allmatches.group(1);
    			allmatches.appendReplacement(text, param);
    		}
    		allmatches.appendTail(text);
    		url=text.toString();
    	}
    	if(url.indexOf(StringDecoder.decode(""))!=-1)
    	{
    		Pattern p=Pattern.compile(StringDecoder.decode(""));
    		Matcher allmatches=p.matcher(url);
    		url=allmatches.replaceAll("");
    	}
    	
    	properties.hostname=hostName;
    	properties.database=newFile.getParameter(driverconfig.get(driverName,StringDecoder.decode("")));
    	properties.port=newFile.getParameter(StringDecoder.decode(""));
    	properties.drivername=driverName;
    	properties.className=driverconfig.get(driverName,StringDecoder.decode(""));
    	properties.url=url;
    	properties.dataSource=newFile.getParameter(StringDecoder.decode(""));
    	properties.user=newFile.getParameter(driverconfig.get(driverName,StringDecoder.decode("")));
    	properties.password=newFile.getParameter(driverconfig.get(driverName,StringDecoder.decode("")));
    	properties.autocommit=driverconfig.getBoolean(driverName,StringDecoder.decode(""));
    	properties.commitClausule=driverconfig.get(driverName,StringDecoder.decode("")).trim();
    	properties.startTransactionClausule=driverconfig.get(driverName,StringDecoder.decode("")).trim();
    	properties.rollbackTransactionClausule=driverconfig.get(driverName,StringDecoder.decode("")).trim();
    	properties.caseSensitive=driverconfig.getBoolean(driverName,StringDecoder.decode(""));
    	properties.forceLowerCase=driverconfig.getBoolean(driverName,StringDecoder.decode(""));
    	properties.trimstr=driverconfig.getBoolean(driverName,StringDecoder.decode(""));
    	properties.fetchsize=driverconfig.getInt(driverName,StringDecoder.decode(""));
    	properties.generator=driverconfig.get(driverName,StringDecoder.decode(""));
    	properties.append4MeataData=driverconfig.get(driverName,StringDecoder.decode(""));
    	properties.modify4MeataData=driverconfig.get(driverName,StringDecoder.decode(""));
    	properties.insert4MeataData=driverconfig.get(driverName,StringDecoder.decode(""));
    	properties.addCondition4MeataData=driverconfig.get(driverName,StringDecoder.decode(""));
    	properties.removeOrderBy4MeataData=Functions.stringToBoolean(driverconfig.get(driverName,StringDecoder.decode("")));
    	properties.useCachedResultset4Metadata=Functions.stringToBoolean(driverconfig.get(driverName,StringDecoder.decode("")));
    	properties.connectionFailMessage=driverconfig.get(driverName,StringDecoder.decode(""));
		properties.timeout=driverconfig.getInt(driverName,StringDecoder.decode(""));
		properties.exceptForeignKey=driverconfig.getList(driverName,StringDecoder.decode(""));
		properties.exceptPrimaryKey=driverconfig.getList(driverName,StringDecoder.decode(""));
		properties.autoinc=driverconfig.get(driverName,StringDecoder.decode(""));
		properties.initializeCommand=driverconfig.getList(driverName,StringDecoder.decode(""));
		properties.insertBeforeParameter=driverconfig.get(driverName,StringDecoder.decode(""));
		properties.appendAfterParameter=driverconfig.get(driverName,StringDecoder.decode(""));
		if(driverconfig.get(driverName,StringDecoder.decode("")).trim().length()>0)
		{
			properties.supportTransaction=driverconfig.getBoolean(driverName,StringDecoder.decode(""));
			if(!properties.supportTransaction)
			{
				properties.autocommit=true;
			}
		}
		// Null arguments keep the constructor defaults for pooling, pool properties and session
		// updates.
		if(pooled!=null)
        {
            properties.pooled=pooled;
        }
        if(poolProperties!=null)
        {
            properties.poolProperties=poolProperties;
        }
        if(updateSession!=null)
        {
            properties.updateSession=updateSession;
        }
		
		// The constructor already runs create and initialize before the schema command below is
		// set, so only the initialize call further down can send that schema command.
		DBConnection db=new DBConnection(properties);
		db.setWfreFile(newFile);
		db.setOriginalWfreFile(originalWfreFile);
		
		String schemaCommand = driverconfig.get(driverName,StringDecoder.decode(""));
		String schemaConfig = driverconfig.get(driverName,StringDecoder.decode(""));
		// The schema command is used only when the profile defines it, names a file parameter
		// holding the schema, and that parameter is non-blank. Otherwise only a debug line is
		// logged and properties.schemaCommand keeps its default.
		if(schemaCommand.trim().length()>0)
		{
			if(schemaConfig.trim().length()>0)
			{
				String value=newFile.getParameter(schemaConfig);
				if(value!=null && value.trim().length()!=0)
				{
					schemaCommand=Functions.replaceParam(schemaCommand, StringDecoder.decode(""), newFile.getParameter(schemaConfig));
					db.setSchemaCommand(schemaCommand);
				}
				else
				{
					logger.debug("","",StringDecoder.decode("")+schemaConfig+StringDecoder.decode(""));
				}
			}
			else
			{
				logger.debug("","",StringDecoder.decode(""));
			}
		}
		
		String _server = hostName;
		if(hostName!=null && _server.indexOf("")!=-1)
		{
			_server = _server.substring(0,_server.indexOf(""));
		}
		db.setServer(_server);
		
		// Runs the schema command set above and the initialize commands on the new connection.
		db.initialize();
		
		return db;
	}
	
	/**
	 * Rewrites a file of one particular DB type into a file for a concrete driver profile. It
	 * parses a connection-info parameter into a map and selects the profile either by an explicit
	 * profile parameter or by the first profile whose configured class equals the driver. The
	 * input is returned unchanged for other types or on any error.
	 */
	public static WFREFile convert(WFREFile wfreFile)
	{
		try
		{
			if(!wfreFile.getDBType().equals(StringDecoder.decode("")))
			{
				return wfreFile;
			}
			// Works on a clone, so the caller's file is untouched; if no profile matches, the
			// clone comes back with its DB type unchanged.
			WFREFile wfreFile2=(WFREFile)wfreFile.clone();

			Map<String, String> conInfo = Functions.stringToMap(wfreFile.getParameter(StringDecoder.decode("")), StringDecoder.decode(""), "");
			if(conInfo.containsKey(StringDecoder.decode("")))
			{
				List<String> dbProfiles = WFRConfig.database().getGroupsNames();
				String driver=conInfo.get(StringDecoder.decode(""));
				if(driver.startsWith(StringDecoder.decode("")))
				{
					String profile=wfreFile.getParameter(StringDecoder.decode(""));
					if(!WFRConfig.database().exists(profile))
					{
						// This exception is caught below, so the caller gets the original file
						// back and only a log entry records the missing profile.
						throw new WFRException(ExceptionMessage.ERROR_DATABASE_PARAMETER_NOT_FOUND,StringDecoder.decode(""),profile);
					}
					wfreFile2.setDBType(profile);
					wfreFile2.setADO(true);
				}
				else
				{
					for(String profile:dbProfiles)
					{
						String profileClass = WFRConfig.database().get(profile,StringDecoder.decode(""));
						if(profileClass.length()>0)
						{
							if(driver.equals(profileClass))
							{
								wfreFile2.setDBType(profile);
								wfreFile2.setADO(true);
								break;
							}
						}
					}
				}
			}
			return wfreFile2;
		} catch (Exception ex)
		{
			logger.error(ex);
			return wfreFile;
		}
	}
    
    /**Create a Connection object*/
    private void create(DBConnectionProperties dbProperties) throws Exception
    {
    	// The counter update and the GUID are done under the metadataCache lock so concurrent
    	// constructors never read the same lastConnectionID value.
    	synchronized (metadataCache){
    		DBConnection.lastConnectionID++;
    	    this.connectionID=DBConnection.lastConnectionID;
    	    this.connectionGUID=new RandomGUID().toString();
    	}
		
		this.metadataCacheFolder=Functions.classFolder()+File.separatorChar+StringDecoder.decode("");
		// The passed object is stored, not copied, so later setters on this connection change that
		// same object.
		properties = dbProperties;
		// Edition check before any driver is loaded: the professional edition rejects DB2 and
		// MSSQL, while the standard edition accepts only MYSQL, ORACLE and POSTGRESQL.
		if((WFRSystem.isProfessionalType()) && (dbProperties.drivername.equals(DB2) || dbProperties.drivername.equals(MSSQL)))
		{
			throw new WFRException(ExceptionMessage.ERROR_DATABASE_NOT_SUPPORTED_BY_VERSION, dbProperties.drivername, "");
		}
		else if(WFRSystem.isStandardType() && !(dbProperties.drivername.equals(MYSQL) || dbProperties.drivername.equals(ORACLE) || dbProperties.drivername.equals(POSTGRESQL)))
		{
			throw new WFRException(ExceptionMessage.ERROR_DATABASE_NOT_SUPPORTED_BY_VERSION, dbProperties.drivername, "");
		}
		// Loads the JDBC driver class; a missing class propagates as ClassNotFoundException.
		Class.forName(properties.className);
		// DriverManager's login timeout is JVM-wide, so this value also applies to connections
		// opened elsewhere.
		DriverManager.setLoginTimeout(properties.loginTimeout);

    	// Pooled instances open nothing here; beginWork fetches a connection on first use. Cursors
    	// are also reopened per page for them.
    	if(dbProperties.pooled)
    	{
    		poolRequesters = new HashMap<Object, Object>();
            properties.openCursorOnNewPage=true;
    	}
    	else
    	{
	    	
	    	DataSource ds;
	    	// A named JNDI data source is tried first. Lookup errors propagate from getDataSource,
	    	// and a null result falls through to DriverManager.
	    	if((dbProperties.dataSource!=null) && (dbProperties.dataSource.length()>0) && (ds=getDataSource(dbProperties.dataSource))!=null)
	    	{
	    		connection=ds.getConnection();
	    	}
	    	// Only connections opened through DriverManager reach the setAutoCommit call below, so
	    	// a data-source connection keeps the data source's own autocommit mode.
	    	if(connection==null)
	    	{
	    		try
	    		{
	    			connection=DriverManager.getConnection(dbProperties.url,dbProperties.user,dbProperties.password);
	    		}
	    		catch(Exception e)
	    		{
	    			// A configured failure message replaces the driver's exception, and the
	    			// original cause is not attached. With dbAuthentication set it is raised as
	    			// WFRUserNotLogged.
	    			if(dbProperties.connectionFailMessage!=null && dbProperties.connectionFailMessage.length()>0)
	    			{
	    				Exception ePropery=new Exception(dbProperties.connectionFailMessage);
	    				if(properties.dbAuthentication){
	    					throw new WFRUserNotLogged(ePropery);
	    				}
	    				else{
	    					throw ePropery;
	    				}
	    			}
	    			else
	    			{
	    				throw e;
	    			}
	    			
	    		}
	    		try
	    		{
	    			// A failure to apply autocommit is only logged; the connection stays in use.
	    			connection.setAutoCommit(dbProperties.autocommit);
	    		}
	    		catch(Exception e)
	    		{
	    			logger.error(e);
	    		}
	    	}
    	}
    	
    	String logSqlString = WFRConfig.config().get(StringDecoder.decode(""),StringDecoder.decode(""));
		logSQL = Functions.stringToBoolean(logSqlString);
    	
    	// Metadata is resolved only when none is attached yet, so reconnect and checkOpen keep the
    	// existing instance.
    	if(metadata==null) 
    	{
    		String key = getDriverName()+StringDecoder.decode("")+dbProperties.url+StringDecoder.decode("")+dbProperties.user;
    		metadata = metadataCache.get(key);
    		if(metadata==null)
    		{
    			try
    			{
    				// A driver-specific metadata class is found by a name built from the driver
    				// name. Any failure to load or instantiate it falls back to DBGenericMetadata.
    				metadata=(DBMetadata) Class.forName(StringDecoder.decode("")+getDriverName()+StringDecoder.decode("")).newInstance();
    			}
    			catch(Exception e)
    			{
    				// No driver specific metadata class available
    				metadata=new DBGenericMetadata();
    			}
	    		metadata.setConnection(this);
	    		metadata.releaseConnection();
	    		synchronized(metadataCache)
	    		{
	    			metadataCache.put(key, metadata);
	    		}
    		}
    	}
    	// The schema and initialize commands run on every create, which includes the rebuilds done
    	// by reconnect and checkOpen.
    	initialize();
    }
	

	/**Create a Connection object	 */
	public DBConnection(DBConnectionProperties dbProperties) throws Exception
	{
		// create replaces this default object with dbProperties.
		properties=new DBConnectionProperties();
		create(dbProperties);
	}
	
	/**Initialize schema and others command from configuration file
	 * @throws Exception
	 */
	public void initialize() throws Exception
	{
		// Runs the schema command first and then each non-blank initialize command in list order.
		// Each goes through executeQuery, so it is committed unless autocommit is on.
		String schemaCommand=getSchemaCommand();
    	if(schemaCommand.length()>0)
    	{
    		executeQuery(schemaCommand);
    	}
    	for(int i=0;i<getInitializeCommand().size();i++)
    	{
    		String command=getInitializeCommand().get(i);
    		if(command!=null && command.trim().length()>0)
    		{
    			executeQuery(command);
    		}
    	}
	}
	
	public String getMetadataCacheFolder()
	{
		return this.metadataCacheFolder;
	}
	public void setInsert4MeataData(String value)
	{
		this.properties.insert4MeataData=value;
	}
	private WFRAccessUser accessUser;
	public void setAccessUser(WFRAccessUser au)
	{
		this.accessUser=au;
	}
	public void setTimeOut(int timeout)
	{
		this.properties.timeout=timeout;
	}
	public void executeQuery(String sql) throws Exception
	{
		executeQuery(sql, true);
	}

	/**
	 * Runs sql on a throwaway Statement. When commit is true and autocommit is off, it commits
	 * afterwards, and a false result from commit becomes a WFRException. On any failure in that
	 * mode, the whole connection is rolled back (rollback errors ignored) before the exception is
	 * rethrown. The statement is closed in every case.
	 */
	public synchronized void executeQuery(String sql, boolean commit) throws Exception
	{
		checkOpen();
		checkStartTransaction();
		Statement st=connection.createStatement();
		try
		{
			st.execute(sql);
			if(commit && !properties.autocommit && !commit())
			{
				throw new WFRException(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
			}
		}
		catch(Exception e)
		{
			try
			{
				if(commit && !properties.autocommit)
				{
					connection.rollback();
				}
			}
			catch(Exception ignored){}
			throw e;
		}
		finally
		{
			close(st);
		}
	}
	
	public DBConnection getParent()
	{
		return parent;
	}
	public DBConnection getDBConnection(String key) throws Exception
	{
		return getSubconnection(key);
	}
	
	/**Close all objects cascading from the argument versus DB resources. Avoid throwing exceptions  
	 * @param objar
	 */
	public static void close(Statement...objar)
	{
		if(objar!=null)
		{
			for(Statement obj:objar)
			{
				if(obj!=null)
				{
					try{obj.close();}catch(Exception ignored){}
				}
			}
		}
	}
	

	/**
	 * On failure ps is closed before the exception is rethrown; on success the caller keeps ps and
	 * must close it.
	 */
	public synchronized void execStatement(PreparedStatement ps)throws Exception
	{
		checkOpen();
		checkStartTransaction();
		try
		{
			ps.execute();
		}
		catch(Exception e)
		{
			close(ps);
			throw e;
		}
	}
	/**
	 * Compares the JDBC connection's canonical class name with a fixed name. It returns false
	 * while a pooled instance holds no connection.
	 */
	public boolean isMicrosoftSQLServerDriver()
    {
    	if(connection==null)
    	{
    		return false;
    	}
    	return StringDecoder.decode("").equals(connection.getClass().getCanonicalName());
    }
	/**
	 * Blank values are ignored, so a configured generator cannot be cleared through this setter.
	 */
	public void setGenerator(String generator)
	{
		if(generator!=null && generator.trim().length()>0)
		{
			properties.generator=generator.trim();
		}
	}
	public void setSaveMetadataCache(boolean save)
	{
		this.saveMetadataCache=save;
	}
	
	/**
	 * The Statement is left open and is reachable only through the returned result set, so callers
	 * should release both with DBConnection.close(ResultSet). With trimstr the result set is
	 * wrapped in TrimResultSet.
	 */
	public synchronized ResultSet getResultSet(String sql) throws Exception
	{
		checkOpen();
		checkStartTransaction();
		Statement st=getStatement();
		ResultSet rs=null;
		long t1=System.currentTimeMillis();
		if(logSQL)
		{
			System.out.printf(StringDecoder.decode(""),sql);
		}
		
		rs=st.executeQuery(sql);
		if(logSQL)
		{
			System.out.printf(StringDecoder.decode(""),System.currentTimeMillis()-t1);
		}
		if(properties.trimstr)
		{
			 rs =  new TrimResultSet(rs);
		}
		return rs;
	}
	/**
	 * Tries the name under two fixed JNDI sub-contexts and finally as a full name. Errors from the
	 * first two attempts, including cast failures, are swallowed; an error from the last one
	 * propagates.
	 */
	public static DataSource getDataSource(String name) throws Exception
	{
		InitialContext initcontext=new InitialContext();
		Context context;
		try
		{
			context=(Context)initcontext.lookup(StringDecoder.decode(""));
			return (DataSource)context.lookup(name);		
		}
		catch(Exception e)
		{
			try
			{
				context=(Context)initcontext.lookup(StringDecoder.decode(""));
				return (DataSource)context.lookup(name);
			}
			catch(Exception e2)
			{
				return DataSource.class.cast(initcontext.lookup(name));
			}
		}
	}
	
	/**
	 * Probes the link with the metadata check SQL. Any Throwable, including one from obtaining the
	 * connection, counts as disconnected.
	 */
	private boolean isConnected()
	{
		Statement st = null;
		try
		{
			st = getConnection().createStatement();
			st.execute(this.metadata.checkSQL());
		} catch(Throwable e)
		{			
			return false;
		}
		finally
		{
			close(st);
		}		
		return true;
	}

	/**
	 * Always runs on the root. If the root fails its probe, only the root is reconnected;
	 * reconnect re-registers its subconnections. Otherwise each failing subconnection is
	 * reconnected. The map holds only the reconnect attempts, so for example {"a": true} means
	 * everything answered except "a", which came back.
	 */
	public Map<String, Boolean> checkAllConnection()
	{
		if(parent!=null)
		{
			return parent.checkAllConnection();
		}
		Map<String, Boolean> result=new LinkedHashMap<String, Boolean>();
		if(!isConnected())
		{
			result.put(MAIN_CONNECTION, reconnect());
		}
		else if(subConnections!=null)
		{
			for(String subKey:subConnections.keySet())
			{
				if(!subConnections.get(subKey).isConnected())
				{
					result.put(subKey, subConnections.get(subKey).reconnect());
				}
			}
		}
		return result;
	}

	public void setServer(String server){
		this.server=server;
	}
	private String server;
	
	/**
	 * Closes subconnections first and forgets them and the parent. Without autocommit, uncommitted
	 * work is rolled back, with errors ignored. A direct connection is then closed and nulled, and
	 * its close errors propagate; a pooled one is released through endWork.
	 */
	public synchronized void closeConnection() throws Exception
	{
		if(subConnections!=null)
		{
			for(DBConnection subCon:subConnections.values())
			{
				subCon.closeConnection();
			}
			subConnections.clear();
		}
		parent=null;
		
		   try
		   {
			   if(!properties.autocommit)
			   {
				  if(connection!=null)
				  {
				     try{connection.rollback();}catch(Exception ignored){}
				  }
			   }
		   }
		   catch(Exception ignored){}
		   finally{
			  if(!properties.pooled)
			  {
				  if(connection!=null)
				  {
					  connection.close();
					  connection=null;
				  }
			  }
			  else
			  {
				  endWork();
			  }
           }
		 
	}
	/**
	 * Only pooled instances without a connection act here. They take one from DBPool, apply the
	 * stored autocommit mode and, with updateSession, resend the session values saved by the last
	 * successful setSession.
	 */
	private synchronized void beginWork() throws Exception
    {
        if(properties.pooled && connection==null)
        {
            connection=DBPool.getConnection(this.properties,this.properties.poolProperties);
            connection.setAutoCommit(properties.autocommit);
            if(properties.updateSession)
            {
                setSession(properties.session_sys, properties.session_user, properties.session_name, properties.session_host, properties.session_ip);
            }
        }
    }

	/**
	 * Set by setSession from its session query; "" until that succeeds.
	 */
	public String getSessionID() {
		return sessionID;
	}

	/**
	 * Writes each subconnection's original connection file to path+key+suffix and returns one
	 * entry per subconnection naming that file, with a separator before every entry after the
	 * first. path is concatenated directly, so it must end with a file separator.
	 */
	public String saveSubConnections(String path) throws Exception
	{
		StringBuilder sb=new StringBuilder();
		 
		for(String subconKey:this.getSubConnections().keySet())
		 {
			 if(sb.length()!=0)
			 {
				 sb.append(StringDecoder.decode(""));
			 }
			 sb.append(subconKey).append("").append(path).append(subconKey).append(StringDecoder.decode(""));
			 this.getSubconnection(subconKey).getOriginalWfreFile().saveOtherCopy(new File(path+subconKey+StringDecoder.decode("")));
			 
		 }
		 return sb.toString();
	}


	public boolean isPooled() {
		return properties.pooled;
	}
	/**
	 * Subconnections return the root's access user, so setAccessUser only matters on the root.
	 */
	public WFRAccessUser getAccessUser()
	{
		if(parent!=null)
		{
			return parent.getAccessUser();
		}
		return accessUser;
	}
	/**
	 * Copies the varargs into a list and opens a CachedResultSet through getResultSet2.
	 */
	public synchronized ResultSet getResultSetParameterized2(String sql,Object... params) throws Exception
	{
		List<Object> param=new ArrayList<Object>(params.length);
		for(Object paramValue:params)
		{
			param.add(paramValue);
		}
		
		return getResultSet2(sql, param);
	}

	public void setAppend4MetaData(String value)
	{
		if(value!=null && value.trim().length()>0)
		{
			this.properties.append4MeataData=value;
		}
	}

	/**
	 * A blank name or MAIN_CONNECTION gives the root's JDBC connection, and an unknown name throws
	 * from getSubconnection.
	 */
	public Connection getConnection(String subConection) throws Exception {
		return getSubconnection(subConection).getConnection();
	}
	
	/**Close all objects cascading versus DB resources. Avoid throwing exceptions  
	 * @param objar
	 */
	public static void closeObject(Object...objar)
	{
		if(objar!=null)
		{
			Object[] objects=objar;
			for(Object obj:objects)
			{
				try
				{
					if(obj instanceof ResultSet)
					{
						DBConnection.close((ResultSet)obj);
					}
					else if(obj instanceof Statement)
					{
						DBConnection.close((Statement)obj);
					}
					else if(obj instanceof DBConnection)
					{
						((DBConnection)obj).closeConnection();
					}
				}
				catch(Exception ignored){}
			}
		}
	}
	public synchronized ResultSet getResultSet(String sql,int maxRows) throws Exception
	{
		checkOpen();
		checkStartTransaction();
		Statement st=getStatement();
		// setMaxRows caps the rows the driver returns; per JDBC, 0 means no limit.
		st.setMaxRows(maxRows);
		ResultSet rs=null;
		long t1=System.currentTimeMillis();
		if(this.logSQL)
		{
			System.out.printf(StringDecoder.decode(""),sql);
		}
		rs=st.executeQuery(sql);
		if(this.logSQL)
		{
			System.out.printf(StringDecoder.decode(""),System.currentTimeMillis()-t1);
		}
		if(properties.trimstr)
		{
			 rs =  new TrimResultSet(rs);
		}
		return rs;
	}
	
	

	public HashMap<String,DBConnection> getSubConnections()
	{
		if(subConnections==null)
		{
			subConnections = new HashMap<String, DBConnection>();
		}
		return subConnections;
	}
	
	/**
	 * Releases pooled connections only, subconnections first and then this one, ignoring close
	 * errors. The nulled field makes the next beginWork fetch a fresh connection.
	 */
	private synchronized void endWork()
    {
		if(this.properties.pooled && connection!=null)
		{
	    	if(subConnections!=null)
	    	{
	    		for(DBConnection subCon:subConnections.values())
	    		{
	    			subCon.endWork();
	    		}
	    	}
	    	if(connection!=null)
	    	{
	    		try{connection.close();}catch(Exception ignored){}
	    		connection=null;
	    	}
		}
    }

	public String getServer() {
		return this.server;
	}

	public void setTempConnection(boolean tempConnection){
		this.tempConnection=tempConnection;
	}

	public List<String> getExceptionPrimaryKey() 
	{
		return this.properties.exceptPrimaryKey;
	}
	
	/**
	 * Runs an INSERT and returns the new key, or null when the metadata reports no autoinc support
	 * or pkField is null. The key comes from the configured autoinc SQL, with table and key names
	 * substituted, or otherwise from the driver's generated keys. It is the first column of the
	 * first row, and null if there is no row.
	 */
	public synchronized Object execInsertStatement(String sqlInsertCommand, String tableName, String pkField, Object parameters, StringBuffer logSB) throws Exception
	{
		checkOpen();
		checkStartTransaction();
		PreparedStatement ps=null;
		try
		{
			// Generated keys are requested only when no autoinc SQL is configured, since that SQL
			// is what the key lookup below uses otherwise.
			if(getMetaData().hasAutoincSuport() && getAutoinc().length()==0)
			{
				ps=getConnection().prepareStatement(sqlInsertCommand, Statement.RETURN_GENERATED_KEYS);
			}
			else
			{
				ps=getConnection().prepareStatement(sqlInsertCommand);
			}
			if(!(parameters==null))
			{
				if(parameters instanceof WFRFormData)
				{
					((WFRFormData)parameters).setParams(ps, logSB);
				}
				else
				{
					// parameters must be WFRFormData or a List; any other type fails this cast
					// with ClassCastException.
					Functions.setParams(ps, (List<Object>)parameters,logSB);
				}
			}
			if(logSB!=null && logSB.toString().trim().length()>0)
			{
				logger.info("","",StringDecoder.decode(""),logSB.toString());
			}
			ps.executeUpdate();
			if(getMetaData().hasAutoincSuport() && pkField!=null)
			{
				ResultSet rs=null;
				Object key=null;
				try
				{
					if(getAutoinc().length()>0)
					{
						String autoinc=getAutoinc();
						autoinc=autoinc.replaceAll(StringDecoder.decode(""),tableName);
						autoinc=autoinc.replaceAll(StringDecoder.decode(""), pkField);
						// Re-enters this synchronized object on the same thread, which is allowed,
						// and runs the checkOpen probe again before the key query.
						rs=getResultSet(autoinc);
					}
					else
					{
						rs=ps.getGeneratedKeys();
					}
					
					if(rs.next())
					{
						if(pkField!=null)
						{
							key=rs.getObject(1);
						}
					}
				}
				finally
				{
					DBConnection.close(rs);
				}
				return key;
			}
			
			return null;
		} finally
		{
			DBConnection.close(ps);
		}
	}

	/**
	 * Updates both the stored setting and the live connection. A pooled instance without a
	 * connection applies it at the next beginWork.
	 */
	public void setAutoCommit(boolean autocommit) throws Exception 
	{
		this.properties.autocommit=autocommit;
		if(connection!=null)
		{
			connection.setAutoCommit(autocommit);
		}
	}
	

	public void setInitializeCommand(List<String> commandList){
		properties.initializeCommand = commandList;
	}
	
	public void setPooled(boolean pooled) {
		properties.pooled = pooled;
	}
	
	/**
	 * getMetaData is called first so a driver without a metadata class reports false instead of
	 * throwing.
	 */
	public boolean hasData(ResultSet rs) {
		try
		{
			getMetaData();
			return DBMetadata.hasData(rs);
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * Same as the static close(Statement...), but holds this connection's lock while closing.
	 */
	public synchronized void syncClose(Statement...objar) 
	{
		if(objar!=null)
		{
			for(Statement obj:objar)
			{
				if(obj!=null)
				{
					try{obj.close();}catch(Exception ignored){}
				}
			}
		}
	}
	
	public boolean hasGeneratorSupport()
	{
		return getGenerator().length()>0;
	}

	public boolean getAutoCommit() 
	{
		return properties.autocommit;
	}

	/**
	 * Registers an existing connection under connectionName, closing any connection already stored
	 * under that name. The child inherits the cache flags and gets its own cache folder: with
	 * folder /c, name x gives /c followed by a separator and the MD5 of x.
	 */
	public DBConnection createSubconnection(String connectionName, DBConnection subConnection) throws Exception
	{
		 if(subConnections==null)
		 {
			 subConnections=new HashMap<String,DBConnection>();
		 }
		 if(subConnections.containsKey(connectionName))
		 {
			 try{subConnections.get(connectionName).closeConnection();}catch(Exception ignored)
			 {
				 
			 }
		 }
		 subConnection.setKey(connectionName);
		 subConnection.setParent(this);
		 subConnection.setMetadataCacheFolder(this.metadataCacheFolder+File.separatorChar+Functions.MD5AsString(connectionName));
		 subConnection.setUseMetadataCache(this.useMetadataCache);
		 subConnection.setSaveMetadataCache(this.saveMetadataCache);
		 subConnections.put(connectionName, subConnection);
		 return subConnection;
	}
	public WFREFile getOriginalWfreFile()
	{
		return originalWfreFile;
	}
	

	/**
	 * Returns the next ID in one of three ways: a reserved generator name reads the table's
	 * current value plus one; without generator SQL, a JVM-wide counter in genValues is seeded
	 * from the table and then incremented in memory; otherwise the configured generator SQL is
	 * run. The result is an Integer, but failures return 1 on the first path and "" on the others.
	 */
	public synchronized Object getGenID(String generatorName, String tableName, String pkFieldName)
	{
		if(generatorName.equals(StringDecoder.decode("")))
		{
			ResultSet rs = null;
			try
			{
				checkOpen();
				checkStartTransaction();
				int nextID = 1;

				rs = getResultSet(StringDecoder.decode("")+tableName+StringDecoder.decode("")+pkFieldName);
				if (rs.next()) {
					nextID = rs.getInt(1)+1; 
				}
				return nextID;
			}
			catch(Exception e)
			{
				return 1;
			}
			finally
			{
				close(rs);
			}	
		}
		
		// Strips characters matching a fixed pattern from the name, so generator SQL and the
		// genValues key both use the cleaned name.
		generatorName=generatorName.replaceAll(StringDecoder.decode(""), "");
		
		try
		{
			checkOpen();
			checkStartTransaction();
			int newID = 1;
        	if(getGenerator().trim().length()==0)
        	{
        		// The shared lock makes the read-increment-store atomic across instances. The
        		// table is queried only on first use; for example, with a current maximum of 41
        		// the first call returns 42 and the next returns 43 without a query. The counter
        		// resets when the JVM restarts.
        		synchronized(genValues)
        		{
	        		if(!genValues.containsKey(generatorName))
	        		{
	        			ResultSet rs = null;
	        			try
	        			{
		    	        	rs = getResultSet(StringDecoder.decode("")+tableName+StringDecoder.decode("")+pkFieldName);
		    	        	if (rs.next()) {
		    	        		newID = rs.getInt(1)+1;
		    	        	}
	        			}
	        			finally
	        			{
	        				close(rs);
	        			}
    		        }
    				else
            		{
    					newID = genValues.get(generatorName)+1;
    					genValues.remove(generatorName);
            		}
        			genValues.put(generatorName, newID);
        		}
    		}
        	else
        	{
        		String generator = getGenerator();
	        	generator=generator.replaceAll(StringDecoder.decode(""), generatorName);
	        	// On SQL Server the generator's first result is skipped and the ID is read from
	        	// the next one. If that next result is not a result set, newID stays 1.
	        	if(isMicrosoftSQLServerDriver())
				{
					PreparedStatement ps=null;
					ResultSet rs=null;
					try{
						ps = this.connection.prepareStatement(generator);
						ps.execute();
						if(ps.getMoreResults())
						{
							rs = ps.getResultSet();
							if (rs.next()) {
				       			newID = rs.getInt(1);
				       		}
						}
					}
					finally
					{
						close(rs);
						close(ps);
					}
				}
	        	else
	        	{
	        		ResultSet rs = null;
		        	try
		        	{
			        	rs = getResultSet2(generator);
				       	if (rs.next()) {
				       		newID = rs.getInt(1);
				       	}
		        	}
		        	finally
		        	{
		        		close(rs);
		        	}
	        	}
        	}
	        return newID;
		}
		catch(Exception e) 
		{
			logger.error("", "", e);
			return "";
		}
    }
	
	/**
	 * Forced true for pooled connections in create, and passed on to every CachedResultSet.
	 */
	public boolean isOpenCursorOnNewPage()
	{
		return this.properties.openCursorOnNewPage;
	}
	
    /**
     * On SQL Server, leading update counts are skipped until a result set or the end of results;
     * at the end getResultSet yields null. On failure ps is closed and the error rethrown.
     */
    public synchronized ResultSet execQueryStatement(PreparedStatement ps)throws Exception
	{
		checkOpen();
		checkStartTransaction();
		try
		{
			if(isMicrosoftSQLServerDriver())
			{
				// the update counts before the query's result set are passed over: the statement runs once
				boolean isResultSet = ps.execute();
				while(!isResultSet && ps.getUpdateCount() != -1)
					isResultSet = ps.getMoreResults();
				return ps.getResultSet();
			}
			return ps.executeQuery();
		}	
		catch(Exception e)
		{
			close(ps);
			throw e;
		}
	}
    
    private boolean reconnect() 
	{
		// closeConnection closes and forgets the subconnections and the parent: the new connection takes them again
		DBConnection parent=this.parent;
		// Copied before closeConnection empties the map, so the same subconnection objects can be
		// registered again below. They are re-attached, not reopened.
		Map<String,DBConnection> subConnections=this.subConnections==null ? null : new HashMap<String,DBConnection>(this.subConnections);
		try
		{
			closeConnection();
		} catch(Throwable th)
		{
		}
		
		try
		{
			// create opens a DriverManager connection only when this field is null, so it must be
			// cleared even if closeConnection failed before nulling it.
			connection=null;
			create(properties);
			this.parent=parent;
			if(subConnections!=null)
			{
				for(Map.Entry<String,DBConnection> subConnection:subConnections.entrySet())
				{
					createSubconnection(subConnection.getKey(), subConnection.getValue());
				}
			}
			return true;
		} catch(Throwable th1)
		{
			// On failure the parent link and subconnections are already gone, so a failed
			// reconnect leaves a detached connection.
			return false;
		}
	}
	
	public boolean getSupportTransaction() {
		return this.properties.supportTransaction;
	}

	public String getInsert4MeataData() {
		return this.properties.insert4MeataData;
	}

	public void setMaxPages(int maxPages){
		this.properties.maxPages = maxPages;
	}

	public String getDriverName()
	{
		return this.properties.drivername;
	}
	/**
	 * The last constructor argument, -1, sits where the maxRows overload passes its row limit.
	 */
	public synchronized CachedResultSet getResultSet2(String sql, List<Object> parameters) throws Exception
	{
		checkOpen();
		checkStartTransaction();
		CachedResultSet crs=new CachedResultSet(sql, parameters, this, this.properties.fetchsize, this.properties.timeout, -1);
		crs.setMaxPages(this.properties.maxPages);
		crs.setOpenCursorOnNewPage(this.isOpenCursorOnNewPage());
		long t1=System.currentTimeMillis();
		if(this.logSQL)
		{
			System.out.printf(StringDecoder.decode(""),sql);
		}
		crs.open();
		if(this.logSQL)
		{
			System.out.printf(StringDecoder.decode(""),System.currentTimeMillis()-t1);
		}
		return crs;
	}

	public boolean hasStartedTransaction()
	{
		return this.sp!=null;
	}

	/**
	 * Builds the driver-specific metadata class on demand without the fallback used in create.
	 * Normally create has already attached metadata, so this branch is rarely reached.
	 */
	public DBMetadata getMetaData() throws Exception
	{
		if(metadata==null) 
		{
			metadata=(DBMetadata) Class.forName(StringDecoder.decode("")+getDriverName()+StringDecoder.decode("")).newInstance();
			metadata.setConnection(this);
    	}
		return metadata;
	}

	public void setModify4MetaData(String value)
	{
		if(value!=null && value.trim().length()>0)
		{
			this.properties.modify4MeataData=value;
		}
	}

	public void setSupportTransaction(boolean supportTransaction) {
		this.properties.supportTransaction=supportTransaction;
	}
	
	/**
	 * Sends session information when the current JDBC connection differs by hashCode from the one
	 * recorded last time. user is upper-cased and single quotes are doubled in user, name,
	 * hostname and ip, while sys is inserted as given. A session ID is then read back, and the
	 * values are stored only after success. Errors are logged, not thrown, and the connection
	 * field must already be set.
	 */
	public void setSession(String sys,String user, String name, String hostname, String ip) throws Exception
	{
		if(this.properties.session_connection!=this.connection.hashCode())
		{
			
			String sql=StringDecoder.decode("")+user.toUpperCase().replace("'", "''")+
					StringDecoder.decode("")+name.replace("'", "''")+
					StringDecoder.decode("")+hostname.replace("'", "''")+
					StringDecoder.decode("")+ip.replace("'", "''")+
					StringDecoder.decode("")+
					sys+
					StringDecoder.decode("");
			ResultSet rs=null;
			try
			{
				executeQuery(sql);
				
				rs=getResultSet(StringDecoder.decode(""));
				if(rs.next())
				{
					sessionID=rs.getString(1);
				}
				
				properties.session_connection=this.connection.hashCode();
				properties.session_sys=sys;
			    properties.session_user=user;
			    properties.session_name=name;
			    properties.session_host=hostname;
			    properties.session_ip=ip;
			}
			catch(Exception e)
			{
				logger.error(user,sys,e);
			}
			finally
			{
				close(rs);
			}
		}
	}
	
	public void setKey(String key) {
		this.key=key;
	}
	
	/**
	 * Opens another connection with all current settings and credentials.
	 */
	public DBConnection getNewDBConnection()throws Exception
    {
        return getNewDBConnection(null,null, null);
    }

	public void setAutoinc(String sqlToReturnAutoinc) {
		this.properties.autoinc=sqlToReturnAutoinc;
	}

	public void controlSubConnectionsTransactions(boolean control)
	{
		properties.controlSubConnectionsTransactions = control;
	}

	/**
	 * Returns a clone, so field changes on it do not affect this connection, though shared lists
	 * and poolProperties do. Returns null if cloning fails.
	 */
	public DBConnectionProperties getProperties() {
		DBConnectionProperties object;
		try {
			object = (DBConnectionProperties) this.properties.clone();
		} catch (CloneNotSupportedException e) {
			object=null;
		}
		return object;
	}

	/**
	 * Only marks a transaction as pending, cascading to subconnections when that control is
	 * enabled. The real start happens inside the next method that calls checkStartTransaction.
	 */
	public synchronized void startTransactionIfNecessary() throws Exception 
	{
		if(properties.controlSubConnectionsTransactions && this.subConnections!=null)
		{
			for(DBConnection dbCon: subConnections.values())
			{
				dbCon.startTransactionIfNecessary();
			}
		}
		canStartTransaction = true;
	}
	
	/**
	 * Checks at the root; a null, blank or MAIN_CONNECTION name always counts as existing.
	 */
	public boolean existsSubconnection(String subConnection) throws Exception
	{
		if(parent!=null)
		{
			return parent.existsSubconnection(subConnection);
		}
		if(subConnection==null || subConnection.trim().length() == 0 || subConnection.trim().equalsIgnoreCase(MAIN_CONNECTION))
		{
			return true;
		}
		
		return subConnections!=null && subConnections.containsKey(subConnection);
	}

	/**
	 * rs must be a CachedResultSet, otherwise the cast throws. The same SQL and parameters are
	 * reopened before the old result set is closed, so a failed reopen leaves the old one open.
	 */
	public synchronized CachedResultSet refreshResultSet(ResultSet rs) throws Exception
	{
		checkOpen();
		checkStartTransaction();
		CachedResultSet newRS= new CachedResultSet(((CachedResultSet)rs).getSQL(), ((CachedResultSet)rs).getParams(), this, this.properties.fetchsize, this.properties.timeout, -1);
		newRS.setMaxPages(this.properties.maxPages);
		newRS.setOpenCursorOnNewPage(isOpenCursorOnNewPage());
		newRS.open();
		close(rs);
		return newRS;
	}
	/**
	 * Resolves at the root. A null, blank or MAIN_CONNECTION key returns the root, even when
	 * called on a subconnection; an unknown key throws WFRException.
	 */
	public DBConnection getSubconnection(String key) throws Exception
	{
		if(parent!=null)
		{
			return parent.getSubconnection(key);
		}
		if(key==null || key.trim().length() == 0 || key.trim().equalsIgnoreCase(MAIN_CONNECTION))
		{
			return this;
		}
		else if(subConnections==null || !subConnections.containsKey(key))
		{
			throw new WFRException(ExceptionMessage.ERROR_UNDEFINED_CONNECTION_KEY, key);
		}
		return subConnections.get(key);
	}
	
	/**
	 * Returns one more than the integer in the first column of the first row, or 1 when there is
	 * no row. getInt maps SQL NULL to 0, so a NULL also gives 1. It uses beginWork instead of
	 * checkOpen, so no liveness probe runs first.
	 */
	public synchronized int getSelectMax(String tabla, String campo) throws Exception 
	{
		beginWork();
		checkStartTransaction();
		int result=1;
		ResultSet rs=null;
		try
		{
			rs=getResultSet(StringDecoder.decode("")+tabla+StringDecoder.decode("")+campo);
			if(rs.next()){
				result=rs.getInt(1)+1;		
			}
		}
		finally
		{
			close(rs);
		}
		return result;
	}
	
	/**
	 * Starts subconnection transactions first when cascading is enabled, then returns false if
	 * transactions are unsupported. In clause mode the start clause is sent once, after saving and
	 * disabling autocommit. In savepoint mode a savepoint is set; for example, a random value of
	 * 0.1234 gives Math.round(1233.88) = 1234, named S1234. The method returns false when a
	 * transaction is already open or the clause fails.
	 */
	public synchronized boolean startTransaction()throws Exception
	{
		beginWork();
		if(properties.controlSubConnectionsTransactions && this.subConnections!=null)
		{
			for(DBConnection dbCon: subConnections.values())
			{
				dbCon.startTransaction();
			}
		}

		if(!properties.supportTransaction)
		{
			return false;
		}
		// Cleared before getConnection is used below, because getConnection calls
		// checkStartTransaction and would otherwise re-enter this method.
		canStartTransaction=false;
		if(this.properties.startTransactionClausule.length()>0)
		{
			if(!this.transactionStarted){
				Statement st=this.connection.createStatement();
					try
					{
						logger.info("","",StringDecoder.decode(""));
						this.autocommit=this.getConnection().getAutoCommit();
						this.setAutoCommit(false);
						try
						{
							// The clause is not executed when it equals a fixed marker, yet the
							// transaction still counts as started.
							if(!properties.startTransactionClausule.equals(StringDecoder.decode("")))
							{
								st.execute(this.properties.startTransactionClausule);
							}
							this.transactionStarted=true;
							return true;
						}
						catch(Exception e)
						{
							logger.error(e);
						}
					}
					finally
					{
						close(st);
					}
			}
		}
		else if(this.sp==null)
		{
			this.autocommit=this.getConnection().getAutoCommit();
			this.setAutoCommit(false);
			this.sp=this.getConnection().setSavepoint('S'+String.valueOf(Math.round(Math.random()*9999)));
			this.spname=this.sp.getSavepointName();
			this.transactionStarted=true;
			logger.info("","",StringDecoder.decode("")+this.spname);
			return true;
		}
		return false;
	}

	/**
	 * Commits subconnections first when cascading and ANDs their results into the return value.
	 * Only a started transaction is committed, after which the savepoint is forgotten and the
	 * saved autocommit mode restored. With nothing started, the result is true unless a
	 * subconnection failed.
	 */
	public synchronized boolean commitTransaction() throws Exception
	{
		boolean result=true;
		if(properties.controlSubConnectionsTransactions && this.subConnections!=null)
		{
			for(DBConnection dbCon: subConnections.values())
			{
				result &= dbCon.commitTransaction();
			}
		}
		canStartTransaction=false;
		if(this.transactionStarted)
		{
			if(this.sp!=null)
			{
				logger.info("","",StringDecoder.decode("")+this.spname);
			}
			else
			{
				logger.info("","",StringDecoder.decode(""));
			}
			// commit acts on the whole connection, so in savepoint mode all work since the last
			// commit is committed and the savepoint is simply dropped.
			result &= commit();
			this.sp=null;
			this.spname=null;
			this.setAutoCommit(this.autocommit);
			this.transactionStarted=false;
		}
		return result;
	}

	public boolean useMetadataCache()
	{
		return this.useMetadataCache;
	}

	/**
	 * Replaces an already registered subconnection at the root without closing the previous one.
	 * The connection called must hold a JDBC connection and the argument must be a DBConnection,
	 * otherwise ERROR_UNDEFINED_CONNECTION is raised. The main key and unknown keys are rejected.
	 */
	public void setSubconnection(String subConnection, Object connection) throws Exception
	{
		if(this.connection!=null && connection instanceof DBConnection)
		{
			DBConnection c=DBConnection.class.cast(connection);
			if(parent!=null)
			{
				parent.setSubconnection(subConnection, c);
				return;
			}
			if(subConnection==null || subConnection.trim().length() == 0 || subConnection.trim().equalsIgnoreCase(MAIN_CONNECTION))
			{
				throw new WFRException(ExceptionMessage.ERROR_IMMUTABLE_MAIN_CONNECTION);
			}
			if(subConnections==null || !subConnections.containsKey(subConnection))
			{
				throw new WFRException(ExceptionMessage.ERROR_UNDEFINED_CONNECTION_KEY, subConnection);
			}
			subConnections.put(subConnection, c);
			return;
		}
		
		throw new WFRException(ExceptionMessage.ERROR_UNDEFINED_CONNECTION);
	}

	public synchronized Connection getConnection() throws Exception
	{
		return getConnection(false);
	}

	/**
	 * With noRollback the connection is probed and recreated if dead (checkOpen); otherwise only a
	 * pooled connection is fetched. Both paths then start any pending transaction.
	 */
	public synchronized Connection getConnection(boolean noRollback) throws Exception
	{
		if(noRollback)
		{
			checkOpen();
		}
		else
		{
			beginWork();
		}
		checkStartTransaction();
		
		return connection;
	}


	/**
	 * Closes each result set's statement before the result set, swallowing errors, so one call
	 * releases what getResultSet opened.
	 */
	public static void close(ResultSet...objar)
	{
		if(objar!=null)
		{
			for(ResultSet obj:objar)
			{
				if(obj!=null)
				{
					try{
						if(obj.getStatement()!=null)
						{
							close(obj.getStatement());
						}
						obj.close();
					}

					catch(Exception ignored){}
				}
			}
		}
	}
	/**
	 * Same as the other getResultSet2 overloads, with SQL and bound values taken from the
	 * PreparedSQL.
	 */
	public synchronized CachedResultSet getResultSet2(PreparedSQL sql) throws Exception
	{
		checkOpen();
		checkStartTransaction();
		CachedResultSet crs=new CachedResultSet(sql.getSQL(), sql.getValues(), this, this.properties.fetchsize, this.properties.timeout, -1);
		crs.setMaxPages(this.properties.maxPages);
		crs.setOpenCursorOnNewPage(this.isOpenCursorOnNewPage());
		long t1=System.currentTimeMillis();
		if(this.logSQL)
		{
			System.out.printf(StringDecoder.decode(""),sql.getSQL());
		}
		crs.open();
		if(this.logSQL)
		{
			System.out.printf(StringDecoder.decode(""),System.currentTimeMillis()-t1);
		}
		return crs;
	}

	public int getMaxPages() {
		return this.properties.maxPages;
	}

	/**
	 * Same as the static close(ResultSet...), but holds this connection's lock and closes
	 * statements through syncClose.
	 */
	public synchronized void syncClose(ResultSet...objar)
	{
		if(objar!=null)
		{
			for(ResultSet obj:objar)
			{
				if(obj!=null)
				{
					try{
						if(obj.getStatement()!=null)
						{
							syncClose(obj.getStatement());
						}
						obj.close();
					}

					catch(Exception ignored){}
				}
			}
		}
	}
	

	public List<String> getExceptionForeignKey() 
	{
		return this.properties.exceptForeignKey;
	}

	/**
	 * Result sets whose text form contains one of three fixed markers are tested by a row position
	 * (WFRResultSet) or by reading column 1, where success means data. All others are tested with
	 * getRow() != 0. Any exception reports no data.
	 */
	public static boolean resultSetHasData(ResultSet rs) 
	{
		String className = rs.toString();
		try
		{
			if(className.contains(StringDecoder.decode("")) || className.contains(StringDecoder.decode("")) || className.contains(StringDecoder.decode("")))
			{
				if(rs instanceof WFRResultSet)
				{
					return rs.getRow()!=0;
				}
				else
				{
					rs.getObject(1);
				}
			}
			else
			{
				return rs.getRow()!=0;
			}
		}
		catch(Exception e)
		{
			return false;
		}
		return true;		
	}

	public void setOpenCursorOnNewPage(boolean openNewCursorOnNewPage)
	{
		this.properties.openCursorOnNewPage=openNewCursorOnNewPage;
	}

	/**
	 * Fetches a pooled connection if needed; direct connections are also probed with the metadata
	 * check SQL. A failed probe rebuilds the connection through create, which assigns a new
	 * connectionID and GUID and reruns the initialize commands, and then resends the stored
	 * session. If the rebuild fails, a connection-refused message carrying the cause is thrown.
	 */
	public void checkOpen() throws Exception
	{
		beginWork();
		if(!properties.pooled)
		{
			try
			{
				String sql = metadata.checkSQL();
				if(sql!=null && sql.length()>0)
				{
					Statement st = null;
					ResultSet rs = null;
					try {
						st = this.connection.createStatement();
						rs = st.executeQuery(sql);
					}
					finally
					{
						close(rs);
						close(st);
					}
				}
			} catch(Exception e)
			{
				try{
					connection=null;
					create(properties);
					this.setSession(properties.session_sys, properties.session_user, properties.session_name, properties.session_host, properties.session_ip);
				} catch (Exception e1) {
					logger.error(e1);
					throw new Exception(Resources.getThreadResources().getString(ExceptionMessage.ERROR_CONNECTION_REFUSED,e1.getMessage()));
				}
			}
		}
		
	}

	public String getKey() {
		return this.key;
	}
	
	/**
	 * With checkCache, the cache file name is the MD5 of the SQL with line breaks and a fixed
	 * pattern removed and trimmed, plus a suffix, inside the metadata cache folder. An existing
	 * file is read back when useMetadataCache is on. Otherwise the SQL is adapted by
	 * WFRData.modifySQL and run as a cached or plain prepared query, and saved when
	 * saveMetadataCache is set.
	 */
	public synchronized ResultSet getResultSet4Metadata(String sql, boolean checkCache) throws Exception
	{
		File cacheFile = null;
		if(checkCache){
			String fileName = this.getMetadataCacheFolder()+File.separatorChar+ Functions.MD5AsString(sql.replaceAll("\n","").replaceAll(StringDecoder.decode(""),"").trim())+StringDecoder.decode("");
			cacheFile = new File(fileName);
		}
		if(checkCache && this.useMetadataCache && cacheFile.exists()){
			return new XMLResultSet(cacheFile);
		}
		else{
			String sqlModified = WFRData.modifySQL(sql, this);
			ResultSet rs=null;
			if(this.useCachedResultset4Metadata())
			{
				rs = getResultSet2(new PreparedSQL(sqlModified));
			}
			else{
				rs = getResultSet(new PreparedSQL(sqlModified));
			}
			if(checkCache && saveMetadataCache){
				this.saveResultSetForMetadata(rs, cacheFile);
			}
			return rs;
		}
	}
	
	public String getModify4MetaData()
	{
		return this.properties.modify4MeataData;
	}

	public synchronized CachedResultSet getResultSet2(String sql) throws Exception
	{
		checkOpen();
		checkStartTransaction();
		CachedResultSet crs=new CachedResultSet(sql, this, this.properties.fetchsize, this.properties.timeout,-1);
		crs.setMaxPages(this.properties.maxPages);
		crs.setOpenCursorOnNewPage(this.isOpenCursorOnNewPage());
		long t1=System.currentTimeMillis();
		if(this.logSQL)
		{
			System.out.printf(StringDecoder.decode(""),sql);
		}
		crs.open();
		if(this.logSQL)
		{
			System.out.printf(StringDecoder.decode(""),System.currentTimeMillis()-t1);
		}
		return crs;
	}

	/**
	 * Pooled connections release only when the last registered requester leaves; for example,
	 * beginWork(a), beginWork(b), endWork(a) keeps the connection and endWork(b) releases it.
	 * Without a requester map it falls through to endWork(), which acts only when pooled.
	 */
	public synchronized void endWork(Object requester)
	{
		if(poolRequesters!=null)
    	{
	    	poolRequesters.remove(requester);
	    	if(poolRequesters.isEmpty())
	    	{
	    		endWork();
	    	}
    	}
    	else
    	{
    		endWork();
    	}
	}
	/**
	 * Turns a pending startTransactionIfNecessary into a real transaction; called at the start of
	 * nearly every database operation.
	 */
	private void checkStartTransaction() throws Exception
	{
		if(canStartTransaction)
		{
			startTransaction();
		}
	}

	public DBConnection getNewDBConnection(Boolean pooled, DBPool.DBPoolProperties poolProperties, Boolean updateSession, String user, String password) throws Exception {
		return getNewDBConnection( pooled, poolProperties, updateSession, user, password, false);
	}

	/**
	 * Builds a separate connection from a clone of these settings with the given credentials; null
	 * overrides keep the current values. Lists and the pool properties object stay shared with
	 * this connection unless replaced, and no subconnections are carried over.
	 */
	public DBConnection getNewDBConnection(Boolean pooled, DBPool.DBPoolProperties poolProperties, Boolean updateSession, String user, String password, boolean dbAuthentication) throws Exception
	{
		DBConnectionProperties newProperties=(DBConnectionProperties)this.properties.clone();
		if(pooled!=null)
		{
			newProperties.pooled=pooled;
		}
		if(poolProperties!=null)
		{
			newProperties.poolProperties=poolProperties;
		}
		if(updateSession!=null)
		{
			newProperties.updateSession=updateSession;
		}
		newProperties.user=user;
		newProperties.password=password;
		newProperties.dbAuthentication=dbAuthentication;
		return new DBConnection(newProperties);
	}
	
	/**
	 * Does nothing and returns false while autocommit is on. Otherwise it sends the configured
	 * commit clause on a throwaway statement or calls JDBC commit, logs any error and returns
	 * false on failure.
	 */
	public synchronized boolean commit() throws SQLException{
		if(!properties.autocommit){
			if(this.properties.commitClausule.length()>0)
			{
				Statement st=connection.createStatement();
				try
				{
					st.execute(this.properties.commitClausule);
					return true;
				}
				catch(Exception e)
				{
					logger.error(e);
				}
				finally
				{
					close(st);
				}
			}
			else
			{
				try{
					connection.commit();
					return true;
				} catch(Exception e)
				{
					logger.error(e);
				}
			}
		}
		return false;
	}

	/**
	 * Forward-only, read-only statement with the configured fetch size, unless that is -1; the
	 * caller must close it.
	 */
	public synchronized PreparedStatement getPreparedStatement(String sql) throws Exception {
		checkOpen();
		checkStartTransaction();
		PreparedStatement pst= connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY);
		if(properties.fetchsize!=-1)
        {
			pst.setFetchSize(properties.fetchsize);
        }
        return pst;
	}
	

	public void setUseMetadataCache(boolean useMetadataCache)
	{
		this.useMetadataCache=useMetadataCache;
	}

	/**
	 * Only registers the requester; the pooled connection itself is fetched lazily by beginWork()
	 * on the next database call.
	 */
	public synchronized void beginWork(Object requester)
    {
    	if(poolRequesters!=null)
    	{
	    	poolRequesters.put(requester, requester);
    	}
    }

	/**
	 * Binds params in list order and executes. The statement is closed on failure and otherwise
	 * stays reachable through the result set. Unlike getResultSet(String), the result is not
	 * wrapped by trimstr.
	 */
	public synchronized ResultSet getResultSet(String sql, List<Object> params) throws Exception
	{
		checkOpen();
		checkStartTransaction();
		PreparedStatement pst=null;
		try
		{
			pst = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY);
			if(properties.fetchsize!=-1)
	        {
				pst.setFetchSize(properties.fetchsize);
	        }
	        Functions.setParams(pst, params);
	        
	        long t1=System.currentTimeMillis();
			if(this.logSQL)
	    	{
				System.out.printf(StringDecoder.decode(""),sql);
	    	}
			ResultSet rs=pst.executeQuery();
			if(this.logSQL)
	    	{
				System.out.printf(StringDecoder.decode(""),System.currentTimeMillis()-t1);
	    	}
			return rs;
		}
		catch(Exception e)
		{
			close(pst);
			throw e;
		}
	}

	/**
	 * Same as the list version, with SQL and values taken from the PreparedSQL.
	 */
	public synchronized ResultSet getResultSet(PreparedSQL sql)throws Exception
	{
		checkOpen();
		checkStartTransaction();
		PreparedStatement pst=null;
		try
		{
			pst = connection.prepareStatement(sql.getSQL(), ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY);
			if(properties.fetchsize!=-1)
	        {
				pst.setFetchSize(properties.fetchsize);
	        }
	        Functions.setParams(pst, sql.getValues());
	        
	        long t1=System.currentTimeMillis();
			if(this.logSQL)
	    	{
				System.out.printf(StringDecoder.decode(""),sql.getSQL());
	    	}
			ResultSet rs=pst.executeQuery();
			if(this.logSQL)
	    	{
				System.out.printf(StringDecoder.decode(""),System.currentTimeMillis()-t1);
	    	}
			return rs;
		}
		catch(Exception e)
		{
			close(pst);
			throw e;
		}
	}

	/**
	 * Rolls back subconnections first when cascading. In clause mode the rollback clause runs only
	 * if a transaction was started; in savepoint mode work is undone back to the savepoint;
	 * otherwise the whole connection is rolled back. In every case the saved autocommit field is
	 * written back, which holds false until a startTransaction has saved a value.
	 */
	public synchronized boolean rollbackTransaction() throws Exception
    {
		boolean result=true;
		if(properties.controlSubConnectionsTransactions && this.subConnections!=null)
		{
			for(DBConnection dbCon: subConnections.values())
			{
				result &= dbCon.rollbackTransaction();
			}
		}
		
		canStartTransaction=false;
		if(this.properties.rollbackTransactionClausule.length()>0)
    	{
			if(this.transactionStarted)
	    	{
				Statement st=connection.createStatement();
	    		try
	    		{
	    			logger.info("","",StringDecoder.decode("")+this.properties.rollbackTransactionClausule);
		    		st.execute(this.properties.rollbackTransactionClausule);
	    		}
	    		catch(Exception e)
	    		{
	    			result=false;
	    			logger.error(e);
	    		}
	    		finally
	    		{
	    			close(st);
	    		}
	    	}
    	}
		else if(this.sp!=null)
    	{
    		logger.info("","",StringDecoder.decode("")+this.spname);
    		try
    		{
    			// getConnection(false) may fetch a pooled connection; the pending flag was cleared
    			// above, so no new transaction starts here.
    			getConnection(false).rollback(this.sp);
    		}
    		catch(Exception e)
    		{
    			result=false;
    			logger.error(e);
    		}
    		this.sp=null;
    		this.spname=null;
    	}
		else
		{
			logger.info("","",StringDecoder.decode(""));
			try
			{
				getConnection(false).rollback();
			}
			catch(Exception e)
			{
				result=false;
				logger.error(e);
			}
		}
		this.setAutoCommit(this.autocommit);
		this.transactionStarted=false;
		return result;
    }

	public boolean useCachedResultset4Metadata() 
	{
		return this.properties.useCachedResultset4Metadata;
	}


	public String getGenerator()
	{
		return this.properties.generator;
	}

	/**
	 * Copies the varargs into a list and runs them as a plain prepared query through
	 * getResultSet(String, List).
	 */
	public synchronized ResultSet getResultSetParameterized(String sql,Object... params) throws Exception
	{
		List<Object> param=new ArrayList<Object>(params.length);
		for(Object paramValue:params)
		{
			param.add(paramValue);
		}
		
		return getResultSet(sql, param);
	}

	public void setParent(DBConnection subConnection) {
		this.parent = subConnection;		
	}

	/**
	 * maxRows is handed to CachedResultSet as its row limit; the other settings match
	 * getResultSet2(String).
	 */
	public synchronized CachedResultSet getResultSet2(String sql, int maxRows) throws Exception
	{
		checkOpen();
		checkStartTransaction();
		CachedResultSet crs=new CachedResultSet(sql, this, this.properties.fetchsize, this.properties.timeout, maxRows);
		crs.setMaxPages(this.properties.maxPages);
		crs.setOpenCursorOnNewPage(this.isOpenCursorOnNewPage());
		long t1=System.currentTimeMillis();
		if(this.logSQL)
		{
			System.out.printf(StringDecoder.decode(""),sql);
		}
		crs.open();
		if(this.logSQL)
		{
			System.out.printf(StringDecoder.decode(""),System.currentTimeMillis()-t1);
		}
		return crs;
	}

	/**
	 * Opens a subconnection from a connection file, closing any existing one with the same name.
	 * Its pool properties are cloned with the id suffixed by the file name, so parent id P and
	 * file sales give Psales. The child also inherits pooling, session-update and cache settings.
	 */
	public DBConnection createSubconnection(String connectionName, WFREFile wfreFile) throws Exception
	{
		 if(subConnections==null)
		 {
			 subConnections=new HashMap<String,DBConnection>();
		 }
		 if(subConnections.containsKey(connectionName))
		 {
			 try{subConnections.get(connectionName).closeConnection();}catch(Exception ignored){}
		 }
		 
		 DBPool.DBPoolProperties subPoolProperties=(DBPool.DBPoolProperties)properties.poolProperties.clone();
		 subPoolProperties.id=properties.poolProperties.id+wfreFile.getName();
		 DBConnection subCon = DBConnection.createConnection(wfreFile, properties.pooled, subPoolProperties, properties.updateSession);
		 
		 
		 subCon.setKey(connectionName);
		 subCon.setParent(this);
		 subCon.setMetadataCacheFolder(this.metadataCacheFolder+File.separatorChar+Functions.MD5AsString(connectionName));
		 subCon.setUseMetadataCache(this.useMetadataCache);
		 subCon.setSaveMetadataCache(this.saveMetadataCache);
		 subConnections.put(connectionName, subCon);
		 return subCon;
	}

	/**
	 * Always consults the file cache for metadata queries.
	 */
	public synchronized ResultSet getResultSet4Metadata(String sql) throws Exception {
		return getResultSet4Metadata(sql, true);
	}
	
	/**
	 * Forward-only, read-only Statement with the configured fetch size, unless that is -1; the
	 * caller must close it.
	 */
	public synchronized Statement getStatement() throws Exception
	{
		checkOpen();
		checkStartTransaction();
		Statement stmt=connection.createStatement(ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY);
		if(properties.fetchsize!=-1)
        {
			stmt.setFetchSize(properties.fetchsize);
        }
        return stmt;
	}
	public boolean isTempConnection() {
		return this.tempConnection;
	}
	
}
