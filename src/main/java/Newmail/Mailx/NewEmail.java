/*
 * Builds and sends a MIME email over SMTP through JavaMail. Callers fill the fields with setters,
 * may call imageAdd to embed images, then call sendMessage, which validates the fields, builds the
 * message in createMessage and sends either one copy to all recipients or one copy per address.
 * All parts go into one shared multipart: images added before sending, then the text body, then
 * files or one zip archive.
 */
package Newmail.Mailx;

import Newmail.ZipFile.ZipFile;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class NewEmail implements Serializable
{
	private String smtpServer, to, cc, bcc, from, subject, message;
	private Date sentDate;
	/**
	 * Holds file paths; attachment casts each element to String and skips blank entries.
	 */
	private Vector attachFile;
	/**
	 * parseAdd makes sendMessage send once per address; zip bundles all attachments into one
	 * archive.
	 */
	private boolean parseAdd,zip;
	private String  content_type=null;
	/**
	 * Shared by imageAdd, createMessage and attachment; parts are only ever added to it, never
	 * removed.
	 */
	private Multipart multipart=new MimeMultipart("related");
	private BodyPart messageBodyPart ;
		
	public NewEmail()
	{
		smtpServer	= null;   
		to 			= null;
		cc			= null;
		bcc			= null;
		from 		= null;
		subject		= null;
		message		= null;
		sentDate 	= new Date();
		attachFile	= new Vector();
		parseAdd	= false;
		zip			= false;
		
	}
	public void setSmtpServer(String smtp)
	{
		this.smtpServer=smtp;
	}
	public void setTo(String toAdd)
	{
		this.to=toAdd;
	}
	public void setCc(String ccAdd)
	{
		this.cc=ccAdd;
	}
	public void setBcc(String bccAdd)
	{
		this.bcc=bccAdd;
	}
	public void setParseAdd(boolean parse)
	{
		this.parseAdd=parse;
	}
	public void setSentDate(Date sntDate)
	{
		this.sentDate=sntDate;
	}
	public void setFrom(String frm)
	{
		this.from=frm;
	}
	public void setSubject(String sub)
	{
		this.subject=sub;
	}
	public void setMessage(String mess)
	{
		this.message=mess;
	}
	public void setAttachFile(Vector attFile)
	{
		this.attachFile=attFile;
	}
	public void setZip(boolean zp)
	{
		this.zip=zp;
	}
	
	
	/**
	 * Puts the SMTP host into the system properties, so it becomes visible process-wide, then sets
	 * sender, subject, date and the text body typed by content_type.
	 */
	private Message createMessage() throws MessagingException,MailingException,Exception
	{
		Properties props=System.getProperties();	
		props.put("mail.smtp.host", smtpServer);	
		Session session=Session.getDefaultInstance(props,null);
		Message msg=new MimeMessage(session);
		messageBodyPart= new MimeBodyPart();
		msg.setFrom(new InternetAddress(from));
		msg.setSubject(subject);
		msg.setSentDate(sentDate);
		messageBodyPart.setContent(message,getContent_type());
		multipart.addBodyPart(messageBodyPart);
		msg.setContent(multipart);
		if(attachFile!=null && attachFile.size()!=0)
			attachment(msg);	
		msg.saveChanges();
		return msg;
	}


	/**
	 * Embeds an image file as a part with Content-ID <imageid> and returns its reference for the
	 * HTML body: imageid "logo" gives "cid:logo". Exceptions are swallowed, and one thrown before
	 * the id is built leaves null as the result.
	 */
	public String imageAdd(String imagepath,String imageid)
	{
		String id=null;
		
		messageBodyPart=new MimeBodyPart();
		try
		{
			DataSource fds= new FileDataSource(imagepath);
			messageBodyPart.setDataHandler(new DataHandler(fds));
			messageBodyPart.setHeader("Content-ID",new StringBuffer("<").append(imageid).append(">").toString());
			id=new StringBuffer("cid:").append(imageid).toString();
			multipart.addBodyPart(messageBodyPart);
			
		}
		catch(Exception exc)
		{}
		
		return id;
	}
	
	
	/**
	 * Checks fields in a fixed order and throws MailingException for the first null or blank one;
	 * at least one of to, cc and bcc must be non-blank.
	 */
	public void sendMessage() throws MailingException,Exception
	{
		String mailAdd=null;
		StringTokenizer st=null;
		if( smtpServer==null || smtpServer.trim().equals(""))
			throw new MailingException("Can not connect to SMTP Server  Null");		
		else if( from==null || from.trim().equals(""))
			throw new MailingException("From Address is Null");		
		else if( subject==null || subject.trim().equals(""))
			throw new MailingException("Can not set the subject of Mail Null");		
		else if( message==null || message.trim().equals(""))
			throw new MailingException("Can not set the message body Null");		
		else if( (to==null ||to.trim().equals("")) && (cc==null ||cc.trim().equals("")) && (bcc==null ||bcc.trim().equals("")) )
			throw new MailingException("Recepients Address are not present");	
		else if( content_type==null || content_type.trim().equals(""))
			throw new MailingException("Content Type Is Not Present");	
			
		Message msg= createMessage();
		if( parseAdd)
		{	
			// send a separate copy to every address found in to, cc and bcc
			String address=new StringBuffer(to==null?"":to).append(",").append(cc==null?"":cc).append(",").append(bcc==null?"":bcc).toString();
			// Empty tokens are skipped: to "a@x", cc null and bcc "b@y" join to "a@x,,b@y", giving
			// two sends, each with its single address as TO.
			for(st=new StringTokenizer(address,",");st.hasMoreTokens();)
			{	
				mailAdd=(String)st.nextElement();
				try
				{
					// Only AddressException is caught below, so a blank token such as " " ends the
					// loop after copies already went to earlier addresses.
					if( mailAdd==null || mailAdd.trim().equals(""))
						throw new MailingException("Can not set the Address Null");		
					msg.setRecipient(Message.RecipientType.TO,new InternetAddress(mailAdd));
					Transport.send(msg);
				}
				catch(AddressException ae)
				{
					// Rewraps as a plain Exception with a prefix, so callers no longer receive an
					// AddressException.
					throw new Exception( new StringBuffer("Address Exception    ").append(ae.getMessage()).toString());				
				}
			}
		}
		else
		{
			// Null fields stay unset; parse with strict false accepts a comma-separated list.
			if( to!=null)
			{
				msg.setRecipients(Message.RecipientType.TO,InternetAddress.parse(to,false));
			}
			if( cc!=null)
			{
				msg.setRecipients(Message.RecipientType.CC,InternetAddress.parse(cc,false));
			}
			if( bcc!=null)
			{
				msg.setRecipients(Message.RecipientType.BCC,InternetAddress.parse(bcc,false));
			}
			
			Transport.send(msg);
		}
		
	}
	
			
	/**
	 * Without zip, each non-blank path becomes its own part named after the file's base name; the
	 * multipart is then set again as content and saved.
	 */
	private Message attachment(Message msgbody) throws FileNotFoundException,MessagingException,Exception
	{
		String sendFilePos=null;	
		if( !zip)
		{
			Iterator iter_file = attachFile.iterator();
			while(iter_file.hasNext())
			{
				sendFilePos=(String) iter_file.next();
			
				if( sendFilePos==null || sendFilePos.trim().equals(""))
					continue;
					MimeBodyPart attachPart=new MimeBodyPart();
					FileDataSource fds= new FileDataSource(sendFilePos);
					attachPart.setDataHandler (new DataHandler(fds));
					attachPart.setFileName(fds.getName());
					multipart.addBodyPart(attachPart);
					
				
			}
		}
		else
		{
				// The archive is named after the first path, so "/tmp/a.txt" yields an attachment
				// named "a.zip".
				ZipFile create=new ZipFile();
				create.setFileList(attachFile);
				sendFilePos=create.createZip();
				if( sendFilePos==null || sendFilePos.trim().equals(""))
					throw new FileNotFoundException("Can not attach the file Null");
				MimeBodyPart attachPart=new MimeBodyPart();
				FileDataSource fds= new FileDataSource(sendFilePos);
				attachPart.setDataHandler (new DataHandler(fds));
				attachPart.setFileName(fds.getName());
				multipart.addBodyPart(attachPart);
		}		
		msgbody.setContent(multipart);
		msgbody.saveChanges();
		return msgbody;
	}


	public String getContent_type() {
		return content_type;
	}


	/**
	 * Required by sendMessage and used as the body part's MIME type, for example "text/html".
	 */
	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}

	
}
