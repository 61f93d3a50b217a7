package wfr.code;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.rules.WFRSystemRulesFilenameFilter;
import wfr.util.Functions;
import wfr.util.WFRConfig;

/**
 * Generates the code of a whole system (its class from the template, its actions and its server rules),
 * compiles it and packs it as a JAR or a WAR.
 */
public class SystemCodeGenerator extends CodeGenerator {
	private WFRSystem sys;
	private Set<String> entries = new HashSet<String>();
	private File archive;

	public SystemCodeGenerator(WFRSystem sys) throws Exception {
		super(sys.getNewDBConnection(), sys.getCode().toLowerCase(), sys.getCode());
		this.sys = sys;
	}

	/**
	 * Always compiles: src only says whether the archives carry the sources (createJarFile).
	 */
	@Override
	public void start(boolean src, boolean reports, boolean sourceReports) throws Exception {
		super.start(true, reports, sourceReports);
	}

	/**
	 * The actions XML, then every server rule of the system compiled in parallel into the destination.
	 */
	@Override
	public void generate() throws Exception {
		generateActions(sys.getAllActions());
		CompilationPool pool = new CompilationPool(db, sys);
		ResultSet rs = null;
		try {
			rs = db.getResultSet(a.a(""));
			while (rs.next())
				pool.compile(rs.getString(a.a("")), destination);
		} finally {
			DBConnection.close(rs);
		}
		pool.start();
		pool.waitDone(false);
	}

	@Override
	protected void afterStart() {
		DBConnection.closeObject(db);
	}

	@Override
	protected void finalize() throws Exception {
		DBConnection.closeObject(db);
	}

	public void createJarFile(String name, boolean src) throws Exception {
		ZipOutputStream out = open(WFRConfig.dir() + "/tmp/" + name + ".jar");
		try {
			add(out, new File(destination), "", null, null);
			if (src) {
				add(out, new File(src_path), packageName.replace('.', '/') + "/", null, null);
				add(out, new File(Functions.rulesSourceFolder()), "", null, new WFRSystemRulesFilenameFilter(sys));
			}
		} finally {
			out.close();
		}
	}

	/**
	 * A WAR of the system: its classes, its file (left by the caller in tmp/connCode) in the systems folder
	 * and, with generateEnvironment, the runtime's own web application less the ignored paths.
	 */
	public void createWarFile(String path, List<String> ignored, boolean generateEnvironment, String connCode,
			String systemCode) throws Exception {
		ZipOutputStream out = open(path);
		try {
			add(out, new File(destination), "WEB-INF/classes/", null, null);
			String systems = new File(WFRConfig.dir()).toURI().relativize(new File(WFRConfig.systemsDir()).toURI()).toString();
			add(out, new File(WFRConfig.dir(), "tmp" + File.separator + connCode), systems.startsWith("file:") ? "" : systems, null, null);
			if (generateEnvironment) {
				List<String> skip = new ArrayList<String>(ignored);
				skip.add("tmp");
				add(out, new File(WFRConfig.dir()), "", skip, null);
			}
		} finally {
			out.close();
		}
	}

	private ZipOutputStream open(String path) throws IOException {
		archive = new File(path);
		archive.getParentFile().mkdirs();
		entries.clear();
		return new ZipOutputStream(new FileOutputStream(archive));
	}

	private void add(ZipOutputStream out, File dir, String prefix, List<String> ignored, FilenameFilter filter)
			throws IOException {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			String name = prefix + file.getName();
			if (ignored != null && ignored.contains(name))
				continue;
			if (file.isDirectory())
				add(out, file, name + "/", ignored, filter);
			else if (filter == null || filter.accept(dir, file.getName()))
				put(out, file, name);
		}
	}

	private void put(ZipOutputStream out, File file, String name) throws IOException {
		if (file.equals(archive) || !entries.add(name))
			return;
		out.putNextEntry(new ZipEntry(name));
		Files.copy(file.toPath(), out);
		out.closeEntry();
	}
}
