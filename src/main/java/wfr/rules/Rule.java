/*
 * Holds one rule as the rule compiler sees it. WFRRuleCompiler.load reads its XML root,
 * getFunction stores the generated Java source in function, and the debug and profile flags decide
 * which hooks that source calls. The other fields are plain values set by whoever reads the rule.
 */
package wfr.rules;

import org.jdom.Element;

/**
 * A rule as read from the repository or the system XML: names, hash, its XML and the code generated from it.
 */
public class Rule {
	/**
	 * Boxed so it stays null until setCodigo is called; the setter takes a primitive.
	 */
	private Long codigo;
	private String nome;
	/**
	 * The compiler's checkError logs this name together with a reference it could not resolve.
	 */
	private String nomeOriginal;
	private String descricao;
	private String hash;
	private String path;
	/**
	 * Its PARAM and VAR children give the rule's inputs and variables, and its flow-node children
	 * the steps.
	 */
	private Element root;
	/**
	 * The Java source of the rule's class, written by WFRRuleCompiler.getFunction.
	 */
	private String function;
	/**
	 * When set, each compiled step first calls debug with its node ID.
	 */
	private boolean debugMode;
	/**
	 * When set, the compiled code declares a profiler local and calls its marks around each node.
	 */
	private boolean profileMode;
	private boolean compressedError;

	public Long getCodigo() {
		return codigo;
	}

	public void setCodigo(long codigo) {
		this.codigo = Long.valueOf(codigo);
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getNomeOriginal() {
		return nomeOriginal;
	}

	public void setNomeOriginal(String nomeOriginal) {
		this.nomeOriginal = nomeOriginal;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Element getRoot() {
		return root;
	}

	public void setRoot(Element root) {
		this.root = root;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isProfileMode() {
		return profileMode;
	}

	public void setProfileMode(boolean profileMode) {
		this.profileMode = profileMode;
	}

	public boolean isCompressedError() {
		return compressedError;
	}

	public void setCompressedError(boolean compressedError) {
		this.compressedError = compressedError;
	}
}
