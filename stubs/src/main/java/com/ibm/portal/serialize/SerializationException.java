// Stand-in for the portal API, which no registry serves.
package com.ibm.portal.serialize;

public class SerializationException extends Exception
{
    public SerializationException(String message)
    {
        super(message);
    }
}
