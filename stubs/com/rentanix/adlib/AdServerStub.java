package com.rentanix.adlib;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad network's server, not the real service: on a free loopback port it answers
 * /config, /ad?kind=K (the file K.json) and any other file of stubs/adserver, with
 * "http://ADSERVER" in text files replaced by its own address, and 404 for anything else.
 */
public final class AdServerStub {

	private static final File FILES = new File("stubs/adserver");
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public final String base;
	private final HttpServer server;

	public AdServerStub() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				URI uri = exchange.getRequestURI();
				requests.add(uri.toString());
				String name = uri.getPath().substring(1);
				if (name.equals("config")) {
					name = "config.json";
				} else if (name.equals("ad") && uri.getQuery() != null) {
					name = uri.getQuery().replaceAll("^(.*&)?kind=([^&]*).*$", "$2") + ".json";
				}
				File file = new File(FILES, name);
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				byte[] body = Files.readAllBytes(file.toPath());
				if (!name.endsWith(".png")) {
					body = new String(body, StandardCharsets.UTF_8).replace("http://ADSERVER", base).getBytes(StandardCharsets.UTF_8);
				}
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
