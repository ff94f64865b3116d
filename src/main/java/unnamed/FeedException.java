/*
 * A checked exception that carries only a message.
 */
package unnamed;

public class FeedException extends Exception
{
    public FeedException(String message)
    {
        super(message);
    }
}
