/*
 * Renders one portlet instance's message boxes and turns a submitted form into a message send.
 * Both the render and the action path first build the instance ID and the session ID, then call
 * loadPrefs, so the session's message centre holds this instance's mappings before any key is read
 * or any message is sent. The instance ID is also the namespace under which the centre lists this
 * portlet's input and output keys.
 */
package message.portlets;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import message.MessageBoxKey;
import message.MessageCentre;
import message.MessageHelper;

/**
 * Lists this portlet's message boxes: each input with its current message,
 * and each output with a form that sends a text through it.
 */
public class ListingPortlet extends GenericPortlet {

	public void doView(RenderRequest renderRequest, RenderResponse renderResponse) 
			throws PortletException, IOException {

		String portletInstance = getInstanceID(renderRequest);
		String sessionID = MessageHelper.getSessionID(renderRequest);

		// Must run before the key lookups below; without it an instance whose mappings exist only
		// in its preferences would list no boxes.
		MessageHelper.loadPrefs(renderRequest, portletInstance, sessionID);

		PortletSession session = renderRequest.getPortletSession(true);
		MessageCentre msgCentre = MessageHelper.getMessageCentre(session, sessionID);
		MessageHelper msg = new MessageHelper(session, portletInstance, sessionID);

		renderResponse.setContentType("text/html");
		PrintWriter w = renderResponse.getWriter();

		w.println("<b>Inputs</b>:<br/>");
		Iterator it = msgCentre.getInputKeys(portletInstance).iterator();
		while (it.hasNext()) {
			String name = ((MessageBoxKey) it.next()).getName();
			// Both the box name and the message text are HTML-escaped, so a sent value such as
			// "<a>" shows as text and is not read as markup.
			w.println(Portlet2.escapeHtml(name)+": "+Portlet2.escapeHtml(msg.getAsString(name))+"<br/>");
		}

		w.println("<b>Outputs</b>:<br/>");
		it = msgCentre.getOutputKeys(portletInstance).iterator();
		while (it.hasNext()) {
			String name = ((MessageBoxKey) it.next()).getName();
			// Each output gets its own action URL carrying the output's name, so processAction
			// knows which box the typed "value" field goes to.
			PortletURL url = renderResponse.createActionURL();
			url.setParameter("output", name);
			w.println("<form action=\""+url+"\" method=\"POST\">");
			w.println(Portlet2.escapeHtml(name)+": <input type=\"text\" name=\"value\"/>");
			w.println("<input type=\"submit\" value=\"Send\"/></form>");
		}
	}

	/**
	 * Sends the posted value through the output named by the "output" parameter.
	 */
	public void processAction(ActionRequest actionRequest, ActionResponse actionResponse) 
			throws PortletException, IOException {

		String portletInstance = getInstanceID(actionRequest);
		String sessionID = MessageHelper.getSessionID(actionRequest);

		MessageHelper.loadPrefs(actionRequest, portletInstance, sessionID);

		String output = actionRequest.getParameter("output");
		// A request without an "output" parameter sends nothing.
		if (output != null) {
			MessageHelper msg = new MessageHelper(actionRequest.getPortletSession(true), portletInstance, sessionID);
			msg.send(output, actionRequest.getParameter("value"));
		}
	}

	/**
	 * Prefixes "Listing" to the container's portlet ID, so a portlet ID of "7" gives the instance
	 * and namespace "Listing7".
	 */
	public String getInstanceID(PortletRequest request) {
		return "Listing"+MessageHelper.getPortletID(request);
	}

	protected void include(RenderRequest renderRequest, RenderResponse renderResponse, String path) 
			throws PortletException, IOException {

		// Renders the resource at path inside this portlet's response, in the same request.
		getPortletContext().getRequestDispatcher(path).include(renderRequest, renderResponse);
	}

}
