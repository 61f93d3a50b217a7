/*
 * On init, this applet makes sure a library archive has been downloaded from its code base and
 * unpacked into a folder under a system-property directory. It then runs a script in the page and
 * launches a program from that folder with arguments built from applet parameters, waiting for it
 * to finish. Errors are printed and swallowed, so the page gets no failure signal. extracted and
 * the existing-file check both limit repeated extraction.
 */
package wfr.sys.HTMLInterface;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import netscape.javascript.JSObject;

import unnamed.a;

public class HTMLLocalReportApplet extends Applet {
    BorderLayout borderLayout1 = new BorderLayout();
    private static final long serialVersionUID = 4749598366509206387L;
    /**
     * Set after the first jbInit so a repeated init in the same instance skips extractLib.
     */
    private boolean extracted = false; 
    private String folder = "";

    private boolean exists(String file) {
    	return new File(file).exists();
    }

    /**
     * Returns the first environment-based path when it exists on disk, otherwise a path built from
     * another environment variable.
     */
    private String winSystemDir() {
    	String dir = "";
        if (exists(System.getenv(a.a(""))+a.a(""))) {
            dir = System.getenv(a.a(""))+a.a("");
        } else {
            dir = System.getenv(a.a(""))+a.a("");
        }
    	return dir;
    }
    
    //Component initialization
    @Override
    public void init() {
        try {
            jbInit();        
        }
        catch(Exception e) {
            e.printStackTrace();      	
            System.out.println(a.a("")+e.getMessage());
        }
    }

    
    @Override
    public String[][] getParameterInfo() {
        return null;
    }

    @Override
    public String getAppletInfo() {
        return a.a("");
    }

    //Component initialization
    private void jbInit() throws Exception  {
    	folder = a.a("")+getParameter(a.a(""), a.a(""));
		if (!extracted) {
    		extractLib();
    	}
		extracted = true;
		JSObject window = null;
		// JSObject.getWindow can fail outside a browser page; the eval is then skipped.
		try {
			window = JSObject.getWindow(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (window != null) { 
    		window.eval(a.a(""));
    	}
        try {
        	// Nine arguments: the program path, seven parameter-based values (index 2 is an empty
        	// string), and a fixed final fragment.
        	String[] params = new String[9];
        	params[0] = System.getProperty(a.a(""))+a.a("")+folder+a.a("")+getParameter(a.a(""), a.a(""));
            params[1] = getParameter(a.a(""));
            params[2] = "";
            params[3] = a.a("")+getParameter(a.a(""));
            params[4] = a.a("")+getParameter(a.a(""));
            params[5] = a.a("")+getParameter(a.a(""));
            params[6] = a.a("")+getParameter(a.a(""));
            params[7] = a.a("")+getParameter(a.a(""));
            params[8] = a.a("");
            // the program run stays in the temporary folder the library is extracted to
            File temp = new File(System.getProperty(a.a(""))).getCanonicalFile();
            // Comparing canonical paths means a folder parameter with ".." that resolves outside
            // the directory raises SecurityException. The catch below reports it, and nothing is
            // run.
            if (!new File(params[0]).getCanonicalFile().toPath().startsWith(temp.toPath())) {
            	throw new SecurityException(params[0]);
            }
            System.out.println(join(params));
            // waitFor blocks init until the launched program exits.
            Runtime.getRuntime().exec(params).waitFor();
        } catch (Exception e) {
        	e.printStackTrace();
        	System.out.println(a.a("")+e.getMessage());
        }
    }

    /**
     * Each argument is followed by a separator fragment, so the result ends with a trailing
     * separator.
     */
    private String join(String[] params) {
		String res = "";
    	for (int i = 0; i < params.length; i++) {
			res += params[i]+a.a("");
		}
    	return res;
    }
    
    boolean isStandalone = false;
	/**
	 * isStandalone is false here, so applet parameters are used, with def when a parameter is
	 * absent.
	 */
	public String getParameter(String key, String def) {
	    return isStandalone ? System.getProperty(key, def) : (getParameter(key) != null ? getParameter(key) : def);
	}


    /**
     * The folder is created first. Download and unpacking happen only when the target file is
     * missing, so an existing file, even a stale one, is reused.
     */
    private void extractLib() throws Exception {
    	File tmpdir = new File(System.getProperty(a.a(""))+a.a("")+folder);
    	tmpdir.mkdirs();
    	File file = new File(System.getProperty(a.a(""))+a.a("")+folder+a.a(""));
    	System.out.print(file.getAbsolutePath());
    	System.out.println(a.a("")+file.exists());
    	if (!file.exists()) {
    		URL url = new URL(getCodeBase(), a.a("")); 
    		download(url.toString(), file.getPath());	
    		extract(file, tmpdir.getPath());    		    		
    	}
    }
    
    /**
     * Copies a single named entry out of the archive in 2048-byte chunks; it returns true on
     * success and false when any step throws.
     */
    private boolean extract(File source, String fname, String dir) throws Exception {
    	boolean res = false;
    	File fout = new File(dir, fname);
    	System.out.print(fout.getAbsolutePath());
    	System.out.println(a.a("")+fout.exists());
    	try {
        	JarFile jar = new JarFile(source);
        	ZipEntry e = jar.getEntry(fname);
        	InputStream in = null;
        	OutputStream out = null;
        	try {
        		in = new BufferedInputStream(jar.getInputStream(e));
        		out = new BufferedOutputStream(new FileOutputStream(fout));
        		byte[] buffer = new byte[2048];
        		for (;;)  {
        			int nBytes = in.read(buffer);
        			if (nBytes <= 0) break;
        			out.write(buffer, 0, nBytes);
        		}
        		out.flush();
        	} finally {
        		if (in != null) {
        			in.close();
        		}
        		if (out != null) {
        			out.close();
        		}
        	}
        	res = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
    }
    
    
    /**
     * Unpacks every file entry into dir, skipping directory entries and files that already exist.
     * An error on one entry is printed and the loop moves on to the next.
     */
    private void extract(File source, String dir) throws Exception {
    	JarFile jar = new JarFile(source);

    	Enumeration enumEntries = jar.entries();
    	while (enumEntries.hasMoreElements()) {
    		try {
    			JarEntry file = (JarEntry) enumEntries.nextElement();
    			if (!file.isDirectory()) { // we don't want to extract. dirs.
    				File f = new File(dir, file.getName());
    				System.out.print(f.getAbsolutePath());
    				System.out.println(a.a("")+f.exists());
    				if (!f.exists()) {
	    				InputStream is = null;
	    				OutputStream os = null;
	    				try {
	    					is = new BufferedInputStream(jar.getInputStream(file));
	    					os = new BufferedOutputStream(new FileOutputStream(f));
	    					byte[] buffer = new byte[2048];
	    					for (;;)  {
	    						int nBytes = is.read(buffer);
	    						if (nBytes <= 0) break;
	    						os.write(buffer, 0, nBytes);
	    					}
	    					os.flush();
	    				} finally {
	    					if (is != null) {
	    						is.close();
	    					}
	    					if (os != null) {
	    						os.close();
	    					}
	    				}
    				}
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * Streams the URL into the destination file in 32-byte chunks, overwriting any existing file;
     * the output stream is closed in finally.
     */
    private void download(String urlst, String destst) throws Exception {
    	System.out.println(a.a("")+urlst);
    	OutputStream out = null;
    	
    	try {
    		out = new FileOutputStream(new File(destst));
			URL url = new URL(urlst);
			InputStream in = url.openStream();
			byte[] buffer = new byte[32];
			int nBytes = -1;
			while ((nBytes = in.read(buffer)) != -1) {
				out.write(buffer, 0, nBytes);
			}
			out.flush();
			in.close();
    	} finally {
    		if (out != null) {
    			out.close();
    		}
    	}
    }
    
}
