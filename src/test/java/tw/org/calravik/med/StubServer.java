package tw.org.calravik.med;

import java.io.File;
import java.net.Socket;

/**
 * Starts the stand-in server (stubs/MedServer.java) on the port that src/test/res points
 * server_context at, as its README says to run it, and stops it.
 */
public class StubServer {

	private static Process process;

	public static void start() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		process = new ProcessBuilder(java, "stubs/MedServer.java", "18765")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("127.0.0.1", 18765)) {
				return;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("the stand-in server did not start");
	}

	public static void stop() throws Exception {
		process.destroy();
		process.waitFor();
	}
}
