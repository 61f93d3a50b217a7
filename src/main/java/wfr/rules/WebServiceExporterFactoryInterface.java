package wfr.rules;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;

/**
 * Publishes a system's web-service rules when the system is created (WFRSystem.WEBSERVICE_EXPORTER).
 */
public interface WebServiceExporterFactoryInterface {
	void export(WFRSystem sys, DBConnection db) throws Exception;
}
