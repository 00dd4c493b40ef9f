// Stand-in for the collection company's app server: its data and endpoints (see AppServer).
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the collection company's server: its data and the endpoints the app calls, as
 * AppServer describes them. All state is in memory; one request at a time.
 */
final class Api {
    static final int PAGE = 30;

    static final class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private final JSONObject data;
    private final Map<Long, JSONObject> mamors, streets, persons, eshteraks, ghabzs;
    private final Map<String, String> codes = new HashMap<>();
    private final List<String> sms = new ArrayList<>();
    private final Random random = new Random();

    Api() {
        try {
            data = new JSONObject(load());
            int shift = today()[0] - data.getInt("year");
            mamors = byId(data.getJSONArray("mamors"), "MamorId");
            streets = byId(data.getJSONArray("streets"), "StreetId");
            persons = byId(table(data.getJSONObject("persons")), "PersonId");
            eshteraks = byId(table(data.getJSONObject("eshteraks")), "EshterakId");
            ghabzs = byId(table(data.getJSONObject("ghabzs")), "EshterakGhabzId");
            for (JSONObject e : eshteraks.values())
                e.put("SabtDate", shiftDate(e.getString("SabtDate"), shift));
            for (JSONObject g : ghabzs.values()) {
                g.put("Year", g.getInt("Year") + shift);
                g.put("Date", shiftDate(g.getString("Date"), shift));
                g.put("StateDate", shiftDate(g.getString("StateDate"), shift));
                g.put("AmountCreate", g.getLong("Amount"));
                g.put("Cmnt", "");
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("data.json of the server stand-in", e);
        }
    }

    private static String load() throws IOException {
        InputStream in = Api.class.getResourceAsStream("data.json");
        if (in == null) // run from the source tree, where the build copies no resources
            return Files.readString(Paths.get("stubs/host/stubs/server/data.json"));
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static JSONArray table(JSONObject t) throws JSONException {
        JSONArray columns = t.getJSONArray("columns"), rows = t.getJSONArray("rows"), out = new JSONArray();
        for (int r = 0; r < rows.length(); r++) {
            JSONObject o = new JSONObject();
            for (int c = 0; c < columns.length(); c++)
                o.put(columns.getString(c), rows.getJSONArray(r).get(c));
            out.put(o);
        }
        return out;
    }

    private static Map<Long, JSONObject> byId(JSONArray a, String key) throws JSONException {
        Map<Long, JSONObject> m = new TreeMap<>();
        for (int i = 0; i < a.length(); i++)
            m.put(a.getJSONObject(i).getLong(key), a.getJSONObject(i));
        return m;
    }

    synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    synchronized List<String> sentSms() {
        return new ArrayList<>(sms);
    }

    synchronized Reply handle(String method, String target, String body) {
        int mark = target.indexOf('?');
        String path = decode(mark < 0 ? target : target.substring(0, mark)).toLowerCase(Locale.ROOT);
        Map<String, String> q = new HashMap<>();
        for (String part : (mark < 0 ? "" : target.substring(mark + 1)).split("&")) {
            int eq = part.indexOf('=');
            if (!part.isEmpty())
                q.put(decode(eq < 0 ? part : part.substring(0, eq)).toLowerCase(Locale.ROOT), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        String id = "";
        for (String prefix : new String[]{"/api/eshterakghabzapi/get/", "/api/eshterakapi/get/", "/api/personapi/getpersoncontactinfo/"})
            if (path.startsWith(prefix)) {
                id = path.substring(prefix.length());
                path = prefix + "{id}";
            }
        try {
            JSONObject b = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
            return route(method.toUpperCase(Locale.ROOT) + " " + path, q, id, b);
        } catch (NumberFormatException | JSONException e) {
            return new Reply(400, JSONObject.quote(String.valueOf(e.getMessage())));
        }
    }

    private Reply route(String key, Map<String, String> q, String id, JSONObject b) throws JSONException {
        switch (key) {
            case "POST /api/loginapi/sendotp2": return sendOtp(q.getOrDefault("mobile", ""));
            case "POST /api/loginapi/checkotp": return checkOtp(q.getOrDefault("mobile", ""), q.getOrDefault("code", ""));
            case "GET /api/streetapi/getallbymamorvosoolid": return ok(streets(q));
            case "GET /api/eshterakapi/getallghabztype": return ok(data.getJSONArray("ghabzTypes"));
            case "GET /api/prenameapi/getall": return ok(data.getJSONArray("preNames"));
            case "GET /api/postnameapi/getall": return ok(data.getJSONArray("postNames"));
            case "GET /api/personapi/getpersontells": return ok(contacts(q, "TellName", "Tell", "Tell", "تلفن ثابت", "HomeTell", "منزل", "OfficeTell", "محل کار"));
            case "GET /api/personapi/getpersonmobiles": return ok(contacts(q, "MobileName", "Mobile", "Mobile", "همراه", "Mobile2", "همراه دوم"));
            case "GET /api/personapi/getpersonaddress": return ok(contacts(q, "AddressName", "Address", "Address", "آدرس اصلی", "HomeAddr", "منزل", "OfficeAddr", "محل کار"));
            case "GET /api/personapi/getpersoncontactinfo/{id}": return contactInfo(Long.parseLong(id));
            case "POST /api/personapi/editpersoncontactinfo": return ok(editContactInfo(b));
            case "POST /api/personapi/create": return ok(createPerson(b));
            case "GET /api/personapi/searcheshterakperson": return ok(searchPersons(q.getOrDefault("searchtext", "")));
            case "GET /api/eshterakapi/getallfilteredtotal": return ok(eshterakList(q));
            case "GET /api/eshterakapi/getallbypersonid": return ok(json(sortedEshteraks(e -> e.optLong("PersonId") == num(q, "personid")), this::eshterakJson));
            case "GET /api/eshterakapi/searcheshterak": return ok(searchEshteraks(q.getOrDefault("searchtext", "")));
            case "GET /api/eshterakapi/get/{id}": return found(eshteraks.get(Long.parseLong(id)), this::eshterakJson);
            case "POST /api/eshterakapi/create": return ok(createEshterak(b));
            case "POST /api/eshterakapi/edit": return ok(editEshterak(b));
            case "POST /api/eshterakapi/setstreetradif": return ok(setStreetRadif(q));
            case "GET /api/eshterakapi/geteshteraklocation": return found(eshteraks.get(num(q, "eshterakid")), this::location);
            case "POST /api/eshterakapi/seteshteraklocation": return ok(setLocation(q));
            case "POST /api/eshterakapi/sendeshteraksms": return sendSms(b);
            case "GET /api/eshterakapi/getstreetreport": return ok(streetReport(q));
            case "GET /api/eshterakghabzapi/getallfilteredeshterakghabzstate": return ok(paged(json(ghabzList(q), this::ghabzJson), q));
            case "GET /api/eshterakghabzapi/get/{id}": return found(ghabzs.get(Long.parseLong(id)), this::ghabzJson);
            case "GET /api/eshterakghabzapi/getpreviousghabzbystreetradif": return found(neighbour(q, false), this::ghabzJson);
            case "GET /api/eshterakghabzapi/getnextghabzbystreetradif": return found(neighbour(q, true), this::ghabzJson);
            case "GET /api/eshterakghabzapi/getallbyeshterakid": return ok(page(json(folderGhabzs(q), this::ghabzJson), q));
            case "POST /api/eshterakghabzapi/payghabz": return ok(JSONObject.quote(pay(q) ? "1" : "0"));
            case "POST /api/eshterakghabzapi/payghabzinfuture": return ok(change(q, 6, 1, 2));
            case "POST /api/eshterakghabzapi/nopayghabz": return ok(change(q, 3, 1, 2, 6));
            case "POST /api/eshterakghabzapi/ebtalghabz": return ok(change(q, 5, 1, 2, 6));
            case "GET /api/eshterakghabzapi/setghabzcmnt": return ok(setComment(q));
            case "POST /api/eshterakghabzapi/createghabzmoredi": return ok(createGhabz(b));
            case "GET /api/eshterakghabzapi/getvosooli": return ok(page(json(collected(q), this::ghabzJson), q));
            case "GET /api/eshterakghabzapi/getvosoolisum": return ok(collected(q).stream().mapToLong(g -> g.optLong("Amount")).sum());
            case "GET /api/eshterakghabzapi/getvosoolireport": return ok(report(q));
            default: return new Reply(404, JSONObject.quote("No endpoint " + key));
        }
    }

    // ---- login

    private Reply sendOtp(String mobile) {
        if (mamorByMobile(mobile) == null)
            return ok(JSONObject.quote("Mobile Not Found"));
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        codes.put(mobile, code);
        sms(mobile, "کد ورود شما: " + code);
        return ok(JSONObject.quote("Active Code is Send"));
    }

    private Reply checkOtp(String mobile, String code) throws JSONException {
        JSONObject mamor = mamorByMobile(mobile);
        if (mamor == null || code.isEmpty() || !code.equals(codes.get(mobile)))
            return new Reply(401, JSONObject.quote("Invalid Code"));
        codes.remove(mobile);
        return ok(new JSONObject().put("MamorId", mamor.getInt("MamorId")).put("FullName", mamor.getString("FullName")).put("Mobile", mobile));
    }

    private JSONObject mamorByMobile(String mobile) {
        return mamors.values().stream().filter(m -> !mobile.isEmpty() && m.optString("Mobile").equals(mobile)).findFirst().orElse(null);
    }

    private void sms(String mobile, String text) {
        sms.add(mobile + ": " + text);
        System.out.println("[app server stand-in] SMS to " + mobile + ": " + text);
    }

    // ---- streets and persons

    private JSONArray streets(Map<String, String> q) {
        String name = f(q, "filterstreetname"), active = f(q, "filteractive");
        return new JSONArray(streets.values().stream().filter(s -> s.optLong("MamorId") == num(q, "mamorid")
                && s.optString("StreetName").contains(name)
                && (active.isEmpty() || active.equalsIgnoreCase(String.valueOf(s.optBoolean("Active"))))).collect(Collectors.toList()));
    }

    /** A person's phones, mobiles or addresses, one row for each field that is filled. */
    private JSONArray contacts(Map<String, String> q, String nameKey, String valueKey, String... fieldsAndNames) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject p = persons.get(num(q, "personid"));
        for (int i = 0; p != null && i < fieldsAndNames.length; i += 2)
            if (!p.optString(fieldsAndNames[i]).isEmpty())
                out.put(new JSONObject().put("PersonId", p.getLong("PersonId")).put(nameKey, fieldsAndNames[i + 1]).put(valueKey, p.getString(fieldsAndNames[i])));
        return out;
    }

    private static final String[] CONTACT = {"Tell", "Mobile", "Mobile2", "Address", "HomeTell", "HomeAddr", "OfficeTell", "OfficeAddr", "Fax"};
    private static final String[] PERSON_LIST = {"Name", "Family", "NationalCode", "FatherName", "Job", "Tell", "Mobile", "Mobile2", "HomeTell", "OfficeTell", "Fax", "Address", "HomeAddr", "OfficeAddr"};
    private static final String[] PERSON_FORM = {"PreNameId", "Name", "Family", "FatherName", "NationalCode", "Sex", "Married", "BirthDate", "IdCertNo", "Job", "PostNameId", "Comment", "Tell", "Mobile", "Mobile2", "HomeTell", "OfficeTell", "Fax", "Address", "HomeAddr", "OfficeAddr", "BranchId"};

    private Reply contactInfo(long personId) throws JSONException {
        JSONObject p = persons.get(personId);
        return p == null ? notFound() : ok(copy(p, new JSONObject(), CONTACT));
    }

    private boolean editContactInfo(JSONObject b) throws JSONException {
        JSONObject p = persons.get(b.optLong("PersonId"));
        if (p == null || b.optString("Mobile").trim().isEmpty())
            return false;
        copy(b, p, CONTACT);
        return true;
    }

    private long createPerson(JSONObject b) throws JSONException {
        if (b.optString("Name").trim().isEmpty() || b.optString("Family").trim().isEmpty() || b.optString("Mobile").trim().isEmpty())
            return 0;
        long id = nextId(persons);
        persons.put(id, copy(b, new JSONObject().put("PersonId", id), PERSON_FORM));
        return id;
    }

    private JSONArray searchPersons(String text) {
        return new JSONArray(persons.values().stream().filter(p -> String.valueOf(p.optLong("PersonId")).equals(text)
                || matches(text, fullName(p), p.optString("NationalCode"), p.optString("Mobile"), p.optString("Tell")))
                .limit(50).map(p -> copy(p, copy(p, new JSONObject(), "PersonId"), PERSON_LIST)).collect(Collectors.toList()));
    }

    /** Copies the keys, a missing or null value as "". */
    private static JSONObject copy(JSONObject from, JSONObject to, String... keys) {
        try {
            for (String k : keys)
                to.put(k, from.isNull(k) ? "" : from.get(k));
            return to;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String fullName(JSONObject p) {
        return p.optString("Name") + " " + p.optString("Family");
    }

    private static boolean matches(String text, String... values) {
        for (String v : values)
            if (v.contains(text))
                return true;
        return false;
    }

    // ---- subscriptions

    private JSONObject eshterakJson(JSONObject e) {
        try {
            JSONObject p = persons.get(e.getLong("PersonId")), s = streets.get(e.getLong("StreetId"));
            JSONObject o = new JSONObject();
            for (String k : new String[]{"EshterakId", "PersonId", "GhabzTypeId", "Amount", "StreetId", "StreetRadif", "Phone", "Mobile", "Address", "Comment", "Hazf", "SabtDate"})
                o.put(k, e.get(k));
            return o.put("EhdaKonandeh", e.getString("Ehdakonandeh")).put("Name", p.optString("Name")).put("Family", p.optString("Family"))
                    .put("FatherName", p.optString("FatherName")).put("PersonFullName", fullName(p))
                    .put("GhabzTypeName", name("ghabzTypes", "GhabzTypeId", e.getLong("GhabzTypeId"), "GhabzTypeName"))
                    .put("StreetName", s.getString("StreetName")).put("MamorId", s.getLong("MamorId"));
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private List<JSONObject> sortedEshteraks(Predicate<JSONObject> filter) {
        return eshteraks.values().stream().filter(filter).sorted(Comparator.<JSONObject>comparingLong(e -> e.optLong("StreetId"))
                .thenComparingDouble(e -> e.optDouble("StreetRadif")).thenComparingLong(e -> e.optLong("EshterakId"))).collect(Collectors.toList());
    }

    private JSONObject eshterakList(Map<String, String> q) {
        long mamor = num(q, "filtermamorid");
        String state = f(q, "filterstate");
        return paged(json(sortedEshteraks(e -> {
            JSONObject p = persons.get(e.optLong("PersonId"));
            return streets.get(e.optLong("StreetId")).optLong("MamorId") == mamor
                    && (state.isEmpty() || state.equalsIgnoreCase(String.valueOf(!e.optBoolean("Hazf"))))
                    && same(f(q, "filterghabztypeid"), e.opt("GhabzTypeId")) && same(f(q, "filterstreetid"), e.opt("StreetId"))
                    && same(f(q, "filtereshterakid"), e.opt("EshterakId")) && p.optString("Name").contains(f(q, "filtername"))
                    && p.optString("Family").contains(f(q, "filterfamily")) && e.optString("Ehdakonandeh").contains(f(q, "filterehdakonandeh"))
                    && e.optString("Phone").contains(f(q, "filtertell")) && e.optString("Mobile").contains(f(q, "filtermobile"));
        }), this::eshterakJson), q);
    }

    private JSONArray searchEshteraks(String text) {
        return json(sortedEshteraks(e -> String.valueOf(e.optLong("EshterakId")).equals(text)
                || matches(text, e.optString("Ehdakonandeh"), fullName(persons.get(e.optLong("PersonId"))), e.optString("Mobile"),
                e.optString("Phone"), streets.get(e.optLong("StreetId")).optString("StreetName"))).stream().limit(50).collect(Collectors.toList()), this::eshterakJson);
    }

    private long createEshterak(JSONObject b) throws JSONException {
        JSONObject p = persons.get(b.optLong("PersonId")), s = streets.get(b.optLong("StreetId"));
        if (p == null || s == null || !s.optBoolean("Active") || !mamors.containsKey(b.optLong("MamorId")) || b.optLong("Amount") <= 0
                || name("ghabzTypes", "GhabzTypeId", b.optLong("GhabzTypeId"), "GhabzTypeName") == null || b.optString("PersonMobile").isEmpty())
            return 0;
        long id = nextId(eshteraks);
        double radif = eshteraks.values().stream().filter(e -> e.optLong("StreetId") == s.optLong("StreetId")).mapToDouble(e -> e.optDouble("StreetRadif")).max().orElse(0);
        String donor = b.optString("Ehdakonandeh").trim();
        eshteraks.put(id, new JSONObject().put("EshterakId", id).put("PersonId", p.getLong("PersonId")).put("Ehdakonandeh", donor.isEmpty() ? fullName(p) : donor)
                .put("GhabzTypeId", b.getInt("GhabzTypeId")).put("Amount", b.getLong("Amount")).put("StreetId", s.getLong("StreetId"))
                .put("StreetRadif", Math.floor(radif) + 1).put("Phone", b.optString("Phone")).put("Mobile", b.getString("PersonMobile"))
                .put("Address", b.optString("Address")).put("Comment", b.optString("Comment")).put("Hazf", false)
                .put("SabtDate", todayText()).put("MamorSabtId", b.getLong("MamorId")));
        return id;
    }

    /** 1 saved, -1 not saved (unknown subscription or street, bad type or amount), -2 street row taken. */
    private int editEshterak(JSONObject b) throws JSONException {
        JSONObject e = eshteraks.get(b.optLong("EshterakId")), s = streets.get(b.optLong("StreetId"));
        if (e == null || s == null || b.optLong("Amount") <= 0 || name("ghabzTypes", "GhabzTypeId", b.optLong("GhabzTypeId"), "GhabzTypeName") == null)
            return -1;
        String radifText = b.optString("StreetRadif").trim();
        double radif = radifText.isEmpty() ? e.getDouble("StreetRadif") : Double.parseDouble(radifText);
        if (radif <= 0)
            return -1;
        for (JSONObject other : eshteraks.values())
            if (other != e && !other.optBoolean("Hazf") && other.optLong("StreetId") == s.getLong("StreetId") && other.optDouble("StreetRadif") == radif)
                return -2;
        e.put("Ehdakonandeh", b.optString("Ehdakonandeh")).put("StreetRadif", radif).put("GhabzTypeId", b.getInt("GhabzTypeId"))
                .put("Amount", b.getLong("Amount")).put("Phone", b.optString("Phone")).put("Mobile", b.optString("Mobile"))
                .put("StreetId", s.getLong("StreetId")).put("Address", b.optString("Address")).put("Comment", b.optString("Cmnt"));
        return 1;
    }

    /** Puts a subscription between two neighbours of its street (-1: none); answers its new row, or 0. */
    private double setStreetRadif(Map<String, String> q) {
        JSONObject e = eshteraks.get(num(q, "thiseshterakid"));
        JSONObject prev = eshteraks.get(num(q, "previouseshterakid")), next = eshteraks.get(num(q, "nexteshterakid"));
        if (e == null || streets.get(e.optLong("StreetId")).optLong("MamorId") != num(q, "mamorid"))
            return 0;
        for (JSONObject n : new JSONObject[]{prev, next})
            if (n != null && n.optLong("StreetId") != e.optLong("StreetId"))
                return 0;
        double radif = prev != null && next != null ? (prev.optDouble("StreetRadif") + next.optDouble("StreetRadif")) / 2
                : prev != null ? prev.optDouble("StreetRadif") + 1 : next != null ? next.optDouble("StreetRadif") / 2 : e.optDouble("StreetRadif");
        try {
            e.put("StreetRadif", radif);
        } catch (JSONException ex) {
            return 0;
        }
        return radif;
    }

    private JSONObject location(JSONObject e) {
        try {
            return new JSONObject().put("EshterakId", e.getLong("EshterakId")).put("X", e.opt("X") == null ? JSONObject.NULL : e.get("X"))
                    .put("Y", e.opt("Y") == null ? JSONObject.NULL : e.get("Y"));
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private boolean setLocation(Map<String, String> q) throws JSONException {
        JSONObject e = eshteraks.get(num(q, "eshterakid"));
        try {
            Double.parseDouble(q.getOrDefault("x", ""));
            Double.parseDouble(q.getOrDefault("y", ""));
        } catch (NumberFormatException ex) {
            return false;
        }
        if (e == null)
            return false;
        e.put("X", q.get("x")).put("Y", q.get("y"));
        return true;
    }

    private Reply sendSms(JSONObject b) {
        JSONObject e = eshteraks.get(b.optLong("EshterakId"));
        int type = b.optInt("smsTypeId");
        if (e == null || (type != 1 && type != 2))
            return new Reply(400, JSONObject.quote("No subscription or SMS type"));
        sms(e.optString("Mobile"), e.optString("Ehdakonandeh") + " گرامی، " + (type == 1
                ? "مامور خیریه برای دریافت کمک شما مراجعه خواهد کرد."
                : "مامور خیریه مراجعه کرد و شما حضور نداشتید."));
        return ok(true);
    }

    private JSONArray streetReport(Map<String, String> q) throws JSONException {
        JSONObject s = streets.get(num(q, "streetid"));
        JSONArray out = new JSONArray();
        if (s == null || s.getLong("MamorId") != num(q, "mamorid"))
            return out;
        JSONArray types = data.getJSONArray("ghabzTypes");
        for (int i = 0; i < types.length(); i++) {
            long type = types.getJSONObject(i).getLong("GhabzTypeId");
            List<JSONObject> list = sortedEshteraks(e -> e.optLong("StreetId") == s.optLong("StreetId") && !e.optBoolean("Hazf") && e.optLong("GhabzTypeId") == type);
            if (!list.isEmpty())
                out.put(new JSONObject().put("GhabzTypeId", type).put("GhabzTypeName", types.getJSONObject(i).getString("GhabzTypeName"))
                        .put("EshterakCount", list.size()).put("SumAmount", list.stream().mapToLong(e -> e.optLong("Amount")).sum()));
        }
        return out;
    }

    // ---- bills

    private JSONObject ghabzJson(JSONObject g) {
        try {
            JSONObject e = eshteraks.get(g.getLong("EshterakId"));
            JSONObject p = persons.get(e.getLong("PersonId")), s = streets.get(e.getLong("StreetId"));
            int state = g.getInt("EshterakGhabzStateId");
            String stateName = name("ghabzStates", "EshterakGhabzStateId", state, "GhabzStateName");
            JSONObject mamor = g.isNull("MamorId") ? null : mamors.get(g.getLong("MamorId"));
            JSONObject o = new JSONObject();
            for (String k : new String[]{"EshterakGhabzId", "EshterakId", "GhabzTypeId", "MonthTypeId", "Year", "Radif", "Amount", "AmountCreate", "Date", "StateDate", "Babat", "Cmnt"})
                o.put(k, g.get(k));
            return o.put("PersonId", p.getLong("PersonId")).put("Name", p.optString("Name")).put("Family", p.optString("Family"))
                    .put("GhabzTypeName", name("ghabzTypes", "GhabzTypeId", g.getLong("GhabzTypeId"), "GhabzTypeName"))
                    .put("MonthTypeName", name("monthTypes", "MonthTypeId", g.getLong("MonthTypeId"), "MonthTypeName"))
                    .put("EshterakGhabzStateId", state).put("EshterakGhabzStateName", stateName).put("GhabzStateName", stateName)
                    .put("VosoolDate", state == 4 ? g.get("StateDate") : JSONObject.NULL).put("EbtalDate", state == 5 ? g.get("StateDate") : JSONObject.NULL)
                    .put("PardakhtTypeId", g.opt("PardakhtTypeId")).put("PardakhtTypeName", state == 4 ? name("pardakhtTypes", "PardakhtTypeId", g.getLong("PardakhtTypeId"), "PardakhtTypeName") : JSONObject.NULL)
                    .put("MamorFullName", mamor == null ? JSONObject.NULL : mamor.get("FullName"))
                    .put("Ehdakonandeh", e.getString("Ehdakonandeh")).put("Tell", e.getString("Phone")).put("Mobile", e.getString("Mobile"))
                    .put("Address", e.getString("Address")).put("EshterakAmount", e.getLong("Amount"))
                    .put("StreetId", s.getLong("StreetId")).put("StreetName", s.getString("StreetName")).put("StreetRadif", e.get("StreetRadif"))
                    .put("EshterakGhabzTypeName", g.getLong("GhabzTypeId") == 7 ? "موردی" : "دوره ای");
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private JSONObject eshterakOf(JSONObject g) {
        return eshteraks.get(g.optLong("EshterakId"));
    }

    private long mamorOf(JSONObject g) {
        return streets.get(eshterakOf(g).optLong("StreetId")).optLong("MamorId");
    }

    /** The bills in street order: street, row in the street, then year, month and id. */
    private List<JSONObject> sortedGhabzs(Predicate<JSONObject> filter) {
        return ghabzs.values().stream().filter(filter).sorted(Comparator.<JSONObject>comparingLong(g -> eshterakOf(g).optLong("StreetId"))
                .thenComparingDouble(g -> eshterakOf(g).optDouble("StreetRadif")).thenComparingLong(g -> g.optLong("Year"))
                .thenComparingLong(g -> g.optLong("MonthTypeId")).thenComparingLong(g -> g.optLong("EshterakGhabzId"))).collect(Collectors.toList());
    }

    private List<JSONObject> ghabzList(Map<String, String> q) {
        long mamor = num(q, "filtermamorid"), year = today()[0] - (bool(q, "lastyear") ? 1 : 0);
        Set<Long> months = ids(f(q, "filtermonthtypeid")), states = new HashSet<>();
        String[] flags = {"filtersader", "filterchape", "filterenseraf", "filterpardakht", "filterbatel", "filterpayayandeh"};
        for (int i = 0; i < flags.length; i++)
            if (bool(q, flags[i]))
                states.add(i + 1L);
        return sortedGhabzs(g -> mamorOf(g) == mamor && g.optLong("Year") == year
                && (months.isEmpty() || months.contains(g.optLong("MonthTypeId")))
                && (states.isEmpty() || states.contains(g.optLong("EshterakGhabzStateId")))
                && same(f(q, "filterghabzstateid"), g.opt("EshterakGhabzStateId")) && same(f(q, "filterghabztypeid"), g.opt("GhabzTypeId"))
                && same(f(q, "filterstreetid"), eshterakOf(g).opt("StreetId")) && same(f(q, "filtereshterakid"), g.opt("EshterakId"))
                && same(f(q, "filterradif"), g.opt("Radif")) && eshterakOf(g).optString("Ehdakonandeh").contains(f(q, "filterehdakonandeh"))
                && inRange(g.optLong("Amount"), f(q, "filteramountfrom"), f(q, "filteramountto"))
                && inDates(g.optString("Date"), q, "filterdatefrom", "filterdateto")
                && (inDates(g.optLong("EshterakGhabzStateId") == 4 ? g.optString("StateDate") : "", q, "filtervosooldatefrom", "filtervosooldateto"))
                && (inDates(g.optLong("EshterakGhabzStateId") == 5 ? g.optString("StateDate") : "", q, "filterebtaldatefrom", "filterebtaldateto")));
    }

    /** The nearest subscription before (or after) the row on the street that has a bill; its open bill first, then its latest. */
    private JSONObject neighbour(Map<String, String> q, boolean next) {
        long street = num(q, "streetid");
        double radif = Double.parseDouble(q.getOrDefault("streetradif", ""));
        JSONObject s = streets.get(street);
        if (s == null || s.optLong("MamorId") != num(q, "mamorid"))
            return null;
        Comparator<JSONObject> byRow = Comparator.comparingDouble(g -> eshterakOf(g).optDouble("StreetRadif"));
        return ghabzs.values().stream().filter(g -> eshterakOf(g).optLong("StreetId") == street
                && (next ? eshterakOf(g).optDouble("StreetRadif") > radif : eshterakOf(g).optDouble("StreetRadif") < radif))
                .min((next ? byRow : byRow.reversed()).thenComparing(g -> !isOpen(g)).thenComparing(Comparator
                        .<JSONObject>comparingLong(g -> g.optLong("Year")).thenComparingLong(g -> g.optLong("MonthTypeId"))
                        .thenComparingLong(g -> g.optLong("EshterakGhabzId")).reversed())).orElse(null);
    }

    private static boolean isOpen(JSONObject g) {
        long state = g.optLong("EshterakGhabzStateId");
        return state == 1 || state == 2 || state == 6;
    }

    private List<JSONObject> folderGhabzs(Map<String, String> q) {
        long eshterak = num(q, "eshterakid"), year = num(q, "year");
        List<JSONObject> list = sortedGhabzs(g -> g.optLong("EshterakId") == eshterak && (year <= 0 || g.optLong("Year") == year));
        Collections.reverse(list);
        return list;
    }

    private boolean pay(Map<String, String> q) throws JSONException {
        JSONObject g = ghabzs.get(num(q, "ghabzid"));
        long type = num(q, "vosooltype");
        if (g == null || !isOpen(g) || !mamors.containsKey(num(q, "mamorid")) || (type != 0 && type != -1 && type != -2))
            return false;
        String date = q.getOrDefault("vosooldate", "");
        g.put("EshterakGhabzStateId", 4).put("StateDate", dateValue(date) > 0 ? date : todayText()).put("PardakhtTypeId", type)
                .put("MamorId", num(q, "mamorid")).put("VosoolCmnt", q.getOrDefault("cmnt", ""));
        return true;
    }

    /** Moves an officer's bill from one of the allowed states to the new one, dated today. */
    private boolean change(Map<String, String> q, int state, int... allowed) throws JSONException {
        JSONObject g = ghabzs.get(num(q, "ghabzid"));
        if (g == null || !mamors.containsKey(num(q, "mamorid")))
            return false;
        for (int a : allowed)
            if (g.getInt("EshterakGhabzStateId") == a) {
                g.put("EshterakGhabzStateId", state).put("StateDate", todayText()).put("MamorId", num(q, "mamorid"));
                return true;
            }
        return false;
    }

    private boolean setComment(Map<String, String> q) throws JSONException {
        JSONObject g = ghabzs.get(num(q, "filtereshterakghabzid"));
        if (g != null)
            g.put("Cmnt", q.getOrDefault("cmnt", ""));
        return g != null;
    }

    /** A one-off bill ("moredi": type 7, month 90) on a subscription; answers its id, or 0. */
    private long createGhabz(JSONObject b) throws JSONException {
        JSONObject e = eshteraks.get(b.optLong("EshterakId"));
        long amount = b.optLong("Amount");
        if (e == null || e.optBoolean("Hazf") || amount <= 0 || b.optString("Babat").trim().isEmpty() || !mamors.containsKey(b.optLong("MamorId")))
            return 0;
        long id = nextId(ghabzs);
        long radif = ghabzs.values().stream().filter(g -> g.optLong("EshterakId") == e.optLong("EshterakId")).mapToLong(g -> g.optLong("Radif")).max().orElse(0) + 1;
        ghabzs.put(id, new JSONObject().put("EshterakGhabzId", id).put("EshterakId", e.getLong("EshterakId")).put("GhabzTypeId", 7).put("MonthTypeId", 90)
                .put("Year", today()[0]).put("Radif", radif).put("Amount", amount).put("AmountCreate", amount).put("EshterakGhabzStateId", 1)
                .put("Date", todayText()).put("StateDate", todayText()).put("PardakhtTypeId", JSONObject.NULL).put("MamorId", JSONObject.NULL)
                .put("Babat", b.getString("Babat")).put("Cmnt", ""));
        return id;
    }

    /** The officer's paid bills, collected within the dates, latest first. */
    private List<JSONObject> collected(Map<String, String> q) {
        long mamor = num(q, "mamorid");
        return ghabzs.values().stream().filter(g -> mamorOf(g) == mamor && g.optLong("EshterakGhabzStateId") == 4
                && inDates(g.optString("StateDate"), q, "filtervosooldatefrom", "filtervosooldateto"))
                .sorted(Comparator.<JSONObject>comparingLong(g -> dateValue(g.optString("StateDate"))).thenComparingLong(g -> g.optLong("EshterakGhabzId")).reversed())
                .collect(Collectors.toList());
    }

    private JSONObject report(Map<String, String> q) throws JSONException {
        long mamor = num(q, "mamorid"), year = today()[0] - (bool(q, "filteryear") ? 1 : 0);
        Set<Long> months = ids(f(q, "filtermonthtypeid"));
        List<JSONObject> list = sortedGhabzs(g -> mamorOf(g) == mamor && g.optLong("Year") == year
                && (months.isEmpty() || months.contains(g.optLong("MonthTypeId"))) && same(f(q, "filterghabztypeid"), g.opt("GhabzTypeId"))
                && same(f(q, "filterstreetid"), eshterakOf(g).opt("StreetId")) && inDates(g.optString("StateDate"), q, "filtervosooldatefrom", "filtervosooldateto"));
        JSONObject r = new JSONObject().put("MamorId", mamor);
        Object[][] parts = {{"", 0, null}, {"Sadershodeh", 1, null}, {"Chapshodeh", 2, null}, {"Payshodeh", 4, null}, {"PayshodehPos", 4, 0L},
                {"PayshodehVariz", 4, -1L}, {"PayshodehCheck", 4, -2L}, {"Enserafshodeh", 3, null}, {"Ebtalshodeh", 5, null}, {"Ayandehshodeh", 6, null}};
        for (Object[] part : parts) {
            List<JSONObject> in = list.stream().filter(g -> ((int) part[1] == 0 || g.optInt("EshterakGhabzStateId") == (int) part[1])
                    && (part[2] == null || g.optLong("PardakhtTypeId", 1) == (long) part[2])).collect(Collectors.toList());
            r.put("SumEshterakGhabz" + part[0], in.size()).put("SumAmountEshterakGhabz" + part[0], in.stream().mapToLong(g -> g.optLong("Amount")).sum());
        }
        return r;
    }

    // ---- helpers

    /** {TotalRecord, Data} of the page asked for, or {} when that page is empty. */
    private static JSONObject paged(JSONArray all, Map<String, String> q) {
        JSONArray page = page(all, q);
        try {
            return page.length() == 0 ? new JSONObject() : new JSONObject().put("TotalRecord", all.length()).put("Data", page);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray page(JSONArray all, Map<String, String> q) {
        long first = (Math.max(1, num(q, "currentpage")) - 1) * PAGE;
        JSONArray out = new JSONArray();
        for (long i = first; i < Math.min(all.length(), first + PAGE); i++)
            out.put(all.opt((int) i));
        return out;
    }

    private static JSONArray json(List<JSONObject> rows, java.util.function.Function<JSONObject, JSONObject> view) {
        return new JSONArray(rows.stream().map(view).collect(Collectors.toList()));
    }

    private String name(String table, String idKey, long id, String nameKey) {
        JSONArray t = data.optJSONArray(table);
        for (int i = 0; i < t.length(); i++)
            if (t.optJSONObject(i).optLong(idKey) == id)
                return t.optJSONObject(i).optString(nameKey);
        return null;
    }

    private static long nextId(Map<Long, JSONObject> m) {
        return m.isEmpty() ? 1 : Collections.max(m.keySet()) + 1;
    }

    /** 200 with the body as JSON text; a whole double without its ".0". */
    private static Reply ok(Object body) {
        boolean whole = body instanceof Double && (Double) body == Math.rint((Double) body);
        return new Reply(200, whole ? String.valueOf(((Double) body).longValue()) : String.valueOf(body));
    }

    private static Reply found(JSONObject o, java.util.function.Function<JSONObject, JSONObject> view) {
        return o == null ? notFound() : ok(view.apply(o));
    }

    private static Reply notFound() {
        return new Reply(404, JSONObject.quote("Not found"));
    }

    /** A filter value; "", "null" and "-1" mean no filter. */
    private static String f(Map<String, String> q, String key) {
        String v = q.getOrDefault(key, "").trim();
        return v.equals("null") || v.equals("-1") ? "" : v;
    }

    /** A whole number parameter, -1 when it is missing or empty. */
    private static long num(Map<String, String> q, String key) {
        String v = q.getOrDefault(key, "").trim();
        return v.isEmpty() || v.equals("null") ? -1 : (long) Double.parseDouble(v);
    }

    private static boolean bool(Map<String, String> q, String key) {
        return "true".equalsIgnoreCase(q.getOrDefault(key, "").trim());
    }

    private static boolean same(String filter, Object value) {
        return filter.isEmpty() || filter.equals(String.valueOf(value));
    }

    /** Every whole number in a text such as "[1, 2]" or "1,2". */
    private static Set<Long> ids(String text) {
        Set<Long> out = new HashSet<>();
        Matcher m = Pattern.compile("-?\\d+").matcher(text);
        while (m.find())
            out.add(Long.parseLong(m.group()));
        out.remove(-1L);
        return out;
    }

    private static boolean inRange(long value, String from, String to) {
        return (from.isEmpty() || value >= Long.parseLong(from.replace(",", ""))) && (to.isEmpty() || value <= Long.parseLong(to.replace(",", "")));
    }

    /** Whether a date lies between the two date parameters; a parameter that is no full date is no limit. */
    private static boolean inDates(String date, Map<String, String> q, String fromKey, String toKey) {
        long from = dateValue(q.getOrDefault(fromKey, "")), to = dateValue(q.getOrDefault(toKey, "")), d = dateValue(date);
        return (from <= 0 || d >= from) && (to <= 0 || (d > 0 && d <= to));
    }

    /** yyyy/MM/dd as yyyyMMdd, or 0 when it is not such a date. */
    private static long dateValue(String date) {
        String[] p = date.trim().split("/");
        try {
            return p.length == 3 ? Long.parseLong(p[0]) * 10000 + Long.parseLong(p[1]) * 100 + Long.parseLong(p[2]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String shiftDate(String date, int years) {
        String[] p = date.split("/");
        return (Integer.parseInt(p[0]) + years) + "/" + p[1] + "/" + p[2];
    }

    private static String todayText() {
        int[] t = today();
        return String.format(Locale.ROOT, "%04d/%02d/%02d", t[0], t[1], t[2]);
    }

    static int[] today() {
        return shamsi(LocalDate.now());
    }

    /** A Gregorian date in the Solar Hijri calendar, {year, month, day}, by the 33-year cycle arithmetic. */
    static int[] shamsi(LocalDate d) {
        int[] monthStart = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy = d.getYear(), gy2 = d.getMonthValue() > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + d.getDayOfMonth() + monthStart[d.getMonthValue() - 1];
        long year = -1595 + 33 * (days / 12053);
        days %= 12053;
        year += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            year += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int month = days < 186 ? (int) (days / 31) + 1 : (int) ((days - 186) / 30) + 7;
        int day = days < 186 ? (int) (days % 31) + 1 : (int) ((days - 186) % 30) + 1;
        return new int[]{(int) year, month, day};
    }

    private static String decode(String s) {
        if (s.indexOf('%') < 0)
            return s;
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            int hi = i + 2 < in.length && in[i] == '%' ? Character.digit(in[i + 1], 16) : -1;
            int lo = hi >= 0 ? Character.digit(in[i + 2], 16) : -1;
            if (lo >= 0) {
                out.write(hi * 16 + lo);
                i += 2;
            } else
                out.write(in[i]);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
