/*
 * Holds a debug flag, share-link templates and the server endpoint URLs as interface constants.
 * The endpoints are joined from HOST, or from prefixes built on it such as API_USER, and
 * String.format with "%s%s" only concatenates. Each prefix used for joining therefore ends in a
 * slash. HOST comes from a method call, so HOST and the endpoints derived from it are computed
 * when the interface is first initialized. Constants built from literals alone are copied into the
 * classes that read them.
 */
package com.xs.portfolio.persistence;

public interface Constant {

    /**
     * A constant expression, so classes that read it hold their own copy and must be rebuilt to
     * see a change.
     */
    public static final boolean DEBUG = false;
    /**
     * System.getProperty returns the built-in default when portfolio.host is unset. The value is
     * read once, and it must end with a slash because the endpoints below append paths such as
     * data/user/ directly.
     */
    public static final String HOST =
                    System.getProperty("portfolio.host", "http://api.app-host.example/");
    /**
     * Share links are fixed literals, not built from HOST, so setting portfolio.host does not
     * change them.
     */
    public static final String SHARE_URL = "http://www.dwz.cn/GnU7s";
    public static final String SHARE_EXAME_AWARD_URL = "http://www.app-host.example/examsuccess.html";
    /**
     * Ends with an open qid query parameter, so a value must be appended to form a complete link.
     */
    public static final String SHARE_TEST_URL = "http://www.app-host.example/exam.html?qid=";
    public static final String SHARE_LOTTERY_URL = "http://www.app-host.example/lottery.html";
    public static final String SHARE_LOTTERY_IMAGE_URL = "http://www.app-host.example/img/ic_launcher.png";
    /**
     * Ends with an open id query parameter that needs a value appended.
     */
    public static final String SHARE_PORTDETAIL_URL = "http://www.app-host.example/portdetail.html?id=";

    /**
     * Each endpoint from here on is HOST, or a prefix built from it, followed by a path. With HOST
     * written as H, this one is H followed by splash/.
     */
    public static final String API_SPLASH = String.format("%s%s", HOST, "splash/");
    /**
     * Prefix for the API_USER_ endpoints under data/; API_USER2 below is the same path without
     * data/.
     */
    public static final String API_USER = String.format("%s%s", HOST, "data/user/");
    public static final String API_USER2 = String.format("%s%s", HOST, "user/");
    /**
     * The guess endpoints spell out HOST plus the full path and have no trailing slash.
     */
    public static final String API_GUESS_LIST = String.format("%s%s", HOST, "data/guess/list");
    public static final String API_GUESS_DETAIL = String.format("%s%s", HOST, "data/guess/info");
    public static final String API_GUESS_CREATE = String.format("%s%s", HOST, "data/guess/create");//发起竞猜
    public static final String API_GUESS_JOIN = String.format("%s%s", HOST, "data/guess/join"); //参与投资竞猜

    /**
     * Lies under the same data/user/ path as API_USER and ends with a slash, so a further segment
     * can be appended.
     */
    public static final String API_FACE_BYUSER = String.format("%s%s", HOST, "data/user/getuser/");

    //摇奖相关
    public static final String API_LOTTERY_RULE = String.format("%s%s", HOST, "data/lottery/rule");//摇奖游戏规则
    public static final String API_LOTTERY_EXECUTE = String.format("%s%s", HOST, "data/lottery/execute"); //执行抽奖
    public static final String API_LOTTERY_TOP = String.format("%s%s", HOST, "data/lottery/top"); //摇奖排行榜
    /**
     * Built directly from HOST like the other lottery endpoints, but it lies under
     * data/winningrecord/ rather than data/lottery/.
     */
    public static final String API_LOTTERY_AWARD = String.format("%s%s", HOST, "data/winningrecord/list");
    /**
     * Both phone-number endpoints lie under data/phonenumber/ and differ only in their last
     * segment.
     */
    public static final String API_LOTTERY_PHONENUMBER = String.format("%s%s", HOST, "data/phonenumber/commit");//提交手机号码
    public static final String API_LOTTERY_HAVEPHONENUMBER = String.format("%s%s", HOST, "data/phonenumber/activate");//判断用户是否提交过手机号




    //关注引导
    public static final String API_FOCUSGUIDE_RECOMMENDGROUP = String.format("%s%s", HOST, "data/guide/portfolio");//推荐组合
    /**
     * Resolves to H followed by data/follow/portfolios, one letter longer than
     * API_FOLLOW_PORTFOLIO.
     */
    public static final String API_FOCUSGUIDE_RECOMMENDGROUP_COMMIT = String.format("%s%s", HOST, "data/follow/portfolios");//推荐组合提交

    /**
     * The guide endpoints share data/guide/, while their commit counterparts point under
     * data/follow/.
     */
    public static final String API_FOCUSGUIDE_INVESTMASTER = String.format("%s%s", HOST, "data/guide/pepole");//推荐投资大牛
    /**
     * Resolves to the same text as API_FOLLOW_USER: H followed by data/follow/user.
     */
    public static final String API_FOCUSGUIDE_INVESTMASTER_COMMIT = String.format("%s%s", HOST, "data/follow/user");//推荐投资大牛的提交
    public static final String API_FOCUSGUIDE_BESTSTOCK = String.format("%s%s", HOST, "data/guide/stock");//最佳圈子
    public static final String API_FOCUSGUIDE_FRIEND = String.format("%s%s", HOST, "data/guide/friend");//好友推荐
    public static final String API_FOCUSGUIDE_BESTSTOCK_COMMIT = String.format("%s%s", HOST, "/data/follow/stock");//最佳圈子提交
    /**
     * The first constant built on API_USER. Interface fields are initialized in textual order and
     * cannot be named before their declaration, so a prefix must stay above each constant that
     * uses it.
     */
    public static final String API_USER_SIGNUP = String.format("%s%s", API_USER, "signup");
    //上报installid
    public static final String API_ALERT_INSTALLID = String.format("%s%s", HOST, "data/misc/installation/record");
    /**
     * Example: this is H followed by data/user/signin.
     */
    public static final String API_USER_SIGNIN = String.format("%s%s", API_USER, "signin");
    public static final String API_USER_THIRD = String.format("%s%s", API_USER, "thirdPartyLogin");
    public static final String API_USER_SIGNOUT = String.format("%s%s", API_USER, "signout");
    public static final String API_USER_CHANGEPWD = String.format("%s%s", API_USER, "changepwd");
    public static final String API_USER_PROFILE = String.format("%s%s", API_USER, "profile");
    public static final String API_USER_DETAILS = String.format("%s%s", API_USER, "details");
    public static final String API_USER_FRIEND = String.format("%s%s", API_USER, "friend");
    public static final String API_USER_FANS = String.format("%s%s", API_USER, "fans");
    public static final String API_USER_FOLLOWS = String.format("%s%s", API_USER, "follows");
    public static final String API_USER_PORTFOLIO = String.format("%s%s", API_USER, "portfolio");
    public static final String API_USER_INVITECODE = String.format("%s%s", API_USER, "inviteCode");
    /**
     * getcheckin and checkin are separate endpoints appended to the same prefix.
     */
    public static final String API_USER_GET_CHECKIN = String.format("%s%s", API_USER, "getcheckin");
    public static final String API_USER_CHECKIN = String.format("%s%s", API_USER, "checkin");
    public static final String API_USER_ANONYMOUS = String.format("%s%s", API_USER, "anonymous");
    /**
     * Appends two segments, giving H followed by data/user/adjust/his.
     */
    public static final String API_USER_WAREHOUSE = String.format("%s%s", API_USER, "adjust/his");
    /**
     * Built from HOST rather than API_USER2, yet it lies under the same user/ path; the trailing
     * slash leaves room for a further segment.
     */
    public static final String API_PORTFOLIO_ADJUST = String.format("%s%s", HOST, "user/protoadjust/");//用户投资动态
    /**
     * Differs from API_USER_STATISTICS only by this trailing slash.
     */
    public static final String API_PORTFOLIO_STAT = String.format("%s%s", HOST, "user/statistics/");//组合统计信息
    /**
     * Points at a .json path directly under HOST, not under data/.
     */
    public static final String API_STOCK_HEADER = String.format("%s%s", HOST, "stock/headinfo.json");//股票头部信息接口

    public static final String API_USER_RELATED = String.format("%s%s", API_USER, "related");
    /**
     * The only constant built on API_USER2: H followed by user/statistics with no trailing slash.
     */
    public static final String API_USER_STATISTICS = String.format("%s%s", API_USER2, "statistics");
    /**
     * Not under data/; the trailing slash leaves room for a further segment.
     */
    public static final String API_CLOUD_STORAGE = String.format("%s%s", HOST, "storage/");

    /**
     * Prefix for the API_REQURIED_ group below; its trailing slash separates it from each suffix.
     */
    public static final String API_REQURIED = String.format("%s%s", HOST, "data/requried/stock/");
    public static final String API_REQURIED_QUESTION = String.format("%s%s",API_REQURIED,"question");
    public static final String API_REQURIED_ANSWER = String.format("%s%s",API_REQURIED,"answer");
    public static final String API_REQURIED_NEWEST = String.format("%s%s",API_REQURIED,"newestlist");
    public static final String API_REQURIED_HIGHT_AWARD = String.format("%s%s",API_REQURIED,"highcoinlist");
    public static final String API_REQURIED_FOLLOWED = String.format("%s%s",API_REQURIED,"followedlist");
    public static final String API_REQURIED_USER_STOCK = String.format("%s%s",API_REQURIED,"userrstocklist");
    public static final String API_REQURIED_NEARBY = String.format("%s%s",API_REQURIED,"nearstock");
    public static final String API_REQURIED_MYSELF = String.format("%s%s",API_REQURIED,"selfrstock");
    public static final String API_REQURIED_INTERESTED = String.format("%s%s",API_REQURIED,"interested");
    public static final String API_REQURIED_APPLY_ANSWER=  String.format("%s%s",API_REQURIED,"useanswer");
    /**
     * Two segments, giving the prefix followed by user/answerlist.
     */
    public static final String API_REQURIED_USER_ANSWER = String.format("%s%s",API_REQURIED,"user/answerlist");
    public static final String API_REQURIED_ANSWER_LIST =String.format("%s%s",API_REQURIED,"answerlist");
    public static final String API_REQURIED_DETAIL =String.format("%s%s",API_REQURIED,"detail");

    /**
     * The two portfolio prefixes use different path spellings. API_PORTFOLIO_EARNRATIO is the only
     * constant built on the second one.
     */
    public static final String API_PORTFOLIO = String.format("%s%s", HOST, "data/portfolio/");
    public static final String API_PORTFOLIO2 = String.format("%s%s", HOST, "data/protofilio/");

    /**
     * Example: H followed by data/portfolio/search.
     */
    public static final String API_PORTFOLIO_SEARCH = String.format("%s%s", API_PORTFOLIO, "search");
    public static final String API_PORTFOLIO_CREATE = String.format("%s%s", API_PORTFOLIO, "create");

    /**
     * Built from HOST, but equal in text to API_PORTFOLIO2 followed by adjust.
     */
    public static final String API_PORTFOLIO_ADJUST_NEW = String.format("%s%s", HOST, "data/protofilio/adjust");//组合调仓

    /**
     * Also equal to API_PORTFOLIO2 followed by its last segment, followadjust.
     */
    public static final String API_PORTFOLIO_FOLLOW_ADJUST = String.format("%s%s", HOST, "data/protofilio/followadjust");//组合调仓主页focus

    public static final String API_PORTFOLIO_INFO = String.format("%s%s", API_PORTFOLIO, "info");
    public static final String API_PORTFOLIO_STOCK = String.format("%s%s", API_PORTFOLIO, "stock");
    public static final String API_PORTFOLIO_DELETE = String.format("%s%s", API_PORTFOLIO, "delete");
    public static final String API_PORTFOLIO_INVEST = String.format("%s%s", API_PORTFOLIO, "invest");
    public static final String API_PORTFOLIO_EDIT_BASIC = String.format("%s%s", API_PORTFOLIO, "edit");
    public static final String API_PORTFOLIO_RELATED = String.format("%s%s", API_PORTFOLIO, "related");
    public static final String API_PORTFOLIO_EARNRATIO = String.format("%s%s",API_PORTFOLIO2,"earnratio");




    /**
     * Theme prefix; search, category and create are appended to it.
     */
    public static final String API_THEME = String.format("%s%s", HOST, "data/theme/");
    public static final String API_THEME_SEARCH = String.format("%s%s", API_THEME, "search");
    public static final String API_THEME_CATEGORY = String.format("%s%s", API_THEME, "category");
    public static final String API_THEME_CREATE = String.format("%s%s", API_THEME, "create");
    /**
     * Comment prefix; list, create and reply are appended to it.
     */
    public static final String API_COMMENT = String.format("%s%s", HOST, "data/comment/");
    public static final String API_COMMENT_LIST = String.format("%s%s", API_COMMENT, "list");
    public static final String API_COMMENT_CREATE = String.format("%s%s", API_COMMENT, "create");
    public static final String API_COMMENT_REPLY = String.format("%s%s", API_COMMENT, "reply");
    /**
     * Follow prefix shared by the subscribe endpoints and their cancel counterparts.
     */
    public static final String API_FOLLOW = String.format("%s%s", HOST, "data/follow/");
    public static final String API_FOLLOW_USER = String.format("%s%s", API_FOLLOW, "user");
    /**
     * Each cancel endpoint appends /cancel to the matching follow path, here giving H followed by
     * data/follow/user/cancel.
     */
    public static final String API_FOLLOW_USER_CANCEL = String.format("%s%s", API_FOLLOW, "user/cancel");
    public static final String API_FOLLOW_STOCK = String.format("%s%s", API_FOLLOW, "stock");
    public static final String API_FOLLOW_STOCK_CANCEL = String.format("%s%s", API_FOLLOW, "stock/cancel");
    public static final String API_FOLLOW_PORTFOLIO = String.format("%s%s", API_FOLLOW, "portfolio");
    public static final String API_FOLLOW_PORTFOLIO_CANCEL = String.format("%s%s", API_FOLLOW, "portfolio/cancel");
    /**
     * The rstock pair follows the same pattern as the user, stock and portfolio pairs above.
     */
    public static final String API_FOLLOW_RSTOCK = String.format("%s%s", API_FOLLOW, "rstock");
    public static final String API_FOLLOW_RSTOCK_CANCEL = String.format("%s%s", API_FOLLOW, "rstock/cancel");
    /**
     * Twitter prefix; publish, search and detail are appended to it.
     */
    public static final String API_TWITTER = String.format("%s%s", HOST, "data/twitter/");
    public static final String API_TWITTER_PUBLISH = String.format("%s%s", API_TWITTER, "publish");
    public static final String API_TWITTER_SEARCH = String.format("%s%s", API_TWITTER, "search");
    public static final String API_TWITTER_DETAIL = String.format("%s%s", API_TWITTER, "detail");
    /**
     * Unlike most prefixes this one has no data/ segment: H followed by vote/.
     */
    public static final String API_VOTE = String.format("%s%s", HOST, "vote/");
    public static final String API_VOTE_UP = String.format("%s%s", API_VOTE, "up");
    public static final String API_VOTE_down = String.format("%s%s", API_VOTE, "down");
    /**
     * Stock prefix for search and portfolios.
     */
    public static final String API_STOCK = String.format("%s%s", HOST, "data/stock/");
    public static final String API_STOCK_SEARCH = String.format("%s%s", API_STOCK, "search");
    public static final String API_STOCK_PORTFOLIOS = String.format("%s%s", API_STOCK, "portfolios");
    /**
     * Built from HOST, but equal in text to API_STOCK followed by info/; the four endpoints below
     * extend it.
     */
    public static final String API_STOCK_INFO = String.format("%s%s", HOST, "data/stock/info/");
    public static final String API_STOCK_INFO_NEW = String.format("%s%s", API_STOCK_INFO, "news");
    public static final String API_STOCK_INFO_ANNOUNCE = String.format("%s%s", API_STOCK_INFO, "announce");
    public static final String API_STOCK_INFO_REPORT = String.format("%s%s", API_STOCK_INFO, "report");
    public static final String API_STOCK_INFO_DETAIL = String.format("%s%s", API_STOCK_INFO, "detail");
    /**
     * A single endpoint with no prefix constant: H followed by data/home/feed.
     */
    public static final String API_HOME_FEED = String.format("%s%s", HOST, "data/home/feed");
    /**
     * SMS prefix; request and verify are appended to it.
     */
    public static final String API_SMS = String.format("%s%s", HOST, "data/sms/");
    public static final String API_SMS_REQUEST = String.format("%s%s", API_SMS, "request");
    public static final String API_SMS_VERIFY = String.format("%s%s", API_SMS, "verify");

    /**
     * Feedback prefix for submit and list.
     */
    public static final String API_FEEDBACK = String.format("%s%s", HOST, "data/feedback/");
    public static final String API_FEEDBACK_SUBMIT = String.format("%s%s", API_FEEDBACK, "submit");
    public static final String API_FEEDBACK_LIST = String.format("%s%s", API_FEEDBACK, "list");

    /**
     * Version prefix; last is appended.
     */
    public static final String API_VERSION = String.format("%s%s", HOST, "data/version/");
    public static final String API_VERSION_LAST = String.format("%s%s", API_VERSION, "last");

    /**
     * Lies under appl/ rather than data/, apart from the API_VERSION group.
     */
    public static final String API_CHECKVERSION = String.format("%s%s", HOST, "appl/checkverion");

    /**
     * Industry prefix; all is appended.
     */
    public static final String API_INDUSTRY = String.format("%s%s", HOST, "data/industry/");
    public static final String API_INDUSTRY_ALL = String.format("%s%s", API_INDUSTRY, "all");

    /**
     * Misc prefix for notice, share info and ranks.
     */
    public static final String API_MISC = String.format("%s%s", HOST, "data/misc/");
    public static final String API_NOTICE_LIST = String.format("%s%s", API_MISC, "notice");
    /**
     * Appends two segments: prop/activity_invite.
     */
    public static final String API_SHARE_INFO = String.format("%s%s",API_MISC,"prop/activity_invite");
    public static final String API_RANKS_INFO = String.format("%s%s",API_MISC,"ranks");
    /**
     * Built from HOST directly, under data/rank/ rather than API_MISC.
     */
    public static final String API_RANK = String.format("%s%s",HOST,"data/rank/top");


    /**
     * Test-paper prefix under data/qa/, shared by list, detail, commit, next and getaward.
     */
    public static final String API_TEST = String.format("%s%s",HOST,"data/qa/testpapers/");
    public static final String API_TEST_PAPERLIST = String.format("%s%s",API_TEST,"list");
    public static final String API_TEST_PAPERDETAILS = String.format("%s%s",API_TEST,"detail");
    public static final String API_TEST_PAPERCOMMIT = String.format("%s%s",API_TEST,"commit");
    public static final String API_TEST_PAPERNEXT = String.format("%s%s",API_TEST,"next");
    public static final String API_TEST_GETAWARD = String.format("%s%s",API_TEST,"getaward");

    /**
     * Shares data/qa/ with API_TEST but forms its own prefix, separate from the data/guess/
     * endpoints.
     */
    public static final String API_TEST_GUESS = String.format("%s%s",HOST,"data/qa/guess/");
    public static final String API_TEST_GUESSDETAILS = String.format("%s%s",API_TEST_GUESS,"detail");
    public static final String API_TEST_GUESSLOCK = String.format("%s%s",API_TEST_GUESS,"locked");
    public static final String API_TEST_SHARE = String.format("%s%s",API_TEST_GUESS,"share");
    public static final String API_TEST_GUESSCOMMIT = String.format("%s%s",API_TEST_GUESS,"commit");




    //猜题相关接口
    public static final String API_BET = String.format("%s%s",HOST,"data/guess/");
    /**
     * API_BET equals the data/guess/ path that the API_GUESS_ constants spell out in full; these
     * two append two-segment paths to it.
     */
    public static final String API_BET_RECSTOCK = String.format("%s%s",API_BET,"possess/stock");
    public static final String API_BET_RECPORTFOLIO = String.format("%s%s",API_BET,"follow/portfolio");





}
