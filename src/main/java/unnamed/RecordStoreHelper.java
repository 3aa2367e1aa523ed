/*
 * Thin wrappers over MIDP record stores opened through MultiME with the code "ca". A list of
 * strings is saved as consecutive writeUTF entries in a single record and read back until the data
 * runs out. The store methods swallow errors, so failures appear only as an empty list, false, or
 * no change.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import multime.MultiME;

public final class RecordStoreHelper
{
	
	static
	{
		MultiME.classLoaded("ca");
	}
	
	/**
	 * Replaces each occurrence of origVal left to right without rescanning inserted text; e.g.
	 * replace("a","bb","cac") gives "cbbc".
	 */
	static String replace(String origVal, String replace, String in)
	{
		String processedItem = in;
		String processedDiff = "";
		
		if (in.indexOf(origVal) > -1)
		{
			while (processedItem.indexOf(origVal) > -1)
			{
				int left = processedItem.indexOf(origVal);
				
				try
				{
					processedDiff = processedDiff + processedItem.substring(0, left);
					processedDiff = processedDiff + replace;
					processedItem = processedItem.substring(left + origVal.length());
				}
				catch (Exception e)
				{
					
				}
			}
			
			processedDiff = processedDiff + processedItem;
		}
		else
		{
			processedDiff = in;
		}
		
		return processedDiff;
	}
	/**
	Writes the strings of the list into the first record of the named store.
	*/
	public static void saveList(String name,Vector list)
	{
		RecordStore store=null;
		
			try
			{
				ByteArrayOutputStream baos=
				new ByteArrayOutputStream();
				
				DataOutputStream dos=new DataOutputStream(baos);
				store=MultiME.
				openRecordStore(name,true,"ca");
				

				for(int i=0;i<=list.size()-1;i++)
				{		
					dos.writeUTF((String)list.elementAt(i));
				}

				byte b[]=baos.toByteArray();

				// The first save adds the record; later saves overwrite record 1, so the list is
				// expected to live in that first added record.
				if(store.getNumRecords()<1)
				{
					store.addRecord(b,0,b.length);
					
				}
				else
				{
					store.setRecord(1,b,0,b.length);
					
				}
				
				store.closeRecordStore();
			}
			catch(Exception e)
			{
				// Also closes the store on failure; when opening failed, store is null and the
				// close error is ignored.
				try
				{
				store.closeRecordStore();
				}
				catch(Exception ex){}
			}
			
	
	}
	
	
	/** Reads the strings of the first record until the data ends. */
	public static Vector loadList(String name)
	{
		Vector records=new Vector();
		
		RecordStore store=null;
		
			try
			{
				
				store=MultiME.
				openRecordStore(name,false,"ca");
				
				// A missing store or record throws here and yields an empty list.
				byte[] b=store.getRecord(1);
	
	
				DataInputStream dis=new DataInputStream(
				new ByteArrayInputStream(b));

				// Ends only by an exception, normally end of data after the last string; the catch
				// then closes the store, which is the only place it is closed.
				while(true)
				{
					records.addElement(dis.readUTF());
				}

			
			}
			catch(Exception e)
			{
				try
				{
				store.closeRecordStore();
				}
				catch(Exception ex){}
			}
			
			
	
		return records;
	}
	
	public static String[] listStores()
	{
		String[] stores=new String[0];
		
		try
		{
			stores=MultiME.listRecordStores("ca");
		}
		catch(Exception e){}
		
		
		return stores;
	}
	
	
	/** Returns true when the store can be opened, false when it cannot. */
	public static boolean storeExists(String name)
	{
		RecordStore store=null;
		
			try
			{
				
				store=MultiME.
				openRecordStore(name,false,"ca");
				
				// Opening without create fails for a missing store, which is what yields false.
				store.closeRecordStore();
				
				return true;
	
	
			
			}
			catch(Exception e)
			{
				try
				{
				store.closeRecordStore();
				}
				catch(Exception ex){}
			}
			
			return false;
	
	}
	
	public static void createStore(String name)
	{
		RecordStore store=null;
		
			try
			{
				
				// Opening with create makes an empty store if none exists; it is closed at once.
				store=MultiME.openRecordStore(name,true,"ca");
				
				store.closeRecordStore();
			}
			catch(Exception e)
			{
				try
				{
				store.closeRecordStore();
				}
				catch(Exception ex){}
			}
	}
	
	public static void deleteStore(String name)
	{
		try
		{
			MultiME.deleteRecordStore(name,"ca");
		}
		catch(Exception e){}
	}

public static void staticClinitSuperClone()
{
	MultiME.classLoaded("ca");
}

public static void staticSuperCleaningRoutine(){}

}
