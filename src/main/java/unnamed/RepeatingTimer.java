/*
 * Drives a repeating job with one-shot java.util.Timer instances and also builds timestamp and
 * random-number strings. startTimer schedules a TickTask after 100 ms. Each tick either calls
 * scheduleTask with the stored interval or ends the run through cancelTimer. scheduleTask cancels
 * any pending timer first, so a new schedule replaces the old one.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Timer;

import multime.MultiME;

public final class RepeatingTimer
{
    start app;
    boolean running = false;
    /**
     * Delay in milliseconds of the last schedule, reused when TickTask reschedules.
     */
    int interval;    
    TickTask task;
    Timer timer;
    Random random;
    Calendar calendar;

    static
    {
        MultiME.classLoaded("bt");
    }

    public RepeatingTimer(start app)
    {
        interval = 0;        
        this.app = app;
        random = new Random();
        calendar = Calendar.getInstance();
    }

    /**
     * Builds "yy/MM/dd,HH:mm:ss+00" from the current local time. Calendar.MONTH counts from zero,
     * hence +1.
     */
    final String currentTimestamp()
    {
        calendar.setTime(new Date());
        // The year keeps its last two digits, and single digits get a leading zero, so month 3
        // becomes "03".
        return padLeft(("" + calendar.get(Calendar.YEAR)).substring(2), 2) + "/" + padLeft("" + (calendar.get(Calendar.MONTH) + 1), 2) + "/" + padLeft("" + calendar.get(Calendar.DAY_OF_MONTH), 2) + "," + padLeft("" + calendar.get(Calendar.HOUR_OF_DAY), 2) + ":" + padLeft("" + calendar.get(Calendar.MINUTE), 2) + ":" + padLeft("" + calendar.get(Calendar.SECOND), 2) + "+00";
    }

    private int nextRandomBelow(int i)
    {
        return Math.abs(random.nextInt()) % i;
    }

    final String randomNumber(int i)
    {
        return randomPaddedNumber(i, 0);
    }

    private static String padLeft(String s, int i)
    {
        String s1;
        // Pads with zeros but never truncates, so "123" stays as it is.
        for(s1 = s; s1.length() < i; s1 = "0" + s1) { }
        return s1;
    }

    final String randomPaddedNumber(int i, int j)
    {
        // Adds j to a remainder modulo i and pads to two digits, so i = 60 and j = 0 give strings
        // such as "07"; i = 0 throws ArithmeticException.
        return padLeft("" + (nextRandomBelow(i) + j), 2);
    }

    final void startTimer()
    {
        running = true;
        scheduleTask(100);
    }

    final void stopTimer()
    {
        running = false;
        cancelTimer();
    }

    final void scheduleTask(int i)
    {
        cancelTimer();
        interval = i;
        timer = new Timer();
        task = new TickTask(this);
        timer.schedule(task, i);
    }

    final void cancelTimer()
    {
        try
        {
            timer.cancel();
        }
        catch(Exception e) { }
        try
        {
            task.cancel();
        }
        catch(Exception e) { }
        timer = null;
        task = null;
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("bt");
    }

    public static void staticSuperCleaningRoutine() { }
}
