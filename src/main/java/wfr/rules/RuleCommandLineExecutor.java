/*
 * Runs one rule from the command line. The constructor collects settings and rule parameters from
 * the arguments and an optional XML block, checks that the required settings are present, and
 * builds the system from a configuration file. run then logs on, builds the rule's inputs from the
 * collected parameters, executes the rule inside a transaction, and writes the result to standard
 * output or to a file. Both maps are filled before connect and run read them, so run needs a fully
 * constructed instance.
 */
package wfr.rules;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;

import unnamed.a;

import wfr.com.WFREFile;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class RuleCommandLineExecutor{

    private String locale;

    private WFRData data;

    /**
     * Executor settings with case-insensitive keys, so a key typed in any letter case matches the
     * lookups. They are filled from the arguments first, and the XML block can then overwrite
     * them.
     */
    private Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    private boolean debug;

    private WFRSystem system;
    /**
     * Rule input values keyed case-insensitively by parameter name. run looks them up by the
     * rule's input names, and a name with no entry passes a null value to the Variant constructor.
     */
    private Map<String, String> ruleParamsValues = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);


    public String getLocale(){
        return locale;
    }

    /**
     * Throws at once if the configuration file named by a setting does not exist. It sets the
     * global Logger debug flag. It then points WFRConfig and the class and source folders at the
     * canonical path of a fixed directory before asking WFRSystem for its instance, so the folders
     * are in place before the system is built.
     */
    private void connect() throws Exception{
        File f = new File(values.get(a.a("")));
        if (!f.exists()){
            throw new Exception(a.a("")+values.get(a.a(""))+a.a(""));
        }
        debug = Functions.stringToBoolean(values.get(a.a("")));
        Logger.debugMode = debug;
        WFREFile wfre = new WFREFile(f);
        wfre.setParameter(a.a(""), "");
        String source = new File(a.a("")).getCanonicalPath();
        WFRConfig.setContext(source);
        Functions.setClassFolder(source + a.a(""));
        Functions.setSourceFolder(source + a.a(""));
        system = WFRSystem.getInstance(wfre);
    }

    /**
     * Needs connect to have succeeded, since it uses system. Whatever happens after logon, the
     * finally block closes data.
     */
    public void run()throws Exception{
        try{



            // Logs on with two settings as credentials. If logon throws, data stays null, which
            // the finally block checks before closing.
            data = system.logon(values.get(a.a("")), values.get(a.a("")), null, true, a.a(""), a.a(""));


            // The client writes to an in-memory writer that is never read, so anything the rule
            // prints through the client is not shown.
            WFRRuleClient client = new WFRRuleClient(system, data, new PrintWriter(new StringWriter()), null);

            WFRRule rule = system.getRuleManager()
                                 .getRuleClass(values.get(a.a("")), client, data.connection(), new WFRFormData(), false);

            Variant[] params = null;

            String[] names= null;

            // Inputs are paired with metadata by position: the i-th input name takes the i-th rule
            // type, so the metadata list needs at least as many entries as there are names. A rule
            // with no inputs runs with params left null.
            if ((names = rule.getInputNames())!=null && names.length>0){
                params = new Variant[names.length];
                for (int i=0;i<names.length;i++){
                    String val = ruleParamsValues.get(names[i]);
                    WFRRuleType rt = rule.getMetaData().get(i);
                    params[i] = new Variant(rt, val);
                }
            }

            Variant result = Variant.VARIANT_NULL;

            // Commits only after execute returns. Any exception rolls the transaction back and is
            // rethrown, so the caller sees the failure and the outer finally still closes data.
            try{
                data.connection().startTransaction();
                result = rule.execute(params);
                data.connection().commitTransaction();
            }
            catch (Exception ex){
                data.connection().rollbackTransaction();
                throw ex;
            }

            String out = values.get(a.a(""));
            // A missing or blank output setting prints the result to standard output with no
            // trailing newline. Otherwise the result goes to that file, with parent folders
            // created first when the file is new.
            if (out == null || out.trim().length() == 0){
                System.out.print(result.toString());
            }
            else{
                File fout = new File(out);
                if (!fout.exists()){
                    File parent = fout.getParentFile();
                    if (parent != null){
                        parent.mkdirs();
                    }
                }
                FileOutputStream o = null;
                try{
                    // FileOutputStream truncates an existing file, so a rerun replaces the earlier
                    // result rather than appending to it.
                    o = new FileOutputStream(fout);
                    // The bytes are encoded with Settings.CHARSET rather than the platform
                    // default.
                    o.write(result.toString().getBytes(Settings.CHARSET));
                }
                finally{
                    if (o != null){
                        o.close();
                    }
                }
            }
        }
        finally{
            if (data != null){
                data.close();
            }
        }
    }

    /**
     * The order matters: validate needs the settings from both the arguments and the XML block,
     * and connect reads settings that validate has already checked.
     */
    public RuleCommandLineExecutor(String[] commandLineParameters) throws Exception{
        load(commandLineParameters);
        validate();
        connect();
    }

    /**
     * Acts only when the settings hold an XML entry. Four settings are then overwritten from child
     * elements, and a missing child stores null. Two more are set only when their element exists.
     * Each list entry with a non-empty name adds a rule parameter, and a later duplicate replaces
     * an earlier one.
     */
    private void loadFromXML()throws Exception{
        if (values.containsKey(a.a(""))){
            Element navigation = Functions.parseXML(values.get(a.a("")).trim(), null, false).getRootElement();
            values.put(a.a(""), navigation.getChildTextTrim(a.a("")));
            values.put(a.a(""), navigation.getChildTextTrim(a.a("")));
            values.put(a.a(""), navigation.getChildTextTrim(a.a("")));
            values.put(a.a(""), navigation.getChildTextTrim(a.a("")));
            Element el = navigation.getChild(a.a(""));
            if (el != null){
                values.put(a.a(""), el.getTextTrim());
            }
            el = navigation.getChild(a.a(""));
            if (el != null){
                values.put(a.a(""), el.getTextTrim());
            }
            el = navigation.getChild(a.a(""));
            if (el != null){
                List childs = el.getChildren(a.a(""));
                Iterator iterator = childs.iterator();
                while (iterator.hasNext()){
                    Element element = (Element)iterator.next();
                    if (element != null){
                        String name = element.getChildTextTrim(a.a(""));
                        if (name != null && name.length()>0){
                            String value = element.getChildTextTrim(a.a(""));
                            ruleParamsValues.put(name, value);
                        }
                    }
                }
            }
        }
    }

    private void load(String[] commandLineParameters) throws Exception{
        loadFromArguments(commandLineParameters);
        loadFromXML();
    }

    public boolean debug(){
        return debug;
    }

    /**
     * Each argument is cut at the index that indexOf returns: the text before it becomes the name
     * and the text after it the value. Names with a given prefix become settings, and all others
     * become rule parameters. A repeated name keeps its last value.
     */
    private void loadFromArguments(String[] commandLineParameters) throws Exception{
        for (String p : commandLineParameters){
            int ii = p.indexOf("");
            String name = p.substring(0, ii);
            String value = p.substring(ii+1, p.length());
            if (name.startsWith(a.a(""))){
                values.put(name, value);
            }
            else{
                ruleParamsValues.put(name, value);
            }
        }
    }

    /**
     * Collects every missing or blank required setting, one per line, and throws a single
     * exception whose message lists them all followed by fixed help text. The user therefore sees
     * every gap in one run.
     */
    private void validate()throws Exception{
        boolean is_valid = true;

        String[] required = new String[]{a.a(""), a.a(""),a.a(""),
                                         a.a("")};

        StringBuilder error = new StringBuilder();

        error.append(a.a(""));

        for (String req : required){
            if (!values.containsKey(req) || values.get(req) == null || values.get(req).trim().length() == 0){
                error.append("\n").append(req);
                is_valid = false;
            }
        }

        if (!is_valid){
            error.append(a.a(""));
            error.append(a.a(""));
            error.append(a.a(""));
            error.append(a.a(""));

            throw new Exception(error.toString());
        }
    }

    /**
     * Any exception from construction or execution propagates out of main.
     */
    public static void main(String[] args) throws Exception{
        new RuleCommandLineExecutor(args).run();
    }
}
