/*
 * Pins down DateOperations arithmetic with fixed dates built by the fecha helper. It also checks
 * that the clock getters read the current time and that the between-date helpers stay correct when
 * called from several threads at once.
 */
package com.cynonia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class DateOperationsTest {

    /**
     * Parses a compact year, month, day, hour, minute string in the default time zone.
     */
    static Date fecha(String yyyyMMddHHmm) throws Exception {
        return new SimpleDateFormat("yyyyMMddHHmm").parse(yyyyMMddHHmm);
    }

    @Test
    public void monthsBetweenCountsCalendarMonths() throws Exception {
        // Months are counted by calendar month, not elapsed days. The same month gives 0, and
        // going from a late day to an early day two months on still gives 2, although less than
        // two full months passed. Reversed arguments give a negative count.
        assertEquals(0, DateOperations.getMonthsBetween(fecha("202003051000"), fecha("202003200000")));
        assertEquals(2, DateOperations.getMonthsBetween(fecha("202001050000"), fecha("202003201530")));
        assertEquals(2, DateOperations.getMonthsBetween(fecha("202001200000"), fecha("202003050000")));
        assertEquals(-2, DateOperations.getMonthsBetween(fecha("202003200000"), fecha("202001050000")));
    }

    @Test
    public void countdownDoesNotRoundDaysUp() throws Exception {
        // 3 days, 23 hours and 30 minutes
        assertArrayEquals(new int[] {0, 0, 3, 23, 30, 0},
                DateOperations.getCountdownBetween(fecha("202001010000"), fecha("202001042330")));
        // The six fields read as years, weeks, days, hours, minutes and seconds. So one year plus
        // nine days and five hours gives 1 year, 1 week, 2 days and 5 hours.
        assertArrayEquals(new int[] {1, 1, 2, 5, 0, 0},
                DateOperations.getCountdownBetween(fecha("201901010000"), fecha("202001100500")));
    }

    @Test
    public void clockGettersReadTheCurrentTime() throws Exception {
        // Each round sleeps past a second boundary and samples the calendar second just before and
        // after the call, so the getter must return one of those two values.
        for (int i = 0; i < 2; i++) {
            Thread.sleep(1100);
            int antes = new GregorianCalendar().get(Calendar.SECOND);
            int segundo = DateOperations.getSecond();
            int despues = new GregorianCalendar().get(Calendar.SECOND);
            assertTrue(segundo + " not in " + antes + ".." + despues, segundo == antes || segundo == despues);
        }
    }

    @Test
    public void concurrentCallersGetTheirOwnResults() throws Exception {
        final Date a1 = fecha("200001010000"), a2 = fecha("201006010000");
        final Date b1 = fecha("202001010000"), b2 = fecha("202106010000");
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> results = new ArrayList<>();
        // Two tasks repeat one pair of dates and two repeat the other, and any answer mixed up
        // with the other pair's makes the task return false.
        for (int t = 0; t < 4; t++) {
            final boolean a = t % 2 == 0;
            results.add(pool.submit(() -> {
                for (int i = 0; i < 20000; i++) {
                    if (a ? DateOperations.getYearsBetween(a1, a2) != 10 || DateOperations.getDaysBetween(a1, a2) != 3804
                            : DateOperations.getYearsBetween(b1, b2) != 1 || DateOperations.getDaysBetween(b1, b2) != 517) {
                        return false;
                    }
                }
                return true;
            }));
        }
        pool.shutdown();
        for (Future<Boolean> r : results) {
            assertTrue(r.get());
        }
    }
}
