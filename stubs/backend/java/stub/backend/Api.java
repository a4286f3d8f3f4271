// Local stand-in for the app's REST backend: the answer to each request the app makes, worked
// out from the Store (request and response shapes follow the app's vo classes and parsers).
package stub.backend;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

import stub.backend.Store.Connection;
import stub.backend.Store.InboxMessage;
import stub.backend.Store.MasterValue;
import stub.backend.Store.Prop;
import stub.backend.Store.User;

/**
 * Errors are answered with HTTP 200 and {"responseCode":N,"message":...}, N being one of the codes
 * the app's ErrorHandler knows; the app shows its own text for the code.
 */
final class Api {
	static final String SERVICE = "/talrora-web/service";
	static final String SEARCH = "/talrora-search/users/select";

	// The codes this stand-in answers with, and what each means here.
	static final int INVALID_REQUEST = 9;          // a field is missing or not valid
	static final int SESSION_EXPIRED = 13;         // unknown or replaced sessionKey
	static final int WRONG_CURRENT_PASSWORD = 14;  // change password: current password is wrong
	static final int REQUEST_ALREADY_SENT = 15;    // a connection request to this member is pending
	static final int USER_BLOCKED = 18;            // one of the two members blocked the other
	static final int WRONG_PASSWORD = 101;         // sign in: wrong password
	static final int NO_SUCH_ACCOUNT = 102;        // no account with this user name
	static final int NOT_VERIFIED = 103;           // sign in before the account is verified
	static final int ACCOUNT_EXISTS = 107;         // sign up with a user name already taken
	static final int WRONG_CODE = 108;             // wrong verification code
	static final int ALREADY_VERIFIED = 110;       // verify or resend on a verified account
	static final int SERVER_ERROR = 303;           // the server failed
	static final int ALREADY_CONNECTED = 305;      // connection request to a connection
	static final int BAD_REQUEST = 400;            // the body is not JSON
	static final int USER_NOT_FOUND = 404;         // the member named in the request does not exist
	static final int NO_PENDING_REQUESTS = 410;    // no pending requests, received or sent
	static final int NO_PASSCODE = 412;            // forgot passcode, but none was set
	static final int NO_SUCH_REQUEST = 413;        // accept/decline/delete a request that is not pending
	static final int NOT_CONNECTED = 416;          // the action needs a connection

	static final String REG_COMPLETED = "Reg Completed";
	static final String DATE_T = "yyyy-MM-dd'T'HH:mm:ss";
	static final String DATE_SPACE = "yyyy-MM-dd HH:mm:ss";
	static final String DATE_T_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS";

	static final String[] FILTER_KEYS = {"myCancerType", "myCancerStage", "myTreatmentType", "myTreatmentStage",
			"mySideEffects", "myConcerns", "myMood", "caregivers", "patients", "distance", "filterByLocation",
			"filterByAge", "lowerAgeLimit", "upperAgeLimit", "myRace", "myRelationshipStatus", "mySexualOrientation",
			"myGender", "myParentalStatus"};
	/** The filter switches that require a property to be equal, with the property type each names. */
	static final String[][] SAME_KEYS = {{"myGender", "1"}, {"myRelationshipStatus", "2"}, {"mySexualOrientation", "4"},
			{"myCancerType", "6"}, {"myCancerStage", "7"}, {"myTreatmentStage", "8"}, {"myTreatmentType", "9"},
			{"mySideEffects", "10"}, {"myConcerns", "11"}, {"myRace", "14"}, {"myParentalStatus", "15"},
			{"myMood", "18"}};

	static class ApiError extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final Store store;
	private final ObjectMapper mapper = new ObjectMapper();
	private final JsonNodeFactory nodes = JsonNodeFactory.instance;

	Api(Store store) {
		this.store = store;
	}

	/** The answer to a POST on SERVICE + path, or null when there is no such service. */
	String post(String path, byte[] body) {
		JsonNode answer;
		try {
			ObjectNode req = parse(body);
			synchronized (store) {
				answer = dispatch(path, req);
			}
			if (answer == null) {
				return null;
			}
			log(path + " -> ok");
		} catch (ApiError e) {
			log(path + " -> responseCode " + e.code + " (" + e.getMessage() + ")");
			answer = error(e.code, e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			answer = error(SERVER_ERROR, "The server could not handle the request.");
		}
		return write(answer);
	}

	private JsonNode dispatch(String path, ObjectNode req) throws ApiError {
		switch (path) {
		case "/user/createUserAccount": return createAccount(req);
		case "/user/verifyUserAccount": return verifyAccount(req);
		case "/user/resendVerificationCode": return resendVerification(req);
		case "/user/activateUserAccount": return setActive(req, true);
		case "/user/deactivateUserAccount": return setActive(req, false);
		case "/property/getMasterData": return masterData();
		case "/login/authenticateUser": return login(req);
		case "/login/logoutUser": return logout(req);
		case "/login/forgotPassword": return forgotPassword(req);
		case "/login/forgotPin": return forgotPin(req);
		case "/login/buildVersion": return buildVersion(req);
		case "/country/getCountryList": return countries();
		case "/country/getCityList": return cities(req);
		case "/feedback/feedbackUser": return feedback(req);
		case "/profile/changePassword": return changePassword(req);
		case "/profile/getUserProfile": return getProfile(req);
		case "/profile/updateUserProfile": return updateProfile(req);
		case "/profile/getUserFilter": return ok("Filter settings.", filterJson(auth(req)));
		case "/profile/updateUserFilter": return updateFilter(req);
		case "/connection/getPendingRequestCount": return requestCount(req);
		case "/connection/getPendingRequest": return pendingRequests(req);
		case "/connection/createRequest": return createRequest(req);
		case "/connection/acceptRequest": return answerRequest(req, true);
		case "/connection/declineRequest": return answerRequest(req, false);
		case "/connection/deletePendingRequest": return deleteRequest(req);
		case "/connection/removeConnection": return removeConnection(req);
		case "/connection/blockConnection": return block(req, true);
		case "/connection/unblockConnection": return block(req, false);
		case "/connection/bookMarkUser": return bookmark(req, true);
		case "/connection/removeBookMark": return bookmark(req, false);
		case "/connection/heartUser": return heart(req, true);
		case "/connection/removeHeart": return heart(req, false);
		case "/connection/messageStartedStatus": return messageStarted(req);
		case "/connection/reportAbuse": return reportAbuse(req);
		case "/connection/getBlockedUsers": return blockedUsers(req);
		case "/connection/getConnection": return connectionList(req);
		case "/connection/getHeartedUsers": return heartedUsers(req);
		case "/groupChat/getChatRoomStatus": return chatRoomStatus(req);
		case "/groupChat/updateUserActiveInChatRoom": return activeInChatRoom(req);
		case "/groupChat/userActiveInChatRoomCount": return chatRoomCount(req);
		case "/groupChat/getUsername": return chatUserDetails(req);
		case "/groupChat/updateUserActiveStatusInApp": return activeInApp(req);
		case "/inbox/inboxMessage": return inboxMessages(req);
		case "/inbox/deleteMessage": return deleteInboxMessages(req);
		case "/inbox/setReadStatusList": return inboxReadStatus(req);
		default: return null;
		}
	}

	// Accounts and sessions.

	private JsonNode createAccount(ObjectNode req) throws ApiError {
		String userName = text(req, "userName");
		if (blank(userName) || !userName.contains("@")) {
			throw new ApiError(INVALID_REQUEST, "A valid email address is required.");
		}
		String plain = decrypt(Aes.SIGN_UP_KEY, text(req, "password"));
		if (plain.isEmpty()) {
			throw new ApiError(INVALID_REQUEST, "A password is required.");
		}
		if (store.user(userName) != null) {
			throw new ApiError(ACCOUNT_EXISTS, "An account with this email address already exists.");
		}
		User u = store.addUser(userName, text(req, "email"), text(req, "phone"), plain);
		u.verificationCode = Store.digits(6);
		Backend.mail(u.email, "Your verification code", u.verificationCode);
		Backend.chatAccountChanged(u);
		ObjectNode obj = nodes.objectNode();
		obj.put("userName", u.userName);
		obj.put("email", u.email);
		return ok("Account created. A verification code has been sent to " + u.email + ".", obj);
	}

	private JsonNode verifyAccount(ObjectNode req) throws ApiError {
		User u = account(req);
		if (u.verified) {
			throw new ApiError(ALREADY_VERIFIED, "The account is already verified.");
		}
		String code = text(req, "verificationCode");
		if (code == null || !code.trim().equals(u.verificationCode)) {
			throw new ApiError(WRONG_CODE, "The verification code is not correct.");
		}
		u.verified = true;
		u.verificationCode = null;
		u.regStatusName = "Verified";
		return ok("Account verified.", null);
	}

	private JsonNode resendVerification(ObjectNode req) throws ApiError {
		User u = account(req);
		if (u.verified) {
			throw new ApiError(ALREADY_VERIFIED, "The account is already verified.");
		}
		u.verificationCode = Store.digits(6);
		Backend.mail(u.email, "Your new verification code", u.verificationCode);
		return ok("A new verification code has been sent to " + u.email + ".", null);
	}

	private JsonNode login(ObjectNode req) throws ApiError {
		User u = account(req);
		String sent = text(req, "password");
		String plain;
		try {
			plain = Aes.decrypt(Aes.SIGN_IN_KEY, sent);
		} catch (GeneralSecurityException e) {
			throw new ApiError(WRONG_PASSWORD, "The password is not correct.");
		}
		if (!store.passwordMatches(u, plain)) {
			throw new ApiError(WRONG_PASSWORD, "The password is not correct.");
		}
		if (!u.verified) {
			throw new ApiError(NOT_VERIFIED, "The account is not verified yet.");
		}
		// The app signs in to chat with the very text it sent here; keep the chat account in step.
		if (!sent.equals(u.chatPassword)) {
			u.chatPassword = sent;
			Backend.chatAccountChanged(u);
		}
		store.newSession(u);
		u.deviceToken = text(req, "deviceToken");
		u.deviceTypeName = text(req, "deviceTypeName");
		u.lastSeenDate = new Date();

		ObjectNode obj = nodes.objectNode();
		obj.put("userId", String.valueOf(u.id));
		obj.put("userName", u.userName);
		obj.put("email", u.email);
		obj.put("phone", u.phone);
		obj.put("firstName", u.firstName);
		obj.put("lastName", u.lastName);
		obj.put("regStatusName", u.regStatusName);
		obj.put("stupidCancerNews", u.stupidCancerNews);
		obj.put("talroraNewsUpdate", u.talroraNewsUpdate);
		obj.put("screenLockPin", u.screenLockPin);
		obj.put("sessionKey", u.sessionKey);
		obj.put("dateOfBirth", u.dateOfBirth);
		obj.put("searchQryString", searchTemplate(u));
		obj.put("avatarImageId", u.avatarImageId);
		obj.put("aboutMe", u.aboutMe);
		obj.put("displayName", u.displayName);
		obj.put("resetPasswordFlag", u.resetPasswordFlag);
		obj.put("location", u.location);
		obj.put("propertyIdCount", String.valueOf(store.propertyIdCount(u)));
		obj.put("userChatId", u.userChatId);
		return ok("Signed in.", obj);
	}

	/** Signing out of a session that has already ended is not an error. */
	private JsonNode logout(ObjectNode req) {
		User u = store.session(text(req, "sessionKey"));
		if (u != null) {
			store.endSession(u);
			u.connectionStatusId = Store.OFFLINE;
			u.activeInChatRoom = false;
			u.activeInApp = false;
			u.lastSeenDate = new Date();
		}
		return ok("Signed out.", null);
	}

	private JsonNode forgotPassword(ObjectNode req) throws ApiError {
		User u = account(req);
		String temporary = Store.random("abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789", 10);
		store.setPassword(u, temporary);
		u.temporaryPassword = temporary;
		u.resetPasswordFlag = "Y";
		Backend.mail(u.email, "Your temporary password", temporary);
		Backend.chatAccountChanged(u);
		return ok("A temporary password has been sent to " + u.email + ".", null);
	}

	/** The app stores the answer's responseObject as its passcode and shows the message. */
	private JsonNode forgotPin(ObjectNode req) throws ApiError {
		User u = account(req);
		if (blank(u.screenLockPin)) {
			throw new ApiError(NO_PASSCODE, "No passcode has been set.");
		}
		Backend.mail(u.email, "Your passcode", u.screenLockPin);
		ObjectNode answer = nodes.objectNode();
		answer.put("message", "Your passcode has been sent to " + u.email + ".");
		answer.put("responseObject", u.screenLockPin);
		return answer;
	}

	private JsonNode buildVersion(ObjectNode req) throws ApiError {
		User u = auth(req);
		u.deviceModel = text(req, "deviceModel");
		u.buildVersion = text(req, "buildMajorVersion") + "." + text(req, "buildMinorVersion");
		u.osVersion = text(req, "osVersion");
		return ok("Build version saved.", null);
	}

	private JsonNode setActive(ObjectNode req, boolean active) throws ApiError {
		User u = auth(req);
		u.active = active;
		return ok(active ? "Account activated." : "Account deactivated.", null);
	}

	private JsonNode changePassword(ObjectNode req) throws ApiError {
		User u = auth(req);
		String current = decrypt(Aes.CHANGE_PASSWORD_KEY, text(req, "password"));
		String next = decrypt(Aes.CHANGE_PASSWORD_KEY, text(req, "newPassword"));
		if (!store.passwordMatches(u, current)) {
			throw new ApiError(WRONG_CURRENT_PASSWORD, "The current password is not correct.");
		}
		if (next.isEmpty()) {
			throw new ApiError(INVALID_REQUEST, "A new password is required.");
		}
		store.setPassword(u, next);
		u.temporaryPassword = null;
		u.resetPasswordFlag = "N";
		// The app keeps the sent newPassword text and signs in to chat with it, as after login.
		u.chatPassword = text(req, "newPassword");
		Backend.chatAccountChanged(u);
		return ok("Password changed.", null);
	}

	// Reference data.

	private JsonNode masterData() {
		ObjectNode obj = nodes.objectNode();
		obj.put("masterDataVersion", store.masterDataVersion);
		obj.put("avatarImageUrl", store.avatarImageUrl);
		ObjectNode properties = obj.putObject("properties");
		for (Map.Entry<String, List<MasterValue>> type : store.master.entrySet()) {
			ArrayNode list = properties.putArray(store.typeNames.get(type.getKey()));
			for (MasterValue v : type.getValue()) {
				ObjectNode value = list.addObject();
				value.put("id", v.id);
				value.put("value", v.value);
				value.put("propertyTypeId", v.typeId);
				value.put("isDefault", v.isDefault ? "Y" : "N");
				value.put("isOtherDesc", v.isOther() ? "Y" : "N");
			}
		}
		return ok("Master data.", obj);
	}

	private JsonNode countries() {
		List<Store.Country> sorted = new ArrayList<>(store.countries);
		Collections.sort(sorted, new Comparator<Store.Country>() {
			@Override
			public int compare(Store.Country a, Store.Country b) {
				return a.name.compareTo(b.name);
			}
		});
		ArrayNode list = nodes.arrayNode();
		for (Store.Country c : sorted) {
			ObjectNode country = list.addObject();
			country.put("countryCode", c.code);
			country.put("countryName", c.name);
		}
		return ok("Countries.", list);
	}

	private JsonNode cities(ObjectNode req) throws ApiError {
		auth(req);
		String code = text(req, "countryCode");
		Store.Country country = code == null ? null : store.country(code.trim());
		if (country == null) {
			throw new ApiError(INVALID_REQUEST, "Unknown country.");
		}
		ArrayNode list = nodes.arrayNode();
		for (Store.City c : country.cities) {
			ObjectNode city = list.addObject();
			city.put("cityName", c.name);
			city.put("countryCode", country.code);
		}
		return ok("Cities.", list);
	}

	// Profile and filter.

	private JsonNode getProfile(ObjectNode req) throws ApiError {
		User me = auth(req);
		String name = text(req, "userName");
		User u = blank(name) ? me : store.user(name);
		if (u == null) {
			throw new ApiError(USER_NOT_FOUND, "No such member.");
		}
		return ok("Profile.", profileJson(u, u == me));
	}

	private ObjectNode profileJson(User u, boolean own) {
		ObjectNode obj = nodes.objectNode();
		obj.put("userId", String.valueOf(u.id));
		obj.put("userName", u.userName);
		obj.put("sessionKey", own ? u.sessionKey : null);
		obj.put("email", u.email);
		obj.put("location", u.location);
		obj.put("regStatusName", u.regStatusName);
		obj.put("createDate", Store.format(u.createDate, DATE_T));
		obj.put("locationFlag", u.locationFlag);
		obj.put("connectionStatusId", u.connectionStatusId);
		obj.put("heartCount", String.valueOf(store.heartCount(u)));
		obj.put("propertyIdCount", String.valueOf(store.propertyIdCount(u)));
		obj.put("talroraNewsUpdate", u.talroraNewsUpdate);
		obj.put("stupidCancerNews", u.stupidCancerNews);
		obj.put("displayName", u.displayName);
		obj.put("avatarImageId", u.avatarImageId);
		obj.put("firstName", u.firstName);
		obj.put("lastName", u.lastName);
		obj.put("dateOfBirth", u.dateOfBirth);
		obj.put("place", u.place);
		obj.put("city", u.city);
		obj.put("country", u.country);
		obj.put("zipcode", u.zipcode);
		obj.put("aboutMe", u.aboutMe);
		obj.put("lastSeenDate", Store.format(u.lastSeenDate, DATE_SPACE));
		obj.put("screenLockPin", own ? u.screenLockPin : null);
		ArrayNode properties = obj.putArray("properties");
		for (Prop p : u.properties) {
			ObjectNode prop = properties.addObject();
			prop.put("propertyTypeId", p.typeId);
			prop.put("id", p.id);
			prop.put("type", store.typeNames.get(p.typeId));
			prop.put("value", p.value);
			prop.put("other", p.other);
			prop.putNull("recordStatus");
			prop.put("level", p.level);
		}
		obj.put("masterDataVersion", store.masterDataVersion);
		return obj;
	}

	/**
	 * Fields left null keep their value. In properties, "d" records are removed first, then the
	 * others are stored ("c" last, so a new choice wins over an older record of the same type); a
	 * single-value type keeps one value.
	 */
	private JsonNode updateProfile(ObjectNode req) throws ApiError {
		User u = auth(req);
		String avatar = text(req, "avatarImageId");
		if (avatar != null && store.masterValue(Store.TYPE_AVATAR, avatar) == null) {
			throw new ApiError(INVALID_REQUEST, "Unknown avatar.");
		}
		String status = text(req, "connectionStatusId");
		if (status != null && store.masterValue(Store.TYPE_CONNECTION_STATUS, status) == null) {
			throw new ApiError(INVALID_REQUEST, "Unknown connection status.");
		}
		String pin = text(req, "screenLockPin");
		if (pin != null && !pin.isEmpty() && !pin.matches("\\d{4}")) {
			throw new ApiError(INVALID_REQUEST, "The passcode must be four digits.");
		}
		JsonNode list = req.get("properties");
		if (list != null && list.isArray()) {
			for (JsonNode p : list) {
				String typeId = text(p, "propertyTypeId");
				String id = text(p, "id");
				if (!"d".equals(text(p, "recordStatus")) && typeId != null && id != null
						&& store.masterValue(typeId, id) == null) {
					throw new ApiError(INVALID_REQUEST, "Unknown property value " + typeId + "/" + id + ".");
				}
			}
			for (String pass : new String[] {"d", null, "c"}) {
				for (JsonNode p : list) {
					String record = text(p, "recordStatus");
					boolean thisPass = pass == null ? !"d".equals(record) && !"c".equals(record) : pass.equals(record);
					String typeId = text(p, "propertyTypeId");
					String id = text(p, "id");
					if (!thisPass || typeId == null || id == null) {
						continue;
					}
					if ("d".equals(record)) {
						Store.removeProps(u, typeId, id);
						continue;
					}
					Store.removeProps(u, typeId, Store.contains(Store.MULTI_TYPES, typeId) ? id : null);
					Prop prop = new Prop();
					prop.typeId = typeId;
					prop.id = id;
					prop.value = text(p, "value");
					prop.other = text(p, "other");
					prop.level = text(p, "level");
					u.properties.add(prop);
				}
			}
		}
		u.firstName = update(req, "firstName", u.firstName);
		u.lastName = update(req, "lastName", u.lastName);
		u.displayName = update(req, "displayName", u.displayName);
		u.dateOfBirth = update(req, "dateOfBirth", u.dateOfBirth);
		u.aboutMe = update(req, "aboutMe", u.aboutMe);
		u.avatarImageId = update(req, "avatarImageId", u.avatarImageId);
		u.location = update(req, "location", u.location);
		u.locationFlag = update(req, "locationFlag", u.locationFlag);
		u.place = update(req, "place", u.place);
		u.city = update(req, "city", u.city);
		u.country = update(req, "country", u.country);
		u.zipcode = update(req, "zipcode", u.zipcode);
		u.connectionStatusId = update(req, "connectionStatusId", u.connectionStatusId);
		u.talroraNewsUpdate = update(req, "talroraNewsUpdate", u.talroraNewsUpdate);
		u.stupidCancerNews = update(req, "stupidCancerNews", u.stupidCancerNews);
		u.screenLockPin = update(req, "screenLockPin", u.screenLockPin);
		u.regStatusName = update(req, "regStatusName", u.regStatusName);
		return ok("Profile updated.", profileJson(u, true));
	}

	private JsonNode updateFilter(ObjectNode req) throws ApiError {
		User u = auth(req);
		for (String k : new String[] {"lowerAgeLimit", "upperAgeLimit", "distance"}) {
			String v = text(req, k);
			if (!blank(v) && !v.trim().matches("\\d+")) {
				throw new ApiError(INVALID_REQUEST, k + " must be a number.");
			}
		}
		for (String k : FILTER_KEYS) {
			String v = text(req, k);
			if (v != null) {
				u.filter.put(k, v.trim());
			}
		}
		u.regStatusName = update(req, "regStatusName", u.regStatusName);
		return ok("Filter settings saved.", filterJson(u));
	}

	private ObjectNode filterJson(User u) {
		ObjectNode obj = nodes.objectNode();
		obj.put("userName", u.userName);
		obj.putNull("sessionKey");
		for (String k : FILTER_KEYS) {
			obj.put(k, u.filter.get(k));
		}
		obj.put("regStatusName", u.regStatusName);
		obj.put("searchQryString", searchTemplate(u));
		obj.put("propertyIdCount", String.valueOf(store.propertyIdCount(u)));
		obj.put("masterDataVersion", store.masterDataVersion);
		return obj;
	}

	/**
	 * The search URL the app keeps and fills in (Matches: "https://<server>:<port>" becomes the
	 * search host, <startValue> and <rowsValue> the paging). It carries the member's filter, so a new
	 * filter gives a new URL.
	 */
	String searchTemplate(User u) {
		Map<String, String> f = u.filter;
		StringBuilder url = new StringBuilder("https://<server>:<port>" + SEARCH + "?q=*:*&wt=json&user=").append(u.id);
		StringBuilder iam = new StringBuilder();
		for (String k : new String[] {"patients", "caregivers"}) {
			if (!blank(f.get(k))) {
				iam.append(iam.length() == 0 ? "" : ",").append(f.get(k));
			}
		}
		if (iam.length() > 0) {
			url.append("&iam=").append(iam);
		}
		if ("y".equalsIgnoreCase(f.get("filterByAge")) && !blank(f.get("lowerAgeLimit"))
				&& !blank(f.get("upperAgeLimit"))) {
			url.append("&age=").append(f.get("lowerAgeLimit")).append('-').append(f.get("upperAgeLimit"));
		}
		if ("y".equalsIgnoreCase(f.get("filterByLocation")) && !blank(f.get("distance"))) {
			url.append("&distance=").append(f.get("distance"));
		}
		StringBuilder same = new StringBuilder();
		for (String[] s : SAME_KEYS) {
			if ("y".equalsIgnoreCase(f.get(s[0]))) {
				same.append(same.length() == 0 ? "" : ",").append(s[1]);
			}
		}
		if (same.length() > 0) {
			url.append("&same=").append(same);
		}
		return url.append("&start=<startValue>&rows=<rowsValue>").toString();
	}

	// Matches search: GET SEARCH?...&user=<id>&start=<n>&rows=<n>.

	String search(String rawQuery) {
		Map<String, String> q = query(rawQuery);
		JsonNode answer;
		synchronized (store) {
			answer = searchLocked(q);
		}
		log(SEARCH + " user " + q.get("user") + " -> " + answer.path("response").path("numFound").asText() + " found");
		return write(answer);
	}

	private JsonNode searchLocked(Map<String, String> q) {
		User me = null;
		try {
			me = store.userById(Long.parseLong(q.get("user")));
		} catch (RuntimeException e) {
			// no such member
		}
		if (me == null) {
			return error(USER_NOT_FOUND, "No such member.");
		}
		int start = number(q.get("start"), 0);
		int rows = number(q.get("rows"), 10);
		Set<String> iam = split(q.get("iam"));
		Set<String> same = split(q.get("same"));
		int[] age = null;
		if (q.get("age") != null && q.get("age").matches("\\d+-\\d+")) {
			String[] a = q.get("age").split("-");
			age = new int[] {Integer.parseInt(a[0]), Integer.parseInt(a[1])};
		}
		Double distance = null;
		try {
			distance = q.get("distance") == null ? null : Double.valueOf(q.get("distance"));
		} catch (NumberFormatException e) {
			// no distance limit
		}
		double[] here = store.coordinates(me);

		final Map<User, Integer> shared = new HashMap<>();
		final Map<User, Double> miles = new HashMap<>();
		List<User> found = new ArrayList<>();
		for (User v : store.users()) {
			if (v == me || !v.verified || !v.active || !REG_COMPLETED.equals(v.regStatusName) || blank(v.firstName)
					|| store.blockedEither(me.userName, v.userName) || store.connected(me.userName, v.userName)) {
				continue;
			}
			if (!iam.isEmpty()) {
				boolean any = false;
				for (Prop p : v.props(Store.TYPE_I_AM)) {
					any |= iam.contains(p.id);
				}
				if (!any) {
					continue;
				}
			}
			Integer years = age(v.dateOfBirth);
			if (age != null && (years == null || years < age[0] || years > age[1])) {
				continue;
			}
			double[] there = store.coordinates(v);
			Double d = here == null || there == null ? null : milesBetween(here, there);
			if (distance != null && (d == null || d > distance)) {
				continue;
			}
			boolean sameOk = true;
			for (String typeId : same) {
				List<Prop> mine = me.props(typeId);
				boolean any = mine.isEmpty();
				for (Prop p : mine) {
					any |= v.hasProp(typeId, p.id);
				}
				sameOk &= any;
			}
			if (!sameOk) {
				continue;
			}
			int count = 0;
			for (Prop p : me.properties) {
				if (Store.contains(Store.MATCH_TYPES, p.typeId) && v.hasProp(p.typeId, p.id)) {
					count++;
				}
			}
			shared.put(v, count);
			miles.put(v, d);
			found.add(v);
		}
		Collections.sort(found, new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				int bySum = shared.get(b) - shared.get(a);
				return bySum != 0 ? bySum : Long.compare(a.id, b.id);
			}
		});

		ObjectNode answer = nodes.objectNode();
		ObjectNode response = answer.putObject("response");
		response.put("start", start);
		response.put("numFound", found.size());
		response.put("maxScore", found.isEmpty() ? 0f : (float) shared.get(found.get(0)));
		ArrayNode docs = response.putArray("docs");
		for (int i = start; i < found.size() && i < start + rows; i++) {
			User v = found.get(i);
			docs.add(matchDoc(v, shared.get(v), miles.get(v)));
		}
		return answer;
	}

	/** Gender, "I am" and primary cancer are encrypted whole; the cancer stage as "<id>::<cipher>". */
	private ObjectNode matchDoc(User v, int sumTerm, Double miles) {
		ObjectNode doc = nodes.objectNode();
		doc.put("userId", String.valueOf(v.id));
		doc.put("userName", v.userName);
		doc.put("email", v.email);
		doc.put("firstName", v.firstName);
		doc.put("lastName", v.lastName);
		doc.put("displayName", v.displayName);
		Integer years = age(v.dateOfBirth);
		doc.put("age", years == null ? null : String.valueOf(years));
		doc.put("gender", encryptedValue(v, "1"));
		doc.put("patientType", encryptedValue(v, Store.TYPE_I_AM));
		List<Prop> iam = v.props(Store.TYPE_I_AM);
		doc.put("patientTypeOther", iam.isEmpty() ? null : iam.get(0).other);
		doc.put("cancer", encryptedValue(v, "6"));
		List<Prop> stage = v.props("7");
		doc.put("cancerStage", stage.isEmpty() ? null : stage.get(0).id + "::" + encryptedValue(v, "7"));
		doc.put("avatarImageId", v.avatarImageId);
		doc.put("noHeart", String.valueOf(store.heartCount(v)));
		doc.put("bookmarkedUsers", store.bookmarkedBy(v));
		doc.put("place", blank(v.place) ? null : v.place);
		doc.put("city", v.city);
		doc.put("country", v.country);
		doc.put("zipcode", v.zipcode);
		doc.put("location", v.location);
		doc.put("_dist_", miles == null ? null : String.format(Locale.US, "%.1f", miles));
		doc.put("createDate", Store.format(v.createDate, DATE_SPACE));
		MasterValue status = store.masterValue(Store.TYPE_CONNECTION_STATUS, v.connectionStatusId);
		doc.put("connectionStatusName", status == null ? null : status.value);
		doc.put("regStatusName", v.regStatusName);
		doc.put("userStatusName", "Active");
		doc.put("isSearchable", "Y");
		doc.put("userDeleted", "N");
		doc.put("talroraNewsUpdate", v.talroraNewsUpdate);
		doc.put("stupidCancerNews", v.stupidCancerNews);
		ArrayNode refs = doc.putArray("propertyRefId");
		for (Prop p : v.properties) {
			refs.add(p.id);
		}
		doc.put("sumTerm", String.valueOf(sumTerm));
		doc.put("score", String.valueOf((float) sumTerm));
		return doc;
	}

	private String encryptedValue(User v, String typeId) {
		List<Prop> props = v.props(typeId);
		MasterValue value = props.isEmpty() ? null : store.masterValue(typeId, props.get(0).id);
		return value == null ? null : Aes.encryptField(Aes.MATCHES_KEY, value.value);
	}

	// Connections and requests.

	private JsonNode requestCount(ObjectNode req) throws ApiError {
		User u = auth(req);
		ObjectNode obj = nodes.objectNode();
		obj.put("userName", u.userName);
		obj.put("requestCount", String.valueOf(receivedRequests(u).size()));
		obj.put("unreadMsgCount", String.valueOf(store.unreadMessages(u)));
		return ok("Counts.", obj);
	}

	private List<User> receivedRequests(User u) {
		List<User> list = new ArrayList<>();
		String suffix = "\n" + Store.key(u.userName);
		for (String e : store.requests.keySet()) {
			User from = e.endsWith(suffix) ? store.user(e.substring(0, e.indexOf('\n'))) : null;
			if (from != null && !store.blockedEither(u.userName, from.userName)) {
				list.add(from);
			}
		}
		return list;
	}

	private List<User> sentRequests(User u) {
		List<User> list = new ArrayList<>();
		String prefix = Store.key(u.userName) + "\n";
		for (String e : store.requests.keySet()) {
			User to = e.startsWith(prefix) ? store.user(e.substring(prefix.length())) : null;
			if (to != null && !store.blockedEither(u.userName, to.userName)) {
				list.add(to);
			}
		}
		return list;
	}

	private JsonNode pendingRequests(ObjectNode req) throws ApiError {
		User u = auth(req);
		List<User> received = receivedRequests(u);
		List<User> sent = sentRequests(u);
		if (received.isEmpty() && sent.isEmpty()) {
			throw new ApiError(NO_PENDING_REQUESTS, "No pending requests.");
		}
		ObjectNode obj = nodes.objectNode();
		ArrayNode in = obj.putArray("receivedRequests");
		for (User from : received) {
			ObjectNode r = in.addObject();
			r.put("userName", from.userName);
			r.put("firstName", from.firstName);
			r.put("lastName", from.lastName);
			r.put("avatarImageId", from.avatarImageId);
			r.put("bookmarkStatus", store.bookmarked(u.userName, from.userName) ? "Y" : "N");
		}
		ArrayNode out = obj.putArray("sendRequests");
		for (User to : sent) {
			ObjectNode r = out.addObject();
			r.put("userName", to.userName);
			r.put("firstName", to.firstName);
			r.put("lastName", to.lastName);
			r.put("avatarImageId", to.avatarImageId);
		}
		return ok("Pending requests.", obj);
	}

	/** A request to a member who already asked for this connection connects the two. */
	private JsonNode createRequest(ObjectNode req) throws ApiError {
		User u = auth(req);
		User t = target(req, u);
		if (store.blockedEither(u.userName, t.userName)) {
			throw new ApiError(USER_BLOCKED, "This member is blocked.");
		}
		if (store.connected(u.userName, t.userName)) {
			throw new ApiError(ALREADY_CONNECTED, "You are already connected with this member.");
		}
		if (store.requested(u.userName, t.userName)) {
			throw new ApiError(REQUEST_ALREADY_SENT, "A connection request is already pending.");
		}
		if (store.requested(t.userName, u.userName)) {
			store.connect(u.userName, t.userName);
			return ok("You are now connected.", null);
		}
		store.requests.put(Store.edge(u.userName, t.userName), new Date());
		return ok("Connection request sent.", null);
	}

	/** Accept or decline a request the target member sent. */
	private JsonNode answerRequest(ObjectNode req, boolean accept) throws ApiError {
		User u = auth(req);
		User t = target(req, u);
		if (!store.requested(t.userName, u.userName)) {
			throw new ApiError(NO_SUCH_REQUEST, "There is no pending request from this member.");
		}
		if (accept) {
			store.connect(u.userName, t.userName);
			return ok("Request accepted.", null);
		}
		store.requests.remove(Store.edge(t.userName, u.userName));
		return ok("Request declined.", null);
	}

	/** Withdraws a request the member sent. */
	private JsonNode deleteRequest(ObjectNode req) throws ApiError {
		User u = auth(req);
		User t = target(req, u);
		if (store.requests.remove(Store.edge(u.userName, t.userName)) == null) {
			throw new ApiError(NO_SUCH_REQUEST, "There is no pending request to this member.");
		}
		return ok("Request deleted.", null);
	}

	private JsonNode removeConnection(ObjectNode req) throws ApiError {
		User u = auth(req);
		User t = target(req, u);
		if (!store.connected(u.userName, t.userName)) {
			throw new ApiError(NOT_CONNECTED, "You are not connected with this member.");
		}
		store.disconnect(u.userName, t.userName);
		return ok("Connection removed.", null);
	}

	/** A block hides the connection and drops pending requests; unblocking shows it again. */
	private JsonNode block(ObjectNode req, boolean block) throws ApiError {
		User u = auth(req);
		User t = target(req, u);
		String e = Store.edge(u.userName, t.userName);
		if (block) {
			store.blocks.add(e);
			store.requests.remove(e);
			store.requests.remove(Store.edge(t.userName, u.userName));
			return ok("Member blocked.", null);
		}
		store.blocks.remove(e);
		return ok("Member unblocked.", null);
	}

	private JsonNode bookmark(ObjectNode req, boolean add) throws ApiError {
		User u = auth(req);
		User t = target(req, u);
		String e = Store.edge(u.userName, t.userName);
		if (add) {
			store.bookmarks.add(e);
		} else {
			store.bookmarks.remove(e);
		}
		return ok(add ? "Bookmarked." : "Bookmark removed.", null);
	}

	/** Hearts go to connections; a hearted connection is listed with the favourites. */
	private JsonNode heart(ObjectNode req, boolean add) throws ApiError {
		User u = auth(req);
		User t = target(req, u);
		String e = Store.edge(u.userName, t.userName);
		if (!add) {
			store.hearts.remove(e);
			return ok("Heart removed.", null);
		}
		if (store.blockedEither(u.userName, t.userName)) {
			throw new ApiError(USER_BLOCKED, "This member is blocked.");
		}
		if (!store.connected(u.userName, t.userName)) {
			throw new ApiError(NOT_CONNECTED, "You are not connected with this member.");
		}
		store.hearts.add(e);
		return ok("Heart added.", null);
	}

	private JsonNode messageStarted(ObjectNode req) throws ApiError {
		User u = auth(req);
		User t = target(req, u);
		Connection c = store.connection(u.userName, t.userName);
		if (c == null) {
			throw new ApiError(NOT_CONNECTED, "You are not connected with this member.");
		}
		c.messageStarted = !"N".equalsIgnoreCase(text(req, "messageStarted"));
		return ok("Message status saved.", null);
	}

	private JsonNode reportAbuse(ObjectNode req) throws ApiError {
		User u = auth(req);
		User t = target(req, u);
		int reasonId = number(text(req, "reasonId"), 0);
		if (store.masterValue(Store.TYPE_REPORTING_REASON, String.valueOf(reasonId)) == null) {
			throw new ApiError(INVALID_REQUEST, "Choose a reason.");
		}
		store.reports.add(new Store.Report(u.userName, t.userName, reasonId, text(req, "comments")));
		return ok("Thank you for the report.", null);
	}

	private JsonNode blockedUsers(ObjectNode req) throws ApiError {
		User u = auth(req);
		ObjectNode obj = nodes.objectNode();
		ArrayNode list = obj.putArray("blockedUsers");
		String prefix = Store.key(u.userName) + "\n";
		for (String e : store.blocks) {
			User t = e.startsWith(prefix) ? store.user(e.substring(prefix.length())) : null;
			if (t != null) {
				ObjectNode b = list.addObject();
				b.put("email", t.email);
				b.put("avatarImageId", t.avatarImageId);
				b.put("reportStatus", store.reported(u.userName, t.userName) ? "Y" : "N");
				b.put("lastName", t.lastName);
				b.put("userName", t.userName);
				b.put("heartCount", String.valueOf(store.heartCount(t)));
				b.put("firstName", t.firstName);
			}
		}
		return ok("Blocked members.", obj);
	}

	/** The member's connections not hearted by the member (the hearted ones are the favourites). */
	private JsonNode connectionList(ObjectNode req) throws ApiError {
		User u = auth(req);
		ArrayNode list = nodes.arrayNode();
		for (ObjectNode c : page(connections(u, false), req)) {
			list.add(c);
		}
		return ok("Connections.", list);
	}

	private JsonNode heartedUsers(ObjectNode req) throws ApiError {
		User u = auth(req);
		ObjectNode obj = nodes.objectNode();
		ArrayNode list = obj.putArray("heartedUsers");
		for (ObjectNode c : page(connections(u, true), req)) {
			list.add(c);
		}
		return ok("Favourites.", obj);
	}

	private List<ObjectNode> connections(User u, boolean hearted) {
		List<ObjectNode> list = new ArrayList<>();
		for (Connection c : store.connectionsOf(u)) {
			User t = store.user(Store.otherEnd(c, u));
			if (t == null || store.blockedEither(u.userName, t.userName)
					|| store.hearted(u.userName, t.userName) != hearted) {
				continue;
			}
			ObjectNode d = nodes.objectNode();
			d.put("email", t.email);
			d.put("avatarImageId", t.avatarImageId);
			d.put("blockedStatus", "N");
			d.put("connectionCreatedDate", Store.format(c.created, DATE_T));
			MasterValue status = store.masterValue(Store.TYPE_CONNECTION_STATUS, t.connectionStatusId);
			d.put("connectionStatusName", status == null ? null : status.value);
			d.put("dateOfBirth", t.dateOfBirth);
			d.put("createDate", Store.format(t.createDate, DATE_T));
			d.put("firstName", t.firstName);
			d.put("lastName", t.lastName);
			d.put("location", t.location);
			d.put("reportStatus", store.reported(u.userName, t.userName) ? "Y" : "N");
			d.put("heartCount", String.valueOf(store.heartCount(t)));
			d.put("messageStarted", c.messageStarted ? "Y" : "N");
			d.put("userName", t.userName);
			d.put("userChatId", t.userChatId);
			d.put("displayName", t.displayName);
			list.add(d);
		}
		return list;
	}

	// Group chat.

	private JsonNode chatRoomStatus(ObjectNode req) throws ApiError {
		auth(req);
		ObjectNode obj = nodes.objectNode();
		obj.put("isDeleted", store.chatRoomDeleted ? "Y" : "N");
		return ok("Chat room status.", obj);
	}

	private JsonNode activeInChatRoom(ObjectNode req) throws ApiError {
		User u = auth(req);
		u.activeInChatRoom = "Y".equalsIgnoreCase(text(req, "isActiveInChatRoom"));
		return ok("Chat room status saved.", null);
	}

	private JsonNode chatRoomCount(ObjectNode req) throws ApiError {
		auth(req);
		int count = 0;
		for (User u : store.users()) {
			if (u.activeInChatRoom && u.sessionKey != null) {
				count++;
			}
		}
		ObjectNode obj = nodes.objectNode();
		obj.put("userActiveInChatRoomCount", String.valueOf(count));
		return ok("Members in the chat room.", obj);
	}

	private JsonNode chatUserDetails(ObjectNode req) throws ApiError {
		auth(req);
		String chatId = text(req, "userChatId");
		User t = chatId == null ? null : store.userByChatId(chatId.trim());
		if (t == null) {
			throw new ApiError(USER_NOT_FOUND, "No such member.");
		}
		ObjectNode obj = nodes.objectNode();
		obj.put("userName", t.userName);
		obj.put("email", t.email);
		obj.put("userChatId", t.userChatId);
		obj.put("firstName", t.firstName);
		obj.put("lastName", t.lastName);
		obj.put("displayName", t.displayName);
		obj.put("avatarImageId", t.avatarImageId);
		return ok("Member.", obj);
	}

	private JsonNode activeInApp(ObjectNode req) throws ApiError {
		User u = auth(req);
		u.activeInApp = "Y".equalsIgnoreCase(text(req, "isUserActiveInApp"));
		return ok("App status saved.", null);
	}

	// Feedback and inbox.

	private JsonNode feedback(ObjectNode req) throws ApiError {
		User u = auth(req);
		String text = text(req, "feedback");
		if (blank(text)) {
			throw new ApiError(INVALID_REQUEST, "Feedback is empty.");
		}
		store.feedback.add(new Store.Feedback(u.userName, text));
		return ok("Thank you for your feedback.", null);
	}

	private JsonNode inboxMessages(ObjectNode req) throws ApiError {
		User u = auth(req);
		List<InboxMessage> mine = new ArrayList<>();
		for (InboxMessage m : store.inbox) {
			if (m.to.equals(Store.key(u.userName))) {
				mine.add(0, m);
			}
		}
		ObjectNode obj = nodes.objectNode();
		obj.put("msgCount", mine.size());
		ArrayNode list = obj.putArray("inboxMessageList");
		for (InboxMessage m : page(mine, req)) {
			ObjectNode d = list.addObject();
			d.put("messageId", m.id);
			d.put("userName", u.userName);
			d.put("readStatus", m.read ? "Y" : "N");
			d.put("subject", m.subject);
			d.put("feedback", m.text);
			d.put("createDate", Store.format(m.date, DATE_T_MILLIS));
		}
		return ok("Inbox.", obj);
	}

	private JsonNode deleteInboxMessages(ObjectNode req) throws ApiError {
		User u = auth(req);
		Set<String> ids = new LinkedHashSet<>();
		for (JsonNode id : req.path("messageIdList")) {
			ids.add(id.asText());
		}
		for (Iterator<InboxMessage> it = store.inbox.iterator(); it.hasNext();) {
			InboxMessage m = it.next();
			if (m.to.equals(Store.key(u.userName)) && ids.contains(m.id)) {
				it.remove();
			}
		}
		return ok("Messages deleted.", null);
	}

	private JsonNode inboxReadStatus(ObjectNode req) throws ApiError {
		User u = auth(req);
		for (JsonNode s : req.path("readStatusList")) {
			String id = text(s, "messageId");
			for (InboxMessage m : store.inbox) {
				if (m.to.equals(Store.key(u.userName)) && m.id.equals(id)) {
					m.read = "Y".equalsIgnoreCase(text(s, "readStatus"));
				}
			}
		}
		return ok("Read status saved.", null);
	}

	// Helpers.

	/** The member the session key belongs to; an unknown or replaced key has expired. */
	private User auth(ObjectNode req) throws ApiError {
		User u = store.session(text(req, "sessionKey"));
		if (u == null) {
			throw new ApiError(SESSION_EXPIRED, "Your session has expired. Please sign in again.");
		}
		u.lastSeenDate = new Date();
		return u;
	}

	/** The account named by "userName", for the calls made before signing in. */
	private User account(ObjectNode req) throws ApiError {
		User u = store.user(text(req, "userName"));
		if (u == null) {
			throw new ApiError(NO_SUCH_ACCOUNT, "There is no account with this email address.");
		}
		return u;
	}

	private User target(ObjectNode req, User me) throws ApiError {
		User t = store.user(text(req, "targetUserName"));
		if (t == null) {
			throw new ApiError(USER_NOT_FOUND, "No such member.");
		}
		if (t == me) {
			throw new ApiError(INVALID_REQUEST, "That is your own account.");
		}
		return t;
	}

	private static String decrypt(String keyString, String text) throws ApiError {
		try {
			return Aes.decrypt(keyString, text);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new ApiError(INVALID_REQUEST, "The password could not be read.");
		}
	}

	private static <T> List<T> page(List<T> list, ObjectNode req) {
		int start = Math.max(0, number(text(req, "startIndex"), 0));
		int rows = number(text(req, "noRows"), 0);
		int end = rows <= 0 ? list.size() : Math.min(list.size(), start + rows);
		return start >= end ? new ArrayList<T>() : list.subList(start, end);
	}

	private ObjectNode ok(String message, JsonNode responseObject) {
		ObjectNode answer = nodes.objectNode();
		answer.put("message", message);
		answer.put("responseObject", responseObject);
		return answer;
	}

	private ObjectNode error(int code, String message) {
		ObjectNode answer = nodes.objectNode();
		answer.put("responseCode", code);
		answer.put("message", message);
		return answer;
	}

	private ObjectNode parse(byte[] body) throws ApiError {
		String text = new String(body, java.nio.charset.StandardCharsets.UTF_8).trim();
		if (text.isEmpty()) {
			return nodes.objectNode();
		}
		try {
			JsonNode node = mapper.readTree(text);
			if (node instanceof ObjectNode) {
				return (ObjectNode) node;
			}
		} catch (IOException e) {
			// answered below
		}
		throw new ApiError(BAD_REQUEST, "The request body is not a JSON object.");
	}

	private String write(JsonNode node) {
		try {
			return mapper.writeValueAsString(node);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A field as text: null when absent or null, numbers and booleans as their text. */
	static String text(JsonNode node, String field) {
		JsonNode value = node.get(field);
		if (value == null || value.isNull() || value.isContainerNode()) {
			return null;
		}
		return value.isTextual() ? value.getTextValue() : value.asText();
	}

	private static String update(ObjectNode req, String field, String current) {
		String value = text(req, field);
		return value == null ? current : value;
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static int number(String s, int fallback) {
		try {
			return s == null ? fallback : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static Set<String> split(String list) {
		Set<String> set = new LinkedHashSet<>();
		if (list != null) {
			for (String s : list.split(",")) {
				if (!s.trim().isEmpty()) {
					set.add(s.trim());
				}
			}
		}
		return set;
	}

	/** Query parameters; '+' stays '+', since the app's encoder leaves it as it is. */
	static Map<String, String> query(String rawQuery) {
		Map<String, String> params = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				try {
					params.put(URLDecoder.decode(k.replace("+", "%2B"), "UTF-8"),
							URLDecoder.decode(v.replace("+", "%2B"), "UTF-8"));
				} catch (IOException | IllegalArgumentException e) {
					params.put(k, v);
				}
			}
		}
		return params;
	}

	/** Age in whole years from a dd-MM-yyyy birthday, or null. */
	static Integer age(String dateOfBirth) {
		if (dateOfBirth == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		format.setLenient(false);
		try {
			Calendar born = Calendar.getInstance();
			born.setTime(format.parse(dateOfBirth.trim()));
			Calendar today = Calendar.getInstance();
			int years = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
			if (today.get(Calendar.MONTH) < born.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == born.get(Calendar.MONTH)
					&& today.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
				years--;
			}
			return years;
		} catch (ParseException e) {
			return null;
		}
	}

	static double milesBetween(double[] a, double[] b) {
		double lat1 = Math.toRadians(a[0]);
		double lat2 = Math.toRadians(b[0]);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	static void log(String line) {
		System.out.println("[backend] " + line);
	}
}
