// Stand-in for the legacy portlet API, which no registry serves: the request of a portlet, as the
// portlet container hands it to the page.
package org.apache.jetspeed.portlet;

import javax.servlet.http.HttpServletRequest;

public interface PortletRequest extends HttpServletRequest
{
    /** @return the portlet's mode, such as view or edit */
    String getMode();

    PortletWindow getWindow();

    Client getClient();
}
