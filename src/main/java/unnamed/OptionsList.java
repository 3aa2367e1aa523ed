package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import multime.FakeDisplay;
import multime.MultiME;

/**
List offering to close a KeyHandlingCanvas or to show its info.
*/

public final class OptionsList extends List
implements CommandListener
{

static
{
	MultiME.classLoaded("c");
}

/** Screen this list belongs to. */
public KeyHandlingCanvas screen;
public Strings strings=MiniCommander.strings;




public OptionsList(KeyHandlingCanvas screen)
{
	super("",List.IMPLICIT);
	this.screen=screen;
	
	try
	{
		buildItems();
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
}


/**
 * commandAction matches items by label, so the two labels must differ.
 */
private void buildItems() throws Exception
{
	// Listener:
	setCommandListener(this);
	
	// Item A:
	append(Strings.backLabel,null);
	
	// Item B:
	append(Strings.infoLabel,null);
	
	// Commands:
	
	addCommand(new Command
	(Strings.backLabel,Command.BACK,1));
	
}


//CommandListener:

public final void commandAction(Command c,Displayable d)
{
	// A true result from previewCommandAction ends handling here.
	if(MultiME.previewCommandAction(this,c,d))
	return;
	
	String s=getString(getSelectedIndex());

	// BACK returns to screen and leaves it open. The back item updates screen and then clears it.
	if(c.getCommandType()==Command.BACK)
	{
		FakeDisplay.getDisplay(MiniCommander.instance)
		.setCurrent(screen);
	}
	
	else if(s.equals(Strings.backLabel))
	{
		screen.update();
		
		screen=null;
		
		FakeDisplay.getDisplay(MiniCommander.instance)
		.setCurrent(MiniCommander.mainScreen);
	}
	
	else if(s.equals(Strings.infoLabel))
	{
		Dialogs.showError
		(Strings.infoLabel,Strings.infoText,screen);
	}
	
	
}


public static void staticClinitSuperClone()
{
	MultiME.classLoaded("c");
}

public static void staticSuperCleaningRoutine(){}
}
