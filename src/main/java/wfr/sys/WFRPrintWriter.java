/*
 * Collects all written text in a buffer instead of passing it to the wrapped writer. By default,
 * text not starting with one of three prefixes is changed by three regex replacements. println
 * adds a newline only when modification is off.
 */
package wfr.sys;

import java.io.PrintWriter;
import java.io.Writer;

import unnamed.a;

public class WFRPrintWriter extends PrintWriter {
	private boolean modifyScripts = true;

	protected StringBuffer saida = new StringBuffer();

	public WFRPrintWriter(Writer out) {
		super(out, false);
	}

	public WFRPrintWriter(Writer out, boolean modify) {
		super(out, false);
		modifyScripts = modify;
	}

	@Override
	public void write(String s ) {
		// PrintWriter.print(String) routes through this method. The prefixes are checked on
		// trimmed text, but the replacements act on the untrimmed string.
		if(modifyScripts && !s.trim().startsWith(a.a("")) && !s.trim().startsWith(a.a("")) && !s.trim().startsWith(a.a("")))
		{
			s = s.replaceAll(a.a(""), a.a(""));
			s = s.replaceAll(a.a(""), a.a(""));
			s = s.replaceAll(a.a(""), a.a(""));
		}			
			
		saida.append(s);
	}

	/**
	 * Returns the collected text trimmed at both ends.
	 */
	public String getSaida() {
		return saida.toString().trim();
	}

	public void setSaida(String sb) {
		this.saida = new StringBuffer();
		this.saida.append(sb);
	}

	@Override
	public void println() {
		if (!this.modifyScripts) {
			this.saida.append("\n");
		}

	};

}
