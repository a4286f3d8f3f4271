// Local stand-in for the app's REST backend: its in-memory state (accounts, sessions, profiles,
// relations between members, inbox, chat room) and the reference data read from stubs/backend/data.
package stub.backend;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Everything the stand-in knows. Public fields and getters are there for tests that assert what
 * the server now holds; all access goes through one lock, the Store itself.
 */
public class Store {
	/** Property types whose values count for the match percentage and can be required equal. */
	static final String[] MATCH_TYPES = {"1", "2", "4", "6", "7", "8", "9", "10", "11", "14", "15", "18"};
	/** Property types a member may hold several values of; the others hold one value. */
	static final String[] MULTI_TYPES = {"9", "10", "11"};
	static final String ONLINE = "1";
	static final String OFFLINE = "2";
	static final String TYPE_CONNECTION_STATUS = "3";
	static final String TYPE_AVATAR = "13";
	static final String TYPE_REPORTING_REASON = "12";
	static final String TYPE_I_AM = "5";

	private static final SecureRandom RANDOM = new SecureRandom();

	public static class MasterValue {
		public final String id;
		public final String value;
		public final String typeId;
		public final String typeName;
		public final boolean isDefault;

		MasterValue(String id, String value, String typeId, String typeName, boolean isDefault) {
			this.id = id;
			this.value = value;
			this.typeId = typeId;
			this.typeName = typeName;
			this.isDefault = isDefault;
		}

		public boolean isOther() {
			return value.startsWith("Other (");
		}
	}

	public static class City {
		public final String name;
		public final double lat;
		public final double lng;

		City(String name, double lat, double lng) {
			this.name = name;
			this.lat = lat;
			this.lng = lng;
		}
	}

	public static class Country {
		public final String code;
		public final String name;
		public final List<City> cities = new ArrayList<>();

		Country(String code, String name) {
			this.code = code;
			this.name = name;
		}
	}

	/** One profile property: a master value id of a type, with the member's free text if any. */
	public static class Prop {
		public String typeId;
		public String id;
		public String value;
		public String other;
		public String level;
	}

	public static class User {
		public long id;
		public String userName;
		public String email;
		public String phone;
		/** SHA-256 hex of the plain password. */
		public String passwordHash;
		public boolean verified;
		public String verificationCode;
		/** The password the last forgot-password mail carried, until it is changed. */
		public String temporaryPassword;
		public boolean active = true;
		public String resetPasswordFlag = "N";
		public String regStatusName = "Not Verified";
		public String userChatId;
		/** Password of the chat account: the password as the sign-in screen encrypts it. */
		public String chatPassword;
		public String firstName;
		public String lastName;
		public String displayName;
		/** dd-MM-yyyy, as the app sends it. */
		public String dateOfBirth;
		public String aboutMe;
		public String avatarImageId;
		/** "lat,long". */
		public String location;
		public String locationFlag = "N";
		public String place;
		public String city;
		public String country;
		public String zipcode;
		public String connectionStatusId = OFFLINE;
		public String talroraNewsUpdate = "1";
		public String stupidCancerNews = "1";
		public String screenLockPin;
		public Date createDate = new Date();
		public Date lastSeenDate = new Date();
		public List<Prop> properties = new ArrayList<>();
		/** The FilterSettingsRequest fields the member chose. */
		public Map<String, String> filter = new LinkedHashMap<>();
		public String sessionKey;
		public String deviceToken;
		public String deviceTypeName;
		public String deviceModel;
		public String buildVersion;
		public String osVersion;
		public boolean activeInChatRoom;
		public boolean activeInApp;

		public List<Prop> props(String typeId) {
			List<Prop> list = new ArrayList<>();
			for (Prop p : properties) {
				if (typeId.equals(p.typeId)) {
					list.add(p);
				}
			}
			return list;
		}

		public boolean hasProp(String typeId, String valueId) {
			for (Prop p : properties) {
				if (typeId.equals(p.typeId) && valueId.equals(p.id)) {
					return true;
				}
			}
			return false;
		}
	}

	public static class Connection {
		public final String a;
		public final String b;
		public final Date created = new Date();
		public boolean messageStarted;

		Connection(String a, String b) {
			this.a = a;
			this.b = b;
		}
	}

	public static class Report {
		public final String from;
		public final String to;
		public final int reasonId;
		public final String comments;
		public final Date date = new Date();

		Report(String from, String to, int reasonId, String comments) {
			this.from = from;
			this.to = to;
			this.reasonId = reasonId;
			this.comments = comments;
		}
	}

	public static class Feedback {
		public final String from;
		public final String text;
		public final Date date = new Date();

		Feedback(String from, String text) {
			this.from = from;
			this.text = text;
		}
	}

	public static class InboxMessage {
		public final String id;
		public final String to;
		public final String subject;
		public final String text;
		public final Date date = new Date();
		public boolean read;

		InboxMessage(String id, String to, String subject, String text) {
			this.id = id;
			this.to = to;
			this.subject = subject;
			this.text = text;
		}
	}

	public static class NewsItem {
		public final String title;
		public final String description;
		public final Date date;
		public final int image;

		NewsItem(String title, String description, Date date, int image) {
			this.title = title;
			this.description = description;
			this.date = date;
			this.image = image;
		}
	}

	// Reference data.
	public final String masterDataVersion;
	public final String avatarImageUrl;
	/** Type name by type id, in the file's order. */
	public final Map<String, String> typeNames = new LinkedHashMap<>();
	/** Master values by type id. */
	public final Map<String, List<MasterValue>> master = new LinkedHashMap<>();
	public final List<Country> countries = new ArrayList<>();
	public final String newsTitle;
	public final List<NewsItem> news = new ArrayList<>();
	final File dataDir;

	// State. Member keys are lower-case user names.
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, User> sessions = new HashMap<>();
	/** Connections by pair(a, b). */
	public final Map<String, Connection> connections = new LinkedHashMap<>();
	/** Pending connection requests by edge(from, to), with the date sent. */
	public final Map<String, Date> requests = new LinkedHashMap<>();
	public final Set<String> hearts = new LinkedHashSet<>();
	public final Set<String> bookmarks = new LinkedHashSet<>();
	public final Set<String> blocks = new LinkedHashSet<>();
	public final List<Report> reports = new ArrayList<>();
	public final List<Feedback> feedback = new ArrayList<>();
	public final List<InboxMessage> inbox = new ArrayList<>();
	public boolean chatRoomDeleted;
	private long nextUserId = 1001;
	private long nextMessageId = 1;

	Store(File dataDir) throws IOException {
		this.dataDir = dataDir;
		ObjectMapper mapper = new ObjectMapper();

		JsonNode md = mapper.readTree(new File(dataDir, "master-data.json"));
		masterDataVersion = md.get("masterDataVersion").getTextValue();
		avatarImageUrl = md.get("avatarImageUrl").getTextValue();
		Set<String> ids = new LinkedHashSet<>();
		for (JsonNode type : md.get("types")) {
			String name = type.get("name").getTextValue();
			String typeId = type.get("typeId").getTextValue();
			String defaultValue = type.path("defaultValue").getTextValue();
			int id = type.get("firstId").getIntValue();
			List<MasterValue> values = new ArrayList<>();
			for (JsonNode v : type.get("values")) {
				String value = v.getTextValue();
				if (!ids.add(String.valueOf(id))) {
					throw new IOException("master-data.json: id " + id + " used twice");
				}
				values.add(new MasterValue(String.valueOf(id++), value, typeId, name, value.equals(defaultValue)));
			}
			typeNames.put(typeId, name);
			master.put(typeId, values);
		}

		JsonNode cs = mapper.readTree(new File(dataDir, "countries.json"));
		for (JsonNode c : cs.get("countries")) {
			Country country = new Country(c.get("countryCode").getTextValue(), c.get("countryName").getTextValue());
			for (JsonNode city : c.get("cities")) {
				country.cities.add(new City(city.get("cityName").getTextValue(), city.get("lat").getDoubleValue(),
						city.get("lng").getDoubleValue()));
			}
			countries.add(country);
		}

		JsonNode feed = mapper.readTree(new File(dataDir, "news.json"));
		newsTitle = feed.get("title").getTextValue();
		long now = System.currentTimeMillis();
		for (JsonNode item : feed.get("items")) {
			news.add(new NewsItem(item.get("title").getTextValue(), item.get("description").getTextValue(),
					new Date(now - item.get("hoursAgo").getLongValue() * 3600000L), item.get("image").getIntValue()));
		}
	}

	static String key(String userName) {
		return userName == null ? null : userName.trim().toLowerCase(Locale.ROOT);
	}

	/** Key of an unordered pair of members. */
	static String pair(String a, String b) {
		String ka = key(a);
		String kb = key(b);
		return ka.compareTo(kb) < 0 ? ka + "\n" + kb : kb + "\n" + ka;
	}

	/** Key of a directed relation from one member to another. */
	static String edge(String from, String to) {
		return key(from) + "\n" + key(to);
	}

	static String format(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}

	static String digits(int count) {
		return random("0123456789", count);
	}

	static String random(String alphabet, int count) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < count; i++) {
			text.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
		}
		return text.toString();
	}

	// Members.

	public User user(String userName) {
		return userName == null ? null : users.get(key(userName));
	}

	public User userByChatId(String userChatId) {
		for (User u : users.values()) {
			if (u.userChatId.equals(userChatId)) {
				return u;
			}
		}
		return null;
	}

	public User userById(long id) {
		for (User u : users.values()) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	public List<User> users() {
		return new ArrayList<>(users.values());
	}

	User addUser(String userName, String email, String phone, String plainPassword) {
		User u = new User();
		u.id = nextUserId++;
		u.userName = userName.trim();
		u.email = email == null || email.trim().isEmpty() ? u.userName : email.trim();
		u.phone = phone;
		u.userChatId = "user" + u.id;
		MasterValue avatar = defaultAvatar();
		u.avatarImageId = avatar == null ? null : avatar.id;
		u.filter.put("patients", "24");
		u.filter.put("caregivers", "25");
		u.filter.put("filterByAge", "n");
		u.filter.put("filterByLocation", "n");
		setPassword(u, plainPassword);
		users.put(key(u.userName), u);
		return u;
	}

	void setPassword(User u, String plainPassword) {
		u.passwordHash = Aes.sha256Hex(plainPassword);
		u.chatPassword = Aes.encryptField(Aes.SIGN_IN_KEY, plainPassword);
	}

	boolean passwordMatches(User u, String plainPassword) {
		return u.passwordHash.equals(Aes.sha256Hex(plainPassword));
	}

	/** A new sign-in replaces the member's previous session, whose key then counts as expired. */
	String newSession(User u) {
		endSession(u);
		u.sessionKey = UUID.randomUUID().toString().replace("-", "");
		sessions.put(u.sessionKey, u);
		return u.sessionKey;
	}

	void endSession(User u) {
		if (u.sessionKey != null) {
			sessions.remove(u.sessionKey);
			u.sessionKey = null;
		}
	}

	User session(String sessionKey) {
		return sessionKey == null ? null : sessions.get(sessionKey);
	}

	// Relations.

	public boolean connected(String a, String b) {
		return connections.containsKey(pair(a, b));
	}

	public Connection connection(String a, String b) {
		return connections.get(pair(a, b));
	}

	public boolean requested(String from, String to) {
		return requests.containsKey(edge(from, to));
	}

	public boolean hearted(String from, String to) {
		return hearts.contains(edge(from, to));
	}

	public boolean bookmarked(String from, String to) {
		return bookmarks.contains(edge(from, to));
	}

	public boolean blocked(String from, String to) {
		return blocks.contains(edge(from, to));
	}

	public boolean blockedEither(String a, String b) {
		return blocked(a, b) || blocked(b, a);
	}

	public boolean reported(String from, String to) {
		for (Report r : reports) {
			if (key(r.from).equals(key(from)) && key(r.to).equals(key(to))) {
				return true;
			}
		}
		return false;
	}

	/** How many members have hearted this one ("Recommended by N users"). */
	public int heartCount(User u) {
		String suffix = "\n" + key(u.userName);
		int count = 0;
		for (String e : hearts) {
			if (e.endsWith(suffix)) {
				count++;
			}
		}
		return count;
	}

	/** The members who bookmarked this one, comma separated, as the search documents carry them. */
	String bookmarkedBy(User u) {
		StringBuilder list = new StringBuilder();
		String suffix = "\n" + key(u.userName);
		for (String e : bookmarks) {
			if (e.endsWith(suffix)) {
				User from = user(e.substring(0, e.indexOf('\n')));
				if (from != null) {
					list.append(list.length() == 0 ? "" : ",").append(from.userName);
				}
			}
		}
		return list.length() == 0 ? null : list.toString();
	}

	/** Other ends of the member's connections, newest connection first. */
	List<Connection> connectionsOf(User u) {
		List<Connection> list = new ArrayList<>();
		String k = key(u.userName);
		for (Connection c : connections.values()) {
			if (c.a.equals(k) || c.b.equals(k)) {
				list.add(0, c);
			}
		}
		return list;
	}

	static String otherEnd(Connection c, User u) {
		return c.a.equals(key(u.userName)) ? c.b : c.a;
	}

	void connect(String a, String b) {
		requests.remove(edge(a, b));
		requests.remove(edge(b, a));
		if (!connected(a, b)) {
			String ka = key(a);
			String kb = key(b);
			connections.put(pair(a, b), new Connection(ka, kb));
		}
	}

	void disconnect(String a, String b) {
		connections.remove(pair(a, b));
		hearts.remove(edge(a, b));
		hearts.remove(edge(b, a));
	}

	int unreadMessages(User u) {
		int count = 0;
		for (InboxMessage m : inbox) {
			if (m.to.equals(key(u.userName)) && !m.read) {
				count++;
			}
		}
		return count;
	}

	InboxMessage addInboxMessage(User to, String subject, String text) {
		InboxMessage m = new InboxMessage(String.valueOf(nextMessageId++), key(to.userName), subject, text);
		inbox.add(m);
		return m;
	}

	/** Forgets every member and relation; the reference data stays. */
	void clear() {
		users.clear();
		sessions.clear();
		connections.clear();
		requests.clear();
		hearts.clear();
		bookmarks.clear();
		blocks.clear();
		reports.clear();
		feedback.clear();
		inbox.clear();
		chatRoomDeleted = false;
	}

	// Reference data look-ups.

	public MasterValue masterValue(String typeId, String id) {
		List<MasterValue> values = master.get(typeId);
		if (values != null && id != null) {
			for (MasterValue v : values) {
				if (v.id.equals(id)) {
					return v;
				}
			}
		}
		return null;
	}

	public MasterValue masterValueNamed(String typeName, String value) {
		for (List<MasterValue> values : master.values()) {
			for (MasterValue v : values) {
				if (v.typeName.equals(typeName) && v.value.equals(value)) {
					return v;
				}
			}
		}
		return null;
	}

	MasterValue defaultAvatar() {
		List<MasterValue> avatars = master.get(TYPE_AVATAR);
		if (avatars != null) {
			for (MasterValue v : avatars) {
				if (v.isDefault) {
					return v;
				}
			}
		}
		return null;
	}

	Country country(String codeOrName) {
		for (Country c : countries) {
			if (c.code.equalsIgnoreCase(codeOrName) || c.name.equalsIgnoreCase(codeOrName)) {
				return c;
			}
		}
		return null;
	}

	/** The member's coordinates: the profile's "lat,long", otherwise those of its city. */
	double[] coordinates(User u) {
		if (u.location != null) {
			String[] parts = u.location.split(",");
			if (parts.length == 2) {
				try {
					return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
				} catch (NumberFormatException e) {
					// fall back to the city
				}
			}
		}
		Country country = u.country == null ? null : country(u.country);
		if (country != null && u.city != null) {
			for (City city : country.cities) {
				if (city.name.equalsIgnoreCase(u.city.trim())) {
					return new double[] {city.lat, city.lng};
				}
			}
		}
		return null;
	}

	/** How many of the member's properties count for the match percentage. */
	int propertyIdCount(User u) {
		int count = 0;
		for (Prop p : u.properties) {
			if (contains(MATCH_TYPES, p.typeId)) {
				count++;
			}
		}
		return count;
	}

	static boolean contains(String[] list, String value) {
		for (String s : list) {
			if (s.equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** Removes the values of a single-value type, or one value of a multi-value type. */
	static void removeProps(User u, String typeId, String valueId) {
		for (Iterator<Prop> it = u.properties.iterator(); it.hasNext();) {
			Prop p = it.next();
			if (p.typeId.equals(typeId) && (valueId == null || p.id.equals(valueId))) {
				it.remove();
			}
		}
	}
}
