package message.retriever;

import javax.portlet.PortletRequest;

import message.SessionIDRetriever;

/**
 * This SessionIDRetriever implementation relies on the PortletSession ID generated
 * locally for any Portlets.
 */
public class LocalSessionIDRetriever implements SessionIDRetriever {

	public LocalSessionIDRetriever() {
	}

	public String getSessionID(PortletRequest request) {
		return request.getPortletSession(true).getId();
	}

}
