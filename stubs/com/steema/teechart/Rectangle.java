/* Stand-in for the TeeChart chart renderer (no registry serves it): holds what the code sets, draws nothing. */
package com.steema.teechart;

/** A legend's bounds, as handed to a LegendResolver (never drawn here). */
public class Rectangle {
}
