package wfr.util;

import java.util.ArrayList;

/**
 * A list that compares its strings without regard to case (for field and column names).
 */
public class ArrayListCI<E> extends ArrayList<E> {
	private static final long serialVersionUID = -4280575217006463735L;

	@Override
	public int indexOf(Object o) {
		for (int i = 0; i < size(); i++)
			if (same(o, get(i)))
				return i;
		return -1;
	}

	@Override
	public boolean remove(Object o) {
		int index = indexOf(o);
		if (index < 0)
			return false;
		remove(index);
		return true;
	}

	private static boolean same(Object a, Object b) {
		if (a instanceof String && b instanceof String)
			return ((String) a).equalsIgnoreCase((String) b);
		return a == null ? b == null : a.equals(b);
	}
}
