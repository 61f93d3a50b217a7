package wfr.util.biometry;

/**
 * A biometric reader: captures a sample and hands back its template (FIR) as text and its image.
 */
public abstract class Driver {

	public abstract boolean capture(int quality, int timeout) throws Exception;

	public abstract String getLastFIRText();

	public abstract String getLastFIRImage();
}
