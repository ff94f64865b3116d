/*
 * Formats each log record as one line: the logger name, the date and time at formatting, the
 * level, the context for TaggedLogRecord, then the message.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter {
	public String format(LogRecord record) {
		StringBuffer result = new StringBuffer();
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT,
				DateFormat.MEDIUM);
		// The time shown is when format runs, from new Date(), in the default locale's short date
		// and medium time style.
		result.append(record.getLoggerName()).append(' ').append(
				dateFormat.format(new Date())).append(' ');

		Level level = record.getLevel();
		if (record instanceof TaggedLogRecord) {
			TaggedLogRecord taggedRecord = (TaggedLogRecord) record;
			result.append(level).append(": ").append(
					taggedRecord.getContext()).append(": ").append(
					record.getMessage());
		} else {
			// Appends the raw message from getMessage, without parameter substitution.
			result.append(level).append(": ").append(record.getMessage());
		}

		result.append(System.getProperty("line.separator"));
		return result.toString();
	}
}
