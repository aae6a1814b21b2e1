// Stand-in for the portal API, which no registry serves: a control on a page, showing one portlet.
package com.ibm.wps.composition.elements;

import com.ibm.portal.ObjectID;

public class Control
{
    private final ObjectID id;
    private final PortletDefinition definition;

    public Control(ObjectID id, ObjectID definitionId)
    {
        this.id = id;
        this.definition = new PortletDefinition(definitionId);
    }

    public ObjectID getObjectID()
    {
        return id;
    }

    public PortletDefinition getPortletDefinition()
    {
        return definition;
    }

    public static class PortletDefinition
    {
        private final ObjectID id;

        PortletDefinition(ObjectID id)
        {
            this.id = id;
        }

        public ObjectID getId()
        {
            return id;
        }
    }
}
