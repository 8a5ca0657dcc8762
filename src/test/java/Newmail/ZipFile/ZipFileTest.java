/*
 * Checks ZipFile.createZip on real files in a temporary folder: the archive path it returns, the
 * entries the archive holds, and what happens with an empty list or a blank first path. Each test
 * builds its own ZipFile and sets the file list before calling createZip.
 */
package Newmail.ZipFile;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipFileTest
{
	@Rule public TemporaryFolder tmp=new TemporaryFolder();

	@Test public void namesTheArchiveAfterTheFirstFileInItsFolder() throws Exception
	{
		File dir=tmp.newFolder("v1.0");
		File readme=new File(dir,"readme");
		File notes=new File(dir,"notes.txt");
		Files.writeString(readme.toPath(),"read me");
		Files.writeString(notes.toPath(),"notes");
		ZipFile zip=new ZipFile();
		zip.setFileList(new Vector(Arrays.asList(readme.getPath(),notes.getPath())));

		String name=zip.createZip();
		// The folder name contains a dot and readme has none, so the expected name shows that .zip
		// is appended to the whole first path, giving .../v1.0/readme.zip. Entries are stored
		// under their bare file names.
		assertEquals(readme.getPath()+".zip",name);
		java.util.zip.ZipFile archive=new java.util.zip.ZipFile(name);
		assertEquals(2,archive.size());
		assertEquals("read me",new String(archive.getInputStream(archive.getEntry("readme")).readAllBytes()));
		assertEquals("notes",new String(archive.getInputStream(archive.getEntry("notes.txt")).readAllBytes()));
		archive.close();
	}

	@Test public void firstFileThatIsAZipIsKeptWhole() throws Exception
	{
		File old=tmp.newFile("old.zip");
		Files.writeString(old.toPath(),"old");
		ZipFile zip=new ZipFile();
		zip.setFileList(new Vector(Collections.singletonList(old.getPath())));

		java.util.zip.ZipFile archive=new java.util.zip.ZipFile(zip.createZip());
		// The input zip keeps its content and appears in the new archive as an ordinary entry
		// named old.zip, so the new archive is written to a path other than old.zip.
		assertEquals("old",Files.readString(old.toPath()));
		assertEquals("old",new String(archive.getInputStream(archive.getEntry("old.zip")).readAllBytes()));
		archive.close();
	}

	@Test public void emptyListGivesNoArchiveAndBlankFirstPathThrows() throws Exception
	{
		ZipFile zip=new ZipFile();
		zip.setFileList(new Vector());
		// An empty list returns an empty string instead of an archive path.
		assertEquals("",zip.createZip());

		zip.setFileList(new Vector(Collections.singletonList(" ")));
		// A blank first path cannot be opened as a file, so createZip throws
		// FileNotFoundException.
		assertThrows(FileNotFoundException.class,zip::createZip);
	}
}
