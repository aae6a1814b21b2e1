// Stand-in for the portal API, which no registry serves: finds the controls of a page's layout.
package com.ibm.portal.content;

import com.ibm.wps.composition.elements.Control;

import java.util.Collections;
import java.util.List;

public class ControlLocator
{
    private final List<Control> controls;

    ControlLocator(List<Control> controls)
    {
        this.controls = controls;
    }

    public List<Control> findAllControls()
    {
        return Collections.unmodifiableList(controls);
    }
}
