package wfr.code;

import com.oreilly.servlet.Base64Decoder;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.a;

import wfr.com.CodeGeneratorProgressInterface;
import wfr.com.WFRAction;
import wfr.com.WebrunProperties;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.rules.RulesFunctions;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * Classe que implementa a interface generica para as classes geradoras de codigo java
 */
public abstract class CodeGenerator {
	protected static final String IDENT4 = "        ";
	protected static final String IDENT3 = "      ";
	protected static final String IDENT2 = "    ";
	protected static final String IDENT = "  ";

	/*
	 * content do arquivo
	 */
	protected StringBuilder content;


	/**
	 * Boolean indicando que devem ser gerados relatórios
	 */
	protected boolean generateReports = false;

	/**
	 * Boolean indicando que deve ser gerada a legislacao completa
	 */
	protected boolean generateAllRules = false;


	/**
	 * Path do arquivo de destino
	 */
	protected String destination;

	/*
	 * caminho do path das classes
	 */
	protected String class_path;

	/*
	 * package
	 */
	protected String packageName;

	/*
	 * Nome da classe que sera gerada
	 */
	protected String className;

	/*
	 * path de origem a ser compilado
	 */
	protected String src_path;


	// Path dos modelos de codigos
	protected String template_path;

	/**
	 * Nome do arquivo de template
	 */
	protected String fileTemplate = "";

	/**
	 * esta sendo feito a compilacao do arquivo?!
	 */
	protected boolean compileFile = false;

	protected static Logger logger = Logger.getLogger(CodeGenerator.class);


	// percentual progress status
	protected CodeGeneratorProgressInterface progress;

	/**
	 * Controla se deve limpar o projeto ou não. por padrão não limpa os arquivos do project.
	 */
	protected boolean cleanPath = false;

	/**
	 * Lista de arquivos gerados na classe
	 */
	protected List<ClassCode> generatedFiles;
	protected WebrunProperties properties = new WebrunProperties();

	protected boolean cancelCompileOperation = false;
	
	protected DBConnection db;
	
    public void setCompileFile(boolean compileFile) {
        this.compileFile = compileFile;
    }

    private void replaceAll(StringBuilder builder, String var, String value) {
		
		int pos = builder.indexOf(var);
		int end;
		end = pos;
		
		while( pos != -1 ) {
			builder.replace(pos, end + var.length(), value );
			pos = builder.indexOf(var);
			end = pos;
		}
	}


	/*
	 * Construtor padrao
	 */
	public CodeGenerator () {
		generatedFiles = new ArrayList<ClassCode>();
	}

	public CodeGenerator(DBConnection db, String packageName, String className) throws WFRException {
		generatedFiles = new ArrayList<ClassCode>();
		this.create(db, packageName, className);
	}

	/**
	 * Atualiza a variavel do arquivo com o valor da coluna de mesmo nome
	 * @param field - nome do campo
	 * @param rs - resultado da consulta
	 */
	public void setRsField(String field, ResultSet rs) throws Exception {
		setField(field, rs.getObject(field));
	}

	public void setProgressBar(CodeGeneratorProgressInterface progress) {
		this.progress = progress;
	}

	/**
	 * Retorna o path do sourceCode
	 * 
	 */
	public String getSourcePath() {
		return src_path;

	}

	/**
	 * Inicia o processo de geração 
	 * @param compile - define se deve ou não compilar os arquivos do SourceCode
	 */

	public void start( boolean compile, boolean generateLeg, boolean generateAllRules) throws Exception {

		setPercentMessage(ExceptionMessage.INFO_PREPARING_GENERATION);
		beforeStart();

		compileFile = compile;
		generateReports = generateLeg;
		this.generateAllRules = generateAllRules;

		if ( cleanPath ) {
			cleanPath(new File(src_path));
			//Só limpa o class path se estiver compilando
			if(compileFile)
				cleanPath(new File(class_path));
		}

		className = this.getAvailableFile(src_path, this.className, a.a(""));

		String templateFile = template_path + fileTemplate;
		String srcCodeFile = src_path + className + "";

		logger.debug("", "", a.a("") + srcCodeFile + a.a("") + fileTemplate);

		this.content = new StringBuilder(Functions.getFileContent(templateFile));

		setLiteralField(a.a(""), packageName);
		setLiteralField(a.a(""), className);

		// gera os arquivos
		this.generate();

		Functions.saveBytesToFile(content.toString().getBytes(Settings.CHARSET), srcCodeFile);

		addFile(srcCodeFile, class_path + className + a.a(""));

		setPercentMessage(ExceptionMessage.INFO_COMPILING_SYSTEM);
		// verifica se devemos compilar
		if ( compileFile && !cancelCompileOperation ) {
			compileFiles();
		}

		afterStart();
		setPercent(90);

	}

	/**
	 * Informa o percentual atual
	 * @param exception
	 * @param args
	 */
	protected void setPercentMessage(ExceptionMessage exception, Object ...args) {
		if ( progress != null )
			progress.setMessage(exception, args);
	}


	/**
	 * Metodo que atualiza as variaveis do arquivo
	 * @param field - nome do campo
	 * @param value - valor encoding para string
	 */
	public void setField(String field, Object value  ) {
		String info = null;
		if ( value == null )
			info = a.a("");
		else if ( value instanceof String ) {
			info = a.a("") + textToString((String) value) + a.a("");
		} else if ( value instanceof Number ) {
			info = value.toString();
		} else {
			info = value.toString();
		}
		replaceAll(content, a.a("") + field + a.a(""), info );
		
	}



	// substitui os caracteres especiais do texto
	private String textToString(String data) {
		StringBuilder result = new StringBuilder();
		char f;
		int size = data.length();
		for ( int i = 0, f_len = size; i < f_len; i++ ) {
			f = data.charAt(i);

			if (f == 0x005C)
				result.append(a.a(""));
			else if (f == 0x0022)
				result.append(a.a(""));
			else if(f == '\n')
				result.append(a.a(""));
			else if(f == '\r')
				result.append(a.a(""));
			else
				result.append(f);
		}
		return result.toString();
	}


	/**
	 * Recupera o nome do arquivo disponivel para criacao, 
	 * depois remove a extensao para recuperar o nome da classe 
	 * @param path - Caminho para verificiacao de nomes
	 * @param nameFile - nome do arquivo
	 * @param extension - extensao do arquivo
	 * @return - nome do arquivo disponivel
	 */
	protected String getAvailableFile(String path, String nameFile, String extension) {
		int index = 1;
		File fileName;
		String available =  nameFile;
		fileName = new File( path + available + (( extension.length() > 0 ) ? a.a("") + extension : "" ) );

		while( index <= 100 && fileName.exists() ) {
			available = nameFile + a.a("") +  index; 
			fileName= new File( path + available + (( extension.length() > 0 ) ? a.a("") + extension : "" ));
			index++;
		}


		return available;
	}

	/**
	 * Imprime ações de regras no sourcecode das aplicações 
	 * @param actionsList - lista de ações
	 */
	public void generateActions( Map<String, List<WFRAction>> actionsList  ) throws Exception {

		StringBuffer builder = new StringBuffer();
		Set<String> rulesKeys = actionsList.keySet();

		if ( rulesKeys.size() > 0 ) {
			builder.append(a.a("")).append( Settings.CHARSET ).append(a.a(""));
			builder.append(a.a(""));

			for ( String key : rulesKeys ) {
				List<WFRAction> actions = actionsList.get(key);

				Iterator<WFRAction> iterator = actions.iterator();
				WFRAction action;

				builder.append( a.a("") + key + a.a(""));
				while ( iterator.hasNext() ) {
					action = iterator.next();
					builder.append( a.a("") + action.getType().getDescription() + a.a(""));

					// Carrega os metadados dos parametros
					action.getParameters().getMetadata().load(template_path + a.a(""));
					builder.append(action.getParameters().generateXML(false));


					builder.append( a.a(""));
				}

				builder.append( a.a(""));			

			}

			builder.append(a.a(""));
			
			Functions.saveBytesToFile(builder, src_path + this.className + a.a(""));
			if ( compileFile )
				Functions.saveBytesToFile(builder, class_path + this.className + a.a(""));
		}
	}

	/**
	 * Metodo que atualiza as variaveis do arquivo
	 * @param field - nome do campo
	 * @param value - valor encoding para string
	 */
	public void setLiteralField(String field, Object value  ) {
		if ( value != null )
			setField(field, new StringBuilder(value.toString()));
		else
			setField(field, null);
	}

	/**
	 * Metodo que gera o arquivo
	 */
	public abstract void generate() throws Exception;

	/**
	 * Retorna o nome da classe
	 */
	public String getClassName() {
		return this.className;
	}

	/**
	 * Retorna o nome do objeto sem caps
	 * @return nomeObjeto[0]= Minusculo + Maiusculo
	 */
	public String getObjectName() {
		return this.className.substring(0, 1).toLowerCase() + this.className.substring(1);
	}

	/**
	 * Retorna o caminho das classes
	 */
	public String getClassPath() {
		return class_path;
	}

	/**
	 * Retorna o nome do package
	 * @return Retorna o nome do package utilizado no projeto
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * Retorna o nome completo da classe, com o package
	 */
	public String getFullClassName() {
		return packageName + a.a("") + className;
	}


	/**
	 * Retorna o raiz do path
	 */
	public String getDestination() {
		return destination;
	}

	/**
	 * Retorna o template path
	 */
	public String getTemplatePath() {
		return template_path;
	}

	/**
	 * Gera o codigo que associa as ações das regras
	 * @param listActions - ações por regra
	 * @param ident2 - ident adicional
	 * @param ident - ident da string
	 * @param firstRule - indica se deve gerar as associacoes iniciais
	 */
	protected StringBuffer generateActions(Map<String, List<WFRAction>> listActions,  String ident2, String ident, boolean firstRule) throws Exception {


		StringBuffer result = new StringBuffer();
		Set<String> keys = listActions.keySet();
		Iterator<String> iterator = keys.iterator();
		String key, id;
		WFRAction action;
		int actions_counter = 0;

		if ( firstRule ) {
			result.append(ident + a.a(""));
			result.append(ident + a.a("") + ident2 + a.a(""));

		}

		//Itera nas regras
		while ( iterator.hasNext() ) {
			key	= iterator.next();
			String keyVar = a.a("") + createName(key);
			result.append( ident + a.a("") + key + a.a(""));
			result.append( ident + a.a("") + keyVar + a.a(""));

			//Itera nas ações
			Iterator<WFRAction> actions  = listActions.get(key).iterator();
			while( actions.hasNext() ) {
				action = actions.next();
				actions_counter++;

				//Gerar as ações
				result.append( ident + a.a("") );
				id = a.a("") + actions_counter;
				result.append(generateWebrunProperties(action.getParameters(), id, ident, true));
				result.append( ident + a.a("") + action.getType().getDescription() + a.a("") + key + a.a("") );
				result.append( ident + keyVar + a.a("") );
				result.append( a.a("") );

				//Instanciar o tipo do filho
				result.append( a.a("") + action.getType().getDescription() + a.a("") );

				//Colocar o momento
				result.append( a.a("") + action.getMoment() + a.a("") );

				result.append( id + a.a("") );
				result.append( a.a("") );

			}

			result.append( ident + ident2 + a.a("") + key + a.a("") + keyVar + a.a("") );
		}


		return result;

	}

	/**
	 * Metodo resposavel por compilar arquivos do SourceCode gerado
	 * @throws Exception
	 */
	protected void compileFiles() throws Exception {
		String [] files = new String[generatedFiles.size()];
		int index = -1;
		for ( ClassCode file : generatedFiles ) {
			files[++index] = file.javaFile; 
		}
		Functions.compileFile(files,  className, null ,  destination);
	}

	/**
	 * Seta Para os objetos herdados
	 * @param percent
	 */
	protected void setPercent( int percent ) {
		if ( progress != null )
			progress.setPercent(percent);
	}

	/**
	 * Metodo para redfinir antes de iniciar a geracao de codigo
	 */
	protected void beforeStart()  {

	}

	/**
	 * Metodo para redefinir ao final do processo de criacao dos arquivos java
	 */
	protected void afterStart()  {

	}

	/**
	 * Cria o construtor padrao para as classes herdadas
	 * @param db - conexao com banco de dados para ser utilizada para recuperar estrutura do database
	 * @param packageName - nome do pacote que recuperara o srouteCode
	 * @param className - nome da classe que sera gerada
	 */
	protected void create(DBConnection db, String packageName, String className) throws WFRException {
		this.db = db;
		this.packageName = packageName;
		this.className = className;
		this.src_path = WFRConfig.dir() + File.separatorChar + a.a("") + File.separatorChar + this.packageName.replace('.', File.separatorChar) + File.separatorChar;
		this.destination = WFRConfig.dir() + File.separatorChar + a.a("") + File.separatorChar;
		this.class_path = this.destination +  this.packageName.replace('.', File.separatorChar) + File.separatorChar;

		// caminho que contem os templates do sistema
		this.template_path = WFRConfig.dir() + File.separatorChar + a.a("") + File.separatorChar;
		
		try {
			properties.load(this.template_path  + a.a(""));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected abstract void finalize() throws Exception;

	/**
	 * 
	 * @param property - propriedades
	 * @param var - nome da property
	 * @param ident - ident da string
	 * @param create - deve ou não criar a variável. propriedades que são filhos não devem criar a variavel variavel, apenas o avô ou ancestral posterior. webrun properties root
	 */
	protected StringBuffer generateWebrunProperties( WebrunProperties property, String var, String ident, boolean create ) throws Exception {
		StringBuffer result = new StringBuffer();
		Set<String> keys = property.keySey();
		String key, value;
		if ( create )
			result.append( ident + a.a("") + var + a.a("") );
		
		//Preciso carregar os metadados do documento
		WebrunProperties metadados = property.getMetadata();
		try {
			metadados.load(template_path  + a.a(""));
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		for ( Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {

			key = iterator.next();

			if ( metadados.containsKey(key) ) {
				result.append( ident + a.a("") + key + a.a("") + metadados.getString(key) + a.a("") );
			}			
			
			value = getValue(property.get(key));

			//Para adicioanr na propriedade
			if ( isSignatured(value) ) {
				value = Functions.xorDecrypt(Base64Decoder.decode(value.substring(3)));
			}
			
				
			result.append( ident + var + a.a("") + key + a.a("") + value + a.a("") );
		}

		return result;
	}

	/**
	 * Recupera o valor da variavel concatenado
	 * @param value
	 * @return
	 */
	private String getValue(Object value) {
		if ( value == null ) {
			return a.a("");
		} else if ( value instanceof String ) {
			return  a.a("") + textToString(value.toString()) + a.a("");
		} else if (value instanceof Number ) {
			return value.toString();
		}

		return a.a("") + textToString(value.toString()) + a.a("");
	}

	/**
	 * Cria um nome de variavel reduzido a partir do nome informado
	 * @param map
	 * @return nome reduzido
	 */
	protected  String createName( String map ) {
		return RulesFunctions.reduceVariable(map, false);
	}


	protected void cleanPath(File path) {
		File[] f = null;
		if ((f = path.listFiles()) != null) {
			int length = f.length;
			for (int i = 0; i < length; i++) {
				try {
					File fl = f[i];
					if (fl.isDirectory())
						cleanPath(fl);
					else
						fl.delete();
				} catch (Exception e) {


				}
			}
		}
		path.delete();

	}

	/**
	 * Interface
	 * @param element -Elemento que deve ser gerado o XML
	 * @param var valriavel a ser iincializada
	 * @param ident - Variavel de ident
	 * @param create indica se deve ou não criar a variavel. quando é propriedade filho no valor nao deve esta atrelado a um objeto
	 * @return String XML
	 */
	protected StringBuffer generateWebrunXMLProperties( WebrunProperties element, String var, String ident, boolean create) {
		StringBuffer result = new StringBuffer();

		if ( create )
			result.append( ident + a.a("") + var + a.a("") );
		result.append(  ident + var + a.a("") + this.className + a.a("") );
		return result;
	}


	public void addFile(String javaFileSrc, String classFileTarget) {
		generatedFiles.add( new ClassCode( javaFileSrc, classFileTarget));
	}

	public void addFiles(List<ClassCode> generatedFiles) {
		this.generatedFiles.addAll(generatedFiles);
	}



	private boolean isSignatured( String value ) {
		return value.length() >= 3 && value.substring(0, 3).equals( a.a("") );

	}
	
	protected class ClassCode {
		public final String classFile;
		public final String javaFile;

		public ClassCode(String javaFile, String classFile) {
			this.javaFile = javaFile;
			this.classFile = classFile;
		}
	}
}
