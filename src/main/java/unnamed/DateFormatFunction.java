package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

/**
 * Function that formats dates according to a pattern
 *
 */
public class DateFormatFunction extends BaseFunction {
    /**
     * Pattern:
     * <ul>
     * <code>formatDate(Date, Format)</code>
     * </ul>
     * 
     * @param args the date and the format
     * @return a formatted date
     */
    public Object call(Context context, Scriptable scope, Scriptable thisObj, Object[] args)
            throws JavaScriptException {
        // Any argument count other than two fails with a Java exception instead of being ignored.
        if (args.length != 2) {
            throw new IllegalArgumentException("formatDate "
                    + "function must be passed two arguments");
        }

        final Date date = (Date) Context.toType(args[0], Date.class);
        final String pattern = Context.toString(args[1]);
        // A new formatter per call keeps calls from sharing one SimpleDateFormat, which is not
        // thread-safe. An invalid pattern throws IllegalArgumentException.
        final SimpleDateFormat formatter = new SimpleDateFormat(pattern);

        return formatter.format(date);
    }
}
