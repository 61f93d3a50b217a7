package wfr.com;

/**
 * Deploys the component packages of the autodeploy folder into a running system:
 * MakerFlowComponents extracts each package and creates its rules, forms and images.
 */
public class AutoDeploy {

	private WFRSystem system;

	public AutoDeploy(WFRSystem system) {
		this.system = system;
	}

	public void process() {
		MakerFlowComponents components = new MakerFlowComponents(system);
		components.process();
		components.compile();
	}
}
