/*
 * Sends one plain-text email off the main thread and reports the outcome in a toast. The
 * constructor stores the recipient, subject and body. doInBackground builds an authenticated SMTP
 * session from Config's host, port and credentials, and sends the message from Config.EMAIL.
 * onPostExecute then receives the boolean result on the main thread.
 */
package com.drarivel.browser;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SendMail extends AsyncTask<Void, Void, Boolean> {
    Context context;
    String email, subject, message;

    public SendMail(Context context, String email, String subject, String message){
        this.context = context;
        this.email = email;
        this.subject = subject;
        this.message = message;
    }

    @Override
    protected Boolean doInBackground(Void... params){
        Properties properties = new Properties();
        properties.put("mail.smtp.host", Config.SMTP_HOST);
        properties.put("mail.smtp.port", Config.SMTP_PORT);
        // With auth set to true, the session asks the authenticator below for Config.EMAIL and
        // Config.PASSWORD when it connects.
        properties.put("mail.smtp.auth", "true");

        Session session = Session.getInstance(properties, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication(){
                return new PasswordAuthentication(Config.EMAIL, Config.PASSWORD);
            }
        });

        try {
            MimeMessage mimeMessage = new MimeMessage(session);
            mimeMessage.setFrom(new InternetAddress(Config.EMAIL));
            mimeMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(email));
            mimeMessage.setSubject(subject);
            mimeMessage.setText(message);

            Transport.send(mimeMessage);
            return true;
        } catch (MessagingException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent){
        // This runs on the main thread after doInBackground, so the toast can be shown here using
        // the context stored at construction.
        Toast.makeText(context, sent ? "Withdraw request sent" : "Withdraw request failed", Toast.LENGTH_LONG).show();
    }
}
