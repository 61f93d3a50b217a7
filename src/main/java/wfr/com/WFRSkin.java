/*
 * Keeps the skins known to the system and, for each user, the XML documents behind saved advanced
 * queries and grid column layouts. The WFRSkin constructor fills the skin map from the system's
 * SKIN property and from the configured skin list, then picks a default. getUserInfo builds a new
 * WFRUserInfo on every call and passes it that map and default. WFRUserInfo loads the user's query
 * and grid documents through Functions.getDBFile, edits them with JDOM and XPath, and writes them
 * back with Functions.saveDBFile. Query edits go to a working copy (advancedQuery) while
 * advancedQueryOrg holds what gets saved; the loaded map caches, per query type, the fields
 * element being edited.
 */
package wfr.com;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Parent;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.WFRData;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class WFRSkin {
	/**
	 * Map from skin key to skin info; a later entry with the same key replaces the earlier one.
	 */
	private HashMap<String, WFRSkinInfo> skins = new HashMap<String, WFRSkinInfo>();

	/**
	 * Returns null when no system skin is set and the configured skin list is empty.
	 */
	public WFRSkinInfo getDefaultSkin() {
		return sdefault;
	}

	/**
	 * getUserInfo builds a new WFRUserInfo on every call, so the reset grid exists only in that
	 * throwaway instance and is not written to disk here.
	 */
	public void setGridDefinition(WFRData data, String user) {
		getUserInfo(data, user).setGridDefinition();
	}

	public class WFRSkinInfo implements Serializable {

		private static final long serialVersionUID = -8771775818952672247L;

		private String name;

		public String getDir() {
			return dir;
		}

		private String dir;

		/**
		 * dir keeps the argument exactly as given, and getCss prefixes its stylesheet path with
		 * it; the display name is read from a Config file whose path is built from WFRConfig.dir()
		 * and skindir.
		 */
		public WFRSkinInfo(String skindir) {
			dir = skindir;
			Config skin = new Config(WFRConfig.dir() + a.a("") + skindir + a.a(""));
			name = skin.get(a.a(""), a.a(""));
		}

		public String getName() {
			return name;
		}

		public String getCss() {
			return dir + a.a("");
		}
	}

	private WFRSystem sys;
	private static Logger logger = Logger.getLogger(WFRSkin.class);
	private WFRSkinInfo sdefault = null;

	/**
	 * Order matters: a non-empty system skin is registered first and so becomes the default. Every
	 * configured skin is registered after it, and the first of them becomes the default only when
	 * no system skin was set. If the system skin's directory is missing,
	 * ERROR_SKIN_DEFINED_NOT_FOUND is thrown rather than falling back to the list.
	 */
	public WFRSkin(WFRSystem s, WFRAccess access) throws WFRException {
		sys = s;
		String skin = sys.getProperty(ComponentProperty.SKIN);
		if ((skin != null) && (skin.length() > 0)) {
			String dirSkin = WFRConfig.dir() + File.separator + a.a("") + File.separator + skin + File.separator;
			if (Functions.exists(dirSkin)) {
				// The map key is the bare skin name, while the WFRSkinInfo directory is that name
				// wrapped with a fixed prefix and suffix.
				WFRSkinInfo rs = new WFRSkinInfo(a.a("") + skin + a.a(""));
				skins.put(skin, rs);
				sdefault = rs;
			} else {
				throw new WFRException(ExceptionMessage.ERROR_SKIN_DEFINED_NOT_FOUND, skin);
			}
		}
		List<?> wfrSkins = WFRConfig.skins().getList(a.a(""), a.a(""));
		for (int i = 0; i < wfrSkins.size(); i++) {
			// Each configured entry serves both as the map key and as the skin directory; the cast
			// needs the list to hold strings.
			WFRSkinInfo rs = new WFRSkinInfo((String) wfrSkins.get(i));
			skins.put((String) wfrSkins.get(i), rs);
			if (sdefault == null) {
				sdefault = rs;
			}
		}
	}

	public WFRSkinInfo getSkin(WFRData data, String user) {
		return getUserInfo(data, user).getSkin();
	}

	/**
	 * An empty user is replaced by a fixed name; a null user throws a NullPointerException at
	 * length().
	 */
	public WFRUserInfo getUserInfo(WFRData data, String user) {
		if (user.length() == 0) {
			user = a.a("");
		}

		WFRUserInfo info = null;
		// With no WFRData, one is built from sys; if that fails the error is logged and null is
		// returned.
		if (data == null)
			try {
				info = new WFRUserInfo(new WFRData(sys), user, skins, sdefault);
			} catch (Exception e) {
				logger.error("", "", e);
			}
		else
			info = new WFRUserInfo(data, user, skins, sdefault);
		return info;

	}

	public class WFRUserInfo {

		private static final String ADVANCED_QUERY_FILE = "";
		/**
		 * Working copy of the query document; it is replaced by a clone of advancedQueryOrg after
		 * every save, delete or restore.
		 */
		private Document advancedQuery;
		/**
		 * Persisted copy of the query document; saveToFile writes only this one, and names of
		 * saved queries are looked up only here.
		 */
		private Document advancedQueryOrg;
		private static final String SKIN_FILE = "";
		private String folder;
		private String user;
		/**
		 * Holds, per query type, the fields element being edited; it points into advancedQuery, so
		 * it is cleared or repointed whenever advancedQuery is replaced by a clone.
		 */
		private HashMap<String, Element> loaded = new HashMap<String, Element>();
		private WFRSkinInfo skin;
		private static final String GRID_FILE = "";
		private Document grid;
		private WFRData data;

		/**
		 * Looks the query up in the persisted copy and throws ERROR_QUERY_NOT_EXISTS if absent.
		 * After removing it, the working copy is rebuilt and the cache cleared, so unsaved edits
		 * of every type are dropped before saving.
		 */
		public void removeSavedQuery(String type, String name) throws Exception {
			XPath xpath = XPath.newInstance(a.a("") + type + a.a("") + name + a.a(""));
			Element element = (Element) xpath.selectSingleNode(advancedQueryOrg);
			if (element == null) {
				throw new WFRException(ExceptionMessage.ERROR_QUERY_NOT_EXISTS);
			}
			Element parent = (Element) element.getParent();
			parent.removeContent(element);
			loaded.clear();
			advancedQuery = (Document) advancedQueryOrg.clone();
			saveToFile();
		}

		/**
		 * Entries are stored as one text of field, separator, value; find matches only the part
		 * before the separator, ignoring case, so an existing entry is overwritten and a new one
		 * is appended.
		 */
		public void changeAdvancedField(String type, String field, String newvalue) {
			Element fields = getAdvancedFieldsElement(type);
			Element f = find(field, fields);
			if (f == null) {
				addAdvancedField(type, field, newvalue);
			} else {
				f.setText(field + a.a("") + newvalue);
			}
		}

		/**
		 * Returns null when the grid has no stored layout or the XPath fails; the failure is
		 * logged.
		 */
		private Element getGridElement(String grid_id) {
			Element gridElement = null;
			try {
				XPath xpath = XPath.newInstance(a.a("") + grid_id + a.a(""));
				gridElement = (Element) xpath.selectSingleNode(grid);
			} catch (Exception e) {
				logger.error("", "", e);
			}
			return gridElement;
		}

		/**
		 * nfield 0 does nothing because no earlier field exists, and an nfield past the end throws
		 * from the child list. The two elements are not moved: they swap two attributes and their
		 * text. A clone keeps the later element's old values, so for nfield 2 children 1 and 2
		 * exchange contents. The file is then saved.
		 */
		public void upGrid(String grid_id, int nfield) throws Exception {
			Element gridElement = getGridElement(grid_id);
			if (gridElement != null) {
				if (nfield > 0) {
					// swap the field at nfield with the one before it
					List<?> children = gridElement.getChildren();
					Element e = (Element) children.get(nfield - 1);
					Element f = (Element) children.get(nfield);
					Element hnfield = (Element) ((Element) children.get(nfield)).clone();
					f.setAttribute(a.a(""), e.getAttributeValue(a.a("")));
					f.setAttribute(a.a(""), e.getAttributeValue(a.a("")));
					f.setText(e.getValue());
					e.setAttribute(a.a(""), hnfield.getAttributeValue(a.a("")));
					e.setAttribute(a.a(""), hnfield.getAttributeValue(a.a("")));
					e.setText(hnfield.getValue());
					saveGridToFile();

				}
			}
		}

		/**
		 * Compares only the first token of each entry's text, trimmed and ignoring case, and
		 * returns the first match or null.
		 */
		private Element find(String field, Element fields) {
			Element f = null;
			List<?> lfields = fields.getChildren();
			for (int i = 0; i < lfields.size(); i++) {
				String valuefield = ((Element) lfields.get(i)).getValue();
				StringTokenizer tok = new StringTokenizer(valuefield, a.a(""));
				String tfield = tok.nextToken();
				if (field.equalsIgnoreCase(tfield.trim())) {
					f = (Element) lfields.get(i);
					break;
				}
			}
			return f;
		}

		/**
		 * With the stored layout removed and saved, the next getGridFields call rebuilds it from
		 * the caller's field list in its default order.
		 */
		public void revertDefaultGrid(String grid_id) throws Exception {
			Element grid = getGridElement(grid_id);
			if (grid != null) {
				Parent parent = grid.getParent();
				parent.removeContent(grid);
				saveGridToFile();
			}

		}

		/**
		 * Empties the working container only; the persisted copy and the file stay unchanged.
		 */
		public void clearAdvancedField(String ftype) {
			getAdvancedFieldsElement(ftype).removeContent();
		}

		/**
		 * Finds the type's element in the given document, creating it under the root if it is
		 * missing, then finds or creates its child container with a fixed attribute, and returns
		 * that container. If an exception is logged, whatever fields held at that point is
		 * returned, possibly null.
		 */
		private Element getAdvancedFieldsElement(String type, Document advancedQuery) {
			Element fields = null;
			try {
				/* Se obtiene el nodo correspondiente */
				XPath xpath = XPath.newInstance(a.a("") + type + "");

				fields = (Element) xpath.selectSingleNode(advancedQuery);

				if (fields == null) {
					fields = new Element(a.a(""));
					fields.setAttribute(a.a(""), type);
					advancedQuery.getRootElement().addContent(fields);
				}
				Element children = fields.getChild(a.a(""));
				if (children == null) {
					children = new Element(a.a(""));
					children.setAttribute(a.a(""), a.a(""));
					fields.addContent(children);
				}
				fields = children;
			} catch (Exception e) {
				logger.error("", "", e);
			}
			return fields;
		}

		/**
		 * Query names must be unique per type in the persisted copy, or ERROR_REPEATED_QUERY_NAME
		 * is thrown. The given fields are applied to the working container, which is cloned, named
		 * and appended next to the persisted container. removeNotSaved then prunes that parent,
		 * the working copy is rebuilt from the persisted one, and the cache is pointed at the
		 * newly saved query so later edits start from it.
		 */
		public void saveAdvancedField(String type, Map<String, String> afields, String name) throws Exception {
			XPath xpath = XPath.newInstance(a.a("") + type + a.a("") + name + a.a(""));
			Element qexistent = (Element) xpath.selectSingleNode(advancedQueryOrg);
			if (qexistent != null) {
				throw new WFRException(ExceptionMessage.ERROR_REPEATED_QUERY_NAME, name);
			}
			Object[] fields = afields.keySet().toArray();
			for (int i = 0; i < fields.length; i++) {
				changeAdvancedField(type, (String) fields[i], afields.get(fields[i]));
			}
			Element fields2 = getAdvancedFieldsElement(type);
			// A JDOM element can have only one parent, so the working element is cloned before it
			// is added to the persisted document.
			fields2 = (Element) fields2.clone();
			Element fields_org = getAdvancedFieldsElement(type, advancedQueryOrg);
			fields2.setAttribute(a.a(""), name);
			fields_org.getParentElement().addContent(fields2);
			removeNotSaved((Element) fields_org.getParent());
			advancedQuery = (Document) advancedQueryOrg.clone();
			loaded.clear();
			xpath = XPath.newInstance(a.a("") + type + a.a("") + name + a.a(""));
			Element e = (Element) xpath.selectSingleNode(advancedQuery);
			loaded.put(type, e);
			saveToFile();
		}

		/**
		 * Finds the field by exact text; if it is absent nothing changes and nothing is saved. The
		 * width is stored as a decimal string.
		 */
		public void setGridSize(String grid_id, String fname, int size) throws Exception {
			Element gridElement = getGridElement(grid_id);
			if (gridElement != null) {
				List<?> children = gridElement.getChildren();
				int nf = contentIndexOf(gridElement, fname);
				if (nf != -1) {
					((Element) children.get(nf)).setAttribute(a.a(""), String.valueOf(size));
					saveGridToFile();
				}
			}
		}

		/**
		 * Drops unsaved edits of every type by recloning the persisted copy, then points the cache
		 * for this type at the named query when it exists; exceptions are swallowed.
		 */
		public void restoreAdvancedField(String type, String name) {
			try {
				advancedQuery = (Document) advancedQueryOrg.clone();

				XPath xpath = XPath.newInstance(a.a("") + type + a.a("") + name + a.a(""));
				Element e = (Element) xpath.selectSingleNode(advancedQuery);
				if (e != null) {
					if (loaded.containsKey(type))
						loaded.remove(type);
					loaded.put(type, e);
				}
			} catch (Exception e) {
			}

		}

		/**
		 * Returns null only when no container could be obtained; each string is the raw field,
		 * separator and value text.
		 */
		public ArrayList<String> getAdvancedFields(String ftype) {
			Element fieldsElement = getAdvancedFieldsElement(ftype);
			ArrayList<String> fields = null;

			if (fieldsElement != null) {
				List<?> children = fieldsElement.getChildren();
				fields = new ArrayList<String>();
				int size = children.size();
				for (int i = 0; i < size; i++) {
					fields.add(((Element) children.get(i)).getValue());
				}
				fields.trimToSize();
			}

			return fields;
		}

		/**
		 * On the first call for a type the container is found or created in advancedQuery; after
		 * that the cached element is returned even if it belongs to an older copy.
		 */
		private Element getAdvancedFieldsElement(String type) {
			Element e1 = null;
			if (loaded.get(type) == null) {
				e1 = getAdvancedFieldsElement(type, advancedQuery);
			} else {
				e1 = loaded.get(type);
			}

			loaded.put(type, e1);
			return e1;
		}

		/**
		 * Reads the persisted copy and skips elements whose name attribute equals one fixed value.
		 * An exception is swallowed and returns the list as filled so far, or null if it came
		 * before the list was created.
		 */
		public ArrayList<String> getSavedQueries(String qtype) {
			ArrayList<String> queries = null;
			try {
				XPath xpath = XPath.newInstance(a.a("") + qtype + a.a(""));
				List<?> lstQuerys = xpath.selectNodes(advancedQueryOrg);
				queries = new ArrayList<String>();

				for (int i = 0; i < lstQuerys.size(); i++) {
					String name = ((Element) (lstQuerys.get(i))).getAttributeValue(a.a(""));
					if (!name.equals(a.a("")))
						queries.add(name);
				}
				queries.trimToSize();
			} catch (Exception e) {
			}
			return queries;
		}

		/**
		 * Keeps the text before the first separator; an entry without that separator makes
		 * substring throw.
		 */
		public ArrayList<String> getAdvancedFieldNames(String ftype) {
			ArrayList<String> fieldnames = getAdvancedFields(ftype);
			fieldnames.trimToSize();
			ArrayList<String> simplefieldname = new ArrayList<String>();
			for (int i = 0; i < fieldnames.size(); i++) {
				String val = fieldnames.get(i);
				simplefieldname.add(val.substring(0, val.indexOf(a.a(""))));
			}
			simplefieldname.trimToSize();
			return simplefieldname;
		}

		/**
		 * Exact, case-sensitive text match, unlike find; returns the first matching index or -1.
		 */
		private int contentIndexOf(Element grid, String fieldname) {
			ArrayList<Object> children = new ArrayList<Object>(grid.getChildren());
			children.trimToSize();
			for (int i = 0; i < children.size(); i++) {
				if ((((Element) children.get(i)).getText() != null)
						&& (((Element) children.get(i)).getText().equals(fieldname)))
					return i;
			}
			return -1;
		}

		public String getUser() {
			return user;
		}

		/**
		 * Returns the position of the first show whose grid field equals the given text, or -1.
		 */
		private int indexOf(List<?> gshows, String facepoint) {
			int r = -1;
			for (int i = 0; i < gshows.size(); i++) {
				WFRGridShowInterface gshow = (WFRGridShowInterface) gshows.get(i);
				if ((gshow).getGridField().equals(facepoint)) {
					r = i;
					break;
				}
			}
			return r;
		}

		/**
		 * Ensures a stored layout exists and adds an entry for each show not yet stored, with the
		 * default visibility and width. It then walks the stored entries in stored order, so the
		 * user's order wins: each match is cloned and given the stored visibility and width.
		 * Stored entries without a match, or whose clone or width fails, are removed from the
		 * document but not saved. Example: stored B, A, X with shows A, B returns clones B, A and
		 * drops X.
		 */
		public List getGridFields(String grid_id, List<?> gridShows) {
			Element gridElement = getGridElement(grid_id);
			if (gridElement == null) {
				gridElement = new Element(a.a(""));
				gridElement.setAttribute(a.a(""), grid_id);
				grid.getRootElement().addContent(gridElement);
				for (int i = 0; i < gridShows.size(); i++) {
					Element e = new Element(a.a(""));
					WFRGridShowInterface wfrg = (WFRGridShowInterface) gridShows.get(i);
					e.setText((wfrg).getGridField());
					e.setAttribute(a.a(""), "");
					e.setAttribute(a.a(""), String.valueOf((wfrg).getGridWidth()));
					gridElement.addContent(e);
				}
			} else {
				for (int i = 0; i < gridShows.size(); i++) {
					WFRGridShowInterface wfrg = (WFRGridShowInterface) gridShows.get(i);
					int facefounded = contentIndexOf(gridElement, (wfrg).getGridField());
					if (facefounded == -1) {
						Element elem = new Element(a.a(""));
						elem.setText((wfrg).getGridField());
						elem.setAttribute(a.a(""), "");
						elem.setAttribute(a.a(""), String.valueOf((wfrg).getGridWidth()));
						gridElement.addContent(elem);
					}
				}
			}
			List<?> children = gridElement.getChildren();
			ArrayList<WFRGridShowInterface> realdefinedshows = new ArrayList<WFRGridShowInterface>(gridShows.size());
			List<Element> toremove = new ArrayList<Element>(gridShows.size());
			for (int i = 0; i < children.size(); i++) {
				Element child = (Element) children.get(i);
				int j = indexOf(gridShows, child.getValue());
				if (j != -1) {
					try {
						WFRGridShowInterface gshow;
						gshow = (WFRGridShowInterface) ((WFRGridShowInterface) gridShows.get(j)).clone();
						if (child.getAttributeValue(a.a("")).equals(""))
							gshow.setGridShow(true);
						else
							gshow.setGridShow(false);
						if (child.getAttributeValue(a.a("")) != null) {
							// A width that is not an integer throws NumberFormatException, which
							// sends this entry to toremove.
							gshow.setGridWidth(Integer.valueOf(child.getAttributeValue(a.a(""))));
						}
						realdefinedshows.add(gshow);
					} catch (Exception e) {
						toremove.add(child);
					}
				} else {
					toremove.add(child);
				}
			}
			for (int i = 0; i < toremove.size(); i++) {
				gridElement.removeContent(toremove.get(i));
			}
			realdefinedshows.trimToSize();
			return realdefinedshows;

		}

		public WFRUserInfo(WFRData data, String user, HashMap<String, WFRSkinInfo> list, WFRSkinInfo defascss) {
			this.data = data;
			this.user = user;
			this.folder = WFRConfig.configDir() + a.a("") + sys.getFolderSettingsCode() + a.a("")
					+ user.replace('\\', '_');
			boolean external = Functions.isExternalUserOrForm(user);

			DBConnection connection = data.connection();
			File file = Functions.getDBFile(sys, connection, folder + a.a("") + ADVANCED_QUERY_FILE, external);
			if (file == null || !file.exists()) {
				advancedQuery = new Document(new Element(a.a("")));
				advancedQuery.setProperty(a.a(""), true);
				advancedQueryOrg = new Document(new Element(a.a("")));
				advancedQueryOrg.setProperty(a.a(""), true);
			} else
				try {
					SAXBuilder b = new SAXBuilder();
					advancedQuery = b.build(new File(folder + a.a("") + ADVANCED_QUERY_FILE));
					advancedQueryOrg = (Document) advancedQuery.clone();
				} catch (Exception e) {
					logger.error("", "", e);
				}

			file = Functions.getDBFile(sys, connection, folder + a.a("") + GRID_FILE, external);
			if (file == null || !file.exists()) {
				grid = new Document(new Element(a.a("")));
				grid.setProperty(a.a(""), true);
			} else {
				try {
					SAXBuilder b = new SAXBuilder();
					grid = b.build(file);
				} catch (Exception e) {
					logger.error("", "", e);
				}
			}

			file = Functions.getDBFile(sys, connection, folder + a.a("") + SKIN_FILE, external);
			if (file != null && !file.exists())
				skin = null;
			if (skin == null)
				skin = defascss;
		}

		/**
		 * Serializes the whole grid document with Settings.CHARSET and stores it under the user's
		 * folder.
		 */
		private void saveGridToFile() throws Exception {
			byte[] myxml = Functions.documentToString(grid).getBytes(Settings.CHARSET);
			Functions.saveDBFile(sys, data.connection(), folder + a.a("") + GRID_FILE, myxml,
					Functions.isExternalUserOrForm(user));
		}

		/**
		 * nf must be a valid child index; the attribute is updated and the grid saved.
		 */
		public void setGrid(String grid_id, int nf, String hidden) throws Exception {
			Element gridElement = getGridElement(grid_id);
			if (gridElement != null) {
				List<?> children = gridElement.getChildren();
				Element child = (Element) children.get(nf);
				if (hidden.equals(""))
					child.setAttribute(a.a(""), "");
				else
					child.setAttribute(a.a(""), "");
				saveGridToFile();
			}
		}

		/**
		 * Writes only the persisted copy; working edits reach it only through saveAdvancedField.
		 */
		private void saveToFile() throws Exception {
			byte[] myxml = Functions.documentToString(advancedQueryOrg).getBytes(Settings.CHARSET);
			Functions.saveDBFile(sys, data.connection(), folder + a.a("") + ADVANCED_QUERY_FILE, myxml,
					Functions.isExternalUserOrForm(user));
		}

		/**
		 * position indexes the current working container; an out-of-range value throws and nothing
		 * is saved.
		 */
		public void removeAdvancedField(String ftype, int position) {
			Element fields;
			fields = getAdvancedFieldsElement(ftype);
			List<?> children = fields.getChildren();
			fields.removeContent((Content) children.get(position));
		}

		/**
		 * Always appends, even if the field already exists; changeAdvancedField replaces an
		 * existing entry instead.
		 */
		public void addAdvancedField(String type, String field, String value) {

			Element fields = getAdvancedFieldsElement(type);
			Element field1 = new Element(a.a(""));
			field1.setText(field + a.a("") + value);
			fields.addContent(field1);

		}

		public WFRSkinInfo getSkin() {
			return skin;
		}

		/**
		 * Removes from org every node that a fixed XPath selects relative to it; selectNodes
		 * returns its own list, so removing nodes does not disturb the loop.
		 */
		private void removeNotSaved(Element org) throws Exception {
			XPath xpath1 = XPath.newInstance(a.a(""));
			List<?> ns = xpath1.selectNodes(org);
			for (int j = 0; j < ns.size(); j++) {
				Element org2 = (Element) ns.get(j);
				org.removeContent(org2);
			}
		}

		/**
		 * An existing file replaces grid with the parse result, while a parse failure is logged
		 * and leaves grid as it was; without a file grid becomes an empty document. Nothing is
		 * saved.
		 */
		public void setGridDefinition() {
			boolean external = Functions.isExternalUserOrForm(user);
			File file = Functions.getDBFile(sys, data.connection(), folder + a.a("") + GRID_FILE, external, false);
			if (file != null && file.exists()) {
				try {
					grid = Functions.parseXML("", null, false);
				} catch (Exception e2) {
					logger.error(user, sys.getCode(), e2);
				}
			} else {
				grid = new Document(new Element(a.a("")));
				grid.setProperty(a.a(""), true);
			}
		}
	}

}
