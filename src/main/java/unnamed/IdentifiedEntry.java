package unnamed;

/**
 * Credentials with an optional identifier. The two-argument constructor leaves it null.
 */
public class IdentifiedEntry extends Credentials 
{
    private String identifier;
    
    public IdentifiedEntry(String username, String password) 
    {
        this(username, password, null);
    }
    
    public IdentifiedEntry(String username, String password, String identifier) 
    {
        super(username, password);
        setIdentifier(identifier);
    }
    
    public String getIdentifier() 
    {
        return identifier;
    }
    
    public void setIdentifier(String identifier) 
    {
        this.identifier = identifier;
    }
}
