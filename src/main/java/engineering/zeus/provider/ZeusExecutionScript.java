/*
 * Builds and runs a shell script that launches the ZEUS executable on an input deck, either
 * directly or through a PBS or SLURM queue. createScript fills the shared contents list according
 * to submissionMethod. It copies the executable into analysisDir and, for PBS and SLURM, first
 * queries the cluster for a processor count that it writes into the input deck. run then executes
 * those lines, checks the error and output files, retries on failure and removes temporary files.
 * Callers must set inp and executable before createScript, and must call createScript before run,
 * because run deletes the executable copy that createScript places.
 */
package engineering.zeus.provider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import sorcer.util.GenericUtil;

public class ZeusExecutionScript {
	// Script name
	public String name;
	/**
	 * Script lines built by createScript and handed to the runner in run; each createScript call
	 * appends, so a second call duplicates the script.
	 */
	private List<String> contents;

	// Generic input file
	public ZeusInp inp;

	// Output file
	private File outputFile;
	// Error file
	private File errorFile;

	// Analysis Directory
	public File analysisDir;

	// Process script file, as well as, out and err files
	private File scriptFile;
	/**
	 * Stdout and stderr of the launcher script itself, separate from outputFile and errorFile,
	 * which capture the executable's own streams.
	 */
	private File poutFile;
	private File perrFile;

	// Executable
	public File executable;
	// Local location for ZEUS executable
	private File executableLoc;

	// Submission method
	public SubmissionMethod submissionMethod;

	// Submission method
	public enum SubmissionMethod {
		COMMANDLINE, PBS, SLURM
	}

	/**
	 * Only sets up paths named after _name inside _analysisDir; nothing is written to disk until
	 * createScript and run, and the default is a plain command line run.
	 */
	public ZeusExecutionScript(File _analysisDir, String _name) {

		this.analysisDir = _analysisDir;
		this.name = _name;

		contents = new ArrayList<String>();

		inp = null;
		outputFile = null;
		errorFile = null;

		scriptFile = new File(analysisDir, name + ".script");
		poutFile = new File(analysisDir, name + ".out");
		perrFile = new File(analysisDir, name + ".err");

		executable = null;

		submissionMethod = SubmissionMethod.COMMANDLINE;

	}

	/**
	 * Dispatches on submissionMethod to fill contents; the PBS and SLURM variants run a cluster
	 * query script first, which is why this can throw InterruptedException.
	 */
	public void createScript() throws IOException, InterruptedException {

		switch (submissionMethod) {
		case COMMANDLINE:
			commandlineScript();
			break;
		case PBS:
			pbsScript();
			break;
		case SLURM:
			slurmScript();
			break;
		}
	}

	/**
	 * An empty error file counts as success; errorFile is only set by createScript, so that call
	 * must come first.
	 */
	private int checkErrorFile() throws IOException {
		// 0 all ok
		// 1 there was an something in the error file
		// 2 no error file present

		if (errorFile.exists()) {
			List<String> errorContents = GenericUtil.getFileContents(errorFile);
			if (errorContents.size() == 0)
				return 0;
			else
				return 1;
		} else
			return 2;

	}

	private int checkOutputFile() throws IOException {
		// 1 output file present without errors reported
		// 4 output file reports errors
		// 5 no output file present

		if (outputFile.exists()) {
			List<String> outputContents = GenericUtil.getFileContents(outputFile);
			for (int i = outputContents.size() - 1; i > -1; i--) {
				// Scans backwards so the last marker in the file decides: an error banner gives 4
				// and a normal termination banner gives 1; a file with neither marker also gives
				// 1.
				if (outputContents.get(i).contains("W I T H   E R R O R S"))
					return 4;
				else if (outputContents.get(i).contains("Z E U S     T E R M I N A T E D"))
					return 1;
			}
			return 1;
		} else
			return 5;

	}

	/**
	 * Collects the nodes that pbsScript parses from the pbsnodes output.
	 */
	public class PbsQueue {
		public List<PbsNode> nodes = new ArrayList<PbsNode>();
	}

	/**
	 * pbsScript fills only name, numCPU, numProc and state; numCPU stays 0 when the node status
	 * has no ncpus entry.
	 */
	public class PbsNode {
		public String name = null;
		public Integer numCPU = 0;
		public Integer numProc = 0;
		public String state = null;
		public String os = null;
		public Integer idletime = null;
		public Integer totmem = null;
		public Integer availmem = null;
		public Integer physmem = null;
		public String kernel = null;
		public String kernelVersion = null;
	}

	private void commandlineScript() throws IOException {
		// Base name for the output and error files
		String baseName = inp.getPath().getName();
		// Strips a trailing .inp, otherwise the last extension: wing.inp and wing.dat both give
		// wing, while a name with no dot stays as is.
		if (inp.getPath().getName().endsWith(".inp"))
			baseName = inp.getPath().getName().substring(0, inp.getPath().getName().lastIndexOf(".inp"));
		else if (inp.getPath().getName().lastIndexOf(".") != -1)
			baseName = inp.getPath().getName().substring(0, inp.getPath().getName().lastIndexOf("."));
		outputFile = new File(analysisDir, baseName + ".out");
		errorFile = new File(analysisDir, baseName + ".err");

		// Get ZEUS executable
		executableLoc = new File(analysisDir, executable.getName());
		// The executable is copied into the analysis directory and made executable for its owner
		// only, so the run uses a local copy, which run deletes afterwards.
		GenericUtil.copyFile(executable, executableLoc);
		executableLoc.setExecutable(true, true);

		// Create script file
		contents.add("#!/bin/sh");

		contents.add("###########################");
		contents.add("# SORCER ZEUS LAUNCHER     ");
		contents.add("###########################");

		contents.add("# Changing directory");
		contents.add("cd " + analysisDir.getAbsolutePath());

		contents.add("# Creating a symbolic to the ZEUS input deck");
		// The input deck is linked under the fixed name IN in the working directory and removed
		// again after the run.
		contents.add("ln -sv " + inp.getPath().getAbsolutePath() + " IN");

		contents.add("# Running ZEUS");
		contents.add("echo \"* Running ZEUS\";");
		// The executable's stdout and stderr go to outputFile and errorFile, which run later
		// inspects through checkOutputFile and checkErrorFile.
		contents.add(
				executableLoc.getAbsolutePath() + " 1> " + outputFile.getAbsolutePath() + " 2> " + errorFile.getAbsolutePath());

		contents.add("# Remove IN");
		contents.add("rm IN");

		contents.add("echo \"* Analysis terminated\";");
		contents.add("exit 0;");
		contents.add("#EOF");
	}

	/**
	 * Asks PBS for the node list as XML and parses it into PbsNode entries. It picks the largest
	 * np among nodes whose state is exactly free and writes that count into the input deck. It
	 * then builds a job script that requests one node with that many processors.
	 */
	private void pbsScript() throws IOException, InterruptedException {

		// First try to know how many nodes and processors are available in the
		// cluster.
		// Create script file querying the PBS nodes
		List<String> pncontents = new ArrayList<String>();

		File pnscriptFile = new File(analysisDir, "pbsnodes-x.script");
		File pnOutFile = new File(analysisDir, "pbsnodes-x.out");
		File pnErrFile = new File(analysisDir, "pbsnodes-x.err");
		File queueInfoFile = new File(analysisDir, "queueInfo.xml");

		pncontents.add("#!/bin/sh");
		// pbsnodes -x prints node information as XML, captured in queueInfo.xml for parsing below.
		pncontents.add("pbsnodes -x > " + queueInfoFile.getAbsolutePath());
		pncontents.add("exit 0;");

		GenericUtil.runShellScript(pnscriptFile, pncontents, pnOutFile, pnErrFile);
		PbsQueue pq = new PbsQueue();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);

		try {
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(queueInfoFile);
			NodeList childNodes = document.getDocumentElement().getChildNodes();
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node childNode = childNodes.item(i);
				// Only direct children tagged Node are read; text and other elements between them
				// are skipped.
				if (childNode.getNodeType() == Node.ELEMENT_NODE && ((Element) childNode).getTagName().equals("Node")) {
					Element node = (Element) childNode;
					String stateStr = null;
					String numProcsStr = null;
					String ntypeStr = null;
					String nodeGroupStr = null;
					String os = null;
					String uname = null;
					String sessions = null;
					String nsessions = null;
					String nusers = null;
					String idletime = null;
					String totmem = null;
					String availmem = null;
					String physmem = null;
					String ncpus = null;
					String loadave = null;
					String netload = null;
					String state = null;
					String rectime = null;
					String hostname = null;
					String kernel = null;
					String kernelVersion = null;

					// process the child elements of this node
					NodeList nodeChildren = node.getChildNodes();
					for (int j = 0; j < nodeChildren.getLength(); j++) {

						Node child = nodeChildren.item(j);
						if (child.getNodeType() == Node.ELEMENT_NODE) {
							if (((Element) child).getTagName().equals("state")) {
								stateStr = child.getTextContent();
							} else if (((Element) child).getTagName().equals("np")) {
								numProcsStr = child.getTextContent();
							} else if (((Element) child).getTagName().equals("properties")) {
								nodeGroupStr = child.getTextContent();
							} else if (((Element) child).getTagName().equals("ntype")) {
								ntypeStr = child.getTextContent();
							} else if (((Element) child).getTagName().equals("status")) {
								// The status text is a comma separated list of key=value pairs;
								// each pair is matched by substring against the keys in the chain
								// below, and the first match wins.
								String status_cont = child.getTextContent().trim();

								String[] status_attr = status_cont.split(",");

								for (int k = 0; k < status_attr.length; k++) {
									String attr = status_attr[k].trim();

									if (attr.contains("uname=")) {

										// Example: uname=Linux node01 3.10.0 gives kernel Linux,
										// hostname node01 and kernelVersion 3.10.0; the hostname
										// becomes the PbsNode name.
										uname = attr.split("uname=")[1];
										String[] uls = uname.split(" ");
										kernel = uls[0].trim();
										hostname = uls[1].trim();
										kernelVersion = uls[2].trim();

									} else if (attr.contains("opsys=")) {
										os = attr.split("opsys=")[1];

									} else if (attr.contains("sessions=")) {
										sessions = attr.split("sessions=")[1];

									} else if (attr.contains("nsessions=")) {
										nsessions = attr.split("nsessions=")[1];

									} else if (attr.contains("nusers=")) {
										nusers = attr.split("nusers=")[1];

									} else if (attr.contains("idletime=")) {
										idletime = attr.split("idletime=")[1];

									} else if (attr.contains("totmem=")) {
										// Memory values drop the kb suffix, so totmem=16000kb
										// yields 16000.
										totmem = attr.split("totmem=")[1].split("kb")[0];

									} else if (attr.contains("availmem=")) {
										availmem = attr.split("availmem=")[1].split("kb")[0];

									} else if (attr.contains("physmem=")) {
										physmem = attr.split("physmem=")[1].split("kb")[0];

									} else if (attr.contains("ncpus=")) {
										ncpus = attr.split("ncpus=")[1].trim();

									} else if (attr.contains("loadave=")) {
										loadave = attr.split("loadave=")[1];

									} else if (attr.contains("netload=")) {
										netload = attr.split("netload=")[1];

									} else if (attr.contains("state=")) {
										state = attr.split("state=")[1].trim();

									} else if (attr.contains("rectime=")) {
										rectime = attr.split("rectime=")[1];
									}
								}
							}
						}
					}
					PbsNode pn = new PbsNode();
					pn.name = hostname;
					if (ncpus == null)
						pn.numCPU = 0;
					else
						pn.numCPU = new Integer(ncpus);
					pn.numProc = new Integer(numProcsStr);
					pn.state = stateStr;

					pq.nodes.add(pn);

				}
			}

			int numProc = 0;
			for (int i = 0; i < pq.nodes.size(); i++) {
				// matches needs the whole state to equal free. Example: a free node with np 8 and
				// a job-exclusive node with np 16 give 8. With no free node the count stays 0.
				if (pq.nodes.get(i).state.matches("free") && (pq.nodes.get(i).numProc > numProc))
					numProc = pq.nodes.get(i).numProc;
			}

			// Update CPU number in input file
			inp.setCPU(numProc);

			// Base name for the job and the output and error files
			String baseName = inp.getPath().getName();
			if (inp.getPath().getName().endsWith(".inp"))
				baseName = inp.getPath().getName().substring(0, inp.getPath().getName().lastIndexOf(".inp"));
			else if (inp.getPath().getName().lastIndexOf(".") != -1)
				baseName = inp.getPath().getName().substring(0, inp.getPath().getName().lastIndexOf("."));
			outputFile = new File(analysisDir, baseName + ".out");
			errorFile = new File(analysisDir, baseName + ".err");

			// Get ZEUS executable
			executableLoc = new File(analysisDir, executable.getName());
			GenericUtil.copyFile(executable, executableLoc);
			executableLoc.setExecutable(true, true);

			// Create the script file
			contents.add("#!/bin/sh");
			contents.add("#PBS -N " + baseName);
			contents.add("#PBS -j oe");
			// Requests a single node with numProc processors per node, the same count written into
			// the input deck.
			contents.add("#PBS -l nodes=1:ppn=" + numProc);

			contents.add("###########################");
			contents.add("# SORCER ZEUS LAUNCHER     ");
			contents.add("###########################");

			contents.add("# Changing directory");
			contents.add("cd " + analysisDir.getAbsolutePath());

			// Let's create a symbolic to the ZEUS input deck
			contents.add("# Creating a symbolic to the ZEUS input deck");
			contents.add("ln -sv " + inp.getPath().getAbsolutePath() + " IN");

			contents.add("# Running ZEUS");
			contents.add("echo \"* Running ZEUS\";");
			contents.add(executableLoc.getAbsolutePath() + " 1> " + outputFile.getAbsolutePath() + " 2> "
					+ errorFile.getAbsolutePath());

			contents.add("# Remove IN");
			contents.add("rm IN");

			contents.add("echo \"* Analysis terminated\";");
			contents.add("exit 0;");

			contents.add("#EOF");

			// Only the query script and its stdout are removed; queueInfo.xml and the stderr file
			// stay in the analysis directory.
			pnscriptFile.delete();
			pnOutFile.delete();

		} catch (ParserConfigurationException e) {
			// Parser failures are rethrown as IOException so callers deal with a single checked
			// type.
			throw new IOException(e);
		} catch (SAXException e) {
			throw new IOException(e);
		}

	}

	/**
	 * Asks SLURM for per node CPU counts via sinfo and takes the total CPU count of a fully idle
	 * node as the processor count. It writes that count into the input deck and builds a one node
	 * SBATCH script.
	 */
	private void slurmScript() throws IOException, InterruptedException {

		// First try to know how many nodes and processors are available in the
		// cluster.
		List<String> sncontents = new ArrayList<String>();

		File snscriptFile = new File(analysisDir, "slurmnodes-x.script");
		File snoutFile = new File(analysisDir, "slurmnodes-x.out");
		File snerrFile = new File(analysisDir, "slurmnodes-x.err");
		File queueInfoFile = new File(analysisDir, "queueInfo.csv");
		sncontents.add("#!/bin/sh");
		// The format prints each node name followed by its CPU counts as
		// allocated/idle/other/total.
		sncontents.add("sinfo -o%n,%C > " + queueInfoFile.getAbsolutePath());
		sncontents.add("exit 0;");

		List<String> sninfo = null;
		int numProc = 0;
		try {
			// Run sinfo to get queue info
			GenericUtil.runShellScript(snscriptFile, sncontents, snoutFile, snerrFile);

			// read queue info file
			sninfo = GenericUtil.getFileContents(queueInfoFile);

			// Read queue info, skipping the header line
			for (int i = 1; i < sninfo.size(); i++) {
				String line = sninfo.get(i).trim();
				String[] cols = line.split(",");
				String nodename = cols[0];
				// Example: n1,0/8/0/8 gives allocated 0, idle 8 and total 8; the third count is
				// not used.
				String[] nodeprop = cols[1].split("/");
				// Allocated CPU
				Integer allocCPU = new Integer(nodeprop[0]);
				// idle CPU
				Integer idleCPU = new Integer(nodeprop[1]);
				// Total CPU
				Integer totalCPU = new Integer(nodeprop[3]);
				// Each fully idle node overwrites numProc, so the last such line wins. With lines
				// n1,0/8/0/8 and n2,4/4/0/8 the result is 8, and with no idle node it stays 0.
				if (idleCPU.equals(totalCPU)) {
					numProc = totalCPU;
				}

			}

			// Update CPU number in input file
			inp.setCPU(numProc);

			// Base name for the output and error files
			String baseName = inp.getPath().getName();
			if (inp.getPath().getName().endsWith(".inp"))
				baseName = inp.getPath().getName().substring(0, inp.getPath().getName().lastIndexOf(".inp"));
			else if (inp.getPath().getName().lastIndexOf(".") != -1)
				baseName = inp.getPath().getName().substring(0, inp.getPath().getName().lastIndexOf("."));
			outputFile = new File(analysisDir, baseName + ".out");
			errorFile = new File(analysisDir, baseName + ".err");

			// Get ZEUS executable
			executableLoc = new File(analysisDir, executable.getName());
			GenericUtil.copyFile(executable, executableLoc);
			executableLoc.setExecutable(true, true);

			// Create the script file
			contents.add("#!/bin/sh");
			contents.add("#SBATCH -N 1");

			contents.add("###########################");
			contents.add("# SORCER ZEUS LAUNCHER     ");
			contents.add("###########################");

			contents.add("# Changing directory");
			contents.add("cd " + analysisDir.getAbsolutePath());

			// Let's create a symbolic to the ZEUS input deck
			contents.add("# Creating a symbolic to the ZEUS input deck");
			contents.add("ln -sv " + inp.getPath().getAbsolutePath() + " IN");

			contents.add("# Running ZEUS");
			contents.add("echo \"* Running ZEUS\";");
			contents.add(executableLoc.getAbsolutePath() + " 1> " + outputFile.getAbsolutePath() + " 2> "
					+ errorFile.getAbsolutePath());

			contents.add("# Remove IN");
			contents.add("rm IN");

			contents.add("echo \"* Analysis terminated\";");
			contents.add("exit 0;");

			contents.add("#EOF");

		} finally {
			// Runs on success and failure alike; the query script and queueInfo.csv are left in
			// place.
			snoutFile.delete();
			snerrFile.delete();
		}
	}

	/**
	 * Runs the script through the runner for submissionMethod, turns the result into a status code
	 * and retries until success or the attempt limit. It then deletes the launcher files and
	 * hidden files in analysisDir and returns the final status.
	 */
	public int run() throws IOException, InterruptedException {

		boolean goodToContinue;
		int status = 0;
		int numTries = 0;
		int MaxTries = 3;

		// Interval of 30 seconds, in milliseconds, handed to the PBS and SLURM runners.
		long jobStatusCheckInterval_ms = 30000;

		// First run
		goodToContinue = false;

		while (!goodToContinue) {

			switch (submissionMethod) {
			case COMMANDLINE:
				status = GenericUtil.runShellScript(scriptFile, contents, poutFile, perrFile);
				break;
			case PBS:
				status = GenericUtil.runPBSShellScript(scriptFile, contents, poutFile, perrFile, jobStatusCheckInterval_ms);
				break;
			case SLURM:
				status = GenericUtil.runSLURMShellScript(scriptFile, contents, poutFile, perrFile, jobStatusCheckInterval_ms);
				break;
			default:
				break;
			}

			// A zero runner status is refined by the error file: empty gives 0, missing gives 2
			// and non-empty gives 1. A 1 then consults the output file, giving 1, 4 or 5.
			if (status == 0)
				status = checkErrorFile();

			if (status == 1)
				status = checkOutputFile();

			numTries++;

			// Only status 0 stops early; because numTries is counted before this test, the loop
			// makes at most four attempts and then returns the last status.
			if (status == 0)
				goodToContinue = true;
			else if (numTries > MaxTries)
				goodToContinue = true;
		}

		// Delete script files
		executableLoc.delete();
		scriptFile.delete();
		poutFile.delete();
		perrFile.delete();

		// Delete hidden files
		File analysisDirFiles[] = analysisDir.listFiles();
		for (int i = 0; i < analysisDirFiles.length; i++) {
			File file = analysisDirFiles[i];
			String fileName = file.getName();
			// Removes each entry whose name starts with a dot, except names that also end with
			// one.
			if (fileName.startsWith(".") && !fileName.endsWith("."))
				file.delete();
		}

		return status;
	}

	/**
	 * Renames AJHS0101.DAT and QHHS0101.DAT from a name with a leading space to the same name
	 * without it, and leaves them alone when the spaced name does not exist.
	 */
	public void cleanup() {
		File oldAJHS = new File(analysisDir, " AJHS0101.DAT");
		File newAJHS = new File(analysisDir, "AJHS0101.DAT");
		File oldQHHS = new File(analysisDir, " QHHS0101.DAT");
		File newQHHS = new File(analysisDir, "QHHS0101.DAT");

		if (oldAJHS.exists())
			oldAJHS.renameTo(newAJHS);
		if (oldQHHS.exists())
			oldQHHS.renameTo(newQHHS);

	}

}
