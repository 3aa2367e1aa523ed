/*
 * Stand-in for the MultiME runtime's key interface: the key handlers a canvas offers to
 * MultiME.globalKeyPressed, globalKeyRepeated and globalKeyReleased.
 */
package multime.misc;

public interface PublicKeys {

    void __keyPressed(int keyCode);

    void __keyRepeated(int keyCode);

    void __keyReleased(int keyCode);
}
