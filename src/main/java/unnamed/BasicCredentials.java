package unnamed;

/**
 * Basic authentication credentials with an optional realm. The two-argument constructor leaves
 * it null.
 */
public class BasicCredentials extends Credentials 
{
    private String realm;
    
    public BasicCredentials(String username, String password) 
    {
        this(username, password, null);
    }
    
    public BasicCredentials(String username, String password, String realm) 
    {
        super(username, password);
        setRealm(realm);
    }
    
    public String getRealm() 
    {
        return realm;
    }
    
    public void setRealm(String realm) 
    {
        this.realm = realm;
    }
}
