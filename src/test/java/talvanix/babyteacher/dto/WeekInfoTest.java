/*
 * Tests WeekInfo's stepping between Monday week codes across a year end and its labels, which
 * number weeks from the first-week code and span Monday to Sunday as month.day: 20241230 is two
 * weeks after 20241216, so it reads 第3周 12.30-01.05.
 */
package talvanix.babyteacher.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;

/** The week navigation the handbook screen rests on. */
public class WeekInfoTest {

	@Test
	public void stepsWeeksAcrossTheYearAndNumbersThemFromTheFirstWeek() {
		WeekInfo week = new WeekInfo();
		week.setFweek("20241216");
		week.setLweek("20250113");

		assertEquals("20241230", week.getPrevWeekCode("20250106"));
		assertEquals("20250106", week.getNextWeekCode("20241230"));
		assertTrue(week.isFirstWeek(week.getPrevWeekCode("20241223")));
		assertTrue(week.isLastWeek(week.getNextWeekCode("20250106")));
		assertFalse(week.isLastWeek("20250106"));
		assertEquals("第3周 12.30-01.05", week.getDatePeriod("20241230"));
	}

	@Test
	public void weekAfterASpringClockChangeIsCountedWhole() {
		TimeZone before = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			WeekInfo week = new WeekInfo();
			// The seven calendar days from 20250324 to 20250331 last only 167 hours in Berlin, yet
			// the label must still count a whole week and read 第2周.
			week.setFweek("20250324");
			// the clocks went forward on 2025-03-30
			assertEquals("第2周 03.31-04.06", week.getDatePeriod("20250331"));
		} finally {
			TimeZone.setDefault(before);
		}
	}
}
