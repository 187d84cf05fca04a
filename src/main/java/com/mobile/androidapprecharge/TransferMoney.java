/*
 * Sends money to one beneficiary whose name, bank, IFSC, account number and id arrive as intent
 * extras. The amount is checked only for emptiness, confirmed in a dialog, and then sent as a GET
 * request on a worker thread. The reply text goes into `response`, and message 0 hands it to the
 * UI-thread handler for XML parsing. Credentials, the sender mobile and the balance come from the
 * "MyPrefs" preferences. A successful reply writes the new balance back under "Balance2" and
 * closes the screen.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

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

public class TransferMoney extends AppCompatActivity
{
    LoadingDialog loader;
    TextView balanceView, bankView, ifscView, accountNameView, accountNoView;
    EditText amountInput;
    Button transferButton;
    RadioButton impsButton;
    /**
     * Written by the worker thread before it posts message 0, then read by the handler.
     */
    String response = "";
    SharedPreferences prefs;
    Intent intent;
    Handler handler = new Handler()
    {
        // Runs on the UI thread and expects a <data> element with <status> and <message>, plus
        // <balance2> on success. Text that is not XML, such as "Error in request" or an exception
        // message, fails to parse and is shown by the catch.
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 0:
                {
                    // Hides the loader before parsing, so it closes on every outcome that reaches
                    // the handler.
                    loader.hide();
                    Element element = null;
                    System.out.println("Response: " + response);
                    Document doc = null;
                    String status = "";
                    String message;
                    String bal;
                    try
                    {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        doc = db.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList nodes = doc.getElementsByTagName("data");
                        if (nodes.getLength() > 0) {
                            element = (Element) nodes.item(0);
                            status = getChildText("status", element);
                            message = getChildText("message", element);
                            if (status.equals("Success"))
                            {
                                // Stores the new balance under "Balance2", which the balance
                                // labels read when their screens are created. The new value
                                // therefore appears the next time one of them opens.
                                bal = getChildText("balance2", element);
                                SharedPreferences.Editor editor;
                                editor = prefs.edit();
                                editor.putString("Balance2", bal);
                                editor.commit();
                                amountInput.setText("");
                                finish();
                            }
                            // Runs for both outcomes. On success it comes after finish(), so the
                            // server message appears while the screen is closing. On failure the
                            // screen stays open with the amount kept.
                            showMessage(message);
                        }
                    }
                    catch (Exception ex)
                    {
                        showMessage(ex.getMessage());
                    }
                }
            }
        }
    };

    /**
     * Runs on the worker thread, joins the body lines without separators, and always posts message
     * 0. The text is the body, "Error in request" for any code other than 200, or the exception
     * message.
     */
    private void fetchResponse(final String url) {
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

                while
                (
                        (line = responseStreamReader.readLine()) != null)
                {
                    stringBuilder.append(line);
                }
                response = stringBuilder.toString();
                responseStreamReader.close();
            } else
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
     * Returns the text of the first <nodeName> under line, or "" when that element has no child.
     * If no such element exists, item(0) is null and the call throws, which the handler's catch
     * reports.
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

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_money);
        setTitle("Transfer Money");
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        intent = getIntent();
        amountInput = (EditText) findViewById(R.id.etAmount);
        balanceView = (TextView) findViewById(R.id.tvBalance);
        accountNameView = (TextView) findViewById(R.id.tvAccountName);
        bankView = (TextView) findViewById(R.id.tvBank);
        ifscView = (TextView) findViewById(R.id.tvIFSC);
        accountNoView = (TextView) findViewById(R.id.tvAccountNo);
        impsButton = (RadioButton) findViewById(R.id.rbIMPS);
        // A missing "Balance2" is joined in as the text "null". The account labels show the extras
        // exactly as passed.
        balanceView.setText("Balance \u20B9 " + prefs.getString("Balance2", null));
        accountNameView.setText(intent.getStringExtra("name"));
        bankView.setText(intent.getStringExtra("bank"));
        ifscView.setText(intent.getStringExtra("ifsc"));
        accountNoView.setText(intent.getStringExtra("account"));
        transferButton = (Button) findViewById(R.id.bttnTransfer);
        transferButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only emptiness is checked. Values such as "0" or "abc" are sent as typed and
                // left to the server.
                if (amountInput.getText().toString().equals(""))
                {
                    amountInput.requestFocus();
                    showMessage("Please enter amount");
                    return;
                }
                // The confirmation repeats the account number and name from the extras. The
                // request starts only on Yes; No just cancels the dialog.
                new AlertDialog.Builder(TransferMoney.this).setTitle("Are you sure want to send money?").setMessage("Account no: " + intent.getStringExtra("account") + "\nName: " + intent.getStringExtra("name")).setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The loader must be set before the thread starts, because the handler
                        // calls hide() on it.
                        loader = LoadingDialog.getInstance();
                        loader.show(TransferMoney.this, getString(R.string.app_name), false);
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run() {
                                try
                                {
                                    // The mode is IMPS when the radio button is checked and NEFT
                                    // otherwise. Credentials and extras are URL-encoded, and a
                                    // missing one makes encode throw; that is only printed, so no
                                    // message is posted. "sendermobile" is the value saved by the
                                    // sender lookup and is appended without encoding.
                                    String url = ApiConfig.baseUrl + "dmr.aspx?" + "UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&mode=" + (impsButton.isChecked() ? "IMPS" : "NEFT") + "&mobile=" + prefs.getString("sendermobile", null) + "&Amount=" + URLEncoder.encode(amountInput.getText().toString(), "UTF-8") + "&bank=" + URLEncoder.encode(intent.getStringExtra("bank"), "UTF-8") + "&name=" + URLEncoder.encode(intent.getStringExtra("name"), "UTF-8") + "&accountno=" + URLEncoder.encode(intent.getStringExtra("account"), "UTF-8") + "&beneid=" + URLEncoder.encode(intent.getStringExtra("id"), "UTF-8") + "&ifsc=" + URLEncoder.encode(intent.getStringExtra("ifsc"), "UTF-8");
                                    fetchResponse(url);
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                }).show();
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating anything, so the options menu has no items.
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
     * Shows the message in the my_dialog layout, passing the content view only for layout
     * parameters. The OK button dismisses through the captured dialog once it has been shown.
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
}
