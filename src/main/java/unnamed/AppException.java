/*
 * Checked exception with only a message, declared by UpdateDialog.updateDocuments.
 */
package unnamed;

public class AppException extends Exception {

    public AppException(String message) {
        super(message);
    }
    
}
