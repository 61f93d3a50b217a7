package wfr.sys;

import java.io.PrintWriter;

/**
 * A PrintWriter that writes into an already open page: it passes everything to the writer it wraps,
 * and its type tells the writers of rules and errors to leave out the page and script wrapping.
 */
public class InnerPrintWriter extends PrintWriter
{
	public InnerPrintWriter(PrintWriter out)
	{
		super(out);
	}
}
