/*
 * Timer task that, each time it fires, resends AT+CKPD for the keypad's held value, or stops the
 * repeat timer once pressedNum is empty because the key was released.
 */
package unnamed;

import java.util.TimerTask;

import multime.MultiME;

final class KeyRepeatTask extends TimerTask
{
	
	private final KeypadCanvas keypad;
	
	static
	{
		MultiME.classLoaded("by");
	}
	
	KeyRepeatTask(KeypadCanvas keypad)
	{
		this.keypad=keypad;
	}
	
	public final void run()
	{
		if(keypad.pressedNum.equals(""))
		{
			keypad.stopRepeat();
			return;
		}
		keypad.sendAt("AT+CKPD="+keypad.midlet.quote
		+keypad.pressedNum+keypad.midlet.quote);
	
	
	}
	
 
	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("by");
	}
	
	public static void staticSuperCleaningRoutine(){}

}
