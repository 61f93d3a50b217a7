package wfr.com;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;
import wfr.util.Logger;

/**
 * Class used to have all the properties about the form and its components
 * @see WFRForm
 */
public class WFRXMLForm extends WFRForm {
    /**
     * Attribute used to log actions in system
     */
    private static Logger logger = Logger.getLogger(WFRXMLForm.class);
    /**
     * Atributo usado para definir se o formulário gerado faz parte da área
     * autoadesiva ou não
     */
    private boolean isAutodeployForm = false;
    /** 
     * This is a serial version UID.
     */
    private static final long serialVersionUID = 8576098794966250779L;
	private Element element;
    
    /**
     * Method used to create all components in the form.
     * @return List of components created
     * @throws Exception - Throws a generic exception
     * @see wfr.com.WFRForm#createComponentsList()
     */
    @SuppressWarnings("unchecked")
	protected List<WFRComponent> createComponentsList() throws Exception {
    	ArrayList<WFRComponent> components = new ArrayList<WFRComponent>();
		ArrayList<Element> list;
		list = new ArrayList<Element>(element.getChildren(a.a("")));
        list.trimToSize();
		for(int i=0, size = list.size(); i < size; i++){
			Element componentElement = list.get(i);
			WFRComponent component;
			component = new WFRXMLComponent(this, componentElement);
			components.add(component);
		}
        components.trimToSize();
		return components;
    }

	/**
     * Reads the form properties and returns into a FormProperties class.
     * @return FormProperties of a form read
     * @throws Exception - Throws a generic exception
     * @see WebrunProperties
     * @see WFRForm#createFormProperties() 
     */
    protected WebrunProperties createFormProperties() throws Exception {
    	WebrunProperties formProperties = new WebrunProperties();
    	formProperties.put(a.a(""), sys.getGuidCode(element.getAttribute(a.a("")).getValue()));
    	formProperties.put(a.a(""), element.getAttribute(a.a("")).getValue());
    	formProperties.put(a.a(""), getString(element, a.a("")));
    	formProperties.put(a.a(""), getInt(element, a.a("")));
		formProperties.put(a.a(""), getInt(element, a.a("")));
		formProperties.put(a.a(""), getInt(element, a.a("")));
		formProperties.put(a.a(""), getInt(element, a.a("")));
		formProperties.put(a.a(""), getInt(element, a.a("")));
		formProperties.put(a.a(""), getInt(element, a.a("")));
		formProperties.put(a.a(""), getInt(element, a.a("")));
		formProperties.put(a.a(""), getInt(element, a.a("")));
		formProperties.put(a.a(""), getInt(element, a.a("")));
		formProperties.put(a.a(""), getInt(element, a.a("")));
		formProperties.put(a.a(""), getInt(element, a.a("")));
		formProperties.put(a.a(""), getInt(element, a.a("")));
		formProperties.put(a.a(""), getInt(element, a.a("")));
		String texto;
		if((texto = getString(element, a.a("")))!=null && (texto.trim().length()>0)){
			formProperties.put(a.a(""), getInt(element, a.a("")));
		}
		if((texto = getString(element, a.a("")))!=null && (texto.trim().length()>0)){
			formProperties.put(a.a(""), getInt(element, a.a("")));
		}
		if((texto = getString(element, a.a("")))!=null && (texto.trim().length()>0)){
			formProperties.put(a.a(""), getInt(element, a.a("")));
		}
		formProperties.put(a.a(""), getInt(element, a.a("")));
		formProperties.put(a.a(""), getInt(element, a.a("")));
		formProperties.put(a.a(""), getInt(element, a.a("")));
		formProperties.put(a.a(""), getInt(element, a.a("")));
    	formProperties.put(a.a(""), getString(element, a.a("")));
    	formProperties.put(a.a(""), getString(element, a.a("")));
    	formProperties.put(a.a(""), getString(element, a.a("")));
    	formProperties.put(a.a(""), getString(element, a.a("")));
    	formProperties.put(a.a(""), getString(element, a.a("")));
    	formProperties.put(a.a(""), getString(element, a.a("")));
    	formProperties.put(a.a(""), getString(element, a.a("")));
    	formProperties.put(a.a(""), getString(element, a.a("")));


    	formProperties.put(a.a(""), isAutodeployForm);
		return formProperties;
	}

	/**
	 * Retorna um int do atributo de um elemento xml 
	 * podendo ser usado com o nome do atributo máscarado ou não
	 * Obs. Retorna ZERO caso não tenha o atributo, caracteres máscarados com '_' serão convertidos em números 
	 * @param element - Elemento no qual será buscado o atributo
	 * @param attribute - nome do atributo a ser buscado
	 * @return int - valor do atributo encontrado ou zero caso não seja um int ou esteja vazio
	 */
	private int getInt(Element element, String attribute) {
		String str;
		int result = 0;
		if ((str = getString(element, attribute)) != null && str.trim().length() > 0 && Functions.isNumeric(str)) {
			result = Integer.parseInt(str);
		} else {
			//Trata o a conversão de guid
			result = sys.getGuidCode(str);
		}
		return result;
	}

	/**
	 * Atualiza a flag de log no elemento do formulário
	 * @param log - indica se o log está ativo
	 * @param db - Connection do banco de dados
	 * @throws Exception - Exceção genérica
	 */
	protected void updateLog(boolean log, DBConnection db) throws Exception {
		Element e = (Element) XPath.newInstance(a.a("")).selectSingleNode(element);
		if (e != null) {
			e.setText(log ? "" : "");
		}
	}
	
	/**
	 *  Cria uma instância de WFRForm lendo as propriedades do formulário
	 *  a partir de um Element xml
	 * @param sys - WFRSystem
	 * @param db - Connection do banco de dados
	 * @param element - Element contendo as propriedades do formulário
	 * @throws Exception caso não consiga ler o element passado
	 */
	public WFRXMLForm(WFRSystem sys, DBConnection db, Element element, boolean isAutodeployForm) throws Exception {
		this.db = db;
		this.sys = sys;
		this.element = element;
		this.isAutodeployForm = isAutodeployForm;
		resources = sys.getResources();
		formProperties = createFormProperties();
		create(formProperties);
	}
	
	@SuppressWarnings("unchecked")
	protected void createComponents(Element raiz) throws Exception{
		WFRComponent component;
		tabs = new HashMap<>();
		List<Element> children = raiz.getChildren(a.a(""));
		for(int i = 0, size = children.size(); i < size; i++){
			Element e = children.get(i);
			component = new WFRXMLComponent(this, e);
			boolean cria = true;
			if (component.getProperty(ComponentProperty.CONDICAO_CRIACAO).length() > 0) {
				try {
					ResultSet rs = null;
					try {
						rs = db.getResultSet(component.getProperty(ComponentProperty.CONDICAO_CRIACAO), 1);
						cria = rs.next();
					} finally {
						DBConnection.close(rs);
					}
				} catch (Exception e1) {
					cria = false;
				}
			}
			if (cria) {
				ownComponents.add(component);
				addComponent(component, component.getProperty(ComponentProperty.ABA));
			}
		}
	}

	/**
	 *  Cria uma instância de WFRForm lendo as propriedades do formulário
	 *  a partir de um File XML
	 * @param sys - WFRSystem
	 * @param db - Connection do banco de dados
	 * @param xmlFile - File XML contendo as propriedades do formulário
	 * @throws Exception caso não consiga ler o element passado
	 */
	public WFRXMLForm(WFRSystem sys, DBConnection db, String xmlFile) throws Exception {
		this.db = db;
		this.sys = sys;
		resources = sys.getResources();
		isAutodeployForm = false;
		Document doc = null;
		SAXBuilder builder;
		try {
			builder = new SAXBuilder();
			doc = builder.build(new File(xmlFile));
			Element raiz = doc.getRootElement();
			element = raiz.getChild(a.a(""));
			create(createFormProperties());
		} catch (Exception e) {
			logger.error("", sys.getCode(), e);
			throw e;
		}
		
	}
	
	/**
	 * Lê um atributo de um element 
	 * @param element - Element no qual se tem o atributo
	 * @param attribute nome do atributo a ser lido
	 * @return String
	 */
	private String getString(Element element, String attribute) {
		String str = null;
		Element el;
		try {
			XPath xPath = XPath.newInstance(a.a("") + attribute + a.a(""));
			el = (Element) xPath.selectSingleNode(element);
			if (el != null) {
				str = el.getValue();
			}
		} catch (Exception e) {
			str = null;
		}
		return str;
	}
	
	/**
	 *  Cria uma instância de WFRForm lendo as propriedades do formulário
	 *  a partir de um Element xml
	 * @param sys - WFRSystem
	 * @param db - Connection do banco de dados
	 * @param element - Element contendo as propriedades do formulário
	 * @throws Exception caso não consiga ler o element passado
	 */
	public WFRXMLForm(WFRSystem sys, DBConnection db, Element element) throws Exception {
		this.db = db;
		this.sys = sys;
		this.element = element;
		isAutodeployForm = false;
		resources = sys.getResources();
		formProperties = createFormProperties();
		create(formProperties);
	}
    
}
