package wfr.com;

import java.util.TimerTask;

/**
 * The system timer's per-minute task: it runs the system's FlowJobController, which starts the due rule jobs.
 */
public class FlowJobTaskController extends TimerTask {

	private WFRSystem system;

	private FlowJobController controller;

	public FlowJobTaskController(WFRSystem system) {
		this.system = system;
		this.controller = new FlowJobController(system);
		system.flowJob = controller;
	}

	@Override
	public void run() {
		if (system.isClosed()) {
			cancel();
			return;
		}
		controller.run();
	}
}
