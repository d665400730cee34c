/*
 * Binds a portlet window to a shared MessageCentre kept in the application-scoped portlet session,
 * and copies that centre's input and output mappings to and from numbered portlet preferences.
 * Static helpers work out the portlet ID (context path plus window ID) and the session ID. On
 * first use they create the MessageCentre and the SessionIDRetriever and cache them in the
 * session. loadPrefs reads the preference blocks into the centre once per portlet ID, tracked by a
 * set stored under MSG_LOADED, and savePrefs clears those blocks and rewrites them from the
 * centre. An instance holds one portlet's ID and centre, so get, getAsString and send need only a
 * key.
 */
package message;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.PortletSessionUtil;

/**
 * Collects all the methods needed by a portlet to interface with the envelope.
 * Each portlet will have its own instance of this class. Mainly for convenience.
 */
public class MessageHelper implements MessageConstants {

    /**
     * Shared centre found or created for the session; get, getAsString and send all pass it this
     * instance's portletID.
     */
    protected MessageCentre msgCentre = null;
    protected String portletID = "";
    protected String sessionID = "";

    /**
     * The centre is looked up with the sessID argument directly, before the sessionID field is
     * assigned.
     */
    public MessageHelper(PortletSession session, String id, String sessID) {
        portletID = id;
        msgCentre = getMessageCentre(session, sessID);
        sessionID = sessID;
    }

    /**
     * The session, the window-based portlet ID and the session ID all come from the same request,
     * evaluated left to right.
     */
    public MessageHelper(PortletRequest request) {
        this(request.getPortletSession(), getPortletID(request), getSessionID(request));
    }

    /**
     * Reuses the stored centre only if it still reports isValid; otherwise builds a new one
     * through MessagingFactory, stores it in application scope and resets MSG_LOADED. Returns null
     * after printing the stack trace if the configured class cannot be found or instantiated.
     */
    public static MessageCentre getMessageCentre(PortletSession sess, String sessID) {
        Object obj = sess.getAttribute(MSG_CENTRE_KEY, PortletSession.APPLICATION_SCOPE);
        // instanceof is false for null, so a missing value, an object of another type or an
        // invalid centre all lead to a new centre.
        if (obj != null && obj instanceof MessageCentre && ((MessageCentre) obj).isValid()) {
            return (MessageCentre) obj;
        }

        try {
            MessageCentre newMsgCentre = MessagingFactory.getMessageCentre(sessID);
            sess.setAttribute(MSG_CENTRE_KEY, newMsgCentre, PortletSession.APPLICATION_SCOPE);
            // Replacing MSG_LOADED along with the centre means every portlet reloads its mappings
            // into the new centre. getLoadedPrefs swaps this Map for a Set on first read, because
            // it only accepts a Set.
            Map loadedMappings = new TreeMap();
            sess.setAttribute(MSG_LOADED, loadedMappings, PortletSession.APPLICATION_SCOPE);
            return newMsgCentre;
        }
        catch (Exception ex) {
            System.out.println("ERROR - there was a problem finding or instantiating the class for MessageCentre!");
            ex.printStackTrace();
            return null;
        }
    }

    public static String getPortletID(PortletRequest request) {
        return getPortletID(request, true);
    }

    /**
     * With safe true the ID uses the container's window ID; with safe false, or when no window ID
     * is found, a random number's text is used instead. The result is cached in the portlet-scoped
     * attribute MSG_PORTLET_ID, so later calls return the same ID whatever safe is. Example:
     * context "/maps" and window "w7" give "/maps_w7".
     */
    public static String getPortletID(PortletRequest request, boolean safe) {
        PortletSession session = request.getPortletSession(true);
        // A stored empty string counts as missing and is regenerated.
        if (session == null || session.getAttribute(MSG_PORTLET_ID) == null ||
                session.getAttribute(MSG_PORTLET_ID).toString().equals("")) {
            String portletWindowID = "";
            if (safe) {
                portletWindowID = getPortletWindowID(request);
            }

            // Fallback: the decimal text of a random ratio becomes the window part of the ID.
            if (portletWindowID == null || portletWindowID.length() == 0) {
                double rand = getRandomNumber();
                portletWindowID = "" + rand;
            }

            String contextPath = request.getContextPath();
            session.setAttribute(MSG_PORTLET_ID, contextPath + "_" + portletWindowID);
        }
        // Reads the attribute back, so both branches return what the session holds.
        return session.getAttribute(MSG_PORTLET_ID).toString();
    }

    /**
     * Uses the portlet specification's encoding of portlet-scoped attributes as application-scoped
     * names of the form "javax.portlet.p.<window ID>?<attribute name>". A throwaway attribute is
     * written in portlet scope, found again among the application-scope names, the window ID is
     * cut out of that name, and the attribute is removed. Returns null if there is no session or
     * no name matches.
     */
    public static String getPortletWindowID(PortletRequest request) {
        String windowID = null;

        // generate a random attribute name.
        double rand = getRandomNumber();
        // The random suffix keeps the probe name apart from real attributes and from probes made
        // by other windows.
        String attrName = "retrieveID" + rand;

        PortletSession session = request.getPortletSession(true);
        if (session == null) {
            return null;
        }
        session.setAttribute(attrName, "test", PortletSession.PORTLET_SCOPE);

        Enumeration attributeNames = session.getAttributeNames(PortletSession.APPLICATION_SCOPE);
        while (attributeNames.hasMoreElements()) {
            String nextIdent = (String)attributeNames.nextElement();
            // decodeScope and decodeAttributeName pick out the probe; the prefix and suffix check
            // below then slices out the ID, e.g. "javax.portlet.p.w7?retrieveID1.3" yields "w7".
            if (PortletSessionUtil.decodeScope(nextIdent) == PortletSession.PORTLET_SCOPE &&
                    attrName.equals(PortletSessionUtil.decodeAttributeName(nextIdent))) {
                // then save the portlet ID.
                String portletWindowIDPrefix = "javax.portlet.p.";
                String portletWindowIDSuffix = "?" + attrName;

                // If the name does not have this exact form, windowID stays null and getPortletID
                // falls back to a random ID.
                if (nextIdent.startsWith(portletWindowIDPrefix) && nextIdent.endsWith(portletWindowIDSuffix)) {
                    windowID = nextIdent.substring(portletWindowIDPrefix.length(), nextIdent.length() - portletWindowIDSuffix.length());
                }
                if (MessageConfig.debug()) {
                    System.out.println("Name of PORTLET_SCOPE attribute: [" + attrName + "]");
                    System.out.println("Name of APPLICATION_SCOPE attribute: [" + nextIdent + "]");
                    System.out.println(" - Window ID: [" + windowID + "]");
                }
            }
        }
        // Removed so the probe attribute does not stay in the session.
        session.removeAttribute(attrName, PortletSession.PORTLET_SCOPE);
        return windowID;
    }

    /**
     * Used only to make varied strings; its decimal text becomes part of attribute names and
     * portlet IDs.
     */
    private static double getRandomNumber() {
        return (Math.random() / Math.random());
    }

    /**
     * The retriever is created once through MessagingFactory and cached in application scope, so
     * every portlet in the session uses the same one; returns null if it cannot be created.
     */
    public static String getSessionID(PortletRequest request) {
        Object obj = request.getPortletSession(true).getAttribute(MSG_SESSION_ID_RETRIEVER, PortletSession.APPLICATION_SCOPE);
        if (obj != null && obj instanceof SessionIDRetriever) {
            return ((SessionIDRetriever) obj).getSessionID(request);
        }
        else {
            try {
                SessionIDRetriever sir = MessagingFactory.getSessionIDRetriever();
                request.getPortletSession(true).setAttribute(MSG_SESSION_ID_RETRIEVER, sir, PortletSession.APPLICATION_SCOPE);
                return sir.getSessionID(request);
            }
            catch (Exception ex) {
                System.out.println("ERROR - there was a problem finding or instantiating the class for SessionIDRetriever!");
                ex.printStackTrace();
                return null;
            }
        }
    }

    /**
     * True once loadPrefs has put this portlet's mappings into the current centre.
     */
    protected static boolean loadedPrefs(PortletSession session, String portletID) {
        return getLoadedPrefs(session).contains(portletID);
    }

    /**
     * A missing value or any non-Set value, such as the Map stored by getMessageCentre, is
     * replaced by an empty synchronized set of portlet IDs.
     */
    protected static Set getLoadedPrefs(PortletSession session) {
        Object obj = session.getAttribute(MSG_LOADED, PortletSession.APPLICATION_SCOPE);
        if (obj == null || !(obj instanceof Set)) {
            obj = Collections.synchronizedSet(new TreeSet());
            session.setAttribute(MSG_LOADED, obj, PortletSession.APPLICATION_SCOPE);
        }
        return (Set) obj;
    }

    /**
     * Passing false makes the next loadPrefs for this ID read the preferences again.
     */
    public static void setLoadedPrefs(PortletSession session, String portletID, boolean loaded) {
        Set s = getLoadedPrefs(session);
        if (loaded) {
            s.add(portletID);
        }
        else {
            s.remove(portletID);
        }
    }

    public static void loadPrefs(PortletRequest request) {
        loadPrefs(request, getPortletID(request), getSessionID(request));
    }

    /**
     * Inputs are read from blocks PREF_IN_PREFIX+n and outputs from PREF_OUT_PREFIX+n. n counts
     * from 1 and stops at the first n whose PREF_NAME key is absent, so a gap hides every later
     * block. Runs at most once per portlet ID until the loaded flag is cleared.
     */
    public static void loadPrefs(PortletRequest request, String portletID, String sessionID) {
        boolean debug = MessageConfig.debug();

        if (debug) {
            System.out.println("MessageHelper: Seeing if we need to load prefs for portlet " + portletID);
        }
        PortletSession session = request.getPortletSession(true);
        // Fetched even when the prefs are already loaded, so a missing or invalid centre is
        // recreated here; that also resets the loaded set.
        MessageCentre msgCentre = MessageHelper.getMessageCentre(session, sessionID);

        if (!loadedPrefs(session, portletID)) {
            if (debug) {
                System.out.println("Loading prefs....");
            }
            PortletPreferences pPrefs = request.getPreferences();
            // The key set is taken once; it decides which keys exist, and values come from
            // getValue.
            Set preferenceNames = pPrefs.getMap().keySet();
            if (debug) {
                Iterator prefIt = preferenceNames.iterator();
                while (prefIt.hasNext()) {
                    Object nextName = prefIt.next();
                    System.out.println(" - " + nextName.toString() + " (" + pPrefs.getValue(nextName.toString(), "<blank>") + ")");
                }
            }

            // extract inputs.
            int counter = 1;
            String nextPrefix = PREF_IN_PREFIX + counter;
            String name, sourceName, sourceNamespace;
            name = null;
            sourceName = null;
            sourceNamespace = null;

            if (debug) {
                System.out.println(" -- Find Inputs.");
                System.out.println(" -- Looking for " + nextPrefix + PREF_NAME);
            }
            // Example: blocks 1 and 2 present and block 3 missing gives two input mappings, and
            // the loop ends.
            while (preferenceNames.contains(nextPrefix + PREF_NAME)) {
                name = pPrefs.getValue(nextPrefix + PREF_NAME, null);
                if (name != null) {
                    if (debug) {
                        System.out.println(" --- Looking for " + nextPrefix +
                                PREF_SOURCENAME + " and " + nextPrefix + PREF_SOURCENS);
                    }
                    // A missing source name defaults to the input's own name; a missing namespace
                    // defaults to NS_LOCAL.
                    sourceName = pPrefs.getValue(nextPrefix + PREF_SOURCENAME, name);
                    sourceNamespace = pPrefs.getValue(nextPrefix + PREF_SOURCENS, NS_LOCAL);

                    MessageBoxKey inB = new MessageBoxKey(sourceName, sourceNamespace);
                    // A local source is bound to this portlet's ID, so each portlet that loads the
                    // same preferences maps to its own boxes.
                    if (NS_LOCAL.equals(sourceNamespace)) {
                        inB.setLocalNamespace(portletID);
                    }

                    if (debug) {
                        System.out.println(" --- Setting input mapping: " + portletID + ", " +
                                                   name + " => " + inB);
                    }
                    // A null name value skips the mapping but the counter still advances.
                    msgCentre.addInputMapping(portletID, name, inB);
                }
                counter++;
                nextPrefix = PREF_IN_PREFIX + counter;
                if (debug) {
                    System.out.println(" -- Looking for " + nextPrefix + PREF_NAME);
                }
            }

            // extract outputs.
            counter = 1;
            nextPrefix = PREF_OUT_PREFIX + counter;
            String outName, targetNamePref, targetNamespacePref;
            outName = null;
            targetNamePref = null;
            targetNamespacePref = null;
            if (debug) {
                System.out.println(" -- Find Outputs.");
                System.out.println(" -- Looking for " + nextPrefix + PREF_NAME);
            }
            while (preferenceNames.contains(nextPrefix + PREF_NAME)) {
                outName = pPrefs.getValue(nextPrefix + PREF_NAME, null);
                // The existing targets of this output are cleared before the stored ones are
                // added, so a reload replaces targets rather than adding to them.
                if (outName != null) {
                    // clear all the mappings.
                    msgCentre.clearAllOutputMappings(new MessageBoxKey(outName, portletID, true));

                    // add all the output mappings.
                    int targetCounter = 1;
                    targetNamePref = nextPrefix + PREF_PUBLISHNAME + targetCounter;
                    targetNamespacePref = nextPrefix + PREF_PUBLISHNS + targetCounter;
                    String targetName = null;
                    String targetNS = null;
                    if (debug) {
                        System.out.println(" -- Looking for " + targetNamePref);
                    }
                    // Targets are numbered from 1 inside each output block, as PREF_PUBLISHNAME+k
                    // and PREF_PUBLISHNS+k after the block prefix, and also stop at the first
                    // missing name key.
                    while (preferenceNames.contains(targetNamePref)) {
                        targetName = pPrefs.getValue(targetNamePref, null);
                        if (targetName != null) {
                            // A missing target namespace becomes the empty string, not NS_LOCAL.
                            targetNS = pPrefs.getValue(targetNamespacePref, "");
                            MessageBoxKey outB = new MessageBoxKey(targetName, targetNS);
                            if (debug) {
                                System.out.println(" --- Adding output publishing to: " + portletID + ", " +
                                                   outName + " => " + outB);
                            }
                            msgCentre.addOutputMapping(portletID, outName, outB);
                        }
                        targetCounter++;
                        targetNamePref = nextPrefix + PREF_PUBLISHNAME + targetCounter;
                        targetNamespacePref = nextPrefix + PREF_PUBLISHNS + targetCounter;
                        if (debug) {
                            System.out.println(" -- Looking for " + targetNamePref);
                        }
                    }
                }
                counter++;
                nextPrefix = PREF_OUT_PREFIX + counter;
            }
            // Set only after both passes finish, so an exception partway through leaves the
            // portlet marked not loaded.
            setLoadedPrefs(session, portletID, true);
        }
        if (debug) {
            System.out.println("Got prefs.");
        }
    }

    /**
     * clearPrefs removes and stores the old blocks first. Inputs and outputs are then numbered
     * from 1 in the iteration order of the centre's key sets, in the layout loadPrefs reads. A
     * failed setValue is printed and skipped, and store is called once at the end.
     */
    public static void savePrefs(PortletRequest request, String portletID, String sessionID) {
        boolean debug = MessageConfig.debug();

        PortletSession session = request.getPortletSession(true);

        PortletPreferences pPrefs = request.getPreferences();
        clearPrefs(pPrefs);

        MessageCentre msgCentre = getMessageCentre(session, sessionID);

        // extract inputs.
        Set inputs = msgCentre.getInputKeys(portletID);
        int counter = 1;
        String nextPrefix = null;
        Iterator iterator = inputs.iterator();
        MessageBoxKey provider = null;
        MessageBoxKey nextInput = null;
        while (iterator.hasNext()) {
            nextPrefix = PREF_IN_PREFIX + counter;
            nextInput = (MessageBoxKey) iterator.next();
            // The saved source is whatever the centre currently resolves for this input.
            provider = msgCentre.findInputSource(nextInput);
            try {
                pPrefs.setValue(nextPrefix + PREF_NAME, nextInput.getName());
                pPrefs.setValue(nextPrefix + PREF_SOURCENAME, provider.getName());
                String originalNamespace = provider.getNamespace();
                // Local providers are saved as NS_LOCAL rather than their actual namespace, so
                // loadPrefs rebinds them to whichever portlet loads them.
                if (provider.isLocal()) {
                    originalNamespace = NS_LOCAL;
                }
                pPrefs.setValue(nextPrefix + PREF_SOURCENS, originalNamespace);
            }
            catch (Exception ex) {
                System.out.println("Error setting preference; " + ex.getMessage());
                ex.printStackTrace();
            }
            // Advances whether or not the writes above succeeded.
            counter++;
        }

        // extract outputs.
        Set outputs = msgCentre.getOutputKeys(portletID);
        counter = 1;
        nextPrefix = null;
        iterator = outputs.iterator();
        Set outputTargets = null;
        MessageBoxKey[] targets = null;
        MessageBoxKey nextOutput = null;
        while (iterator.hasNext()) {
            nextPrefix = PREF_OUT_PREFIX + counter;
            nextOutput = (MessageBoxKey) iterator.next();
            try {
                if (debug) {
                    System.out.println("MessageHelper: saving pref output: " + nextPrefix + PREF_NAME + ", " +
                            nextOutput.getName());
                }
                pPrefs.setValue(nextPrefix + PREF_NAME, nextOutput.getName());
            }
            catch (Exception ex) {
                System.out.println("Error setting preference; " + ex.getMessage());
                ex.printStackTrace();
            }
            int targetCounter = 1;
            String targetNamePref = null;
            String targetNamespacePref = null;
            outputTargets = msgCentre.findOutputTargets(nextOutput);
            Iterator targetIterator = outputTargets.iterator();
            MessageBoxKey key;
            while (targetIterator.hasNext()) {
                targetNamePref = nextPrefix + PREF_PUBLISHNAME + targetCounter;
                targetNamespacePref = nextPrefix + PREF_PUBLISHNS + targetCounter;
                key = (MessageBoxKey) targetIterator.next();
                // Local targets are not written, and targetCounter advances only for written ones,
                // so the saved numbers stay contiguous for loadPrefs; targets [local, A, B] are
                // saved as 1=A and 2=B.
                if (!key.isLocal()) {
                    try {
                        if (debug) {
                            System.out.println("MessageHelper: saving pref output target " + targetNamePref + ": " +
                                key.getName() + " (" + key.getNamespace() + ")");
                        }
                        pPrefs.setValue(targetNamePref, key.getName());
                        pPrefs.setValue(targetNamespacePref, key.getNamespace());
                    }
                    catch (Exception ex) {
                        System.out.println("Error setting preference; " + ex.getMessage());
                        ex.printStackTrace();
                    }
                    targetCounter++;
                }
            }
            counter++;
        }

        try {
            // PortletPreferences.store throws IllegalStateException outside the action phase; this
            // and any other failure is printed and not passed on.
            pPrefs.store();
        }
        catch (Exception ex) {
            System.out.println("Error storing preferences; " + ex.getMessage());
            ex.printStackTrace();
        }
        if (debug) {
            System.out.println("MessageHelper: preferences saved");
        }
    }

    /**
     * Resets every numbered input and output block that loadPrefs would read, using the same
     * stop-at-first-gap numbering, then stores. Failed resets of single keys are ignored, and null
     * preferences are a no-op.
     */
    protected static void clearPrefs(PortletPreferences pPrefs) {
        if (pPrefs == null) {
            return;
        }
        // clear inputs.
        Set preferenceNames = pPrefs.getMap().keySet();
        int counter = 1;
        String nextPrefix = PREF_IN_PREFIX + counter;
        // Blocks after a gap in the numbering are not visited and stay in place.
        while (preferenceNames.contains(nextPrefix + PREF_NAME)) {
            try {
                pPrefs.reset(nextPrefix + PREF_NAME);
            }
            catch (Exception ex) {
            }
            try {
                pPrefs.reset(nextPrefix + PREF_SOURCENAME);
            }
            catch (Exception ex) {
            }
            try {
                pPrefs.reset(nextPrefix + PREF_SOURCENS);
            }
            catch (Exception ex) {
            }
            counter++;
            nextPrefix = PREF_IN_PREFIX + counter;
        }

        // clear outputs.
        counter = 1;
        nextPrefix = PREF_OUT_PREFIX + counter;
        String targetNamePref, targetNamespacePref;
        targetNamePref = null;
        targetNamespacePref = null;
        while (preferenceNames.contains(nextPrefix + PREF_NAME)) {
            try {
                pPrefs.reset(nextPrefix + PREF_NAME);
            }
            catch (Exception ex) {
            }

            // clear all the output targets.
            int targetCounter = 1;
            targetNamePref = nextPrefix + PREF_PUBLISHNAME + targetCounter;
            targetNamespacePref = nextPrefix + PREF_PUBLISHNS + targetCounter;
            // An exception while resetting a target's name also skips resetting its namespace for
            // that target.
            while (preferenceNames.contains(targetNamePref)) {
                try {
                    pPrefs.reset(targetNamePref);
                    pPrefs.reset(targetNamespacePref);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                targetCounter++;
                targetNamePref = nextPrefix + PREF_PUBLISHNAME + targetCounter;
                targetNamespacePref = nextPrefix + PREF_PUBLISHNS + targetCounter;
            }
            counter++;
            nextPrefix = PREF_OUT_PREFIX + counter;
        }
        // Storing here persists the cleared state even if the caller writes nothing afterwards.
        try {
            pPrefs.store();
        }
        catch (Exception ex) {
            System.out.println("Error storing preferences; " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Delegates to the centre with this instance's portletID and the key.
     */
    public Object get(String key) {
        return msgCentre.get(portletID, key);
    }

    /**
     * Null becomes ""; any other value is converted with toString. The centre is queried twice.
     */
    public String getAsString(String key) {
        if (msgCentre.get(portletID, key) != null) {
            return msgCentre.get(portletID, key).toString();
        }
        else {
            return "";
        }
    }

    /**
     * The centre receives this portlet's ID together with the key and the message.
     */
    public void send(String key, Object msg) {
        msgCentre.send(portletID, key, msg);
    }


}
