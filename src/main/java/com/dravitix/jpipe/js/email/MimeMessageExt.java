package com.dravitix.jpipe.js.email;

import java.io.IOException;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * The script's "msg": reads and sets subject, sender, recipients and text of the message it
 * wraps, so the mail filters see what the script changed.
 */
public class MimeMessageExt
{
    private MimeMessage msg;

    public MimeMessageExt(MimeMessage msg)
    {
        this.msg = msg;
    }

    public String getSubject() throws MessagingException
    {
        return msg.getSubject();
    }

    public void setSubject(String subject) throws MessagingException
    {
        msg.setSubject(subject);
    }

    /**
     * The first sender, or null when the message names none.
     */
    public String getFrom() throws MessagingException
    {
        Address[] from = msg.getFrom();
        return (from == null || from.length == 0) ? null : from[0].toString();
    }

    public void setFrom(String address) throws MessagingException
    {
        msg.setFrom(new InternetAddress(address));
    }

    /**
     * The "To" recipients, separated by commas.
     */
    public String getTo() throws MessagingException
    {
        return InternetAddress.toString(msg.getRecipients(Message.RecipientType.TO));
    }

    public void setTo(String addresses) throws MessagingException
    {
        msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(addresses));
    }

    /**
     * The text of a plain message, or of the first part of a multipart one.
     */
    public String getText() throws MessagingException, IOException
    {
        Object content = msg.getContent();
        if (content instanceof Multipart)
        {
            content = ((Multipart) content).getBodyPart(0).getContent();
        }
        return content.toString();
    }

    public void setText(String text) throws MessagingException
    {
        msg.setText(text);
    }
}
