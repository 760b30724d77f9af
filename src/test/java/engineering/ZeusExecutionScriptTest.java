/*
 * Drives ZeusExecutionScript directly, without the provider. script() builds a fresh bin and run
 * directory under Providers.temp(), copies the example deck into the run directory and points the
 * script at a solver file not yet written. run() writes that solver as a one-command shell script,
 * then calls createScript and run, and returns run's status. One test pins the status for three
 * solver outputs; the other expects createScript to throw IOException for every submission method
 * while the solver file is missing.
 */
package engineering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import engineering.zeus.provider.ZeusExecutionScript;
import engineering.zeus.provider.ZeusInp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

public class ZeusExecutionScriptTest {
	@Test
	public void runTellsFailuresFromTheErrorAndOutputFiles() throws Exception {
		assertEquals(0, run("echo listing"));
		// Text on standard error together with the error-termination banner on standard output is
		// expected to give 4.
		assertEquals(4, run("echo oops >&2; echo 'Z E U S     T E R M I N A T E D   W I T H   E R R O R S'"));
		// Text on standard error with only the plain termination banner is expected to give 1, not
		// the 4 above.
		assertEquals(1, run("echo warning >&2; echo 'Z E U S     T E R M I N A T E D'"));
	}

	@Test
	public void createScriptFailsWhenTheExecutableIsMissing() throws Exception {
		for (ZeusExecutionScript.SubmissionMethod method : ZeusExecutionScript.SubmissionMethod.values()) {
			ZeusExecutionScript script = script();
			script.submissionMethod = method;
			try {
				script.createScript();
				fail(method + " wrote a script for a missing executable");
			} catch (IOException e) {
			}
		}
	}

	private static int run(String solver) throws Exception {
		ZeusExecutionScript script = script();
		Files.write(script.executable.toPath(), Arrays.asList("#!/bin/sh", solver));
		script.createScript();
		return script.run();
	}

	private static ZeusExecutionScript script() throws Exception {
		File bin = Files.createTempDirectory(Providers.temp().toPath(), "bin").toFile();
		File dir = Files.createTempDirectory(Providers.temp().toPath(), "run").toFile();
		ZeusExecutionScript script = new ZeusExecutionScript(dir, "Test");
		script.executable = new File(bin, "solver");
		File deck = new File(dir, "zeus.inp");
		Files.copy(Paths.get("examples/zeus.inp"), deck.toPath());
		script.inp = new ZeusInp(deck);
		return script;
	}
}
