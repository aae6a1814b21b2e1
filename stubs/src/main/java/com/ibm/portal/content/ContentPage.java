// Stand-in for the portal API, which no registry serves: a page and its controls; the stand-in
// page is its own layout model.
package com.ibm.portal.content;

import com.ibm.portal.ObjectID;
import com.ibm.wps.composition.elements.Control;

import java.util.ArrayList;
import java.util.List;

public class ContentPage
{
    private final ObjectID id;
    private final List<Control> controls = new ArrayList<Control>();

    public ContentPage(ObjectID id)
    {
        this.id = id;
    }

    public ObjectID getObjectID()
    {
        return id;
    }

    public void addControl(Control control)
    {
        controls.add(control);
    }

    /** @return the locator of the page's controls */
    public Object getLocator()
    {
        return new ControlLocator(controls);
    }
}
