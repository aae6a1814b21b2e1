/*
 * Tests the pzn:editorUrl tag by serving small JSP pages through PortalPages and reading the query
 * parameters of the URL the tag writes. The eb parameter holds the event string: key=value pairs
 * ending in ';', where separators inside a value show as backslash-escaped semicolons. The tests
 * compare it character for character, so the order in which the tag appends keys is part of what
 * they check. Further cases cover rule XML handed over through the session, and the error text of
 * misused attributes.
 */
package com.ibm.websphere.personalization.ui.tag;

import static com.ibm.websphere.personalization.ui.tag.PortalPages.WINDOW_HASH;
import static com.ibm.websphere.personalization.ui.tag.PortalPages.failure;
import static com.ibm.websphere.personalization.ui.tag.PortalPages.page;
import static com.ibm.websphere.personalization.ui.tag.PortalPages.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class PersonalizationEditorUrlTagTest
{
    /** makes the page's properties attribute, holding rule XML handed over to the editor */
    private static final String RULE_XML_PROPERTIES = "<% java.util.Properties p = new java.util.Properties();"
        + " p.setProperty(\"loadFromXML\", \"<rule name='r'/>\"); pageContext.setAttribute(\"p\", p); %>";

    @Test
    void viewUrlCarriesTheEventString() throws Exception
    {
        // internal="true" gives the raEvent action. The uuid U sits after four escaped separators
        // in the path, and it appears again as id at the end.
        Map<String, String> params = query(page("<pzn:editorUrl mode=\"view\" type=\"rule\" itemUuid=\"U\" internal=\"true\"/>"));

        assertEquals("raEvent", params.get("action"));
        assertEquals("rsbr/id=viewResource;rsbr/pth=jcr/node#ibmpersonalization:rule\\;\\;\\;\\;U\\;;rmtInvk=true;id=U;",
            params.get("eb"));
    }

    @Test
    void createAndEditEvents() throws Exception
    {
        Map<String, String> create = query(page("<pzn:editorUrl mode=\"create\" type=\"contentSpot\" parentUuid=\"P\""
            + " defaultName=\"Spot\" inline=\"false\" functionName=\"done\"/>"));
        // Without internal the URL opens the picker page in a new solo window. Comparing the whole
        // LinkedHashMap checks every parameter and its order. inline="false" adds func and nw=1.
        assertEquals("{contentNode=Z6_PICKER_PAGE, layoutNode=Z7_PICKER_CONTROL, windowState=Solo, newWindow=true,"
            + " pacCheck=NoCheck, urlAction=editor, eb=rsbr/id=newResource;rsbr/pth=jcr/node\\;\\;\\;\\;P\\;;"
            + "rsbr/typ=jcr/node#ibmpersonalization:contentSpot;defaultName=Spot;rmtInvk=true;,"
            + " p=Z7_CURRENT_WINDOW, func=done, nw=1, m=view}", create.toString());

        // In an embedded create, the workspace fills the path's second field and "/" its fourth.
        // The workspace also comes back as cm.workspace after rmtInvk.
        assertEquals("rsbr/id=newEmbeddedResource;rsbr/pth=jcr/node\\;ws\\;\\;/\\;\\;;rsbr/typ=jcr/node#ibmpersonalization:rule;"
            + "rmtInvk=true;cm.workspace=ws;",
            query(page("<pzn:editorUrl mode=\"create\" type=\"rule\" embedded=\"true\" workspace=\"ws\" internal=\"true\"/>")).get("eb"));

        // The picker root R appears twice: as visibleRoot before rmtInvk and as rootid after it.
        assertEquals("rsbr/id=editResource;rsbr/pth=jcr/node#ibmpersonalization:rule\\;\\;\\;\\;U\\;;visibleRoot=R;rmtInvk=true;"
            + "rootid=R;id=U;",
            query(page("<pzn:editorUrl mode=\"edit\" type=\"rule\" itemUuid=\"U\" pickerRoot=\"R\" internal=\"true\"/>")).get("eb"));

        // With no type given, the path holds jcr/node with no type suffix. Outside internal mode
        // the actionId gets its own actId parameter.
        Map<String, String> inline = query(page("<pzn:editorUrl mode=\"edit\" embedded=\"true\" itemUuid=\"U\" actionId=\"a1\"/>"));
        assertEquals("rsbr/id=editEmbeddedResource;rsbr/pth=jcr/node\\;\\;\\;\\;U\\;;rmtInvk=true;id=U;", inline.get("eb"));
        assertEquals("a1", inline.get("actId"));
    }

    @Test
    void embeddedEditKeepsHandedOverXmlInTheSession() throws Exception
    {
        // The session key is the tag's class name plus the hash of the window id, so each window
        // keeps its own handed-over XML.
        String key = PersonalizationEditorUrlTag.class.getName() + WINDOW_HASH;
        // The page prints the URL, a bar, then the session value. The split on '|' relies on the
        // URL holding no bar.
        String out = page(RULE_XML_PROPERTIES + "<pzn:editorUrl mode=\"edit\" embedded=\"true\" properties=\"${p}\""
            + " internal=\"true\"/>|<%= session.getAttribute(\"" + key + "\") %>");

        String[] urlAndXml = out.split("\\|");
        assertEquals("<rule name='r'/>", urlAndXml[1]);
        // The event names the XML only by the loadFromXML marker and an xmlId equal to the window
        // hash.
        assertEquals("rsbr/id=editEmbeddedResource;loadFromXML=pzn.loadFromXML.session;xmlId=" + WINDOW_HASH + ";"
            + "rsbr/typ=jcr/node;rsbr/pth=jcr/node\\;\\;\\;/\\;\\;;rmtInvk=true;", query(urlAndXml[0]).get("eb"));

        // The external form puts the same marker and id in separate query parameters. The last
        // assertion checks that the XML itself never lands in the URL.
        Map<String, String> external = query(page(RULE_XML_PROPERTIES
            + "<pzn:editorUrl mode=\"edit\" embedded=\"true\" properties=\"${p}\" inline=\"false\" functionName=\"f\"/>"));
        assertEquals("pzn.loadFromXML.session", external.get("loadFromXML"));
        assertEquals(WINDOW_HASH, external.get("xmlId"));
        assertFalse(external.toString().contains("<rule"));
    }

    @Test
    void pageMistakesFailThePage() throws Exception
    {
        // Each case leaves out one required attribute. failure expects status 500 and searches the
        // error report for the tag's message.
        assertTrue(failure("<pzn:editorUrl mode=\"view\" internal=\"true\"/>")
            .contains("When viewing an item, a uuid of an item must be specified"));
        assertTrue(failure("<pzn:editorUrl mode=\"create\" internal=\"true\"/>")
            .contains("When creating an item, the type attribute must be specified as 'rule' or 'contentSpot'"));
        assertTrue(failure("<pzn:editorUrl mode=\"create\" type=\"contentSpot\" embedded=\"true\" internal=\"true\"/>")
            .contains("When creating an embedded item, the type attribute must be specified as 'rule'"));
        assertTrue(failure("<pzn:editorUrl mode=\"edit\" internal=\"true\"/>")
            .contains("When editing an item, a uuid of an item must be specified"));
        assertTrue(failure("<pzn:editorUrl mode=\"edit\" embedded=\"true\" internal=\"true\"/>")
            .contains("When editing an embedded item, a uuid OR rule xml must be specified"));
        // inline="false" requires functionName, because the opened window reports back through
        // that script function.
        assertTrue(failure("<pzn:editorUrl itemUuid=\"U\" inline=\"false\" internal=\"true\"/>")
            .contains("Javascript callback function must be specified"));
    }
}
