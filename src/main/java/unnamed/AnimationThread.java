/*
 * Runs the owner's animation loop on its own thread, so frames advance off the UI thread; any
 * exception thrown out of runAnimation ends the thread silently.
 */
package unnamed;

import multime.MultiME;

public final class AnimationThread extends Thread {
    public AnimationThread(ImageViewer owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        try
        {
            owner.runAnimation();
        }
        catch(Exception exception) { }
    }

    public static void staticClinitSuperClone()
{
    MultiME.classLoaded("x");
}

    public static void staticSuperCleaningRoutine() {}

    private final ImageViewer owner;

    static 
{
    MultiME.classLoaded("x");
}
}
