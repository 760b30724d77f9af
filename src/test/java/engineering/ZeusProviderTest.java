/*
 * Runs the executeZeus provider operation through Providers.exert, passing a deck, an archive
 * holding examples/WING.MOD and any mode files. It then compares the AJHS0101.DAT and QHHS0101.DAT
 * outputs across edited decks. executeZeus is package-visible so that SubmissionMethodTest reuses
 * it.
 */
package engineering;

import static engineering.Providers.archive;
import static engineering.Providers.edit;
import static engineering.Providers.exert;
import static engineering.Providers.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import engineering.core.context.EngineeringContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ZeusProviderTest {
	private static final String STATE = EngineeringContext.getState_ContextPath();

	static EngineeringContext executeZeus(String deck, String... modeFiles) throws Exception {
		// Layout is operation name, deck, archive path, then the mode files; with two mode files
		// the array has five entries.
		String[] args = new String[3 + modeFiles.length];
		args[0] = "executeZeus";
		args[1] = deck;
		args[2] = archive("WING.MOD", "examples/WING.MOD");
		System.arraycopy(modeFiles, 0, args, 3, modeFiles.length);
		return exert(args);
	}

	private static List<String> gafs(EngineeringContext context) throws Exception {
		// Checking state 0 first makes a failed run fail here, not pass the inequality checks
		// below on whatever files it left.
		assertEquals(0, context.getValue(STATE));
		List<String> gafs = new ArrayList<String>(read(context, "AJHS0101.DAT"));
		gafs.addAll(read(context, "QHHS0101.DAT"));
		return gafs;
	}

	@Test
	public void executeZeusWritesGafsThatFollowTheMachAndTheMode() throws Exception {
		String[] modes = { "examples/MODE1.MOD", "examples/MODE2.MOD" };
		List<String> gafs = gafs(executeZeus("examples/zeus.inp", modes));
		// Changing the Mach line or the FEM mode file must each change the combined output of the
		// two files.
		assertNotEquals(gafs, gafs(executeZeus(edit("examples/zeus.inp", "MACH", "MACH 0.8"), modes)));
		assertNotEquals(gafs, gafs(executeZeus(edit("examples/zeus.inp", "FEM", "FEM MODE2.MOD"), modes)));
	}

	@Test
	public void aFemFileAmongNoModeFilesEndsWithZeusErrors() throws Exception {
		EngineeringContext context = executeZeus(edit("examples/zeus.inp", "FEM", "FEM MODE3.MOD"), "examples/MODE1.MOD");
		// MODE3.MOD is not among the mode files passed, and the run is expected to end in state 4.
		assertEquals(4, context.getValue(STATE));
	}
}
