// Stand-in for the portal API, which no registry serves.
package com.ibm.wps.command;

public class CommandException extends Exception
{
    public CommandException(String message)
    {
        super(message);
    }
}
