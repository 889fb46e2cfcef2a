// Stand-in for the job-search web service (GET /ads/apisearch), which can't be reached here: a
// small HTTP server on loopback that answers searches from a tab-separated data file. Each line
// of the file is one job: jobkey, jobtitle, company, "city, state", country code, job type,
// employer kind, latitude, longitude, snippet.
package jobsearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobSearchServer {

	/**
	 * Starts the service on a free loopback port with the jobs of dataFile, and returns its base
	 * URL.
	 */
	public static String start(String dataFile) throws IOException {
		final List<String[]> jobs = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (!line.isEmpty())
				jobs.add(line.split("\t"));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/ads/apisearch", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body;
				try {
					body = search(jobs, exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
				} catch (JSONException e) {
					throw new IOException(e);
				}
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static String search(List<String[]> jobs, String rawQuery) throws IOException, JSONException {
		// A key given twice counts with its last value.
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String[] words = param(params, "q").toLowerCase().split(" ");
		String where = param(params, "l").toLowerCase();
		List<String[]> matches = new ArrayList<String[]>();
		for (String[] job : jobs) {
			String text = (job[1] + " " + job[2] + " " + job[9]).toLowerCase();
			boolean match = job[3].toLowerCase().contains(where)
					&& equalsOrEmpty(param(params, "co"), job[4])
					&& equalsOrEmpty(param(params, "jt"), job[5])
					&& equalsOrEmpty(param(params, "sr"), job[6]);
			for (String word : words)
				match = match && text.contains(word);
			if (match)
				matches.add(job);
		}
		int start = param(params, "start").isEmpty() ? 0 : Integer.parseInt(param(params, "start"));
		int limit = param(params, "limit").isEmpty() ? matches.size() : Integer.parseInt(param(params, "limit"));
		JSONArray results = new JSONArray();
		for (int i = start; i < matches.size() && i < start + limit; i++) {
			String[] job = matches.get(i);
			JSONObject result = new JSONObject();
			result.put("jobkey", job[0]);
			result.put("jobtitle", job[1]);
			result.put("company", job[2]);
			result.put("latitude", Double.parseDouble(job[7]));
			result.put("longitude", Double.parseDouble(job[8]));
			result.put("snippet", job[9]);
			results.put(result);
		}
		JSONObject answer = new JSONObject();
		answer.put("totalResults", matches.size());
		answer.put("start", start);
		answer.put("end", start + results.length());
		answer.put("results", results);
		return answer.toString();
	}

	private static String param(Map<String, String> params, String key) {
		return params.containsKey(key) ? params.get(key) : "";
	}

	private static boolean equalsOrEmpty(String wanted, String value) {
		return wanted.isEmpty() || wanted.equals(value);
	}
}
