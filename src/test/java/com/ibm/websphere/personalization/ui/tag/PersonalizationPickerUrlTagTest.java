/*
 * Tests pzn:pickerUrl in three ways. An internal URL under /wps/page carries the pick event in eb.
 * An external, absolute URL opens the picker page with each option as its own query parameter. A
 * table checks the descriptor each pickerType maps to, without serving a page: it calls
 * findDescriptorFromType and lets the descriptor append its part of the event string.
 */
package com.ibm.websphere.personalization.ui.tag;

import static com.ibm.websphere.personalization.ui.tag.PortalPages.failure;
import static com.ibm.websphere.personalization.ui.tag.PortalPages.page;
import static com.ibm.websphere.personalization.ui.tag.PortalPages.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class PersonalizationPickerUrlTagTest
{
    @Test
    void internalPickerUrlCarriesTheEventString() throws Exception
    {
        // Attributes map to short keys in eb: currentLibrary to cRl, availableLibraries to aRl,
        // multiSelect to ms. The picker root shows as both visibleRoot and rootid.
        String url = page("<pzn:pickerUrl pickerType=\"contentRules\" internal=\"true\" actionId=\"done\" workspace=\"ws1\""
            + " selectedItem=\"U\" pickerRoot=\"R\" vocabularyContext=\"voc\" currentLibrary=\"lib1\""
            + " availableLibraries=\"lib1,lib2\" multiSelect=\"true\"/>");

        // The internal URL is relative to the server, starting at /wps/page.
        assertTrue(url.startsWith("/wps/page"), url);
        Map<String, String> params = query(url);
        assertEquals("raEvent", params.get("action"));
        assertEquals("rsbr/id=pickResource;pickerId=pickRules;actId=done;rmtInvk=true;cRl=lib1;aRl=lib1,lib2;"
            + "visibleRoot=R;pzn.vocabularyContext=voc;cm.workspace=ws1;rootid=R;ms=true;id=U;ruleType=contentRules;",
            params.get("eb"));
    }

    @Test
    void externalPickerUrlOpensThePickerPageWithItsProperties() throws Exception
    {
        String url = page("<pzn:pickerUrl pickerType=\"folders\" inline=\"false\" functionName=\"onPick\""
            + " currentTaskDescription=\"t1\"><pzn:pickerProperty name=\"extra\">v 1</pzn:pickerProperty></pzn:pickerUrl>");

        // The external URL is absolute. The nested pickerProperty becomes its own parameter,
        // extra, with the decoded value "v 1", placed after the fixed page parameters.
        assertTrue(url.startsWith("http://localhost:"), url);
        assertEquals("{contentNode=Z6_PICKER_PAGE, layoutNode=Z7_PICKER_CONTROL, windowState=Solo, newWindow=true,"
            + " pacCheck=NoCheck, extra=v 1, urlAction=picker, p=Z7_CURRENT_WINDOW, m=view, ws=normal,"
            + " pickerId=pickFolders, func=onPick, nw=1, cTd=t1}", query(url).toString());
    }

    @Test
    void inlineExternalPickerUrlCarriesTheActionIds() throws Exception
    {
        // Outside internal mode, with inline left as it is, the action ids travel as actId and
        // caId, and newWindow is false.
        Map<String, String> params = query(page("<pzn:pickerUrl pickerType=\"groups\" actionId=\"a1\" cancelActionId=\"c1\"/>"));

        assertEquals("a1", params.get("actId"));
        assertEquals("c1", params.get("caId"));
        assertEquals("false", params.get("newWindow"));
    }

    @Test
    void eachPickerTypeGivesItsPickerIdAndRuleType()
    {
        // Each row holds a type, the expected picker id and the expected event text. outputType
        // and collectionType are set on every tag, yet they show only for rulesByOutputType and
        // rulesByCollectionType. An unknown type such as myPicker uses its own name as the picker
        // id and appends nothing.
        String[][] types = {
            {"contentRulesAndSpots", "pickRulesAndContentSpots", "ruleType=contentRules;"},
            {"contentRules", "pickRules", "ruleType=contentRules;"},
            {"actionRules", "pickRules", "ruleType=actionRules;"},
            {"profilerRules", "pickRules", "ruleType=profilers;"},
            {"userResourceRules", "pickRules", "ruleType=userRules;"},
            {"profilersAndNavigationRules", "pickRules", "ruleType=profilersAndNavigationRules;"},
            {"navigationRules", "pickRules", "ruleType=navigationRules;"},
            {"rulesByOutputType", "pickRules", "ruleType=contentRules;outputType=o1;"},
            {"rulesByCollectionType", "pickRules", "ruleType=contentRules;collectionUuid=c1;"},
            {"contentSpots", "pickSpots", ""},
            {"folders", "pickFolders", ""},
            {"resourceCollections", "pickCollections", ""},
            {"contentSelector", "pickContentSelector", "ruleType=contentRules;"},
            {"previewProfiles", "pickPreviewProfiles", ""},
            {"groups", "pickGroups", ""},
            {"embed", "embedRules", "ruleType=select;"},
            {"myPicker", "myPicker", ""},
        };
        for (String[] type : types)
        {
            PersonalizationPickerUrlTag tag = new PersonalizationPickerUrlTag();
            tag.setPickerType(type[0]);
            tag.setOutputType("o1");
            tag.setCollectionType("c1");
            IPickerDescriptor descriptor = tag.findDescriptorFromType();
            StringBuffer event = new StringBuffer();
            // The wrapper collects into event whatever the descriptor appends.
            descriptor.apply(new PersonalizationAuthoringUrlTag.EventStringBufferContextWrapper(event));

            assertEquals(type[1], descriptor.getPickerId(), type[0]);
            // The type is the message, so a failure names its row.
            assertEquals(type[2], event.toString(), type[0]);
        }
    }

    @Test
    void pageMistakesFailThePage() throws Exception
    {
        assertTrue(failure("<pzn:pickerUrl pickerType=\"folders\" inline=\"false\"/>")
            .contains("Javascript callback function must be specified"));
        // A pickerProperty without a name fails the page.
        assertTrue(failure("<pzn:pickerUrl pickerType=\"folders\"><pzn:pickerProperty>v</pzn:pickerProperty></pzn:pickerUrl>")
            .contains("The property must have a valid name"));
    }
}
