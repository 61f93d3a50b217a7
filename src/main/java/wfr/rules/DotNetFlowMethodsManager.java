package wfr.rules;

import wfr.com.WFRSystem;

/**
 * The flow functions on the .NET platform: the source takes the platform's extension and is compiled
 * through the rules class loader.
 */
public class DotNetFlowMethodsManager extends FlowMethodsManager {

	public DotNetFlowMethodsManager(WFRSystem sys) {
		super(sys);
	}

	@Override
	protected String sourceExtension() {
		return WFRRuleManager.CODE_EXTENSION;
	}

	@Override
	protected void compile(String path) throws Exception {
		new RulesClassLoader().compile(path, getJavaClassName());
	}
}
