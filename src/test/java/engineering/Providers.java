package engineering;

import engineering.core.context.EngineeringContext;
import engineering.start.Start;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/** Starts webster and both providers once, over a temporary data.root.dir, as the start does. */
public class Providers {
	private static File temp;

	public static synchronized File temp() throws Exception {
		if (temp == null) {
			temp = Files.createTempDirectory("providers").toFile();
			System.setProperty("data.root.dir", new File(temp, "data").getPath());
			try (ServerSocket socket = new ServerSocket(0)) {
				System.setProperty("webster.port", String.valueOf(socket.getLocalPort()));
			}
			System.setProperty("provider.host", "testhost");
			Start.startProviders();
		}
		return temp;
	}

	/** Exerts the operation through the start. */
	public static EngineeringContext exert(String... args) throws Exception {
		temp();
		return (EngineeringContext) Start.exert(args);
	}

	/** The lines that webster serves at the URL. */
	public static List<String> read(Object url) throws IOException {
		try (InputStream in = new URL(url.toString()).openStream()) {
			return Arrays.asList(new String(in.readAllBytes()).split("\n"));
		}
	}

	/** The lines of a file in the analysis directory of the context, fetched over HTTP. */
	public static List<String> read(EngineeringContext context, String file) throws IOException {
		return read(context.getValue(EngineeringContext.getAnalysisDataDirURL_ContextPath()) + "/" + file);
	}

	/** A jar of entry names and the files they hold, in pairs. */
	public static String archive(String... namesAndFiles) throws Exception {
		File jar = File.createTempFile("input", ".jar", temp());
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			for (int i = 0; i < namesAndFiles.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndFiles[i]));
				Files.copy(Paths.get(namesAndFiles[i + 1]), out);
			}
		}
		return jar.getPath();
	}

	/** A copy of the deck, or of any text file, with the line that starts with the key replaced. */
	public static String edit(String file, String key, String line) throws Exception {
		File copy = new File(Files.createTempDirectory(temp().toPath(), "edit").toFile(), new File(file).getName());
		List<String> lines = Files.readAllLines(Paths.get(file));
		lines.replaceAll(l -> l.startsWith(key) ? line : l);
		Files.write(copy.toPath(), lines);
		return copy.getPath();
	}
}
