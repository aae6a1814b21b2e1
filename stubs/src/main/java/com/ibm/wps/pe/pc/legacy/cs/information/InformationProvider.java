// Stand-in for the portal API, which no registry serves: facts about the running portal.
package com.ibm.wps.pe.pc.legacy.cs.information;

import standin.PortalData;

public class InformationProvider
{
    private static final InformationProvider staticProvider = new InformationProvider();

    public static InformationProvider getStaticProvider()
    {
        return staticProvider;
    }

    /** @return the portal's context root, such as /wps */
    public String getPortalContextRoot()
    {
        return PortalData.get().getContextRoot();
    }
}
