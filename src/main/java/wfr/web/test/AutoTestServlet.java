/*
 * Runs a set of environment checks for a user in an allowed role and forwards the results to a
 * view page. doGet sets up the configuration context on the first request, checks the caller's
 * role, may reload or replace the configuration depending on a request parameter, and then calls
 * loadInfo. loadInfo runs five groups of checks, each storing its own AutoTestResult as a request
 * attribute and filling it with AutoTest rows whose value is either the finding or a message with
 * the error flag set. The only state shared across requests is in the two static fields.
 */
package wfr.web.test;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class AutoTestServlet extends HttpServlet
{
	/**
	 * Static, so the context setup in doGet happens once per loaded class, not once per servlet
	 * instance.
	 */
	private static boolean first = true;
	/**
	 * Built lazily by getVariables and then reused for every later request.
	 */
	private static Map<String, String> variables = null;
	/**
	 * Used both as the environment variable name read in webrunHome and as the argument to its
	 * not-found message.
	 */
	private static final String WEBRUN_HOME = "";
	/**
	 * The groups run in this fixed order, and each one adds its own result set to the request for
	 * the forwarded page.
	 */
	private void loadInfo( HttpServletRequest request, HttpServletResponse response, Resources resources ) throws Exception
	{
		webrunHome( request, resources );
		configFiles( request, resources );
		folderWriting( request, resources );
		enviromentVariable( request, resources );
		memory( request, resources );
	}
	/**
	 * Replaces the whole configuration tree with a copy of the source folder, then stores a
	 * message saying a restart is needed; the message is set even when no source folder exists.
	 */
	private void reconfig( HttpServletRequest request, HttpServletResponse response, Resources resources ) throws Exception
	{
		// replaces the configuration folder with the contents of the source folder, if present
		File source = new File( WFRConfig.dir() + a.a("") );
		if( source.exists() )
		{
		  // The target is two levels above the configuration folder, so a configDir of root/c/d
		  // gives root/c as the folder that is deleted and refilled.
		  File target = new File( WFRConfig.configDir() ).getParentFile().getParentFile();
		  // The old tree is removed first so files absent from the source do not survive the copy.
		  Functions.deleteFolder( target );
		  target.mkdirs();
		  Functions.copyFolderTo( source, target, true );
		}
		request.setAttribute( a.a(""), Functions.stringToJs( resources.getString( ExceptionMessage.INFO_SETUP_COMPLETED_RESTART_WEBRUN ) ) );
	}
	/**
	 * Probes write access to the folder holding the user definitions and to the systems folder,
	 * one row each.
	 */
	private void folderWriting( HttpServletRequest request, Resources resources )
	{
		AutoTestResult results = new AutoTestResult();
		request.setAttribute( a.a(""), results );
		AutoTest test = new AutoTest( resources.getString( ExceptionMessage.LABEL_AUTO_TEST_USER_DEFINITIONS ), resources.getString( ExceptionMessage.INFO_AUTO_TEST_SAVING_USERS ) );
		results.put( test );
		testWriting( WFRConfig.configDir() + a.a(""), test, resources );
		
		test = new AutoTest( resources.getString( ExceptionMessage.LABEL_SYSTEMS ), resources.getString( ExceptionMessage.INFO_AUTO_TEST_SAVING_SYSTEMS ) );
		results.put( test );
		testWriting( WFRConfig.systemsDir(), test, resources );
	}
	
	/**
	 * The value starts as the path, so a file that exists and parses shows its path; either
	 * failure overwrites it with a message and sets the error flag.
	 */
	private void configFileExistsAndValidate( String path, AutoTest test, Resources resources )
	{
		// checks if it exists
		test.setValue( path );
		File file = new File( path );
		if( !file.exists() )
		{
	    test.setValue( resources.getString( ExceptionMessage.ERROR_AUTO_TEST_FILE_NOT_FOUND ) );
	    test.setError( true );
		}
		else
    {
      // checks if it is a valid XML
      try
      {
        // Parses the file and validates it against a schema in the schemas folder; any exception,
        // including a validation failure, becomes an invalid content row carrying the exception
        // message.
        Functions.parseXML( path, WFRConfig.schemasDir() + File.separatorChar + a.a(""), true );
      }
      catch(Exception e)
      {
        test.setValue( resources.getString( ExceptionMessage.ERROR_AUTO_TEST_INVALID_CONTENT, new Object[]{ e.getMessage() } ) );
        test.setError( true );
      }
    }
	}
	/**
	 * Maps a display label to the name of the environment variable to read; a TreeMap keeps the
	 * rows sorted by label. Because the map is built once, its labels come from the resources of
	 * the first call.
	 */
	private Map<String, String> getVariables( Resources resources )
	{
		if( variables == null )
		{
			variables = new TreeMap<String, String>();
			// if it is a windows system
			if( Functions.isWindows() )
			{
				variables.put(resources.getString( ExceptionMessage.LABEL_AUTO_TEST_HOME ), a.a("") );
				variables.put(resources.getString( ExceptionMessage.LABEL_USER ), a.a("") );
				variables.put(resources.getString( ExceptionMessage.LABEL_AUTO_TEST_COMPUTER_NAME ), a.a("") );
				variables.put(resources.getString( ExceptionMessage.LABEL_OPERATIONAL_SYSTEM ), a.a("") );
				variables.put(resources.getString( ExceptionMessage.LABEL_AUTO_TEST_SYSTEM_DRIVE ), a.a("") );
			}
			else
			{
				variables.put(resources.getString( ExceptionMessage.LABEL_AUTO_TEST_HOME ), a.a("") );
				variables.put(resources.getString( ExceptionMessage.LABEL_USER ), a.a("") );
				variables.put(resources.getString( ExceptionMessage.LABEL_AUTO_TEST_COMPUTER_NAME ), a.a("") );
				variables.put(resources.getString( ExceptionMessage.LABEL_OPERATIONAL_SYSTEM ), a.a("") );
				variables.put(resources.getString( ExceptionMessage.LABEL_AUTO_TEST_SYSTEM_DRIVE ), a.a("") );
			}
		}
		return variables;
	}
	/**
	 * Checks the five configuration files in a fixed order, each with existence and XML
	 * validation.
	 */
	private void configFiles( HttpServletRequest request, Resources resources )
	{
		AutoTestResult results = new AutoTestResult();
		request.setAttribute( a.a(""), results );
		AutoTest test = new AutoTest( resources.getString( ExceptionMessage.LABEL_CONFIGURATION ), resources.getString( ExceptionMessage.INFO_AUTO_TEST_CONFIG_CONFIG ) );
		results.put( test );
		Config config = WFRConfig.config();
		String path = config.getFile();
		this.configFileExistsAndValidate( path, test, resources );
		
    test = new AutoTest( resources.getString( ExceptionMessage.LABEL_DATABASE ), resources.getString( ExceptionMessage.INFO_AUTO_TEST_CONFIG_DATABASE ) );
    results.put( test );
    Config database = WFRConfig.database();
    this.configFileExistsAndValidate( database.getFile(), test, resources );

    test = new AutoTest( resources.getString( ExceptionMessage.LABEL_ADMINISTRATION ), resources.getString( ExceptionMessage.INFO_AUTO_TEST_CONFIG_ADMIN ) );
    results.put( test );
    Config admin = WFRConfig.admin();
    this.configFileExistsAndValidate( admin.getFile(), test, resources );

    test = new AutoTest( resources.getString( ExceptionMessage.LABEL_SKINS ), resources.getString( ExceptionMessage.INFO_AUTO_TEST_CONFIG_SKINS ) );
    results.put( test );
    Config skins = WFRConfig.skins();
    this.configFileExistsAndValidate( skins.getFile(), test, resources );
    
    test = new AutoTest( resources.getString( ExceptionMessage.LABEL_USERS ), resources.getString( ExceptionMessage.INFO_AUTO_TEST_CONFIG_USERS ) );
    results.put( test );
    Config users = WFRConfig.users();
    this.configFileExistsAndValidate( users.getFile(), test, resources );
    
	}
	protected void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
	{
		this.doGet( request, response );
	}
	/**
	 * System.getenv returns null for an undefined variable, which is reported with the row's label
	 * rather than the variable name.
	 */
	private void testEnviromentVariable( String id, AutoTest test, Resources resources )
	{
		String value = System.getenv( id );
		if( null == value )
		{
			test.setValue( resources.getString( ExceptionMessage.ERROR_AUTO_TEST_VARIABLE_NOT_FOUND, test.getKey() ) );
			test.setError( true );
		}
		else
			test.setValue( value );
	}
	
	private void enviromentVariable( HttpServletRequest request, Resources resources )
	{
		AutoTestResult results = new AutoTestResult();
		request.setAttribute( a.a(""), results );

		Map<String, String> map = getVariables( resources );
		// Each key becomes a row whose label is the key and whose value comes from the variable
		// named by the mapped value.
		for( Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext(); )
		{
			String nombre = iterator.next();
			AutoTest test = new AutoTest( nombre );
			results.put( test );
			testEnviromentVariable( map.get( nombre ), test, resources );
		}
	}
	
	/**
	 * Reports OK unless creating the probe file throws; mkdirs ignores its result, so a folder
	 * that cannot be created typically surfaces as an IOException from createNewFile.
	 */
	private void testWriting( String path, AutoTest test, Resources resources )
	{
		test.setValue( resources.getString( ExceptionMessage.LABEL_OK ) );
	  File file = null;
	  file = new File( path );
		file.mkdirs();
		try
		{
			file = new File( file, a.a("") );
			if( !file.exists() )
				file.createNewFile();
		}
		catch( IOException ie )
		{
			test.setValue( resources.getString( ExceptionMessage.LABEL_AUTO_TEST_ERROR_MESSAGE, new Object[]{ ie.getMessage() } ) );
			test.setError( true );
		}
		finally
		{
			// The probe file is deleted whatever happened, including a file of that name that
			// already existed before the test.
			if( null != file )
				file.delete();
		}	
	}
	/**
	 * Both values are bytes as reported by the JVM at this moment, so a total of 268435456 is
	 * shown as the string 268435456.
	 */
	private void memory( HttpServletRequest request, Resources resources )
	{
		AutoTestResult results = new AutoTestResult();
		request.setAttribute( a.a(""), results );
		AutoTest test = new AutoTest( resources.getString( ExceptionMessage.LABEL_AUTO_TEST_TOTAL_MEMORY ));
		test.setValue( String.valueOf( Runtime.getRuntime().totalMemory() ) );
		results.put( test );
		test = new AutoTest( resources.getString( ExceptionMessage.LABEL_AUTO_TEST_FREE_MEMORY ));
		test.setValue( String.valueOf( Runtime.getRuntime().freeMemory() ) );
		results.put( test );
	}

	protected void doGet( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
	{
		
		// Resources is obtained before the role check so the forbidden message can also be
		// localized.
		Resources resources = Resources.getInstance( request );
		if( first )
		{
			// Must run before any WFRConfig path is read below.
			WFRConfig.setContext( this.getServletContext(), request );
			first = false;
		}
		
    File dir = new File( WFRConfig.dir() + a.a("") );
		// Tells the page whether the source folder used by reconfig exists.
		request.setAttribute( a.a(""), dir.exists() );
		try
		{
			// only users in one of the allowed roles may run the tests
			if( request.isUserInRole( a.a("") ) || request.isUserInRole( a.a("") ) )
			{
				String parameter = request.getParameter( a.a("") );
				// Restart and reconfig run before loadInfo so the checks reflect the reloaded or
				// replaced configuration.
				if( a.a("").equalsIgnoreCase( parameter ) )
					this.restart( request, response, resources );
				if( a.a("").equalsIgnoreCase( parameter ) )
				  this.reconfig( request, response, resources );
				this.loadInfo( request, response, resources );
				RequestDispatcher dispatcher = request.getRequestDispatcher( a.a("") + Settings.PAGES_EXTENSION );
				dispatcher.forward( request, response );
			}
			else
				response.sendError( HttpServletResponse.SC_FORBIDDEN, resources.getString( ExceptionMessage.INFO_FORBIDDEN_ACCESS ) );
		}
		catch( Exception e )
		{
			// Every failure, including one from the forward, is wrapped so the container handles
			// it as a servlet error.
			throw new ServletException( e );
		}
	}
	/**
	 * Produces two rows: one for a file in the system folder and one for the folder named by the
	 * WEBRUN_HOME variable.
	 */
	private void webrunHome( HttpServletRequest request, Resources resources )
	{
		AutoTestResult results = new AutoTestResult();
		request.setAttribute( a.a(""), results );
		AutoTest test = new AutoTest( resources.getString( ExceptionMessage.LABEL_AUTO_TEST_WEBRUN_HOME_SO_FOLDER), resources.getString( ExceptionMessage.INFO_AUTO_TEST_WEBRUN_INI ) );
		results.put( test );
		// checks the file in the system folder
		File file = new File( Functions.systemFolder(), a.a("") );
		if( file.exists() )
			test.setValue( file.getAbsolutePath() );
		else
		{
	    test.setValue( resources.getString( ExceptionMessage.ERROR_FILE_NOT_FOUND, file.getAbsolutePath() ) );
	    test.setError( true );
		}
		test = new AutoTest( resources.getString( ExceptionMessage.LABEL_AUTO_TEST_WEBRUN_HOME_ENV), resources.getString( ExceptionMessage.INFO_AUTO_TEST_WEBRUN_HOME ) );
		results.put( test );
		// Holds the variable's value, a path, despite its name.
		String separator = System.getenv( WEBRUN_HOME );
		if( separator == null )
		{
      test.setValue( resources.getString( ExceptionMessage.ERROR_ENV_VARIABLE_NOT_FOUND, WEBRUN_HOME ) );
      test.setError( true );
		}
		else
		{
			// A relative value resolves against the JVM working directory, which getAbsolutePath
			// shows in the row.
			file = new File( separator );
			if( file.exists() )
				test.setValue( file.getAbsolutePath() );
			else
			{
		    test.setValue( resources.getString( ExceptionMessage.ERROR_FILE_NOT_FOUND, file.getAbsolutePath() ) );
		    test.setError( true );
			}
		}
	}
	/**
	 * Reloads the configuration from the servlet context and stores a success message for the
	 * page.
	 */
	private void restart( HttpServletRequest request, HttpServletResponse response, Resources resources ) throws Exception
	{
		WFRConfig.reset( this.getServletContext(), request );
		request.setAttribute( a.a(""), Functions.stringToJs( resources.getString( ExceptionMessage.INFO_SUCCESSFULL_RELOADED_DATA ) ) );
	}
	private static final long serialVersionUID = -7932811339055338443L;
}
