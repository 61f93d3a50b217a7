package wfr.com;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;

public class WFRXMLSystem extends WFRSystem {

	private static final long serialVersionUID = 5232477742527221518L;

	@Override
	public List<WFRAction> getActions(String object) {
		return null;
	}

	protected WFRComponent createSystemComponent() throws Exception {
		return null;
	}

	@Override
	protected void createSystemProperties() throws Exception {
	}

	@Override
	protected WFRForm loadForm(DBConnection db, String code)
			throws Exception {
		return null;
	}

	@Override
	public void reloadForm(String formCode, DBConnection db)
			throws Exception {
	}
	
	/**
	 * Atualiza a Base64 da subconexão
	 * @param conID - ID da subconexão
	 * @param description - descrição da subconexão
	 * @param classData - dados da classe da subconexão
	 * @param local - a subconexão é local
	 * @throws Exception
	 */
	@Override
     public void updateSubconection(Integer conID, String description, WFREFile classData, Boolean local) throws Exception {
    	if( !local ){
			String path = Functions.classFolder(getClass()) + File.separator + this.getClass().getSimpleName() + a.a("");

			// Cria o DOM
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(path);
	    	String str = a.a("") + conID + a.a("");
			XPath xPath = XPath.newInstance(a.a("") + str + a.a(""));
			Element element = null;
			if ((element = (Element)xPath.selectSingleNode(doc)) != null) {
				element.setText(classData.getBase64WFRE());
			} else {
				throw new WFRException(ExceptionMessage.ERROR_SUBCONNECTION_NOT_FOUND);
			}
			Functions.documentToXMLFile(doc, path);
    	}
	}

	@Override
	public WFRForm getForm() {
		return null;
	}
	
	@Override
	public Map<String, List<WFRAction>> getAllActions() {
		return null;
	}

	protected void createSystemParameters() throws Exception {
	}
	
	public WFRXMLSystem(WFREFile wfre) throws Exception {
		super(wfre);
	}

	/**
	 * Retorna o valor de uma propriedade da propriedade representada pela <code>String</code>
	 * @param property - Atributo do componente default a ser pego
	 * @return String com o valor da propriedade
	 */
	public String getProperty(ComponentProperty property) {
		return null;
	}

	@Override
	protected List<WebrunProperties> createSystemDataDictionary() throws Exception {
		return new ArrayList<WebrunProperties>();
	}

	@Override
	protected List<WebrunProperties> createSystemDataTypes() throws Exception {
		return new ArrayList<WebrunProperties>();
	}

	@Override
	protected List<WFRMenu> createSystemMenus(DBConnection db)
		throws Exception {
		return new ArrayList<WFRMenu>();
	}

	@Override
	protected List<WFRForm> createFormList() throws Exception {
		return new ArrayList<WFRForm>();
	}

	@Override
	public WFRReport getReport(String reportCode, DBConnection db)
			throws Exception {
		return null;
	}

	@Override
	public void reloadReport(String reportCode) throws Exception {
	}

}
