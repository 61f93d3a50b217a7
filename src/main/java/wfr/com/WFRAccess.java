/*
 * Keeps an in-memory cache of one system's user groups, their permissions and its users, and
 * answers what a user may do on menus, forms, reports and components. The constructor reads the
 * access database once: it checks which access tables exist, ensures the log table has the IP
 * column, detects whether the log key is autoincrement, then loads groups and finally permissions,
 * which attach to groups already in the map. For a user in several groups, lookups start from a
 * permission set by setDefaultPermissions and merge in each group's entry; for one group they
 * return that group's entry or defaultPerm. Bulk editors walk every cached group through
 * getGroupPermission and persist the result, doLog writes or extends audit rows, and updateGroups
 * swaps the groups map for a fresh one.
 */
package wfr.com;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRUserNotLogged;
import wfr.sys.WFRData;
import wfr.util.Functions;
import wfr.util.Logger;

/**
 * Classe que representa o controle de acesso
 */
public class WFRAccess implements Serializable {

    /**
     * Set by the constructor from a table-existence check; the initial true only holds until the
     * constructor runs.
     */
    private boolean userTable = true;

    private static Logger logger = Logger.getLogger(WFRAccess.class);

    /**
     * Action codes 1 to 5 (ENABLED, VISIBLE, READONLY, INCLUDE, DELETE) pick which flag
     * setAllPermission changes; any other value changes nothing.
     */
    public final int ENABLED = 1;

    /**
     * Booleanos que indicam se as tabelas de acesso estão ou não presentes
     * na base de dados
     */
    private boolean logTable = true;

    /**
     * Conexão com a base de dados preferencial
     */
    private DBConnection db;

    /**
     * Usuários
     */
    private HashMap<String, WFRAccessUser> users;

    private boolean groupTable = true;
    private boolean permissionTable = true;
    /**
     * Fallback permission returned for a null user, a user with no group, or a group with no
     * specific entry; also passed to every merge call.
     */
    private WFRAccessPermission defaultPerm;
    /**
     * Formatter for the time part of log rows; doLog clones it before each use because
     * SimpleDateFormat is not thread-safe and this instance is shared.
     */
    private DateFormat hf;
    public final int READONLY = 3;
    /**
     * Static, so it is shared by every instance and rewritten by each constructor; doLog reads it
     * to choose the statement with or without the client IP and to add the IP as the last
     * parameter.
     */
    public static boolean existColumnLogIp = false;
    /**
     * Static lock for updateGroups, so group refreshes from all instances run one at a time.
     */
    private static Object syncGroupsMap = new Object();

    /**
     * Grupos de usuário
     */
    private HashMap<String, WFRAccessGroup> groups;
    /**
     * True when the log table's first column reports autoincrement; doLog then lets the database
     * create the key, otherwise it draws one with getGenID.
     */
    private boolean logAutoincSupport;
    public final int VISIBLE = 2;
    /**
     * Counter for groups created in memory; addGroup increments before use, so the first generated
     * code is 900001.
     */
    private int groupGeneratedCode = 900000;
    private static final long serialVersionUID = -5682062339530519785L;
    public final int INCLUDE = 4;
    /**
     * Counter for users created by addUser; incremented before use, so the first generated user
     * code is 900001.
     */
    private int userGeneratedCode = 900000;
    public final int DELETE = 5;
    private WFRSystem sys;

    /**
     * Keys are group codes as strings; returns null when the code is not cached, without querying
     * the database.
     */
    public WFRAccessGroup getGroup(String code){
        return groups.get(code);
    }

    /**
     * The user must not be null, since it is dereferenced at once; the report, form and component
     * variants return defaultPerm for a null user instead.
     */
    public WFRAccessPermission getMenuPermission(WFRAccessUser user, String menuName) throws Exception {
        WFRAccessPermission perm = null;

        // A user in several groups gets a permission built from the menu instance, reset by
        // setDefaultPermissions and then merged with each group's menu entry, so the answer
        // reflects every group the user belongs to.
        if (user.moreThanOneGroup()) {
            // Obtém a permissão específica do menu para o grupo
            perm = WFRAccessPermission.getMenuInstance(this, menuName);

            // Verifica mesclagem
            this.setDefaultPermissions(perm);

            for (WFRAccessGroup group : user.getGroups()) {
                perm.merge(group.getMenuPermission(menuName), defaultPerm);
            }

            return perm;
        }

        // With a single group the group's own entry is used; a group with no entry for this menu
        // yields null, which the return replaces with defaultPerm.
        if (user.getGroup() == null)
            perm = defaultPerm;
        else
            perm = user.getGroup().getMenuPermission(menuName);

        return perm != null ? perm : defaultPerm;
    }

    /**
     * Cria uma permissão específica para efetuar operações sobre estrutura de
     * menus para um grupo específico.
     */
    private void createOnePermNew(ResultSet rs) throws Exception {
        WFRAccessPermission perm;

        // Each row names its group; rows whose group is not in the cache are dropped, which is why
        // the constructor loads groups before permissions.
        WFRAccessGroup group = this.groups.get(rs.getString(a.a("")));
        if (group != null) {
            perm = WFRAccessPermission.getInstance(this, rs
                    .getString(a.a("")), rs.getString(a.a("")), rs
                    .getString(a.a("")), rs.getString(a.a("")));
            // getInstance may return null for a row it cannot map, and such rows are skipped.
            if (perm != null) {
                perm.setCode(rs.getInt(a.a("")));
                perm.setEnabled(rs.getString(a.a("")));
                perm.setVisible(rs.getString(a.a("")));
                perm.setReadOnly((rs.getString(a.a("")).equals("")) ? ""
                        : "");
                perm.setInclude(rs.getString(a.a("")));
                perm.setDelete(rs.getString(a.a("")));
                group.setPermission(perm);
            }
        }
    }

    /**
     * Método que retorna false caso não exista nenhum grupo com a descrição desejada.
     * @param description Descrição do grupo para se efetuar a pesquisa.
     * @return true se existe um grupo com esta descrição.
     */
    public boolean hasGroup(String description){
        // Linear scan over the cached groups with an exact, case-sensitive description match; it
        // returns at the first match and false for an empty cache.
        Iterator<WFRAccessGroup> it = this.groups.values().iterator();
        while(it.hasNext()){
            WFRAccessGroup grp = it.next();
            if(grp.getDescription().equals(description)){
                return true;
            }
        }
        return false;
    }

    /**
     * Adiciona um grupo ao controle de acesso
     *
     * @param description
     */
    public synchronized int addGroup(String description) throws Exception {
        // Synchronized on this, so concurrent callers get distinct codes; the group exists only in
        // memory and nothing is written to the database here. Example: the first call stores and
        // returns 900001.
        this.groupGeneratedCode++;
        WFRAccessGroup grp = new WFRAccessGroup(String.valueOf(this.groupGeneratedCode), description);
        this.groups.put(String.valueOf(this.groupGeneratedCode), grp);
        return this.groupGeneratedCode;
    }

    /**
     * Permissão padrão
     */
    public WFRAccessPermission getDefaultPermission() {
        return this.defaultPerm;
    }

    /**
     * Retorna um usuário pertencente à conexão informada
     */
    public WFRAccessUser getUser(String login, DBConnection db)
            throws Exception {
        WFRAccessUser user = null;

        // getAccessConnection may hand back a different connection for the access tables;
        // closeTempConnection in the outer finally releases it on every exit, including the null
        // return for an unknown login.
        db = this.sys.getAccessConnection(db);
        try {
            ResultSet rs = db.getResultSetParameterized(a.a(""), new Object[]{login});
            ResultSet rsGroup = null;
            ResultSet rsManager = null;

            try {
                // Only the first row for the login is used; no row means the method returns null.
                if (rs.next()) {
                    user = new WFRAccessUser(rs.getInt(a.a("")), rs
                            .getString(a.a("")), rs.getString(a.a("")), rs
                            .getString(a.a("")).charAt(0), rs.getInt(a.a("")),
                            rs.getDate(a.a("")));

                    String charRootManager = rs.getString(a.a(""));
                    user.setRootManager(charRootManager.equals(""));
                } else {
                    return null;
                }

                WFRAccessGroup group;

                // Carrega os grupos que o usuário pertence
                rsGroup = db.getResultSetParameterized(a.a(""),
                        new Object[]{new Long(rs.getLong(a.a(""))), this.sys.getRealCode()});
                // Each row is a group the user belongs to within this system; codes missing from
                // the cache are loaded one by one from the database.
                while (rsGroup.next()) {
                    String code = rsGroup.getString(a.a(""));
                    group = this.groups.get(code);
                    if (group == null) {
                        // The lookup is repeated under the lock so two threads missing the same
                        // code do not both create and store a group; the second thread finds the
                        // one stored by the first.
                        synchronized (this) {
                            if (((group = this.groups.get(code)) == null)) {
                                // Se mesmo assim não encontrou, então carrega do banco
                                ResultSet groupRs = null;
                                try {
                                    groupRs = db.getResultSetParameterized(a.a(""),
                                            Long.parseLong(code));
                                    // When the database has no row for the code, group stays null
                                    // and the check below skips it, so the user is simply not
                                    // added to that group.
                                    if (groupRs.next()) {
                                        String description = groupRs.getString(a.a(""));
                                        group = new WFRAccessGroup(code, description);
                                        this.groups.put(code, group);
                                    }
                                } finally {
                                    DBConnection.close(groupRs);
                                }
                            }
                        }
                    }
                    if (group != null) {
                        user.addGroup(group);
                    }
                }

                // Carrega os grupos sob sua gerência
                rsManager = db
                        .getResultSet(a.a("")
                                + rs.getString(a.a("")));
                // Every row of the manager query that passes the column test records one managed
                // entry on the user through setManagerOf.
                while (rsManager.next()) {
                    if (rsManager.getString(a.a("")).equals(""))
                        user.setManagerOf(rsManager.getString(a.a("")));
                }
            } finally {
                // The three result sets are closed together whether loading completes or fails
                // partway.
                DBConnection.close(rs, rsGroup, rsManager);
            }
        } finally {
            this.sys.closeTempConnection(db);
        }

        return user;
    }

    /**
     * Mutates the given permission in place. When the system uses the groups' default permission,
     * all five flags start closed (hidden, disabled, read-only, no include, no delete); otherwise
     * all start open, and merging then combines each group's entry onto that base.
     */
    public void setDefaultPermissions(WFRAccessPermission defPerm) {
        if (this.sys.useGroupsDefaultPermission()) {
            defPerm.setVisible(false);
            defPerm.setEnabled(false);
            defPerm.setReadOnly(true);
            defPerm.setInclude(false);
            defPerm.setDelete(false);
        } else {
            defPerm.setVisible(true);
            defPerm.setEnabled(true);
            defPerm.setReadOnly(false);
            defPerm.setInclude(true);
            defPerm.setDelete(true);
        }
    }

    /**
     * Indica se algum menu possui restrições
     */
    public boolean hasMenuRestrictions(String menuName) {
        // Scans every cached group, skips groups with no entry for the menu and stops at the first
        // restricted one; returns false when there are no groups.
        boolean res = false;

        for (WFRAccessGroup grp : (Iterable<WFRAccessGroup>) groups.values()) {
            WFRAccessPermission perm = grp.getMenuPermission(menuName);
            if (perm == null)
                continue;
            res = res || perm.hasRetrictions();
            if (res) {
                break;
            }
        }

        return res;
    }

    /**
     * Obtém a permissão para relatório
     */
    public WFRAccessPermission getReportPermission(WFRAccessUser user, String reportName) throws Exception {
        WFRAccessPermission perm = null;

        // A null user, such as a request without a login, gets the default permission rather than
        // an exception.
        if (user == null) {
            return this.defaultPerm;
        }

        // Same resolution as for menus: several groups merge onto a fresh report instance, a
        // single group returns its own entry, and a missing entry falls back to defaultPerm.
        if (user.moreThanOneGroup()) {
            // Obtém a permissão específica do relatório para o grupo
            perm = WFRAccessPermission.getReportInstance(this, reportName);

            // Verifica mesclagem
            this.setDefaultPermissions(perm);

            for (WFRAccessGroup group : user.getGroups()) {
                perm.merge(group.getReportPermission(reportName), this.defaultPerm);
            }

            return perm;
        }

        if (user.getGroup() == null)
            perm = this.defaultPerm;
        else
            perm = user.getGroup().getReportPermission(reportName);

        return perm != null ? perm : this.defaultPerm;
    }

    /**
     * Efetua a inserção de um registro no log.
     */
    public int doLog(DBConnection db, WFRForm form, WFRData data, Date date, char action, String user, StringBuffer text,
                     int rowCode) throws Exception {
        // Returns the log row code: the new key when rowCode is -1, rowCode itself when text was
        // appended to an existing row, and -1 when nothing was written; exceptions inside are
        // logged and not rethrown.
        int result = -1;
        String wfreName = null;
        // The request must have an HTML interface, because the client address is read
        // unconditionally even when the IP column is absent.
        String ipClient = data.getHtmlInterface().getRemoteAddress();

        /**
         * Verifica se existe um arquivo wfre para esta operação
         */
        if (db.getWfreFile() != null)
            wfreName = db.getWfreFile().getParameter(a.a(""));

        // The wfre file is read from the caller's connection before this line, because afterwards
        // db may refer to the access connection instead.
        db = this.sys.getAccessConnection(db);

        try {
            /**
             * Define se é com alteração ou inserção
             */
            if (rowCode == -1) {
                String primaryKey = "";
                String primaryValue = "";

                /**
                 * Prepara a chave primária
                 */
                ResultSet rs = data.getFormResultSet(form.getCodeStr());
                // Builds the key names and values joined by a separator that is added only after
                // the first key read successfully. Example: keys A and B with values 1 and 2 give
                // "A", separator, "B" and "1", separator, "2"; if A cannot be read, the result is
                // just B and 2 with no leading separator.
                for (int i = 0; i < form.getPrimaryKeys().size(); i++) {
                    if (primaryKey.length() != 0) {
                        primaryKey += a.a("");
                        primaryValue += a.a("");
                    }

                    try {
                        primaryValue += rs.getString(form.getPrimaryKeys().get(i).toString());
                        primaryKey += form.getPrimaryKeys().get(i).toString();
                    } catch (Exception e) {
                        ;
                    }
                }


                /**
                 * Prepara o statement
                 */
                String sql = "";
                // Four statement variants: with or without the IP column, each with a
                // database-generated or a supplied key.
                if(existColumnLogIp){
                    if (this.logAutoincSupport)
                        sql = a.a("");
                    else
                        sql = a.a("");
                }else{
                    if (this.logAutoincSupport)
                        sql = a.a("");
                    else
                        sql = a.a("");
                }

                // Parameter order must match the chosen statement: the drawn key (only without
                // autoincrement), date, time, form code, description, action, user, system code,
                // key names, key values, text, then the IP only when the column exists.
                ArrayList keys = new ArrayList(12);

                /**
                 * Autoincremento simulado
                 */
                if (!this.logAutoincSupport) {
                    // Simulated autoincrement: the key is drawn before the insert and is also the
                    // method's result; getGenID may return an Integer or another object whose
                    // string form is parsed.
                    Object obj;
                    obj = db.getGenID(a.a(""), a.a(""), a.a(""));

                    if (obj instanceof Integer) {
                        result = ((Integer) obj).intValue();
                    } else
                        result = Integer.parseInt(obj.toString());
                    keys.add(new Integer(result));
                }

                /**
                 * Se o parâmetro avançado estiver habilitado, o nome do arquivo
                 * wfre é acrescentado ao texto do log.
                 */
                if (wfreName != null && Functions.stringToBoolean(this.sys.getAdvancedProperty(a.a("")))) {
                    // Appends the wfre name on its own line, and only when the advanced property
                    // is true; this changes the caller's StringBuffer.
                    if (text.length() > 0) text.append("\n");
                    text.append(a.a("") + wfreName);
                }
                // The moment is stored twice: as an SQL date carrying the day and as a formatted
                // time string.
                keys.add(new java.sql.Date(date.getTime()));
                keys.add(((DateFormat) this.hf.clone()).format(date));
                keys.add(new Integer(form.getCode()));
                keys.add(form.getDescription());
                keys.add(String.valueOf(action));
                keys.add(user);
                keys.add(this.sys.getRealCode());
                keys.add(primaryKey);
                keys.add(primaryValue);
                keys.add(text.toString());
                if(existColumnLogIp){
                    keys.add(ipClient);
                }
                keys.trimToSize();

                /**
                 * Efeuta a inserção
                 */
                Object o = db.execInsertStatement(sql, a.a(""), this.logAutoincSupport ? a.a("") : null, keys, null);
                // With native autoincrement the returned key becomes the result; otherwise result
                // keeps the key drawn above.
                if (o != null) {
                    if (this.logAutoincSupport && o instanceof Number)
                        result = ((Number) o).intValue();
                }

            } else {
                String currentText;
                // Update path: reads the current text of the given row; when no row is found,
                // result stays -1 and nothing is written.
                ResultSet rs = db.getResultSet(a.a("") + rowCode, 1);
                if (rs.next()) {
                    /**
                     * Obtém o texto já existe e acrescenta o novo
                     */
                    currentText = rs.getString(a.a(""));
                    // A null stored text counts as empty, and the new text goes on a new line only
                    // when both parts are non-empty. Example: "a" plus "b" gives "a\nb"; "" plus
                    // "b" gives "b"; "a" plus "" leaves "a".
                    if (currentText == null)
                        currentText = "";
                    if (text.length() > 0) {
                        if (currentText.length() > 0)
                            currentText += "\n";
                        currentText += text.toString();
                    }

                    /**
                     * Atualiza o registro
                     */
                    PreparedStatement psUpdate = db
                            .getPreparedStatement(a.a("")
                                    + rowCode);
                    psUpdate.setString(1, currentText);
                    db.execStatement(psUpdate);
                    result = rowCode;
                }
                DBConnection.close(rs);
            }
        } catch (Exception e) {
            // The failure is logged and swallowed; result keeps the value it had at that moment,
            // so with a simulated key a failed insert still returns the key already drawn.
            logger.error("", this.sys.getCode(), a.a(""), e);
        } finally {
            this.sys.closeTempConnection(db);
        }
        return result;
    }

    /**
     * Obtém a permissão de um formulário.
     */
    public WFRAccessPermission getFormPermission(WFRAccessUser user, String formName) throws Exception {
        WFRAccessPermission perm = null;

        if (user == null) {
            return this.defaultPerm;
        }

        // Several groups: a fresh form instance set by setDefaultPermissions is merged with each
        // group's form entry; otherwise the single group's entry or defaultPerm is returned.
        if (user.moreThanOneGroup()) {
            // Obtém a permissão específica do formulário para o grupo
            perm = WFRAccessPermission.getFormInstance(this, formName);

            // Verifica mesclagem
            this.setDefaultPermissions(perm);

            for (WFRAccessGroup group : user.getGroups()) {
                perm.merge(group.getFormPermission(formName), this.defaultPerm);
            }

            return perm;
        }

        if (user.getGroup() == null)
            perm = this.defaultPerm;
        else
            perm = user.getGroup().getFormPermission(formName);
        return perm != null ? perm : this.defaultPerm;
    }

    /**
     * Cria a classe de acesso
     */
    public WFRAccess(WFRSystem sys, DBConnection db) throws Exception {
        ResultSet rs;

        // db and sys must be set first, because the table checks, verifyColumnExist and
        // createColumnLogId all use this.db.
        this.db = db;
        this.sys = sys;
        this.defaultPerm = WFRAccessPermission.getDefaultInstance(this);

        logger.info("", sys.getCode(), a.a(""));

        this.hf = new SimpleDateFormat(a.a(""));

        // These flags are read once here and never refreshed, so tables created later stay
        // invisible to this instance.
        this.groupTable = Functions.tableExists(a.a(""),
                db);

        this.userTable = Functions.tableExists(a.a(""),
                db);

        this.permissionTable = Functions.tableExists(a.a(""),
                db);

        this.logTable = Functions.tableExists(a.a(""),
                db);

        // The arguments are column name then table name; when the column is missing the
        // constructor tries to add it, and only a return of 0 from createColumnLogId sets the
        // flag.
        existColumnLogIp = this.verifyColumnExist(a.a(""), a.a(""));
        if(!existColumnLogIp){
            final int code = this.createColumnLogId();
            if(code == 0){
                existColumnLogIp = true;
            }
        }

        /**
         * Detecção se a coluna é autoincremento
         */
        if (this.logTable) {
            // Autoincrement detection runs only when the log table exists; any failure is ignored
            // and leaves logAutoincSupport false, so doLog then draws keys with getGenID.
            rs = null;
            try {
                rs = db.getResultSet4Metadata(a.a(""));
                this.logAutoincSupport = rs.getMetaData().isAutoIncrement(1);
            } catch (Exception e) {
                ;
            } finally {
                DBConnection.close(rs);
            }
        }

        /**
         * Obtém grupos
         */
        this.createGroups();

        /**
         * Obtém as permissões
         */
        this.createPermissions();
    }

    /**
     * Atribui permissão a todos os grupos pertencentes ao sistema para uma
     * ação qualquer.
     */
    public void setAllPermission(WFRData data, String form,
                                 String component, String e1, String e2, int action,
                                 boolean value, boolean invert) throws Exception {
        // For every cached group, fetches or creates the permission for the form, component, e1
        // and e2, then sets or toggles the flag chosen by action. invert toggles and ignores
        // value; otherwise a change counts only when value differs. Example: enabled already true,
        // value true, invert false gives no change and no write.
        WFRAccessPermission perm;
        // Works on an array snapshot of the current groups, so a concurrent swap of the map by
        // updateGroups does not affect this loop.
        Object ccs[] = groups.values().toArray();
        boolean changed;

        for (int i = 0; i < ccs.length; i++) {
            perm = this.getGroupPermission(((WFRAccessGroup) ccs[i]).getCode(),
                    form, component, e1, e2);
            changed = false;
            if (action == ENABLED) {
                if (invert) {
                    changed = true;
                    perm.setEnabled(!perm.getEnabled());
                } else {
                    changed = value != perm.getEnabled();
                    perm.setEnabled(value);
                }
            }
            if (action == VISIBLE) {
                if (invert) {
                    changed = true;
                    perm.setVisible(!perm.getVisible());
                } else {
                    changed = value != perm.getVisible();
                    perm.setVisible(value);
                }
            }
            if (action == READONLY) {
                if (invert) {
                    changed = true;
                    perm.setReadOnly(!perm.getReadOnly());
                } else {
                    changed = value != perm.getReadOnly();
                    perm.setReadOnly(value);
                }
            }
            if (action == INCLUDE) {
                if (invert) {
                    changed = true;
                    perm.setInclude(!perm.getInclude());
                } else {
                    changed = value != perm.getInclude();
                    perm.setInclude(value);
                }
            }
            if (action == DELETE) {
                if (invert) {
                    changed = true;
                    perm.setDelete(!perm.getDelete());
                } else {
                    changed = value != perm.getDelete();
                    perm.setDelete(value);
                }
            }
            // Only groups whose flag actually changed are written, each through the caller's
            // connection.
            if (changed)
                perm.updatePermission(data.connection(), (WFRAccessGroup) ccs[i]);
        }
    }

    /**
     * Indica se o formulário utiliza log
     */
    public boolean doLog(String form) throws Exception {
        // Uses the constructor's connection; the form must be found by getForm, since its result
        // is dereferenced.
        return this.sys.getForm(form, this.db).getLogable();
    }

    /**
     * Indica se existe tabela de permissões
     */
    public boolean hasPermissionTable() {
        return this.permissionTable;
    }

    public WFRSystem getSystem() {
        return sys;
    }


    /**
     * Método para o registro do ID de log na tabela caso necessário
     * @return 0 em caso de sucesso ou -1 caso haja error
     * @throws Exception se alguma condição improvável acontecer.
     */
    private int createColumnLogId() throws Exception {
        // Runs the statement that adds the column on the constructor's connection; any exception
        // becomes -1, so a failure here never stops construction.
        Statement statement = this.db.getStatement();
        try{
            statement.executeUpdate(a.a(""));
            return 0;
        }catch(Exception ex){
            return -1;
        }
    }

    /**
     * Atribuir um log à um formulário
     */
    public void logForm(DBConnection db, String form,
                        boolean value, boolean invert) throws Exception {
        // Changes the form's logging flag on the access connection, which is released in finally
        // even when getForm or setLogable fails.
        db = this.sys.getAccessConnection(db);
        try {
            WFRForm f = this.sys.getForm(form, db);
            f.setLogable(value, invert, db);
        } finally {
            this.sys.closeTempConnection(db);
        }
    }

    /**
     * Indica se possui uma tabela de log
     */
    public boolean hasLogTable() {
        // Reflects the single check made in the constructor.
        return this.logTable;
    }

    /**
     * Indica se possui ou não tabela de grupos
     */
    public boolean hasGroupTable() {
        return this.groupTable;
    }

    /**
     * Indica se possui ou não tabela de usuários
     */
    public boolean hasUserTable() {
        return this.userTable;
    }

    /**
     * Adiciona um usuário ao controle de acesso
     *
     * @param groupCode -1 para criação automática
     */
    public synchronized int addUser(int groupCode, String login,
                                    String password, char type, int position, java.sql.Date lastlogin)
            throws Exception {
        // Synchronized, so generated user codes are unique; the counter is increased even when the
        // group turns out not to exist and an exception follows. Example: the first call creates
        // user 900001.
        this.userGeneratedCode++;
        WFRAccessUser user = new WFRAccessUser(this.userGeneratedCode, login, password, type, position,
                lastlogin);

        WFRAccessGroup group = null;

        /**
         * Verifica se foi passado um grupo
         */
        if (groupCode != -1) {
            // A given group code must already be cached, otherwise WFRGroupNotFound is raised
            // through WFRException with the code.
            group = this.getGroup(String.valueOf(groupCode));

            // Without a group, a private group is created through addGroup, reentrant on the same
            // lock, with a description formed from a prefix and the login.
            if (group == null) {
                throw new WFRException(ExceptionMessage.ERROR_GROUP_NOT_FOUND,
                        groupCode);
            }
        } else {
            /**
             * Se não foi passado o grupo, cria um grupo próprio para o usuário
             */
            group = this.getGroup(String.valueOf(this.addGroup(a.a("")
                    + login)));
        }

        /**
         * Adiciona usuário no grupo
         */
        group.addUser(user);
        // Linked both ways so the group knows its users and the user its groups.
        user.addGroup(group);

        // Users are keyed by login; adding an existing login replaces the earlier user in the map.
        this.users.put(login, user);
        // Returns the group's code as an int; for an auto-created group this is the newly
        // generated code, such as 900001.
        return Integer.parseInt(group.getCode());
    }

    /**
     * Carrega as permissões
     */
    private void createPermissions() throws Exception {
        ResultSet rsPerm;

        // Skipped entirely when the permission table does not exist, leaving groups without stored
        // permissions so lookups fall back to defaultPerm.
        if (this.permissionTable) {
            rsPerm = null;

            try {
                rsPerm = this.db.getResultSet(a.a(""));
                while (rsPerm.next()) {
                    this.createOnePermNew(rsPerm);
                }
            } finally {
                DBConnection.close(rsPerm);
            }
        }
    }

    /**
     * Retorna um booleano em caso de o grupo existir no cache
     * @param groupCode
     * @return true caso exista, false em caso contrário.
     */
    public boolean hasGroup(int groupCode) {
        // Checks the cache only; the int is turned into the string key, so 42 looks up "42".
        return groups.containsKey(String.valueOf(groupCode));
    }

    /**
     * Atribuir um log a um formulário.
     */
    public void logForm(DBConnection db, String form, boolean value) throws Exception {
        // Same as the four-argument form with invert set to false.
        this.logForm(db, form, value, false);
    }

    /**
     * Utilizado internamente pelo controle de acesso para formulários HTML
     */
    public String doHTMLLog(String form) throws Exception {
        // Returns a fixed fragment when the form is logged and an empty string otherwise.
        if (this.doLog(form)) {
            return a.a("");
        }
        return "";
    }

    /**
     * Obtém a permissão de um componente com nome e formulário específicos.
     */
    public WFRAccessPermission getComponentPermission(WFRAccessUser user, String formName,
                                                      String componentName) throws Exception {
        WFRAccessPermission perm = null;

        // A null user gets defaultPerm; with several groups a fresh component instance is merged
        // with each group's entry, otherwise the single group's entry or defaultPerm is used.
        if (user == null) {
            return this.defaultPerm;
        }

        if (user.moreThanOneGroup()) {
            // Obtém a permissão específica do componente para o grupo
            perm = WFRAccessPermission.getComponentInstance(this, formName,
                    componentName);

            // Verifica mesclagem
            List<WFRAccessGroup> groups = user.getGroups();
            this.setDefaultPermissions(perm);

            for (WFRAccessGroup group : groups) {
                perm.merge(group.getComponentPermission(formName,
                        componentName), this.defaultPerm);
            }

            return perm;
        }

        if (user.getGroup() == null)
            perm = this.defaultPerm;
        else
            perm = user.getGroup().getComponentPermission(formName,
                    componentName);

        return perm != null ? perm : this.defaultPerm;
    }

    /**
     * Atualiza os grupos dentro do sistema, pois um novo grupo pode ter sido inserido
     */
    public void updateGroups(DBConnection db) throws Exception {
        // Rebuilds the groups map from the database. Groups still present keep their existing
        // objects, so their permissions and users survive; groups gone from the database are
        // dropped and new ones start with fresh objects.
        ResultSet rs;

        synchronized (syncGroupsMap) {

            // Returns before touching any connection when there is no group table.
            if (!this.groupTable)
                return;

            /**
             * Obtém a conexão de acesso
             */
            db = this.sys.getAccessConnection(db);

            try {
                /**
                 * Carrega novos grupos caso existam
                 */
                HashMap<String, WFRAccessGroup> newGroups;
                newGroups = new HashMap<String, WFRAccessGroup>();

                rs = null;
                try {
                    // Only groups belonging to this system's real code are read.
                    rs = db.getResultSetParameterized(a.a(""),
                            this.sys.getRealCode());
                    /**
                     * Adiciona os novos grupos
                     */
                    while (rs.next()) {
                        WFRAccessGroup group = new WFRAccessGroup(rs.getString(a.a("")),
                                rs.getString(a.a("")));
                        newGroups.put(group.getCode(), group);
                    }

                    /**
                     * Não pode perder as associações com as permissões
                     */
                    for (WFRAccessGroup group : groups.values()) {
                        // The cached object replaces the freshly read one, keeping its permission
                        // links at the cost of keeping its old description.
                        if (newGroups.containsKey(group.getCode()))
                            newGroups.put(group.getCode(), group);
                    }
                    // The map is replaced in one assignment, so code still holding the old map
                    // keeps seeing the old groups.
                    groups = newGroups;
                } finally {
                    DBConnection.close(rs);
                }
            } finally {
                this.sys.closeTempConnection(db);
            }
        }
    }

    /**
     * Retorna o nome dos usuários do controle de acesso
     */
    public String[] getUsers() {
        // Lists only users registered through addUser in this instance; getUser does not add to
        // this map. Order follows HashMap iteration, and the array is empty when no users exist.
        String[] res;

        Object[] ccs = this.users.values().toArray();

        res = new String[ccs.length];

        for (int i = 0; i < ccs.length; i++) {
            res[i] = ((WFRAccessUser) ccs[i]).getLogin();
        }

        return res;
    }

    /**
     * Obtém uma permissão para um grupo específico
     */
    public WFRAccessPermission getGroupPermission(String group, String form,
                                                  String component, String e1, String e2) {
        WFRAccessPermission perm;
        // The group code must be cached, since grp is dereferenced without a check.
        WFRAccessGroup grp = groups.get(group);
        // Utilização de memória
        perm = grp.getPermission(form, component, e1, e2);
        // A missing entry is created and attached to the group, so later calls return the same
        // object and edits made on it by setAllPermission or copyPermTo stay in memory.
        if (perm == null) {
            // Estática
            perm = WFRAccessPermission.getInstance(this, form,
                    component, e1, e2);
            grp.setPermission(perm);
        }
        return perm;
    }

    /**
     * Cria um grupo para controle e os usuários associados ao grupo
     */
    private void createGroups() throws Exception {
        // Both maps start empty, so users added earlier through addUser are not kept.
        this.groups = new HashMap<String, WFRAccessGroup>();
        this.users = new HashMap<String, WFRAccessUser>();

        /**
         * Obter grupos
         */
        if (this.groupTable) {
            ResultSet rsGroup = null;
            try {
                rsGroup = this.db.getResultSetParameterized(a.a(""),
                        this.sys.getRealCode());
                // Only groups of this system's real code are loaded into the cache.
                while (rsGroup.next()) {
                    WFRAccessGroup group = new WFRAccessGroup(rsGroup.getString(a.a("")),
                            rsGroup.getString(a.a("")));
                    this.groups.put(rsGroup.getString(a.a("")), group);
                }
            } finally {
                DBConnection.close(rsGroup);
            }
        }
    }

    /**
     * Retorna todos os grupos
     */
    public HashMap<String, WFRAccessGroup> getGroups() {
        return groups;
    }

    /**
     * Verifica se existe uma coluna na tabela de log
     */
    public boolean verifyColumnExist(String columnName, String tabName) throws Exception {
        // Column names are compared case-insensitively, so "ip" matches "IP"; any error, such as a
        // missing table, makes the result false.
        boolean result = false;
        try{
            ResultSet rs = this.db.getResultSet4Metadata(tabName);
            ResultSetMetaData m = rs.getMetaData();
            for(int i = 1; i <= m.getColumnCount(); i++){
                if(m.getColumnName(i).toUpperCase().equals(columnName.toUpperCase())){
                    result = true;
                    break;
                }
            }
        }catch(Exception ex){
            result = false;
        }
        return result;
    }

    /**
     * Indica se existe um usuário cadastrado
     */
    public boolean hasUser(String login) {
        // Checks only users registered in memory through addUser.
        return this.users.containsKey(login);
    }

    /**
     * Indica se algum componente de um formulário possui restrições
     */
    public boolean hasComRestrictions(String form, String component) {
        boolean res;

        res = false;
        // Scans every cached group, skips groups with no entry for the component and stops at the
        // first restricted one; returns false when there are no groups.
        for (WFRAccessGroup g : (Iterable<WFRAccessGroup>) groups.values()) {
            WFRAccessGroup grp = g;
            WFRAccessPermission perm = grp.getComponentPermission(form,
                    component);
            if (perm == null)
                continue;
            res = res || perm.hasRetrictions();
            if (res) {
                break;
            }
        }
        return res;
    }

    /**
     * Método que cria um usuario por grupo
     */

    public WFRAccessUser getUser(String login, DBConnection db, int groupCode, char type, int position,
                                 java.sql.Date lastlogin, boolean rootManager) throws Exception {
        // Builds a user without reading the database; groupCode is also used as the user code, and
        // the login is also passed in the password position.
        WFRAccessUser user = null;
        user = new WFRAccessUser(groupCode, login, login, type, position, lastlogin);
        WFRAccessGroup g;

        user.setRootManager(rootManager);

        g = this.groups.get(String.valueOf(groupCode));

        // A root manager is accepted even when the group is not cached, in which case addGroup
        // receives null; any other user needs a cached group or WFRUserNotLogged is thrown.
        if (rootManager || g != null) {
            user.addGroup(g);
            return user;
        }

        throw new WFRUserNotLogged(ExceptionMessage.ERROR_INEXISTENT_GROUP_ON_AUTHENTICATE_EVENT);
    }

    /**
     * Copia uma permissão de uma ação para outra ação
     */
    public void copyPermTo(WFRData data, String form,
                           String component, String e1, String e2, String form2,
                           String component2, String e3, String e4) throws Exception {
        // For each cached group, copies the five flags from the source permission (form,
        // component, e1, e2) to the target (form2, component2, e3, e4); both are created if
        // missing, and the target is always written, even when nothing changed.
        Object ccs[] = this.groups.values().toArray();

        for (int i = 0; i < ccs.length; i++) {
            WFRAccessPermission p = this.getGroupPermission(((WFRAccessGroup) ccs[i])
                    .getCode(), form, component, e1, e2);
            WFRAccessPermission p2 = this.getGroupPermission(((WFRAccessGroup) ccs[i])
                    .getCode(), form2, component2, e3, e4);
            p2.setEnabled(p.getEnabled());
            p2.setVisible(p.getVisible());
            p2.setReadOnly(p.getReadOnly());
            p2.setInclude(p.getInclude());
            p2.setDelete(p.getDelete());
            p2.updatePermission(data.connection(), (WFRAccessGroup) ccs[i]);
        }
    }
}
