package com.ibm.websphere.personalization.utils;

import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.RequestContext;

import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.jcr.Workspace;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Reaches the content repository that holds the personalization rules.
 */
public class CmUtility
{
    /**
     * One shared instance. It holds no state, and every call does a fresh lookup.
     */
    private static final CmUtility instance = new CmUtility();

    private CmUtility() {}

    public static CmUtility getInstance()
    {
        return instance;
    }

    /**
     * Looks the repository up in JNDI under the configured name and logs in to the rules
     * workspace for the context's user.
     * @throws RepositoryException when the repository cannot be looked up or refuses the login
     */
    public Workspace getRulesWorkspace(RequestContext context) throws RepositoryException
    {
        // Both names have defaults, so with no settings file the lookup uses
        // java:comp/env/jcr/repository and the workspace rules.
        String jndiName = PersConfig.getString("cm.repository.jndiName", "java:comp/env/jcr/repository");
        Repository repository;
        try
        {
            repository = (Repository)new InitialContext().lookup(jndiName);
        }
        catch (NamingException e)
        {
            // A naming failure is rethrown as RepositoryException, so callers handle one exception
            // type.
            throw new RepositoryException("Cannot look up the repository " + jndiName, e);
        }
        // With no context, or nobody logged in, the user handed to the login is null.
        String userId = context != null ? context.getUserId() : null;
        return repository.login(userId, PersConfig.getString("cm.rulesWorkspace", "rules"));
    }
}
