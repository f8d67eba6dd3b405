package TelviNex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The HUD's mission timer text. */
public class DurationFormatterTest {
    @Test
    public void minutesAndSecondsUnderAnHour() {
        assertEquals("01:05", DurationFormatter.formatDuration(65000));
        assertEquals("00:00", DurationFormatter.formatDuration(999));
    }

    @Test
    public void hoursShownOnceTheyCountAndCarryDays() {
        assertEquals("01:01:01", DurationFormatter.formatDuration(3661000));
        assertEquals("25:01:01", DurationFormatter.formatDuration(90061000));
        assertEquals("24:05:00", DurationFormatter.formatDuration(86700000));
    }

    @Test
    public void hoursAndMinutesAlwaysShowHours() {
        assertEquals("01:30", DurationFormatter.formatHoursMinutes(5400000));
    }
}
