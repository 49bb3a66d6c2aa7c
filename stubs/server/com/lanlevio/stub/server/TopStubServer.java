// 替身（stand-in）：SDK 的账号/支付服务器和平台下单服务器的简易替身，只为让本项目代码能跑起来，不是对它们的重建。
// Stand-in for the SDK's account/pay server and the platform's order server, not a rebuild.
package com.lanlevio.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * 内存中的账号、验证码、礼包、公告、订单；答复 {"code":200,"msg":..,"data":..}，出错时 code 非 200 带中文 msg（HTTP 状态仍为 200）。
 * init.json / gifts.json / notices.json 每次请求时从数据目录读取，文中的 {base} 换成 http://请求的Host。
 */
public class TopStubServer implements HttpHandler {

    /** 一个账号 */
    static class User {
        int userid, isauth, resetflag, regtype; // regtype: 1 游客, 2 账号注册, 3 手机
        String openid, username, password, phone = "", realname = "", cardid = "";
    }

    private final HttpServer server;
    private final File dataDir;
    private final Random random = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> visitors = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();      // phone#type -> code
    private final Map<String, String> lastCodes = new HashMap<>();  // phone -> code
    private final Map<String, String> giftCodes = new HashMap<>();  // userid#giftid -> code
    private final Set<String> readNotices = new HashSet<>();        // userid#noticeid
    private final Map<String, String> payOrders = new HashMap<>();  // ordernum -> openid
    private final Map<String, String> platformOrders = new HashMap<>(); // orderid -> time
    private final Map<String, Map<String, String>> lastForms = new HashMap<>();
    private final List<Map<String, String>> roleReports = new ArrayList<>();
    private boolean paid = false;
    private int orderSeq = 0;

    private TopStubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    /** port 0 = 任意空闲端口 */
    public static TopStubServer start(int port, File dataDir) throws IOException {
        TopStubServer s = new TopStubServer(port, dataDir);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        TopStubServer s = start(port, dir);
        System.out.println("TopStubServer listening on port " + s.getPort() + ", data " + dir.getAbsolutePath());
    }

    // ---- 测试用钩子 ----

    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    public synchronized List<Map<String, String>> roleReports() {
        return new ArrayList<>(roleReports);
    }

    public synchronized Map<String, String> lastForm(String path) {
        return lastForms.get(path);
    }

    // ---- HTTP ----

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : server.getAddress().getHostString() + ":" + getPort());
            if ("GET".equals(ex.getRequestMethod())) {
                get(ex, path);
                return;
            }
            Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
            form.putAll(parseForm(new String(readAll(ex.getRequestBody()), "UTF-8")));
            lastForms.put(path, form);
            JSONObject answer;
            try {
                answer = answer(path, form, base);
            } catch (JSONException e) {
                answer = fail(500, "服务器数据错误：" + e.getMessage());
            }
            if (answer == null) {
                send(ex, 404, "application/json; charset=utf-8", fail(404, "接口不存在").toString().getBytes("UTF-8"));
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private JSONObject answer(String path, Map<String, String> f, String base) throws Exception {
        User u = tokens.get(v(f, "token"));
        switch (path) {
            case "/comm/init": {
                JSONObject data = readJson("init.json", base);
                if (data == null) return fail(500, "初始化配置缺失");
                data.remove("_note");
                return ok(data);
            }
            case "/comm/validatecode": {
                String phone = v(f, "phone");
                if (!phone.matches("1\\d{10}")) return fail(400, "手机号码格式不正确");
                if (v(f, "type").isEmpty()) return fail(400, "缺少验证码类型");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone + "#" + v(f, "type"), code);
                lastCodes.put(phone, code);
                System.out.println("[TopStubServer] 验证码 phone=" + phone + " type=" + v(f, "type") + " code=" + code);
                return ok(new JSONObject());
            }
            case "/comm/checkcode":
                if (!codeOk(f, "phone", "code", v(f, "type"))) return fail(400, "验证码错误");
                return ok(new JSONObject().put("status", 1));
            case "/user/register": {
                String account = v(f, "account"), pwd = v(f, "password");
                if (account.isEmpty() || pwd.isEmpty()) return fail(400, "账号和密码不能为空");
                if (byName(account) != null) return fail(400, "账号已存在");
                return login(newUser(account, pwd, 2, 0), base);
            }
            case "/user/login": {
                User x = byName(v(f, "account"));
                if (x == null) x = byPhone(v(f, "account"));
                if (x == null) return fail(400, "账号不存在");
                if (!x.password.equals(v(f, "password"))) return fail(400, "密码错误");
                return login(x, base);
            }
            case "/user/loginvisitor": {
                String device = deviceId(f);
                User x = visitors.get(device);
                if (x == null) {
                    String name;
                    do {
                        name = "yk" + (10000000 + random.nextInt(90000000));
                    } while (byName(name) != null);
                    x = newUser(name, randomText(8), 1, 1);
                    visitors.put(device, x);
                }
                JSONObject a = login(x, base);
                a.getJSONObject("data").put("password", x.password);
                return a;
            }
            case "/user/logintoken":
                if (u == null) return fail(401, "登录已失效，请重新登录");
                return ok(userJson(u, v(f, "token"), base));
            case "/user/loginphone": {
                String phone = v(f, "phone");
                if (!codeOk(f, "phone", "code", "5")) return fail(400, "验证码错误");
                User x = byPhone(phone);
                if (x == null) {
                    x = newUser("sj" + phone, randomText(8), 3, 1);
                    x.phone = phone;
                }
                return login(x, base);
            }
            case "/user/bindphone": {
                if (u == null) return fail(401, "登录已失效，请重新登录");
                String phone = v(f, "phone");
                if (!codeOk(f, "phone", "code", "4")) return fail(400, "验证码错误");
                User other = byPhone(phone);
                if (other != null && other != u) return fail(400, "该手机号已绑定其他账号");
                u.phone = phone;
                return ok(userJson(u, v(f, "token"), base));
            }
            case "/user/resetbindphone": {
                if (u == null) return fail(401, "登录已失效，请重新登录");
                if (!u.phone.equals(v(f, "phone"))) return fail(400, "原手机号不正确");
                if (!codeOk(f, "phone", "code", "3")) return fail(400, "原手机验证码错误");
                if (!codeOk(f, "newphone", "newcode", "4")) return fail(400, "新手机验证码错误");
                User other = byPhone(v(f, "newphone"));
                if (other != null && other != u) return fail(400, "该手机号已绑定其他账号");
                u.phone = v(f, "newphone");
                return ok(userJson(u, v(f, "token"), base));
            }
            case "/user/authentication":
                if (u == null) return fail(401, "登录已失效，请重新登录");
                if (v(f, "realname").isEmpty() || v(f, "cardid").isEmpty()) return fail(400, "请填写姓名和身份证号码");
                u.realname = v(f, "realname");
                u.cardid = v(f, "cardid");
                u.isauth = 1;
                return ok(userJson(u, v(f, "token"), base));
            case "/user/changepassword":
                if (u == null) return fail(401, "登录已失效，请重新登录");
                if (!u.password.equals(v(f, "password"))) return fail(400, "原密码错误");
                if (v(f, "newpassword").isEmpty()) return fail(400, "新密码不能为空");
                u.password = v(f, "newpassword");
                return ok(new JSONObject());
            case "/user/resetpassword": {
                User x = byPhone(v(f, "phone"));
                if (x == null) return fail(400, "该手机号未绑定账号");
                if (!codeOk(f, "phone", "code", "2")) return fail(400, "验证码错误");
                if (v(f, "password").isEmpty()) return fail(400, "新密码不能为空");
                x.password = v(f, "password");
                return ok(new JSONObject());
            }
            case "/user/resetusername": {
                if (u == null) return fail(401, "登录已失效，请重新登录");
                String account = v(f, "account");
                if (account.isEmpty() || v(f, "newpassword").isEmpty()) return fail(400, "账号和密码不能为空");
                User other = byName(account);
                if (other != null && other != u) return fail(400, "账号已存在");
                u.username = account;
                u.password = v(f, "newpassword");
                u.resetflag = 0;
                return ok(userJson(u, v(f, "token"), base));
            }
            case "/user/collinfo": {
                roleReports.add(f);
                if (byOpenid(v(f, "openid")) == null) return fail(401, "用户不存在");
                for (String k : new String[]{"roleid", "rolename", "rolelevel", "serverid", "servername", "type"}) {
                    if (v(f, k).isEmpty()) return fail(400, "角色信息不完整：" + k);
                }
                return ok(new JSONObject());
            }
            case "/gift/giftlist": {
                if (u == null) return fail(401, "请先登录");
                JSONArray list = readList("gifts.json", base);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject g = list.getJSONObject(i);
                    String code = giftCodes.get(u.userid + "#" + g.optInt("id"));
                    g.put("status", code == null ? 0 : 1);
                    if (code != null) g.put("code", code);
                }
                return ok(new JSONObject().put("list", list).put("total", list.length()));
            }
            case "/gift/giftcode": {
                if (u == null) return fail(401, "请先登录");
                if (find(readList("gifts.json", base), v(f, "id")) == null) return fail(404, "礼包不存在");
                String key = u.userid + "#" + v(f, "id");
                if (!giftCodes.containsKey(key)) giftCodes.put(key, "LB" + randomText(10).toUpperCase());
                return ok(new JSONObject().put("code", giftCodes.get(key)));
            }
            case "/notice/noticelist": {
                JSONArray list = readList("notices.json", base), out = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject n = list.getJSONObject(i);
                    boolean read = u != null && readNotices.contains(u.userid + "#" + n.optInt("id"));
                    out.put(new JSONObject().put("id", n.optInt("id")).put("title", n.optString("title"))
                            .put("time", n.optString("time")).put("status", read ? 1 : 0));
                }
                return ok(new JSONObject().put("list", out).put("total", out.length()));
            }
            case "/notice/noticedetail": {
                JSONObject n = find(readList("notices.json", base), v(f, "id"));
                if (n == null) return fail(404, "公告不存在");
                if (u != null) readNotices.add(u.userid + "#" + n.optInt("id"));
                return ok(n);
            }
            case "/pay/dopay":
                return doPay(f, base);
            case "/pay/orderstatus": {
                String ordernum = v(f, "ordernum");
                if (!payOrders.containsKey(ordernum)) return fail(404, "订单不存在");
                return ok(new JSONObject().put("ordernum", ordernum).put("status", paid ? 1 : 0));
            }
            case "/platform/order": {
                String orderid = "YZX" + System.currentTimeMillis() + (++orderSeq);
                String time = String.valueOf(System.currentTimeMillis() / 1000);
                platformOrders.put(orderid, time);
                return ok(new JSONObject().put("orderid", orderid).put("time", time).put("sign", md5(orderid + time)));
            }
            default:
                return null;
        }
    }

    private JSONObject doPay(Map<String, String> f, String base) throws Exception {
        if (byOpenid(v(f, "openid")) == null) return fail(401, "用户不存在");
        try {
            if (Double.parseDouble(v(f, "paybill")) <= 0) return fail(400, "支付金额不正确");
        } catch (NumberFormatException e) {
            return fail(400, "支付金额不正确");
        }
        String ext = v(f, "extstr");
        if (platformOrders.containsKey(ext) && !md5(ext + v(f, "timestamp")).equals(v(f, "signature"))) {
            return fail(400, "订单签名错误");
        }
        String ordernum = "TP" + System.currentTimeMillis() + (++orderSeq);
        String params;
        if ("105".equals(v(f, "type"))) {
            String link = "alipays://platformapi/startapp?appId=20000067&ordernum=" + ordernum;
            params = "<html><head><meta charset=\"utf-8\"><title>支付宝支付</title></head><body>"
                    + "<a id=\"pay\" href=\"" + link + "\">打开支付宝支付 " + v(f, "paybill") + " 元</a>"
                    + "<script>location.href=document.getElementById('pay').href;</script></body></html>";
        } else if ("103".equals(v(f, "type"))) {
            params = "weixin://wap/pay?prepayid=" + ordernum + "&noncestr=" + randomText(8);
        } else {
            return fail(400, "不支持的支付方式");
        }
        payOrders.put(ordernum, v(f, "openid"));
        // 调用方用 URLDecoder.decode 解开 params，所以这里先编码
        return ok(new JSONObject().put("ordernum", ordernum).put("params", URLEncoder.encode(params, "UTF-8")));
    }

    private void get(HttpExchange ex, String path) throws IOException {
        if (path.equals("/img/head.png") || path.equals("/img/qrcode.png")) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            int rgb = (path.contains("head") ? new Color(66, 133, 244) : new Color(40, 40, 40)).getRGB();
            for (int x = 0; x < 96; x++) {
                for (int y = 0; y < 96; y++) img.setRGB(x, y, rgb);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } else if (path.equals("/files/game.apk")) {
            byte[] apk = new byte[4096];
            new Random(7).nextBytes(apk);
            apk[0] = 'P';
            apk[1] = 'K';
            send(ex, 200, "application/vnd.android.package-archive", apk);
        } else if (path.startsWith("/files/") && new File(dataDir, path.substring(7)).isFile()
                && !path.contains("..")) {
            File file = new File(dataDir, path.substring(7));
            send(ex, 200, file.getName().endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream",
                    Files.readAllBytes(file.toPath()));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes("UTF-8"));
        }
    }

    // ---- 账号 ----

    private User newUser(String name, String pwd, int regtype, int resetflag) {
        User x = new User();
        x.userid = 100000 + users.size() + 1;
        x.openid = md5("openid" + x.userid + randomText(8));
        x.username = name;
        x.password = pwd;
        x.regtype = regtype;
        x.resetflag = resetflag;
        users.add(x);
        return x;
    }

    private JSONObject login(User x, String base) throws JSONException {
        String token = md5(randomText(16) + System.nanoTime());
        tokens.put(token, x);
        return ok(userJson(x, token, base));
    }

    private JSONObject userJson(User x, String token, String base) throws JSONException {
        return new JSONObject().put("token", token).put("openid", x.openid).put("userid", String.valueOf(x.userid))
                .put("username", x.username).put("phone", x.phone).put("isbindphone", x.phone.isEmpty() ? 0 : 1)
                .put("isauth", x.isauth).put("resetflag", x.resetflag).put("regtype", x.regtype)
                .put("headimgurl", base + "/img/head.png");
    }

    private User byName(String name) {
        for (User x : users) if (x.username.equals(name)) return x;
        return null;
    }

    private User byPhone(String phone) {
        for (User x : users) if (!phone.isEmpty() && x.phone.equals(phone)) return x;
        return null;
    }

    private User byOpenid(String openid) {
        for (User x : users) if (x.openid.equals(openid)) return x;
        return null;
    }

    private boolean codeOk(Map<String, String> f, String phoneKey, String codeKey, String type) {
        String code = codes.get(v(f, phoneKey) + "#" + type);
        return code != null && code.equals(v(f, codeKey));
    }

    private static String deviceId(Map<String, String> f) {
        for (String k : new String[]{"deviceid", "device_id", "deviceId", "imei"}) {
            if (!v(f, k).isEmpty()) return v(f, k);
        }
        return "";
    }

    // ---- 数据文件 ----

    private JSONObject readJson(String name, String base) throws IOException, JSONException {
        File file = new File(dataDir, name);
        if (!file.isFile()) return null;
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8").replace("{base}", base));
    }

    private JSONArray readList(String name, String base) throws IOException, JSONException {
        JSONObject o = readJson(name, base);
        return o == null ? new JSONArray() : o.optJSONArray("list");
    }

    private static JSONObject find(JSONArray list, String id) {
        for (int i = 0; i < list.length(); i++) {
            if (String.valueOf(list.optJSONObject(i).optInt("id")).equals(id)) return list.optJSONObject(i);
        }
        return null;
    }

    // ---- 工具 ----

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 200).put("msg", "成功").put("data", data);
    }

    private static JSONObject fail(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String v(Map<String, String> f, String key) {
        String s = f.get(key);
        return s == null ? "" : s;
    }

    private String randomText(int n) {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) return form;
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            form.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
