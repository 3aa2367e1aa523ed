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

				char pcs=(char)i.read();

				Object bf=""+pcs;

				s+=bf;
			}
			catch(Exception e){}

		}
		
		return s;

	}


	static String loadFromPath(KeypadCanvas a,String fullpath)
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
			
			return parseStream(a,is);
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
	
	static String parseStream(KeypadCanvas a,InputStream is)
	{
		try
		{
			String s1=readString(is,6);
			
			if(s1.length()<6)
			return "inputstream chyba";

			if(!s1.equals("ftp_bt"))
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

			int coli=a.g.getColor();

			String colorMap=readString(is,6);

			
			a.g.setColor(colorMap
			.charAt(0),colorMap.charAt(1),
			colorMap.charAt(2));
			
			a.bgColor=a.g.getColor();
			
			a.g.setColor(colorMap
			.charAt(3),colorMap.charAt(4),
			colorMap.charAt(5));
			
			a.fgColor=a.g.getColor();

			a.g.setColor(coli);

			String s5="";

			int v;

			// region list ends at the first zero byte
			while((v=is.read())>=1)
			{
				s5+=(char)v;
			}

			int recieved=0;

			ByteArrayOutputStream data=new ByteArrayOutputStream();

			byte[] b=new byte[1024];

			while(recieved<size)
			{
				int rcv=is.read(b,0,Math.min(b.length,size-recieved));

				if(rcv<0)
				return "inputstream chyba";

				recieved+=rcv;

				data.write(b,0,rcv);
				
			}

			byte[] z=new byte[size];

			System.arraycopy
			(data.toByteArray(),0,z,0,recieved);

			Vector regions=new Vector();
			
			while(s5.indexOf(1)!=-1)
			{
				regions.addElement
				(s5.substring(0,s5.indexOf(1)));
				
				s5=s5.substring(s5.indexOf(1)+1);
			}
			
			regions.addElement(s5);
			
			a.lab=new String[regions.size()];
			
			a.rx=new int[regions.size()];
			a.ry=new int[regions.size()];
			a.rw=new int[regions.size()];
			a.rh=new int[regions.size()];
			a.ch=new boolean[regions.size()];
			
			Object delimiter=null;
			
			for(int i=0;i<=regions.size()-1;i++)
			{
				String region=(String)regions.elementAt(i);
				
				a.lab[i]=region.substring
				(0,region.indexOf(";"));
				
				a.lab[i]=a.lab[i].replace('\u0002',';');
				
				a.lab[i]=a.lab[i].replace('\u0003',',');
				
				
				String rest=
				region.substring(region.indexOf(";")+1);
				
				a.rx[i]=Integer.parseInt
				(rest.substring(0,rest.indexOf(",")));
				
				rest=rest.substring(rest.indexOf(",")+1);

				a.ry[i]=Integer.parseInt
				(rest.substring(0,rest.indexOf(",")));
				
				rest=rest.substring(rest.indexOf(",")+1);
				
				a.rw[i]=Integer.parseInt
				(rest.substring(0,rest.indexOf(",")));
				
				rest=rest.substring(rest.indexOf(",")+1);
				
				a.rh[i]=Integer.parseInt(rest);
				
			}
		


		try
		{
			a.bg=Image.createImage
			(z,0,z.length);
		}
		catch(Exception e)
		{
			a.bg=Image.createImage(1,1);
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
