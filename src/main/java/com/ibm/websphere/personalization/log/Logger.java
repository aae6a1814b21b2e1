/*
 * Wraps the java.util.logging logger named after one class and passes class and method names
 * explicitly through logp, so records carry the names the caller gives and not ones inferred from
 * the stack. Debug text goes out at FINE, entry, return and throwing at FINER, and errors at
 * SEVERE. Each LogFactory call makes a new wrapper, but getLogger hands back the same underlying
 * logger for the same name, so levels set on that name apply to every wrapper of the class.
 */
package com.ibm.websphere.personalization.log;

import java.util.Arrays;
import java.util.logging.Level;

/**
 * The personalization log of one class, handed on to <code>java.util.logging</code>:
 * debug messages at FINE, entry, exit and throwing at FINER, errors at SEVERE.
 */
public class Logger
{
    private final java.util.logging.Logger _log;
    private final String _className;

    Logger(Class clazz)
    {
        _className = clazz.getName();
        _log = java.util.logging.Logger.getLogger(_className);
    }

    /**
     * Callers can check this before building costly debug text. FINE is the level every debug call
     * below logs at.
     */
    public boolean isDebugEnabled()
    {
        return _log.isLoggable(Level.FINE);
    }

    public boolean isEntryExitEnabled()
    {
        return _log.isLoggable(Level.FINER);
    }

    public void debug(String method, String message)
    {
        _log.logp(Level.FINE, _className, method, message);
    }

    /**
     * A Throwable goes into the record's thrown slot so handlers can print its stack trace. Any
     * other value is appended after one space, as rendered by toText.
     */
    public void debug(String method, String message, Object value)
    {
        if (value instanceof Throwable)
        {
            _log.logp(Level.FINE, _className, method, message, (Throwable)value);
        }
        else
        {
            _log.logp(Level.FINE, _className, method, message + " " + toText(value));
        }
    }

    public void entering(String className, String method)
    {
        _log.entering(className, method);
    }

    /**
     * The caller's className becomes the record's source class, while the logger name stays this
     * wrapper's class.
     */
    public void entering(String className, String method, Object value)
    {
        _log.logp(Level.FINER, className, method, "ENTRY " + toText(value));
    }

    public void exiting(String className, String method, Object value)
    {
        _log.logp(Level.FINER, className, method, "RETURN " + toText(value));
    }

    public void error(String className, String method, String message, Throwable thrown)
    {
        _log.logp(Level.SEVERE, className, method, message, thrown);
    }

    public void throwing(String className, String method, Throwable thrown)
    {
        _log.throwing(className, method, thrown);
    }

    /**
     * Object arrays print their contents, nested ones too: {"a", new String[]{"b"}} gives "[a,
     * [b]]". A null value gives "null" through String.valueOf.
     */
    private static String toText(Object value)
    {
        return value instanceof Object[] ? Arrays.deepToString((Object[])value) : String.valueOf(value);
    }
}
