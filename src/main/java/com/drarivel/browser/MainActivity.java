/*
 * Runs a single-WebView browser that credits a locally stored Bitcoin balance for page loads and
 * shows ads. The balance, the amount earned today and that count's date are kept as strings in the
 * private "BITCOIN" preferences file, which WithdrawActivity also reads and resets. Tabs are two
 * parallel static lists, urls and titles, shared with TabsActivity. MainActivity is relaunched
 * with an "index" extra to show an existing slot or fill a new one. Each finished load whose
 * address differs from the bar's previous text adds 0.00000002, until 0.001 has been earned that
 * day.
 */
package com.drarivel.browser;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnKeyListener{
    WebView webView;
    String url = "";
    String link;
    String previousLink;
    EditText linkEditText;
    static ArrayList<String> urls;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    static ArrayList<String> titles;
    String balance;
    TextView balanceTextView;
    RelativeLayout relativeLayout, webViewRelativeLayout;
    Handler handler, handler2;
    InterstitialAd interstitialAd;
    /**
     * Running total credited on the stored date, compared against the 0.001 daily cap.
     */
    Double earnedToday;
    SimpleDateFormat dateFormat;
    String date;
    /**
     * Tab slot this screen edits: -1 without an extra, and urls.size() when TabsActivity asks for
     * a new tab.
     */
    int index;
    AdView adView;

    /**
     * Builds a fresh interstitial on every call and shows it from onAdLoaded, so nothing appears
     * if loading fails.
     */
    public void showInterstitialAd(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
    }

    /**
     * Stores the bar text and a title into slot index before opening TabsActivity. The title falls
     * back to the text before the first slash, so "example.com/a/b" gives "example.com". An empty
     * bar gives "New Tab" only when appending.
     */
    public void multipleTabs(View view){
        link = linkEditText.getText().toString();

        // Equality means this is a new slot, so both lists grow together. Any other in-range index
        // overwrites.
        if (index == urls.size()){
            urls.add("https://"+link);
            if (TextUtils.isEmpty(webView.getTitle())){
                if (link.isEmpty()){
                    titles.add("New Tab");
                } else {
                    titles.add(link.split("/")[0]);
                }
            } else {
                titles.add(webView.getTitle());
            }
        } else {
            urls.set(index, "https://"+link);
            if (TextUtils.isEmpty(webView.getTitle())){
                titles.set(index, link.split("/")[0]);
            } else {
                titles.set(index, webView.getTitle());
            }
        }

        Intent intent = new Intent(MainActivity.this, TabsActivity.class);
        startActivity(intent);
    }
    /**
     * balance is the 8-decimal string, so "0.00099998" parses below 0.001 and shows the dialog
     * instead of opening WithdrawActivity.
     */
    public void withdraw(View view){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInputFromInputMethod(view.getWindowToken(), 0);

        if(Double.valueOf(balance) < 0.001){
            AlertDialog.Builder withdrawBuilder = new AlertDialog.Builder(MainActivity.this);
            withdrawBuilder.setTitle("Withdraw!");
            withdrawBuilder.setMessage("The minimum withdrawal is 0.00100000 BTC.");
            withdrawBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which){
                    dialog.dismiss();
                }
            });
            AlertDialog withdrawDialog = withdrawBuilder.create();
            withdrawDialog.show();
        } else {
            Intent intent = new Intent(MainActivity.this, WithdrawActivity.class);
            startActivity(intent);
        }
    }
    public void openURL(View view){
        link = linkEditText.getText().toString();

        webView.loadUrl("https://"+link);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        handler = new Handler();
        // The Runnable reposts itself, so an interstitial is requested every 360000 ms (six
        // minutes) after the first delay.
        handler.postDelayed(new Runnable() {
            public void run() {
                showInterstitialAd();

                handler.postDelayed(this, 360000);
            }
        }, 360000);

        preferences = this.getSharedPreferences("BITCOIN", Context.MODE_PRIVATE);
        // Locale.US keeps a dot as the decimal separator, so Double.valueOf can parse the stored
        // string later. The default is "0.00000000".
        balance = preferences.getString("balance", String.format(Locale.US, "%.8f", 0.00000000));
        earnedToday = Double.valueOf(preferences.getString("earnedToday", "0"));
        dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        date = preferences.getString("date", dateFormat.format(new Date()));

        // Without the extra this is -1, which triggers the fresh-start branch below.
        index = this.getIntent().getIntExtra("index", -1);

        balanceTextView = findViewById(R.id.balanceTextView);
        balanceTextView.setText("BALANCE " + balance + " BTC");

        relativeLayout = findViewById(R.id.relativeLayout);
        webViewRelativeLayout = findViewById(R.id.webViewRelativeLayout);

        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());

        linkEditText = findViewById(R.id.linkEditText);
        linkEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInputFromInputMethod(v.getWindowToken(), 0);
            }
        });

        linkEditText.setOnKeyListener(this);

        final Button button = findViewById(R.id.button4);

        // Fresh start: no index, or index 0 with an empty list. Both lists are rebuilt holding
        // only the homepage. The || short-circuits, so urls.size() runs only when index is 0.
        if (index == -1 || (index == 0 && urls.size() == 0)){
            urls = new ArrayList<>();

            urls.add("https://"+ Config.HOMEPAGE);
            webView.loadUrl("https://"+Config.HOMEPAGE);

            titles = new ArrayList<>();

            titles.add(webView.getTitle());

            linkEditText.setText(Config.HOMEPAGE);

            // Setting index to 0 lets the next branch load slot 0.
            index = 0;

            button.setText(String.valueOf(urls.size()));
        }

        // An existing slot is shown with its scheme removed. When index equals size, the slot is
        // still pending, so the counter shows size+1 and no page is loaded.
        if (index < urls.size()){
            url = urls.get(index).substring(8);
            button.setText(String.valueOf(urls.size()));
            webView.loadUrl("https://"+url);
            linkEditText.setText(url);
        } else {
            button.setText(String.valueOf(urls.size()+1));
        }

        // The scroll listener needs API 23. Scrolling down slides the toolbar up by its own height
        // and fades it over 1000 ms. Scrolling up restores it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if(scrollY > oldScrollY){
                        relativeLayout.animate().translationY(-relativeLayout.getHeight()).setDuration(1000).alpha(0);
                    } else {
                        relativeLayout.animate().translationY(0).setDuration(1000).alpha(1);
                    }

                    handler2 = new Handler();
                    // The 1100 ms delay runs after the 1000 ms animation has ended, so the web
                    // view's top is aligned with the toolbar's final bottom.
                    handler.postDelayed(new Runnable(){
                        public void run(){
                            webViewRelativeLayout.setTop(relativeLayout.getBottom());
                            webViewRelativeLayout.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
                        }
                    }, 1100);
                }
            });
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event){
        boolean handled = false;

        if (keyCode == EditorInfo.IME_ACTION_SEARCH ||
                keyCode == EditorInfo.IME_ACTION_DONE ||
                (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            openURL(findViewById(R.id.button4));
            handled = true;
        }

        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and only steps back in the WebView history, so this path never
        // closes the activity. Exceptions are ignored.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                webView.goBack();
            } catch (Exception e) {
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shares the platform class's simple name, so onCreate's new WebViewClient() creates this
     * inner class.
     */
    public class WebViewClient extends android.webkit.WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon){
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            view.loadUrl(url);
            return true;
        }



        @Override
        public void onPageFinished(WebView view, String url) {
            // A stored date that differs from today resets the saved earnedToday to "0". The field
            // itself is reread only when a credit is considered.
            date = preferences.getString("date", dateFormat.format(new Date()));
            if(!date.equals(dateFormat.format(new Date()))) {
                editor = preferences.edit();
                editor.putString("earnedToday", "0");
                editor.putString("date", dateFormat.format(new Date()));
                editor.apply();
            }

            // The old bar text is captured before the bar is replaced with the loaded URL minus
            // http or https, so that a change can be detected.
            previousLink = linkEditText.getText().toString();
            linkEditText.setText(view.getUrl().replaceFirst("^https?://", ""));

            // Reloading the same address pays nothing. For example, a new page moves "0.00000000"
            // to "0.00000002". At 0.00000002 a credit, the 0.001 cap allows about 50000 credits a
            // day.
            if(!previousLink.equals(linkEditText.getText().toString())) {
                earnedToday = Double.valueOf(preferences.getString("earnedToday", "0"));
                if(earnedToday < 0.001) {
                    // Reformatting to 8 decimals with Locale.US rounds away double noise and keeps
                    // the string parseable.
                    balance = String.format(Locale.US, "%.8f", Double.valueOf(balance) + 0.00000002);

                    earnedToday += 0.00000002;
                    editor = preferences.edit();

                    editor.putString("balance", balance);
                    editor.putString("earnedToday", String.valueOf(earnedToday));
                    editor.putString("date", dateFormat.format(new Date()));

                    editor.apply();

                    balanceTextView.setText("BALANCE " + balance + " BTC");
                }
            }

            super.onPageFinished(view, url);
        }
    }
}
