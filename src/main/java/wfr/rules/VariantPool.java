/*
 * Wraps Java values in Variant, reusing shared instances where it can. Null maps to VARIANT_NULL,
 * booleans to the two shared constants, and Double, Long and Date values to cached Variants held
 * in static Hashtables. Other types get a new Variant on each call. Floats are widened to double,
 * so a float and an equal double share one entry. Entries stay until passed to remove, and once a
 * cache holds more than MAX_POOL_SIZE entries, unseen values get uncached Variants.
 */
package wfr.rules;

import java.sql.ResultSet;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

/**
 * Caché de objetos Variant para valores Double, Long y Date, limitada a MAX_POOL_SIZE entradas por tipo.
 */
public class VariantPool {

    /**
     * Numero inicial de objetos
     */
    public static final int INITIAL_POOL_SIZE = 1000;


	/**
	 * Checked before each put with <=, so a cache can reach MAX_POOL_SIZE + 1 entries: at 10000
	 * entries the put is still allowed, giving 10001.
	 */
	public static final int MAX_POOL_SIZE = 10000;

    /**
     * Used by get(String) against the trimmed length, so surrounding spaces do not count.
     */
    public static final int MAX_SIZE_STRING = 100;

    public static final boolean ENABLED = true;

	/**
	 * Pool de objetos Double
	 */
	private static final Map<Double, Variant> doublePool = new Hashtable<Double, Variant>(INITIAL_POOL_SIZE);

	/**
	 * Pool de objetos Long
	 */
	private static final Map<Long, Variant> longPool = new Hashtable<Long, Variant>(INITIAL_POOL_SIZE);

	/**
	 * Pool de objetos Date
	 */
	private static final Map<Date, Variant> datePool = new Hashtable<Date, Variant>(INITIAL_POOL_SIZE);

	/**
	 * Strings are never put in a cache, so there is nothing to remove.
	 */
	public static final void remove(String key){
    }

    public static final void remove(Double key){
		if (doublePool != null){
			doublePool.remove(key);
		}
	}

	public static final void remove(Long key){
		if (longPool != null){
			longPool.remove(key);
		}
	}

	public static final void remove(Date key){
		if (datePool != null){
			datePool.remove(key);
		}
	}

    /**
	 * Obtiene Variant
	 */
	public final static Variant get(Object instance){
		// Overloads are chosen at compile time, so a Double, Long or Date passed as Object reaches
		// this method and gets a new, uncached Variant. An existing Variant is returned unchanged.
		if (instance == null){
			return Variant.VARIANT_NULL;
		}
		else {
		    if (instance instanceof Variant){
                return (Variant)instance;
            }
            else{
                return new Variant(instance);
            }
		}
	}

	/**
	 * Obtiene Variant
	 */
	public final static Variant get(boolean instance){
		return get(Boolean.valueOf(instance));
	}

	/**
	 * Obtiene Variant
	 */
	public final static Variant get(char instance){
		return get(String.valueOf(instance));
	}

	/**
	 * Obtiene Variant
	 */
	public final static Variant get(double instance){
		// Boxes the value and goes through the Double cache.
		return get(Double.valueOf(instance));
	}

	/**
	 * Obtiene Variant
	 */
	public final static Variant get(float instance){
		// Float.valueOf selects get(Float), which widens to double. For example, 0.5f ends up
		// sharing the cached entry for 0.5.
		return get(Float.valueOf(instance));
	}

	/**
	 * Obtiene Variant
	 */
	public final static Variant get(Variant instance){
		return instance == null ? Variant.VARIANT_NULL : instance;
	}

	/**
	 * Obtiene Variant
	 */
	public final static Variant get(StringBuilder instance){
		return instance == null ? Variant.VARIANT_NULL : new Variant(instance);
	}

	/**
	 * Obtiene Variant
	 */
	public final static Variant get(StringBuffer instance){
		return instance == null ? Variant.VARIANT_NULL : new Variant(new StringBuilder(instance));
	}

	/**
	 * Obtiene Variant
	 */
	public final static Variant get(String instance){
        // Every branch builds a new Variant for non-null text, so strings are not pooled whichever
        // branch runs.
        if (!ENABLED){
            return instance == null ? Variant.VARIANT_NULL : new Variant(instance);
        }
		else if (instance == null || instance.trim().length() > MAX_SIZE_STRING)
		{
			return instance == null ? Variant.VARIANT_NULL : new Variant(instance);
		}
		else
		{
            return new Variant(instance);
		}
	}

	/**
	 * Obtiene Variant
	 */
	public final static Variant get(Boolean instance){
		// Returns one of the two shared constants, never a new object.
		return instance==null ? Variant.VARIANT_NULL : (instance ? Variant.VARIANT_TRUE : Variant.VARIANT_FALSE);
	}

	/**
	 * Obtiene Variant
	 */
	public final static Variant get(Double instance){
		if (instance == null){
			return Variant.VARIANT_NULL;
		}

		// Keys compare with Double.equals, so 0.0 and -0.0 are separate entries, while every NaN
		// maps to one entry.
		Variant v = doublePool.get(instance);
		if (v == null){
			v = new Variant(instance);
			if (doublePool.size()<=MAX_POOL_SIZE){
				doublePool.put(instance, v);
			}
		}
		return v;
	}

	/**
	 * Obtiene Variant
	 */
	public final static Variant get(Float instance){
		return instance==null ? Variant.VARIANT_NULL : get(instance.doubleValue());
	}

	/**
	 * Obtiene Variant
	 */
	public final static Variant get(Long instance){
		if (instance == null){
			return Variant.VARIANT_NULL;
		}else{
			// Same scheme as the Double cache: look up, create on a miss, and store while under
			// the size limit.
			Variant v = longPool.get(instance);
			if (v == null){
				v = new Variant(instance);
				if (longPool.size()<=MAX_POOL_SIZE){
					longPool.put(instance, v);
				}
			}
			return v;
		}
	}

	/**
	 * Obtiene Variant
	 */
	public final static Variant get(Date instance){
		if (instance == null){
			return Variant.VARIANT_NULL;
        }
		else{
			// Keys compare with Date.equals, that is, by the same millisecond time.
			Variant v = datePool.get(instance);
			if (v == null){
				v = new Variant(instance);
                if (datePool.size()<=MAX_POOL_SIZE){
                    datePool.put(instance, v);
                }
            }
			return v;
        }
	}

	/**
	 * Obtiene Variant
	 */
	public final static Variant get(ResultSet instance){
		return instance == null ? Variant.VARIANT_NULL : new Variant(instance);
	}

}
