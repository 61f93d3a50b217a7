package wfr.com;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;

public class FormRuleDependence {
	private DBConnection connection;
	private final static Pattern patternSQL = Pattern.compile(a.a(""), Pattern.CASE_INSENSITIVE);

	private static Logger logger = Logger.getLogger(FormRuleDependence.class);
	private List<WFRForm> forms;

	private List<String> rules = new ArrayList<String>();
	private WFRSystem system;

	/**
	 * Collects the rules referenced by a form and by its components.
	 * @param form
	 * @throws Exception 
	 */
	private void extractRulesFromForm(WFRForm form) throws Exception {
		String sql = null;
		List<WFRComponent> components;
		
		//SQL do formulário (qry_lookup)
		sql = form.getSQL();
		getDependencesFromSQL(sql);
		
		//valores default dos campos do formulário
		Map<String, String> defaultValuesMap = form.getDefaultValues();
		Iterator<String> it = defaultValuesMap.values().iterator();
		while (it.hasNext()) {
			String value = it.next();
			getRulesNameFromDefaultValue(value);
		}
		
		//Pega todos os componentes, com paginações, grids, cards...
		components = form.getAllComponents();
		generateRuleDependenceList(form);
		
		// carrega o que pode gerar dependência de regras
		Iterator<WFRComponent> iterator = components.iterator();
		while (iterator.hasNext()) {
			WFRComponent component = iterator.next();

			sql = component.getProperty(ComponentProperty.SQL);
			getDependencesFromSQL(sql);
			
			// regras de pintura condicional
			String colorCondition = component.getProperty(ComponentProperty.COR_CONDICIONAL);
			getDependencesFromCondicionalColor(colorCondition);
			
			generateRuleDependenceList(component);
		}
	}

	/**
	 * Add a form in the internal list. The 'forms' list will be used to avoid infinite loops
	 * @param name Name of the form
	 * @throws Exception If failed to read the form from the DB
	 */
	private void addForm(String name) throws Exception {
		if (name == null || name.length() <= 0)
			return;
		try {
			WFRForm form = system.getForm( name, connection );
			addForm(form);
		} catch( Exception e ) {
			logger.error(e);
		}
	}

	private void addRule(String ruleName) throws Exception {
		// É importante verificar, porque as regras podem 'chamar' regras
		// que já foram pegas, gerando repetição de código, ou looping eterno
		if( rules.contains(ruleName) )
			return;

		try {
			Element element;
			if ((element = getRuleRootElement(ruleName))!=null) {
				rules.add(ruleName);
				processRule(element);
			}			

		} catch (Exception e) {
			logger.error("SYSTEM" , system.getCode() , a.a("")+ruleName+a.a(""), e);
		}
	}

	/**
	 * Recursively processes the elements of a rule, registering the rules and forms it references
	 */
	private void processRule(Element element) throws Exception{

		Iterator<Element> it = element.getChildren().iterator();
		while (it.hasNext()) {
			Element childElement = it.next();
			// First way to register another rule name
			if ("CALLRULE".equalsIgnoreCase(childElement.getName())) {
				String nomeRegra = childElement.getAttributeValue("NAME");
				addRule(nomeRegra);

				// Second way to register another rule name
			} else if ("FUNCTION".equalsIgnoreCase(childElement.getName())
					&& a.a("").equalsIgnoreCase(childElement
							.getAttributeValue("REALNAME"))) {
				Element paramsElement = childElement.getChild("PARAMS");
				List<?> rulesName = paramsElement.getChildren();
				if (rulesName != null && rulesName.size() > 1) {
					Element ruleName = (Element) rulesName.get(1);
					if (ruleName != null && "CONSTANT".equalsIgnoreCase(ruleName.getName())) {
						String rule = ruleName.getTextTrim();
						if (rule != null && rule.length() > 0) {
							addRule( rule );
						}
					}
				}

				// Third way to register another rule name
			} else if ("CONSTANT".equalsIgnoreCase(childElement.getName())
					&& "".equalsIgnoreCase(childElement.getAttributeValue("TYPE"))
					&& childElement.getValue() != null) {
				addRule(childElement.getValue());

				// Forth way to register another rule name
			} else if ("CONSTANT".equalsIgnoreCase(childElement.getName())
					&& a.a("").equalsIgnoreCase(childElement.getAttributeValue("TYPE"))
					&& childElement.getValue() != null) {
				addForm(childElement.getValue());
			}

			processRule(childElement);
		}
	}

	private void getRulesNameFromDefaultValue(String value) throws Exception {
		if (value != null && value.trim().length() > 0) {
			value = value.trim();
			String rulesName = null;
			String sql = null;
			if (value.toUpperCase().startsWith(a.a(""))) {
				rulesName = value.substring(14, value.length() - 2);
				addRule(rulesName);
			}
			if (value.toUpperCase().startsWith(a.a(""))) {
				sql = value.substring(value.indexOf(a.a("")) + 1, value.length() - 2);
				getDependencesFromSQL(sql);
			}
		}
	}

	private void addForm(WFRForm form) throws Exception {
		if (form==null)
			return;
		
		// para não cair em loop sem fim, e para não processar nada novamente
		if (Functions.listFindObject(forms, form, a.a(""))
				|| Functions.listFindObject(forms, form, true, true, true, new String[] {a.a("")}))
			return;
		
		forms.add(form);
		
		extractRulesFromForm(form);
		expandDependentForms(form);
	}

	@SuppressWarnings("rawtypes")
	private List<String> getRulesNameFromSQL(String sql) {
		Matcher matcher = patternSQL.matcher(sql);
		ArrayList<String> rulesName = new ArrayList<String>();
		String rulesName2;
		while (matcher.find()) {
			rulesName2 = matcher.group(2);
			rulesName.add(rulesName2);
		}
		rulesName.trimToSize();
		return rulesName;
	}

	/**
	 * This method verifies if some component (cards, grids, paginations) has another forms references,
	 * and expands the form dependency if needed.
	 */
	@SuppressWarnings("unchecked")
	private void expandDependentForms(WFRForm form) throws Exception {
		if (form == null)
			return;

		List<WFRComponent> components = form.getAllComponents();
		Iterator<WFRComponent> it = components.iterator();

		while (it.hasNext()) {
			WFRComponent component = it.next();

			if (component.hasFormReference()) {
				addForm(component.getProperty(ComponentProperty.CODIGO_FORM));
				addForm(component.getProperty(ComponentProperty.FORMULARIO_DO_SERIAL));
			}
		}
	}

	public List<String> extract(WFRForm form) throws Exception {
		addForm(form);

		List<String> copy = new ArrayList<String>(rules);
		rules.clear();
		forms.clear();

		return copy;
	}

	public FormRuleDependence(WFRSystem sys, DBConnection connection) {
		this.forms = new ArrayList<WFRForm>();
		this.system = sys;
		this.connection = connection;
	}
	
	private Element getRuleRootElement(String ruleName) throws Exception {		
		String xml = null;
		ResultSet rs = null;
		try {
			if (!(rs = connection.getResultSetParameterized(a.a(""), ruleName)).next()) {
				return null;
			}
	
			switch (rs.getMetaData().getColumnType(1)) {
			case Types.BLOB:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BINARY:
				byte[] bytes = rs.getBytes(1);
				if (Functions.isGZipCompressed(bytes)) {
					xml = Functions.uncompressing(bytes);
				} else {
					xml = new String(rs.getBytes(1), Settings.CHARSET);
				}
	
				break;
			default:
				xml = rs.getString(1);
				break;
			}	

			if (xml != null && xml.trim().length() > 0) {
				return Functions.parseXMLString(xml.trim(), null, false ).getRootElement();
			}
			
		} finally {
			DBConnection.close(rs);
		}
		
		return null;
	}
	
	/**
	 * Generate the dependence list of rules for a component.
	 * @param component The WFRComponent or WFRForm
	 * @throws Exception If some problem is found at rules processing
	 */
	private void generateRuleDependenceList(ComponentInterface component) throws Exception {
		
		WFRAction action;
		String ruleName;

		//Retorna todos os eventos que o componente possui
		//Exemplo de chave "onRun"
		Map<String, List<WFRAction>> map = component.getAllActions();
		Iterator<String> keyIterator = map.keySet().iterator();
		
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			
			//retorna todas as ações referente ao evento
			List<WFRAction> actionList = component.getActions(key);
			Iterator<WFRAction> actionIterator = actionList.iterator();
			
			while (actionIterator.hasNext()) {
				action = actionIterator.next();
				if ( action.getType() == ActionType.EXECUTE_RULE ) {
					ruleName = action.getParam(a.a(""));
					addRule(ruleName);
				}
			}		
		}
	}
	
	/**
	 * <p>Takes the 'condicionalcolor' property value of a component
	 * and verifies if there is any rule called on any row. If so, adds
	 * the rule found on the rules dependencies list.</p>
	 * 
	 * @param colorCondition A string containing all color conditions
	 * @throws Exception If any error occurs
	 */
	private void getDependencesFromCondicionalColor(String colorCondition)
			throws Exception {
		if (colorCondition != null && colorCondition.trim().length() > 0) {
			String[] s = colorCondition.split("\n");
			int len = s.length;
			String rule = null;
			String cut = null;
			
			for (int i = 0; i < len; i++) {
				rule = s[i];
				if (rule.startsWith(a.a(""))) {
					cut = rule.substring(13, rule.indexOf(a.a("")));
					addRule(cut);
				}
			}
		}
	}
	
	/** Get all rule dependencies from the SQL query */
	private void getDependencesFromSQL(String sql) throws Exception {
		if (sql != null && sql.trim().length()>0) {
			List<String> rulesName2 = getRulesNameFromSQL(sql);
			Iterator<String> iterator = rulesName2.iterator();
			String ruleName = null;
			while (iterator.hasNext()) {
				ruleName = iterator.next();
				addRule(ruleName);
			}
		}
	}
}
