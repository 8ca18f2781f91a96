package server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's data, held in memory, and one method per endpoint. Every public entry point is
 * synchronized, so the handlers, which run on several threads, see the data one at a time.
 */
final class Store {
    /** The profile item keys, in the order showMeta.do lists them. */
    static final String[] KEYS = {"PHONE", "SHONE", "EMAIL", "WECHAT", "WEIBO", "BIR", "ADDRESS"};
    static final String DEFAULT_GROUP = "默认";
    static final int MEMBER = 0, CREATOR = 1, ADMIN = 2;
    /** The upload tokens are signed like Qiniu's, with this key pair, for this bucket. */
    static final String ACCESS_KEY = "teamhub-access", SECRET_KEY = "teamhub-secret", BUCKET = "teamhub";

    private interface Endpoint {
        JSONObject answer(JSONObject in) throws JSONException;
    }

    private static final class User {
        int id;
        String phone, name, password = "", icon = "MORENU1";
        boolean registered;
        final List<Item> items = new ArrayList<>();
    }

    private static final class Item {
        int metaId;
        String key, value;
    }

    private static final class Team {
        int id, owner, defaultGroup;
        String name, intro, icon = "MORENT1";
        /** user id → place in the team; insertion order is the order members are listed. */
        final Map<Integer, Member> members = new LinkedHashMap<>();
    }

    private static final class Group {
        int id, teamId;
        String name;
    }

    private static final class Member {
        int groupId, state;

        Member(int groupId, int state) {
            this.groupId = groupId;
            this.state = state;
        }
    }

    private static final class JoinRequest {
        int teamId, userId;
        String remark;
        boolean handled;
    }

    private static final class ChatGroup {
        String id, name;
        int teamId, ownerId;
    }

    private static final class Code {
        String digits;
        boolean checked;
    }

    private final Random random = new SecureRandom();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Team> teams = new LinkedHashMap<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final Map<String, ChatGroup> chatGroups = new LinkedHashMap<>();
    private final List<JoinRequest> requests = new ArrayList<>();
    /** "<phone> <sign>" → the last code sent for it. */
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, List<String>> inbox = new HashMap<>();
    private final Map<Integer, List<JSONObject>> pushes = new HashMap<>();
    private final Map<String, Integer> tokenUsers = new HashMap<>();
    private final Map<Integer, String> userTokens = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private int nextUserId = 1, nextTeamId = 100001, nextGroupId = 1, nextMetaId = 1;

    Store() {
        endpoints.put("doLogin", this::login);
        endpoints.put("getCode", this::getCode);
        endpoints.put("checkCode", this::checkCode);
        endpoints.put("doRegiter", this::register);
        endpoints.put("doForget", this::forget);
        endpoints.put("changePass", this::changePassword);
        endpoints.put("changeNa", this::changeName);
        endpoints.put("showMeta", this::showMeta);
        endpoints.put("getIconAndName", this::iconAndName);
        endpoints.put("addMeta", this::addMeta);
        endpoints.put("changeMeta", this::changeMeta);
        endpoints.put("delMeta", this::deleteMeta);
        endpoints.put("getRongYunToken", this::chatToken);
        endpoints.put("upUIcon2_1", this::userIconToken);
        endpoints.put("upUIcon2_2", this::userIcon);
        endpoints.put("upTIcon2_1", this::teamIconToken);
        endpoints.put("upTIcon2_2", this::teamIcon);
        endpoints.put("feedback", this::feedback);
        endpoints.put("createTeam", this::createTeam);
        endpoints.put("showUserTeamMeta", this::userTeams);
        endpoints.put("showTeamMeta", this::showTeam);
        endpoints.put("editTeam", this::editTeam);
        endpoints.put("exitTeam", this::exitTeam);
        endpoints.put("delTeam", this::deleteTeam);
        endpoints.put("getTeamUser", this::teamUsers);
        endpoints.put("createGroup", this::createGroup);
        endpoints.put("modifyGroup", this::renameGroup);
        endpoints.put("delGroup", this::deleteGroup);
        endpoints.put("addMember", this::addMember);
        endpoints.put("addMembers", this::addMembers);
        endpoints.put("addName", this::addName);
        endpoints.put("delMember", this::deleteMember);
        endpoints.put("modifyMemMeta", this::modifyMember);
        endpoints.put("searchMember", this::searchAllTeams);
        endpoints.put("searchMember2", this::searchTeam);
        endpoints.put("joinTeam", this::joinTeam);
        endpoints.put("joinTeam2", this::answerJoin);
        endpoints.put("createChatGroup", this::createChatGroup);
        endpoints.put("getChatGroupOwner", this::ownedChatGroups);
        endpoints.put("changeChatGroupName", this::renameChatGroup);
        endpoints.put("delChatGroup", this::deleteChatGroup);
    }

    boolean has(String endpoint) {
        return endpoints.containsKey(endpoint);
    }

    synchronized JSONObject call(String endpoint, JSONObject in) throws JSONException {
        return endpoints.get(endpoint).answer(in);
    }

    synchronized List<String> inbox(String phone) {
        return new ArrayList<>(inbox.getOrDefault(phone, new ArrayList<>()));
    }

    synchronized List<JSONObject> takePushes(String userId) {
        List<JSONObject> waiting = pushes.remove(number(userId));
        return waiting == null ? new ArrayList<>() : waiting;
    }

    synchronized String userOfToken(String token) {
        Integer userId = tokenUsers.get(token);
        return userId == null ? null : String.valueOf(userId);
    }

    // ---- accounts

    private JSONObject login(JSONObject in) throws JSONException {
        User user = accountByPhone(text(in, "VID"));
        if (user == null) {
            return reply("SUCCESS", "-1");
        }
        if (!user.password.equals(text(in, "PASSWORD"))) {
            return reply("SUCCESS", "0");
        }
        return reply("SUCCESS", String.valueOf(user.id), "ICON", user.icon, "USAERNAME", user.name);
    }

    /** SIGN "RE" sends a code for registering, "FO" one for a forgotten password. */
    private JSONObject getCode(JSONObject in) throws JSONException {
        String phone = text(in, "PHONE"), sign = text(in, "SIGN");
        if (phone.isEmpty() || !(sign.equals("RE") || sign.equals("FO"))) {
            return reply("SUCCESS", "0");
        }
        boolean registered = accountByPhone(phone) != null;
        if (sign.equals("RE") && registered || sign.equals("FO") && !registered) {
            return reply("SUCCESS", "-1");
        }
        Code code = new Code();
        code.digits = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + " " + sign, code);
        inbox.computeIfAbsent(phone, p -> new ArrayList<>()).add("验证码：" + code.digits);
        return reply("SUCCESS", "1");
    }

    private JSONObject checkCode(JSONObject in) throws JSONException {
        String phone = text(in, "PHONE"), sign = text(in, "SIGN");
        Code code = codes.get(phone + " " + sign);
        if (code == null || !code.digits.equals(text(in, "CODE"))) {
            return reply("SUCCESS", "0");
        }
        code.checked = true;
        if (sign.equals("FO")) {
            User user = accountByPhone(phone);
            return user == null ? reply("SUCCESS", "0") : reply("SUCCESS", "1", "USERID", String.valueOf(user.id));
        }
        return reply("SUCCESS", "1");
    }

    /** Registers a phone whose RE code was checked; a placeholder made by addMember is taken over. */
    private JSONObject register(JSONObject in) throws JSONException {
        String phone = text(in, "PHONE"), name = text(in, "USERNAME"), password = text(in, "PASSWORD");
        if (phone.isEmpty() || name.isEmpty() || password.isEmpty() || !takeCheckedCode(phone, "RE")
                || accountByPhone(phone) != null) {
            return reply("SUCCESS", "0");
        }
        User user = userByPhone(phone);
        if (user == null) {
            user = newUser(phone);
        }
        user.name = name;
        user.password = password;
        user.registered = true;
        return reply("SUCCESS", "1");
    }

    /** Sets a new password once the FO code for the user's phone was checked. */
    private JSONObject forget(JSONObject in) throws JSONException {
        User user = user(in, "USERID");
        String password = text(in, "PASS");
        if (user == null || !user.registered || password.isEmpty() || !takeCheckedCode(user.phone, "FO")) {
            return reply("SUCCESS", "0");
        }
        user.password = password;
        return reply("SUCCESS", "1");
    }

    private JSONObject changePassword(JSONObject in) throws JSONException {
        User user = user(in, "USERID");
        String password = text(in, "NEWP");
        if (user == null || !user.registered || password.isEmpty()) {
            return reply("SUCCESS", "0");
        }
        if (!user.password.equals(text(in, "OLDP"))) {
            return reply("SUCCESS", "-1");
        }
        user.password = password;
        return reply("SUCCESS", "1");
    }

    private JSONObject changeName(JSONObject in) throws JSONException {
        User user = user(in, "USERID");
        String name = text(in, "USERNAME");
        if (user == null || name.isEmpty()) {
            return reply("SUCCESS", "0");
        }
        user.name = name;
        return reply("SUCCESS", "1");
    }

    // ---- profile

    /** INFO holds all seven arrays, empty ones too; SUCEESS (sic) is what ConversationEngine reads. */
    private JSONObject showMeta(JSONObject in) throws JSONException {
        User user = user(in, "USERID");
        if (user == null) {
            return reply("SUCEESS", "0");
        }
        JSONObject info = new JSONObject();
        for (String key : KEYS) {
            info.put(key, new JSONArray());
        }
        for (Item item : user.items) {
            info.getJSONArray(item.key).put(reply("METAID", String.valueOf(item.metaId), item.key, item.value));
        }
        return reply("INFO", info, "NAME", user.name, "ICON", user.icon, "SUCEESS", "1");
    }

    private JSONObject iconAndName(JSONObject in) throws JSONException {
        User user = user(in, "USERID");
        if (user == null) {
            return reply("SUCCESS", "0");
        }
        return reply("SUCCESS", "1", "NAME", user.name, "ICON", user.icon);
    }

    /** INFO names the key, and the value comes under that key. */
    private JSONObject addMeta(JSONObject in) throws JSONException {
        User user = user(in, "USERID");
        String key = text(in, "INFO");
        if (user == null || !isKey(key)) {
            return reply("SUCCESS", "0");
        }
        Item item = addItem(user, key, text(in, key));
        return reply("SUCCESS", "1", "METAID", String.valueOf(item.metaId));
    }

    private JSONObject changeMeta(JSONObject in) throws JSONException {
        Item item = itemById(number(text(in, "METAID")));
        if (item == null) {
            return reply("SUCCESS", "0");
        }
        item.value = text(in, "VALUE");
        return reply("SUCCESS", "1");
    }

    private JSONObject deleteMeta(JSONObject in) throws JSONException {
        int metaId = number(text(in, "METAID"));
        for (User user : users.values()) {
            for (Item item : user.items) {
                if (item.metaId == metaId) {
                    user.items.remove(item);
                    return reply("SUCCESS", "1");
                }
            }
        }
        return reply("SUCCESS", "0");
    }

    /** The chat token: made once per user and remembered, so the chat relay can tell who it is. */
    private JSONObject chatToken(JSONObject in) throws JSONException {
        User user = user(in, "USERID");
        if (user == null || !user.registered) {
            return reply("SUCCESS", "0");
        }
        String token = userTokens.get(user.id);
        if (token == null) {
            byte[] bytes = new byte[24];
            random.nextBytes(bytes);
            token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            userTokens.put(user.id, token);
            tokenUsers.put(token, user.id);
        }
        return reply("SUCCESS", "1", "ROTOKEN", token);
    }

    private JSONObject userIconToken(JSONObject in) throws JSONException {
        if (user(in, "USERID") == null) {
            return reply("SUCCESS", "0");
        }
        return reply("SUCCESS", "1", "UPTOKEN", uploadToken());
    }

    private JSONObject userIcon(JSONObject in) throws JSONException {
        User user = user(in, "USERID");
        String icon = text(in, "ICONNAME");
        if (user == null || icon.isEmpty()) {
            return reply("SUCCESS", "0");
        }
        user.icon = icon;
        return reply("SUCCESS", "1");
    }

    private JSONObject teamIconToken(JSONObject in) throws JSONException {
        if (user(in, "USERID") == null || team(in, "TEAMID") == null) {
            return reply("SUCCESS", "0");
        }
        return reply("SUCCESS", "1", "UPTOKEN", uploadToken());
    }

    private JSONObject teamIcon(JSONObject in) throws JSONException {
        Team team = team(in, "TEAMID");
        String icon = text(in, "ICONNAME");
        if (team == null || icon.isEmpty()) {
            return reply("SUCCESS", "0");
        }
        team.icon = icon;
        return reply("SUCCESS", "1");
    }

    private JSONObject feedback(JSONObject in) throws JSONException {
        User user = user(in, "USERID");
        String content = text(in, "CONTENT");
        if (user == null || content.isEmpty()) {
            return reply("SUCCESS", 0);
        }
        feedback.add(user.id + ": " + content);
        return reply("SUCCESS", 1);
    }

    // ---- teams

    /** Answers the new team's id as SUCCESS; the owner becomes the creator, in the default group. */
    private JSONObject createTeam(JSONObject in) throws JSONException {
        User owner = user(in, "OWNER");
        String name = text(in, "TEAM_NAME");
        if (owner == null || !owner.registered || name.isEmpty()) {
            return reply("SUCCESS", "0");
        }
        Team team = new Team();
        team.id = nextTeamId++;
        team.name = name;
        team.intro = text(in, "INTRO");
        team.owner = owner.id;
        if (!text(in, "ICON_URL").isEmpty()) {
            team.icon = text(in, "ICON_URL");
        }
        teams.put(team.id, team);
        team.defaultGroup = newGroup(team, DEFAULT_GROUP).id;
        team.members.put(owner.id, new Member(team.defaultGroup, CREATOR));
        return reply("SUCCESS", String.valueOf(team.id));
    }

    private JSONObject userTeams(JSONObject in) throws JSONException {
        User user = user(in, "USERID");
        JSONArray list = new JSONArray();
        for (Team team : teams.values()) {
            if (user != null && team.members.containsKey(user.id)) {
                list.put(reply("TEAM_ID", String.valueOf(team.id), "TEAM_NAME", team.name, "ICON", team.icon,
                        "OWNERID", String.valueOf(team.owner)));
            }
        }
        return reply("SUCCESS", user == null ? "0" : "1", "TEAM_LIST", list);
    }

    /** STATE is the asking user's role in the team: "1" for the founder. */
    private JSONObject showTeam(JSONObject in) throws JSONException {
        Team team = team(in, "TEAMID");
        if (team == null) {
            return reply("SUCCESS", "0");
        }
        Member member = team.members.get(number(text(in, "USERID")));
        return reply("SUCCESS", "1", "STATE", String.valueOf(member == null ? MEMBER : member.state),
                "TEAM_NAME", team.name, "ICON", team.icon, "INTRO", team.intro);
    }

    private JSONObject editTeam(JSONObject in) throws JSONException {
        Team team = team(in, "TEAMID");
        String name = text(in, "TEAMNAME");
        if (team == null || name.isEmpty()) {
            return reply("SUCCESS", "0");
        }
        team.name = name;
        team.intro = text(in, "INTRO");
        return reply("SUCCESS", "1");
    }

    /** The founder cannot leave; the founder and the admins hear that someone left. */
    private JSONObject exitTeam(JSONObject in) throws JSONException {
        Team team = team(in, "TEAMID");
        User user = user(in, "USERID");
        if (team == null || user == null || !team.members.containsKey(user.id) || user.id == team.owner) {
            return reply("SUCCESS", 0);
        }
        team.members.remove(user.id);
        for (int manager : managers(team)) {
            push(manager, "exit_team", user.name, team.name, team.id, user.id);
        }
        return reply("SUCCESS", 1);
    }

    private JSONObject deleteTeam(JSONObject in) throws JSONException {
        Team team = team(in, "TEAMID");
        if (team == null) {
            return reply("SUCCESS", "0");
        }
        removeTeam(team);
        return reply("SUCCESS", "1");
    }

    /** Groups in GROUPLIST.GROUPITEAM; members in USERLIST under their group's name. */
    private JSONObject teamUsers(JSONObject in) throws JSONException {
        Team team = team(in, "TEAMID");
        if (team == null) {
            return reply("SUCCESS", "0");
        }
        JSONArray groupItems = new JSONArray();
        JSONObject userList = new JSONObject();
        for (Group group : groupsOf(team)) {
            groupItems.put(reply("GROUPID", String.valueOf(group.id), "GROUPNAME", group.name));
            JSONArray rows = new JSONArray();
            for (Map.Entry<Integer, Member> entry : team.members.entrySet()) {
                if (entry.getValue().groupId == group.id) {
                    User user = users.get(entry.getKey());
                    rows.put(reply("ICON", user.icon, "USERID", String.valueOf(user.id), "USERNAME", user.name,
                            "STATE", String.valueOf(entry.getValue().state), "RESTATE", user.registered ? "1" : "0",
                            "PHONE", user.phone));
                }
            }
            userList.put(group.name, rows);
        }
        return reply("SUCCESS", "1", "GROUPLIST", reply("GROUPITEAM", groupItems), "USERLIST", userList);
    }

    // ---- groups (names are unique in a team, because USERLIST is keyed by them)

    private JSONObject createGroup(JSONObject in) throws JSONException {
        Team team = team(in, "TEAMID");
        String name = text(in, "GROUPNAME");
        if (team == null || name.isEmpty() || groupNamed(team, name) != null) {
            return reply("SUCCESS", "0");
        }
        return reply("SUCCESS", "1", "GROUPID", String.valueOf(newGroup(team, name).id));
    }

    private JSONObject renameGroup(JSONObject in) throws JSONException {
        Group group = groups.get(number(text(in, "GROUPID")));
        String name = text(in, "GROUPNAME");
        if (group == null || name.isEmpty()) {
            return reply("SUCCESS", "0");
        }
        Group sameName = groupNamed(teams.get(group.teamId), name);
        if (sameName != null && sameName != group) {
            return reply("SUCCESS", "0");
        }
        group.name = name;
        return reply("SUCCESS", "1");
    }

    /** The default group stays; a deleted group's members move into it. */
    private JSONObject deleteGroup(JSONObject in) throws JSONException {
        Group group = groups.get(number(text(in, "GROUPID")));
        if (group == null) {
            return reply("SUCCESS", "0");
        }
        Team team = teams.get(group.teamId);
        if (group.id == team.defaultGroup) {
            return reply("SUCCESS", "DEFAULT");
        }
        for (Member member : team.members.values()) {
            if (member.groupId == group.id) {
                member.groupId = team.defaultGroup;
            }
        }
        groups.remove(group.id);
        return reply("SUCCESS", "1");
    }

    // ---- members

    /** 1 added, 2 added but not registered (with its USERID, for addName.do), -1 already in, 0 fail. */
    private JSONObject addMember(JSONObject in) throws JSONException {
        Team team = team(in, "TEAMID");
        Group group = groups.get(number(text(in, "GROUPID")));
        String phone = text(in, "PHONE");
        if (team == null || group == null || group.teamId != team.id || phone.isEmpty()) {
            return reply("SUCCESS", 0);
        }
        User user = userByPhone(phone);
        if (user != null && team.members.containsKey(user.id)) {
            return reply("SUCCESS", -1);
        }
        if (user == null) {
            user = newUser(phone);
        }
        putMember(team, group, user, user(in, "USERID"));
        return user.registered ? reply("SUCCESS", 1) : reply("SUCCESS", 2, "USERID", String.valueOf(user.id));
    }

    /** PHONES holds phone numbers, or objects with PHONE and an optional NAME. */
    private JSONObject addMembers(JSONObject in) throws JSONException {
        Team team = team(in, "TEAMID");
        if (team == null) {
            return reply("SUCCESS", -1);
        }
        Group group = groups.get(number(text(in, "GROUPID")));
        Object phones = in.opt("PHONES");
        if (group == null || group.teamId != team.id || !(phones instanceof JSONArray)) {
            return reply("SUCCESS", 0);
        }
        JSONArray list = (JSONArray) phones;
        for (int i = 0; i < list.length(); i++) {
            Object entry = list.get(i);
            String phone = entry instanceof JSONObject ? text((JSONObject) entry, "PHONE")
                    : entry == JSONObject.NULL ? "" : entry.toString();
            String name = entry instanceof JSONObject ? text((JSONObject) entry, "NAME") : "";
            if (phone.isEmpty()) {
                continue;
            }
            User user = userByPhone(phone);
            if (user == null) {
                user = newUser(phone);
            }
            if (!user.registered && !name.isEmpty()) {
                user.name = name;
            }
            if (!team.members.containsKey(user.id)) {
                putMember(team, group, user, user(in, "USERID"));
            }
        }
        return reply("SUCCESS", 1);
    }

    /** Names a placeholder user; a registered user keeps the name it chose. */
    private JSONObject addName(JSONObject in) throws JSONException {
        User user = user(in, "USERID");
        String name = text(in, "USERNAME");
        if (user == null || user.registered || name.isEmpty()) {
            return reply("SUCCESS", "0");
        }
        user.name = name;
        return reply("SUCCESS", "1");
    }

    /** MANAGEID must be the founder or an admin; removing the founder (by the founder) ends the team. */
    private JSONObject deleteMember(JSONObject in) throws JSONException {
        Team team = team(in, "TEAMID");
        User user = user(in, "USERID"), manager = user(in, "MANAGEID");
        if (team == null || user == null || manager == null || !team.members.containsKey(user.id)
                || !managers(team).contains(manager.id)) {
            return reply("SUCCESS", "0");
        }
        if (user.id == team.owner) {
            if (manager.id != team.owner) {
                return reply("SUCCESS", "0");
            }
            removeTeam(team);
            return reply("SUCCESS", "1");
        }
        team.members.remove(user.id);
        push(user.id, "del_member", team.name, manager.name, team.id, manager.id);
        return reply("SUCCESS", "1");
    }

    /**
     * Name, group (when NEWGROUPID is not empty), role (STATE "0" or "2"; the founder keeps his) and
     * profile items: each key may hold {"METAID":"..","<KEY>":".."}, which updates that item or, with
     * no known METAID, adds one.
     */
    private JSONObject modifyMember(JSONObject in) throws JSONException {
        Team team = team(in, "TEAMID");
        User user = user(in, "USERID");
        Member member = team == null || user == null ? null : team.members.get(user.id);
        Group group = groups.get(number(text(in, "NEWGROUPID")));
        boolean moves = !text(in, "NEWGROUPID").isEmpty();
        if (member == null || moves && (group == null || group.teamId != team.id)) {
            return reply("SUCCESS", "0");
        }
        if (!text(in, "USERNAME").isEmpty()) {
            user.name = text(in, "USERNAME");
        }
        if (moves) {
            member.groupId = group.id;
        }
        String state = text(in, "STATE");
        if (member.state != CREATOR && (state.equals("0") || state.equals("2"))) {
            member.state = Integer.parseInt(state);
        }
        for (String key : KEYS) {
            JSONObject given = object(in.opt(key));
            if (given == null) {
                continue;
            }
            Item item = itemById(number(text(given, "METAID")));
            if (item != null && user.items.contains(item) && item.key.equals(key)) {
                item.value = text(given, key);
            } else if (!text(given, key).isEmpty()) {
                addItem(user, key, text(given, key));
            }
        }
        return reply("SUCCESS", "1");
    }

    /** Members of all the asking user's teams, each once, whose name holds NAME. */
    private JSONObject searchAllTeams(JSONObject in) throws JSONException {
        User asker = user(in, "USERID");
        if (asker == null) {
            return reply("SUCCESS", "0");
        }
        String name = text(in, "NAME");
        Map<Integer, User> found = new LinkedHashMap<>();
        for (Team team : teams.values()) {
            if (team.members.containsKey(asker.id)) {
                for (int userId : team.members.keySet()) {
                    User user = users.get(userId);
                    if (user.name.contains(name)) {
                        found.put(user.id, user);
                    }
                }
            }
        }
        JSONArray list = new JSONArray();
        for (User user : found.values()) {
            list.put(reply("ICON", user.icon, "USERID", String.valueOf(user.id), "USERNAME", user.name,
                    "RESTATE", user.registered ? "1" : "0"));
        }
        return reply("SUCCESS", "1", "USER_LIST", list);
    }

    private JSONObject searchTeam(JSONObject in) throws JSONException {
        Team team = team(in, "TEAMID");
        if (team == null) {
            return reply("SUCCESS", 0);
        }
        String name = text(in, "NAME");
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Member> entry : team.members.entrySet()) {
            User user = users.get(entry.getKey());
            Group group = groups.get(entry.getValue().groupId);
            if (user.name.contains(name)) {
                list.put(reply("ICON", user.icon, "USERID", String.valueOf(user.id), "GROUPID", String.valueOf(group.id),
                        "GROUPNAME", group.name, "USERNAME", user.name, "RESTATE", user.registered ? "1" : "0"));
            }
        }
        return reply("SUCCESS", 1, "USER_LIST", list);
    }

    /** Records the request and tells the founder and the admins ("join" push). */
    private JSONObject joinTeam(JSONObject in) throws JSONException {
        Team team = team(in, "TEAMID");
        if (team == null) {
            return reply("SUCCESS", "-1");
        }
        User user = user(in, "USERID");
        if (user == null || !user.registered) {
            return reply("SUCCESS", "0");
        }
        if (team.members.containsKey(user.id)) {
            return reply("SUCCESS", "-2");
        }
        JoinRequest request = lastRequest(team.id, user.id);
        if (request == null || request.handled) {
            request = new JoinRequest();
            request.teamId = team.id;
            request.userId = user.id;
            requests.add(request);
        }
        request.remark = text(in, "REMARK");
        String extra = reply("picUrl", user.icon, "name", user.name, "teamName", team.name).toString();
        for (int manager : managers(team)) {
            push(manager, "join", request.remark, extra, team.id, user.id);
        }
        return reply("SUCCESS", "1");
    }

    /** A founder or admin passes (into GROUPID) or refuses a request; "2" when it was handled before. */
    private JSONObject answerJoin(JSONObject in) throws JSONException {
        Team team = team(in, "TEAMID");
        User applicant = user(in, "USERID");
        String operation = text(in, "OPERATION");
        if (team == null || applicant == null || !managers(team).contains(number(text(in, "MANAGEID")))
                || !(operation.equals("pass") || operation.equals("refuse"))) {
            return reply("SUCCESS", "0");
        }
        JoinRequest request = lastRequest(team.id, applicant.id);
        if (request == null) {
            return reply("SUCCESS", "0");
        }
        if (request.handled) {
            return reply("SUCCESS", "2");
        }
        if (operation.equals("pass")) {
            Group group = groups.get(number(text(in, "GROUPID")));
            if (group == null || group.teamId != team.id) {
                return reply("SUCCESS", "0");
            }
            if (!team.members.containsKey(applicant.id)) {
                team.members.put(applicant.id, new Member(group.id, MEMBER));
            }
        }
        request.handled = true;
        push(applicant.id, "join_apply", operation, "", applicant.id, team.id);
        return reply("SUCCESS", "1");
    }

    // ---- chat groups

    private JSONObject createChatGroup(JSONObject in) throws JSONException {
        User owner = user(in, "OWNERID");
        Team team = team(in, "TEAMID");
        String id = text(in, "CHATGROUPID");
        if (owner == null || team == null || id.isEmpty()) {
            return reply("SUCCESS", "0");
        }
        ChatGroup chat = new ChatGroup();
        chat.id = id;
        chat.name = text(in, "CHATGROUPNAME");
        chat.teamId = team.id;
        chat.ownerId = owner.id;
        chatGroups.put(id, chat);
        return reply("SUCCESS", "1");
    }

    /** SUCCESS is an object here: NetEngine.parseDiscussionGroup reads it with getJSONObject. */
    private JSONObject ownedChatGroups(JSONObject in) throws JSONException {
        int ownerId = number(text(in, "OWNERID"));
        JSONArray list = new JSONArray();
        for (ChatGroup chat : chatGroups.values()) {
            if (chat.ownerId == ownerId) {
                list.put(reply("CHATGROUPID", chat.id, "GROUPNAME", chat.name, "TEAMID", String.valueOf(chat.teamId),
                        "OWNERID", String.valueOf(chat.ownerId)));
            }
        }
        return reply("SUCCESS", new JSONObject(), "INFOLIST", list);
    }

    /** The new name comes as CHATGROUPNERNAME (sic). */
    private JSONObject renameChatGroup(JSONObject in) throws JSONException {
        ChatGroup chat = chatGroups.get(text(in, "CHATGROUPID"));
        String name = text(in, "CHATGROUPNERNAME");
        if (chat == null || name.isEmpty()) {
            return reply("SUCCESS", "0");
        }
        chat.name = name;
        return reply("SUCCESS", "1");
    }

    private JSONObject deleteChatGroup(JSONObject in) throws JSONException {
        return reply("SUCCESS", chatGroups.remove(text(in, "CHATGROUPID")) == null ? "0" : "1");
    }

    // ---- helpers

    /** A user made for a phone: registered later by doRegiter.do, or still a placeholder. */
    private User newUser(String phone) {
        User user = new User();
        user.id = nextUserId++;
        user.phone = phone;
        user.name = phone;
        users.put(user.id, user);
        addItem(user, "PHONE", phone);
        return user;
    }

    private Item addItem(User user, String key, String value) {
        Item item = new Item();
        item.metaId = nextMetaId++;
        item.key = key;
        item.value = value;
        user.items.add(item);
        return item;
    }

    private Item itemById(int metaId) {
        for (User user : users.values()) {
            for (Item item : user.items) {
                if (item.metaId == metaId) {
                    return item;
                }
            }
        }
        return null;
    }

    private Group newGroup(Team team, String name) {
        Group group = new Group();
        group.id = nextGroupId++;
        group.teamId = team.id;
        group.name = name;
        groups.put(group.id, group);
        return group;
    }

    private List<Group> groupsOf(Team team) {
        List<Group> list = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.teamId == team.id) {
                list.add(group);
            }
        }
        return list;
    }

    private Group groupNamed(Team team, String name) {
        for (Group group : groupsOf(team)) {
            if (group.name.equals(name)) {
                return group;
            }
        }
        return null;
    }

    /** The founder and the admins. */
    private List<Integer> managers(Team team) {
        List<Integer> list = new ArrayList<>();
        for (Map.Entry<Integer, Member> entry : team.members.entrySet()) {
            if (entry.getValue().state != MEMBER) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    private void putMember(Team team, Group group, User user, User operator) throws JSONException {
        team.members.put(user.id, new Member(group.id, MEMBER));
        if (operator != null) {
            push(user.id, "add_member", team.name, operator.name, team.id, operator.id);
        }
    }

    /** Removes the team with its groups, requests and chat groups; the members other than the founder hear of it. */
    private void removeTeam(Team team) throws JSONException {
        for (int userId : team.members.keySet()) {
            if (userId != team.owner) {
                push(userId, "del_team", team.name, "", team.id, team.owner);
            }
        }
        teams.remove(team.id);
        groups.values().removeIf(group -> group.teamId == team.id);
        requests.removeIf(request -> request.teamId == team.id);
        chatGroups.values().removeIf(chat -> chat.teamId == team.id);
    }

    private JoinRequest lastRequest(int teamId, int userId) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            JoinRequest request = requests.get(i);
            if (request.teamId == teamId && request.userId == userId) {
                return request;
            }
        }
        return null;
    }

    /** Queues a push for the chat relay, shaped like the app's ContactNotificationMessage. */
    private void push(int userId, String operation, String message, String extra, int target, int source)
            throws JSONException {
        pushes.computeIfAbsent(userId, id -> new ArrayList<>()).add(reply("operation", operation, "message", message,
                "extra", extra, "targetUserId", String.valueOf(target), "sourceUserId", String.valueOf(source)));
    }

    private boolean takeCheckedCode(String phone, String sign) {
        Code code = codes.get(phone + " " + sign);
        if (code == null || !code.checked) {
            return false;
        }
        codes.remove(phone + " " + sign);
        return true;
    }

    /** Any user with this phone, placeholder or not. */
    private User userByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    /** The registered user with this phone. */
    private User accountByPhone(String phone) {
        User user = userByPhone(phone);
        return user != null && user.registered ? user : null;
    }

    private User user(JSONObject in, String key) {
        return users.get(number(text(in, key)));
    }

    private Team team(JSONObject in, String key) {
        return teams.get(number(text(in, key)));
    }

    private static boolean isKey(String key) {
        for (String known : KEYS) {
            if (known.equals(key)) {
                return true;
            }
        }
        return false;
    }

    private String uploadToken() throws JSONException {
        JSONObject policy = reply("scope", BUCKET, "deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    /** An upload token's signature of its encoded policy, with the secret key. */
    static String sign(String encodedPolicy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A request value as text: "" when it is missing or null. */
    static String text(JSONObject in, String key) {
        return in.isNull(key) ? "" : in.optString(key);
    }

    /** An id as a number, 0 (which no record has) when it is not one. */
    static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** A JSON object sent as an object or as a string holding one; null otherwise. */
    private static JSONObject object(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String && !((String) value).isEmpty()) {
            try {
                return new JSONObject((String) value);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /** An answer from key, value pairs; a null value is sent as "". */
    static JSONObject reply(Object... pairs) throws JSONException {
        JSONObject answer = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            answer.put((String) pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return answer;
    }
}
