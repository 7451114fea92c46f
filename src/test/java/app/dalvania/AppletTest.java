/*
 * Serves SearchServer, loaded with reactions.txt, from a local HTTP server that records each
 * request's what header, opens the applet with serverURL naming that server, and expects
 * ServerSession.getInstance to send only createUser and destroying the applet to then send
 * releaseUser.
 */
package app.dalvania;

import static org.junit.Assert.assertEquals;

import java.applet.Applet;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import host.AppletHost;
import re.SearchServer;

/**
 * WRA in the applet host: its serverURL parameter reaches ServerSession, and destroy releases the
 * session at the search server stand-in.
 */
public class AppletTest {

	@Test
	public void serverUrlParameterIsUsedAndDestroyReleasesTheSession() throws Exception {
		List<String> requests = new ArrayList<>();
		SearchServer search = new SearchServer(SearchServer.class.getResourceAsStream("/reactions.txt"));
		// Port 0 lets the system choose a free port, which is read back for serverURL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestHeaders().getFirst("what"));
			search.handle(exchange);
		});
		server.start();
		try {
			Applet applet = AppletHost.open(new String[] {"serverURL=http://localhost:" + server.getAddress().getPort()});
			ServerSession.getInstance();
			assertEquals(List.of("createUser"), requests);
			Ui.edt(applet::destroy);
			assertEquals(List.of("createUser", "releaseUser"), requests);
		} finally {
			server.stop(0);
		}
	}
}
