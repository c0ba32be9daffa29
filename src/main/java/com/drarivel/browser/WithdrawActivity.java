/*
 * Takes an email and a Bitcoin address, mails a withdrawal request for the whole stored balance to
 * the configured recipient, then zeroes the balance and returns to MainActivity. It uses the same
 * "BITCOIN" preferences file and "balance" key that MainActivity writes. The amount mailed is the
 * one read in onCreate.
 */
package com.drarivel.browser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;

public class WithdrawActivity extends AppCompatActivity {
    SharedPreferences preferences;
    String balance;
    EditText emailEditText, bitcoinEditText;
    String emailAdress, bitcoinAdress;
    String message;
    SendMail sm;

    /**
     * No outcome of the send is checked before zeroing, so the balance resets whether or not the
     * mail goes out.
     */
    public void withdrawNow(View v){
        emailAdress = emailEditText.getText().toString();
        bitcoinAdress = bitcoinEditText.getText().toString();

        // The fields are inserted as typed. Empty input still sends a request.
        message = "a user of your app Free Bitcoin Browser " +
                "just requested a withdraw of " + balance + " BTC.\n" +
                " His details are the following:\n" +
                " Email: " + emailAdress + "\n" +
                " BITCOIN Address: " + bitcoinAdress;

        sm = new SendMail(this, Config.EMAIL_TO, Config.SUBJECT, message.trim());

        sm.execute();

        SharedPreferences.Editor editor = preferences.edit();

        // Zero is written in the same 8-decimal Locale.US form that MainActivity parses.
        editor.putString("balance", String.format(Locale.US, "%.8f", 0.00000000));

        editor.apply();

        // No "index" extra is passed, so MainActivity receives -1, resets its tabs to the homepage
        // and rereads the balance as zero.
        Intent intent = new Intent(WithdrawActivity.this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        setTitle("Withdraw BITCOIN");

        emailEditText = findViewById(R.id.emailEditText);
        bitcoinEditText = findViewById(R.id.bitcoinEditText);

        getIntent();

        preferences = this.getSharedPreferences("BITCOIN", Context.MODE_PRIVATE);
        balance = preferences.getString("balance", String.format(Locale.US, "%.8f", 0.00000000));
    }
}
