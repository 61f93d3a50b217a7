/*
 * Exposes administrative operations over the loaded systems: listing, reloading, uploading system
 * files and generating JAR or WAR downloads. Each operation except getVersion first passes the
 * given credentials through checkAccess, then delegates to WFRLoader, WFRSystem or
 * SystemCodeGenerator. Results are strings: XML for the system list, a download link for the
 * builds, and a message or empty string otherwise. Every failure is caught inside the method and
 * returned as an XML comment holding the text chosen by handleException, so callers must inspect
 * the string rather than expect an exception.
 */
package wfr.web;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import wfr.code.SystemCodeGenerator;
import wfr.com.WFREFile;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WebrunException;
import wfr.sys.HTMLInterface.HTMLDownload;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRLoader;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.RandomGUID;
import wfr.util.Resources;
import wfr.util.WFRConfig;

public class WFRAdminWebService {
	
	/**
	 * Compares against the Administrador section of the admin configuration: the login ignoring
	 * case, the password exactly. A mismatch throws, and the caller turns that into its error
	 * comment. The method is synchronized on the service instance, so checks through one instance
	 * run one at a time.
	 */
	private synchronized void checkAccess(String login, String wfreSystemPassword) throws Exception { 
		Config config = WFRConfig.admin();
	
		if(!(config.get("Administrador", "login").equalsIgnoreCase(login) &&
				config.get("Administrador","senha").equals(wfreSystemPassword)))
			throw new Exception(Resources.getThreadResources().getString(ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, login, wfreSystemPassword));
	}
	
	public String getVersion(String login, String wfreSystemPassword) {
		return "3.8.0.72";
	}
	
	public String getSystems(String login, String wfreSystemPassword) {
		try{
			this.checkAccess(login,wfreSystemPassword);
			List<WFREFile> systems = WFRLoader.systemsList();
			
			StringBuffer list = new StringBuffer();
			
			list.append("<systems>\n");
			
			// One system element per known file; loaded tells whether WFRLoader currently holds a
			// started system for that code. The name is passed through stringToXMLString before it
			// is inserted.
			for(WFREFile file : systems) {
				list.append("  <system>\n");
				list.append("    <code>");
				list.append(file.getCode());
				list.append("</code>\n");
				list.append("    <name>");
				list.append(Functions.stringToXMLString(file.getName()));
				list.append("</name>\n");
				list.append("    <loaded>");
				list.append(WFRLoader.getSystem(file.getCode())!=null);
				list.append("</loaded>\n");
				list.append("  </system>\n");
			}
			list.append("</systems>");
			
			return list.toString();
		}catch(Exception e){
			return "<!-- ERROR: "+handleException(e)+" -->";
		}		
	}
	
	public String restartSystem(String login, String wfreSystemPassword, String systemPath) {
		try{			
			this.checkAccess(login,wfreSystemPassword);
			// Returns whatever text WFRLoader.reloadSystem reports for that path.
			return WFRLoader.reloadSystem(systemPath);
		} catch(Exception e){
			return "<!-- ERROR: "+handleException(e)+" -->";
		}		
	}
	
	public String restartAllSystems(String login, String wfreSystemPassword) {
		try{			
			this.checkAccess(login,wfreSystemPassword);
			WFRLoader.reloadAll();
			return "";
		} catch(Exception e){
			return "<!-- ERROR: "+handleException(e)+" -->";
		}		
	}
	
	public String reloadDataDictionary(String login, String wfreSystemPassword, String wfreSystemCode) {
		try{
			this.checkAccess(login,wfreSystemPassword);
			WFRSystem system = WFRLoader.getSystem(wfreSystemCode); 
			// A system that is not started yields an informational message rather than an error
			// comment.
			if(system == null) return Resources.getThreadResources().getString(ExceptionMessage.INFO_SYSTEM_NOT_STARTED);
			else{
				system.loadDataDictonary();
				return "";
			}
		} catch(Exception e){
			return "<!-- ERROR: "+handleException(e)+" -->";
		}		
	}
	
	public String addWFRE(String login, String wfreSystemPassword, String wfreSystemCode, String data) {
		try{			
			this.checkAccess(login,wfreSystemPassword);
			// Both checks resolve the code as a file name under the systems and tmp directories
			// and reject it unless it stays inside each one, so a name such as ../x fails.
			if(!isInsideDirectory(new File(WFRConfig.systemsDir(),""),wfreSystemCode) ||
					!isInsideDirectory(new File(WFRConfig.dir()+"/tmp/"),wfreSystemCode))
				throw new IllegalArgumentException(wfreSystemCode);
			File file = new File(WFRConfig.systemsDir(),wfreSystemCode);
			// An existing file of that name is never overwritten; the caller gets an informational
			// message instead.
			if(file.exists())
				return Resources.getThreadResources().getString(ExceptionMessage.INFO_SELECTED_FILE_ALREADY_EXISTS);
			// write to a temporary file first, then move it into the systems directory
			file = new File(WFRConfig.dir()+"/tmp/",wfreSystemCode);
			FileOutputStream output = new FileOutputStream(file);
			// The payload arrives as Base64 and is written as decoded bytes.
			output.write(Functions.getFromBase64(data));
			output.flush();
			output.close();
			
			File systemFile = new File(WFRConfig.systemsDir(),wfreSystemCode);
			file.renameTo(systemFile);		
			// Registers the moved file with the loader under its new location in the systems
			// directory.
			WFRLoader.addWFRE(systemFile);
			
			return "";
		} catch(Exception e){
			return "<!-- ERROR: "+handleException(e)+" -->";
		}		
	}
	
	public String compileJAR(String login, String wfreSystemPassword, String wfreSystemCode, boolean src, boolean reports, boolean sourceReports){
		try{			
			this.checkAccess(login,wfreSystemPassword);
			
			WFREFile wfreFile = WFRLoader.getWFREFile(wfreSystemCode);
			// The file's code is replaced by its real code and its instance cleared before a
			// system instance is built from it for generation.
			wfreFile.setCode(wfreFile.getRealCode());
			wfreFile.setInstance("");
			
			WFRSystem wfrSystem = WFRSystem.getInstance(wfreFile,false,true);
			
			// A system that is not reloadable cannot produce source, so a message is returned
			// instead of a link.
			if(!wfrSystem.isReloadable())
				return Resources.getThreadResources().getString(ExceptionMessage.ERROR_UNAVAILABLE_SOURCE_CODE_GENERATION);
			
			HttpServletRequest request = HTMLInterface.CURRENT_REQUEST.get();
			
			SystemCodeGenerator systemCodeGenerator = new SystemCodeGenerator(wfrSystem);
			
			String userLocale = null;
			
			// generate code in the system's base language, then restore the user's locale
			try{
				// If reading the locale throws, userLocale stays null and the finally block leaves
				// the request's resources unchanged; otherwise the user's locale is restored even
				// when generation throws.
				userLocale = wfrSystem.getResources().getLocale().toString();
				
				Resources.getInstance(request,wfrSystem.getApplicationResources().getBaseLanguage());
				
				systemCodeGenerator.start(src,reports,sourceReports);
			}finally {
				if(userLocale!=null)
					Resources.getInstance(request, userLocale);
			}
		
			String content = wfreFile.getRealCode();
			// An empty real code becomes System, which then names the downloaded file.
			if(content.equals("")) content = content+"System";
			
			String path = WFRConfig.dir() + "/tmp/" + wfreFile.getName().replace(".wfre","") + ".jar";
			// The link carries a download id registered for the JAR path, a hash of that same path
			// and the file name, with .zip on the .NET platform and .jar otherwise. Example:
			// Sales.wfre with real code SAL is written to tmp/Sales.jar and downloaded as SAL.jar.
			// The JAR is created after the link is built and before it is returned.
			String location = "download?id="+HTMLDownload.createRequest(path)+"&hash="+Functions.hashCode(path)+"&name="+content+(Functions.isDotNetPlatform()?".zip":".jar");
			systemCodeGenerator.createJarFile(wfreFile.getName().replace(".wfre",""),src);
			return location;
		} catch(Exception e){
			return "<!-- ERROR: "+handleException(e)+" -->";
		}
	}
		
	public String compileWAR(String login, String wfreSystemPassword, String wfreSystemCode, boolean src, boolean txtReports, boolean txtAndJasperReports, boolean generateEnvironment, String[] ignoredFiles){
		try{			
			this.checkAccess(login,wfreSystemPassword);
			
			WFREFile wfreFile = WFRLoader.getWFREFile(wfreSystemCode);
			wfreFile.setCode(wfreFile.getRealCode());
			wfreFile.setInstance("");
			
			String connCode = RandomGUID.newGUID();
			// Copies the system file into a folder named by a fresh GUID; that GUID is also passed
			// to createWarFile, and the folder is deleted afterwards.
			File tmpFile = new File(WFRConfig.dir() + "/tmp/" + connCode + "/" + wfreFile.getFile());
			Functions.copyFileTo(wfreFile.getLocalFile(), tmpFile);
			
			WFRSystem wfrSystem = WFRSystem.getInstance(wfreFile,false,true);
			
			if(!wfrSystem.isReloadable())
				return Resources.getThreadResources().getString(ExceptionMessage.ERROR_UNAVAILABLE_SOURCE_CODE_GENERATION);
			
			HttpServletRequest request = HTMLInterface.CURRENT_REQUEST.get();
			
			SystemCodeGenerator systemCodeGenerator = new SystemCodeGenerator(wfrSystem);
			
			String userLocale = null;
			
			// generate code in the system's base language, then restore the user's locale
			try{
				userLocale = wfrSystem.getResources().getLocale().toString();
				
				Resources.getInstance(request,wfrSystem.getApplicationResources().getBaseLanguage());
				
				systemCodeGenerator.start(src,txtReports,txtAndJasperReports);
			}finally {
				if(userLocale!=null)
					Resources.getInstance(request,userLocale);
			}
		
			String content = wfreFile.getRealCode();
			if(content.equals("")) content = content+"System";
			
			// The output goes to tmp/<another GUID>/<name> under the configuration directory, with
			// .zip appended only on the .NET platform; the hash is taken over this relative path
			// while the id is registered with the absolute one.
			String wfrePath = "tmp"+File.separatorChar+new RandomGUID().toString()+ File.separatorChar + content + (Functions.isDotNetPlatform()?".zip":"");
			String location = "download?id=" + HTMLDownload.createRequest(WFRConfig.dir()+"/"+wfrePath) + "&hash=" + Functions.hashCode(wfrePath)+"&name="+content +(Functions.isDotNetPlatform()?".zip":"");
			
			List<String> ignored = new ArrayList<String>();
			
			// A null or empty array means no files are ignored.
			if(ignoredFiles !=null && ignoredFiles.length > 0){
				for(String pathName : ignoredFiles)
					ignored.add(pathName);
			}
			
			systemCodeGenerator.createWarFile(WFRConfig.dir()+File.separatorChar+wfrePath,ignored,generateEnvironment,connCode,wfreSystemCode);
			
			// Reached only when createWarFile returns normally; an exception skips it and leaves
			// the copied folder in tmp.
			Functions.deleteFolder(new File(WFRConfig.dir()+"/tmp/" + connCode));
			
			return location;
		} catch(Exception e){
			return "<!-- ERROR: "+handleException(e)+" -->";
		}
	}
	
	private static boolean isInsideDirectory(File dir, String name) throws IOException {
		// Canonical paths resolve .. steps and symbolic links before comparing. A separator is
		// added to the base so /x/systems does not accept /x/systems2/a, and a name that resolves
		// to the directory itself, such as ., is rejected.
		String base = dir.getCanonicalPath();
		String path = new File(dir, name).getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	
	private String handleException(Exception e){
		String errorMessage ;
		
		// Prefers the localized message of a WebrunException, then the exception's own message,
		// then a generic not-specified text.
		if( e instanceof WebrunException){
			errorMessage = WebrunException.class.cast(e).getShowMessage(Resources.getThreadResources());
		}else if(e.getMessage() != null){
			errorMessage = e.getMessage();
		}else{
			errorMessage = Resources.getThreadResources().getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
		}
		
		return errorMessage;
	}
}
