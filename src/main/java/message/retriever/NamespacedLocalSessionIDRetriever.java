package message.retriever;

import javax.portlet.PortletRequest;

import message.SessionIDRetriever;

/**
 * This SessionIDRetriever implementation relies on the PortletSession ID generated
 * locally for any Portlets and prefixes it with the Context Path of the requesting
 * Portlet.
 */
public class NamespacedLocalSessionIDRetriever implements SessionIDRetriever {

	public NamespacedLocalSessionIDRetriever() {
	}

	public String getSessionID(PortletRequest request) {
		return (new StringBuffer())
			.append(request.getContextPath())
			.append(request.getPortletSession(true).getId())
			.toString();
	}

}
