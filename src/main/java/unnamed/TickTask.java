/*
 * Runs one tick of RepeatingTimer. It calls app.sendPhoneSetting for every index whose app.toggles
 * flag is set, then either reschedules the owner with its stored interval or stops it.
 */
package unnamed;

import java.util.TimerTask;

import multime.MultiME;

final class TickTask extends TimerTask
    {
        static
        {
            MultiME.classLoaded("bs");
        }

        public final void run()
        {
            boolean failed = false;
            boolean updated = false;
            try
            {
                // An exception from any call ends the loop, so later indexes are skipped on this
                // tick.
                for(int j = 0; j <= owner.app.toggles.length - 1; j++)
                {
                    if(owner.app.toggles[j])
                    {
                        updated = true;
                        owner.app.sendPhoneSetting(j);
                    }
                }
            }
            catch(Exception e)
            {
                failed = true;
            }
            // Reschedule only while running, without errors, and as long as something was sent
            if(!failed & owner.running & updated)
            {
                owner.scheduleTask(owner.interval);
            } else
            {
                // With no toggle set, the run stops even while running, and cancelTimer drops the
                // owner's timer and task references.
                owner.running = false;
                owner.cancelTimer();
            }
        }

        private final RepeatingTimer owner;

        TickTask(RepeatingTimer owner)
        {
            this.owner = owner;
        }

        public static void staticClinitSuperClone()
        {
            MultiME.classLoaded("bs");
        }

        public static void staticSuperCleaningRoutine() { }

    }
