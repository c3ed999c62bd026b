// Stand-in helpdesk server (the real one can't be had): the engineer's profile, account binding, password, notification settings, feedback, enterprise info, forgotten password and the admin host's update check.
// Image captchas and the codes sent by SMS or e-mail are made here and kept in the store: "captchas" and
// "sent_messages" (the inbox a test reads through lastCaptcha and lastCode).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PersonalRoutes implements StandInServer.Routes {
    /** The key the app encrypts a company registration with. */
    private static final byte[] REGISTER_KEY = "YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8);
    /** 3x5 dot patterns of the digits 0-9, read row by row. */
    private static final int[] DIGITS = {075557, 026227, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717};
    private final SecureRandom mRandom = new SecureRandom();

    @Override
    public Object handle(Req r, StandInServer s) {
        Store store = s.store;
        if (r.host.startsWith("admin.")) {
            return admin(r, s);
        }
        if (r.is("GET", "/captcha.jpg") || r.is("GET", "/api/app/captcha.jpg")) {
            return captcha(store, r.query("verifyCodeNo") != null ? r.query("verifyCodeNo") : r.query("uid"));
        }
        if (r.is("POST", "/api/v1/send_binding_user_email_email.json")) {
            return send(store, r.str("newEmail"), r.str("verifyCodeNo"), r.str("verifyCode"));
        }
        if (r.is("POST", "/api2/OpenUserApi.sendSmsCodeForBindUserPhone")) {
            return send(store, r.str("mobilePhone"), r.str("uid"), r.str("verifyCode"));
        }
        if (r.is("POST", "/api2/OpenAccountApi.getVerifyCodeNew")) {
            if (AccountRoutes.findUser(store, r.str("username")) == null) {
                return StandInServer.error("user_not_found", "该账号不存在");
            }
            return send(store, r.str("username"), r.str("verifyCodeNo"), r.str("verifyCode"));
        }
        if (r.is("POST", "/api2/OpenAccountApi.resetPassword")) {
            Integer userId = AccountRoutes.findUser(store, r.str("username"));
            if (userId == null || !used(store, r.str("username"), r.str("verifyCode"))) {
                return StandInServer.error("verify_code_error", "验证码错误");
            }
            store.passwords.put(userId, r.str("password"));
            return new JsonObject();
        }
        if (r.is("POST", "/api/v1/binding_email.json")) {
            return bind(store, r.userId, "email", r.str("newEmail"), r.str("verifyCode"));
        }
        if (r.is("POST", "/api/v1/engineers/binding_phone")) {
            return bind(store, r.userId, "mobilePhone", r.form("mobilePhone"), r.form("code"));
        }
        if (r.is("PUT", "/api/v1/engineers/*/password.json")) {
            int userId = store.get("engineers", r.intArg(0)).getAsJsonObject("user").get("id").getAsInt();
            if (!r.str("oldPassword").equals(store.passwords.get(userId))) {
                return StandInServer.error("password_error", "当前密码不正确");
            }
            store.passwords.put(userId, r.str("newPassword"));
            return new JsonObject();
        }
        if (r.is("GET", "/api/v1/users/*/user_mobile_notify_config.json")) {
            return mobileConfig(store, r.intArg(0));
        }
        if (r.is("PUT", "/api/v1/users/*/user_mobile_notify_config.json")) {
            return Store.merge(mobileConfig(store, r.intArg(0)), r.obj());
        }
        if (r.is("GET", "/api/user_notice_config.json")) {
            return noticeConfig(store, r.userId);
        }
        if (r.is("PUT", "/api/user_notice_config.json")) {
            Store.merge(noticeConfig(store, r.userId), r.obj());
            return new JsonObject();
        }
        if (r.is("POST", "/api/v1/feedback.json")) {
            JsonObject feedback = r.obj();
            feedback.addProperty("userId", r.userId);
            return store.insert("feedbacks", feedback);
        }
        if (r.is("POST", "/api2/OpenUserApi.findById")) {
            JsonObject user = store.get("users", r.obj().get("id").getAsInt());
            return user == null ? StandInServer.error("not_found", "用户不存在") : user;
        }
        if (r.is("POST", "/api2/OpenProviderApi.providerSmsInfo")) {
            return smsInfo(store);
        }
        if (r.is("PUT", "/api/v1/provider.json")) {
            JsonObject company = store.provider(r.userId);
            for (String field : new String[]{"name", "phone", "contactName", "contactPhone"}) {
                company.add(field, r.obj().get(field));
            }
            return new JsonObject();
        }
        if (r.is("PUT", "/api/v1/provider/subDomain.json")) {
            store.provider(r.userId).addProperty("subDomain", r.str("subDomain"));
            return new JsonObject();
        }
        if (r.is("POST", "/api2/OpenProviderApi.completedProviderInfo")) {
            if (!used(store, r.str("email"), r.str("verifyCode"))) {
                return StandInServer.error("verify_code_error", "邮箱验证码错误");
            }
            JsonObject info = r.obj();
            info.remove("verifyCode");
            JsonObject company = store.provider(r.userId);
            company.add("completedInfo", info);
            company.addProperty("isInfoCompleted", true);
            return new JsonObject();
        }
        return null;
    }

    /** The admin host: the latest release, the registration captcha and code, and the company registration. */
    private Object admin(Req r, StandInServer s) {
        Store store = s.store;
        if (r.is("GET", "/android_app_latest_release")) {
            JsonObject latest = null;
            for (JsonObject release : releases(store)) {
                if (release.get("customizedVersion").getAsString().equals(r.query("customizedVersion"))
                        && (latest == null || release.get("versionCode").getAsInt() > latest.get("versionCode").getAsInt())) {
                    latest = release;
                }
            }
            return latest == null ? StandInServer.error("not_found", "暂无版本") : latest;
        }
        if (r.is("GET", "/app/admin_captcha.jpg")) {
            return captcha(store, r.query("uid"));
        }
        if (r.is("GET", "/app/api_admin_get_register_verification_code.json")) {
            return send(store, r.query("mobile"), r.query("uid"), r.query("verifyCode"));
        }
        if (r.is("POST", "/api_admin_new_provider_register")) {
            JsonObject form;
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/ISO10126Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(REGISTER_KEY, "AES"));
                form = com.google.gson.JsonParser.parseString(new String(cipher.doFinal(
                        java.util.Base64.getMimeDecoder().decode(r.body.trim())), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (java.security.GeneralSecurityException e) {
                return StandInServer.error("bad_request", "注册信息无法解密");
            }
            String mobile = form.get("mobilePhone").getAsString();
            if (AccountRoutes.findUser(store, mobile) != null) {
                return StandInServer.error("mobile_registered", "该手机号已注册");
            }
            if (!used(store, mobile, form.get("captcha").getAsString())) {
                return StandInServer.error("verify_code_error", "验证码错误");
            }
            JsonObject provider = new JsonObject();
            provider.addProperty("name", form.get("providerName").getAsString());
            provider.addProperty("mobilePhone", mobile);
            store.insert("providers", provider);
            JsonObject user = new JsonObject();
            user.addProperty("name", form.get("realname").getAsString());
            user.addProperty("mobilePhone", mobile);
            user.addProperty("mobilePhoneExamined", true);
            user.addProperty("providerId", provider.get("id").getAsInt());
            store.insert("users", user);
            store.passwords.put(user.get("id").getAsInt(), form.get("password").getAsString());
            JsonObject engineer = new JsonObject();
            engineer.add("user", user);
            engineer.addProperty("nickname", form.get("realname").getAsString());
            engineer.addProperty("isCreator", true);
            engineer.add("role", store.get("roles", 1));
            JsonArray desks = new JsonArray();
            desks.add(store.get("service_desks", 1));
            engineer.add("serviceDesks", desks);
            store.insert("engineers", engineer);
            // The stand-in serves one helpdesk, at its own address.
            JsonObject info = new JsonObject();
            info.addProperty("id", provider.get("id").getAsInt());
            info.addProperty("providerName", provider.get("name").getAsString());
            info.addProperty("mobilePhone", mobile);
            JsonObject o = new JsonObject();
            o.addProperty("url", "http://" + s.address());
            o.addProperty("providerId", provider.get("id").getAsString());
            o.add("providerRegisterInfo", info);
            return o;
        }
        return null;
    }

    /** The released builds the admin host knows: one newer than the app's 2.6.5 (87) is the admin's data. */
    private static List<JsonObject> releases(Store store) {
        if (store.all("app_releases").isEmpty()) {
            JsonObject release = new JsonObject();
            release.addProperty("versionCode", 88);
            release.addProperty("versionName", "2.6.6");
            release.addProperty("os", "android");
            release.addProperty("customizedVersion", "best");
            release.addProperty("forcedUpdate", false);
            release.addProperty("description", "修复已知问题");
            release.addProperty("url", "http://admin.valnerio.com/download/helpdesk-2.6.6.apk");
            store.insert("app_releases", release);
        }
        return store.all("app_releases");
    }

    /** Draws a new four-digit captcha for the id, keeps it and answers the PNG. */
    private Object captcha(Store store, String uid) {
        String text = String.format("%04d", mRandom.nextInt(10000));
        JsonObject row = new JsonObject();
        row.addProperty("uid", uid);
        row.addProperty("text", text);
        store.insert("captchas", row);
        int scale = 6;
        BufferedImage image = new BufferedImage((4 * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int col = x / scale - 1;
                int row5 = y / scale - 1;
                boolean dot = col >= 0 && col % 4 < 3 && row5 >= 0 && row5 < 5
                        && (DIGITS[text.charAt(col / 4) - '0'] >> (14 - row5 * 3 - col % 4) & 1) == 1;
                image.setRGB(x, y, dot ? 0x1d4f91 : 0xf2f2f2);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return StandInServer.bytes(out.toByteArray(), "image/png");
    }

    /** Checks the captcha of the id (once) and sends a new six-digit code to the phone or e-mail address. */
    private Object send(Store store, String to, String uid, String captcha) {
        JsonObject found = null;
        for (JsonObject c : store.all("captchas")) {
            if (c.get("uid").getAsString().equals(uid)) {
                found = c;
            }
        }
        if (found == null || !found.get("text").getAsString().equals(captcha)) {
            return StandInServer.error("captcha_error", "图形验证码错误");
        }
        store.table("captchas").remove(found.get("id").getAsInt());
        if (!to.contains("@")) {
            JsonObject provider = smsInfo(store);
            provider.addProperty("availableSmsCount", provider.get("availableSmsCount").getAsInt() - 1);
        }
        JsonObject message = new JsonObject();
        message.addProperty("to", to);
        message.addProperty("code", String.format("%06d", mRandom.nextInt(1000000)));
        store.insert("sent_messages", message);
        return new JsonObject();
    }

    /** True when the code is the last one sent to the address; that code is then spent. */
    private static boolean used(Store store, String to, String code) {
        String last = lastCode(store, to);
        if (last == null || !last.equals(code)) {
            return false;
        }
        for (JsonObject m : store.all("sent_messages")) {
            if (m.get("to").getAsString().equals(to)) {
                m.addProperty("used", true);
            }
        }
        return true;
    }

    private static Object bind(Store store, Integer userId, String field, String value, String code) {
        if (!used(store, value, code)) {
            return StandInServer.error("verify_code_error", "验证码错误");
        }
        JsonObject user = store.get("users", userId);
        user.addProperty(field, value);
        user.addProperty(field + "Examined", true);
        return new JsonObject();
    }

    /** The provider's SMS allowance; a new helpdesk has SMS notices on with 100 messages. */
    private static JsonObject smsInfo(Store store) {
        JsonObject provider = store.provider();
        if (!provider.has("availableSmsCount")) {
            provider.addProperty("isOpenSmsNotify", true);
            provider.addProperty("totalSmsCount", 100);
            provider.addProperty("availableSmsCount", 100);
        }
        return provider;
    }

    private static JsonObject mobileConfig(Store store, int userId) {
        for (JsonObject c : store.all("user_mobile_configs")) {
            if (c.get("userId").getAsInt() == userId) {
                return c;
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("userId", userId);
        c.addProperty("os", "android");
        c.addProperty("notifyOn", true);
        c.addProperty("soundOn", true);
        c.addProperty("vibrateOn", true);
        c.addProperty("quietFrom", "1970-01-01 00:00:00");
        c.addProperty("quietTo", "1970-01-01 00:00:00");
        return store.insert("user_mobile_configs", c);
    }

    private static JsonObject noticeConfig(Store store, Integer userId) {
        for (JsonObject c : store.all("user_notice_configs")) {
            if (c.get("userId").getAsInt() == userId) {
                return c;
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("userId", userId);
        for (String name : new String[]{"ticketAssignAPPByDefaultServiceDesk", "ticketAssignAPPByAnyServiceDesk",
                "ticketAssignAPPByMe", "ticketReplyAPPByCc", "ticketReplyAPPByCreator", "ticketReplyAPPByHandler",
                "ticketReplyAPPBySubscriber", "ticketReplyAppByServicedeskNoassign"}) {
            c.addProperty(name, true);
        }
        return store.insert("user_notice_configs", c);
    }

    /** The SMS/e-mail inbox: the last code sent to the address and not yet used, or null. */
    public static String lastCode(Store store, String to) {
        String code = null;
        for (JsonObject m : store.all("sent_messages")) {
            if (m.get("to").getAsString().equals(to)) {
                code = m.has("used") ? null : m.get("code").getAsString();
            }
        }
        return code;
    }

    /** The text of the captcha drawn last and not yet used, or null. */
    public static String lastCaptcha(Store store) {
        List<JsonObject> all = store.all("captchas");
        return all.isEmpty() ? null : all.get(all.size() - 1).get("text").getAsString();
    }
}
