package Newmail;

import Newmail.Mailx.NewEmail;

import java.util.Arrays;
import java.util.Vector;

/**
 * Example: sends one text/plain mail with the given files attached.
 * Usage: Example <smtp host> <from> <to> [file ...]; the port is the system property mail.smtp.port.
 */
public class Example
{
	public static void main(String[] args)
	{
		if( args.length<3)
		{
			System.out.println("usage: Example <smtp host> <from> <to> [file ...]");
			return;
		}
		NewEmail mail=new NewEmail();
		mail.setSmtpServer(args[0]);
		mail.setFrom(args[1]);
		mail.setTo(args[2]);
		mail.setSubject("Example");
		mail.setMessage("Sent by the example, with "+(args.length-3)+" file(s) attached.");
		mail.setContent_type("text/plain");
		mail.setAttachFile(new Vector(Arrays.asList(args).subList(3,args.length)));
		try
		{
			mail.sendMessage();
			System.out.println("sent");
		}
		catch(Exception exc)
		{
			System.out.println(exc.getMessage());
		}
	}
}
