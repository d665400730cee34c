package message;

import javax.portlet.PortletRequest;

/**
 * Places a common method around the getting of sessionID. This makes sure
 * this code will run happily within different portal environments.
 */
public interface SessionIDRetriever {

    /**
     * Returns the id that MessageHelper passes to the message store when creating it.
     */
    public String getSessionID(PortletRequest request);

}
