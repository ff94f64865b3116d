package unnamed;

import java.io.Serializable;

/**
 * Superclass of all Credential types.
 * @see BasicCredentials
 */
public abstract class Credentials implements Serializable,Cloneable
{
	/**
	 * Both fields are public, so direct writes bypass the null checks in the setters.
	 */
	public String password;
	public String username;

	/**
	 * Constructor.
	 * @param	name the UserName credential.
	 * @param	password the password credential.
	 */
	public Credentials(String name, String password)
	{
		// Both values go through the setters, so a null name or password throws
		// NullPointerException here.
		setUsername(name);
		setPassword(password);
	}

	/**
	 * Encapsulates the password credential.
	 * @return the password
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * Encapsulates the UserName credential.
	 * @return the UserName
	 */
	public String getUsername()
	{
		return username;
	}

	/**
	 * Encapsulates the password credential.
	 * @param string the password to set
	 */
	public void setPassword(String string)
	{
		if (string==null) throw new NullPointerException();
		
		password = string;
	}

	/**
	 * Encapsulates the UserName credential.
	 * @param string the UserName to set
	 */
	public void setUsername(String string)
	{
		if (string==null) throw new NullPointerException();
		
		username = string;
	}

	public Object clone()
	{
		try
		{
			// This class implements Cloneable, so this call does not throw; the copy shares the
			// same strings.
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new Error(e);			
		}
	}
}
