package wfr.com;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import wfr.util.Resources;

/**
 * A tab of a form and the components on it. Tabs are ordered as the form created them;
 * the search tab comes last.
 */
public class WFRTab implements Comparable<WFRTab>, Serializable {

	private static final long serialVersionUID = -5276520932371560311L;

	private String name;

	private boolean searchTab;

	private int order = -1;

	private List<WFRComponent> components = new ArrayList<WFRComponent>();

	public WFRTab(String name, Resources resources) {
		this(name, resources, false);
	}

	public WFRTab(String name, Resources resources, boolean searchTab) {
		this.name = name;
		this.searchTab = searchTab;
		if (searchTab) {
			order = Integer.MAX_VALUE;
		}
	}

	/** Adds a component; the first one gives the tab its place among the tabs its form has created. */
	public void addComponent(WFRComponent component) {
		if (order < 0) {
			order = component.getForm().getTabs().size() - 1;
		}
		components.add(component);
	}

	public List<WFRComponent> getComponents() {
		return components;
	}

	public String getName() {
		return name;
	}

	public boolean isSearchTab() {
		return searchTab;
	}

	public int getOrder() {
		return order;
	}

	public int compareTo(WFRTab other) {
		return Integer.compare(order, other.order);
	}
}
