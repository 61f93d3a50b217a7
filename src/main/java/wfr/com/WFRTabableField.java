package wfr.com;

import java.io.Serializable;

/**
 * A field that a user took out of a form's tab order, stored per user by WFRTabable.
 */
public class WFRTabableField implements Serializable {

	private static final long serialVersionUID = 2481916504522811407L;

	private String codigo;

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof WFRTabableField)) {
			return false;
		}
		String other = ((WFRTabableField) obj).codigo;
		return codigo == null ? other == null : codigo.equals(other);
	}

	@Override
	public int hashCode() {
		return codigo == null ? 0 : codigo.hashCode();
	}
}
