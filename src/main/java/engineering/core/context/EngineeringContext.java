/*
 * Keeps the state of one engineering analysis as values in a ServiceContext under fixed path keys,
 * with typed getters that cast what they read and setters that store it. The constructor seeds the
 * output-archive flag and the four control settings, so those getters return a value from the
 * start; every other getter returns null until its setter has run. The static *_ContextPath
 * methods expose some of the keys, so callers can read values by path, as the parametric output
 * filters and the tests do. downloadAndUnpackInputArchive reads the URL stored by setInputArchive,
 * so that setter must run first.
 */
package engineering.core.context;

import engineering.zeus.provider.ZeusInp;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import sorcer.core.context.ServiceContext;
import sorcer.service.Strategy;
import sorcer.vfe.Modeling;

/**
 * The context of an engineering analysis, shared by the FESystem and ZEUS contexts: the ZEUS
 * input deck, the input archive, the mode files, the analysis directory and state, the output
 * archive, the parametric tables and the control settings.
 */
public class EngineeringContext extends ServiceContext<Object> {
	private static final long serialVersionUID = 1L;

	/**
	 * Some of these path strings are also read as literals elsewhere, such as "output/archive/url"
	 * and "param/table/gengaf/out/url" in the tests, so changing a value here breaks those
	 * readers.
	 */
	private static final String INPUT_FILE = "zeus/input/file";
	private static final String INPUT_ARCHIVE = "input/archive";
	private static final String MODE_FILE_URL_ARRAY = "mode/file/url/array";
	private static final String MODE = "analysis/mode";
	private static final String ANALYSIS_HOST = "analysis/host";
	private static final String ANALYSIS_DATA_DIR = "analysis/data/dir";
	private static final String ANALYSIS_DATA_DIR_URL = "analysis/data/dir/url";
	private static final String STATE = "analysis/state";
	private static final String OUTPUT_ARCHIVE = "output/archive";
	private static final String OUTPUT_ARCHIVE_URL = "output/archive/url";
	private static final String PARAM_TABLE_GENGAF_URL = "param/table/gengaf/url";
	private static final String PARAM_TABLE_GENGAF_OUT_URL = "param/table/gengaf/out/url";
	private static final String CC_PARAM_FLOW = "cc/param/flow";
	private static final String CC_PARAM_EXEC = "cc/param/exec";
	private static final String CC_ACCESS = "cc/access";
	private static final String CC_FLOW = "cc/flow";

	/**
	 * Seeding OUTPUT_ARCHIVE with false lets getOutputArchive unbox without a stored value; the
	 * control settings start sequential with push access.
	 */
	public EngineeringContext() {
		putValue(OUTPUT_ARCHIVE, false);
		putValue(CC_PARAM_FLOW, Strategy.Flow.SEQ);
		putValue(CC_PARAM_EXEC, Modeling.ParType.SEQ);
		putValue(CC_ACCESS, Strategy.Access.PUSH);
		putValue(CC_FLOW, Strategy.Flow.SEQ);
	}

	public static String getInputArchive_ContextPath() {
		return INPUT_ARCHIVE;
	}

	public static String getInputArchive_MIME() {
		return "application/java-archive";
	}

	public static String getModeFileURLArray_ContextPath() {
		return MODE_FILE_URL_ARRAY;
	}

	public static String getModeFileURLArray_MIME() {
		return "text/uri-list";
	}

	public static String getAnalysisDataDirURL_ContextPath() {
		return ANALYSIS_DATA_DIR_URL;
	}

	public static String getState_ContextPath() {
		return STATE;
	}

	/**
	 * Returns null if setInputFile was never called, since the value is cast straight from the
	 * map.
	 */
	public ZeusInp getInputFile() {
		return (ZeusInp) getValue(INPUT_FILE);
	}

	public void setInputFile(ZeusInp inp) {
		putValue(INPUT_FILE, inp);
	}

	public void setInputArchive(URL url) {
		putValue(INPUT_ARCHIVE, url);
	}

	/** Downloads the input archive (a jar or zip) and unpacks it into the directory. */
	public void downloadAndUnpackInputArchive(File dir) throws IOException {
		// Reads the URL stored by setInputArchive; if none was stored, the null cast makes
		// openStream throw a NullPointerException. A URL to a missing file throws
		// FileNotFoundException here, and a jar opens like any zip.
		try (ZipInputStream archive = new ZipInputStream(((URL) getValue(INPUT_ARCHIVE)).openStream())) {
			for (ZipEntry entry = archive.getNextEntry(); entry != null; entry = archive.getNextEntry()) {
				// Each entry name is resolved relative to dir, so nested entries keep their
				// folders.
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parents are created because an entry can appear without a directory entry
					// before it. Files.copy stops at the end of the current entry, and
					// REPLACE_EXISTING lets a second unpack into the same directory overwrite
					// earlier files.
					file.getParentFile().mkdirs();
					Files.copy(archive, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	public URL[] getModeFileURLArray() {
		return (URL[]) getValue(MODE_FILE_URL_ARRAY);
	}

	public void setModeFileURLArray(URL[] urls) {
		putValue(MODE_FILE_URL_ARRAY, urls);
	}

	public void setMode(int mode) {
		putValue(MODE, mode);
	}

	public void setState(int state) {
		putValue(STATE, state);
	}

	public boolean getOutputArchive() {
		return (Boolean) getValue(OUTPUT_ARCHIVE);
	}

	public void setOutputArchive(boolean outputArchive) {
		putValue(OUTPUT_ARCHIVE, outputArchive);
	}

	public void setOutputArchiveURL(URL url) {
		putValue(OUTPUT_ARCHIVE_URL, url);
	}

	public URL getParamTableGENGAFURL() {
		return (URL) getValue(PARAM_TABLE_GENGAF_URL);
	}

	public void setParamTableGENGAFURL(URL url) {
		putValue(PARAM_TABLE_GENGAF_URL, url);
	}

	public void setParamTableGENGAFoutURL(URL url) {
		putValue(PARAM_TABLE_GENGAF_OUT_URL, url);
	}

	/**
	 * The four control getters return the constructor defaults unless the values have been
	 * replaced.
	 */
	public Strategy.Flow getccParamFlow() {
		return (Strategy.Flow) getValue(CC_PARAM_FLOW);
	}

	public Modeling.ParType getccParamExec() {
		return (Modeling.ParType) getValue(CC_PARAM_EXEC);
	}

	public Strategy.Access getccAccess() {
		return (Strategy.Access) getValue(CC_ACCESS);
	}

	public Strategy.Flow getccFlow() {
		return (Strategy.Flow) getValue(CC_FLOW);
	}

	public void setAnalysisHost(String host) {
		putValue(ANALYSIS_HOST, host);
	}

	public void setAnalysisDataDir(String dir) {
		putValue(ANALYSIS_DATA_DIR, dir);
	}

	public void setAnalysisDataDirURL(URL url) {
		putValue(ANALYSIS_DATA_DIR_URL, url);
	}
}
