// Stand-in for the portal API, which no registry serves: builds the URL of a portal page.
package com.ibm.wps.util;

import com.ibm.portal.ObjectID;
import com.ibm.wps.command.CommandException;
import com.ibm.wps.engine.RunData;
import com.ibm.wps.pe.pc.legacy.cs.information.InformationProvider;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;

import org.apache.jetspeed.portlet.PortletURI;

public class CreateUrlCommand
{
    private RunData runData;
    private ObjectID contentNode;
    private ObjectID layoutNode;
    private String pacCheck;
    private String windowState;
    private boolean newWindow;
    private final StringBuffer queryData = new StringBuffer();
    private PortalURL url;

    public void setRunData(RunData runData)
    {
        this.runData = runData;
    }

    public void setContentNode(ObjectID contentNode)
    {
        this.contentNode = contentNode;
    }

    public void setLayoutNode(ObjectID layoutNode)
    {
        this.layoutNode = layoutNode;
    }

    public void setPacCheck(String pacCheck)
    {
        this.pacCheck = pacCheck;
    }

    public void setPortletWindowState(String windowState)
    {
        this.windowState = windowState;
    }

    public void setNewWindow(boolean newWindow)
    {
        this.newWindow = newWindow;
    }

    /** Adds a query parameter; parameters stand in the URL in the order added. */
    public void addQueryData(String name, String value)
    {
        queryData.append('&').append(PortletURI.encode(name)).append('=').append(PortletURI.encode(value));
    }

    /**
     * Builds the URL from the request's scheme, host and port and the portal context root.
     * @throws CommandException when no run data or no content node was set
     */
    public void execute() throws CommandException
    {
        if (contentNode == null || runData == null)
        {
            throw new CommandException("The URL needs the run data and a content node");
        }
        HttpServletRequest request = runData.getRequest();
        StringBuffer sb = new StringBuffer();
        sb.append(request.getScheme()).append("://").append(request.getServerName()).append(':').append(request.getServerPort());
        sb.append(InformationProvider.getStaticProvider().getPortalContextRoot());
        sb.append("/portal?contentNode=").append(contentNode);
        if (layoutNode != null)
        {
            sb.append("&layoutNode=").append(layoutNode);
        }
        sb.append("&windowState=").append(PortletURI.encode(windowState));
        sb.append("&newWindow=").append(newWindow);
        sb.append("&pacCheck=").append(PortletURI.encode(pacCheck));
        sb.append(queryData);
        url = new PortalURL(sb.toString());
    }

    /** @return the URL that execute built */
    public PortalURL getURL()
    {
        return url;
    }

    public static class PortalURL
    {
        private final String text;

        PortalURL(String text)
        {
            this.text = text;
        }

        public void write(Writer writer)
        {
            try
            {
                writer.write(text);
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }
    }
}
