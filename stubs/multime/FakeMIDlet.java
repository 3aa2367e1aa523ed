/*
 * Stand-in for the MultiME runtime's MIDlet base: each merged program is a plain MIDlet here, so
 * the phone host starts it directly.
 */
package multime;

import javax.microedition.midlet.MIDlet;

public abstract class FakeMIDlet extends MIDlet {
}
