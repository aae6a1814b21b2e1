// Stand-in for the content repository's javax.jcr API (draft version), which no registry serves.
package javax.jcr.access;

import javax.jcr.RepositoryException;

public class AccessDeniedException extends RepositoryException
{
    public AccessDeniedException(String message)
    {
        super(message);
    }
}
