/*
 * A replacement for the app's backend, which can't be had. A small HTTP server on 127.0.0.1 (the JDK's
 * com.sun.net.httpserver and Gson) that serves the endpoints the app calls, computing every reply from the
 * request and from stubs/server/data.json (users, tests, coupons, the question bank, the mock-test layout),
 * with placeholder media from stubs/server/media. Purchases, progress and answers live in memory only, and
 * the answers are scored here. The payment page is a stand-in for the billing service: it always answers
 * unpaid. Nothing here records a purchase; a test records one itself through data().purchases.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class StubServer {

    private static final Path DIR = Paths.get("stubs", "server");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Each section's answers come to one endpoint, in the order of data.json's sections. */
    private static final List<String> ANSWER_ENDPOINTS = Arrays.asList("add_speaking_result",
            "add_result_writing", "add_result_reading", "add_result_listening");
    private static final List<String> RESULT_KEYS = Arrays.asList("result_data_speaking",
            "result_data_writing", "result_data_reading", "result_data_listening");
    private static final List<String> SECTION_KEYS = Arrays.asList("speakinig_section", "writing_section",
            "reading_section", "listening_section");

    private static HttpServer server;
    private static String base;
    private static Data data;
    private static Set<String> vocabulary;

    /** The contents of data.json, and the state of each user, which lives in memory only. */
    public static class Data {
        public List<User> users;
        public List<Test> tests;
        public List<Coupon> coupons;
        public List<Section> sections;
        /** The mock test's rows: a question id each. */
        public List<String> mock;
        public List<Question> questions;
        /** The tests bought. The server never adds to it: only a test does. */
        public List<Purchase> purchases = new ArrayList<>();
        /** Keyed by user id + "/" + test id. */
        public Map<String, Progress> progress = new HashMap<>();
        /** The test each user was last served a mock question of, by user id. */
        public Map<String, String> activeTest = new HashMap<>();
    }

    public static class User {
        public String id, name, email, password, mobile, created_at;
    }

    public static class Test {
        public String id, name, short_desc, description, image, price, discount, created_at;
    }

    public static class Coupon {
        public String id, code, title, discount, from_date, to_date, total_limit, limit_per_user, tests;
    }

    /** A section (Speaking, Writing, Reading, Listening), its time in seconds and its question types. */
    public static class Section {
        public String id, category;
        public int time;
        public List<Type> subcategory;
    }

    public static class Type {
        public String id, category, short_title;
        /** The word range a typed answer must keep to, where the type has one. */
        public int[] words;
    }

    public static class Question {
        public String id, question_id, category_id;
        public String question = "", description = "", answer = "", image = "", audio = "";
        public int wait_time, response_time;
        public List<Option> option = new ArrayList<>();
    }

    public static class Option {
        public String id, options, correct, sequence;
    }

    public static class Purchase {
        public String user_id, test_id, promo, buy_date;

        public Purchase(String userId, String testId, String promo) {
            this.user_id = userId;
            this.test_id = testId;
            this.promo = promo;
            this.buy_date = LocalDate.now().toString();
        }
    }

    public static class Progress {
        /** The row to resume at, the row last served, and when the test began and ended. */
        public int row, served;
        public boolean completed;
        public long started, finished;
        public Map<Integer, Long> sectionStarted = new HashMap<>();
        public Map<String, String> timers = new HashMap<>();
        public TreeMap<Integer, Answer> answers = new TreeMap<>();
    }

    public static class Answer {
        public Map<String, String> params;
        public Map<String, Double> measures;
        public String date;
    }

    /** Starts the server once and points the app's Constant URLs at it; returns its base URL. */
    public static synchronized String startForApp() {
        if (server == null) {
            data();
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", StubServer::handle);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        System.setProperty("garretor.base_url", base + "api/");
        System.setProperty("garretor.profile_url", base + "userprofile/");
        System.setProperty("garretor.test_question_url", base + "test_question/");
        System.setProperty("garretor.test_image_url", base + "assets/test/");
        return base;
    }

    /** Reloads data.json, which drops every purchase, progress, answer and password change. */
    public static synchronized void reset() {
        try (Reader reader = Files.newBufferedReader(DIR.resolve("data.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, Data.class);
            vocabulary = null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The live data, for tests. */
    public static synchronized Data data() {
        if (data == null)
            reset();
        return data;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String[] parts = path.split("/");
            if (path.startsWith("/api/") && parts.length == 3) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Object reply;
                synchronized (StubServer.class) {
                    try {
                        reply = api(parts[2], form(body));
                    } catch (RuntimeException e) {
                        reply = fail("Invalid request: " + e.getMessage());
                    }
                }
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply));
            } else if (path.startsWith("/assets/test/") && parts.length == 4
                    || path.startsWith("/test_question/") && parts.length == 4) {
                // Every test's media folder holds the same files: the folder name is not looked at.
                Path file = DIR.resolve("media").resolve(parts[3]);
                if (parts[3].startsWith(".") || !Files.isRegularFile(file)) {
                    send(exchange, 404, "text/plain", "Not found");
                    return;
                }
                String type = path.endsWith(".png") ? "image/png" : path.endsWith(".wav") ? "audio/wav"
                        : "application/octet-stream";
                send(exchange, 200, type, Files.readAllBytes(file));
            } else if (path.equals("/payment/checkout")) {
                // The billing stand-in takes no payment: it goes straight to the page for an unpaid order.
                exchange.getResponseHeaders().set("Location", base + "payment/fail?" + exchange.getRequestURI().getRawQuery());
                exchange.sendResponseHeaders(302, -1);
            } else if (path.equals("/payment/fail")) {
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                Test test = find(data.tests, query.get("test_id"));
                send(exchange, 200, "text/html; charset=utf-8", "<html><body><h3>Payment not completed</h3><p>"
                        + "Billing is not part of this build, so no payment was taken and "
                        + (test == null ? "no test" : test.name + " ($" + Integer.parseInt(query.getOrDefault("amount", "0"))
                        + " AUD)") + " was not bought.</p></body></html>");
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } finally {
            exchange.close();
        }
    }

    private static Object api(String name, Map<String, String> p) {
        if (name.equals("PracticeSections"))
            return practiceSections();
        if (name.equals("PracticeQuestion"))
            return practiceQuestion(p);
        if (name.equals("login"))
            return login(p);
        if (name.equals("forgetPassword")) {
            for (User u : data.users)
                if (u.email.equalsIgnoreCase(p.getOrDefault("email", "").trim()))
                    return ok("We have sent the instructions to reset your password to " + u.email, null);
            return fail("No account uses this email");
        }
        User u = find(data.users, p.get("user_id"));
        if (u == null)
            return fail("No such user");
        // gettest names the test "testid", the other requests "test_id".
        Test t = find(data.tests, p.containsKey("testid") ? p.get("testid") : p.get("test_id"));
        if (t == null && Arrays.asList("testDetails", "testPromoCheck", "buynow", "gettest", "report_history",
                "historyDetailsAPI").contains(name))
            return fail("No such test");
        switch (name) {
            case "updateprofile":
                if (!u.password.equals(p.get("old_password")))
                    return fail("The old password is wrong");
                if (p.getOrDefault("new_password", "").isEmpty())
                    return fail("Please enter a new password");
                u.password = p.get("new_password");
                return ok("Your password has been changed", userInfo(u));
            case "dashboard":
                List<Object> list = new ArrayList<>();
                for (Test test : data.tests)
                    list.add(testFields(test, u));
                return ok("ok", obj("testlist", list));
            case "testDetails":
                List<Object> categories = new ArrayList<>();
                for (Section s : data.sections)
                    categories.add(obj("id", s.id, "category", s.category, "parent", "0", "total_que", rows(s)));
                return ok("ok", obj("test", testFields(t, u), "category", categories));
            case "testPromoCheck":
                Coupon coupon = coupon(p.getOrDefault("promo", ""));
                String error = couponError(coupon, t, u);
                return error != null ? fail(error) : ok("The promo code is applied", obj("coupon", coupon));
            case "buynow":
                return buy(u, t, p.getOrDefault("code", ""));
            case "testAttempt":
                return purchases(u, false);
            case "testHistory":
                return purchases(u, true);
            case "gettest":
                return mockQuestion(u, t, p.get("row"));
            case "report_history":
                return bought(u, t) ? report(u, t) : fail("You have not bought this test");
            case "historyDetailsAPI":
                return bought(u, t) ? details(u, t) : fail("You have not bought this test");
            default:
                if (ANSWER_ENDPOINTS.contains(name))
                    return answer(u, name, p);
                return fail("Unknown request " + name);
        }
    }

    private static Object login(Map<String, String> p) {
        for (User u : data.users)
            if (u.email.equalsIgnoreCase(p.getOrDefault("email", "").trim()))
                return u.password.equals(p.get("password")) ? ok("Login successful", userInfo(u))
                        : fail("The password is wrong");
        return fail("No account uses this email");
    }

    private static Object userInfo(User u) {
        return obj("id", u.id, "name", u.name, "email", u.email, "mobile", u.mobile, "created_at", u.created_at,
                "status", "1", "image", "");
    }

    /** A test as the lists and details show it, with its state for this user. */
    private static Map<String, Object> testFields(Test t, User u) {
        Progress progress = data.progress.get(u.id + "/" + t.id);
        String state = !bought(u, t) ? "0" : progress != null && progress.completed ? "1" : "2";
        int total = 0;
        for (Section s : data.sections)
            total += s.time;
        return obj("id", t.id, "name", t.name, "short_desc", t.short_desc, "description", t.description,
                "image", t.image, "price", t.price, "discount", t.discount, "created_at", t.created_at,
                "duration", String.format("%02d:%02d:%02d", total / 3600, total / 60 % 60, total % 60),
                "total_que", String.valueOf(data.mock.size()), "state", state,
                "question_number", String.valueOf(progress == null ? 0 : progress.row));
    }

    private static Coupon coupon(String code) {
        for (Coupon c : data.coupons)
            if (c.code.equalsIgnoreCase(code.trim()))
                return c;
        return null;
    }

    private static String couponError(Coupon c, Test t, User u) {
        if (c == null)
            return "Invalid promo code";
        LocalDate today = LocalDate.now();
        if (today.isBefore(LocalDate.parse(c.from_date)))
            return "This promo code is not valid yet";
        if (today.isAfter(LocalDate.parse(c.to_date)))
            return "This promo code has expired";
        if (!Arrays.asList(c.tests.split(",")).contains(t.id))
            return "This promo code is not valid for this test";
        int used = 0, usedByUser = 0;
        for (Purchase b : data.purchases)
            if (c.code.equalsIgnoreCase(b.promo)) {
                used++;
                if (b.user_id.equals(u.id))
                    usedByUser++;
            }
        if (used >= Integer.parseInt(c.total_limit))
            return "This promo code has been used up";
        return usedByUser >= Integer.parseInt(c.limit_per_user) ? "You have already used this promo code" : null;
    }

    /** Sends the buyer to the payment page with the price to pay; the purchase is not recorded here. */
    private static Object buy(User u, Test t, String code) {
        if (bought(u, t))
            return fail("You have already bought this test");
        int price = Integer.parseInt(t.price);
        if (!code.trim().isEmpty()) {
            String error = couponError(coupon(code), t, u);
            if (error != null)
                return fail(error);
            price -= Integer.parseInt(coupon(code).discount) * price / 100;
        }
        return obj("status", 1, "msg", base + "payment/checkout?test_id=" + t.id + "&user_id=" + u.id
                + "&amount=" + price);
    }

    private static boolean bought(User u, Test t) {
        for (Purchase b : data.purchases)
            if (b.user_id.equals(u.id) && b.test_id.equals(t.id))
                return true;
        return false;
    }

    /** The user's bought tests: all of them, or only the unfinished ones. */
    private static Object purchases(User u, boolean all) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < data.purchases.size(); i++) {
            Purchase b = data.purchases.get(i);
            Test t = find(data.tests, b.test_id);
            Progress progress = data.progress.getOrDefault(u.id + "/" + b.test_id, new Progress());
            if (!b.user_id.equals(u.id) || t == null || !all && progress.completed)
                continue;
            Map<String, Object> item = obj("id", String.valueOf(i + 1), "test_id", t.id, "user_id", u.id,
                    "purchase_status", "1", "purchase_token", "", "promo", b.promo == null ? "" : b.promo,
                    "completed_statut", progress.completed ? "1" : "0", "buy_date", b.buy_date,
                    "test_time", progress.started == 0 ? "0"
                            : ((progress.finished > 0 ? progress.finished : System.currentTimeMillis())
                            - progress.started) / 60000 + " min",
                    "test_question_number", String.valueOf(data.mock.size()), "time_defference", "",
                    "start_time", time(progress.started), "terminat_time", time(progress.finished),
                    "details", testFields(t, u));
            for (String key : Arrays.asList("speaking", "writing", "reading", "listening"))
                item.put(key + "_section_timer", progress.timers.getOrDefault(key + "_section_timer", ""));
            list.add(item);
        }
        return ok(list.isEmpty() ? "No tests found" : "ok", obj("test", list));
    }

    private static String time(long millis) {
        return millis == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static Object practiceSections() {
        List<Object> categories = new ArrayList<>();
        for (Section s : data.sections) {
            List<Object> types = new ArrayList<>();
            for (Type type : s.subcategory)
                types.add(obj("id", type.id, "category", type.category, "parent", s.id));
            categories.add(obj("id", s.id, "category", s.category, "parent", "0", "subcategory", types));
        }
        return ok("ok", obj("category", categories));
    }

    private static Object practiceQuestion(Map<String, String> p) {
        List<Question> list = new ArrayList<>();
        for (Question q : data.questions)
            if (q.category_id.equals(p.get("category_id")))
                list.add(q);
        int row = Integer.parseInt(p.getOrDefault("row", "0"));
        if (list.isEmpty())
            return fail("No questions of this type");
        if (row < 0)
            return fail("This is the first question");
        if (row >= list.size())
            return fail("There are no more questions of this type");
        return question(list.get(row), row, "practice", list.size(), list.size(), "0");
    }

    /** A row of the mock test; without a row, the row the user is to resume at. */
    private static Object mockQuestion(User u, Test t, String rowParam) {
        if (!bought(u, t))
            return fail("Please buy this test first");
        Progress progress = data.progress.computeIfAbsent(u.id + "/" + t.id, key -> new Progress());
        if (progress.completed)
            return fail("You have completed this test");
        int row = rowParam == null || rowParam.isEmpty() ? progress.row : Integer.parseInt(rowParam);
        if (row < 0 || row >= data.mock.size())
            return fail("This test has no question " + (row + 1));
        Question q = find(data.questions, data.mock.get(row));
        int section = section(q);
        long now = System.currentTimeMillis();
        progress.served = row;
        progress.row = Math.max(progress.row, row);
        progress.started = progress.started == 0 ? now : progress.started;
        long started = progress.sectionStarted.computeIfAbsent(section, key -> now);
        data.activeTest.put(u.id, t.id);
        long left = Math.max(0, data.sections.get(section).time - (now - started) / 1000);
        return question(q, row, t.id, rows(data.sections.get(section)), data.mock.size(), String.valueOf(left));
    }

    private static Object question(Question q, int row, String testId, int total, int count, String timeLeft) {
        Section s = data.sections.get(section(q));
        Type type = type(q);
        Map<String, Object> item = obj("id", q.id, "question_id", q.question_id, "test_id", testId,
                "category_id", q.category_id, "category_name", s.category, "sub_category_name", type.category,
                "short_title", type.short_title, "question", q.question, "description", q.description,
                "answer", q.answer, "image", q.image, "audio", q.audio, "wait_time", q.wait_time,
                "response_time", q.response_time, "question_number", row + 1, "total_question", total,
                "total_time_remaining", timeLeft);
        return ok("ok", obj("row", String.valueOf(row), "allcount", String.valueOf(count - 1),
                "mockqestion", Arrays.asList(item), "option", q.option));
    }

    /** Stores the answer to the question last served to the user, scores it and moves the user on. */
    private static Object answer(User u, String endpoint, Map<String, String> p) {
        String testId = data.activeTest.get(u.id);
        Progress progress = data.progress.get(u.id + "/" + testId);
        if (progress == null)
            return fail("No mock test is in progress");
        if (progress.completed)
            return fail("You have completed this test");
        Question q = find(data.questions, data.mock.get(progress.served));
        if (!q.id.equals(p.get("question_id")))
            return fail("This is not the current question");
        if (ANSWER_ENDPOINTS.indexOf(endpoint) != section(q))
            return fail("This answer does not belong to a " + data.sections.get(section(q)).category + " question");
        Answer a = new Answer();
        a.params = p;
        a.measures = score(q, p);
        a.date = LocalDate.now().toString();
        progress.answers.put(progress.served, a);
        for (Map.Entry<String, String> e : p.entrySet())
            if (e.getKey().endsWith("_section_timer"))
                progress.timers.put(e.getKey(), e.getValue());
        int next = progress.served + 1;
        progress.row = Math.max(progress.row, next);
        if (next >= data.mock.size()) {
            progress.completed = true;
            progress.finished = System.currentTimeMillis();
        }
        return ok("Answer saved", obj("next", String.valueOf(next)));
    }

    /** Scores an answer from 0 to 1 ("score"), with the skills the question type shows. */
    private static Map<String, Double> score(Question q, Map<String, String> p) {
        int type = Integer.parseInt(q.category_id);
        String text = p.getOrDefault("usetxt", "");
        List<String> given = given(p);
        List<String> expected = expected(q);
        Map<String, Double> m = new LinkedHashMap<>();
        if (type <= 9) {
            String reference = reference(q);
            double content = overlap(text, reference);
            String sent = p.getOrDefault("confidance", "");
            double confidence = sent.isEmpty() ? 0 : Double.parseDouble(sent);
            m.put("fluency", Math.min(1, words(text).size() / (double) words(reference).size()));
            m.put("pronunciation", content * (confidence > 0 ? Math.min(1, confidence) : 1));
            m.put("score", (content + m.get("fluency") + m.get("pronunciation")) / 3);
            if (type == 9)
                m.put("vocab", content);
        } else if (typed(type)) {
            double content = overlap(text, reference(q));
            String trimmed = text.trim();
            boolean sentence = !trimmed.isEmpty() && Character.isUpperCase(trimmed.charAt(0))
                    && ".!?".indexOf(trimmed.charAt(trimmed.length() - 1)) >= 0;
            m.put("spelling", known(text));
            m.put("grammar", content * (sentence ? 1 : 0.5));
            int[] range = type(q).words;
            int count = words(text).size();
            if (range != null)
                m.put("form", count >= range[0] && count <= range[1] ? 1.0 : count > 0 ? 0.5 : 0);
            m.put("score", (content + m.get("spelling") + m.getOrDefault("form", content)) / 3);
        } else if (type == 13 || type == 18 || type == 23) {
            int right = 0;
            for (String s : given)
                if (!s.isEmpty())
                    right += contains(expected, s, type == 23) ? 1 : -1;
            m.put("score", Math.max(0, right) / (double) expected.size());
        } else if (type == 14) {
            int pairs = 0;
            for (int i = 0; i + 1 < given.size(); i++)
                pairs += expected.indexOf(given.get(i + 1)) == expected.indexOf(given.get(i)) + 1
                        && expected.contains(given.get(i)) ? 1 : 0;
            m.put("score", pairs / (double) (expected.size() - 1));
        } else if (type == 15 || type == 16 || type == 19) {
            int right = 0;
            for (int i = 0; i < expected.size() && i < given.size(); i++)
                right += expected.get(i).equalsIgnoreCase(given.get(i)) ? 1 : 0;
            m.put("score", right / (double) expected.size());
            m.put("vocab", m.get("score"));
            m.put(type == 19 ? "spelling" : "grammar", m.get("score"));
        } else {
            m.put("score", given.size() == 1 && expected.contains(given.get(0)) ? 1.0 : 0);
        }
        return m;
    }

    /** Whether the type's answer is spoken or typed text rather than options or words. */
    private static boolean typed(int type) {
        return type <= 11 || type == 17 || type == 24;
    }

    /** The optionid list as sent, with "" for a blank left empty ("null"). */
    private static List<String> given(Map<String, String> p) {
        List<String> list = new ArrayList<>();
        for (String s : p.getOrDefault("optionid", "").split(","))
            list.add(s.trim().equals("null") ? "" : s.trim());
        return list;
    }

    /**
     * What an answer is compared with: the option ids that are right (in order where order counts), the
     * words of types 19 and 23, or, for the spoken and typed types, nothing (see reference).
     */
    private static List<String> expected(Question q) {
        int type = Integer.parseInt(q.category_id);
        List<String> list = new ArrayList<>();
        if (type == 14) {
            for (int position = 1; position <= q.option.size(); position++)
                for (Option o : q.option)
                    if (Integer.parseInt(o.correct) == position)
                        list.add(o.id);
        } else if (type == 15) {
            int blanks = q.description.length() - q.description.replace("{", "").length();
            for (int i = 0; i < blanks; i++)
                list.add(q.option.get(i).id);
        } else {
            for (Option o : q.option)
                if (type == 19 || type == 23 || "1".equals(o.correct))
                    list.add(type == 19 || type == 23 ? o.options : o.id);
        }
        return list;
    }

    /** The model text of a spoken or typed type, else the right options' texts. */
    private static String reference(Question q) {
        int type = Integer.parseInt(q.category_id);
        if (type == 9 || type == 10 || type == 11)
            return q.answer;
        if (type <= 8 || type == 17 || type == 24)
            return q.description;
        return texts(q, expected(q));
    }

    private static String texts(Question q, List<String> ids) {
        List<String> list = new ArrayList<>();
        for (String id : ids) {
            Option o = find(q.option, id);
            list.add(o != null ? o.options : id.isEmpty() ? "-" : id);
        }
        return String.join(", ", list);
    }

    private static boolean contains(List<String> words, String word, boolean ignorePunctuation) {
        for (String w : words)
            if (ignorePunctuation ? words(w).equals(words(word)) : w.equals(word))
                return true;
        return false;
    }

    private static List<String> words(String text) {
        List<String> list = new ArrayList<>();
        for (String w : text.toLowerCase().split("[^a-z0-9']+"))
            if (!w.isEmpty())
                list.add(w);
        return list;
    }

    /** The share of the reference's words that the answer holds. */
    private static double overlap(String text, String reference) {
        Set<String> ref = new HashSet<>(words(reference));
        Set<String> said = new HashSet<>(words(text));
        int found = 0;
        for (String w : ref)
            found += said.contains(w) ? 1 : 0;
        return ref.isEmpty() ? 0 : found / (double) ref.size();
    }

    /** The share of the typed words that the question bank's texts hold: a small spelling dictionary. */
    private static double known(String text) {
        if (vocabulary == null) {
            vocabulary = new HashSet<>();
            for (Question q : data.questions) {
                vocabulary.addAll(words(q.question + " " + q.description + " " + q.answer));
                for (Option o : q.option)
                    vocabulary.addAll(words(o.options));
            }
        }
        List<String> typed = words(text);
        int found = 0;
        for (String w : typed)
            found += vocabulary.contains(w) ? 1 : 0;
        return typed.isEmpty() ? 0 : found / (double) typed.size();
    }

    /** Section and skill scores from 10 to 90; a row left unanswered counts as 0 in its section. */
    private static Object report(User u, Test t) {
        Progress progress = data.progress.getOrDefault(u.id + "/" + t.id, new Progress());
        double[] sections = new double[data.sections.size()];
        for (Map.Entry<Integer, Answer> e : progress.answers.entrySet())
            sections[section(find(data.questions, data.mock.get(e.getKey())))] += e.getValue().measures.get("score");
        Map<String, Object> scores = new LinkedHashMap<>();
        for (int i = 0; i < sections.length; i++)
            scores.put("score_" + SECTION_KEYS.get(i), scale(sections[i] / rows(data.sections.get(i))));
        for (String skill : Arrays.asList("grammar", "fluency", "pronunciation", "spelling", "vocab", "form")) {
            double sum = 0;
            int count = 0;
            for (Answer a : progress.answers.values())
                if (a.measures.containsKey(skill)) {
                    sum += a.measures.get(skill);
                    count++;
                }
            scores.put("score_" + skill, scale(count == 0 ? 0 : sum / count));
        }
        return ok("ok", scores);
    }

    /** The answered questions of a test, by section, in model/HistoryDetails' shape. */
    private static Object details(User u, Test t) {
        Progress progress = data.progress.getOrDefault(u.id + "/" + t.id, new Progress());
        Map<String, List<Object>> result = new LinkedHashMap<>();
        for (String key : RESULT_KEYS)
            result.put(key, new ArrayList<>());
        for (Map.Entry<Integer, Answer> e : progress.answers.entrySet()) {
            Question q = find(data.questions, data.mock.get(e.getKey()));
            Map<String, String> p = e.getValue().params;
            Map<String, Double> m = e.getValue().measures;
            int section = section(q);
            String answer = typed(Integer.parseInt(q.category_id)) ? p.getOrDefault("usetxt", "").trim()
                    : texts(q, given(p));
            Map<String, Object> item = obj("id", String.valueOf(e.getKey() + 1), "question_id", q.id, "test_id", t.id,
                    "user_id", u.id, "question_type", q.category_id, "section", data.sections.get(section).category,
                    "question_desc", type(q).category + " (" + q.question_id + ")", "question_orignal_desc", reference(q),
                    "context", answer, "context1", p.getOrDefault("optionid", ""), "date", e.getValue().date,
                    "marks", String.valueOf(Math.round(m.get("score") * 100)), "question_audio", q.audio,
                    "word_count", String.valueOf(words(p.getOrDefault("usetxt", "")).size()),
                    "audio_length", p.getOrDefault("recordduration", ""), SECTION_KEYS.get(section), scale(m.get("score")),
                    "option", section == 0 ? false : q.option);
            for (String skill : Arrays.asList("grammar", "fluency", "pronunciation", "spelling", "form"))
                if (m.containsKey(skill))
                    item.put(skill, String.valueOf(scale(m.get(skill))));
            result.get(RESULT_KEYS.get(section)).add(item);
        }
        return ok("ok", result);
    }

    private static long scale(double share) {
        return Math.round(10 + 80 * share);
    }

    /** The index in data.sections of the section that holds the question's type. */
    private static int section(Question q) {
        for (int i = 0; i < data.sections.size(); i++)
            for (Type type : data.sections.get(i).subcategory)
                if (type.id.equals(q.category_id))
                    return i;
        throw new IllegalStateException("No section holds type " + q.category_id);
    }

    private static Type type(Question q) {
        for (Type type : data.sections.get(section(q)).subcategory)
            if (type.id.equals(q.category_id))
                return type;
        return null;
    }

    /** The number of mock rows in a section. */
    private static int rows(Section s) {
        int count = 0;
        for (String id : data.mock)
            count += data.sections.get(section(find(data.questions, id))) == s ? 1 : 0;
        return count;
    }

    /** The item of a list (users, tests, questions, options) with the given id, or null. */
    private static <T> T find(List<T> list, String id) {
        for (T item : list) {
            try {
                if (item.getClass().getField("id").get(item).equals(id))
                    return item;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        if (body != null)
            for (String pair : body.split("&"))
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
        return params;
    }

    private static Map<String, Object> ok(String msg, Object data) {
        return obj("status", 1, "msg", msg, "data", data);
    }

    private static Map<String, Object> fail(String msg) {
        return obj("status", 0, "msg", msg);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
