/*
 * Runs the Zeus example through the provider once per submission method, set as the system
 * property testhost.submissionMethod, with testhost.zeus.CPU set to 99. Each run must end in state
 * 0 with two lines in QHHS0101.DAT. It then looks in the zeus.inp the run produced for a CPU line.
 * That line must match what nproc reports on this machine, or match the 99 from the property where
 * the method name is not recognised. The @After clears both properties so that neither test sees
 * the other's settings.
 */
package engineering;

import static engineering.Providers.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engineering.core.context.EngineeringContext;

import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The provider property testhost.submissionMethod; Slurm runs for real, PBS through stubs/bin. */
public class SubmissionMethodTest {
	@After
	public void commandLine() {
		System.clearProperty("testhost.submissionMethod");
		System.clearProperty("testhost.zeus.CPU");
	}

	private static List<String> runZeus(String method) throws Exception {
		System.setProperty("testhost.submissionMethod", method);
		System.setProperty("testhost.zeus.CPU", "99");
		EngineeringContext context = ZeusProviderTest.executeZeus("examples/zeus.inp", "examples/MODE1.MOD");
		assertEquals(0, context.getValue(EngineeringContext.getState_ContextPath()));
		assertEquals(2, read(context, "QHHS0101.DAT").size());
		return read(context, "zeus.inp");
	}

	private static String nproc() throws Exception {
		// Trimmed nproc output prefixed with "CPU ", e.g. "8\n" gives "CPU 8"; contains on the
		// returned list needs a whole deck line equal to it.
		return "CPU " + new String(new ProcessBuilder("nproc").start().getInputStream().readAllBytes()).trim();
	}

	@Test
	public void slurmRunsZeusWithTheCpusThatSinfoReports() throws Exception {
		assertTrue(runZeus("SLURM").contains(nproc()));
	}

	@Test
	public void pbsRunsZeusWithTheCpusThatPbsnodesReports() throws Exception {
		assertTrue(runZeus("PBS").contains(nproc()));
		assertTrue("lower case falls back to the command line", runZeus("pbs").contains("CPU 99"));
	}
}
