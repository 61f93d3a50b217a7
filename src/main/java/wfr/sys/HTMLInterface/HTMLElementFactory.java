/*
 * Maps a component's type char to its HTMLElement subclass and builds it by reflection, so one
 * table serves both instance creation and the class names used for script dependences and
 * user-facing kind names.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.util.Resources;

/**
 * Builds the HTMLElement of a component from its type (the type chars of HTMLElement).
 */
public class HTMLElementFactory {

	/**
	 * The element class of a component type, or null when the type has none.
	 */
	private static Class<? extends HTMLElement> getElementClass(char type) {
		// Any type char without a case gets null, and each caller must handle that.
		switch (type) {
		case HTMLElement.IMAGE:
			return HTMLImage.class;
		case HTMLElement.HIDDEN:
			return HTMLHidden.class;
		case HTMLElement.CHART:
			return HTMLChart.class;
		case HTMLElement.LABEL:
			return HTMLLabel.class;
		case HTMLElement.BUTTON:
			return HTMLButton.class;
		case HTMLElement.COMBOBOX:
			return HTMLComboBox.class;
		case HTMLElement.EDIT:
			return HTMLEdit.class;
		case HTMLElement.LOOKUP:
			return HTMLLookup.class;
		case HTMLElement.DETAILPANEL:
			return HTMLDetailPanel.class;
		case HTMLElement.GRID:
			return HTMLGrid.class;
		case HTMLElement.DUALLIST:
			return HTMLDualList.class;
		case HTMLElement.CHECKBOX:
			return HTMLCheckbox.class;
		case HTMLElement.RADIOGROUP:
			return HTMLRadioGroup.class;
		case HTMLElement.TREEVIEWLEVEL:
			return HTMLTreeview.class;
		case HTMLElement.MEMO:
			return HTMLMemo.class;
		default:
			return null;
		}
	}

	public static HTMLElement getInstance(HTMLInterface htmli, WFRData data, WFRComponent com, WFRSystem sys,
			ResultSet rs, PrintWriter out) throws Exception {
		Class<? extends HTMLElement> elementClass = getElementClass(com.getType());
		// A component whose type has no element class is not rendered; the caller gets null rather
		// than an exception.
		if (elementClass == null) {
			return null;
		}
		try {
			// Reflection needs each mapped class to have a public constructor taking exactly
			// (HTMLInterface, WFRData, WFRSystem, WFRComponent, ResultSet, PrintWriter). Note that
			// getInstance takes com before sys, so the arguments are reordered here.
			return elementClass.getConstructor(HTMLInterface.class, WFRData.class, WFRSystem.class, WFRComponent.class,
					ResultSet.class, PrintWriter.class).newInstance(htmli, data, sys, com, rs, out);
		} catch (InvocationTargetException e) {
			// Unwraps the constructor's own exception so callers see what the element threw. A
			// cause that is not an Exception, such as an Error, leaves the wrapper to be thrown.
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	public static HTMLHidden getHiddenInstance(HTMLInterface htmli, WFRData data, WFRComponent com, WFRSystem sys,
			ResultSet rs, PrintWriter out) throws Exception {
		return new HTMLHidden(htmli, data, sys, com, rs, out);
	}

	/**
	 * The script class of a component, the key of its script dependences.
	 */
	public static String getComponentClassName(WFRComponent com) {
		Class<? extends HTMLElement> elementClass = getElementClass(com.getType());
		// Unknown types fall back to the base class, giving "HTMLElement" as the name.
		return (elementClass != null ? elementClass : HTMLElement.class).getSimpleName();
	}

	/**
	 * The kind of a component, as the user reads it.
	 */
	public static String getComponentName(WFRComponent com, Resources resources) {
		String className = getComponentClassName(com);
		// The class name is both the resource key and the default, so a missing translation shows,
		// for example, "HTMLLookup".
		return resources.getString(className, className);
	}
}
