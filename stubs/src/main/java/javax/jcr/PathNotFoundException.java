// Stand-in for the content repository's javax.jcr API (draft version), which no registry serves.
package javax.jcr;

public class PathNotFoundException extends RepositoryException
{
    public PathNotFoundException(String message)
    {
        super(message);
    }
}
