// Stand-in for the content repository's javax.jcr API (draft version), which no registry serves.
package javax.jcr;

public class RepositoryException extends Exception
{
    public RepositoryException(String message)
    {
        super(message);
    }

    public RepositoryException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
