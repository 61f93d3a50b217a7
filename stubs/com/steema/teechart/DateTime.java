/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart;

public class DateTime {

	private final long time;

	public DateTime(long time) {this.time = time;}
	public double toDouble() {return time;}
}
