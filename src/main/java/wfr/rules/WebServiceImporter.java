package wfr.rules;

/**
 * Importer of web services held by each rule manager for the rules it runs (WFRRuleManager.getWebServiceImporter).
 */
public class WebServiceImporter {
}
