/*
 * Feeds JsonHandler server replies and stored JSON strings and checks the parsed results. The
 * constructor that takes a reply and a ServerAPI command parses into a string map, which holds
 * err_msg on failure. The no-argument constructor serves the helper parsers for timer lists and
 * follower ids. getFriendList is read from the same handler after parse has run.
 */
package com.priveza.coffeescale.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.priveza.coffeescale.timer.TimerElement;
import com.priveza.coffeescale.utils.ServerAPI;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonHandlerTest {

    @Test
    public void successReplyGivesResultMap() {
        HashMap<String, String> map = new JsonHandler("{\"success\":true,\"result\":{\"userid\":\"7\","
                + "\"usrtoken\":\"tok\",\"name\":\"Ann\"}}", ServerAPI.CMD_CHECKIN_EMAIL).parse();
        // A missing err_msg key marks success, and the fields under result become map entries.
        assertNull(map.get("err_msg"));
        assertEquals("7", map.get("userid"));
        assertEquals("tok", map.get("usrtoken"));
    }

    @Test
    public void errorReplyAndBrokenReplyGiveErrMsg() {
        HashMap<String, String> map = new JsonHandler("{\"success\":false,\"errcode\":{\"err_msg\":"
                + "\"password is incorrect\"}}", ServerAPI.CMD_CHANGE_PW).parse();
        assertEquals("password is incorrect", map.get("err_msg"));
        // On a failure reply the map holds only the error text, so its size is 1.
        assertEquals(1, map.size());
        // A reply that is not JSON still yields an err_msg entry rather than throwing.
        assertTrue(new JsonHandler("<html>", ServerAPI.CMD_LOGIN_FB).parse().get("err_msg") != null);
    }

    @Test
    public void searchUserReplyFillsFriendList() {
        // Here success is the string "true", not a boolean, and the second user has empty icon and
        // adventurer fields. Both are expected to parse.
        JsonHandler handler = new JsonHandler("{\"success\":\"true\",\"result\":{\"total\":2,\"user_list\":["
                + "{\"userid\":\"1\",\"icon\":\"a.png\",\"adventurer\":\"x\",\"name\":\"Bo\"},"
                + "{\"userid\":\"2\",\"icon\":\"\",\"adventurer\":\"\",\"name\":\"Cy\"}]}}", ServerAPI.CMD_SEARCH_USER);
        assertEquals("2", handler.parse().get("total"));
        List<ProfileObject> friends = handler.getFriendList();
        assertEquals(2, friends.size());
        assertEquals("1", friends.get(0).id);
        assertEquals("Cy", friends.get(1).name);
    }

    @Test
    public void storedTimerJsonGivesTimerElements() {
        // pos is a number in one element and the string "2" in the other, and both come back as an
        // int. time stays a string.
        List<TimerElement> list = new JsonHandler().getTimerList("{\"V60\":{\"Timer\":["
                + "{\"pos\":1,\"title\":\"Bloom\",\"time\":\"30\"},{\"pos\":\"2\",\"title\":\"Pour\",\"time\":\"90\"}]}}", "V60");
        assertEquals(2, list.size());
        assertEquals(2, list.get(1).pos);
        assertEquals("Bloom", list.get(0).title);
        assertEquals("90", list.get(1).time);
        // A root without the requested method key gives an empty list.
        assertTrue(new JsonHandler().getTimerList("{}", "V60").isEmpty());
    }

    @Test
    public void twitterFollowerIdsKeepTheirDigits() {
        // 1234567890123456789 is above 2^53, so reading it through a double would round it. Both
        // ids must come back as their exact digit strings.
        assertEquals(Arrays.asList("2000000002", "1234567890123456789"),
                new JsonHandler().getTwitterFollowerIdList("{\"ids\":[2000000002,1234567890123456789]}"));
    }
}
