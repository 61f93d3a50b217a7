/*
 * Keeps one commons-dbcp data source for each pool id and each user-and-password pair, in a
 * two-level map guarded by a lock on the outer map. getConnection finds or creates the data source
 * under that lock, then borrows a connection outside it. If that first borrow fails, it discards a
 * data source it has just created. close drops every data source under one id, so the next request
 * for that id builds fresh ones.
 */
package wfr.database;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Connection pools (commons-dbcp), one for each pool id and each user and password that connects
 * through it.
 */
public class DBPool {

	/** The size and wait settings of a pool, and the id that names it. */
	public static class DBPoolProperties implements Cloneable, Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Callers that never set an id all share the group under this default id.
		 */
		public String id = "";

		public int initialSize = 0;

		/**
		 * The size and wait defaults come from commons-pool's GenericObjectPool; the long wait
		 * default is narrowed to fit this int field.
		 */
		public int maxActive = GenericObjectPool.DEFAULT_MAX_ACTIVE;

		public int maxWait = (int) GenericObjectPool.DEFAULT_MAX_WAIT;

		public int minIdle = GenericObjectPool.DEFAULT_MIN_IDLE;

		public int maxIdle = GenericObjectPool.DEFAULT_MAX_IDLE;

		/**
		 * The copy is shallow, but every field is a primitive or an immutable String, so the copy
		 * can be changed without touching the original.
		 */
		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	/**
	 * Outer key is the pool id, inner key is user and password joined by a newline. Both levels
	 * are read and changed only while holding the lock on this outer map.
	 */
	private static final Map<String, Map<String, BasicDataSource>> pools = new HashMap<String, Map<String, BasicDataSource>>();

	public static Connection getConnection(DBConnection.DBConnectionProperties properties, DBPoolProperties poolProperties) throws SQLException {
		// The password is part of the key, so the same user with two different passwords gets two
		// separate data sources under one id.
		String user = properties.user + "\n" + properties.password;
		Map<String, BasicDataSource> users;
		BasicDataSource ds;
		// Set only when this call built the data source, so only the call that created it discards
		// it after a failed first borrow.
		boolean created = false;
		// Lookup and creation share one lock, so two threads asking for the same id and user never
		// build two data sources.
		synchronized (pools) {
			users = pools.get(poolProperties.id);
			if (users == null) {
				users = new HashMap<String, BasicDataSource>();
				pools.put(poolProperties.id, users);
			}
			ds = users.get(user);
			// The driver, URL and size settings are applied only here. Later calls with the same
			// id and user reuse the existing data source and ignore any different settings they
			// pass.
			if (ds == null) {
				ds = new BasicDataSource();
				ds.setDriverClassName(properties.className);
				ds.setUrl(properties.url);
				ds.setUsername(properties.user);
				ds.setPassword(properties.password);
				ds.setInitialSize(poolProperties.initialSize);
				ds.setMaxActive(poolProperties.maxActive);
				ds.setMaxWait(poolProperties.maxWait);
				ds.setMinIdle(poolProperties.minIdle);
				ds.setMaxIdle(poolProperties.maxIdle);
				users.put(user, ds);
				created = true;
			}
		}
		// Borrowed outside the lock, so waiting up to maxWait for a free connection does not block
		// requests for other pools or users.
		try {
			return ds.getConnection();
		} catch (SQLException e) {
			// A failed first borrow removes the new data source, so the next call builds it again
			// from its settings. A data source that already existed is kept after a failure.
			if (created) {
				synchronized (pools) {
					users.remove(user);
				}
				ds.close();
			}
			throw e;
		}
	}

	/**
	 * The group is removed under the lock and its data sources are closed outside it. An unknown
	 * id does nothing.
	 */
	public static void close(String id) throws SQLException {
		Map<String, BasicDataSource> users;
		synchronized (pools) {
			users = pools.remove(id);
		}
		if (users != null) {
			for (BasicDataSource ds : users.values()) {
				ds.close();
			}
		}
	}

	/**
	 * Only the id is used; the size and wait settings play no part in closing.
	 */
	public static void close(DBPoolProperties poolProperties) throws SQLException {
		close(poolProperties.id);
	}

}
