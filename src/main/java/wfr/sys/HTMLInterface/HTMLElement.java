/*
 * Base class for server-side form components that write client-side script lines, one statement
 * per println, to a shared PrintWriter. Each instance wraps a WFRComponent definition and reads
 * its value from the current ResultSet row when one is set, or from WFRData's per-form cache when
 * it is not; the setValue methods write back the same way. The entry point is designJsComponent,
 * which calls designJs. designJs gates on manager and permission settings, then prints the object
 * line and merges the configured actions into the event lists before printing them. After that it
 * prints state flags, field binding, decoration, masks and z-index, and, in exec mode, the init
 * line and the component's dependencies. Rendering failures are collected in the errors list
 * instead of being thrown, and the PERMISSION access mode makes visibility, enablement and
 * read-only checks permissive.
 */
package wfr.sys.HTMLInterface;

import com.oreilly.servlet.Base64Decoder;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.com.WFRAccessPermission;
import wfr.com.WFRAppearance;
import wfr.com.WFRComponent;
import wfr.com.WFRField;
import wfr.com.WFRForm;
import wfr.com.WFRGridShowInterface;
import wfr.com.WFRSystem;
import wfr.com.WFRTabable;
import wfr.com.WFRTabableField;
import wfr.database.DBConnection;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.Criteria;
import wfr.sys.PreparedSQL;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Int;
import wfr.util.Logger;
import wfr.util.Resources;

/**
 * Elements sort by tabIndex through compareTo. The char constants are compared against
 * com.getType(); getField checks LOOKUP this way.
 */
abstract public class HTMLElement implements Comparable<HTMLElement>,
		Cloneable, Serializable, WFRGridShowInterface {
	public static final char BEVEL = 'V';
	public static final char IMAGE = 'I';
	public static final char HIDDEN = 'Z';
	public static final char CHART = 'A';
	public static final char LABEL = 'L';
	public static final char BUTTON = 'B';
	public static final char COMBOBOX = 'C';
	public static final char EDIT = 'E';
	public static final char LOOKUP = 'K';
	public static final char DETAILPANEL = 'D';
	public static final char GRID = 'G';
	public static final char DUALLIST = 'U';
	public static final char CHECKBOX = 'H';
	public static final char RADIOGROUP = 'R';
	public static final char TREEVIEWLEVEL = 'N';
	public static final char MEMO = 'M';
	/**
	 * Content type codes come from the CONTEUDO property in the constructor and choose the branch
	 * in designJsMask. FREE (0) is the default and falls to the default branch, which prints a
	 * mask only when MASCARA_JS is set.
	 */
	public static final int CONTENT_TYPE_NUMBER = 1;
	public static final int CONTENT_TYPE_NUMBER_TWO_DECIMALS = 5;
	public static final int CONTENT_TYPE_DATE = 2;
	public static final int CONTENT_TYPE_UPPERCASE = 3;
	public static final int CONTENT_TYPE_LOWERCASE = 4;
	public static final int CONTENT_TYPE_FREE = 0;

	private static final long serialVersionUID = 7434101934140084726L;

	protected static Logger logger = Logger.getLogger(HTMLElement.class);

	/**
	 * Current row source. When it is null, value reads and writes go through data's cache, keyed
	 * by form and field name.
	 */
	protected ResultSet rs;
	/**
	 * The constructor assigns the same object to com and component.
	 */
	protected WFRComponent com;
	protected WFRComponent component;
	protected WFRAccessPermission perm;
	/**
	 * Handler lists hold script fragments. processEvents appends the action-derived entries, and
	 * doJsEvent or getGridCommand prints them.
	 */
	protected List<String> onDblClick;
	protected List<String> onClick;
	protected List<String> onChange;
	/**
	 * The constructors set this to the same list object as onChange, so entries added through
	 * addOnChange are also returned by getOnChange.
	 */
	protected List<String> onChangeIsolated;
	protected List<String> onBlur;
	protected List<String> onFocus;
	protected List<String> onKeyPress;
	/**
	 * processEvents fills this list, but designJs does not print it through doJsEvent.
	 */
	protected List<String> onGetDataList;
	protected PrintWriter out;
	protected WFRData data;
	protected HTMLInterface htmli;
	protected WFRSystem sys;
	protected boolean enabled = true;
	protected boolean visible = true;
	protected String name;
	protected HTMLForm parentForm;
	protected HTMLAction action;
	/**
	 * Set by include and cleared by post, error and cancel, which also set cancelEdit.
	 */
	protected boolean includeMode;
	protected boolean cancelEdit;
	/**
	 * Receives one HTMLError per failed designJsComponent run; callers read it through getErrors.
	 */
	protected List<Object> errors = new ArrayList<Object>();
	private boolean gridshow = true;
	/**
	 * Starts from the TABULAR property, can be switched off by designJsComponent(boolean), and is
	 * finally narrowed by isTabable in designJsInit.
	 */
	protected boolean tabable = true;
	protected String div = "";
	protected int contentType = CONTENT_TYPE_FREE;

	protected HttpServletResponse response;

	protected HttpServletRequest request;

	/**
	 * Whether report mode or not
	 */
	protected boolean report;

	/**
	 * Controle se e um componente no DataSet
	 */
	protected boolean dBAware;

	/**
	 * Forca o componente a ficar em modo somente leitura
	 */
	protected boolean forceReadonly;

	/**
	 * -1 means "use the component's own coordinate"; setX and setY store an override.
	 */
	protected int fX = -1;
	protected int fY = -1;
	/**
	 * Added to whichever X or Y getX and getY pick, for elements shown inside an offset container.
	 */
	protected int left = 0;
	protected int top = 0;

	/**
	 * Initialised from getWidth in the constructor; setGridWidth can replace it for grid columns.
	 */
	protected int grid_width;

	protected Integer tabIndex = new Integer("");

	/**
	 * Start time for the generation-time line printed in DEVELOPMENT access mode.
	 * designJsComponent resets it.
	 */
	protected long tini = System.currentTimeMillis();

	/**
	 * -1 means the ORDEM property decides the z-index; setZIndex stores an explicit value.
	 */
	protected int fzIndex = -1;

	public void setOffSetLeft(int offset_left) {
		left = offset_left;
	}

	public void setOffSetTop(int offset_top) {
		top = offset_top;
	}

	/**
	 * Builds one line from the component code, the runtime class's simple name, the system and
	 * form codes, the component code again, the offset-adjusted position, the size, the escaped
	 * description and the escaped show value. It requires com with a form and a system.
	 */
	protected String getDefaultScript() {
		StringBuilder js = new StringBuilder();
		js.append(a.a("")).append(com.getCode()).append(a.a(""))
				.append(this.getClass().getSimpleName()).append(a.a(""));
		js.append(com.getForm().getSystem().getCode()).append(a.a(""));
		js.append(com.getForm().getCode()).append(a.a(""));
		js.append(com.getCode()).append(a.a(""));
		js.append(getX()).append(a.a(""));
		js.append(getY()).append(a.a(""));
		js.append(getWidth()).append(a.a(""));
		js.append(getHeight()).append(a.a(""));
		js.append(Functions.stringToJs(com.getDescription())).append(a.a(""));
		js.append(getJsShowValue()).append(a.a(""));
		js.append(a.a(""));
		return js.toString();
	}

	protected int getContentType() {
		return contentType;
	}

	/**
	 * Returns true only when the system's security setting asks for invisible fields to be removed
	 * and the permission hides this component. designJs then prints nothing for it. In PERMISSION
	 * mode accessVisible returns true, so nothing is removed there.
	 */
	public boolean securityPermissionRemoveInvisibleFields() {
		if (this.sys.getSecurityProperties().permissionRemoveInvisibleFields()) {
			return !accessVisible();
		}
		return false;
	}

	/**
	 * In browse mode a component never reports a dependency, whatever its definition says.
	 */
	public boolean getDependence() {
		if (!isInBrowseMode()) {
			return com.getDependence();
		}
		return false;
	}

	/**
	 * The permission's read-only flag counts only outside PERMISSION mode and only when a
	 * permission record was found. Otherwise the result is false.
	 */
	public boolean accessReadOnly() {
		boolean read_only = false;
		if (htmli.getAccess() != AccessType.PERMISSION && perm != null) {
			read_only = perm.getReadOnly();
		}
		return read_only;
	}

	protected String getDiv() {
		return div;
	}

	/**
	 * Example: fX=-1, com.getX()=40 and left=10 give 50; after setX(5) the same element gives 15.
	 */
	public int getX() {
		if (fX != -1) {
			return fX + left;
		} else {
			return com.getX() + left;
		}
	}

	/**
	 * Takes the first non-null capture among groups 1 to 4, so whichever alternative of the
	 * pattern matched supplies the name. The result is null if none of the four captured.
	 */
	private String getComponentName(Matcher m) {
		String componentName = m.group(1);
		if (componentName == null) {
			componentName = m.group(2);
			if (componentName == null) {
				componentName = m.group(3);
				if (componentName == null) {
					componentName = m.group(4);
				}
			}
		}
		return componentName;
	}

	/**
	 * Instrui o cliente a processar este componente
	 * 
	 * @throws Exception
	 */
	public final void designJs(boolean isExec) throws Exception {
		// Se estiver setado para exibir somente para gerentes
		if (com.onlyManager() && !htmli.isManager()) {
			// Manager-only components produce no script for other users, so none of the later
			// lines, including the object definition and dependencies, reach the client.
			return;
		}
		// Se estiver setado para exibir somente para o gernte principal
		if (com.onlyRootManager() && !htmli.isRootManager()) {
			return;
		}
		// Removed components are skipped entirely rather than printed as hidden.
		if (securityPermissionRemoveInvisibleFields()) {
			return;
		}
		// The object line is printed first because every following line addresses the component by
		// its code. processEvents appends the action entries to the lists before they are printed,
		// so running designJs twice on one instance appends them twice.
		designJsObject();
		processEvents();
		// doJsEvent prints nothing for an empty list, so only events that have handlers appear.
		doJsEvent(a.a(""), onClick);
		doJsEvent(a.a(""), onKeyPress);
		doJsEvent(a.a(""), onDblClick);
		doJsEvent(a.a(""), onChange);
		doJsEvent(a.a(""), onBlur);
		doJsEvent(a.a(""), onFocus);

		// Se o componente possuir dependencia
		if (com.getDependence() && !isReadOnly()) {
			// The dependency marker is skipped for read-only components, since they cannot change.
			out.println(a.a("") + com.getCode() + a.a(""));
		}

		// Se o componente for obrigatorio
		if (com.isDBAware() && !com.getHidden() && com.isRequired()
				&& !(this.getObjectValue() instanceof Criteria.AutoincValue)) {
			// Hidden fields and rows whose value is an auto-increment placeholder are not flagged
			// as required.
			out.println(a.a("") + com.getCode() + a.a(""));
		}

		// Componente com layout read-only
		if (isReadOnly()) {
			out.println(a.a("") + com.getCode() + a.a(""));
		}
		// Componente invisivel ou visivel
		if (!isVisible()) {
			out.println(a.a("") + com.getCode() + a.a(""));
		}
		// Componente desabilitado
		if (!isEnabled()) {
			out.println(a.a("") + com.getCode() + a.a(""));
		}
		// Modo relatorio
		if (isReport()) {
			out.println(a.a("") + com.getCode() + a.a(""));
		}
		// Posicionamento do label
		String dir;

		// The label position line is printed only when the trimmed LABEL_POSITION property is
		// non-empty.
		if ((dir = com.getProperty(ComponentProperty.LABEL_POSITION).trim())
				.length() > 0) {
			out.println(a.a("") + com.getCode() + a.a("") + dir + a.a(""));
		}
		// Define combinacao ID componente - campos-db

		// Se for um componente ligado ao banco de dados
		if (com.isDBAware()) {
			String db = null;

			// With formRemoveDBName set, a fixed text is sent instead of the joined field names of
			// the bound fields.
			if (sys.getSecurityProperties().formRemoveDBName()) {
				db = a.a("");
			} else {
				db = "";

				// Joins the field names with a separator; for example, fields A and B give "A",
				// then "A" followed by the separator and "B".
				for (String field : com.getFields()) {
					if (db.length() > 0) {
						db = db.concat(a.a("") + field);
					} else {
						db = field;
					}
				}
			}

			out.println(a.a("") + com.getCode() + a.a("") + db
					+ a.a(""));

			// Se o componente possuir apenas um campo de
			// referencia
			if (!com.isMultipleField()) {
				// CPF
				if (com.getDataField().getDataType().getType().compareToIgnoreCase(
						a.a("")) == 0
						|| com.getProperty(ComponentProperty.CPF)
								.equalsIgnoreCase("")) {
					out.println(a.a("") + com.getCode()
							+ a.a(""));
				}

				// CNPJ
				if (com.getDataField().getDataType().getType().compareToIgnoreCase(
						a.a("")) == 0
						|| com.getProperty(ComponentProperty.CNPJ)
								.equalsIgnoreCase("")) {
					out.println(a.a("") + com.getCode()
							+ a.a(""));
				}
			}
		} else {
			// Fora do banco de dados
			// CPF
			if (com.getProperty(ComponentProperty.CPF).equalsIgnoreCase(
					"")) {
				out.println(a.a("") + com.getCode()
						+ a.a(""));
			}

			// CNPJ
			if (com.getProperty(ComponentProperty.CNPJ).equalsIgnoreCase(
					"")) {
				out.println(a.a("") + com.getCode()
						+ a.a(""));
			}
		}

		// Maps the client code to the component's name.
		out.println(a.a("") + com.getCode()
				+ a.a("") + com.getName() + a.a(""));

		// Define Decoracao
		setDecoration();

		// Define Decoracao da fonte
		setFontDecoration();

		// Aplica mascaras quando a camada for injetada
		designJsMask();

		// Modo de acesso
		if (htmli.getAccess() == AccessType.PERMISSION) {
			// Printed only inside PERMISSION mode, so the boolean concatenated here is true in
			// every case that reaches this line.
			out.println(a.a("") + com.getCode()
					+ a.a("")
					+ (htmli.getAccess() == AccessType.PERMISSION)
					+ a.a(""));
		}

		// Verifica se o componente possui permissoes de acesso
		if (hasRestrictions()) {
			// As above, hasRestrictions() is true whenever this line runs.
			out.println(a.a("") + com.getCode()
					+ a.a("") + hasRestrictions() + a.a(""));
		}

		// Seta o Z-Index
		setZIndexJS();

		// Envia o tempo de geracao do componente caso esteja no ambiente de
		// desenvolvimento
		if (htmli.getAccess() == AccessType.DEVELOPMENT) {
			// Elapsed milliseconds since tini. When designJs is called directly rather than
			// through designJsComponent, this counts from construction.
			out.println(a.a("") + com.getCode()
					+ a.a("") + (System.currentTimeMillis() - tini)
					+ a.a(""));
		}

		// designJs(false) skips both the init line and the dependency lines.
		if (isExec) {
			designJsInit(getDiv());
		}

		// The tooltip is translated with the application resources before it is escaped for
		// script.
		String dica = com.getProperty(ComponentProperty.DICA);
		if (dica != null && dica.length() > 0) {
			dica = Functions.translate(dica, com.getForm(),
					sys.getApplicationResources());
			out.println(a.a("") + com.getCode()
					+ a.a("") + Functions.stringToJs(dica, false)
					+ a.a(""));
		}

		if (isExec) {
			// Dependencies are printed last, after the component has been fully defined on the
			// client.
			this.handleComponentDependence();
		}
	}

	/**
	 * Creates a hidden counterpart that shares this element's interface, data, component, row and
	 * writer. getGridCommand renders it into a buffer.
	 */
	public HTMLHidden getHiddenElement() throws Exception {
		return HTMLElementFactory.getHiddenInstance(htmli, data, com,
				sys, rs, out);
	}

	protected String toJs(String value) {
		return Functions.stringToJs(value);
	}

	@SuppressWarnings("unchecked")
	public List<String> getOnKeyPress() {
		return onKeyPress;
	}

	/**
	 * Lazily loads the form's list of non-tabbable fields into a map kept by htmli, keyed by form
	 * code. The component is tabbable unless the list contains an entry that equals a probe
	 * carrying its code. An IOException is logged and leaves the result true.
	 */
	@SuppressWarnings("unchecked")
	public Boolean isTabable() {
		boolean tabable = true;
		List<WFRTabableField> tabableFields = htmli.getTabableFieldMap().get(com.getForm().getCodeStr());

		try {
			// An empty cached list is treated as not loaded, so forms with no entries reload on
			// every call.
			if ((tabableFields == null) || tabableFields.isEmpty()) {
				tabableFields = new ArrayList<>();
				WFRTabable tabableLoader = new WFRTabable(htmli);
				tabableLoader.loadTabableFieldMap(tabableFields, com.getForm().getCodeStr(), sys.getCode());
				htmli.getTabableFieldMap().put(com.getForm().getCodeStr(), tabableFields);
			}

			// The probe carries only the component code, so membership depends on how
			// WFRTabableField compares entries.
			WFRTabableField tab = new WFRTabableField();
			tab.setCodigo(com.getCodeStr());

			if (tabableFields.contains(tab)) {
				tabable = false;
			}

		} catch (IOException e) {
			logger.error(htmli.getUser(), this.sys.getCode(), e.getMessage(), e);
		}

		return tabable;
	}

	/**
	 * Type 1 selects the current row value; getOldShowValue passes 2 for the old value.
	 */
	public String getShowValue() {
		return getShowValue(1);
	}

	/**
	 * Outside PERMISSION mode, the component is read-only if the permission says so, the
	 * definition says so, setReadOnly forced it, or any bound field in the current row holds an
	 * auto-increment placeholder. Any exception makes it editable.
	 */
	protected boolean isReadOnly() {
		try {
			if (htmli.getAccess() == AccessType.PERMISSION) {
				return false;
			} else {
				boolean hasAuto = false;

				// The auto-increment scan runs only when a row with data is positioned and the
				// component is bound to fields.
				if (rs != null && data.hasData(rs) && com.isDBAware()) {
					for (String field : com.getFields()) {
						hasAuto = hasAuto
								|| (rs.getObject(field) instanceof Criteria.AutoincValue);
					}
				}

				return (accessReadOnly() || com.isReadOnly() || forceReadonly || hasAuto);
			}
		} catch (Exception e) {
			return false;
		}
	}

	public WFRComponent getComponent() {
		return com;
	}

	/**
	 * LOOKUP components report their list field; all other types join their bound field names with
	 * a separator, giving "" when there are none.
	 */
	public String getField() {
		// If LOOKUP return the CAMPO_LISTA property
		if (com.getType() == LOOKUP) {
			return com.getProperty(ComponentProperty.CAMPO_LISTA);
		}

		String campo = "";
		for (String f : com.getFields()) {
			if (campo.length() > 0) {
				campo = campo.concat(a.a("") + f);
			} else {
				campo = f;
			}
		}
		return campo;
	}

	public void setGridShow(boolean s) {
		gridshow = s;
	}

	public boolean getGridShow() {
		return gridshow;
	}

	/**
	 * Returns false when no action was created, which happens only with the no-argument
	 * constructor.
	 */
	public boolean hasRuleAction() {
		if (action != null) {
			return action.hasRuleAction();
		} else {
			return false;
		}
	}

	/**
	 * Se o componente possuir uma fonte associada
	 */
	protected void setDecoration() {
		// With a font, every part (name, size, bold, italic, underline, strikeout, background and
		// font colour) is printed on one line, with empty text for unset values. Without a font,
		// only a non-empty background colour is sent. Otherwise nothing is printed.
		if (com.getFont() != null) {

			out.print(a.a("") + com.getCode()
					+ a.a(""));

			// FONT NAME
			out.print(a.a("")
					+ (com.getFont().FONT.length() > 0 ? com.getFont().FONT
							: "") + a.a(""));
			// FONT SIZE
			out.print(a.a("")
					+ (com.getFont().SIZE.length() > 0 ? com.getFont().SIZE
							: "") + a.a(""));
			// BOLD
			out.print(com.getFont().BOLD + a.a(""));
			// ITALIC
			out.print(com.getFont().ITALIC + a.a(""));
			// UNDERLINE
			out.print(com.getFont().UNDERLINE + a.a(""));
			// STRIKEOUT
			out.print(com.getFont().STRIKEOUT + a.a(""));
			// COLOR
			if (com.getColor() != null) {
				out.print(a.a("")
						+ (com.getColor().length() > 0 ? com.getColor() : "")
						+ a.a(""));
			} else {
				out.print(a.a(""));
			}

			// FONT COLOR
			out.print(a.a("")
					+ (com.getFont().COLOR.length() > 0 ? com
							.getFont().COLOR : "") + a.a(""));

			out.println(a.a(""));
		} else if (com.getColor() != null && com.getColor().length() > 0) {
			out.print(a.a("") + com.getCode()
					+ a.a(""));
			// BACKGROUND COLOR
			out.print(a.a("") + com.getColor() + a.a(""));

			out.println(a.a(""));
		}
	}

	@SuppressWarnings("unchecked")
	public List<String> getOnClick() {
		return onClick;
	}

	/**
	 * Aplica os eventos adicionando no fim a condicao no meio a acao e no comeco
	 * o nome do campo
	 */
	protected void doJsEvent(String event, List<String> events) {
		// Prints nothing when the list is empty or the event name is empty. The size check counts
		// empty strings, so a list holding only "" still prints the wrapper but no handler text.
		if (events.size() > 0 && event.length() > 0) {
			out.print(a.a("") + com.getCodeStr() + a.a(""));
			out.print(event + a.a(""));

			// A single handler gets an extra leading piece that lists of two or more do not.
			if (events.size() == 1) {
				out.print(a.a(""));
			}

			for (int i = 0; i < events.size(); i++) {
				if (events.get(i).length() > 0) {
					out.print(events.get(i) + a.a(""));
				}
			}
			out.println(a.a(""));
		}
	}

	/**
	 * Multi-field components and components without a resolvable data type are never treated as
	 * time fields.
	 */
	public boolean isTime() {
		if (com.isMultipleField()) {
			return false;
		} else if (com.getDataFields() != null
				&& com.getDataField() != null
				&& !(com.getDataField().getDataType() == null)) {
			return com.getDataField().getDataType().isTime();
		} else {
			return false;
		}
	}

	public void setHttpServletResponse(HttpServletResponse response) {
		this.response = response;
	}

	public int getY() {
		if (fY != -1) {
			return fY + top;
		} else {
			return com.getY() + top;
		}
	}

	/**
	 * 
	 * CHAMADA QUANDO UM REGISTRO ENVIADO AO SERVLET POSICIONA
	 * 
	 */
	public void first() throws Exception {
	}

	/**
	 * Collects the SQL texts the component depends on, which vary by component kind, and extracts
	 * their parameters. Each parameter that names a component on the same form produces one
	 * dependency line. A second pass scans parameter properties the same way. Both passes share
	 * the ids list, so a component named several times is linked only once.
	 */
	public void handleComponentDependence() throws Exception {
		// isAssignableFrom here is true when the runtime class is the named class or one of its
		// supertypes.
		if (this.getClass().isAssignableFrom(HTMLSerie.class)) {
			return;
		}

		List<String> sql_list = new ArrayList<String>();

		// TRATAMENTO ESPECIAL PARA O COMPONENTE GRID
		if (this.getClass().isAssignableFrom(HTMLGrid.class)) {
			// Grids and detail panels use their creation form's SQL; a missing form or SQL
			// contributes an empty string.
			HTMLForm form = ((HTMLGrid) this).getCreationForm();
			String sql = "";
			if (form != null && form.getWFRForm() != null && form.getWFRForm().getSQL() != null) {
				sql = form.getWFRForm().getSQL().trim();
			}
			sql_list.add(sql);
		} else if (this.getClass().isAssignableFrom(HTMLDetailPanel.class)) {

			HTMLForm form = ((HTMLDetailPanel) this).getCreationForm();
			String sql = "";
			if (form != null && form.getWFRForm() != null && form.getWFRForm().getSQL() != null) {
				sql = form.getWFRForm().getSQL().trim();
			}
			sql_list.add(sql);

		} else if (this.getClass().isAssignableFrom(HTMLDualList.class)) {
			// Dual lists depend on both their main and their selected-items SQL.
			HTMLDualList dual_list = (HTMLDualList) this;
			String sql_principal = dual_list.getSQL(ComponentProperty.SQL_PRINCIPAL);
			sql_list.add(sql_principal);
			String sql_selecionados = dual_list
					.getSQL(ComponentProperty.SQL_SELECIONADOS);
			sql_list.add(sql_selecionados);
		} else if (this.getClass().isAssignableFrom(HTMLChart.class)) {
			// Charts contribute one SQL per series, taken from each series' component.
			HTMLChart chart = (HTMLChart) this;
			List<HTMLSerie> series = chart.getSeries();
			for (HTMLSerie serie : series) {
				sql_list.add(serie.getComponent().getProperty(ComponentProperty.SQL).trim());
			}
		} else {
			String sql = com.getProperty(ComponentProperty.SQL).trim();
			sql_list.add(sql);
		}

		List<String> ids = new ArrayList<String>();
		for (String sql : sql_list) {
			// An empty SQL simply yields no parameters.
			List<String> parametros = WFRData.getParams(sql);

			if (parametros.size() > 0) {

				for (String param : parametros) {
					// Tratamento de parametros
					Matcher m = PreparedSQL.COMPONENT_PATTERN
							.matcher(param);
					// Only the first match in each parameter is used.
					if (m.find()) {
						String componente_name = getComponentName(m);
						if (!ids.contains(componente_name)) {

							WFRComponent comp = this.com.getForm()
									.getComponentByName(componente_name);

							// Names that don't resolve on this form are neither printed nor
							// recorded, so a later occurrence is looked up again.
							if (comp != null) {
								ids.add(componente_name);
								out
										.println(a.a("")
												+ com.getCode()
												+ a.a("")
												+ comp.getCode() + a.a(""));
							}
						}
					}
				}
			}
		}

		// The second pass applies only to grids, detail panels, dual lists and tree views; for
		// other kinds the list stays empty.
		List<String> parametros = new ArrayList<String>();

		if (this.getClass().isAssignableFrom(HTMLGrid.class)) {
			HTMLGrid grid = (HTMLGrid) this;
			String param = grid.getComponent().getProperty(
					ComponentProperty.PARAMETROS);
			parametros.add(param);
		} else if (this.getClass().isAssignableFrom(HTMLDetailPanel.class)) {
			HTMLDetailPanel p = (HTMLDetailPanel) this;
			String param = p.getComponent().getProperty(
					ComponentProperty.PARAMETROS);
			parametros.add(param);
		} else if (this.getClass().isAssignableFrom(HTMLDualList.class)) {
			HTMLDualList dualist = (HTMLDualList) this;
			String param = dualist.getComponent().getProperty(
					ComponentProperty.PARAMETROS_PRINCIPAL);
			parametros.add(param);
			param = dualist.getComponent().getProperty(
					ComponentProperty.PARAMETROS_SELECIONADOS);
			parametros.add(param);
		} else if (this.getClass().isAssignableFrom(HTMLTreeview.class)) {
			HTMLTreeview tree = (HTMLTreeview) this;
			String param = tree.getComponent().getProperty(
					ComponentProperty.PARAMETROS);
			parametros.add(param);
		}

		for (String param : parametros) {

			// Unlike the SQL pass, every match in a property is used, with the name in group 1.
			Matcher m = Criteria.COMPONENT_PATTERN.matcher(param);

			while (m.find()) {
				String nm = m.group(1);
				if (!ids.contains(nm)) {
					WFRComponent c = this.com.getForm().getComponentByName(nm);
					if (c != null) {
						ids.add(nm);
						out
								.println(a.a("") + com.getCode()
										+ a.a("") + c.getCode()
										+ a.a(""));
					}
				}
			}
		}
	}

	public boolean isReport() {
		return report;
	}

	/**
	 * In PERMISSION mode everything is shown. Otherwise both the permission and the definition
	 * must allow it.
	 */
	protected boolean isVisible() {
		if (htmli.getAccess() != AccessType.PERMISSION) {
			return accessVisible() && com.isVisible();
		} else {
			return true;
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrintWriter(PrintWriter out) {
		this.out = out;
	}

	/**
	 * Construtor da Classe.
	 * 
	 * @param data
	 *            Parametro do tipo 'WFRData'.
	 * @param sys
	 *            Parametro do tipo 'WFRSystem'.
	 * @param com
	 *            Parametro do tipo 'WFRComponent'.
	 * @param out
	 *            Parametro do tipo 'PrintWriter'.
	 */
	public HTMLElement(HTMLInterface htmlInterface, WFRData data,
			WFRSystem sys, WFRComponent com, ResultSet rs, PrintWriter out)
			throws Exception {
		// The handler lists must exist before the action is created, and com may be null. In that
		// case the permission lookup, name, tab order and content type are skipped and grid_width
		// is 0.
		this.htmli = htmlInterface;
		this.data = data;
		this.sys = sys;
		this.com = com;
		this.component = com;
		this.out = out;
		this.rs = rs;
		// Define as acoes do componente
		this.onClick = new ArrayList<String>();
		this.onDblClick = new ArrayList<String>();
		this.onChange = new ArrayList<String>();
		this.onBlur = new ArrayList<String>();
		this.onFocus = new ArrayList<String>();
		this.onKeyPress = new ArrayList<String>();
		this.onGetDataList = new ArrayList<String>();
		this.onChangeIsolated = this.onChange;
		if (com != null) {
			// The TABULAR property is the starting tabbable flag.
			this.tabable = com.getPropertyAsBool(ComponentProperty.TABULAR);
			String sort_order = com
					.getProperty(ComponentProperty.TABULACAO);

			// The order is scaled by tab page, for example TABULACAO "7" on tab 0 gives 1007 and
			// on tab 2 gives 3007, so all fields of earlier tabs sort first. A non-numeric value
			// throws NumberFormatException from the constructor.
			if (sort_order.length() > 0) {
				tabIndex = new Integer(Integer.parseInt(sort_order)
						+ (com.getTab() + 1) * 1000);
			}

			if (htmlInterface != null) {
				// Without an interface, perm stays null and every access check falls back to its
				// permissive default.
				this.perm = sys.getAccess().getComponentPermission(
						htmlInterface.getAcessUser(),
						com.getForm().getCodeStr(), com.getCodeStr());
			}
			this.name = a.a("") + com.getCode();
		}
		// Created after com and rs are set, because the action receives them and this element.
		this.action = new HTMLAction(data, sys, this.com, this.rs, this);

		grid_width = (com != null) ? this.getWidth() : 0;

		String content;
		// A non-numeric CONTEUDO value throws NumberFormatException from the constructor.
		if (com != null && (content = com.getProperty(ComponentProperty.CONTEUDO)) != null && content.trim().length() > 0) {
			// Prepara o tipo de conteudo
			int ct = Integer.parseInt(content.trim());
			this.contentType = ct;
		}
	}

	public String getGridClickCommand(HTMLElement comp_grid, int line, int col)
			throws Exception {
		// Escaping is on by default.
		return this.getGridClickCommand(comp_grid, line, col, true);
	}

	public String getGridCommand(HTMLElement grid, List<String> events,
			int line, int col, boolean escape) throws Exception {
		// Read-only or disabled components get an empty command, so the cell does nothing.
		if (!isReadOnly() && isEnabled()) {
			String js_events = getJsEvent(events);
			StringBuffer script = new StringBuffer();
			script.append(a.a(""));

			if (js_events != null && !js_events.equals(a.a(""))) {

				// Verificar se existe alguma regra para o componente
				if (this.hasRuleAction()) {

					// This branch casts grid to HTMLGrid.
					List<HTMLElement> all_elements = ((HTMLGrid) grid)
							.getCreationForm().getElements();

					List<HTMLElement> selected = ((HTMLGrid) grid)
							.getSelectedElements();

					for (HTMLElement t_element : all_elements) {

						if (HTMLGrid.isCommandAllowed(t_element)) {

							HTMLElement hidden = t_element.getHiddenElement();
							// The hidden element writes into this buffer writer instead of the
							// response, and its text is then read back through getSaida.
							WFRPrintWriter swriter = new WFRPrintWriter(out,
									false);
							hidden.setPrintWriter(swriter);
							hidden.designJsComponent();

							script
									.append(swriter
											.getSaida()
											.trim()
											.replaceAll(a.a(""),
													a.a(""))
											+ a.a(""));

							// Non-bound selected elements also get a line tying them to the grid,
							// the row and their position in the selection list; for example, the
							// third selected element uses index 2.
							if (!t_element.isDBAware()
									&& selected.contains(t_element)) {
								script
										.append(a.a("")
												+ t_element.getComponent().getCode()
												+ a.a("")
												+ grid.getComponent().getCode()
												+ a.a("") + line
												+ a.a("")
												+ selected.indexOf(t_element)
												+ a.a(""));
							}
						}
					}

					script.append(js_events + a.a(""));

					for (HTMLElement t_element : all_elements) {

						if (HTMLGrid.isCommandAllowed(t_element)) {
							script
									.append(a.a("")
											+ t_element.getComponent().getCode()
											+ a.a(""));
						}
					}
				} else {
					script.append(js_events);
				}
			}

			// The same pattern is stripped whether or not the result is escaped; escape only adds
			// the stringToJs step.
			return escape ? Functions.stringToJs(script.toString().replaceAll(a.a(""),
					"")) : script.toString().replaceAll(a.a(""), "");
		} else {
			return "";
		}
	}

	public void setZIndex(int zindex) {
		this.fzIndex = zindex;
	}

	public String getJsShowValue() {
		return toJs(getShowValue());
	}

	public String getOldShowValue() {
		return getShowValue(2);
	}

	/**
	 * Restrictions are reported only in PERMISSION mode.
	 */
	public boolean hasRestrictions() {
		return htmli.getAccess() == AccessType.PERMISSION
				&& sys.getAccess().hasComRestrictions(com.getForm().getCodeStr(),
						com.getCodeStr());
	}

	public void previous() throws Exception {
	}

	/**
	 * Retorna a acao OnChange do componente.
	 * 
	 * @return List.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getOnChange() {
		return onChangeIsolated;
	}

	/**
	 * Retorna a chave do recordset.
	 * 
	 * @return Object.
	 */
	public Object getObjectValue() {
		// Returns the raw stored value and starts from null. With a row, only bound components
		// read it: single fields return the column object, and multi-field components return a
		// composite of string values in which null or failing columns become "". Without a row,
		// the cache is used. A non-bound component with a row set yields null.
		Object value = null;
		if (rs != null) {
			if (com.isDBAware()) {
				if (com.isMultipleField()) {
					String[] fields = com.getFields();
					String[] campos = new String[fields.length];

					for (int i = 0; i < fields.length; i++) {
						// With no data in the row, the entry stays null and is then replaced by
						// "".
						if (data != null && data.hasData(rs)) {
							try {
								Object objartual = rs.getObject(fields[i]);
								campos[i] = objartual != null ? objartual
										.toString() : null;
							} catch (Exception e) {
								campos[i] = "";
							}
						}
						if (campos[i] == null) {
							campos[i] = "";
						}
					}
					value = Functions.createCompositeValue(fields, campos);
				} else if (data != null && data.hasData(rs)) {
					try {
						value = rs.getObject(com.getField());
					} catch (Exception e) {
						// Sem valor disponivel: retorna null
					}
				}
			}
		} else {
			// USUARIO NAO ESTA POSICIONADO EM NENHUM DATASET
			if (com.isMultipleField()) {
				String[] fields = com.getFields();
				String[] campos = new String[fields.length];

				for (int i = 0; i < fields.length; i++) {
					if (data != null) {
						Object objartual = data.getCachedValue(com.getForm(), fields[i]);
						if (objartual != null) {
							campos[i] = objartual.toString();
						} else {
							campos[i] = "";
						}
					}
				}
				value = Functions.createCompositeValue(fields, campos);
			} else {
				if (data != null
						&& data.getCachedValue(com.getForm(), com.getField()) != null) {
					value = data.getCachedValue(com.getForm(), com.getField());
				}
			}
		}

		return value;
	}

	/**
	 * Retorna o valor do campo.
	 * 
	 * @return Object.
	 */
	public Object getOldValue() {
		// Like getValue but for the value before editing, formatted with the field type's
		// date-time pattern. The default is "".
		Object value = "";
		if (rs != null) {
			if (com.isDBAware()) {
				if (!com.isMultipleField()) {
					if (data != null && data.hasData(rs)) {
						try {
							// A row that isn't a WFRResultSet raises ClassCastException here,
							// which is caught and yields "".
							value = WFRResultSet.class.cast(rs)
									.getOldString(com.getField(), com.getDataField()
											.getDataType().getDateTimePattern());
						} catch (Exception e) {
							value = "";
						}
					}
					if (value == null) {
						value = "";
					}
				} else {
					String[] fields = com.getFields();
					String[] campos = new String[fields.length];

					for (int i = 0; i < fields.length; i++) {
						if (data != null && data.hasData(rs)) {
							try {
								campos[i] = WFRResultSet.class.cast(rs)
										.getOldString(fields[i], com
												.getDataFields()[i].getDataType()
												.getDateTimePattern());
							} catch (Exception e) {
								campos[i] = "";
							}
						}
						if (campos[i] == null || campos[i].length() == 0) {
							campos[i] = "";
						}
					}
					value = Functions.createCompositeValue(fields, campos);
				}
			}
		} else {
			// Without a row, no old value is tracked, so the cached current value is returned.
			if (!com.isMultipleField()) {
				if (data != null
						&& data.getCachedValue(com.getForm(), com.getField()) != null) {
					value = data.getCachedValue(com.getForm(), com.getField());
				}
			} else {
				String[] fields = com.getFields();
				String[] campos = new String[fields.length];

				for (int i = 0; i < fields.length; i++) {
					if (data != null) {
						Object objartual = data.getCachedValue(com.getForm(), fields[i]);
						if (objartual != null) {
							campos[i] = objartual.toString();
						} else {
							campos[i] = "";
						}
					}
				}
				value = Functions.createCompositeValue(fields, campos);
			}
		}

		return value;
	}

	public int getGridWidth() {
		return grid_width;
	}

	/**
	 * Instrui o cliente a definir um novo objeto para este componente
	 * 
	 * @throws Exception
	 */
	public void designJsObject() throws Exception {
		// Subclasses override this to print a different object definition.
		out.println(getDefaultScript());
	}

	@SuppressWarnings("unchecked")
	public boolean setValue(String newvalue, String value) throws Exception {
		// Here newvalue is a field name and value is the new text. The lookup key is the field
		// name, a separator and the form code. The result compares this component's own value
		// before and after, which may not be the field that was written.
		Object oldValue = getValue();

		// SETTANDO O FIELD COM VALOR
		List<WFRComponent> compsdc = com
				.getForm()
				.getComponentsGroupByField2()
				.get(newvalue
						+ a.a("")
						+ com.getForm().getCode());

		// PODE NAO EXISTIR COMPONENTES COM DETERMINADO CAMPO
		if (compsdc != null && compsdc.size() > 0) {
			// The prefixed form carries an encoded SQL after the first separator, and an optional
			// substitution value after the second. values[1] is read unconditionally, so the text
			// must contain at least one separator.
			if (value.startsWith(a.a(""))) {
				String[] values = value
						.split(a.a(""));
				String sql = Base64Decoder.decode(values[1]);
				if (values.length > 2) {
					sql = sql.replaceAll(a.a(""), values[2]);
				} else {
					sql = sql.replaceAll(a.a(""), "");
				}
				ResultSet frs = null;
				try {
					// Only the first column of the first row is used; an empty result sets value
					// to "". The result set is closed even when reading fails.
					frs = data.connection().getResultSet(sql, 1);
					value = "";
					if (frs.next()) {
						value = frs.getString(1);
					}
				} finally {
					DBConnection.close(frs);
				}
			} else if (value.equals(a.a(""))) {
				// The special value is replaced by a digest of a column from the current row,
				// joined with a fixed suffix.
				value = Functions.MD5AsString(rs.getString(a.a("")) + a.a(""));
			}

			Object newobjvalue = null;

			// Atualiza somente o primeiro componente que possui o campo
			for (WFRComponent comp : compsdc) {
				WFRField wfrF = null;
				// Components that don't carry this field are skipped; the break below stops after
				// the first one that does.
				if ((wfrF = comp.getDataField(newvalue)) == null) {
					continue;
				}

				// The text is converted by the field's data type before it is stored.
				newobjvalue = wfrF.getDataType().getUpdateObjectValue(value);
				// Atualiza a tabela
				if (rs != null) {
					// A row without data is left untouched, and the cache is not used in that case
					// either.
					if (data.hasData(rs)) {
						wfrF.getDataType().updateObjectResultSet(newvalue, newobjvalue,
								rs);
					}
					// Atualiza os buffers
				} else {
					data.setCachedValue(comp.getForm(), newvalue, newobjvalue);
				}
				break;
			}
		}
		return !oldValue.equals(getValue());
	}

	public void setY(int y) {
		fY = y;
	}

	/**
	 * Permite instruir o cliente a settar um novo conteudo no respectivo
	 * componente
	 * 
	 * @throws Exception
	 */
	public void innerHTML(WFRPrintWriter pout, String param) throws Exception {
		// O Componente esta associado ao banco
		if (com.isDBAware()) {
			// Only bound components are refreshed. The current show value is printed to out.
			out.println(a.a("") + com.getCode() + a.a("")
					+ getJsShowValue() + a.a(""));
		}
	}

	/**
	 * Processa todos os eventos do componente
	 */
	public void processEvents() throws Exception {
		// Each call appends the action's entries for one event code to the matching list. Repeated
		// calls keep appending, because the lists are never cleared.
		processEvents(a.a(""), onDblClick);
		processEvents(a.a(""), onClick);
		processEvents(a.a(""), onBlur);
		processEvents(a.a(""), onFocus);
		processEvents(a.a(""), onChange);
		processEvents(a.a(""), onKeyPress);
		processEvents(a.a(""), onGetDataList);
	}

	/**
	 * Retorna a largura do componente.
	 * 
	 * @return int.
	 */
	public int getWidth() {
		return com.getWidth();
	}

	/**
	 * Adiciona um comando de click
	 */
	public void addOnClick(String js) {
		onClick.add(js);
	}

	/**
	 * Retorna o valor para exibicao em grade de dados
	 */
	public String getGridShowValue(HTMLElement grid, int line, int col) {
		// The escaped show value is wrapped in single quotes so it can be embedded as a script
		// string literal.
		return '\'' + Functions.stringToJs(getShowValue(), true) + '\'';
	}

	public void setHttpServletRequest(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * Retorna o valor para utilizacao em sql.
	 * 
	 * @return Object.
	 */
	public Object getValue() {
		// The value used in SQL defaults to "". A single bound field returns its column object, or
		// "" when null or unreadable. Multi-field components return a composite of string values.
		// Non-bound components with a row set return "".
		Object value = "";

		if (rs != null) {
			if (com.isDBAware()) {
				if (!com.isMultipleField()) {
					if (data != null && data.hasData(rs)) {
						try {
							value = rs.getObject(com.getField());
						} catch (Exception e) {
							value = "";
						}
					}
					if (value == null) {
						value = "";
					}
				} else {
					String[] fields = com.getFields();
					String[] campos = new String[fields.length];
					for (int i = 0; i < fields.length; i++) {
						if (data != null && data.hasData(rs)) {
							try {
								campos[i] = rs.getString(fields[i]);
							} catch (Exception e) {
								campos[i] = "";
							}
						}
						if (campos[i] == null || campos[i].length() == 0) {
							campos[i] = "";
						}
					}
					value = Functions.createCompositeValue(fields, campos);
				}
			}
		} else {
			if (!com.isMultipleField()) {
				if (data != null
						&& data.getCachedValue(com.getForm(), com.getField()) != null) {
					value = data.getCachedValue(com.getForm(), com.getField());
				}
			} else {
				String[] fields = com.getFields();
				String[] campos = new String[fields.length];

				for (int i = 0; i < fields.length; i++) {
					if (data != null) {
						Object objartual = data.getCachedValue(com.getForm(), fields[i]);
						if (objartual != null) {
							campos[i] = objartual.toString();
						} else {
							campos[i] = "";
						}
					}
				}

				value = Functions.createCompositeValue(fields, campos);
			}
		}

		return value;
	}

	public void setTabIndex(int index) {
		tabIndex = new Integer(index);
	}

	public void setGridWidth(int width) {
		grid_width = width;
	}

	/**
	 * Retorna a acao OnDblClick do componente.
	 * 
	 * @return List.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getOnDblClick() {
		return onDblClick;
	}

	public void next() throws Exception {
	}

	/**
	 * CHAMADA QUANDO UM SYSTEM CLIENTE JA POSICIONADO POSTA A INFORMACAO
	 * 
	 * @throws Exception
	 *            e
	 */
	public void post(boolean memo, boolean append_modify, int master_code,
			WFRForm form) throws Exception {
		// Subclasses extend this; the base only leaves include mode.
		this.includeMode = false;
		this.cancelEdit = true;
	}

	/**
	 * Processa um dado evento
	 */
	protected void processEvents(String code, List<String> event) throws Exception {
		// A missing action, or no entries for the code, leaves the list unchanged.
		if (action != null) {
			List<String> ev;
			if ((ev = action.getAction(code)) != null) {
				event.addAll(ev);
			}
		}
	}

	/**
	 * Aplica eventos sem adicionar a expressao no meio
	 */
	protected void doInnerJsEvent(String event, List<String> events) {
		// Like doJsEvent, but without the single-handler piece. When there are no handlers or no
		// event name, only the leading part is printed, with no line end, so the caller's next
		// output continues the same statement.
		if (events.size() > 0 && event.length() > 0) {
			out.print(a.a("") + com.getCodeStr() + a.a(""));
			out.print(event + a.a(""));
			for (int i = 0; i < events.size(); i++) {
				if (events.get(i).length() > 0) {
					out.print(events.get(i) + a.a(""));
				}
			}
			out.println(a.a(""));
		} else {
			out.print(a.a("") + com.getCodeStr() + a.a(""));
			out.print(event + a.a(""));
		}
	}

	/**
	 * Retorna se o componente esta habilitado.
	 * 
	 * @return boolean.
	 */
	protected boolean isEnabled() {
		// In PERMISSION mode everything is enabled. Otherwise both the permission and the
		// definition must allow it.
		if (htmli.getAccess() != AccessType.PERMISSION) {
			return accessEnabled() && com.isEnabled();
		} else {
			return true;
		}
	}

	public void setReport(boolean report) {
		this.report = report;
	}

	public void startModify() throws Exception {
	}

	public void last() throws Exception {
	}

	/**
	 * Retorna o Z-Index do componente.
	 * 
	 * @return int.
	 */

	public int getZIndex() {
		// The explicit value wins. Otherwise ORDEM is used, with null or empty giving 0; a
		// non-numeric value throws NumberFormatException.
		if (fzIndex != -1) {
			return fzIndex;
		}
		String s;
		if ((s = com.getProperty(ComponentProperty.ORDEM)) == null
				|| s.equals(""))
			return 0;
		else
			return Integer.parseInt(s);
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	/**
	 * Permite fazer todas as etapas para a renderizacao da camada
	 */
	public final void designJsComponent() throws Exception {

		// Resetting the timer here makes the development timing line measure this rendering run
		// only.
		tini = System.currentTimeMillis();

		try {
			// Verificar, aqui, se existe um campo para o componente
			// correspondente e o mesmo se encontra em um componente associador
			if (dBAware && !com.isDBAware()) {
				// Subclasses that need a bound field set dBAware, and an unbound definition is
				// reported as an error.
				throw new WFRException(
						ExceptionMessage.ERROR_ASSOCIATE_COMPONENT_TO_SELECT_QUERY_FIELD);
			}

			designJs();

		} catch (Exception e) {
			// Registra o erro do componente

			HTMLError err = new HTMLError();
			err.COMPONENT = com;
			err.ELEMENT = this;
			err.FORM = com.getForm();
			err.EXCEPTION = e;

			errors.add(err);

			// log
			logger.error(htmli.getUser(), this.sys.getCode(), e);
		}
	}

	public String getGridClickCommand(HTMLElement grid, int line, int col,
			boolean b64) throws Exception {
		// b64 is passed on as the escape flag.
		return getGridCommand(grid, onClick, line, col, b64);
	}

	/**
	 * Retorna a se o componente esta visivel.
	 * 
	 * @return boolean.
	 */
	public boolean accessVisible() {
		// Defaults to visible in PERMISSION mode or when no permission record exists.
		boolean visible = true;
		if (htmli.getAccess() != AccessType.PERMISSION && perm != null) {
			visible = perm.getVisible();
		}
		return visible;
	}

	public String transHTML(String text) {
		return Functions.stringToHTMLString(text);
	}

	protected void setZIndexJS() {
		// Z-INDEX
		if (fzIndex == -1) {
			String s;
			if ((s = com.getProperty(ComponentProperty.ORDEM)) != null
					&& !s.equals("")) {
				out.println(a.a("") + com.getCode()
						+ a.a("") + s + a.a(""));
			}
		} else {
			out.println(a.a("") + com.getCode()
					+ a.a("") + fzIndex + a.a(""));
		}
	}

	protected void setDiv(String div) throws Exception {
		this.div = div;
	}

	protected String getGridJSONProperties() {
		// Builds an object text carrying the enabled and read-only state and the translated,
		// escaped tooltip, for grid cells.
		String dica = com.getProperty(ComponentProperty.DICA);
		if (dica != null && dica.length() > 0) {
			dica = Functions.translate(dica, com.getForm(),
					sys.getApplicationResources());
		}

		StringBuilder jgj = new StringBuilder();
		jgj.append(a.a(""));
		jgj.append(a.a("")).append(isEnabled());
		jgj.append(a.a(""));
		jgj.append(a.a("")).append(isReadOnly());
		jgj.append(a.a(""));
		jgj.append(a.a("")).append(Functions.stringToJs(dica))
				.append(a.a(""));
		jgj.append(a.a(""));
		return jgj.toString();
	}

	public Resources getResources() {
		return htmli == null ? null : htmli
				.getResources();
	}

	/**
	 * Permite setar um novo valor para o componente
	 * 
	 * @param newvalue
	 *            String
	 * @return boolean
	 * @throws Exception
	 *             e
	 */
	public boolean setValue(String newvalue) throws Exception {

		// For a single field, the text is converted by the data type and written to the row, or to
		// the cache when there is no row. The result tells whether getValue changed.
		if (!com.isMultipleField()) {
			Object oldValue = getValue();

			Object newobjvalue = com.getDataField().getDataType()
					.getUpdateObjectValue(newvalue);
			// Atualiza a tabela
			if (rs != null) {
				if (data.hasData(rs)) {
					com.getDataField().getDataType().updateObjectResultSet(
							com.getField(), newobjvalue, rs);
				}
				// Atualiza os buffers
			} else {
				data.setCachedValue(com.getForm(), com.getField(), newobjvalue);
			}

			return !oldValue.equals(getValue());
		} else {
			// Recupera o valor antigo
			String oldValue = getValue().toString();

			// Multi-field text is split into a field-to-text map; fields missing from the map are
			// looked up as null and converted as such.
			Map<String, String> valores = Functions.extractCompositeValue(newvalue);

			String[] fields = this.com.getFields();
			Object newobjvalue;
			for (String field : fields) {
				newobjvalue = com.getDataField(field).getDataType()
						.getUpdateObjectValue(valores.get(field));
				// Atualiza a tabela
				if (rs != null) {
					if (data.hasData(rs)) {
						com.getDataField(field).getDataType().updateObjectResultSet(
								field, newobjvalue, rs);
					}
					// Atualiza os buffers
				} else {
					// Cached multi-field values are stored as normalised text from getUpdateValue
					// rather than as the converted object; empty or missing texts are cached
					// unchanged.
					if (valores.get(field) != null
							&& !valores.get(field).equals("")) {
						valores.put(field, com.getDataField(field)
								.getDataType().getUpdateValue(valores.get(field),
										true, false));
					}
					data.setCachedValue(com.getForm(), field,
							valores.get(field));
				}
			}
			// Composite values are compared by their string form.
			return !oldValue.equals(getValue().toString());
		}
	}

	public void delete(boolean onecs, Int number, WFRForm form)
			throws Exception {
	}

	/**
	 * Permite ao cliente injetar qualquer script neste momento
	 * 
	 * @throws Exception
	 *             pode ser uma excessao qualquer
	 */
	public void designJsInit(String divdes) throws Exception {
		// TABULAR

		if (this.tabable)
			tabable = isTabable();

		out.println(a.a("") + com.getCode() + a.a("")
				+ divdes + a.a("") + tabable + a.a(""));
	}

	/**
	 * Returns true at the first bound field the row reports as changed. The row must be a
	 * WFRResultSet, and non-bound components report false.
	 */
	public boolean changed() {
		if (com.isDBAware()) {
			for (String field : com.getFields()) {
				if (((WFRResultSet) rs).changed(field)) {
					return true;
				}
			}
		}
		return false;
	}

	public String getGridField() {
		return com.getName();
	}

	public void absolute(int row) throws Exception {
	}

	private void designJsMask() throws Exception {
		// Multi-field components get no mask or regular expression at all.
		if (!com.isMultipleField()) {

			// Mascara personalizada do banco de dados
			if (!isReadOnly()
					&& com.isDBAware()
					&& !com.getHidden()
					&& com.getDataField().getDataType().getWebMask() != null
					&& com.getDataField().getDataType().getWebMask().length() > 0) {
				out.println(a.a("") + com.getCode()
						+ a.a("")
						+ com.getDataField().getDataType().getTypeName() + a.a(""));
				out.print(a.a("") + com.getCode()
						+ a.a(""));
				// Data e timestamp
				if (isDate() || com.getSQLTypeProperty() == 91) {
					if (com.getDataField().getDataType().isDateMask())
						out.println(a.a("")
								+ com.getDataField().getDataType().getDatePattern()
										.toLowerCase() + a.a(""));
					else
						out.println(a.a("")
								+ com.getDataField().getDataType().getWebMask()
								+ a.a(""));
				}
				// Demais
				else {
					// verifica pelo maskType
					if (com.getDataField().getDataType().getMaskType() == 1) {
						out.println(a.a("")
								+ com.getDataField().getDataType().getWebMask()
								+ a.a(""));
					}
					// verifica pelo webmask
					else {
						out.println(a.a("")
								+ com.getDataField().getDataType().getWebMask()
								+ a.a(""));
					}
				}
			}
			// Mascara personalizada pela layout
			else if (!isReadOnly() && !com.getHidden()) {
				String other = com.getProperty(ComponentProperty.MASCARA_JS);

				String mask = other;

				switch (contentType) {
				case HTMLElement.CONTENT_TYPE_NUMBER:
					if (mask == null || mask.length() == 0) {
						mask = a.a("");
					}

					out.println(a.a("") + com.getCode()
							+ a.a(""));
					out.println(a.a("") + com.getCode()
							+ a.a("") + mask + a.a(""));

					break;
				case HTMLElement.CONTENT_TYPE_NUMBER_TWO_DECIMALS:
					mask = other;

					if (mask == null || mask.length() == 0) {
						mask = a.a("");
					}

					out.println(a.a("") + com.getCode()
							+ a.a(""));
					out.println(a.a("") + com.getCode()
							+ a.a("") + mask + a.a(""));

					break;

				case HTMLElement.CONTENT_TYPE_DATE:
					if (mask == null || mask.length() == 0) {
						mask = "";
					}

					out.println(a.a("") + com.getCode()
							+ a.a(""));
					out.println(a.a("") + com.getCode()
							+ a.a("") + mask + a.a(""));

					break;

				case HTMLElement.CONTENT_TYPE_LOWERCASE:
					if (mask == null || mask.length() == 0) {
						mask = a.a("");
					}

					out.println(a.a("") + com.getCode()
							+ a.a(""));
					out.println(a.a("") + com.getCode()
							+ a.a("") + mask + a.a(""));

					break;

				case HTMLElement.CONTENT_TYPE_UPPERCASE:
					if (mask == null || mask.length() == 0) {
						mask = a.a("");
					}

					out.println(a.a("") + com.getCode()
							+ a.a(""));
					out.println(a.a("") + com.getCode()
							+ a.a("") + mask + a.a(""));

					break;

				// FREE and unknown content types send a mask only when MASCARA_JS is set.
				default:
					if (mask != null && mask.length() > 0) {
						out.println(a.a("") + com.getCode()
								+ a.a(""));
						out.println(a.a("") + com.getCode()
								+ a.a("") + mask + a.a(""));
					}
				}
			}

			// Regular expression property
			String re = com.getProperty(ComponentProperty.REGULAR_EXPRESSION);
			// The component's own regular expression takes precedence over the data type's; only
			// one of them is sent.
			if (re != null && re.length() > 0) {
				out.println(a.a("") + com.getCode()
						+ a.a("")
						+ Functions.stringToJs(re) + a.a(""));
			}
			else
			if ((com.getDataField() != null)
					&& (com.getDataField().getDataType() != null)
					&& (com.getDataField().getDataType().getRegularExpression().length() > 0)) {

				out.println(a.a("") + com.getCode() + a.a("")
						+ Functions.stringToJs(com.getDataField().getDataType().getRegularExpression())
						+ a.a("") );
			}
		}
	}

	public Integer getTabIndex() {
		return tabIndex;
	}

	/**
	 * Retorna o nome do componente.
	 * 
	 * @return String.
	 */
	public String getName() {
		return name;
	}

	public int getHeight() {
		return com.getHeight();
	}

	public boolean isInBrowseMode() {
		// Without a parent form, the element is never in browse mode.
		if (parentForm != null)
			return parentForm.isInBrowseMode();
		else
			return false;
	}

	/**
	 * Permite realizar uma etapa extra na etapa de design
	 * 
	 * @throws Exception
	 *             pode ser qualquer excessao
	 */
	public final void designJsComponent(boolean tabable) throws Exception {
		// Combined with AND, so the caller can switch tabbing off but not back on.
		this.tabable = this.tabable && tabable;
		designJsComponent();
	}

	public void include(boolean append_modify) throws Exception {
		this.includeMode = true;
	}

	/**
	 * Retorna a Descricao do componente.
	 * 
	 * @return String.
	 */
	public String getDescription() {
		String str = com.getDescription();
		return str;
	}

	public void error() throws Exception {
		this.includeMode = false;
		this.cancelEdit = true;
	}

	public void endDelete() throws Exception {
	}

	public void end() throws Exception {
	}

	public boolean isNumeric() {
		if (com.isMultipleField()) {
			return false;
		} else if (com.getDataFields() != null
				&& com.getDataField() != null
				&& !(com.getDataField().getDataType() == null)) {
			return com.getDataField().getDataType().isNumeric();
		} else {
			return false;
		}
	}

	public boolean isDBAware() {
		return com.isDBAware();
	}

	/**
	 * Joins the non-empty handlers, each followed by a separator. An empty list yields a fixed
	 * text instead of "".
	 */
	protected String getJsEvent(List<String> event) {
		if (event.size() > 0) {
			StringBuffer clk_str = new StringBuffer();
			for (int i = 0; i < event.size(); i++) {
				if (event.get(i).length() > 0) {
					clk_str.append(event.get(i) + a.a(""));
				}
			}
			return clk_str.toString();
		} else {
			return a.a("");
		}
	}

	/**
	 * Se o componente possuir uma fonte associada
	 */
	protected String setFontDecoration() {
		// Parses FONTE_DESCRICAO into a font and builds a style text covering family, size,
		// weight, italics, the combined underline and strikeout decoration, and colour. The text
		// is printed and returned, and without the property the result is "" and nothing is
		// printed.
		WFRAppearance.WFRFont font = null;
		String js_code = "";

		if (com.getProperty(ComponentProperty.FONTE_DESCRICAO).length() > 0) {
			font = new WFRAppearance.WFRFont(com.getProperty(ComponentProperty.FONTE_DESCRICAO));
		}

		if (font != null) {
			// Font size
			if (font.FONT.length() > 0) {
				js_code = a.a("")
						+ font.FONT + a.a("");
			} else {
				js_code = a.a("");
			}

			if (font.SIZE.length() > 0) {
				js_code += a.a("")
						+ font.SIZE + a.a("");
			} else {
				js_code += a.a("");
			}

			// BOLD
			if (font.BOLD) {
				js_code += a.a("");
			}

			// ITALIC
			if (font.ITALIC) {
				js_code += a.a("");
			}

			// Underline and strikeout are merged into one decoration value, which is appended even
			// when empty.
			String dec = "";
			// UNDERLINE
			if (font.UNDERLINE) {
				dec += a.a("");
			}

			// STRIKEOUT
			if (font.STRIKEOUT) {
				dec += a.a("");
			}

			js_code += a.a("")
					+ dec + a.a("");

			// font color
			if (font.COLOR.length() > 0) {
				js_code += a.a("")
						+ font.COLOR + a.a("");
			} else {
				js_code += a.a("");
			}

			out.println(a.a("") + com.getCode()
					+ a.a("") + js_code + a.a(""));
		}
		return js_code;
	}

	public int compareTo(HTMLElement element) {
		// Sorting by tabIndex puts lower tab pages and lower TABULACAO values first.
		return tabIndex.compareTo(element.getTabIndex());
	}

	public List<Object> getErrors() {
		return errors;
	}

	// Atualiza o X do componente quando estiver em um painel abaixo do
	// deslocamento
	public void setX(int x) {
		fX = x;
	}

	/**
	 * Retorna a Descricao do componente.
	 * 
	 * @return String.
	 */
	public String getCaption() {
		// The explicit description wins; otherwise bound components show their joined field names,
		// and unbound ones show "".
		if (com.getProperty(ComponentProperty.DESCRICAO).length() > 0) {
			return com.getProperty(ComponentProperty.DESCRICAO);
		} else if (com.isDBAware()) {
			String saida = "";
			for (String campo : com.getFields()) {
				if (saida.length() > 0) {
					saida = saida.concat(a.a("") + campo);
				} else {
					saida = campo;
				}
			}
			return saida;
		} else {
			return "";
		}
	}

	public void setParentForm(HTMLForm form) {
		this.parentForm = form;
	}

	public String getGridChangeCommand(HTMLElement grid, int line, int col)
			throws Exception {
		return this.getGridChangeCommand(grid, line, col, true);
	}

	protected void showError(String msg) throws Exception {
		// Throws in every case, with the message prefixed by form and component identification.
		throw new Exception(formatError(msg));
	}

	/**
	 * Permite gerar Javascript para o componente
	 * 
	 * @throws Exception
	 *             pode ser qualquer excessao
	 */
	public final void designJs() throws Exception {
		designJs(true);
	}

	/**
	 * Retorna o valor para exibicao em grade de dados em javascript.
	 * 
	 * @return String.
	 */
	public String getJsValue() {
		return toJs(getValue().toString());
	}

	protected String formatError(String msg) {
		// The message is built from the form's description and code, the component's description
		// and code, and the given text.
		return Functions.formatMessage(a.a(""),
				com.getForm().getDescription(), com.getForm().getCodeStr(),
				com.getDescription(), com.getCodeStr(), msg);
	}

	/**
	 * Permite setar um novo Recordset para o componente
	 */
	public void setResultSet(ResultSet rs) {
		this.rs = rs;
	}

	/**
	 * CHAMADA QUANDO UM REGISTRO ENVIADO AO SERVLET for cancelado case
	 * includemode==true do contrario sera quando estiver em edicao.
	 */
	public void cancel() throws Exception {
		this.includeMode = false;
		this.cancelEdit = true;
	}

	/**
	 * Adiciona um comando para o evento onchange.
	 */
	public void addOnChange(String js) {
		onChange.add(js);
	}

	public void addOnKeyPress(String js) {
		onKeyPress.add(js);
	}

	/**
	 * Executa a atualizacao de todo o conteudo do componente.
	 */
	public void refresh() throws Exception {
		// Redraws through innerHTML; the wrapper is passed, but innerHTML prints to out.
		innerHTML(new WFRPrintWriter(out), "");
	}

	/**
	 * Retorna o valor formatado para exibicao (1 = atual, 2 = antigo)
	 */
	private String getShowValue(int type) {
		// Type 1 reads the current value and any other type reads the old value, then masks it
		// through the field's data type. Encrypted components return a fixed text, and the result
		// is trimmed. Read failures give "" for that field.
		String value = "";
		if (rs != null) {
			if (com.isDBAware()) {
				if (!com.isMultipleField()) {
					if (data != null && data.hasData(rs)) {
						try {
							Object valor;

							if (type == 1) {
								if (WFRData.isBinary(rs, com.getField())) {
									// Binary columns are turned into text with the platform
									// default charset before masking.
									valor = new String(rs.getBytes(com
											.getField()));

								} else {
									valor = rs.getObject(com.getField());
								}
							} else {
								valor = WFRResultSet.class
										.cast(rs)
										.getOldObject(com.getField());
							}

							value = com.getDataField().getDataType()
									.getMaskedValue(valor);
						} catch (Exception e) {
							value = "";
						}
					}

					if (value == null) {
						value = "";
					}
				} else {
					// Unlike the single-field path, this loop does not check data.hasData, so an
					// empty row produces "" entries through the exception branch.
					String[] fields = com.getFields();
					String[] campos = new String[fields.length];
					for (int i = 0; i < fields.length; i++) {
						try {
							Object valor;

							if (type == 1) {
								if (WFRData.isBinary(rs, fields[i])) {
									valor = new String(rs.getBytes(fields[i]));
								} else {
									valor = rs.getObject(fields[i]);
								}
							} else {
								valor = WFRResultSet.class
										.cast(rs).getOldObject(fields[i]);
							}

							campos[i] = com.getDataFields()[i].getDataType()
									.getMaskedValue(valor);
						} catch (Exception e) {
							campos[i] = "";
						}
					}
					value = Functions.createCompositeValue(fields, campos);
				}
			}
		} else {
			if (!com.isMultipleField()) {
				Object objartual;
				if (data != null
						&& (objartual = data.getCachedValue(com
								.getForm(), com.getField())) != null) {
					// Cached values of unbound components are shown with toString, unmasked.
					if (com.isDBAware()) {
						value = com.getDataField().getDataType().getMaskedValue(
								objartual);
					} else {
						value = objartual.toString();
					}
				}
			} else {
				String[] fields = com.getFields();
				String[] campos = new String[fields.length];
				for (int i = 0; i < fields.length; i++) {
					if (data != null) {
						Object objvalor = data.getCachedValue(com.getForm(),
								fields[i]);
						if (objvalor != null) {
							if (com.isDBAware()) {
								campos[i] = com.getDataField().getDataType()
										.getMaskedValue(objvalor);
							} else {
								campos[i] = objvalor.toString();
							}
						} else {
							campos[i] = "";
						}

					}
				}
				value = Functions.createCompositeValue(fields, campos);
			}
			if (value == null) {
				value = "";
			}
		}

		// The check comes after the value is computed, so encrypted components hide it in every
		// branch.
		if (com.isCrypt()) {
			return a.a("");
		}

		return value.trim();
	}

	public boolean isDate() {
		if (com.isMultipleField()) {
			return false;
		} else if (com.getDataFields() != null
				&& com.getDataField() != null
				&& !(com.getDataField().getDataType() == null)) {
			return com.getDataField().getDataType().isDate();
		} else {
			return false;
		}
	}

	public void edit() throws Exception {
	}

	public HTMLElement() {

		tabIndex = new Integer("");

		// Sets the same defaults as the field initializers. com, htmli and sys stay null, so the
		// many methods that read them work only after a subclass assigns them.
		errors = new ArrayList<Object>();
		tabable = true;
		div = "";

		tini = System.currentTimeMillis();

		visible = true;

		contentType = CONTENT_TYPE_FREE;
		// Define as acoes do componente
		this.onClick = new ArrayList<String>();
		this.onDblClick = new ArrayList<String>();
		this.onChange = new ArrayList<String>();
		this.onBlur = new ArrayList<String>();
		this.onFocus = new ArrayList<String>();
		this.onKeyPress = new ArrayList<String>();

		this.onChangeIsolated = this.onChange;

		this.name = "";
	}

	public HTMLForm getParentForm() {
		return parentForm;
	}

	/**
	 * @return Object
	 */
	public Object clone() throws CloneNotSupportedException {
		return this;
	}

	/**
	 * Builds the same style text as setFontDecoration without printing it.
	 */
	protected String getFontDecoration() {
		WFRAppearance.WFRFont font = null;
		String js_code = "";

		if (com.getProperty(ComponentProperty.FONTE_DESCRICAO).length() > 0) {
			font = new WFRAppearance.WFRFont(com.getProperty(ComponentProperty.FONTE_DESCRICAO));
		}

		if (font != null) {
			// Font size
			if (font.FONT.length() > 0) {
				js_code = a.a("")
						+ font.FONT + a.a("");
			} else {
				js_code = a.a("");
			}

			if (font.SIZE.length() > 0) {
				js_code += a.a("")
						+ font.SIZE + a.a("");
			} else {
				js_code += a.a("");
			}

			// BOLD
			if (font.BOLD) {
				js_code += a.a("");
			}

			// ITALIC
			if (font.ITALIC) {
				js_code += a.a("");
			}

			String dec = "";
			// UNDERLINE
			if (font.UNDERLINE) {
				dec += a.a("");
			}

			// STRIKEOUT
			if (font.STRIKEOUT) {
				dec += a.a("");
			}

			js_code += a.a("")
					+ dec + a.a("");

			// font color
			if (font.COLOR.length() > 0) {
				js_code += a.a("")
						+ font.COLOR + a.a("");
			} else {
				js_code += a.a("");
			}
		}
		return js_code;
	}

	public boolean accessEnabled() {
		// Defaults to enabled in PERMISSION mode or when no permission record exists.
		boolean enabled = true;
		if (htmli.getAccess() != AccessType.PERMISSION && perm != null) {
			enabled = perm.getEnabled();
		}
		return enabled;
	}

	/**
	 * Apenas atualiza o componente em leitura, todas as validacoes sao
	 * realizadas utilizando o valor setado normalmente.
	 */
	public void setReadOnly(boolean readonly) {
		// Affects only isReadOnly, and through it the client layout and grid commands; the stored
		// value is not changed.
		forceReadonly = readonly;
	}

	/**
	 * Retorna o valor antigo do campo.
	 * 
	 * @return Object.
	 */
	public Object getOldObjectValue() {
		// Returns the old value as a raw object. With a row, it reads from WFRResultSet's old
		// values, and an unreadable single field yields "". Without a row, the cached current
		// value is returned, since the cache keeps no old value.
		Object value = null;
		if (rs != null) {
			if (com.isDBAware()) {
				if (!com.isMultipleField()) {
					// Caso a modalidade esteja associada ao JDBC
					if (data != null && data.hasData(rs)) {
						try {
							value = ((WFRResultSet) rs).getOldObject(com.getField());
						} catch (Exception e) {
							value = "";
						}
					}
				} else {
					String[] fields = com.getFields();
					String[] campos = new String[fields.length];

					for (int i = 0; i < fields.length; i++) {
						if (data != null && data.hasData(rs)) {
							try {
								Object objartual = ((WFRResultSet) rs)
										.getOldObject(fields[i]);
								campos[i] = objartual != null ? objartual
										.toString() : null;
							} catch (Exception e) {
								campos[i] = "";
							}
						}
						if (campos[i] == null || campos[i].length() == 0) {
							campos[i] = "";
						}
					}
					value = Functions.createCompositeValue(fields, campos);
				}
			}
		} else {
			// USUARIO NAO ESTA POSICIONADO EM NENHUM DATASET
			if (!com.isMultipleField()) {
				Object r;
				if (data != null
						&& ((r = data.getCachedValue(com.getForm(), com.getField())) != null)) {
					value = r;
				}
			} else {
				String[] fields = com.getFields();
				String[] campos = new String[fields.length];

				for (int i = 0; i < fields.length; i++) {
					if (data != null) {
						Object objartual = data.getCachedValue(com.getForm(), fields[i]);
						if (objartual != null) {
							campos[i] = objartual.toString();
						} else {
							campos[i] = "";
						}
					}
				}
				value = Functions.createCompositeValue(fields, campos);
			}
		}

		return value;
	}

	public String getGridChangeCommand(HTMLElement grid, int line, int col,
			boolean b64) throws Exception {
		// Same as the click command but driven by the change handlers; b64 is passed on as the
		// escape flag.
		return this.getGridCommand(grid, onChange, line, col, b64);
	}

}
