package com.nortedor.mmps.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Stand-in for the two outside services the app talks to, on one port of this machine:
 * <ul>
 * <li>the app's backend API: the 25 calls under {@code <server>/api/} (sign-in, OTP, company
 * preference, groups, members, messages, profile), answered as the app's JsonParser and screens
 * read them: HTTP 200 and a JSON body with statusCode (0 = success), message and description;</li>
 * <li>its Amazon S3 file storage: bucket "groupmessageapp", path-style, under
 * {@code <server>/groupmessageapp/<key>}: PutObject (plain or aws-chunked body), GetObject and
 * HEAD, plus the same unauthenticated GET for image loading. Files under 5 MB go up in one PUT, so
 * multipart uploads are not served.</li>
 * </ul>
 * Everything lives in memory and is filled only by requests; nothing is seeded. Request signatures
 * and the HTTP method of API calls are not checked. Run {@link #main} (port argument, default 8080)
 * or {@link #start} in-process.
 */
public final class StandInServer {
    static final String BUCKET = "groupmessageapp";
    /** Refresh period the company preference reports for every company. */
    static final int REFRESH_TIME = 60;
    /** The app parses dates as IST wall-clock time followed by a literal Z. */
    static final DateTimeFormatter DATE = DateTimeFormatter
            .ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
            .withZone(ZoneId.of("Asia/Kolkata"));

    static final class User {
        String id, name = "", email = "", mobile, profileText = "", profileImageFileName = "", deviceId = "";
        boolean active = true;
    }

    static final class Group {
        String id, name, description, logoFileName, companyId, createdBy;
        String invitationCode;
        Instant createdAt;
    }

    static final class Member {
        String id, userId, groupId, role;
    }

    static final class Message {
        String id, groupId, text, posterId, senderName;
        Instant postedAt;
        List<String[]> attachments = new ArrayList<>();   // {fileName, fileType}
        Map<String, Instant> readAt = new LinkedHashMap<>();  // user id -> first read
        Set<String> bookmarkedBy = new LinkedHashSet<>();
    }

    /** One API request: headers (case-insensitive), form fields of the body, and the Host used. */
    static final class Request {
        final HttpExchange exchange;
        final Map<String, String> form;

        Request(HttpExchange exchange, Map<String, String> form) {
            this.exchange = exchange;
            this.form = form;
        }

        String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value.trim();
        }

        String form(String name) {
            String value = form.get(name);
            return value == null ? "" : value;
        }
    }

    /** A reply that ends a handler early (unknown user, group, message...). */
    static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> otps = new HashMap<>();            // mobile -> last OTP sent
    private final Map<String, Integer> refreshTimes = new HashMap<>();   // company id -> refreshTime
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, Message> messages = new LinkedHashMap<>(); // kept in posting order
    private final Map<String, byte[]> objects = new HashMap<>();         // S3 key -> bytes
    private int lastUser, lastGroup, lastMember, lastMessage;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Function<Request, Map<String, Object>>> endpoints = new HashMap<>();

    private final HttpServer http;
    private final ExecutorService pool;

    private StandInServer(int port) throws IOException {
        // Binds only the loopback address, so unlike the hosted backend and S3 it can be reached
        // from this machine alone.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/api/", this::api);
        http.createContext("/" + BUCKET + "/", this::storage);
        registerEndpoints();
    }

    /** Starts a server on the given port (0 picks a free one) and returns it running. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the app's server address setting (ends with "/"). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server = start(port);
        System.out.println("Stand-in backend and S3 storage at " + server.baseUrl()
                + "  (run the app with -Dmmps.server=" + server.baseUrl() + ")");
    }

    // ---------------------------------------------------------------- API plumbing

    private void api(HttpExchange exchange) throws IOException {
        try (exchange) {
            String name = exchange.getRequestURI().getPath().substring("/api/".length());
            Function<Request, Map<String, Object>> endpoint = endpoints.get(name);
            if (endpoint == null) {
                send(exchange, 404, "text/plain", "404 Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Map<String, Object> reply;
            try {
                synchronized (this) {
                    reply = endpoint.apply(new Request(exchange, form));
                }
            } catch (Failure f) {
                reply = reply(f.code, f.getMessage());
            } catch (RuntimeException e) {
                reply = reply(1, "Request could not be handled: " + e);
            }
            send(exchange, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Every reply carries statusCode, message and description; extra keys follow in order. */
    private static Map<String, Object> reply(int code, String text, Object... extra) {
        Map<String, Object> map = Json.obj("statusCode", code, "message", text, "description", text);
        map.putAll(Json.obj(extra));
        return map;
    }

    private static Map<String, Object> ok(String text, Object... extra) {
        return reply(0, text, extra);
    }

    /** Digits only, and of a longer number the last ten (drops +91 / 0 prefixes, spaces, dashes). */
    static String mobile(String raw) {
        String digits = raw == null ? "" : raw.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    private User caller(Request r) {
        User user = users.get(r.header("userid"));
        if (user == null) throw new Failure(1, "Unknown user: no user has the id \"" + r.header("userid") + "\".");
        return user;
    }

    private Group group(String id) {
        Group group = groups.get(id);
        if (group == null) throw new Failure(1, "Unknown group: no group has the id \"" + id + "\".");
        return group;
    }

    private Message message(String id) {
        Message message = messages.get(id);
        if (message == null) throw new Failure(1, "Unknown message: no message has the id \"" + id + "\".");
        return message;
    }

    private Member membership(String id) {
        Member member = members.get(id);
        if (member == null) throw new Failure(1, "Unknown member: no membership has the id \"" + id + "\".");
        return member;
    }

    private User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (user.mobile.equals(mobile)) return user;
        }
        return null;
    }

    /** Finds the user with this number, creating one with an empty name if there is none yet. */
    private User userForMobile(String mobile) {
        User user = userByMobile(mobile);
        if (user == null) {
            user = new User();
            user.id = String.valueOf(++lastUser);
            user.mobile = mobile;
            users.put(user.id, user);
        }
        return user;
    }

    private Member memberOf(String userId, String groupId) {
        for (Member member : members.values()) {
            if (member.userId.equals(userId) && member.groupId.equals(groupId)) return member;
        }
        return null;
    }

    private List<Member> membersOf(String groupId) {
        List<Member> list = new ArrayList<>();
        for (Member member : members.values()) {
            if (member.groupId.equals(groupId)) list.add(member);
        }
        return list;
    }

    private Member join(User user, Group group, String role) {
        Member member = new Member();
        member.id = String.valueOf(++lastMember);
        member.userId = user.id;
        member.groupId = group.id;
        member.role = role;
        members.put(member.id, member);
        return member;
    }

    /** True when no company id was given or the group belongs to it. */
    private static boolean inCompany(Group group, String companyId) {
        return companyId.isEmpty() || group.companyId.isEmpty() || group.companyId.equals(companyId);
    }

    private static String str(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? "" : value.toString();
    }

    /** Reads the JSON document the app sends as a form-field string. */
    private static Map<?, ?> jsonField(Request r, String name) {
        try {
            return (Map<?, ?>) Json.parse(r.form(name));
        } catch (RuntimeException e) {
            throw new Failure(1, "The " + name + " field is not a JSON object.");
        }
    }

    private static List<?> list(Map<?, ?> json, String key) {
        return json.get(key) instanceof List ? (List<?>) json.get(key) : List.of();
    }

    // ---------------------------------------------------------------- JSON shapes the app parses

    private static Map<String, Object> userKeys(User u) {
        return Json.obj("userId", u.id, "name", u.name, "email", u.email, "mobile", u.mobile,
                "profileText", u.profileText, "profileImageFileName", u.profileImageFileName,
                "isActive", u.active, "deviceId", u.deviceId);
    }

    private Map<String, Object> post(Message m, User viewer) {
        User poster = users.get(m.posterId);
        Group group = groups.get(m.groupId);
        List<Object> files = new ArrayList<>();
        for (String[] file : m.attachments) {
            files.add(Json.obj("fileName", file[0], "fileType", file[1]));
        }
        return Json.obj("id", m.id, "messageText", m.text,
                "posterName", poster.name.isEmpty() ? m.senderName : poster.name,
                "posterImageUrl", poster.profileImageFileName,
                "postedAt", DATE.format(m.postedAt), "postedByUserId", m.posterId,
                "messageReadStatus", m.readAt.containsKey(viewer.id), "groupName", group.name,
                "messageBookmarkStatus", m.bookmarkedBy.contains(viewer.id),
                "attachmentFileList", files);
    }

    private static String displayName(User u) {
        return u.name.isEmpty() ? u.mobile : u.name;
    }

    // ---------------------------------------------------------------- the 25 endpoints

    private void registerEndpoints() {
        endpoints.put("signIn", r -> {
            String mobile = mobile(r.header("mobile"));
            if (mobile.isEmpty()) throw new Failure(1, "A mobile number is required.");
            User user = userForMobile(mobile);
            user.deviceId = r.form("deviceId");
            Map<String, Object> reply = ok("Signed in successfully.");
            reply.putAll(userKeys(user));
            return reply;
        });

        endpoints.put("sendOtp", r -> {
            String mobile = mobile(r.header("mobileno"));
            if (mobile.isEmpty()) throw new Failure(1, "A mobile number is required.");
            String otp = String.format("%06d", random.nextInt(1_000_000));
            otps.put(mobile, otp);
            return ok("OTP sent to " + mobile + ".", "otp", otp);
        });

        endpoints.put("companyPreference", r -> {
            int refreshTime = refreshTimes.computeIfAbsent(r.header("companyid"), id -> REFRESH_TIME);
            return ok("Company preference.", "refreshTime", refreshTime);
        });

        endpoints.put("messageList", r -> {
            User user = caller(r);
            List<Object> data = new ArrayList<>();
            for (Message m : messages.values()) {   // oldest first: the app reverses this list
                if (memberOf(user.id, m.groupId) != null && inCompany(groups.get(m.groupId), r.header("companyid"))) {
                    data.add(post(m, user));
                }
            }
            return ok(data.size() + " messages.", "data", data);
        });

        endpoints.put("groupMessageList", r -> {
            User user = caller(r);
            Group group = group(r.header("groupid"));
            List<Object> data = new ArrayList<>();
            for (Message m : messages.values()) {
                if (m.groupId.equals(group.id)) data.add(post(m, user));
            }
            Collections.reverse(data);   // newest first: this screen shows the list as sent
            return ok(data.size() + " messages.", "data", data);
        });

        endpoints.put("bookMarkMessages", r -> {
            User user = caller(r);
            List<Object> data = new ArrayList<>();
            for (Message m : messages.values()) {
                if (m.bookmarkedBy.contains(user.id) && inCompany(groups.get(m.groupId), r.header("companyid"))) {
                    data.add(post(m, user));
                }
            }
            Collections.reverse(data);   // newest first, shown as sent
            return ok(data.size() + " bookmarked messages.", "data", data);
        });

        endpoints.put("userGroupList", r -> {
            User user = caller(r);
            String host = r.header("Host").isEmpty() ? "127.0.0.1:" + port() : r.header("Host");
            List<Object> data = new ArrayList<>();
            for (Group g : groups.values()) {
                Member member = memberOf(user.id, g.id);
                if (member == null || !inCompany(g, r.header("companyid"))) continue;
                User creator = users.get(g.createdBy);
                data.add(Json.obj("id", g.id, "description", g.description, "name", g.name,
                        "logoUrl", g.logoFileName.isEmpty() ? "" : "http://" + host + "/" + BUCKET + "/" + g.logoFileName,
                        "createdAt", DATE.format(g.createdAt), "invitationCode", g.invitationCode,
                        "createdBy", creator == null ? "" : displayName(creator), "role", member.role));
            }
            return ok(data.size() + " groups.", "data", data);
        });

        endpoints.put("updateUserProfile", r -> {
            User user = caller(r);
            user.name = r.form("name");
            user.email = r.form("email");
            user.profileText = r.form("profileText");
            // The name step sends "" before a picture is chosen: an empty key keeps the stored one.
            if (!r.form("profileImageFileName").isEmpty()) user.profileImageFileName = r.form("profileImageFileName");
            return ok("Profile has been updated.");
        });

        endpoints.put("createGroup", r -> {
            User user = caller(r);
            Group group = new Group();
            group.id = String.valueOf(++lastGroup);
            group.name = r.form("name");
            group.description = r.form("description");
            group.logoFileName = r.form("logoFileName");
            group.companyId = r.form("companyId");
            group.invitationCode = r.form("invitationCode");
            group.createdBy = user.id;
            group.createdAt = Instant.now();
            groups.put(group.id, group);
            // No membership yet: the app follows up with joinGroup as Admin.
            return ok("Group has been created.", "groupId", group.id);
        });

        endpoints.put("editGroup", r -> {
            caller(r);
            Group group = group(r.form("groupId"));
            group.name = r.form("groupName");
            group.description = r.form("description");
            group.logoFileName = r.form("logoFileName");
            return ok("Group has been updated.");
        });

        endpoints.put("joinGroup", r -> {
            User user = caller(r);
            Group group = group(r.form("groupId"));
            if (memberOf(user.id, group.id) != null) return reply(2, "You are already a member of this group.");
            join(user, group, r.form("role"));
            return ok("Joined the group.");
        });

        endpoints.put("deleteGroup", r -> {
            caller(r);
            Group group = group(r.header("groupid"));
            groups.remove(group.id);
            members.values().removeIf(m -> m.groupId.equals(group.id));
            messages.values().removeIf(m -> m.groupId.equals(group.id));
            return ok("Group has been deleted.");
        });

        endpoints.put("postMessage", r -> {
            User user = caller(r);
            Group group = group(r.form("groupId"));
            Message m = new Message();
            m.id = String.valueOf(++lastMessage);
            m.groupId = group.id;
            m.text = r.form("messageText");
            m.posterId = user.id;
            m.senderName = r.form("senderName");
            m.postedAt = Instant.now();
            if (!r.form("fileName").isEmpty()) m.attachments.add(new String[]{r.form("fileName"), r.form("fileType")});
            m.readAt.put(user.id, m.postedAt);   // the poster has read their own message
            messages.put(m.id, m);
            return ok("Message has been posted.", "messageId", m.id);
        });

        endpoints.put("deleteMessage", r -> {
            caller(r);
            messages.remove(message(r.header("messageid")).id);
            return ok("Message has been deleted.");
        });

        endpoints.put("updateMessageReadStatus", r -> {
            User user = caller(r);
            message(r.header("messageid")).readAt.putIfAbsent(user.id, Instant.now());
            return ok("Message marked as read.");
        });

        endpoints.put("updateBookMarkMessage", r -> {
            User user = caller(r);
            Message m = message(r.form("messageId"));
            if (Boolean.parseBoolean(r.form("bookmarkStatus"))) {
                m.bookmarkedBy.add(user.id);
                return ok("Message has been bookmarked.");
            }
            m.bookmarkedBy.remove(user.id);
            return ok("Bookmark has been removed.");
        });

        endpoints.put("groupMemberList", r -> {
            caller(r);
            Group group = group(r.header("groupid"));
            List<Object> list = new ArrayList<>();
            for (Member member : membersOf(group.id)) {
                User u = users.get(member.userId);
                list.add(Json.obj("Id", u.id, "Name", u.name, "Mobile", u.mobile,
                        "ProfileImage", u.profileImageFileName, "UserInGroupId", member.id, "role", member.role));
            }
            return ok(list.size() + " members.", "memberLists", list);
        });

        endpoints.put("allUniqueUserList", r -> {
            caller(r);
            // Each user who is in some group of the company, once, with their first membership.
            Set<String> seen = new LinkedHashSet<>();
            List<Object> list = new ArrayList<>();
            for (Member member : members.values()) {
                Group g = groups.get(member.groupId);
                if (!inCompany(g, r.header("companyid")) || !seen.add(member.userId)) continue;
                User u = users.get(member.userId);
                list.add(Json.obj("userId", u.id, "userName", u.name, "userMobile", u.mobile,
                        "userProfileImage", u.profileImageFileName, "userInGroupId", member.id,
                        "role", member.role, "groupName", g.name));
            }
            return ok(list.size() + " users.", "userList", list);
        });

        endpoints.put("addUserIntoGroup", r -> {
            caller(r);
            Group group = group(r.form("groupId"));
            String mobile = mobile(r.form("mobile"));
            if (mobile.isEmpty()) throw new Failure(1, "A mobile number is required.");
            User user = userForMobile(mobile);
            if (memberOf(user.id, group.id) != null) return reply(2, mobile + " is already a member of this group.");
            join(user, group, r.form("role"));
            return ok(mobile + " has been added to the group.");
        });

        endpoints.put("addUserFromExistingList", r -> {
            caller(r);
            Map<?, ?> info = jsonField(r, "memberInfo");
            Group group = group(str(info.get("groupId")));
            int added = 0;
            for (Object id : list(info, "userIdList")) {
                User user = users.get(str(id));
                if (user != null && memberOf(user.id, group.id) == null) {
                    join(user, group, str(info.get("role")));
                    added++;
                }
            }
            return added > 0 ? ok(added + " member(s) added to the group.")
                    : reply(2, "No member added: the selected users are already in the group.");
        });

        endpoints.put("addUserFromContactList", r -> {
            caller(r);
            Map<?, ?> info = jsonField(r, "userInfo");
            Group group = group(str(info.get("groupId")));
            int added = 0;
            for (Object number : list(info, "mobileNoList")) {
                String mobile = mobile(str(number));
                if (mobile.isEmpty()) continue;
                User user = userForMobile(mobile);
                if (memberOf(user.id, group.id) == null) {
                    join(user, group, str(info.get("role")));
                    added++;
                }
            }
            return added > 0 ? ok(added + " member(s) added to the group.")
                    : reply(2, "No member added: the selected numbers are already in the group.");
        });

        endpoints.put("editMemberMobileNo", r -> {
            caller(r);
            User user = users.get(r.form("mobileNoEditUserId"));
            if (user == null) throw new Failure(1, "Unknown user: no user has the id \"" + r.form("mobileNoEditUserId") + "\".");
            String mobile = mobile(r.form("mobileno"));
            if (mobile.isEmpty()) throw new Failure(1, "A mobile number is required.");
            User other = userByMobile(mobile);
            if (other != null && other != user) throw new Failure(1, mobile + " already belongs to another user.");
            user.mobile = mobile;
            return ok("Mobile number has been updated.");
        });

        endpoints.put("editMemberRole", r -> {
            caller(r);
            membership(r.form("useringroupid")).role = r.form("role");
            return ok("Role has been updated.");
        });

        endpoints.put("deleteMemberFromGroup", r -> {
            caller(r);
            members.remove(membership(r.form("useringroupid")).id);
            return ok("Member has been removed from the group.");
        });

        endpoints.put("messageReadMembers", r -> {
            caller(r);
            Message m = message(r.header("messageid"));
            List<Object> read = new ArrayList<>(), unread = new ArrayList<>();
            // The group's current members other than the poster, who is the sender, not a reader.
            for (Member member : membersOf(m.groupId)) {
                if (member.userId.equals(m.posterId)) continue;
                User u = users.get(member.userId);
                Instant at = m.readAt.get(u.id);
                if (at != null) {
                    read.add(Json.obj("Name", u.name, "Mobile", u.mobile, "MessageReadDate", DATE.format(at),
                            "userImage", u.profileImageFileName));
                } else {
                    unread.add(Json.obj("Name", u.name, "Mobile", u.mobile, "userImage", u.profileImageFileName));
                }
            }
            return ok(read.size() + " read, " + unread.size() + " not read.",
                    "memberListsRead", read, "memberListsUnread", unread);
        });
    }

    // ---------------------------------------------------------------- S3 storage

    private void storage(HttpExchange exchange) throws IOException {
        try (exchange) {
            String key = exchange.getRequestURI().getPath().substring(("/" + BUCKET + "/").length());
            // Any Authorization header is ignored here, whereas S3 rejects a request whose
            // Signature Version 4 signature does not match.
            String method = exchange.getRequestMethod();
            if (method.equals("PUT")) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
                // The chunk signatures are dropped without being checked, whereas S3 verifies each
                // chunk's signature against the one before it.
                if (sha != null && sha.startsWith("STREAMING-")) body = dechunk(body);
                synchronized (this) {
                    objects.put(key, body);
                }
                exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                exchange.sendResponseHeaders(200, -1);
            } else if (method.equals("GET") || method.equals("HEAD")) {
                byte[] body;
                synchronized (this) {
                    body = objects.get(key);
                }
                if (body == null) {
                    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
                            + "<Message>The specified key does not exist.</Message><Key>" + key.replace("&", "&amp;").replace("<", "&lt;")
                            + "</Key></Error>";
                    send(exchange, 404, "application/xml", method.equals("HEAD") ? new byte[0] : xml.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                // The type is guessed from the key's file extension, whereas S3 returns the
                // Content-Type that was stored with the object when it was PUT.
                String type = URLConnection.guessContentTypeFromName(key);
                exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                if (method.equals("HEAD")) {
                    exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    // A Range header is ignored and the whole object comes back with 200, whereas
                    // S3 returns only the requested bytes with 206.
                    send(exchange, 200, type == null ? "application/octet-stream" : type, body);
                }
            } else {
                // DELETE also ends here, whereas S3 removes the object. S3 also reports its errors
                // as XML rather than plain text.
                send(exchange, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** Strips aws-chunked framing: "<hex size>;chunk-signature=...\r\n<data>\r\n" until size 0. */
    static byte[] dechunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = pos;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) lineEnd++;
            String header = new String(body, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int semicolon = header.indexOf(';');
            int size = Integer.parseInt((semicolon < 0 ? header : header.substring(0, semicolon)).trim(), 16);
            if (size == 0) break;
            pos = lineEnd + 2;
            out.write(body, pos, size);
            pos += size + 2;
        }
        return out.toByteArray();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
