package message.retriever;

import javax.portlet.PortletRequest;

import message.SessionIDRetriever;

/**
 * This SessionIDRetriever implementation relies on results of the 
 * getRequestedSessionId() method of the PortletRequest object, using this
 * value as the MsgStore Session ID.
 *
 */
public class PortletRequestSessionIDRetriever implements SessionIDRetriever {

	public PortletRequestSessionIDRetriever() {
	}

	public String getSessionID(PortletRequest request) {
		return request.getRequestedSessionId();
	}

}
