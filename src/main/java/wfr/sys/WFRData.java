package wfr.sys;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import unnamed.a;

import wfr.com.WFRAccessPermission;
import wfr.com.WFRAccessUser;
import wfr.com.WFRComponent;
import wfr.com.WFREFile;
import wfr.com.WFRForm;
import wfr.com.WFRMetaData;
import wfr.com.WFRSystem;
import wfr.database.CachedResultSet;
import wfr.database.DBConnection;
import wfr.database.DBMetadata;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.rules.Variant;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.ArrayListCI;
import wfr.util.Functions;
import wfr.util.Logger;

/**
 * All state below belongs to one instance: a single connection, a single current user, and the
 * result-set registries that closeFormResultSet and close empty.
 */
public class WFRData implements Serializable, ResultSetModes
{
    /**
     * Passed as the name to executeTrigger and executeRule in doInclude, doUpdate and doDelete; a
     * rule result whose text equals this constant sets ok to false and cancels the database write.
     */
    private static final String CANCELPOST = "";
    /**
     * Set by the constructors that receive an interface and returned by getHtmlInterface;
     * WFRData(WFRSystem) leaves it null.
     */
    private HTMLInterface htmlInterface;
    private WFRSystem sys;
    /**
     * Primary connection opened by the constructors; form.getConnection(db) and db.getDBConnection
     * derive per-form or per-data-source connections from it, and close(session, true) closes it.
     */
    private DBConnection db;
    /**
     * Form result sets keyed by form code string or by form guid; closeFormResultSet tries both
     * keys and removes both. It is initialised here, while the constructors create the other maps.
     */
    private Map<String, ResultSetProperties> formResultSets = new TreeMap<String, ResultSetProperties>();
    private static final long serialVersionUID = 2071112251852839067L;
    /**
     * Values keyed by a field name joined with a form code (getCachedValue, setCachedValue);
     * closeFormResultSet also removes entries keyed by a bare component code.
     */
    private HashMap<String, Object> cache;
    /**
     * Used by getMainTable on the first token after the located position; the first match becomes
     * the table name.
     */
    private static final Pattern TABLE_NAME_PATTERN = Pattern.compile(a.a(""), Pattern.DOTALL);
    /**
     * Column bytes as they were before the first staged write, captured once per key by
     * writeBytesToStream, writeFileToStream and writeDigitalToStream so that rollBackImages can
     * restore them.
     */
    private BinaryData originalData;
    /**
     * Pending bytes for binary columns, keyed like originalData; checkFields reads them for image
     * components and doUpdateStream writes them to the table.
     */
    private BinaryData newData;
    /**
     * Reverse index from result set identity to its properties; mode 0 answers isBrowse, 1
     * isInEdit and 2 isInInsert. createResultSetProperties adds an entry with every registration.
     */
    private Map<ResultSet, ResultSetProperties> propertiesByResultSet;
    /**
     * Component result sets keyed by component code string, filled by setObjectResultSet and
     * emptied by closeObjectResultSet, closeFormResultSet and close.
     */
    private Map<String, ResultSetProperties> objectResultSets;
    private WFREFile file;
    private WFRAccessUser user;
    /**
     * Set to true by close(session, finalizeConnection) so that closeFormResultSet ignores its
     * session guard during the shutdown pass; it is not reset afterwards.
     */
    private boolean isClosing = false;
    private static Logger logger = Logger.getLogger(WFRData.class);
   
    public void setFile(WFREFile f)
    {
        file = f;
    }

    /**
     * Delegates with a null request.
     */
    public ResultSet getFormResultSet(WFRForm f, Criteria criteria) throws Exception
    {
        return getFormResultSet(f, criteria, null);
    }

    /**
     * Inserts one record from the request. checkFields collects the values, with cache updating
     * turned off when useSQLTransation is true, and the trigger runs; then a non-cached result set
     * gets the rule check, the INSERT from getInsertSQL and the generated key copied back, while a
     * cached one stores the SQL on formData and hands it to the cached result set without touching
     * the database. checkException throws on every path, so a failure never reaches the return.
     */
    public WFRFormData doInclude(WFRForm form, WFRResultSet wfr, HttpServletRequest request, PrintWriter out, boolean developmentMode, boolean useSQLTransation) throws Exception
    {
        // Enforced only when the security properties ask for navigator actions to be validated; it
        // then needs both the user's include permission and the form's include flag.
        checkActionPermission(sys.getSecurityProperties().formValidateNavigatorAction(),
                getFormPermission(form).getInclude() && form.getIMGInclude()); 
        boolean ok = true;
        String sql = "";
        DBConnection conn = wfr.getConnection();
        // Visible components go first because checkFields skips a field that formData already
        // contains; for a field bound to both a visible and a hidden component, the visible one's
        // request value is the one kept.
        WFRFormData formData = checkFields(sortVisibleComponents(form.getMainComponents()), true, request, form, wfr, true, !useSQLTransation, out);
        formData.setDevelopmentMode(developmentMode);
        // The cast requires wfr to be a CachedResultSet; doCache selects the branch below, false
        // executing the INSERT and true handing the record to the cached result set.
        boolean isCached = ((CachedResultSet) wfr).doCache();
        formData.setCached(isCached);
        try
        {
            ok = formData.executeTrigger(CANCELPOST);
            // The result set receives the collected values right after the trigger, whether or not
            // the trigger returned true.
            formData.updateResultSet();
            if (ok)
            {
                if (!isCached)
                {
                    StringBuffer log = new StringBuffer();
                    // The rule runs only on the non-cached path; the cached branch below does not
                    // call it.
                    Variant r = formData.executeRule(CANCELPOST);
                    if (r != null && CANCELPOST.equals(r.toString()))
                    {
                        ok = false;
                    }
                    if (ok)
                    {
                        sql = getInsertSQL(form, wfr, formData);
                        log.append(sql);
                        // The autoincrement field name, or null when the form has none, goes to
                        // execInsertStatement; a non-null returned key is written into formData
                        // and into the current row so the caller sees the generated value.
                        Object key = conn.execInsertStatement(sql, form.getTable(), formData.getAutoincField() != null ? formData.getAutoincField().field : null, formData, log);
                        if (key != null)
                        {
                            formData.changeValue(formData.getAutoincField().field, key);
                            wfr.updateObject(formData.getAutoincField().field, key);
                        }
                        // Called a second time so the result set also reflects the generated key.
                        formData.updateResultSet();
                        // Forms flagged with redoAccess reload access data on the primary
                        // connection after the insert.
                        if (form.redoAccess()) sys.redoAccess(connection());
                    }
                }
                else
                {
                    sql = getInsertSQL(form, wfr, formData);
                    // The SQL is stored on formData for the cached result set; useSQLTransation is
                    // true when doUpdate delegates here for a cached row, which selects
                    // updateSQLInsert instead of cacheInsert.
                    formData.setSQL(sql);
                    if (useSQLTransation)
                    {
                        ((CachedResultSet) wfr).updateSQLInsert(formData);
                    }
                    else
                    {
                        ((CachedResultSet) wfr).cacheInsert(formData);
                    }
                    // Refresh mode 3 is the same value doUpdate sets when a cached row changes.
                    getResultSetProperties(wfr).setRefreshMode(3);
                }
            }
            // An optional stored procedure named by a request parameter runs after the insert,
            // with its parameter list from another request parameter and updateRs false, so the
            // row is not refreshed.
            String procedure = request.getParameter(a.a(""));
            if (procedure != null && procedure.length() > 0)
            {
                exeStoredProcedureParams(form, procedure, Functions.fromISOtoBASE(request.getParameter(a.a(""))), false, request);
            }
            // Writes any captured original image bytes back into the row and rolls back the staged
            // new data with resetData false.
            rollBackImages(form, wfr, false);
        }
        catch (Exception ex)
        {
            // The exception is logged with the system code before checkException maps it.
            logger.error("", sys.getCode(), ex);
            checkException(form, ex, ExceptionMessage.LABEL_INCLUDE, conn);
        }
        return formData;
    }

    public void setFormResultSet(String name, ResultSet rs) throws Exception
    {
        // Registers rs under name; a different result set already under that name is closed by
        // createResultSetProperties.
        createFormResultSetProperties(name, rs);
    }

    private ResultSetProperties createObjectResultSetProperties(String name, ResultSet rs)
    {
        return createResultSetProperties(objectResultSets, name, rs);
    }
    
    public Criteria parseFilter(ResultSet rs, String filter, HttpServletRequest request, boolean navigation) throws Exception
    {
        // navigation is passed to Criteria unchanged; the three-argument overload passes true.
        return new Criteria(filter, rs, this, request, navigation);
    }

    /**
     * Walks the columns from 1 and stops at the first case-insensitive name match; any exception
     * from the metadata calls yields false instead of propagating.
     */
    public static boolean hasColumn(String column, ResultSet rs)
    {
        boolean has = false;
        try
        {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
            {
                if (rs.getMetaData().getColumnName(i).equalsIgnoreCase(column))
                {
                    has = true;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            has = false;
        }
        return has;
    }

    public Criteria parseMasterDetail(ResultSet rs, String src) throws Exception
    {
        // Builds the criteria without this instance or a request, unlike the three-argument
        // parseMasterDetail.
        return new Criteria(src, rs);
    }

    public Object getCachedValue(WFRForm form, String field)
    {
        // The key is built the same way as in setCachedValue, from field and the form code.
        String key = field + a.a("") + form.getCode();
        return cache.get(key);
    }

    public PreparedSQL parseParams(String sql, WFRForm form, HttpServletRequest request) throws Exception
    {
        // System parameters are substituted into the text before PreparedSQL resolves the
        // remaining parameters against the form and request.
        PreparedSQL result = new PreparedSQL(parseSystemParams(sql), this, form, request);
        return result;
    }

    /**
     * Version check run by doUpdate and doDelete just before their statement executes. It returns
     * at once when the form has no CAMPO_VERSAO property or the row's version value is null;
     * otherwise it queries the form's table with the version bound as parameter 1 and the primary
     * keys as parameters 2 to n+1, and an empty result raises ERROR_CHECK_COMPETITION_FAILED. With
     * two keys, the version goes to 1 and the keys to 2 and 3.
     */
    private void checkCompetition(WFRForm form, DBConnection conn, WFRFormData formData) throws Exception
    {
        if (form.getProperty(ComponentProperty.CAMPO_VERSAO).length() <= 0) return;
        if (formData.getResultSet().getObject(form.getProperty(ComponentProperty.CAMPO_VERSAO)) == null) return;
        // The key list needs at least one entry, because the first key is placed into the query
        // text.
        List pks = form.getPrimaryKeys();
        StringBuilder sb = new StringBuilder();
        sb.append(a.a("") + pks.get(0) +
                a.a("") + form.getTable()
                + a.a("") + form.getProperty(ComponentProperty.CAMPO_VERSAO) +
                a.a(""));
        // One condition per primary key is appended in getPrimaryKeys order, which is also the
        // binding order used below.
        for (Iterator it = pks.iterator(); it.hasNext();)
        {
            WFRMetaData d = (WFRMetaData) it.next();
            sb.append(a.a("") + d.getField() + a.a(""));
        }
        PreparedStatement ps = null;
        ResultSet data = null;
        try
        {
            ps = conn.getPreparedStatement(sb.toString());
            ps.setObject(1, formData.getResultSet().getObject(form.getProperty(ComponentProperty.CAMPO_VERSAO)));
            for (int i = 1; i <= pks.size(); i++)
            {
                ps.setObject(i + 1, formData.getResultSet().getObject(((WFRMetaData) pks.get(i - 1)).getField()));
            }
            data = ps.executeQuery();
            if (!data.next())
            {
                throw new WFRException(ExceptionMessage.ERROR_CHECK_COMPETITION_FAILED);
            }
        } finally
        {
            // Closing in finally releases the cursor and the statement also when the check throws.
            DBConnection.close(data);
            DBConnection.close(ps);
        }
    }

    public Criteria parseFilter(ResultSet rs, String filter, HttpServletRequest request) throws Exception
    {
        return parseFilter(rs, filter, request, true);
    }

    public BinaryData getNewData()
    {
        return newData;
    }

    /**
     * Faz a escrita de uma array de bytes em um stream jÃ¡ aberto (ResultSet)
     * 
     * @throws Exception Caso a escrita nÃ£o seja possÃ­vel
     */
    public void writeBytesToStream(String field, byte[] data, WFRForm form, ResultSet rs) throws Exception
    {
        // The staging key joins field and form code; rollBackImages and doUpdateStream rebuild it
        // the same way.
        String name = field + a.a("") + form.getCode();
        // The original column bytes are captured only on the first write for a key, so several
        // writes before a rollback still restore the bytes read from the database.
        if (!getOriginalData().existsBytes(name))
        {
            getOriginalData().setBytesFromResultSet(name, rs, field);
        }
        // The new bytes are staged and then written into the current row of rs.
        getNewData().setBytes(name, data, rs, field);
        getNewData().updateResultSet(name, rs, field);
    }

    /* tipo de operaÃ§Ã£o de busca realizada */
    public static final int SEARCH_TYPE_EQUAL_CASE_SENSITIVE = 5;
    /**
     * Matched by doOperator: 1 to 4 are text searches that wrap the column in the upper function
     * on case-sensitive databases and may pass the value through Functions.translateAcentos, 5 to
     * 9 compare the value unchanged, 10 to 14 convert a string value to java.sql.Date, 15 and 16
     * compare unchanged, and 17 to 21 parse a string value as a number. A type not listed leaves
     * the operator empty.
     */
    public static final int SEARCH_TYPE_GREATER_OR_EQUAL = 8;
    public static final int SEARCH_TYPE_EQUAL_CASE_INSENSITIVE = 1;
    public static final int SEARCH_TYPE_LIKE_PRE = 4;
    public static final int SEARCH_TYPE_EQUAL_DATE = 10;
    public static final int SEARCH_TYPE_LIKE_FULL = 2;
    public static final int SEARCH_TYPE_GREATER = 6;
    public static final int SEARCH_TYPE_LOWER = 7;
    public static final int SEARCH_TYPE_LOWER_OR_EQUAL = 9;
    public static final int SEARCH_TYPE_GREATER_DATE = 11;
    public static final int SEARCH_TYPE_LIKE_POS = 3;
    public static final int SEARCH_TYPE_EQUAL_NUMERIC = 15;
    public static final int SEARCH_TYPE_GREATER_OR_EQUAL_DATE = 13;
    public static final int SEARCH_TYPE_LOWER_DATE = 12;
    public static final int SEARCH_TYPE_LOWER_OR_EQUAL_DATE = 14;
    public static final int SEARCH_TYPE_EQUAL_OLD_NUMERIC = 16;
    public static final int SEARCH_TYPE_EQUAL_NUMERIC_NEW = 17;
    public static final int SEARCH_TYPE_GREATER_NUMERIC_NEW = 18;
    public static final int SEARCH_TYPE_LOWER_NUMERIC_NEW = 19;
    public static final int SEARCH_TYPE_GREATER_THAN_NUMERIC_NEW = 20;
    public static final int SEARCH_TYPE_LOWER_THAN_NUMERIC_NEW = 21;

    /*
     * interpreta o sql (query) usando os criterios (where), com certa
     * especializaÃ§Ã£o de acordo com o tipo de dado (dateSQL), e executa a consulta
     */
    public ResultSet search(ResultSet rs, Object query, Criteria where, String separator, boolean dateSQL, Criteria fixedWhere, int type, DBConnection conn, HttpServletRequest request) throws Exception
    {
        // Wraps a String query in a PreparedSQL after substituting system parameters, using rs as
        // parent when it is given, and copies its bind values. Criteria from where are joined with
        // separator and those from fixedWhere with AND; doOperator appends each criterion's values
        // in fragment order, which keeps the list aligned with the placeholders of the final text.
        // The joined fragment is then spliced into the query at a marker or ahead of a trailing
        // clause. type 0 runs getResultSet2 and moves to the first row; other types use
        // getResultSet.
        if (query instanceof String)
        {
            if (rs != null)
            {
                query = new PreparedSQL(parseSystemParams((String) query), this, rs, request);
            }
            else
            {
                query = new PreparedSQL(parseSystemParams((String) query), this, request);
            }
        }

        ResultSet rs1 = null;
        String queryString = query.toString();
        // parseSystemParams runs again on the text, which also covers a query passed in as a
        // PreparedSQL or another object.
        queryString = parseSystemParams(queryString);
        String search = "";
        List values = null;

        if (query instanceof PreparedSQL)
        {
            // Copied into a new list, so the values doOperator appends do not grow the
            // PreparedSQL's own list.
            values = new ArrayList(((PreparedSQL) query).getValues());
        }
        else
        {
            values = new ArrayList();
        }
        // The iteration order of getKeys decides both the order of the fragments and the order of
        // their bind values.
        if (where != null && where.size() > 0)
        {
            Iterator it = where.getKeys();
            while (it.hasNext())
            {
                String name = (String) it.next();
                search = doOperator(rs, search, name, where.getItem(name), separator, dateSQL, values, conn, request);
                // trata os marcadores de critÃ©rios opcionais
                if (queryString.toUpperCase().indexOf(a.a("")) >= 0)
                {
                    queryString = queryString.replace(a.a(""), a.a(""));
                    queryString = queryString.replaceAll(a.a(""), a.a(""));
                }
            }
        }
        if (fixedWhere != null && fixedWhere.size() > 0)
        {
            Iterator it = fixedWhere.getKeys();
            while (it.hasNext())
            {
                String name = (String) it.next();
                // fixedWhere criteria are joined with AND whatever separator the caller passed.
                search = doOperator(rs, search, name, fixedWhere.getItem(name), "AND", dateSQL, values, conn, request);
                // trata os marcadores de critÃ©rios opcionais
                if (queryString.toUpperCase().indexOf(a.a("")) >= 0)
                {
                    queryString = queryString.replace(a.a(""), a.a(""));
                    queryString = a.a("") + queryString + a.a("");
                    queryString = queryString.replaceAll(a.a(""), a.a(""));
                    queryString = queryString.replaceAll(a.a(""), a.a(""));
                }
            }
        }
        // A fragment of one character or less counts as no condition, and the query text is left
        // as it is.
        if (search.length() > 1)
        {
            search = search + a.a("");
            if (queryString.toUpperCase().indexOf(a.a("")) >= 0 && queryString.toUpperCase().indexOf(a.a("")) >= 0 && search.toUpperCase().indexOf(a.a("")) < 0 && search.toUpperCase().indexOf("AND") < 0)
            {
                // In the case tested above, only the text of search between the two located
                // positions is kept.
                search = search.substring(search.indexOf(a.a("")) + 1, search.indexOf(a.a("")));
            }
            // With a marker in the query, the fragment replaces the marker; otherwise it goes
            // after the last closing parenthesis, ahead of any trailing clause the pattern below
            // finds.
            if (queryString.indexOf(a.a("")) >= 0)
            {
                if (queryString.toUpperCase().indexOf(a.a("")) >= 0)
                {
                    queryString = queryString.replaceAll(a.a(""), a.a("") + search + a.a(""));
                    queryString = queryString.replaceAll(a.a(""), a.a("") + search + a.a(""));
                    queryString = queryString.replaceAll(a.a(""), a.a(""));
                } else
                {
                    queryString = queryString.replaceAll(a.a(""), a.a("") + search + a.a(""));
                    queryString = queryString.replaceAll(a.a(""), a.a("") + search + a.a(""));
                    queryString = queryString.replaceAll(a.a(""), a.a(""));
                }
            }
            else
            {
                // parte apÃ³s o Ãºltimo ')', para nÃ£o considerar subconsultas
                int k = queryString.lastIndexOf(')');
                // With no ')' in the query, k is -1 and the whole query becomes the suffix
                // searched by the pattern.
                String sufixo = queryString.substring(k + 1, queryString.length());
                Pattern p = Pattern.compile(a.a(""));
                Matcher m = p.matcher(sufixo.toUpperCase());
                String tempPlv = a.a("");
                // A match splits the suffix: the tail from the match (tempPlv) is moved behind the
                // fragment and the rest stays in the query.
                if (m.find())
                {
                    tempPlv = sufixo.substring(m.start());
                    queryString = queryString.substring(0, k + 1) + sufixo.substring(0, m.start());
                }
                search = search.replaceAll(a.a(""), "");
                tempPlv = tempPlv.replaceAll(a.a(""), "");
                queryString = a.a("") + queryString + a.a("") + search + a.a("") + tempPlv;
            }
        }
        // A where criteria set flagged as empty data adds a fixed condition through
        // addSQLCondition.
        if (where != null && where.isEmptyData())
        {
            queryString = addSQLCondition(queryString, a.a(""));
        }
        try
        {
            if (type == 0)
            {
                if ("".equalsIgnoreCase(conn.getProperties().drivername))
                {
                    queryString += a.a("") + Math.random() + a.a("");
                }
                // The next call positions the new result set on its first row before it is
                // returned.
                rs1 = conn.getResultSet2(queryString, values);
                rs1.next();
            }
            else
            {
                rs1 = conn.getResultSet(queryString, values);
            }
        }
        catch (Exception e)
        {
            // On failure the SQL and every bind value, prefixed with its index, are logged before
            // the exception is rethrown; a null value logs its index with a fixed text in place of
            // the value.
            StringBuffer logSQL = new StringBuffer();
            logSQL.append(queryString);
            for (int y = 0; y < values.size(); y++)
            {
                if (values.get(y) != null)
                {
                    logSQL.append(y + a.a("") + values.get(y).toString());
                } else
                {
                    logSQL.append(y + a.a(""));
                }
            }
            logger.info("", sys.getCode(), a.a(""), logSQL.toString());
            logger.info("", sys.getCode(), a.a(""), e);
            throw e;
        }
        return rs1;
    }

    private WFRAccessPermission getFormPermission(WFRForm form) throws Exception
    {
        // Permission is looked up for the current user and the form's code string; without setUser
        // the user passed is null.
        return sys.getAccess().getFormPermission(getUser(), form.getCodeStr());
    }

    /**
     * Unless the shutdown pass is running, a form whose guid-based session attribute is set stays
     * open. Otherwise the form's entry is found by code string or guid, closed, removed under both
     * keys and from the reverse map, and each own component's object result set and cache entry
     * are dropped. For 'D' and 'G' components that name a subform, the subform's session
     * attributes are removed and the subform is closed recursively.
     */
    public void closeFormResultSet(WFRForm form, HttpSession session) throws Exception
    {
        // The session attribute works as a keep-open guard; isClosing bypasses it so close can
        // release everything.
        if (!isClosing && session != null && session.getAttribute(form.getGuid() + a.a("")) != null) return;
        String name = form.getCodeStr();
        String name2 = form.getGuid();
        ResultSetProperties rsp = null;
        if ((rsp = formResultSets.get(name)) == null)
        {
            rsp = formResultSets.get(name2);
        }
        if (rsp != null)
        {
            rsp.close();
            formResultSets.remove(name);
            formResultSets.remove(name2);
            // With the reverse entry gone, isBrowse returns its default of true for this result
            // set.
            propertiesByResultSet.remove(rsp.getResultSet());
        }
        for (int i = 0; i < form.getOwnComponents().size(); i++)
        {
            WFRComponent comp = form.getOwnComponents().get(i);
            if ((rsp = objectResultSets.get(comp.getCodeStr())) != null)
            {
                rsp.close();
                objectResultSets.remove(comp.getCodeStr());
                propertiesByResultSet.remove(rsp.getResultSet());
            }
            // The cache entry keyed by the bare component code is removed even when the component
            // has no object result set.
            cache.remove(comp.getCodeStr());
            String codform = comp.getProperty(ComponentProperty.CODIGO_FORM);
            if (codform.length() > 0 && !codform.equals("") && (comp.getType() == 'D' || comp.getType() == 'G'))
            {
                // The subform is loaded through the primary connection to get its guid for the
                // attribute names.
                WFRForm subform = sys.getForm(codform, connection());
                // Session errors are logged and ignored so they do not stop the remaining
                // components from closing.
                try
                {
                    if (session != null) session.removeAttribute(subform.getGuid() + a.a(""));
                } catch (Exception e)
                {
                    logger.error("", "", e);
                }
                try
                {
                    if (session != null) session.removeAttribute(subform.getGuid() + a.a("") + comp.getName());
                } catch (Exception e)
                {
                    logger.error("", "", e);
                }
                // Recursion goes through the code-name overload, which loads the subform again and
                // applies the same session guard.
                closeFormResultSet(comp.getProperty(ComponentProperty.CODIGO_FORM), session);
            }
        }
    }

    /**
     * Column names come from the metadata of a query built on table through getResultSet4Metadata;
     * the list is an ArrayListCI, and the result set is closed in finally even when reading fails.
     */
    public static List<String> getAllFields(String table, DBConnection conn, boolean allUpper) throws Exception
    {
        List<String> r = new ArrayListCI<String>();
        String sql = a.a("") + table;
        ResultSet rs = null;
        try
        {
            rs = conn.getResultSet4Metadata(sql);
            ResultSetMetaData m = rs.getMetaData();
            int size = m.getColumnCount();
            for (int i = 1; i <= size; i++)
            {
                if (allUpper)
                {
                    r.add(m.getColumnName(i).toUpperCase());
                }
                else
                {
                    r.add(m.getColumnName(i));
                }
            }
        }
        finally
        {
            DBConnection.close(rs);         
        }
        return r;
    }

    /**
     * Reads the column names of an already open result set in column order; rs stays open and its
     * cursor is not moved.
     */
    public static List<String> getAllFields(ResultSet rs, boolean allUpper) throws Exception   
    {
        List<String> r = new ArrayListCI<String>();
        ResultSetMetaData m = rs.getMetaData();
        int size = m.getColumnCount();
        for (int i = 1; i <= size; i++)
        {
            if (allUpper)
            {
                r.add(m.getColumnName(i).toUpperCase());
            }
            else
            {
                r.add(m.getColumnName(i));
            }
        }
        return r;
    }

    /**
     * Only DATE and TIMESTAMP count; TIME returns false.
     */
    public static boolean isSQLDate(int sqlType)
    {
        if (sqlType == Types.DATE || sqlType == Types.TIMESTAMP)
        {
            return true;
        }
        return false;
    }

    public ResultSet search(ResultSet rs, Object query, Criteria where, String separator, boolean dateSQL) throws Exception
    {
        // Delegates with no fixed criteria, type 0 and the primary connection, so the returned
        // result set is already on its first row.
        return search(rs, query, where, separator, dateSQL, null, 0, this.db);
    }

    /*
     * retorna o nome da tabela correspondente a uma determinada coluna do
     * recordset passado como parÃ¢metro
     */
    public static String getTable(ResultSet rs, String columnName) throws Exception
    {
        // findColumn throws SQLException when the column is absent; the table name is whatever the
        // driver reports, which JDBC allows to be empty.
        return rs.getMetaData().getTableName(rs.findColumn(columnName));
    }

    public Criteria getFormLink(String name)
    {
        // Unregistered names yield Criteria.BLANK_CRITERIA instead of null.
        if (formResultSets.containsKey(name))
        {
            return formResultSets.get(name).getLink();
        }
        return Criteria.BLANK_CRITERIA;
    }

    /**
     * Stable partition: visible components keep their order and are followed by the hidden ones in
     * theirs, so [A visible, B hidden, C visible] becomes [A, C, B]. The input list is not
     * changed.
     */
    private List<WFRComponent> sortVisibleComponents(List<WFRComponent> list)
    {
        List<WFRComponent> visible = new ArrayList<WFRComponent>();
        List<WFRComponent> hidden = new ArrayList<WFRComponent>();
        for (Iterator it = list.iterator(); it.hasNext();)
        {
            WFRComponent c = (WFRComponent) it.next();
            if (c.isVisible())
                visible.add(c);
            else
                hidden.add(c);
        }
        List<WFRComponent> newlist = new ArrayList<WFRComponent>(list.size());
        newlist.addAll(visible);
        newlist.addAll(hidden);
        return newlist;
    }

    public WFRFormData doInclude(WFRForm form, WFRResultSet wfr, HttpServletRequest request, PrintWriter out, boolean developmentMode) throws Exception
    {
        // Delegates with useSQLTransation false, so checkFields updates the cache.
        return doInclude(form, wfr, request, out, developmentMode, false);
    }

    public ResultSetProperties getFormResultSetProperties(String name)
    {
        return formResultSets.get(name);
    }

    /**
     * Appends one criterion to the fragment in criteria and pushes its bind values onto values.
     * The switch on item.type sets the operator, column wrappers, value affixes and conversion
     * flags; the value is then read from the parent row when dateSQL is true, unwrapped from Data,
     * converted to a date or number, or case-folded and translated for text searches, and the
     * placeholder text is built from connection properties.
     */
    private String doOperator(ResultSet rs, String criteria, String name, Criteria.CriteriaItem item, String separator, boolean dateSQL, List<Object> values, DBConnection conn, HttpServletRequest request) throws Exception
    {
        // Characters matched by the pattern are stripped from the criterion name before it is used
        // as the column expression.
        String field = name.replaceAll(a.a(""),"");
        Object value = item.value;
        String operator = "";
        String leftExtra = "";
        String rightExtra = "";
        String preExtra = "";
        String posExtra = "";
        boolean caseSensitive = false;
        boolean upperCaseValue = false;
        boolean isDate = false;
        boolean isNumber = false;
        boolean translate = false;
        boolean quotedValue = false;
        // On case-sensitive databases the text types 1 to 4 wrap the column in the upper function
        // and fold the value, so their comparison ignores case.
        caseSensitive = conn.getMetaData().isCaseSensitive();
        // The column expression is parsed as SQL; its own parameter values are added to values
        // before the criterion's value, once for each place the expression appears.
        PreparedSQL ps = new PreparedSQL(field, this, rs, request);
        /* faz a verificaÃ§Ã£o de operaÃ§Ã£o */
        switch (item.type)
        {
            case SEARCH_TYPE_EQUAL_CASE_INSENSITIVE:
                operator = 
                    "";
                leftExtra = caseSensitive ? a.a("")+ conn.getMetaData().getUpperFunctionStart() : "";
                rightExtra = caseSensitive ? a.a("")+ conn.getMetaData().getUpperFunctionEnd() : "";
                preExtra = "";
                posExtra = "";
                upperCaseValue = caseSensitive;
                translate = conn.getMetaData().isRemoveNonAsciiCharsOnTextSearch();
                break;
            // LIKE_FULL uses both affixes, LIKE_POS only the trailing one and LIKE_PRE only the
            // leading one; all three bind the value as a string (quotedValue).
            case SEARCH_TYPE_LIKE_FULL:
                operator = a.a("");
                leftExtra = caseSensitive ? a.a("")+ conn.getMetaData().getUpperFunctionStart() : "";
                rightExtra = caseSensitive ? a.a("")+ conn.getMetaData().getUpperFunctionEnd() : "";
                preExtra = a.a("");
                posExtra = a.a("");
                upperCaseValue = caseSensitive;
                translate = conn.getMetaData().isRemoveNonAsciiCharsOnTextSearch();
                quotedValue = true;
                break;
            case SEARCH_TYPE_LIKE_POS:
                operator = a.a("");
                leftExtra = caseSensitive ? a.a("")+ conn.getMetaData().getUpperFunctionStart() : "";
                rightExtra = caseSensitive ? a.a("")+ conn.getMetaData().getUpperFunctionEnd() : "";
                preExtra = "";
                posExtra = a.a("");
                upperCaseValue = caseSensitive;
                translate = conn.getMetaData().isRemoveNonAsciiCharsOnTextSearch();
                quotedValue = true;
                break;
            case SEARCH_TYPE_LIKE_PRE:
                operator = a.a("");
                leftExtra = caseSensitive ? a.a("")+ conn.getMetaData().getUpperFunctionStart() : "";
                rightExtra = caseSensitive ? a.a("")+ conn.getMetaData().getUpperFunctionEnd() : "";
                preExtra = a.a("");
                posExtra = "";
                upperCaseValue = caseSensitive;
                translate = conn.getMetaData().isRemoveNonAsciiCharsOnTextSearch();
                quotedValue = true;
                break;
            // Types 5 to 9 set no wrappers and no conversion, so the value is bound as given.
            case SEARCH_TYPE_EQUAL_CASE_SENSITIVE:
                operator = a.a("");
                leftExtra = "";
                rightExtra = "";
                preExtra = "";
                posExtra = "";
                upperCaseValue = false; // case sensitive
                break;
            case SEARCH_TYPE_GREATER:
                operator = a.a("");
                leftExtra = "";
                rightExtra = "";
                preExtra = "";
                posExtra = "";
                upperCaseValue = false; // case sensitive
                break;
            case SEARCH_TYPE_LOWER:
                operator = a.a("");
                leftExtra = "";
                rightExtra = "";
                preExtra = "";
                posExtra = "";
                upperCaseValue = false; // case sensitive
                break;
            case SEARCH_TYPE_GREATER_OR_EQUAL:
                operator = a.a("");
                leftExtra = "";
                rightExtra = "";
                preExtra = "";
                posExtra = "";
                upperCaseValue = false; // case sensitive
                break;
            case SEARCH_TYPE_LOWER_OR_EQUAL:
                operator = a.a("");
                leftExtra = "";
                rightExtra = "";
                preExtra = "";
                posExtra = "";
                upperCaseValue = false; // case sensitive
                break;
            // The date types convert a string value with Functions.toDate; a non-string value is
            // bound as it is.
            case SEARCH_TYPE_EQUAL_DATE:
                operator = a.a("");
                leftExtra = "";
                rightExtra = "";
                preExtra = "";
                posExtra = "";
                isDate = true;
                break;
            case SEARCH_TYPE_GREATER_DATE:
                operator = a.a("");
                leftExtra = "";
                rightExtra = "";
                preExtra = "";
                posExtra = "";
                isDate = true;
                break;
            case SEARCH_TYPE_LOWER_DATE:
                operator = a.a("");
                leftExtra = "";
                rightExtra = "";
                preExtra = "";
                posExtra = "";
                isDate = true;
                break;
            case SEARCH_TYPE_GREATER_OR_EQUAL_DATE:
                operator = a.a("");
                leftExtra = "";
                rightExtra = "";
                preExtra = "";
                posExtra = "";
                isDate = true;
                break;
            case SEARCH_TYPE_LOWER_OR_EQUAL_DATE:
                operator = a.a("");
                leftExtra = "";
                rightExtra = "";
                preExtra = "";
                posExtra = "";
                isDate = true;
                break;
            // Types 15 and 16 share one operator and bind the value as given, so a string stays a
            // string.
            case SEARCH_TYPE_EQUAL_NUMERIC:
            case SEARCH_TYPE_EQUAL_OLD_NUMERIC:
                operator = a.a("");
                leftExtra = "";
                rightExtra = "";
                preExtra = "";
                posExtra = "";
                break;
            // Types 17 to 21 parse a string value with Functions.toNumber and reject text that
            // yields null.
            case SEARCH_TYPE_EQUAL_NUMERIC_NEW:
                operator = a.a("");
                leftExtra = "";
                rightExtra = "";
                preExtra = "";
                posExtra = "";
                isNumber = true;
                break; 
        	case SEARCH_TYPE_GREATER_NUMERIC_NEW:
                operator = a.a("");
                leftExtra = "";
                rightExtra = "";
                preExtra = "";
                posExtra = "";
                isNumber = true;
                break;
        	case SEARCH_TYPE_LOWER_NUMERIC_NEW:
                operator = a.a("");
                leftExtra = "";
                rightExtra = "";
                preExtra = "";
                posExtra = "";
                isNumber = true;
                break;
        	case SEARCH_TYPE_GREATER_THAN_NUMERIC_NEW:
	            operator = a.a("");
	            leftExtra = "";
	            rightExtra = "";
	            preExtra = "";
	            posExtra = "";
	            isNumber = true;
	        break; 
        	case SEARCH_TYPE_LOWER_THAN_NUMERIC_NEW:
	            operator = a.a("");
	            leftExtra = "";
	            rightExtra = "";
	            preExtra = "";
	            posExtra = "";
	            isNumber = true;
	        break; 
        }
        /* concatena o prÃ³ximo campo ao SQL */
        if (criteria.length() == 0)
        {
            // The first criterion opens the fragment; later ones are preceded by the separator.
            criteria = a.a("");
        }
        else
        {
            criteria += a.a("") + separator;
        }
        // The wrappers surround the parsed expression, so the upper function also covers
        // placeholders inside it.
        field = leftExtra + ps.toString() + rightExtra;
        criteria += a.a("") + a.a("") + field;
        Object dataSQL = null;
        // With dateSQL, which the doMasterDetail overloads pass as true, the criterion value names
        // a column of the parent result set and the bound value is read from its current row; a
        // null value stays null.
        if (dateSQL)
        {
            if (value != null) dataSQL = rs.getObject(value.toString());
        }
        else
        {
            // Without dateSQL a Data wrapper is unwrapped to its value.
            if (value instanceof Data)
            {
                dataSQL = Data.class.cast(value).getValue();
            }
            else
            {
                dataSQL = value;
            }
        }
        if (dataSQL != null && dataSQL instanceof String && ((String) dataSQL).toUpperCase().equals(""))
        {
            dataSQL = null;
        }
        String question;
        // A null value gets a fixed ending with no value placeholder, so only the expression's own
        // values are added.
        if (dataSQL == null)
        {
            criteria += a.a("");
            values.addAll(ps.getValues());
        }
        else
        {
            if (isDate && dataSQL instanceof String)
            {
                try
                {
                    // The string is parsed by Functions.toDate and bound as java.sql.Date; any
                    // parse failure becomes ERROR_INVALID_DATE_FORMAT_ALLOWED_FORMAT carrying the
                    // original text.
                    values.add(new Date(Functions.toDate(((String) dataSQL)).getTime()));
                } catch (Exception dateException)
                {
                    throw new WFRException(ExceptionMessage.ERROR_INVALID_DATE_FORMAT_ALLOWED_FORMAT, dataSQL);
                }
            }
            else if (isNumber && dataSQL instanceof String)
            {
            	// Functions.toNumber returns null for unparseable text, which raises
            	// ERROR_INVALID_NUMBER_FORMAT_ALLOWED_FORMAT; otherwise the parsed number replaces
            	// the text.
            	Object number = Functions.toNumber(((String) dataSQL));
            	if (number == null)
            		throw new WFRException(ExceptionMessage.ERROR_INVALID_NUMBER_FORMAT_ALLOWED_FORMAT, dataSQL);
            	dataSQL = number;
            		
                values.add(dataSQL);
            }
            else
            {
                if (dataSQL instanceof String)
                {
                    if (upperCaseValue)
                    {
                        // Folding follows the connection: lower case when isForceLowerCase is set,
                        // upper case otherwise.
                        if (conn.getMetaData().isForceLowerCase())
                            dataSQL = dataSQL.toString().toLowerCase();
                        else
                            dataSQL = dataSQL.toString().toUpperCase();
                    }
                    if (translate)
                    {
                        dataSQL = Functions.translateAcentos(dataSQL.toString());
                    }
                }
                else
                {
                    // For the quoted types a non-string value such as a number is bound as its
                    // String.valueOf text.
                    if (quotedValue && dataSQL != null && !(dataSQL instanceof String))
                    {
                        dataSQL = String.valueOf(dataSQL);
                    }
                }
                values.addAll(ps.getValues());
                values.add(dataSQL);
            }
            if (quotedValue)
            {
                // Quoted placeholders are surrounded by the connection's insertBeforeParameter and
                // appendAfterParameter texts.
                question = conn.getProperties().insertBeforeParameter+ a.a("")+ conn.getProperties().appendAfterParameter;
            }
            else
            {
                question = a.a("");
            }
            // concatValues lets the database metadata join the affixes and the placeholder in its
            // own syntax.
            criteria += a.a("") + operator + a.a("") + conn.getMetaData().concatValues(preExtra, question, posExtra);
            if (item.type == SEARCH_TYPE_LIKE_FULL)
            {
                // LIKE_FULL adds three more alternatives built from the same expression and value,
                // so one criterion binds the expression values and the value four times; with an
                // expression that has no parameters, four copies of the value are appended in all.
                criteria += a.a("") + field + a.a("") + operator + a.a("") + conn.getMetaData().concatValues(a.a(""), question);
                criteria += a.a("") + field + a.a("") + operator + a.a("") + conn.getMetaData().concatValues(question, a.a(""));
                criteria += a.a("") + field +  a.a("")+ operator + question;
                values.addAll(ps.getValues());
                values.add(dataSQL);
                values.addAll(ps.getValues());
                values.add(dataSQL);
                values.addAll(ps.getValues());
                values.add(dataSQL);
            }
        }
        criteria += a.a("");
        return criteria;
    }

    /**
     * Maps a failed write to a user-facing exception and never returns normally. The message of e
     * is searched for any of the connection's primary-key texts, then its foreign-key texts; a
     * match uses the form's own error message, translated, when one is set, and a WFRException
     * naming operation otherwise. Any other exception, including one with a null message, is
     * rethrown unchanged.
     */
    public void checkException(WFRForm form, Exception e, ExceptionMessage operation, DBConnection conn) throws Exception
    {
        if (conn.getExceptionPrimaryKey() != null && containsString(conn.getExceptionPrimaryKey(), e.getMessage()))
        {
            String message = form.getProperty(ComponentProperty.MENSAGEM_ERRO_CHAVE_PRIMARIA).trim();
            if (message.length() > 0)
            {
                throw new Exception(Functions.translate(message, form, sys.getApplicationResources()), e);
            }
            throw new WFRException(e, ExceptionMessage.ERROR_RECORD_MAY_ALREADY_EXIST, operation);
        }
        else
        {
            String message = form.getProperty(ComponentProperty.MENSAGEM_ERRO_CHAVE_ESTRANGEIRA).trim();
            if (conn.getExceptionForeignKey() != null && containsString(conn.getExceptionForeignKey(), e.getMessage()))
            {
                if (message.length() > 0) throw new Exception(Functions.translate(message, form, sys.getApplicationResources()), e);
                throw new WFRException(e, ExceptionMessage.ERROR_RECORD_MAY_ALREADY_BE_USED_ANOTHER_INSERT, operation);
            }
            else
            {
                throw e;
            }
        }
    }

    public ResultSet doMasterDetail(ResultSet rs, Object query, Criteria where, boolean dateSQL, DBConnection conn) throws Exception
    {
        // Joins criteria with AND, passes dateSQL through and uses type 0 on the given connection.
        return search(rs, query, where, "AND", dateSQL, null, 0, conn);
    }

    public boolean hasData(ResultSet rs)
    {
        // A result set in insert mode counts as having data before the new row exists in the
        // database.
        if (isInInsert(rs)) return true;
        return this.connection().hasData(rs);
    }

    public static int getIntDataType(ResultSet rs, String columnName) throws Exception
    {
        return rs.getMetaData().getColumnType(rs.findColumn(columnName));
    }

    /**
     * Unregistered result sets report false.
     */
    public boolean isInEdit(ResultSet rs)
    {
        if (propertiesByResultSet.containsKey(rs))
        {
            return propertiesByResultSet.get(rs).getMode() == 1;
        }
        return false;
    }

    /**
     * Opens the connection named by config and alias and then its subconnections; dataConnection
     * keeps its initial value in this constructor.
     */
    public WFRData(WFRSystem sys, HTMLInterface htmlInter, String config, String alias) throws Exception
    {
        this.propertiesByResultSet = new HashMap<ResultSet, ResultSetProperties>();
        this.objectResultSets = new TreeMap<String, ResultSetProperties>();
        originalData = new BinaryData();
        newData = new BinaryData();
        this.sys = sys;
        htmlInterface = htmlInter;
        this.db = sys.getNewDBConnection(config, alias);
        cache = new HashMap<String, Object>();
        db.createSubconnections(sys);
    }

    public WFRSystem getSystem()
    {
        return sys;
    }

    /**
     * Rewrites query text before running it: a non-blank order goes in at one of two markers or is
     * appended, while a blank order strips the markers and cuts the query at the first pattern
     * match. The query runs on the primary connection and is moved to its first row; on failure
     * the query and exception are logged and null is returned instead of an exception.
     */
    public ResultSet order2(String query, String order) throws Exception
    {
        String m = order;
        if (order.trim().length() > 0)
        {
            if (query.indexOf(a.a("")) >= 0)
            {
                query = query.replaceAll(a.a(""), a.a("") + m + a.a(""));
            } else if (query.indexOf(a.a("")) >= 0)
            {
                query = query.replaceAll(a.a(""), a.a("") + m + a.a(""));
            } else
            {
                query = query + a.a("") + order + a.a("");
            }
        }
        else
        {
            query = query.replaceAll(a.a(""), "");
            query = query.replaceAll(a.a(""), "");
            Pattern union = Pattern.compile(a.a(""));
            Matcher matcher;
            matcher = union.matcher(query.toUpperCase());
            if (matcher.find())
            {
                query = query.substring(0, matcher.start()) + a.a("");
            }

        }
        ResultSet rs = null;
        try
        {
            rs = db.getResultSet2(query);
            rs.next();
        } catch (Exception e)
        {
            logger.info("", sys.getCode(), a.a("") + query);
            logger.error("", "", e);
        }
        return rs;
    }

    /**
     * Falls back to the system's file when none was set through setFile.
     */
    public WFREFile getFile()
    {
        if (file == null)
        {
            return sys.getFile();
        }
        return file;
    }

    /**
     * Calls procName on the primary connection with params bound as its single string parameter.
     */
    public void exeStoredProcedure(String procName, String params) throws Exception
    {
        CallableStatement cstmt;
        cstmt = db.getConnection().prepareCall(a.a("") + procName + a.a(""));
        cstmt.setString(1, params);
        connection().execStatement(cstmt);
        cstmt.close();
    }

    public void close(HttpSession session) throws Exception
    {
        // Closes the primary connection as well (finalizeConnection true).
        close(session, true);
    }

    public ResultSet parseParamsRs(String sql, ResultSet parent, HttpServletRequest request) throws Exception
    {
        // System parameters are substituted first; the remaining parameters are resolved against
        // parent and the request.
        return connection().getResultSet(new PreparedSQL(parseSystemParams(sql), this, parent, request));
    }

    public void rollBackImages(WFRForm form, ResultSet rs) throws Exception
    {
        // Rollback with resetData true, unlike the calls made by doInclude and doUpdate.
        rollBackImages(form, rs, true);
    }

    public boolean isInInsert(ResultSet rs)
    {
        if (propertiesByResultSet.containsKey(rs))
        {
            return propertiesByResultSet.get(rs).getMode() == 2;
        }
        return false;
    }

    public BinaryData getOriginalData()
    {
        return originalData;
    }

    /**
     * Re-runs the query of rs on its own connection, registers the new result set under key (which
     * closes the properties of the old one, since the instance differs) and moves it to the first
     * row.
     */
    public ResultSet refreshData(String key, WFRResultSet rs) throws Exception
    {
        ResultSet newRS = rs.getConnection().refreshResultSet(rs);
        setFormResultSet(key, newRS);
        newRS.next();
        return newRS;
    }

    public DBConnection connection()
    {
        return db;
    }

    public static boolean isReadOnly(String query, ResultSet rs, String columnName) throws Exception
    {
        // Compares the driver's table for the column with the query's main table; for a column
        // from a joined table the comparison is non-zero and true is returned.
        return rs.getMetaData().getTableName(rs.findColumn(columnName)).compareToIgnoreCase(getMainTable(query)) != 0;
    }

    public static boolean isBoolean(ResultSet rs, String fieldName) throws Exception
    {
        int fieldType = rs.getMetaData().getColumnType(rs.findColumn(fieldName));
        // BIT and BOOLEAN both count as boolean.
        return (fieldType == Types.BIT || fieldType == Types.BOOLEAN);
    }

    /**
     * Registering the same result set under the same name again returns the existing properties
     * unchanged. A different result set under a used name closes the old properties and drops
     * their reverse entry before the new ones replace them, so the name map and
     * propertiesByResultSet stay in step.
     */
    private ResultSetProperties createResultSetProperties(Map<String, ResultSetProperties> who, String name, ResultSet rs)
    {
        if (who.containsKey(name))
        {
            ResultSetProperties r = who.get(name);
            if (r.getResultSet() == rs)
            {
                return r;
            }
            else
            {
                r.close();
                propertiesByResultSet.remove(r.getResultSet());
            }
        }
        ResultSetProperties r = new ResultSetProperties(db, rs);
        who.put(name, r);
        propertiesByResultSet.put(rs, r);
        return r;
    }

    /**
     * A missing permission is an error only when condition is true; with condition false the call
     * never throws.
     */
    public void checkActionPermission(boolean condition, boolean permission) throws WFRException
    {
        if (condition && !permission) throw new WFRException(ExceptionMessage.ERROR_DENIED_ACTION_PERMISSION);
    }

    public void setFormLink(String name, Criteria criteria)
    {
        // Has no effect for unregistered names.
        if (formResultSets.containsKey(name))
        {
            formResultSets.get(name).setLink(criteria);
        }
    }

    public static boolean isBinary(ResultSet rs, String fieldName) throws Exception
    {
        int fieldType = rs.getMetaData().getColumnType(rs.findColumn(fieldName));
        // CLOB counts as binary alongside the byte types.
        return (fieldType == Types.LONGVARBINARY || fieldType == Types.BINARY || fieldType == Types.BLOB || fieldType == Types.CLOB || fieldType == Types.VARBINARY);
    }

    /**
     * Blank or null SQL yields an empty name. Otherwise the name is taken from the text starting
     * four characters after the located position, up to the first space, tab, line break or comma,
     * and is then reduced to the first TABLE_NAME_PATTERN match, or to an empty name when nothing
     * matches.
     */
    public static String getMainTable(final String sql)
    {
        if (sql == null || sql.trim().length() <= 0)
        {
            return "";
        }
        // When the first search succeeds, pos moves forward by one before the four-character skip;
        // otherwise the second search's position is used as found.
        int pos = sql.toUpperCase().indexOf(a.a(""));
        if (pos == -1)
        {
            pos = sql.toUpperCase().indexOf(a.a(""));
        } else
            pos++;
        // The appended space ensures indexOf(' ') finds a position, so a name at the very end of
        // the statement is still cut out.
        String table = sql.substring(pos + 4).trim() + ' ';
        // Line breaks, tabs and commas become spaces so that any of them ends the name.
        table = table.replace('\n', ' ');
        table = table.replace('\r', ' ');
        table = table.replace('\t', ' ');
        table = table.replace(',', ' ');
        table = table.substring(0, table.indexOf(' ')).trim();
        Matcher matcher;
        matcher = TABLE_NAME_PATTERN.matcher(table);
        if (matcher.find())
            table = matcher.group();
        else
            table = "";
        return table;
    }

    public static String getDataType(ResultSet rs, String fieldName) throws Exception
    {
        // Returns the driver's type name, not the java.sql.Types code that getIntDataType gives.
        return rs.getMetaData().getColumnTypeName(rs.findColumn(fieldName));
    }

    public WFRAccessUser getUser()
    {
        return user;
    }

    /**
     * Set to the config or filter module by the two constructors that receive one; otherwise it
     * keeps its initial value.
     */
    private String dataConnection = "";

    public String getDataConnection()
    {
        return dataConnection;
    }

    /**
     * Collects, in order of appearance, the names of colon-prefixed parameters, ignoring colons
     * inside single-quoted literals; a name runs until the first character found in the operator
     * string, and that character is not part of it. Quote state flips at every single quote, so
     * the colon in name = ':x' is skipped.
     */
    public static List<String> getParams(String query)
    {
        query += a.a("");
        String[] operators = { a.a("") };
        List<String> params = new ArrayList<String>();
        boolean isString = false;
        boolean isParam = false;
        String param = "";
        for (int i = 0; i < query.length(); i++)
        {
            char chr = query.charAt(i);
            // While a parameter is open, each character either ends it or is appended to its name.
            if (isParam)
            {
                boolean isOperator = false;
                for (int j = 0; j < operators.length; j++)
                {
                    if (operators[j].indexOf(chr) >= 0)
                    {
                        isOperator = true;
                        break;
                    }
                }
                if (isOperator)
                {
                    isParam = false;
                    params.add(param);
                    param = "";
                }
                else
                {
                    param += chr;
                }
            }
            if (chr == '\'')
            {
                isString = !isString;
            }
            // Ignora caso esteja dentro de uma String
            if (!isString && chr == ':')
            {
                // A colon outside a literal resets param, so a new name starts even when one was
                // already open.
                param = "";
                isParam = true;
            }
        }
        // Adiciona caso tenha fim como parÃ¢metro
        if (param.length() > 0)
        {
            params.add(param);
        }
        return params;
    }

    public ResultSet doMasterDetail(ResultSet rs, Object query, Criteria where, boolean dateSQL) throws Exception
    {
        // Same as the overload taking a connection, using the primary one.
        return search(rs, query, where, "AND", dateSQL, null, 0, this.db);
    }

    public void beginWork(HttpServletRequest request)
    {
        // Delegates to the primary connection; endWork is its counterpart.
        db.beginWork(request);
    }

    public static boolean isSQLNumber(int Dtype)
    {
        // BIT and BOOLEAN are not counted as numbers.
        if (Dtype == Types.BIGINT || Dtype == Types.INTEGER || Dtype == Types.SMALLINT || Dtype == Types.TINYINT || Dtype == Types.DECIMAL || Dtype == Types.DOUBLE || Dtype == Types.NUMERIC || Dtype == Types.FLOAT || Dtype == Types.REAL)
            return true;
        return false;
    }

    /**
     * Runs the stored procedure named trigger on the form's connection when the database reports
     * that it exists, and returns true without doing anything otherwise. One placeholder per IN
     * field is bound from formData by field name, in the order procedureINFields returns them.
     * With updateCurrentFields the call runs as a query and its first output row is copied back
     * into formData; otherwise the statement is only executed. The statement is closed in finally.
     */
    public boolean execTriggerBefore(WFRForm form, WFRFormData formData, String trigger, boolean updateCurrentFields) throws Exception
    {
    	CallableStatement cstmt = null;
	    boolean ok = true;
	    try
	    {
	        DBConnection conn = form.getConnection(this.connection());
	        boolean changeOnly = trigger.endsWith("");
	        StringBuffer log = new StringBuffer();
	        if (conn.getMetaData().procedureExists(trigger))
	        {
	            List ins = conn.getMetaData().procedureINFields(trigger);
	            String tick = "";            
	            for (int i = 0; i < ins.size(); i++)
	            {
	                if (tick.length() > 0)
	                {
	                    tick += a.a("");
	                }
	                // tick gets one entry per IN field, with a separator before every entry after
	                // the first.
	                tick += a.a("");
	            }
	            cstmt = conn.getConnection().prepareCall(a.a("") + trigger + a.a("") + tick + a.a(""));
	            log.append(a.a("") + trigger + a.a("") + tick + a.a(""));
	            for (int i = 0; i < ins.size(); i++)
	            {
	                String fieldName = (String) ins.get(i);
	                Object fieldValue = formData.getValue(fieldName);
	                Functions.setParam(cstmt, i + 1, fieldValue);
	                if (fieldValue != null)
	                {
	                	log.append(a.a("") + fieldName + a.a("") + (i + 1) + a.a("") + fieldValue.toString() + "\n");
	                }
	                else
	                {
	                	log.append(a.a("") + fieldName + a.a("") + (i + 1) + a.a(""));
	                }
	            }
	            logger.info("", sys.getCode(), a.a("") + trigger, log.toString());
	            if (updateCurrentFields)
	            {
	                log = new StringBuffer();
	                ResultSet out = null;
	                try
	                {
	                	out = conn.execQueryStatement(cstmt);
	                    boolean controlOK = true;
	                    // Only the first output row is read; a null or empty result leaves
	                    // formData unchanged.
	                    if (out != null && out.next())
	                    {
	                        for (int i = 1; i <= out.getMetaData().getColumnCount(); i++)
	                        {
	                            String outField = out.getMetaData().getColumnName(i);
	                            // Once a column with the control name appears, neither it nor any
	                            // later column is copied, because controlOK is not set back.
	                            if (outField.equalsIgnoreCase(a.a("")))
	                            {
	                                controlOK = false;
	                            }
	                            if (outField.equalsIgnoreCase(""))
	                            {
	                                ok = false;
	                            }
	                            if (controlOK)
	                            {
	                                // A column new to formData is added only when a component maps
	                                // to it; an existing entry is changed, with changeOnly passed
	                                // through.
	                                if (!formData.contains(outField))
	                                {
	                                    List list = form.getComponentsByField2(outField);
	                                    if (list.size() > 0)
	                                    {
	                                        WFRComponent component = (WFRComponent) list.get(0);
	                                        formData.add(outField, out.getObject(outField), component, false);
	                                    }
	                                }
	                                else
	                                {
	                                    formData.changeValue(outField, out.getObject(outField), changeOnly);
	                                }
	                                // An output column that still has no entry, because no
	                                // component maps to it, raises
	                                // ERROR_PROCEDURE_OUT_FIELD_DOESNT_EXIST.
	                                if (!formData.contains(outField))
	                                {
	                                    throw new WFRException(ExceptionMessage.ERROR_PROCEDURE_OUT_FIELD_DOESNT_EXIST, new Object[] { outField, trigger, form.getDescription(), form.getCode() });
	                                }
	                                if (out.getObject(outField) != null)
	                                {
	                                	log.append(a.a("") + outField + a.a("") + out.getObject(outField).toString() + "\n");
	                                }
	                                else
	                                {
	                                	log.append(a.a("") + outField + a.a(""));
	                                }
	                            }
	                        }
	                    }
	                } finally
	                {
	                	// The output cursor is closed even when mapping throws.
	                	DBConnection.close(out);
	                }
	                if (log.length() > 0)
	                {
	                    logger.info("", sys.getCode(), a.a(""), log.toString());
	                }
	            }
	            else
	            {
	                conn.execStatement(cstmt);
	            }
	        }
		}
        catch (Exception e)
        {
            throw e;
        }
		finally
		{
			DBConnection.close(cstmt);
		}
	    return ok;
    }

    private ResultSetProperties createFormResultSetProperties(String name, ResultSet rs)
    {
        return createResultSetProperties(formResultSets, name, rs);
    }

    public ResultSet search(ResultSet rs, Object query, Criteria where, String separator, boolean dateSQL, DBConnection conn, HttpServletRequest request) throws Exception
    {
        return search(rs, query, where, separator, dateSQL, null, 0, conn, request);
    }

    public void closeObjectResultSet(WFRComponent comp) throws Exception
    {
        ResultSetProperties rsp = null;
        if ((rsp = objectResultSets.get(comp.getCodeStr())) != null)
        {
            rsp.close();
            objectResultSets.remove(comp.getCodeStr());
            propertiesByResultSet.remove(rsp.getResultSet());
        }
    }

    /**
     * Calls procName with the string params split into a list and bound in order, then refreshes
     * the current row of the form's result set from the form SQL and returns the answer of
     * refreshRow. getFormResultSet opens and registers that result set when it is not registered
     * yet.
     */
    public boolean exeStroredProcedure(WFRForm form, String procName, String params, HttpServletRequest request) throws Exception
    {
        String pk = String.valueOf(form.getCode());
        String tick = "";
        List listparams = Functions.stringToList(params, a.a(""));
        for (int i = 0; i < listparams.size(); i++)
        {
            if (tick.length() > 0)
            {
                tick += a.a("");
            }
            tick += a.a("");
        }
        DBConnection conn = form.getConnection(this.db);
        CallableStatement cstmt = null;
        try
        {
            cstmt = conn.getConnection().prepareCall(a.a("") + procName + a.a("") + tick + a.a(""));
            for (int i = 0; i < listparams.size(); i++)
            {
                String fieldTo = (String) listparams.get(i);
                if (fieldTo.compareTo( "" ) == 0)
                    cstmt.setNull(i + 1, Types.NULL);
                else
                    cstmt.setString(i + 1, fieldTo);
            }
            conn.execStatement(cstmt);
        } finally
        {
        	DBConnection.close(cstmt);
        }
        CachedResultSet rs = (CachedResultSet) getFormResultSet(pk);
        return rs.refreshRow(form.getPrimaryKeys(), this, form.getSQL(), request);
    }

    public ResultSet search(ResultSet rs, Object query, Criteria where, String separator, boolean dateSQL, Criteria fixedWhere) throws Exception
    {
        return search(rs, query, where, separator, dateSQL, fixedWhere, 0, db);
    }

    public static String removeOrderBy(String query)
    {
        // Cuts the query at the first pattern match; the position found in the upper-case copy is
        // applied to the original, which assumes upper-casing keeps the length. Without a match
        // the query is returned unchanged.
        Pattern union = Pattern.compile(a.a(""));
        Matcher matcher;
        matcher = union.matcher(query.toUpperCase());
        if (matcher.find())
        {
            query = query.substring(0, matcher.start());
        }
        return query;
    }

    public PreparedSQL parseParams(String sql, ResultSet rs, HttpServletRequest request) throws Exception
    {
        PreparedSQL result;
        // Same as the form overload, but parameters are resolved against rs.
        result = new PreparedSQL(parseSystemParams(sql), this, rs, request);
        return result;
    }

    public ResultSet search(ResultSet rs, Object query, Criteria where, String separator, boolean dateSQL, Criteria fixedWhere, DBConnection conn) throws Exception
    {
        return search(rs, query, where, separator, dateSQL, fixedWhere, 0, conn);
    }

    /**
     * Calls a procedure whose parameter values come from the current row of the form's result set.
     * Each name in params must map to a component, and the component's data fields are read
     * through their mask and converted by getUpdateValue; a null value is bound as SQL NULL. With
     * updateRs, refreshRow is tried first and refreshData re-queries the whole result set when it
     * returns false.
     */
    public void exeStoredProcedureParams(WFRForm form, String procName, String params, boolean updateRs, HttpServletRequest request) throws Exception
    {
        // the name comes with the request: only a plain (qualified) name goes into the call
        if (!procName.matches("[\\w.$#]+"))
        {
            throw new WFRException(ExceptionMessage.ERROR_PROCEDURE_EXECUTION_FAILED);
        }
        String pk = String.valueOf(form.getCode());
        CachedResultSet rs = (CachedResultSet) getFormResultSet(pk);
        List listparams = Functions.stringToList(params, a.a(""));
        String tick = "";
        DBConnection conn = form.getConnection(this.db);
        // One placeholder per listed name; a non-empty list is then wrapped as a parameter list.
        for( int i = 0 ; i < listparams.size() ; i++ )
        {
            if (tick.length() > 0)
            {
                tick += a.a("");
            }
            tick += a.a("");
        }
        if (tick.length() > 0) tick = a.a("") + tick + a.a("");
        CallableStatement cstmt = null;
        try
        {
            cstmt = conn.getConnection().prepareCall(a.a("") + procName + "" + tick + a.a(""));
            logger.info("", sys.getCode(), a.a("") + procName + "" + tick + a.a(""));
            for (int i = 0; i < listparams.size(); i++)
            {
                String fieldTo = (String) listparams.get(i);
                List list = form.getComponentsByField2(fieldTo);
                if (list.size() > 0)
                {
                    WFRComponent comp = (WFRComponent) list.get(0);
                    // A component with several data fields fills consecutive placeholders by
                    // advancing i for each extra field: a two-field component listed first fills
                    // placeholders 1 and 2, and the outer loop continues at index 2. The bound on
                    // i keeps the count within the placeholders.
                    for (int j = 0; j < comp.getDataFields().length && i < listparams.size(); j++)
                    {
                        String value = comp.getDataFields()[j].getDataType().getMaskedValue(rs.getString(comp.getFields()[j]));
                        value = comp.getDataFields()[j].getDataType().getUpdateValue(value, true, false);
                        if (j > 0) i++;
                        if (value != null && !value.equals(""))
                        {
                            cstmt.setString(i + 1, value);
                        }
                        else
                        {
                            cstmt.setNull(i + 1, Types.NULL);
                        }
                        logger.info("", sys.getCode(), (i + 1) + a.a("") + value);
                    }
                }
                else
                {
                    throw new WFRException(ExceptionMessage.ERROR_PROCEDURE_EXECUTION_FAILED);
                }
            }
            conn.execStatement(cstmt);
        } finally
        {
            DBConnection.close(cstmt);
        }
        if (updateRs)
        {
            if (!rs.refreshRow(form.getPrimaryKeys(), this, form.getSQL(), request))
            {
                refreshData(form.getCodeStr(), rs);
            }
        }
    }

    /**
     * Closes everything including the connection and swallows any exception, so callers get no
     * failure from it.
     */
    public void close()
    {
        try
        {
            close(null);
        } catch (Exception ex)
        {
        }
    }

    public static boolean isReadOnly(final WFRComponent component, ResultSet rs) throws Exception
    {
        // Uses the SQL of the component's form and the component's CAMPO property as the column
        // name.
        return isReadOnly(component.getForm().getSQL(), rs, component.getProperty(ComponentProperty.CAMPO));
    }

    /**
     * Substring test: true when s contains any entry of strs; a null s gives false without looking
     * at the list.
     */
    private boolean containsString(List<String> strs, String s)
    {
        if (s != null)
        {
            for (Iterator it = strs.iterator(); it.hasNext();)
            {
                String str = (String) it.next();
                if (s.contains(str)) return true;
            }
        }
        return false;
    }

    /**
     * Builds a WFRFormData for rs from request parameters, one entry per component field not yet
     * present. Ordinary components read the parameter tied to their code, extract the field's part
     * for multiple-field components, pass role checks and the required check, may be hashed, and
     * are converted by the field's data type; a field whose current value is an AutoincValue is
     * copied from the row instead. Image components ('I') contribute staged bytes from newData.
     * sendError never returns normally, so a failed required check ends the method.
     */
    private WFRFormData checkFields(List<WFRComponent> components, boolean emptyAllowed, HttpServletRequest request, WFRForm form, WFRResultSet rs, boolean checkRequired, boolean cacheUpdate, PrintWriter out) throws Exception
    {
        final WFRFormData formData = new WFRFormData(rs, request, form, this, out);
        boolean emptyOk = request.getParameter(a.a("")) != null && request.getParameter(a.a("")).equals("");
        for (int i = 0; i < components.size(); i++)
        {
            WFRComponent component = components.get(i);
            String[] fields = component.getFields();
            for (int j = 0, size = fields.length; j < size; j++)
            {
                String field = fields[j];
                // A field already collected from an earlier component is skipped, which is why
                // callers sort visible components first.
                if (!formData.contains(field))
                {
                    if (component.getType() != 'I')
                    {
                        // Autoincrement values in the row are copied unchanged, bypassing the
                        // request and the role checks.
                        if (!(rs.getObject(field) instanceof Criteria.AutoincValue))
                        {
                            // Root-manager-only components are read only for root managers and
                            // manager-only ones only for managers of this system; for other users
                            // the field is left out.
                            if (!component.onlyRootManager() || user.isRootManager())
                            {
                                if (!component.onlyManager() || user.isManagerOf(sys.getRealCode()))
                                {
                                    String value = "";
                                    try
                                    {
                                        value = Functions.fromISOtoBASE(request.getParameter(a.a("") + component.getCode())).trim();
                                        if (component.isMultipleField())
                                        {
                                            value = Functions.extractCompositeValue(value).get(field);
                                        }
                                        if (a.a("").equalsIgnoreCase(value))
                                        {
                                            value = "";
                                        }
                                    } catch (Exception ex)
                                    {
                                        /* fica sem dado... */
                                    }
                                    if (emptyOk && value.length() == 0)
                                    {
                                        value = a.a("");
                                    }
                                    // The required check runs only when checkRequired is set and
                                    // reports the description, or a blank-field error when the
                                    // component has none.
                                    if (checkRequired && component.isRequired() && value.length() == 0)
                                    {
                                        String desc = component.getDescription();
                                        if (desc != null && desc.length() > 0)
                                        {
                                            sendError(ExceptionMessage.ERROR_REQUIRED_FIELD, null, component.getDescription());
                                        } else
                                        {
                                            sendError(ExceptionMessage.ERROR_REQUIRED_BLANK_FIELD, null , "");
                                        }
                                    }
                                    if (!value.equals(a.a("")))
                                    {
                                        // resolve criptografia
                                        if (component.isCrypt())
                                        {
                                            // For one fixed field name the current value of a
                                            // column is prefixed before hashing; the field then
                                            // receives Functions.MD5AsString of that text instead
                                            // of the typed value.
                                            if (field.equalsIgnoreCase(a.a("")))
                                            {
                                                value = rs.getString(a.a("")) + value;
                                            }
                                            value = Functions.MD5AsString(value);
                                        }
                                        // fim criptografia
                                        Object update = null;
                                        // When value equals the fixed marker text, the row's
                                        // current value is kept instead of converting the input.
                                        if (value.equals(a.a("")))
                                        {
                                            update = rs.getObject(field);
                                        }
                                        else
                                        {
                                            update = component.getDataField(field).getDataType().getUpdateObjectValue(value, true);
                                        }
                                        // emptyAllowed adds the field even with an empty value;
                                        // otherwise empty values are left out so the column is not
                                        // written.
                                        if (emptyAllowed)
                                        {
                                            formData.add(field, update, component, cacheUpdate);
                                        }
                                        else
                                        {
                                            if (value.length() > 0) formData.add(field, update, component, cacheUpdate);
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            formData.add(field, rs.getObject(field), component, cacheUpdate);
                        }
                    }
                    else
                    { // digital? imagem? que seja!
                        // Image components take no request value: only bytes staged under the
                        // field and form code are added, wrapped in Data with the column's SQL
                        // type, together with the row's current CAMPO_COD_IMP_DIGITAL column when
                        // that property is set.
                        String digName = component.getProperty(ComponentProperty.CAMPO_COD_IMP_DIGITAL).trim();
                        String digCode = field + a.a("") + component.getForm().getCode();
                        if (getNewData().existsBytes(digCode))
                        {
                            Object digValue = getNewData().getObject(digCode);
                            Data d = new Data(digValue, component.getDataField(field).getDataType().getSQLType());
                            formData.add(field, d, component, cacheUpdate);
                            if (digName.length() > 0)
                            {
                                formData.add(digName, rs.getObject(digName), component, cacheUpdate);
                            }
                        }
                    }
                }
            }
        }
        return formData;
    }

    public boolean isBrowse(ResultSet rs)
    {
        if (propertiesByResultSet.containsKey(rs))
        {
            // Unregistered result sets count as browsing, unlike isInEdit and isInInsert, which
            // return false for them.
            return propertiesByResultSet.get(rs).getMode() == 0;
        }
        return true;
    }

    /**
     * Uses the system's default connection; htmlInterface stays null.
     */
    public WFRData(WFRSystem sys) throws Exception
    {
        this.propertiesByResultSet = new HashMap<ResultSet, ResultSetProperties>();
        this.objectResultSets = new TreeMap<String, ResultSetProperties>();
        originalData = new BinaryData();
        newData = new BinaryData();
        this.sys = sys;
        this.db = sys.getNewDBConnection();
        cache = new HashMap<String, Object>();
        db.createSubconnections(sys);
    }

    public void sendError(final ExceptionMessage message, Exception e, final Object... param) throws Exception
    {
        // An exception whose message is a pipe user error message is rethrown unchanged; otherwise
        // a WFRException is built from message and param.
        if (Functions.isPipeUserErrorMessage(Functions.getExceptionMessage(e, sys.getResources())))
        {
            throw e;
        }
        throw new WFRException(message, param);
    }

    public ResultSetProperties getObjectResultSetProperties(String name)
    {
        return objectResultSets.get(name);
    }

    public void endWork(HttpServletRequest request)
    {
        db.endWork(request);
    }

    public Criteria parseMasterDetail(ResultSet rs, String src, HttpServletRequest request) throws Exception
    {    	
    	// Unlike the two-argument overload, passes this instance and the request to Criteria.
    	return new Criteria(src, rs, this, request);
    }

    public static boolean isNoNull(ResultSet rs, String field) throws Exception
    {
        // Only columnNoNulls counts; columnNullableUnknown returns false.
        return rs.getMetaData().isNullable(rs.findColumn(field)) == ResultSetMetaData.columnNoNulls;
    }

    /**
     * Runs the form's SQL with criteria joined by the criteria's own join type on the form's
     * connection, registers the result under the form code string (replacing an earlier one) and
     * stores criteria as its filter for getFormFilter. The result set comes back on its first row,
     * because the search runs with type 0.
     */
    public ResultSet getFormResultSet(WFRForm form, Criteria criteria, HttpServletRequest request) throws Exception
    {
        String sql = form.getSQL();
        ResultSet rs = search(null, new PreparedSQL(parseSystemParams(sql), this, request), criteria, criteria.getJoinType(), false, form.getConnection(db));
        createFormResultSetProperties(form.getCodeStr(), rs).setFilter(criteria);
        return rs;
    }

    /*
     * modifica um SQL de acordo com as propriedades de metadados da conexÃ£o
     */
    public static String modifySQL(String query, DBConnection db)
    {
        // Rewrites the query with the connection's modify, append and insert texts, then adds the
        // configured condition when one is set and applies removeOrderBy when
        // removeOrderBy4MeataData is true.
        query = modifySQL(query, db.getModify4MetaData(), db.getAppend4MetaData(), db.getInsert4MeataData());
        if (db.getProperties().addCondition4MeataData.length() > 0)
        {
            query = addCondition(db.getProperties().addCondition4MeataData, query);
        }
        if (db.getProperties().removeOrderBy4MeataData)
        {
            query = removeOrderBy(query);
        }
        return query;
    }

    /**
     * Opens the connection from a properties file, a code and a filter module, passing this
     * instance to the system; dataConnection records the filter module.
     */
    public WFRData(WFRSystem sys, HTMLInterface htmlInter, String connectionPropertiesFileName, String connectionPropertiesCode, String connectionFilterModule) throws Exception
    {
        this.propertiesByResultSet = new HashMap<ResultSet, ResultSetProperties>();
        this.objectResultSets = new TreeMap<String, ResultSetProperties>();
        originalData = new BinaryData();
        newData = new BinaryData();
        this.sys = sys;
        htmlInterface = htmlInter;
        dataConnection = connectionFilterModule;
        this.db = sys.getNewDBConnection(connectionPropertiesFileName, connectionPropertiesCode, connectionFilterModule, this);
        cache = new HashMap<String, Object>();
        db.createSubconnections(sys);
    }

    public String parseFilter(ResultSet rs, String search) throws Exception
    {
        // Returns the parsed criteria as text.
        return new Criteria(search, rs).toString();
    }

    /**
     * dataConnection records config, which also selects the connection.
     */
    public WFRData(WFRSystem sys, HTMLInterface htmlInter, String config) throws Exception
    {
        this.propertiesByResultSet = new HashMap<ResultSet, ResultSetProperties>();
        this.objectResultSets = new TreeMap<String, ResultSetProperties>();
        originalData = new BinaryData();
        newData = new BinaryData();
        this.sys = sys;
        htmlInterface = htmlInter;
        dataConnection = config;
        this.db = sys.getNewDBConnection(config, this);
        cache = new HashMap<String, Object>();
        db.createSubconnections(sys);
    }

    /**
     * Copies the current row into a new WFRFormData: every column that some component maps to is
     * added with the first such component, and unmapped columns are skipped. doDelete uses it
     * because a delete takes its values from the row, not from the request.
     */
    private WFRFormData checkRsFields(WFRForm form, WFRResultSet rs, HttpServletRequest request, PrintWriter out) throws Exception
    {
        WFRFormData formData = new WFRFormData(rs, request, form, this, out);
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
        {
            List list = form.getComponentsByField2(rs.getMetaData().getColumnName(i));
            if (list.size() > 0)
            {
                WFRComponent component = (WFRComponent) list.get(0);
                Object value = rs.getObject(rs.getMetaData().getColumnName(i));
                formData.add(rs.getMetaData().getColumnName(i), value, component);
            }
        }
        return formData;
    }

    /**
     * Same splice as addSQLCondition but static and without its length guard: with a marker the
     * condition replaces it, otherwise it goes ahead of the first pattern match, or ahead of a
     * default suffix when nothing matches.
     */
    public static String addCondition(String condition, String query)
    {
        if (query.indexOf(a.a("")) >= 0)
        {
            query = query.replaceAll(a.a(""), a.a("") + condition + a.a(""));
            query = query.replaceAll(a.a(""), a.a("") + condition + a.a(""));
            query = query.replaceAll(a.a(""), a.a(""));
        }
        else
        {
            Matcher m = Pattern.compile(a.a("")).matcher(query.toUpperCase());
            String sufixo = "";
            if (m.find())
            {
                sufixo = query.substring(m.start());
                query = query.substring(0, m.start());
            }
            if (sufixo.length() == 0)
            {
                sufixo = a.a("");
            }
            query = query + a.a("") + a.a("") + condition + a.a("") + a.a("") + sufixo;
        }
        return query;
    }

    /**
     * Lists, in column order, the columns whose driver-reported table equals the query's main
     * table, compared case-insensitively.
     */
    public static List<String> getEditablesFields(String query, ResultSet rs) throws Exception
    {
        List<String> fields = new ArrayList<String>();
        String table = getMainTable(query);
        ResultSetMetaData m = rs.getMetaData();
        int size = m.getColumnCount();
        for (int i = 1; i <= size; i++)
        {
            String column = m.getColumnName(i);
            if (m.getTableName(i).compareToIgnoreCase(table) == 0)
            {
                fields.add(column);
            }
        }
        return fields;
    }

    /**
     * Builds the UPDATE text: one assignment per item that is changed and not autoincrement, in
     * item order, then one condition per primary key. Key values are added to formData under the
     * key name plus a suffix after the assignment items, so setParams binds them after the SET
     * values. A key uses its old value when the row holds one, so a record whose key was edited is
     * still found.
     */
    private String getUpdateSQL(WFRForm form, WFRResultSet rs, WFRFormData formData) throws Exception
    {
        String sql = a.a("") + form.getTable() + a.a("");
        List items = formData.getItems();
        boolean empty = true;
        for (int i = 0; i < items.size(); i++)
        {
            WFRFormData.FormFieldItem item = (WFRFormData.FormFieldItem) items.get(i);
            if (!item.autoinc && item.changed)
            {
                if (!empty)
                {
                    sql += a.a("");
                }
                sql += item.field + a.a("");
                empty = false;
            }
        }
        sql += a.a("");
        try
        {
            List pks = form.getPrimaryKeys();
            for (int i = 0; i < pks.size(); i++)
            {
                if (i != 0) sql += a.a("");
                String pkName = ((WFRMetaData) pks.get(i)).toString();
                Object value = null;
                if (rs.hasOldValue(pkName))
                {
                    value = rs.getOldObject(pkName);
                }
                else
                {
                    value = rs.getObject(pkName);
                }
                sql += pks.get(i) + a.a("");
                if (value == null)
                {
                    formData.add(pkName + a.a(""), "", null, false);
                }
                else
                {
                    formData.add(pkName + a.a(""), value, null, false);
                }
            }
        }
        catch (Exception e)
        {
            // A failure while reading the keys is logged and turned into
            // ERROR_RECORD_UPDATE_FAILED by sendError, which throws.
            logger.error("", sys.getCode(), e);
            sendError(ExceptionMessage.ERROR_RECORD_UPDATE_FAILED, e, e.getMessage());
        }
        // With nothing to assign, the key conditions are discarded and doUpdate runs no statement.
        if (empty)
        {
            return "";
        }
        return sql;
    }

    public ResultSet getObjectResultSet(String name) throws Exception
    {
        // Returns null for unregistered names.
        if (objectResultSets.containsKey(name))
        {
            return objectResultSets.get(name).getResultSet();
        }
        return null;
    }

    /**
     * Updates the current record from the request. A cached result set is handed to doInclude with
     * useSQLTransation true. Otherwise fields are collected with cache updating, the trigger and
     * the rule run, and a non-empty UPDATE is prepared, bound by formData.setParams, checked by
     * checkCompetition and executed. The statement is closed in finally, and checkException throws
     * for any failure.
     */
    public WFRFormData doUpdate(WFRForm form, WFRResultSet rs, HttpServletRequest request, PrintWriter out, boolean developmentMode) throws Exception
    {
        // Enforced only when navigator actions are validated; it then needs the form not to be
        // read-only for the user and the form's alter flag to be set.
        checkActionPermission(sys.getSecurityProperties().formValidateNavigatorAction(),
                !getFormPermission(form).getReadOnly() && form.getIMGAlter());
        WFRFormData formData = null;
        DBConnection conn = rs.getConnection();
        String sql = "";
        PreparedStatement statement = null;
        try
        {
            boolean ok = true;
            // Cached rows leave here; their change is recorded by the cached branch of doInclude.
            boolean isCached = ((CachedResultSet) rs).isCached();
            if (isCached)
            {
                // registros em cache sÃ£o tratados por doInclude
                return doInclude(form, rs, request, out, developmentMode, true);
            }
            formData = checkFields(sortVisibleComponents(form.getMainComponents()), true, request, form, rs, true, true, out);
            formData.setDevelopmentMode(developmentMode);
            formData.setCached(isCached);
            ok = formData.executeTrigger(CANCELPOST);
            Variant r = formData.executeRule(CANCELPOST);
            if (r != null && CANCELPOST.equals(r.toString()))
            {
                ok = false;
            }
            if (ok)
            {
                sql = getUpdateSQL(form, rs, formData);
            }
            if (ok && sql.length() > 0)
            {
                if (!((CachedResultSet) rs).isCached())
                {
                    StringBuffer log = new StringBuffer();
                    log.append(sql);
                    statement = conn.getConnection().prepareStatement(sql);
                    formData.setParams(statement, log);
                    logger.info("", sys.getCode(), a.a(""), log.toString());
                    // The version check runs after binding and before execution, so a failed check
                    // leaves the record unchanged by this call.
                    checkCompetition(form, conn, formData);
                    conn.execStatement(statement);
                    if (form.redoAccess()) sys.redoAccess(connection());
                }
                else
                {
                    getResultSetProperties(rs).setRefreshMode(3);
                }
            }
            // formData is written into the result set even when the trigger or rule cancelled the
            // update.
            formData.updateResultSet();
            String procedure = request.getParameter(a.a(""));
            if (procedure != null && procedure.length() > 0)
            {
                exeStoredProcedureParams(form, procedure, Functions.fromISOtoBASE(request.getParameter(a.a(""))), false, request);
            }
            rollBackImages(form, rs, false);
        }
        catch (Exception e)
        {
            checkException(form, e, ExceptionMessage.LABEL_UPDATE, conn);
            return formData;
        }
        finally
        {
            DBConnection.close(statement);
        }
        return formData;
    }

    /**
     * Trims the query and, when modify is non-empty, drops the head of the query up to a position
     * found in the upper-case copy plus skip and puts modify in its place. skip starts at 6 and
     * becomes the length of the first line that passes the tests. The insert text, the query and
     * the append text are then joined and trimmed.
     */
    private static String modifySQL(String query, String modify, String append, String insert)
    {
        query = query.trim();
        List lines = Functions.clearStringToList(query, "\n");
        int skip = 6;
        if (modify.length() > 0)
        {
            for (int i = 0; i < lines.size(); i++)
            {
                String line = ((String) lines.get(i)).toUpperCase().trim();
                if (line.startsWith("") && !line.endsWith(a.a("")) && line.indexOf(a.a("")) == -1)
                {
                    skip = line.length();
                    break;
                }
            }
            int pos = query.toUpperCase().indexOf("");
            query = query.substring(pos + skip);
            query = a.a("") + modify + query;
        }
        return (insert + a.a("") + query + a.a("") + append).trim();
  }
  
  /**
   * Same staging as writeBytesToStream, with the bytes coming from a file.
   */
  public void writeFileToStream(String field, File file, WFRForm form, ResultSet rs) throws Exception
  {
    String name = field + a.a("") + form.getCode();
    if (!getOriginalData().existsBytes(name))
    {
      getOriginalData().setBytesFromResultSet(name, rs, field);
    }
    getNewData().setBytes(name, file, rs, field);
    getNewData().updateResultSet(name, rs, field);
  }
  
  public Criteria getFormFilter(String name)
  {
    // Returns Criteria.BLANK_CRITERIA for unregistered names.
    if (formResultSets.containsKey(name))
    {
      return formResultSets.get(name).getFilter();
    }
    return Criteria.BLANK_CRITERIA;
  }
  
  /**
   * Uses the system's default connection and keeps the given interface.
   */
  public WFRData(WFRSystem sys, HTMLInterface htmlInter) throws Exception
  {
    this.propertiesByResultSet = new HashMap<ResultSet, ResultSetProperties>();
    this.objectResultSets = new TreeMap<String, ResultSetProperties>();
    originalData = new BinaryData();
    newData = new BinaryData();
    this.sys = sys;
    htmlInterface = htmlInter;
    this.db = sys.getNewDBConnection();
    cache = new HashMap<String, Object>();
    db.createSubconnections(sys);
  }
  
  public void setCachedValue(WFRForm form, String field, Object data)
  {
  	
    // The key is built as in getCachedValue; Data.getObject unwraps the value, and a value equal
    // to the tested literal removes the key instead of storing it.
    String key = field + a.a("") + form.getCode();
    data = Data.getObject(data);
    if ("".equals(data))
    {
      cache.remove(key);
    }
    else
    {
      cache.put(key, data);
    }
  }

  public ResultSet search(ResultSet rs, Object query, Criteria where, String separator, boolean dateSQL, Criteria fixedWhere, int type, DBConnection conn) throws Exception
  {
    // Passes a null request.
    return search(rs, query, where, separator, dateSQL, fixedWhere, type, conn, null);
  }
  
  public ResultSet search(ResultSet rs, Object query, Criteria where, String separator, boolean dateSQL, DBConnection conn) throws Exception
  {
    return search(rs, query, where, separator, dateSQL, null, 0, conn);
  }
  
  public ResultSet doMasterDetail(ResultSet rs, Object query, Criteria where, HttpServletRequest request, boolean dateSQL) throws Exception
  {
    return search(rs, query, where, "AND", dateSQL, null, 0, this.db,request);
  }
  
  /**
   * Conditions shorter than two characters leave the query unchanged. With a marker the condition
   * replaces it; otherwise the query is split at the first pattern match and the condition goes
   * between head and suffix, with a default suffix when nothing matches.
   */
  public String addSQLCondition(String query, String condition)
  {
    if (condition.length() > 1)
    {
      if (query.indexOf(a.a("")) >= 0)
      {
        query = query.replaceAll(a.a(""), a.a("") + condition + a.a(""));
        query = query.replaceAll(a.a(""), a.a("") + condition + a.a(""));
        query = query.replaceAll(a.a(""), a.a(""));
      }
      else
      {
        String sufixo = "";
        Pattern p = Pattern.compile(a.a(""));
        Matcher m = p.matcher(query.toUpperCase());
        if (m.find())
        {
          sufixo = query.substring(m.start());
          query = query.substring(0, m.start());
        }
        if (sufixo.length() == 0)
        {
          sufixo = a.a("");
        }
        query = query + a.a("") + a.a("") + condition + a.a("") + a.a("") + sufixo;
      }
    }
    return query;
  }
  
  /**
   * Deletes the current record. Pending row edits are cancelled, values come from checkRsFields
   * and the trigger runs first. The DELETE binds one Data per primary key with the column's SQL
   * type; it executes only when the trigger and rule allow it and the result set is not cached,
   * after checkCompetition, and commit true commits on the raw connection right away.
   */
  public WFRFormData doDelete(WFRForm form, WFRResultSet rs, HttpServletRequest request, PrintWriter out, boolean commit, boolean developmentMode) throws Exception
  {
    checkActionPermission(sys.getSecurityProperties().formValidateNavigatorAction(),
            getFormPermission(form).getDelete() && form.getIMGDelete());
    DBConnection conn = rs.getConnection();
    // cancelRowUpdates discards changes made to the current row, so neither checkRsFields nor the
    // key conditions see unsaved edits.
    rs.cancelRowUpdates();
    WFRFormData formData = checkRsFields(form, rs, request, out);
    formData.setDevelopmentMode(developmentMode);
    boolean ok = true;
    boolean isCached = ((CachedResultSet) rs).isCached();
    formData.setCached(isCached);
    ok = formData.executeTrigger(CANCELPOST);
    StringBuilder sql = new StringBuilder(a.a("") + form.getTable() + a.a(""));
    List  pks = form.getPrimaryKeys();
    List<Data> values = new ArrayList<Data>();
    for (int i = 0; i < pks.size(); i++)
    {
      if (i != 0) sql.append(a.a(""));
      String pkFieldName = ((WFRMetaData) pks.get(i)).toString();
      Object value = rs.getObject(pkFieldName);
      int sqlType = rs.getMetaData().getColumnType(rs.findColumn(pkFieldName));
      sql.append(pks.get(i) + a.a(""));
      // Each key value is kept with the column's SQL type from the row metadata.
      values.add(new Data(value, sqlType));
    }
    PreparedStatement statement = null;
    try {
	    // A cached result set executes nothing here, and the rule runs only on this non-cached
	    // path.
	    if (ok && !isCached)
	    {
	      StringBuffer log = new StringBuffer();
	      log.append(sql);
	      Variant r = formData.executeRule(CANCELPOST);
	      if (r != null && CANCELPOST.equals(r.toString()))
	      {
	        ok = false;
	      }
	      if (ok)
	      {
	        statement = conn.getConnection().prepareStatement(sql.toString());
	        Functions.setParams(statement, values, log);
	        logger.info("", sys.getCode(), a.a(""), log.toString());
	        checkCompetition(form, conn, formData);
	        conn.execStatement(statement);
	        if (commit) conn.getConnection().commit();
	      }
	    }
    }catch (Exception e){
      logger.error("", sys.getCode(), e);
      checkException(form, e, ExceptionMessage.LABEL_DELETE, conn);
      return formData;
    }finally{      
        DBConnection.close(statement);              
    }
    return formData;
  }
  
  public void setUser(WFRAccessUser user)
  {
    // The user is also handed to the primary connection.
    this.user = user;
    connection().setAccessUser(user);
  }
  
  public ResultSet getFormResultSet(String name) throws Exception
  {
    return getFormResultSet(name, null);
  }
  
  /**
   * Returns the registered result set for name, or opens it: the form is loaded, its SQL gets
   * system parameters and, depending on ENTRAR_COMO_PESQUISA, an extra condition, then it runs on
   * the data source named by FONTEDEDADOS, is moved to its first row and registered. A form
   * without SQL yields null and registers nothing.
   */
  public ResultSet getFormResultSet(String name, HttpServletRequest request) throws Exception
  {
    ResultSet rs = null;
    if (!formResultSets.containsKey(name))
    {
      WFRForm form = sys.getForm(name, db);
      if (form.getSQL().length() > 0)
      {
        String sql = parseSystemParams(form.getSQL());
        if (form.getProperty(ComponentProperty.ENTRAR_COMO_PESQUISA).equalsIgnoreCase(""))
        {
          sql = addSQLCondition(sql, a.a(""));
        }
        DBConnection conn = db.getDBConnection(form.getProperty(ComponentProperty.FONTEDEDADOS));
        rs = conn.getResultSet2(new PreparedSQL(sql, this, request));
        rs.next();
        createFormResultSetProperties(name, rs);
      }
    }
    else
    {
      rs = formResultSets.get(name).getResultSet();
    }
    return rs;
  }
  
  /**
   * Substitutes system values into query text: with a user set, the user code, the login and the
   * root-manager flag, and in every case the system's real code. The login goes through the
   * database's prepareStringParam, followed by one more replacement unless the advanced property
   * is true and the login contains the tested text; when the metadata cannot be read, the login is
   * inserted as it is.
   */
  public String parseSystemParams(String query)
  {
    if (user != null)
    {
      DBMetadata metadata = null;
      try {
 	metadata = connection().getMetaData();
      }catch (Exception ms){
      	logger.debug(ms);
      }
      query = query.replaceAll(a.a(""),String.valueOf(user.getCode()));
      
      if(metadata != null){
      	if(Boolean.parseBoolean(sys.getAdvancedProperty(a.a(""))) 
      			&& user.getLogin().indexOf(a.a("")) > -1)       
        	query = query.replaceAll(
        			a.a(""),a.a("") 
        			+ metadata.prepareStringParam(user.getLogin())
        			+ a.a(""));
        else
        	query = query.replaceAll(a.a(""),
        			a.a("") + metadata.prepareStringParam(user.getLogin()).
        				replaceAll(a.a(""), a.a("")) +
	        			a.a(""));
      }      
      else
      	query = query.replaceAll(
      			a.a(""), 
      			a.a("") 
      			+ user.getLogin() 
      			+ a.a(""));
      query = query.replaceAll(a.a(""),String.valueOf(user.isRootManager()));
    }
    query = query.replaceAll(a.a(""),
    		a.a("") 
    		+ sys.getRealCode() 
    		+ a.a(""));
    return query;
  }
  
  /**
   * Rewrites the SQL of a cached result set and re-runs it on its connection with its own
   * parameters. A non-blank order goes in at a marker or, lacking one, is joined to the query
   * ahead of a suffix cut off after a marker or at a pattern match; a blank order strips markers,
   * cuts at a pattern match and re-attaches the marked suffix when it contains the tested text. On
   * failure the query is logged and null is returned.
   */
  public ResultSet order(CachedResultSet rs, String order) throws Exception
  {
    String m = order;
    String query = rs.getSQL();
    DBConnection conn = rs.getConnection();
    if (order.trim().length() > 0)
    {
      if (query.indexOf(a.a("")) >= 0)
      {
        query = query.replaceAll(a.a(""), a.a("") + m + a.a(""));
      }
      else
      {
        String sufixo = "";
        // The suffix starts 13 characters after the marker position.
        if (query.indexOf(a.a("")) >= 0)
          sufixo = query.substring(query.indexOf(a.a("")) + 13, query.length());
        else
        {
          Pattern p = Pattern.compile(a.a(""), Pattern.CASE_INSENSITIVE);
          Matcher matcher;
          matcher = p.matcher(query.toUpperCase());
          if (matcher.find())
          {
            sufixo = query.substring(matcher.start());
            query = query.substring(0, matcher.start());
          }
        }
        query = query.replaceAll(a.a(""), "");
        Pattern p = Pattern.compile(a.a(""));
        Matcher matcher;
        matcher = p.matcher(query.toUpperCase());
        if (matcher.find())
        {
          query = query.substring(0, matcher.start()) + a.a("") + order + a.a("") + sufixo;
        }
        else
          query += (a.a("") + order + a.a("") + sufixo);
      }
    }
    else
    {
      int pos = 0;
      if ((pos = query.indexOf(a.a(""))) > 0)
      {
        String replace = query.substring(pos + 13, query.length());
        query = query.replaceAll(a.a(""), "");
        query = query.replaceAll(a.a(""), "");
        Pattern p = Pattern.compile(a.a(""));
        Matcher matcher;
        matcher = p.matcher(query.toUpperCase());
        if (matcher.find())
          query = query.substring(0, matcher.start());
        query += a.a("");
        if (pos > 0 && replace.toUpperCase().indexOf(a.a("")) > -1)
          query += replace;
      }
    }
    ResultSet rs1 = null;
    try
    {
      // Reuses rs.getParams(), so the rewritten text must keep the same placeholders in the same
      // order.
      rs1 = conn.getResultSet2(query, rs.getParams());
      rs1.next();
    } catch (Exception e)
    {
      logger.info("", sys.getCode(), a.a("") + query);
      logger.error("", "", e);
    }
    return rs1;
  }
  
  public void setFormFilter(String name, Criteria criteria)
  {
    // Has no effect for unregistered names.
    if (formResultSets.containsKey(name))
    {
      formResultSets.get(name).setFilter(criteria);
    }
  }
  
  /**
   * For each field of the form's main image components whose original bytes were captured, writes
   * those bytes back into rs, forgets them and rolls back the staged new data, passing resetData
   * on. Fields with no captured original are left alone.
   */
  public void rollBackImages(final WFRForm form, ResultSet rs, boolean resetData) throws Exception
  {
    for (int j = 0; j < form.getMainImages().size(); j++)
    {
      WFRComponent comp = form.getMainImages().get(j);
      String[] fields = comp.getFields();
      for (int k = 0, size = fields.length; k < size; k++)
      {
        String field = fields[k];
        String key = field + a.a("") + form.getCode();        
        if (getOriginalData().existsBytes(key))
        {
          getOriginalData().updateResultSet(key, rs, field);
          getOriginalData().removeBytes(key);
          getNewData().rollBack(key, resetData);
        }
      }
    }
  }
  
  /**
   * Trata o binário (imagem) da digital para que assuma o formato requerido e
   * faça a consulta ao banco de digitais para buscar o código a ser colocado no
   * campo deste registro, este método trabalha com recordset atualizáveis
   * 
   * @exception Exception Caso não consiga realizar a consulta
   */
  public void writeDigitalToStream(String field, String column, byte[] data, String digital, boolean add, WFRForm form, ResultSet rs) throws Exception
  {
    // The bytes are written to a file first so they can be staged like writeFileToStream; the file
    // is deleted after the capture step.
    File f = new File(BinaryData.generateFullFile(data, a.a("")));
    String key = field + a.a("") + form.getCode();
    if (!getOriginalData().existsBytes(key))
    {
      getOriginalData().setBytesFromResultSet(key, rs, field);
    }
    getNewData().setBytes(key, f, rs, field);
    getNewData().updateResultSet(key, rs, field);
    try
    {                 
      // The digital text is registered with the system's digital capture and the returned code
      // goes into column; a failure here is only logged, leaving the image staged without a new
      // code.
      int key2 = sys.getDigitalCapture().add(digital);
      rs.updateInt(column, key2);
      logger.info("", sys.getCode(), a.a("") + key2);
    } 
    catch (Exception e)
    {
      logger.error("", sys.getCode(), e);
    } 
    f.delete();
  }
  
  public DBConnection connection(String file) throws Exception
  {
    // Connection for the named data source, derived from the primary one.
    return db.getDBConnection(file);
  }

  /* abre ou atualiza o recordset do objeto */
  public void setObjectResultSet(String name, ResultSet rs) throws Exception
  {
    // Registers first and then tries to move to the first row; a failure of next is ignored and
    // the result set stays registered.
    createObjectResultSetProperties(name, rs);
    try
    {
      rs.next();
    } catch (Exception e)
    {
    }
  }
  
  public void justCloseFormResultSet(String name) throws Exception
  {
    // Unregisters by name only: the guid key and the reverse entry in propertiesByResultSet stay,
    // so mode queries still answer from these properties and close still reaches them.
    ResultSetProperties properties = null;
    if ((properties = formResultSets.get(name)) != null)
    {
      formResultSets.remove(name);
      properties.close();
    }
  }
  
  public HTMLInterface getHtmlInterface()
  {
    return htmlInterface;
  }
  
  public void closeFormResultSet(String codeName, HttpSession session) throws Exception
  {
    // Loads the form through the primary connection before closing it.
    closeFormResultSet(sys.getForm(codeName, db), session);
  }
  
  /**
   * Opens the form as the detail of rs: doMasterDetail passes dateSQL true, so criterion values
   * name columns of rs whose current values are bound. The result is registered under the form
   * code and criteria is kept as its link for getFormLink.
   */
  public ResultSet getFormResultSet(ResultSet rs, WFRForm form, Criteria criteria) throws Exception
  {
    String sql = form.getSQL();
    ResultSet rs1 = doMasterDetail(rs, parseSystemParams(sql), criteria, true, form.getConnection(db));
    createFormResultSetProperties(form.getCodeStr(), rs1).setLink(criteria);
    return rs1;
  }
  
  /**
   * Shutdown pass: isClosing makes closeFormResultSet ignore session guards, form entries are
   * closed by name (each loading its form through sys.getForm), object entries are closed and
   * removed, and whatever remains in propertiesByResultSet is closed and synced with the
   * connection before the connection itself is closed when finalizeConnection is true.
   */
  public void close(HttpSession session, boolean finalizeConnection) throws Exception
  {
    isClosing = true;
    // Keys are copied to arrays first because the loops remove entries from the maps they walk;
    // iterating the live key sets would fail with ConcurrentModificationException.
    Object[] keys = formResultSets.keySet().toArray();
    for (int i = 0; i < keys.length; i++)
    {
      closeFormResultSet((String) keys[i], session);
    }
    keys = objectResultSets.keySet().toArray();
    for (int i = 0; i < keys.length; i++)
    {
      String name = (String) keys[i];
      ResultSetProperties properties = objectResultSets.get(name);
      properties.close();
      objectResultSets.remove(name);
    }
    keys = propertiesByResultSet.keySet().toArray();
    for (int i = 0; i < keys.length; i++)
    {
      ResultSet rs = (ResultSet) keys[i];
      ResultSetProperties properties = propertiesByResultSet.get(rs);
      properties.close();  
      // syncClose on the primary connection follows properties.close for each remaining result
      // set.
      db.syncClose(rs);
      propertiesByResultSet.remove(rs);
    }
    if (finalizeConnection)
    {
      db.closeConnection();
    }
  }
  
  public ResultSetProperties getResultSetProperties(ResultSet rs)
  {
    return propertiesByResultSet.get(rs);
  }
  
  /**
   * Writes staged bytes for each field of component straight to the form's table: the statement
   * sets the field, plus the digital code column when CAMPO_COD_IMP_DIGITAL is set, with one
   * condition per primary key. Parameters follow the text order: content, then the digital value,
   * then the keys. Afterwards the staging for the field is cleared in both buffers whether or not
   * bytes were staged.
   */
  public void doUpdateStream(final WFRComponent component, ResultSet rs) throws Exception
  {
    final String[] fields = component.getFields();
    for (int l = 0, size = fields.length; l < size; l++)
    {
      String field = fields[l];
      String digitalSQLField = component.getProperty(ComponentProperty.CAMPO_COD_IMP_DIGITAL).trim();
      String key = field + a.a("") + component.getForm().getCode();
      if (getNewData().existsBytes(key))
      {
        Object content = getNewData().getObject(key);
        List params = new ArrayList();
        String dsql = a.a("");
        params.add(content);
        if (digitalSQLField.length() > 0)
        {
          dsql += a.a("") + digitalSQLField + a.a("");
          params.add(rs.getObject(digitalSQLField));
        }
        String comand = a.a("") + component.getForm().getTable() + a.a("") + field +
              a.a("") + dsql + a.a(""); 
        try
        {
          List pks = component.getForm().getPrimaryKeys();
          for (int i = 0; i < pks.size(); i++)
          {
            if (i != 0) comand += a.a("");
            comand += pks.get(i) + a.a("");
            params.add(rs.getObject(((WFRMetaData) pks.get(i)).toString()));
          }
        }
        catch (SQLException e)
        {
          // A key that cannot be read from rs is reported through sendError, which throws.
          logger.error("", sys.getCode(), e);
          sendError(ExceptionMessage.ERROR_PRIMARY_KEY_UNDEFINED_IN_FORM_SELECT, e);
        }
        logger.info("", sys.getCode(), comand);
        PreparedStatement statement = null;
        try {
	        // Runs on the form's data source connection, not on the connection of rs.
	        statement = connection(component.getForm().getProperty(ComponentProperty.FONTEDEDADOS))
            	.getConnection().prepareStatement(comand);
            Functions.setParams(statement, params);
            connection(component.getForm().getProperty(ComponentProperty.FONTEDEDADOS)).execStatement(statement);
        }finally{
          DBConnection.close(statement);          
        }
        // The new bytes are written into the row after the database update has run.
        getNewData().updateResultSet(key, rs, field);
      }
      getOriginalData().rollBack(key); 
      getNewData().removeBytes(key);
    }
  }
  
  /**
   * Builds the INSERT text: the column list and the value list grow together, one column and one
   * value entry per item that is changed and not autoincrement, in item order, with a different
   * joiner before the first. For items a (changed), b (autoincrement) and c (changed) the
   * statement names a and c. With no such item the database's empty-insert text is used, and a
   * database without one raises ERROR_AT_LEAST_ONE_FIELD_WITH_DATA.
   */
  public String getInsertSQL(WFRForm form, WFRResultSet rs, WFRFormData formData) throws Exception
  {
    StringBuilder result = new StringBuilder();  
    StringBuilder fields = new StringBuilder();
    DBConnection conn = form.getConnection(db);
    List d = formData.getItems();
    boolean hasData = false;
    fields.append(a.a("") + form.getTable());
    result.append(a.a(""));
    for (int i = 0; i < d.size(); i++)
    {
      WFRFormData.FormFieldItem item = (WFRFormData.FormFieldItem) d.get(i);
      if (!item.autoinc && item.changed)
      {
        if (hasData)
        {
          result.append(a.a(""));
          fields.append(a.a(""));
        }
        else
        {
          result.append(a.a(""));
          fields.append(a.a(""));
        }
        fields.append(item.field);
        result.append(a.a(""));
        hasData = true;
      }
    }
    if (hasData)
    {
      fields.append(a.a(""));
      result.append(a.a(""));
      // The value list is appended after the closed column list.
      fields.append(a.a("")).append(result);
    }
    else
    {
      if (conn.getMetaData().suportEmptyINSERT().length() > 0)
        fields.append(conn.getMetaData().suportEmptyINSERT());    
      else
        throw new WFRException(ExceptionMessage.ERROR_AT_LEAST_ONE_FIELD_WITH_DATA);
    }
    return fields.toString();
  }
}
