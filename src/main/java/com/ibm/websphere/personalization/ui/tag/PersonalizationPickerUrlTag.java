/*
 * Writes the URL that opens a resource picker as a JSP tag's output. writeContent first checks
 * that a picker descriptor is set and, for a picker that is not inline, that a callback function
 * is named. It then calls createUrl, which goes to generateUrl. generateUrl builds a portlet
 * action URL carrying an escaped event string for an inline internal picker, and otherwise drives
 * CreateUrlCommand to build a URL to the picker portlet page. In both cases the descriptor adds
 * its own parameters through apply. generateUrl logs any CommandException or RuntimeException and
 * returns null, and writeContent then writes "#".
 */
package com.ibm.websphere.personalization.ui.tag;

import com.ibm.portal.ObjectID;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.cm.RepositoryProperties;
import com.ibm.wps.command.CommandException;
import com.ibm.wps.engine.RunData;
import com.ibm.wps.util.CreateUrlCommand;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletURI;

/**
 * @ibm-api 
 */
public class PersonalizationPickerUrlTag extends PersonalizationAuthoringUrlTag
{
    private static final Logger log = LogFactory.getLog(PersonalizationPickerUrlTag.class);

    /**
     * Defaults: editors allowed, a selection required, single selection.
     */
    private boolean allowEditors = true; // DEFAULT VALUE
    private boolean requiresSelection = true;
    private boolean multiSelect = false;

    /**
     * @see com.ibm.websphere.personalization.ui.tag.PersonalizationAuthoringUrlTag#writeContent(javax.servlet.jsp.PageContext, java.lang.String)
     */
    protected void writeContent(PageContext context,final String label)
        throws JspException, IOException
    {
        // Both checks throw before anything is written, so a bad tag produces no partial output.
        if (getDescriptor() == null)
        {
            throw new NullPointerException("No picker descriptor was provided");
        }
        // Only a picker opened in a new window reports back through a JavaScript function; inline
        // pickers use actionId instead, which generateExternalUrl checks.
        if (!isInline() && getFunctionName() == null)
        {
            throw new JspException("Javascript callback function must be specified");
        }
        // createUrl never throws for build failures; it returns null, which selects the "#" branch
        // below.
        String url = createUrl(getPortletRequest(context), getPortletResponse(context));
        if (url != null)
        {
            context.getOut().write(url);
        }
        else
        {
            // be lenient and just return a dummy uri
            context.getOut().write("#");
        }
    }

    public String createUrl(PortletRequest req) throws JspException
    {
        // With a null response, an inline internal picker makes generateInternalUrl throw
        // IllegalArgumentException, which generateUrl catches, so this overload returns null in
        // that case.
        return createUrl(req, null);
    }

    public String createUrl(PortletRequest req, PortletResponse response) throws JspException
    {
        return generateUrl(req, response);
    }

    /**
     * Builds the event URL for a picker shown inline in this portlet.
     */
    protected String generateInternalUrl(PortletResponse response,
                                            IPickerDescriptor descriptor)
    {
        // inline editor
        if (response != null)
        {
            PortletURI uri = response.createURI();
            uri.addAction("raEvent");

            // The event string is "rsbr/" followed by key=value; pairs. Each value goes through
            // StringEncoder, which puts a backslash before '=', ';' and '\', so a pickerId of a;b
            // is appended as pickerId=a\;b;.
            StringBuffer ebuff = new StringBuffer();
            ebuff.append("rsbr/");
            ebuff.append("id=pickResource;");
            ebuff.append("pickerId=");
            ebuff.append(new StringEncoder().encode(getDescriptor().getPickerId()));
            ebuff.append(";");
            ebuff.append("actId=");
            ebuff.append(new StringEncoder().encode(getActionId()));
            ebuff.append(";");
            ebuff.append("rmtInvk=true;");
            // Library, root and vocabulary pairs are added only when set; a missing pair means the
            // attribute was null.
            if (getCurrentLibrary() != null)
            {
                ebuff.append("cRl=").append(new StringEncoder().encode(getCurrentLibrary())).append(";");
            }
            if (getAvailableLibraries() != null)
            {
                ebuff.append("aRl=").append(new StringEncoder().encode(getAvailableLibraries())).append(";");
            }
            if (getPickerRoot() != null)
            {
                ebuff.append("visibleRoot=")
                    .append(new StringEncoder().encode(getPickerRoot()))
                    .append(";");
            }
            if (getVocabularyContext() != null)
            {
                ebuff.append("pzn.vocabularyContext=")
                    .append(new StringEncoder().encode(getVocabularyContext()))
                    .append(";");
            }
            // The descriptor appends its own pairs to the same buffer, after the tag's pairs.
            descriptor.apply(new EventStringBufferContextWrapper(ebuff));
            uri.addParameter("eb", ebuff.toString());
            return uri.toString();
        }
        else
        {
            // generateUrl catches this, so the caller sees a null URL rather than an exception.
            throw new IllegalArgumentException("Response cannot be null for an internal inline picker");
        }

    }

    /**
     * Builds a URL to the picker portlet page.
     */
    protected String generateExternalUrl(PortletRequest request,
                                            PortletResponse response,
                                            IPickerDescriptor descriptor) throws CommandException
    {
        final RunData data = RunData.from(request);

        final CreateUrlCommand cmd = new CreateUrlCommand();
        
        // The picker page and picker portlet object ids are read from locale-specific repository
        // properties under pickerPageOid and pickerPortletOid.
        final RepositoryProperties props = new RepositoryProperties(request.getLocale());
        final ObjectID pickerPageOID = convertToObjectID(props.getString("pickerPageOid"));
        cmd.setRunData(data);
        cmd.setContentNode(pickerPageOID);
        // The layout node is the control on the picker page that holds the picker portlet.
        cmd.setLayoutNode(getControlOidFromPage(request, pickerPageOID, convertToObjectID(props.getString("pickerPortletOid"))));
        // The page opens without an access check in solo window state, and in a new window only
        // when the picker is not inline.
        cmd.setPacCheck("NoCheck");
        cmd.setPortletWindowState("Solo");
        cmd.setNewWindow(!isInline());

        // Each entry of getProperties becomes query data, added before the fixed picker keys.
        // Values here are passed raw, not through StringEncoder.
        Iterator it = getProperties().keySet().iterator();

        while (it.hasNext())
        {
            String key = (String)it.next();
            cmd.addQueryData(key, getProperties().getProperty(key));
        }
        cmd.addQueryData("urlAction", "picker");
        // The calling control's id, plus its mode and window state when the request has them, go
        // under p, m and ws.
        cmd.addQueryData("p", convertToString(getControlOid(request)));
        if(request.getMode() != null)
        {
            cmd.addQueryData("m", request.getMode().toString());
        }
        if(request.getWindow() != null)
        {
            cmd.addQueryData("ws", request.getWindow().getWindowState().toString());
        }

        // write the pick properties
        cmd.addQueryData("pickerId", descriptor.getPickerId());
        if (getVocabularyContext() != null)
        {
            cmd.addQueryData("pzn.vocabularyContext", getVocabularyContext());
        }
        // A new-window picker must name a non-blank callback (sent as func with nw=1). An inline
        // picker must name a non-blank actionId, and caId is added only when non-blank. The
        // NullPointerExceptions thrown here are caught in generateUrl, which then returns null.
        if (!isInline())
        {
            if (getFunctionName() == null || getFunctionName().trim().length() == 0)
            {
                throw new NullPointerException("The functionName attribute must be specified "
                    + "for picker requests opened in a new window");
            }
            cmd.addQueryData("func", getFunctionName());
            cmd.addQueryData("nw", "1");

        }
        else
        {
            if (getActionId() == null || getActionId().trim().length() == 0)
            {
                throw new NullPointerException("The actionId attribute must be specified "
                    + "for inline picker requests");
            }
            cmd.addQueryData("actId", getActionId());
            if (getCancelActionId() != null && getCancelActionId().trim().length() != 0)
            {
                cmd.addQueryData("caId", getCancelActionId());
            }
        }
        if (getOriginatingTaskDescription() != null)
        {
            cmd.addQueryData("oTd", getOriginatingTaskDescription());
        }
        if (getCurrentTaskDescription() != null)
        {
            cmd.addQueryData("cTd", getCurrentTaskDescription());
        }
        if (getCurrentLibrary() != null)
        {
            cmd.addQueryData("cRl", getCurrentLibrary());
        }
        if (getAvailableLibraries() != null)
        {
            cmd.addQueryData("aRl", getAvailableLibraries());
        }

        // Descriptor parameters, such as workspace or root id, are added through the command
        // wrapper after all the tag's own query data.
        descriptor.apply(new CommandParameterWrapper(cmd));

        // The URL is read only after execute has run.
        cmd.execute();

        final StringWriter sw = new StringWriter();
        cmd.getURL().write(sw);
        return sw.toString();
    }

    /**
     * Builds the picker URL; returns null if it cannot be created.
     */
    protected String generateUrl(PortletRequest request,
                                 PortletResponse response)
    {
        if (log.isEntryExitEnabled())
        {
            log.entering(PersonalizationPickerUrlTag.class.getName(), "generateUrl", new Object[]{request, response, getDescriptor()});
        }
        String url = null;
        IPickerDescriptor descriptor = getDescriptor();
                   
        if (descriptor != null)
        {
            try
            {
                // An inline picker that is not internal still takes the external path; it then
                // opens the picker page in the same window because setNewWindow receives false.
                if(isInline() && isInternal())
                { 
                    url = generateInternalUrl(response, descriptor);
                }
                else
                {
                    url = generateExternalUrl(request, response, descriptor);
                }
                // A blank URL is turned into null, so callers test for a single failure value.
                if(url  != null && url.trim().length() == 0)
                {
                    url = null;
                }
            }
            catch (CommandException ce)
            {
            	// On either exception url is still null, because the failure happens before the
            	// assignment.
            	log.error(PersonalizationPickerUrlTag.class.getName(), "generateUrl", "can't create url", ce);
            }
            catch (RuntimeException re)
            {
            	log.error(PersonalizationPickerUrlTag.class.getName(), "generateUrl", "can't create url", re);
            }
        }
        else
        {
            // A missing descriptor is logged only at debug level and yields null; writeContent
            // rejects this case earlier.
            if (log.isDebugEnabled())
            {
                log.debug("generateUrl", "descriptor is null");
            }
        }
        if (log.isEntryExitEnabled())
        {
            log.exiting(PersonalizationPickerUrlTag.class.getName(), "generateUrl", url);
        }
        return url;
    }

    /**
     * These three flags only store tag attribute values; none of the URL builders in this class
     * read them.
     */
    public boolean isMultiSelect()
    {
        return multiSelect;
    }

    public boolean isSelectionRequired()
    {
        return requiresSelection;
    }
    
    public void setMultiSelect(boolean multiSelect)
    {
        this.multiSelect = multiSelect;
    }
    
    public void setSelectionRequired(boolean requiresSelection)
    {
        this.requiresSelection = requiresSelection;
    }

    public boolean isAllowEditors()
    {
        return allowEditors;
    }
    public void setAllowEditors(boolean allowEditors)
    {
        this.allowEditors = allowEditors;
    }
    
}
