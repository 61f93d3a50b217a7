/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart.legend;

import com.steema.teechart.Rectangle;

public interface LegendResolver {

	Rectangle getBounds(Legend legend, Rectangle rect);

	LegendItemCoordinates getItemCoordinates(Legend legend, LegendItemCoordinates coordinates);

	String getItemText(Legend legend, LegendStyle style, int index, String text);
}
