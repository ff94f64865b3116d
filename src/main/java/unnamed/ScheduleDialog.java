/*
 * The constructor builds every input for all five kinds, wires change listeners, packs the shell
 * and then calls loadFromSchedule(), which fills all of the inputs from the given schedule or,
 * when there is none, from the current time. refresh() enables only the chosen kind's inputs and
 * enables OK only when that kind's time text parses. OK runs saveToSchedule(), which turns the
 * chosen inputs into a LongAcceptor and either creates a new EnabledValue or updates the one
 * passed in; getSchedule() returns the result.
 */
package unnamed;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that creates or edits a EnabledValue. One of five radio buttons picks the schedule kind,
 * and OK writes it back.
 */
public class ScheduleDialog extends ModalDialog implements Refreshable {
	private final Composite dailyComposite;
	private final Button dailyButton;
	private final Text dailyTimeText;
	/**
	 * Null while adding; saveToSchedule() then assigns a new EnabledValue, otherwise it changes
	 * this caller-supplied object in place.
	 */
	private EnabledValue schedule;
	private final Composite minutesComposite;
	private final Button hourlyButton;
	private final Spinner minuteSpinner;
	private final ActionButton okButton = new ActionButton("OK") {
		public void onSelected(SelectionEvent e) {
			saveToSchedule();
			close(DialogResult.OK);
		}
	};
	/**
	 * Short locale time format used both to write times into the text fields and to parse them
	 * back, so the loaded texts always parse.
	 */
	private final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
	private final Combo weekdayCombo;
	private final Composite weeklyComposite;
	private final Button weeklyButton;
	private final Text weeklyTimeText;
	private final Button enabledButton;
	/**
	 * Maps weekday combo index to a Calendar day constant, filled in the locale's week order.
	 */
	private final int[] weekdayValues = new int[7];
	private final Button alwaysButton;
	private final Text monthlyTimeText;
	private final Combo dayCombo;
	private final Button monthlyButton;
	private final Composite monthlyComposite;

	public ScheduleDialog(Shell parent, EnabledValue schedule) {
		super(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		this.schedule = schedule;
		// Weekdays are listed starting with the locale's first day of the week.
		Calendar calendar = Calendar.getInstance();
		// Example: a Sunday-first locale gives SUNDAY(1) to SATURDAY(7) at indexes 0 to 6; any
		// other first day gives MONDAY(2) to SATURDAY(7) at indexes 0 to 5 and SUNDAY(1) at index
		// 6.
		if (calendar.getFirstDayOfWeek() == Calendar.SUNDAY) {
			for (int i = 0; i < 7; i++) {
				weekdayValues[i] = Calendar.SUNDAY + i;
			}
		} else {
			for (int i = 0; i < 6; i++) {
				weekdayValues[i] = Calendar.MONDAY + i;
			}
			weekdayValues[6] = Calendar.SUNDAY;
		}
		InputStream imageStream = getClass().getResourceAsStream("newjprj_wiz.gif");
		Image iconImage = new Image(Display.getCurrent(), imageStream);
		String title, message;
		// A null schedule means a new one is being created, which picks the Add title and message.
		if (schedule == null) {
			title = "Add Schedule";
			message = "Create a new schedule";
		} else {
			title = "Edit Schedule";
			message = "Change schedule settings";
		}
		StatusPanel statusPanel = new StatusPanel(shell, title, message, iconImage);
		Composite composite = new Composite(shell, SWT.NONE);
		alwaysButton = WidgetUtils.createRadioButton(composite, "&Always");
		hourlyButton = WidgetUtils.createRadioButton(composite, "&Hourly");
		minutesComposite = new Composite(composite, SWT.NONE);
		{
			GridBuilder t = new GridBuilder(minutesComposite, 2, 0, 0, 0);
			minuteSpinner = new Spinner(minutesComposite, SWT.BORDER);
			// 0 to 59 covers every Calendar minute that loadFromSchedule() can write into the
			// spinner.
			minuteSpinner.setMinimum(0);
			minuteSpinner.setMaximum(59);
			t.add(minuteSpinner);
			t.addLabel(" minutes after the hour");
		}
		dailyButton = WidgetUtils.createRadioButton(composite, "&Daily");
		dailyComposite = new Composite(composite, SWT.NONE);
		{
			GridBuilder t = new GridBuilder(dailyComposite, 3);
			dailyTimeText = WidgetUtils.createTextField(dailyComposite);
			t.add(dailyTimeText, GridSpec.hinted(40, 0));
		}
		weeklyButton = WidgetUtils.createRadioButton(composite, "&Weekly");
		weeklyComposite = new Composite(composite, SWT.NONE);
		{
			GridBuilder t = new GridBuilder(weeklyComposite, 3);
			weekdayCombo = new Combo(weeklyComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
			weekdayCombo.setVisibleItemCount(7);
			// Entries follow weekdayValues order, so a combo index maps back to its day through
			// that array.
			for (int i = 0; i < weekdayValues.length; i++) {
				weekdayCombo.add(DateUtil.dayName(weekdayValues[i]));
			}
			t.add(weekdayCombo);
			t.addLabel(" at ");
			weeklyTimeText = WidgetUtils.createTextField(weeklyComposite);
			t.add(weeklyTimeText, GridSpec.hinted(40, 0));
		}
		monthlyButton = WidgetUtils.createRadioButton(composite, "&Monthly");
		monthlyComposite = new Composite(composite, SWT.NONE);
		{
			GridBuilder t = new GridBuilder(monthlyComposite, 3);
			dayCombo = new Combo(monthlyComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
			dayCombo.setVisibleItemCount(15);
			// 32 entries: index i stands for day i + 1, so the last entry saves as 32, which
			// loadFromSchedule() handles on its own.
			for (int i = 1; i <= 32; i++) {
				dayCombo.add(MonthlySchedule.ordinal(i));
			}
			t.add(dayCombo);
			t.addLabel(" day o/t month at ");
			monthlyTimeText = WidgetUtils.createTextField(monthlyComposite);
			t.add(monthlyTimeText, GridSpec.hinted(40, 0));
		}
		enabledButton = WidgetUtils.createCheckButton(composite, "Enabled");
		{
			GridBuilder t = new GridBuilder(composite, 2, 4, 4, 7);
			t.add(alwaysButton);
			t.addLabel("(Whenever an automatic update occurs.)");
			t.add(hourlyButton);
			t.add(minutesComposite);
			t.add(dailyButton);
			t.add(dailyComposite);
			t.add(weeklyButton);
			t.add(weeklyComposite);
			t.add(monthlyButton);
			t.add(monthlyComposite);
			t.add(enabledButton, GridSpec.spannedDefault(2));
		}
		Composite buttonComposite = new Composite(shell, SWT.NONE);
		{
			GridBuilder buttonBuilder = new GridBuilder(buttonComposite, 2, 4, 0, 7);
			Button b = buttonBuilder.addButton(this.okButton);
			// OK is the shell's default button, so Enter triggers it while it is enabled.
			shell.setDefaultButton(b);
			buttonBuilder.addButton(new CancelAction(this));
		}
		{
			GridBuilder shellBuilder = new GridBuilder(shell, 1);
			shellBuilder.add(statusPanel, GridSpec.FILL_VERTICAL);
			shellBuilder.add(new Label(shell, SWT.HORIZONTAL | SWT.SEPARATOR | SWT.SHADOW_OUT), GridSpec.FILL_VERTICAL);
			shellBuilder.add(composite, GridSpec.FILL_VERTICAL);
			shellBuilder.add(buttonComposite, GridSpec.aligned(SWT.END, SWT.CENTER));
		}
		// Radio and time-text changes go to an EventForwarder built on this dialog; the spinner
		// and combos are not registered, and refresh() never reads them when judging validity.
		EventForwarder modifyWatcher = new EventForwarder(this);
		alwaysButton.addSelectionListener(modifyWatcher);
		hourlyButton.addSelectionListener(modifyWatcher);
		dailyButton.addSelectionListener(modifyWatcher);
		weeklyButton.addSelectionListener(modifyWatcher);
		monthlyButton.addSelectionListener(modifyWatcher);
		dailyTimeText.addModifyListener(modifyWatcher);
		weeklyTimeText.addModifyListener(modifyWatcher);
		monthlyTimeText.addModifyListener(modifyWatcher);
		WidgetUtils.installTextListeners(shell);
		shell.setText(title);
		shell.pack();
		// Loading runs only after every widget exists, and it ends in refresh(), so OK starts
		// enabled or disabled to match the loaded values.
		loadFromSchedule();
	}
	
	public EnabledValue getSchedule() {
		return schedule;
	}
	
	private void saveToSchedule() {
		LongAcceptor value;
		// Radios are tested in order; the final else handles Monthly and also runs if no radio is
		// selected. From a parsed time only hour and minute are kept, e.g. "3:30 PM" in a US
		// locale gives 15 and 30.
		if (alwaysButton.getSelection()) {
			value = AlwaysTrue.INSTANCE;
		} else if (hourlyButton.getSelection()) {
			value = new HourlySchedule(minuteSpinner.getSelection());
		} else if (dailyButton.getSelection()) {
			try {
				Calendar cal = Calendar.getInstance();
				cal.setTime(timeFormat.parse(dailyTimeText.getText()));
				value = new DailySchedule(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
			} catch (ParseException e) {
				// refresh() enables OK only when the selected kind's text parses, so this branch
				// is not expected; with assertions off it still fails with RuntimeException.
				assert false;
				throw new RuntimeException(e);
			}
		} else if (weeklyButton.getSelection()) {
			try {
				Calendar cal = Calendar.getInstance();
				cal.setTime(timeFormat.parse(weeklyTimeText.getText()));
				// The combo index goes through weekdayValues; in a Monday-first locale index 6
				// gives SUNDAY.
				int dayOfWeek = weekdayValues[weekdayCombo.getSelectionIndex()];
				value = new WeeklySchedule(dayOfWeek, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
			} catch (ParseException e) {
				assert false;
				throw new RuntimeException(e);
			}
		} else {
			try {
				Calendar cal = Calendar.getInstance();
				cal.setTime(timeFormat.parse(monthlyTimeText.getText()));
				// Index 0 saves day 1, and the last entry, index 31, saves day 32.
				int dayOfMonth = 1 + dayCombo.getSelectionIndex();
				value = new MonthlySchedule(dayOfMonth, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
			} catch (ParseException e) {
				assert false;
				throw new RuntimeException(e);
			}
		}
		if (this.schedule == null) {
			this.schedule = new EnabledValue(value, enabledButton.getSelection());
		} else {
			this.schedule.setValue(value);
			this.schedule.setEnabled(enabledButton.getSelection());
		}
	}
	
	public void refresh() {
		// Always and Hourly are valid as they stand; the three timed kinds are valid only when
		// their own text parses with timeFormat.
		boolean isValid = false;
		if (alwaysButton.getSelection()) {
			minuteSpinner.setEnabled(false);
			dailyTimeText.setEnabled(false);
			WidgetUtils.setEnabledRecursive(weeklyComposite, false);
			WidgetUtils.setEnabledRecursive(monthlyComposite, false);
			isValid = true;
		} else if (hourlyButton.getSelection()) {
			minuteSpinner.setEnabled(true);
			dailyTimeText.setEnabled(false);
			WidgetUtils.setEnabledRecursive(weeklyComposite, false);
			WidgetUtils.setEnabledRecursive(monthlyComposite, false);
			isValid = true;
		} else if (dailyButton.getSelection()) {
			minuteSpinner.setEnabled(false);
			// The daily composite holds only this text field, so toggling the text is enough,
			// while the weekly and monthly composites are toggled recursively to cover their
			// combos.
			dailyTimeText.setEnabled(true);
			WidgetUtils.setEnabledRecursive(weeklyComposite, false);
			WidgetUtils.setEnabledRecursive(monthlyComposite, false);
			try {
				timeFormat.parse(dailyTimeText.getText());
				isValid = true;
			} catch (ParseException e) {
			}
		} else if (weeklyButton.getSelection()) {
			minuteSpinner.setEnabled(false);
			dailyTimeText.setEnabled(false);
			WidgetUtils.setEnabledRecursive(weeklyComposite, true);
			WidgetUtils.setEnabledRecursive(monthlyComposite, false);
			try {
				timeFormat.parse(weeklyTimeText.getText());
				isValid = true;
			} catch (ParseException e) {
			}
		} else if (monthlyButton.getSelection()) {
			minuteSpinner.setEnabled(false);
			dailyTimeText.setEnabled(false);
			WidgetUtils.setEnabledRecursive(weeklyComposite, false);
			WidgetUtils.setEnabledRecursive(monthlyComposite, true);
			try {
				timeFormat.parse(monthlyTimeText.getText());
				isValid = true;
			} catch (ParseException e) {
			}
		} else {
			
			// No radio selected, as with a new schedule: every input is off and isValid stays
			// false, so OK stays disabled until a kind is chosen.
			minuteSpinner.setEnabled(false);
			dailyTimeText.setEnabled(false);
			WidgetUtils.setEnabledRecursive(weeklyComposite, false);
			WidgetUtils.setEnabledRecursive(monthlyComposite, false);
		}
		okButton.setEnabled(isValid);
	}

	public void loadFromSchedule() {
		// With no value every radio stays unselected and cal keeps the current time; otherwise the
		// matching branch selects one radio and writes its fields into cal.
		LongAcceptor value = (this.schedule == null) ? null : this.schedule.getValue();
		Calendar cal = Calendar.getInstance();
		if (value instanceof MonthlySchedule) {
			MonthlySchedule schedule = (MonthlySchedule) value;
			monthlyButton.setSelection(true);
			int day = schedule.getDay();
			// Day 32 is not a valid day, so cal gets getMaximum(DAY_OF_MONTH), the largest day any
			// month can have (31 for a Gregorian calendar).
			if (day == 32) {
				day = cal.getMaximum(Calendar.DAY_OF_MONTH);
			}
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.HOUR_OF_DAY, schedule.getHour());
			cal.set(Calendar.MINUTE, schedule.getMinute());
		} else if (value instanceof WeeklySchedule) {
			WeeklySchedule weeklySchedule = (WeeklySchedule) value;
			weeklyButton.setSelection(true);
			cal.set(Calendar.DAY_OF_WEEK, weeklySchedule.getDay());
			cal.set(Calendar.HOUR_OF_DAY, weeklySchedule.getHour());
			cal.set(Calendar.MINUTE, weeklySchedule.getMinute());
		} else if (value instanceof DailySchedule) {
			DailySchedule schedule = (DailySchedule) value;
			dailyButton.setSelection(true);
			weekdayCombo.select(cal.get(Calendar.DAY_OF_WEEK) - 1);
			cal.set(Calendar.HOUR_OF_DAY, schedule.getHour());
			cal.set(Calendar.MINUTE, schedule.getMinute());
		} else if (value instanceof HourlySchedule) {
			hourlyButton.setSelection(true);
			HourlySchedule schedule = (HourlySchedule) value;
			cal.set(Calendar.MINUTE, schedule.getMinute());
		} else if (value instanceof AlwaysTrue) {
			alwaysButton.setSelection(true);
		}
		// Every kind's inputs are filled from the same cal, so switching kinds keeps the loaded
		// time; e.g. a weekly schedule at 09:00 also shows 09:00 in the daily and monthly texts.
		minuteSpinner.setSelection(cal.get(Calendar.MINUTE));
		String timeString = timeFormat.format(cal.getTime());
		dailyTimeText.setText(timeString);
		int weekday = cal.get(Calendar.DAY_OF_WEEK);
		// Searches weekdayValues rather than using DAY_OF_WEEK - 1, because combo order depends on
		// the locale's first weekday; e.g. SUNDAY in a Monday-first locale is index 6.
		for (int index = 0; index < this.weekdayValues.length; index++) {
			if (this.weekdayValues[index] == weekday) {
				weekdayCombo.select(index);
				break;
			}
		}
		weeklyTimeText.setText(timeString);
		monthlyTimeText.setText(timeString);
		if (value instanceof MonthlySchedule) {
			MonthlySchedule monthlySchedule = (MonthlySchedule) value;
			// Day 32 selects the last entry; other days select index day - 1, e.g. day 15 selects
			// index 14.
			if (monthlySchedule.getDay() == 32) {
				dayCombo.select(dayCombo.getItemCount() - 1);
			} else {
				dayCombo.select(monthlySchedule.getDay() - 1);
			}
		} else {
			// Other kinds preselect cal's current day of month.
			dayCombo.select(cal.get(Calendar.DAY_OF_MONTH) - 1);
		}
		// A new schedule defaults to enabled.
		boolean enabled = (this.schedule == null) ? true : this.schedule.isEnabled();
		enabledButton.setSelection(enabled);
		refresh();
	}
}
