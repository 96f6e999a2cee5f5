/*
 * Tests RequestNetwork against real local sockets. The success case uses a JDK HttpServer that
 * echoes back the method and path, and the failure case uses a port that was just closed. Each
 * callback asserts that it runs on the main looper and records its kind, tag and payload in
 * answer, which request polls for.
 */
package com.zenrora.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestNetworkTest {
	private String[] answer;
	
	private RequestNetwork.RequestListener listener = new RequestNetwork.RequestListener() {
		@Override
		public void onResponse(String _tag, String _response, HashMap<String, Object> _headers) {
			assertTrue(Looper.getMainLooper().isCurrentThread());
			answer = new String[] {"response", _tag, _response};
		}
		
		@Override
		public void onErrorResponse(String _tag, String _message) {
			assertTrue(Looper.getMainLooper().isCurrentThread());
			answer = new String[] {"error", _tag, _message};
		}
	};
	
	private void request(String _url) throws Exception {
		Activity _activity = Robolectric.buildActivity(Activity.class).setup().get();
		new RequestNetwork(_activity).startRequestNetwork("GET", _url, "t", listener);
		// The request runs on its own thread, so the loop sleeps and then drains the main looper,
		// where runOnUiThread posted the callback. It gives up after about ten seconds.
		for (int _i = 0; _i < 1000 && answer == null; _i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(answer);
	}
	
	@Test
	public void getHandsBodyAndTagToListener() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/", _exchange -> {
			byte[] _body = (_exchange.getRequestMethod() + " " + _exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
			_exchange.sendResponseHeaders(200, _body.length);
			_exchange.getResponseBody().write(_body);
			_exchange.close();
		});
		_server.start();
		try {
			request("http://127.0.0.1:" + _server.getAddress().getPort() + "/page");
			assertEquals("response", answer[0]);
			assertEquals("t", answer[1]);
			assertEquals("GET /page", answer[2]);
		} finally {
			_server.stop(0);
		}
	}
	
	@Test
	public void refusedConnectionReachesErrorResponse() throws Exception {
		int _port;
		// Binding a socket and closing it at once leaves a port that is very likely unused, so the
		// connect is refused.
		try (ServerSocket _socket = new ServerSocket(0)) {
			_port = _socket.getLocalPort();
		}
		request("http://127.0.0.1:" + _port + "/");
		assertEquals("error", answer[0]);
		assertEquals("t", answer[1]);
	}
}
