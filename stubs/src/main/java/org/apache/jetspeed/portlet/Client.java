// Stand-in for the legacy portlet API, which no registry serves: the browser that sent the request.
package org.apache.jetspeed.portlet;

public class Client
{
    private final String manufacturer;

    public Client(String manufacturer)
    {
        this.manufacturer = manufacturer;
    }

    /** @return the browser's maker, or null when it is not known */
    public String getManufacturer()
    {
        return manufacturer;
    }
}
