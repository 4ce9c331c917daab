/*
 * Tests the singleton calculator's ovulation forecast and its advice on ovulation test readings.
 * Records pair a reading value with a time in seconds, one day being 86400.
 */
package com.zenvidex.zygote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MenstrualCalculatorTest {
    private static final long DAY = 86400;
    private static final long START = 1700000000L;

    private final MenstrualCalculator calculator = MenstrualCalculator.getInstance();

    /**
     * Arguments come as alternating value and time, so records(2, t1, 3, t2) gives two records; an
     * odd count throws ArrayIndexOutOfBoundsException.
     */
    private static List<RecordModel> records(long... valueAndTime) {
        List<RecordModel> list = new ArrayList<RecordModel>();
        for (int i = 0; i < valueAndTime.length; i += 2) {
            list.add(new RecordModel((int) valueAndTime[i], valueAndTime[i + 1]));
        }
        return list;
    }

    @Test
    public void forecastFallsBackFromUltrasoundToTestToNextPeriodToCycle() {
        long cycle = 28 * DAY;
        // When the fourth argument is set it wins: START+10 days gives ovulation at START+9 days.
        assertEquals(START + 9 * DAY, calculator.forecastOvulate(START, START + cycle, cycle,
                START + 10 * DAY, null, null, true, null, null).getDateP());
        // Without it, ovulation is the next period, START+28 days, minus 14 days.
        assertEquals(START + 14 * DAY, calculator.forecastOvulate(START, START + cycle, cycle,
                0, null, null, true, null, null).getDateP());
        // With no next period either, START plus the 30-day cycle minus 14 days gives START+16
        // days.
        assertEquals(START + 16 * DAY, calculator.forecastOvulate(START, 0, 30 * DAY,
                0, null, null, true, null, null).getDateP());
        // With the flag false and nothing else to go on, no date is given.
        assertEquals(0, calculator.forecastOvulate(START, 0, cycle, 0, null, null, false, null, null).getDateP());
    }

    @Test
    public void strongPositiveTestStopsTestingAndDatesOvulation() {
        long peak = START + 13 * DAY;
        List<RecordModel> list = records(2, START + 11 * DAY, 3, START + 12 * DAY, 5, peak);
        // A negative reading half a day after the strong one at the peak.
        RecordModel negative = new RecordModel(1, peak + DAY / 2);

        MenstrualCalculator.FigureResult soon = calculator.calculate(negative, list);
        assertTrue(soon.isStopTest());
        assertEquals(peak, soon.getlatestTime());
        assertTrue(soon.getResult().contains("12小时内安排一次同房"));
        // Two days after the peak the advice is to stop testing.
        assertTrue(calculator.calculate(new RecordModel(1, peak + 2 * DAY), list).getResult().contains("不用再测了"));

        MenstrualCalculator.ForecastResult forecast = calculator.forecastOvulate(START, START + 28 * DAY, 28 * DAY,
                0, negative, list, true, null, null);
        assertEquals(peak, forecast.getDateX());
        assertEquals(peak, forecast.getDateP());
    }

    @Test
    public void weakPositivesOnThreeDaysRunningSuggestAFollicleProblem() {
        RecordModel today = new RecordModel(3, START + 3 * DAY);
        List<RecordModel> three = records(3, START, 3, START + DAY, 3, START + 2 * DAY);
        MenstrualCalculator.FigureResult result = calculator.calculate(today, three);
        assertFalse(result.isStopTest());
        assertTrue(result.getResult().contains("连续三天弱阳"));
        // With only two weak readings before today the advice is the usual one.
        assertTrue(calculator.calculate(today, records(3, START + DAY, 3, START + 2 * DAY))
                .getResult().startsWith("请坚持每日固定时间测量3次"));
    }

    @Test
    public void positiveIsMeasuredFromTheFirstStrongReading() {
        List<RecordModel> list = records(5, START, 5, START + 2 * DAY);
        assertTrue(calculator.calculate(new RecordModel(5, START + DAY / 2), list).getResult().startsWith("亲，就快排卵了"));
        assertTrue(calculator.calculate(new RecordModel(5, START + 3 * DAY), list).getResult().contains("卵泡发育异常"));
        // A strong reading after a single negative one.
        assertTrue(calculator.calculate(new RecordModel(5, START), records(1, START)).getResult().startsWith("就快排卵了"));
        // An empty list gives an empty result.
        assertEquals("", calculator.calculate(new RecordModel(5, START), new ArrayList<RecordModel>()).getResult());
    }
}
