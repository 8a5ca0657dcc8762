/*
 * Runs NewEmail end to end against a GreenMail SMTP server and checks the messages it stores. The
 * port is picked once per class. Each test then gets a freshly started server that is stopped
 * afterwards, so received messages never carry over between tests. Each test builds a sender
 * through mail(), changes only the fields it is about, calls sendMessage, and then inspects the
 * stored MimeMessages and their multipart parts in order.
 */
package Newmail.Mailx;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** Sends through NewEmail to GreenMail, started as the SMTP server on 127.0.0.1 at a free port. */
public class NewEmailTest
{
	/**
	 * Shared by every test and set in choosePort before any server is started.
	 */
	private static ServerSetup setup;
	private GreenMail smtp;
	@Rule public TemporaryFolder tmp=new TemporaryFolder();

	@BeforeClass public static void choosePort() throws Exception
	{
		int port;
		// Binding port 0 lets the system choose a free port. Try-with-resources closes the socket
		// again so that GreenMail can bind the same port.
		try(ServerSocket s=new ServerSocket(0)) { port=s.getLocalPort(); }
		// The example's usage text names mail.smtp.port as the port setting, so the sender is
		// pointed at the port the server will listen on.
		System.setProperty("mail.smtp.port",String.valueOf(port));
		setup=new ServerSetup(port,"127.0.0.1",ServerSetup.PROTOCOL_SMTP);
	}

	@Before public void startServer()
	{
		// A new server per test means getReceivedMessages counts only that test's mail.
		smtp=new GreenMail(setup);
		smtp.start();
	}

	@After public void stopServer()
	{
		smtp.stop();
	}

	/**
	 * Gives every field the blank-field test checks a non-blank value, so each test sets only what
	 * it is about and that test can blank one field at a time.
	 */
	private NewEmail mail(String to)
	{
		NewEmail mail=new NewEmail();
		mail.setSmtpServer("127.0.0.1");
		mail.setFrom("me@example.org");
		mail.setTo(to);
		mail.setSubject("Hello");
		mail.setMessage("Two files");
		mail.setContent_type("text/plain");
		return mail;
	}

	private File file(String name,String text) throws Exception
	{
		File f=tmp.newFile(name);
		Files.writeString(f.toPath(),text);
		return f;
	}

	private static MimeMultipart parts(MimeMessage m) throws Exception
	{
		// The cast fails the test unless NewEmail builds a multipart even when the message has a
		// single text body.
		return (MimeMultipart) m.getContent();
	}

	private static String text(BodyPart p) throws Exception
	{
		// Reads the part's decoded bytes in the platform charset. This works for any attachment
		// type, whereas getContent may return a String or a stream depending on the type.
		return new String(p.getInputStream().readAllBytes());
	}

	@Test public void sendsToCcAndBccAtOnce() throws Exception
	{
		NewEmail mail=mail("ann@example.org,bob@example.org");
		mail.setCc("cat@example.org");
		mail.setBcc("dan@example.org");
		mail.setMessage("<b>Hi</b>");
		mail.setContent_type("text/html");
		mail.sendMessage();

		MimeMessage[] got=smtp.getReceivedMessages();
		// GreenMail stores one copy per recipient: two To addresses, one Cc and one Bcc give 4.
		assertEquals(4,got.length);
		for(String a : new String[]{"ann@example.org","bob@example.org","cat@example.org","dan@example.org"})
			assertTrue(a,smtp.getUserManager().hasUser(a));
		assertEquals("ann@example.org, bob@example.org",got[0].getHeader("To",","));
		assertEquals("cat@example.org",got[0].getHeader("Cc",","));
		// The Bcc address is delivered to, but no Bcc header may appear in the message.
		assertNull(got[0].getHeader("Bcc"));
		assertEquals("Hello",got[0].getSubject());
		MimeMultipart mp=parts(got[0]);
		// Without attachments the multipart holds just the body part, in the chosen content type.
		assertEquals(1,mp.getCount());
		BodyPart body=mp.getBodyPart(0);
		assertTrue(body.isMimeType("text/html"));
		assertEquals("<b>Hi</b>",body.getContent());
	}

	@Test public void parseAddSendsOneCopyToEachAddress() throws Exception
	{
		NewEmail mail=mail("ann@example.org,bob@example.org");
		mail.setCc("cat@example.org");
		// With parseAdd each address, To and Cc alike, gets its own message addressed only to it:
		// 2 To plus 1 Cc gives 3 messages, none with a Cc header.
		mail.setParseAdd(true);
		mail.sendMessage();

		MimeMessage[] got=smtp.getReceivedMessages();
		assertEquals(3,got.length);
		Set<String> to=new HashSet<>();
		for(MimeMessage m : got)
		{
			to.add(m.getHeader("To",","));
			assertNull(m.getHeader("Cc"));
		}
		assertEquals(new HashSet<>(Arrays.asList("ann@example.org","bob@example.org","cat@example.org")),to);
	}

	@Test public void attachesEachFileAsItsOwnPart() throws Exception
	{
		NewEmail mail=mail("ann@example.org");
		// The blank middle entry is expected to be skipped. The three entries therefore give the
		// body plus two attachment parts, in list order, each named by its file's bare name.
		mail.setAttachFile(new Vector(Arrays.asList(file("a.txt","alpha").getPath()," ",file("b.dat","beta").getPath())));
		mail.sendMessage();

		MimeMultipart mp=parts(smtp.getReceivedMessages()[0]);
		assertEquals(3,mp.getCount());
		assertTrue(mp.getBodyPart(0).isMimeType("text/plain"));
		assertEquals("Two files",mp.getBodyPart(0).getContent());
		assertEquals("a.txt",mp.getBodyPart(1).getFileName());
		assertEquals("alpha",text(mp.getBodyPart(1)));
		assertEquals("b.dat",mp.getBodyPart(2).getFileName());
		assertEquals("beta",text(mp.getBodyPart(2)));
	}

	@Test public void zipsAllFilesIntoOnePart() throws Exception
	{
		NewEmail mail=mail("ann@example.org");
		mail.setAttachFile(new Vector(Arrays.asList(file("a.txt","alpha").getPath(),file("b.dat","beta").getPath())));
		// Zipping folds both files into one attachment named after the first file with .zip
		// appended. Its entries keep list order and bare file names.
		mail.setZip(true);
		mail.sendMessage();

		MimeMultipart mp=parts(smtp.getReceivedMessages()[0]);
		assertEquals(2,mp.getCount());
		assertEquals("Two files",mp.getBodyPart(0).getContent());
		assertEquals("a.zip",mp.getBodyPart(1).getFileName());
		ZipInputStream zip=new ZipInputStream(mp.getBodyPart(1).getInputStream());
		StringBuilder entries=new StringBuilder();
		for(ZipEntry e; (e=zip.getNextEntry())!=null; )
			entries.append(e.getName()).append('=').append(new String(zip.readAllBytes())).append(';');
		assertEquals("a.txt=alpha;b.dat=beta;",entries.toString());
	}

	@Test public void addsInlineImage() throws Exception
	{
		NewEmail mail=mail("ann@example.org");
		// imageAdd returns the cid reference to use in the HTML. The image part is expected first
		// in the multipart, with the id in angle brackets as its Content-ID.
		assertEquals("cid:logo",mail.imageAdd(file("logo.png","PNG").getPath(),"logo"));
		mail.setMessage("<img src=\"cid:logo\">");
		mail.setContent_type("text/html");
		mail.sendMessage();

		MimeMultipart mp=parts(smtp.getReceivedMessages()[0]);
		assertEquals(2,mp.getCount());
		BodyPart image=mp.getBodyPart(0);
		assertArrayEquals(new String[]{"<logo>"},image.getHeader("Content-ID"));
		assertEquals("PNG",text(image));
	}

	@Test public void blankFieldsAreRefusedAndNothingIsSent() throws Exception
	{
		// Each case blanks one required field with null, an empty string or a space. The expected
		// text is what MailingException reports inside "MailException  [...]".
		Object[][] cases={
			{(Consumer<NewEmail>) m -> m.setSmtpServer(" "),"Can not connect to SMTP Server  Null"},
			{(Consumer<NewEmail>) m -> m.setFrom(null),"From Address is Null"},
			{(Consumer<NewEmail>) m -> m.setSubject(""),"Can not set the subject of Mail Null"},
			{(Consumer<NewEmail>) m -> m.setMessage(" "),"Can not set the message body Null"},
			{(Consumer<NewEmail>) m -> m.setTo(" "),"Recepients Address are not present"},
			{(Consumer<NewEmail>) m -> m.setContent_type(null),"Content Type Is Not Present"},
		};
		for(Object[] c : cases)
		{
			// A fresh sender per case, so exactly one field is blank each time.
			NewEmail mail=mail("ann@example.org");
			((Consumer<NewEmail>) c[0]).accept(mail);
			try
			{
				mail.sendMessage();
				fail("sent without: "+c[1]);
			}
			catch(MailingException exc)
			{
				assertEquals("MailException  ["+c[1]+"]",exc.getMessage());
			}
		}
		// Every refused mail must fail before any transfer, so the server has received nothing.
		assertEquals(0,smtp.getReceivedMessages().length);
	}
}
