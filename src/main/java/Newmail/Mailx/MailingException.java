/*
 * Checked exception holding a text set by package code; toString and getMessage both return it as
 * "MailException  [text]".
 */
package Newmail.Mailx;

public class MailingException extends Exception
{
	private String excMessage;
	
	
	MailingException(String exc)
	{
		excMessage=exc;
	}
		
	public String toString()
	{
		return(new StringBuffer("MailException  [").append(excMessage).append("]").toString());
	}
	
	public String getMessage()
	{
		return(new StringBuffer("MailException  [").append(excMessage).append("]").toString());
	}

	
}
