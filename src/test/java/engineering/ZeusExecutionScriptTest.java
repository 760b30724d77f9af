package engineering;

import static org.junit.Assert.assertEquals;

import engineering.zeus.provider.ZeusExecutionScript;
import engineering.zeus.provider.ZeusInp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

public class ZeusExecutionScriptTest {
	@Test
	public void runTellsFailuresFromTheErrorAndOutputFiles() throws Exception {
		assertEquals(0, run("echo listing"));
		assertEquals(4, run("echo oops >&2; echo 'Z E U S     T E R M I N A T E D   W I T H   E R R O R S'"));
		assertEquals(1, run("echo warning >&2; echo 'Z E U S     T E R M I N A T E D'"));
	}

	private static int run(String solver) throws Exception {
		File bin = Files.createTempDirectory(Providers.temp().toPath(), "bin").toFile();
		File dir = Files.createTempDirectory(Providers.temp().toPath(), "run").toFile();
		ZeusExecutionScript script = new ZeusExecutionScript(dir, "Test");
		script.executable = new File(bin, "solver");
		Files.write(script.executable.toPath(), Arrays.asList("#!/bin/sh", solver));
		File deck = new File(dir, "zeus.inp");
		Files.copy(Paths.get("examples/zeus.inp"), deck.toPath());
		script.inp = new ZeusInp(deck);
		script.createScript();
		return script.run();
	}
}
