// Stand-in for the legacy portlet API, which no registry serves: the window of a portlet on a page. Windows
// are equal when their ids are.
package org.apache.jetspeed.portlet;

import com.ibm.portal.ObjectID;

public class PortletWindow
{
    private final ObjectID id;
    private final String windowState;

    public PortletWindow(ObjectID id, String windowState)
    {
        this.id = id;
        this.windowState = windowState;
    }

    public ObjectID getId()
    {
        return id;
    }

    /** @return the window state, such as normal or maximized */
    public String getWindowState()
    {
        return windowState;
    }

    public boolean equals(Object other)
    {
        return other instanceof PortletWindow && id.equals(((PortletWindow)other).id);
    }

    public int hashCode()
    {
        return id.hashCode();
    }
}
