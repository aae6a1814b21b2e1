// Stand-in for the content repository's javax.jcr API (draft version), which no registry serves.
package javax.jcr;

public class ItemNotFoundException extends RepositoryException
{
    public ItemNotFoundException(String message)
    {
        super(message);
    }
}
