// Stand-in replacement of the app's mobile API, for local runs and tests: not the real service.
// A small HTTP server (JDK com.sun.net.httpserver + Gson) that keeps its state in memory and
// computes every answer from that state and the request.
//
// The app derives three URL styles from the one config value server_url (IngoBuildConfigs):
//   S  JSON-RPC     server_url + MethodName        e.g. POST /SpykeMobileService2.svc/json/SignOut
//   W  Web API      server_url lower-cased minus "/spykemobileservice2.svc/json"   e.g. /customers/{id}/transactions
//   M  Mobile REST  W + "MobileServices.svc/"     e.g. /MobileServices.svc/Cards/CardArt/{hash}
// With server_url = http://localhost:8089/SpykeMobileService2.svc/json/ these are
// http://localhost:8089/SpykeMobileService2.svc/json/, http://localhost:8089/ and
// http://localhost:8089/MobileServices.svc/. Paths match without regard to case and doubled
// slashes collapse; W and M share one route table (the M prefix is simply dropped).
//
// The session travels in the "SessionId" header (JSON-RPC bodies may also carry "sessionId").
// Errors travel in the body: {"errorCode": n, "errorMessage": "..."}, with HTTP 200, except where
// the client reads the status: Process and legal-document Accept answer errors with 400, unknown
// legal documents and promotion codes answer 404.
//
// Expected partner credentials (Application/Initialize, AuthenticatePartner), first match wins:
//   start(port, id, token) arguments; system properties stubs.server.partnerId and
//   stubs.server.partnerToken; partner_connect_id / partner_connect_token read from the file named
//   by stubs.server.config (or main's second argument), a properties file in text or XML form,
//   by default src/main/res/raw/ingo_config.properties when it exists under the working
//   directory; else DEFAULT_PARTNER_ID / DEFAULT_PARTNER_TOKEN (the values that file has).
//
// Other system properties: stubs.server.outcome (see TransactionApi), stubs.server.disabledFeatures
// (comma-separated feature names), stubs.server.minAppVersion (older clientInfo.appVersion gets 50150),
// stubs.server.sessionTimeoutMinutes (default 30), stubs.server.surveyUrl, stubs.server.verbose.
// GET /SystemStatus (is_system_available_url) answers 200, or 503 while the server is down for
// maintenance (setDownForMaintenance; up at start).
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MobileApiServer {

	public static final int DEFAULT_PORT = 8089;
	/** Partner id the server expects when nothing else is configured (partner_connect_id). */
	public static final String DEFAULT_PARTNER_ID = "ingo-local-partner";
	/** Partner token the server expects when nothing else is configured (partner_connect_token). */
	public static final String DEFAULT_PARTNER_TOKEN = "local-token";

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	enum Auth { NONE, SESSION, CUSTOMER }

	interface Handler {
		Reply handle(Call call) throws Exception;
	}

	private static final class Route {
		final String method;
		final String[] pattern;
		final Auth auth;
		final boolean errorsAsStatus;
		final Handler handler;

		Route(String method, String pattern, Auth auth, boolean errorsAsStatus, Handler handler) {
			this.method = method;
			this.pattern = pattern.split("/");
			this.auth = auth;
			this.errorsAsStatus = errorsAsStatus;
			this.handler = handler;
		}
	}

	final Store store;
	private final HttpServer http;
	private final ExecutorService pool;
	private final List<Route> routes = new ArrayList<>();
	private final Map<String, Route> rpcMethods = new HashMap<>();
	private final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());
	private final boolean verbose = Boolean.getBoolean("stubs.server.verbose");
	private volatile String outcomeOverride;

	private MobileApiServer(int port, String partnerId, String partnerToken) throws IOException {
		System.setProperty("java.awt.headless", "true");
		store = new Store(partnerId, partnerToken);
		String timeout = System.getProperty("stubs.server.sessionTimeoutMinutes");
		if (timeout != null) {
			store.sessionTimeoutMillis = Long.parseLong(timeout) * 60 * 1000;
		}
		new CustomerApi(this, store).register();
		new TransactionApi(this, store).register();
		http = HttpServer.create(new InetSocketAddress(port), 0);
		pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "mobile-api-stub");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::exchange);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		if (args.length > 1) {
			System.setProperty("stubs.server.config", args[1]);
		}
		MobileApiServer server = start(port);
		System.out.println("Mobile API stand-in on " + server.serverUrl() + " (partner " + server.store.partner.partnerId + ")");
	}

	/** Starts a server on the port (0 picks a free one) with the configured partner credentials. */
	public static MobileApiServer start(int port) {
		String[] partner = configuredPartner();
		return start(port, partner[0], partner[1]);
	}

	public static MobileApiServer start(int port, String partnerId, String partnerToken) {
		try {
			return new MobileApiServer(port, partnerId, partnerToken);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot start the mobile API stand-in on port " + port, e);
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The value server_url should have for this instance. */
	public String serverUrl() {
		return "http://localhost:" + port() + "/SpykeMobileService2.svc/json/";
	}

	private static String[] configuredPartner() {
		String id = System.getProperty("stubs.server.partnerId");
		String token = System.getProperty("stubs.server.partnerToken");
		String config = System.getProperty("stubs.server.config", "src/main/res/raw/ingo_config.properties");
		if ((id == null || token == null) && config != null && Files.isRegularFile(Path.of(config))) {
			try {
				byte[] bytes = Files.readAllBytes(Path.of(config));
				Properties p = new Properties();
				if (new String(bytes, StandardCharsets.UTF_8).trim().startsWith("<")) {
					p.loadFromXML(new ByteArrayInputStream(bytes));
				} else {
					p.load(new ByteArrayInputStream(bytes));
				}
				id = id != null ? id : p.getProperty("partner_connect_id");
				token = token != null ? token : p.getProperty("partner_connect_token");
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + config, e);
			}
		}
		return new String[] {id != null ? id.trim() : DEFAULT_PARTNER_ID, token != null ? token.trim() : DEFAULT_PARTNER_TOKEN};
	}

	// ---- read accessors and switches for tests -------------------------------------------

	public String partnerId() {
		return store.partner.partnerId;
	}

	public String partnerToken() {
		return store.partner.token;
	}

	// The email accessors answer null when no customer has that email.

	public synchronized String customerIdByEmail(String email) {
		Store.Customer c = store.customerByEmail(email);
		return c == null ? null : c.id;
	}

	/** The customer as the Web API returns it (CustomerWebApi JSON: isEmailVerified, kycStatus, accounts...). */
	public synchronized String customerJson(String email) {
		Store.Customer c = store.customerByEmail(email);
		return c == null ? null : GSON.toJson(CustomerApi.customerWebApi(store, c));
	}

	/** KYC documents the customer uploaded, in order, one "documentType fileName byteCount" each. */
	public synchronized List<String> kycDocuments(String email) {
		Store.Customer c = store.customerByEmail(email);
		List<String> list = new ArrayList<>();
		for (String[] d : c == null ? List.<String[]>of() : c.kycDocuments) {
			list.add(String.join(" ", d));
		}
		return c == null ? null : list;
	}

	/** The email code currently issued to the customer (null once the email is verified). */
	public synchronized String emailCode(String email) {
		Store.Customer c = store.customerByEmail(email);
		return c == null ? null : c.emailCode;
	}

	/** The customer's accounts as JSON (list of Account, full card numbers masked). */
	public synchronized String accountsJson(String email) {
		Store.Customer c = store.customerByEmail(email);
		return c == null ? null : GSON.toJson(TransactionApi.accounts(store, c));
	}

	/** The customer's transactions as JSON (list of TransactionResponse), oldest first. */
	public synchronized String transactionsJson(String email) {
		Store.Customer c = store.customerByEmail(email);
		List<Object> list = new ArrayList<>();
		for (Store.Transaction t : c == null ? List.<Store.Transaction>of() : store.transactionsOf(c)) {
			list.add(TransactionApi.transaction(t));
		}
		return c == null ? null : GSON.toJson(list);
	}

	/** Current TransactionStatus code (4 new, 9 review pending, 3 completed, 8 declined, 12 void needed...), -1 if unknown. */
	public synchronized int transactionStatus(String transactionId) {
		Store.Transaction t = store.transactions.get(lower(transactionId));
		return t == null ? -1 : t.status;
	}

	/** Where and why the transaction was cancelled ({cancelLocation, cancelReason}, each null if not sent); null if unknown. */
	public synchronized String[] transactionCancellation(String transactionId) {
		Store.Transaction t = store.transactions.get(lower(transactionId));
		return t == null ? null : new String[] {t.cancelLocation, t.cancelReason};
	}

	/** Image bytes stored for the transaction: side 0 front, 1 back, 2 the latest franked (void) image. */
	public synchronized byte[] transactionImage(String transactionId, int side) {
		Store.Transaction t = store.transactions.get(lower(transactionId));
		if (t == null) {
			return null;
		}
		if (side == 2) {
			return t.frankedImages.isEmpty() ? null : t.frankedImages.get(t.frankedImages.size() - 1);
		}
		return t.images.get(side);
	}

	/** The customer's ratings (CustomerExperience) as "feeling/entityType", oldest first; null if no such customer. */
	public synchronized List<String> customerExperiences(String email) {
		Store.Customer c = store.customerByEmail(email);
		List<String> list = new ArrayList<>();
		for (int[] e : c == null ? List.<int[]>of() : c.experiences) {
			list.add(e[0] + "/" + e[1]);
		}
		return c == null ? null : list;
	}

	/** Temporary password sent by ResetPassword, or null. */
	public synchronized String lastSentTemporaryPassword(String email) {
		String found = null;
		for (String line : store.outbox) {
			if (line.startsWith(email.toLowerCase(Locale.ROOT) + " temporary-password ")) {
				found = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		return found;
	}

	/** Messages the server "sent" (email codes, temporary passwords), one line each: "email kind value". */
	public synchronized List<String> outbox() {
		return new ArrayList<>(store.outbox);
	}

	/**
	 * Adds a customer the way an earlier enrolment would have left one (Pat Doe, 100 Main St,
	 * Springfield IL 62701, born 1990-01-15, SSN 123456789): an unverified email gets a code; an
	 * incomplete registration (status 200) lacks date of birth and SSN; legal documents all
	 * accepted or none.
	 */
	public synchronized void addCustomer(String email, String password, boolean emailVerified, boolean registered,
			boolean legalDocumentsAccepted) {
		Store.Customer cu = new Store.Customer();
		cu.email = email;
		cu.setPassword(password);
		cu.firstName = "Pat";
		cu.lastName = "Doe";
		cu.addressLine1 = "100 Main St";
		cu.city = "Springfield";
		cu.state = "IL";
		cu.zip = "62701";
		cu.mobileNumber = "2175550100";
		cu.referralCode = "PATX" + Store.digits(4);
		if (registered) {
			cu.dateOfBirth = "1990-01-15";
			cu.ssn = "123456789";
			cu.registrationStatus = 100;
			cu.kycStatus = 100;
		}
		cu.emailVerified = emailVerified;
		if (!emailVerified) {
			cu.emailCode = Store.digits(6);
			store.outbox.add(email.toLowerCase(Locale.ROOT) + " email-code " + cu.emailCode);
		}
		if (legalDocumentsAccepted) {
			cu.acceptedLegalDocuments.addAll(store.legalDocuments.keySet());
		}
		store.customers.put(cu.id, cu);
	}

	/** Ids of the legal documents the customer has accepted. */
	public synchronized List<String> acceptedLegalDocuments(String email) {
		Store.Customer c = store.customerByEmail(email);
		return c == null ? null : new ArrayList<>(c.acceptedLegalDocuments);
	}

	/** Issues an SSO token that AuthenticateCustomerSSO accepts once for the customer. */
	public synchronized String issueSsoToken(String email) {
		Store.Customer c = store.customerByEmail(email);
		if (c == null) {
			return null;
		}
		String token = Store.newId();
		store.ssoTokens.put(token, c.id);
		return token;
	}

	/** "METHOD /path -> status errorCode" for every request, in order. */
	public List<String> requestLog() {
		synchronized (requestLog) {
			return new ArrayList<>(requestLog);
		}
	}

	/**
	 * Forces the outcome of transactions processed from now on: "approved", "declined", "void"
	 * (void image required, then approved) or "voidreset" (void image rejected once, then
	 * approved); null goes back to the amount rule / system property (see TransactionApi).
	 */
	public void setOutcome(String outcome) {
		outcomeOverride = outcome;
	}

	/** Sets an application property that sessions initialised from now on receive (e.g. IsMitekEnabled "true"). */
	public synchronized void setApplicationProperty(String name, String value) {
		store.partner.applicationProperties.put(name, value);
	}

	/** Puts the server down for maintenance (GET SystemStatus answers 503) or back up. */
	public synchronized void setDownForMaintenance(boolean down) {
		store.downForMaintenance = down;
	}

	String outcomeOverride() {
		return outcomeOverride;
	}

	// ---- routing ---------------------------------------------------------------------------

	void rest(String method, String pattern, Auth auth, Handler handler) {
		routes.add(new Route(method, pattern, auth, false, handler));
	}

	/** A route whose errors must carry a non-200 status, because the client reads only the status. */
	void restStatus(String method, String pattern, Auth auth, Handler handler) {
		routes.add(new Route(method, pattern, auth, true, handler));
	}

	void rpc(String name, Auth auth, Handler handler) {
		rpcMethods.put(name.toLowerCase(Locale.ROOT), new Route("POST", name, auth, false, handler));
	}

	private void exchange(HttpExchange ex) {
		Reply reply;
		String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
		java.net.URI uri = ex.getRequestURI();
		String path = uri.getRawPath() == null ? "" : uri.getRawPath();
		if (uri.getScheme() == null && uri.getRawAuthority() != null) {
			// "//Customers/..." (a base ending in '/' plus a path starting with '/') parses as an authority
			path = "//" + uri.getRawAuthority() + path;
		}
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			List<String> segments = new ArrayList<>();
			for (String s : path.split("/")) {
				if (!s.isEmpty()) {
					segments.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
				}
			}
			Call call = new Call(method, ex.getRequestHeaders(), query(uri.getRawQuery()), body);
			String host = ex.getRequestHeaders().getFirst("Host");
			call.baseUrl = "http://" + (host != null ? host : "localhost:" + port()) + "/";
			Route route = null;
			if (segments.size() >= 2 && segments.get(0).equalsIgnoreCase("spykemobileservice2.svc")
					&& segments.get(1).equalsIgnoreCase("json")) {
				route = segments.size() == 3 ? rpcMethods.get(segments.get(2).toLowerCase(Locale.ROOT)) : null;
				if (route != null && !method.equals("POST")) {
					route = null;
				}
			} else {
				if (!segments.isEmpty() && segments.get(0).equalsIgnoreCase("mobileservices.svc")) {
					segments = segments.subList(1, segments.size());
				}
				route = match(method, segments, call.vars);
			}
			if (route == null) {
				reply = Reply.error(APPLICATION_ERROR, "No such endpoint: " + method + " " + path).status(404);
			} else {
				synchronized (this) {
					reply = invoke(route, call);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			reply = Reply.error(APPLICATION_ERROR, "The server could not handle the request: " + t).status(500);
		}
		String line = method + " " + path + " -> " + reply.status + (reply.errorCode != 0 ? " errorCode " + reply.errorCode : "");
		requestLog.add(line);
		if (verbose) {
			System.out.println(line);
		}
		try (OutputStream out = ex.getResponseBody()) {
			ex.getResponseHeaders().set("Content-Type", reply.contentType);
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			out.write(reply.body);
		} catch (IOException e) {
			// the client went away
		}
	}

	private Route match(String method, List<String> segments, Map<String, String> vars) {
		for (Route r : routes) {
			if (!r.method.equals(method) || r.pattern.length != segments.size()) {
				continue;
			}
			Map<String, String> found = new HashMap<>();
			boolean ok = true;
			for (int i = 0; i < r.pattern.length && ok; i++) {
				String p = r.pattern[i];
				if (p.startsWith("{")) {
					found.put(p.substring(1, p.length() - 1), segments.get(i));
				} else {
					ok = p.equalsIgnoreCase(segments.get(i));
				}
			}
			if (ok) {
				vars.putAll(found);
				return r;
			}
		}
		return null;
	}

	private Reply invoke(Route route, Call call) throws Exception {
		String token = call.headers.getFirst("SessionId");
		if ((token == null || token.isBlank()) && route.pattern.length == 1) {
			token = call.str(call.json(), "sessionId");
		}
		Store.Session session = token == null ? null : store.sessions.get(token.trim());
		if (session != null && System.currentTimeMillis() - session.lastSeen > store.sessionTimeoutMillis) {
			store.sessions.remove(session.token);
			if (route.auth != Auth.NONE) {
				return finish(route, Reply.error(INVALID_SESSION, "Your session has expired. Please sign in again."));
			}
			session = null;
		}
		call.session = session;
		if (session != null) {
			session.lastSeen = System.currentTimeMillis();
		}
		if (route.auth != Auth.NONE && session == null) {
			return finish(route, Reply.error(INVALID_SESSION, "Your session is no longer valid. Please start again."));
		}
		if (route.auth == Auth.CUSTOMER) {
			call.customer = session.customerId == null ? null : store.customers.get(session.customerId);
			if (call.customer == null) {
				return finish(route, Reply.error(INVALID_SESSION, "Please sign in to continue."));
			}
			String cid = call.vars.containsKey("cid") ? call.vars.get("cid") : call.query("customerId");
			if (cid != null && !cid.equalsIgnoreCase(call.customer.id)) {
				return finish(route, Reply.error(INVALID_SESSION, "This session does not belong to that customer. Please sign in again."));
			}
		}
		Reply reply;
		try {
			reply = route.handler.handle(call);
		} catch (ApiError e) {
			reply = Reply.error(e.code, e.getMessage()).status(e.status);
		}
		return finish(route, reply);
	}

	private static Reply finish(Route route, Reply reply) {
		if (route.errorsAsStatus && reply.errorCode != 0 && reply.status == 200) {
			reply.status = 400;
		}
		return reply;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(key, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT),
						URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	static String lower(String s) {
		return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
	}

	// ---- request, reply, errors ------------------------------------------------------------

	static final class Call {
		final String method;
		final Headers headers;
		final Map<String, String> query;
		final byte[] body;
		final Map<String, String> vars = new HashMap<>();
		String baseUrl;
		Store.Session session;
		Store.Customer customer;
		private JsonObject json;

		Call(String method, Headers headers, Map<String, String> query, byte[] body) {
			this.method = method;
			this.headers = headers;
			this.query = query;
			this.body = body;
		}

		String var(String name) {
			return vars.get(name);
		}

		/** Query parameter, name matched without regard to case. */
		String query(String name) {
			return query.get(name.toLowerCase(Locale.ROOT));
		}

		/** The body as a JSON object; an empty object when the body is empty or not an object. */
		JsonObject json() {
			if (json == null) {
				json = new JsonObject();
				try {
					JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
					if (e.isJsonObject()) {
						json = e.getAsJsonObject();
					}
				} catch (RuntimeException ignored) {
					// not JSON
				}
			}
			return json;
		}

		String str(JsonObject o, String name) {
			JsonElement e = o == null ? null : o.get(name);
			return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString().trim();
		}

		/** A number field (0 when absent or not a number). */
		double dbl(JsonObject o, String name) {
			JsonElement e = o == null ? null : o.get(name);
			try {
				return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
			} catch (RuntimeException ex) {
				return 0;
			}
		}

		long num(JsonObject o, String name) {
			return Math.round(dbl(o, name));
		}

		JsonObject obj(JsonObject o, String name) {
			JsonElement e = o == null ? null : o.get(name);
			return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
		}

		JsonArray arr(JsonObject o, String name) {
			JsonElement e = o == null ? null : o.get(name);
			return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
		}

		/** The parts of a multipart/form-data body, by field name. */
		Map<String, byte[]> multipart() {
			Map<String, byte[]> parts = new LinkedHashMap<>();
			String type = headers.getFirst("Content-Type");
			int at = type == null ? -1 : type.toLowerCase(Locale.ROOT).indexOf("boundary=");
			if (at < 0) {
				return parts;
			}
			String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
			byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delimiter, 0);
			while (pos >= 0) {
				int start = pos + delimiter.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
					break;
				}
				while (start < body.length && (body[start] == '\r' || body[start] == '\n')) {
					start++;
				}
				int next = indexOf(body, delimiter, start);
				if (next < 0) {
					break;
				}
				int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
				int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (headerEnd >= 0 && headerEnd < end) {
					String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
					java.util.regex.Matcher name = java.util.regex.Pattern.compile("(?i)content-disposition:.*?[; ]name=\"?([^\";\r\n]+)")
							.matcher(partHeaders);
					if (name.find()) {
						parts.put(name.group(1), java.util.Arrays.copyOfRange(body, headerEnd + 4, end));
					}
				}
				pos = next;
			}
			return parts;
		}

		private static int indexOf(byte[] data, byte[] needle, int from) {
			outer:
			for (int i = Math.max(from, 0); i <= data.length - needle.length; i++) {
				for (int j = 0; j < needle.length; j++) {
					if (data[i + j] != needle[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}

	static final class Reply {
		int status = 200;
		String contentType = "application/json; charset=utf-8";
		byte[] body;
		int errorCode;

		/** A success body: errorCode 0 plus the given fields (key, value, key, value...). */
		static Reply ok(Object... keyValues) {
			return json(0, null, map(keyValues));
		}

		static Reply ok(Map<String, Object> fields) {
			return json(0, null, fields);
		}

		static Reply error(int code, String message) {
			return json(code, message, new LinkedHashMap<>());
		}

		private static Reply json(int code, String message, Map<String, Object> fields) {
			Map<String, Object> all = new LinkedHashMap<>();
			all.put("errorCode", code);
			all.put("errorMessage", message);
			all.putAll(fields);
			Reply r = new Reply();
			r.errorCode = code;
			r.body = GSON.toJson(all).getBytes(StandardCharsets.UTF_8);
			return r;
		}

		static Reply bytes(String contentType, byte[] bytes) {
			Reply r = new Reply();
			r.contentType = contentType;
			r.body = bytes;
			return r;
		}

		Reply status(int status) {
			this.status = status;
			return this;
		}
	}

	/** Builds an ordered JSON object from key, value, key, value... (null values are left out by Gson). */
	static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			m.put((String) keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	/** Thrown by handlers to answer with an error body (and optionally a status). */
	static final class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;
		final int status;

		ApiError(int code, String message) {
			this(code, message, 200);
		}

		ApiError(int code, String message, int status) {
			super(message);
			this.code = code;
			this.status = status;
		}
	}

	static final int INVALID_INFORMATION = 11102;
	static final int INVALID_SESSION = 11103;
	static final int CUSTOMER_REGISTRATION_FAILED = 11107;
	static final int KYC_HARD_FAIL = 11108;
	static final int FUNDING_DESTINATION_NOT_SUPPORTED = 45003;
	static final int APPLICATION_ERROR = 50000;
	static final int UPDATE_REQUIRED = 50150;
	static final int INVALID_TRANSACTION_STATE = 50400;
}
