/*
 * Runs the owner's pan loop on a separate thread, passing the owner's current panControl as the
 * stop flag; exceptions from the loop end the thread quietly.
 */
package unnamed;

import multime.MultiME;

public final class PanThread extends Thread {
    public PanThread(ImageViewer owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        try
        {
            ImageViewer.runPanLoop(owner, owner.panControl);
        }
        catch(Exception exception) { }
    }

    public static void staticClinitSuperClone()
{
    MultiME.classLoaded("ae");
}

    public static void staticSuperCleaningRoutine() {}

    private final ImageViewer owner;

    static 
{
    MultiME.classLoaded("ae");
}
}
