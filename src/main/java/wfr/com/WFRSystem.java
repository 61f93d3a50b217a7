/*
 * Abstract base for a loaded application. The constructor's create wires a WFREFile into a
 * database connection, advanced and security properties, the data dictionary, rule and flow
 * managers, forms, menus, access objects and a flow-job timer, and then closes the setup
 * connection. Subclasses supply properties, forms, menus, reports, actions and data types through
 * abstract methods that create and loadSystem call in a fixed order. At run time, logon resolves a
 * user through an optional rule, the user table or a directory bind, checks registration through
 * the passport or the serial and expiry SQL, and returns a WFRData. close releases the pools, flow
 * jobs and timer.
 */
package wfr.com;

import com.oreilly.servlet.Base64Decoder;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.directory.InitialDirContext;
import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.database.DBMetadata;
import wfr.database.DBPool;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRCompileException;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRRuleException;
import wfr.exceptions.WFRSystemExpired;
import wfr.exceptions.WFRUserNotLogged;
import wfr.rules.DebugManager;
import wfr.rules.DotNetFlowMethodsManager;
import wfr.rules.FlowMethodsManager;
import wfr.rules.ProfileManager;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.rules.WFRRuleJSSystemManager;
import wfr.rules.WFRRuleManager;
import wfr.rules.WebServiceExporter;
import wfr.rules.WebServiceExporterFactoryInterface;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLForm;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.HTMLInterface.HTMLUpload;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.ApplicationResources;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.RandomGUID;
import wfr.util.Resources;
import wfr.util.WFRConfig;
import wfr.util.WebrunClassLoader;

public abstract class WFRSystem implements Serializable,ComponentInterface
{

	private static final long		serialVersionUID						= -2139687594612026194L;

	private static Logger			logger									= Logger.getLogger(WFRSystem.class);
	public static final String		WEBRUN_TYPE								= "";
	protected static final String	STANDARD								= "";
	protected static final String	EXTREME									= "";
	protected static final String	PROFESSIONAL							= "";
	protected static final String	ENTERPRISE								= "";
	public final static String[]	API_VERSION								= new String[]{a.a("")};
	/**
	 * Shared by every instance and replaceable, since it is public and not final; create calls
	 * export on it near the end of setup, so a replacement affects only systems created
	 * afterwards.
	 */
	public static WebServiceExporterFactoryInterface	WEBSERVICE_EXPORTER		= new WebServiceExporter();
	public static final String		DEFAULT_USER							= "";
	public static final String		DEFAULT_SYSTEM							= "";
	public static final long		REPORTS_MENU_SUPPORT					= 1000600000000l;

	public static final long		NEW_PERMISSIONS_SUPPPORT				= 1000600000000l;

	public static final String		WEBRUN_VERSION							= "";
	protected List<String>			subConnectionsName;

	protected static final String	LEGACY									= "";

	/**
	 * Holds one WFRAccess per data-connection name. create registers the default key, getAccess
	 * adds missing keys under a lock on this map, and newAccess replaces the entry for the current
	 * request's connection.
	 */
	protected Map<String, WFRAccess>	access									= new HashMap<String, WFRAccess>();
	protected WFRDigitalCapture		cap;
	protected Map<String, String>	advancedProperties						= new HashMap<String, String>();
	protected String				check;
	protected String				code;
	protected String				database;

	protected WFREFile				file;

	protected Config				config;

	protected String				description;

	protected WebrunProperties		properties								= new WebrunProperties();

	protected WFRForm				serialForm;

	protected HTMLUpload			htmlUpload;

	/**
	 * Excluded from serialization; close checks it for null before killing flow jobs.
	 */
	protected transient FlowJobController			flowJob;

	protected HashMap<String, Integer>					formGuid								= new HashMap<String, Integer>();

	protected String				entityTable;

	protected String				entityField;

	/**
	 * Allocated by create only when createForms is true; addForm, createForms, getForm and
	 * formIsLoaded all dereference it, so a subclass passing false must assign it before any form
	 * is added.
	 */
	protected HashMap<String, WFRForm>					formsByGuid;

	protected String				entityName;

	protected String				resume;

	protected WFRImage				image;

	protected WFRImage				iconImage;

	protected DBConnection			db;

	protected WFRSkin				skin;

	// Formulários externos
	protected List<String>						externalForms;

	protected List<WFRMenu>			menus;

	protected List<String>						webRules;

	protected List<String>						webServicesRules;

	protected HashMap<String, WFRMenu>					menuByCode								= new HashMap<String, WFRMenu>();

	protected boolean				reloading;

	protected boolean				isJobActivated;

	protected boolean				isLiveUpdateActivated;

	protected boolean				uploadAllowedOnExternalForm				= true;

	protected List<String>						externalRules;

	protected HashMap<String, WFRForm>					forms;

	protected HashMap<String, Object>		reports									= new HashMap<String, Object>();

	protected HashMap<String, Object>		reportsByName							= new HashMap<String, Object>();

	protected String				SQLEntityData;

	protected String				SQLInfoData;

	protected String				SQLLimitDate;

	protected String				realCode;

	/**
	 * Built lazily by getPoolProperties. Its id names the main pool and is also the prefix of each
	 * subconnection pool name that close shuts down.
	 */
	protected DBPool.DBPoolProperties		poolProperties;
	/**
	 * Reset to true at each passport-based serial check and then overwritten with the verifying
	 * rule's boolean result.
	 */
	public boolean					serialVerify							= true;
	protected boolean				freePassport;
	protected boolean				externalAccess;
	protected boolean				hasEmbeddedReports;
	protected List<String>						externalReports;
	protected HashMap<String, WFRDataType>				dataTypes;
	protected HashMap<String, WFRDataType>				dataTypesByName;
	protected HashMap<String, WFRField>					defaults;
	protected boolean				dbAuthentication;
	protected String				encoding;
	protected ApplicationResources	applicationResources;
	protected WFRRuleJSSystemManager	jsManager;
	protected WFRRuleManager		ruleManager;
	protected FlowMethodsManager	flowMethodsManager;
	protected String				securityVersion;
	private boolean				defaultAuthentication;

	protected SystemAdvancedProperties systemAdvancedProperties = new SystemAdvancedProperties();
	
	/** Indica se a tabela de arquivos existe no banco **/
	protected boolean				fileTableExists;
	
	/**
	 * Reads the enclosing system's advanced properties once, in its constructor. create builds it
	 * right after advancedProperties is filled, so later changes to that map are seen only by a
	 * new instance.
	 */
	public class SystemSecurityProperties{
		private boolean permissionRemoveInvisibleFields,
		formRemoveDBName,
		formValidateNavigatorAction;

		private List<String> uploadBlockedExtensions,
		uploadAllowedFolders;
		
		
		public boolean formValidateNavigatorAction() {
			return this.formValidateNavigatorAction;
		}

		
		/**
		 * Returns true without checking unless isSecurityVersion1 holds, and also when no allowed
		 * folders are configured. Otherwise the allowed entry and the requested folder are each
		 * made absolute, passed through the same replacements and lower-cased, and the folder is
		 * accepted when it starts with an entry. For example, if an entry normalizes to
		 * /srv/files, a folder that normalizes to /srv/files/img passes.
		 */
		public boolean uploadFolderAllowed(String folder){
			if(!isSecurityVersion1()){
				return true;
			}
			if(uploadAllowedFolders.isEmpty()){
				return true;
			}
			
			for(String allowed: uploadAllowedFolders){
				allowed = Functions.getAbsoluteFolder(allowed).replace(a.a(""), "");
				allowed = allowed.replace(a.a(""), a.a(""));
				// Lower-casing both sides makes the comparison case-insensitive, so a folder given
				// as /SRV/Files/img matches an entry written as /srv/files.
				allowed = allowed.toLowerCase();
				
				String folderCheck = Functions.getAbsoluteFolder(folder).replace(a.a(""), "");
				folderCheck = folderCheck.replace(a.a(""), a.a(""));
				folderCheck = folderCheck.toLowerCase();
				
				if(folderCheck.startsWith(allowed)){
					return true;
				}
			}
			
			return false;
		}
		
		/**
		 * Matches the extension against each blocked entry with equalsIgnoreCase. It returns false
		 * when security version 1 is not active or when the list is empty.
		 */
		public boolean uploadExtensionBlocked(String extension){
			if(!isSecurityVersion1()){
				return false;
			}
			if(uploadBlockedExtensions.isEmpty()){
				return false;
			}
			for(String item: uploadBlockedExtensions){
				if(item.equalsIgnoreCase(extension)){
					return true;
				}
			}
			return false;
		}

		
		/**
		 * @return o parâmetro que sinaliza se campos com permissão de Invisível devem ser removidos.
		 */
		public boolean permissionRemoveInvisibleFields() {
			return permissionRemoveInvisibleFields;
		}

		public boolean formRemoveDBName() {
			return formRemoveDBName;
		}

		/**
		 * Valida se uma extensão pode ser anexada ao servidor. 
		 * A extensão é extraída do nome do arquivo e verificada na lista de extensões bloqueadas;
		 * se bloqueada, o arquivo é apagado.
		 * @param file 
		 * @throws Exception
		 */
		public void uploadValidateExtension(File file) throws Exception {
			// The extension is whatever replaceFirst leaves of the absolute path, so its form
			// depends on that pattern. The file is deleted before the exception is thrown, so a
			// rejected upload does not stay on disk.
			String extension = file.getAbsolutePath().replaceFirst(a.a(""), "");
			if(uploadExtensionBlocked(extension)){
				file.delete();
				throw new Exception(a.a("") + extension.toUpperCase() + a.a(""));
			}
		}
		
		
		/**
		 * Each flag goes through Functions.stringToBoolean on an advanced property, so a property
		 * that is absent yields whatever that function returns for getAdvancedProperty's fallback
		 * value.
		 */
		SystemSecurityProperties(){
			this.permissionRemoveInvisibleFields = Functions.stringToBoolean(
					getAdvancedProperty(a.a("")));
			
			this.formRemoveDBName = Functions.stringToBoolean(
					getAdvancedProperty(a.a("")));
			
			this.formValidateNavigatorAction = Functions.stringToBoolean(
					getAdvancedProperty(a.a("")));
			
			// Allowed folders come from one property split into entries. A blank value, or one
			// equal to the fixed literal, leaves the list empty, and uploadFolderAllowed treats an
			// empty list as no restriction.
			String securityAllowedPath = getAdvancedProperty(a.a("")).trim();
			if( securityAllowedPath.length() > 0 && ! securityAllowedPath.equals(a.a(""))){
				uploadAllowedFolders = Arrays.asList(securityAllowedPath.split(a.a("")));
			}else{
				uploadAllowedFolders = Collections.emptyList();
			}
			
			// A non-blank setting replaces the built-in list with its split entries. A blank
			// setting either clears the list, when it equals the fixed literal, or falls back to
			// the twelve default entries below.
			String securityBlockedExtensions = getAdvancedProperty(a.a("")).trim();
			if(securityBlockedExtensions.length() > 0){
				uploadBlockedExtensions = Arrays.asList(securityBlockedExtensions.split(a.a("")));
				
			}else if(securityBlockedExtensions.equals(a.a(""))){
				uploadBlockedExtensions = Collections.emptyList();
				
			}else{// Lista padrão
				uploadBlockedExtensions = Arrays.asList(new String[]
				    {a.a(""),
					a.a(""),
					a.a(""),
					a.a(""),
					a.a(""),
					a.a(""),
					a.a(""),
					a.a(""),
					a.a(""),
					a.a(""),
					a.a(""),
					a.a("")});
			}
		}
	}

	protected SystemSecurityProperties	securityProperties;
	
	private DBMetadata metadata;

	/**
	 * Mutable flags that create fills from advanced properties; getAdvancedProperties returns this
	 * same object, so callers see later changes.
	 */
	public class SystemAdvancedProperties
	{
		public boolean disableShortcuts = false;
		
		public boolean callOnClickOnFormEnter = false;
	}

	/**
	 * Returns true in this class and may be overridden. It decides whether the metadata cache is
	 * read in createConnection and getNewDBConnection, how external reports are resolved, and
	 * whether auto deploy, rule compilation and debug compilation run in create.
	 */
	public boolean isReloadable()
	{
		return true;
	}

	/**
	 * Takes the data object and the development-mode flag from the interface. Development mode
	 * becomes the accessOfDeveloper flag that the rule branch passes on to rule loading.
	 */
	public Object getSystemConstant(DBConnection db, HTMLInterface current, String name, HttpServletRequest request) throws Exception
	{
		return getSystemConstant(db, current.getData(), current.isDevelopmentMode(), name, request);
	}

	/**
	 * @return The applicationResources
	 */
	public ApplicationResources getApplicationResources()
	{
		return applicationResources;
	}

	/**
	 * Checks each entry against the same running version, and the first incompatible entry throws.
	 * A null or empty array checks nothing.
	 */
	public void checkAPIVersion(String[] apiVersions, String webrunVersion) throws Exception
	{
		if (apiVersions != null && apiVersions.length > 0)
		{
			for (String api : apiVersions)
			{
				checkAPIVersion(api, webrunVersion);
			}
		}
	}

	/**
	 * True when the key is the code or the GUID of a form that is already loaded. Unlike getForm,
	 * it does not call loadForm.
	 */
	public boolean formIsLoaded(String key) throws Exception{
		return forms.containsKey(key) || formsByGuid.containsKey(key);
	}
	
	/**
	 * Loads the built-in access-management forms from an XML resource chosen by database driver
	 * name, and falls back to a default file when no driver-specific file exists. Each selected
	 * node becomes a WFRXMLForm flagged manager-only, with fixed base-language and admin-only
	 * properties. Forms are added through addForm, so an existing code is kept. Any failure is
	 * logged and swallowed, which leaves in place the forms added before it.
	 */
	protected void createAccessForms()
	{
		try
		{
			XPath xpath = XPath.newInstance(a.a(""));
			String dbDriverName = db.getDriverName();
			String resourcePath = WFRConfig.dir() + a.a("") + dbDriverName + a.a("");
			if (!(new File(resourcePath)).exists())
			{
				// Default path
				resourcePath = WFRConfig.dir() + a.a("");
			}

			Document document = Functions.parseXML(resourcePath, null, false);
			List<?> nodes = xpath.selectNodes(document);
			for (int i = 0; i < nodes.size(); i++)
			{
				WFRForm formulario = new WFRXMLForm(
						this, db,
						(Element) nodes.get(i));
				formulario.setOnlyManager(true);
				formulario.setProperty(ComponentProperty.IDIOMA_BASE, a.a(""));
				formulario.setProperty(ComponentProperty.SOMENTE_ADMINISTRADOR, "");
				addForm(formulario);
			}

		}
		catch (Exception e)
		{
			logger.error("", code, e);
		}
	}

	/**
	 * Indica se o sistema possui relatórios embutidos
	 * @return true quando há relatórios embutidos no sistema
	 */
	public boolean hasEmbeddedReports()
	{
		return hasEmbeddedReports;
	}
	
	protected abstract List<WebrunProperties> createSystemDataTypes() throws Exception;

	/**
	 * Missing keys return the empty-string fallback rather than null, so callers such as
	 * getNewDBConnection and getPoolProperties can test length() directly.
	 */
	public String getAdvancedProperty(String name)
	{
		if (advancedProperties.containsKey(name))
		{
			return advancedProperties.get(name);
		}
		else
		{
			return "";
		}
	}

	/**
	 * Opens the main connection from the WFREFile and configures its metadata cache. For code
	 * generation, metadata is saved into a cleaned folder under the config dir. For normal
	 * loading, the cache folder sits under the class folder and is read only when the system is
	 * not reloadable. createSystemProperties runs before subconnections are created from this
	 * system. The subconnections are then saved to a file under the systems dir and their names
	 * recorded.
	 */
	private void createConnection() throws Exception
	{
		this.db = DBConnection.createConnection(this.file);
		this.db.setSaveMetadataCache(isForCodeGeneration());
		this.db.setUseMetadataCache(!isReloadable());
		String path;
		if (isForCodeGeneration())
		{
			path = WFRConfig.dir() + File.separatorChar + a.a("") + file.getCode().toLowerCase();
			// Empties the code-generation cache folder before metadata is saved into it, so
			// entries left from an earlier run are not mixed in.
			Functions.cleanPath(new File(path));
			this.db.setMetadataCacheFolder(path);
		}
		else
		{
			path = Functions.classFolder() + File.separatorChar + a.a("") + file.getCode().toLowerCase() + File.separatorChar + a.a("");
			this.db.setMetadataCacheFolder(path);
		}

		this.createSystemProperties();

		this.db.createSubconnections(this);

		subConnectionsList = this.db.saveSubConnections(WFRConfig.systemsDir() + a.a("") + this.getCode() + a.a(""));

		subConnectionsName = new ArrayList<String>(db.getSubConnections().keySet());

		config = WFRConfig.database();
		database = DBConnection.convert(this.file).getDBType();

		String server = WFRConfig.config().get(a.a(""), a.a(""));
		String port = WFRConfig.config().get(a.a(""), a.a(""));
		server = server.length() > 0 ? server : db.getServer().trim();

		// The capture server falls back to the main connection's server when the config value is
		// empty. The port falls back to 9192 when the config value does not parse: a value such as
		// abc makes new Integer throw, and the empty catch keeps 9192.
		Integer portInt = 9192;
		try
		{
			portInt = new Integer(port);
		}
		catch (Exception e)
		{
		}
		cap = new WFRDigitalCapture(server, portInt);
		metadata = this.db.getMetaData();
	}

	/**
	 * Indica se o sistema foi carregado para exportar código
	 */
	private boolean	forCodeGeneration;

	public boolean isForCodeGeneration()
	{
		return forCodeGeneration;
	}

	/**
	 * Cria instancia da classe de sistema
	 * @param f Arquivo-e
	 * @param alternativeConnection uso interno...
	 * @param forCodeGeneration Indica que o sistema será usado para gerar código
	 */
	public static WFRSystem getInstance(WFREFile f,
			boolean alternativeConnection, boolean forCodeGeneration) throws Exception
	{
		// Resolution order: alternativeConnection forces a WFRDBSystem. Otherwise a generated
		// class known to WebrunClassLoader is used first, then a class file present under the
		// class folder loaded with Class.forName, then a command-line system when the file's flag
		// parameter is true, and finally a WFRDBSystem. Generated classes must have a public
		// constructor that takes a WFREFile.
		try
		{
			WFRSystem instance;
			if (alternativeConnection)
			{
				instance = new WFRDBSystem(f, forCodeGeneration);
				return instance;
			}
			Class<?> theClass;
			if (WebrunClassLoader.classFileExists(a.a("") + f
					.getCode().toLowerCase() + a.a("") + f.getRealCode()
							.toUpperCase() + a.a("")))
			{
				theClass = WebrunClassLoader.forName(a.a("") + f.getCode().toLowerCase() + a.a("") + f.getRealCode().toUpperCase() + a.a(""));
				Constructor<?> construtor = theClass
						.getConstructor(new Class[] {WFREFile.class});
				instance = (WFRSystem) construtor.newInstance(new Object[]
						{f});
				return instance;
			}
			File systemFile = new File(Functions.classFolder() + a.a("") + f.getCode().toLowerCase() + File.separatorChar + f.getRealCode().toUpperCase() + a.a(""));
			if (systemFile.exists())
			{
				theClass = Class
						.forName(a.a("") + f
								.getCode().toLowerCase() + a.a("") + f
										.getRealCode().toUpperCase() + a.a(""));
				Constructor<?> constructor = theClass
						.getConstructor(new Class[] {WFREFile.class});
				instance = (WFRSystem) constructor.newInstance(new Object[]
						{f});
				return instance;
			}

			if (Functions.stringToBoolean(f.getParameter(a.a(""))))
			{
				CommandLineSystem system = new CommandLineSystem(f);
				return system;
			}
			else
			{
				instance = new WFRDBSystem(f, forCodeGeneration);
				return instance;
			}
		}
		catch (Exception e)
		{
			// Reflection wraps constructor failures in InvocationTargetException. Rethrowing the
			// cause lets callers see the constructor's own exception, such as one thrown from
			// create. A cause that is an Error and not an Exception is not unwrapped, and the
			// wrapper itself is rethrown.
			if (e instanceof InvocationTargetException)
			{
				Throwable cause = InvocationTargetException.class.cast(e).getCause();
				if (cause != null && cause instanceof Exception)
				{
					throw Exception.class.cast(cause);
				}
			}
			throw e;
		}
	}

	/**
	 * Compares securityVersion, which create reads from an advanced property, with a fixed
	 * literal. Both upload checks in SystemSecurityProperties return their permissive answer
	 * unless this holds.
	 */
	public boolean isSecurityVersion1()
	{
		return "".equals(securityVersion);
	}

	public List<String> getWebServicesRules(){
		return this.webServicesRules;
	}
	
	/**
	 * @return the dbAuthentication
	 */
	public boolean isDbAuthentication()
	{
		return dbAuthentication;
	}

	/**
	 * Delegates with createForms set to true, so the form maps are allocated.
	 */
	protected void create(WFREFile f) throws Exception
	{

		create(f, true);
	}

	/**
	 * These static checks compare the build constant WEBRUN_TYPE with each edition constant;
	 * loadSystem branches on the same kind of comparison when it validates the passport.
	 */
	public static boolean isStandardType()
	{
		return STANDARD.equals(WEBRUN_TYPE);
	}

	public static boolean isEnterpriseType()
	{
		return ENTERPRISE.equals(WEBRUN_TYPE);
	}

	public boolean getExternalAccess()
	{
		return this.externalAccess;
	}

	public List<String> getExternalReports()
	{
		return externalReports;
	}

	protected boolean	importAllJSScripts = true;

	public boolean importAllJSScripts()
	{
		return importAllJSScripts;
	}

	/**
	 * Hook that create calls after auto deploy and rule compilation and before afterCreate; the
	 * base implementation does nothing.
	 */
	public void manageUploadOnExternalForms()
		throws Exception
	{

	}

	public WFRRuleManager getRuleManager()
	{
		return this.ruleManager;
	}

	/**
	 * Runs as the last step of create, just before the setup connection is closed, so overrides
	 * can still use this.db.
	 */
	protected void afterCreate() throws Exception
	{

	}

	/**
	 * Parses the XML file at the path, turns each selected element into a WFRXMLForm and adds it.
	 * With isExternal, the form's code and GUID also go into externalForms. Errors are logged with
	 * a translated message and not rethrown, so a faulty file loads partly or not at all.
	 */
	protected void createXMLForms(String folder, boolean isExternal) throws Exception
	{
		try
		{
			Document document = Functions.parseXML(folder, null,
					false);
			XPath xpath = XPath.newInstance(a.a(""));
			List<?> nodes = xpath.selectNodes(document);
			if (nodes != null)
			{
				Iterator<?> iterator = nodes.iterator();
				while (iterator.hasNext())
				{
					Element element = (Element) iterator.next();
					WFRForm formulario = new WFRXMLForm(
							this, db, element);
					this.addForm(formulario);
					if (isExternal)
					{
						this.setFormAsExternal(formulario);
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.error("" , code, Functions.handleUserErrorMessage(e, getResources()), e );
		}
	}

	/**
	 * Returns the full code, not realCode, so logs and string concatenation show the full code.
	 */
	@Override
	public String toString()
	{
		return code;
	}

	public Map<String, WFRDataType> getAllDataTypesByName()
	{
		return this.dataTypesByName;
	}

	public abstract void reloadForm(String code, DBConnection connection) throws Exception;

	/**
	 * Takes the data-connection key from the HTMLInterface stored on the current thread's request;
	 * with no request, interface or data, the fixed default key is used. The new WFRAccess
	 * replaces any entry under that key, whereas getAccess only adds missing ones. Lookup errors
	 * are logged and the default key is used.
	 */
	private void newAccess(DBConnection connection) throws Exception
	{
		WFRData data = null;
		String dataConnection = a.a("");
		try
		{
			HttpServletRequest request = HTMLInterface.CURRENT_REQUEST.get();
			if (request != null)
			{
				HTMLInterface hi = (HTMLInterface) request.getAttribute(a.a(""));
				if (hi != null && hi.getData() != null)
				{
					data = hi.getData();
					dataConnection = data.getDataConnection();
				}
			}
		}
		catch (Exception e)
		{
			logger.error(e);
		}
		access.put(dataConnection, new WFRAccess(this, connection));
	}

	/**
	 * Finaliza o sistema: fecha os pools das subconexões e da conexão principal,
	 * encerra os jobs de fluxo e o timer de controle.
	 */
	public void close()
	{
		// Subconnection definitions live in the component properties numbered 1 to 10. For each
		// non-empty one, the connection file comes from a custom file in the system's settings
		// folder when that file exists, and otherwise from the property text. The pool named by
		// the main pool id plus that file's name is then closed. An error on one subconnection is
		// logged and does not stop the rest.
		for (int i = 1; i <= 10; i++)
		{
			ComponentProperty componentProperty = ComponentProperty.getByDescription(a.a("") + i + a.a(""));
			if (componentProperty != null && getProperty(componentProperty).length() > 0)
			{
				try{

					String dataConnection = getProperty(ComponentProperty.getByDescription(a.a("") + i + a.a("")));

					WFREFile subDBFile ;
					File customeFile = new File(WFRConfig.configDir() + a.a("") + getFolderSettingsCode() + a.a(""), dataConnection + a.a(""));
					if(customeFile.exists()){
						logger.info("", getCode(), a.a("") + customeFile.getAbsoluteFile());
						subDBFile = new WFREFile(customeFile);
					}else{					
						StringBuilder subDBFileSB = new StringBuilder(getProperty(ComponentProperty.getByDescription(a.a("") + i + a.a(""))));
						subDBFile = new WFREFile(subDBFileSB);
						subDBFile.setName(dataConnection);
					}
					
					if(poolProperties!=null){
						DBPool.close(poolProperties.id + subDBFile.getName());
					}

				}catch(Exception e){
					logger.error("", getCode(), e);
				}
			}
		}

		// Errors while closing the main pool are ignored, so the flow jobs and the timer are still
		// stopped.
		try{
			DBPool.close(poolProperties);
		}catch(Exception e){

		}

		if(flowJob!=null){
			flowJob.killAll();
		}

		// A cancelled java.util.Timer accepts no new tasks, so a closed instance cannot restart
		// its flow-job controller.
		FLOW_JOB_CONTROLLER_TIMER.cancel();
		
		closed = true;
	}

	/**
	 * Instance initializers run before the constructor body, so this timer already exists when
	 * create, called from the constructor, schedules the flow-job task on it.
	 */
	protected Timer	FLOW_JOB_CONTROLLER_TIMER	= new Timer();

	public SystemSecurityProperties getSecurityProperties()
	{
		return securityProperties;
	}

	public WFRForm getFormByGuid(String key)
	{
		return formsByGuid.get(key);
	}

	protected abstract List<WFRMenu> createSystemMenus(DBConnection connection) throws Exception;

	public WFREFile getFile()
	{
		return file;
	}

	protected boolean	closed;

	public boolean isClosed()
	{
		return closed;
	}

	public WFRForm getSerialForm()
	{
		return serialForm;
	}

	@Override
	public abstract String getProperty(ComponentProperty name);

	public Resources getResources()
	{
		return Resources.getThreadResources();
	}

	public Map<String, WFRDataType> getAllDataTypes()
	{
		return this.dataTypes;
	}

	public void endReload()
	{
		this.reloading = false;
	}

	/**
	 * The first form registered under a code wins. A later form with the same code is ignored and
	 * its GUID is not indexed. addForm(form, menu) and createForms overwrite instead.
	 */
	public void addForm(WFRForm form)
	{
		if (!forms.containsKey(form.getCodeStr()))
		{
			forms.put(form.getCodeStr(), form);
			formsByGuid.put(form.getGuid(), form);
		}

	}

	public DBConnection getNewDBConnection(String dbUser, String dbPassword) throws Exception
	{
		return getNewDBConnection(dbUser, dbPassword, null, null);
	}

	/**
	 * Authenticates a user and returns a WFRData bound to the chosen data connection. It builds
	 * the data object, with per-user database credentials when dbAuthentication is on, and
	 * optionally a separate session data object. It then runs the serial check and resolves the
	 * user through an authentication rule, the user table or a directory bind. Next it applies
	 * user-agent and IP restrictions and attaches the WFRAccessUser to both data objects.
	 * checkSerialSo3Vezes here decides whether the password is verified at the user-table step.
	 */
	public WFRData logon(String user, final String password, final String dataConnection, boolean checkSerialSo3Vezes, final String clientIp, final String userAgent, boolean ignorarSenha, PrintWriter outFlow,
			HttpServletRequest request, HTMLInterface hi) throws Exception
	{
		WFRData data = null, sessionData = null;

		ResultSet rs = null;

		ResultSet rs3 = null;
		boolean sessionCreated = false;

		try
		{

			// The connection file is copied with the user's credentials as parameters and saved
			// under the temporary folder, named by the copy's in-memory MD5. The same credentials
			// therefore map to the same file, and an existing file is reused. The user-table
			// password check later in this method is switched off in this mode.
			if(this.dbAuthentication){
				data = new WFRData(this, hi, user, password, dataConnection);
				checkSerialSo3Vezes = false;

				WFREFile wfreFile = new WFREFile(this.file.getLocalFile());
				wfreFile.setParameter(config.get(database,a.a("")), user);
				wfreFile.setParameter(config.get(database,a.a("")), password);
				File file = new File(Functions.temporaryFolder() + File.separatorChar + a.a("") + File.separatorChar + wfreFile.caculateMemoryMD5() + a.a(""));
				if( ! file.exists()){
					wfreFile.saveAs(file);
				}else{
					wfreFile = new WFREFile(file);
				}
				data.setFile(wfreFile);
				
			}else{
				data = new WFRData(this, hi, dataConnection);
			}


			/**
			 * Caso a propriedade avançada esteja ativa, o logon usa uma sessão de dados separada,
			 * ligada à sessão principal como subconexão.
			 */
			sessionData = data;
			// When the advanced property is on, a second data object is opened, again with
			// per-user credentials under database authentication, and registered on data's
			// connection as a named subconnection. Authentication and session queries then run on
			// sessionData, while data is the object returned.
			if(Functions.stringToBoolean(getAdvancedProperty(a.a("")))){
				if(this.dbAuthentication){
					sessionData = new WFRData(this, hi, user, password);
					WFREFile wfreFile = new WFREFile(this.file.getLocalFile());
					wfreFile.setParameter(config.get(database, a.a("")), user);
					wfreFile.setParameter(config.get(database, a.a("")), password);
					File file = new File(Functions.temporaryFolder() + File.separatorChar + a.a("") + File.separatorChar + wfreFile.caculateMemoryMD5() + a.a(""));
					if(!file.exists()){
						wfreFile.saveAs(file);
					}else{
						wfreFile = new WFREFile(file);
					}
					sessionData.setFile(wfreFile);
					
				}else{
					sessionData = new WFRData(this, hi);
				}
				data.connection().createSubconnection(a.a(""), sessionData.connection());
			}

			// The attribute is removed only when checkSerial returns. When checkSerial throws to
			// show the serial form, the attribute stays in the session; setSerial reads it from
			// there and removes it.
			request.getSession().setAttribute("", sessionData);
			checkSerial(sessionData, outFlow, request, ignorarSenha, hi);
			request.getSession().removeAttribute("");

			// Set only after the serial check succeeds, so the catch block closes sessionData only
			// for failures after this point.
			sessionCreated = true;

			WFRAccessUser accessUser = null;
			boolean internal = true;
			// Anonymous access: when authentication is not required and the user and password
			// equal fixed literals, every check below is skipped and WFRAccessUser.DEFAULT_USER is
			// used.
			if (!(getProperty(ComponentProperty.REQUER_AUTENTICACAO).equalsIgnoreCase(a.a("")) && user.equals(a.a("")) && password.equals(a.a(""))))
			{
				if (password.indexOf(a.a("")) != -1 || user.indexOf(a.a("")) != -1)
				{
					throw new WFRUserNotLogged(ExceptionMessage.ERROR_LOGON_INVALID_CHARACTERS);
				}
				if (user.length() == 0 || password.length() == 0)
				{
					throw new WFRUserNotLogged(ExceptionMessage.ERROR_EMPTY_USER_OR_PASSWORD, user, password);
				}
				// wrongUser starts true and the group code at -1. Without an authentication action
				// both stay as they are, and the user-table path below runs.
				boolean wrongUser = true;

				/** codigo do grupo **/
				Variant code = new Variant(-1L);

				WFRRule rule = null;

				WFRAction autenticacao = null;
				List<WFRAction> actions = getActions(a.a(""));
				String ruleName = null;
				if (actions != null && actions.size() > 0)
				{
					autenticacao = actions.get(0);
					ruleName = autenticacao.getParam(a.a(""));
				}

				// The first authentication action's rule receives the user and password and
				// returns a code. A non-numeric result becomes the login name and skips the
				// password check. A result of 0 falls back to the user table with the password
				// check. -1 denies access, -9 sets the devbrother flag, and any other number is
				// passed to getUser as the group code.
				if (ruleName != null)
				{

					WFRRuleClient r = null;
					try
					{
						r = new WFRRuleClient(this, sessionData, outFlow, request);
						WFRFormData parent = new WFRFormData();

						rule = this.ruleManager.getRuleClass(ruleName, r, sessionData.connection(), parent, ignorarSenha);
						wrongUser = false;
						
						// The rule runs in a transaction that is committed on success. A compile
						// error is logged, the transaction is rolled back, and the error is
						// rethrown.
						sessionData.connection().startTransactionIfNecessary();
						
						code = rule.execute(VariantPool.get(user), VariantPool.get(password));
						sessionData.connection().commitTransaction();

					}
					catch (WFRCompileException e)
					{
						logger.error("", this.code, a.a("") + ruleName + a.a(""), e);
						try
						{
							if (sessionData != null)
							{
								sessionData.connection().rollbackTransaction();
							}
						}
						catch (Exception e2)
						{
							logger.error("", this.code, a.a("") + ruleName + a.a(""), e2);
						}
						throw e;

					}

				}

				if (!Functions.isNumeric(code.getString()))
				{
					user = code.getString();
					checkSerialSo3Vezes = false;
					wrongUser = true;
				}
				else if (code.getLong().longValue() == 0)
				{
					wrongUser = true;
				}

				if (!wrongUser)
				{
					if (code.getLong() == -1L)
					{
						throw new WFRUserNotLogged(ExceptionMessage.ERROR_SYSTEM_ACCESS_DENIED, user, password, this.getDescription());

					}

					boolean devbrotherAutentication = false;
					if (code.getLong().longValue() == -9L)
					{
						devbrotherAutentication = true;
					}

					sessionData.connection().setSession(this.getRealCode(), user, user, clientIp, userAgent);
					accessUser = getAccess(dataConnection, data).getUser(user, data.connection(), code.getLong().intValue(), 'N', -1, new Date(new java.util.Date().getTime()), devbrotherAutentication);
				}
				else
				{

					// User-table path: a direct login lookup is tried first. When it finds nothing
					// and the name lacks the domain marker, a second query with a prefixed
					// argument is scanned for a login that ends with the marker plus the name, and
					// that full login replaces user. This lets a bare name match a stored login
					// that carries a domain part.
					rs = sessionData.connection().getResultSetParameterized2(a.a(""), user);
					boolean found = false;
					if (rs.next())
					{
						found = true;
					}
					else
					{
						if(user.contains(a.a(""))){
							throw new WFRUserNotLogged(ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, user, password);
						}
						DBConnection.close(rs);
						rs = sessionData.connection().getResultSetParameterized2(a.a(""), a.a("") + user);
						while (rs.next())
						{
							if (rs.getString(a.a("")).endsWith(a.a("") + user))
							{
								user = rs.getString(a.a(""));
								found = true;
								break;
							}
						}
					}
					if (!found)
					{
						throw new WFRUserNotLogged(ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, user, password);
					}

					// The password is checked only when the flag is set and the password differs
					// from a request attribute. Domain logins are checked by opening and closing a
					// directory context with the split name and password, and any failure means
					// invalid credentials. Other logins compare the MD5 of one stored column
					// concatenated with the password against another stored column.
					if (checkSerialSo3Vezes && !password.equals(request.getAttribute(a.a(""))))
					{
						if(user.contains(a.a(""))){
						
							// Usuário do servidor: autentica no diretório
							String domain = user.split(a.a(""))[0];
							String usuario = user.split(a.a(""))[1];

							Hashtable<String, String> authEnv = new Hashtable<String, String>();
							authEnv.put(a.a(""), a.a(""));

							authEnv.put(a.a(""), usuario + a.a("") + domain);
							authEnv.put(a.a(""), password);
							authEnv.put(a.a(""), a.a(""));

							authEnv.put(a.a(""), a.a("") + domain + a.a("") + a.a("") + domain);
							try {
								InitialDirContext initialDirContext = new InitialDirContext(authEnv);
								initialDirContext.close();
							} catch (Exception e) {
								throw new WFRUserNotLogged(ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, user, password);
							}
						
						}else if (!Functions.MD5AsString(rs.getString(a.a("")) + password).equals(rs.getString(a.a(""))))
						{
							throw new WFRUserNotLogged(ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, user, password);
						}
					}

					sessionData.connection().setSession(this.getRealCode(), user, user, clientIp, userAgent);
					accessUser = getAccess(dataConnection, sessionData).getUser(user, sessionData.connection());

					// Validar internal
					if (!accessUser.isManagerOf(getCode()))
					{
						// rs is still positioned on the matched user row, so its column feeds this
						// query. Non-managers need a row for this realCode. One column must equal
						// the expected literal, and another decides whether the user counts as
						// internal.
						rs3 = sessionData.connection().getResultSetParameterized(a.a(""), rs.getInt(a.a("")), this.getRealCode());
						// Verifica se o usuário tem acesso a este sistema.
						if (!rs3.next())
						{
							throw new WFRUserNotLogged(ExceptionMessage.ERROR_SYSTEM_ACCESS_DENIED, user, password, this.getDescription());
						}
						if (!rs3.getString(a.a("")).equals(""))
						{
							throw new WFRUserNotLogged(ExceptionMessage.ERROR_SYSTEM_ACCESS_DENIED, user, password, this.getDescription());
						}

						internal = rs3.getString(a.a("")).equals("");
					}
				}

				// A user agent that fully matches a pattern in the first list marks the access as
				// not external. For access still external, a non-empty second list acts as a
				// whitelist: external stays true only when the agent matches one of its patterns.
				// Matcher.matches is used, so each pattern must cover the whole user-agent string.
				boolean externalAccess = true;
				List<String> externalConfig = WFRConfig.config().getList(a.a(""), a.a(""));

				for (int i = 0; i < externalConfig.size(); i++)
				{
					Pattern pattern = null;
					pattern = Pattern.compile(externalConfig.get(i));

					Matcher matcher = pattern.matcher(userAgent);
					if (matcher.matches())
					{
						externalAccess = false;
						break;
					}
				}

				// Faz verificação de acesso interno apenas no caso do acesso externo.
				if (externalAccess)
				{
					if ((externalConfig = WFRConfig.config().getList(a.a(""), a.a(""))).size() > 0)
					{
						externalAccess = false;
					}

					for (int i = 0; i < externalConfig.size(); i++)
					{
						Pattern pattern = null;

						pattern = Pattern.compile(externalConfig.get(i));

						Matcher matcher = pattern.matcher(userAgent);
						if (matcher.matches())
						{
							externalAccess = true;
							break;
						}
					}
				}

				// Non-managers also need at least one group. They must be internal or allowed from
				// outside, and they are rejected when the client IP fully matches any pattern in
				// the configured IP list.
				if (!accessUser.isManagerOf(getCode()))
				{

					if (accessUser.getGroups().isEmpty())
					{
						throw new WFRUserNotLogged(ExceptionMessage.ERROR_ACCESS_GROUP_NOT_ASSOCIATED, user, password);
					}

					boolean besideActive = true;
					if (!internal && !externalAccess)
					{
						throw new WFRUserNotLogged(ExceptionMessage.ERROR_INTERNAL_ACCESS_ONLY, user, password);
					}

					List<String> devIpArray = WFRConfig.config().getList(a.a(""), a.a(""));

					for (int i = 0; i < devIpArray.size(); i++)
					{
						Pattern pattern = null;

						pattern = Pattern.compile(devIpArray.get(i));

						Matcher matcher = pattern.matcher(clientIp);
						if (matcher.matches())
						{
							besideActive = false;
							break;
						}
					}

					if (!besideActive)
					{
						throw new WFRUserNotLogged(ExceptionMessage.ERROR_BLOCKED_IP, user, password);
					}
				}
				
				// The access-period expiry is checked for every logon that is not anonymous,
				// managers included, before the computed external flag is stored on the user.
				accessUser.checkAccessPeriodExpiredAtLogon();
				
				accessUser.setInternal(externalAccess);
			}
			else
			{
				accessUser = WFRAccessUser.DEFAULT_USER;
			}

			sessionData.setUser(accessUser);
			data.setUser(accessUser);
		}
		catch (Exception e)
		{
			// When sessionData is the same object as data, this also closes the object that would
			// otherwise have been returned.
			if (sessionData != null && sessionCreated)
			{
				sessionData.close();
			}
			throw e;
		}
		finally
		{
			// Result sets are closed whether the logon succeeds or not.
			DBConnection.close(rs);
			DBConnection.close(rs3);

			/*
			 * Fecha a sessão de dados separada quando ela não é a mesma de data
			 */
			if (sessionData != null && sessionData != data && sessionCreated)
			{
				// A separate session data object is closed here after the serial check, on success
				// as well as on failure; only data leaves the method.
				sessionData.close(null, false);
			}
		}

		return data;
	}

	public List<String> getExternalForms()
	{
		return externalForms;
	}

	/**
	 * autoCommit and pooling come from advanced properties when those are set. A named data
	 * connection uses its own file; otherwise the main connection produces a new one with this
	 * system's pool properties and the given credentials. Paging, cursor and
	 * subconnection-transaction options are applied afterwards, whichever branch created the
	 * connection.
	 */
	public DBConnection getNewDBConnection(String dbUser, String dbPassword, String dataConnection, WFRData data)
		throws Exception
	{
		boolean pooled = false;
		boolean autoCommit = false;
		if (this.getAdvancedProperty(a.a("")).length() > 0)
		{
			autoCommit = Functions.stringToBoolean(this.getAdvancedProperty(a.a("")));
		}

		if (this.getAdvancedProperty(a.a("")).length() > 0)
		{
			pooled = Functions.stringToBoolean(this.getAdvancedProperty(a.a("")));
		}

		// Any non-empty value of this file parameter forces pooling, whatever the advanced
		// property says.
		if (this.file.getParameter(a.a("")).length() > 0)
		{
			pooled = true;
		}

		DBConnection newConnection = null;
		// A named data connection must exist in the file's connection map, and its file is also
		// stored on data so the session uses the same database. An unknown name is logged and
		// raises WFRException with ERROR_ENTITY_NOT_FOUND.
		if (dataConnection != null && dataConnection.length() > 0)
		{
			if (this.file.getConnections().containsKey(dataConnection))
			{
				newConnection = DBConnection.createConnection(this.file.getConnections().get(dataConnection));
				if (data != null)
				{
					data.setFile(this.file.getConnections().get(dataConnection));
				}
				logger.debug("", code, a.a("") + this.file.getConnections().get(dataConnection).getFile() + a.a(""));
			}
			else
			{
				logger.error("", code, a.a("") + dataConnection + a.a(""));
				throw new WFRException(ExceptionMessage.ERROR_ENTITY_NOT_FOUND, dataConnection);
			}
		}
		if (newConnection == null)
		{
			newConnection = this.db.getNewDBConnection(pooled, this.getPoolProperties(), autoCommit, dbUser, dbPassword, this.dbAuthentication);
		}

		if (this.getAdvancedProperty(a.a("")).length() > 0 && Functions.stringToBoolean(this.getAdvancedProperty(a.a("")))) {
			newConnection.setOpenCursorOnNewPage(true);
		}

		// The page limit is applied only to a numeric value: a value of 50 calls setMaxPages(50),
		// while a non-numeric value leaves the connection's own default.
		if (this.getAdvancedProperty(a.a("")).length() > 0 && Functions.isNumeric(this.getAdvancedProperty(a.a(""))))
		{
			int maxPages = Integer.parseInt(this.getAdvancedProperty(a.a("")));
			newConnection.setMaxPages(maxPages);
		}

		if (this.getAdvancedProperty(a.a("")).length() > 0)
		{
			boolean controlTransactions = Functions.stringToBoolean(this.getAdvancedProperty(a.a("")));
			newConnection.controlSubConnectionsTransactions(controlTransactions);
		}

		// Each new connection shares the main connection's metadata cache folder and reads the
		// cache only for non-reloadable systems, but saving is switched off; createConnection is
		// where saving can be enabled.
		newConnection.setWfreFile(this.getFile());
		newConnection.setMetadataCacheFolder(this.db.getMetadataCacheFolder());
		newConnection.setUseMetadataCache(!isReloadable());
		newConnection.setSaveMetadataCache(false);
		return newConnection;
	}

	public void setDbAuthentication(boolean dbAuthentication)
	{
		this.dbAuthentication = dbAuthentication;
	}

	/**
	 * Runs before file, code and connection are set, so overrides cannot rely on any of them.
	 */
	protected void beforeCreate()
		throws Exception
	{
		// Método destinado para ser sobrecarregado
	}

	public static boolean isProfessionalType()
	{
		return PROFESSIONAL.equals(WEBRUN_TYPE);
	}

	public static boolean isExtremeType()
	{
		return EXTREME.equals(WEBRUN_TYPE);
	}

	protected boolean					editable;

	public long getDBVersion()
	{
		return this.dbVersion;
	}

	/**
	 * Reduces a key to the sum of the UTF-16 values of its upper-cased characters. For a
	 * 24-character key, the characters at positions 5, 11, 17 and 23 are left out. For example, ab
	 * becomes AB and sums to 65 + 66 = 131.
	 */
	public static int extractPassword(String password)
	{

		password = password.toUpperCase();
		int val = 0;

		for (int i = 0; i < password.length(); i++)
		{
			if (password.length() == 24 && (i == 5 || i == 11 || i == 17 || i == 23))
			{
				continue;
			}
			val += password.charAt(i);
		}

		return val;

	}

	/**
	 * Verifica se o nome da rule é realmente do tipo WebFlow.
	 * Senão verifica o valor configurado nas propriedades avançadas.
	 * Caso não exista, por padrão o fluxo não é WebFlow, ou seja, false.
	 * @param name
	 */
	public boolean ruleTypeIsWebFlow(String name){
		boolean isWebFlow = false;

		// A null or blank name is never web flow. Membership in webRules, which create fills from
		// the web-flow component property, is checked first. Otherwise either of two advanced
		// properties, each keyed by a fixed prefix plus the rule name, can make it true.
		if(name!=null && name.trim().length()>0){
			isWebFlow = webRules.contains(name);
			if(!isWebFlow){
				isWebFlow = Functions.stringToBoolean(advancedProperties.get(a.a("") + name));
				if(!isWebFlow){
					isWebFlow = Functions.stringToBoolean(advancedProperties.get(a.a("") + name));
				}
			}
		}

		return isWebFlow;
	}

	public abstract WFRReport getReport(String name, DBConnection connection) throws Exception;

	/**
	 * Rebuilds the field and data-type maps from the subclass's current definitions; loadDefaults
	 * replaces all three maps rather than merging into them.
	 */
	public void loadDataDictonary() throws Exception{
		loadDefaults(createSystemDataTypes(), createSystemDataDictionary());
	}

	public String getAdvancedProperty(String name, String def)
	{
		if (advancedProperties.containsKey(name))
		{
			return advancedProperties.get(name);
		}
		else
		{
			return def;
		}
	}

	/**
	 * Retorna o nome da entidade
	 * @return Nome da entidade
	 * @throws Exception
	 */
	public String getEntityName() throws Exception
	{
		return this.entityName;
	}

	/**
	 * Resolve o valor de uma constante do sistema pelo nome.
	 */
	public Object getSystemConstant(DBConnection _db, WFRData data,
			boolean accessOfDeveloper, String name, HttpServletRequest request) throws Exception
	{
		// Without an explicit request, the current thread's request is used, and it may still be
		// null. The request-field branch checks for null; the other branches use the request as
		// given.
		if(request == null){
			request = HTMLInterface.CURRENT_REQUEST.get();
		}

		Object result = null;

		// Names are matched case-insensitively in a fixed order, and the first match wins; a name
		// that matches nothing returns null. The random entries return Math.round of Math.random
		// times 9, 99 and so on up to 999999, which is a long from 0 to that bound. For example, a
		// draw of 0.95 against 9 gives round(8.55) = 9.
		if (name.equalsIgnoreCase(a.a("")))
			result = new Date((new java.util.Date()).getTime());

		else if (name.equalsIgnoreCase(a.a("")))
			result = new Timestamp((new java.util.Date()).getTime());

		else if (name.equalsIgnoreCase(a.a("")) || name.equalsIgnoreCase(a.a("")) || name.equalsIgnoreCase(a.a("")))
			result = _db.getAccessUser().getCode();

		else if (name.equalsIgnoreCase(a.a("")) || name.equalsIgnoreCase(a.a("")))
			result = _db.getAccessUser().getLogin();

		else if (name.equalsIgnoreCase(a.a("")) || name.equalsIgnoreCase(a.a("")))
			result = _db.getAccessUser().isRootManager() ? "" : "";

		else if (name.equalsIgnoreCase(a.a("")))
			result = new Date((new java.util.Date()).getTime());

		else if (name.equalsIgnoreCase(a.a("")))
			result = new Date((new java.util.Date()).getTime());


		else if (name.equalsIgnoreCase(a.a("")))
		{
			// The date part is formatted with a pattern and parsed as an int, so leading zeros
			// disappear: a formatted 07 becomes 7.
			SimpleDateFormat sdf = new SimpleDateFormat(a.a(""));
			result = Integer.parseInt(sdf.format(new java.util.Date()));
		}
		else if (name.equalsIgnoreCase(a.a("")))
		{
			SimpleDateFormat sdf = new SimpleDateFormat(a.a(""));
			result = Integer.parseInt(sdf.format(new java.util.Date()));
		}
		else if (name.equalsIgnoreCase(a.a("")))
		{
			SimpleDateFormat sdf = new SimpleDateFormat(a.a(""));
			result = Integer.parseInt(sdf.format(new java.util.Date()));
		}

		else if (name.equalsIgnoreCase(a.a("")))
			result = new RandomGUID().toString();

		else if (name.equalsIgnoreCase(a.a("")))
			result = data.connection().getConnectionID();

		else if (name.equalsIgnoreCase(a.a("")))
			result = data.connection().getConnectionGUID();

		else if (name.equalsIgnoreCase(a.a("")))
			result = data.getHtmlInterface().getRemoteAddress();

		else if (name.equalsIgnoreCase(a.a("")))
			result = data.getHtmlInterface().getRemoteHost();

		// Números aleatórios de 1 a 6 dígitos
		else if (name.equalsIgnoreCase(a.a("")))
			result = Math.round(Math.random() * 9);

		else if (name.equalsIgnoreCase(a.a("")))
			result = Math.round(Math.random() * 99);

		else if (name.equalsIgnoreCase(a.a("")))
			result = Math.round(Math.random() * 999);

		else if (name.equalsIgnoreCase(a.a("")))
			result = Math.round(Math.random() * 9999);

		else if (name.equalsIgnoreCase(a.a("")))
			result = Math.round(Math.random() * 99999);

		else if (name.equalsIgnoreCase(a.a("")))
			result = Math.round(Math.random() * 999999);

		else if (name.equalsIgnoreCase(a.a("")) || name.equalsIgnoreCase(a.a("")))
			result = this.getRealCode();

		else if (name.equalsIgnoreCase(a.a("")))
		{
			result = this.getDescription();

		}
		else if (name.equalsIgnoreCase(a.a("")))
		{
			result = data.getDataConnection();
		}
		else if (name.toLowerCase().startsWith(a.a("")))
		{
			// Each prefix form takes its arguments from the trimmed pieces of the split name.
			// Depending on the prefix, the pieces name a database config key, a config section and
			// property, a component property, or an advanced property.
			String nome = name.split("")[1].trim();

			result = this.getConfig(nome);
		}
		else if (name.toLowerCase().startsWith(a.a("")))
		{
			String section = name.split("")[1].trim();
			String prop = name.split("")[2].trim();

			result = WFRConfig.config().get(section, prop);
		}
		else if (name.toLowerCase().startsWith(a.a("")))
		{
			String nome = name.split("")[1].trim();

			result = this.getProperty(ComponentProperty.getByDescription(nome));
		}
		else if (name.toLowerCase().startsWith(a.a("")))
		{
			String nome = name.split("")[1].trim();

			result = this.getAdvancedProperty(nome);
		}
		else if (name.toLowerCase().startsWith(a.a("")))
		{
			// The first piece is a form code or GUID. The remaining pieces are joined back
			// together with a fixed joiner to form the column name, which is read from the form's
			// current record in data; the result stays null when the form has no data.
			String[] nomes = name.split("");
			/*
			 * codigo do formulario, ou guid
			 */
			String form = nomes[1].trim();

			/*
			 * codigo/nome do campo
			 */
			String element = "";
			for (int i = 2; i < nomes.length; i++)
			{
				if (element.length() != 0)
				{
					element += a.a("");
				}
				element += nomes[i].trim();
			}
			WFRForm formInstance = null;

			// A 32-character non-numeric key that lacks the leading marker is rebuilt from groups
			// of 8, 4, 4, 4 and 12 characters, with fixed text before, between and after them,
			// before getForm looks it up.
			if (!Functions.isNumeric(form) && !form.startsWith(a.a("")) && form.length() == 32)
			{
				form = a.a("") + form.subSequence(0, 8) + a.a("") + form.subSequence(8, 12) + a.a("") + form.subSequence(12, 16) + a.a("") + form.subSequence(16, 20) + a.a("") + form.substring(20)
					+ a.a("");
			}

			formInstance = getForm(form, _db);
			ResultSet rs = data.getFormResultSet(formInstance.getCodeStr());

			if (data.hasData(rs))
			{
				result = rs.getObject(element);
			}
		}
		else if (name.toLowerCase().startsWith(a.a("")))
		{
			String nome = name.split("")[1].trim();
			// Session values stored as Variant are unwrapped. A java.util.Date with a non-zero
			// hour, minute or second becomes a Timestamp so the time is kept. For example, a value
			// at 14:30:00 becomes a Timestamp, while one at 00:00:00 stays a Date.
			Object sessionResult = request.getSession().getAttribute(nome);
			if (sessionResult instanceof Variant)
			{
				result = ((Variant) sessionResult).getObject();
			}
			else
			{
				result = sessionResult;
			}
			if (result instanceof java.util.Date)
			{
				java.util.Date dateMonthSum = java.util.Date.class.cast(result);
				Calendar calendario = Calendar.getInstance();
				calendario.setTime(dateMonthSum);
				int hour = calendario.get(Calendar.HOUR_OF_DAY);
				int min = calendario.get(Calendar.MINUTE);
				int sec = calendario.get(Calendar.SECOND);
				if ((hour > 0 || min > 0 || sec > 0))
				{
					// Datas com hora são convertidas para Timestamp para as horas não serem zeradas
					result = new Timestamp(dateMonthSum.getTime());
				}
			}
		}
		else if (name.toLowerCase().startsWith(a.a("")))
		{
			// The named rule runs with its output sent to a discarded StringWriter, in a
			// transaction committed on success. Any failure rolls back, is logged and leaves the
			// result null. A date result gets the same Timestamp conversion as session values.
			String rule = name.split("")[1].trim();
			WFRRuleClient r = null;

			try
			{
				r = new WFRRuleClient(this, data, new PrintWriter(new StringWriter()), request);
				WFRFormData parent = new WFRFormData();
				WFRRule c = this.ruleManager.getRuleClass(rule, r, data.connection(), parent, accessOfDeveloper);
				
				data.connection().startTransactionIfNecessary();
				Variant res = c.execute();
				data.connection().commitTransaction();
				
				result = res.getObject();
				
				if (result instanceof java.util.Date)
				{
					java.util.Date dateMonthSum = java.util.Date.class.cast(result);
					Calendar calendario = Calendar.getInstance();
					calendario.setTime(dateMonthSum);
					int hour = calendario.get(Calendar.HOUR_OF_DAY);
					int min = calendario.get(Calendar.MINUTE);
					int sec = calendario.get(Calendar.SECOND);
					if ((hour > 0 || min > 0 || sec > 0))
					{
						// Datas com hora são convertidas para Timestamp para as horas não serem zeradas
						result = new Timestamp(dateMonthSum.getTime());
					}
				}

			}
			catch (Exception e)
			{
				data.connection().rollbackTransaction();
				logger.error("", this.code, a.a("") + rule + a.a(""), e);
			}
		}
		else if (name.toLowerCase().startsWith(a.a("")) && request != null)
		{
			// The form is named by a request parameter and the field is found by component name.
			// Its value comes from the parameter keyed by a prefix plus the field code; failing
			// that, from the first parameter name that ends in a suffix plus the code, in the
			// order the enumeration gives them.
			String fieldName = name.split("")[1].trim();
			WFRForm wfrform = data.getSystem().getForm(request.getParameter(a.a("")), data.connection());
			if (wfrform != null) {
				WFRComponent field = wfrform.getComponentByName(fieldName);
				if (field != null) {
					result = request.getParameter(a.a("") + field.getCode());

					if (result == null) {
						Enumeration<?> enumeration = request.getParameterNames();
						while (enumeration.hasMoreElements() && result == null) {
							String key = (String) enumeration.nextElement();
							if (key.endsWith(a.a("") + field.getCode())) {
								result = request.getParameter(key);
							}
						}
					}

					// An empty value becomes null. When the driver name equals the fixed literal
					// and the text passes isValidateDate, it is converted by parseDateInterbase,
					// which returns null when parsing fails.
					if (result != null && ((String) result).length() == 0)
					{
						result = null;
					}
					else if (_db.getDriverName().equals("") && result != null && this.isValidateDate((String) result))
					{
						result = this.parseDateInterbase((String) result, data);
					}

				}
			}
		}

		return result;
	}

	/**
	 * Translated through applicationResources on each call, so the result follows the current
	 * translations rather than the raw stored text.
	 */
	public String getDescription()
	{
		return Functions.translate(description, (String) null, applicationResources);
	}

	public WFRField getField(String label, String promptField)
	{
		return getField(null, label, promptField);
	}

	/**
	 * Reads from the config section named by the database type that createConnection set.
	 */
	public String getConfig(String nome)
	{
		return config.get(database, nome);
	}

	public HTMLUpload getHtmlUpload()
	{
		return this.htmlUpload;
	}

	/**
	 * Recarega todos os menus a partir da base de dados.
	 * @param db
	 * @throws Exception
	 */
	public synchronized void reloadMenus(DBConnection db) throws Exception
	{
		logger.info("", this.code, a.a(""));
		// The given connection replaces this.db for the whole system, not only for loading menus,
		// so later calls that use db work on it.
		this.db = db;
		menus = createSystemMenus(db);
	}

	public abstract void reloadReport(String name) throws Exception;

	/**
	 * Unlike addForm(form), this replaces any form with the same code and does not index the GUID.
	 */
	public void addForm(WFRForm form, WFRMenuItem menu)
	{
		forms.put(String.valueOf(form.getCode()), form);
	}

	/**
	 * Keyed by the database code as text; reportIsLoaded looks up numeric names in this map.
	 */
	public void addReport(WFRMenuReport report) throws Exception
	{
		reports.put(String.valueOf(report.getDBCode()), report);
	}

	/**
	 * A null or blank name maps to the fixed default key. Missing entries are created under a lock
	 * on the map with a second check inside it, so concurrent logons for one data connection share
	 * one WFRAccess, built from the first caller's connection.
	 */
	private WFRAccess getAccess(String dataConnection, WFRData data)
		throws Exception
	{
		if (dataConnection == null || dataConnection.trim().length() == 0)
		{
			dataConnection = a.a("");
		}
		if (!access.containsKey(dataConnection))
		{
			synchronized (access)
			{
				if (!access.containsKey(dataConnection))
				{
					WFRAccess accessIstance = new WFRAccess(this, data.connection());
					access.put(dataConnection, accessIstance);
					return accessIstance;
				}
			}
		}
		return access.get(dataConnection);
	}

	public void setForCodeGeneration(boolean forCodeGeneration)
	{
		this.forCodeGeneration = forCodeGeneration;
	}

	/**
	 * Same as the path overload, but each form is built with the extra true flag, and errors
	 * propagate instead of being logged.
	 */
	protected void createXMLForms(List<Element> elements, boolean isExternal) throws Exception
	{
		if (elements != null)
		{
			Iterator<Element> iterator = elements.iterator();
			while (iterator.hasNext())
			{
				Element element = iterator.next();
				WFRForm form = new WFRXMLForm(
						this, db, element, true);
				this.addForm(form);
				if (isExternal)
				{
					this.setFormAsExternal(form);
				}
			}
		}
	}

	protected boolean	useGroupsDefaultPermission = true;

	public boolean useGroupsDefaultPermission()
	{
		return useGroupsDefaultPermission;
	}

	/**
	 * Cria regras do tipo JS a partir de um arquivo xml
	 * @param folder
	 * @param isExternal
	 * @throws Exception
	 */
	protected void createJSXMLRulesFromFile(String folder, boolean isExternal) throws Exception
	{
		// Only elements whose type child parses to 1 are collected, and they go to the JS manager
		// in one batch after the loop. With isExternal, the other elements add their names to
		// externalRules. A type text that is not an integer throws NumberFormatException, which
		// the catch logs, so no JS rule from that file is created.
		if (this.externalRules == null)
		{
			this.externalRules = new ArrayList<String>();
		}

		try
		{
			Document document = Functions.parseXML(folder, null,
					false);
			XPath xpath = XPath.newInstance(a.a(""));
			List<?> nodes = xpath.selectNodes(document);
			List<Element> rulesToCreate = new ArrayList<Element>();
			if (nodes != null)
			{
				Iterator<?> i = nodes.iterator();
				while (i.hasNext())
				{
					Element element = (Element) i.next();

					// Cria tipo do script da regra com javascript
					xpath = XPath.newInstance(a.a(""));
					Element typeElement = Element.class.cast(xpath.selectSingleNode(element));

					if (typeElement != null && Integer.parseInt(typeElement.getTextTrim()) == 1)
					{
						rulesToCreate.add(element);
					}
					else if (isExternal)
					{
						xpath = XPath.newInstance(a.a(""));

						String name = Element.class.cast(xpath.selectSingleNode(element)).getTextTrim();
						this.externalRules.add(name);
					}
				}
				this.jsManager.createFromXML(rulesToCreate);
			}
		}
		catch (Exception e)
		{
			logger.error("", this.code, Functions.handleUserErrorMessage(e, getResources()), e);
		}
	}

	protected abstract void createSystemProperties() throws Exception;

	/**
	 * Uses the user and password stored on the main connection's properties, opened for the named
	 * data connection.
	 */
	public DBConnection getNewDBConnection(String dataConnection, WFRData data) throws Exception
	{
		return this.getNewDBConnection(db.getProperties().user, db.getProperties().password, dataConnection, data);
	}

	/**
	 * Compares the first three characters with a fixed marker. Registration SQL texts that carry
	 * it are Base64-decoded and passed through xorDecrypt after those three characters; a value
	 * shorter than three characters never qualifies.
	 */
	private boolean isSignatured(String value)
	{
		return value.length() >= 3 && value.substring(0, 3).equals(a.a(""));
	}

	/**
	 * Retorna todos os campos do sistema
	 */
	public Map<String, WFRField> getAllFields()
	{
		return this.defaults;
	}

	/**
	 * Carrega formulários a partir do caminho de um arquivo .xml
	 * @param arquivo arquivo xml contendo os formulários
	 * @param isExternal Indica que o formulário está disponível para integração
	 * @throws Exception
	 */
	protected void createXMLForms(File arquivo, boolean isExternal) throws Exception
	{
		this.createXMLForms(arquivo.getCanonicalPath(), isExternal);
	}

	@Override
	public abstract List<WFRAction> getActions(String key);

	@Override
	public abstract Map<String, List<WFRAction>> getAllActions();

	public WFRImage getIconImage()
	{
		return iconImage;
	}

	public List<WFRMenu> getMenus()
	{
		return this.menus;
	}

	protected abstract List<WebrunProperties> createSystemDataDictionary() throws Exception;

	protected abstract List<WFRForm> createFormList() throws Exception;

	public WFRSkin getSkin()
	{
		return skin;
	}

	/**
	 * Returns the access for the current request's data connection and creates it if needed. With
	 * no request or data, or on an error, the entry under the default key is returned; it is null
	 * until create registers it.
	 */
	public WFRAccess getAccess()
	{
		try
		{
			String dataConnection = a.a("");
			HttpServletRequest request = HTMLInterface.CURRENT_REQUEST.get();
			if (request != null)
			{
				HTMLInterface hi = (HTMLInterface) request.getAttribute(a.a(""));
				if (hi != null && hi.getData() != null)
				{
					WFRData data = hi.getData();
					dataConnection = data.getDataConnection();
					return this.getAccess(dataConnection, data);
				}
			}
		}
		catch (Exception e)
		{
			logger.error(e);
		}
		return access.get(a.a(""));
	}

	/**
	 * Reads the system attributes and validates the stored check key against passportCalculate for
	 * the running edition. When the passport does not validate, it loads the entity name through
	 * the registration SQL. It then builds forms and menus. A version that fails to convert leaves
	 * dbVersion at its default.
	 */
	protected void loadSystem(WebrunProperties properties) throws Exception
	{
		try
		{
			if (properties.getString(a.a("")) != null)
			{
				this.dbVersion = Functions.convertVersion(properties.getString(a.a("")));
			}
		}
		catch (Exception e)
		{
		}

		logger.info("", this.code, a.a("") + properties.getString(a.a("")) + a.a(""));

		description = properties.getString(a.a(""));

		resume = properties.getString(a.a(""));
		image = new WFRImage(this, db, properties.getInt(a.a("")));

		iconImage = new WFRImage(this, db, properties.getInt(a.a("")));
		SQLLimitDate = properties.getString(a.a(""));

		SQLEntityData = properties.getString(a.a(""));
		SQLInfoData = "";
		SQLInfoData = properties.getString(a.a(""), true);

		check = properties.getString(a.a(""));

		boolean fail = true;

		// Each edition branch compares passportCalculate for one or more passport types with
		// extractPassword(check). For the first two editions only a 24-character key is tested. A
		// 25-character key sets both freePassport and fail to false, so loading continues on the
		// SQL registration path instead of throwing.
		if ("".equals(WEBRUN_TYPE))
		{
			if (check.length() == 24)
			{
				freePassport = this.passportCalculate("", this.realCode, description, resume) == extractPassword(check);
				if (!freePassport)
				{
					freePassport = this.passportCalculate("", this.realCode, description, resume) == extractPassword(check);
				}

			}
			else if (check.length() == 25)
			{

				freePassport = false;
				fail = false;
			}

		}
		else if ("".equals(WEBRUN_TYPE))
		{
			if (check.length() == 24)
			{
				freePassport = this.passportCalculate("", this.realCode, description, resume) == extractPassword(check);

				if (!freePassport)
				{
					freePassport = this.passportCalculate("", this.realCode, description, resume) == extractPassword(check);
				}
				if (!freePassport)
				{
					freePassport = this.passportCalculate("", this.realCode, description, resume) == extractPassword(check);
				}
				if (!freePassport)
				{
					freePassport = this.passportCalculate("", this.realCode, description, resume) == extractPassword(check);
				}

			}
			else if (check.length() == 25)
			{

				freePassport = false;
				fail = false;
			}
		}
		else if ("".equals(WEBRUN_TYPE))
		{
			freePassport = this.passportCalculate("", this.realCode, description, resume) == extractPassword(check);
			if (!freePassport)
			{
				freePassport = this.passportCalculate("", this.realCode, description, resume) == extractPassword(check);
			}
		}
		else if ("".equals(WEBRUN_TYPE))
		{
			freePassport = this.passportCalculate("", this.realCode, description, resume) == extractPassword(check);
		}

		// Only an unvalidated passport with fail still true aborts loading. For example, a
		// 20-character key in the first two editions tests nothing, so freePassport keeps its
		// default false, fail stays true, and ERROR_INVALID_VERSION is thrown.
		if (!freePassport && fail)
		{
			throw new WFRException(ExceptionMessage.ERROR_INVALID_VERSION, "");

		}
		if (!freePassport)
		{
			// Both registration SQL texts must be longer than three characters after trimming. The
			// entity query's first column value, that column's name and the query's main table are
			// kept, and setSerial uses them in its second update.
			if ((SQLEntityData == null) || (SQLEntityData.trim().length() <= 3))
			{
				throw new WFRException(ExceptionMessage.ERROR_EMPTY_SQL_FOR_CUSTOMER_DATA);
			}
			else if ((SQLLimitDate == null) || (SQLLimitDate.trim().length() <= 3))
			{
				throw new WFRException(ExceptionMessage.ERROR_EMPTY_SQL_FOR_EXPIRATION);
			}

			if (isSignatured(SQLEntityData) && isSignatured(SQLLimitDate))
			{
				SQLEntityData = Functions.xorDecrypt(Base64Decoder.decode(SQLEntityData.substring(3)));
				SQLLimitDate = Functions.xorDecrypt(Base64Decoder.decode(SQLLimitDate.substring(3)));
			}

			ResultSet rs = null;
			try
			{
				rs = db.getResultSet(SQLEntityData);
				if (rs.next())
				{
					entityName = rs.getString(1);
					entityField = rs.getMetaData().getColumnName(1);
				}
				entityTable = WFRData.getMainTable(SQLEntityData);
			}
			finally
			{
				DBConnection.close(rs);
			}

		}

		// Forms and menus are built only after the checks above pass, and menus only after the
		// forms exist.
		List<WFRForm> forms = this.createFormList();
		this.createForms(forms);

		this.menus = createSystemMenus(this.db);

		logger.info("", this.code, a.a("") + properties.getString(a.a("")) + a.a(""));
	}

	/**
	 * Math.abs of the string's hashCode; for example, the string a gives 97.
	 */
	public int getGuidCode(String form)
	{
		return Math.abs(form.hashCode());
	}

	/**
	 * Replaces the access for the current request's data connection, then rebuilds the skin from
	 * whatever getAccess now returns.
	 */
	public void redoAccess(DBConnection db) throws Exception
	{
		logger.info("", this.code, a.a(""));
		this.newAccess(db);
		skin = new WFRSkin(this, this.getAccess());
	}

	/**
	 * Retorna a string com um dado extra, relativo ao sistema, para ser usado no logon do cliente.
	 * @param sqlConnection
	 * @throws Exception
	 */
	public String getInfoData(DBConnection sqlConnection) throws Exception
	{
		// Reads only the first row of SQLInfoData and wraps its first column between fixed texts.
		// Query errors are logged, and the empty result is returned.
		if (SQLInfoData.length() > 0)
		{
			String result = "";
			try
			{
				ResultSet rs = null;
				try
				{
					rs = sqlConnection.getResultSet(SQLInfoData, 1);
					if (rs.next())
					{
						result = a.a("") + rs.getString(1) + a.a("");
					}
				}
				finally
				{
					DBConnection.close(rs);
				}
			}
			catch (Exception e)
			{
				logger.error("", this.code, a.a(""), e);
			}

			return result;
		}

		return "";
	}

	public WFRRuleJSSystemManager getJSManager()
	{
		return this.jsManager;
	}

	/**
	 * Removing before adding keeps a single entry each for the code and the GUID when the same
	 * form is marked again. The method is synchronized, so concurrent callers do not interleave
	 * removal and insertion.
	 */
	public synchronized void setFormAsExternal(WFRForm form)
	{
		// Retira o formulário da lista de externos antes de incluí-lo novamente
		this.externalForms.remove(form.getCodeStr());
		this.externalForms.remove(form.getGuid());

		this.externalForms.add(form.getCodeStr());
		this.externalForms.add(form.getGuid());
	}

	public boolean isEditable()
	{
		return editable;
	}

	/**
	 * Keys are built in upper case from an optional format prefix, the alias when given, the label
	 * and the prompt field, joined by fixed separators. When the label contains the marker
	 * literal, the part up to and including its first occurrence moves into the prefix. A key with
	 * the alias that finds nothing falls back to the key without it.
	 */
	public WFRField getField(String alias, String label, String promptField)
	{
		String formatPrefix = "";

		if (label != null && (label.contains("")))
		{
			int index = label.indexOf("");
			formatPrefix = label.substring(0, index + 1);
			label = label.substring(index + 1);
		}

		// Tenta encontrar o campo pelo alias
		WFRField field;

		if (alias != null && alias.length() > 0)
		{
			field = defaults.get((formatPrefix + alias + a.a("") + label + a.a("") + promptField).toUpperCase());
			if (field != null)
			{
				return field;
			}

		}

		// Padrão
		return defaults.get((formatPrefix + label + a.a("") + promptField).toUpperCase());

	}

	/**
	 * Stores a new registration key and entity name in the database. The connection comes from the
	 * session data that logon left for the serial form, or else from the request's HTMLInterface.
	 * The connection is closed in finally.
	 */
	public void setSerial(HttpServletRequest httpRequest, String entidade, String chave) throws Exception
	{
		WFRData data = WFRData.class.cast(httpRequest.getSession().getAttribute(""));

		DBConnection sqlConnection = null;
		try
		{
			if (data == null)
			{
				// Without the session data, a connection is derived from the HTMLInterface of this
				// request and system code.
				sqlConnection = HTMLInterface.getInstance(httpRequest, this.code).getData().connection().getNewDBConnection();
			}
			else
			{
				sqlConnection = data.connection().getNewDBConnection();
			}

			WFRSerial serial = new WFRSerial();
			serial.setNomeEntidade(entidade);
			serial.setCodigoSistema(this.realCode);
			serial.setChaveSerial(chave);

			// Both updates share one transaction. A failure is logged and rolled back without
			// rethrowing, so the method returns normally and still runs the in-memory update
			// below.
			sqlConnection.startTransaction();

			PreparedStatement tabela = null;
			try
			{
				// tabela com chave e codigo de sistema
				try
				{
					tabela = sqlConnection.getPreparedStatement(a.a(""));
					tabela.setString(1, chave);
					tabela.setString(2, this.realCode);
					tabela.execute();

				}
				finally
				{
					DBConnection.close(tabela);

				}

				// tabela com entidade
				tabela = null;
				try
				{
					tabela = sqlConnection.getPreparedStatement(a.a("") + this.entityTable + a.a("") + this.entityField + a.a(""));
					tabela.setString(1, entidade);
					tabela.execute();

				}
				finally
				{
					DBConnection.close(tabela);
				}
				sqlConnection.commitTransaction();
			}
			catch (Exception e)
			{
				logger.error("", this.getCode(), e);
				sqlConnection.rollbackTransaction();
			}

			// The in-memory entity name and key change only when the file has no extra
			// connections, or when the advanced property is on. In the other case, checkSerial
			// reads them from the database at each check.
			if ((this.file.getConnections().size() > 0 && Functions.stringToBoolean(getAdvancedProperty(a.a("")))) || this.file.getConnections().size() == 0)
			{
				entityName = entidade;
				check = chave;
			}
			httpRequest.getSession().removeAttribute("");
		}
		finally
		{
			DBConnection.closeObject(sqlConnection);
		}

	}

	/**
	 * Builds the whole system in a fixed order. The connection precedes the advanced properties,
	 * which precede the security properties, the data dictionary, the managers and rules, the
	 * component lists, loadSystem, the access objects and skin, the flow jobs and the external
	 * lists. Optional deploy and compile steps run last, followed by afterCreate and closing the
	 * setup connection.
	 */
	protected void create(WFREFile e, boolean createForms) throws Exception
	{
		this.beforeCreate();

		this.file = e;
		code = e.getCode();

		// realCode is the first three characters of the code, so ABC01 gives ABC; a code shorter
		// than three characters throws StringIndexOutOfBoundsException here.
		realCode = code.substring(0, 3);

		this.dbAuthentication = Functions.stringToBoolean(e.getParameter(a.a("")));

		if (createForms)
		{
			forms = new HashMap<String, WFRForm>();
			formsByGuid = new HashMap<String, WFRForm>();
		}
		this.editable = WFRConfig.config().getList(a.a(""), a.a("")).contains(this.realCode);
		if (Functions.isDotNetPlatform())
		{
			new File(WFRConfig.dir() + File.separator + a.a("")).mkdir();
		}

		// Apaga as imagens dos formulários no caminho relativo.
		this.deleteImages();
		// cria instancia da conexão
		this.createConnection();

		// Combina as propriedades avançadas globais e as definidas no sistema.
		String globalAdvancedProperties = Functions.mapToString(WFRConfig.config().getMapStringItems(a.a("")), "", "\n").trim();
		// Global advanced properties from the config come first, and the system's own text is
		// appended after a fixed separator. The combined text is then parsed as newline-separated
		// entries, so the system's entries come after the global ones.
		String advancedProps = this.getProperty(ComponentProperty.AVANCADO).trim();
		if (globalAdvancedProperties.length() > 0)
		{
			if (advancedProps.length() > 0)
			{
				advancedProps = "" + advancedProps;
			}
			advancedProps = globalAdvancedProperties + advancedProps;
		}

		this.advancedProperties = Functions.stringToMap(advancedProps, "\n", "");

		// Built only now because its constructor reads advancedProperties; created earlier, it
		// would see the empty map from the field initializer.
		this.securityProperties = new SystemSecurityProperties();

		this.useGroupsDefaultPermission = Functions.stringToBoolean(getAdvancedProperty(a.a(""), ""));
		this.htmlUpload = new HTMLUpload(this);

		this.securityVersion = this.getAdvancedProperty(a.a(""), "");
		this.systemAdvancedProperties.disableShortcuts = Functions.stringToBoolean(this.getAdvancedProperty(a.a(""), a.a("")));
		this.systemAdvancedProperties.callOnClickOnFormEnter = Functions.stringToBoolean(this.getAdvancedProperty(a.a(""), a.a("")));

		importAllJSScripts = Functions.stringToBoolean(this.getAdvancedProperty(a.a(""), ""));
		this.dynamicallyImportJSRule = Functions.stringToBoolean(this.getAdvancedProperty(a.a("")));

		// The data types and fields are loaded before ApplicationResources and the flow-method
		// manager. The manager compiles the Java and JavaScript functions against db before the
		// rule manager exists.
		this.loadDefaults(this.createSystemDataTypes(), this.createSystemDataDictionary());

		this.applicationResources = new ApplicationResources(this, this.db);
		applicationResources.generateTranslationsFile();

		// Código necessário para suporte a compatibilidade com o .NET
		if (Functions.isDotNetPlatform())
		{
			this.flowMethodsManager = new DotNetFlowMethodsManager(this);
		}
		else
		{
			this.flowMethodsManager = new FlowMethodsManager(this);
		}
		this.flowMethodsManager.setWebrunFunctions(db);
		this.flowMethodsManager.compileJavaFunctions();
		this.flowMethodsManager.compileJavascriptFunctions();
		this.flowMethodsManager.removeFromSession();

		// Gerencia regras do tipo JS
		jsManager = new WFRRuleJSSystemManager(this);

		this.setMakerFlowComponents(new MakerFlowComponents(this));
		getMakerFlowComponents().process();

		// JS rules are processed from the database only when this instance is a WFRDBSystem.
		if (this instanceof WFRDBSystem)
		{
			jsManager.processRules(db);
		}
		ruleManager  = new WFRRuleManager(this);

		// These lists come from newline-separated component properties. externalForms and
		// externalReports are extended further below with resolved codes and paths.
		externalForms = Functions.stringToList(getProperty(ComponentProperty.FORMULARIOS_EXTERNOS), "\n");

		// Relatórios externos
		externalReports = Functions.stringToList(getProperty(ComponentProperty.RELATORIOS_EXTERNOS), "\n");

		externalRules = Functions.stringToList(getProperty(ComponentProperty.FLUXOS_EXTERNOS), "\n");

		webServicesRules = Functions.stringToList(getProperty(ComponentProperty.WEB_SERVICES), "\n");
		
		webRules = Functions.stringToList(getProperty(ComponentProperty.FLUXOS_WEB), "\n");

		// Runs after the lists above are set. If it throws on a failed check, create stops before
		// the access objects, the skin or the flow-job timer exist.
		loadSystem(this.properties);
		this.fileTableExists = Functions.tableExists(a.a(""), this.db);
				
		// Default authentication applies when no authentication action exists and the
		// authentication-required property does not equal the fixed literal. Password changes are
		// allowed under default authentication, or when a non-empty action list under another
		// fixed key exists.
		this.defaultAuthentication = (getActions(a.a("")) == null || getActions(a.a("")).size() == 0) 
		&& ! getProperty(ComponentProperty.REQUER_AUTENTICACAO).equalsIgnoreCase(a.a(""));
				
		this.canChangePassword = defaultAuthentication || 
		( getActions(a.a("")) != null && getActions(a.a("")).size() > 0) ;				
		
		// The built-in access forms are created only when default authentication is enabled and no
		// post-validation action list is present.
		boolean createAccess = this.isAuthControlEnabled();
		if(createAccess){
			List<WFRAction> posValidation;
			createAccess = (posValidation = getActions(a.a(""))) == null || posValidation.size() == 0;
		}
		
		if (createAccess)
		{
			createAccessForms();
		}
		// The default-key WFRAccess must exist before the skin is built, since getAccess falls
		// back to it when no request is active.
		access.put(a.a(""), new WFRAccess(this, this.db));

		skin = new WFRSkin(this, this.getAccess());

		String jobActivated = WFRConfig.config().get(a.a(""), a.a(""));
		if(jobActivated.trim().length() == 0){
			jobActivated = "";
		}

		// A blank job setting is first replaced by a fixed default. Flow jobs run only when the
		// setting is true and three required tables exist.
		isJobActivated = Functions.stringToBoolean(jobActivated)
		&&  Functions.tableExists(a.a(""),this.db)
		&&  Functions.tableExists(a.a(""),this.db)
		&&  Functions.tableExists(a.a(""),this.db);

		if(isJobActivated){
			// The controller starts at once and repeats at a fixed rate of 1 * 60 * 1000 = 60000
			// ms.
			FLOW_JOB_CONTROLLER_TIMER.scheduleAtFixedRate(new FlowJobTaskController(this), 0, 1 * 60 * 1000);
			logger.info("", this.code, a.a(""));
		}else{
			logger.info("", this.code, a.a(""));
		}

		String value = this.getAdvancedProperty(a.a(""));
		isLiveUpdateActivated = value.length() > 0;

		// A serial form that is set and differs from the fixed literal is loaded and marked
		// external; checkSerial opens it when verification fails.
		String formulario_serial = this.getProperty(ComponentProperty.FORMULARIO_DO_SERIAL);

		if (formulario_serial.length() > 0 && !formulario_serial.equals(""))
		{

			serialForm = getForm(formulario_serial, this.db);
			this.setFormAsExternal(serialForm);

		}

		logger.debug(a.a(""));
		WEBSERVICE_EXPORTER.export(this, this.db);

		// Adiciona os códigos dos formulários externos à lista de externos.
		for (int i = 0, l = externalForms.size(); i < l; i++)
		{
			// The loop bound l is fixed before anything is appended, so codes added here are not
			// revisited. Each configured entry is resolved through getForm and its code appended;
			// entries that fail to load are skipped silently.
			try
			{
				WFRForm form = getForm(externalForms.get(i), db);
				externalForms.add(form.getCodeStr());

			}
			catch (Exception ex)
			{
			}
		}

		// Adiciona os relatórios externos à lista de externos.
		for (int i = 0, l = externalReports.size(); i < l; i++)
		{
			// Reloadable systems query the database for each name and append a column from the
			// first row. Other systems read a name-to-path map from a file in the auto-deploy
			// folder and append the path for that name, which is null when the name is absent.
			String name = externalReports.get(i);
			if (this.isReloadable())
			{
				ResultSet rs = null;
				try
				{
					rs = db.getResultSetParameterized(a.a(""), this.realCode, name);

					if (rs.next())
					{
						externalReports.add(rs.getString(a.a("")));
					}
				}
				finally
				{
					DBConnection.close(rs);
				}
			}
			else
			{
				String autoDeployeFolder = WFRConfig.dir() + File.separator + a.a("") + File.separator + a.a("") + this.getCode().toLowerCase() + File.separator + a.a("");
				String content = Functions.getFileContent(autoDeployeFolder).toString();
				Map<String, String> reports = Functions.stringToMap(content, "\n", "");
				String filePath = reports.get(name);
				externalReports.add(filePath);
			}

		}

		// Auto deploy runs only when it is enabled, the system is reloadable and no code is being
		// generated.
		boolean activeAutoDeploy = Functions.stringToBoolean(this.getAdvancedProperty(a.a(""), ""));
		if (activeAutoDeploy && isReloadable() && ! isForCodeGeneration())
		{
			(new AutoDeploy(this)).process();
		}
		
		boolean compileRules = Functions.stringToBoolean(this.getAdvancedProperty(a.a(""), ""));
		if (compileRules && isReloadable())
		{
			logger.debug("",this.code, a.a(""));
			
            // The jar named from the system code is deleted before the flow components are
            // compiled.
            File printJar = new File(WFRConfig.dir() + a.a("") + this.getCode() + a.a("") + "" + a.a(""));
            printJar.delete();
            
			getMakerFlowComponents().compile();
			
			logger.debug("",this.code, a.a(""));
		}		
		
		// Verifica se há relatórios embutidos.
		String embededReportsPath = WFRConfig.dir() + File.separator + a.a("") + File.separator + a.a("") + this.getRealCode().toLowerCase();
		File directory = new File(embededReportsPath);
		// Only the existence of the folder named by the lower-cased realCode is checked.
		hasEmbeddedReports = directory.exists();
				
		multiplyUsingHighPrecisionValue  = Functions.stringToBoolean(this.getAdvancedProperty(a.a(""), a.a("")));
		
		// Each row of the query names a rule to recompile. When the current request's session has
		// an active debug manager, or else an active profiler, the rule is built with that flag
		// and an id made of a fixed prefix plus the session id. A compile error for one rule is
		// ignored; a query error ends the loop after its stack trace is printed.
		boolean compileDebugRules = Functions.stringToBoolean(this.getAdvancedProperty(a.a("")));
		if (isReloadable() && compileDebugRules)
		{
			ResultSet rs = null;			
			try
			{
				rs = this.db.getResultSet(a.a(""));

				while (rs.next())
				{
					String id = "";

					HttpServletRequest request = HTMLInterface.CURRENT_REQUEST.get();
					boolean startDebug = false, startProfiler  = false;

					if (request != null)
					{
						DebugManager dm = DebugManager.getDebugManager(request.getSession().getId(), this);
						ProfileManager pm = ProfileManager.getProfileManager(this, request.getSession().getId());

						if (dm.isActive())
						{
							startDebug = true;
							id = a.a("") + dm.getSessionID();
						}
						else if (pm.isActive())
						{
							startProfiler = true;
							id = a.a("") + pm.getSessionID();
						}
					}

					try {
						ruleManager.create(this.db, rs.getString(a.a("")),
								id, true, true, startDebug, startProfiler, true);
					} catch (Exception ex) {
						// Ignora erros de compilação das regras
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				DBConnection.close(rs);
			}

		}

		manageUploadOnExternalForms();
		
		afterCreate();

        // The connection opened by createConnection is closed once every setup step has used it.
        this.db.closeConnection();
	}

	/**
	 * Matches the keys that loadDefaults stores, which are trimmed and upper-cased in the same
	 * way.
	 */
	public WFRField getField(String name)
	{
		return defaults.get(name.trim().toUpperCase());
	}

	/**
	 * Registration check for systems without a validated passport. It takes the entity name,
	 * registration SQL and key from the fields, or from the database for multi-connection files,
	 * and builds a WFRSerial. It throws WFRSystemExpired when the current time or any date from
	 * the limit-date SQL is later than the serial's expiry.
	 */
	public void checkSerial(DBConnection sqlConnection) throws Exception
	{
		String nomeEntidade = this.entityName;
		String excluir = this.check;
		String informarSQLLimitDate = this.SQLLimitDate;
		String dados = this.SQLEntityData;

		// With extra connections and the advanced property off, the registration SQL and key are
		// read for this realCode from the given connection and must meet the same length and
		// marker rules as in loadSystem.
		if (this.file.getConnections().size() > 0 && !Functions.stringToBoolean(this.getAdvancedProperty(a.a(""))))
		{
			ResultSet rs = null;
			ResultSet rs2 = null;
			try
			{
				rs = sqlConnection.getResultSetParameterized(a.a(""), this.realCode);
				if (rs.next())
				{
					dados = rs.getString(a.a(""));
					informarSQLLimitDate = rs.getString(a.a(""));
					excluir = rs.getString(a.a(""));
				}

				if ((dados == null) || (dados.trim().length() <= 3))
				{
					throw new WFRException(ExceptionMessage.ERROR_EMPTY_SQL_FOR_CUSTOMER_DATA);
				}
				else if ((informarSQLLimitDate == null) || (informarSQLLimitDate.trim().length() <= 3))
				{
					throw new WFRException(ExceptionMessage.ERROR_EMPTY_SQL_FOR_EXPIRATION);
				}

				if (isSignatured(dados) && isSignatured(informarSQLLimitDate))
				{
					dados = Functions.xorDecrypt(Base64Decoder.decode(dados.substring(3)));
					informarSQLLimitDate = Functions.xorDecrypt(Base64Decoder.decode(informarSQLLimitDate.substring(3)));
				}

				rs2 = sqlConnection.getResultSet(dados);
				if (rs2.next())
				{
					nomeEntidade = rs2.getString(1);
				}

			}
			finally
			{
				DBConnection.close(rs2, rs);
			}
		}

		WFRSerial seb = new WFRSerial();

		seb.setNomeEntidade(nomeEntidade);
		seb.setCodigoSistema(this.realCode);
		ResultSet rs = null;
		try
		{
			// Every non-null key returned for realCode overwrites the previous one, so the last
			// row read wins over the stored check.
			rs = sqlConnection.getResultSetParameterized(a.a(""), this.realCode);

			while (rs.next())
			{
				String serial = rs.getString(a.a(""));
				if (serial != null)
				{
					excluir = serial;
				}
			}
		}
		finally
		{

			DBConnection.close(rs);
		}
		
		seb.setChaveSerial(excluir);
		java.util.Date dataAtual = Calendar.getInstance().getTime();

		// Expiry comes from the WFRSerial built from the entity name, realCode and key; the check
		// fails as soon as the current time is after it.
		java.util.Date dataSO = seb.getDataValidade().getTime();

		if (dataAtual.compareTo(dataSO) > 0)
		{
			throw new WFRSystemExpired(ExceptionMessage.ERROR_REGISTER_SYSTEM_EXPIRED, nomeEntidade);
		}

		try
		{
			DBConnection c = sqlConnection;
			// The limit-date SQL may return many rows; any non-null first-column date later than
			// the serial's expiry also raises WFRSystemExpired.
			rs = c.getResultSet(informarSQLLimitDate);
			while (rs.next())
			{
				java.util.Date sc = rs.getDate(1);
				if (sc != null)
				{
					if (sc.compareTo(dataSO) > 0)
					{
						throw new WFRSystemExpired(ExceptionMessage.ERROR_REGISTER_SYSTEM_EXPIRED, nomeEntidade);
					}
				}
			}
		}
		finally
		{
			DBConnection.close(rs);
		}
	}

	/**
	 * @return the advancedProperties
	 */
	public SystemAdvancedProperties getAdvancedProperties()
	{
		return systemAdvancedProperties;
	}

	/**
	 * Calcula o valor do passaporte a partir do tipo, do código, da descrição e do resumo do sistema.
	 */
	public static int passportCalculate(String type, String systemCode, String description, String resume) throws WFRException
	{
		// Inputs are trimmed, and a resume that has line feeds but lacks the marker gets them
		// replaced by CR LF first. A systemCode shorter than three characters throws
		// ERROR_INVALID_VERSION.
		if (systemCode != null)
		{
			systemCode = systemCode.trim();
		}
		if (description != null)
		{
			description = description.trim();
		}
		if (resume != null)
		{
			if (!resume.contains(a.a("")) && resume.contains("\n"))
			{
				resume = resume.replaceAll("\n", "\r\n");
			}
			resume = resume.trim();
		}
		if (systemCode == null)
		{
			systemCode = "";
		}
		String passport = "";
		// Each type branch that matches its fixed literal overwrites passport with three
		// 5-character MD5 pieces plus a 5-character suffix, 20 characters in all. extractPassword
		// then sums every character, since only a 24-character input has positions skipped.
		if (systemCode.length() >= 3)
		{
			if (type.equals(""))
			{
				String partial = "";
				String hash = Functions.MD5AsString(Functions.MD5AsString(type + systemCode + resume, "")
						+ Functions.invert(description + resume), "");
				for (int i = 1; i < 4; i++)
				{
					String piece = Functions.MD5AsString(hash.substring(hash.length() - 2 * i)
							+ Functions.invert(systemCode + description + type), "");
					partial = partial + piece.substring(6, 11);
				}
				String suffix = Functions.MD5AsString(partial + Functions.invert(systemCode + description) + Functions.invert(type + description)
						+ Functions.invert(systemCode + type) + String.valueOf(resume.length() * 1024), "").substring(6, 11);
				passport = partial + suffix;
				passport = Functions.invert(passport.substring(passport.length() / 2, passport.length()))
						+ Functions.invert(passport.substring(0, passport.length() / 2));
			}
			if (type.equals(""))
			{
				String partial = "";
				for (int i = 0; i < 3; i++)
				{
					// This variant hashes each of the first three code characters separately, so
					// only those three characters affect its result.
					String piece = Functions.MD5AsString(String.valueOf(systemCode.charAt(i)), "");
					partial = partial + piece.substring(0, 5);
				}
				String suffix = Functions.MD5AsString(partial, "").substring(0, 5);
				passport = partial + suffix;
			}
			if (type.equals(""))
			{
				String partial = "";
				String hash = Functions.MD5AsString(Functions.MD5AsString(systemCode + description + type, "")
						+ Functions.invert(resume), "");
				for (int i = 1; i < 4; i++)
				{
					String piece = Functions.MD5AsString(hash.substring(hash.length() - 2 * i) + Functions.invert(systemCode),
							"");
					partial = partial + piece.substring(0, 5);
				}
				String suffix = Functions.MD5AsString(partial + Functions.invert(type) + Functions.invert(systemCode)
						+ String.valueOf(resume.length() * 1024), "").substring(0, 5);
				passport = partial + suffix;
			}
			if (type.equals(""))
			{
				String partial = "";
				for (int i = 0; i < 3; i++)
				{
					String piece = Functions.MD5AsString(String.valueOf(systemCode.charAt(i)) + Functions.invert(description) + resume
							+ String.valueOf(description.length() * 3142), "");
					partial = piece.substring(0, 5) + partial;
				}
				String suffix = Functions.MD5AsString(partial + Functions.MD5AsString(partial + Functions.invert(resume) + type),
						"").substring(0, 5);
				passport = partial + suffix;
			}
			if (type.equals(""))
			{
				String partial = "";
				String hash = Functions.MD5AsString(Functions.invert(systemCode), "");
				hash = hash + Functions.MD5AsString(Functions.invert(resume) + Functions.invert(description), "");
				hash = Functions.MD5AsString(hash + systemCode, "").toUpperCase();
				for (int i = 0; i < 3; i++)
				{
					String piece = Functions.MD5AsString(hash.substring(i) + systemCode, "");
					partial = partial + piece.substring(0, 5);
				}
				String suffix = Functions.MD5AsString(partial, "").substring(0, 5);
				passport = partial + suffix;
			}
			return extractPassword(passport);
		}
		throw new WFRException(ExceptionMessage.ERROR_INVALID_VERSION, "");
	}

	/**
	 * Indica se o controle de autenticação padrão está habilitado.
	 */
	public boolean isAuthControlEnabled()
	{
		// Depends on defaultAuthentication, which create computes, so it returns false until
		// create has reached that step.
		return defaultAuthentication && ! Functions.stringToBoolean(this.getAdvancedProperty(a.a("")));
	}

	/**
	 * Verifica se a versão atual é compatível com a versão de API configurada no sistema.<br>
	 * Caso a versão de API não esteja configurada, não opera.
	 * @throws Exception quando as versões são incompatíveis
	 */
	public void checkAPIVersion() throws Exception
	{
		// The check of every API_VERSION entry runs only when CURRENT_API_VERSION is not blank.
		if (this.getProperty(ComponentProperty.CURRENT_API_VERSION).trim().length() > 0)
		{
			String version = this.getProperty(ComponentProperty.CURRENT_API_VERSION);
			this.checkAPIVersion(API_VERSION, version);
		}
	}

	public Object getSystemConstant(DBConnection _db, WFRData data, boolean accessOfDeveloper, String name) throws Exception
	{
		return getSystemConstant(_db, data, accessOfDeveloper, name, null);
	}

	/**
	 * @return the externalRules
	 */
	public List<String> getExternalRules()
	{
		return externalRules;
	}

	@SuppressWarnings("unchecked")
	public Map<String, WFRForm> getFormsClone()
	{
		// A shallow HashMap copy: it can be iterated while forms are being added, but the WFRForm
		// objects themselves are shared.
		return (Map<String, WFRForm>) forms.clone();
	}

	public DBConnection getNewDBConnection() throws Exception
	{
		return getNewDBConnection(db.getProperties().user, db.getProperties().password);
	}
	
	/**
	 * Runs the whole create sequence inside the constructor, so a subclass's field initializers
	 * have not yet run when create calls its abstract methods.
	 */
	public WFRSystem(WFREFile e) throws Exception
	{

		create(e);
	}

	/**
	 * Kept when loadSystem finds no version or cannot convert it.
	 */
	protected long	dbVersion	= 1000000000000l;


	/**
	 * Does not call create, so the instance has no file, connection or form maps until create is
	 * called.
	 */
	public WFRSystem()
	{

	}

	protected abstract WFRForm loadForm(DBConnection db, String guid) throws Exception;

	/**
	 * Retorna o formulário já carregado pelo código ou guid; caso não esteja carregado, carrega-o.
	 * @param form
	 * @param db
	 * @throws Exception
	 */
	public WFRForm getForm(String form, DBConnection db) throws Exception
	{

		// Looks in forms by code, then in formsByGuid, then calls loadForm; whether a loaded form
		// is cached depends on the subclass's loadForm.
		WFRForm instance = null;
		if ((instance = forms.get(form)) == null && (instance = formsByGuid.get(form)) == null)
		{
			instance = loadForm(db, form);
		}

		return instance;

	}

	public WebrunProperties getProperties()
	{
		return properties;
	}

	public String getSQLLimitDate()
	{
		return SQLLimitDate;
	}

	/**
	 * @param makerFlowComponents the makerFlowComponents to set
	 */
	public void setMakerFlowComponents(MakerFlowComponents makerFlowComponents)
	{
		this.makerFlowComponents = makerFlowComponents;
	}

	/**
	 * Prefers the named subconnection on the given connection. Otherwise it returns the connection
	 * itself, unless the file defines extra connections and the advanced property is on; in that
	 * case it opens a fresh connection flagged temporary. Callers release the result with
	 * closeTempConnection, which closes only temporary ones.
	 */
	public DBConnection getAccessConnection(DBConnection connection) throws Exception
	{
		if (connection != null && connection.existsSubconnection(a.a("")))
		{
			return connection.getSubconnection(a.a(""));

		}else if(connection != null && ! (file.getConnections().size() > 0 && Functions.stringToBoolean(this.getAdvancedProperty(a.a("")))))
		{
			return connection;
		}
		else
		{
			DBConnection _db = this.getNewDBConnection();
			_db.setTempConnection(true);
			return _db;
		}

	}

	private void checkSerial(WFRData data, PrintWriter out, HttpServletRequest request,
			boolean checkSerialSo3Vezes, HTMLInterface hi)
		throws Exception
	{
		// With a validated passport, the first serial-check action's rule sets serialVerify in a
		// committed transaction, and any rule failure rolls back and becomes WFRRuleException.
		// Without one, the SQL-based checkSerial runs on data's connection. The flag parameter
		// receives logon's ignorarSenha and is passed on to rule loading.
		if (freePassport)
		{
			List<WFRAction> verificaSerial = this.getActions(a.a(""));
			serialVerify = true;
			if (verificaSerial != null && !verificaSerial.isEmpty())
			{

				WFRAction verify = verificaSerial.get(0);
				String name = verify.getParam(a.a(""));

				try
				{
					WFRRuleClient r = new WFRRuleClient(this, data, out, request);
					WFRFormData parent = new WFRFormData();
					WFRRule x = this.ruleManager.getRuleClass(name,
							r,
							data.connection(), parent, checkSerialSo3Vezes);
					
					data.connection().startTransactionIfNecessary();
					serialVerify = x.execute().getBoolean();
					data.connection().commitTransaction();
					
				}
				catch (Exception e)
				{
					logger.error("", this.code, a.a("") + name + a.a(""), e);
					try
					{
						if (data != null)
						{
							data.connection().rollbackTransaction();
						}
					}
					catch (Exception e2)
					{
						logger.error("", this.code, a.a("") + name + a.a(""), e2);
					}
					throw new WFRRuleException(ExceptionMessage.ERROR_RULE_EXECUTION_ON_SERIAL_CHECK, name);
				}

			}

			// A failed verification with a serial form writes the form's open command to the
			// output between fixed lines, then throws an informational WFRException so logon stops
			// after the command is written.
			if (!serialVerify && serialForm != null)
			{
				HTMLForm wfrForm = new HTMLForm(hi,this, serialForm.getCodeStr(), data, out, true, true, request);
				out.println("");
				out.println(wfrForm.getFormOpenCommand());
				out.println("");
				throw new WFRException(ExceptionMessage.INFO_SYSTEM_SERIAL_DEFINITION_TRY, this.getCode());
			}

		}
		else
		{
			this.checkSerial(data.connection());
		}
	}

	public List<String> getSubConnectionsName()
	{
		return subConnectionsName;
	}

	public WFRDigitalCapture getDigitalCapture()
	{
		return this.cap;
	}

	public DBMetadata getMetadata()
	{
		return metadata;
	}

	/**
	 * Cria as regras do tipo JS contidas nos componentes informados.
	 * @param components
	 * @param isExternal
	 * @throws Exception
	 */
	protected void createJSXMLRulesFromFileList(List<Element> components, boolean isExternal) throws Exception
	{
		// Scans the nodes under each component. Only JS-typed rules (type 1) are created, and with
		// isExternal only those JS rules add their names to externalRules, whereas
		// createJSXMLRulesFromFile exports the names of non-JS rules. The batch is sent only when
		// it is non-empty, and exceptions propagate.
		if (this.externalRules == null)
			this.externalRules = new ArrayList<String>();
		XPath xpath = null;
		Iterator<?> i, iterator;
		List<?> nodes;
		List<Element> rulesToCreate = new ArrayList<Element>();

		if (components != null)
		{
			iterator = components.iterator();
			while (iterator.hasNext())
			{
				Element element = (Element) iterator.next();
				xpath = XPath.newInstance(a.a(""));
				nodes = xpath.selectNodes(element);
				i = nodes.iterator();
				while (i.hasNext())
				{
					element = (Element) i.next();

					// Cria tipo do script da regra com javascript
					xpath = XPath.newInstance(a.a(""));
					Element es = Element.class.cast(xpath.selectSingleNode(element));
					if (es != null && Integer.parseInt(es.getTextTrim()) == 1)
					{
						rulesToCreate.add(element);
						if (isExternal)
						{
							xpath = XPath.newInstance(a.a(""));
							String emp = Element.class.cast(xpath.selectSingleNode(element)).getTextTrim();
							this.externalRules.add(emp);
						}
					}
				}
			}

			if (rulesToCreate.size() > 0)
				this.jsManager.createFromXML(rulesToCreate);
		}
	}

	private MakerFlowComponents	makerFlowComponents;

	/**
	 * Created once, with a random GUID as the pool id. Each advanced setting that is present is
	 * parsed with Integer.parseInt, so a non-numeric value throws NumberFormatException when the
	 * first pooled connection is requested.
	 */
	private DBPool.DBPoolProperties getPoolProperties()
	{
		if (poolProperties == null)
		{
			poolProperties = new DBPool.DBPoolProperties();

			poolProperties.id = RandomGUID.newGUID();
			if(getAdvancedProperty(a.a("")).length()>0){
				poolProperties.initialSize = Integer.parseInt(getAdvancedProperty(a.a("")));
			}
			if(getAdvancedProperty(a.a("")).length()>0){
				poolProperties.maxActive = Integer.parseInt(getAdvancedProperty(a.a("")));
			}
			if(getAdvancedProperty(a.a("")).length()>0){
				poolProperties.maxWait = Integer.parseInt(getAdvancedProperty(a.a("")));
			}
			if(getAdvancedProperty(a.a("")).length()>0){
				poolProperties.minIdle = Integer.parseInt(getAdvancedProperty(a.a("")));
			}
			if(getAdvancedProperty(a.a("")).length()>0){
				poolProperties.maxIdle = Integer.parseInt(getAdvancedProperty(a.a("")));
			}
		}
		return poolProperties;
	}

	/**
	 * @return os formulários carregados
	 */
	public Map<String, WFRForm> getForms()
	{
		return forms;
	}

	/**
	 * A separator at index 4 selects one pattern and a separator at index 2 another; anything else
	 * returns false. Matcher.find is used, so a match anywhere in the text counts.
	 */
	public boolean isValidateDate(String date)
	{
		Pattern pattern = null;

		if (date.indexOf(a.a("")) == 4 || date.indexOf(a.a("")) == 4 || date.indexOf(a.a("")) == 4)
		{
			pattern = Pattern.compile(a.a(""));
		}
		else if (date.indexOf(a.a("")) == 2 || date.indexOf(a.a("")) == 2 || date.indexOf(a.a("")) == 2)
		{
			pattern = Pattern.compile(a.a(""));
		}
		if (pattern == null)
		{
			return false;
		}
		Matcher matcher = pattern.matcher(date);
		if (matcher.find())
		{
			return true;
		}

		return false;
	}

	/**
	 * Reload is offered only for reloadable systems whose file defines no extra connections.
	 */
	public boolean isReloadFunctionEnabled(){
		return this.isReloadable() && this.file.getConnections().size() == 0;
	}
	
	/**
	 * Retorna componentes a partir do arquivo xml de exportação
	 * @return objeto com acesso aos componentes do arquivo xml de exportação.
	 */
	public MakerFlowComponents getMakerFlowComponents()
	{
		return makerFlowComponents;
	}

	/**
	 * Retorna o nome da entidade a partir da conexão do usuário informado;
	 * sem usuário, retorna o nome da entidade carregado no sistema.
	 * @param executingUser
	 * @throws Exception
	 */
	public String getEntityName(WFRData executingUser) throws Exception
	{
		// Reads the stored entity value for realCode through the user's connection. A marked value
		// is decoded into SQL, run, and replaced by its first column. A missing or empty value
		// falls back to the entityName field that loadSystem set.
		if(executingUser != null)
		{
			DBConnection connection = executingUser.connection();
			ResultSet resultSet = null;
			try
			{
				resultSet = connection.getResultSetParameterized(a.a(""), this.realCode);
				String currentEntity = null;
				if (resultSet.next() && (currentEntity = resultSet.getString(a.a(""))) != null && currentEntity.length() > 0)
				{
					if (isSignatured(currentEntity))
					{
						String sql = Functions.xorDecrypt(Base64Decoder.decode(currentEntity.substring(3)));
						ResultSet rs2 = null;
						
						try
						{
							rs2 = connection.getResultSet(sql);
							if (rs2.next())
							{
								currentEntity = rs2.getString(1);
							}
						}
                        finally
                        {
                           DBConnection.close(rs2);
                        }

					}
					return currentEntity;
				}
			}
			finally
			{
				DBConnection.close(resultSet);
			}
		}
		return getEntityName();
	}

	public String getSubConnectionsList()
	{
		return subConnectionsList;
	}

	/**
	 * Initialized before the constructor body runs, then replaced by createConnection with the
	 * text returned when the subconnections are saved.
	 */
	protected String		subConnectionsList	= "";

	public FlowMethodsManager getFlowMethodsManager()
	{
		return flowMethodsManager;
	}

	protected void deleteImages()
		throws Exception
	{
		File folder = new File(WFRConfig.dir() + a.a(""));
		File[] images = folder.listFiles();

		// devMode is true when the code lacks a fixed marker. Files whose names start with a
		// prefix plus the code are deleted, except that in devMode those whose names contain
		// another marker are kept. A missing folder makes listFiles return null, and nothing is
		// deleted.
		boolean devMode = code.indexOf(a.a("")) == -1;
		
		if(images != null){
			for (File file: images)
			{
				if (file.getName().startsWith(a.a("") + code) && (! devMode || (devMode && file.getName().indexOf(a.a("")) == -1)))
				{
					try{
						file.delete();
					}catch(Exception e){
						// Nothing
					}
				}
			}
		}
	}

	/**
	 * Verifica se a versão atual é compatível com a versão de API informada.
	 * Caso alguma das versões não seja informada, não há validação.
	 * @param from versão de API
	 * @param actual versão atual
	 * @throws Exception
	 */
	public void checkAPIVersion(String from, String actual) throws Exception
	{
		// Versions are split into numeric components and compared left to right until either list
		// runs out. A higher running component throws, a lower one ends the check as compatible,
		// and an equal one moves on. For example, from 1,2,0 against running 1,3 throws
		// ERROR_INCOMPATIBLE_API_VERSION, while running 1,1,9 stops at 1 < 2 and passes.
		if (from != null && from.trim().length() > 0 && actual != null && actual.trim().length() > 0)
		{
			String[] apiVersionFrom = from.split(a.a(""));
			String[] apiVersionActual = actual.trim().split(a.a(""));
			int count = 0;
			for (String nv : apiVersionFrom)
			{
				if (count >= apiVersionActual.length)
				{
					break;
				}
				int newVersion = Integer.parseInt(apiVersionFrom[count].trim());
				int currentVersion = Integer.parseInt(apiVersionActual[count].trim());

				boolean inCompatible = (currentVersion > newVersion);
				if (!inCompatible)
				{
					if (currentVersion < newVersion)
						break;
					count++;
					continue;
				}
				else
				{
					throw new WFRException(ExceptionMessage.ERROR_INCOMPATIBLE_API_VERSION, actual, from);
				}
			}
		}

	}

	/** Retorna uma instancia **/
	public static WFRSystem getInstance(WFREFile e) throws Exception
	{
		return getInstance(e, false, false);
	}



	public List<String> getWebRules()
	{
		return webRules;
	}

	public String getSQLEntityData()
	{
		return SQLEntityData;
	}

	public String getSecurityVersion()
	{
		return this.securityVersion;
	}

	/**
	 * Cria no servidor as imagens codificadas em base64 nos elementos informados.
	 * @param imagesElement
	 */
	public void createImagesFromFile(List<Element> imagesElement)
	{
		// Each element's attribute gives the image uid, and its text is decoded from Base64 and
		// saved under the config dir at the path WFRImage builds. The try encloses the whole loop,
		// so the first failure is logged and stops the remaining images.
		try
		{
			if (imagesElement != null)
			{
				Iterator<Element> imageIterator = imagesElement.iterator();
				while (imageIterator.hasNext())
				{
					Element imageElement = imageIterator.next();
					String uid = imageElement.getAttribute(a.a("")).getValue();
					String savePath = WFRImage.getImagePath(code, uid);
					byte[] bytes = Functions.getFromBase64(imageElement.getText());
					Functions.saveBytesToFile(bytes, WFRConfig.dir() + File.separatorChar + savePath);

				}
			}
		}
		catch (Exception e)
		{
			logger.error("" , code, Functions.handleUserErrorMessage(e, getResources()), e );
		}
	}

	protected boolean	dynamicallyImportJSRule;

	public boolean isDynamicallyImportJSRule()
	{
		return dynamicallyImportJSRule;
	}
	protected boolean			multiplyUsingHighPrecisionValue;
	public boolean multiplyUsingHighPrecisionValue(){
		return this.multiplyUsingHighPrecisionValue;
	}
	
	/**
	 * Each selected element is passed to the rule manager as it is reached, so on an error the
	 * rules created before it remain and the error is only logged. With exportRules, each rule's
	 * name is added to externalRules.
	 */
	protected void createXMLRules(String string, boolean exportRules) throws Exception
	{
		if (this.externalRules == null)
			this.externalRules = new ArrayList<String>();

		try
		{
			Document document = Functions.parseXML(string, null,
					false);

			XPath xpath = XPath.newInstance(a.a(""));
			List<?> nodes = xpath.selectNodes(document);
			if (nodes != null)
			{
				Iterator<?> i = nodes.iterator();
				while (i.hasNext())
				{
					Element element = (Element) i.next();

					this.ruleManager.createFromXML(this.db, element);

					if (exportRules)
					{
						xpath = XPath.newInstance(a.a(""));

						String name = Element.class.cast(xpath.selectSingleNode(element)).getTextTrim();
						this.externalRules.add(name);
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.error("", this.code, Functions.handleUserErrorMessage(e, getResources()), e);

		}
	}

	/**
	 * Indica se o passaporte do sistema foi validado
	 */
	public boolean getFreePassport()
	{
		return this.freePassport;
	}

	/**
	 * Cria as regras de servidor (tipo 2) contidas nos elementos informados.
	 * @param elements
	 * @param exportRules
	 */
	protected void createServerXMLRules(List<Element> elements, boolean exportRules)
	{
		if (this.externalRules == null)
			this.externalRules = new ArrayList<String>();

		// Only elements whose type child parses to 2 become server rules. Each one is created
		// immediately, so a failure stops at that element while earlier rules remain, and the
		// error is logged.
		try
		{
			if (elements != null)
			{
				XPath xpath = null;

				Iterator<Element> iterator2 = elements.iterator();
				while (iterator2.hasNext())
				{
					Element element = iterator2.next();

					xpath = XPath.newInstance(a.a(""));
					Element es = Element.class.cast(xpath.selectSingleNode(element));
					if (es != null && Integer.parseInt(es.getTextTrim()) == 2)
					{
						this.ruleManager.createFromXML(this.db, element);

						if (exportRules)
						{
							xpath = XPath.newInstance(a.a(""));

							String name = Element.class.cast(xpath.selectSingleNode(element)).getTextTrim();
							this.externalRules.add(name);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.error("", this.code, Functions.handleUserErrorMessage(e, getResources()), e);
		}
	}

	/**
	 * Atualiza uma subconexão do sistema.
	 * @param operator
	 * @param value
	 * @param dbFile
	 * @param forcedLoad
	 * @throws Exception			 
	 */
	public abstract void updateSubconection(Integer operator, String value, WFREFile dbFile, Boolean forcedLoad) throws Exception;

	public boolean isUploadAllowedOnExternalForm()
	{
		return uploadAllowedOnExternalForm;
	}

	/**
	 * Indica se a atualização em tempo real está ativada nas propriedades avançadas.
	 * @return true or false
	 */
	public boolean isLiveUpdateActivated()
	{
		return this.isLiveUpdateActivated;
	}

	/**
	 * Passes a null request and interface and discards the output through a StringWriter, with the
	 * password check enabled by the flag and ignorarSenha false.
	 */
	public WFRData logon(String sesssionUser, String sessionPassword, String dataConnection, boolean checkSerial, String clientIp, String userAgent)
		throws Exception
	{
		PrintWriter out = new PrintWriter(new StringWriter());
		return this.logon(sesssionUser, sessionPassword, dataConnection, checkSerial, clientIp, userAgent, false, out, null, null);

	}
	
	/**
	 * Retorna o sql do dado extra, relativo ao sistema, usado no logon do cliente.
	 */
	public String getSQLInfoData()
	{
		return SQLInfoData;
	}

	/**
	 * Retorna código registrado no sistema.
	 */
	public String getCode()
	{
		return code;
	}

	public Object getSystemConstant(DBConnection _db, HTMLInterface current,
			String name) throws Exception
	{
		return this.getSystemConstant(_db, current.getData(), current.isDevelopmentMode(), name, null);
	}

	/**
	 * Overwrites by code and by GUID, unlike addForm, so a later list entry with the same code
	 * replaces an earlier one.
	 */
	private void createForms(List<WFRForm> list)
		throws Exception
	{
		Iterator<WFRForm> iterator = list.iterator();
		while (iterator.hasNext())
		{
			WFRForm instance = iterator.next();
			forms.put(instance.getCodeStr(), instance);
			formsByGuid.put(instance.getGuid(), instance);
		}
	}

	/**
	 * Normalizes the text with two replacements, then picks a SimpleDateFormat pattern by the
	 * position of a separator, at index 2 or 4. Any failure, including no formatter being chosen,
	 * rolls back the data connection's transaction and returns null.
	 */
	private Object parseDateInterbase(String result, WFRData hi)
		throws Exception
	{
		java.util.Date date = null;
		try
		{

			SimpleDateFormat formatter = null;

			result = result.replaceAll(a.a(""), a.a(""));
			result = result.replaceAll(a.a(""), a.a(""));

			if (result.indexOf(a.a("")) == 2)
			{
				if (result.indexOf("") < 0)
				{
					formatter = new SimpleDateFormat(a.a(""));
				}
				else
				{
					formatter = new SimpleDateFormat(a.a(""));
				}

			}
			else if (result.indexOf(a.a("")) == 4)
			{

				if (result.indexOf("") < 0)
				{
					formatter = new SimpleDateFormat(a.a(""));
				}
				else
				{
					formatter = new SimpleDateFormat(a.a(""));
				}

			}
			date = formatter.parse(result);

		}
		catch (Exception e)
		{
			hi.connection().rollbackTransaction();
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Data types are keyed by their trimmed code and by their name, with a null name becoming an
	 * empty key. Each field takes the type whose code matches its type column, or null, and is
	 * keyed in upper case by table, separator and field so getField finds it. Duplicate keys keep
	 * the last entry.
	 */
	public void loadDefaults(List<WebrunProperties> dataType, List<WebrunProperties> field) throws Exception
	{
		logger.info("", code, a.a(""));
		defaults = new HashMap<String, WFRField>();

		dataTypes = new HashMap<String, WFRDataType>();
		dataTypesByName = new HashMap<String, WFRDataType>();

		WFRDataType dataTypeInstance;

		// Carregando todos os tipos de campos disponíveis
		for (WebrunProperties i : dataType)
		{

			dataTypeInstance = new WFRDataType(i.getInt(a.a("")),
					i.getString(a.a("")),
					i.getString(a.a("")),
					i.getString(a.a("")), this);
			this.dataTypes.put(i.getString(a.a(""))
					.trim(),
					dataTypeInstance);

			this.dataTypesByName.put((i.getString(a.a("")) != null ? i
					.getString(a.a("")).trim() : ""), dataTypeInstance);
		}

		for (WebrunProperties i : field)
		{
			WFRDataType type = null;
			if (i.getString(a.a("")) != null)
			{
				type = this.dataTypes.get(i.getString(a.a("")).trim());
			}

			WFRField object = new WFRField(this, i.getString(a.a("")),
					i.getString(a.a("")),
					i.getString(a.a("")),
					i.getString(a.a("")), type);

			defaults.put((object.getTable().trim() + a.a("") + object
					.getField().trim())
							.toUpperCase(),
					object);
		}
	}

	public boolean reportIsLoaded(String name)
		throws Exception
	{
		// Numeric names are looked up in reports and other names in reportsByName. A name present
		// only in the map that this test does not select gets null and so returns false. A
		// WFRMenuReport answers through isLoaded, and any other stored object counts as loaded.
		boolean hasReport = reports.containsKey(name) || reportsByName.containsKey(name);

		if (hasReport)
		{
			Object report = null;

			if (Functions.isNumeric(name))
			{
				report = reports.get(name);
			}
			else
			{
				report = reportsByName.get(name);
			}
			if (report instanceof WFRMenuReport)
			{
				WFRMenuReport instance = (WFRMenuReport) report;
				return instance.isLoaded();
			}
			else
			{
				return report != null;
			}
		}
		return hasReport;
	}

	/**
	 * Código do sistema com três caracteres
	 */
	public String getRealCode()
	{
		return realCode;
	}

	/**
	 * Same as getAccessConnection, except that any extra connection in the file forces a temporary
	 * connection, whatever the advanced property says.
	 */
	public DBConnection getFRConnection(DBConnection db_)
		throws Exception
	{
		if (db_ != null && db_.existsSubconnection(a.a("")))
		{
			return db_.getSubconnection(a.a(""));

		}
		else if (db_ != null && !(file.getConnections().size() > 0))
		{
			return db_;
		}
		else
		{
			DBConnection _db = this.getNewDBConnection();
			_db.setTempConnection(true);
			return _db;
		}
	}

	/**
	 * @return A constante do folder de configurações para customizações do sistema.
	 */
	public String getFolderSettingsCode()
	{
		// Names the settings folder where close looks for custom subconnection files.
		return code + a.a("");
	}

	/**
	 * A set advanced property decides; otherwise the system counts as legacy exactly when the
	 * passport did not validate.
	 */
	public boolean isLegacy()
	{
		if(this.getAdvancedProperty(a.a("")).length()>0){
			return Functions.stringToBoolean(this.getAdvancedProperty(a.a(""))); 
		}
		return ! freePassport;
	}

	public boolean getFileTableExists()
	{
		return fileTableExists;
	}

	public WFRImage getImage()
	{
		return image;
	}

	@Override
	public abstract WFRForm getForm();

	private boolean canChangePassword;
	
	public boolean isAuthChangePasswordEnabled()
	{
		return canChangePassword;
	} 
	
	/**
	 * Closes only connections flagged temporary by getAccessConnection or getFRConnection, and
	 * logs close errors, so callers may pass any connection, including null.
	 */
	public void closeTempConnection(DBConnection _db)
	{
		if (_db != null)
		{
			if (_db.isTempConnection())
			{
				try
				{
					_db.closeConnection();
				}
				catch (Exception e)
				{
					logger.error(e);
				}
			}

		}
	}

	protected void createXMLRules(File next, boolean exportRules) throws Exception
	{
		createXMLRules(next.getCanonicalPath(), exportRules);
	}
}
