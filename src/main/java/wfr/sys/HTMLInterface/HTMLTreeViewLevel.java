package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.util.Functions;

/**
 * Classe que representa um nível da TreeView. Os parâmetros dos componentes são criados
 * baseados na seguinte sintaxe:
 * <pre>
 * SQL = string contendo SQL de carga dos dados
 * CAMPO_CHAVE = nome da coluna da query que contém a chave de identificação do nó...
 * CAMPO_LISTA = nome da coluna da query que será exibida no nó da árvore.
 * PARAMETROS = parâmetros do componente
 * RECURSIVO = indica se o nó possui relacionamento com o próprio registro.
 * CAMPO_PAI = nome da coluna da query relativa ao ID do nó-pai.
 * </pre>
 * 
 * @see HTMLTreeview
 *
 */
public class HTMLTreeViewLevel extends HTMLElement {

	private static final long serialVersionUID = 1L;
	
	private String SQL;
	private String key;
	private String description;
	private String selfRelationship;
	private boolean recursive;
	private HTMLTreeview tree;
	private String parameter;
	
	/**
	 * Método construtor da classe
	 * @param wfr
	 * @param ds
	 * @param sys
	 * @param c
	 * @param rs
	 * @param out
	 * @throws Exception
	 */
	public HTMLTreeViewLevel(
			HTMLInterface wfr, WFRData ds, WFRSystem sys,WFRComponent c, ResultSet rs, PrintWriter out) throws Exception {
		super(wfr, ds, sys, c, rs, out);
		
		SQL			= c.getProperty(ComponentProperty.SQL);
		key			= c.getProperty(ComponentProperty.CAMPO_CHAVE);
		description	= c.getProperty(ComponentProperty.CAMPO_LISTA);
		parameter	= c.getProperty(ComponentProperty.PARAMETROS);
		
		recursive			= c.getPropertyAsBool(ComponentProperty.RECURSIVO);
		selfRelationship	= c.getProperty(ComponentProperty.CAMPO_PAI);
	}

	/**
	 * Método que informa a SQL do componente
	 * @param SQL
	 */
	public void setSQL(String SQL) {
		this.SQL = SQL;
	}
	
	/**
	 * Verifica se o nó é recursivo (possui um relacionamento direto com o próprio
	 * registro, normalmente chamado de Parent)
	 * @return
	 */
	public boolean isRecursive() {
		return recursive;
	}
	
	/**
	 * Gera o nível da árvore a partir da lista de componentes.
	 * @param list
	 * @throws Exception
	 */		
	public void designLevel(ArrayList list) throws Exception {
		//gera o primeiro nó
		out.println(a.a("")+   tree.com.getCode()+
				a.a(""));			
		out.println(a.a(""));
		out.println(a.a(""));
						
		//retorna o conjunto de dados filtrado pelos parâmetros
		ResultSet result = tree.getResultsetFilteredByResultSet(com, null);
		
		//identifica todos as informações para os nós da árvore
		String key = com.getProperty(ComponentProperty.CAMPO_CHAVE);
		String description = com.getProperty(ComponentProperty.CAMPO_LISTA);
		
		insertNodes(com, result, key, description, 0, 0, -1, list);
	}
	
	/**
	 * Retorna os parâmetros do componente.
	 * @return
	 */	
	public String getParameter() {
		return parameter;
	}
	
	/**
	 * Informa o treview que contém o nó
	 * @param tree
	 */
	public void setTree(HTMLTreeview tree) {
		this.tree = tree;
	}
	
	public String getSQL() {
		return SQL;
	}
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public void setSelfRelationship(String selfRelationship) {
		this.selfRelationship = selfRelationship;
	}

	/**
	 * Método que gera os nós da árvore
	 * @param component
	 * @param result
	 * @param keyField
	 * @param descriptionField
	 * @param currentIndex
	 * @param indiceMenu
	 * @param parentIndex
	 * @param componentList
	 * @throws SQLException, Exception
	 * @throws Exception
	 */
	public int insertNodes(WFRComponent component, ResultSet result, String keyField,
			String descriptionField, int currentIndex, int indiceMenu,
			int parentIndex, ArrayList componentList) throws SQLException, Exception  {
		if (result.next()) {
			
			if (parentIndex == -1) {
				out.println(a.a("")
						+indiceMenu+a.a("")
						+Functions.stringToJs(result.getString(descriptionField))+a.a("")
				);
			} else {
				out.println(a.a("")
						+indiceMenu+a.a("")
						+parentIndex+a.a("")
						+Functions.stringToJs(result.getString(descriptionField))+a.a("")
				);
			}
			
			String description = result.getString(descriptionField);
			String identification = result.getString(keyField);
						
			out.println(a.a("")+Functions.stringToJs(identification)+a.a(""));
			out.println(a.a("")+Functions.stringToJs(description)+a.a(""));
			out.println(a.a("")+indiceMenu+a.a(""));
			out.println(a.a("")+indiceMenu+a.a(""));
			out.println(a.a("")+indiceMenu+a.a(""));
			out.println(a.a("")+indiceMenu+a.a(""));
			out.println(a.a("")+indiceMenu+a.a(""));
			out.println(a.a("")+indiceMenu+a.a(""));
			out.println(a.a("")+indiceMenu+a.a(""));
			
			currentIndex++;
			
			if (currentIndex < componentList.size()) {
				WFRComponent newComponent = (WFRComponent)componentList.get(currentIndex);
				ResultSet subResult = tree.getResultsetFilteredByResultSet(newComponent, result);
			
				indiceMenu = insertNodes(newComponent, subResult, keyField,
						descriptionField, currentIndex, indiceMenu+1, indiceMenu, componentList);
			} 
			
			currentIndex--;
			indiceMenu = insertNodes(component, result, keyField,
					descriptionField, currentIndex, indiceMenu+1, parentIndex, componentList);
		}
		return indiceMenu;
	}
	
	@Override
	public String getDescription() {
		return description;
	}
	
	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	public String getSelfRelationship() {
		return selfRelationship;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public HTMLTreeview getTree() {
		return tree;
	}
}
