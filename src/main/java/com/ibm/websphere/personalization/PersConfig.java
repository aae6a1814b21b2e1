package com.ibm.websphere.personalization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The personalization settings, read once from <code>PersConfig.properties</code> beside this
 * class.
 */
public class PersConfig
{
    /**
     * Loaded once at class initialization. A read failure thrown here reaches the first caller as
     * an ExceptionInInitializerError.
     */
    private static final Properties settings = load();

    private PersConfig() {}

    private static Properties load()
    {
        Properties props = new Properties();
        try (InputStream in = PersConfig.class.getResourceAsStream("PersConfig.properties"))
        {
            // An absent file is not an error. Every lookup then returns its default value.
            if (in != null)
            {
                props.load(in);
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot read the personalization settings", e);
        }
        return props;
    }

    /**
     * @return the setting under key, or defaultValue when it is absent
     */
    public static String getString(String key, String defaultValue)
    {
        return settings.getProperty(key, defaultValue);
    }
}
