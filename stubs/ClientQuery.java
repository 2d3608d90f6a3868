// Stands in for the TS3 client's ClientQuery add-on, which this machine lacks; not part of the
// program. Run: java stubs/ClientQuery.java stubs/clientquery.properties; it reads that file
// again for each command, so editing it acts as the user moving.

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;

public class ClientQuery {

	public static void main(String[] args) throws Exception {
		try(ServerSocket server = new ServerSocket(25639, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("ClientQuery stand-in on port 25639");
			while(true) {
				try(Socket sock = server.accept()) {
					serve(sock, Path.of(args[0]));
				} catch(Exception e) {
					System.out.println(e);
				}
			}
		}
	}

	static void serve(Socket sock, Path file) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), "UTF-8"));
		PrintWriter out = new PrintWriter(new OutputStreamWriter(sock.getOutputStream(), "UTF-8"), true);
		out.println("ClientQuery stand-in\n\n\n\n");
		boolean authed = false;
		for(String line; (line = in.readLine()) != null; ) {
			Properties p = new Properties();
			try(Reader r = Files.newBufferedReader(file)) {
				p.load(r);
			}
			String data = null;
			if(line.startsWith("auth "))
				data = (authed = line.equals("auth apikey=" + p.getProperty("apikey"))) ? "" : null;
			else if(authed)
				data = reply(line, p);
			out.println(data == null ? "error id=256 msg=refused"
					: (data.isEmpty() ? "" : data + "\n") + "error id=0 msg=ok");
		}
	}

	/** The reply's data line, or null where the command fails. */
	static String reply(String line, Properties p) {
		String n = line.replaceAll(".*\\D", "");
		switch(line.replaceAll("\\d+$", "N")) {
		case "currentschandlerid":
			return "schandlerid=" + p.getProperty("schandlerid");
		case "use N":
			return "selected schandlerid=" + n;
		case "whoami":
			// clid is always 1 here, whereas the real add-on reports the client's own id.
			return "clid=1 cid=" + p.getProperty("cid");
		case "channelconnectinfo cid=N":
			return "path=" + escape(p.getProperty("channel." + n));
		case "servervariable virtualserver_name":
			return "virtualserver_name=" + escape(p.getProperty("virtualserver_name"));
		case "channelclientlist cid=N":
			StringJoiner entries = new StringJoiner("|");
			// Ids count up from 1 in list order on each call, unlike the real add-on, which gives
			// the server's client ids.
			int clid = 0;
			for(String nick : p.getProperty("clients." + n).split(","))
				entries.add("clid=" + ++clid + " cid=" + n + " client_nickname=" + escape(nick));
			return entries.toString();
		}
		return null;
	}

	static String escape(String value) {
		return value.replace("\\", "\\\\").replace("/", "\\/").replace(" ", "\\s").replace("|", "\\p");
	}
}
