package songserver;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.resource.ResourceFactory;

import java.io.File;
import java.net.InetSocketAddress;

/**
 * Stand-in for the web server that holds the app's songs, which can't be had here. Jetty serves
 * the files of a folder (s1.mp3 ... s10.mp3) on localhost with Content-Length, and answers a Range
 * request with 206 and just those bytes. song_link expects it on PORT.
 */
public class SongServer {
	public static final int PORT = 18080;

	public static Server start(File dir, int port) throws Exception {
		Server server = new Server(new InetSocketAddress("localhost", port));
		ResourceHandler handler = new ResourceHandler();
		handler.setBaseResource(ResourceFactory.of(handler).newResource(dir.toPath()));
		server.setHandler(handler);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(new File(args.length > 0 ? args[0] : "."), PORT).join();
	}
}
