/*
 * Answers the client's HTTP calls from in-memory data: answer picks a handler by path prefix
 * (audio-book service, text-book search, joke feed or Weibo user lookup), and each handler returns
 * a nested LinkedHashMap built with ok, fail and m. Books, channel trees, users, keywords and apps
 * come from the Data passed to the constructor, and several handlers change it in place (play and
 * favourite counts, new third-party users, keyword counts, nicknames, coin balances). Tokens,
 * favourite lists, comments, feedback, coin events and password-reset addresses exist only in this
 * object's own fields. Service calls that need a user find them through a token issued earlier by
 * one of the two login handlers.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 各接口的应答：由数据和请求算出，用户、令牌、收藏、评论、金币、反馈等状态保存在内存里。
 * 调用方对本对象加锁。
 */
class Api {

    /**
     * Prefix of every generated file address; covers, banners, audio, icons and APKs are addressed
     * by appending a folder plus an id, type, package name or nickname.
     */
    static final String FILES = "http://files.example/files/";
    /**
     * Pattern for outgoing timestamps and for the lastDate parsed back in getSubscription; Z
     * writes a numeric offset, so a value produced by format parses back to the same instant.
     */
    private static final String TIME = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /**
     * Kept long so that (n - 1) * DAY in chapterTime is computed in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** 金币事件的加减（PlayAudio 另算：每听一分钟 1 个） */
    private static final Map<String, Integer> COINS = new HashMap<String, Integer>();

    static {
        // Types missing from this table earn nothing; negative entries are purchases, which
        // integrationEvent refuses when the balance would drop below zero (8 coins cannot pay the
        // 10 for SendCoffee).
        COINS.put("AppShare", 5);
        COINS.put("ContentShare", 5);
        COINS.put("SNSBind", 10);
        COINS.put("DownLoadApp", 20);
        COINS.put("SendCoffee", -10);
        COINS.put("SendFlower", -15);
        COINS.put("SendCar", -500);
    }

    /** 书或电台；有节目单的是电台，它的 channels 是所属的电台分组 */
    static class Book {
        long id;
        String name = "";
        String author = "";
        String overview = "";
        String shortComment = "";
        /**
         * Parsed by chapterTime as yyyy-MM-dd; chapter n goes live n - 1 days after it, and every
         * book reply calls chapterTime, so a malformed value makes any reply showing this book
         * throw.
         */
        String created = "2014-01-01";
        /**
         * Ids of the channel and label nodes the book belongs to; the paging filters test
         * channelId and labelId against it, and guessULike looks up the nodes' names.
         */
        long[] channels = {};
        /**
         * Ignored for radios, which always report one chapter.
         */
        int chapters;
        int playCount;
        int favoriteCount;
        String[][] bill; // {播出时间, 节目名, 主持人, 主持人微博 uid}

        /**
         * Whether bill is set, not any other field, decides radio versus book everywhere:
         * listings, search, front-page type, dealType and bookType.
         */
        boolean isRadio() {
            return bill != null;
        }

        /**
         * A radio has a single pseudo-chapter, so chapter listing, update counting and chapter
         * search run once for it.
         */
        int chapterCount() {
            return isRadio() ? 1 : chapters;
        }
    }

    /**
     * One class serves for channel roots, sub-channels and labels; node(id) searches all roots
     * depth-first.
     */
    static class Node {
        long id;
        String name;
        /**
         * getChannels serializes these recursively, while getChannelLabels lists only this first
         * level.
         */
        List<Node> channel = new ArrayList<Node>();
        long[] items = {}; // 首页栏目里的书
        String[][] links = {}; // 首页栏目里书以外的条目：{类型（AD、WEB、VIDEO、IMAGE）, 地址}
    }

    static class InterestType {
        int id;
        String name;
        List<Interest> interests;
    }

    static class Interest {
        int id;
        /**
         * guessULike compares this text with book authors, book names and channel names, not with
         * ids.
         */
        String interestingName;
    }

    static class User {
        /**
         * Numeric text: byThirdParty parses every uid with Long.parseLong to choose the next one,
         * so a non-numeric uid makes that call throw.
         */
        String uid;
        String email;
        /**
         * Compared exactly by byEmail; users created by third-party login have no email, and the
         * email lookup skips users whose email is null.
         */
        String password;
        String nickName;
        String tdKey; // 第三方账号 "平台:uid"
        /**
         * Coin balance; it also sets the order and the level in getIntegration (level is 1 +
         * integration / 100, so 250 coins is level 3).
         */
        long integration;
    }

    static class Joke {
        String content;
        long create_time;
        long behot_time; // 0 表示还在审核（hesitate）
        /**
         * The hot feed keeps only jokes with at least 100 diggs.
         */
        int digg;
    }

    static class App {
        String name;
        /**
         * Names the APK file in downloadUrl and is the key of appByNickName.
         */
        String nickName;
        /**
         * Used for the icon address and as the key of appByPackage.
         */
        String packageName;
        String description;
        String rating;
        int downloadCount;
    }

    static class Comment {
        long id;
        long bookId;
        /**
         * Chapter the comment was posted on; the ByChapter comment lists filter on it.
         */
        int number;
        String subscriberName;
        String content;
        String location;
        /**
         * Raised by topTheComment and used as the sort key of the getTop lists.
         */
        int topCount;
        long time;
    }

    static class Data {
        /**
         * Searched linearly; book(id) returns the first entry with a matching id.
         */
        List<Book> books;
        Map<String, Node> channels; // 按 alias：CH_COMMON、CH_FRONTPAGE、rd_type、rd_china、rd_inter
        List<InterestType> interests;
        /**
         * Search count per keyword: search adds to it and getHotKeyword sorts a copy by count; the
         * sort is stable, so equal counts keep insertion order.
         */
        LinkedHashMap<String, Integer> keywords;
        /**
         * Grows when an unknown third-party account logs in.
         */
        List<User> users;
        /**
         * Weibo uid to screen name, read by the /2/users/show.json handler.
         */
        Map<String, String> weibo;
        List<Joke> jokes;
        List<App> apps;
    }

    private final Data mData;
    /**
     * Every login adds a fresh random token and none is ever removed, so one user can hold many
     * working tokens.
     */
    private final Map<String, User> mTokens = new HashMap<String, User>();
    /**
     * Keyed by "uid:" plus the user id or "cid:" plus the device id, with each list created empty
     * on first use.
     */
    private final Map<String, List<Long>> mFavorites = new HashMap<String, List<Long>>(); // 新收藏在前
    /**
     * Kept in posting order; the get handlers walk it backwards to list newest first.
     */
    private final List<Comment> mComments = new ArrayList<Comment>();
    private final List<Map<String, Object>> mFeedback = new ArrayList<Map<String, Object>>();
    /**
     * Accepted coin event bodies, each tagged with the user's uid before it is stored.
     */
    private final List<JsonObject> mEvents = new ArrayList<JsonObject>();
    /**
     * Addresses that asked for a password reset; findPassword only appends to this list.
     */
    private final List<String> mPasswordMails = new ArrayList<String>();
    /**
     * Comment ids come from this counter, never from the request body, so they stay unique within
     * one instance.
     */
    private long mNextCommentId = 5001;

    /**
     * Holds the data by reference, so the handlers' changes to counts, users and keywords are seen
     * by anyone else holding the same Data.
     */
    Api(Data data) {
        mData = data;
    }

    /**
     * The service and search prefixes are stripped (22 and 21 are their lengths), so handlers see
     * names like audioBooks/getChannels; the rest of a text search is split on / into name, page,
     * size and partner. Unknown paths get a FAILED reply rather than an exception.
     */
    Map<String, Object> answer(String path, Map<String, List<String>> q, JsonObject body) throws Exception {
        if (path.startsWith("/audible-book/service/")) {
            return service(path.substring(22), q, body);
        } else if (path.startsWith("/cmbooks/http_search/")) {
            return textSearch(path.substring(21).split("/"));
        } else if (path.startsWith("/2/essay/")) {
            return jokes(path, q);
        } else if (path.equals("/2/users/show.json")) {
            return weibo(q);
        }
        return fail("HD.APP.001", "unknown path " + path);
    }

    private Map<String, Object> service(String name, Map<String, List<String>> q, JsonObject body) throws Exception {
        // With a JSON body the token is read only from the body, otherwise from the query; a
        // missing or unknown token leaves me null, and only the handlers that require a login
        // reject that.
        String token = body != null ? (body.has("token") ? body.get("token").getAsString() : null) : p(q, "token");
        User me = token == null ? null : mTokens.get(token);
        // One timestamp per request, so all times in a reply agree.
        long now = System.currentTimeMillis();
        if (name.equals("audioBooks/getChannels")) {
            String alias = p(q, "alias");
            // A known alias wins over channelId; with neither, id 0 is looked up, which fails
            // unless some node has id 0.
            Node node = alias != null && mData.channels.containsKey(alias) ? mData.channels.get(alias)
                    : node(num(q, "channelId", 0));
            return node == null ? fail("HL.ABOOK.0001", "频道不存在") : ok("channel", channel(node));
        } else if (name.equals("audioBooks/getChannelLabels")) {
            Node node = node(num(q, "channelId", 0));
            if (node == null) {
                return fail("HL.ABOOK.0001", "频道不存在");
            }
            List<Object> labels = new ArrayList<Object>();
            for (Node label : node.channel) {
                labels.add(m("id", label.id, "name", label.name));
            }
            return ok("label", labels);
        } else if (name.equals("audioBooks/getFrontPage")) {
            Node node = node(num(q, "channelId", 0));
            if (node == null) {
                return fail("HL.ABOOK.0001", "频道不存在");
            }
            List<Object> items = new ArrayList<Object>();
            // Front-page books come first, then the link entries; a link's banner is named after
            // its type, so all links of one type share an image.
            for (Book b : books(node.items)) {
                items.add(m("type", b.isRadio() ? "RADIO" : "AUDIOBOOK", "book", book(b),
                        "imageUrl", FILES + "banner/" + b.id + ".png", "webUrl", ""));
            }
            for (String[] link : node.links) {
                items.add(m("type", link[0], "imageUrl", FILES + "banner/" + link[0] + ".png", "webUrl", link[1]));
            }
            return ok("frontPage", page(items, q));
        } else if (name.equals("audioBooks/getRadioByPage") || name.equals("audioBooks/getBooksByPage")) {
            boolean radio = name.equals("audioBooks/getRadioByPage");
            // A missing channelId becomes 0 and matches only books that list channel 0.
            long channelId = num(q, "channelId", 0);
            // Each labelId is another channel id looked up in b.channels; one match among them is
            // enough.
            List<String> labels = all(q, "labelId");
            List<Book> list = new ArrayList<Book>();
            for (Book b : mData.books) {
                if (b.isRadio() == radio && has(b.channels, channelId) && (labels.isEmpty() || hasAny(b.channels, labels))) {
                    list.add(b);
                }
            }
            // Without bookSort=playCount the result keeps the order of mData.books.
            if ("playCount".equals(p(q, "bookSort"))) {
                sortByPlayCount(list);
            }
            return ok(radio ? "audioRadio" : "book", books(page(list, q)));
        } else if (name.equals("audioBooks/getBookSimple")) {
            Book b = book(num(q, "bookId", 0));
            return b == null ? fail("HL.ABOOK.0002", "书不存在") : ok("audioBook", book(b));
        } else if (name.equals("audioBooks/getBookChaptersByPage")) {
            Book b = book(num(q, "bookId", 0));
            if (b == null) {
                return fail("HL.ABOOK.0002", "书不存在");
            }
            List<Object> chapters = new ArrayList<Object>();
            // Every chapter up to chapterCount is listed, including those whose chapterTime is
            // still in the future.
            for (int n = 1; n <= b.chapterCount(); n++) {
                chapters.add(m("number", n, "title", title(b, n), "audioURL", FILES + "audio/" + b.id + "/" + n + ".wav",
                        "createdTime", format(chapterTime(b, n))));
            }
            // chapterCount is the total before paging, while chapter holds only the requested
            // page.
            return ok("playCount", b.playCount, "favoriteCount", b.favoriteCount, "commentCount", commentCount(b.id),
                    "chapterCount", b.chapterCount(), "chapter", page(chapters, q));
        } else if (name.equals("audioBooks/findBooksByPage")) {
            return search(q);
        } else if (name.equals("audioBooks/getHotKeyword")) {
            List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(mData.keywords.entrySet());
            Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
                @Override
                public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                    return b.getValue() - a.getValue();
                }
            });
            List<Object> keywords = new ArrayList<Object>();
            // Takes the first count entries after the descending sort, 20 by default; count=5 with
            // 12 keywords gives the five most searched.
            for (Map.Entry<String, Integer> e : entries.subList(0, (int) Math.min(entries.size(), num(q, "count", 20)))) {
                keywords.add(m("keyword", e.getKey(), "searchCount", e.getValue()));
            }
            return ok("keyword", keywords);
        } else if (name.equals("audioBooks/guessULike")) {
            // 兴趣按名字匹配：主播名、类别（频道名）或书名
            Set<String> names = new HashSet<String>();
            for (InterestType type : mData.interests) {
                for (Interest interest : type.interests) {
                    // Here labelId values are interest ids, compared as text; with no labelId the
                    // name set stays empty and every non-radio book matches.
                    if (all(q, "labelId").contains(String.valueOf(interest.id))) {
                        names.add(interest.interestingName);
                    }
                }
            }
            List<Book> list = new ArrayList<Book>();
            for (Book b : mData.books) {
                boolean match = names.isEmpty() || names.contains(b.author) || names.contains(b.name);
                // A book also matches when one of its channels is named after a chosen interest,
                // which lets an interest stand for a category.
                for (long id : b.channels) {
                    Node node = node(id);
                    match |= node != null && names.contains(node.name);
                }
                if (!b.isRadio() && match) {
                    list.add(b);
                }
            }
            sortByPlayCount(list);
            return ok("book", books(page(list, q)));
        } else if (name.equals("interest/getDefaultInterests")) {
            return ok("interestType", mData.interests);
        } else if (name.equals("audioBooks/collectChapterPlayCount")) {
            Book b = book(num(q, "bookId", 0));
            if (b == null) {
                return fail("HL.ABOOK.0002", "书不存在");
            }
            // Adds the reported plays to the count that listings and play-count sorting read.
            b.playCount += num(q, "playCount", 0);
            return ok();
        } else if (name.equals("authentication/byEmail")) {
            // The email lookup ignores case; the password must match exactly.
            User u = userByEmail(p(q, "email"));
            if (u == null) {
                return fail("HL.AUTH.0001", "邮箱未注册");
            } else if (!u.password.equals(p(q, "password"))) {
                return fail("HL.AUTH.0002", "密码错误");
            }
            return login(u, "EMAIL");
        } else if (name.equals("authentication/byThirdParty")) {
            // Joins platform and platform uid, e.g. type A with tdUid 42 gives "A:42", the form
            // stored in tdKey.
            String key = p(q, "tdAuthType") + ":" + p(q, "tdUid");
            User found = null;
            // The loop also finds the highest uid with a floor of 10000: with uids 10003 and 10007
            // a new user gets 10008, with no users 10001. If several users share the key, the last
            // one is used.
            long uid = 10000;
            for (User u : mData.users) {
                uid = Math.max(uid, Long.parseLong(u.uid));
                if (key.equals(u.tdKey)) {
                    found = u;
                }
            }
            // A new account gets screenName as nickname and no email or password, so it can only
            // log in again through the same platform.
            if (found == null) {
                found = new User();
                found.uid = String.valueOf(uid + 1);
                found.tdKey = key;
                found.nickName = p(q, "screenName");
                mData.users.add(found);
            }
            return login(found, p(q, "tdAuthType"));
        } else if (name.equals("subscriber/findPassword")) {
            if (userByEmail(p(q, "email")) == null) {
                return fail("HL.AUTH.0001", "邮箱未注册");
            }
            mPasswordMails.add(p(q, "email"));
            return ok();
        } else if (name.equals("subscriber/modifyNickName")) {
            if (me == null) {
                return fail("HL.AUTH.0003", "请先登录");
            }
            me.nickName = p(q, "nickName");
            return ok();
        } else if (name.equals("subscriber/getIntegration")) {
            // Ranks a copy by balance, highest first; the sort is stable, so equal balances keep
            // their order in users.
            List<User> ranked = new ArrayList<User>(mData.users);
            Collections.sort(ranked, new Comparator<User>() {
                @Override
                public int compare(User a, User b) {
                    return Long.compare(b.integration, a.integration);
                }
            });
            List<Object> top = new ArrayList<Object>();
            // Rank is the position in the whole sorted list, not in the page, so page 2 of size 10
            // starts at rank 11.
            for (User u : page(ranked, q)) {
                top.add(person(u, ranked.indexOf(u) + 1));
            }
            Map<String, Object> answer = ok("top", top);
            // The caller's own rank is added even when it lies outside the requested page.
            if (me != null) {
                answer.put("me", person(me, ranked.indexOf(me) + 1));
            }
            return answer;
        } else if (name.equals("subscriber/integrationEvent")) {
            if (me == null) {
                return fail("HL.AUTH.0003", "请先登录");
            }
            String type = body.get("eventType").getAsString();
            // PlayAudio earns one coin per whole minute of listeningTime seconds (150 gives 2);
            // other types use COINS, unknown ones 0.
            long coins = type.equals("PlayAudio") ? body.get("listeningTime").getAsLong() / 60
                    : COINS.containsKey(type) ? COINS.get(type) : 0;
            // A refused debit is neither applied nor stored in mEvents.
            if (me.integration + coins < 0) {
                return fail("HL.ABOOK.0004", "金币不足");
            }
            me.integration += coins;
            body.addProperty("uid", me.uid);
            mEvents.add(body);
            return ok("integration", me.integration);
        } else if (name.startsWith("audioBooks/") && (name.contains("Favorite") || name.contains("Subscription"))) {
            // Strips the 11 characters of "audioBooks/" so favorites sees names like addFavorite.
            return favorites(name.substring(11), q, me, now);
        } else if (name.startsWith("comment/get")) {
            long bookId = num(q, "audioBookId", 0);
            boolean byChapter = name.endsWith("ByChapter");
            List<Comment> list = new ArrayList<Comment>();
            // Walks backwards so the list is newest first; ByChapter names also filter on number,
            // whose default of -1 matches no normal chapter.
            for (int i = mComments.size() - 1; i >= 0; i--) {
                Comment c = mComments.get(i);
                if (c.bookId == bookId && (!byChapter || c.number == num(q, "number", -1))) {
                    list.add(c);
                }
            }
            // The getTop names re-sort by topCount, highest first; the sort is stable, so ties
            // stay newest first.
            if (name.startsWith("comment/getTop")) {
                Collections.sort(list, new Comparator<Comment>() {
                    @Override
                    public int compare(Comment a, Comment b) {
                        return b.topCount - a.topCount;
                    }
                });
            }
            List<Object> comments = new ArrayList<Object>();
            for (Comment c : page(list, q)) {
                comments.add(m("id", c.id, "subscriberName", c.subscriberName, "content", c.content, "topCount", c.topCount,
                        "time", format(c.time), "location", c.location));
            }
            // commentCount is the number of matches before paging.
            return ok("commentCount", list.size(), "comment", comments);
        } else if (name.equals("comment/addComment")) {
            Comment c = new Comment();
            c.bookId = body.get("audioBookId").getAsLong();
            // The book is checked before the id counter advances, so a rejected comment uses up no
            // id.
            if (book(c.bookId) == null) {
                return fail("HL.ABOOK.0002", "书不存在");
            }
            c.id = mNextCommentId++;
            c.number = body.get("number").getAsInt();
            c.content = body.get("content").getAsString();
            c.location = body.has("location") ? body.get("location").getAsString() : "";
            // Anonymous comments are signed with the location followed by a fixed suffix.
            c.subscriberName = me != null ? me.nickName : c.location + "网友";
            c.time = now;
            mComments.add(c);
            return ok();
        } else if (name.equals("comment/topTheComment")) {
            // Raises the first comment with the given id.
            for (Comment c : mComments) {
                if (c.id == num(q, "commentId", 0)) {
                    c.topCount++;
                    return ok();
                }
            }
            return fail("HL.ABOOK.0003", "评论不存在");
        } else if (name.equals("feedback/addFeedback")) {
            mFeedback.add(m("subscriberName", p(q, "subscriberName"), "message", p(q, "message"), "contact", p(q, "contact"),
                    "time", format(now)));
            return ok();
        } else if (name.equals("app/getRecommendAppListByPage")) {
            List<Object> apps = new ArrayList<Object>();
            // downloadCount goes out as text, and the APK address uses the nickname while the icon
            // uses the package name.
            for (App a : page(mData.apps, q)) {
                apps.add(m("name", a.name, "nickName", a.nickName, "packageName", a.packageName, "description", a.description,
                        "iconImage", FILES + "icon/" + a.packageName + ".png", "downloadUrl", FILES + "apk/" + a.nickName + ".apk",
                        "downloadCount", String.valueOf(a.downloadCount), "rating", a.rating));
            }
            return ok("appInfo", apps);
        } else if (name.equals("audioBooks/getRadioPlayMenu")) {
            Book b = book(num(q, "bookId", 0));
            if (b == null || !b.isRadio()) {
                return fail("HL.ABOOK.0002", "电台不存在");
            }
            List<Object> menu = new ArrayList<Object>();
            // Each bill row becomes one entry: vname and djName both take the host, vuid the
            // host's uid, and showOrder the 1-based position.
            for (int i = 0; i < b.bill.length; i++) {
                String[] s = b.bill[i];
                menu.add(m("vuid", s[3], "vname", s[2], "broadcastName", s[1], "playTime", s[0], "djName", s[2],
                        "showOrder", String.valueOf(i + 1)));
            }
            // 节目单的时间按 JVM 默认时区算，客户端也在同一时区里比较
            return ok("systemTime", new SimpleDateFormat(TIME).format(new Date(now)), "playMenu", menu);
        }
        return fail("HD.APP.001", "unknown path " + name);
    }

    /** 收藏（登录用户按令牌，未登录按 cid）和新集数提醒 */
    private Map<String, Object> favorites(String name, Map<String, List<String>> q, User me, long now) throws Exception {
        // Names containing Tp or ending in NoLogin are the device variants keyed by cid and need
        // no login; all others need a valid token.
        boolean device = name.contains("Tp") || name.endsWith("NoLogin");
        if (!device && me == null) {
            return fail("HL.AUTH.0003", "请先登录");
        }
        String key = device ? "cid:" + p(q, "cid") : "uid:" + me.uid;
        if (!mFavorites.containsKey(key)) {
            mFavorites.put(key, new ArrayList<Long>());
        }
        List<Long> favorites = mFavorites.get(key);
        // Each known id not yet in the list goes to the front and raises favoriteCount; unknown
        // ids and repeats are skipped, so adding 3 then 5 lists 5, 3 and adding twice counts once.
        if (name.startsWith("add")) {
            for (String id : all(q, "bookId")) {
                Book b = book(toLong(id));
                if (b != null && !favorites.contains(b.id)) {
                    favorites.add(0, b.id);
                    b.favoriteCount++;
                }
            }
            return ok();
        } else if (name.startsWith("remove") || name.startsWith("rm")) {
            for (String id : all(q, "bookId")) {
                // Removes by value; the count falls only when the id was really in the list.
                if (favorites.remove(Long.valueOf(toLong(id)))) {
                    book(toLong(id)).favoriteCount--;
                }
            }
            return ok();
        } else if (name.startsWith("get") && name.contains("Favorite")) {
            List<Book> list = new ArrayList<Book>();
            for (Long id : favorites) {
                list.add(book(id));
            }
            return ok("book", books(page(list, q)));
        }
        // getSubscription：lastDate 之后到现在新出的集数；没有 lastDate 时从现在算起
        String lastDate = p(q, "lastDate");
        // lastDate must be in the TIME form; the reply's lastDate is now, so a client that sends
        // it back next time counts each chapter once.
        long since = lastDate == null ? now : new SimpleDateFormat(TIME).parse(lastDate).getTime();
        List<Object> updates = new ArrayList<Object>();
        for (Long id : favorites) {
            Book b = book(id);
            int count = 0;
            // Counts chapters released in (since, now]: with lastDate an hour after chapter 2 went
            // live and now four hours after chapter 5, chapters 3 to 5 count and newCount is 3.
            for (int n = 1; n <= b.chapterCount(); n++) {
                long time = chapterTime(b, n);
                if (time > since && time <= now) {
                    count++;
                }
            }
            if (count > 0) {
                updates.add(m("bookId", b.id, "newCount", count));
            }
        }
        return ok("lastDate", format(now), "newChapter", updates);
    }

    /** 搜索书名/主播、章节名、电台名；三个总数都返回，book 里是所要类型的一页 */
    private Map<String, Object> search(Map<String, List<String>> q) throws Exception {
        // A missing keyword becomes empty, and match never accepts an empty keyword, so all three
        // counts are 0.
        String keyword = p(q, "keyword") == null ? "" : p(q, "keyword").trim();
        String type = p(q, "type");
        List<Object> books = new ArrayList<Object>();
        List<Object> chapters = new ArrayList<Object>();
        List<Object> radios = new ArrayList<Object>();
        for (Book b : mData.books) {
            // Radios match on name and author only and never produce chapter hits.
            if (b.isRadio()) {
                if (match(b.name, keyword) || match(b.author, keyword)) {
                    radios.add(book(b));
                }
                continue;
            }
            if (match(b.name, keyword) || match(b.author, keyword)) {
                books.add(book(b));
            }
            for (int n = 1; n <= b.chapterCount(); n++) {
                // Chapter titles contain the book name, so a keyword matching a 30-chapter book's
                // name gives one book hit and 30 chapter hits.
                if (match(title(b, n), keyword)) {
                    Map<String, Object> hit = book(b);
                    hit.put("chapterTitle", title(b, n));
                    hit.put("defaultChapterNum", n);
                    chapters.add(hit);
                }
            }
        }
        // Only first-page book searches count, so paging or switching tabs does not raise a
        // keyword's count.
        if (keyword.length() > 0 && "book".equals(type) && num(q, "pageIndex", 1) == 1) {
            Integer count = mData.keywords.get(keyword);
            mData.keywords.put(keyword, count == null ? 1 : count + 1);
        }
        Map<String, Object> answer = ok("searchBookCount", books.size(), "searchChapterCount", chapters.size(),
                "searchRadioCount", radios.size());
        // A type other than chapter or radio, including none, returns the book page.
        answer.put("book", page("chapter".equals(type) ? chapters : "radio".equals(type) ? radios : books, q));
        return answer;
    }

    /** 文本书搜索：路径 名字/页号/每页条数/合作方 */
    private Map<String, Object> textSearch(String[] parts) throws Exception {
        // The name segment is URL-decoded as UTF-8 and trimmed before matching.
        String name = java.net.URLDecoder.decode(parts[0], "UTF-8").trim();
        List<Book> list = new ArrayList<Book>();
        for (Book b : mData.books) {
            if (!b.isRadio() && (match(b.name, name) || match(b.author, name))) {
                list.add(b);
            }
        }
        // Page and size go through a one-off query map so page applies its usual rules; a
        // non-numeric size becomes -1 and returns everything.
        Map<String, List<String>> paging = new HashMap<String, List<String>>();
        paging.put("pageIndex", Collections.singletonList(parts[1]));
        paging.put("pageSize", Collections.singletonList(parts[2]));
        // Unlike the service replies this one carries no result field.
        return m("books", books(page(list, paging)));
    }

    /** 段子：hesitate 是审核中的（按 create_time），recent 是已上线的，hot 是赞多的（按 behot_time） */
    private Map<String, Object> jokes(String path, Map<String, List<String>> q) {
        final boolean hesitate = path.contains("/hesitate/");
        boolean hot = path.contains("/hot/");
        // The bound parameters are named after the feed's time field, e.g. max_create_time for the
        // hesitate feed.
        String field = hesitate ? "create_time" : "behot_time";
        // Both bounds are exclusive, and a missing bound leaves that side open.
        long max = num(q, "max_" + field, Long.MAX_VALUE);
        long min = num(q, "min_" + field, Long.MIN_VALUE);
        List<Joke> list = new ArrayList<Joke>();
        for (Joke j : mData.jokes) {
            long time = hesitate ? j.create_time : j.behot_time;
            // behot_time 0 marks a joke still under review: the hesitate feed takes only those,
            // the others only published ones.
            if ((j.behot_time == 0) == hesitate && (!hot || j.digg >= 100) && time < max && time > min) {
                list.add(j);
            }
        }
        // Newest first by the same time field the bounds use.
        Collections.sort(list, new Comparator<Joke>() {
            @Override
            public int compare(Joke a, Joke b) {
                return hesitate ? Long.compare(b.create_time, a.create_time) : Long.compare(b.behot_time, a.behot_time);
            }
        });
        int count = (int) num(q, "count", 20);
        List<Object> data = new ArrayList<Object>();
        for (Joke j : list.subList(0, Math.min(count, list.size()))) {
            data.add(m("content", j.content, "behot_time", String.valueOf(j.behot_time), "create_time", String.valueOf(j.create_time)));
        }
        // has_more is true when more matched than were returned: 25 matches with count 20 give 20
        // items and true.
        return m("message", "success", "has_more", list.size() > count, "data", data);
    }

    private Map<String, Object> weibo(Map<String, List<String>> q) {
        String uid = p(q, "uid");
        // Any non-empty access_token is accepted; its value is compared with nothing.
        if (p(q, "access_token") == null || p(q, "access_token").length() == 0) {
            return m("error", "invalid_access_token", "error_code", 21332, "request", "/2/users/show.json");
        } else if (uid == null || !mData.weibo.containsKey(uid)) {
            return m("error", "User does not exists!", "error_code", 20003, "request", "/2/users/show.json");
        }
        // id is the numeric uid and idstr the same uid as text.
        return m("id", toLong(uid), "idstr", uid, "screen_name", mData.weibo.get(uid));
    }

    /**
     * Each call maps a new random token to the user; earlier tokens stay valid.
     */
    private Map<String, Object> login(User u, String userProperty) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, u);
        return ok("token", token, "uid", u.uid, "userProperty", userProperty, "nickName", u.nickName);
    }

    private static Map<String, Object> person(User u, int seq) {
        // Every value goes out as text; level grows by one per 100 coins, starting at 1.
        return m("nickName", u.nickName, "level", String.valueOf(1 + u.integration / 100),
                "integration", String.valueOf(u.integration), "mySeq", String.valueOf(seq));
    }

    /**
     * updatedTime is the release time of the last chapter, which can lie in the future;
     * commentCount scans all comments, so each listed book costs one pass over mComments.
     */
    private Map<String, Object> book(Book b) {
        return m("id", b.id, "name", b.name, "author", b.author, "coverImage", FILES + "cover/" + b.id + ".png",
                "overview", b.overview, "chapterCount", b.chapterCount(), "playCount", b.playCount,
                "commentCount", commentCount(b.id), "favoriteCount", b.favoriteCount, "shortComment", b.shortComment,
                "updatedTime", format(chapterTime(b, b.chapterCount())), "dealType", b.isRadio() ? "AB_RADIO" : "",
                "currentBroadcast", b.isRadio() ? current(b) : "", "bookType", b.isRadio() ? 2 : 1);
    }

    private List<Object> books(List<Book> list) {
        List<Object> books = new ArrayList<Object>();
        for (Book b : list) {
            books.add(book(b));
        }
        return books;
    }

    /**
     * Keeps the order of the ids; an id with no book gives a null entry.
     */
    private List<Book> books(long[] ids) {
        List<Book> list = new ArrayList<Book>();
        for (long id : ids) {
            list.add(book(id));
        }
        return list;
    }

    /**
     * Recurses through the whole subtree; frontPageList is always an empty list.
     */
    private static Map<String, Object> channel(Node node) {
        List<Object> children = new ArrayList<Object>();
        for (Node child : node.channel) {
            children.add(channel(child));
        }
        return m("id", node.id, "name", node.name, "channel", children, "frontPageList", new ArrayList<Object>());
    }

    /** 当前节目：开始时间不晚于现在的最后一档，现在早于第一档时是前一天的最后一档 */
    private static String current(Book radio) {
        // Bill times are H:mm text compared with the JVM default time zone; for a bill in
        // ascending order the loop keeps the show now on air. With entries 06:00, 12:00 and 20:00,
        // 13:30 gives the 12:00 show, and 05:00 leaves the 20:00 default.
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        String name = radio.bill[radio.bill.length - 1][1];
        for (String[] item : radio.bill) {
            String[] hm = item[0].split(":");
            if (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]) <= minutes) {
                name = item[1];
            }
        }
        return name;
    }

    private static String title(Book b, int n) {
        // Radios have an empty title; a book's title is its name followed by the chapter number in
        // Chinese form.
        return b.isRadio() ? "" : b.name + " 第" + n + "集";
    }

    /** 第 n 集在上架日之后第 n-1 天的 8 点（北京时间）上线 */
    private static long chapterTime(Book b, int n) {
        try {
            // The fixed +0800 makes the result independent of the JVM zone; chapter 3 goes live
            // two days after created at 08:00. The parse error is rethrown unchecked so callers
            // such as book need no throws clause.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm Z").parse(b.created + " 08:00 +0800").getTime() + (n - 1) * DAY;
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String format(long time) {
        SimpleDateFormat format = new SimpleDateFormat(TIME);
        // Always renders in GMT+08:00, unlike systemTime in getRadioPlayMenu, which uses the JVM
        // default zone.
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT+08:00"));
        return format.format(new Date(time));
    }

    private int commentCount(long bookId) {
        int count = 0;
        for (Comment c : mComments) {
            if (c.bookId == bookId) {
                count++;
            }
        }
        return count;
    }

    private static void sortByPlayCount(List<Book> list) {
        Collections.sort(list, new Comparator<Book>() {
            @Override
            public int compare(Book a, Book b) {
                // Highest play count first; the sort is stable, so ties keep their previous order.
                return b.playCount - a.playCount;
            }
        });
    }

    /**
     * Returns null when no book has the id.
     */
    Book book(long id) {
        for (Book b : mData.books) {
            if (b.id == id) {
                return b;
            }
        }
        return null;
    }

    /**
     * Searches every root tree; if one id appears in two trees, the winner depends on the map's
     * iteration order.
     */
    private Node node(long id) {
        for (Node root : mData.channels.values()) {
            Node found = find(root, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first, checking the node itself before its children in list order.
     */
    private static Node find(Node node, long id) {
        if (node.id == id) {
            return node;
        }
        for (Node child : node.channel) {
            Node found = find(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private User userByEmail(String email) {
        for (User u : mData.users) {
            // Ignores case; users without an email are skipped.
            if (u.email != null && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on the package name; null when none matches.
     */
    App appByPackage(String packageName) {
        for (App a : mData.apps) {
            if (a.packageName.equals(packageName)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on the nickname; null when none matches.
     */
    App appByNickName(String nickName) {
        for (App a : mData.apps) {
            if (a.nickName.equals(nickName)) {
                return a;
            }
        }
        return null;
    }

    private static boolean match(String text, String keyword) {
        // Case-insensitive substring test; an empty keyword never matches.
        return keyword.length() > 0 && text.toLowerCase().contains(keyword.toLowerCase());
    }

    private static boolean has(long[] ids, long id) {
        for (long i : ids) {
            if (i == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wanted ids arrive as text; a non-numeric one parses to -1.
     */
    private static boolean hasAny(long[] ids, List<String> wanted) {
        for (String id : wanted) {
            if (has(ids, toLong(id))) {
                return true;
            }
        }
        return false;
    }

    /** pageIndex 从 1 起；pageSize 不大于 0 时是全部 */
    private static <T> List<T> page(List<T> all, Map<String, List<String>> q) {
        // A pageIndex below 1 counts as 1, and a page past the end is empty: 23 items with size 10
        // give items 20 to 22 on page 3 and nothing on page 4. The start is computed in long and
        // clamped to the size; the result is a view backed by all.
        int size = (int) num(q, "pageSize", 0);
        int index = (int) Math.max(1, num(q, "pageIndex", 1));
        if (size <= 0) {
            return all;
        }
        int from = (int) Math.min(all.size(), (long) (index - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static Map<String, Object> ok(Object... pairs) {
        // result comes first and the pairs follow in order; a pair named result would replace
        // SUCCEED.
        Map<String, Object> answer = m("result", "SUCCEED");
        answer.putAll(m(pairs));
        return answer;
    }

    static Map<String, Object> fail(String code, String message) {
        // The code and message sit in a nested error object, not at the top level.
        return m("result", "FAILED", "error", m("code", code, "message", message));
    }

    static Map<String, Object> m(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        // Arguments alternate key and value; keys must be Strings, an odd count fails on the last
        // key, and a repeated key replaces the value but keeps its first position.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String p(Map<String, List<String>> q, String name) {
        // Returns only the first value of a parameter, or null when it is absent.
        return q.containsKey(name) ? q.get(name).get(0) : null;
    }

    private static List<String> all(Map<String, List<String>> q, String name) {
        // A missing parameter gives a new empty list rather than null.
        return q.containsKey(name) ? q.get(name) : new ArrayList<String>();
    }

    private static long num(Map<String, List<String>> q, String name, long def) {
        String value = p(q, name);
        // Missing or blank gives def, but non-numeric text gives -1 from toLong: pageSize=abc
        // becomes -1, which page treats as everything.
        return value == null || value.trim().length() == 0 ? def : toLong(value);
    }

    static long toLong(String value) {
        try {
            // Surrounding spaces are trimmed; any unparsable text yields -1, the same as a literal
            // -1.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
