package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;

/**
 * The account paths: the OAuth token endpoint (password, refresh_token and client_credentials grants) checked
 * against the data's "users" (passwords kept as the MD5 hex the app sends) and "oauthClients"; SMS codes,
 * registration and password reset. Issued tokens are kept in the state, "tokens" and "refreshTokens" (token ->
 * member id, 0 for a client token; a test expires a token by removing it; a refresh token serves until then or the
 * member's next login), and so are the codes sent, "smsCodes"
 * (mobile -> code). Also joining with an invite code (Store's "inviteCodes"), the daily red-packet sign-in ("redPacks"
 * {redPackId}; the signs kept in "redPackSigns" {memberId, redPackId, date}) and the authentication
 * documents of a member whose login was refused.
 */
class Account {

    /** The SMS signing key pair the app holds (VerifyCodeSender). */
    static final String APP_KEY = "YOUR_APP_KEY";
    static final String APP_SECRET = "YOUR_APP_SECRET";

    /** The keys JsonUtils.parseLoginInfo reads in turn; the first one missing stops its parse. */
    private static final String[] LOGIN_KEYS = {"mobile", "memberId", "idcardNo", "companyName", "companyRegionid",
            "companyAddress", "companyRegionsDesc", "refuseReason", "urlPreFix", "idcardZhenurl", "idcardFanurl",
            "licenceUrl", "parentId"};

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(ShopServer server) {
        server.on("POST", "/token", call -> {
            String grant = String.valueOf(call.param("grant_type"));
            if (grant.equals("password")) {
                JsonObject user = Orders.user(server, call.param("username"));
                if (user == null || !Orders.text(user, "password").equals(call.param("password"))) {
                    JsonObject data = new JsonObject();
                    data.addProperty("mrole", 0);
                    return error("用户名或密码错误", data);
                }
                int state = user.get("mbmState").getAsInt();
                if (state != 1) {
                    // JsonUtils.handleAuthResponse reads the member from error.data under lower-case names.
                    JsonObject data = new JsonObject();
                    for (Map.Entry<String, JsonElement> field : user.entrySet()) {
                        if (!field.getKey().equals("password")) {
                            data.add(field.getKey().toLowerCase(), field.getValue());
                        }
                    }
                    return error(state == 2 ? "账号已被禁用" : "账号未通过认证", data);
                }
                Orders.object(server, "refreshTokens").entrySet().removeIf(token -> token.getValue().equals(user.get("memberId")));
                return tokenReply(server, user.get("memberId").getAsInt(), user);
            }
            if (grant.equals("refresh_token")) {
                JsonObject refreshTokens = Orders.object(server, "refreshTokens");
                String refreshToken = call.param("refresh_token");
                if (refreshToken == null || !refreshTokens.has(refreshToken)) {
                    return error("refresh_token无效", null);
                }
                int memberId = refreshTokens.get(refreshToken).getAsInt();
                return tokenReply(server, memberId, memberId == 0 ? null : Orders.user(server, memberId));
            }
            if (grant.equals("client_credentials")) {
                for (JsonElement element : server.data.getAsJsonArray("oauthClients")) {
                    JsonObject client = element.getAsJsonObject();
                    if (Orders.text(client, "client_id").equals(call.param("client_id"))
                            && Orders.text(client, "client_secret").equals(call.param("client_secret"))) {
                        return tokenReply(server, 0, null);
                    }
                }
                return error("invalid_client", null);
            }
            return error("unsupported_grant_type", null);
        });

        server.on("POST", "/api/other/sendverifycode", call -> {
            JsonObject body = call.json.getAsJsonObject();
            String mobile = Orders.text(body, "mobile");
            String sign = md5("appkey" + Orders.text(body, "appkey") + "mobile" + mobile + "smsenu" + Orders.text(body, "smsenu")
                    + "timestamp" + Orders.text(body, "timestamp") + APP_SECRET);
            if (!APP_KEY.equals(Orders.text(body, "appkey")) || !sign.equals(Orders.text(body, "sign"))) {
                return ShopServer.fail("签名错误");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            Orders.object(server, "smsCodes").addProperty(mobile, code);
            return ShopServer.message(ShopServer.ok(null), "验证码已发送");
        });

        server.on("POST", "/api/other/register", call -> {
            JsonObject body = call.json.getAsJsonObject();
            String mobile = Orders.text(body, "mobile");
            if (!takeCode(server, mobile, Orders.text(body, "verifyCode"))) {
                return ShopServer.fail("验证码错误");
            }
            if (Orders.user(server, mobile) != null) {
                return ShopServer.fail("该手机号已注册");
            }
            JsonObject user = new JsonObject();
            user.addProperty("memberId", Orders.nextId(server.data.getAsJsonArray("users"), "memberId"));
            user.addProperty("userName", mobile);
            user.addProperty("password", Orders.text(body, "password"));
            user.addProperty("mobile", mobile);
            user.addProperty("regionId", body.get("regionId").getAsInt());
            user.addProperty("mRole", 1);
            user.addProperty("mbmState", 0);
            server.data.getAsJsonArray("users").add(user);
            return ShopServer.message(ShopServer.ok(null), "注册成功");
        });

        server.on("POST", "/api/other/forgetpassword", call -> {
            JsonObject body = call.json.getAsJsonObject();
            String mobile = Orders.text(body, "mobile");
            JsonObject user = Orders.user(server, mobile);
            if (user == null) {
                return ShopServer.fail("该手机号未注册");
            }
            if (!takeCode(server, mobile, Orders.text(body, "verifyCode"))) {
                return ShopServer.fail("验证码错误");
            }
            user.addProperty("password", Orders.text(body, "password"));
            return ShopServer.message(ShopServer.ok(null), "密码重置成功");
        });

        // Joining with an invite code (Store's "inviteCodes"): an unused code is marked used by the member.
        server.on("POST", "/api/Invitecode/inviteCode", call -> {
            JsonObject member = member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            for (JsonElement element : server.data.getAsJsonArray("inviteCodes")) {
                JsonObject code = element.getAsJsonObject();
                if (Orders.text(code, "invite_code").equalsIgnoreCase(call.param("inviteCode")) && code.get("is_used").getAsInt() == 0) {
                    code.addProperty("is_used", 1);
                    code.add("invite_uid", member.get("memberId"));
                    code.addProperty("used_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                    return Orders.resultMessage("Success", "邀请码设置成功");
                }
            }
            return Orders.resultMessage("Error", "邀请码无效或已被使用");
        });

        // The daily red-packet sign-in: one sign a day per member and red packet of "redPacks", kept in "redPackSigns".
        server.on("POST", "/api/Activity/redpacksign", call -> {
            JsonObject member = member(server, call);
            if (member == null) {
                return ShopServer.unauthorized();
            }
            boolean known = false;
            for (JsonElement element : server.data.getAsJsonArray("redPacks")) {
                known |= Orders.text(element.getAsJsonObject(), "redPackId").equals(call.param("redPackId"));
            }
            if (!known) {
                return ShopServer.fail("红包活动不存在");
            }
            String today = LocalDate.now().toString();
            if (!server.data.has("redPackSigns")) {
                server.data.add("redPackSigns", new JsonArray());
            }
            for (JsonElement element : server.data.getAsJsonArray("redPackSigns")) {
                JsonObject sign = element.getAsJsonObject();
                if (sign.get("memberId").equals(member.get("memberId")) && Orders.text(sign, "redPackId").equals(call.param("redPackId"))
                        && Orders.text(sign, "date").equals(today)) {
                    return ShopServer.fail("今天已签到");
                }
            }
            JsonObject sign = new JsonObject();
            sign.add("memberId", member.get("memberId"));
            sign.addProperty("redPackId", Integer.parseInt(call.param("redPackId")));
            sign.addProperty("date", today);
            server.data.getAsJsonArray("redPackSigns").add(sign);
            return ShopServer.message(ShopServer.ok(null), "签到成功");
        });

        // Real-name / merchant authentication of a member whose login was refused: the documents (OSS object keys)
        // are kept on the member, who is then under review (mbmState 0).
        server.on("POST", "/api/member/perfectinfo", call -> {
            JsonObject body = call.json.getAsJsonObject();
            JsonObject user = Orders.user(server, body.get("memberId").getAsInt());
            if (user == null) {
                return ShopServer.fail("会员不存在");
            }
            user.addProperty("companyName", Orders.text(body, "companyname"));
            user.addProperty("idcardNo", Orders.text(body, "idcardno"));
            user.addProperty("idcardZhenurl", Orders.text(body, "idcardZhenurl"));
            user.addProperty("idcardFanurl", Orders.text(body, "idcardFanurl"));
            user.addProperty("licenceUrl", Orders.text(body, "licenceUrl"));
            user.addProperty("mbmState", 0);
            user.remove("refuseReason");
            return ShopServer.message(ShopServer.ok(null), "资料已提交，请等待审核");
        });
    }

    /** The member a request's bearer token was issued to; null without a token, for an unknown one or a client token. */
    static JsonObject member(ShopServer server, ShopServer.Call call) {
        JsonObject tokens = Orders.object(server, "tokens");
        if (call.token == null || !tokens.has(call.token)) {
            return null;
        }
        return Orders.user(server, tokens.get(call.token).getAsInt());
    }

    /**
     * Issues a new token pair to a member (0: a client) and answers with the login data the app reads, with the
     * seeded customer-service contacts.
     */
    private static JsonObject tokenReply(ShopServer server, int memberId, JsonObject user) {
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        String refreshToken = UUID.randomUUID().toString().replace("-", "");
        Orders.object(server, "tokens").addProperty(accessToken, memberId);
        Orders.object(server, "refreshTokens").addProperty(refreshToken, memberId);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", accessToken);
        reply.addProperty("token_type", "bearer");
        reply.addProperty("refresh_token", refreshToken);
        for (String key : LOGIN_KEYS) {
            reply.addProperty(key, "");
        }
        if (user != null) {
            for (Map.Entry<String, JsonElement> field : user.entrySet()) {
                if (!field.getKey().equals("password")) {
                    reply.add(field.getKey(), field.getValue());
                }
            }
        }
        reply.add("customerService", server.data.get("customerService"));
        reply.addProperty("success", "true");
        reply.addProperty("message", "");
        return reply;
    }

    /** An OAuth error: status 400 and {"error": {"message": ..., "data": ...}}. */
    private static ShopServer.Status error(String message, JsonObject data) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.add("data", data);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return new ShopServer.Status(400, reply);
    }

    /** True when the code is the one last sent to the mobile; a matching code is used up. */
    static boolean takeCode(ShopServer server, String mobile, String code) {
        JsonObject codes = Orders.object(server, "smsCodes");
        if (!codes.has(mobile) || !codes.get(mobile).getAsString().equals(code)) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }

    static String md5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
