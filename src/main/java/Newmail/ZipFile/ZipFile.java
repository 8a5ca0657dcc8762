package Newmail.ZipFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipFile implements Serializable
{
	private Vector fileList=new Vector();
	private byte[] buf=new byte[1024*1024];
		
	
	public void setFileList(Vector v)
	{
		fileList=v;
	}
	/**
	 * The archive is named after the first path with its last dot part replaced: "/tmp/a.txt"
	 * gives "/tmp/a.zip", "/tmp/v1.0/b" gives "/tmp/v1.0/b.zip"; ".zip" is added again while the
	 * name is one of the listed files, so "/tmp/c.zip" gives "/tmp/c.zip.zip".
	 */
	public String createZip() throws FileNotFoundException,IOException,Exception
	{
		String zipName="";
		String filePath="";
		// A null or empty list returns "" and writes nothing.
		if( fileList==null || fileList.size()==0)
			return zipName;
		
		filePath=(String)fileList.get(0);
		if( filePath==null ||  filePath.trim().equals(""))
			throw new FileNotFoundException("Can not create the Zip file for Null");
		if( new File(filePath).getName().lastIndexOf(".")!=-1)
			zipName = new StringBuffer(filePath.substring(0,filePath.lastIndexOf("."))).append(".zip").toString();
		else
			zipName= new StringBuffer(filePath).append(".zip").toString();
		while( fileList.contains(zipName))
			zipName= new StringBuffer(zipName).append(".zip").toString();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipName));
		int len;
		
		for(int i = 0;i<fileList.size();i++)
		{
			filePath=(String) fileList.get(i);
			try (FileInputStream in = new FileInputStream(filePath))
			{
				// Entries use the bare file name, so equal names from different folders make
				// ZipOutputStream throw on the second.
				out.putNextEntry(new ZipEntry(new File(filePath).getName()));
		
				while ((len = in.read(buf)) > 0)
					out.write(buf, 0, len);
			}
			catch( IOException ioe)
			{
				// The partial archive is closed and removed.
				out.close();
				new File(zipName).delete();
				// Only the message of the original exception is kept.
				throw new IOException( ioe.getMessage());
			}
		}
		out.closeEntry();
		out.close();
		
		return zipName;
	}
}
