// Local stand-in for the app's REST backend: the server (HTTPS on 443, HTTP on 80, both on
// 127.0.0.1, answering by path whatever the host), its start/stop API for tests and its main.
package stub.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.BiConsumer;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import stub.backend.Store.MasterValue;
import stub.backend.Store.User;

/**
 * Start it once per JVM with {@link #start()} (later calls do nothing). Settings, all optional:
 * stub.env.dir (folder holding server.jks, default target/stub-env), stub.backend.data (default
 * stubs/backend/data), stub.backend.host (127.0.0.1), stub.backend.httpsPort (443),
 * stub.backend.httpPort (80), stub.chat.register (a command run whenever a chat account's password
 * is set, with {user} and {password} in it, e.g. a prosodyctl register command).
 * <p>
 * There is one server per JVM: when this class is loaded by another class loader than the system
 * one (Robolectric's sandbox does that), every public method here runs on the system class
 * loader's copy. That is why the methods take and return only java.* types, or a copy of the
 * member ({@link #user}).
 */
public final class Backend {
	private static final String KEYSTORE_PASSWORD = "changeit";
	private static final int[] COLORS = {0x4db6ac, 0xf06292, 0x7986cb, 0xffb74d, 0x81c784, 0x64b5f6, 0xba68c8,
			0xe57373, 0xa1887f, 0x90a4ae, 0xdce775, 0x4dd0e1};
	/** The copy of this class that owns the server, or null when this one does. */
	private static final Class<?> OWNER = owner();

	private static Store store;
	private static Api api;
	private static HttpsServer https;
	private static HttpServer http;
	private static ExecutorService workers;
	/**
	 * Called with (userChatId, password) whenever a chat account is created or its password set;
	 * by default it runs the stub.chat.register command if one is given.
	 */
	private static volatile BiConsumer<String, String> chatAccountHook = new BiConsumer<String, String>() {
		@Override
		public void accept(String user, String password) {
			runRegisterCommand(user, password);
		}
	};

	private Backend() {
	}

	/** Starts both listeners; does nothing when they already run. */
	public static synchronized void start() {
		if (OWNER != null) {
			remote("start");
			return;
		}
		if (https != null) {
			return;
		}
		final Store s = store();
		String host = System.getProperty("stub.backend.host", "127.0.0.1");
		int httpsPort = Integer.getInteger("stub.backend.httpsPort", 443);
		int httpPort = Integer.getInteger("stub.backend.httpPort", 80);
		File keystore = new File(projectFile("stub.env.dir", "target/stub-env"), "server.jks");
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange, s);
			}
		};
		workers = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-backend");
				t.setDaemon(true);
				return t;
			}
		});
		try {
			InetAddress address = InetAddress.getByName(host);
			HttpsServer secure = HttpsServer.create(new InetSocketAddress(address, httpsPort), 50);
			secure.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
			secure.createContext("/", handler);
			secure.setExecutor(workers);
			HttpServer plain;
			try {
				plain = HttpServer.create(new InetSocketAddress(address, httpPort), 50);
			} catch (IOException e) {
				secure.stop(0);
				throw e;
			}
			plain.createContext("/", handler);
			plain.setExecutor(workers);
			secure.start();
			plain.start();
			https = secure;
			http = plain;
		} catch (Exception e) {
			workers.shutdownNow();
			workers = null;
			throw new IllegalStateException("The backend stand-in could not listen on " + host + ":" + httpsPort
					+ " and :" + httpPort + " with the key in " + keystore + " (run scripts/stubs-env.sh first)", e);
		}
		Api.log("listening on https://" + host + ":" + httpsPort + " and http://" + host + ":" + httpPort);
	}

	public static synchronized void stop() {
		if (OWNER != null) {
			remote("stop");
			return;
		}
		if (https != null) {
			https.stop(0);
			http.stop(0);
			workers.shutdownNow();
			https = null;
			http = null;
			workers = null;
			Api.log("stopped");
		}
	}

	public static synchronized boolean isRunning() {
		return OWNER != null ? (Boolean) remote("isRunning") : https != null;
	}

	/** Forgets every member, session and relation; master data and countries stay. */
	public static void reset() {
		if (OWNER != null) {
			remote("reset");
			return;
		}
		Store s = store();
		synchronized (s) {
			s.clear();
		}
	}

	/** The code the last verification mail to this account carried, or null once verified. */
	public static String verificationCode(String userName) {
		if (OWNER != null) {
			return (String) remote("verificationCode", userName);
		}
		User u = user(userName);
		return u == null ? null : u.verificationCode;
	}

	/** The password the last forgot-password mail carried, until the member changes it. */
	public static String temporaryPassword(String userName) {
		if (OWNER != null) {
			return (String) remote("temporaryPassword", userName);
		}
		User u = user(userName);
		return u == null ? null : u.temporaryPassword;
	}

	/** A copy of the stored member as it is now (profile, properties, filter, flags), or null. */
	public static User user(String userName) {
		String json = OWNER != null ? (String) remote("userJson", userName) : userJson(userName);
		try {
			return json == null ? null : new ObjectMapper().readValue(json, User.class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The stored member as JSON, or null; {@link #user} reads it back. */
	public static String userJson(String userName) {
		if (OWNER != null) {
			return (String) remote("userJson", userName);
		}
		Store s = store();
		synchronized (s) {
			User u = s.user(userName);
			try {
				return u == null ? null : new ObjectMapper().writeValueAsString(u);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * What holds between two members: "connected", "requested" (a pending request from a to b),
	 * "hearted", "bookmarked", "blocked" or "reported" (each from a to b).
	 */
	public static boolean holds(String relation, String a, String b) {
		if (OWNER != null) {
			return (Boolean) remote("holds", relation, a, b);
		}
		Store s = store();
		synchronized (s) {
			switch (relation) {
			case "connected": return s.connected(a, b);
			case "requested": return s.requested(a, b);
			case "hearted": return s.hearted(a, b);
			case "bookmarked": return s.bookmarked(a, b);
			case "blocked": return s.blocked(a, b);
			case "reported": return s.reported(a, b);
			default: throw new IllegalArgumentException("No relation " + relation);
			}
		}
	}

	/** The feedback texts a member sent, oldest first. */
	public static List<String> feedback(String userName) {
		if (OWNER != null) {
			return castList(remote("feedback", userName));
		}
		Store s = store();
		List<String> texts = new ArrayList<>();
		synchronized (s) {
			for (Store.Feedback f : s.feedback) {
				if (Store.key(f.from).equals(Store.key(userName))) {
					texts.add(f.text);
				}
			}
		}
		return texts;
	}

	/** Whether an inbox message is read; null once it is deleted. */
	public static Boolean inboxMessageRead(String messageId) {
		if (OWNER != null) {
			return (Boolean) remote("inboxMessageRead", messageId);
		}
		Store s = store();
		synchronized (s) {
			for (Store.InboxMessage m : s.inbox) {
				if (m.id.equals(messageId)) {
					return m.read;
				}
			}
		}
		return null;
	}

	/**
	 * Adds the complete, verified members of stubs/backend/data/seed-users.json (profiles with
	 * properties, city, "Reg Completed") that are not there yet, and returns all their user names.
	 * Their passwords are in that file.
	 */
	public static List<String> seedUsers() {
		if (OWNER != null) {
			return castList(remote("seedUsers"));
		}
		Store s = store();
		List<String> names = new ArrayList<>();
		JsonNode file;
		try {
			file = new ObjectMapper().readTree(new File(s.dataDir, "seed-users.json"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		synchronized (s) {
			for (JsonNode seed : file.get("users")) {
				String userName = seed.get("userName").getTextValue();
				names.add(userName);
				if (s.user(userName) != null) {
					continue;
				}
				User u = s.addUser(userName, userName, Api.text(seed, "phone"), Api.text(seed, "password"));
				u.verified = true;
				u.regStatusName = Api.REG_COMPLETED;
				u.firstName = Api.text(seed, "firstName");
				u.lastName = Api.text(seed, "lastName");
				u.displayName = Api.text(seed, "displayName");
				u.dateOfBirth = Api.text(seed, "dateOfBirth");
				u.aboutMe = Api.text(seed, "aboutMe");
				MasterValue avatar = s.masterValueNamed("Avatar Image", Api.text(seed, "avatar"));
				if (avatar != null) {
					u.avatarImageId = avatar.id;
				}
				u.country = Api.text(seed, "country");
				u.city = Api.text(seed, "city");
				u.zipcode = Api.text(seed, "zipcode");
				double[] where = s.coordinates(u);
				if (where != null) {
					u.location = where[0] + "," + where[1];
					u.locationFlag = "Y";
				}
				for (Iterator<Map.Entry<String, JsonNode>> it = seed.get("properties").getFields(); it.hasNext();) {
					Map.Entry<String, JsonNode> type = it.next();
					List<JsonNode> values = new ArrayList<>();
					if (type.getValue().isArray()) {
						for (JsonNode v : type.getValue()) {
							values.add(v);
						}
					} else {
						values.add(type.getValue());
					}
					for (JsonNode v : values) {
						MasterValue mv = s.masterValueNamed(type.getKey(), v.getTextValue());
						if (mv == null) {
							throw new IllegalStateException("seed-users.json: no " + type.getKey() + " " + v);
						}
						Store.Prop p = new Store.Prop();
						p.typeId = mv.typeId;
						p.id = mv.id;
						p.value = mv.value;
						p.level = "6".equals(mv.typeId) ? "Primary" : null;
						u.properties.add(p);
					}
				}
				chatAccountChanged(u);
			}
		}
		return names;
	}

	/** Makes two existing members connections, as if one had accepted the other's request. */
	public static void seedConnection(String a, String b) {
		if (OWNER != null) {
			remote("seedConnection", a, b);
			return;
		}
		Store s = store();
		synchronized (s) {
			require(s, a);
			require(s, b);
			s.connect(a, b);
		}
	}

	/** Leaves a pending connection request from one existing member to another. */
	public static void seedRequest(String from, String to) {
		if (OWNER != null) {
			remote("seedRequest", from, to);
			return;
		}
		Store s = store();
		synchronized (s) {
			require(s, from);
			require(s, to);
			s.requests.put(Store.edge(from, to), new Date());
		}
	}

	/** Puts a message from the service in a member's inbox; returns its messageId. */
	public static String sendInboxMessage(String userName, String subject, String text) {
		if (OWNER != null) {
			return (String) remote("sendInboxMessage", userName, subject, text);
		}
		Store s = store();
		synchronized (s) {
			return s.addInboxMessage(require(s, userName), subject, text).id;
		}
	}

	public static void setChatRoomDeleted(boolean deleted) {
		if (OWNER != null) {
			remote("setChatRoomDeleted", deleted);
			return;
		}
		Store s = store();
		synchronized (s) {
			s.chatRoomDeleted = deleted;
		}
	}

	/** Replaces what runs when a chat account is created or its password set; null for nothing. */
	public static void setChatAccountHook(BiConsumer<String, String> hook) {
		if (OWNER != null) {
			remote("setChatAccountHook", hook);
			return;
		}
		chatAccountHook = hook;
	}

	/** Starts the stand-in and keeps it running; "--seed" adds the seed members first. */
	public static void main(String[] args) throws InterruptedException {
		start();
		for (String arg : args) {
			if (arg.equals("--seed")) {
				Api.log("seeded " + seedUsers());
			}
		}
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				Backend.stop();
			}
		});
		new CountDownLatch(1).await();
	}

	/** The server's state in this class loader, loaded with the reference data on first use. */
	static synchronized Store store() {
		if (store == null) {
			try {
				store = new Store(projectFile("stub.backend.data", "stubs/backend/data"));
			} catch (IOException e) {
				throw new IllegalStateException("The backend stand-in could not read its data files", e);
			}
			api = new Api(store);
		}
		return store;
	}

	private static Class<?> owner() {
		try {
			Class<?> system = Class.forName(Backend.class.getName(), false, ClassLoader.getSystemClassLoader());
			return system == Backend.class ? null : system;
		} catch (ClassNotFoundException | LinkageError | SecurityException e) {
			return null;
		}
	}

	/** Runs the public static method of that name on the owning copy. */
	private static Object remote(String name, Object... args) {
		for (Method m : OWNER.getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				try {
					return m.invoke(null, args);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalStateException("No method " + name);
	}

	@SuppressWarnings("unchecked")
	private static List<String> castList(Object list) {
		return (List<String>) list;
	}

	// Outgoing "mail" and chat accounts.

	/** The stand-in sends no mail: it prints what the mail would say. */
	static void mail(String to, String subject, String text) {
		Api.log("mail to " + to + ": " + subject + ": " + text);
	}

	static void chatAccountChanged(User u) {
		BiConsumer<String, String> hook = chatAccountHook;
		if (hook != null) {
			hook.accept(u.userChatId, u.chatPassword);
		}
	}

	private static void runRegisterCommand(String user, String password) {
		String template = System.getProperty("stub.chat.register");
		if (template == null || template.trim().isEmpty()) {
			return;
		}
		List<String> command = new ArrayList<>();
		for (String part : template.trim().split("\\s+")) {
			command.add(part.replace("{user}", user).replace("{password}", password));
		}
		try {
			Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
			String output = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8).trim();
			Api.log("chat account " + user + ": exit " + p.waitFor() + (output.isEmpty() ? "" : " " + output));
		} catch (IOException | InterruptedException e) {
			Api.log("chat account " + user + ": " + e);
		}
	}

	// HTTP.

	private static void serve(HttpExchange ex, Store s) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			String base = (ex instanceof HttpsExchange ? "https://" : "http://")
					+ (ex.getRequestHeaders().getFirst("Host") == null ? "localhost" : ex.getRequestHeaders().getFirst("Host"));
			if (path.startsWith(Api.SERVICE + "/")) {
				String answer = api.post(path.substring(Api.SERVICE.length()), body);
				if (answer != null) {
					send(ex, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
					return;
				}
			} else if (path.equals(Api.SEARCH)) {
				String answer = api.search(ex.getRequestURI().getRawQuery());
				send(ex, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
				return;
			} else if (path.startsWith(s.avatarImageUrl)) {
				List<MasterValue> avatars = s.master.get(Store.TYPE_AVATAR);
				for (int i = 0; i < avatars.size(); i++) {
					if (path.equals(s.avatarImageUrl + avatars.get(i).value)) {
						send(ex, 200, "image/png", png(96, COLORS[i % COLORS.length]));
						return;
					}
				}
			} else if (path.equals("/rss")) {
				send(ex, 200, "application/rss+xml; charset=UTF-8", Feed.rss(s, base).getBytes(StandardCharsets.UTF_8));
				return;
			} else if (path.matches("/rss/images/\\d+\\.png")) {
				send(ex, 200, "image/png", feedImage(Integer.parseInt(path.replaceAll("\\D", ""))));
				return;
			} else if (path.matches("/news/\\d+")) {
				String page = Feed.page(s, Integer.parseInt(path.substring("/news/".length())));
				if (page != null) {
					send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
			Api.log(ex.getRequestMethod() + " " + path + " -> 404");
			send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=UTF-8", "Server error".getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
				// the client went away
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static SSLContext sslContext(File keystore) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/** Picture n of the news feed. */
	static byte[] feedImage(int n) {
		try {
			return png(160, COLORS[n % COLORS.length]);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A square PNG in one colour with a lighter disc, for avatars and feed pictures. */
	static byte[] png(int size, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < size; y++) {
				z.write(0);
				for (int x = 0; x < size; x++) {
					int dx = x - size / 2;
					int dy = y - size / 2;
					boolean disc = dx * dx + dy * dy < size * size / 9;
					int c = disc ? (rgb | 0x404040) : rgb;
					z.write(c >> 16 & 0xff);
					z.write(c >> 8 & 0xff);
					z.write(c & 0xff);
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, size);
		writeInt(header, size);
		header.write(new byte[] {8, 2, 0, 0, 0});
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", raw.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		out.write(name);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16 & 0xff);
		out.write(v >>> 8 & 0xff);
		out.write(v & 0xff);
	}

	private static User require(Store s, String userName) {
		User u = s.user(userName);
		if (u == null) {
			throw new IllegalArgumentException("No member " + userName);
		}
		return u;
	}

	/**
	 * A file of the project: the system property if set, else the path relative to the working
	 * directory, else relative to a folder above this class's location (target/test-classes).
	 */
	static File projectFile(String property, String relative) {
		String set = System.getProperty(property);
		if (set != null) {
			return new File(set);
		}
		File here = new File(relative);
		if (here.exists()) {
			return here.getAbsoluteFile();
		}
		try {
			File dir = new File(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (; dir != null; dir = dir.getParentFile()) {
				if (new File(dir, relative).exists()) {
					return new File(dir, relative);
				}
			}
		} catch (Exception e) {
			// use the working directory
		}
		return here.getAbsoluteFile();
	}
}
