/*
 * Lets a signed-in user change their PIN. onCreate sets up three masked fields with show/hide
 * toggles and a submit button whose listener checks the input, then builds a query URL on a
 * background thread from the stored credentials and the old and new PIN. sendRequest passes that
 * URL to RequestTask; its listener stores the reply in responseBody and posts message 0 to
 * handler. The handler parses the XML reply and shows its message through showMessage.
 * responseBody is the only state carried from the request callback to the handler, so it must be
 * written before the message is posted.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.oneinrecharge2.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Fields are package-private and filled in onCreate. loadingDialog is assigned only when a valid
 * submit starts a request; the callbacks that dismiss it run after that point.
 */
public class ChangePIN extends AppCompatActivity {
    LoadingDialog loadingDialog;
    EditText oldPasswordField;
    EditText newPasswordField;
    EditText confirmPasswordField;
    ImageView oldPasswordToggle;
    ImageView newPasswordToggle;
    ImageView confirmPasswordToggle;
    Button submitButton;
    /**
     * Holds the last raw reply from the server, or an exception message from sendRequest. It
     * starts empty rather than null.
     */
    String responseBody = "";
    /**
     * Opened in onCreate on the private "MyPrefs" file. It supplies the stored Username and
     * Password sent with each request.
     */
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    /**
     * Starts an asynchronous RequestTask for url. A reply reaches the user by way of handler
     * message 0, so the XML is parsed there; a failure is shown directly.
     */
    private void sendRequest(String url) {
        try {
            RequestTask requestTask = new RequestTask(ChangePIN.this, url, new ResponseListener() {
                @Override
                public void onResponse(String responseBody) {
                    // Stored on the activity before the message is posted, because handleMessage
                    // reads the field and not this argument.
                    ChangePIN.this.responseBody = responseBody;
                    handler.sendEmptyMessage(0);
                }
                @Override
                public void onFailure() {
                    // There is no reply to parse, so the loading dialog is closed here rather than
                    // through the handler.
                    loadingDialog.dismiss();
                    showMessage("Error in request");
                }
            });
            requestTask.execute();
        } catch (Exception e) {
            // A failure while creating or starting the task takes the same path as a reply. The
            // handler tries to parse this text as XML, and its catch shows whatever error that
            // raises.
            responseBody = e.getMessage();
            handler.sendEmptyMessage(0);
        }

    }
    /**
     * Returns the text of the first tagName descendant of element. For example,
     * <status>Success</status> gives "Success" and an empty <message/> gives "". If the tag is
     * absent, item(0) is null and the call throws, which the handler's catch turns into a dialog.
     */
    private static String getTagText(String tagName, Element element) {
        NodeList childNodes = element.getElementsByTagName(tagName).item(0).getChildNodes();
        return childNodes.item(0) != null ? childNodes.item(0).getNodeValue() : "";
    }
    // 0: server response received; 1 and 3: hide progress; 2: show the response as HTML
    Handler handler = new Handler() {
        // Runs on the Looper of the thread that created the handler. As a field initializer of the
        // activity, that is the main thread, so the dialogs and field updates here happen on the
        // UI thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadingDialog.dismiss();
                    try {
                        // Parses the whole reply as an XML document, using the platform default
                        // charset from getBytes. Input that is not well-formed XML throws and ends
                        // in the catch below.
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(responseBody.getBytes())));
                        doc.getDocumentElement().normalize();
                        // Only the first <data> element is read. If there is none, the method ends
                        // with no dialog and the fields keep their text.
                        NodeList nodes = doc.getElementsByTagName("data");
                        if (nodes.getLength() > 0) {
                            Element element = (Element) nodes.item(0);
                            String status = getTagText("status", element);
                            String message = getTagText("message", element);
                            // The match is exact and case-sensitive, so any other status,
                            // including "success", shows the server's message and leaves the
                            // entered PINs in place for another try.
                            if (!status.equals("Success")) {
                                showMessage(message);
                                return;
                            }
                            // Fields are cleared only on success, before the confirmation message
                            // appears.
                            oldPasswordField.setText("");
                            newPasswordField.setText("");
                            confirmPasswordField.setText("");
                            showMessage(message);
                        }
                    } catch (Exception e) {
                        // Parse errors and a missing status or message tag all end here, and the
                        // exception message is shown to the user.
                        showMessage(e.getMessage());
                    }
                    break;
                case 1:
                case 3:
                    progressDialog.dismiss();
                    break;
                case 2:
                    progressDialog.dismiss();
                    // Renders responseBody as an HTML page inside a dialog whose single OK button
                    // cancels it.
                    WebView webView = new WebView(ChangePIN.this);
                    webView.loadData(responseBody, "text/html", "utf-8");
                    AlertDialog dialog = new AlertDialog.Builder(ChangePIN.this).create();
                    dialog.setTitle(R.string.app_name);
                    dialog.setView(webView);
                    dialog.setIcon(R.drawable.ic_menu_gallery);
                    dialog.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    dialog.show();
                    break;
            }
        }
    };
    /**
     * Shows message in a dialog built from the my_dialog layout. The content view is passed as
     * parent so the layout's parameters apply, but attachToRoot is false so the builder can add
     * the view itself.
     */
    private void showMessage(String message) {
        ViewGroup viewGroup = (ViewGroup)findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        ((TextView)dialogView.findViewById(R.id.tvDialogText)).setText(message);
        Button button = (Button)dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The listener is attached after show(), but it captures the final alertDialog, so a tap
        // always closes this exact dialog.
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_change_pin);
        // Applies the slide animation pair for entering this screen.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Change PIN");
        this.oldPasswordField = (EditText) findViewById(R.id.etOldPwd);
        this.newPasswordField = (EditText) findViewById(R.id.etNewPwd);
        this.confirmPasswordField = (EditText) findViewById(R.id.etConPwd);
        this.submitButton = (Button) findViewById(R.id.bttnAdd);
        this.oldPasswordToggle = (ImageView) findViewById(R.id.imgPassword);
        // Each toggle's tag holds the drawable id it currently shows. The click handlers compare
        // it with ic_hide_password to tell which state the field is in, so tag and image must
        // always change together.
        this.oldPasswordToggle.setTag(R.drawable.ic_hide_password);
        this.newPasswordToggle = (ImageView) findViewById(R.id.imgPassword2);
        this.newPasswordToggle.setTag(R.drawable.ic_hide_password);
        this.confirmPasswordToggle = (ImageView) findViewById(R.id.imgPassword3);
        this.confirmPasswordToggle.setTag(R.drawable.ic_hide_password);
        this.prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the Up arrow; its android.R.id.home click is handled in onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.oldPasswordToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The tag is a boxed Integer, so both sides go through String.valueOf. In the hide
                // state this branch sets the bare password variation as input type, swaps icon and
                // tag to ic_show_password, and puts the cursor back at the end of the text.
                if (String.valueOf(ChangePIN.this.oldPasswordToggle.getTag()).equals(String.valueOf(R.drawable.ic_hide_password))) {
                    ChangePIN.this.oldPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ChangePIN.this.oldPasswordToggle.setImageResource(R.drawable.ic_show_password);
                    ChangePIN.this.oldPasswordToggle.setTag(R.drawable.ic_show_password);
                    ChangePIN.this.oldPasswordField.setSelection(ChangePIN.this.oldPasswordField.length());
                    return;
                }
                // Otherwise the field returns to the text-class password type and the tag and icon
                // to ic_hide_password, so the next tap takes the first branch again.
                ChangePIN.this.oldPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ChangePIN.this.oldPasswordToggle.setTag(R.drawable.ic_hide_password);
                ChangePIN.this.oldPasswordToggle.setImageResource(R.drawable.ic_hide_password);
            }
        });
        this.newPasswordToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same tag-driven toggle as for the old PIN, applied to the new PIN field.
                if (String.valueOf(ChangePIN.this.newPasswordToggle.getTag()).equals(String.valueOf(R.drawable.ic_hide_password))) {
                    ChangePIN.this.newPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ChangePIN.this.newPasswordToggle.setImageResource(R.drawable.ic_show_password);
                    ChangePIN.this.newPasswordToggle.setTag(R.drawable.ic_show_password);
                    ChangePIN.this.newPasswordField.setSelection(ChangePIN.this.newPasswordField.length());
                    return;
                }
                ChangePIN.this.newPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ChangePIN.this.newPasswordToggle.setTag(R.drawable.ic_hide_password);
                ChangePIN.this.newPasswordToggle.setImageResource(R.drawable.ic_hide_password);
            }
        });
        this.confirmPasswordToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same tag-driven toggle again, for the confirm field.
                if (String.valueOf(ChangePIN.this.confirmPasswordToggle.getTag()).equals(String.valueOf(R.drawable.ic_hide_password))) {
                    ChangePIN.this.confirmPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ChangePIN.this.confirmPasswordToggle.setImageResource(R.drawable.ic_show_password);
                    ChangePIN.this.confirmPasswordToggle.setTag(R.drawable.ic_show_password);
                    ChangePIN.this.confirmPasswordField.setSelection(ChangePIN.this.confirmPasswordField.length());
                    return;
                }
                ChangePIN.this.confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ChangePIN.this.confirmPasswordToggle.setTag(R.drawable.ic_hide_password);
                ChangePIN.this.confirmPasswordToggle.setImageResource(R.drawable.ic_hide_password);
            }
        });
        ChangePIN.this.submitButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Checks run in order and stop at the first failure. An empty old, new or confirm
                // PIN gets an inline error on that field, and a mismatch between new and confirm
                // shows a dialog. Values are not trimmed, so a single space counts as filled.
                if (ChangePIN.this.oldPasswordField.getText().toString().equals("")) {
                    ChangePIN.this.oldPasswordField.setError("Please enter old PIN");
                } else if (ChangePIN.this.newPasswordField.getText().toString().equals("")) {
                    ChangePIN.this.newPasswordField.setError("Please enter new PIN");
                } else if (ChangePIN.this.confirmPasswordField.getText().toString().equals("")) {
                    ChangePIN.this.confirmPasswordField.setError("Please enter confirm PIN");
                } else if (!ChangePIN.this.newPasswordField.getText().toString().equals(ChangePIN.this.confirmPasswordField.getText().toString())) {
                    showMessage("New PIN and confirm PIN not same");
                } else {

                    // The loading dialog is shown on the UI thread before the background work
                    // starts. Handler message 0 or onFailure dismisses it.
                    ChangePIN.this.loadingDialog = LoadingDialog.getInstance();
                    ChangePIN.this.loadingDialog.show(ChangePIN.this, ChangePIN.this.getString(R.string.app_name), false);
                    // The URL is built off the UI thread, and sendRequest is called from this
                    // worker thread too.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The query carries the stored Username and Password, the fixed
                                // circlecode, and the old and new PIN, each URL-encoded as UTF-8.
                                // The confirm field serves only the local match check. If a stored
                                // credential is missing, getString returns null and encoding it
                                // throws, so the catch prints the trace and no request is sent.
                                String sb = ApiConfig.baseUrl +
                                        "ChangePIN.aspx?" +
                                        "UserName=" +
                                        URLEncoder.encode(prefs.getString("Username", null), "UTF-8") +
                                        "&Password=" +
                                        URLEncoder.encode(prefs.getString("Password", null), "UTF-8") +
                                        "&circlecode=12" +
                                        "&OldPassword=" +
                                        URLEncoder.encode(oldPasswordField.getText().toString(), "UTF-8") +
                                        "&NewPassword=" +
                                        URLEncoder.encode(newPasswordField.getText().toString(), "UTF-8");
                                ChangePIN.this.sendRequest(sb);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });

    }
    /**
     * Returns true with no items added, so the options menu is empty.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    /**
     * Only the Up arrow is handled, by finishing the activity; other items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}
