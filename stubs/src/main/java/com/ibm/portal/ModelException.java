// Stand-in for the portal API, which no registry serves.
package com.ibm.portal;

public class ModelException extends Exception
{
    public ModelException(String message)
    {
        super(message);
    }
}
