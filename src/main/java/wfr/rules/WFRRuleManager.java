/*
 * Turns rule definitions, read from a database row or from an XML element, into generated source
 * files, compiles them when needed and hands out WFRRule instances of the resulting classes. Rule
 * metadata is cached in a concurrent map keyed by rule code plus a suffix. create and
 * createFromXML fill that map, and getCompiledRuleClass reads it, so a key must be created before
 * it is loaded. getRuleClass is the main entry point. On reloadable systems it derives a debug or
 * profile suffix from the client session, recreates the rule when needed and loads it through the
 * hash-aware loader; otherwise it loads an already compiled class by name. A separate synchronized
 * map tracks running rule instances by RID.
 */
package wfr.rules;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.xml.sax.InputSource;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRRuleException;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WebrunClassLoader;

public class WFRRuleManager
{
	/**
	 * Target codes read from a definition; checkTarget accepts only SERVER (2), so DATABASE and
	 * CLIENT rules are rejected.
	 */
	public static final int DATABASE = 0;
	public static final int   CLIENT = 1;
	public static final int   SERVER = 2;
	
	/**
	 * Extension appended to generated source paths; it depends on whether the platform is .NET and
	 * is empty otherwise.
	 */
	public static final String CODE_EXTENSION = (Functions.isDotNetPlatform()?a.a(""):"");
	
	/**
	 * Hash-aware loader: classFileExists and loadClass take the rule hash, so a class is compiled
	 * again whenever no class file exists for the current hash.
	 */
	private RulesClassLoader  rulesClassLoader;
	
	/**
	 * Folder for generated source files: the rules source folder plus a part built from the
	 * lower-cased system code.
	 */
	private String fileDir;
	/**
	 * Package prefix of generated classes, also built from the lower-cased system code; lookups
	 * and rulePath combine it with the reduced rule name.
	 */
	private String filePackage;
	private WFRSystem sys ;
	
	/**
	 * Keys are rule code plus suffix, where the suffix is empty or derived from a debug or profile
	 * session; this map is read and written by unsynchronized methods.
	 */
	private Map<String, Rule> rules;
	/**
	 * Plain HashMap, so every access goes through the synchronized add, remove, get and list
	 * methods below.
	 */
	private Map<Integer, WFRRule> runningRules ;   // regras que estão rodando 
	
	private static final String wfrRuleName = "";
	private static Logger logger = Logger.getLogger(WFRRuleManager.class);
	private WebServiceImporter wsImporter ;
	private WebServiceImporter2 wsImporter2 ;
	
	/**
	 * Maps Java function source text to its generated class name, so repeated calls with the same
	 * source skip the file check and compile.
	 */
	private Map<String, String> javaFunctions;

	
	public WFRRuleManager(WFRSystem sys) throws Exception {
		wsImporter   = new WebServiceImporter();
		wsImporter2   = new WebServiceImporter2();
		this.rules = new ConcurrentHashMap<String, Rule>();
		this.runningRules = new HashMap<Integer, WFRRule>();
		this.rulesClassLoader = new RulesClassLoader();
		this.javaFunctions = new ConcurrentHashMap<String, String>();
		// Lower-casing means system codes that differ only in case share one folder and one
		// package.
		String sysPackage = a.a("") + sys.getCode().toLowerCase() + a.a("");
		
		this.fileDir = Functions.rulesSourceFolder() + sysPackage;
		this.filePackage = a.a("") + sys.getCode().toLowerCase() + a.a("");
		
		this.sys = sys;
	}

	public WFRSystem getSys(){
		return this.sys;
	}
	

	

	/**
	 * Needs a prior create or createFromXML for codRegra + suffix. The stored hash lets the loader
	 * pick the build that matches the definition. The instance is made with the no-arg
	 * constructor, then create is called and the rule name is set to codRegra without the suffix.
	 */
	public WFRRule getCompiledRuleClass(String codRegra, String suffix, WFRRuleClient client, DBConnection con, 
			WFRFormData formData) throws Exception{
		Rule r = rules.get(codRegra + suffix) ;
         
		Class<?> clazz = (Class<?>)this.rulesClassLoader.loadClass(this.filePackage + a.a("") + r.getNome(), r.getHash());			
		// The message carries the lower-cased system code and the reduced rule name.
		if(clazz == null) throw new WFRException(wfr.exceptions.ExceptionMessage.ERROR_RULE_CLASS_NOT_FOUND, a.a("") + sys.getCode().toLowerCase() + a.a("") + r.getNome());
		WFRRule instance = WFRRule.class.cast(clazz.newInstance());
		instance.create(this, con, client, formData);
		instance.setRuleName(codRegra);		
		return instance;
	}
	
	
	/**
	 * Only checks for a compiled class file under filePackage for this uuid; nothing is generated.
	 */
	public boolean ruleExists(String codRegra, String uuid) throws Exception{
		return WebrunClassLoader.classFileExists(filePackage + a.a("") + 
				Functions.reduceVariable(codRegra), uuid);
	}
	
	/**
	 * Copies the compiled file from rulePath(ruleCode, suffix) into a folder under destFolder that
	 * mirrors filePackage. The destination name omits the suffix, and on .NET it also repeats the
	 * package prefix, as rulePath does there.
	 */
	public void copyCompiledClass(String ruleCode, String suffix, String destFolder) throws Exception{
		

		
		File f = new File(sys.getRuleManager().rulePath(ruleCode, suffix));
			if (!Functions.isDotNetPlatform()){
				Functions.copyFileTo(f, new File(destFolder + filePackage.replace(a.a(""), File.separator)
									 + File.separator + Functions.reduceVariable(ruleCode) + a.a("")));
			}
			
			else {
				Functions.copyFileTo(f, new File(destFolder + filePackage.replace(a.a(""), File.separator) 
							+ File.separator + filePackage + a.a("") + Functions.reduceVariable(ruleCode) + a.a("")));		
			}
	}
	
	/**
	 * Reads one definition by code, parses its XML, generates source through the driver-specific
	 * compiler, writes it to fileDir and returns the path. With compiladoServidor it also compiles
	 * when no class exists for the hash and caches the rule under codRegra + suffix; without it
	 * only the source file is written. With onlyVer, a cached entry with an equal hash makes it
	 * return null.
	 */
	public String create( 	DBConnection con,
            				String codRegra, 
        					String suffix, 
        					boolean onlyVer, 
        					boolean enableDebug, 
        					boolean debug, 
        					boolean profile, 
        					boolean compiladoServidor) throws Exception {
    	// The connection from sys.getFRConnection is the one later passed to closeTempConnection
    	// in finally.
    	con	= sys.getFRConnection(con);
		
		String path = null;
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			StringBuilder sql = new StringBuilder();
			sql.append(a.a(""));
			sql.append(a.a(""));
			sql.append(a.a(""));
			
			ps = con.getPreparedStatement(sql.toString());
			// The rule code is the only parameter, and only the first row is used.
			ps.setString(1, codRegra);									
			
			rs = ps.executeQuery();
			
			if (rs.next()) {
				
				int target = rs.getInt(a.a(""));
				// A non-server target aborts here with ERROR_SERVER_RULE_TYPE before any file is
				// written.
				checkTarget(codRegra, target);
				
				String nome = rs.getString(a.a(""));
				String hash = rs.getString(a.a(""));
				String descricao = rs.getString(a.a(""));
				String codigo = "";
				
				// The code column may be binary or text depending on the database. Binary content
				// is gunzipped when it has a GZip header and is otherwise decoded with
				// Settings.CHARSET; any other column type is read as a string.
				int column = rs.findColumn(a.a(""));
				switch (rs.getMetaData().getColumnType(column)) {
					case Types.BINARY:
					case Types.LONGVARBINARY:
					case Types.VARBINARY:
					case Types.BLOB: {
												
						byte[] resultadoEncodado = rs.getBytes(column);

						if (Functions.isGZipCompressed(resultadoEncodado))	{
							codigo = Functions.uncompressing(resultadoEncodado);
						} 
						else 
							codigo = new String(rs.getBytes(column), Settings.CHARSET);
						
						break;
					}
					
					default: {
						codigo = rs.getString(column);
						break;
					}
				
				}

				Rule r = new Rule();
				r.setNomeOriginal(nome);
				r.setHash(hash);
				r.setDescricao(descricao);			
				r.setDebugMode(debug);
				r.setProfileMode(profile);
				
				// Equal hashes mean the definition is unchanged, so null is returned and the
				// current class stays in use. A missing entry or a differing hash falls through to
				// regeneration.
				if(onlyVer){
					Rule oldRule = rules.get(codRegra + suffix) ;					
					if(oldRule != null) {
						boolean updated = oldRule.getHash().equals(r.getHash());
						if(updated) return null;							
					}					
				}
					
				// padronização de nomes
				String nomeRegra = RulesFunctions.reduceVariable(r.getNomeOriginal() + suffix);

				// The suffix is folded into the reduced class name, so a session's copy of a rule
				// gets its own class, separate from the plain one.
				r.setNome(nomeRegra);

				InputSource source = new InputSource();
				// Trimming removes whitespace before an XML declaration, which a SAX parser would
				// reject.
				source.setCharacterStream(new StringReader( codigo.trim() ));
	
				SAXBuilder builder = new SAXBuilder();
				Document document = builder.build(source);
	
				Element root = document.getRootElement();
	
				r.setRoot(root);
	
				// The compiler fills r's generated function text from the root element, and
				// r.getFunction() reads that text below.
				WFRRuleCompilerAb rulec = this.getRuleCompilerInstance(con, enableDebug);
				rulec.getFunction(r, this.filePackage, "");

				path = this.fileDir + r.getNome() + CODE_EXTENSION;

				r.setPath(path);
				
				// Compiles only when no class file exists for this name and hash. The function
				// text and XML tree are then dropped before caching, leaving name, hash and path
				// for later loading.
				if(compiladoServidor){
					if(!this.rulesClassLoader.classFileExists(this.filePackage + a.a("") + r.getNome() + suffix, r.getHash())){		
						Functions.saveBytesToFile(r.getFunction().getBytes(Settings.CHARSET), path);
						this.rulesClassLoader.compile(path, r.getNomeOriginal(), r.getHash()); 
					}
					
					cleanRule(r);
					rules.put(codRegra + suffix, r);
				} else {
					// Source-only mode: the file is always rewritten and the cache is left as it
					// was.
					Functions.saveBytesToFile(r.getFunction().getBytes(Settings.CHARSET), path);
				}
			}
			else if (rules.get(codRegra + suffix) != null) {
				// No database row, but a cached entry exists for this key: its stored path is
				// returned without regeneration.
				path = rules.get(codRegra + suffix).getPath();
			}
			
			else if ( (suffix.startsWith(a.a(""))
					|| suffix.startsWith(a.a(""))  )
					&& rules.get(codRegra) != null) {
				
					// A suffixed key with no entry of its own falls back to the plain rule's path
					// when the suffix starts with either of two fixed prefixes.
					path = rules.get(codRegra).getPath();
					
			}
			else {
				// Neither the database nor the cache knows the rule.
				throw new WFRRuleException(ExceptionMessage.ERROR_RULE_NOT_FOUND, codRegra + suffix);	
					
						
			}
		} catch (SQLException e) {
			// SQL errors are logged, not thrown, so the method returns whatever path was set by
			// then, which may be null.
			logger.error("", sys.getCode(), e.getMessage(), e);
		} finally {
			// The result set and the temporary connection are released on every exit, including
			// the early null return and thrown exceptions.
			DBConnection.close(rs);
			sys.closeTempConnection(con);
		}

		return path;
	}
	
	/**
	 * Overload with an empty suffix.
	 */
	public  String createFromXML( DBConnection con, final Element item ) throws Exception { 
		return createFromXML(con, item, "");
	}
	
	
	/**
	 * Builds a rule from an exported XML item instead of the database. Name, target, hash,
	 * description and Base64 program code are read by XPath, source is generated and compiled when
	 * no class exists, and the cleaned rule is cached under name + suffix.
	 */
	public String createFromXML(DBConnection con, final Element item, String suffix )
	throws Exception {
		XPath xPath;
		
		// --- name
		xPath = XPath.newInstance( a.a("") );
		Element ruleNode = (Element) xPath.selectSingleNode( item );		
		String name = ruleNode.getTextTrim();
		
		// --- target
		xPath = XPath.newInstance( a.a("") );
		Element targetNode = Element.class.cast(xPath.selectSingleNode( item ));		
		// The target is checked only when present and numeric; a missing or non-numeric target
		// skips the server-only check.
		if ( targetNode != null && targetNode.getTextTrim().length() > 0
				&& Functions.isNumeric(targetNode.getTextTrim()) ) {

			int target = Integer.parseInt(targetNode.getTextTrim());
			checkTarget(name, target);
		}
		
		// --- hash
		xPath = XPath.newInstance( a.a("") );
		String hash = "";
		// The hash is read only on reloadable systems and otherwise stays empty; the
		// non-reloadable branch below looks classes up by name alone.
		if(sys.isReloadable()){	
			hash = ((Element) xPath.selectSingleNode( item )).getTextTrim();
		}

		// --- descricao
		xPath = XPath.newInstance( a.a("") );
		String descricao = ((Element) xPath.selectSingleNode( item )).getTextTrim();		
		
		// --- program_code
		xPath = XPath.newInstance( a.a("") );
		Element codeElement = (Element) xPath.selectSingleNode( item );
		// The program code is Base64 text and is decoded and trimmed before XML parsing.
		String codigo = Functions.getStringFromBase64(codeElement.getText()).trim();
		
		Rule rule = new Rule();
		rule.setNomeOriginal(name);
		rule.setHash(hash);
		rule.setDescricao(descricao);
		String nomeRegra = RulesFunctions.reduceVariable(rule.getNomeOriginal() + suffix);
		rule.setNome(nomeRegra);
				
		
		Document doc;
		
		// Parsing do xml
		doc = Functions.parseXMLString( codigo, null, false );
		rule.setRoot(doc.getRootElement());
		
		// XML imports always generate with debug enabled.
		WFRRuleCompilerAb rulec = this.getRuleCompilerInstance(con, true);
		rulec.getFunction(rule, this.filePackage, "" );
		
		String path = fileDir + rule.getNome() + CODE_EXTENSION;
		
				
		rule.setPath(path);
		
		
		// Reloadable: compile through the hash-aware loader when no class exists for this name and
		// hash. If one exists, the source is still rewritten when the system is marked for code
		// generation.
		if (sys.isReloadable()) {
			// Se a classe não existe para este hash, compilar
			if (!this.rulesClassLoader.classFileExists(this.filePackage + a.a("") + nomeRegra, hash)){
				Functions.saveBytesToFile(rule.getFunction().getBytes(Settings.CHARSET), path);
				this.rulesClassLoader.compile(path, rule.getNomeOriginal(), rule.getHash());			
			}
			else if (sys.isForCodeGeneration()){
				Functions.saveBytesToFile(rule.getFunction().getBytes(Settings.CHARSET), path);
			}
		} else {
			// Non-reloadable: compile only when no class exists by name; .NET uses the rules
			// loader and Java uses Functions.compileFile.
			if (!WebrunClassLoader.classFileExists(this.filePackage + a.a("") + nomeRegra)){
				Functions.saveBytesToFile(rule.getFunction().getBytes(Settings.CHARSET), path);

				if (Functions.isDotNetPlatform()){
					this.rulesClassLoader.compile(path, rule.getNomeOriginal(), rule.getHash());		
				}	

				else {
					Functions.compileFile(path, nomeRegra);
				}
					
			}
		}
		
		cleanRule(rule);
		
		// The cache key uses the raw name plus suffix, while the class name uses the reduced form.
		rules.put(name + suffix, rule);
		
		
		return path;
	}
	

	/**
	 * Loads an already compiled class by its reduced name. The class must declare the
	 * four-argument constructor used here, and create is then called again with the same
	 * arguments.
	 */
	public  WFRRule getRuleInstance( String ruleCode, 
			DBConnection con, 
			WFRRuleClient client, 
			WFRFormData formData ) throws Exception {
		
		Class<?> clazz = WebrunClassLoader.forName(filePackage + a.a("") + RulesFunctions.reduceVariable(ruleCode));
		Constructor constructor = clazz.getConstructor(WFRRuleManager.class, DBConnection.class, WFRRuleClient.class, WFRFormData.class);
		WFRRule instance = WFRRule.class.cast(constructor.newInstance(this, con, client, formData));

		instance.create(this, con, client, formData);
		instance.setRuleName(ruleCode);

		return instance;
	
	}



	/**
	 * Drops the generated text and XML tree, so cached rules keep only what loading needs.
	 */
	private void cleanRule(Rule rule) {
		rule.setFunction(null);
		rule.setRoot(null);
	}




	/**
	 * The RID is boxed as an Integer, matching the autoboxed key used in addRunningRule.
	 */
	public synchronized void removeRunningRule(WFRRule instance) {
		runningRules.remove(Integer.valueOf(instance.getRID()));
	}
	
	/**
	 * Returns a copy of the current cache keys, suffixes included, so later cache changes do not
	 * alter the list.
	 */
	public List<String> getRulesNameList(){
		List<String> rulesName = new ArrayList<String>();
		for(String ruleName : rules.keySet()){
			rulesName.add(ruleName);
		}		
		return rulesName;
	}

	
	/**
	 * The array is taken under the lock, so callers can iterate it without holding the lock.
	 */
	public synchronized Object[] getRunningRules() {
	
		return this.runningRules.values().toArray();
			
	}


	/**
	 * Returns an instance of a class compiled from a Java function source string. The class name
	 * comes from the source's hash code, so equal sources map to the same class, and that name is
	 * remembered in javaFunctions.
	 */
	public WFRRule getJavaFunction(String source, DBConnection con, WFRRuleClient client, WFRFormData formData) throws Exception{
		
		Class<?> clazz;
		String nomeClasse = this.javaFunctions.get(source);
		if(nomeClasse != null){
			clazz = WebrunClassLoader.forName(nomeClasse);
		}
		else{
			// Example: a source whose hashCode() is -42 yields the name part 42, appended to a
			// fixed prefix.
			String nome = a.a("") + Math.abs(source.hashCode());
			nomeClasse = filePackage + a.a("") + nome;
				
			// Generation and compilation run only when no class file exists yet; a file from an
			// earlier run is reused.
			if(!WebrunClassLoader.classFileExists(nomeClasse)){
				
				WFRRuleCompilerAb rulec = this.getRuleCompilerInstance(con, false);
				StringBuilder codigo = rulec.compileJavaFunction(source, this.filePackage, nome, "");
				//salvar 
				String path = fileDir + nome + CODE_EXTENSION;
				
				Functions.saveBytesToFile(codigo.toString().getBytes(Settings.CHARSET), path);
				Functions.compileFile(path, a.a("") + nomeClasse + "");
			} 
			
			// guardar o nome da classe para não precisar pesquisar de novo
			javaFunctions.put(source, nomeClasse);
			clazz = WebrunClassLoader.forName(nomeClasse);
		}
		
		// Created with the no-arg constructor, unlike in getRuleInstance.
		WFRRule instance = WFRRule.class.cast(clazz.newInstance());
		instance.create(this, con, client, formData);			
		
		return instance;
	}
	
	
	
	/**
	 * Path of the compiled class file under Functions.classFolder(): package segments become
	 * folders, followed by the reduced rule code and the suffix. The .NET form also puts the
	 * package prefix in the file name.
	 */
	public String rulePath(String codRegra, String suffix){
		if (!Functions.isDotNetPlatform())
			return Functions.classFolder() + File.separator + 
			 filePackage.replace(a.a(""), File.separator) + 
			 File.separator +
			 Functions.reduceVariable(codRegra) + a.a("") + suffix;
		else
			return Functions.classFolder() + File.separator + 
			filePackage.replace(a.a(""), File.separator) + 
			File.separator +
			filePackage + a.a("") + Functions.reduceVariable(codRegra) + a.a("") + suffix + a.a("");
	}
	
	/**
	 * Same lookup and decoding as create, but it only returns the parsed Rule with its XML root
	 * set. Nothing is generated, compiled or cached, the target is not checked, and a missing row
	 * throws ERROR_RULE_NOT_FOUND.
	 */
	public Rule getRuleDefinition(DBConnection con, String name) throws Exception {
		con	= sys.getFRConnection(con);
		
		Rule r = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			StringBuilder sql = new StringBuilder();
			sql.append(a.a(""));
			sql.append(a.a(""));
			sql.append(a.a(""));

			ps = con.getPreparedStatement(sql.toString());
			ps.setString(1, name);									
			
			rs = ps.executeQuery();
			

			if (rs.next()) {

				
				String nome = rs.getString(a.a(""));
				String hash = rs.getString(a.a(""));
				String descricao = rs.getString(a.a(""));
				String codigo = "";
				
				int column = rs.findColumn(a.a(""));
				switch (rs.getMetaData().getColumnType(column)) {
					case Types.BINARY:
					case Types.LONGVARBINARY:
					case Types.VARBINARY:
					case Types.BLOB: {
						byte[] resultadoEncodado = rs.getBytes(column);
						
						if (Functions.isGZipCompressed(resultadoEncodado))
							codigo = Functions.uncompressing(resultadoEncodado);
						else 
							codigo = new String(rs.getBytes(column), Settings.CHARSET);
						
					break;
					}
					
					default : {
						codigo = rs.getString(column);
						break;
					}		
				}
		
				r = new Rule();
				r.setNomeOriginal(nome);
				r.setHash(hash);
				r.setDescricao(descricao);	

					
				// padronização de nomes
				String nomeRegra = RulesFunctions.reduceVariable(r.getNomeOriginal());

				r.setNome(nomeRegra);

				InputSource source = new InputSource();
				source.setCharacterStream(new StringReader( codigo.trim() ));
	
				SAXBuilder builder = new SAXBuilder();
				Document document = builder.build(source);
	
				Element root = document.getRootElement();
	
				r.setRoot(root);
			} else {
				throw new WFRRuleException(ExceptionMessage.ERROR_RULE_NOT_FOUND, name);	
			}
		} finally {
			DBConnection.close(rs);
			sys.closeTempConnection(con);
		}

		return r;
	}
	
	
	/**
	 * Tries the reduced class name first and then the raw code; returns null instead of throwing
	 * when neither loads.
	 */
	public Class<?> getRuleClass(String codRegra) {
		try {
			return WebrunClassLoader.forName(filePackage+ a.a("") +RulesFunctions.reduceVariable(codRegra));
		}
		catch (Exception e){
			try {
				return WebrunClassLoader.forName(filePackage+ a.a("") +codRegra);
			}
			catch (Exception e1){
				return null;
			}
		}	
	}
		


	/**
	 * Entry point for running a rule. On reloadable systems an active debug session takes priority
	 * over an active profile session, and either one adds a session suffix and forces development
	 * mode. In development mode a cached key is rechecked against its hash; an unknown key is
	 * always built.
	 */
	public WFRRule getRuleClass(String codRegra, WFRRuleClient client, DBConnection con,
								WFRFormData formData, boolean enableDebug) throws Exception{
		
		WFRRule rule;

		if( sys.isReloadable()){
			boolean debug = false;
			boolean profile = false;
			
			String suffix = "";
			if(client != null) {
				DebugManager dmc = DebugManager.getDebugManager(client.getSessionID(), sys);
				ProfileManager pmgr = ProfileManager.getProfileManager(sys, client.getSessionID());			
				if (dmc.isActive()){
					debug = true;
					suffix = a.a("") + dmc.getSessionID();
					enableDebug = true;
				}
				else if (pmgr.isActive()){
					profile = true;
					suffix =  a.a("") + pmgr.getSessionID();
					enableDebug = true;
				}
			}
			
			// Cached and not in development mode: the rule is reused without touching the
			// database.
			if (rules.containsKey(codRegra + suffix)){
				if(enableDebug) {
										
					this.create(con, codRegra, suffix, true, enableDebug, debug, profile, true);
				}
			} 
			else {
				this.create(con, codRegra, suffix, false, enableDebug, debug, profile, true);
	
			}
						
			// If the suffixed class fails to load, the plain class under the empty suffix is
			// tried, and that class must be cached too or the second call throws.
			try {
				rule = getCompiledRuleClass(codRegra, suffix, client, con, formData);	
			}
			catch (Exception e){
				rule = getCompiledRuleClass(codRegra, "", client, con, formData);
			}
			
			// Development mode follows the final enableDebug, which an active session may have
			// switched on.
			rule.setDevelopmentMode(enableDebug);
			return rule;
		} else {

			return getRuleInstance(codRegra, con, client, formData);		
		
		}
	}	




	/**
	 * Writes the source file only: empty suffix, debug generation on, no compile and no caching.
	 */
	public String createSourceFile( DBConnection con, String codRegra) throws Exception {
		return this.create( con, codRegra, "", false, true, false, false, false);
		
	}



	public WebServiceImporter getWebServiceImporter(){
		return this.wsImporter;
		
	}

	/**
	 * Obtém a classe de Compilação de Regras para Ambiente Java ou Chamada Externa para Ambiente .NET
	 * @return WFRRuleCompilerAb
	 */

	
	private WFRRuleCompilerAb getRuleCompilerInstance(DBConnection con, boolean enableDebug) throws Exception {
		String compilerClassName;
		Class<?> clazz;  
		
				
		try {
			// The compiler class name is built from the connection's driver name; if that class is
			// missing, a fallback name is used. Either class needs a constructor taking
			// (WFRSystem, boolean).
			compilerClassName = "" + con.getDriverName();		
			clazz = Class.forName(compilerClassName);	
		} catch (ClassNotFoundException e) {
			
			compilerClassName = "";			
			clazz = Class.forName(compilerClassName);		
		}
		
		Class<?>[] cargs = { WFRSystem.class, boolean.class };
		Constructor<?> constructor = clazz.getConstructor(cargs);
		
		Object[] arguments = { sys , enableDebug};
		WFRRuleCompilerAb compiler = WFRRuleCompilerAb.class.cast(constructor.newInstance(arguments));		

		
		return compiler;
	}


	
	
	/**
	 * Deletes the generated .java files in fileDir whose names start with the reduced system code;
	 * compiled classes are left alone and failed deletions are ignored.
	 */
	public void removeRules(){
		File fileDir = new File(this.fileDir);
		
		if(fileDir.exists()){
		
			File[] files = fileDir.listFiles(new WFRSystemRulesFilenameFilter(sys));

		 	
			for(File file : files) {
				file.delete() ;
			}
		}

	}

	
	public WebServiceImporter2 getWebServiceImporter2(){
		return this.wsImporter2;
		
	}


	
	/**
	 * Any target other than SERVER, for example CLIENT (1), throws ERROR_SERVER_RULE_TYPE with the
	 * rule name.
	 */
	private void checkTarget(String name, int target) throws WFRException {
		if(target != WFRRuleManager.SERVER) {
			throw new WFRException(ExceptionMessage.ERROR_SERVER_RULE_TYPE, name);
		}
	}
	
/**
 * A second rule with the same RID replaces the first one.
 */
public synchronized void addRunningRule(WFRRule rule) {
		
		runningRules.put(rule.getRID(), rule);
	}

    /**
     * A RID that is no longer tracked is reported as ERROR_STOPPED_RULE_EXECUTION.
     */
    public synchronized WFRRule getRunningRule(int rid) throws Exception{

        if (!this.runningRules.containsKey(rid)) throw new WFRException(ExceptionMessage.ERROR_STOPPED_RULE_EXECUTION);

        return this.runningRules.get(rid);

    }
}
