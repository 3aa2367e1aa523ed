package unnamed;

import java.util.TimerTask;

import multime.MultiME;

final class KeyRepeatTask extends TimerTask
{
	
	private final KeypadCanvas s;
	
	static
	{
		MultiME.classLoaded("by");
	}
	
	KeyRepeatTask(KeypadCanvas s)
	{
		this.s=s;
	}
	
	public final void run()
	{
		// An empty pressedNum means the key was released, so the timer stops instead of sending.
		if(s.pressedNum.equals(""))
		{
			s.stopRepeat();
			return;
		}
		s.sendAt("AT+CKPD="+s.midlet.quote
		+s.pressedNum+s.midlet.quote);
	
	
	}
	
 
	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("by");
	}
	
	public static void staticSuperCleaningRoutine(){}

}
