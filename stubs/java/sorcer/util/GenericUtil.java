package sorcer.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.UUID;
import java.util.jar.JarOutputStream;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

/** SORCER stand-in: file, archive and shell script helpers of the providers. */
public class GenericUtil {
	private static final Logger logger = Logger.getLogger(GenericUtil.class.getName());

	public static void wait_timer(long waitTime_ms) {
		try {
			Thread.sleep(waitTime_ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static String getUniqueString() {
		return UUID.randomUUID().toString();
	}

	public static void copyFile(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public static List<String> getFileContents(File file) throws IOException {
		return Files.readAllLines(file.toPath());
	}

	public static void setFileContents(File file, List<String> lines) throws IOException {
		Files.write(file.toPath(), lines);
	}

	/** Packs the files, by their names, into a jar. */
	public static void createArchive(List<File> files, File archive) throws IOException {
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(archive))) {
			for (File file : files) {
				jar.putNextEntry(new ZipEntry(file.getName()));
				Files.copy(file.toPath(), jar);
				jar.closeEntry();
			}
		}
	}

	/** Writes the script and runs it with sh on this machine; returns its exit status. */
	public static int runShellScript(File script, List<String> lines, File out, File err)
			throws IOException, InterruptedException {
		setFileContents(script, lines);
		return new ProcessBuilder("sh", script.getAbsolutePath()).redirectOutput(out).redirectError(err).start().waitFor();
	}

	/**
	 * Submits the script with qsub and polls qstat at the interval until the job has ended. qstat
	 * no longer knows an ended job, so 0 is returned then.
	 */
	public static int runPBSShellScript(File script, List<String> lines, File out, File err, long interval_ms)
			throws IOException, InterruptedException {
		String id = submit(script, lines, "qsub", "-o", out.getAbsolutePath(), "-e", err.getAbsolutePath(),
				script.getAbsolutePath());
		while (!output("qstat", id).isEmpty())
			wait_timer(interval_ms);
		return 0;
	}

	/**
	 * Submits the script with sbatch, polls squeue at the interval until the job has left the
	 * queue and returns the job's exit status.
	 */
	public static int runSLURMShellScript(File script, List<String> lines, File out, File err, long interval_ms)
			throws IOException, InterruptedException {
		String id = submit(script, lines, "sbatch", "--parsable", "-o", out.getAbsolutePath(), "-e",
				err.getAbsolutePath(), script.getAbsolutePath());
		while (!output("squeue", "-h", "-j", id).isEmpty())
			wait_timer(interval_ms);
		Matcher exitCode = Pattern.compile("ExitCode=(\\d+)").matcher(output("scontrol", "show", "job", id));
		return exitCode.find() ? Integer.parseInt(exitCode.group(1)) : 1;
	}

	private static String submit(File script, List<String> lines, String... command)
			throws IOException, InterruptedException {
		setFileContents(script, lines);
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String id = new String(process.getInputStream().readAllBytes()).trim().split(";")[0];
		if (process.waitFor() != 0)
			throw new IOException(command[0] + " failed with status " + process.exitValue());
		logger.info("Submitted batch job " + id + " (" + script + ")");
		return id;
	}

	/** The command's standard output, or "" when it fails. */
	private static String output(String... command) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String out = new String(process.getInputStream().readAllBytes()).trim();
		return process.waitFor() == 0 ? out : "";
	}
}
