/*
 * Reads each portlet's preferences from portlet.xml into mock preferences keyed by portlet name,
 * initialises Portlet2 and WiredListingPortlet against one shared context, and calls processAction
 * and render on them as a container would. Because every request uses the same session, messages
 * and mapping changes made through one portlet show up when the other renders. Action calls write
 * into the same preferences objects that later renders read, so the state built up within a test
 * carries over from one call to the next.
 */
package message.portlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.Set;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.xml.parsers.DocumentBuilderFactory;

import message.MessageBoxKey;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Both portlets on one page, called as the container calls them, with the
 * preferences that portlet.xml declares.
 */
public class PortletsTest {

    /**
     * One context and one session serve both portlets, so both reach the same message centre.
     */
    private MockPortletContext context = new MockPortletContext();
    private MockPortletSession session = new MockPortletSession(context);
    /**
     * Maps each portlet-name to its preferences; the same objects are reused by every request, so
     * preferences saved by an action stay in place for later calls.
     */
    private Map preferences = new HashMap();
    private GenericPortlet portlet2;
    private GenericPortlet wired;
    /**
     * Kept so that tests can read the attributes an edit-mode render put on its request.
     */
    private MockRenderRequest lastRender;

    @Before
    public void setUp() throws Exception {
        // A relative path, so the tests must run with the project root as the working directory.
        NodeList portlets = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new File("src/main/webapp/WEB-INF/portlet.xml")).getElementsByTagName("portlet");
        for (int i = 0; i < portlets.getLength(); i++) {
            Element portlet = (Element) portlets.item(i);
            PortletPreferences prefs = new MockPortletPreferences();
            NodeList list = portlet.getElementsByTagName("preference");
            for (int j = 0; j < list.getLength(); j++) {
                Element pref = (Element) list.item(j);
                // Only the first value element of each preference is read.
                prefs.setValue(text(pref, "name"), text(pref, "value"));
            }
            preferences.put(text(portlet, "portlet-name"), prefs);
        }
        portlet2 = init(new Portlet2(), "Portlet2");
        wired = init(new WiredListingPortlet(), "WiredListingPortlet");
    }

    /**
     * The config name must match the portlet-name in portlet.xml, because prefs() looks up
     * preferences by getPortletName().
     */
    private GenericPortlet init(GenericPortlet portlet, String name) throws Exception {
        // The container builds the title bundle from portlet-info.
        MockPortletConfig config = new MockPortletConfig(context, name);
        // GenericPortlet.render sets the title from javax.portlet.title in this bundle, so each
        // portlet needs one here.
        config.setResourceBundle(Locale.ENGLISH, new PropertyResourceBundle(new StringReader("javax.portlet.title=" + name)));
        portlet.init(config);
        return portlet;
    }

    private static String text(Element element, String tag) {
        // Returns the text of the first descendant element with that tag.
        return element.getElementsByTagName(tag).item(0).getTextContent();
    }

    private PortletPreferences prefs(GenericPortlet portlet) {
        return (PortletPreferences) preferences.get(portlet.getPortletName());
    }

    private MockRenderResponse render(GenericPortlet portlet, PortletMode mode) throws Exception {
        // A fresh request for each render, with the shared session and this portlet's preferences.
        lastRender = new MockRenderRequest(context);
        lastRender.setPortletMode(mode);
        lastRender.setSession(session);
        lastRender.setPreferences(prefs(portlet));
        MockRenderResponse response = new MockRenderResponse();
        portlet.render(lastRender, response);
        return response;
    }

    private MockActionResponse action(GenericPortlet portlet, PortletMode mode, String[] params) throws Exception {
        MockActionRequest request = new MockActionRequest(mode);
        request.setSession(session);
        request.setPreferences(prefs(portlet));
        // Parameters come as name and value pairs, so {"output","a_val","value","<a>"} adds
        // output=a_val and value=<a>; the array must have an even length.
        for (int i = 0; i < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        MockActionResponse response = new MockActionResponse();
        portlet.processAction(request, response);
        return response;
    }

    @Test
    public void listingSendsOnItsOutputsAndListsItsInputs() throws Exception {
        // "<a>" is sent to check that the value is escaped when Portlet2 renders it.
        action(wired, PortletMode.VIEW, new String[] {"output", "a_val", "value", "<a>"});
        action(wired, PortletMode.VIEW, new String[] {"output", "c_val", "value", "see"});

        String portlet2View = render(portlet2, PortletMode.VIEW).getContentAsString();
        assertTrue(portlet2View, portlet2View.contains("a_val: &lt;a&gt;<br/>"));
        // Nothing was sent on b_val, so Portlet2 prints null for it.
        assertTrue(portlet2View, portlet2View.contains("b_val: null<br/>"));
        assertTrue(portlet2View, portlet2View.contains("c_val: see<br/>"));

        String listing = render(wired, PortletMode.VIEW).getContentAsString();
        // c_val is an input of the listing and shows the value sent on it; b_val is one of its
        // outputs and renders as a form field.
        assertTrue(listing, listing.contains("c_val: see<br/>"));
        assertTrue(listing, listing.contains("b_val: <input type=\"text\" name=\"value\"/>"));
    }

    @Test
    public void portlet2FormSendsItsValueBackToTheListing() throws Exception {
        // Portlet2's "doform" action sends remoteval, which the listing then shows on its c_val
        // input.
        action(portlet2, PortletMode.VIEW, new String[] {"ACTION", "doform", "remoteval", "back"});

        assertTrue(render(wired, PortletMode.VIEW).getContentAsString().contains("c_val: back<br/>"));
        assertTrue(render(portlet2, PortletMode.VIEW).getContentAsString().contains("value=\"back\""));
    }

    @Test
    public void editModeShowsTheMappingForm() throws Exception {
        MockRenderResponse response = render(wired, PortletMode.EDIT);

        // Edit mode hands rendering to the mapping JSP and puts the key sets it needs on the
        // request.
        assertEquals("/WEB-INF/jsp/edit_mappings.jsp", response.getIncludedUrl());
        // With the preferences from portlet.xml, the listing has one input and three outputs.
        assertEquals(1, ((Set) lastRender.getAttribute("inputKeys")).size());
        assertEquals(3, ((Set) lastRender.getAttribute("outputKeys")).size());
        assertTrue(((Set) lastRender.getAttribute("globalBoxKeys")).contains(new MessageBoxKey("a_val", "shared")));
        assertTrue(((Set) lastRender.getAttribute("availableSourceKeys")).contains(new MessageBoxKey("b_val", "shared")));
    }

    @Test
    public void editActionSavesTheFormsMappings() throws Exception {
        // A first render gives the key objects that the edit form would list, so their form
        // strings can be posted back.
        render(wired, PortletMode.EDIT);
        Object[] inputs = ((Set) lastRender.getAttribute("inputKeys")).toArray();
        Object[] outputs = ((Set) lastRender.getAttribute("outputKeys")).toArray();
        String b = new MessageBoxKey("b_val", "shared").formString();

        // Input 1 is mapped to b; output 1 gets b plus a new target extra in namespace other;
        // output 2's new target name is blank and must be ignored.
        MockActionResponse response = action(wired, PortletMode.EDIT, new String[] {
            "inputName1", ((MessageBoxKey) inputs[0]).formString(), "inputSource1", b,
            "outputName1", ((MessageBoxKey) outputs[0]).formString(), "outputTargets1", b,
            "newOutputTargetName1", "extra", "newOutputTargetNamespace1", "other",
            "outputName2", ((MessageBoxKey) outputs[1]).formString(), "newOutputTargetName2", " "});

        assertEquals("Message mappings updated.", response.getRenderParameter("mapMsg"));
        PortletPreferences saved = prefs(wired);
        assertEquals("c_val", saved.getValue("MsgInput1Name", null));
        assertEquals("b_val", saved.getValue("MsgInput1SourceName", null));
        assertEquals("shared", saved.getValue("MsgInput1SourceNamespace", null));
        assertEquals("a_val", saved.getValue("MsgOutput1Name", null));
        // Compared as sets, because the order in which the two publish entries are saved is not
        // fixed.
        assertEquals(new HashSet(Arrays.asList(new String[] {"b_val|shared", "extra|other"})),
            new HashSet(Arrays.asList(new String[] {
                saved.getValue("MsgOutput1PublishName1", null) + "|" + saved.getValue("MsgOutput1PublishNamespace1", null),
                saved.getValue("MsgOutput1PublishName2", null) + "|" + saved.getValue("MsgOutput1PublishNamespace2", null)})));
        // Exactly two targets are saved for output 1.
        assertFalse(saved.getMap().containsKey("MsgOutput1PublishName3"));
        assertEquals("b_val", saved.getValue("MsgOutput2Name", null));
        // The blank new target name on output 2 adds no publish entry.
        assertNull(saved.getValue("MsgOutput2PublishName1", null));
    }

}
