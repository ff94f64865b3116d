package unnamed;

/**
 * A configuration exception.
 */
public class ConfigException extends Exception {

    /**
     * Constructor for a exception.
     *
     * @param cause the initial problems reported as an exception.
     */
    public ConfigException(Throwable cause) {
        // getCause returns the wrapped failure, and the message is taken from the cause's
        // toString.
        super(cause);
    }

    /**
     * Constructor for a reported exception.
     *
     * @param message a description of the exception.
     */
    public ConfigException(String message) {
        super(message);
    }
}
