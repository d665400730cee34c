/*
 * Extracts the cookie_msg_session_id value from the raw cookie request property, returning null if
 * there is no cookie or no such key.
 */
package message.retriever;

import javax.portlet.PortletRequest;

import message.SessionIDRetriever;

/**
 * This class looks for the Portal-provided MessageStore Session ID in
 * the HTTP cookie string.
 */
public class CookieSessionIDRetriever implements SessionIDRetriever {

	public String getSessionID(PortletRequest request) {

		String sess_id_key = "cookie_msg_session_id";
		String sess_id = null;

		String cookie = request.getProperty("cookie");

		if (cookie == null) {
			return null;
		}

		if (cookie.indexOf(sess_id_key) >= 0) {

			// Skips the key and one "=" character: in "a=1; cookie_msg_session_id=XYZ; b=2" the
			// key is at 5, so the value starts at 27.
			int session_start = sess_id_key.length()+1+cookie.indexOf(sess_id_key);

			int session_end = cookie.length();
			// Without a later ";", the value runs to the end of the string; in that example it
			// ends at 30, giving "XYZ".
			if (cookie.indexOf(";",session_start) > 0) {
				session_end = cookie.indexOf(";",session_start);
			}

			sess_id = cookie.substring(session_start, session_end);
		}

		return sess_id;
	}

}
