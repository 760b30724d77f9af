package engineering.zeus.provider;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sorcer.util.GenericUtil;

/**
 * The ZEUS input deck: one card a line, a key in upper case, then its value after white space, as
 * in "MACH 0.61". Lines that are blank or start with "$" are comments and are not written back.
 */
public class ZeusInp implements Serializable {
	private static final long serialVersionUID = 1L;

	private File path;
	private final Map<String, String> cards = new LinkedHashMap<String, String>();

	public ZeusInp(File path) throws IOException {
		this.path = path;
		for (String line : GenericUtil.getFileContents(path)) {
			String card = line.trim();
			if (!card.isEmpty() && !card.startsWith("$")) {
				String[] keyValue = card.split("\\s+", 2);
				cards.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
		}
	}

	public File getPath() {
		return path;
	}

	public void setPath(File path) {
		this.path = path;
	}

	public void setCPU(int cpu) {
		cards.put("CPU", String.valueOf(cpu));
	}

	/** The name of the FEM (mode) file. */
	public String getFEM() {
		return cards.get("FEM");
	}

	public void setFEM(String fem) {
		cards.put("FEM", fem);
	}

	/** Writes the deck to getPath(). */
	public void writeFile() throws IOException {
		List<String> lines = new ArrayList<String>();
		for (Map.Entry<String, String> card : cards.entrySet())
			lines.add(card.getKey() + " " + card.getValue());
		GenericUtil.setFileContents(path, lines);
	}

	/** Writes a design point into the deck; the mode file name becomes the FEM name. */
	public ZeusInp updateThis(Integer mode, Double mach, Double freq, Double alpha, Double rhoinf, Double uinf,
			Double qinf, String modeFileName) {
		cards.put("MODE", String.valueOf(mode));
		cards.put("MACH", String.valueOf(mach));
		cards.put("FREQ", String.valueOf(freq));
		cards.put("ALPHA", String.valueOf(alpha));
		cards.put("RHOINF", String.valueOf(rhoinf));
		cards.put("UINF", String.valueOf(uinf));
		cards.put("QINF", String.valueOf(qinf));
		setFEM(modeFileName);
		return this;
	}

	@Override
	public String toString() {
		return path.getName() + " " + cards;
	}
}
