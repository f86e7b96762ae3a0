/*
 * Part of the replacement server (stubs/server): accounts, login and register, phone codes (written
 * to the server's log in place of the SMS gateway), the 找回密码 page, the captcha image, account
 * info and the avatar, daily sign-in and lottery, feedback, notification, the user check and the
 * statistics pings. The cloud shelf and
 * uploads are in CloudOps.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class AccountOps {

    /** A registered user. Balances start at 0: nothing is paid here. */
    public static class Account {
        public final String uid;
        public final String name;
        public String password;
        public int coin;
        public int voucher;
        /** Signed days, each with the draws left and the coins won that day. */
        final Map<LocalDate, int[]> signins = new TreeMap<LocalDate, int[]>();
        /** The prize the next draw of a day gives, chosen when its lottery is listed. */
        final Map<LocalDate, Integer> pendingPrize = new ConcurrentHashMap<LocalDate, Integer>();
        final List<String> feedback = new ArrayList<String>();
        String deviceToken;
        /** The bookstore setting "receive book updates", as bookstoresetting last sent it. */
        boolean bookUpdate;
        /** The picture uploaded as the avatar, served at avatar?uid=. */
        byte[] avatar;

        Account(String uid, String name, String password) {
            this.uid = uid;
            this.name = name;
            this.password = password;
        }
    }

    static final Map<String, Account> byName = new ConcurrentHashMap<String, Account>();
    static final Map<String, Account> byUid = new ConcurrentHashMap<String, Account>();
    static final AtomicInteger nextUid = new AtomicInteger(100001);
    /** Captcha token -> the digits drawn in its image. */
    static final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
    /** Phone -> the SMS code sent to it. */
    static final Map<String, Integer> smsCodes = new ConcurrentHashMap<String, Integer>();
    static final Map<String, AtomicInteger> pings = new ConcurrentHashMap<String, AtomicInteger>();
    static final SecureRandom random = new SecureRandom();
    static final int[] PRIZES = {1, 2, 3, 5, 8, 10};

    /**
     * The caller's account: from the JSON-RPC envelope (uid / body.uid / account) or the form
     * (un, DES-encrypted as the app sends it); null for a guest or an unknown user.
     */
    public static Account caller(ReplacementServer.Call call) {
        String[] uids = {
            call.envelope == null ? null : call.envelope.optString("uid", null),
            call.body().optString("uid", null),
        };
        for (String uid : uids) {
            if (uid != null && byUid.containsKey(uid)) {
                return byUid.get(uid);
            }
        }
        String[] names = {call.envelope == null ? null : call.envelope.optString("account", null), call.param("un")};
        for (String name : names) {
            Account account = name == null || name.isEmpty() ? null : byName.get(des(name, false));
            if (account != null) {
                return account;
            }
        }
        return null;
    }

    /**
     * The app's account cipher: DES (CBC, PKCS5, the key's first 8 bytes as key and IV) carried as
     * Base64, keyed like the app by the setting docincore.descode. Returns "" on a bad input.
     */
    static String des(String text, boolean encrypt) {
        try {
            byte[] key = Arrays.copyOf(System.getProperty("docincore.descode", "").getBytes(StandardCharsets.UTF_8), 8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
            if (encrypt) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** The account that the form's un/pwd (both DES-encrypted) name, or null. */
    static Account login(String un, String pwd) {
        Account account = un == null ? null : byName.get(des(un, false));
        return account != null && pwd != null && account.password.equals(des(pwd, false)) ? account : null;
    }

    static Account create(String name, String password) {
        Account account = new Account(String.valueOf(nextUid.getAndIncrement()), name, password);
        byName.put(name, account);
        byUid.put(account.uid, account);
        ReplacementServer.log("registered " + name + " as uid " + account.uid);
        return account;
    }

    static Account need(ReplacementServer.Call call) throws ReplacementServer.Fail {
        Account account = caller(call);
        if (account == null) {
            throw new ReplacementServer.Fail("1003");
        }
        return account;
    }

    static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    static void register(ReplacementServer server) throws java.io.IOException {
        // Username login (NormalLoginActivity): retcode "0" and the name, "1" for a bad name or password.
        server.paths.put("loginstatusforandroid.do", call -> {
            Account account = login(call.param("un"), call.param("pwd"));
            return account == null ? new JSONObject().put("retcode", "1")
                    : new JSONObject().put("retcode", "0").put("username", call.param("un"));
        });
        // The user's details after a login or register; no uid for a bad name or password.
        server.paths.put("getuserdetailinfo.do", call -> {
            Account account = login(call.param("un"), call.param("pwd"));
            return account == null ? new JSONObject().put("retcode", "1")
                    : new JSONObject().put("uid", account.uid).put("nickname", account.name).put("photo", photo(server, account));
        });
        // The cloud's own register form: un and pwd DES-encrypted; retcode 1 when the name is taken.
        server.paths.put("reg.do", call -> {
            String name = des(String.valueOf(call.param("un")), false);
            String password = des(String.valueOf(call.param("pwd")), false);
            int retcode = name.isEmpty() || password.isEmpty() ? 3 : byName.containsKey(name) ? 1 : 0;
            if (retcode == 0) {
                create(name, password);
            }
            return new JSONObject().put("result", new JSONObject().put("retcode", retcode));
        });
        server.paths.put("getctime", AccountOps::captcha);
        server.types.put("usePhoneRegister", call -> new JSONObject().put("usePhoneRegister", true));
        // type 1: login code, type 2: register code. status 1 bad phone, 2 already registered, 6 wrong image code.
        server.types.put("phoneVerificationCode", call -> {
            JSONObject body = call.body();
            String phone = body.optString("phoneNumber");
            String image = body.optString("imgVerificationCode");
            if (!isPhone(phone)) {
                return new JSONObject().put("status", 1);
            }
            if (body.optInt("type") == 2 && byName.containsKey(phone)) {
                return new JSONObject().put("status", 2);
            }
            String token = null;
            for (Map.Entry<String, String> entry : captchas.entrySet()) {
                if (entry.getValue().equalsIgnoreCase(image)) {
                    token = entry.getKey();
                }
            }
            if (token == null) {
                return new JSONObject().put("status", 6);
            }
            captchas.remove(token);
            sendCode(phone);
            return new JSONObject().put("status", 0).put("code", "").put("code_digit", 6);
        });
        // A phone login creates the account on first use; its password is the one registered, or a new random one.
        server.types.put("phoneLogin", call -> {
            JSONObject body = call.body();
            String phone = body.optString("phoneNumber");
            int status = checkCode(phone, body.optInt("verificationCode"), 0);
            if (status != 0) {
                return new JSONObject().put("status", status);
            }
            Account account = byName.get(phone);
            if (account == null) {
                account = create(phone, Long.toString(random.nextLong() & Long.MAX_VALUE, 36));
            }
            return new JSONObject().put("status", 0).put("desPwd", des(account.password, true)).put("uid", account.uid);
        });
        // RegisterActivity: status 1 bad phone, 2 registered, 3 wrong code, 4 no code sent (read as expired).
        server.types.put("phoneRegister", call -> {
            JSONObject body = call.body();
            String phone = body.optString("phoneNumber");
            String password = des(body.optString("desPwd"), false);
            int status = !isPhone(phone) ? 1 : byName.containsKey(phone) ? 2 : password.isEmpty() ? 6
                    : checkCode(phone, body.optInt("verificationCode"), 1);
            if (status != 0) {
                return new JSONObject().put("status", status);
            }
            Account account = create(phone, password);
            return new JSONObject().put("status", 0).put("desPwd", body.optString("desPwd")).put("uid", account.uid);
        });
        server.types.put("accountinfo", call -> {
            Account account = need(call);
            return new JSONObject().put("nickname", account.name).put("isvip", false).put("expiry_date", 0)
                    .put("docin_coin", account.coin).put("voucher", account.voucher).put("avatar", photo(server, account))
                    .put("isMonth", false).put("current_time", System.currentTimeMillis())
                    .put("cmobile_user_id", account.uid);
        });
        server.paths.put("find_pwd.jsp", AccountOps::findPassword);
        // The avatar upload (PersonalMainFragment): username and password are the account's cipher
        // texts, fileData the picture, kept for the user; the reply echoes uploadType, resultCode "1" done.
        server.paths.put("appUploadPic.do", call -> {
            Map<String, byte[]> parts = CloudOps.multipart(call);
            Account account = login(text(parts.get("username")), text(parts.get("password")));
            byte[] picture = parts.get("fileData");
            boolean kept = account != null && picture != null && picture.length > 0;
            if (kept) {
                account.avatar = picture;
                ReplacementServer.log("uid " + account.uid + " uploaded an avatar (" + picture.length + " bytes)");
            }
            return new JSONObject().put("uploadType", text(parts.get("uploadType")))
                    .put("resultCode", kept ? "1" : "0");
        });
        server.paths.put("avatar", call -> {
            Account account = byUid.get(String.valueOf(call.param("uid")));
            if (account == null || account.avatar == null) {
                throw new ReplacementServer.Fail("no such avatar");
            }
            return account.avatar;
        });
        server.types.put("signinlist", AccountOps::signinList);
        server.types.put("usersignin", AccountOps::signIn);
        server.types.put("lotterylist", AccountOps::lotteryList);
        server.types.put("userlottery", AccountOps::draw);
        server.types.put("feekback", call -> {
            Account account = need(call);
            account.feedback.add(call.body().optString("flag") + ":" + call.body().optString("document_id"));
            return new JSONObject().put("status", 0);
        });
        server.types.put("notification", call -> {
            Account account = need(call);
            account.deviceToken = call.body().optString("device_token");
            return new JSONObject().put("status", 0);
        });
        server.types.put("bookstoresetting", call -> {
            need(call).bookUpdate = call.body().optBoolean("book_update");
            return new JSONObject().put("status", 1);
        });
        server.types.put("findip", call -> new JSONObject().put("result", caller(call) != null));
        server.types.put("backstatistics", call -> {
            JSONArray events = call.body().optJSONArray("event_list");
            return new JSONObject().put("status", 1).put("count", ping("backstatistics", events == null ? 0 : events.length()));
        });
        // The account record service: each login or registration of an account on a device.
        for (String record : new String[] {"policeandroidLogin.do", "policeandroidRegister.do"}) {
            server.paths.put(record, call -> new JSONObject().put("retcode", login(call.param("un"), call.param("pwd")) == null ? 1 : 0)
                    .put("count", ping(record, 1)));
        }
        for (String stat : new String[] {"readstat.do", "downloadstat.do", "logstat.do", "report.do"}) {
            server.paths.put(stat, call -> String.valueOf(ping(stat, 1)));
        }
    }

    static int ping(String name, int count) {
        return pings.computeIfAbsent(name, key -> new AtomicInteger()).addAndGet(count);
    }

    /** The URL of the account's avatar, or "" when it has none. */
    static String photo(ReplacementServer server, Account account) {
        return account.avatar == null ? "" : server.base + "avatar?uid=" + account.uid;
    }

    static String text(byte[] part) {
        return part == null ? null : new String(part, StandardCharsets.UTF_8);
    }

    /** A new six-digit code for the phone, written to the log in place of the SMS gateway. */
    static void sendCode(String phone) {
        int code = 100000 + random.nextInt(900000);
        smsCodes.put(phone, code);
        ReplacementServer.log("SMS to " + phone + ": verification code " + code);
    }

    /**
     * 0 when the code is the one sent to the phone (used up then), 2 when wrong, 3 when none was
     * sent, as the phone login reads them; the register screen reads each one higher (shift 1).
     */
    static int checkCode(String phone, int code, int shift) {
        Integer sent = smsCodes.get(phone);
        if (sent == null) {
            return 3 + shift;
        }
        if (sent != code) {
            return 2 + shift;
        }
        smsCodes.remove(phone);
        return 0;
    }

    /**
     * 找回密码, the page that RetrievePasswordActivity loads: a form for the phone, which gets a code
     * (sendCode), then one for the code and the new password. Done, it leads to the app's
     * docin://modify_success with the phone, which the login screen fills in.
     */
    static Object findPassword(ReplacementServer.Call call) {
        String phone = call.param("phone");
        String message = "";
        boolean codeSent = false;
        if (phone != null) {
            Account account = isPhone(phone) ? byName.get(phone) : null;
            String password = String.valueOf(call.param("password")).trim();
            int status = account == null ? 1 : call.param("code") == null ? -1 : password.isEmpty() ? 6
                    : checkCode(phone, (int) CloudOps.parseLong(call.param("code")), 0);
            if (status == 0) {
                account.password = password;
                ReplacementServer.log("uid " + account.uid + " set a new password");
                String done = "docin://modify_success?email=" + phone;
                return "<html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0;url=" + done
                        + "\"></head><body><a href=\"" + done + "\">密码已修改，去登录</a></body></html>";
            }
            if (status == -1) {
                sendCode(phone);
            }
            codeSent = status == -1 || status == 2 || status == 6;
            String[] messages = {"", "该手机号未注册", "验证码错误", "验证码已过期", "", "", "请输入新密码"};
            message = status == -1 ? "验证码已发送至 " + phone : messages[status];
        }
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>找回密码</title></head><body><p>").append(message)
                .append("</p><form method=\"post\" action=\"find_pwd.jsp\">");
        if (codeSent) {
            page.append("<input type=\"hidden\" name=\"phone\" value=\"").append(phone).append("\">")
                    .append("<p>验证码 <input name=\"code\" type=\"number\"></p>")
                    .append("<p>新密码 <input name=\"password\" type=\"password\"></p><input type=\"submit\" value=\"确定\">");
        } else {
            page.append("<p>手机号 <input name=\"phone\" type=\"tel\"></p><input type=\"submit\" value=\"获取验证码\">");
        }
        return page.append("</form><p><a href=\"docin://login\">返回登录</a></p></body></html>").toString();
    }

    /** A small PNG with four random digits, remembered under the request's token. */
    static Object captcha(ReplacementServer.Call call) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String digits = String.format("%04d", random.nextInt(10000));
        captchas.put(String.valueOf(call.param("token")), digits);
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
        g.drawString(digits, 14, 22);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** This month's sign-in record of the caller, from the clock's today. */
    static Object signinList(ReplacementServer.Call call) throws Exception {
        Account account = need(call);
        LocalDate today = LocalDate.now();
        JSONArray days = new JSONArray();
        int totalCoin = 0;
        int keep = 0;
        synchronized (account) {
            for (Map.Entry<LocalDate, int[]> day : account.signins.entrySet()) {
                totalCoin += day.getValue()[1];
                if (day.getKey().getYear() == today.getYear() && day.getKey().getMonth() == today.getMonth()) {
                    days.put(new JSONObject().put("signin_day", day.getKey().getDayOfMonth()).put("isSign", true)
                            .put("reSign", false).put("lottery_number", day.getValue()[0]).put("bouns", day.getValue()[1]));
                }
            }
            for (LocalDate d = account.signins.containsKey(today) ? today : today.minusDays(1); account.signins.containsKey(d); d = d.minusDays(1)) {
                keep++;
            }
            return new JSONObject().put("date_list", days).put("keep_signin", keep).put("total_signin", account.signins.size())
                    .put("total_coin", totalCoin).put("month", today.getMonthValue()).put("last_day", today.lengthOfMonth())
                    .put("today", today.getDayOfMonth()).put("resign_number", 0).put("desc", "每天签到可抽奖一次");
        }
    }

    /** type 1 signs today: status 0 done, 1 already signed. A make-up (type 2) needs the monthly package: status 2. */
    static Object signIn(ReplacementServer.Call call) throws Exception {
        Account account = need(call);
        LocalDate today = LocalDate.now();
        synchronized (account) {
            int[] day = account.signins.get(today);
            if (call.body().optInt("type") != 1 || call.body().optInt("signin_day") != today.getDayOfMonth()) {
                return new JSONObject().put("status", 2).put("lottery_number", day == null ? 0 : day[0]);
            }
            if (day != null) {
                return new JSONObject().put("status", 1).put("lottery_number", day[0]);
            }
            account.signins.put(today, new int[] {1, 0});
            ReplacementServer.log("uid " + account.uid + " signed in on " + today);
            return new JSONObject().put("status", 0).put("lottery_number", 1);
        }
    }

    static LocalDate lotteryDay(ReplacementServer.Call call) {
        LocalDate today = LocalDate.now();
        int day = call.body().optInt("lottery_day", today.getDayOfMonth());
        return day >= 1 && day <= today.lengthOfMonth() ? today.withDayOfMonth(day) : today;
    }

    /** The prizes and the draws left for a signed day; the prize of the next draw is chosen here. */
    static Object lotteryList(ReplacementServer.Call call) throws Exception {
        Account account = need(call);
        LocalDate day = lotteryDay(call);
        synchronized (account) {
            int[] signed = account.signins.get(day);
            int prize = PRIZES[random.nextInt(PRIZES.length)];
            account.pendingPrize.put(day, prize);
            JSONArray list = new JSONArray();
            for (int p : PRIZES) {
                list.put(p);
            }
            return new JSONObject().put("lottery_list", list).put("lottery_number", signed == null ? 0 : signed[0])
                    .put("lottery_result", prize);
        }
    }

    /**
     * One draw of a signed day: status 0 with the draws left, 1 when none is left or the award is
     * not the prize drawn. The coins won count in the sign-in record (total_coin), not the balance.
     */
    static Object draw(ReplacementServer.Call call) throws Exception {
        Account account = need(call);
        LocalDate day = lotteryDay(call);
        synchronized (account) {
            int[] signed = account.signins.get(day);
            Integer prize = account.pendingPrize.remove(day);
            if (signed == null || signed[0] == 0 || prize == null || prize != call.body().optInt("award")) {
                return new JSONObject().put("status", 1).put("lottery_number", signed == null ? 0 : signed[0]);
            }
            signed[0]--;
            signed[1] += prize;
            return new JSONObject().put("status", 0).put("lottery_number", signed[0]);
        }
    }
}
