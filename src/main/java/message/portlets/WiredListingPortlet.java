/*
 * Adds an edit mode for message mappings on top of ListingPortlet, whose view rendering it reuses
 * unchanged. Edit rendering loads prefs, has MessageUtils prepare the mapping form and includes
 * the mappings JSP. Actions are dispatched by portlet mode: EDIT actions go to
 * MessageUtils.processMappingForm, VIEW actions go to the superclass, and actions in any other
 * mode do nothing.
 */
package message.portlets;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import message.MessageHelper;
import message.MessageUtils;

public class WiredListingPortlet extends ListingPortlet {

	public void doView(RenderRequest renderRequest, RenderResponse renderResponse) 
			throws PortletException, IOException {

		super.doView(renderRequest,renderResponse);
	}

	public void doEdit(RenderRequest renderRequest, RenderResponse renderResponse) 
			throws PortletException, IOException {

		// The returned session is unused; the call only makes sure a portlet session exists before
		// the session ID is looked up.
		renderRequest.getPortletSession(true);

		String portletInstance = this.getInstanceID(renderRequest); 
		String sessionID = MessageHelper.getSessionID(renderRequest);

		MessageHelper.loadPrefs(renderRequest, portletInstance, sessionID);
		// Runs after loadPrefs with the same instance and session IDs, and before the JSP is
		// included.
		MessageUtils.prepareMappingForm(renderRequest, portletInstance, sessionID); 

		include(renderRequest, renderResponse, "/WEB-INF/jsp/edit_mappings.jsp");
	}

	public void processAction(ActionRequest actionRequest, ActionResponse actionResponse) 
			throws PortletException, IOException {

		actionRequest.getPortletSession(true);

		// Actions in modes other than EDIT and VIEW, such as HELP, are dropped.
		if (actionRequest.getPortletMode().equals(PortletMode.EDIT)) {
			MessageUtils.processMappingForm(actionRequest, actionResponse, this.getInstanceID(actionRequest), MessageHelper.getSessionID(actionRequest));
		}
		else if (actionRequest.getPortletMode().equals(PortletMode.VIEW)) {
			super.processAction(actionRequest,actionResponse);
		}
	}

	public String getInstanceID(PortletRequest request) {
		// Unlike Portlet2, there is no separator: ID "p7" gives "WiredListingp7".
		return "WiredListing"+MessageHelper.getPortletID(request);
	}

}
