/*
 * Checks SDKHelper.submmitData, sendEvent and openChannelFunc against the logs written by the test
 * versions of AppsFlyer and AIHelp. submit sends the shared role fields plus an extra part as
 * function 4 and returns its one reply. logged reads only the last message under a tag, so each
 * check looks at what the latest call wrote.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * Role fields that every submit carries; the stateTag and any other fields are added after
     * them.
     */
    private static final String ROLE = "\"roleId\":\"r1\",\"roleName\":\"n\",\"roleLevel\":\"3\",\"zoneId\":\"z\","
            + "\"zoneName\":\"zn\",\"balance\":\"0\",\"vip\":\"1\",\"partyName\":\"p\"";

    /** What the stand-in service logged last. */
    private static String logged(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Returns an empty string when the tag has no logs, so assertHas fails with a readable
        // message instead of throwing on an empty list.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    private static String submit(String extra) {
        // ROLE ends without a comma, so extra must start with one, as every caller's does; an
        // empty extra is also valid JSON.
        SDKHelper.submmitData("{" + ROLE + extra + "}", 4);
        return Game.reply(Game.lua(), 4);
    }

    @Test
    public void submmitDataSendsTheEventOfItsStateTag() throws Exception {
        Game.launch(true);
        // Pairs of a stateTag and the AppsFlyer event it must log.
        String[][] tagEvents = {{"0", "createrole"}, {"3", "levelup"}, {"4", "guidefinish"}, {"1", "enterServer"}};
        for (String[] tagEvent : tagEvents) {
            Game.assertHas(submit(",\"stateTag\":" + tagEvent[0]), "code=0.0");
            Game.assertHas(logged("AppsFlyer"), "event " + tagEvent[1] + " {", "roleId=r1", "zoneName=zn", "partyName=p");
        }
        // After the loop, the AIHelp user carries the role id, name and zone id, with the role id
        // also used as the tag.
        assertEquals("user id=r1 name=n server=z tags=r1", logged("AIHelp"));

        Game.assertHas(submit(",\"stateTag\":5"), "code=0.0");
        Game.assertHas(logged("AppsFlyer"), "event logout {");
        assertEquals("user reset", logged("AIHelp"));

        // Price 30 becomes revenue 30, name becomes content_type, and orderId becomes content_id,
        // in TWD.
        Game.assertHas(submit(",\"stateTag\":6,\"name\":\"gems\",\"orderId\":\"o-9\",\"price\":30"), "code=0.0");
        Game.assertHas(logged("AppsFlyer"), "event purchase {", "revenue=30", "content_type=gems", "content_id=o-9", "currency=TWD");

        // With no stateTag, the call still succeeds but logs no event.
        int events = ShadowLog.getLogsForTag("AppsFlyer").size();
        Game.assertHas(submit(""), "code=0.0");
        assertEquals(events, ShadowLog.getLogsForTag("AppsFlyer").size());

        // Missing role fields give the JSON failure reply and log no event.
        SDKHelper.submmitData("{\"roleId\":\"r1\",\"stateTag\":3}", 5);
        Game.assertHas(Game.reply(Game.lua(), 5), "code=1.0", "msg='JSON解析失败'");
        assertEquals(events, ShadowLog.getLogsForTag("AppsFlyer").size());
    }

    @Test
    public void sendEventAndOpenChannelFunc() throws Exception {
        Game.launch(true);
        SDKHelper.sendEvent("{\"roleId\":\"r1\",\"event\":\"open_bag\"}", 3);
        // Without an event name, the reply is code 1.0.
        SDKHelper.sendEvent("{\"roleId\":\"r1\"}", 4);
        List<String> calls = Game.lua();
        Game.assertHas(Game.reply(calls, 3), "code=0.0");
        Game.assertHas(Game.reply(calls, 4), "code=1.0");

        SDKHelper.openChannelFunc("{\"callId\":\"updataCustomerServiceLan\",\"lan\":\"en\"}", 5);
        // Customer service calls reply with an empty table.
        assertEquals("{}", Game.reply(Game.lua(), 5));
        assertEquals("language en", logged("AIHelp"));
        SDKHelper.openChannelFunc("{\"callId\":\"showCustomerServiceConversation\"}", 6);
        assertEquals("{}", Game.reply(Game.lua(), 6));
        Game.assertHas(logged("AIHelp"), "conversation HUMAN_SUPPORT", "in language en");
        // AIHelp is set up once a process, so its log is error.log in the writable path of the first launch.
        assertTrue(logged("AIHelp"), logged("AIHelp").matches(".*, log /.*/files/error\\.log"));
        SDKHelper.openChannelFunc("{\"callId\":\"somethingElse\"}", 7);
        // An unknown callId also gets an empty table.
        assertEquals("{}", Game.reply(Game.lua(), 7));
        // Unparsable JSON gives code 1.0.
        SDKHelper.openChannelFunc("{callId", 8);
        Game.assertHas(Game.reply(Game.lua(), 8), "code=1.0");
    }
}
