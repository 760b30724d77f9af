/*
 * Tests two EngineeringProvider helpers: polling for a file that appears late, and creating an
 * analysis directory under a data.root.dir that does not exist yet.
 */
package engineering;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engineering.core.provider.EngineeringProvider;
import engineering.utils.Log;
import engineering.zeus.provider.ZeusContext;
import engineering.zeus.provider.ZeusRemoteInterface;

import java.io.File;
import java.util.logging.Logger;

import org.junit.Test;

import sorcer.core.provider.ServiceProvider;

public class EngineeringProviderTest {
	@Test(timeout = 10000)
	public void checkIfFileExistPollsUntilTheFileAppears() throws Exception {
		File file = new File(Providers.temp(), "late.txt");
		Logger logger = Log.getEngineeringProviderLog();
		// The file does not exist yet, so zero tries returns false without sleeping through the
		// long interval.
		assertFalse("no tries check once, without waiting", EngineeringProvider.checkIfFileExist(file, logger, 0, 60000));
		new Thread(() -> {
			EngineeringProvider.wait_timer(300);
			try {
				file.createNewFile();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}).start();
		// The thread creates the file after its wait, which falls within five tries 500 apart.
		assertTrue(EngineeringProvider.checkIfFileExist(file, logger, 5, 500));
		assertFalse(EngineeringProvider.checkIfFileExist(new File(file.getPath() + ".never"), logger, 2, 10));
	}

	@Test
	public void analysisDirectoriesAreMadeUnderANestedDataRoot() throws Exception {
		EngineeringProvider provider = (EngineeringProvider) ServiceProvider.lookup(ZeusRemoteInterface.class);
		String root = System.getProperty("data.root.dir");
		// The nested root does not exist yet; the finally block restores the shared root for the
		// other tests.
		System.setProperty("data.root.dir", new File(Providers.temp(), "new/nested/data").getPath());
		try {
			assertTrue(provider.new AnalysisDataDirectory(new ZeusContext(), "ZEUS").getAnalysisDataDir().isDirectory());
		} finally {
			System.setProperty("data.root.dir", root);
		}
	}
}
