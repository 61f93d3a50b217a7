/*
 * Runs one scheduled Job's rule on its own thread. A run builds a fresh WFRData and resolves the
 * rule by name through the system's rule manager. It converts each text parameter with
 * VariantPool, then starts the rule inside a transaction that is committed on success and rolled
 * back on failure. Rules the JS manager recognises are skipped. The data object is closed when the
 * run ends, and also by close or interrupt.
 */
package wfr.com;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import unnamed.a;

import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Logger;

public class FlowJob extends Thread {

	private static final Logger logger = Logger.getLogger(FlowJob.class);

	private WFRSystem system;

	private Job job;

	private WFRData data;

	private void executeRule() {
		if (system.getJSManager().isJSRule(job.getRuleName())) {
			return;
		}

		logger.info("SYSTEM", system.getCode(), a.a("") + job.getRuleName() + a.a(""));

		try {
			data = new WFRData(system);
		} catch (Exception e) {
			logger.error("SYSTEM", system.getCode(), e);
			// If the data object cannot be created, the error is logged and the rule is not run.
			return;
		}

		try {
			WFRRuleClient rule_client = new WFRRuleClient(system, data, new PrintWriter(new CharArrayWriter()));
			WFRFormData formdata = new WFRFormData();
			WFRRule rule = system.getRuleManager().getRuleClass(job.getRuleName(), rule_client, data.connection(), formdata, false);
			Variant[] parameters = null;

			if ((job.getParameters() != null) && (job.getParameters().size() > 0)) {
				parameters = new Variant[job.getParameters().size()];

				for (int i=0; i < job.getParameters().size(); i++)
					parameters[i] = VariantPool.get(job.getParameters().get(i));
			}

			data.connection().startTransactionIfNecessary();
			// The parameterised start is used only when the job supplied at least one parameter; a
			// null or empty list calls start with no arguments.
			if ((parameters != null) && (parameters.length != 0))
				rule.start(parameters);
			else
				rule.start();
			data.connection().commitTransaction();
		} catch (Exception e) {
			logger.error("SYSTEM", system.getCode(), a.a("") + job.getRuleName() + a.a(""), e);
			// A failed rollback is logged separately, so the original error stays in the log.
			try {
				if (data != null)
					data.connection().rollbackTransaction();
			} catch (Exception e1) {
				logger.error("SYSTEM", system.getCode(), a.a("") + job.getRuleName() + a.a(""), e1);
			}
		} finally {
			if (data != null)
				data.close();
		}
	}

	public void close() {
		if (data != null)
			data.close();
	}

	public FlowJob(FlowJobController controller, Job job) {
		this.job = job;
		this.system = controller.getSystem();
	}

	@Override
	public void run() {
		executeRule();
	}

	@Override
	public void interrupt() {
			super.interrupt();
			close();
	}
}
