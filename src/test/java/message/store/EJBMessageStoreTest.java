/*
 * Switches the configured message store to EJBMessageStore and checks it against a naming server
 * that PortalMessageStoreServer starts in the same process. Before the server is up, a centre
 * reports itself invalid; after it starts, two centres for session s1 share one store's mappings
 * and messages, while a centre for s2 sees none of them.
 */
package message.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import message.MessageBoxKey;
import message.MessageCentre;
import message.MessageConfig;
import message.MessagingFactory;
import message.ejb.PortalMessageStoreServer;

import org.jnp.server.Main;
import org.junit.Test;

public class EJBMessageStoreTest {

    @Test
    public void storesOfOneSessionShareTheBeanAndOtherSessionsSeeNothing() throws Exception {
        // As message.store=message.store.EJBMessageStore would configure it.
        MessagingFactory.classes.put(MessageConfig.MESSAGE_STORE, EJBMessageStore.class);
        // The finally below removes the override, so later tests get the configured store class
        // back.
        try {
            // With no server running yet, the centre reports invalid rather than throwing.
            assertFalse(MessagingFactory.getMessageCentre("s1").isValid());

            Main server = PortalMessageStoreServer.start();
            try {
                MessageCentre first = MessagingFactory.getMessageCentre("s1");
                MessageCentre second = MessagingFactory.getMessageCentre("s1");
                MessageCentre other = MessagingFactory.getMessageCentre("s2");
                assertTrue(second.isValid());

                MessageBoxKey source = new MessageBoxKey("a", "shared");
                first.addInputMapping("p1", "in", source);
                first.send(Collections.singleton(source), "hello");
                assertEquals(source, second.findInputSource("p1", "in"));
                assertEquals("hello", second.get("p1", "in"));

                // Session s2 gets its own store, so none of s1's keys or messages reach it.
                assertTrue(other.getInputKeys("p1").isEmpty());
                assertNull(other.get(source));
            }
            finally {
                // Stopping the server frees its port for any later start.
                server.stop();
            }
        }
        finally {
            MessagingFactory.classes.remove(MessageConfig.MESSAGE_STORE);
        }
    }

}
