// Stand-in for the POTP server: only receives packet lines and prints them; it answers nothing.
package potp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class PotpServer {
	private PotpServer() {
	}

	/** Listens on the port in args[0] (default 9527) and prints each received line. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9527;
		ServerSocket server = new ServerSocket(port);
		print("POTP stand-in listening on " + port);
		while (true) {
			final Socket client = server.accept();
			new Thread(new Runnable() {
				public void run() {
					serve(client);
				}
			}).start();
		}
	}

	/** Prints the client's lines until it disconnects. */
	private static void serve(Socket client) {
		String remote = String.valueOf(client.getRemoteSocketAddress());
		print("client connected: " + remote);
		try (BufferedReader in = new BufferedReader(
				new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null)
				print("packet from " + remote + ": " + line);
		} catch (IOException e) {
			print("client " + remote + " failed: " + e);
		} finally {
			try {
				client.close();
			} catch (IOException ignored) {
			}
		}
		print("client disconnected: " + remote);
	}

	private static synchronized void print(String line) {
		System.out.println(line);
		System.out.flush();
	}
}
