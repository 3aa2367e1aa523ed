package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
Loads a keypad description into a KeypadCanvas.

The stream holds the header "ftp_bt", a 3 character version, the
6 digit image size, the background and fill colours, the region
list ended by a zero byte and the image data.
*/

public final class BtImageLoader
{
	
	static
	{
		MultiME.classLoaded("cb");
	}

	private static String readString(InputStream i,int limit)
	{
		String s="";

		for(int k=1;k<=limit;k++)
		{
			try
			{

				s+=(char)i.read();
			}
			catch(Exception e){}

		}
		
		return s;

	}


	static String loadFromPath(KeypadCanvas keypad,String fullpath)
	{
		FileConnection fc=null;
		try
		{
			fc=(FileConnection)
			Connector.open(fullpath,Connector.READ);

			if(!fc.exists())
			{
				return "Súbor neexistuje";
			}

			InputStream is=
			fc.openInputStream();
			
			return parseStream(keypad,is);
		}
		catch(Exception e)
		{
			return "Chyba "+e;
		}
		finally
		{
			try{fc.close();}catch(Exception e){}
		}
	}
	
	static String parseStream(KeypadCanvas keypad,InputStream is)
	{
		try
		{
			String header=readString(is,6);
			
			if(header.length()<6)
			return "inputstream chyba";

			if(!header.equals("ftp_bt"))
			return "zlý typ súboru";

			String version=readString(is,3);

			int size=Integer.
			parseInt(readString(is,6));
			
			if(version.charAt(0)!=1)
			return "zlá verzia";
			
			if(version.charAt(2)>2)
			return "zlá verzia súboru iba" +
			" 1,2 (v"+version.charAt(2)+")";
			
			if(version.charAt(2)==0)
			return "zlý súbor (0x00..)";

			int previousColor=keypad.g.getColor();

			String colorMap=readString(is,6);

			
			keypad.g.setColor(colorMap
			.charAt(0),colorMap.charAt(1),
			colorMap.charAt(2));
			
			keypad.bgColor=keypad.g.getColor();
			
			keypad.g.setColor(colorMap
			.charAt(3),colorMap.charAt(4),
			colorMap.charAt(5));
			
			keypad.fgColor=keypad.g.getColor();

			keypad.g.setColor(previousColor);

			String regionList="";

			int v;

			// region list ends at the first zero byte
			while((v=is.read())>=1)
			{
				regionList+=(char)v;
			}

			int received=0;

			ByteArrayOutputStream data=new ByteArrayOutputStream();

			byte[] b=new byte[1024];

			while(received<size)
			{
				int n=is.read(b,0,Math.min(b.length,size-received));

				if(n<0)
				return "inputstream chyba";

				received+=n;

				data.write(b,0,n);
				
			}

			byte[] imageData=new byte[size];

			System.arraycopy
			(data.toByteArray(),0,imageData,0,received);

			Vector regions=new Vector();
			
			while(regionList.indexOf(1)!=-1)
			{
				regions.addElement
				(regionList.substring(0,regionList.indexOf(1)));
				
				regionList=regionList.substring(regionList.indexOf(1)+1);
			}
			
			regions.addElement(regionList);
			
			keypad.labels=new String[regions.size()];
			
			keypad.rx=new int[regions.size()];
			keypad.ry=new int[regions.size()];
			keypad.rw=new int[regions.size()];
			keypad.rh=new int[regions.size()];
			keypad.pressed=new boolean[regions.size()];
			
			for(int i=0;i<=regions.size()-1;i++)
			{
				String region=(String)regions.elementAt(i);
				
				keypad.labels[i]=region.substring
				(0,region.indexOf(";"));
				
				keypad.labels[i]=keypad.labels[i].replace('\u0002',';');
				
				keypad.labels[i]=keypad.labels[i].replace('\u0003',',');
				
				
				String rest=
				region.substring(region.indexOf(";")+1);
				
				keypad.rx[i]=Integer.parseInt
				(rest.substring(0,rest.indexOf(",")));
				
				rest=rest.substring(rest.indexOf(",")+1);

				keypad.ry[i]=Integer.parseInt
				(rest.substring(0,rest.indexOf(",")));
				
				rest=rest.substring(rest.indexOf(",")+1);
				
				keypad.rw[i]=Integer.parseInt
				(rest.substring(0,rest.indexOf(",")));
				
				rest=rest.substring(rest.indexOf(",")+1);
				
				keypad.rh[i]=Integer.parseInt(rest);
				
			}
		


		try
		{
			keypad.bg=Image.createImage
			(imageData,0,imageData.length);
		}
		catch(Exception e)
		{
			keypad.bg=Image.createImage(1,1);
			MultiME.out.println("imge "+e);
		}

		return "OK";

		}
		catch(Exception e)
		{
			return ""+e;
		}
		finally
		{
			try{is.close();}catch(Exception e){}
		}
		

	}
	
	
public static void staticClinitSuperClone()
{
	MultiME.classLoaded("cb");
}

public static void staticSuperCleaningRoutine(){}

}
