/*
 * Only passes its code string to MultiME.classLoaded, at class initialization or on request.
 */
package unnamed;

import multime.MultiME;

final class KeypadCanvas$1
{
	static
	{
		MultiME.classLoaded("bx");
	}
	

public static void staticClinitSuperClone()
{MultiME.classLoaded("bx");}public static void staticSuperCleaningRoutine(){
 }
}
