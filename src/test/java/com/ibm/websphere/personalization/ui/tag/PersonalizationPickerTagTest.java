/*
 * Tests the markup of the pzn:picker tag: a label for the selected item, together with a context
 * menu built in script, a pick button with a clear button, or read-only text. Two regular
 * expressions pull the menu items and the label out of the page. menu reduces each item to its
 * label, its enabled flag and a target: the URL's eb parameter, or its action when there is no eb,
 * or "-" when the item has no URL. Ids such as EDITABLE, READONLY, HIDDEN, GONE, LONG and MARKUP
 * are resolved by the portal's data file, so the expected titles and flags depend on that data.
 */
package com.ibm.websphere.personalization.ui.tag;

import static com.ibm.websphere.personalization.ui.tag.PortalPages.failure;
import static com.ibm.websphere.personalization.ui.tag.PortalPages.page;
import static com.ibm.websphere.personalization.ui.tag.PortalPages.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class PersonalizationPickerTagTest
{
    /**
     * Group 1 is the label, group 2 the enabled flag and group 3 the URL inside
     * window.location.replace. An item whose action is null leaves group 3 unset.
     */
    private static final Pattern MENU_ITEM = Pattern.compile(
        "new UilMenuItem\\(\"([^\"]*)\",(true|false),\"\",(?:null|\"javascript:window.location.replace\\('([^']*)'\\);\")");
    private static final Pattern LABEL = Pattern.compile("<span style='vertical-align: middle;' title=\"\">([^<]*)</span>");

    /**
     * Fixes the picker type, the action id and internal mode. The given attributes are appended
     * before the self-closing end of the tag.
     */
    private static String picker(String attributes) throws Exception
    {
        return page("<pzn:picker pickerType=\"contentRules\" actionId=\"pick1\" internal=\"true\" " + attributes + "/>");
    }

    /** @return each menu item as label, enabled and the event or action of its URL */
    private static List<String> menu(String out) throws Exception
    {
        List<String> items = new ArrayList<String>();
        for (Matcher m = MENU_ITEM.matcher(out); m.find();)
        {
            String url = m.group(3);
            // Clear selection has no eb, so its target is the action parameter, here pick1.
            String target = url == null ? "-" : query(url).containsKey("eb") ? query(url).get("eb") : query(url).get("action");
            items.add(m.group(1) + "|" + m.group(2) + "|" + target);
        }
        return items;
    }

    private static String label(String out)
    {
        Matcher m = LABEL.matcher(out);
        // Passing the page as the message shows the whole output when no label is found.
        assertTrue(m.find(), out);
        return m.group(1);
    }

    @Test
    void menuPickerShowsTheSelectionAndItsActions() throws Exception
    {
        // selectionRequired="false" adds Clear selection as a fourth item.
        String out = picker("selectedItem=\"EDITABLE\" selectionRequired=\"false\"");

        assertEquals("Welcome rule", label(out));
        // Items come in the order New, Select, Edit, Clear. Each event ends with the selected id
        // and the ruleType of contentRules.
        assertEquals("[New rule|true|rsbr/id=newResource;rsbr/pth=jcr/node\\;\\;\\;/\\;\\;;"
            + "rsbr/typ=jcr/node#ibmpersonalization:rule;defaultName=pickRules.defaultName;rmtInvk=true;id=EDITABLE;ruleType=contentRules;, "
            + "Select a rule|true|rsbr/id=pickResource;pickerId=pickRules;actId=pick1;rmtInvk=true;id=EDITABLE;ruleType=contentRules;, "
            + "Edit rule|true|rsbr/id=editResource;rsbr/pth=jcr/node#ibmpersonalization:rule\\;\\;\\;\\;EDITABLE\\;;rmtInvk=true;"
            + "id=EDITABLE;ruleType=contentRules;, "
            + "Clear selection|true|pick1]", menu(out).toString());
        // The builder function carries the window namespace and the action id in its name, so
        // several pickers on one page do not clash. The true argument is the one a left-to-right
        // locale gets; see the Arabic case below.
        assertTrue(out.contains("<script lang='javascript'>function ns_Z7_CURRENT_WINDOW_buildPznMenupick1()"
            + "{var menu=getContextMenu(\"pick1\");if(menu==null){menu=createContextMenu(\"pick1\", true);"), out);
        assertTrue(out.contains("onclick=\"ns_Z7_CURRENT_WINDOW_buildPznMenupick1();return showContextMenu('pick1',event.target);\""
            + " ><img border=\"0\" src=\"/wps/images/icons/ShowActions.gif\" alt=\"Show actions\""), out);
    }

    @Test
    void labelShowsTheStateOfTheSelection() throws Exception
    {
        // The label reports an empty selection, a missing item or a hidden item. An over-long
        // title ends in "...", markup in titles is escaped, and a body given to the tag replaces
        // the label.
        assertEquals("No rule selected", label(picker("")));
        assertEquals("The selected item no longer exists", label(picker("selectedItem=\"GONE\"")));
        assertEquals("You do not have access to the selected item", label(picker("selectedItem=\"HIDDEN\"")));
        assertEquals("RuleForReturningVisitorsWhoHaveAlreadySeenTheWelcomePageAndTheSpringCatalogue...",
            label(picker("selectedItem=\"LONG\"")));
        assertEquals("Rules for &lt;new&gt; &amp; returning visitors", label(picker("selectedItem=\"MARKUP\"")));
        assertEquals("My label", label(page("<pzn:picker pickerType=\"contentRules\" actionId=\"a\" internal=\"true\""
            + " selectedItem=\"EDITABLE\">My label</pzn:picker>")));

        String readOnlyNode = picker("selectedItem=\"READONLY\"");
        assertEquals("News rule", label(readOnlyNode));
        // The Edit item, at index 2, is disabled for a read-only node and has no URL, so its
        // target is "-".
        assertEquals("Edit rule|false|-", menu(readOnlyNode).get(2));
    }

    @Test
    void menuItemsFollowThePickerRootAndTheDescriptor() throws Exception
    {
        // the root's bit 1 enables create, its bit 8 pick; a mapped ROOT is the repository's root
        assertEquals("true true", flags(picker("pickerRoot=\"repositoryRoot\"")));
        // READONLY disables create but keeps pick. HIDDEN and GONE disable both.
        assertEquals("false true", flags(picker("pickerRoot=\"READONLY\"")));
        assertEquals("false false", flags(picker("pickerRoot=\"HIDDEN\"")));
        assertEquals("false false", flags(picker("pickerRoot=\"GONE\"")));

        // a required selection has no deselect item; groups allow no direct edit
        assertEquals(3, menu(picker("selectedItem=\"EDITABLE\"")).size());
        // The groups type gives one Select item only, with no ruleType in its event.
        assertEquals("[Select a group|true|rsbr/id=pickResource;pickerId=pickGroups;actId=g;rmtInvk=true;]",
            menu(page("<pzn:picker pickerType=\"groups\" actionId=\"g\" internal=\"true\"/>")).toString());
    }

    /**
     * Returns the enabled flags of the first two items, New and Select.
     */
    private static String flags(String out) throws Exception
    {
        List<String> items = menu(out);
        return items.get(0).split("\\|")[1] + " " + items.get(1).split("\\|")[1];
    }

    @Test
    void stylesAreWrittenOncePerRequest() throws Exception
    {
        // Two pickers are written in one request.
        String out = page("<pzn:picker pickerType=\"folders\" actionId=\"a\" internal=\"true\"/>"
            + "<pzn:picker pickerType=\"folders\" actionId=\"b\" internal=\"true\"/>");

        // Splitting counts occurrences as pieces minus one. Each picker writes its own script,
        // while the style block appears once.
        assertEquals(2, out.split("<script").length - 1);
        assertEquals(1, out.split("<style").length - 1);
    }

    @Test
    void buttonAndReadOnlyForms() throws Exception
    {
        String out = picker("selectedItem=\"EDITABLE\" selectionRequired=\"false\" menuPicker=\"false\"");
        // The pick URL is cut from the first href up to the first quote followed by " />".
        String pickUrl = out.substring(out.indexOf("<a href=\"") + 9, out.indexOf("\" />"));
        assertEquals("rsbr/id=pickResource;pickerId=pickRules;actId=pick1;rmtInvk=true;id=EDITABLE;ruleType=contentRules;",
            query(pickUrl).get("eb"));
        // Button images come from the plugin folder under the /wps context.
        assertTrue(out.contains("alt=\"Select a rule\" src=\"/wps/pznauthor6/plugins/com.ibm.wps.caf.runtime/images/pick.gif\"/></a>"), out);
        assertTrue(out.contains("alt=\"Clear selection\" src=\"/wps/pznauthor6/plugins/com.ibm.wps.caf.runtime/images/Remove.gif\""
            + " onClick=\"window.location.replace('/wps/"), out);

        // readOnly leaves only the label span and a non-breaking space, with no menu or buttons.
        assertEquals("<span style='vertical-align: middle;' title=\"\">Welcome rule</span>&nbsp;",
            picker("selectedItem=\"EDITABLE\" readOnly=\"true\""));
    }

    @Test
    void menuFollowsLanguageDirectionAndBrowser() throws Exception
    {
        // An Arabic Accept-Language passes false for direction. An IE 8 User-Agent calls
        // showContextMenu without event.target.
        assertTrue(page("<pzn:picker pickerType=\"folders\" actionId=\"a\" internal=\"true\"/>", "Accept-Language", "ar")
            .contains("createContextMenu(\"a\", false);"));
        assertTrue(page("<pzn:picker pickerType=\"folders\" actionId=\"a\" internal=\"true\"/>",
            "User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1)").contains("return showContextMenu('a');"));
    }

    @Test
    void pickerWithoutCallbackFailsThePage() throws Exception
    {
        // inline="false" without functionName fails here as it does for the URL tags.
        assertTrue(failure("<pzn:picker pickerType=\"folders\" inline=\"false\"/>")
            .contains("Javascript callback function must be specified"));
    }
}
