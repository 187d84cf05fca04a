/*
 * Looks up a money sender by a 10-digit mobile number and, when the server asks for it, verifies
 * that number with an OTP before moving on. One button drives submit(), and the enabled state of
 * the mobile field decides which request it sends. Each request runs on a new thread, stores the
 * reply text in the shared `response` field and posts message 0 or 1. The handler then parses that
 * text as XML on the UI thread. A known sender is saved to the "MyPrefs" preferences and opens
 * Dmr, and an unknown one opens addremitter.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.oneinrecharge2.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SendMoney extends AppCompatActivity
{
    ProgressDialog progressDialog;
    LoadingDialog loader;
    EditText mobileInput, otpInput;
    /**
     * Written by worker threads and read by the handler after the posted message. remitterId is
     * filled only by an unverified-lookup reply and is used by the OTP request.
     */
    String response = "", remitterId = "";
    TextView balanceView;
    SharedPreferences prefs;
    Button searchButton;
    // 0: sender lookup result, 1: OTP validation result
    Handler handler = new Handler()
    {
        // Runs on the thread that created the activity, so it can update views. Both parse cases
        // expect a <data> element holding <status> and <message>. If the reply has no <data>
        // element, nothing happens beyond hiding the loader.
        public void handleMessage(Message msg) {
            Element element = null;
            Document doc = null;
            switch (msg.what)
            {
                case 0:
                {
                    // Hides the wait dialog before parsing, so it closes even when parsing throws.
                    loader.hide();
                    String status = "";
                    String message="";
                    try
                    {
                        System.out.println("Response: " + response);
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        // Text that is not XML, such as "Error in request" or an exception
                        // message, makes parse throw. The catch below then shows that parser error
                        // in a dialog.
                        doc = db.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList nodes = doc.getElementsByTagName("data");
                        if (nodes.getLength() > 0)
                        {
                            element = (Element) nodes.item(0);
                            status = getChildText("status", element);
                            message = getChildText("message", element);
                            if (status.equals("Success"))
                            {
                                // This exact message switches the screen into OTP mode. The
                                // remitter id is kept for the validation request, and disabling
                                // the mobile field makes the next submit() send the OTP instead of
                                // repeating the lookup.
                                if (message.equals("Remitter not verified"))
                                {
                                    remitterId = getChildText("remitterid", element);
                                    otpInput.setVisibility(View.VISIBLE);
                                    mobileInput.setEnabled(false);
                                    Toast.makeText(getApplicationContext(), "Please enter otp", Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    // Any other success message is treated as a known sender whose
                                    // details come from the first <Recharges2> element. If that
                                    // element is missing, getChildText is handed null and throws,
                                    // and the catch shows the error.
                                    element = (Element) doc.getElementsByTagName("Recharges2").item(0);
                                    String name = getChildText("name", element);
                                    String mobile = getChildText("mobile", element);
                                    String senderId = getChildText("id", element);
                                    String consumedlimit = getChildText("consumedlimit", element);
                                    String remaininglimit = getChildText("remaininglimit", element);
                                    String totallimit = getChildText("totallimit", element);
                                    // Saves the sender details and the raw reply under "MyPrefs"
                                    // for later screens; the transfer screen reads "sendermobile"
                                    // from here. commit() writes synchronously, so the values are
                                    // stored before this activity finishes and Dmr starts.
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("senderid", senderId);
                                    editor.putString("sendermobile", mobile);
                                    editor.putString("sendername", name);
                                    editor.putString("consumedlimit", consumedlimit);
                                    editor.putString("remaininglimit", remaininglimit);
                                    editor.putString("totallimit", totallimit);
                                    editor.putString("data", response);
                                    editor.commit();
                                    finish();
                                    startActivity(new Intent(getApplicationContext(), Dmr.class));
                                }
                            }
                            else
                            {
                                // Any status other than "Success" opens addremitter with the typed
                                // number. This activity is not finished, so it stays underneath.
                                Intent intent = new Intent(SendMoney.this, addremitter.class);
                                intent.putExtra("mobile", mobileInput.getText().toString());
                                startActivity(intent);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        showMessage(ex.getMessage());
                    }
                    break;
                }
                case 1:
                {
                    loader.hide();
                    String status = "";
                    String message = "";
                    try
                    {
                        System.out.println("Response: " + response);
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        doc = db.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList nodes = doc.getElementsByTagName("data");
                        if (nodes.getLength() > 0)
                        {
                            element = (Element) nodes.item(0);
                            status = getChildText("status", element);
                            message = getChildText("message", element);
                            if (status.equals("Success"))
                            {
                                // Re-enabling the mobile field flips submit() back to lookup mode.
                                // The call below therefore repeats the sender lookup for the same
                                // number, and its reply goes through case 0 again.
                                mobileInput.setEnabled(true);
                                Toast.makeText(getApplicationContext(), "Your mobile no verified successfully", Toast.LENGTH_LONG).show();
                                submit();
                            }
                            else
                            {
                                // On failure the mobile field stays disabled, so the user can fix
                                // the OTP and tap again.
                                showMessage(message);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        showMessage(ex.getMessage());
                    }
                    break;
                }
                case 2:
                {
                    progressDialog.dismiss();
                    WebView webView = new WebView(SendMoney.this);
                    webView.loadData(response, "text/html", "utf-8");
                    AlertDialog dialog = new AlertDialog.Builder(SendMoney.this).create();
                    dialog.setTitle(R.string.app_name);
                    dialog.setView(webView);
                    dialog.setIcon(R.drawable.ic_menu_gallery);
                    dialog.setButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface di, int which)
                        {
                            di.cancel();
                        }
                    });
                    dialog.show();
                    break;
                }
                case 3:
                {
                    progressDialog.dismiss();
                    break;
                }
            }
        }
    };

    /**
     * Called on a worker thread. It performs a blocking GET, joins the body lines without
     * separators into `response`, and always posts message 0. The text is the body for a 200
     * reply, "Error in request" for any other code, or the exception message. Only the text is
     * passed on, so case 0 tells these apart only by whether the text parses as XML.
     */
    private void fetchResponse(final String url)
    {
        try
        {
            URL mUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() == 200)
            {
                InputStream responseStream = new BufferedInputStream(connection.getInputStream());
                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                String line = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ((line = responseStreamReader.readLine()) != null)
                {
                    stringBuilder.append(line);
                }
                response = stringBuilder.toString();
                responseStreamReader.close();
            }
            else
            {
                response = "Error in request";
            }
            connection.disconnect();
            handler.sendEmptyMessage(0);
        }
        catch (Exception ex)
        {
            response = ex.getMessage();
            handler.sendEmptyMessage(0);
        }
    }
    /**
     * Returns the text of the first child of the first descendant named nodeName, so
     * <message>OK</message> gives "OK" and <message/> gives "". If no such element exists, item(0)
     * is null and the call throws a NullPointerException, which the callers' catch blocks turn
     * into a dialog.
     */
    private static String getChildText(String nodeName, Element line)
    {
        String result = "";
        NodeList res = line.getElementsByTagName(nodeName).item(0).getChildNodes();
        if (res.item(0) != null)
        {
            result = res.item(0).getNodeValue();
        }
        return result;
    }
    /**
     * Sends the same kind of GET and reads the reply the same way as fetchResponse. It posts
     * message 1, so the handler reads the reply as an OTP check.
     */
    private void fetchOtpValidation(final String url)
    {
        try
        {
            URL mUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() == 200)
            {
                InputStream responseStream = new BufferedInputStream(connection.getInputStream());
                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                String line = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ((line = responseStreamReader.readLine()) != null)
                {
                    stringBuilder.append(line);
                }
                response = stringBuilder.toString();
                responseStreamReader.close();
            }
            else
            {
                response = "Error in request";
            }
            connection.disconnect();
            handler.sendEmptyMessage(1);
        }
        catch (Exception ex)
        {
            response = ex.getMessage();
            handler.sendEmptyMessage(1);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_money);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        balanceView = (TextView) findViewById(R.id.tvBalance);
        searchButton = (Button) findViewById(R.id.bttnSearch);
        mobileInput = (EditText) findViewById(R.id.etMobile);
        otpInput = (EditText) findViewById(R.id.etOTP);
        setTitle("Send Money");
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Shows the "Balance2" preference that the transfer screen updates. If the key is missing,
        // the null default is joined in as the text "null".
        balanceView.setText(Html.fromHtml("<b>DMR<br/><br/><font color='#007239'> \u20B9 " + prefs.getString("Balance2", null) + "</b></font>"));
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both steps go through submit(), which picks lookup or OTP from the mobile
                // field's state.
                submit();
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating anything, so no options menu items exist.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            // Handles the Up arrow enabled in onCreate by closing the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Shows the message in the my_dialog layout. The root view is passed only for layout
     * parameters. The OK listener is attached after show() and dismisses through the captured
     * dialog.
     */
    private void showMessage(String message)
    {
        ViewGroup vg = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, vg, false);
        TextView text = (TextView) dialogView.findViewById(R.id.tvDialogText);
        text.setText(message);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Enabled mobile field means a sender lookup. A disabled one, set after an unverified-remitter
     * reply, means OTP validation. Input checks run on the UI thread, and only the network call
     * moves to a new thread, because HttpURLConnection blocks.
     */
    private void submit()
    {
        if (mobileInput.isEnabled())
        {
            // The empty check comes first so an empty field gets its own message rather than the
            // length message.
            if (mobileInput.getText().toString().equals(""))
            {
                showMessage("Please enter mobile no");
                mobileInput.requestFocus();
                return;
            }
            else if (mobileInput.getText().toString().length() != 10)
            {
                showMessage("Enter valid mobile no");
                mobileInput.requestFocus();
                return;
            }
            // The loader is assigned before the thread starts because the handler calls hide() on
            // it when the reply arrives.
            loader = LoadingDialog.getInstance();
            loader.show(SendMoney.this, getString(R.string.title_pleasewait), false);
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Reads the stored credentials and the typed number from the worker
                        // thread, URL-encoding each one. A missing "Username" or "Password" makes
                        // encode throw, and that is only printed, so no message is posted and the
                        // handler does not run.
                        String url = ApiConfig.baseUrl + "getsender.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&mobile=" + URLEncoder.encode(mobileInput.getText().toString(), "UTF-8");
                        fetchResponse(url);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }
        else
        {
            // In OTP mode only an empty OTP is rejected; its length and content are left to the
            // server.
            if (otpInput.getText().toString().equals(""))
            {
                showMessage("Please enter otp");
                otpInput.requestFocus();
                return;
            }
            loader = LoadingDialog.getInstance();
            loader.show(SendMoney.this, getString(R.string.title_pleasewait), false);
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Sends the remitterId saved in case 0 together with the still-disabled
                        // mobile number and the typed OTP.
                        String url = ApiConfig.baseUrl + "sendervalidate.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&remitterid=" + remitterId + "&mobile=" + URLEncoder.encode(mobileInput.getText().toString(), "UTF-8") + "&otp=" + URLEncoder.encode(otpInput.getText().toString(), "UTF-8");
                        fetchOtpValidation(url);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
