/*
 * Parses the JSON replies of the account server and a few other JSON payloads. The two-argument
 * constructor stores a reply and its command flag, and uses the flag to choose the expected key
 * list. parse then flattens the reply's "result" object into the list map and, for the two search
 * commands, also fills friendList with one ProfileObject per user. The timer and Twitter helpers
 * read JSON passed as an argument, do not touch the instance fields, and return an empty or partly
 * filled list when the JSON is malformed.
 */
package com.priveza.coffeescale.object;

import android.util.Log;

import com.priveza.coffeescale.timer.TimerElement;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.ServerAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHandler {
    private final String AWARD;
    private final String CERTIFICATION;
    private final String JOB;
    /**
     * for user profile key words
     */
    private final String EXPERIENCE;
    private final String COVER;
    private final String START;
    private final String[] CheckInEmailColumn;
    private final String USER_LIST;
    private final String NOFOUND_USER_LIST;
    private final String NO_FOUND_COUNT;
    private final String COUNT;
    private final String TYPE;
    private final String[] SearchFriendColumn;
    private final String[] SearchUserColumn;
    private final String TOTAL;
    private final String[] RegisterColumn;
    private final String[] GetProfileColumn;
    private final String[] UpdateProfileColumn;
    private final String[] LoginEmailColumn;
    private final String[] LoginFBColumn;
    private final String PHOTO;
    private final String ICON;
    private final String ACCOUNT;
    private final String USERTOKEN;
    private final String NAME;
    private final String API;
    private final String EMAIL;
    private final String[] LoginTwitterColumn;
    private final String TWITTER_ID;
    private final String FACEBOOK_ID;
    private final String ERR_MSG;
    private final String RESULT;
    private final String ERRCODE;
    private final String SUCCESS;
    private final String TAG = "JsonHandler";
    private final String UPDATECOUNT;
    private final String ADVENTURER;
    private final String USERID;
    private final String WEBSITE;
    private final String LOCATION;
    private final String[] ForgotPwColumn;
    private final String[] ChangePwColumn;
    /**
     * Filled by parse from the "result" object. It is never cleared, so parsing twice on one
     * instance merges both replies.
     */
    public HashMap<String, String> list = new HashMap();
    /**
     * Gets only the err_msg entry, so it never holds more than one entry.
     */
    public HashMap<String, String> errlist = new HashMap();
    public String flag;
    /**
     * The key list chosen from the flag; parse only checks whether it is one of the two search
     * arrays. It stays null when the flag matches no command.
     */
    public String[] column;
    public String jsonStr;
    /**
     * Filled by parse for search replies and, like list, kept across calls.
     */
    public List<ProfileObject> friendList = new ArrayList();
    private ProfileObject profile;

    /**
     * Leaves jsonStr, flag and column unset, which is enough for the helper methods that take
     * their JSON as a parameter.
     */
    public JsonHandler() {
        this.SUCCESS = "success";
        this.RESULT = "result";
        this.ERRCODE = "errcode";
        this.ERR_MSG = "err_msg";
        this.API = "api";
        this.TWITTER_ID = "twitter_id";
        this.FACEBOOK_ID = "facebook_id";
        this.ACCOUNT = "account";
        this.USERID = "userid";
        this.EMAIL = "email";
        this.PHOTO = "photo";
        this.ICON = "icon";
        this.USERTOKEN = "usrtoken";
        this.NAME = "name";
        this.LOCATION = "location";
        this.WEBSITE = "website";
        this.ADVENTURER = "adventurer";
        this.UPDATECOUNT = "updateCount";
        this.TYPE = "type";
        this.COUNT = "count";
        this.START = "start";
        this.USER_LIST = "user_list";
        this.NOFOUND_USER_LIST = "nofound_user_list";
        this.NO_FOUND_COUNT = "no_found_count";
        this.TOTAL = "total";
        this.COVER = "cover";
        this.AWARD = "award";
        this.EXPERIENCE = "experience";
        this.CERTIFICATION = "certification";
        this.JOB = "job";
        // Each array lists the reply keys expected for one server command; the same arrays are
        // built again in the other constructor.
        this.LoginFBColumn = new String[]{
                this.API, this.FACEBOOK_ID, this.USERID, this.ACCOUNT, this.PHOTO, this.ICON, this.USERTOKEN, this.NAME
        };
        this.LoginTwitterColumn = new String[]{
                this.API, this.TWITTER_ID, this.USERID, this.ACCOUNT, this.PHOTO, this.ICON, this.USERTOKEN, this.NAME
        };
        this.LoginEmailColumn = new String[]{
                this.API, this.USERID, this.EMAIL, this.PHOTO, this.ICON, this.USERTOKEN, this.NAME
        };
        this.ForgotPwColumn = new String[]{
                this.API, this.USERID, this.EMAIL
        };
        this.CheckInEmailColumn = new String[]{
                this.API, this.USERID, this.EMAIL, this.PHOTO, this.ICON, this.USERTOKEN, this.NAME
        };
        this.RegisterColumn = new String[]{
                this.API, this.USERID, this.EMAIL, this.PHOTO, this.ICON, this.USERTOKEN, this.NAME
        };
        this.ChangePwColumn = new String[]{
                this.API, this.EMAIL
        };
        this.GetProfileColumn = new String[]{
                this.API, this.USERID,
                this.EMAIL, this.NAME,
                this.PHOTO, this.ICON,
                this.COVER, this.LOCATION,
                this.JOB, this.WEBSITE,
                this.ADVENTURER, this.AWARD,
                this.EXPERIENCE, this.CERTIFICATION
        };
        this.UpdateProfileColumn = new String[]{
                this.API, this.USERTOKEN, this.USERID, this.EMAIL, this.UPDATECOUNT
        };
        this.SearchFriendColumn = new String[]{
                this.API, this.START, this.COUNT, this.TYPE, this.USER_LIST,
                this.NOFOUND_USER_LIST, this.NO_FOUND_COUNT
        };
        this.SearchUserColumn = new String[]{
                this.API, this.TOTAL, this.START, this.COUNT, this.USER_LIST,
        };
    }

    /**
     * flag selects the key list, and jsonStr is kept unparsed until parse is called.
     */
    public JsonHandler(String jsonStr, String flag) {
        this.SUCCESS = "success";
        this.RESULT = "result";
        this.ERRCODE = "errcode";
        this.ERR_MSG = "err_msg";
        this.API = "api";
        this.TWITTER_ID = "twitter_id";
        this.FACEBOOK_ID = "facebook_id";
        this.ACCOUNT = "account";
        this.USERID = "userid";
        this.EMAIL = "email";
        this.PHOTO = "photo";
        this.ICON = "icon";
        this.USERTOKEN = "usrtoken";
        this.NAME = "name";
        this.LOCATION = "location";
        this.WEBSITE = "website";
        this.ADVENTURER = "adventurer";
        this.UPDATECOUNT = "updateCount";
        this.TYPE = "type";
        this.COUNT = "count";
        this.START = "start";
        this.USER_LIST = "user_list";
        this.NOFOUND_USER_LIST = "nofound_user_list";
        this.NO_FOUND_COUNT = "no_found_count";
        this.TOTAL  = "total";
        this.COVER = "cover";
        this.AWARD = "award";
        this.EXPERIENCE = "experience";
        this.CERTIFICATION = "certification";
        this.JOB = "job";
        this.LoginFBColumn = new String[]{
                this.API, this.FACEBOOK_ID, this.USERID, this.ACCOUNT, this.PHOTO, this.ICON, this.USERTOKEN, this.NAME
        };
        this.LoginTwitterColumn = new String[]{
                this.API, this.TWITTER_ID, this.USERID, this.ACCOUNT, this.PHOTO, this.ICON, this.USERTOKEN, this.NAME
        };
        this.LoginEmailColumn = new String[]{
                this.API, this.USERID, this.EMAIL, this.PHOTO, this.ICON, this.USERTOKEN, this.NAME
        };
        this.ForgotPwColumn = new String[]{
                this.API, this.USERID, this.EMAIL
        };
        this.CheckInEmailColumn = new String[]{
                this.API, this.USERID, this.EMAIL, this.PHOTO, this.ICON, this.USERTOKEN, this.NAME
        };
        this.RegisterColumn = new String[]{
                this.API, this.USERID, this.EMAIL, this.PHOTO, this.ICON, this.USERTOKEN, this.NAME
        };
        this.ChangePwColumn = new String[]{
                this.API, this.EMAIL
        };
        this.GetProfileColumn = new String[]{
                this.API, this.USERID,
                this.EMAIL, this.NAME,
                this.PHOTO, this.ICON,
                this.COVER, this.LOCATION,
                this.JOB, this.WEBSITE,
                this.ADVENTURER, this.AWARD,
                this.EXPERIENCE, this.CERTIFICATION
        };
        this.UpdateProfileColumn = new String[]{
                this.API, this.USERTOKEN, this.USERID, this.EMAIL, this.UPDATECOUNT
        };
        this.SearchFriendColumn = new String[]{
                this.API, this.START, this.COUNT, this.TYPE, this.USER_LIST,
                this.NOFOUND_USER_LIST, this.NO_FOUND_COUNT
        };
        this.SearchUserColumn = new String[]{
                this.API, this.TOTAL, this.START, this.COUNT, this.USER_LIST,
        };
        this.jsonStr = jsonStr;
        this.flag = flag;

        // Strings are compared by reference here, so only the ServerAPI constant instance itself
        // matches. An equal string built at runtime leaves column null.
        if (flag == ServerAPI.CMD_LOGIN_FB) {
            this.column = this.LoginFBColumn;
        } else if (flag == ServerAPI.CMD_LOGIN_TWITTER) {
            this.column = this.LoginTwitterColumn;
        } else if (flag == ServerAPI.CMD_LOGIN_EMAIL) {
            this.column = this.LoginEmailColumn;
        } else if (flag == ServerAPI.CMD_FORGOT_PW) {
            this.column = this.ForgotPwColumn;
        } else if (flag == ServerAPI.CMD_CHECKIN_EMAIL) {
            this.column = this.CheckInEmailColumn;
        } else if (flag == ServerAPI.CMD_EMAIL_REGISTER) {
            this.column = this.RegisterColumn;
        } else if (flag == ServerAPI.CMD_CHANGE_PW) {
            this.column = this.ChangePwColumn;
        } else if (flag == ServerAPI.CMD_GET_PROFILE) {
            this.column = this.GetProfileColumn;
        } else if (flag == ServerAPI.CMD_UPDATE_PROFILE) {
            this.column = this.UpdateProfileColumn;
        } else if (flag == ServerAPI.CMD_SEARCH_FRIEND) {
            this.column = this.SearchFriendColumn;
        } else if (flag == ServerAPI.CMD_SEARCH_USER) {
            this.column = this.SearchUserColumn;
        }
    }

    /**
     * Returns list on success, otherwise a map with only an err_msg entry. That entry comes either
     * from the server's errcode object or from the text of any exception thrown while parsing.
     */
    public HashMap<String, String> parse() {

        try {
            Log.i("JsonHandler", this.flag);
            // the response may carry the user token, so only its size is logged
            Log.i("JsonHandler", "response length " + this.jsonStr.length());
            JSONObject json = new JSONObject(this.jsonStr);
            // getString turns a JSON boolean true into "true", so both true and "true" count as
            // success.
            if ("true".equals(json.getString("success"))) {
                json = json.getJSONObject("result");
                // Every value is stored as text; a nested object or array, such as user_list, is
                // kept as its JSON string.
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = json.getString(key);
                    this.list.put(key, value);
                }
                // This is an identity check against the arrays picked in the constructor, so it
                // holds only after a search flag matched.
                if ((this.column == this.SearchFriendColumn) || (this.column == this.SearchUserColumn)) {
                    JSONArray userlist = json.getJSONArray("user_list");
                    for (int i = 0; i < userlist.length(); i++) {
                        JSONObject user = userlist.getJSONObject(i);
                        // Each user must have userid, icon, adventurer and name. A missing key
                        // throws, and the catch then returns an error map even though some users
                        // may already be in friendList.
                        this.profile = new ProfileObject(
                                user.getString(this.USERID),
                                user.getString(this.ICON),
                                user.getString(this.ADVENTURER),
                                user.getString(this.NAME));
                        this.friendList.add(this.profile);
                    }
                }
                return this.list;
            }
            // On failure the reply must hold an errcode object with an err_msg string. Otherwise
            // the exception path reports the missing key instead.
            json = json.getJSONObject("errcode");
            this.errlist.put(this.ERR_MSG, json.getString("err_msg"));
            return this.errlist;
        } catch (Exception e) {
            e.printStackTrace();
            HashMap<String, String> hashmap = new HashMap<String, String>();
            hashmap.put("err_msg", e.toString());
            return hashmap;
        }
    }

    /**
     * Returns the list itself, so the caller sees, and can change, the same list that parse fills.
     */
    public List<ProfileObject> getFriendList() {
        if (this.friendList != null) {
            return this.friendList;
        }
        return null;
    }

    /**
     * Reads the "Timer" array inside the object stored under str. Each element needs pos, title
     * and time, and one element gives one TimerElement, in array order.
     */
    public List<TimerElement> getTimerList(String jsonStr, String str) {
        ApplicationUtils.logcat("JsonHandler", "getTimerList JSON String : " + jsonStr);
        List<TimerElement> timers = new ArrayList<TimerElement>();
        try {
            JSONObject timerObject = new JSONObject(jsonStr).getJSONObject(str);
            JSONArray timerArray = timerObject.getJSONArray("Timer");
            for (int i = 0; i < timerArray.length(); i++) {
                JSONObject timer = timerArray.getJSONObject(i);
                // pos may be a number or numeric text, since getString gives "3" either way and
                // that becomes 3. Non-numeric text throws NumberFormatException, which this catch
                // does not handle.
                int pos = Integer.valueOf(timer.getString("pos")).intValue();
                timers.add(new TimerElement(pos, timer.getString("title"), timer.getString("time")));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return timers;
    }

    /**
     * Returns the id and then the name by position. A missing key stops the parse, leaving zero or
     * one entry.
     */
    public ArrayList<String> getTwitterUserProfile(String jsonStr) {
        ArrayList<String> idList = new ArrayList<String>();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            idList.add(obj.getString("id_str"));
            idList.add(obj.getString("name"));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return idList;
    }

    /**
     * If an element fails to read as a long, the loop stops and the ids read before it are
     * returned.
     */
    public ArrayList<String> getTwitterFollowerIdList(String jsonStr) {
        ArrayList<String> followerIdList = new ArrayList<String>();
        try {
            JSONObject followerIdObject = new JSONObject(jsonStr);
            JSONArray followerIdArray = followerIdObject.getJSONArray("ids");
            for (int i = 0; i < followerIdArray.length(); i++) {
                // Ids are read as longs before being turned into text, so 123456789012 stays
                // "123456789012".
                followerIdList.add(String.valueOf(followerIdObject.getJSONArray("ids").getLong(i)));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return followerIdList;
    }
}
