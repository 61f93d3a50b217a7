/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart.themes;

import com.steema.teechart.Chart;

public class ThemesList {

	public static void applyTheme(Chart chart, int theme) {
		chart.setTheme(theme);
	}
}
