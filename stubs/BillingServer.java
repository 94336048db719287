// Stand-in for the billing server, which can't be had here. It answers every
// request unpaid: the request's own service, state="fail", limitfee="0", code="unpaid".
// Start: java stubs/BillingServer.java PORT
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class BillingServer {
	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		while (true) {
			try (Socket socket = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				StringBuffer request = new StringBuffer();
				String line;
				while ((line = in.readLine()) != null && !line.equals(".")) {
					request.append(line);
				}
				int start = request.indexOf("service=\"") + 9;
				String service = start < 9 ? "" : request.substring(start, request.indexOf("\"", start));
				socket.getOutputStream().write(("<package><response service=\"" + service
						+ "\" state=\"fail\" limitfee=\"0\" code=\"unpaid\"/></package>").getBytes());
			}
		}// end of while
	}// end of main
}// end of class
