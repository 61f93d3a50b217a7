package wfr.com;

import java.util.List;

import org.jdom.Element;

import unnamed.a;

/**
 * A form component read from its XML element (a deployed or exported form, see WFRXMLForm):
 * the element's children define it, its property list fills its properties and its event
 * elements (TYPE attribute, ACTION children, as in WFRAction.loadActionsFromXML) its actions.
 */
public class WFRXMLComponent extends WFRComponent {

	private static final long serialVersionUID = 3418897712937520766L;

	@SuppressWarnings("unchecked")
	public WFRXMLComponent(WFRForm form, Element element) throws Exception {
		super(form);
		WebrunProperties source = new WebrunProperties();
		for (Element child : (List<Element>) element.getChildren()) {
			source.put(child.getName(), child.getTextTrim());
		}
		define(source);
		properties.load(element);
		for (Element event : (List<Element>) element.getChildren(a.a(""))) {
			String moment = event.getAttributeValue("TYPE");
			for (Element action : (List<Element>) event.getChildren("ACTION")) {
				WebrunProperties parameters = new WebrunProperties();
				parameters.load(action.getChild(a.a("")));
				addAction(new WFRAction(ActionType.getByDescription(action.getAttributeValue("TYPE")), moment, parameters));
			}
		}
	}
}
