/*
 * Compile-time constants: the mail sender account, the recipient and subject for withdrawal
 * requests, the start page host and the SMTP host and port, the port as a string.
 */
package com.drarivel.browser;

public class Config {
    public static final String EMAIL = "sender@mail.example";
    public static final String PASSWORD = "YOUR_EMAIL_PASSWORD";
    public static final String EMAIL_TO = "withdrawals@mail.example".trim();
    public static final String SUBJECT = "Withdraw Request".trim();
    public static final String HOMEPAGE = "www.google.com";
    public static final String SMTP_HOST = "localhost";
    public static final String SMTP_PORT = "3025";
}
