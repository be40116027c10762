// Stand-in for the app's server (test scope): the shop's whole state and every route the app calls.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Shop {
    public static final int PAGE = 6;
    public static final String IMG = "http://www.shop.example/img/";
    // Codes the WeChat sign-in stand-in has issued; rejects every code until pointed at its record.
    public static Predicate<String> authCodeIssued = code -> false;
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public static class User {
        public String id, mobile, password, nickname = "", image = IMG + "avatar.png", level = "0", over_time = "",
                recommend_code, recommender = "", time;
        public BigDecimal balance = BigDecimal.ZERO;
        public Map<String, String> figures;
        public List<Map<String, String>> addresses = new ArrayList<>(), chosen = new ArrayList<>(),
                collection = new ArrayList<>(), finance = new ArrayList<>();
        public List<Order> orders = new ArrayList<>();
        public byte[] upload;

        public String balance() {
            return money(balance);
        }
    }

    public static class Order {
        public String order_id, order_number, status, time, address_id;
        public List<Map<String, String>> items = new ArrayList<>(), express_list = new ArrayList<>();
    }

    public List<Map<String, Object>> slides, occasions, themes, styles, sizes, categories, goods;
    public List<Map<String, String>> articles;
    public Map<String, List<Map<String, String>>> comments;
    public Map<String, String> service, express, prices, wechat;
    public List<User> users;
    // not in the seed
    public final transient Map<String, String> codes = new HashMap<>();
    public final transient List<Map<String, String>> feedbacks = new ArrayList<>();
    public final transient Map<String, Map<String, String>> prepays = new HashMap<>();
    public final transient Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    // routes called over plain HTTP
    public final transient Set<String> plain = ConcurrentHashMap.newKeySet();
    final transient Set<String> usedAuthCodes = new HashSet<>();
    final transient Random random = new Random();
    transient int seq = 100;

    public static Shop load() {
        return GSON.fromJson(new InputStreamReader(Shop.class.getResourceAsStream("seed.json"),
                StandardCharsets.UTF_8), Shop.class);
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized User user(String phone) {
        for (User u : users) if (u.mobile.equals(phone)) return u;
        return null;
    }

    public synchronized User userById(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    // One request: route is the last two path segments, p the merged query, form and multipart fields.
    public synchronized String call(String route, Map<String, String> p, Map<String, byte[]> files) {
        switch (route) {
            case "index/index":
                return ok(m("slide", slides, "occasion", occasions, "theme", themes,
                        "product", cards(where(s("goods_hot", "1")))));
            case "user/login": {
                User u = user(p.getOrDefault("phonenumb", ""));
                if (u == null || !u.password.equals(p.get("password"))) return err("手机号或密码错误");
                return ok("登录成功", m("id", u.id, "mobile", u.mobile, "level", u.level,
                        "recommend_code", u.recommend_code, "nickname", u.nickname, "image", u.image));
            }
            case "user/sendmobile":
                return user(p.getOrDefault("mobile", "")) != null ? err("该手机号已注册") : sms(p.get("mobile"));
            case "user/pwd_sendmobile":
                return user(p.getOrDefault("mobile", "")) == null ? err("该手机号未注册") : sms(p.get("mobile"));
            case "user/register":
                return register(p);
            case "user/find_password": {
                String phone = p.getOrDefault("phonenumb", ""), pwd = p.get("new_password");
                User u = user(phone);
                if (!codeOk(phone, p.get("verification_code"))) return err("验证码错误");
                if (empty(pwd)) return err("请输入新密码");
                if (!pwd.equals(p.get("confirm_password"))) return err("两次密码不一致");
                if (u == null) return err("该手机号未注册");
                u.password = pwd;
                codes.remove(phone);
                return done("密码重置成功");
            }
            case "product/goods_list":
                return ok(page(cards(where(p)), p.get("p")));
            case "product/goods_list_class": {
                String c = p.getOrDefault("cls_id", "");
                return c.equals("3") ? ok(occasions) : c.equals("4") ? ok(styles) : c.equals("5") ? ok(sizes)
                        : err("分类不存在");
            }
            case "product/goods_category_list":
                return ok(m("cate_list", categories));
            case "product/goods_category_all":
                return ok(m("cate_list", categories, "cate_occasion", idName(occasions),
                        "cate_style", idName(styles), "cate_size", idName(sizes)));
            case "product/goods_detail": {
                Map<String, Object> g = goods(p.get("clothes_id"));
                if (g == null) return err("商品不存在");
                return ok(m("clothes_title", g.get("name"), "clothes_like", g.get("favorite"),
                        "clothes_introduce", g.get("introduce"), "size", g.get("sizes"),
                        "evaluate_numb", "" + comments(p.get("clothes_id")).size(), "customer_service", service,
                        "info", g.get("info"), "image", g.get("images")));
            }
            case "product/comment_list":
                return ok(comments(p.get("clothes_id")));
            case "article/article_list": {
                List<Object> l = new ArrayList<>();
                for (Map<String, String> a : articles)
                    if (a.get("clsid").equals(p.get("clsid"))) l.add(m("id", a.get("id"), "articlename", a.get("articlename")));
                return ok(l);
            }
            case "article/article_detail":
                for (Map<String, String> a : articles)
                    if (a.get("id").equals(p.get("id"))) return ok(m("articlecontent", a.get("articlecontent")));
                return err("文章不存在");
            case "user/user_pay_two": {
                Map<String, Object> r = m("flag", "success", "message", "获取成功", "data", null);
                r.putAll(prices);
                return GSON.toJson(r);
            }
            case "oauth2/access_token": {
                String code = p.get("code");
                // WeChat's endpoint also requires appid, secret and grant_type, which are not read
                // here, and it answers a reused code with errcode 40163 rather than the 40029
                // returned here.
                if (code == null || !authCodeIssued.test(code) || !usedAuthCodes.add(code))
                    return GSON.toJson(m("errcode", 40029, "errmsg", "invalid code"));
                return GSON.toJson(m("access_token", "ACCESS" + md5("a" + code), "expires_in", 7200,
                        "refresh_token", "REFRESH" + md5("r" + code), "openid", "o" + md5(code).substring(5),
                        "scope", "snsapi_userinfo"));
            }
        }
        User u = userById(p.getOrDefault("usid", ""));
        if (u == null) return err("请先登录");
        return userCall(route, p, files, u);
    }

    String userCall(String route, Map<String, String> p, Map<String, byte[]> files, User u) {
        switch (route) {
            case "my/user_info":
                return ok(m("image", u.image, "nickname", u.nickname, "over_time", u.over_time, "level", u.level));
            case "user/eidt_usernickname":
                if (empty(p.get("usernickname"))) return err("昵称不能为空");
                u.nickname = p.get("usernickname");
                return done("修改成功");
            case "user/uploadPicture": {
                byte[] f = files.get("imgfile");
                if (f == null || f.length == 0) return err("请选择图片");
                String path = "/img/avatar" + u.id + "_" + next() + ".png";
                uploads.put(path, f);
                u.upload = f;
                u.image = "http://www.shop.example" + path;
                return ok("修改成功", u.image);
            }
            case "my/user_figure":
                return ok(figures(u));
            case "my/user_edit_figure":
                u.figures = new LinkedHashMap<>();
                for (String k : new String[]{"Height", "Weight", "Bust", "Waist", "Hipline"})
                    u.figures.put("user" + k.toLowerCase(), p.getOrDefault("User" + k, ""));
                return ok("修改成功", figures(u));
            case "my/user_password_edit": {
                String pwd = p.get("new_password");
                if (!u.password.equals(p.get("password"))) return err("原密码错误");
                if (empty(pwd)) return err("请输入新密码");
                if (!pwd.equals(p.get("confirm_password"))) return err("两次密码不一致");
                u.password = pwd;
                return done("密码修改成功");
            }
            case "my/user_feedback":
                if (empty(p.get("FeedBackContent"))) return err("反馈内容不能为空");
                feedbacks.add(s("usid", u.id, "content", p.get("FeedBackContent"), "time", now()));
                return done("感谢您的反馈");
            case "my/user_address_list":
                return ok(u.addresses.isEmpty() ? null : u.addresses);
            case "my/user_address_edit": {
                Map<String, String> a = empty(p.get("id")) ? s("id", next()) : find(u.addresses, p.get("id"));
                if (a == null) return err("地址不存在");
                a.put("addresseename", p.getOrDefault("AddresseeName", ""));
                a.put("contactmobile", p.getOrDefault("ContactMobile", ""));
                a.put("province_city_areaname", p.getOrDefault("Province_City_AreaName", ""));
                a.put("address", p.getOrDefault("Address", ""));
                if (!u.addresses.contains(a)) u.addresses.add(a);
                return done("保存成功");
            }
            case "my/user_address_del":
                return u.addresses.remove(find(u.addresses, p.get("id"))) ? done("删除成功") : err("地址不存在");
            case "order/goto_buy":
            case "order/goto_user_product": {
                Map<String, Object> g = goods(p.get("product_id"));
                if (g == null) return err("商品不存在");
                if (!((List<?>) g.get("sizes")).contains(p.get("product_size"))) return err("请选择尺寸");
                if (route.equals("order/goto_user_product")) {
                    u.collection.add(s("id", next(), "goods", p.get("product_id"), "size", p.get("product_size")));
                    g.put("favorite", "" + (Integer.parseInt((String) g.get("favorite")) + 1));
                    return done("已加入我的衣橱");
                }
                if (u.chosen.size() >= Integer.parseInt(prices.get("clothes_num")))
                    return err("最多只能选择" + prices.get("clothes_num") + "件衣服");
                u.chosen.add(s("id", next(), "goods", p.get("product_id"), "size", p.get("product_size"), "status", "0"));
                return done("已加入已选衣服");
            }
            case "clothes/choice_clothes_lists": {
                List<Object> l = new ArrayList<>();
                for (Map<String, String> c : u.chosen)
                    l.add(m("id", c.get("id"), "image", goods(c.get("goods")).get("image"), "size", c.get("size"),
                            "status", c.get("status")));
                return ok(m("total_number", prices.get("clothes_num"), "count", l.size(), "goods", l));
            }
            case "clothes/delete_choice_clothes": {
                Map<String, String> c = find(u.chosen, p.get("id"));
                if (c == null || c.get("status").equals("1")) return err("衣服不存在");
                u.chosen.remove(c);
                return done("删除成功");
            }
            case "clothes/my_clothes_lists": {
                List<Object> l = new ArrayList<>();
                for (Map<String, String> c : u.collection)
                    l.add(m("id", c.get("id"), "product_id", c.get("goods"), "size", c.get("size"),
                            "image", goods(c.get("goods")).get("image")));
                return ok(m("count", l.size(), "goods", l));
            }
            case "clothes/my_clothes_delete":
                return u.collection.remove(find(u.collection, p.get("id"))) ? done("删除成功") : err("衣服不存在");
            case "order/my_order_list": {
                List<Object> l = new ArrayList<>();
                BigDecimal price = BigDecimal.ZERO;
                for (Map<String, String> c : pending(u)) {
                    Map<String, Object> g = goods(c.get("goods"));
                    l.add(m("size", c.get("size"), "num", 1, "image", g.get("image")));
                    price = price.add(new BigDecimal((String) g.get("price")));
                }
                Map<String, String> a = u.addresses.isEmpty() ? null : u.addresses.get(0);
                return ok(m("list", l, "num", l.size(), "price", price, "address", a == null ? null
                        : m("id", a.get("id"), "name", a.get("addresseename"), "mobile", a.get("contactmobile"),
                        "province", a.get("province_city_areaname"), "address", a.get("address"))));
            }
            case "order/submit_my_order": {
                if (find(u.addresses, p.get("address_id")) == null) return err("请先选择收货地址");
                List<Map<String, String>> items = pending(u);
                if (items.isEmpty()) return err("请先选择要租赁的衣服");
                Order o = new Order();
                o.order_id = next();
                o.order_number = "XD" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + o.order_id;
                o.status = "待发货";
                o.time = now();
                o.address_id = p.get("address_id");
                for (Map<String, String> c : items) {
                    c.put("status", "1");
                    o.items.add(s("goods", c.get("goods"), "size", c.get("size")));
                }
                o.express_list.add(s("time", o.time, "context", "订单已提交,等待发货"));
                u.orders.add(o);
                return done("订单提交成功");
            }
            case "my/user_order_list": {
                List<Object> l = new ArrayList<>();
                for (Order o : reversed(u.orders)) {
                    List<Object> items = new ArrayList<>();
                    for (Map<String, String> i : o.items) {
                        Map<String, Object> g = goods(i.get("goods"));
                        items.add(m("image", g.get("image"), "name", g.get("name"), "num", 1, "price", g.get("price"),
                                "size", i.get("size")));
                    }
                    l.add(m("order_id", o.order_id, "order_number", o.order_number, "order_status", o.status,
                            "order_lists", items));
                }
                return ok(page(l, p.get("p")));
            }
            case "my/user_order_express":
                for (Order o : u.orders)
                    if (o.order_id.equals(p.get("order_id")))
                        return ok(m("express_name", express.get("name"), "order_number", o.order_number,
                                "express_tel", express.get("tel"), "order_time", o.time, "express_list", o.express_list));
                return err("订单不存在");
            case "user/user_account":
                return ok(m("account", u.balance()));
            case "user/open_user": {
                String[] keys = {"clothes_one_price", "clothes_two_price", "clothes_three_price"};
                int month = num(p.get("month"));
                if (month < 1 || month > 3) return err("请选择开通月数");
                BigDecimal price = new BigDecimal(prices.get(keys[month - 1]));
                if (u.balance.compareTo(price) < 0) return err("余额不足");
                LocalDate end = u.over_time.isEmpty() ? LocalDate.now() : LocalDate.parse(u.over_time);
                u.over_time = (end.isBefore(LocalDate.now()) ? LocalDate.now() : end).plusMonths(month).toString();
                u.level = "1";
                pay(u, price.negate(), "开通会员" + month + "个月");
                return done("开通会员成功");
            }
            case "user/user_pay_three": {
                BigDecimal fee = fen(p.get("total_fee"));
                if (fee.signum() <= 0) return err("金额不正确");
                // The prepayid is made locally from the clock and next(), where WeChat Pay issues
                // it from its unified order call.
                Map<String, String> o = new TreeMap<>(s("appid", wechat.get("appid"), "partnerid", wechat.get("partnerid"),
                        "prepayid", "wx" + System.currentTimeMillis() + next(), "package", "Sign=WXPay",
                        "noncestr", md5("" + random.nextLong()), "timestamp", "" + System.currentTimeMillis() / 1000));
                // WeChat Pay appends &key= and the merchant API key to the sorted pairs before
                // hashing; here the pairs are hashed alone.
                o.put("sign", md5(o.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
                        .collect(Collectors.joining("&"))).toUpperCase());
                prepays.put(o.get("prepayid"), s("usid", u.id, "fee", money(fee), "paid", "0"));
                return ok(o);
            }
            case "user/user_pay_notify": {
                Map<String, String> o = prepays.get(p.getOrDefault("prepayid", ""));
                if (o == null || !o.get("usid").equals(u.id)) return err("订单不存在");
                if (o.get("paid").equals("1")) return err("订单已处理");
                o.put("paid", "1");
                pay(u, new BigDecimal(o.get("fee")), "微信充值");
                return done("支付成功");
            }
            case "user/pay_to_user": {
                BigDecimal fee = fen(p.get("total_fee"));
                if (fee.signum() <= 0) return err("金额不正确");
                if (u.balance.compareTo(fee) < 0) return err("余额不足");
                pay(u, fee.negate(), "提现到微信");
                return done("提现成功");
            }
            case "user/user_finance_list": {
                List<Object> l = new ArrayList<>();
                for (Map<String, String> f : reversed(u.finance))
                    if (f.get("type").equals(p.get("type")))
                        l.add(m("money", f.get("money"), "remark", f.get("remark"), "time", f.get("time")));
                return ok(page(l, p.get("p")));
            }
            case "user/user_recommend_list": {
                List<Object> l = new ArrayList<>();
                for (User r : users)
                    if (r.recommender.equals(u.id)) l.add(m("nickname", r.nickname, "mobile", r.mobile, "time", r.time));
                return ok(page(l, p.get("p")));
            }
        }
        return null;
    }

    String register(Map<String, String> p) {
        String phone = p.getOrDefault("phonenumb", ""), pwd = p.get("password");
        if (!codeOk(phone, p.get("verification_code"))) return err("验证码错误");
        if (empty(pwd)) return err("请输入密码");
        if (!pwd.equals(p.get("confirm_password"))) return err("两次密码不一致");
        if (user(phone) != null) return err("该手机号已注册");
        User r = null;
        for (User x : users) if (x.recommend_code.equalsIgnoreCase(p.getOrDefault("invite_code", ""))) r = x;
        if (r == null) return err("邀请码不存在");
        User u = new User();
        u.id = next();
        u.mobile = phone;
        u.password = pwd;
        u.recommend_code = String.format("XD%04d", Integer.parseInt(u.id));
        u.recommender = r.id;
        u.time = now();
        users.add(u);
        codes.remove(phone);
        return done("注册成功");
    }

    String sms(String phone) {
        if (empty(phone)) return err("请输入手机号码");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return done("验证码已发送");
    }

    boolean codeOk(String phone, String code) {
        return !empty(code) && code.equals(codes.get(phone));
    }

    void pay(User u, BigDecimal amount, String remark) {
        u.balance = u.balance.add(amount);
        u.finance.add(s("type", amount.signum() < 0 ? "2" : "1", "money", money(amount.abs()), "remark", remark,
                "time", now()));
    }

    Map<String, Object> figures(User u) {
        if (u.figures == null) return null;
        Map<String, Object> r = m("userid", u.id);
        r.putAll(u.figures);
        return r;
    }

    List<Map<String, String>> pending(User u) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> c : u.chosen) if (c.get("status").equals("0")) l.add(c);
        return l;
    }

    // Goods matching the goods_list filters; an empty or missing filter matches everything.
    List<Map<String, Object>> where(Map<String, String> p) {
        String[][] eq = {{"goods_hot", "hot"}, {"goods_new", "new"}, {"goods_occasion", "occasion"},
                {"goods_theme", "theme"}, {"goods_rela", "category"}, {"goods_style", "style"}};
        List<Map<String, Object>> l = new ArrayList<>();
        next:
        for (Map<String, Object> g : goods) {
            for (String[] e : eq) if (!empty(p.get(e[0])) && !p.get(e[0]).equals(g.get(e[1]))) continue next;
            String size = p.get("goods_size"), stock = p.getOrDefault("inventory", ""), key = p.get("keyword");
            boolean in = !"0".equals(g.get("stock"));
            if (!empty(size) && !((List<?>) g.get("sizes")).contains(size)) continue;
            if (stock.equals("1") && !in || stock.equals("2") && in) continue;
            if (!empty(key) && !((String) g.get("name")).contains(key)) continue;
            l.add(g);
        }
        return l;
    }

    static List<Object> cards(List<Map<String, Object>> l) {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> g : l)
            r.add(m("id", g.get("id"), "name", g.get("name"), "image", g.get("image"), "favorite", g.get("favorite")));
        return r;
    }

    static List<Object> idName(List<Map<String, Object>> l) {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> x : l) r.add(m("id", x.get("id"), "name", x.get("name")));
        return r;
    }

    Map<String, Object> goods(String id) {
        for (Map<String, Object> g : goods) if (g.get("id").equals(id)) return g;
        return null;
    }

    List<Map<String, String>> comments(String id) {
        return comments.getOrDefault(id, new ArrayList<>());
    }

    static Map<String, String> find(List<Map<String, String>> l, String id) {
        for (Map<String, String> x : l) if (x.get("id").equals(id)) return x;
        return null;
    }

    static <T> List<T> reversed(List<T> l) {
        List<T> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    static <T> List<T> page(List<T> l, String p) {
        int from = Math.min(l.size(), (Math.max(1, num(p)) - 1) * PAGE);
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + PAGE)));
    }

    String next() {
        return "" + seq++;
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static BigDecimal fen(String s) {
        try {
            return new BigDecimal(s.trim()).movePointLeft(2);
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static Map<String, String> s(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }

    static String ok(Object data) {
        return ok("获取成功", data);
    }

    static String ok(String message, Object data) {
        return GSON.toJson(m("flag", "success", "message", message, "data", data));
    }

    static String done(String message) {
        return ok(message, null);
    }

    static String err(String message) {
        return GSON.toJson(m("flag", "error", "message", message, "data", null));
    }
}
