/*
 * Checks that each session ID retriever reads its own part of a mock render request: the portlet
 * session ID, that ID with the context path in front, a request attribute, or a cookie header.
 */
package message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import message.retriever.CookieSessionIDRetriever;
import message.retriever.LocalSessionIDRetriever;
import message.retriever.NamespacedLocalSessionIDRetriever;
import message.retriever.PortletRequestSessionIDRetriever;
import message.retriever.RequestAttributeSessionIDRetriever;

import org.junit.Test;
import org.springframework.mock.web.portlet.MockRenderRequest;

public class SessionIDRetrieverTest {

    @Test
    public void eachRetrieverReadsItsSource() {
        MockRenderRequest request = new MockRenderRequest();
        request.setContextPath("/app");
        String id = request.getPortletSession(true).getId();

        assertEquals(id, new LocalSessionIDRetriever().getSessionID(request));
        // With context path "/app" and session ID id, the namespaced retriever gives "/app" + id.
        assertEquals("/app" + id, new NamespacedLocalSessionIDRetriever().getSessionID(request));
        assertEquals(id, new PortletRequestSessionIDRetriever().getSessionID(request));

        request.setAttribute("message.portal_session_id", "attr");
        assertEquals("attr", new RequestAttributeSessionIDRetriever().getSessionID(request));

        SessionIDRetriever cookies = new CookieSessionIDRetriever();
        // With no cookie header at all, the result is null.
        assertNull(cookies.getSessionID(request));
        // The ID is picked out from among other cookies in the same header.
        request.setProperty("cookie", "a=1; cookie_msg_session_id=abc; b=2");
        assertEquals("abc", cookies.getSessionID(request));
        // It is still found when it is the last pair and has no trailing separator.
        request.setProperty("cookie", "a=1; cookie_msg_session_id=last");
        assertEquals("last", cookies.getSessionID(request));
    }

}
