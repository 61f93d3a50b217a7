/*
 * Embeds another form, named by CODIGO_FORM, inside a parent form as a detail panel. createForm
 * builds the child HTMLForm, filtered by master-detail criteria parsed from PARAMETROS against the
 * parent row. Navigation, edit, include, post, cancel and delete calls are forwarded to that form
 * or to its elements. Most data operations run only when PARAMETROS is non-empty. init keeps an
 * existing child form, while initAll always rebuilds it. During designJsInit, thread-local values
 * expose the panel's position and a flag that a detail panel is being designed.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.Criteria;
import wfr.sys.ResultSetProperties;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Int;

public class HTMLDetailPanel  extends HTMLElement {
	/**
	 * Recomputed by init and initAll from whether PARAMETROS is non-empty.
	 */
	private boolean hasParms = true;
	private HTMLForm form;
	private static final long serialVersionUID = -6551700920328434132L;
	/**
	 * Set when post takes the delete path, and makes end call endDelete on the child form instead
	 * of end.
	 */
	private boolean deleted = false;
	// the panel being designed, for each request's thread
	protected static final ThreadLocal<Integer> parentX = ThreadLocal.withInitial(() -> 0);
	protected static final ThreadLocal<Integer> parentY = ThreadLocal.withInitial(() -> 0);
	/**
	 * True only while designJsInit runs for this thread; the finally block there and the
	 * constructor set it back to false.
	 */
	protected static final ThreadLocal<Boolean> isDetailPanel = ThreadLocal.withInitial(() -> false);


	@Override
	public void setOffSetLeft(int i) {
		this.left = i;
		if (this.form != null) {
			// The child form's offset adds the panel's position to the component's own coordinate,
			// e.g. left 10 and x 25 give 35.
			this.form.setOffSetLeft(this.left + this.component.getX());
		}
	}	
	
	@Override
	public void first() throws Exception {
		initAll();
		this.form.createElements();
		// Navigation always rebuilds the child form first, then forwards the step to every child
		// element.
		for (Iterator i = this.form.getElements().iterator(); i.hasNext();) {
			((HTMLElement) i.next()).first();
		}
	}

	@Override
	protected void setDiv(String v) throws Exception {
		this.div = v;
		if (this.form != null) {
			this.form.createElements();
			List f = this.form.getElements();
			if (f != null) {
				for (Iterator i = f.iterator(); i.hasNext();) {
					((HTMLElement) i.next()).setDiv(v);
				}
			}
		}
	}
	
	@Override
	public void previous() throws Exception {
		initAll();
		this.form.createElements();
		for (Iterator i = this.form.getElements().iterator(); i.hasNext();) {
			((HTMLElement) i.next()).previous();
		}
	}

	public HTMLDetailPanel(HTMLInterface htmli, WFRData data, WFRSystem system, WFRComponent component, ResultSet rs, PrintWriter out) throws Exception {
		super(htmli, data, system, component, rs, out);
		isDetailPanel.set(false);
	}

	@Override
	public void setOffSetTop(int i) {
		this.top = i;		
		if (this.form != null) {
			this.form.setOffSetTop(this.top + this.component.getY());
		}
	}

	@Override
	public void error() throws Exception {
		init();
		this.form.error();
	}

	public void init() throws Exception {
		this.hasParms = component.getProperty(ComponentProperty.PARAMETROS).length() > 0;
		createForm(false);
	}

	@Override
	public void edit() throws Exception {
		initAll();
		if (this.hasParms) {
			// When the parent row exists and is not being inserted but no detail row was found, an
			// include is started instead, so editing creates the missing detail row.
			if (!data.isInInsert(rs) && data.hasData(rs) && !data.hasData(this.form.getResultSet())) {
				include(true);
			} else {
				this.form.edit();
			}
		}
	}

	private void initAll() throws Exception {
		this.hasParms = component.getProperty(ComponentProperty.PARAMETROS).length() > 0;
		createForm(true);
	}
	
	private void createForm(boolean recreate) throws Exception {
		if (this.component.hasFormReference()) {
			Criteria thisCrit = null;
			if (this.hasParms) {
				thisCrit = data.parseMasterDetail(this.rs, this.component.getProperty(ComponentProperty.PARAMETROS), this.request);
				// The criteria's field types are taken from the child form definition loaded over
				// the current connection.
				thisCrit.updateFieldsType(this.sys.getForm(component.getProperty(ComponentProperty.CODIGO_FORM), data.connection()));
			} 
			// Reuses the existing form unless recreate is requested; thisCrit stays null when
			// there are no parameters.
			if (this.form == null || recreate)	this.form = new HTMLForm(this.htmli, this.sys, component.getProperty(ComponentProperty.CODIGO_FORM), this.component.getCodeStr(), this.data, this.out, thisCrit, !recreate, this.request);
			// Registers the child form's result set in the shared data under the child form code.
			this.data.setFormResultSet(this.form.getWFRForm().getCodeStr(), this.form.getResultSet()); 
			this.form.setOffSetTop(this.top + this.component.getY());
			this.form.setOffSetLeft(this.left + this.component.getX());
			this.form.setHttpServletRequest(this.request);
			// The panel's include mode follows whether the child result set is in insert state.
			this.includeMode = this.data.isInInsert(this.form.getResultSet());		
			
		}
	}

	@Override
	public boolean setValue(String value) throws Exception { 
		return false;
	}
	
	@Override
	public void designJsObject() throws Exception {
		
		// With parameters, the child form mirrors the parent form's edit or include mode before
		// the descriptor is written.
		if (hasParms) {
			if (this.parentForm.isInEditMode()) {
				edit();
			} else if (this.parentForm.isInIncludeMode()) {
				include(true);
			}
			else initAll();
		} else {
			initAll(); 
		}
		// Panels without a form reference fail here with ERROR_ASSOCIATE_COMPONENT_TO_FORM.
		if (!this.component.hasFormReference()) throw new WFRException(ExceptionMessage.ERROR_ASSOCIATE_COMPONENT_TO_FORM);
		StringBuilder str = new StringBuilder();
		form.addFormLoadInformations();
		
		str.append(a.a("")).append(this.component.getCode()).append(a.a(""));
		str.append(getClass().getSimpleName()).append(a.a("")); 
		str.append(this.component.getForm().getSystem().getCode()).append(a.a("")); 
		str.append(this.component.getForm().getCode()).append(a.a(""));
		str.append(this.component.getCode()).append(a.a("")); 
		str.append(getX()).append(a.a("")); 
		str.append(getY()).append(a.a("")); 
		str.append(getWidth()).append(a.a("")); 
		str.append(getHeight()).append(a.a("")); 
		str.append(Functions.stringToJs(this.component.getDescription())).append(a.a(""));
		str.append(getJsShowValue()).append(a.a(""));

		str.append(a.a(""));	
		out.println(str);		
		
	}
	
	@Override
	public void post(boolean checkRequiredFields, boolean massiveUpdate, int updateMode, WFRForm parentForm) throws Exception {
		init();
		
		if (this.hasParms) {			
			// The detail row is deleted only when the request parameter for this component equals
			// the given marker and either EXCLUIR_SE_INVISIVEL or the advanced system property is
			// true. Otherwise pending updates are posted.
			if (((this.request != null)) && (a.a("").equals(this.request.getParameter(a.a("") + this.component.getCode()))) &&
				(( (this.component.getPropertyAsBool(ComponentProperty.EXCLUIR_SE_INVISIVEL)) || Functions.stringToBoolean(this.sys.getAdvancedProperty(a.a(""), sys.isLegacy() ? "" : "")) ) ) ){
				this.form.delete(massiveUpdate, new Int(updateMode), parentForm, false);
				this.deleted = true;
			} else {
				this.form.postUpdates(checkRequiredFields, massiveUpdate, updateMode, parentForm, false, false);
			}
			this.includeMode = false;
		}
	}

	@Override
	public void absolute(int row) throws Exception {
		// Positioning is forwarded only while the parent result set is in browse state.
		if (this.data.isBrowse(this.rs)) {
			initAll();
			this.form.createElements();
			for (Iterator i = this.form.getElements().iterator(); i.hasNext();) {
				((HTMLElement) i.next()).absolute(row);
			}
		}
	}

	@Override
	public boolean setValue(String value, String key) throws Exception {
		boolean retorno = false;
		String masterValue = "";
		// Here value names a field of the parent row, and it must appear in PARAMETROS. The method
		// returns true when super.setValue changed that field, with null read as "": an old "5"
		// and a new "7" give true.
		if (this.hasParms && (this.rs != null) && this.data.hasData(this.rs) && (new Criteria(this.component.getProperty(ComponentProperty.PARAMETROS)).hasValue(value))) {
			masterValue = this.rs.getString(value);
			if (masterValue == null) masterValue = "";
			super.setValue(value, key);
			retorno = !masterValue.equals(this.rs.getString(value));
		}
		return retorno;
	}
		
	@Override
	public int getHeight() {
		// Reports one pixel less than the component, e.g. height 200 gives 199.
		return this.component.getHeight() - 1;
	}	

	@Override
	public int getWidth() {
		return this.component.getWidth() - 1;
	}

	@Override
	public void include(boolean data) throws Exception {
		initAll();
		// Starts an insert only once, and only when the child form has no row. The child form's
		// filter is set from the parent row's master-detail criteria first.
		if (this.hasParms && !this.includeMode && !this.data.hasData(this.form.getResultSet())) {
			this.form.setFormFilter(this.data.parseMasterDetail(this.rs, this.component.getProperty(ComponentProperty.PARAMETROS), this.request));
			this.includeMode = true;
			this.form.include(data);
		}
	}

	@Override
	public List getErrors() {
		// Returns a new list combining this element's errors, the child form's errors and each
		// child element's errors.
		ArrayList errs = new ArrayList();
		errs.addAll(this.errors);
		
		if (this.form != null) {
			List elements = this.form.getElements();
			errs.addAll(this.form.getErrors());		
			if (elements != null) {
				for (int i = 0; i < elements.size(); i++) {
					List l = ((HTMLElement) elements.get(i)).getErrors();
					errs.addAll(l);	
				}
			}
		}
		return errs;
	}
	
	public static int getTopDetailPanel() {
		return parentY.get();
	}
	
	public static int getLetDetailPanel() {
		return parentX.get();
	}
	
	public HTMLForm getCreationForm() {
		return this.form;
	}
	
	private void checkMode() throws Exception {
		ResultSetProperties rs = this.getParentResultSetProperties();
		// Brings a child form that is still browsing into the parent's edit or include mode.
		if ( ( rs != null ) && ( rs.isInEditMode() ) && ( this.form.isInBrowseMode() ) ) this.edit();
		if ( ( rs != null ) && ( rs.isInIncludeMode() ) && ( this.form.isInBrowseMode() ) ) this.include(true);
	}

	@Override
	public void end() throws Exception {
		init();
		if (this.hasParms) {
			if (this.deleted) {
				this.form.endDelete();
			} else {
				this.form.end();
			}
		}
	}
	
	@Override
	public void startModify() throws Exception {
		init();
		if (this.hasParms) this.form.startModify(); 
	}
	
	@Override
	public void next() throws Exception {
		initAll();
		this.form.createElements();
		for (Iterator i = this.form.getElements().iterator(); i.hasNext();) {
			((HTMLElement) i.next()).next();
		}
	}
	
	
	@Override
	public void setParentForm(HTMLForm data) {
		this.parentForm = data;
		if (this.form != null) {
			this.parentForm.addChild(this.form);
			try {
				// Any exception while copying the parent's access is ignored.
				this.form.setAccess(this.parentForm.getAccess());
			} catch (Exception e) {}
		}
	}
	
	@Override
	public void innerHTML(WFRPrintWriter out2,String actionpar) throws Exception {
		// An empty action rebuilds the child form; any other action builds it only if it does not
		// exist yet.
		if (actionpar.length() == 0) {
			initAll();
		} else if (this.form == null) {
			init();
		}
		checkMode();
		this.form.createElements();
		HTMLElement e;
		WFRPrintWriter out = out2;
		for (int i = 0; i < this.form.getElements().size(); i++) {
			e = this.form.getElements().get(i);
			// Each child element writes through a new WFRPrintWriter wrapping this panel's out, so
			// out2 is not used for the elements.
			out = new WFRPrintWriter(this.out);			
			if ((this.data.isInInsert(this.form.getResultSet())) && (a.a("").equals(actionpar))) {
				e.innerHTML(out, a.a(""));
			} else {
				e.innerHTML(out, actionpar);										
			}
		}
		
	}
	
	@Override
	public void setHttpServletResponse(HttpServletResponse data) { 
		this.response = data;
		if (this.form != null) {
			this.form.setHttpServletResponse(data);
		}
	}
	 
	@Override
	public void designJsInit(String targetName) throws Exception {
		isDetailPanel.set(true);
		try {
			// Child elements read the panel position through getTopDetailPanel and
			// getLetDetailPanel while they are designed.
			parentX.set(this.component.getX());
			parentY.set(this.component.getY());
			this.form.setAccess(this.parentForm.getAccess());
			this.form.createElements(); 
			this.form.setOffSetTop(this.top + this.component.getY());
			this.form.setOffSetLeft(this.left + this.component.getX());
			for (Iterator i = this.form.getElements().iterator(); i.hasNext();) {
				HTMLElement object = (HTMLElement) i.next();
				(object).setReport(this.report);			
				(object).setZIndex(getZIndex() + (object).getZIndex() + 1);
			}

			//now we design this form children components
			this.form.designJsComponents(a.a("") + this.component.getCode(),this.tabable);
			out.println(a.a("") + this.component.getCode() + a.a("") + targetName + a.a("") +this.tabable+ a.a(""));
		} finally {
			// Clearing the flag in finally keeps an exception from leaving later designs on this
			// thread marked as inside a panel.
			isDetailPanel.set(false);
		}
	}
	
	@Override
	public void cancel() throws Exception {
		init();
		if (this.hasParms) {
			// init computes hasParms, and initAll then rebuilds the form before the updates are
			// cancelled.
			initAll();			
			this.form.cancelUpdates(true, false);
			this.includeMode = false;
		}
	}

	public ResultSetProperties getParentResultSetProperties() {
		return this.data.getResultSetProperties(this.rs);
	}

	@Override
	public void endDelete() throws Exception {
		init();
		if (this.hasParms) {
		 this.form.endDelete();
		 // Rebuilds the child form after the deletion is finished.
		 this.initAll();
		}
	}

	@Override
	public void last() throws Exception {
		initAll();
		this.form.createElements();
		for (Iterator i = this.form.getElements().iterator(); i.hasNext();) {
			((HTMLElement) i.next()).last();
		}
	}

	@Override
	public void delete(boolean massiveUpdate, Int updateMode, WFRForm parentForm) throws Exception {
		init();
		if (this.hasParms) {
			this.form.delete(massiveUpdate, updateMode, parentForm, false);
		}
	}

	@Override
	public void refresh() throws Exception {
		if (this.component.hasFormReference()) {
			// Closing the cached result sets makes initAll reload the detail rows; the panel then
			// re-enters edit if the parent row is being edited, and re-renders with an empty
			// action.
			this.data.closeFormResultSet(this.component.getProperty(ComponentProperty.CODIGO_FORM), null); 
			this.data.closeObjectResultSet(this.component); 
			this.initAll();
			if (this.data.isInEdit(this.rs)) this.edit();
			innerHTML(new WFRPrintWriter(this.out), ""); 
		}
	}

	@Override
	public void setHttpServletRequest(HttpServletRequest data) {
		this.request = data;
		if (this.form != null) {
			// Keeps the child form on the same request as the panel.
			this.form.setHttpServletRequest(data);
		}
	}
	
	public static boolean getisDetailPanel(){
		return isDetailPanel.get();
	}
		
}
