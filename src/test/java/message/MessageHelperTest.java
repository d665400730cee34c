/*
 * Drives MessageHelper.loadPrefs and savePrefs against the preferences of a Spring mock render
 * request and checks the result in the centre for session "s". The centre comes from the same
 * portlet session and session ID that the helper calls use, so their effects can be seen here.
 */
package message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.portlet.PortletPreferences;

import org.junit.Test;
import org.springframework.mock.web.portlet.MockRenderRequest;

public class MessageHelperTest {

    private MockRenderRequest request = new MockRenderRequest();
    private PortletPreferences prefs = request.getPreferences();
    private MessageCentre centre = MessageHelper.getMessageCentre(request.getPortletSession(true), "s");

    @Test
    public void loadPrefsStopsAtTheFirstGapAndLocalisesLocalSources() throws Exception {
        // Input 1 is complete with a "local" source namespace, input 2 has no source name, and
        // input 3 is missing before input 4.
        prefs.setValue("MsgInput1Name", "x");
        prefs.setValue("MsgInput1SourceName", "src");
        prefs.setValue("MsgInput1SourceNamespace", "local");
        prefs.setValue("MsgInput2Name", "y");
        prefs.setValue("MsgInput2SourceNamespace", "shared");
        prefs.setValue("MsgInput4Name", "z");

        MessageHelper.loadPrefs(request, "p", "s");

        // Only x and y load: reading stops at the missing index 3, so z is never reached.
        assertEquals(2, centre.getInputKeys("p").size());
        assertFalse(centre.getInputKeys("p").contains(new MessageBoxKey("z", "p")));
        MessageBoxKey source = centre.findInputSource("p", "x");
        // The "local" namespace is replaced with the instance "p" and the key is flagged local.
        assertEquals(new MessageBoxKey("src", "p"), source);
        assertTrue(source.isLocal());
        // With no source name set, input y falls back to its own name "y" in the given namespace.
        assertEquals(new MessageBoxKey("y", "shared"), centre.findInputSource("p", "y"));
    }

    @Test
    public void savePrefsLeavesLocalTargetsOutAndWritesLocalSourcesAsLocal() throws Exception {
        centre.addInputMapping("p", "x", new MessageBoxKey("src", "p", true));
        centre.addOutputMapping("p", "o", new MessageBoxKey("t", "shared"));
        // The local target "mine" is not written out, so the output gets just one publish entry.
        centre.addOutputMapping("p", "o", new MessageBoxKey("mine", "p", true));

        MessageHelper.savePrefs(request, "p", "s");

        assertEquals("src", prefs.getValue("MsgInput1SourceName", null));
        // A local source is written back with the namespace "local" and not with the instance
        // name.
        assertEquals("local", prefs.getValue("MsgInput1SourceNamespace", null));
        assertEquals("o", prefs.getValue("MsgOutput1Name", null));
        assertEquals("t", prefs.getValue("MsgOutput1PublishName1", null));
        assertEquals("shared", prefs.getValue("MsgOutput1PublishNamespace1", null));
        assertFalse(prefs.getMap().containsKey("MsgOutput1PublishName2"));
    }

}
