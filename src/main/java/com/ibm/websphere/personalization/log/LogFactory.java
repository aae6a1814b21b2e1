package com.ibm.websphere.personalization.log;

/**
 * Gives each class its personalization log.
 */
public class LogFactory
{
    private LogFactory() {}

    /**
     * Each call makes a new wrapper, but java.util.logging hands back the same logger for the same
     * class name.
     */
    public static Logger getLog(Class clazz)
    {
        return new Logger(clazz);
    }
}
