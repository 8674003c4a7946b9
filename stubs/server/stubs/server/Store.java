/*
 * Stand-in for the app's server (the api host, persistence/Constant.HOST), written from the app's
 * calls: the in-memory state (seeded from /seed.json) and one handler per path the app calls.
 * Every answer is built from what earlier calls stored and from the seed's stocks and prices.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stubs.SmsRecord;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class Store {

    /** A refused call: the envelope carries success false and this message. */
    public static final class Fail extends RuntimeException {
        final int status;

        Fail(String msg) {
            this(msg, 200);
        }

        Fail(String msg, int status) {
            super(msg);
            this.status = status;
        }
    }

    /** An answer sent as plain JSON, without the envelope. */
    static final class Raw {
        final Object value;

        Raw(Object value) {
            this.value = value;
        }
    }

    /** One call: its parameters and the user its auth params name (null for the guest "0"). */
    static final class Req {
        final Map<String, List<String>> params;
        JSONObject user;

        Req(Map<String, List<String>> params) {
            this.params = params;
        }

        String s(String... keys) {
            for (String k : keys) {
                List<String> v = params.get(k);
                if (v != null && !v.isEmpty()) return v.get(v.size() - 1);
            }
            return null;
        }

        Long l(String... keys) {
            String v = s(keys);
            return blank(v) ? null : (long) Double.parseDouble(v);
        }

        long l(long dflt, String... keys) {
            Long v = l(keys);
            return v == null ? dflt : v;
        }

        int i(int dflt, String... keys) {
            return (int) l(dflt, keys);
        }

        double d(double dflt, String... keys) {
            String v = s(keys);
            return blank(v) ? dflt : Double.parseDouble(v);
        }

        String need(String label, String... keys) {
            String v = s(keys);
            if (blank(v)) throw new Fail(label + "不能为空");
            return v.trim();
        }

        /** Indexed params such as stocks[0].stockId / stocks[0].percent, in index order. */
        List<JSONObject> indexed(String prefix) {
            TreeMap<Integer, JSONObject> rows = new TreeMap<>();
            Pattern p = Pattern.compile(Pattern.quote(prefix) + "\\[(\\d+)]\\.(\\w+)");
            for (String k : params.keySet()) {
                Matcher m = p.matcher(k);
                if (m.matches()) rows.computeIfAbsent(Integer.parseInt(m.group(1)), x -> new JSONObject()).put(m.group(2), s(k));
            }
            return new ArrayList<>(rows.values());
        }

        List<Long> ids(String key) {
            List<Long> out = new ArrayList<>();
            for (String v : params.getOrDefault(key, Collections.emptyList()))
                for (String x : v.split(","))
                    if (!x.trim().isEmpty()) out.add(Long.parseLong(x.trim()));
            return out;
        }
    }

    private static final String DEFAULT_SECRET = "DEFAULT_SECRET_KEY";
    private static final long DAY_MS = 24L * 3600 * 1000;

    private final JSONObject seed;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>(Arrays.asList("stock/headinfo.json", "data/stock/kline"));
    private final Map<String, Integer> authzNeeded = new HashMap<>();
    private final Map<String, Long> seq = new HashMap<>();
    private final Random random = new Random();
    /** Trading days of the seed's price series; the last one is today. */
    private final List<LocalDate> days = new ArrayList<>();
    private final int T;

    private final Map<Long, JSONObject> stocks = new LinkedHashMap<>();
    private final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Map<Long, JSONObject> portfolios = new LinkedHashMap<>();
    private final List<JSONObject> adjustments = new ArrayList<>();
    private final Map<Long, JSONObject> comments = new LinkedHashMap<>();
    private final Map<Long, JSONObject> posts = new LinkedHashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final Set<String> follows = new LinkedHashSet<>();
    private final Map<String, double[]> invested = new LinkedHashMap<>();
    private final Map<String, Integer> votes = new LinkedHashMap<>();
    private final Map<Long, JSONObject> questions = new LinkedHashMap<>();
    private final Map<Long, JSONObject> answers = new LinkedHashMap<>();
    private final Map<Long, JSONObject> guesses = new LinkedHashMap<>();
    private final List<JSONObject> bets = new ArrayList<>();
    private final List<JSONObject> lotteryWins = new ArrayList<>();
    private final Map<Long, JSONObject> sessions = new LinkedHashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final List<JSONObject> shares = new ArrayList<>();
    private final Map<Long, JSONObject> themes = new LinkedHashMap<>();

    // ---- what a test can read ----
    public Map<Long, JSONObject> users() { return users; }
    public Map<Long, JSONObject> portfolios() { return portfolios; }
    public Map<Long, JSONObject> stocks() { return stocks; }
    public List<JSONObject> adjustments() { return adjustments; }
    public Map<Long, JSONObject> comments() { return comments; }
    public Map<Long, JSONObject> posts() { return posts; }
    public List<JSONObject> events() { return events; }
    /** Entries "kind:who:target", kind one of user, pfolio, stock, rstock. */
    public Set<String> follows() { return follows; }
    /** "userId:portfolioId" to {shares, 1.0}: worth shares x networth. */
    public Map<String, double[]> invested() { return invested; }
    /** "entityType:entityId:userId" to 1 (up) or -1 (down). */
    public Map<String, Integer> votes() { return votes; }
    public Map<Long, JSONObject> questions() { return questions; }
    public Map<Long, JSONObject> answers() { return answers; }
    public Map<Long, JSONObject> guesses() { return guesses; }
    public Map<Long, JSONObject> sessions() { return sessions; }
    public List<JSONObject> feedback() { return feedback; }
    public List<JSONObject> shares() { return shares; }

    public JSONObject userByMobile(String mobile) {
        return users.values().stream().filter(u -> mobile.equals(u.getString("mobile"))).findFirst().orElse(null);
    }

    public Store() {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json not on the class path");
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        int n = seed.getJSONObject("index").getJSONArray("prices").size();
        LocalDate d = LocalDate.now();
        while (days.size() < n) {
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) days.add(0, d);
            d = d.minusDays(1);
        }
        T = n - 1;
        loadSeed();
        routes();
    }

    // ======================================================================= dispatch and auth

    Object call(String path, Map<String, List<String>> params) {
        Function<Req, Object> h = routes.get(path);
        if (h == null) throw new Fail("接口不存在：" + path, 404);
        Req r = new Req(params);
        if (!open.contains(path)) authenticate(r);
        Integer code = authzNeeded.get(path);
        if (code != null && r.user != null && r.user.getBooleanValue("anonymous")
                && !r.user.getJSONObject("authz").getBooleanValue(String.valueOf(code)))
            throw new Fail("游客没有此权限，请注册登录");
        settleGuesses();
        return h.apply(r);
    }

    private void authenticate(Req r) {
        String atime = r.s("atime"), atoken = r.s("atoken"), ouser = r.s("ouserId");
        if (blank(atime) || blank(atoken)) throw new Fail("缺少身份验证参数");
        String secret = DEFAULT_SECRET;
        if (!blank(ouser) && !"0".equals(ouser.trim())) {
            r.user = users.get(Long.parseLong(ouser.trim()));
            if (r.user == null) throw new Fail("用户不存在");
            secret = r.user.getString("secretKey");
        }
        if (!md5(secret + "_" + atime).equalsIgnoreCase(atoken.trim())) throw new Fail("身份验证失败，请重新登录");
        if (r.user != null) r.user.put("lastSeen", System.currentTimeMillis());
    }

    private JSONObject me(Req r) {
        if (r.user == null) throw new Fail("请先登录");
        return r.user;
    }

    private void on(String path, Function<Req, Object> h) {
        routes.put(path, h);
    }

    private void routes() {
        // user
        on("data/user/signup", this::signup);
        on("data/user/signin", this::signin);
        on("data/user/thirdPartyLogin", this::thirdParty);
        on("data/user/anonymous", r -> {
            JSONObject u = newUser("游客", true);
            u.put("nickName", "游客" + u.getLongValue("id"));
            return userDTO(u);
        });
        on("data/user/signout", r -> {
            // the signed-out keys are refused from now on; signing in again hands out the new ones
            if (r.user != null) r.user.fluentPut("userKey", newKey()).put("secretKey", md5(newKey()));
            return true;
        });
        on("data/user/changepwd", r -> {
            JSONObject u = me(r);
            String old = r.need("原密码", "oldPassword", "oldpwd", "oldPwd"), pwd = r.need("新密码", "newPassword", "newpwd", "newPwd");
            if (!old.equals(u.getString("password"))) throw new Fail("原密码错误");
            u.put("password", pwd);
            return true;
        });
        on("data/user/profile", this::profile);
        on("data/user/details", r -> userDetails(user(r.l(id(r), "userId")), r.user));
        on("data/user/fans", r -> userList(r, followers("user", r.l(id(r), "userId"))));
        on("data/user/follows", r -> userList(r, targets("user", r.l(id(r), "userId"))));
        on("data/user/friend", r -> targets("user", r.l(id(r), "userId")));
        on("data/user/inviteCode", r -> user(r.l(id(r), "userId")).getString("inviteCode"));
        on("data/user/getcheckin", r -> {
            JSONObject u = me(r);
            boolean checked = today().equals(u.getString("checkinDay"));
            int n = seed.getIntValue("checkinCoin");
            return o("addCoinNumber", n, "checked", checked, "message",
                    checked ? "今天已经签到，明天再来吧" : "每日签到可获得" + n + "金币");
        });
        on("data/user/checkin", r -> {
            JSONObject u = me(r);
            if (today().equals(u.getString("checkinDay"))) throw new Fail("今天已经签到过了");
            int n = seed.getIntValue("checkinCoin");
            u.put("checkinDay", today());
            addCoin(u, n);
            return o("addCoinNumber", n, "coin", u.getIntValue("coin"), "message", "签到成功，获得" + n + "金币");
        });
        on("data/user/adjust/his", r -> {
            long uid = r.l(id(r), "userId");
            List<JSONObject> his = adjustments.stream().filter(a -> a.getLongValue("userId") == uid).collect(Collectors.toList());
            Collections.reverse(his);
            return page(r, his).getJSONArray("records");
        });
        on("data/user/related", r -> {
            long uid = r.l(id(r), "userId");
            return feedPage(r, events.stream().filter(e -> e.getLongValue("userId") == uid), uid);
        });
        on("user/statistics", r -> userStatistics(r.l(id(r), "userId")));
        on("data/misc/installation/record", r -> {
            if (r.user != null) r.user.put("installationId", r.s("installationId"));
            return true;
        });
        on("data/industry/all", r -> seed.getJSONArray("industries"));
        on("data/user/portfolio", this::myPortfolios);

        // portfolio
        on("data/portfolio/search", this::searchPortfolios);
        on("data/portfolio/create", r -> savePortfolio(r, "create"));
        on("data/portfolio/edit", r -> savePortfolio(r, "edit"));
        on("data/protofilio/adjust", r -> savePortfolio(r, "adjust"));
        on("data/protofilio/followadjust", r -> savePortfolio(r, "adjust"));
        on("data/portfolio/info", r -> portfolioInfo(portfolio(r.l("protofilioId", "protofilioID", "portfolioId")), viewer(r, "userId")));
        on("data/portfolio/stock", r -> portfolioStocks(portfolio(r.l("protofilioId", "protofilioID", "portfolioId"))));
        on("data/portfolio/delete", this::deletePortfolio);
        on("data/portfolio/invest", r -> {
            JSONObject p = portfolio(r.l("portfolioId"));
            invest(me(r), p, r.d(0, "money"));
            return true;
        });
        on("data/portfolio/related", r -> {
            long pid = r.l(0, "protofilioid", "protofilioId");
            return feedPage(r, events.stream().filter(e -> e.getLongValue("refId") == pid), id(r));
        });
        on("data/protofilio/earnratio", r -> earnRatio(portfolio(r.l("protofilioid", "protofilioId"))));
        on("data/guess/follow/portfolio", r -> myPortfolioList(me(r)).stream().map(p -> prec(p, r.user)).collect(Collectors.toList()));

        // stock
        on("data/stock/search", r -> {
            String sym = r.s("symbol");
            return stocks.values().stream().filter(s -> blank(sym) || matches(s, sym)).limit(20).map(this::stockBrief).collect(Collectors.toList());
        });
        on("data/guess/possess/stock", r -> {
            JSONObject u = me(r);
            Set<Long> ids = new LinkedHashSet<>(targets("stock", u.getLongValue("id")));
            for (JSONObject p : myPortfolioList(u)) for (JSONObject s : weights(p)) ids.add(s.getLongValue("stockId"));
            return ids.stream().map(stocks::get).filter(Objects::nonNull).map(this::stockBrief).collect(Collectors.toList());
        });
        on("data/stock/portfolios", r -> {
            JSONObject s = stockBy(r.s("code"));
            List<JSONObject> ps = portfolios.values().stream()
                    .filter(p -> weights(p).stream().anyMatch(w -> w.getLongValue("stockId") == s.getLongValue("id")))
                    .sorted(Comparator.comparingDouble((JSONObject p) -> -nw(p, T))).collect(Collectors.toList());
            return slice(r, ps).stream().map(p -> prec(p, r.user)).collect(Collectors.toList());
        });
        on("data/stock/info/news", r -> stockInfos(r, "news"));
        on("data/stock/info/announce", r -> stockInfos(r, "announce"));
        on("data/stock/info/report", r -> stockInfos(r, "report"));
        on("data/stock/info/detail", r -> {
            JSONObject e = event("news", r.l("id"));
            if (e == null) e = event("announce", r.l("id"));
            if (e == null) throw new Fail("资讯不存在");
            return stockInfo(e);
        });
        on("stock/headinfo.json", r -> {
            JSONObject s = stockBy(r.s("code"));
            Long uid = r.l("userId");
            return o("quotes", Collections.singletonList(quote(s, uid != null && follows("stock", uid, s.getLongValue("id")))));
        });
        on("data/stock/kline", r -> new Raw(kline(stockBy(r.s("stockcode", "code")), r.s("startdate"), r.s("enddate"))));

        // theme
        on("data/theme/search", r -> {
            String sym = r.s("symbol");
            return page(r, themes.values().stream().filter(t -> blank(sym) || t.getString("theme").contains(sym.trim()))
                    .collect(Collectors.toList())).getJSONArray("records");
        });
        on("data/theme/category", routes.get("data/theme/search"));
        on("data/theme/create", r -> {
            String name = r.need("主题", "theme");
            JSONObject t = themes.values().stream().filter(x -> name.equals(x.getString("theme"))).findFirst().orElse(null);
            if (t == null) themes.put(next("theme"), t = o("id", seq.get("theme"), "theme", name));
            return t.getLongValue("id");
        });

        // comment, twitter, vote
        on("data/comment/list", r -> {
            String type = r.s("type");
            long cid = r.l(0, "commentedId");
            return page(r, comments.values().stream()
                    .filter(c -> c.getLongValue("commentedId") == cid && (blank(type) || type.equals(c.getString("type"))))
                    .map(this::commentOut).collect(Collectors.toList()));
        });
        on("data/comment/create", r -> createComment(r, r.s("type")));
        on("data/comment/reply", r -> createComment(r, "comment"));
        on("data/twitter/publish", r -> {
            JSONObject u = me(r);
            String content = r.need("内容", "content");
            long id = next("post");
            posts.put(id, o("id", id, "userId", u.getLongValue("id"), "content", content, "time", System.currentTimeMillis()));
            addEvent(1, "twitter", id, u.getLongValue("id"), content, null, 0, System.currentTimeMillis());
            return id;
        });
        on("data/twitter/search", r -> page(r, posts.values().stream()
                .filter(p -> p.getLongValue("userId") == r.l(id(r), "userId")).map(this::postOut).collect(Collectors.toList())));
        on("data/twitter/detail", r -> {
            JSONObject p = posts.get(r.l("id"));
            if (p == null) throw new Fail("动态不存在");
            return postOut(p);
        });
        on("vote/up", r -> vote(r, 1));
        on("vote/down", r -> vote(r, -1));

        // follow
        on("data/follow/user", r -> {
            long who = me(r).getLongValue("id");
            List<Long> ids = r.params.containsKey("userIds") ? r.ids("userIds") : Collections.singletonList(r.l("userId"));
            for (Long t : ids) {
                if (t == null || user(t) == null || t == who) throw new Fail("不能关注该用户");
                follow("user", who, t, true);
            }
            return true;
        });
        on("data/follow/user/cancel", r -> follow("user", me(r).getLongValue("id"), r.l("userId"), false));
        on("data/follow/stock", r -> {
            long who = me(r).getLongValue("id");
            List<Long> ids = r.params.containsKey("stockIds") ? r.ids("stockIds") : Collections.singletonList(r.l("stockId"));
            for (Long s : ids) follow("stock", who, stock(s).getLongValue("id"), true);
            return true;
        });
        on("data/follow/stock/cancel", r -> follow("stock", me(r).getLongValue("id"), r.l("stockId"), false));
        on("data/follow/portfolio", r -> {
            JSONObject u = me(r), p = portfolio(r.l("portfolioId"));
            if (p.getLongValue("userId") == u.getLongValue("id")) throw new Fail("不能关注自己的组合");
            double share = r.d(0, "investShare");
            if (!follows("pfolio", u.getLongValue("id"), p.getLongValue("id")))
                addEvent(1, "follow", p.getLongValue("id"), u.getLongValue("id"), "关注了组合「" + p.getString("name") + "」", null, p.getLongValue("id"), System.currentTimeMillis());
            follow("pfolio", u.getLongValue("id"), p.getLongValue("id"), true);
            if (share > 0 || invested.containsKey(u.getLongValue("id") + ":" + p.getLongValue("id"))) invest(u, p, share);
            return true;
        });
        on("data/follow/portfolio/cancel", r -> {
            JSONObject u = me(r), p = portfolio(r.l("portfolioId"));
            invest(u, p, 0);
            return follow("pfolio", u.getLongValue("id"), p.getLongValue("id"), false);
        });
        on("data/follow/portfolios", r -> {
            JSONObject u = me(r);
            for (Long pid : r.ids("portfolioIds"))
                if (portfolio(pid).getLongValue("userId") != u.getLongValue("id")) follow("pfolio", u.getLongValue("id"), pid, true);
            return true;
        });
        on("data/follow/rstock", r -> follow("rstock", me(r).getLongValue("id"), question(r.l("rstockId")).getLongValue("id"), true));
        on("data/follow/rstock/cancel", r -> follow("rstock", me(r).getLongValue("id"), r.l("rstockId"), false));

        // home feed
        on("data/home/feed", this::homeFeed);

        // wanted stocks (requried)
        String rq = "data/requried/stock/";
        on(rq + "question", this::createQuestion);
        on(rq + "answer", this::createAnswer);
        on(rq + "newestlist", r -> questionList(r, questions.values().stream(), Comparator.comparingLong(q -> -q.getLongValue("time"))));
        on(rq + "highcoinlist", r -> questionList(r, questions.values().stream(), Comparator.comparingLong(q -> -q.getLongValue("offerCoinNumber"))));
        on(rq + "followedlist", r -> {
            Set<Long> ids = new HashSet<>(targets("rstock", r.l(id(r), "userId")));
            return questionList(r, questions.values().stream().filter(q -> ids.contains(q.getLongValue("id"))), newest());
        });
        on(rq + "selfrstock", r -> questionList(r, questions.values().stream().filter(q -> q.getLongValue("userId") == r.l(id(r), "userId")), newest()));
        on(rq + "interested", this::interested);
        on(rq + "nearstock", r -> {
            double lon = r.d(0, "longitude"), lat = r.d(0, "latitude");
            return questionList(r, questions.values().stream().filter(q -> q.containsKey("longitude")),
                    Comparator.comparingDouble(q -> Math.hypot(q.getDoubleValue("longitude") - lon, q.getDoubleValue("latitude") - lat)));
        });
        on(rq + "userrstocklist", r -> {
            Set<Long> ids = new HashSet<>(r.ids("userIds"));
            return questionList(r, questions.values().stream().filter(q -> ids.contains(q.getLongValue("userId"))), newest());
        });
        on(rq + "user/answerlist", r -> slice(r, answers.values().stream().filter(a -> a.getLongValue("userId") == r.l(id(r), "userId"))
                .sorted(newest()).collect(Collectors.toList())).stream().map(this::answerOut).collect(Collectors.toList()));
        on(rq + "answerlist", r -> slice(r, answers.values().stream().filter(a -> a.getLongValue("questionId") == r.l(0, "rstockId"))
                .sorted(newest()).collect(Collectors.toList())).stream().map(this::answerOut).collect(Collectors.toList()));
        on(rq + "detail", r -> questionDetail(question(r.l("rstockId")), r.l("userId") != null ? r.l("userId") : id(r)));
        on(rq + "useanswer", this::useAnswer);

        // guess (bets)
        on("data/guess/list", r -> guesses.values().stream().sorted(newest()).map(g -> guessOut(g, r.user)).collect(Collectors.toList()));
        on("data/guess/info", r -> guessOut(guess(r.l("id")), r.user));
        on("data/guess/create", this::createGuess);
        on("data/guess/join", this::joinGuess);

        // lottery
        on("data/lottery/rule", r -> {
            JSONObject l = seed.getJSONObject("lottery");
            return o("score", l.getIntValue("score"), "theme", l.getString("theme"), "awards", l.getJSONArray("awards").stream()
                    .map(a -> o("index", ((JSONObject) a).get("index"), "label", ((JSONObject) a).get("label"), "needShare", ((JSONObject) a).get("needShare")))
                    .collect(Collectors.toList()));
        });
        on("data/lottery/execute", this::lottery);
        on("data/lottery/top", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (int k = lotteryWins.size() - 1; k >= 0 && out.size() < 50; k--) {
                JSONObject w = lotteryWins.get(k), u = users.get(w.getLong("userId"));
                out.add(o("userId", w.get("userId"), "awardLabel", w.get("label"), "awardName", w.get("name"),
                        "mobile", mask(u.getString("phoneNumber") != null ? u.getString("phoneNumber") : u.getString("mobile")),
                        "nikeName", u.getString("nickName"), "date", w.get("date")));
            }
            return out;
        });
        on("data/winningrecord/list", r -> {
            long uid = me(r).getLongValue("id");
            List<JSONObject> out = new ArrayList<>();
            for (int k = lotteryWins.size() - 1; k >= 0; k--)
                if (lotteryWins.get(k).getLongValue("userId") == uid)
                    out.add(o("date", lotteryWins.get(k).get("date"), "title", lotteryWins.get(k).get("name")));
            return out;
        });
        on("data/phonenumber/commit", r -> {
            JSONObject u = me(r);
            String phone = r.need("手机号", "phoneNumber"), code = r.need("验证码", "verifyCode");
            if (!SmsRecord.verify(phone, code)) throw new Fail("验证码错误");
            u.put("phoneNumber", phone);
            return true;
        });
        on("data/phonenumber/activate", r -> me(r).getString("phoneNumber") != null);

        // exams and the daily quiz
        String tp = "data/qa/testpapers/";
        on(tp + "list", r -> seed.getJSONArray("papers").stream().map(x -> {
            JSONObject p = (JSONObject) x;
            return o("id", p.get("id"), "name", p.get("name"), "type", p.get("type"), "flag", p.get("flag"), "bestScores", medal(r.user, p));
        }).collect(Collectors.toList()));
        on(tp + "detail", this::paperDetail);
        on(tp + "next", this::nextQuestion);
        on(tp + "commit", this::commitPaper);
        on(tp + "getaward", this::getAward);
        on("data/qa/guess/locked", r -> r.user == null || sessions.values().stream().noneMatch(s -> s.getLongValue("userId") == r.user.getLongValue("id")
                && !"quiz".equals(s.getString("kind")) && s.getBooleanValue("committed") && today().equals(s.getString("day"))));
        on("data/qa/guess/detail", r -> quizOut(quizSession(me(r))));
        on("data/qa/guess/commit", this::commitQuiz);
        on("data/qa/guess/share", r -> {
            shares.add(o("userId", me(r).getLongValue("id"), "shareplat", r.s("shareplat"), "shareop", r.s("shareop"), "time", System.currentTimeMillis()));
            return true;
        });

        // focus guide
        on("data/guide/portfolio", r -> o("protofilioList", portfolios.values().stream().sorted(Comparator.comparingDouble((JSONObject p) -> -nw(p, T)))
                .limit(r.l(20, "pagesize")).map(p -> o("protofilioID", p.get("id"), "img", p.get("img"), "name", p.get("name"), "yearRatio", r4(yearRatio(p))))
                .collect(Collectors.toList())));
        on("data/guide/pepole", r -> o("userProfileDTOList", users.values().stream()
                .filter(u -> !u.getBooleanValue("anonymous") && (r.user == null || u != r.user))
                .sorted(Comparator.comparingInt((JSONObject u) -> -followers("user", u.getLongValue("id")).size()))
                .limit(r.l(200, "pagesize")).map(this::profileBrief).collect(Collectors.toList())));
        on("data/guide/stock", r -> o("hotStockDTOList", stocks.values().stream()
                .sorted(Comparator.comparingDouble((JSONObject s) -> -change(s))).limit(r.l(200, "pagesize"))
                .map(s -> o("stockId", s.get("id"), "stockName", s.get("name"), "stockCode", s.get("code"),
                        "reason", s.containsKey("reason") ? s.getString("reason") : String.format("今日涨跌幅 %.2f%%", change(s) * 100)))
                .collect(Collectors.toList())));
        on("data/guide/friend", r -> {
            Set<String> phones = Arrays.stream(String.valueOf(r.s("phonenumbers")).split(",")).map(String::trim).collect(Collectors.toSet());
            return o("userProfileDTOList", users.values().stream().filter(u -> phones.contains(u.getString("mobile")))
                    .map(this::profileBrief).collect(Collectors.toList()));
        });

        // sms (only reached when the app's cloud switch is off)
        on("data/sms/request", r -> {
            SmsRecord.issue(r.need("手机号", "mobile"));
            return o("error", null);
        });
        on("data/sms/verify", r -> o("error", SmsRecord.verify(r.need("手机号", "mobile"), r.s("code")) ? null : "验证码错误"));

        // misc
        on("data/feedback/submit", r -> {
            long id = next("feedback");
            feedback.add(o("id", id, "userId", id(r), "contact", r.s("contact"), "content", r.need("反馈内容", "content"), "time", System.currentTimeMillis()));
            return o("id", id);
        });
        on("data/feedback/list", r -> {
            long uid = id(r);
            List<JSONObject> mine = feedback.stream().filter(f -> f.getLongValue("userId") == uid).collect(Collectors.toList());
            Collections.reverse(mine);
            return slice(r, mine).stream().map(f -> o("id", f.get("id"), "content", f.get("content"), "reply", f.get("reply"))).collect(Collectors.toList());
        });
        on("data/version/last", r -> seed.getJSONObject("version"));
        on("data/misc/prop/activity_invite", r -> seed.getJSONObject("shareInfo"));
        on("data/misc/ranks", r -> seed.getJSONArray("ranks"));
        on("data/rank/top", this::rank);
        on("data/misc/notice", r -> page(r, seed.getJSONArray("notices").stream().map(x -> {
            JSONObject n = (JSONObject) x;
            return o("title", n.get("title"), "content", n.get("content"), "href", n.get("href"), "date", date(daysAgo(n.getIntValue("daysAgo"))));
        }).collect(Collectors.toList())));

        // what a guest (anonymous user) may not do, by its authority code
        for (String p : new String[]{"data/follow/user", "data/follow/stock", "data/follow/portfolio", "data/follow/portfolios", "data/follow/rstock"})
            authzNeeded.put(p, 1007);
        for (String p : new String[]{"data/portfolio/create", "data/portfolio/edit", "data/protofilio/adjust", "data/protofilio/followadjust"})
            authzNeeded.put(p, 1004);
        authzNeeded.put("data/portfolio/invest", 1005);
        authzNeeded.put("data/comment/create", 1008);
        authzNeeded.put("data/comment/reply", 1008);
        authzNeeded.put("data/twitter/publish", 1008);
    }

    // ======================================================================= seed

    private void loadSeed() {
        for (Object x : seed.getJSONArray("themes")) themes.put(((JSONObject) x).getLong("id"), (JSONObject) x);
        for (Object x : seed.getJSONArray("stocks")) stocks.put(((JSONObject) x).getLong("id"), (JSONObject) x);
        seq.put("theme", Collections.max(themes.keySet()));
        for (Object x : seed.getJSONArray("users")) {
            JSONObject s = (JSONObject) x, u = newUser(s.getString("nickName"), false);
            users.remove(u.getLong("id"));
            u.putAll(s);
            u.put("createTime", daysAgo(s.getIntValue("daysAgo")));
            users.put(u.getLong("id"), u);
            seq.put("user", Math.max(seq.get("user"), u.getLongValue("id")));
        }
        seq.put("user", Math.max(seq.get("user"), 99));
        for (Object x : seed.getJSONArray("portfolios")) {
            JSONObject s = (JSONObject) x;
            int day = s.getIntValue("day");
            JSONObject p = o("id", s.get("id"), "userId", s.get("userId"), "name", s.get("name"), "img", s.get("img"),
                    "description", s.get("description"), "style", s.get("style"), "styleDesc", s.get("styleDesc"), "progress", 100,
                    "createTime", days.get(day).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                    "themes", s.getJSONArray("themes").stream().map(t -> themes.get(((Number) t).longValue())).collect(Collectors.toList()),
                    "segs", new JSONArray(new ArrayList<>(Collections.singletonList(o("day", day, "nw", 1.0, "stocks", s.getJSONArray("stocks"))))));
            portfolios.put(p.getLong("id"), p);
            seq.put("portfolio", Math.max(seq.getOrDefault("portfolio", 0L), p.getLongValue("id")));
            if (s.getDoubleValue("invest") > 0) {
                JSONObject u = users.get(p.getLong("userId"));
                u.put("leftMoney", u.getDoubleValue("leftMoney") - s.getDoubleValue("invest"));
                invested.put(u.getLong("id") + ":" + p.getLong("id"), new double[]{s.getDoubleValue("invest"), 1.0});
            }
        }
        for (Object x : seed.getJSONArray("posts")) {
            JSONObject s = (JSONObject) x;
            long id = next("post"), t = daysAgo(s.getIntValue("daysAgo"));
            posts.put(id, o("id", id, "userId", s.get("userId"), "content", s.get("content"), "time", t));
            addEvent(1, "twitter", id, s.getLongValue("userId"), s.getString("content"), null, 0, t);
        }
        for (Object x : seed.getJSONArray("news")) {
            JSONObject s = (JSONObject) x, st = stockBy(s.getString("stockCode"));
            JSONObject e = addEvent(2, s.getString("type"), s.getLongValue("id"), 0, s.getString("content"), s.getString("title"), 0, daysAgo(s.getIntValue("daysAgo")));
            e.put("stockId", st.get("id"));
            e.put("url", s.get("url"));
        }
        for (Object x : seed.getJSONArray("follows")) follows.add(x.toString());
    }

    // ======================================================================= users

    private JSONObject newUser(String nick, boolean anonymous) {
        long id = next("user");
        JSONObject n = seed.getJSONObject("newUser");
        JSONObject u = o("id", id, "nickName", nick, "avatarUrl", "", "coin", n.getIntValue("coin"), "leftMoney", n.getDoubleValue("leftMoney"),
                "userKey", newKey(), "secretKey", md5(newKey()),
                "inviteCode", Long.toString(id * 7919 + 100000, 36).toUpperCase(), "createTime", System.currentTimeMillis(),
                "anonymous", anonymous, "authz", seed.getJSONObject(anonymous ? "guestAuthz" : "userAuthz"), "themes", new JSONArray());
        users.put(id, u);
        return u;
    }

    private static String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private Object signup(Req r) {
        String mobile = r.need("手机号", "account", "mobile", "phone"), pwd = r.need("密码", "password", "pwd");
        String nick = r.need("昵称", "nickName", "nickname"), code = r.need("验证码", "code", "verifyCode", "smsCode");
        if (!SmsRecord.verify(mobile, code)) throw new Fail("验证码错误");
        if (userByMobile(mobile) != null) throw new Fail("该手机号已注册");
        String invite = r.s("inviteCode", "invitationCode");
        JSONObject inviter = blank(invite) ? null
                : users.values().stream().filter(u -> invite.trim().equalsIgnoreCase(u.getString("inviteCode"))).findFirst().orElse(null);
        if (!blank(invite) && inviter == null) throw new Fail("邀请码不存在");
        JSONObject u = newUser(nick, false);
        u.put("mobile", mobile);
        u.put("password", pwd);
        u.put("deviceId", r.s("deviceId", "deviceID"));
        if (inviter != null) {
            u.put("invitedBy", inviter.getLongValue("id"));
            addCoin(inviter, seed.getIntValue("inviteCoin"));
        }
        return userDTO(u);
    }

    private Object signin(Req r) {
        String mobile = r.need("手机号", "account", "mobile", "phone"), pwd = r.need("密码", "password", "pwd");
        JSONObject u = userByMobile(mobile);
        if (u == null) throw new Fail("用户不存在");
        if (!pwd.equals(u.getString("password"))) throw new Fail("密码错误");
        return userDTO(u);
    }

    private Object thirdParty(Req r) {
        String plat = r.need("平台", "plat"), uid = r.need("第三方账号", "uid");
        JSONObject u = users.values().stream().filter(x -> plat.equals(x.getString("plat")) && uid.equals(x.getString("uid"))).findFirst().orElse(null);
        if (u == null) {
            u = newUser(blank(r.s("nickName")) ? plat + "用户" : r.s("nickName"), false);
            u.put("plat", plat);
            u.put("uid", uid);
            u.put("unionid", r.s("unionid"));
        }
        return userDTO(u);
    }

    private JSONObject userDTO(JSONObject u) {
        JSONObject d = o("userID", u.get("id"), "userKey", u.get("userKey"), "secretKey", u.get("secretKey"), "nickName", u.get("nickName"),
                "avatarUrl", u.get("avatarUrl"), "coin", u.get("coin"), "leftMoney", r4(u.getDoubleValue("leftMoney")),
                "monthRatio", r4(avg(created(u), p -> ratio(p, 21))), "mobile", u.get("mobile"));
        if (u.getBooleanValue("anonymous"))
            d.fluentPut("authz", u.get("authz")).fluentPut("beFollower", false).fluentPut("themes", u.get("themes"))
                    .fluentPut("cratedPortfilio", 0).fluentPut("transcation", 0);
        return d;
    }

    private Object profile(Req r) {
        JSONObject u = user(r.l(id(r), "userId"));
        Set<String> keys = new HashSet<>(r.params.keySet());
        keys.removeAll(Arrays.asList("userId", "userkey", "atime", "ouserId", "atoken"));
        if (keys.isEmpty())
            return o("userId", u.get("id"), "nickName", u.get("nickName"), "profileImageUrl", u.get("avatarUrl"),
                    "intro", u.get("intro"), "birthDate", u.get("birthDate"), "industry", u.get("industry"),
                    "industryId", u.getLongValue("industryId"), "style", u.get("style"), "themes", u.get("themes"));
        if (u != me(r)) throw new Fail("不能修改他人的资料");
        if (r.s("nickName") != null) u.put("nickName", r.need("昵称", "nickName"));
        if (r.s("profileImageUrl") != null) u.put("avatarUrl", r.s("profileImageUrl"));
        for (String k : new String[]{"intro", "birthDate", "industry"}) if (r.s(k) != null) u.put(k, r.s(k));
        if (r.l("industryId") != null) u.put("industryId", r.l("industryId"));
        if (r.l("style") != null) u.put("style", r.l("style"));
        List<JSONObject> ts = r.indexed("themes");
        if (!ts.isEmpty()) u.put("themes", themeList(ts));
        return true;
    }

    private JSONObject userDetails(JSONObject u, JSONObject viewer) {
        long id = u.getLongValue("id");
        List<JSONObject> mine = created(u);
        Map<Integer, Long> styles = mine.stream().collect(Collectors.groupingBy(p -> p.getIntValue("style"), Collectors.counting()));
        double vol = avg(mine, this::volatility);
        boolean online = System.currentTimeMillis() - u.getLongValue("lastSeen") < 10 * 60 * 1000;
        return o("id", id, "userName", u.get("nickName"), "face", u.get("avatarUrl"), "style", u.get("style"),
                "fans", followers("user", id).size(), "follower", targets("pfolio", id).size(),
                "transcation", adjustments.stream().filter(a -> a.getLongValue("userId") == id).count(),
                "protfilioOfYear", r4(avg(mine, this::yearRatio)), "protfilioOfMonth", r4(avg(mine, p -> ratio(p, 21))),
                "maxProfit", r4(mine.stream().mapToDouble(p -> nw(p, T) - 1).max().orElse(0)),
                "maxDeficit", r4(-mine.stream().mapToDouble(this::drawdown).max().orElse(0)),
                "portfolioStyle", styles.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(0),
                // the codes the page reads: 0 低, 1 中, 2 高; none when there is nothing to rate
                "riskRank", mine.isEmpty() ? null : vol < 0.15 ? "0" : vol < 0.3 ? "1" : "2",
                "cratedPortfilio", mine.size(), "coin", u.getIntValue("coin"), "intro", u.get("intro"), "theme", u.get("themes"),
                "industry", u.get("industry"), "industryId", u.getLongValue("industryId"), "birthDate", u.get("birthDate"),
                "beFollower", viewer != null && follows("user", viewer.getLongValue("id"), id),
                "leftMoney", r4(u.getDoubleValue("leftMoney")), "asset", r4(asset(u)), "beOnline", online, "online", online);
    }

    private Object userList(Req r, List<Long> ids) {
        JSONObject viewer = viewer(r, "currentUserId");
        int page = r.i(1, "pageIndex");
        return ids.stream().skip((page - 1) * 20L).limit(20).map(users::get).map(u -> userDetails(u, viewer)).collect(Collectors.toList());
    }

    private JSONObject userStatistics(long uid) {
        List<JSONObject> mine = created(user(uid));
        int from = mine.stream().mapToInt(this::startDay).min().orElse(Math.max(0, T - 29));
        JSONArray mineList = new JSONArray(), index = new JSONArray();
        for (int t = from; t <= T; t++) {
            final int tt = t;
            List<JSONObject> live = mine.stream().filter(p -> startDay(p) <= tt).collect(Collectors.toList());
            mineList.add(o("date", date(days.get(t)), "earnRatio", r4(avg(live, p -> nw(p, tt) - 1))));
            index.add(o("date", date(days.get(t)), "earnRatio", r4(indexPx(t) / indexPx(from) - 1)));
        }
        return o("userEarnRatioList", mineList, "indexEarnRatioList", index);
    }

    private void addCoin(JSONObject u, int n) {
        u.put("coin", u.getIntValue("coin") + n);
    }

    private void spend(JSONObject u, int n) {
        if (u.getIntValue("coin") < n) throw new Fail("金币不足");
        addCoin(u, -n);
    }

    private double asset(JSONObject u) {
        double a = u.getDoubleValue("leftMoney");
        for (Map.Entry<String, double[]> e : invested.entrySet())
            if (e.getKey().startsWith(u.getLongValue("id") + ":")) {
                JSONObject p = portfolios.get(Long.parseLong(e.getKey().split(":")[1]));
                if (p != null) a += e.getValue()[0] * nw(p, T) / e.getValue()[1];
            }
        return a;
    }

    private JSONObject profileBrief(JSONObject u) {
        return o("userId", u.get("id"), "nickName", u.get("nickName"), "profileImageUrl", u.get("avatarUrl"));
    }

    // ======================================================================= portfolios

    private Object savePortfolio(Req r, String mode) {
        JSONObject u = me(r);
        long pid = r.l(0, "protofilioID", "protofilioId");
        JSONObject p = portfolios.get(pid);
        if (p != null && p.getLongValue("userId") != u.getLongValue("id")) {
            if (!"create".equals(mode)) throw new Fail("不能修改他人的组合");
            p = null;
        }
        if (p == null) {
            if (!"create".equals(mode)) throw new Fail("组合不存在");
            String name = r.need("组合名称", "name");
            long id = next("portfolio");
            p = o("id", id, "userId", u.getLongValue("id"), "name", name, "createTime", System.currentTimeMillis(), "progress", 0,
                    "themes", new JSONArray(), "segs", new JSONArray(new ArrayList<>(Collections.singletonList(o("day", T, "nw", 1.0, "stocks", new JSONArray())))));
            portfolios.put(id, p);
        }
        for (String k : new String[]{"name", "img", "description", "styleDesc", "concentRatio"}) if (r.s(k) != null) p.put(k, r.s(k));
        for (String k : new String[]{"style", "progress", "originalPortfolioId"}) if (r.l(k) != null) p.put(k, r.l(k));
        List<JSONObject> ts = r.indexed("themes");
        if (!ts.isEmpty()) p.put("themes", themeList(ts));
        List<JSONObject> st = r.indexed("stocks");
        if (!"edit".equals(mode) && !st.isEmpty()) {
            JSONArray w = new JSONArray();
            double sum = 0;
            for (JSONObject s : st) {
                JSONObject stock = stock(s.getLong("stockId"));
                double pct = s.getDoubleValue("percent");
                sum += pct;
                w.add(o("stockId", stock.getLongValue("id"), "percent", pct));
            }
            if (sum > 100.0001) throw new Fail("仓位合计不能超过100%");
            adjust(p, w);
        }
        if (r.s("investMoney") != null) invest(u, p, r.d(0, "investMoney"));
        return o("protofilioID", p.getLongValue("id"), "id", p.getLongValue("id"));
    }

    /** Replaces the stock weights from today on; the networth carries over and the change is kept as history. */
    private void adjust(JSONObject p, JSONArray w) {
        Map<Long, Double> old = new LinkedHashMap<>(), neu = new LinkedHashMap<>();
        for (JSONObject s : weights(p)) old.put(s.getLongValue("stockId"), s.getDoubleValue("percent"));
        for (Object x : w) neu.put(((JSONObject) x).getLongValue("stockId"), ((JSONObject) x).getDoubleValue("percent"));
        if (old.equals(neu)) return;
        JSONArray segs = p.getJSONArray("segs");
        JSONObject last = segs.getJSONObject(segs.size() - 1);
        if (last.getIntValue("day") == T) last.put("stocks", w);
        else segs.add(o("day", T, "nw", nw(p, T), "stocks", w));
        Set<Long> all = new LinkedHashSet<>(old.keySet());
        all.addAll(neu.keySet());
        JSONArray items = new JSONArray();
        StringBuilder text = new StringBuilder("调仓「" + p.getString("name") + "」");
        for (Long sid : all) {
            double a = old.getOrDefault(sid, 0.0), b = neu.getOrDefault(sid, 0.0);
            if (a == b) continue;
            JSONObject s = stocks.get(sid);
            items.add(o("stockName", s.get("name"), "stockCode", s.get("code"), "oldRatio", a, "tunedRatio", r4(b - a), "newRatio", b));
            text.append(String.format("\n%s(%s) %.1f%% → %.1f%%", s.get("name"), s.get("code"), a, b));
        }
        long id = next("adjustment"), now = System.currentTimeMillis();
        adjustments.add(o("id", id, "portfolioId", p.get("id"), "userId", p.get("userId"), "time", now,
                "wareHouseName", p.get("name"), "tuneTime", fmt(now), "whits", items));
        JSONObject e = addEvent(3, "tbin", id, p.getLongValue("userId"), text.toString(), null, p.getLongValue("id"), now);
        e.put("refUrl", p.get("img"));
    }

    /** money counts shares, as the app's steppers do: they cost shares x today's networth. */
    private void invest(JSONObject u, JSONObject p, double money) {
        if (money < 0) throw new Fail("投资金额不能为负");
        String key = u.getLongValue("id") + ":" + p.getLongValue("id");
        double[] cur = invested.get(key);
        double now = nw(p, T), value = cur == null ? 0 : cur[0] * now / cur[1];
        double left = u.getDoubleValue("leftMoney") + value - money * now;
        if (left < 0) throw new Fail("可用资金不足");
        u.put("leftMoney", left);
        if (money > 0) invested.put(key, new double[]{money, 1.0});
        else invested.remove(key);
    }

    private Object deletePortfolio(Req r) {
        JSONObject u = me(r), p = portfolio(r.l("portfolioId"));
        if (p.getLongValue("userId") != u.getLongValue("id")) throw new Fail("不能删除他人的组合");
        for (JSONObject x : new ArrayList<>(users.values())) if (invested.containsKey(x.getLongValue("id") + ":" + p.getLongValue("id"))) invest(x, p, 0);
        follows.removeIf(f -> f.startsWith("pfolio:") && f.endsWith(":" + p.getLongValue("id")));
        portfolios.remove(p.getLong("id"));
        return true;
    }

    private Object searchPortfolios(Req r) {
        String sym = r.s("symbol");
        Long creator = r.l("createUserId"), style = r.l("style");
        JSONObject viewer = viewer(r, "userId");
        List<JSONObject> ps = portfolios.values().stream()
                .filter(p -> creator == null || p.getLongValue("userId") == creator)
                .filter(p -> style == null || p.getLongValue("style") == style)
                .filter(p -> blank(sym) || (p.getString("name") + p.getString("description") + p.getString("themes")).contains(sym.trim())
                        || weights(p).stream().anyMatch(w -> matches(stocks.get(w.getLong("stockId")), sym)))
                .collect(Collectors.toList());
        Map<String, Function<JSONObject, Double>> keys = new HashMap<>();
        keys.put("lastNetworth", p -> nw(p, T));
        keys.put("annualRevenue", this::yearRatio);
        // "top" is a rank (the app asks for it ASC): the most followed first.
        keys.put("top", p -> -(double) followers("pfolio", p.getLongValue("id")).size());
        keys.put("createdDate", p -> p.getDoubleValue("createTime"));
        Function<JSONObject, Double> key = keys.getOrDefault(String.valueOf(r.s("sort")), p -> p.getDoubleValue("id"));
        Comparator<JSONObject> c = Comparator.comparing(key);
        ps.sort("asc".equalsIgnoreCase(r.s("dir")) ? c : c.reversed());
        JSONObject page = page(r, ps);
        page.put("records", page.getJSONArray("records").stream().map(p -> prec((JSONObject) p, viewer)).collect(Collectors.toList()));
        return page;
    }

    private Object myPortfolios(Req r) {
        JSONObject u = user(r.l(id(r), "userId"));
        Long type = r.l("type");
        List<JSONObject> recs = myPortfolioList(u).stream().map(p -> prec(p, u)).filter(x -> type == null || x.getLongValue("type") == type)
                .collect(Collectors.toList());
        return page(r, recs);
    }

    /** The user's own portfolios, newest first, then the ones it follows. */
    private List<JSONObject> myPortfolioList(JSONObject u) {
        List<JSONObject> out = created(u);
        Collections.reverse(out);
        for (Long pid : targets("pfolio", u.getLongValue("id"))) if (portfolios.containsKey(pid)) out.add(portfolios.get(pid));
        return out;
    }

    /** A portfolio as the list callers read it (PREC), seen by viewer. */
    private JSONObject prec(JSONObject p, JSONObject viewer) {
        long id = p.getLongValue("id"), vid = viewer == null ? 0 : viewer.getLongValue("id");
        double[] inv = invested.get(vid + ":" + id);
        int followType = follows("pfolio", vid, id) ? (inv != null ? 2 : 1) : 0;
        String owner = users.get(p.getLong("userId")).getString("nickName");
        return o("id", id, "protofilioID", id, "name", p.get("name"), "img", p.get("img"), "description", p.get("description"),
                "style", p.getIntValue("style"), "styleDes", p.get("styleDesc"), "styleDesc", p.get("styleDesc"),
                "yearRatio", r4(yearRatio(p)), "volatility", r4(volatility(p)), "investmentValue", inv == null ? 0 : Math.round(inv[0]),
                "owner", owner, "creater", owner, "createTime", fmt(p.getLongValue("createTime")).substring(0, 10),
                "followerCount", followers("pfolio", id).size(), "followerType", followType, "followType", followType,
                "userId", p.get("userId"), "dayRevenue", r4(ratio(p, 1)), "lastNetworth", r4(nw(p, T)),
                "votedBullCount", voteCount("pfolio", id, 1), "votedBearCount", voteCount("pfolio", id, -1),
                // my-portfolio type, as the app's filter and rows tell them: 1 own, 2 followed, 3 own unfinished
                "type", p.getLongValue("userId") != vid ? 2 : p.getIntValue("progress") < 100 ? 3 : 1, "progress", p.getIntValue("progress"));
    }

    private JSONObject portfolioInfo(JSONObject p, JSONObject viewer) {
        JSONObject d = prec(p, viewer);
        List<JSONObject> byNw = portfolios.values().stream().sorted(Comparator.comparingDouble((JSONObject x) -> -nw(x, T))).collect(Collectors.toList());
        return d.fluentPut("themes", p.get("themes")).fluentPut("rank", byNw.indexOf(p) + 1).fluentPut("concentRatio", p.get("concentRatio"))
                .fluentPut("originalPortfolioId", p.get("originalPortfolioId"));
    }

    private Object portfolioStocks(JSONObject p) {
        Map<Long, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject w : weights(p)) {
            JSONObject s = stocks.get(w.getLong("stockId"));
            JSONObject g = groups.computeIfAbsent(s.getLong("themeId"), t -> o("themeId", t, "themeWord", themes.get(t).get("theme"), "percent", 0.0, "list", new JSONArray()));
            g.put("percent", g.getDoubleValue("percent") + w.getDoubleValue("percent"));
            g.getJSONArray("list").add(o("stockId", s.get("id"), "stockCode", s.get("code"), "stockName", s.get("name"), "percent", w.getDoubleValue("percent")));
        }
        return new ArrayList<>(groups.values());
    }

    private JSONObject earnRatio(JSONObject p) {
        JSONArray mine = new JSONArray(), index = new JSONArray();
        int from = startDay(p);
        for (int t = from; t <= T; t++) {
            mine.add(o("date", date(days.get(t)), "earnRatio", r4(nw(p, t) - 1)));
            index.add(o("date", date(days.get(t)), "earnRatio", r4(indexPx(t) / indexPx(from) - 1)));
        }
        return o("protofilioEarnRatioList", mine, "indexEarnRatioList", index);
    }

    private List<JSONObject> created(JSONObject u) {
        return portfolios.values().stream().filter(p -> p.getLongValue("userId") == u.getLongValue("id")).collect(Collectors.toList());
    }

    private List<JSONObject> weights(JSONObject p) {
        JSONArray segs = p.getJSONArray("segs");
        return segs.getJSONObject(segs.size() - 1).getJSONArray("stocks").toJavaList(JSONObject.class);
    }

    private int startDay(JSONObject p) {
        return p.getJSONArray("segs").getJSONObject(0).getIntValue("day");
    }

    /** Networth on trading day t: each segment starts at its day's networth and holds its weights, the rest in cash. */
    private double nw(JSONObject p, int t) {
        JSONObject seg = null;
        for (Object x : p.getJSONArray("segs")) if (((JSONObject) x).getIntValue("day") <= t) seg = (JSONObject) x;
        if (seg == null) return 1;
        int d0 = seg.getIntValue("day");
        double v = 1;
        for (Object x : seg.getJSONArray("stocks")) {
            JSONObject w = (JSONObject) x, s = stocks.get(w.getLong("stockId"));
            v += w.getDoubleValue("percent") / 100 * (px(s, t) / px(s, d0) - 1);
        }
        return seg.getDoubleValue("nw") * v;
    }

    /** Return over the last n trading days (or since creation). */
    private double ratio(JSONObject p, int n) {
        return nw(p, T) / nw(p, Math.max(startDay(p), T - n)) - 1;
    }

    private double yearRatio(JSONObject p) {
        return ratio(p, 250);
    }

    private double volatility(JSONObject p) {
        double[] rs = new double[T - startDay(p)];
        for (int t = startDay(p) + 1; t <= T; t++) rs[t - startDay(p) - 1] = nw(p, t) / nw(p, t - 1) - 1;
        return stdev(rs) * Math.sqrt(250);
    }

    /** The largest fall of the networth from a peak before it, as a fraction (0 when it never fell). */
    private double drawdown(JSONObject p) {
        double peak = 0, worst = 0;
        for (int t = startDay(p); t <= T; t++) {
            peak = Math.max(peak, nw(p, t));
            worst = Math.max(worst, 1 - nw(p, t) / peak);
        }
        return worst;
    }

    private double trackError(JSONObject p) {
        double[] rs = new double[T - startDay(p)];
        for (int t = startDay(p) + 1; t <= T; t++)
            rs[t - startDay(p) - 1] = nw(p, t) / nw(p, t - 1) - indexPx(t) / indexPx(t - 1);
        return stdev(rs) * Math.sqrt(250);
    }

    // ======================================================================= stocks and news

    private double px(JSONObject s, int t) {
        return s.getJSONArray("prices").getDoubleValue(t);
    }

    private double indexPx(int t) {
        return seed.getJSONObject("index").getJSONArray("prices").getDoubleValue(t);
    }

    private double change(JSONObject s) {
        return px(s, T) / px(s, T - 1) - 1;
    }

    private boolean matches(JSONObject s, String sym) {
        String q = sym.trim();
        return s.getString("code").startsWith(q) || s.getString("name").contains(q) || themes.get(s.getLong("themeId")).getString("theme").contains(q);
    }

    /** industryWeight goes out as the fraction the wizard reads (×100 to compare with a category's percent); the seed holds percents. */
    private JSONObject stockBrief(JSONObject s) {
        return o("id", s.get("id"), "stockName", s.get("name"), "code", s.get("code"), "themeId", s.get("themeId"),
                "industryWeight", s.getDoubleValue("industryWeight") / 100, "theme", themes.get(s.getLong("themeId")).get("theme"));
    }

    /** Open, high, low, close and volume of trading day t, derived from the seed's closes. */
    private double[] bar(JSONObject s, int t) {
        double c = px(s, t), op = t == 0 ? c * 0.995 : px(s, t - 1);
        double h = 0.003 + ((s.getLongValue("id") * 31 + t * 17) % 10) / 1000.0;
        long vol = Math.round(s.getDoubleValue("shares") * (0.002 + Math.abs(c / op - 1) * 0.1) / 100) * 100;
        return new double[]{op, Math.max(op, c) * (1 + h), Math.min(op, c) * (1 - h), c, vol};
    }

    /** The header quote; its time is "yyyy/MM/dd HH:mm:ss", a form the screens' Date.parse reads. */
    private JSONObject quote(JSONObject s, boolean follower) {
        double[] b = bar(s, T);
        double prev = px(s, T - 1);
        return o("name", s.get("name"), "stockCode", s.get("code"), "stockId", s.get("id"), "current", b[3], "closePrice", prev,
                "openPrice", r2(b[0]), "highPrice", r2(b[1]), "lowestPrice", r2(b[2]), "volume", (long) b[4], "change", r2(b[3] - prev),
                "percentage", r2((b[3] / prev - 1) * 100), "time", date(days.get(T)).replace('-', '/') + " 15:00:00", "peRatio", s.get("pe"), "pb", s.get("pb"),
                "netassets", s.get("netassets"), "capitalization", Math.round(b[3] * s.getDoubleValue("shares")), "follower", follower);
    }

    /** Daily bars (bean StockData) of the seed series, its last day put on the asked end date (today when none), back to the start date. */
    private List<JSONObject> kline(JSONObject s, String from, String to) {
        List<JSONObject> rows = new ArrayList<>();
        DateTimeFormatter f = DateTimeFormatter.BASIC_ISO_DATE;
        LocalDate d = (blank(to) ? days.get(T) : LocalDate.parse(to.trim(), f)).plusDays(1);
        for (int t = T; t >= 0; t--) {
            do d = d.minusDays(1); while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY);
            String day = d.format(f);
            if (!blank(from) && day.compareTo(from.trim()) < 0) break;
            double[] b = bar(s, t);
            rows.add(0, o("date", day, "openPrice", r2(b[0]), "highPrice", r2(b[1]), "lowPrice", r2(b[2]), "closePrice", r2(b[3]), "volume", (long) b[4]));
        }
        return rows;
    }

    private Object stockInfos(Req r, String type) {
        JSONObject s = r.l("stockId") != null ? stock(r.l("stockId")) : stockBy(r.s("code", "symbol"));
        return page(r, events.stream().filter(e -> type.equals(e.getString("cType")) && e.getLongValue("stockId") == s.getLongValue("id"))
                .sorted(newest()).collect(Collectors.toList())).getJSONArray("records").stream()
                .map(e -> stockInfo((JSONObject) e).fluentPut("content", plain(((JSONObject) e).getString("content")))).collect(Collectors.toList());
    }

    /** The text of an HTML body, as a list row shows it (the detail's WebView renders the HTML). */
    private static String plain(String html) {
        if (html == null) return null;
        String text = html.replaceAll("(?i)<br\\s*/?>|</p>|</div>", "\n").replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
        return text.replaceAll("[ \t]*\n\\s*", "\n").trim();
    }

    private JSONObject stockInfo(JSONObject e) {
        JSONObject s = stocks.get(e.getLong("stockId"));
        String date = fmt(e.getLongValue("time"));
        return o("id", e.get("cId"), "title", e.get("title"), "type", e.get("cType"), "url", e.get("url"), "content", e.get("content"),
                "stockId", s.get("id"), "stockName", s.get("name"), "stockCode", s.get("code"), "date", date, "createdDate", date,
                "likeNumber", voteCount(e.getString("cType"), e.getLongValue("cId"), 1), "diskLikeNumber", voteCount(e.getString("cType"), e.getLongValue("cId"), -1));
    }

    // ======================================================================= social: feed, comments, votes, follows

    private JSONObject addEvent(int feedType, String cType, long cId, long userId, String content, String title, long refId, long time) {
        JSONObject e = o("feedType", feedType, "cType", cType, "cId", cId, "userId", userId, "content", content, "title", title,
                "refId", refId, "time", time, "home", true);
        events.add(e);
        return e;
    }

    private JSONObject event(String cType, Long cId) {
        return events.stream().filter(e -> cType.equals(e.getString("cType")) && cId != null && e.getLongValue("cId") == cId).findFirst().orElse(null);
    }

    private JSONObject feedOut(JSONObject e) {
        JSONObject d = o("feedType", e.get("feedType"), "cId", e.get("cId"), "cTitle", e.get("title"), "cType", e.get("cType"),
                "cUrl", e.get("url"), "content", e.get("content"), "time", e.get("time"), "refId", e.getLongValue("refId"), "refUrl", e.get("refUrl"),
                "likeNumber", voteCount(e.getString("cType"), e.getLongValue("cId"), 1), "diskLikeNumber", voteCount(e.getString("cType"), e.getLongValue("cId"), -1));
        if (e.containsKey("stockId")) {
            JSONObject s = stocks.get(e.getLong("stockId"));
            return d.fluentPut("content", plain(e.getString("content"))).fluentPut("fId", s.get("id")).fluentPut("fName", s.get("name")).fluentPut("fCode", s.get("code")).fluentPut("fUrl", "")
                    .fluentPut("flevel", 0).fluentPut("source", "announce".equals(e.get("cType")) ? "公告" : "资讯");
        }
        JSONObject u = users.get(e.getLong("userId"));
        return d.fluentPut("fId", u.get("id")).fluentPut("fName", u.get("nickName")).fluentPut("fUrl", u.get("avatarUrl"))
                .fluentPut("flevel", followers("user", u.getLongValue("id")).isEmpty() ? 0 : 1).fluentPut("source", e.getOrDefault("source", "Android"));
    }

    private Object homeFeed(Req r) {
        long uid = r.l(id(r), "userId");
        Set<Long> people = new HashSet<>(targets("user", uid)), ps = new HashSet<>(targets("pfolio", uid)), ss = new HashSet<>(targets("stock", uid));
        people.add(uid);
        if (users.containsKey(uid)) for (JSONObject p : created(users.get(uid))) {
            ps.add(p.getLongValue("id"));
            for (JSONObject w : weights(p)) ss.add(w.getLongValue("stockId"));
        }
        List<JSONObject> mine = events.stream().filter(e -> e.getBooleanValue("home")).filter(e -> e.containsKey("stockId") ? ss.contains(e.getLongValue("stockId"))
                : people.contains(e.getLongValue("userId")) || ps.contains(e.getLongValue("refId"))).collect(Collectors.toList());
        List<JSONObject> pool = mine.isEmpty() ? events.stream().filter(e -> e.getBooleanValue("home")).collect(Collectors.toList()) : mine;
        Map<String, Integer> types = new HashMap<>();
        types.put("SOCIAL", 1);
        types.put("INFO", 2);
        types.put("TRADE", 3);
        Integer ft = types.get(String.valueOf(r.s("feedtype")).toUpperCase());
        return feedPage(r, pool.stream().filter(e -> ft == null || e.getIntValue("feedType") == ft), uid);
    }

    private JSONObject feedPage(Req r, java.util.stream.Stream<JSONObject> items, long uid) {
        Long before = r.l("time");
        List<JSONObject> list = items.filter(e -> before == null || e.getLongValue("time") < before).sorted(newest())
                .limit(r.l(10, "size")).map(this::feedOut).collect(Collectors.toList());
        return o("homeFeedList", list, "nextEndTime", list.isEmpty() ? before : list.get(list.size() - 1).get("time"), "retieveUserId", uid);
    }

    private Object createComment(Req r, String type) {
        JSONObject u = me(r);
        String content = r.need("评论内容", "content");
        long id = next("comment"), cid = r.l(0, "commentedId"), now = System.currentTimeMillis();
        String t = blank(type) ? "pfolio" : type;
        comments.put(id, o("id", id, "userId", u.get("id"), "type", t, "commentedId", cid, "content", content,
                "source", blank(r.s("source")) ? "Android" : r.s("source"), "time", now));
        JSONObject e = addEvent(1, "comment", id, u.getLongValue("id"), content, null, "pfolio".equals(t) ? cid : 0, now);
        e.put("home", Boolean.parseBoolean(r.s("toHomepage")));
        e.put("source", comments.get(id).get("source"));
        return id;
    }

    private JSONObject commentOut(JSONObject c) {
        JSONObject u = users.get(c.getLong("userId"));
        long id = c.getLongValue("id");
        return o("id", id, "userId", u.get("id"), "userName", u.get("nickName"), "face", u.get("avatarUrl"), "content", c.get("content"),
                "createTime", fmt(c.getLongValue("time")), "source", c.get("source"), "like", voteCount("comment", id, 1), "dislike", voteCount("comment", id, -1));
    }

    private JSONObject postOut(JSONObject p) {
        JSONObject u = users.get(p.getLong("userId"));
        String date = fmt(p.getLongValue("time"));
        return o("id", p.get("id"), "title", u.get("nickName"), "content", p.get("content"), "url", "", "date", date, "createdDate", date, "userId", u.get("id"));
    }

    private Object vote(Req r, int dir) {
        JSONObject u = me(r);
        String type = r.need("类型", "entityType", "type");
        long id = r.l(0, "entityId", "id");
        String key = type + ":" + id + ":" + u.getLongValue("id");
        if (votes.containsKey(key)) return false;
        votes.put(key, dir);
        return true;
    }

    private int voteCount(String type, long id, int dir) {
        String prefix = type + ":" + id + ":";
        return (int) votes.entrySet().stream().filter(e -> e.getKey().startsWith(prefix) && e.getValue() == dir).count();
    }

    private boolean follow(String kind, long who, Long target, boolean on) {
        if (target == null) throw new Fail("缺少关注对象");
        String key = kind + ":" + who + ":" + target;
        if (on) follows.add(key);
        else follows.remove(key);
        return true;
    }

    private boolean follows(String kind, long who, long target) {
        return follows.contains(kind + ":" + who + ":" + target);
    }

    private List<Long> targets(String kind, long who) {
        String prefix = kind + ":" + who + ":";
        return follows.stream().filter(f -> f.startsWith(prefix)).map(f -> Long.parseLong(f.substring(prefix.length()))).collect(Collectors.toList());
    }

    private List<Long> followers(String kind, long target) {
        String suffix = ":" + target;
        return follows.stream().filter(f -> f.startsWith(kind + ":") && f.endsWith(suffix))
                .map(f -> Long.parseLong(f.split(":")[1])).collect(Collectors.toList());
    }

    // ======================================================================= wanted stocks (questions and answers)

    private Object createQuestion(Req r) {
        JSONObject u = me(r);
        String content = r.need("求购内容", "content");
        JSONArray wanted = JSON.parseArray(content);
        if (wanted.isEmpty()) throw new Fail("求购内容不能为空");
        int coin = r.i(0, "offerCoinNumber");
        spend(u, coin);
        long id = next("question"), now = System.currentTimeMillis();
        JSONObject q = o("id", id, "userId", u.get("id"), "portfolioId", r.l(0, "portfolioId"), "portfolioName", r.s("portfolioName"),
                "portfolioImgUrl", r.s("portfolioImgUrl"), "offerCoinNumber", coin, "content", content, "time", now);
        if (r.s("longitude") != null) q.fluentPut("longitude", r.d(0, "longitude")).fluentPut("latitude", r.d(0, "latitude"));
        questions.put(id, q);
        JSONObject e = addEvent(1, "rstockq", id, u.getLongValue("id"), content, null, q.getLongValue("portfolioId"), now);
        e.put("refUrl", q.get("portfolioImgUrl"));
        return id;
    }

    private Object createAnswer(Req r) {
        JSONObject u = me(r), q = question(r.l("questionid", "questionId", "rstockId"));
        String content = r.need("推荐股票", "content");
        long id = next("answer"), now = System.currentTimeMillis();
        JSONObject a = o("id", id, "questionId", q.get("id"), "userId", u.get("id"), "portfolioId", r.l(0, "portfolioId"),
                "portfolioName", r.s("portfolioName"), "portfolioImgUrl", r.s("portfolioImgUrl"), "reason", r.s("reason"),
                "content", content, "time", now, "used", false);
        answers.put(id, a);
        JSONObject e = addEvent(3, "rstocka", id, u.getLongValue("id"), content, null, a.getLongValue("portfolioId"), now);
        e.put("refUrl", a.get("portfolioImgUrl"));
        return id;
    }

    private Object useAnswer(Req r) {
        JSONObject u = me(r), q = question(r.l("rstockqId")), a = answers.get(r.l("rstockAId"));
        if (a == null || a.getLongValue("questionId") != q.getLongValue("id")) throw new Fail("答案不存在");
        if (q.getLongValue("userId") != u.getLongValue("id")) throw new Fail("只有提问者可以采纳答案");
        if (q.get("usedAnswer") != null) throw new Fail("已经采纳过答案了");
        q.put("usedAnswer", a.get("id"));
        a.put("used", true);
        addCoin(users.get(a.getLong("userId")), q.getIntValue("offerCoinNumber"));
        return true;
    }

    private Object interested(Req r) {
        JSONObject u = user(r.l(id(r), "userId"));
        Set<String> likes = new HashSet<>();
        for (Object t : u.getJSONArray("themes")) likes.add(((JSONObject) t).getString("theme"));
        for (JSONObject p : created(u)) for (Object t : p.getJSONArray("themes")) likes.add(((JSONObject) t).getString("theme"));
        return questionList(r, questions.values().stream().filter(q -> q.getLongValue("userId") != u.getLongValue("id"))
                .filter(q -> likes.isEmpty() || JSON.parseArray(q.getString("content")).stream().anyMatch(w -> likes.contains(((JSONObject) w).getString("hangye")))), newest());
    }

    private List<JSONObject> questionList(Req r, java.util.stream.Stream<JSONObject> qs, Comparator<JSONObject> order) {
        return slice(r, qs.sorted(order).collect(Collectors.toList())).stream().map(q -> {
            JSONObject u = users.get(q.getLong("userId"));
            return o("rstockId", q.get("id"), "userId", u.get("id"), "userName", u.get("nickName"), "profileImageUrl", u.get("avatarUrl"),
                    "portfolioId", q.get("portfolioId"), "portfolioName", q.get("portfolioName"), "content", q.get("content"),
                    "answerNumber", answerCount(q), "offerCoinNumber", q.get("offerCoinNumber"), "createdDate", fmt(q.getLongValue("time")));
        }).collect(Collectors.toList());
    }

    private JSONObject questionDetail(JSONObject q, long viewer) {
        JSONObject p = portfolios.get(q.getLong("portfolioId"));
        long pid = q.getLongValue("portfolioId");
        JSONObject d = o("rstockId", q.get("id"), "userId", q.get("userId"), "portfolioId", pid, "portfolioName", q.get("portfolioName"),
                "portfolioImageUrl", q.get("portfolioImgUrl"), "content", q.get("content"), "answerNumber", answerCount(q),
                "offerCoinNumber", q.get("offerCoinNumber"), "votedBullcount", voteCount("pfolio", pid, 1), "votedBearCount", voteCount("pfolio", pid, -1),
                "follower", follows("rstock", viewer, q.getLongValue("id")), "useAnswer", q.get("usedAnswer") != null);
        if (p != null)
            d.fluentPut("themes", p.getJSONArray("themes").stream().map(t -> ((JSONObject) t).getString("theme")).collect(Collectors.joining(",")))
                    .fluentPut("concentRatio", p.getDouble("concentRatio")).fluentPut("trackError", r4(trackError(p)));
        return d;
    }

    private JSONObject answerOut(JSONObject a) {
        JSONObject u = users.get(a.getLong("userId"));
        long id = a.getLongValue("id");
        return o("answerId", id, "userId", u.get("id"), "userName", u.get("nickName"), "profileImageUrl", u.get("avatarUrl"),
                "portfolioId", a.get("portfolioId"), "portfolioName", a.get("portfolioName"), "portfolioImageUrl", a.get("portfolioImgUrl"),
                "reason", a.get("reason"), "content", a.get("content"), "createDate", fmt(a.getLongValue("time")),
                "upCount", voteCount("rstocka", id, 1), "downCount", voteCount("rstocka", id, -1), "used", a.getBooleanValue("used"));
    }

    private int answerCount(JSONObject q) {
        return (int) answers.values().stream().filter(a -> a.getLongValue("questionId") == q.getLongValue("id")).count();
    }

    // ======================================================================= guesses (bets)

    private Object createGuess(Req r) {
        JSONObject u = me(r);
        String kind = r.l("stockId") != null ? "stock" : r.l("portfolioId") != null ? "pfolio" : "user";
        long target = "stock".equals(kind) ? stock(r.l("stockId")).getLongValue("id")
                : "pfolio".equals(kind) ? portfolio(r.l("portfolioId")).getLongValue("id") : u.getLongValue("id");
        long end = parseTime(r.need("结束时间", "endDate"));
        if (end <= System.currentTimeMillis()) throw new Fail("结束时间必须晚于当前时间");
        long id = next("guess");
        JSONObject g = o("id", id, "userId", u.get("id"), "title", r.need("标题", "title"), "kind", kind, "targetId", target,
                "change", r.i(1, "change"), "amount", r.i(0, "amount"), "agreeRate", r.d(1, "agreeRate"), "disagreeRate", r.d(1, "disagreeRate"),
                "endTime", end, "time", System.currentTimeMillis(), "finished", false);
        guesses.put(id, g.fluentPut("startValue", guessValue(g)));
        return true;
    }

    private Object joinGuess(Req r) {
        JSONObject u = me(r), g = guess(r.l("guessId"));
        if (g.getBooleanValue("finished")) throw new Fail("竞猜已经结束");
        if (bets.stream().anyMatch(b -> b.getLongValue("guessId") == g.getLongValue("id") && b.getLongValue("userId") == u.getLongValue("id")))
            throw new Fail("您已经参与过该竞猜");
        int shares = r.i(0, "amount");
        if (shares <= 0) throw new Fail("下注份数必须大于0");
        int coin = shares * seed.getIntValue("guessShareCoin");
        spend(u, coin);
        bets.add(o("guessId", g.get("id"), "userId", u.get("id"), "agree", Boolean.parseBoolean(r.s("agree")), "shares", shares, "coin", coin));
        return true;
    }

    /**
     * Closes every guess past its end, winners get stake × odds. A stock or portfolio guess is decided by the
     * target's change since creation (change 1 rise, 2 fall, by amount %); a user guess by the measure its change
     * names (1 总资产, 2 粉丝数) being above its threshold amount.
     */
    private void settleGuesses() {
        long now = System.currentTimeMillis();
        for (JSONObject g : guesses.values()) {
            if (g.getBooleanValue("finished") || g.getLongValue("endTime") > now) continue;
            boolean agreeWins;
            if ("user".equals(g.getString("kind"))) agreeWins = guessValue(g) > g.getIntValue("amount");
            else {
                double pct = (guessValue(g) / g.getDoubleValue("startValue") - 1) * 100;
                agreeWins = g.getIntValue("change") != 2 ? pct >= g.getIntValue("amount") : pct <= -g.getIntValue("amount");
            }
            g.put("finished", true);
            g.put("agreeWon", agreeWins);
            for (JSONObject b : bets)
                if (b.getLongValue("guessId") == g.getLongValue("id") && b.getBooleanValue("agree") == agreeWins)
                    addCoin(users.get(b.getLong("userId")), (int) Math.round(b.getIntValue("coin") * g.getDoubleValue(agreeWins ? "agreeRate" : "disagreeRate")));
        }
    }

    private double guessValue(JSONObject g) {
        String kind = g.getString("kind");
        long id = g.getLongValue("targetId");
        if ("stock".equals(kind)) return px(stocks.get(id), T);
        if ("pfolio".equals(kind)) return nw(portfolios.getOrDefault(id, o("segs", new JSONArray())), T);
        return g.getIntValue("change") == 2 ? followers("user", id).size() : asset(users.get(id));
    }

    private JSONObject guessOut(JSONObject g, JSONObject viewer) {
        JSONObject b = viewer == null ? null : bets.stream()
                .filter(x -> x.getLongValue("guessId") == g.getLongValue("id") && x.getLongValue("userId") == viewer.getLongValue("id")).findFirst().orElse(null);
        return o("id", g.get("id"), "title", g.get("title"), "nickName", users.get(g.getLong("userId")).get("nickName"), "userId", g.get("userId"),
                "joined", b != null, "agree", b != null && b.getBooleanValue("agree"), "coin", b == null ? 0 : b.getIntValue("coin"),
                "finished", g.get("finished"), "change", g.get("change"), "amount", g.get("amount"), "agreeRate", g.get("agreeRate"),
                "disagreeRate", g.get("disagreeRate"), "countdown", Math.max(0, g.getLongValue("endTime") - System.currentTimeMillis()),
                "createTime", fmt(g.getLongValue("time")), "joinCount", bets.stream().filter(x -> x.getLongValue("guessId") == g.getLongValue("id")).count());
    }

    // ======================================================================= lottery

    private Object lottery(Req r) {
        JSONObject u = me(r), rule = seed.getJSONObject("lottery");
        int cost = rule.getIntValue("score");
        if (u.getIntValue("coin") < cost) throw new Fail("金币不足，无法抽奖");
        addCoin(u, -cost);
        JSONArray awards = rule.getJSONArray("awards");
        int total = awards.stream().mapToInt(a -> ((JSONObject) a).getIntValue("weight")).sum(), roll = random.nextInt(total);
        JSONObject a = null;
        for (Object x : awards) if ((roll -= ((JSONObject) x).getIntValue("weight")) < 0 && a == null) a = (JSONObject) x;
        addCoin(u, a.getIntValue("coin"));
        String name = a.getString("name");
        if (name != null)
            lotteryWins.add(o("userId", u.get("id"), "index", a.get("index"), "label", a.get("label"), "name", name, "date", fmt(System.currentTimeMillis())));
        return o("idx", a.get("index"), "score", cost, "surplus", u.getIntValue("coin"), "label", a.get("label"), "award", name,
                "message", name == null ? "谢谢参与，再接再厉" : "恭喜您获得" + name, "imageUrl", "");
    }

    // ======================================================================= exams and the daily quiz

    private JSONObject paperOf(long id) {
        for (Object x : seed.getJSONArray("papers")) if (((JSONObject) x).getLongValue("id") == id) return (JSONObject) x;
        throw new Fail("试卷不存在");
    }

    private static JSONObject questionOut(JSONObject q) {
        return o("qid", q.get("qid"), "name", q.get("name"), "answers", q.getJSONArray("answers").stream()
                .map(a -> o("aid", ((JSONObject) a).get("aid"), "name", ((JSONObject) a).get("name"), "stockPercent", ((JSONObject) a).get("stockPercent")))
                .collect(Collectors.toList()));
    }

    private JSONObject questionOf(JSONObject paper, long qid) {
        for (Object x : paper.getJSONArray("questions")) if (((JSONObject) x).getLongValue("qid") == qid) return (JSONObject) x;
        throw new Fail("题目不存在");
    }

    private JSONObject answerOf(JSONObject q, long aid) {
        for (Object x : q.getJSONArray("answers")) if (((JSONObject) x).getLongValue("aid") == aid) return (JSONObject) x;
        throw new Fail("答案不存在");
    }

    private JSONObject session(Req r) {
        JSONObject s = sessions.get(r.l("sessionId"));
        if (s == null || s.getLongValue("userId") != me(r).getLongValue("id")) throw new Fail("答题会话不存在");
        return s;
    }

    private Object paperDetail(Req r) {
        JSONObject u = me(r), paper = paperOf(r.l(0, "paperId"));
        long id = next("session");
        JSONArray qs = paper.getJSONArray("questions");
        boolean test = "test".equals(paper.getString("type"));
        sessions.put(id, o("id", id, "userId", u.get("id"), "paperId", paper.get("id"), "kind", paper.get("type"), "answers", new JSONObject(),
                "asked", new JSONArray(new ArrayList<>(Collections.singletonList(qs.getJSONObject(0).get("qid")))), "day", today()));
        return o("sessionId", id, "paperId", paper.get("id"), "name", paper.get("name"), "type", paper.get("type"),
                "questions", (test ? qs.subList(0, 1) : qs).stream().map(q -> questionOut((JSONObject) q)).collect(Collectors.toList()));
    }

    private Object nextQuestion(Req r) {
        JSONObject s = session(r), paper = paperOf(s.getLongValue("paperId"));
        if (!"test".equals(s.getString("kind"))) throw new Fail("该试卷不是测评");
        JSONObject q = questionOf(paper, r.l(0, "qid")), a = answerOf(q, r.l(0, "aid"));
        s.getJSONObject("answers").put(q.getString("qid"), a.get("aid"));
        Long nextId = a.getLong("next");
        if (nextId == null) throw new Fail("测评题目已全部完成，请提交");
        s.getJSONArray("asked").add(nextId);
        return questionOut(questionOf(paper, nextId));
    }

    private Object commitPaper(Req r) {
        JSONObject s = session(r);
        if ("quiz".equals(s.getString("kind"))) return commitQuiz(r);
        if (s.getBooleanValue("committed")) throw new Fail("该试卷已经提交过了");
        JSONObject paper = paperOf(s.getLongValue("paperId")), ans = s.getJSONObject("answers");
        for (JSONObject x : r.indexed("q")) if (x.get("aid") != null) ans.put(String.valueOf(x.getLongValue("qid")), x.getLongValue("aid"));
        boolean test = "test".equals(s.getString("kind"));
        List<Object> asked = test ? s.getJSONArray("asked") : paper.getJSONArray("questions").stream().map(q -> ((JSONObject) q).get("qid")).collect(Collectors.toList());
        int score = 0, max = 0;
        double stockPct = 0;
        for (Object qid : asked) {
            JSONObject q = questionOf(paper, ((Number) qid).longValue());
            Long aid = ans.getLong(q.getString("qid"));
            if (aid == null) throw new Fail("还有题目没有作答");
            JSONObject a = answerOf(q, aid);
            score += a.getIntValue("score");
            stockPct += a.getDoubleValue("stockPercent") / asked.size();
            max += q.getJSONArray("answers").stream().mapToInt(x -> ((JSONObject) x).getIntValue("score")).max().orElse(0);
        }
        boolean award = test || score * 100 >= max * 60;
        int coin = award ? paper.getIntValue("coin") : 0;
        String msg = test ? String.format("测评得分%d分，建议股票仓位%.0f%%", score, stockPct) : "您的得分：" + score + "分（满分" + max + "分）";
        s.fluentPut("committed", true).fluentPut("score", score).fluentPut("max", max).fluentPut("haveAward", award).fluentPut("coin", coin)
                .fluentPut("message", msg + (award ? "，可领取" + coin + "金币奖励" : "，未达到60%，没有奖励")).fluentPut("day", today());
        return o("message", s.get("message"), "haveAward", award, "receive", false, "score", score);
    }

    private Object getAward(Req r) {
        JSONObject s = session(r), u = me(r);
        if (!s.getBooleanValue("committed") || !s.getBooleanValue("haveAward")) throw new Fail("没有可领取的奖励");
        if (s.getBooleanValue("received")) throw new Fail("奖励已经领取过了");
        s.put("received", true);
        addCoin(u, s.getIntValue("coin"));
        return "领取成功，获得" + s.getIntValue("coin") + "金币";
    }

    private int medal(JSONObject u, JSONObject paper) {
        if (u == null) return 0;
        double best = sessions.values().stream().filter(s -> s.getLongValue("userId") == u.getLongValue("id") && s.getLongValue("paperId") == paper.getLongValue("id")
                && s.getBooleanValue("committed") && !"quiz".equals(s.getString("kind"))).mapToDouble(s -> s.getDoubleValue("score") / Math.max(1, s.getIntValue("max"))).max().orElse(0);
        return best >= 0.9 ? 1 : best >= 0.75 ? 2 : best >= 0.6 ? 3 : 0;
    }

    /** Today's quiz question for the user, with its session (one per user and day). */
    private JSONObject quizSession(JSONObject u) {
        for (JSONObject s : sessions.values())
            if ("quiz".equals(s.getString("kind")) && s.getLongValue("userId") == u.getLongValue("id") && today().equals(s.getString("day"))) return s;
        JSONArray quiz = seed.getJSONArray("quiz");
        JSONObject q = quiz.getJSONObject(LocalDate.now().getDayOfYear() % quiz.size());
        long id = next("session");
        JSONObject s = o("id", id, "userId", u.get("id"), "kind", "quiz", "qid", q.get("qid"), "day", today(), "answers", new JSONObject());
        sessions.put(id, s);
        return s;
    }

    private JSONObject quizQuestion(JSONObject s) {
        for (Object x : seed.getJSONArray("quiz")) if (((JSONObject) x).getLongValue("qid") == s.getLongValue("qid")) return (JSONObject) x;
        throw new Fail("竞猜题目不存在");
    }

    private JSONObject quizOut(JSONObject s) {
        JSONObject q = quizQuestion(s);
        long midnight = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return o("countdown", midnight - System.currentTimeMillis(), "prev", s.getString("aid") == null ? "" : s.getString("aid"),
                "sessionId", s.get("id"), "paperId", q.get("qid"), "question", questionOut(q),
                "result", o("haveAward", s.getBooleanValue("haveAward"), "message", s.getString("message") == null ? "" : s.getString("message"),
                        "receive", s.getBooleanValue("received")));
    }

    /** The quiz's right answer follows the market: the index (or the quiz theme against the index) up today is answer 1. */
    private Object commitQuiz(Req r) {
        JSONObject s = r.l("sessionId") != null ? session(r) : quizSession(me(r));
        if (s.get("aid") != null) throw new Fail("今天已经竞猜过了");
        List<JSONObject> qs = r.indexed("q");
        if (qs.isEmpty() || qs.get(0).get("aid") == null) throw new Fail("请选择答案");
        JSONObject q = quizQuestion(s);
        long aid = answerOf(q, qs.get(0).getLongValue("aid")).getLongValue("aid");
        double m = indexPx(T) / indexPx(T - 1) - 1;
        if (q.containsKey("themeId"))
            m = stocks.values().stream().filter(x -> x.getLongValue("themeId") == q.getLongValue("themeId")).mapToDouble(this::change).average().orElse(0) - m;
        boolean right = aid == (m >= 0 ? 1 : 2);
        s.fluentPut("aid", aid).fluentPut("committed", true).fluentPut("haveAward", right).fluentPut("coin", right ? q.getIntValue("coin") : 0)
                .fluentPut("message", right ? "回答正确，可领取" + q.getIntValue("coin") + "金币" : "回答错误，明天再来");
        return o("message", s.get("message"), "haveAward", right, "receive", false);
    }

    // ======================================================================= ranks

    private Object rank(Req r) {
        int type = r.i(1, "type");
        long current = r.l(id(r), "currentId");
        List<JSONObject> rows = new ArrayList<>();
        if (type == 1 || type == 4) {
            for (JSONObject u : users.values()) {
                if (u.getBooleanValue("anonymous")) continue;
                double v = type == 1 ? asset(u) : users.values().stream().filter(x -> x.getLongValue("invitedBy") == u.getLongValue("id")).count();
                rows.add(o("id", u.get("id"), "userId", u.get("id"), "userName", u.get("nickName"), "name", u.get("nickName"),
                        "imageUrl", u.get("avatarUrl"), "value", r4(v), "createDate", fmt(u.getLongValue("createTime")).substring(0, 10)));
            }
        } else {
            for (JSONObject p : portfolios.values())
                rows.add(o("id", p.get("id"), "userId", p.get("userId"), "userName", users.get(p.getLong("userId")).get("nickName"), "name", p.get("name"),
                        "imageUrl", p.get("img"), "value", r4(type == 2 ? yearRatio(p) : nw(p, T)), "createDate", fmt(p.getLongValue("createTime")).substring(0, 10)));
        }
        rows.sort(Comparator.comparingDouble(x -> -x.getDoubleValue("value")));
        for (int k = 0; k < rows.size(); k++) rows.get(k).put("rank", k + 1);
        JSONObject cur = rows.stream().filter(x -> x.getLongValue("userId") == current).findFirst().orElse(null);
        return o("current", cur, "list", rows.subList(0, Math.min(50, rows.size())));
    }

    // ======================================================================= lookups and helpers

    /** The user a call names under key (when present), else the caller. */
    private JSONObject viewer(Req r, String key) {
        return r.l(key) != null ? users.get(r.l(key)) : r.user;
    }

    private static long id(Req r) {
        return r.user == null ? 0 : r.user.getLongValue("id");
    }

    private JSONObject user(Long id) {
        JSONObject u = id == null ? null : users.get(id);
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    private JSONObject portfolio(Long id) {
        JSONObject p = id == null ? null : portfolios.get(id);
        if (p == null) throw new Fail("组合不存在");
        return p;
    }

    private JSONObject stock(Long id) {
        JSONObject s = id == null ? null : stocks.get(id);
        if (s == null) throw new Fail("股票不存在");
        return s;
    }

    private JSONObject stockBy(String code) {
        if (blank(code)) throw new Fail("股票代码不能为空");
        return stocks.values().stream().filter(s -> s.getString("code").equals(code.trim())).findFirst().orElseThrow(() -> new Fail("股票不存在"));
    }

    private JSONObject question(Long id) {
        JSONObject q = id == null ? null : questions.get(id);
        if (q == null) throw new Fail("求购信息不存在");
        return q;
    }

    private JSONObject guess(Long id) {
        JSONObject g = id == null ? null : guesses.get(id);
        if (g == null) throw new Fail("竞猜不存在");
        return g;
    }

    private JSONArray themeList(List<JSONObject> ts) {
        JSONArray out = new JSONArray();
        for (JSONObject t : ts) {
            JSONObject known = themes.get(t.getLong("id"));
            out.add(known != null ? known : o("id", t.getLongValue("id"), "theme", t.getString("theme")));
        }
        return out;
    }

    /** pageIndex (from 1) / pageSize paging with the paginator the list callers read. */
    private static JSONObject page(Req r, List<?> all) {
        int size = Math.max(1, r.i(20, "pageSize")), index = Math.max(1, r.i(1, "pageIndex")), start = (index - 1) * size;
        return o("paginator", o("totalRecords", all.size(), "pageIndex", index, "pageSize", size, "startIndex", start,
                "totalPages", (all.size() + size - 1) / size, "sort", r.s("sort"), "dir", r.s("dir")),
                "records", new JSONArray(new ArrayList<Object>(all.subList(Math.min(start, all.size()), Math.min(start + size, all.size())))));
    }

    /** start / size paging of the bare-array lists. */
    private static <X> List<X> slice(Req r, List<X> all) {
        int start = Math.max(0, r.i(0, "start")), size = Math.max(1, r.i(20, "size"));
        return all.subList(Math.min(start, all.size()), Math.min(start + size, all.size()));
    }

    private static Comparator<JSONObject> newest() {
        return Comparator.comparingLong((JSONObject x) -> -x.getLongValue("time"));
    }

    private long next(String kind) {
        long v = seq.getOrDefault(kind, 0L) + 1;
        seq.put(kind, v);
        return v;
    }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int k = 0; k < kv.length; k += 2) j.put((String) kv[k], kv[k + 1]);
        return j;
    }

    private static double avg(List<JSONObject> ps, java.util.function.ToDoubleFunction<JSONObject> f) {
        return ps.stream().mapToDouble(f).average().orElse(0);
    }

    private static double stdev(double[] xs) {
        if (xs.length < 2) return 0;
        double m = Arrays.stream(xs).average().orElse(0);
        return Math.sqrt(Arrays.stream(xs).map(x -> (x - m) * (x - m)).sum() / (xs.length - 1));
    }

    private static double r4(double v) {
        return Math.round(v * 10000) / 10000.0;
    }

    private static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String mask(String phone) {
        return phone == null || phone.length() < 7 ? "" : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    private static long daysAgo(int n) {
        return System.currentTimeMillis() - n * DAY_MS;
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static String date(LocalDate d) {
        return d.toString();
    }

    private static String date(long ms) {
        return fmt(ms).substring(0, 10);
    }

    private static String fmt(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static long parseTime(String s) {
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"})
            try {
                return new SimpleDateFormat(f).parse(s.trim()).getTime();
            } catch (ParseException ignored) {
            }
        throw new Fail("时间格式不正确：" + s);
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
