package wfr.util.biometry.fingerprint.nitgen;

/**
 * A failure of the fingerprint reader or its library.
 */
public class BiometricDriverError extends Exception {
	private static final long serialVersionUID = 3318450286147364227L;

	public BiometricDriverError(String message) {
		super(message);
	}
}
