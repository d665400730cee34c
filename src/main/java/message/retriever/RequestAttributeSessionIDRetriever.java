package message.retriever;

import javax.portlet.PortletRequest;

import message.SessionIDRetriever;

/**
 * This class reads the message.portal_session_id request attribute specified for
 * each request.
 */
public class RequestAttributeSessionIDRetriever implements SessionIDRetriever {

	public String getSessionID(PortletRequest request) {
		return (String) request.getAttribute("message.portal_session_id");
	}

}
