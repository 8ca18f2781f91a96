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
        endpoints.put("createProject", this::createProject);
        endpoints.put("showProject", this::showProject);
        endpoints.put("answerProject", this::answerProject);
        endpoints.put("upPIcon2_2", this::projectIcon);
        endpoints.put("showUserProject", this::userProjects);
        endpoints.put("showProjectDetail", this::projectDetail);
        endpoints.put("addProjectMembers", this::addProjectMembers);
        endpoints.put("quitProject", this::quitProject);
        endpoints.put("editProject", this::editProject);
        endpoints.put("showProjectMember", this::showProjectMember);
        endpoints.put("modifyProjectMember", this::modifyProjectMember);
        endpoints.put("delProjectMember", this::deleteProjectMember);
        endpoints.put("createTask", this::createTask);
        endpoints.put("editTask", this::editTask);
        endpoints.put("showTask", this::showTask);
        endpoints.put("showTaskLog", this::taskLog);
        endpoints.put("delTask", this::deleteTask);
        endpoints.put("changeTaskLevel", this::changeTaskLevel);
        endpoints.put("changeTaskSchedule", this::changeTaskSchedule);
        endpoints.put("getContacts", this::contactList);
        endpoints.put("addContact", this::addContact);
        endpoints.put("addContacts", this::addContacts);
        endpoints.put("delContact", this::deleteContact);
        endpoints.put("showPerson", this::showPerson);
        endpoints.put("editPerson", this::editPerson);
        endpoints.put("invitePerson", this::invitePerson);
        endpoints.put("getUserCode", this::userCode);
        endpoints.put("getTeamCode", this::teamCode);
        endpoints.put("transferTeam", this::transferTeam);
        endpoints.put("getGroupOrder", this::groupOrder);
        endpoints.put("sortGroup", this::sortGroups);
        endpoints.put("thirdLogin", this::thirdLogin);
        endpoints.put("bindPhone", this::bindPhone);
        endpoints.put("showUserById", this::userById);
        endpoints.put("showTeamByCode", this::teamByCode);
        endpoints.put("showUserExtra", this::userExtra);
        endpoints.put("changeUserExtra", this::changeUserExtra);
        endpoints.put("checkVersion", this::checkVersion);
        endpoints.put("showExplore", this::exploreList);
        endpoints.put("search", this::search);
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

    /**
     * SIGN "RE" sends a code for registering, "FO" one for a forgotten password, "BI" one for binding
     * the phone to a QQ or WeChat account.
     */
    private JSONObject getCode(JSONObject in) throws JSONException {
        String phone = text(in, "PHONE"), sign = text(in, "SIGN");
        if (phone.isEmpty() || !(sign.equals("RE") || sign.equals("FO") || sign.equals("BI"))) {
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
        User account = sign.equals("BI") ? accountByPhone(phone) : null;
        if (account != null) {
            return reply("SUCCESS", "1", "USERID", String.valueOf(account.id));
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

    // ---- projects and tasks
    //
    // A project's members are user id → state ("0" invited, not yet answered; "1" joined). Only a
    // joined member changes a project or its tasks; any member may look at them. Each member has a
    // profile of its own in each project (PROJECT_KEYS), which falls back to the account's values.
    // A task's members are project members, named by phone (MEMBERPHONE); its deadline is
    // "yyyy-M-d H:m", its level "1" (normal) or "2" (urgent), its schedule "0" or "100" (done), and
    // its log lists what changed, oldest first.

    /** The profile fields of a project member, as modifyProjectMember.do names them. */
    static final String[] PROJECT_KEYS = {"USERNAME", "INTRO", "EMAIL", "QQ", "WECHAT", "ADDRESS", "BIRTHDAY"};
    /** The key the app decrypts share codes with (c.a.a.b). */
    static final String SHARE_KEY = "SHARE_WEB_KEY_PLACEHOLDER";
    static final String INVITED = "0", JOINED = "1";

    private static final class Project {
        int id, owner;
        String title, intro, icon = "MORENP1";
        /** user id → state; insertion order is the order members are listed. */
        final Map<Integer, String> members = new LinkedHashMap<>();
        /** user id → that member's own values of PROJECT_KEYS in this project. */
        final Map<Integer, Map<String, String>> profiles = new HashMap<>();
    }

    private static final class Task {
        int id, projectId, creator;
        String content, deadline, level = "1", schedule = "0";
        final java.util.Set<Integer> members = new java.util.LinkedHashSet<>();
        final List<TaskLog> log = new ArrayList<>();
    }

    private static final class TaskLog {
        int userId;
        String content, time;
    }

    private final Map<Integer, Project> projects = new LinkedHashMap<>();
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private int nextProjectId = 1, nextTaskId = 1;

    /**
     * The creator joins; MEMBERS (a JSON array, or its text) of {USERNAME, PHONE} are invited, each
     * registered one with an "inviteProject" push.
     */
    private JSONObject createProject(JSONObject in) throws JSONException {
        User creator = user(in, "USERID");
        String title = text(in, "TITLE").trim();
        if (creator == null || !creator.registered || title.isEmpty()) {
            return reply("SUCCESS", "0", "MESSAGE", title.isEmpty() ? "项目名称不能为空" : "创建项目失败");
        }
        Project project = new Project();
        project.id = nextProjectId++;
        project.title = title;
        project.intro = text(in, "INTRO").trim();
        project.owner = creator.id;
        project.members.put(creator.id, JOINED);
        projects.put(project.id, project);
        inviteToProject(project, projectArray(in.opt("MEMBERS")), creator);
        return reply("SUCCESS", "1", "MESSAGE", "创建项目成功", "PROJECTID", String.valueOf(project.id));
    }

    /** Anyone may look at a project (a scanned code); JOINED tells whether USERID has joined it. */
    private JSONObject showProject(JSONObject in) throws JSONException {
        Project project = projectOf(in);
        if (project == null) {
            return reply("SUCCESS", "0", "MESSAGE", "项目不存在");
        }
        User user = user(in, "USERID");
        boolean joined = user != null && JOINED.equals(project.members.get(user.id));
        return reply("SUCCESS", "1", "PROJECT", projectJson(project), "JOINED", joined ? "1" : "0");
    }

    /** ANSWER "1" joins (invited or not: a scanned code), "2" turns an invitation down. */
    private JSONObject answerProject(JSONObject in) throws JSONException {
        Project project = projectOf(in);
        User user = user(in, "USERID");
        String answer = text(in, "ANSWER");
        if (project == null || user == null || !user.registered) {
            return reply("SUCCESS", "0", "MESSAGE", project == null ? "项目不存在" : "用户不存在");
        }
        if (answer.equals("1")) {
            project.members.put(user.id, JOINED);
            return reply("SUCCESS", "1", "MESSAGE", "已加入项目" + project.title);
        }
        if (answer.equals("2") && INVITED.equals(project.members.get(user.id))) {
            project.members.remove(user.id);
            return reply("SUCCESS", "1", "MESSAGE", "已拒绝加入项目" + project.title);
        }
        return reply("SUCCESS", "0", "MESSAGE", "没有待处理的邀请");
    }

    /** ICONNAME is a key already uploaded to the file store. */
    private JSONObject projectIcon(JSONObject in) throws JSONException {
        Project project = projectOf(in);
        String icon = text(in, "ICONNAME");
        if (project == null || icon.isEmpty()) {
            return reply("SUCCESS", "0");
        }
        project.icon = icon;
        return reply("SUCCESS", "1");
    }

    /** The projects USERID has joined. */
    private JSONObject userProjects(JSONObject in) throws JSONException {
        User user = user(in, "USERID");
        if (user == null) {
            return reply("SUCCESS", "0", "MESSAGE", "用户不存在");
        }
        JSONArray list = new JSONArray();
        for (Project project : projects.values()) {
            if (JOINED.equals(project.members.get(user.id))) {
                list.put(projectJson(project));
            }
        }
        return reply("SUCCESS", "1", "PROJECT_LIST", list);
    }

    /** A project's members (invited ones too) and tasks, for one of its members. */
    private JSONObject projectDetail(JSONObject in) throws JSONException {
        Project project = projectOf(in);
        User user = user(in, "USERID");
        if (project == null || user == null || !project.members.containsKey(user.id)) {
            return reply("SUCCESS", "0", "MESSAGE", project == null ? "项目不存在" : "不是项目成员");
        }
        JSONArray members = new JSONArray();
        for (int memberId : project.members.keySet()) {
            members.put(projectMemberJson(project, memberId));
        }
        JSONArray list = new JSONArray();
        for (Task task : tasks.values()) {
            if (task.projectId == project.id) {
                list.put(taskJson(task));
            }
        }
        return reply("SUCCESS", "1", "PROJECT", projectJson(project), "MEMBERS", members, "TASKS", list);
    }

    /** A joined member invites MEMBERS ({USERNAME, PHONE}); those already in the project are skipped. */
    private JSONObject addProjectMembers(JSONObject in) throws JSONException {
        Project project = projectOf(in);
        User user = user(in, "USERID");
        JSONArray list = projectArray(in.opt("MEMBERS"));
        if (project == null || user == null || !JOINED.equals(project.members.get(user.id)) || list == null) {
            return reply("SUCCESS", "0", "MESSAGE", "添加成员失败");
        }
        int invited = inviteToProject(project, list, user);
        return reply("SUCCESS", "1", "MESSAGE", invited == 0 ? "没有新的成员" : "已邀请" + invited + "人加入项目");
    }

    /** A member leaves (or turns the invitation down); see leaveProject for the owner. */
    private JSONObject quitProject(JSONObject in) throws JSONException {
        Project project = projectOf(in);
        User user = user(in, "USERID");
        if (project == null || user == null || !project.members.containsKey(user.id)) {
            return reply("SUCCESS", "0", "MESSAGE", "退出项目失败");
        }
        leaveProject(project, user.id);
        return reply("SUCCESS", "1", "MESSAGE", "已退出项目");
    }

    private JSONObject editProject(JSONObject in) throws JSONException {
        Project project = projectOf(in);
        User user = user(in, "USERID");
        String title = text(in, "TITLE").trim();
        if (project == null || user == null || !JOINED.equals(project.members.get(user.id)) || title.isEmpty()) {
            return reply("SUCCESS", "0", "MESSAGE", title.isEmpty() ? "项目名称不能为空" : "修改项目失败");
        }
        project.title = title;
        project.intro = text(in, "INTRO").trim();
        return reply("SUCCESS", "1", "MESSAGE", "修改成功");
    }

    /** The member with PHONE, as this project shows it, for USERID, a member of the project. */
    private JSONObject showProjectMember(JSONObject in) throws JSONException {
        Project project = projectOf(in);
        User viewer = user(in, "USERID"), member = userByPhone(text(in, "PHONE"));
        if (project == null || viewer == null || member == null || !project.members.containsKey(viewer.id)
                || !project.members.containsKey(member.id)) {
            return reply("SUCCESS", "0", "MESSAGE", "获取资料失败");
        }
        JSONObject profile = reply("USERID", String.valueOf(member.id), "ICON", member.icon, "PHONE", member.phone,
                "STATE", project.members.get(member.id));
        for (String key : PROJECT_KEYS) {
            profile.put(key, projectProfile(project, member, key));
        }
        return reply("SUCCESS", "1", "USER", profile);
    }

    /** KEY (one of PROJECT_KEYS) of the member with PHONE takes VALUE in this project; USERID has joined it. */
    private JSONObject modifyProjectMember(JSONObject in) throws JSONException {
        Project project = projectOf(in);
        User editor = user(in, "USERID"), member = userByPhone(text(in, "PHONE"));
        String key = text(in, "KEY"), value = text(in, "VALUE").trim();
        if (project == null || editor == null || member == null || !JOINED.equals(project.members.get(editor.id))
                || !project.members.containsKey(member.id) || !java.util.Arrays.asList(PROJECT_KEYS).contains(key)) {
            return reply("SUCCESS", "0", "MESSAGE", "修改失败");
        }
        if (key.equals("USERNAME") && value.isEmpty()) {
            return reply("SUCCESS", "0", "MESSAGE", "名字不能为空");
        }
        project.profiles.computeIfAbsent(member.id, id -> new HashMap<>()).put(key, value);
        return reply("SUCCESS", "1", "MESSAGE", "修改成功");
    }

    /**
     * USERID, a joined member, removes the member with PHONE: the owner removes anyone else, another
     * member only someone still invited, or himself. The owner leaves through quitProject.do.
     */
    private JSONObject deleteProjectMember(JSONObject in) throws JSONException {
        Project project = projectOf(in);
        User operator = user(in, "USERID"), member = userByPhone(text(in, "PHONE"));
        if (project == null || operator == null || member == null || !JOINED.equals(project.members.get(operator.id))
                || !project.members.containsKey(member.id)) {
            return reply("SUCCESS", "0", "MESSAGE", "删除成员失败");
        }
        if (member.id == project.owner
                || !(operator.id == project.owner || operator.id == member.id || INVITED.equals(project.members.get(member.id)))) {
            return reply("SUCCESS", "0", "MESSAGE", "没有权限删除该成员");
        }
        leaveProject(project, member.id);
        return reply("SUCCESS", "1", "MESSAGE", "已删除成员");
    }

    /** A joined member makes a task for MEMBERS ([{MEMBERPHONE}], project members, at least one). */
    private JSONObject createTask(JSONObject in) throws JSONException {
        Project project = projectOf(in);
        User user = user(in, "USERID");
        if (project == null || user == null || !JOINED.equals(project.members.get(user.id))) {
            return reply("SUCCESS", "0", "MESSAGE", "创建任务失败");
        }
        String content = text(in, "CONTENT").trim(), deadline = text(in, "DEADLINE").trim();
        String wrong = wrongTask(content, deadline);
        List<Integer> members = taskMembers(project, projectArray(in.opt("MEMBERS")));
        if (wrong == null && (members == null || members.isEmpty())) {
            wrong = "请选择项目中的成员";
        }
        if (wrong != null) {
            return reply("SUCCESS", "0", "MESSAGE", wrong);
        }
        Task task = new Task();
        task.id = nextTaskId++;
        task.projectId = project.id;
        task.creator = user.id;
        task.content = content;
        task.deadline = deadline;
        task.members.addAll(members);
        tasks.put(task.id, task);
        logTask(task, user, "创建了任务");
        return reply("SUCCESS", "1", "MESSAGE", "创建任务成功", "TASKID", String.valueOf(task.id));
    }

    /** New content and deadline; DELMEMBERS leave the task and ADDMEMBERS join it (both [{MEMBERPHONE}]). */
    private JSONObject editTask(JSONObject in) throws JSONException {
        Task task = taskOf(in);
        User user = user(in, "USERID");
        Project project = task == null ? null : projects.get(task.projectId);
        if (project == null || user == null || !JOINED.equals(project.members.get(user.id))) {
            return reply("SUCCESS", "0", "MESSAGE", "编辑任务失败");
        }
        String content = text(in, "CONTENT").trim(), deadline = text(in, "DEADLINE").trim();
        String wrong = wrongTask(content, deadline);
        JSONArray deleted = projectArray(in.opt("DELMEMBERS")), added = projectArray(in.opt("ADDMEMBERS"));
        List<Integer> addedIds = taskMembers(project, added == null ? new JSONArray() : added);
        java.util.Set<Integer> members = new java.util.LinkedHashSet<>(task.members);
        if (deleted != null) {
            for (int i = 0; i < deleted.length(); i++) {
                User gone = userByPhone(memberPhone(deleted.opt(i)));
                if (gone != null) {
                    members.remove(gone.id);
                }
            }
        }
        if (addedIds != null) {
            members.addAll(addedIds);
        }
        if (wrong == null && (addedIds == null || members.isEmpty())) {
            wrong = addedIds == null ? "成员不在项目中" : "任务至少要有一个成员";
        }
        if (wrong != null) {
            return reply("SUCCESS", "0", "MESSAGE", wrong);
        }
        List<String> changed = new ArrayList<>();
        if (!content.equals(task.content)) {
            changed.add("内容");
        }
        if (!deadline.equals(task.deadline)) {
            changed.add("截止时间");
        }
        if (!members.equals(task.members)) {
            changed.add("成员");
        }
        task.content = content;
        task.deadline = deadline;
        task.members.clear();
        task.members.addAll(members);
        logTask(task, user, changed.isEmpty() ? "编辑了任务" : "编辑了任务的" + String.join("、", changed));
        return reply("SUCCESS", "1", "MESSAGE", "编辑任务成功");
    }

    /** One task (with its members), for a member of its project. */
    private JSONObject showTask(JSONObject in) throws JSONException {
        Task task = taskOf(in);
        User user = user(in, "USERID");
        Project project = task == null ? null : projects.get(task.projectId);
        if (project == null || user == null || !project.members.containsKey(user.id)) {
            return reply("SUCCESS", "0", "MESSAGE", task == null ? "任务不存在" : "不是项目成员");
        }
        return reply("SUCCESS", "1", "TASK", taskJson(task));
    }

    /** LOGS: the task's changes, oldest first, each {USERID, USERNAME, ICON, CONTENT, TIME}. */
    private JSONObject taskLog(JSONObject in) throws JSONException {
        Task task = taskOf(in);
        User user = user(in, "USERID");
        Project project = task == null ? null : projects.get(task.projectId);
        if (project == null || user == null || !project.members.containsKey(user.id)) {
            return reply("SUCCESS", "0", "MESSAGE", task == null ? "任务不存在" : "获取任务日志失败");
        }
        JSONArray list = new JSONArray();
        for (TaskLog entry : task.log) {
            User who = users.get(entry.userId);
            String name = project.members.containsKey(who.id) ? projectProfile(project, who, "USERNAME") : who.name;
            list.put(reply("USERID", String.valueOf(who.id), "USERNAME", name, "ICON", who.icon,
                    "CONTENT", entry.content, "TIME", entry.time));
        }
        return reply("SUCCESS", "1", "LOGS", list);
    }

    private JSONObject deleteTask(JSONObject in) throws JSONException {
        Task task = taskOf(in);
        User user = user(in, "USERID");
        Project project = task == null ? null : projects.get(task.projectId);
        if (project == null || user == null || !JOINED.equals(project.members.get(user.id))) {
            return reply("SUCCESS", "0", "MESSAGE", "删除任务失败");
        }
        tasks.remove(task.id);
        return reply("SUCCESS", "1", "MESSAGE", "已删除任务");
    }

    /** LEVEL "1" (normal) or "2" (urgent). */
    private JSONObject changeTaskLevel(JSONObject in) throws JSONException {
        Task task = taskOf(in);
        User user = user(in, "USERID");
        Project project = task == null ? null : projects.get(task.projectId);
        String level = text(in, "LEVEL");
        if (project == null || user == null || !JOINED.equals(project.members.get(user.id))
                || !(level.equals("1") || level.equals("2"))) {
            return reply("SUCCESS", "0", "MESSAGE", "修改任务等级失败");
        }
        if (!level.equals(task.level)) {
            task.level = level;
            logTask(task, user, level.equals("2") ? "将任务设为紧急" : "将任务设为普通");
        }
        return reply("SUCCESS", "1", "MESSAGE", "修改成功");
    }

    /** SCHEDULE "100" (done) or "0" (not done). */
    private JSONObject changeTaskSchedule(JSONObject in) throws JSONException {
        Task task = taskOf(in);
        User user = user(in, "USERID");
        Project project = task == null ? null : projects.get(task.projectId);
        String schedule = text(in, "SCHEDULE");
        if (project == null || user == null || !JOINED.equals(project.members.get(user.id))
                || !(schedule.equals("0") || schedule.equals("100"))) {
            return reply("SUCCESS", "0", "MESSAGE", "修改任务进度失败");
        }
        if (!schedule.equals(task.schedule)) {
            task.schedule = schedule;
            logTask(task, user, schedule.equals("100") ? "完成了任务" : "重新开始了任务");
        }
        return reply("SUCCESS", "1", "MESSAGE", "修改成功");
    }

    /** The projects this user has joined whose title or introduction holds the query, as showUserProject.do lists them. */
    synchronized List<JSONObject> searchProjects(int userId, String query) throws JSONException {
        String wanted = query == null ? "" : query.trim().toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (Project project : projects.values()) {
            if (JOINED.equals(project.members.get(userId)) && (project.title.toLowerCase().contains(wanted)
                    || project.intro.toLowerCase().contains(wanted))) {
                found.add(projectJson(project));
            }
        }
        return found;
    }

    /** The tasks of the projects this user has joined whose content holds the query, as showProjectDetail.do lists them. */
    synchronized List<JSONObject> searchTasks(int userId, String query) throws JSONException {
        String wanted = query == null ? "" : query.trim().toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (Task task : tasks.values()) {
            Project project = projects.get(task.projectId);
            if (JOINED.equals(project.members.get(userId)) && task.content.toLowerCase().contains(wanted)) {
                found.add(taskJson(task));
            }
        }
        return found;
    }

    /** Invites each {USERNAME (or NAME), PHONE} not yet in the project; answers how many were invited. */
    private int inviteToProject(Project project, JSONArray list, User inviter) throws JSONException {
        int invited = 0;
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject entry = object(list.opt(i));
            String phone = entry == null ? "" : text(entry, "PHONE").trim();
            if (phone.isEmpty()) {
                continue;
            }
            String name = text(entry, "USERNAME").isEmpty() ? text(entry, "NAME").trim() : text(entry, "USERNAME").trim();
            User user = userByPhone(phone);
            if (user == null) {
                user = newUser(phone);
            }
            if (!user.registered && !name.isEmpty()) {
                user.name = name;
            }
            if (project.members.containsKey(user.id)) {
                continue;
            }
            project.members.put(user.id, INVITED);
            invited++;
            if (user.registered) {
                push(user.id, "inviteProject", inviter.name + "邀请你加入项目" + project.title,
                        reply("projectName", project.title).toString(), project.id, inviter.id);
            }
        }
        return invited;
    }

    /**
     * The user leaves the project, its tasks and its profiles. When the owner leaves, the first
     * joined member left owns the project; with none left, the project ends with its tasks.
     */
    private void leaveProject(Project project, int userId) {
        project.members.remove(userId);
        project.profiles.remove(userId);
        for (Task task : tasks.values()) {
            if (task.projectId == project.id) {
                task.members.remove(userId);
            }
        }
        if (userId == project.owner) {
            for (Map.Entry<Integer, String> entry : project.members.entrySet()) {
                if (entry.getValue().equals(JOINED)) {
                    project.owner = entry.getKey();
                    return;
                }
            }
            projects.remove(project.id);
            tasks.values().removeIf(task -> task.projectId == project.id);
        }
    }

    /** What is wrong with a task's content or deadline ("yyyy-M-d H:m"), or null. */
    private static String wrongTask(String content, String deadline) {
        if (content.isEmpty() || content.length() > 240) {
            return "任务内容在1到240字之间";
        }
        java.util.regex.Matcher parts = java.util.regex.Pattern
                .compile("(\\d{4})-(\\d{1,2})-(\\d{1,2}) (\\d{1,2}):(\\d{1,2})").matcher(deadline);
        try {
            if (parts.matches()) {
                java.time.LocalDateTime.of(Integer.parseInt(parts.group(1)), Integer.parseInt(parts.group(2)),
                        Integer.parseInt(parts.group(3)), Integer.parseInt(parts.group(4)), Integer.parseInt(parts.group(5)));
                return null;
            }
        } catch (java.time.DateTimeException e) {
            // falls through
        }
        return "截止时间不正确";
    }

    /** The ids of the project members named by [{MEMBERPHONE}]; null when one is not a member. */
    private List<Integer> taskMembers(Project project, JSONArray list) {
        if (list == null) {
            return null;
        }
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            User user = userByPhone(memberPhone(list.opt(i)));
            if (user == null || !project.members.containsKey(user.id)) {
                return null;
            }
            if (!ids.contains(user.id)) {
                ids.add(user.id);
            }
        }
        return ids;
    }

    private static String memberPhone(Object entry) {
        JSONObject member = object(entry);
        return member == null ? "" : text(member, "MEMBERPHONE").trim();
    }

    private void logTask(Task task, User user, String content) {
        TaskLog entry = new TaskLog();
        entry.userId = user.id;
        entry.content = content;
        entry.time = java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-M-d H:mm"));
        task.log.add(entry);
    }

    /** The project JSON of every answer that carries a project (SCHEDULE: the share of tasks done, 0..1). */
    private JSONObject projectJson(Project project) throws JSONException {
        int count = 0, done = 0, joined = 0;
        for (Task task : tasks.values()) {
            if (task.projectId == project.id) {
                count++;
                done += task.schedule.equals("100") ? 1 : 0;
            }
        }
        for (String state : project.members.values()) {
            joined += state.equals(JOINED) ? 1 : 0;
        }
        String schedule = count == 0 ? "0"
                : java.math.BigDecimal.valueOf(Math.round(done * 100.0 / count) / 100.0).stripTrailingZeros().toPlainString();
        return reply("PROJECTID", String.valueOf(project.id), "TITLE", project.title, "INTRO", project.intro,
                "ICON", project.icon, "QRCODE", shareLink("P" + project.id), "SCHEDULE", schedule,
                "TASKCOUNT", String.valueOf(count), "JOINCOUNT", String.valueOf(joined),
                "OWNERID", String.valueOf(project.owner));
    }

    /** A member as the project lists it: {USERID, USERNAME, ICON, PHONE, STATE}. */
    private JSONObject projectMemberJson(Project project, int userId) throws JSONException {
        User user = users.get(userId);
        return reply("USERID", String.valueOf(user.id), "USERNAME", projectProfile(project, user, "USERNAME"),
                "ICON", user.icon, "PHONE", user.phone, "STATE", project.members.get(userId));
    }

    /** {TASKID, PROJECTID, CONTENT, TIME (the deadline), LEVEL, SCHEDULE, CREATORID, MEMBERS}. */
    private JSONObject taskJson(Task task) throws JSONException {
        Project project = projects.get(task.projectId);
        JSONArray members = new JSONArray();
        for (int userId : task.members) {
            members.put(projectMemberJson(project, userId));
        }
        return reply("TASKID", String.valueOf(task.id), "PROJECTID", String.valueOf(task.projectId),
                "CONTENT", task.content, "TIME", task.deadline, "LEVEL", task.level, "SCHEDULE", task.schedule,
                "CREATORID", String.valueOf(task.creator), "MEMBERS", members);
    }

    /** A member's value of a PROJECT_KEYS field in this project, else the account's own (name, profile items). */
    private String projectProfile(Project project, User user, String key) {
        Map<String, String> own = project.profiles.get(user.id);
        if (own != null && own.containsKey(key)) {
            return own.get(key);
        }
        if (key.equals("USERNAME")) {
            return user.name;
        }
        String itemKey = key.equals("BIRTHDAY") ? "BIR" : key;
        for (Item item : user.items) {
            if (item.key.equals(itemKey)) {
                return item.value;
            }
        }
        return "";
    }

    private Project projectOf(JSONObject in) {
        return projects.get(number(text(in, "PROJECTID")));
    }

    private Task taskOf(JSONObject in) {
        return tasks.get(number(text(in, "TASKID")));
    }

    /** A JSON array sent as an array or as a string holding one; null otherwise. */
    private static JSONArray projectArray(Object value) {
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            try {
                return new JSONArray((String) value);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    // ---- contacts and person page

    /** A person in a user's own address book; whether the phone has an account is looked up when asked. */
    private static final class Contact {
        int owner;
        String name, phone, tag = "0", intro = "", email = "", address = "";
    }

    /** The labels of the profile item keys on the person page. */
    private static final Map<String, String> PERSON_LABELS = new LinkedHashMap<>();

    static {
        PERSON_LABELS.put("PHONE", "手机");
        PERSON_LABELS.put("SHONE", "短号");
        PERSON_LABELS.put("EMAIL", "邮箱");
        PERSON_LABELS.put("WECHAT", "微信");
        PERSON_LABELS.put("WEIBO", "微博");
        PERSON_LABELS.put("BIR", "生日");
        PERSON_LABELS.put("ADDRESS", "地址");
    }

    private final List<Contact> contacts = new ArrayList<>();
    /** user id → the introduction that the person page shows. */
    private final Map<Integer, String> intros = new HashMap<>();
    /** group id → its place in its team (GROUPSN); a group without one follows, in creation order. */
    private final Map<Integer, Integer> groupPlaces = new HashMap<>();

    /** CONTACTS: the user's contacts, each with ID (the account's user id, "" without one), NAME, PHONE, TAG, HEADURL. */
    private JSONObject contactList(JSONObject in) throws JSONException {
        User owner = user(in, "USERID");
        if (owner == null || !owner.registered) {
            return reply("SUCCESS", "0", "MESSAGE", "用户不存在");
        }
        JSONArray list = new JSONArray();
        for (Contact contact : contacts) {
            if (contact.owner == owner.id) {
                list.put(contactJson(contact));
            }
        }
        return reply("SUCCESS", "1", "CONTACTS", list);
    }

    /** One contact: NAME, PHONE, TAG, and optionally INTRO, EMAIL, ADDRESS (from a card). */
    private JSONObject addContact(JSONObject in) throws JSONException {
        User owner = user(in, "USERID");
        String name = text(in, "NAME").trim(), phone = text(in, "PHONE").trim();
        if (owner == null || !owner.registered || name.isEmpty() || phone.isEmpty()) {
            return reply("SUCCESS", "0", "MESSAGE", "添加失败");
        }
        if (phone.equals(owner.phone)) {
            return reply("SUCCESS", "0", "MESSAGE", "不能添加自己为联系人");
        }
        if (contactOf(owner, phone) != null) {
            return reply("SUCCESS", "0", "MESSAGE", "该联系人已存在");
        }
        Contact contact = newContact(owner, name, phone, text(in, "TAG"));
        contact.intro = text(in, "INTRO");
        contact.email = text(in, "EMAIL");
        contact.address = text(in, "ADDRESS");
        return reply("SUCCESS", "1", "MESSAGE", "添加成功", "CONTACT", contactJson(contact));
    }

    /**
     * PHONES holds phone numbers, or objects with PHONE and an optional NAME (from the phone book);
     * CONTACTS answers the ones added, without those the user had already.
     */
    private JSONObject addContacts(JSONObject in) throws JSONException {
        User owner = user(in, "USERID");
        JSONArray phones = personArray(in.opt("PHONES"));
        if (owner == null || !owner.registered || phones == null) {
            return reply("SUCCESS", "0", "MESSAGE", "添加失败");
        }
        JSONArray added = new JSONArray();
        for (int i = 0; i < phones.length(); i++) {
            Object entry = phones.get(i);
            String phone = (entry instanceof JSONObject ? text((JSONObject) entry, "PHONE")
                    : entry == JSONObject.NULL ? "" : entry.toString()).trim();
            String name = entry instanceof JSONObject ? text((JSONObject) entry, "NAME").trim() : "";
            if (phone.isEmpty() || phone.equals(owner.phone) || contactOf(owner, phone) != null) {
                continue;
            }
            User account = accountByPhone(phone);
            added.put(contactJson(newContact(owner, account != null ? account.name : name.isEmpty() ? "未注册用户" : name,
                    phone, "0")));
        }
        if (added.length() == 0 && phones.length() > 0) {
            return reply("SUCCESS", "0", "MESSAGE", "所选联系人都已在联系人中", "CONTACTS", added);
        }
        return reply("SUCCESS", "1", "MESSAGE", "添加成功", "CONTACTS", added);
    }

    /** MYPHONE is the owner's phone, PHONE the contact's. */
    private JSONObject deleteContact(JSONObject in) throws JSONException {
        User owner = accountByPhone(text(in, "MYPHONE"));
        Contact contact = owner == null ? null : contactOf(owner, text(in, "PHONE"));
        if (contact == null) {
            return reply("SUCCESS", "0", "MESSAGE", "该联系人不存在");
        }
        contacts.remove(contact);
        return reply("SUCCESS", "1", "MESSAGE", "已删除联系人");
    }

    /**
     * The person with PHONE as USERID sees it, in the team TEAMID when given (both must be members),
     * otherwise as a contact or an account. RELATION: "0" not a contact, "1" a contact, "2" oneself;
     * STATE: "0" no account (its name and introduction can be edited), "1" an account, "2" oneself.
     * ROWS: label/value rows (LABEL, VALUE) from the phone, the profile items and the contact's card.
     */
    private JSONObject showPerson(JSONObject in) throws JSONException {
        User viewer = user(in, "USERID");
        String phone = text(in, "PHONE").trim();
        if (viewer == null || phone.isEmpty()) {
            return reply("SUCCESS", "0", "MESSAGE", "没有找到该用户");
        }
        User person = userByPhone(phone);
        Contact contact = contactOf(viewer, phone);
        boolean inTeam = !text(in, "TEAMID").isEmpty();
        if (inTeam) {
            Team team = team(in, "TEAMID");
            if (team == null || !team.members.containsKey(viewer.id) || person == null
                    || !team.members.containsKey(person.id)) {
                return reply("SUCCESS", "0", "MESSAGE", "该成员不在团队中");
            }
        } else if (contact == null && (person == null || !person.registered)) {
            return reply("SUCCESS", "0", "MESSAGE", "没有找到该联系人");
        }
        boolean self = person != null && person.id == viewer.id;
        boolean registered = person != null && person.registered;
        // a contact without account is shown as the owner wrote it down, outside teams
        boolean asWritten = !inTeam && !registered && contact != null;
        JSONArray rows = new JSONArray();
        rows.put(reply("LABEL", "手机", "VALUE", phone));
        if (person != null) {
            for (Item item : person.items) {
                if (!(item.key.equals("PHONE") && item.value.equals(phone)) && !item.value.isEmpty()) {
                    rows.put(reply("LABEL", PERSON_LABELS.get(item.key), "VALUE", item.value));
                }
            }
        }
        if (contact != null && !registered) {
            if (!contact.email.isEmpty()) {
                rows.put(reply("LABEL", "邮箱", "VALUE", contact.email));
            }
            if (!contact.address.isEmpty()) {
                rows.put(reply("LABEL", "地址", "VALUE", contact.address));
            }
        }
        return reply("SUCCESS", "1", "ID", person == null ? "" : String.valueOf(person.id),
                "RELATION", self ? "2" : contact != null ? "1" : "0", "STATE", self ? "2" : registered ? "1" : "0",
                "NAME", asWritten || person == null ? contact.name : person.name,
                "INTRO", asWritten || person == null ? contact.intro : intros.getOrDefault(person.id, ""),
                "ICON", person == null ? "MORENU1" : person.icon, "ROWS", rows);
    }

    /**
     * KEY "USERNAME" or "INTRO" of the person with PHONE becomes VALUE: in the team TEAMID, by its
     * founder or an admin, for a member without account; otherwise in USERID's own contact.
     */
    private JSONObject editPerson(JSONObject in) throws JSONException {
        User editor = user(in, "USERID");
        String key = text(in, "KEY"), value = text(in, "VALUE").trim(), phone = text(in, "PHONE").trim();
        if (editor == null || !(key.equals("USERNAME") || key.equals("INTRO")) || key.equals("USERNAME") && value.isEmpty()) {
            return reply("SUCCESS", "0", "MESSAGE", "修改失败");
        }
        if (!text(in, "TEAMID").isEmpty()) {
            Team team = team(in, "TEAMID");
            User person = userByPhone(phone);
            if (team == null || person == null || !team.members.containsKey(person.id)
                    || !managers(team).contains(editor.id)) {
                return reply("SUCCESS", "0", "MESSAGE", "没有修改的权限");
            }
            if (person.registered && person.id != editor.id) {
                return reply("SUCCESS", "0", "MESSAGE", "注册用户的资料由本人修改");
            }
            if (key.equals("USERNAME")) {
                person.name = value;
            } else {
                intros.put(person.id, value);
            }
            return reply("SUCCESS", "1", "MESSAGE", "修改成功");
        }
        Contact contact = contactOf(editor, phone);
        if (contact == null) {
            return reply("SUCCESS", "0", "MESSAGE", "该联系人不存在");
        }
        if (key.equals("USERNAME")) {
            contact.name = value;
        } else {
            contact.intro = value;
        }
        return reply("SUCCESS", "1", "MESSAGE", "修改成功");
    }

    /** USERID invites the phone without account by text message, to the team TEAMID when given. */
    private JSONObject invitePerson(JSONObject in) throws JSONException {
        User inviter = user(in, "USERID");
        String phone = text(in, "PHONE").trim();
        Team team = team(in, "TEAMID");
        if (inviter == null || !inviter.registered || phone.isEmpty()) {
            return reply("SUCCESS", "0", "MESSAGE", "邀请失败");
        }
        if (accountByPhone(phone) != null) {
            return reply("SUCCESS", "0", "MESSAGE", "对方已经是注册用户");
        }
        inbox.computeIfAbsent(phone, p -> new ArrayList<>()).add(inviter.name + "邀请你使用Galvivel"
                + (team == null ? "" : "，加入团队" + team.name) + "：" + shareLink("U" + inviter.id));
        return reply("SUCCESS", "1", "MESSAGE", "邀请已发送");
    }

    /** QRCODE: the user's share link ("U" and the id). */
    private JSONObject userCode(JSONObject in) throws JSONException {
        User user = user(in, "USERID");
        if (user == null) {
            return reply("SUCCESS", "0", "MESSAGE", "生成二维码失败");
        }
        return reply("SUCCESS", "1", "QRCODE", shareLink("U" + user.id));
    }

    /** QRCODE: the team's share link ("T" and the id). */
    private JSONObject teamCode(JSONObject in) throws JSONException {
        Team team = team(in, "TEAMID");
        if (team == null) {
            return reply("SUCCESS", "0", "MESSAGE", "生成二维码失败");
        }
        return reply("SUCCESS", "1", "QRCODE", shareLink("T" + team.id));
    }

    /** The founder USERID hands the team to NEWOWNERID, a member with an account, and becomes a member. */
    private JSONObject transferTeam(JSONObject in) throws JSONException {
        Team team = team(in, "TEAMID");
        User owner = user(in, "USERID"), heir = user(in, "NEWOWNERID");
        if (team == null || owner == null || owner.id != team.owner) {
            return reply("SUCCESS", "0", "MESSAGE", "只有团队的创建者可以转让团队");
        }
        if (heir == null || heir.id == owner.id || !heir.registered || !team.members.containsKey(heir.id)) {
            return reply("SUCCESS", "0", "MESSAGE", "新的所有者须是团队中的注册用户");
        }
        team.owner = heir.id;
        team.members.get(heir.id).state = CREATOR;
        team.members.get(owner.id).state = MEMBER;
        return reply("SUCCESS", "1", "MESSAGE", "转让成功");
    }

    /** DEFAULTGROUPID, and GROUPS in the team's order: GROUPID, GROUPNAME, GROUPSN ("1".."n"). */
    private JSONObject groupOrder(JSONObject in) throws JSONException {
        Team team = team(in, "TEAMID");
        if (team == null) {
            return reply("SUCCESS", "0", "MESSAGE", "团队不存在");
        }
        return reply("SUCCESS", "1", "DEFAULTGROUPID", String.valueOf(team.defaultGroup), "GROUPS", orderedGroupsJson(team));
    }

    /**
     * GROUPS: the team's groups (GROUPID, GROUPSN) in their new places, set by its founder or an admin
     * USERID; GROUPS answers the whole order.
     */
    private JSONObject sortGroups(JSONObject in) throws JSONException {
        Team team = team(in, "TEAMID");
        User user = user(in, "USERID");
        JSONArray places = personArray(in.opt("GROUPS"));
        if (team == null || user == null || !managers(team).contains(user.id) || places == null) {
            return reply("SUCCESS", "0", "MESSAGE", "没有分组管理的权限");
        }
        Map<Integer, Integer> given = new HashMap<>();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.optJSONObject(i);
            Group group = place == null ? null : groups.get(number(text(place, "GROUPID")));
            int sn = place == null ? 0 : number(text(place, "GROUPSN"));
            if (group == null || group.teamId != team.id || sn < 1) {
                return reply("SUCCESS", "0", "MESSAGE", "分组排序失败");
            }
            given.put(group.id, sn);
        }
        List<Group> list = orderedGroups(team);
        List<Group> sorted = new ArrayList<>(list);
        // the groups given take their places; the others keep their order behind them
        sorted.sort((x, y) -> Integer.compare(given.getOrDefault(x.id, Integer.MAX_VALUE - list.size() + list.indexOf(x)),
                given.getOrDefault(y.id, Integer.MAX_VALUE - list.size() + list.indexOf(y))));
        for (int i = 0; i < sorted.size(); i++) {
            groupPlaces.put(sorted.get(i).id, i + 1);
        }
        return reply("SUCCESS", "1", "MESSAGE", "分组排序已保存", "GROUPS", orderedGroupsJson(team));
    }

    private Contact newContact(User owner, String name, String phone, String tag) {
        Contact contact = new Contact();
        contact.owner = owner.id;
        contact.name = name;
        contact.phone = phone;
        if (!tag.isEmpty()) {
            contact.tag = tag;
        }
        contacts.add(contact);
        return contact;
    }

    private Contact contactOf(User owner, String phone) {
        for (Contact contact : contacts) {
            if (contact.owner == owner.id && contact.phone.equals(phone)) {
                return contact;
            }
        }
        return null;
    }

    private JSONObject contactJson(Contact contact) throws JSONException {
        User account = accountByPhone(contact.phone);
        return reply("ID", account == null ? "" : String.valueOf(account.id), "NAME", contact.name, "PHONE", contact.phone,
                "TAG", contact.tag, "HEADURL", account == null ? "" : account.icon);
    }

    /** The team's groups by their places; the default group leads while no order was saved. */
    private List<Group> orderedGroups(Team team) {
        List<Group> list = groupsOf(team);
        list.sort((x, y) -> Integer.compare(groupPlaces.getOrDefault(x.id, Integer.MAX_VALUE),
                groupPlaces.getOrDefault(y.id, Integer.MAX_VALUE)));
        return list;
    }

    private JSONArray orderedGroupsJson(Team team) throws JSONException {
        JSONArray list = new JSONArray();
        List<Group> ordered = orderedGroups(team);
        for (int i = 0; i < ordered.size(); i++) {
            list.put(reply("GROUPID", String.valueOf(ordered.get(i).id), "GROUPNAME", ordered.get(i).name,
                    "GROUPSN", String.valueOf(i + 1)));
        }
        return list;
    }

    /** A JSON array sent as an array or as a string holding one; null otherwise. */
    private static JSONArray personArray(Object value) {
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof String && !((String) value).isEmpty()) {
            try {
                return new JSONArray((String) value);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A share link whose W is the plain text ("U", "P" or "T" and an id) encrypted as the app's
     * c.a.a.b decrypts it: AES/ECB/PKCS5Padding, key MD5("SHARE_WEB_KEY_PLACEHOLDER"), lowercase hex.
     */
    static String shareLink(String plain) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] key = java.security.MessageDigest.getInstance("MD5").digest(SHARE_KEY.getBytes(StandardCharsets.UTF_8));
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return System.getProperty("galvivel.host", "https://www.teamhub.example/") + "share?X=0&W=" + hex;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- third-party accounts (QQ and WeChat sign-in)

    /** "<SIGN> <openid>" → the account that signs in with it. */
    private final Map<String, Integer> openIds = new HashMap<>();

    /**
     * Finds or makes the account of a QQ (SIGN "Q", OPENID, NICKNAME) or WeChat (SIGN "W", CODE) sign-in.
     * Answers like doLogin.do, with TYPE "1" when the account has a phone (and PHONE), "0" while it still
     * has to bind one; until then it is not registered, so nothing can log in to it with a phone.
     */
    private JSONObject thirdLogin(JSONObject in) throws JSONException {
        String sign = text(in, "SIGN");
        // WeChat's service turns the code into the openid; the replacement cannot reach it, so the code stands for it
        String openId = sign.equals("W") ? text(in, "CODE") : text(in, "OPENID");
        if (!(sign.equals("Q") || sign.equals("W")) || openId.isEmpty()) {
            return reply("SUCCESS", "0");
        }
        User user = users.get(openIds.getOrDefault(sign + " " + openId, 0));
        if (user == null) {
            user = new User();
            user.id = nextUserId++;
            user.phone = "";
            user.name = text(in, "NICKNAME").isEmpty() ? "用户" + user.id : text(in, "NICKNAME");
            users.put(user.id, user);
            openIds.put(sign + " " + openId, user.id);
        }
        return signedIn(user, user.registered ? "1" : "0");
    }

    /**
     * Gives the third-party account USERID the phone whose BI code was checked. When the phone has an
     * account, the sign-in moves to it (its name and password stay); otherwise the third-party account,
     * or the phone's placeholder from a team's member list, becomes the phone's account with USERNAME
     * (if given) and PASSWORD. Answers like thirdLogin.do.
     */
    private JSONObject bindPhone(JSONObject in) throws JSONException {
        User user = user(in, "USERID");
        String phone = text(in, "PHONE"), name = text(in, "USERNAME"), password = text(in, "PASSWORD");
        if (user == null || user.registered || !openIds.containsValue(user.id) || phone.isEmpty()) {
            return reply("SUCCESS", "0");
        }
        User account = userByPhone(phone);
        boolean registered = account != null && account.registered;
        if (!registered && password.isEmpty() || !takeCheckedCode(phone, "BI")) {
            return reply("SUCCESS", "0");
        }
        if (account == null) {
            account = user;
            account.phone = phone;
            addItem(account, "PHONE", phone);
        } else {
            for (Map.Entry<String, Integer> entry : openIds.entrySet()) {
                if (entry.getValue() == user.id) {
                    entry.setValue(account.id);
                }
            }
            if (account.icon.equals(new User().icon)) {
                account.icon = user.icon;
            }
            users.remove(user.id);
        }
        if (!registered) {
            account.name = name.isEmpty() ? user.name : name;
            account.password = password;
            account.registered = true;
        }
        return signedIn(account, "1");
    }

    private JSONObject signedIn(User user, String type) throws JSONException {
        return reply("SUCCESS", String.valueOf(user.id), "ICON", user.icon, "USAERNAME", user.name, "TYPE", type,
                "PHONE", user.phone);
    }

    // ---- main page and notices
    //
    // The share links (getUserCode.do, getTeamCode.do, the projects' QRCODE) and the answers to
    // notices (joinTeam2.do, answerProject.do) are served above; the notices themselves reach the
    // app as pushes and are kept on the device.

    /**
     * A user by id, for the chat's user info and a scanned U code: USERID, USERNAME, ICON, INTRO (as
     * the person page shows it), PHONE, and the first EMAIL, ADDRESS, BIRTHDAY (BIR) and WECHAT item.
     */
    private JSONObject userById(JSONObject in) throws JSONException {
        User user = user(in, "USERID");
        if (user == null) {
            return reply("SUCCESS", "0", "MESSAGE", "用户不存在");
        }
        return reply("SUCCESS", "1", "USERID", String.valueOf(user.id), "USERNAME", user.name, "ICON", user.icon,
                "INTRO", intros.getOrDefault(user.id, ""), "PHONE", user.phone, "EMAIL", firstValue(user, "EMAIL"),
                "ADDRESS", firstValue(user, "ADDRESS"), "BIRTHDAY", firstValue(user, "BIR"),
                "WECHAT", firstValue(user, "WECHAT"));
    }

    /**
     * The team of a scanned T code, as USERID sees it: TEAM {TEAMID, TEAMNAME, ICON, INTRO, MEMBERNUM,
     * OWNERID, STATE (USERID's role, "" when not a member), QRCODE}, ISMEMBER "1"/"0", and PHONE, USERID's
     * own phone (the join request is made with it).
     */
    private JSONObject teamByCode(JSONObject in) throws JSONException {
        Team team = team(in, "TEAMID");
        User user = user(in, "USERID");
        if (team == null || user == null) {
            return reply("SUCCESS", "0", "MESSAGE", team == null ? "团队不存在" : "用户不存在");
        }
        Member member = team.members.get(user.id);
        JSONObject json = reply("TEAMID", String.valueOf(team.id), "TEAMNAME", team.name, "ICON", team.icon,
                "INTRO", team.intro, "MEMBERNUM", String.valueOf(team.members.size()),
                "OWNERID", String.valueOf(team.owner), "STATE", member == null ? "" : String.valueOf(member.state),
                "QRCODE", shareLink("T" + team.id));
        return reply("SUCCESS", "1", "TEAM", json, "ISMEMBER", member == null ? "0" : "1", "PHONE", user.phone);
    }

    /** The value of the user's first profile item with this key, "" without one. */
    private static String firstValue(User user, String key) {
        for (Item item : user.items) {
            if (item.key.equals(key)) {
                return item.value;
            }
        }
        return "";
    }

    // ---- user page, settings, explore and search
    //
    // The user page keeps a user's profile where generation A keeps it (showMeta.do, addMeta.do,
    // changeMeta.do, delMeta.do, changeNa.do, changePass.do); what generation A has no place for is
    // kept here per user: the introduction (the one the person page shows, in intros) and the QQ
    // number. The app's versions on offer have their APKs in the relay's file store (releaseFiles);
    // the explore items are explore.json, beside this file.

    /** A version of the app on offer; its APK is served at /files/<key>. */
    private static final class Release {
        final int code;
        final String version, description, key;

        Release(int code, String version, String description, String key) {
            this.code = code;
            this.version = version;
            this.description = description;
            this.key = key;
        }
    }

    /** The versions on offer, oldest first. */
    private static final Release[] RELEASES = {
            new Release(2, "1.1", "项目和任务的提醒；发现页的新内容；修正了若干问题", "Galvivel-1.1.apk")};

    /** user id → QQ number. */
    private final Map<Integer, String> qqs = new HashMap<>();
    /** explore.json's items, read on first use. */
    private JSONArray explores;

    /** PHONE (the account's), INTRO and QQ: what the user page shows beyond showMeta.do. */
    private JSONObject userExtra(JSONObject in) throws JSONException {
        User user = user(in, "USERID");
        if (user == null) {
            return reply("SUCCESS", "0", "MESSAGE", "用户不存在");
        }
        return reply("SUCCESS", "1", "PHONE", user.phone, "INTRO", intros.getOrDefault(user.id, ""),
                "QQ", qqs.getOrDefault(user.id, ""));
    }

    /** KEY "INTRO" or "QQ" of the user USERID becomes VALUE. */
    private JSONObject changeUserExtra(JSONObject in) throws JSONException {
        User user = user(in, "USERID");
        String key = text(in, "KEY"), value = text(in, "VALUE").trim();
        if (user == null || !user.registered || !(key.equals("INTRO") || key.equals("QQ"))) {
            return reply("SUCCESS", "0", "MESSAGE", "修改失败");
        }
        (key.equals("INTRO") ? intros : qqs).put(user.id, value);
        return reply("SUCCESS", "1", "MESSAGE", "修改成功");
    }

    /**
     * VERSIONCODE is the app's: when the newest version on offer is newer, SUCCESS "1" with its
     * VERSIONCODE, VERSION, DESCRIPTION, PATH (on this server) and URL; otherwise SUCCESS "0".
     */
    private JSONObject checkVersion(JSONObject in) throws JSONException {
        Release newest = RELEASES[RELEASES.length - 1];
        if (newest.code <= number(text(in, "VERSIONCODE"))) {
            return reply("SUCCESS", "0", "MESSAGE", "已是最新版本");
        }
        String path = "files/" + newest.key;
        return reply("SUCCESS", "1", "MESSAGE", "有新版本" + newest.version, "VERSIONCODE", String.valueOf(newest.code),
                "VERSION", newest.version, "DESCRIPTION", newest.description, "PATH", path,
                "URL", System.getProperty("galvivel.host", "https://www.teamhub.example/") + path);
    }

    /**
     * Puts each version's APK into the file store: a small archive named as the APK, which holds a
     * note instead of an app (the installer refuses it, as the app does an APK signed otherwise).
     */
    void releaseFiles(Relay files) {
        for (Release release : RELEASES) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("README.txt"));
                zip.write(("Galvivel " + release.version + " (" + release.code + "): the server replacement's stand-in APK\n")
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            files.putFile(release.key, "application/vnd.android.package-archive", bytes.toByteArray());
        }
    }

    /** EXPLORE_LIST: the explore items (exploreId, classifyId "1"/"2"/"3", title, icon, url, androidUrl, content, sn). */
    private JSONObject exploreList(JSONObject in) throws JSONException {
        JSONArray items = explores();
        if (items == null) {
            return reply("SUCCESS", "0", "MESSAGE", "发现暂时不可用");
        }
        return reply("SUCCESS", "1", "EXPLORE_LIST", items);
    }

    /**
     * CATEGORY CONTACT, TEAM, PROJECT, TASK or EXPLORE; LIST: what USERID may see of it whose text holds
     * KEYWORD (case aside). Contacts: the user's own contacts and the members with an account of his
     * teams, by name or phone (as getContacts.do lists them; a team member is TAG "1"); teams: his
     * teams by name or introduction; projects and tasks: those of the projects he has joined, as
     * showUserProject.do and showProjectDetail.do list them; explore items by title or content.
     */
    private JSONObject search(JSONObject in) throws JSONException {
        User user = user(in, "USERID");
        String category = text(in, "CATEGORY"), keyword = text(in, "KEYWORD").trim().toLowerCase();
        JSONArray list = new JSONArray();
        if (user == null || keyword.isEmpty()) {
            return reply("SUCCESS", "0", "MESSAGE", user == null ? "用户不存在" : "请输入搜索内容", "LIST", list);
        }
        switch (category) {
            case "CONTACT":
                java.util.Set<String> phones = new java.util.HashSet<>();
                for (Contact contact : contacts) {
                    if (contact.owner == user.id && (found(contact.name, keyword) || found(contact.phone, keyword))) {
                        list.put(contactJson(contact));
                        phones.add(contact.phone);
                    }
                }
                for (Team team : teams.values()) {
                    if (!team.members.containsKey(user.id)) {
                        continue;
                    }
                    for (int memberId : team.members.keySet()) {
                        User member = users.get(memberId);
                        if (member.id != user.id && member.registered && !phones.contains(member.phone)
                                && (found(member.name, keyword) || found(member.phone, keyword))) {
                            list.put(reply("ID", String.valueOf(member.id), "NAME", member.name, "PHONE", member.phone,
                                    "TAG", "1", "HEADURL", member.icon));
                            phones.add(member.phone);
                        }
                    }
                }
                break;
            case "TEAM":
                for (Team team : teams.values()) {
                    Member member = team.members.get(user.id);
                    if (member != null && (found(team.name, keyword) || found(team.intro, keyword))) {
                        list.put(reply("TEAMID", String.valueOf(team.id), "TEAMNAME", team.name, "INTRO", team.intro,
                                "ICON", team.icon, "OWNERID", String.valueOf(team.owner),
                                "MEMBERNUM", String.valueOf(team.members.size()), "PERMISSION", String.valueOf(member.state)));
                    }
                }
                break;
            case "PROJECT":
                for (JSONObject project : searchProjects(user.id, keyword)) {
                    list.put(project);
                }
                break;
            case "TASK":
                for (JSONObject task : searchTasks(user.id, keyword)) {
                    list.put(task);
                }
                break;
            case "EXPLORE":
                JSONArray items = explores();
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (found(item.optString("title"), keyword) || found(item.optString("content"), keyword)) {
                        list.put(item);
                    }
                }
                break;
            default:
                return reply("SUCCESS", "0", "MESSAGE", "搜索失败", "LIST", list);
        }
        return reply("SUCCESS", "1", "LIST", list);
    }

    private static boolean found(String text, String keyword) {
        return text != null && text.toLowerCase().contains(keyword);
    }

    /** explore.json's items; null when the file can't be read. */
    private JSONArray explores() {
        if (explores == null) {
            try (java.io.InputStream file = exploreFile()) {
                explores = new JSONArray(new String(file.readAllBytes(), StandardCharsets.UTF_8));
            } catch (java.io.IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        return explores;
    }

    /**
     * explore.json: on the class path beside this class, else in this class's source folder
     * (stubs/server/java/server), looked for from the working directory and from where the classes
     * were loaded, and upwards from each.
     */
    private static java.io.InputStream exploreFile() throws java.io.IOException {
        java.io.InputStream resource = Store.class.getResourceAsStream("explore.json");
        if (resource != null) {
            return resource;
        }
        List<java.nio.file.Path> starts = new ArrayList<>();
        starts.add(java.nio.file.Paths.get("").toAbsolutePath());
        try {
            starts.add(java.nio.file.Paths.get(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (java.net.URISyntaxException | RuntimeException e) {
            // no class location: the working directory alone
        }
        for (java.nio.file.Path start : starts) {
            for (java.nio.file.Path dir = start; dir != null; dir = dir.getParent()) {
                java.nio.file.Path file = dir.resolve("stubs/server/java/server/explore.json");
                if (java.nio.file.Files.isRegularFile(file)) {
                    return java.nio.file.Files.newInputStream(file);
                }
            }
        }
        throw new java.io.FileNotFoundException("stubs/server/java/server/explore.json");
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
