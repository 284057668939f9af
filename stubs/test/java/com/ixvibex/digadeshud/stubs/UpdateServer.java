// Stand-in for the firmware update server behind HUDApi: a small HTTP server on this machine's loopback
// address that answers checks from the firmware files in a folder, serves them, and records feedback.
// Files are named firmware-HW.FEATURE.SVN.bin (e.g. firmware-1.2.345.bin).
// Standalone: java com.ixvibex.digadeshud.stubs.UpdateServer FOLDER [PORT] (port 8086 by default, 0 for any).
package com.ixvibex.digadeshud.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {

	private static final Pattern FIRMWARE_NAME = Pattern.compile("firmware-(\\d+)\\.(\\d+)\\.(\\d+)\\.bin");

	/**
	 * One outcome the app reported: result is "ok" or "failed", message may be null.
	 */
	public record Feedback(String serial, String result, String message) {
	}

	private final File folder;
	private final HttpServer server;
	private final List<Feedback> feedback = Collections.synchronizedList(new ArrayList<>());
	private volatile boolean cut;

	public UpdateServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/firmware/check", this::check);
		server.createContext("/firmware/download", this::download);
		server.createContext("/firmware/feedback", this::feedback);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The base URL to set as HUDApi's system property digadeshud.update.url.
	 */
	public String getUrl() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
	}

	/**
	 * Makes the next download stop after half of the file, as a lost network does.
	 */
	public void cutDownloads() {
		cut = true;
	}

	/**
	 * The feedback received so far, oldest first.
	 */
	public List<Feedback> getFeedback() {
		synchronized (feedback) {
			return new ArrayList<>(feedback);
		}
	}

	/**
	 * Answers with the newest firmware for the reported hardware revision whose feature and svn revision
	 * are greater than the reported ones, or updateAvailable "no".
	 */
	private void check(HttpExchange exchange) throws IOException {
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		int hardware = Integer.parseInt(query.get("hw"));
		int newestFeature = Integer.parseInt(query.get("feature"));
		int newestSvn = Integer.parseInt(query.get("sw"));
		String newestName = null;
		for (String name : folder.list()) {
			Matcher matcher = FIRMWARE_NAME.matcher(name);
			if (!matcher.matches() || Integer.parseInt(matcher.group(1)) != hardware) {
				continue;
			}
			int feature = Integer.parseInt(matcher.group(2));
			int svn = Integer.parseInt(matcher.group(3));
			if (feature > newestFeature || feature == newestFeature && svn > newestSvn) {
				newestFeature = feature;
				newestSvn = svn;
				newestName = name;
			}
		}
		String json = newestName == null
				? "{\"updateAvailable\":\"no\"}"
				: String.format("{\"updateAvailable\":\"yes\",\"hardwareRevision\":%d,\"featureRevision\":%d,\"svnRevision\":%d,\"fileName\":\"%s\"}",
						hardware, newestFeature, newestSvn, newestName);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
	}

	private void download(HttpExchange exchange) throws IOException {
		String name = parse(exchange.getRequestURI().getRawQuery()).getOrDefault("file", "");
		File file = new File(folder, name);
		if (!FIRMWARE_NAME.matcher(name).matches() || !file.isFile()) {
			send(exchange, 404, new byte[0]);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		byte[] body = Files.readAllBytes(file.toPath());
		if (cut) {
			cut = false;
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body, 0, body.length / 2);
			exchange.close();
			return;
		}
		send(exchange, 200, body);
	}

	private void feedback(HttpExchange exchange) throws IOException {
		Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		Feedback entry = new Feedback(form.get("serial"), form.get("result"), form.get("message"));
		feedback.add(entry);
		System.out.println("UpdateServer: feedback " + entry);
		send(exchange, 200, new byte[0]);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Decodes a URL query or form body (name=value&...) into its parameters.
	 */
	private static Map<String, String> parse(String encoded) {
		Map<String, String> parameters = new HashMap<>();
		if (encoded == null || encoded.isEmpty()) {
			return parameters;
		}
		for (String pair : encoded.split("&")) {
			int equals = pair.indexOf('=');
			String name = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			parameters.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return parameters;
	}

	public static void main(String[] args) throws IOException {
		UpdateServer server = new UpdateServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8086);
		server.start();
		System.out.println("UpdateServer: serving firmware from " + args[0] + " at " + server.getUrl());
	}
}
