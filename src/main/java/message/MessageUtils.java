/*
 * Backs a generic mapping editor. prepareMappingForm puts this portlet's input and output keys,
 * the public box keys and the candidate sources into request attributes for rendering.
 * processMappingForm applies the numbered form fields to the shared MessageCentre, saves the
 * mappings to preferences and then reloads them. MSG carries a status text from the action phase
 * to the render phase.
 */
package message;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;

/**
 * Utility methods for creating and processing generic mapping form stuff.
 */
public class MessageUtils {

    /**
     * Name of both the render parameter and the request attribute that hold the status text.
     */
    public static String MSG = "mapMsg";

    public static void prepareMappingForm(PortletRequest request, String portletID, String sessionID) {

        MessageCentre msgCentre = MessageHelper.getMessageCentre(request.getPortletSession(true), sessionID);
        Set inputKeys = msgCentre.getInputKeys(portletID);
        Set outputKeys = msgCentre.getOutputKeys(portletID);
        Set publicBoxKeys = msgCentre.getPublicBoxKeys();

        // possible sources are this portlet's outputs plus the public keys.
        Set availableSourceKeys = new TreeSet(outputKeys);
        // The TreeSet copy leaves the centre's output set untouched, and it needs the keys to be
        // mutually comparable.
        availableSourceKeys.addAll(publicBoxKeys);

        String mainMsg = request.getParameter(MSG);
        // Status text set by processMappingForm through setRenderParameter is copied to an
        // attribute only when it is non-empty.
        if (mainMsg != null && mainMsg.length() > 0) {
            request.setAttribute(MSG, mainMsg);
        }

        request.setAttribute("portletID", portletID);
        request.setAttribute("messageCentre", msgCentre);
        request.setAttribute("inputKeys", inputKeys);
        request.setAttribute("outputKeys", outputKeys);
        request.setAttribute("globalBoxKeys", publicBoxKeys);
        request.setAttribute("availableSourceKeys", availableSourceKeys);
    }

    /**
     * Form fields are numbered from 1 and read until the first missing index: inputNameN with
     * inputSourceN, and outputNameN with the multi-valued outputTargetsN plus optional
     * newOutputTargetNameN and newOutputTargetNamespaceN. Values are parsed by
     * MessageBoxKey.parseFormString. Any exception stops processing and is reported through the
     * MSG render parameter.
     */
    public static void processMappingForm(ActionRequest request, ActionResponse response, String portletID, String sessionID) {
        try {
            boolean debug = MessageConfig.debug();
            if (debug) {
                System.out.println("Processing mapping form input...");
            }
            PortletSession session = request.getPortletSession(true);
            Map inputParams = request.getParameterMap();
            if (debug) {
                Iterator inputIterator = inputParams.keySet().iterator();
                Object nextKey;
                String[] values;
                while (inputIterator.hasNext()) {
                    nextKey = inputIterator.next();
                    System.out.print(" - param:" + nextKey + " = ");
                    values = (String[]) inputParams.get(nextKey);
                    for (int k = 0; k < values.length; k++) {
                        System.out.print("[" + values[k] + "]");
                    }
                    System.out.println();
                }
            }
            MessageCentre msgCentre = MessageHelper.getMessageCentre(session, sessionID);

            // setup the inputs.
            int counter = 1;
            MessageBoxKey inName = null;
            MessageBoxKey inSource = null;
            // Example: inputName1 to inputName3 present and inputName4 absent maps three inputs.
            while (inputParams.containsKey("inputName" + counter)) {
                inName = MessageBoxKey.parseFormString(request.getParameter("inputName" + counter));
                inSource = MessageBoxKey.parseFormString(request.getParameter("inputSource" + counter));
                if (debug) {
                    System.out.println(" -- Setting input mapping " + inName + " <= " + inSource);
                }
                msgCentre.addInputMapping(inName, inSource);
                counter++;
            }

            // setup the outputs.
            counter = 1;
            MessageBoxKey outName = null;
            String[] outTargets = null;
            MessageBoxKey target = null;
            String newOut = null;
            String newOutNamespace = null;
            while (inputParams.containsKey("outputName" + counter)) {
                outName = MessageBoxKey.parseFormString(request.getParameter("outputName" + counter));
                if (debug) {
                    System.out.println("Processing form for output mapping: " + outName);
                }
                // Each listed output's targets are cleared first, so the submitted targets replace
                // the previous ones; with no outputTargets values, only a new target (if given)
                // remains.
                msgCentre.clearAllOutputMappings(outName);
                outTargets = request.getParameterValues("outputTargets" + counter);
                if (outTargets != null) {
                    for (int i = 0; i < outTargets.length; i++) {
                        target = MessageBoxKey.parseFormString(outTargets[i]);
                        if (debug) {
                            System.out.println(" -- Setting output mapping: " + outName + " =>" + target);
                        }
                        msgCentre.addOutputMapping(outName, target);
                    }
                }
                newOut = request.getParameter("newOutputTargetName" + counter);
                newOutNamespace = request.getParameter("newOutputTargetNamespace" + counter);
                // A blank or whitespace-only new name adds no target; the namespace is used as
                // given and may be null.
                if (newOut != null && newOut.trim().length() > 0) {
                    if (debug) {
                        System.out.println(" -- Setting new output mapping: " + outName + " =>" + newOut + ", " + newOutNamespace);
                    }
                    msgCentre.addOutputMapping(outName, new MessageBoxKey(newOut, newOutNamespace));
                }
                counter++;
            }
            // The session ID is taken fresh from the request rather than from the sessionID
            // argument, and is used for both saving and reloading.
            String newSessID = MessageHelper.getSessionID(request);
            MessageHelper.savePrefs(request, portletID, newSessID);

            // force a reload for when we try to get the changes from the portlet preferences.
            MessageHelper.setLoadedPrefs(session, portletID, false);
            // Because the loaded flag was just cleared, loadPrefs reads the preferences just saved
            // back into the centre.
            MessageHelper.loadPrefs(request, portletID, newSessID);
            if (debug) {
                System.out.println("Finished processing mapping form input.");
            }
            // Reached only when no exception was thrown.
            response.setRenderParameter(MSG, "Message mappings updated.");

        }
        catch (Exception ex) {
            response.setRenderParameter(MSG, "There was a problem with these mappings: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

}
