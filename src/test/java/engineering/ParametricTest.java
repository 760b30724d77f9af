/*
 * Runs both parametric operations on a two-row table. rows() parses the response table served at
 * the output URL, and zeusRun checks that each row's deck holds the row's values and returns the
 * GAF lines. The last test shows that one failing row leaves the other row's run intact.
 */
package engineering;

import static engineering.Providers.archive;
import static engineering.Providers.exert;
import static engineering.Providers.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import engineering.core.context.EngineeringContext;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import sorcer.service.ContextException;
import sorcer.service.ExertionException;

public class ParametricTest {
	/** Two design points; uinf is written as whole numbers, and its var holds a Double. */
	private static String table() throws Exception {
		// A fresh directory for each table keeps the fixed name table.txt from clashing between
		// tests.
		File table = new File(Files.createTempDirectory(Providers.temp().toPath(), "table").toFile(), "table.txt");
		// Because the uinf var holds a Double, 358 is written into the deck as "UINF 358.0", which
		// zeusRun matches by parsing the cell as a double.
		Files.write(table.toPath(), Arrays.asList("mode,mach,uinf", "1,0.61,358", "2,0.8,300"));
		return table.getPath();
	}

	/** The rows of the response table, each by column name. */
	private static List<Map<String, String>> rows(EngineeringContext context) throws Exception {
		assertEquals(2, context.getValue(EngineeringContext.getState_ContextPath()));
		// The first line gives the column names; each later line maps cell i to name i.
		List<String> lines = read(context.getValue("param/table/gengaf/out/url"));
		List<String> names = Arrays.asList(lines.get(0).split(","));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String line : lines.subList(1, lines.size())) {
			Map<String, String> row = new HashMap<String, String>();
			String[] cells = line.split(",");
			// Only as many columns as the line has cells are filled, so a short line leaves the
			// later names absent.
			for (int i = 0; i < cells.length; i++)
				row.put(names.get(i), cells[i]);
			rows.add(row);
		}
		assertEquals(2, rows.size());
		return rows;
	}

	/** Checks that the ZEUS deck of the row holds the row's values, and returns its GAFs. */
	private static List<String> zeusRun(List<Map<String, String>> rows, int mode, String deck, int state)
			throws Exception {
		Map<String, String> row = rows.get(mode - 1);
		assertEquals(String.valueOf(state), row.get("ZeusState"));
		String dir = row.get("ZeusAnalysisDirectory");
		List<String> cards = read(dir + "/" + deck);
		double uinf = Double.parseDouble(row.get("uinf"));
		// QINF is expected as 0.5 * 0.10125 * uinf squared; for uinf 358 that is 0.050625 *
		// 128164, about 6488.3, compared as the string of that double.
		assertTrue(cards.toString(), cards.contains("MODE " + mode) && cards.contains("FEM MODE" + mode + ".MOD")
				&& cards.contains("UINF " + uinf) && cards.contains("QINF " + 0.5 * 0.10125 * (uinf * uinf)));
		// The GAF file is read only for a run with state 0; other states return null.
		return state == 0 ? read(dir + "/QHHS0101.DAT") : null;
	}

	@Test
	public void executeFesystemZeusParamGENGAFRunsFesystemThenZeusOncePerRow() throws Exception {
		File fesystemRuns = new File(Providers.temp(), "data/FESystem-Scratch");
		// The data root is shared with earlier tests in the same JVM, so only the runs added by
		// this test are counted.
		int before = fesystemRuns.exists() ? fesystemRuns.list().length : 0;
		List<Map<String, String>> rows = rows(exert("executeFesystemZeusParamGENGAF", "examples/wing.inp",
				archive("WING.MOD", "examples/WING.MOD"), table()));
		// Three new directories: one for the parametric run and one FESystem run for each of the
		// two rows.
		assertEquals("the parametric run and one FESystem run a row", before + 3, fesystemRuns.list().length);
		for (Map<String, String> row : rows)
			assertEquals("0", row.get("FesystemState"));
		assertNotEquals(rows.get(0).get("FesystemAnalysisDirectory"), rows.get(1).get("FesystemAnalysisDirectory"));
		// The rows have different decks, so their GAF files must differ.
		assertNotEquals(zeusRun(rows, 1, "wing.inp", 0), zeusRun(rows, 2, "wing.inp", 0));
	}

	@Test
	public void aParametricTableThatDoesNotExistEndsInAContextException() throws Exception {
		try {
			exert("executeFesystemZeusParamGENGAF", "examples/wing.inp", archive("WING.MOD", "examples/WING.MOD"),
					"target/none.txt");
			// Reached only if exert returns normally; a missing table must surface as an
			// ExertionException caused by a ContextException.
			fail();
		} catch (ExertionException e) {
			assertTrue(e.getCause() instanceof ContextException);
		}
	}

	@Test
	public void executeZeusParamGENGAFRunsZeusOncePerRow() throws Exception {
		List<Map<String, String>> rows = rows(exert("executeZeusParamGENGAF", "examples/zeus.inp",
				archive("WING.MOD", "examples/WING.MOD"), table(), "examples/MODE1.MOD", "examples/MODE2.MOD"));
		assertNotEquals(zeusRun(rows, 1, "zeus.inp", 0), zeusRun(rows, 2, "zeus.inp", 0));
	}

	@Test
	public void aRowWithoutItsModeFileFailsAlone() throws Exception {
		List<Map<String, String>> rows = rows(exert("executeZeusParamGENGAF", "examples/zeus.inp",
				archive("WING.MOD", "examples/WING.MOD"), table(), "examples/MODE1.MOD"));
		zeusRun(rows, 1, "zeus.inp", 0);
		zeusRun(rows, 2, "zeus.inp", 4);
	}
}
