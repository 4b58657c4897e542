// Stand-in server: users and login (4, 101-114, 116, 118, 119, 201-203, 205, 304). Devices, SMS codes (written to
// the server log: they can't be sent), accounts by phone, WeChat or Weibo, login tokens, profiles, the score,
// invites, the newest version (seed version.json), feedback, usage stats, upload signs and stored notifications.
package standin;

import com.callarix.pb.SollanorProto.BaseUserInfo;
import com.callarix.pb.SollanorProto.CSBindMobile;
import com.callarix.pb.SollanorProto.CSChcekMobileNo;
import com.callarix.pb.SollanorProto.CSCheckNickName;
import com.callarix.pb.SollanorProto.CSCheckSMSVerifyCode;
import com.callarix.pb.SollanorProto.CSCheckUpdate;
import com.callarix.pb.SollanorProto.CSFeedback;
import com.callarix.pb.SollanorProto.CSGetInviteRegUsers;
import com.callarix.pb.SollanorProto.CSGetSMSVerifyCode;
import com.callarix.pb.SollanorProto.CSGetUserInfo;
import com.callarix.pb.SollanorProto.CSGetUserNotify;
import com.callarix.pb.SollanorProto.CSLoginMobile;
import com.callarix.pb.SollanorProto.CSLoginSinaWeibo;
import com.callarix.pb.SollanorProto.CSLoginWechat;
import com.callarix.pb.SollanorProto.CSRegMobile;
import com.callarix.pb.SollanorProto.CSResetMobilePass;
import com.callarix.pb.SollanorProto.CSUpdateDevInfo;
import com.callarix.pb.SollanorProto.CSUpdateUserInfo;
import com.callarix.pb.SollanorProto.CSUpdateXGToken;
import com.callarix.pb.SollanorProto.SCBindMobileRet;
import com.callarix.pb.SollanorProto.SCCheckMobileNoRet;
import com.callarix.pb.SollanorProto.SCCheckNickNameRet;
import com.callarix.pb.SollanorProto.SCCheckSMSVerifyCodeRet;
import com.callarix.pb.SollanorProto.SCCheckUpdateRet;
import com.callarix.pb.SollanorProto.SCGetInviteRegUsersRet;
import com.callarix.pb.SollanorProto.SCGetTencentUploadFileInfoRet;
import com.callarix.pb.SollanorProto.SCGetUserInfoRet;
import com.callarix.pb.SollanorProto.SCGetUserNotifyRet;
import com.callarix.pb.SollanorProto.SCInviteRegRet;
import com.callarix.pb.SollanorProto.SCLoginMobileRet;
import com.callarix.pb.SollanorProto.SCLoginSinaWeiboRet;
import com.callarix.pb.SollanorProto.SCLoginTokenRet;
import com.callarix.pb.SollanorProto.SCLoginWechatRet;
import com.callarix.pb.SollanorProto.SCRegMobileRet;
import com.callarix.pb.SollanorProto.SCResetMobilePassRet;
import com.callarix.pb.SollanorProto.SCUpdateDevInfoRet;
import com.callarix.pb.SollanorProto.SCUserNotify;
import com.callarix.pb.SollanorProto.ScoreLevel;
import com.callarix.pb.SollanorProto.UPDATESTAT;
import com.callarix.pb.SollanorProto.VerUpdateInfo;
import com.callarix.pb.SollanorStatProto.CSReportStat;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LoginCommands {
    /** Score for the first login of a day. */
    static final int LOGIN_REWARD = 5;
    /** The score each level starts at; level n (1-based) is LEVEL_SCORES[n - 1] up to LEVEL_SCORES[n]. */
    static final int[] LEVEL_SCORES = {0, 50, 150, 300, 500, 800, 1200, 1700, 2300, 3000};
    private static final int PAGE = 10;
    private static final int NOTIFY_PAGE = 20;

    /** What another group adds to a GetUserInfo (109) reply, e.g. follow and post counts. */
    public interface UserInfoPart {
        void fill(long userId, SCGetUserInfoRet.Builder reply);
    }

    private final StandInServer server;
    private final World world;
    private final JsonObject version;
    private final JsonObject invite;
    private final SecureRandom random = new SecureRandom();
    private long nextGuid = 1000;
    private final Map<Long, CSUpdateDevInfo> devices = new HashMap<Long, CSUpdateDevInfo>();
    private final Map<Long, String> deviceXgTokens = new HashMap<Long, String>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> resetSids = new HashMap<String, String>();
    private final Map<Long, String> lastLoginDay = new HashMap<Long, String>();
    private final Map<Long, String> signs = new HashMap<Long, String>();
    /** Invitee -> inviter, in registration order; registration time (s) per user. */
    private final Map<Long, Long> invitedBy = new LinkedHashMap<Long, Long>();
    private final Map<Long, Long> regTimes = new HashMap<Long, Long>();
    /** Phone numbers invited through the invite page, not registered yet -> inviter. */
    private final Map<String, Long> pendingInvites = new HashMap<String, Long>();
    private final List<String> feedback = new CopyOnWriteArrayList<String>();
    private final List<CSReportStat.StatInfo> stats = new CopyOnWriteArrayList<CSReportStat.StatInfo>();
    private final List<UserInfoPart> userInfoParts = new CopyOnWriteArrayList<UserInfoPart>();

    private LoginCommands(StandInServer server, World world) throws IOException {
        this.server = server;
        this.world = world;
        this.version = Commands.seed("version");
        this.invite = Commands.seed("invite");
    }

    static void register(StandInServer server, World world) throws IOException {
        final LoginCommands c = new LoginCommands(server, world);
        world.put(LoginCommands.class, c);
        server.handle(4, c::updateXgToken);
        server.handle(101, c::updateDevInfo);
        server.handle(102, c::regMobile);
        server.handle(103, c::smsCode);
        server.handle(104, c::checkVerifyCode);
        server.handle(105, c::resetPassword);
        server.handle(106, c::loginMobile);
        server.handle(107, c::loginWechat);
        server.handle(108, c::updateUserInfo);
        server.handle(109, c::getUserInfo);
        server.handle(110, c::loginToken);
        server.handle(111, c::loginWeibo);
        server.handle(112, c::logout);
        server.handle(113, c::checkNickName);
        server.handle(114, c::checkMobileNo);
        server.handle(116, c::bindMobile);
        server.handle(118, c::inviteReg);
        server.handle(119, c::inviteUsers);
        server.handle(201, c::checkUpdate);
        server.handle(202, c::feedback);
        server.handle(203, c::reportStat);
        server.handle(205, c::uploadSign);
        server.handle(304, c::userNotify);
        server.http.createContext("/download/", c::download);
        server.http.createContext("/sollanor/invite.htm", c::invitePage);
    }

    /** Lets another group fill its part of the GetUserInfo (109) reply. */
    public void addUserInfoPart(UserInfoPart part) {
        userInfoParts.add(part);
    }

    /** The SMS code last sent to the number (it is also in the server log), or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The usage reports received (203), oldest first. */
    public List<CSReportStat.StatInfo> reportedStats() {
        return new ArrayList<CSReportStat.StatInfo>(stats);
    }

    /** The feedback received (202), oldest first. */
    public List<String> feedback() {
        return new ArrayList<String>(feedback);
    }

    /** Adds to the user's score and answers the ScoreLevel a reply carries (other groups call it for their rewards). */
    static ScoreLevel addScore(World.User user, int add) {
        synchronized (user) {
            int oldLevel = user.level;
            user.score = Math.max(0, user.score + add);
            int level = 1;
            while (level < LEVEL_SCORES.length && user.score >= LEVEL_SCORES[level]) {
                level++;
            }
            user.level = level;
            int next = level < LEVEL_SCORES.length ? LEVEL_SCORES[level] : LEVEL_SCORES[LEVEL_SCORES.length - 1];
            return ScoreLevel.newBuilder().setAddScore(add).setIsLevelGoup(level > oldLevel).setLevel(level)
                    .setTotal(user.score).setLScore(LEVEL_SCORES[level - 1]).setNextlScore(next)
                    .setTotalLevel(LEVEL_SCORES.length).build();
        }
    }

    /** The login reward: LOGIN_REWARD on the user's first login of the day, else nothing added. */
    private ScoreLevel loginReward(World.User user) {
        String today = LocalDate.now().toString();
        boolean first;
        synchronized (this) {
            first = !today.equals(lastLoginDay.put(user.id, today));
        }
        return addScore(user, first ? LOGIN_REWARD : 0);
    }

    private World.User userByMobile(String mobile) {
        for (World.User u : world.users()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    /** True when code is the one last sent to the number; a matching code is used up. */
    private synchronized boolean takeCode(String mobile, String code) {
        String sent = smsCodes.get(mobile);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    private static String guest(Call call) {
        return call.userId != null ? "user " + call.userId : "device " + call.header.getGuid();
    }

    // 4: the XG push token of the user, or of the device before login.
    private Reply updateXgToken(Call call) throws Exception {
        String token = call.body(CSUpdateXGToken.PARSER).getXgToken();
        if (call.userId != null) {
            world.user(call.userId).xgToken = token;
        } else {
            synchronized (this) {
                deviceXgTokens.put(call.header.getGuid(), token);
            }
        }
        return Reply.status(0);
    }

    // 101: registers the device, answers its new guid.
    private Reply updateDevInfo(Call call) throws Exception {
        CSUpdateDevInfo info = call.body(CSUpdateDevInfo.PARSER);
        long guid;
        synchronized (this) {
            guid = ++nextGuid;
            devices.put(guid, info);
        }
        return Reply.ok(SCUpdateDevInfoRet.newBuilder().setGuid(guid).build());
    }

    // 103: makes a 4-digit code for the number and "sends" it: the server log shows it.
    private Reply smsCode(Call call) throws Exception {
        String mobile = call.body(CSGetSMSVerifyCode.PARSER).getMobileNo();
        if (mobile.isEmpty()) {
            return Reply.status(1);
        }
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (this) {
            smsCodes.put(mobile, code);
        }
        StandInServer.log("SMS to " + mobile + ": 【美食分享】您的验证码是" + code);
        return Reply.status(0);
    }

    // 102: registers a phone number with the SMS code; 101 wrong code, 103 already registered.
    private Reply regMobile(Call call) throws Exception {
        CSRegMobile req = call.body(CSRegMobile.PARSER);
        if (userByMobile(req.getMobileNo()) != null) {
            return Reply.status(103);
        }
        if (!takeCode(req.getMobileNo(), req.getVerifyCode())) {
            return Reply.status(101);
        }
        World.User user = world.newUser();
        user.mobile = req.getMobileNo();
        user.passwordHex = req.getPassword();
        synchronized (user) {
            user.info.setTelephone(req.getMobileNo());
        }
        synchronized (this) {
            regTimes.put(user.id, System.currentTimeMillis() / 1000);
            Long inviter = pendingInvites.remove(req.getMobileNo());
            if (inviter != null) {
                invitedBy.put(user.id, inviter);
            }
        }
        String token = server.newToken(user.id);
        return Reply.ok(SCRegMobileRet.newBuilder().setUserId(user.id).setToken(token).setGiftVal(world.get(ShopCommands.class).signUpGift(user.id)).build());
    }

    // 104: checks the SMS code before a password reset and answers a reset sid; 104 unknown number, 101 wrong code.
    private Reply checkVerifyCode(Call call) throws Exception {
        CSCheckSMSVerifyCode req = call.body(CSCheckSMSVerifyCode.PARSER);
        if (userByMobile(req.getMobileNo()) == null) {
            return Reply.status(104);
        }
        if (!takeCode(req.getMobileNo(), req.getVerifyCode())) {
            return Reply.status(101);
        }
        String sid = UUID.randomUUID().toString();
        synchronized (this) {
            resetSids.put(sid, req.getMobileNo());
        }
        return Reply.ok(SCCheckSMSVerifyCodeRet.newBuilder().setSid(sid).build());
    }

    // 105: sets the new password with a reset sid and logs the user in; 101 bad sid, 104 unknown number.
    private Reply resetPassword(Call call) throws Exception {
        CSResetMobilePass req = call.body(CSResetMobilePass.PARSER);
        String mobile;
        synchronized (this) {
            mobile = resetSids.get(req.getSid());
            if (mobile == null || !mobile.equals(req.getMobileNo())) {
                return Reply.status(101);
            }
            resetSids.remove(req.getSid());
        }
        World.User user = userByMobile(mobile);
        if (user == null) {
            return Reply.status(104);
        }
        user.passwordHex = req.getPassword();
        String token = server.newToken(user.id);
        return Reply.ok(SCResetMobilePassRet.newBuilder().setUserId(user.id).setToken(token).build());
    }

    // 106: phone and password (hex MD5, any case); 104 unknown number, 105 wrong password.
    private Reply loginMobile(Call call) throws Exception {
        CSLoginMobile req = call.body(CSLoginMobile.PARSER);
        World.User user = userByMobile(req.getMobileNo());
        if (user == null) {
            return Reply.status(104);
        }
        if (user.passwordHex == null || !user.passwordHex.equalsIgnoreCase(req.getPassword())) {
            return Reply.status(105);
        }
        String token = server.newToken(user.id);
        return Reply.ok(SCLoginMobileRet.newBuilder().setUserId(user.id).setToken(token)
                .setSlevel(loginReward(user)).build());
    }

    // 107: WeChat account (openid); a new one becomes a user with the WeChat profile it brings.
    private Reply loginWechat(Call call) throws Exception {
        CSLoginWechat req = call.body(CSLoginWechat.PARSER);
        if (req.getOpenid().isEmpty() || req.getWeChatToken().isEmpty()) {
            return Reply.status(107);
        }
        World.User user = null;
        synchronized (this) {
            for (World.User u : world.users()) {
                if (req.getOpenid().equals(u.wechatOpenid)) {
                    user = u;
                }
            }
            if (user == null) {
                user = world.newUser();
                user.wechatOpenid = req.getOpenid();
                regTimes.put(user.id, System.currentTimeMillis() / 1000);
                synchronized (user) {
                    if (req.hasNickName()) {
                        user.info.setNickName(req.getNickName());
                    }
                    if (req.hasGender()) {
                        user.info.setGender(req.getGender());
                    }
                    if (req.hasHPicUrl()) {
                        user.info.setPicUrl(req.getHPicUrl());
                    }
                    if (req.hasResidence()) {
                        user.info.setResidence(req.getResidence());
                    }
                }
            }
        }
        String token = server.newToken(user.id);
        SCLoginWechatRet.Builder ret = SCLoginWechatRet.newBuilder().setUserId(user.id).setToken(token)
                .setSlevel(loginReward(user)).setAccStatus(1);
        synchronized (user) {
            if (!user.info.getNickName().isEmpty()) {
                ret.setNickname(user.info.getNickName());
            }
        }
        return Reply.ok(ret.build());
    }

    // 111: Sina Weibo account (uid); a new one becomes a user without a profile.
    private Reply loginWeibo(Call call) throws Exception {
        CSLoginSinaWeibo req = call.body(CSLoginSinaWeibo.PARSER);
        if (req.getUserId().isEmpty() || req.getAccessToken().isEmpty()) {
            return Reply.status(107);
        }
        World.User user = null;
        synchronized (this) {
            for (World.User u : world.users()) {
                if (req.getUserId().equals(u.weiboUid)) {
                    user = u;
                }
            }
            if (user == null) {
                user = world.newUser();
                user.weiboUid = req.getUserId();
                regTimes.put(user.id, System.currentTimeMillis() / 1000);
            }
        }
        String token = server.newToken(user.id);
        return Reply.ok(SCLoginSinaWeiboRet.newBuilder().setUserId(user.id).setToken(token)
                .setSlevel(loginReward(user)).setAccStatus(1).build());
    }

    // 108: the caller's profile, every field as sent (the app sends the whole record).
    private Reply updateUserInfo(Call call) throws Exception {
        World.User user = world.user(call.user());
        BaseUserInfo in = call.body(CSUpdateUserInfo.PARSER).getBaseInfo();
        synchronized (user) {
            BaseUserInfo.Builder info = user.info;
            if (in.hasNickName()) {
                info.setNickName(in.getNickName());
            }
            if (in.hasPicUrl()) {
                info.setPicUrl(in.getPicUrl());
            }
            if (in.hasGender()) {
                info.setGender(in.getGender());
            }
            if (in.hasHometown()) {
                info.setHometown(in.getHometown());
            }
            if (in.hasResidence()) {
                info.setResidence(in.getResidence());
            }
            if (in.hasAge()) {
                info.setAge(in.getAge());
            }
            if (in.hasIntroduction()) {
                info.setIntroduction(in.getIntroduction());
            }
            info.clearInterestList().addAllInterestList(in.getInterestListList());
        }
        return Reply.status(0);
    }

    // 109: anyone's profile with score and level; other groups add their counts (addUserInfoPart).
    private Reply getUserInfo(Call call) throws Exception {
        long id = call.body(CSGetUserInfo.PARSER).getUserId();
        World.User user = world.user(id);
        if (user == null) {
            return Reply.status(1);
        }
        SCGetUserInfoRet.Builder ret = SCGetUserInfoRet.newBuilder();
        synchronized (user) {
            ret.setBaseInfo(user.info.build());
        }
        ret.setSlevel(addScore(user, 0));
        for (UserInfoPart part : userInfoParts) {
            part.fill(id, ret);
        }
        return Reply.ok(ret.build());
    }

    // 110: logs in with the saved token; the header echoes userId and token. An unknown token answers 106.
    private Reply loginToken(Call call) throws Exception {
        if (call.userId == null) {
            return Reply.status(106);
        }
        World.User user = world.user(call.userId);
        return Reply.ok(SCLoginTokenRet.newBuilder().setSlevel(loginReward(user)).build())
                .withUser(user.id, call.header.getToken());
    }

    // 112: the token stops being valid.
    private Reply logout(Call call) {
        if (call.header.hasToken() && !call.header.getToken().isEmpty()) {
            server.dropToken(call.header.getToken());
        }
        return Reply.status(0);
    }

    // 113: a nickname can be used when no other user has it.
    private Reply checkNickName(Call call) throws Exception {
        String name = call.body(CSCheckNickName.PARSER).getNickName().trim();
        boolean canUse = !name.isEmpty();
        for (World.User u : world.users()) {
            if (canUse && (call.userId == null || u.id != call.userId)) {
                synchronized (u) {
                    canUse = !name.equals(u.info.getNickName().trim());
                }
            }
        }
        return Reply.ok(SCCheckNickNameRet.newBuilder().setCanUse(canUse).build());
    }

    // 114: whether a phone number is registered.
    private Reply checkMobileNo(Call call) throws Exception {
        String mobile = call.body(CSChcekMobileNo.PARSER).getMobileNo();
        return Reply.ok(SCCheckMobileNoRet.newBuilder().setIsRegisted(userByMobile(mobile) != null).build());
    }

    // 116: binds a phone number and password to the caller's account; 101 wrong code, 103 number taken.
    private Reply bindMobile(Call call) throws Exception {
        World.User user = world.user(call.user());
        CSBindMobile req = call.body(CSBindMobile.PARSER);
        World.User owner = userByMobile(req.getMobileNo());
        if (owner != null && owner != user) {
            return Reply.status(103);
        }
        if (!takeCode(req.getMobileNo(), req.getVerifyCode())) {
            return Reply.status(101);
        }
        user.mobile = req.getMobileNo();
        user.passwordHex = req.getPassword();
        synchronized (user) {
            user.info.setTelephone(req.getMobileNo());
        }
        return Reply.ok(SCBindMobileRet.newBuilder().setUserId(user.id).setToken(call.header.getToken()).build());
    }

    private synchronized List<Long> invitees(long inviter) {
        List<Long> out = new ArrayList<Long>();
        for (Map.Entry<Long, Long> e : invitedBy.entrySet()) {
            if (e.getValue() == inviter) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    // 118: the caller's invite: share texts (seed invite.json), the invite page, how many registered, gifts earned.
    private Reply inviteReg(Call call) {
        long id = call.user();
        int count = invitees(id).size();
        SCInviteRegRet.Builder ret = SCInviteRegRet.newBuilder()
                .setShareTitle(text(invite, "shareTitle"))
                .setShareText(text(invite, "shareText"))
                .setSharePicUrl(text(invite, "sharePicUrl"))
                .setShareUrl(server.httpBase() + "/sollanor/invite.htm?userId=" + id)
                .setRegUserCount(count)
                .setGiftVal(count * (invite.has("giftPerInvite") ? invite.get("giftPerInvite").getAsInt() : 0));
        if (invite.has("actText")) {
            for (JsonElement line : invite.getAsJsonArray("actText")) {
                ret.addActText(line.getAsString());
            }
        }
        return Reply.ok(ret.build());
    }

    // 119: the users the caller invited, PAGE at a time from the anchor offset.
    private Reply inviteUsers(Call call) throws Exception {
        long id = call.user();
        int anchor = Math.max(0, call.body(CSGetInviteRegUsers.PARSER).getAnchor());
        List<Long> all = invitees(id);
        SCGetInviteRegUsersRet.Builder ret = SCGetInviteRegUsersRet.newBuilder();
        int end = Math.min(all.size(), anchor + PAGE);
        for (int i = anchor; i < end; i++) {
            World.User u = world.user(all.get(i));
            Long time;
            synchronized (this) {
                time = regTimes.get(u.id);
            }
            synchronized (u) {
                ret.addIUsers(SCGetInviteRegUsersRet.InviteUser.newBuilder().setNickName(u.info.getNickName())
                        .setRegTime(time == null ? 0 : time));
            }
        }
        return Reply.ok(ret.setAnchor(Math.max(anchor, end)).build());
    }

    // 201: compares the app's version code with the newest one (seed version.json).
    private Reply checkUpdate(Call call) throws Exception {
        int current = call.body(CSCheckUpdate.PARSER).getSollanorId();
        int newest = version.has("versionCode") ? version.get("versionCode").getAsInt() : 0;
        VerUpdateInfo.Builder info = VerUpdateInfo.newBuilder();
        if (current < newest) {
            UPDATESTAT stat = UPDATESTAT.valueOf(version.has("stat") ? version.get("stat").getAsInt() : 1);
            info.setStat(stat == null ? UPDATESTAT.E_UP_Need : stat).setVersionCode(newest)
                    .setVersionName(text(version, "versionName"))
                    .setDownloadUrl("/download/" + text(version, "file"));
        } else {
            info.setStat(UPDATESTAT.E_UP_None).setVersionCode(current);
        }
        return Reply.ok(SCCheckUpdateRet.newBuilder().setUpdateInfo(info).build());
    }

    // 202: keeps the feedback (and logs it).
    private Reply feedback(Call call) throws Exception {
        String comment = call.body(CSFeedback.PARSER).getComment();
        feedback.add(comment);
        StandInServer.log("feedback from " + guest(call) + ": " + comment);
        return Reply.status(0);
    }

    // 203: keeps the usage reports.
    private Reply reportStat(Call call) throws Exception {
        List<CSReportStat.StatInfo> info = call.body(CSReportStat.PARSER).getInfoList();
        stats.addAll(info);
        StandInServer.log("usage stats from " + guest(call) + ": " + info.size() + " entries");
        return Reply.status(0);
    }

    // 205: an opaque upload sign for the caller, made once.
    private Reply uploadSign(Call call) {
        long id = call.user();
        String sign;
        synchronized (this) {
            sign = signs.get(id);
            if (sign == null) {
                byte[] bytes = new byte[24];
                random.nextBytes(bytes);
                sign = Base64.getEncoder().encodeToString(bytes);
                signs.put(id, sign);
            }
        }
        return Reply.ok(SCGetTencentUploadFileInfoRet.newBuilder().setSign(sign).build());
    }

    // 304: the caller's notifications after msgid.
    private Reply userNotify(Call call) throws Exception {
        long id = call.user();
        long after = call.body(CSGetUserNotify.PARSER).getMsgid();
        List<SCUserNotify> all = world.notifications(id, after);
        // The app always asks from msgid 0: the newest NOTIFY_PAGE keep the frame small.
        List<SCUserNotify> newest = all.subList(Math.max(0, all.size() - NOTIFY_PAGE), all.size());
        return Reply.ok(SCGetUserNotifyRet.newBuilder().addAllMsgs(newest).build());
    }

    /** GET /download/FILE: the newest version's package (the file the update check names). */
    private void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/download/".length());
        if (!name.equals(text(version, "file"))) {
            Commands.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] body = ("stand-in update package " + text(version, "versionName")).getBytes("UTF-8");
        Commands.send(exchange, 200, "application/vnd.android.package-archive", body);
    }

    /** GET /sollanor/invite.htm?userId=N: the invite page; with &mobile=M the number is invited by user N. */
    private void invitePage(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        World.User inviter = null;
        try {
            inviter = world.user(Long.parseLong(query.get("userId")));
        } catch (NumberFormatException e) {
            // no inviter
        }
        if (inviter == null) {
            Commands.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String mobile = query.get("mobile");
        String note = "";
        if (mobile != null && !mobile.isEmpty() && userByMobile(mobile) == null) {
            synchronized (this) {
                pendingInvites.put(mobile, inviter.id);
            }
            note = "<p>已接受邀请，请用 " + escape(mobile) + " 注册美食分享。</p>";
        }
        String name;
        synchronized (inviter) {
            name = inviter.info.getNickName();
        }
        String html = "<html><body><h3>" + escape(text(invite, "shareTitle")) + "</h3><p>" + escape(name)
                + " 邀请你加入美食分享。</p>" + note
                + "<form method=\"get\"><input type=\"hidden\" name=\"userId\" value=\"" + inviter.id + "\"/>"
                + "<input name=\"mobile\"/><input type=\"submit\" value=\"接受邀请\"/></form></body></html>";
        Commands.send(exchange, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
    }

    private static String text(JsonObject seed, String key) {
        return seed.has(key) ? seed.get(key).getAsString() : "";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
