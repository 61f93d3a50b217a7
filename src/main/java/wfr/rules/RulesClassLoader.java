/*
 * Compiles rule source files and loads their classes through one child class loader per class
 * name, each tied to a hash. compile deletes the class files left by an earlier compile of the
 * rule, compiles, and renames the new outputs with the hash appended, or hands the whole step to a
 * user-defined compiler. loadClass reuses the cached loader while its hash matches and replaces it
 * otherwise, so changed code is read by a fresh loader. Access to the loader map and to compiling
 * is serialized by synchronizing loadClass(name, hash) and compile(path, args, hash) on this
 * object.
 */
package wfr.rules;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.HashMap;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.util.Functions;
import wfr.util.WebrunClassLoader;
import wfr.util.WebrunCompiler;

public class RulesClassLoader
{
	/**
	 * Holds one loader per class name. When the hash changes, the entry is replaced rather than
	 * added.
	 */
	private HashMap<String, LocalClassLoader> classes=new HashMap<String, LocalClassLoader>();

	/**
	 * Carga la clase indicada (si es necesario la crea en base al hash)
	 */
	public synchronized Class<?> loadClass(String name, String hash)throws ClassNotFoundException
	{
		LocalClassLoader loader=classes.get(name);

		// A JVM class loader cannot define the same class twice, so a new hash needs a new
		// LocalClassLoader. The old one is dropped from the map, and classes it defined stay with
		// it.
		if (loader==null || !loader.getHash().equals(hash))
		{
			loader=this.new LocalClassLoader(this, name, hash);
			classes.put(name, loader);
		}

		return loader.loadClass(name);
	}

     /**
      * The default hash is the absolute value of File.hashCode for the path, turned into text.
      * Math.abs of Integer.MIN_VALUE stays negative, so the text can carry a minus sign.
      */
     public void compile(final String absolutePath, final String complianceString) throws Exception {
         File f = new File(absolutePath);
         compile(absolutePath, complianceString, String.valueOf(Math.abs(f.hashCode())));
     }

    /**
	 * Compila el fichero indicado. Los .class previos de la regla se borran y los generados se renombran
	 * añadiendo el hash indicado.
	 */
	public synchronized void compile(final String absolutePath, final String complianceString, final String argsHash) throws Exception
	{
		File src=new File(absolutePath);
		if (!src.exists()){
			throw new WFRException(ExceptionMessage.ERROR_INEXSISTANT_FILE, absolutePath);
		}
		else {
            // Without a user-defined compiler, the class file base path is built from the source
            // path: the rules source folder prefix is removed, the source extension is swapped,
            // and the class folder is prefixed.
            if (!WebrunCompiler.hasUserDefinedCompiler()){
                String s;
                if (Functions.isDotNetPlatform()){
                    s = absolutePath.replace(Functions.rulesSourceFolder(), "").replace(a.a(""), a.a(""));
                }
                else{
                    s = absolutePath.replace(Functions.rulesSourceFolder(), "").replace(".java", a.a(""));
                }
                s = Functions.classFolder() + s;
                File fexc = new File(s);
                File parent = fexc.getParentFile();

                // Deletes every earlier output that FileRuleClassLoader matches, hashed ones
                // included. Otherwise stale files from a previous compile would be renamed along
                // with the new ones below.
                File[] files = parent.listFiles(new FileRuleClassLoader(fexc.getName()));
                if (files != null){
                    for (File fe : files){
                        fe.delete();
                    }
                }


			    Functions.compileFile(absolutePath, complianceString);

                // Lists the fresh outputs and appends a suffix and the hash to each name. That is
                // the file name LocalClassLoader.findClass looks for. The result of renameTo is
                // not checked.
                files = parent.listFiles(new FileRuleClassLoader(fexc.getName()));
                if (files != null){
                    for (File fe : files){
                        File new_f = new File(parent, fe.getName() + a.a("") + argsHash);
                        fe.renameTo(new_f);
                    }
                }
            }
            else {
                // The user-defined compiler receives the class folder and the hash and handles
                // naming itself.
                WebrunCompiler.compileFile(new String[]{absolutePath}, complianceString, Functions.classFolder(), argsHash);
            }
		}
	}

	/**
	 * Carga la clase indicada
	 */
	public Class<?> loadClass(String name)throws ClassNotFoundException
	{
		// Derives the hash from a path under the class folder built from the class name, so the
		// hash is fixed for a given name and folder. For example, rules.Sample maps to
		// classFolder/rules/Sample plus an extension.
		String fPath = name.replace('.', File.separatorChar);
		File f = null;
		if (Functions.isDotNetPlatform()){
			f = new File(Functions.classFolder()+File.separatorChar+fPath+a.a(""));
		}
		else{
			f = new File(Functions.classFolder()+File.separatorChar+fPath+".java");
		}
		String hash=String.valueOf(Math.abs(f.hashCode()));
		return loadClass(name, hash);
	}

    public void compile(final File f, final String compilerArgs) throws Exception{
        compile(f.getAbsolutePath(), compilerArgs, String.valueOf(Math.abs(f.hashCode())));
    }


    public void compile(final File f, final String compilerArgs, final String argsHash) throws Exception{
        compile(f.getAbsolutePath(), compilerArgs, argsHash);
    }

    /**
     * Clase que carga los .class concretos de cada operacion con las reglas
     */
    private class LocalClassLoader
		extends ClassLoader
	{
		/**
		 * Selects which hashed class file this loader reads. RulesClassLoader compares it to
		 * decide whether to reuse the loader.
		 */
		private String hash="";
		private RulesClassLoader parentRulesClassLoader;

		private String realName="";
    public LocalClassLoader(final RulesClassLoader parent, final String clase, final String h){
        // The parent is the loader of RulesClassLoader. Under standard delegation, names the
        // parent can resolve never reach findClass.
        super(RulesClassLoader.class.getClassLoader());
        hash = h;
        realName = clase;
        parentRulesClassLoader = parent;
    }
		public String getRealName()
		{
			return realName;
		}

		public String getHash()
		{
			return hash;
		}

		public RulesClassLoader getParentRulesClassLoader(){
        return parentRulesClassLoader;
    }

		/**
		 * With a user-defined class loader, the lookup is delegated along with this loader's hash.
		 * Otherwise the hashed class file under the class folder is read and defined, and when
		 * that file is absent Class.forName is tried. Any failure is rethrown as
		 * ClassNotFoundException with the cause kept.
		 */
		protected Class<?> findClass(String claseFPath) throws ClassNotFoundException
		{
			try
			{
				//llamada al cargador de clases definido por el usuario
                    if (WebrunClassLoader.hasUserDefinedClassLoader()){
                        return WebrunClassLoader.forName(claseFPath, hash);
                    }
                    else{
                        String f = claseFPath.replace('.',
                                File.separatorChar);
                        File file = new File(Functions.classFolder()+ File.separatorChar + f + a.a("") + hash);
                        if (file.exists())
                        {

                            final FileInputStream input = new FileInputStream(file);

                            byte[] data = new byte[input.available()];
                            input.read(data);
                            input.close();

                            return defineClass(claseFPath, data, 0, data.length);
                        }
                        else{
                            return Class.forName(claseFPath);
                        }
                    }
				}
			catch(Exception ex)
				{
				throw new ClassNotFoundException(ex.getMessage(), ex);
			}
		}
	}

    /**
     * Filtro para localizar los .class generados para una regla
     */
    private class FileRuleClassLoader implements FilenameFilter
    {
         private String name = null;

         /**
          * Matches names ending in .class, optionally followed by .webrun. and any further text,
          * so both plain and hashed outputs are caught.
          */
         private static final String REGEXP_DEFAULT_PART = ".*\\.class(\\.webrun\\..+)?";

         FileRuleClassLoader(String n){
             this.name = n;
         }

         /**
          * The parameter name is the candidate file, while this.name is the rule's file name,
          * stripped of extensions to get the base used in the pattern. Candidates containing a
          * certain marker are rejected even when the pattern matches.
          */
         public boolean accept(File dir, String name)
        {
            String n = this.name.replace(".java", "");
            n = n.replace(a.a(""), "");
            n = n.replace(a.a(""), "");
            n = n.replace(a.a(""), "");
            String exp = a.a("") + n + REGEXP_DEFAULT_PART
                            + a.a("");
             return name.matches(exp) && name.indexOf(a.a(""))==-1;
        }
    }

    /**
     * Indica si el class-file de la regla existe
     */
    public boolean classFileExists(String uri, String hash){
        // Any exception from the check is reported as the file not existing.
        try{
            return WebrunClassLoader.classFileExists(uri, hash);
        }catch(Exception ex){
            return false;
        }
    }
}
