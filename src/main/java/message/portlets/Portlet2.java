/*
 * Renders three message values read through MessageHelper, plus a one-field form that posts back
 * to processAction, which sends the field's text as c_val. Both the render and action phases build
 * the MessageHelper the same way: they derive the instance ID and session ID with the same calls
 * and run loadPrefs with them first.
 */
package message.portlets;

import java.io.IOException;
import java.io.PrintWriter;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import message.MessageHelper;

public class Portlet2 extends GenericPortlet {

	protected void doView(RenderRequest renderRequest, RenderResponse renderResponse) 
			throws PortletException, IOException {

		String portletInstance = getInstanceID(renderRequest);
		String sessionID = MessageHelper.getSessionID(renderRequest);

		// Runs before the MessageHelper is built, which is the same order processAction follows.
		MessageHelper.loadPrefs(renderRequest, portletInstance, sessionID);

		renderResponse.setContentType("text/html");
		PrintWriter w = renderResponse.getWriter();

		// Only the session ID is escaped here; the context path is printed as the request returns
		// it.
		w.println("<b>Message Session ID:</b> "+escapeHtml(sessionID)+"<br/>");
		w.println("<b>Portlet App:</b> "+renderRequest.getContextPath()+"<br/>");
		w.println("<b>Portlet2</b>:<br/>");

		// The action URL carries ACTION=doform, the value processAction checks; a post without it
		// sends nothing.
		PortletURL url = renderResponse.createActionURL();
		url.setParameter("ACTION","doform");

		MessageHelper msg = new MessageHelper(renderRequest.getPortletSession(true),portletInstance,sessionID);

		String cval = (String)msg.get("c_val");
		String aval = (String)msg.get("a_val");
		String bval = (String)msg.get("b_val");

		// Unset values appear as the text "null", because escapeHtml maps null to that string.
		w.println("c_val: "+escapeHtml(cval)+"<br/>");
		w.println("a_val: "+escapeHtml(aval)+"<br/>");
		w.println("b_val: "+escapeHtml(bval)+"<br/>");

		w.println("<form action=\""+url+"\" method=\"POST\">");
		// The field is prefilled with the current c_val, and escaping quotes keeps that value
		// inside the value attribute.
		w.println("<input type=\"text\" name=\"remoteval\" value=\""+escapeHtml(cval)+"\"/><br/>");
		w.println("</form>");
	}

	/**
	 * The form of doView: sends the posted remoteval through the output c_val.
	 */
	public void processAction(ActionRequest actionRequest, ActionResponse actionResponse) 
			throws PortletException, IOException {

		// Comparing from the literal means a missing ACTION parameter yields false instead of a
		// NullPointerException.
		if ("doform".equals(actionRequest.getParameter("ACTION"))) {
			String portletInstance = getInstanceID(actionRequest);
			String sessionID = MessageHelper.getSessionID(actionRequest);

			MessageHelper.loadPrefs(actionRequest, portletInstance, sessionID);

			MessageHelper msg = new MessageHelper(actionRequest.getPortletSession(true),portletInstance,sessionID);
			msg.send("c_val", actionRequest.getParameter("remoteval"));
		}
	}

	public String getInstanceID(PortletRequest request) {
		// Portlet ID "p7" gives the instance ID "Portlet2.p7".
		return "Portlet2."+MessageHelper.getPortletID(request);
	}

	public static String escapeHtml(String s) {
		if (s == null) {
			// Null becomes the literal text "null", not an empty string.
			return "null";
		}
		// Capacity starts at the input length and grows as entities are added, e.g. "a<b" becomes
		// "a&lt;b".
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
