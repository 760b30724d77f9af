/*
 * Runs executeFesystem end to end through Start.exert and checks the served mode files, the output
 * archive, the FEM fallback and a missing input archive.
 */
package engineering;

import static engineering.Providers.archive;
import static engineering.Providers.edit;
import static engineering.Providers.exert;
import static engineering.Providers.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import engineering.core.context.EngineeringContext;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

import org.junit.Test;

import sorcer.core.context.ServiceContext;

public class FesystemProviderTest {
	private static final String STATE = EngineeringContext.getState_ContextPath();

	@Test
	public void executeFesystemServesOneFilePerMode() throws Exception {
		EngineeringContext context = exert("executeFesystem", "examples/wing.inp", archive("WING.MOD", "examples/WING.MOD"),
				"--output-archive");
		// A state of 0 is expected from the successful wing run.
		assertEquals(0, context.getValue(STATE));
		URL[] modes = context.getModeFileURLArray();
		// The wing deck yields two mode files, each served with the same lines as
		// examples/MODE1.MOD and MODE2.MOD.
		assertEquals(2, modes.length);
		for (int i = 0; i < modes.length; i++)
			assertEquals(Files.readAllLines(Paths.get("examples/MODE" + (i + 1) + ".MOD")), read(modes[i]));
		String entries = "";
		try (JarInputStream jar = new JarInputStream(new URL(context.getValue("output/archive/url").toString()).openStream())) {
			for (ZipEntry entry = jar.getNextEntry(); entry != null; entry = jar.getNextEntry())
				entries += entry.getName() + " ";
		}
		// The trailing space makes each check match a whole entry name, so "MODE2.MOD " does not
		// match a longer name that starts the same way.
		assertTrue(entries, entries.contains("MODES.MOD ") && entries.contains("MODE2.MOD ") && entries.contains("wing.out "));
	}

	@Test
	public void anAbsentFemFileFallsBackToOldModesThenToAModFile() throws Exception {
		// The FEM card names a file that is absent from every archive used below.
		String deck = edit("examples/wing.inp", "FEM", "FEM NOPE.MOD");
		EngineeringContext context = exert("executeFesystem", deck,
				archive("WING.MOD", "examples/WING.MOD", "OLDMODES.MOD", "examples/MODE1.MOD"));
		// With OLDMODES.MOD in the archive, the deck is rewritten to it and one mode file results.
		assertTrue(read(context, "wing.inp").contains("FEM OLDMODES.MOD"));
		assertEquals(1, context.getModeFileURLArray().length);
		// Without it, the deck falls back to WING.MOD and two mode files result.
		context = exert("executeFesystem", deck, archive("WING.MOD", "examples/WING.MOD"));
		assertTrue(read(context, "wing.inp").contains("FEM WING.MOD"));
		assertEquals(2, context.getModeFileURLArray().length);
	}

	@Test
	public void anInputArchiveThatDoesNotExistIsReportedInTheContext() throws Exception {
		EngineeringContext context = exert("executeFesystem", "examples/wing.inp", "target/none.jar");
		// No state is stored because the run stops at unpacking, and the FileNotFoundException is
		// recorded under EXCEPTIONS.
		assertNull(context.getValue(STATE));
		assertTrue(context.getValue(ServiceContext.EXCEPTIONS).toString().contains("FileNotFoundException"));
	}
}
