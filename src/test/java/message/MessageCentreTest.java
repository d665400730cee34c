/*
 * Checks the MessageCentre that MessagingFactory builds for session "session": which classes the
 * configuration selects, how inputs read from their source, how outputs fan out to targets, how
 * keys are listed, and how MessageBoxKey survives a trip through its form string.
 */
package message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import message.retriever.NamespacedLocalSessionIDRetriever;
import message.store.BasicMessageStore;

import org.junit.Before;
import org.junit.Test;

public class MessageCentreTest {

    private MessageCentre centre;

    @Before
    public void setUp() throws Exception {
        centre = MessagingFactory.getMessageCentre("session");
    }

    @Test
    public void factoryBuildsTheConfiguredClasses() throws Exception {
        assertEquals("message.store.BasicMessageStore", MessageConfig.getConfigProperty(MessageConfig.MESSAGE_STORE));
        // Reads the package-private store field of MessageCentreImpl, so this test has to sit in
        // package message.
        assertTrue(((MessageCentreImpl) centre).store instanceof BasicMessageStore);
        assertTrue(MessagingFactory.getSessionIDRetriever() instanceof NamespacedLocalSessionIDRetriever);
    }

    @Test
    public void inputReadsTheMessageSentToItsSource() {
        MessageBoxKey source = new MessageBoxKey("a", "shared");
        MessageBoxKey input = new MessageBoxKey("in", "p1", true);
        centre.addInputMapping("p1", "in", source);
        centre.send(Collections.singleton(source), "hello");
        assertEquals("hello", centre.get("p1", "in"));

        // Once the mapping is cleared, the input becomes its own source, and get returns null
        // because nothing was ever sent to that box.
        centre.clearInputMapping(input);
        assertEquals(input, centre.findInputSource(input));
        assertNull(centre.get("p1", "in"));

        centre.deleteInput(input);
        assertTrue(centre.getInputKeys("p1").isEmpty());
    }

    @Test
    public void outputSendsToEachTargetAndItsOwnBox() {
        MessageBoxKey own = new MessageBoxKey("out", "p1", true);
        MessageBoxKey x = new MessageBoxKey("x", "shared");
        MessageBoxKey y = new MessageBoxKey("y", "shared");
        // Two targets on one output; the send must reach both and also the output's own local box.
        centre.addOutputMapping("p1", "out", x);
        centre.addOutputMapping("p1", "out", y);
        centre.send("p1", "out", "m");
        assertEquals("m", centre.get(x));
        assertEquals("m", centre.get(y));
        assertEquals("m", centre.get(own));

        centre.clearAllOutputMappings(own);
        // After clearing, the only target left is the output's own box.
        assertEquals(Collections.singleton(own), centre.findOutputTargets(own));

        centre.deleteOutput(own);
        assertTrue(centre.getOutputKeys("p1").isEmpty());
    }

    @Test
    public void keysByNamespaceAndPublicKeysWithoutLocalOnes() {
        MessageBoxKey a = new MessageBoxKey("a", "shared");
        MessageBoxKey b = new MessageBoxKey("b", "shared");
        centre.addInputMapping("p1", "in", a);
        // p2 maps its input to a local box of its own; the assertion below shows such local keys
        // are left out of the public box keys, which hold only a and b.
        centre.addInputMapping("p2", "in", new MessageBoxKey("in", "p2", true));
        centre.addOutputMapping("p1", "out", b);

        assertEquals(Collections.singleton(new MessageBoxKey("in", "p1")), centre.getInputKeys("p1"));
        assertEquals(Collections.singleton(new MessageBoxKey("out", "p1")), centre.getOutputKeys("p1"));
        assertEquals(new HashSet(Arrays.asList(a, b)), centre.getPublicBoxKeys());
    }

    @Test
    public void formStringRoundTripAndUnparsableForms() {
        // Spaces, brackets, "]]" and "&" in the name and namespace check that the form string
        // encoding keeps them apart from its own separators.
        MessageBoxKey key = new MessageBoxKey("a b]]&c", "ns [x]", true);
        MessageBoxKey parsed = MessageBoxKey.parseFormString(key.formString());
        assertEquals(key, parsed);
        assertEquals("a b]]&c", parsed.getName());
        assertTrue(parsed.isLocal());

        // Input that cannot be parsed gives null rather than an exception.
        assertNull(MessageBoxKey.parseFormString(""));
        assertNull(MessageBoxKey.parseFormString("true]]name"));
    }

}
