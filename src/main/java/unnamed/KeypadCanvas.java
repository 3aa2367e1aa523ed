/*
 * Draws into an offscreen image and serves two modes, chosen by active and editedMap. In live mode
 * (active, no edited map) a pressed key code is looked up in map[0], its map[1] value is sent to
 * the modem as AT+CKPD and repeated by a KeyRepeatTask until release, and a long * release ends
 * the session. In edit mode (editedMap not empty) a release opens an action list to assign the
 * key, while long holds of *, # and 0 save, leave or drop the last entry. mark() redraws the
 * regions whose labels and geometry BtImageLoader.parseStream fills in.
 */
package unnamed;

import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import multime.MultiME;
import multime.misc.PublicKeys;

/**
Canvas showing a virtual keypad.

While active, mapped phone keys are sent to the modem as AT+CKPD
commands and held keys are repeated. Otherwise it is used to edit
the key map stored under a name.
*/

public final class KeypadCanvas extends Canvas
implements PublicKeys
{

static
{
	MultiME.classLoaded("bz");
}

/** Midlet reference. */
start midlet;

/** Graphics of the offscreen buffer. */
Graphics g;

/** Offscreen buffer image. */
Image buffer;

/** Anchor for all drawing operations. */
int anchor=Graphics.TOP|Graphics.LEFT;

/** Key presses are sent to the modem only while active. */
boolean active=false;

/** Keypad background image. */
Image bg;

/** Scales region coordinates (given in thousandths) to the screen. */
ImageScaler scale;

/** Name of the key map being edited, empty when not editing. */
String editedMap="";
/**
 * Code of the key whose release last opened the action list, recorded just before that list is
 * shown.
 */
int lastKey;
/**
 * Time of the last *, # or 0 press; releases compare against it to detect holds longer than 1500
 * ms.
 */
long pressTime;
/**
 * Value being sent for the held key; empty means no key is held, which makes KeyRepeatTask stop
 * the timer.
 */
String pressedNum="";

int bgColor;
int fgColor;

/** Labels without a region, listed in the top left corner. */
Vector marked;
/**
 * Parallel arrays indexed by region, all of one length, created and filled by
 * BtImageLoader.parseStream.
 */
String[] labels;
int[] rx,ry,rw,rh;
/**
 * map[0] holds key codes as decimal strings and map[1] the value sent for each, kept in step index
 * by index.
 */
Vector[] map=new Vector[2];
boolean[] pressed;

/** The timer that repeats AT+CKPD while a key is held. */
Timer repeatTimer;
KeyRepeatTask repeatTask;


public KeypadCanvas(start m)
{
	midlet=m;
		
	// midlet must be set first because setFullScreen reads its close command; the call also
	// creates buffer and g, so drawing works right after construction.
	setFullScreen(false);
	
}


final void paintEntries()
{
	g.setColor(0xffffff);
	g.fillRect(0,0,getWidth(),getHeight());	
		
	g.setColor(0);
	
	int imgh=g.getFont().getHeight();
	int busyzone=getHeight()-(3*imgh);
	
	// Entries are listed newest first: row starts at the last index and counts down, so the latest
	// additions stay visible when space runs out.
	int row=map[0].size()-1;
	
	int y=5+imgh;
	
	while(y<=getHeight())
	{
		// Stops when a line would reach the three bottom text lines or all rows are drawn; e.g.
		// height 200 and font height 15 give busyzone 155, so lines start at y=20 and the last
		// drawn line starts at y=140.
		if((y+imgh>busyzone)|(row<0)) break;
		
		
		String code=(String)map[0].elementAt(row);
		Object text=map[1].elementAt(row);
		
		g.drawString(""+(row+1)+". "+code+", "+text,10,y,anchor);
		
		
		// parseInt throws for non-numeric codes and getKeyName for codes the device does not know;
		// such rows just show no key name.
		try
		{
			String keyName=getKeyName(Integer.parseInt(code));
			g.drawString(keyName,getWidth()-g.
			getFont().stringWidth(keyName)-5,y,anchor);
			
		}
		catch(Exception ex){}
		
		y+=imgh;
		row--;
	}
	
	g.drawString(midlet.strings[213],5,getHeight()-(2*imgh),
	anchor);
	g.drawString(midlet.strings[214],5,getHeight()-(imgh),
	anchor);
	g.drawString(midlet.strings[217],5,getHeight()-(3*imgh),
	anchor);
	
	g.drawString(midlet.strings[215],5,5,anchor);
	
	g.setColor(0xff8e09);
	g.fillRect(0,0,5,getHeight());
	g.fillRect(0,0,getWidth(),5);
	
	repaint();
}


final void saveEntries(String name)
{
	Vector store=new Vector();
	
	for(int i=0;i<=map[0].size()-1;i++)
	{
		store.addElement(map[0].elementAt(i));
		store.addElement(map[1].elementAt(i));
	}
	
	// Codes and values are stored interleaved, code then value, which loadEntries reads back in
	// pairs.
	RecordStoreHelper.saveList("~ke:"+name,store);
	
}

final void loadEntries(String s)
{
	map[0]=new Vector();
	map[1]=new Vector();
	
	// With no name the default map is built: codes 48 to 57 map to the digits 0 to 9, then 42 maps
	// to * and 35 to #.
	if(s=="")
	{
		for(int i=0;i<=9;i++)
		{
			map[0].addElement(""+(i+48));
			map[1].addElement(""+i);
		}
		
		map[0].addElement("42");
		map[0].addElement("35");
		
		map[1].addElement("*");
		map[1].addElement("#");
		
		
		return;
	}
	
	try
	{
		Vector load=RecordStoreHelper.
		loadList("~ke:"+s);
		

		// Reads code/value pairs in the order saveEntries wrote them; a missing store gives an
		// empty list, leaving both vectors empty.
		for(int i=0;i<=load.size()-1;i+=2)
		{
			try
			{
				map[0].addElement(load.elementAt(i));
				map[1].addElement(load.elementAt(i+1));
			}
			catch(Exception e){}
		}
	}
	catch(Exception e){}
	
}

/**
Sets the pressed state of the named region, or of a label listed in the
corner when no region has that name, and redraws the keypad.
*/
final void mark(String zone,boolean b)
{
	// Does nothing while inactive; the lock keeps the redraw from interleaving with another mark
	// call.
	if(active)	
	{
		synchronized(this)
		{		
			boolean found=false;
			
			String upper=zone.toUpperCase();
			String lower=zone.toLowerCase();
			
			for(int i=0;i<=labels.length-1;i++)
			{
				if((labels[i].equals(lower))|(labels[i].equals(upper)))
				{
					pressed[i]=b;
					found=true;
					
					// Consecutive regions with the same label are set together: after a match the
					// loop goes on only while the next label is equal, otherwise it stops.
					if((labels.length-1)<(i+1))
					break;
					
					if(!labels[i].equals(labels[i+1]))
					break;
				}
			}
			
			try
			{
				if(!found)
				{
					// A zone with no region is kept in marked: added once on press, removed on
					// release.
					if((!marked.contains(zone))&b) marked.addElement(zone);
					else if(!b)
					marked.removeElement(zone);
				}
			}
			catch(Exception e){}
			
			// Redraw order is bgColor fill, pressed regions in fgColor, then the background image
			// on top, so highlights show through only where bg has transparent pixels.
			g.setColor(bgColor);
			g.fillRect(0,0,getWidth(),getHeight());
			
			g.setColor(fgColor);
			
			for(int k=0;k<=labels.length-1;k++)
			{
				// Region values are in thousandths, e.g. rx 250 with widthScale 240 gives x =
				// 250*240/1000 = 60.
				if(pressed[k]) g.fillRect(rx[k]*scale.widthScale/1000,ry[k]*scale.heightScale/1000,
				rw[k]*scale.widthScale/1000,rh[k]*scale.heightScale/1000);
			}
			
			g.drawImage(bg,0,0,anchor);
			
			try
			{
				int imgh=g.getFont().getHeight();
				
				// A null marked or a non-String element is caught and only skips the corner list.
				for(int i=0;i<=(marked.size()-1);i++)
				{
					String label=(String)marked.elementAt(i);
					
					g.setColor(0xffff00);
					g.fillRect(0,2+(imgh*i),g.getFont().stringWidth(label)+2,imgh);
					
					g.setColor(0);
					
					g.drawString(label,2,2+(imgh*i),anchor);
					
				}
				
			}
			catch(Exception e){}
			
			repaint();
			
		}
	}
}

final void clearScreen()
{
	g.setColor(0xffffff);
	g.fillRect(0,0,getWidth(),getHeight());
	
	repaint();
}

final void setFullScreen(boolean b)
{
	// The close command is removed first so it is never added twice; it is re-added only outside
	// full-screen mode.
	try{removeCommand(midlet.closeCommand);}catch(Exception e){}
	if(!b) addCommand(midlet.closeCommand);
	
	setFullScreenMode(b);
	
	buffer=null;
	g=null;
	
	// The buffer is recreated because switching full-screen mode can change getWidth and
	// getHeight; earlier drawing is lost.
	buffer=Image.createImage(getWidth(),getHeight());
	g=buffer.getGraphics();
}

/** Convenience method. */
final InputStream openResource(String path)
{
	try
	{
		// Any failure yields null, so callers must check the result.
		return MultiME.getResourceAsStream(this.getClass(),"/"+path,"bz");
	}
	catch(Exception e)
	{
		return null;
	}
}

protected final void paint(Graphics g)
{
	g.drawImage(buffer,0,0,anchor);
}



public void keyPressed(int k)
{
	MultiME.globalKeyPressed(this,k);
}

private synchronized void startRepeat(int delay,int period)
{
	// Cancels any earlier timer first, so only one repeat task started here runs at a time.
	stopRepeat();
		
	repeatTimer=new Timer();
	repeatTask=new KeyRepeatTask(this);

	repeatTimer.schedule
	(repeatTask,delay,period);
	
}

final synchronized void stopRepeat()
{
	
	// Each cancel is guarded because both fields are null when no repeat is running.
	try{repeatTimer.cancel();}catch(Exception e){}
	try{repeatTask.cancel();}catch(Exception e){}
	
	repeatTimer=null;
	repeatTask=null;
}


public void keyReleased(int k)
{
	
	MultiME.globalKeyReleased(this,k);
}


public void keyRepeated(int k)
{
	
	MultiME.globalKeyRepeated(this,k);
}
	


/**
While active, a mapped key is sent as AT+CKPD and repeated while held.
*, # and 0 record the press time for the hold actions on release.
*/

public void __keyPressed(int key)
{
	// Records the press time for *, # and 0 in both live and edit mode, so __keyReleased can tell
	// a hold over 1500 ms.
	if((active|(editedMap!=""))&
	((key==Canvas.KEY_STAR)|(key==Canvas.KEY_POUND)|(key==Canvas.KEY_NUM0)))
	pressTime=System.currentTimeMillis();
	
	
	if(active&editedMap=="")
	{
		try
		{
			getGameAction(key);
		}
		catch(Exception e){}
		
		try
		{
		
		for(int i=0;i<=map[0].size()-1;i++)
		{
			// Every matching entry is sent; a code mapped twice sends each value, and the repeat
			// restarts with the last one.
			if(Integer.parseInt((String)map[0].elementAt(i))==key)
			{
				pressedNum=(String)map[1].elementAt(i);
				sendAt("AT+CKPD="+midlet.quote+pressedNum+midlet.quote);
				
				// * is not repeated since holding it ends the session; other keys repeat 650 ms
				// after the press, then every 200 ms until release.
				if(key!=Canvas.KEY_STAR)
				startRepeat(650,200);
				
			}
		}
			
		}
		catch(Exception e){}
		
		
	}

}

/** Stops the keypad session and returns to the menu. */
private void resetAndReturn()
{
	
	// Blanks the screen and forces the paint before the slower teardown below.
	g.setColor(0);
	g.fillRect(0,0,getWidth(),getHeight());
	repaint();
	
	serviceRepaints();
	
	active=false;
	midlet.responseReader.stopRequested=true;
	midlet.responseReader.thread=null;
	
	sendAt("AT");
	
	try
	{
		midlet.responseReader.join();
	}
	catch(Exception e){}
	
	midlet.responseReader=null;
	
	try
	{
		
		// Leftover bytes still waiting in the modem input are skipped so the following commands do
		// not read them.
		if(midlet.modem.input.available()>0)
		{
			midlet.modem.input.skip(
			midlet.modem.input.available());
		}
		
	}
	catch(Exception e){}
	
	midlet.modem.send("AT+CMER=0,0",false);
	midlet.modem.send("AT+CBC");
	
	setFullScreen(false);
	midlet.showScreen(midlet.menuList);
}

final synchronized void sendAt(String at)
{
	try
	{
		// Write errors are dropped; synchronized keeps the timer thread and key events from
		// interleaving commands.
		midlet.modem.write(at+AtConstants.lineEnd);
	}
	catch(Exception e){}
}


public void __keyRepeated(int key)
{
}

public void __keyReleased(int key)
{
	if(active&editedMap=="")
	{
		
		stopRepeat();
		pressedNum="";
		
		// Only a * held over 1500 ms ends the session; shorter presses were already sent by
		// __keyPressed.
		if(key==Canvas.KEY_STAR&&(System.currentTimeMillis()-pressTime)>1500)
		{
			resetAndReturn();return;
		}
		
		
	}
	else if(editedMap!="")
	{
		long heldFor=0;
		
		try
		{
			heldFor=System.currentTimeMillis()-pressTime;
		}
		catch(Exception e){}
		
		if(((key==Canvas.KEY_STAR)&(heldFor>1500)))
		{
			// Any other name is saved at once; the name "@nový" instead opens a text box for a
			// name and returns without saving.
			if(!editedMap.equals("@nový"))
			{
				saveEntries(editedMap);
				editedMap="";
				
				midlet.showScreen(midlet.menuList);
				return;
			}
			
			midlet.nameBox=new TextBox(midlet.strings[219],midlet.strings[218],90,TextField.ANY);
			
			midlet.nameBox.addCommand(midlet.okCommand);
			midlet.nameBox.addCommand(midlet.cancelCommand);
			
			midlet.showScreen(midlet.nameBox);
			
			
			return;
		}
		
		// A long # leaves edit mode without saving.
		if(((key==Canvas.KEY_POUND)&(heldFor>1500)))
		{
			editedMap="";
			midlet.showScreen(midlet.menuList);
			
			return;
		}
		
		// A long 0 drops the last entry; on an empty map the removal throws and is ignored.
		if(((key==Canvas.KEY_NUM0)&(heldFor>1500)))
		{
			try
			{
				map[0].removeElementAt(map[0].size()-1);
				map[1].removeElementAt(map[1].size()-1);
			}
			catch(Exception e){}
			
			paintEntries();
			return;
		}
		
		String keyLabel="";
		String suffix="";
		int gameCode=-99;
		
		try
		{
			gameCode=getGameAction(key);
		}
		catch(Exception e){}
		
		int[] gameActions=
		{Canvas.UP,Canvas.LEFT,Canvas.RIGHT,Canvas.DOWN,Canvas.FIRE};
		String[] symbols={"^","<",">","V",":J"};
		
		// Game-action symbols are tried only for non-digit keys, e.g. UP gives suffix ",^"; digits
		// fall back to their key name.
		if((key<Canvas.KEY_NUM0)|(key>Canvas.KEY_NUM9))
		for(int i=0;i<=(gameActions.length-1);i++)
		{
			if(gameCode==gameActions[i])
			{
				suffix=","+symbols[i];
				break;
			}
		}
			
		try
		{
			keyLabel="/"+getKeyName(key);
			
			// If getKeyName throws, suffix stays empty and no list item is preselected.
			if(suffix=="") suffix=","+getKeyName(key);
		}
		catch(Exception e){}
		
		g.setColor(0xffffff);
		g.fillRect(0,0,getWidth(),getHeight());
		
		g.setColor(0xff0000);
		g.fillRect(0,0,5,getHeight());
		g.fillRect(0,0,getWidth(),5);
		
		g.setColor(0);
		g.drawString(midlet.strings[331],5,5,anchor);
		
		repaint();
		serviceRepaints();
			
		boolean selected=false;
		
		midlet.actionList=new List(midlet.strings[216]
		+key+keyLabel,List.IMPLICIT);
		
		// Every menu item is offered; the first one ending with suffix is preselected.
		for(int i=0;i<=midlet.menuItems.length-1;i++)
		{
			for(int k=0;k<=midlet.menuItems[i].length-1;k++)
			{
				String s=midlet.menuItems[i][k];
				
				midlet.actionList.append
				(s,midlet.icons[41]);
				
				
				if((suffix!="")&(!selected))
				{
					if(s.endsWith(suffix))
					{
						midlet.actionList.setSelectedIndex
						(midlet.actionList.size()-1,true);
						selected=true;
					}
				}
				
			}
		}
					
		midlet.actionList.append
		(midlet.strings[220],midlet.icons[41]);
		
					
		lastKey=key;
		
		midlet.actionList.addCommand(midlet.okCommand);
		midlet.actionList.addCommand(midlet.cancelCommand);
		
		midlet.showScreen(midlet.actionList);
		
	}
	
}

public static void staticClinitSuperClone()
{
	MultiME.classLoaded("bz");
}

public static void staticSuperCleaningRoutine(){}

}
