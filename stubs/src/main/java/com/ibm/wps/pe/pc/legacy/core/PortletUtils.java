// Stand-in for the portal API, which no registry serves: the portlet container's internal view of a
// portlet request.
package com.ibm.wps.pe.pc.legacy.core;

import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletWindow;

public class PortletUtils
{
    private PortletUtils() {}

    public static InternalRequest getInternalRequest(PortletRequest request)
    {
        return new InternalRequest(request);
    }

    public static class InternalRequest
    {
        private final PortletRequest request;

        InternalRequest(PortletRequest request)
        {
            this.request = request;
        }

        /** @return the window of the portlet that the request is for */
        public PortletWindow getPortletWindow()
        {
            return request.getWindow();
        }
    }
}
