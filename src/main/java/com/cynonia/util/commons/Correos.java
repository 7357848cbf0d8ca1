/*
 * Builds a JavaMail session from the given host and port on each call and sends one plain-text
 * message, with subject and body in UTF-8, through Transport.send.
 */
package com.cynonia.util.commons;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

// Plain-text mail through an SMTP server (SMTP_* parameters); logs in as the sender when a password is given.
public class Correos {

    public void SendEmail(String host, String port, String sender, final String password, String to, String subject, String body) throws MessagingException {
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", port);
        // A null or empty password turns SMTP authentication off and registers no Authenticator;
        // otherwise the session logs in with sender as the user name.
        final boolean auth = password != null && !password.isEmpty();
        props.put("mail.smtp.auth", Boolean.toString(auth));
        Session session = Session.getInstance(props, !auth ? null : new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(sender, password);
            }
        });
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        // InternetAddress.parse accepts a comma-separated list, so to may name several recipients;
        // a malformed address throws AddressException, which is a MessagingException.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject, "UTF-8");
        message.setText(body, "UTF-8");
        Transport.send(message);
    }
}
