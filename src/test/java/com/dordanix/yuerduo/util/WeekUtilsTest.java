package com.dordanix.yuerduo.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import org.junit.Test;

public class WeekUtilsTest {
    private final WeekUtils weeks = WeekUtils.INSTANCE;

    private String day(Date d) {
        return weeks.getTimeStamp(d, "yyyy-MM-dd");
    }

    @Test
    public void weekCountsOfMonths() {
        assertEquals(6, weeks.getWeekOfMonth(2024, 8)); // Sep 2024: Sun 1st ... Mon 30th
        assertEquals(4, weeks.getWeekOfMonth(2021, 1)); // Feb 2021: Mon 1st to Sun 28th
        assertEquals(5, weeks.getWeekOfMonth(2024, 0));
        assertEquals(3, weeks.getWeekOfMonth(weeks.parseDate("2024-09-10", "yyyy-MM-dd")));
    }

    @Test
    public void weekBoundsStayInTheMonth() {
        assertEquals("2024-09-01", day(weeks.getFirstDayOfWeekInMonthNotCrossMonth(2024, 8, 0)));
        assertEquals("2024-09-01", day(weeks.getEndDayOfWeekInMonthNotCrossMonth(2024, 8, 0)));
        assertEquals("2024-09-02", day(weeks.getFirstDayOfWeekInMonthNotCrossMonth(2024, 8, 1)));
        assertEquals("2024-09-08", day(weeks.getEndDayOfWeekInMonthNotCrossMonth(2024, 8, 1)));
        assertEquals("2024-09-30", day(weeks.getFirstDayOfWeekInMonthNotCrossMonth(2024, 8, 5)));
        assertEquals("2024-09-30", day(weeks.getEndDayOfWeekInMonthNotCrossMonth(2024, 8, 5)));
        assertEquals("2024-12-30", day(weeks.getFirstDayOfWeekInMonthNotCrossMonth(2024, 11, 5)));
        assertEquals("2024-12-31", day(weeks.getEndDayOfWeekInMonthNotCrossMonth(2024, 11, 5)));
    }

    @Test
    public void monthEdges() {
        Date feb = weeks.parseDate("2024-02", "yyyy-MM");
        assertEquals("2024-02-01", weeks.getFirstDayOfMonth(feb));
        assertEquals("2024-02-29", weeks.getEndDayOfMonth(feb));
        assertEquals("2024-02-29", day(weeks.getPreDay(weeks.parseDate("2024-03-01", "yyyy-MM-dd"))));
    }
}
