/*
 * Stands in for the state's AIS server and for the ABHA (NDHM) identity service, for this machine's runs and tests.
 * A small HTTP server on loopback: it keeps in memory the records it receives (by hash code), assigns RCH IDs,
 * answers statuses computed from what it holds, and creates ABHA profiles from an Aadhaar OTP (AbhaService).
 * Seed data: standin/state-<stateId>.json (ANMs, location master) and standin/abha-residents.json.
 */
package org.pelrevik.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs one loopback HttpServer whose single synchronized handler decodes the path, query, body and
 * X-Token header and routes the request. The ndhm/ identity routes go to AbhaService, data-entry
 * routes listed in MODES are stored as Rec entries, and the utility routes answer from those
 * entries. Records are kept only in memory, so a restart forgets every record, ID and token. A
 * record's status is not set when it is stored but on the first status query that covers its hash
 * code, which is also where woman and child RCH IDs are assigned.
 */
public class StandInServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Data-entry route -> mode in status answers. The side of a record is the route's first segment. */
    private static final Map<String, String> MODES = new LinkedHashMap<>();
    private static final Set<String> REGISTRATIONS = Set.of("woman-de/ec/register", "woman-de/pw/register",
            "child-de/infant/register", "child-de/child/register", "ndhm/savendhmdata");

    static {
        String[] modes = {"woman-de/ec/register", "EC", "woman-de/ect/tracking", "ECT", "woman-de/pw/register", "PW",
                "woman-de/pwmedical/medical", "PWMED", "woman-de/anc/ancvisits", "ANC",
                "woman-de/delivery/deliveryoutcomes", "Delivery", "woman-de/pnc/pncvisits", "PNC",
                "child-de/infant/register", "Infant", "child-de/infant/pncvisits", "InfantPNC",
                "child-de/child/register", "Child", "child-de/child/tracking", "ChildTracking",
                "child-de/child/medical", "ChildMedical", "ndhm/savendhmdata", "NDHM"};
        for (int i = 0; i < modes.length; i += 2) MODES.put(modes[i], modes[i + 1]);
    }

    static class Rec {
        String route, side, msg, rchId, hash, stateId, status, message;
        JsonElement json;
    }

    record Reply(int code, String type, String body) {
    }

    private final HttpServer server;
    private final List<Rec> records = new ArrayList<>();
    private final Set<String> msgs = new HashSet<>();
    /** Hash code -> RCH ID assigned here, one map per side. */
    private final Map<String, Map<String, String>> ids = new HashMap<>();
    /** side:RCH ID sent with a record -> its hash code. */
    private final Map<String, String> receivedIds = new HashMap<>();
    private final Map<String, JsonObject> states = new HashMap<>();
    private final AbhaService abha = new AbhaService();
    private int counter;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        for (String side : new String[]{"woman-de", "child-de", "ndhm"}) ids.put(side, new HashMap<>());
    }

    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized String lastOtp(String aadhaar) {
        return abha.lastOtp(aadhaar);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        System.out.println(start(Integer.parseInt(args[0])).baseUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            r = route(path, q, body, ex.getRequestHeaders().getFirst("X-Token"));
        } catch (Exception e) {
            r = json(500, obj("errormsg", e.toString()));
        }
        byte[] b = r.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type() + "; charset=utf-8");
        ex.sendResponseHeaders(r.code(), b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private Reply route(String path, Map<String, String> q, String body, String token) throws IOException {
        if (path.startsWith("ndhm/") && !path.equals("ndhm/savendhmdata")) return abha.route(path, body, token);
        if (MODES.containsKey(path)) return path.startsWith("ndhm") ? saveNdhm(body) : dataEntry(path, q, body);
        switch (path) {
            case "aisnotifications/isupdateavailable":
                JsonObject st = state(q.get("stateId"));
                String anm = find(parse(body), "anm_id");
                JsonObject a = new JsonObject();
                a.addProperty("authorized", st != null && anm != null && st.getAsJsonArray("anms").contains(GSON.toJsonTree(anm)));
                return json(200, a);
            case "child-de/insertmcpdata":
                JsonElement mcp = parse(body);
                boolean filled = mcp != null && (mcp.isJsonObject() ? mcp.getAsJsonObject().size() : mcp.getAsJsonArray().size()) > 0;
                JsonArray out = new JsonArray();
                out.add(obj("Status", filled ? "Success" : "Invalid MCP record"));
                return json(200, out);
            case "utility/utility/statusbyhashcode":
                return statusByHash("woman-de", q.get("hashCode"));
            case "utility/utility/statusbychildhashcode":
                return statusByHash("child-de", q.get("childHashCode"));
            case "utility/utility/ndhmStatusByHashCode":
                return statusByHash("ndhm", q.get("hashCode"));
            case "utility/utility/womanstatusbyvillage":
                return byVillage("woman-de", q.get("villageCode"));
            case "utility/utility/childstatusbyvillage":
                return byVillage("child-de", q.get("villageCode"));
            case "utility/utility/ndhmStatusByVillageCode":
                return byVillage("ndhm", q.get("villageCode"));
            case "utility/getmissinghashcodes":
                return missingHashCodes(body);
            case "utility/gethealthfacilitymaster":
                JsonObject s = state(q.get("stateId"));
                return s == null ? json(404, obj("errormsg", "Unknown state")) : json(200, s.get("master"));
            default:
                return json(404, obj("errormsg", "Unknown route: " + path));
        }
    }

    private Reply dataEntry(String route, Map<String, String> q, String body) {
        Rec r = record(route, body, q.get("stateId"));
        if (r == null) return json(400, obj("errormsg", "Invalid record: the message is not JSON"));
        if (msgs.contains(r.msg)) return json(200, obj("error", "Duplicate at AIS Server"));
        String id = ids.get(r.side).get(r.hash);
        if (REGISTRATIONS.contains(route) && id != null) {
            return json(200, obj("error", "The record already exists with RCH ID: " + id));
        }
        hold(r);
        return json(200, obj("message", "Record saved successfully"));
    }

    private Reply saveNdhm(String body) {
        Rec r = record("ndhm/savendhmdata", body, null);
        if (r == null) return json(400, obj("errormsg", "Invalid record: the message is not JSON"));
        String healthIdNumber = find(r.json, "HealthIdNumber");
        if (!held("ndhm", r.hash).isEmpty()) return json(200, obj("message", "Duplicate at AIS Server"));
        for (Rec o : records) {
            if (o.side.equals("ndhm") && healthIdNumber != null && !healthIdNumber.isEmpty()
                    && healthIdNumber.equals(find(o.json, "HealthIdNumber"))) {
                return json(200, obj("message", "The record already exists with RCH ID: " + ndhmRegNo(o, true)));
            }
        }
        hold(r);
        return json(200, obj("message", "NDHM Records saved successfully"));
    }

    /** Body "msg^rch_id^hashcode"; null when msg is not JSON. */
    private static Rec record(String route, String body, String stateId) {
        Rec r = new Rec();
        // Splits on the last two carets, so the message itself may contain carets:
        // "{a^b}^1234^HC-1" gives msg "{a^b}", rchId "1234" and hash "HC-1". A body with fewer
        // than two carets is all message, with an empty ID and an empty hash.
        int last = body.lastIndexOf('^'), mid = last > 0 ? body.lastIndexOf('^', last - 1) : -1;
        r.msg = mid >= 0 ? body.substring(0, mid) : body;
        r.rchId = mid >= 0 ? body.substring(mid + 1, last) : "";
        r.hash = mid >= 0 ? body.substring(last + 1) : "";
        r.json = parse(r.msg);
        if (r.json == null) return null;
        r.route = route;
        r.side = route.substring(0, route.indexOf('/'));
        r.stateId = stateId != null ? stateId : find(r.json, "State_Code");
        return r;
    }

    private void hold(Rec r) {
        records.add(r);
        if (!r.side.equals("ndhm")) msgs.add(r.msg);
        if (!r.rchId.isEmpty() && !r.rchId.equals("0") && !r.hash.isEmpty()) receivedIds.put(r.side + ":" + r.rchId, r.hash);
    }

    private List<Rec> held(String side, String hash) {
        List<Rec> mine = new ArrayList<>();
        for (Rec r : records) if (r.side.equals(side) && r.hash.equals(hash)) mine.add(r);
        return mine;
    }

    private Reply statusByHash(String side, String hash) {
        List<Rec> mine = held(side, hash);
        // Registrations are decided first (pass 0), so a later visit with the same hash can see
        // whether an accepted registration exists; a visit decided before its registration would
        // get 501.
        for (int pass = 0; pass < 2; pass++) {
            for (Rec r : mine) if (r.status == null && REGISTRATIONS.contains(r.route) == (pass == 0)) decide(r, mine);
        }
        JsonArray out = new JsonArray();
        for (Rec r : mine) {
            int n = 0;
            for (Rec o : mine) if (o.route.equals(r.route) && records.indexOf(o) <= records.indexOf(r)) n++;
            String[] no = numbers(r);
            JsonObject e = obj("rch_sync_status", r.status, "message", r.message, "priority", "1", "mode", MODES.get(r.route),
                    "anc_no", "" + n, "pnc_no", "" + n, "visit_no", "" + n, "registration_no", no[0],
                    "child_registration_no", no[1]);
            String mobileId = find(r.json, "mobile_id");
            e.addProperty("mobile_id", mobileId != null ? mobileId : "");
            out.add(e);
        }
        JsonObject answer = new JsonObject();
        answer.add("Records", out);
        return json(200, answer);
    }

    /** First status check of a record: 501 without a registration, Duplicate registration, else Success. */
    private void decide(Rec r, List<Rec> mine) {
        r.status = "Rejected";
        if (!REGISTRATIONS.contains(r.route)) {
            boolean registered = false;
            for (Rec o : mine) registered |= REGISTRATIONS.contains(o.route) && !"Rejected".equals(o.status);
            if (!registered) {
                r.message = "501";
                return;
            }
        } else {
            JsonElement content = withoutHash(r.json);
            for (Rec o : records.subList(0, records.indexOf(r))) {
                if (o.side.equals(r.side) && REGISTRATIONS.contains(o.route) && !o.hash.equals(r.hash)
                        && withoutHash(o.json).equals(content)) {
                    r.message = "Duplicate";
                    return;
                }
            }
        }
        r.status = "Success";
        r.message = "Accepted";
        if (r.side.equals("ndhm")) ndhmRegNo(r, true);
        else ids.get(r.side).computeIfAbsent(r.hash, h -> newId(r.side.equals("woman-de") ? "1" : "2", r.stateId));
    }

    /**
     * registration_no and child_registration_no of a record's beneficiary, "0" when none. A child's mother: the
     * mother ID of the same hash, else a mother's RCH ID ("1...") sent with one of the child's records.
     */
    private String[] numbers(Rec r) {
        if (r.side.equals("ndhm")) return new String[]{ndhmRegNo(r, false), "0"};
        String mother = ids.get("woman-de").getOrDefault(r.hash, "0");
        if (r.side.equals("woman-de")) return new String[]{mother, "0"};
        for (Rec o : held("child-de", r.hash)) if (mother.equals("0") && o.rchId.startsWith("1")) mother = o.rchId;
        return new String[]{mother, ids.get("child-de").getOrDefault(r.hash, "0")};
    }

    /** The NDHM record's Registration_No if it has one, else the ID of its hash (assigned here when asked). */
    private String ndhmRegNo(Rec r, boolean assign) {
        String no = find(r.json, "Registration_No");
        if (no != null && !no.isEmpty() && !no.equals("0")) return no;
        String id = ids.get("ndhm").getOrDefault(r.hash, ids.get("woman-de").get(r.hash));
        if (id == null && assign) ids.get("ndhm").put(r.hash, id = newId("1", r.stateId));
        return id != null ? id : "0";
    }

    private String newId(String prefix, String stateId) {
        int state;
        try {
            state = Integer.parseInt(stateId);
        } catch (RuntimeException e) {
            state = 0;
        }
        // The prefix, then the state code mod 100 in two digits, then the counter in nine: state
        // "8" and the third ID give "1080000000003". A null or non-numeric state counts as 0.
        return prefix + String.format("%02d%09d", state % 100, ++counter);
    }

    private Reply byVillage(String side, String village) {
        Map<String, Rec> latest = new LinkedHashMap<>();
        for (Rec r : records) {
            if (r.side.equals(side) && village != null && village.equals(villageOf(r))) latest.put(r.hash, r);
        }
        JsonArray out = new JsonArray();
        for (Rec r : latest.values()) {
            String[] no = numbers(r);
            out.add(obj("hashCode", r.hash, "registration_no", no[0], "child_registration_no", no[1],
                    "rch_sync_status", r.status != null ? r.status : "Pending"));
        }
        JsonObject answer = new JsonObject();
        answer.add("Records", out);
        return json(200, answer);
    }

    /** A record's village; an NDHM record carries none, so it is that of the woman's record of its hash code or RCH ID. */
    private String villageOf(Rec r) {
        String village = find(r.json, "village_code");
        if (village != null || !r.side.equals("ndhm")) return village;
        String no = ndhmRegNo(r, false);
        for (Rec o : records) {
            if (village == null && o.side.equals("woman-de") && (!r.hash.isEmpty() && o.hash.equals(r.hash)
                    || !no.equals("0") && (no.equals(o.rchId) || no.equals(ids.get("woman-de").get(o.hash))))) {
                village = find(o.json, "village_code");
            }
        }
        return village;
    }

    private Reply missingHashCodes(String body) {
        JsonElement asked = parse(body);
        if (asked == null || !asked.isJsonArray()) return json(400, obj("errormsg", "Expected a JSON array"));
        JsonArray out = new JsonArray();
        for (JsonElement e : asked.getAsJsonArray()) {
            String no = find(e, "registrationNo"), caseNo = find(e, "caseNo");
            String[] sides = "child".equals(find(e, "mode")) ? new String[]{"child-de"} : new String[]{"woman-de", "ndhm"};
            String hash = null;
            for (String side : sides) {
                if (hash == null) hash = receivedIds.get(side + ":" + no);
                for (Map.Entry<String, String> en : ids.get(side).entrySet()) if (en.getValue().equals(no)) hash = en.getKey();
            }
            if (hash != null) out.add(obj("registrationNo", no, "hashCode", hash, "caseNo", caseNo != null ? caseNo : ""));
        }
        return json(200, out);
    }

    private JsonObject state(String stateId) throws IOException {
        if (stateId == null || !stateId.matches("\\d+")) return null;
        if (!states.containsKey(stateId)) states.put(stateId, (JsonObject) resource("standin/state-" + stateId + ".json"));
        return states.get(stateId);
    }

    static JsonElement resource(String name) throws IOException {
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream(name)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** A JSON object or array, else null. */
    static JsonElement parse(String s) {
        try {
            JsonElement e = JsonParser.parseString(s);
            return e.isJsonObject() || e.isJsonArray() ? e : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The first value of a key (any letter case) anywhere in the JSON, as text. */
    static String find(JsonElement e, String key) {
        if (e != null && e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                String v = find(c, key);
                if (v != null) return v;
            }
        } else if (e != null && e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (en.getKey().equalsIgnoreCase(key) && en.getValue().isJsonPrimitive()) return en.getValue().getAsString();
                String v = find(en.getValue(), key);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static JsonElement withoutHash(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (!en.getKey().toLowerCase().contains("hash")) o.add(en.getKey(), withoutHash(en.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement c : e.getAsJsonArray()) a.add(withoutHash(c));
            return a;
        }
        return e;
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    static Reply json(int code, JsonElement body) {
        return new Reply(code, "application/json", GSON.toJson(body));
    }
}
