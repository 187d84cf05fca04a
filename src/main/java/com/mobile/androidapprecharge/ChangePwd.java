/*
 * Lets a signed-in user change their login password and keeps the stored copy in step with the
 * server. onCreate sets up three masked fields with show/hide toggles and a submit button. A valid
 * submit builds a query URL on a background thread and passes it to sendRequest, whose RequestTask
 * listener stores the reply in responseBody and posts message 0 to handler. The handler parses the
 * XML reply. On success it writes the new password into the "MyPrefs" preferences so later
 * requests authenticate with it, then clears the fields and shows the server's message.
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
 * Fields are package-private and filled in onCreate. loadingDialog is set only when a valid submit
 * starts a request, before any callback can dismiss it.
 */
public class ChangePwd extends AppCompatActivity {
    LoadingDialog loadingDialog;
    EditText oldPasswordField;
    EditText newPasswordField;
    EditText confirmPasswordField;
    ImageView oldPasswordToggle;
    ImageView newPasswordToggle;
    ImageView confirmPasswordToggle;
    Button submitButton;
    /**
     * Carries the raw reply, or an exception message, from sendRequest to the handler. It starts
     * empty rather than null.
     */
    String responseBody = "";
    /**
     * Private "MyPrefs" file, read for the credentials sent with each request and written with the
     * new password on success.
     */
    SharedPreferences prefs;
    ProgressDialog progressDialog;

    /**
     * Runs RequestTask asynchronously for url. A reply goes through handler message 0 for parsing,
     * while a failure is reported here directly.
     */
    private void sendRequest(String url) {
        try {
            RequestTask requestTask = new RequestTask(ChangePwd.this, url, new ResponseListener() {
                @Override
                public void onResponse(String responseBody) {
                    // The field is set before posting, since handleMessage reads it rather than
                    // this parameter.
                    ChangePwd.this.responseBody = responseBody;
                    handler.sendEmptyMessage(0);
                }
                @Override
                public void onFailure() {
                    // With nothing to parse, the loading dialog is closed here instead of in the
                    // handler.
                    loadingDialog.dismiss();
                    showMessage("Error in request");
                }
            });
            requestTask.execute();
        } catch (Exception e) {
            // An error creating or starting the task is fed to the handler like a reply. Parsing
            // this text as XML then fails, and the handler's catch shows that error.
            responseBody =  e.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Gives the text of the first tagName descendant of element: "Success" for
     * <status>Success</status>, and "" for an empty tag such as <message/>. A missing tag makes
     * item(0) null and the call throws, which ends in the handler's catch.
     */
    private static String getTagText(String tagName, Element element) {
        NodeList childNodes = element.getElementsByTagName(tagName).item(0).getChildNodes();
        return childNodes.item(0) != null ? childNodes.item(0).getNodeValue() : "";
    }

    // 0: server response received; 1 and 3: hide progress; 2: show the response as HTML
    Handler handler = new Handler() {
        // Handles messages on the main thread, whose Looper this handler was bound to when the
        // activity created it, so the UI changes below are made on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadingDialog.dismiss();
                    try {
                        // The reply is turned into bytes with the platform default charset and
                        // parsed as one XML document. Anything not well-formed throws into the
                        // catch.
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(responseBody.getBytes())));
                        doc.getDocumentElement().normalize();
                        // Only the first <data> element is used. When it is absent nothing is
                        // shown and the fields stay filled.
                        NodeList nodes = doc.getElementsByTagName("data");
                        if (nodes.getLength() > 0) {
                            Element element = (Element) nodes.item(0);
                            String status = getTagText("status", element);
                            String message = getTagText("message", element);
                            // Exact, case-sensitive comparison. Any other status shows the
                            // server's message and returns before the stored password or the
                            // fields are touched.
                            if (!status.equals("Success")) {
                                showMessage(message);
                                return;
                            }
                            // On success the new password replaces the stored "Password" before
                            // anything else, so later requests from this screen send the new
                            // value.
                            SharedPreferences.Editor edit = prefs.edit();
                            // Reads the new password from the field before the fields are cleared
                            // below. Reversing these steps would store an empty string.
                            edit.putString("Password", newPasswordField.getText().toString());
                            edit.commit();
                            oldPasswordField.setText("");
                            newPasswordField.setText("");
                            confirmPasswordField.setText("");
                            showMessage(message);
                        }
                    } catch (Exception e) {
                        // Parse failures and missing status or message tags end here, and the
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
                    // Shows responseBody as HTML inside a dialog whose OK button cancels it.
                    WebView webView = new WebView(ChangePwd.this);
                    webView.loadData(responseBody, "text/html", "utf-8");
                    AlertDialog dialog = new AlertDialog.Builder(ChangePwd.this).create();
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
     * Builds a dialog from the my_dialog layout showing message. Inflating with the content view
     * as parent but attachToRoot false keeps the layout's parameters while letting the builder own
     * the view.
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
        // Attached after show(), but the final alertDialog is captured, so the OK button always
        // dismisses this dialog.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_change_pwd);
        // Applies the slide animation pair for entering this screen.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Change Password");
        this.oldPasswordField = (EditText) findViewById(R.id.etOldPwd);
        this.newPasswordField = (EditText) findViewById(R.id.etNewPwd);
        this.confirmPasswordField = (EditText) findViewById(R.id.etConPwd);
        this.submitButton = (Button) findViewById(R.id.bttnAdd);
        this.oldPasswordToggle = (ImageView) findViewById(R.id.imgPassword);
        // Each toggle's tag records which drawable it shows. The click handlers branch on it, so
        // every change to the icon also updates the tag.
        this.oldPasswordToggle.setTag(R.drawable.ic_hide_password);
        this.newPasswordToggle = (ImageView) findViewById(R.id.imgPassword2);
        this.newPasswordToggle.setTag(R.drawable.ic_hide_password);
        this.confirmPasswordToggle = (ImageView) findViewById(R.id.imgPassword3);
        this.confirmPasswordToggle.setTag(R.drawable.ic_hide_password);
        this.prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Enables the Up arrow, which onOptionsItemSelected answers by finishing.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.oldPasswordToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // In the hide state the field gets the bare password variation as input type, the
                // icon and tag become ic_show_password, and the cursor is moved to the end of the
                // text. String.valueOf is used because the tag is a boxed Integer.
                if (String.valueOf(ChangePwd.this.oldPasswordToggle.getTag()).equals(String.valueOf(R.drawable.ic_hide_password))) {
                    ChangePwd.this.oldPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ChangePwd.this.oldPasswordToggle.setImageResource(R.drawable.ic_show_password);
                    ChangePwd.this.oldPasswordToggle.setTag(R.drawable.ic_show_password);
                    ChangePwd.this.oldPasswordField.setSelection(ChangePwd.this.oldPasswordField.length());
                    return;
                }
                // From the show state the field goes back to the text-class password type and the
                // tag and icon to ic_hide_password, so taps alternate between the two branches.
                ChangePwd.this.oldPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ChangePwd.this.oldPasswordToggle.setTag(R.drawable.ic_hide_password);
                ChangePwd.this.oldPasswordToggle.setImageResource(R.drawable.ic_hide_password);
            }
        });
        this.newPasswordToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same tag-driven toggle, for the new password field.
                if (String.valueOf(ChangePwd.this.newPasswordToggle.getTag()).equals(String.valueOf(R.drawable.ic_hide_password))) {
                    ChangePwd.this.newPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ChangePwd.this.newPasswordToggle.setImageResource(R.drawable.ic_show_password);
                    ChangePwd.this.newPasswordToggle.setTag(R.drawable.ic_show_password);
                    ChangePwd.this.newPasswordField.setSelection(ChangePwd.this.newPasswordField.length());
                    return;
                }
                ChangePwd.this.newPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ChangePwd.this.newPasswordToggle.setTag(R.drawable.ic_hide_password);
                ChangePwd.this.newPasswordToggle.setImageResource(R.drawable.ic_hide_password);
            }
        });
        this.confirmPasswordToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same tag-driven toggle, for the confirm field.
                if (String.valueOf(ChangePwd.this.confirmPasswordToggle.getTag()).equals(String.valueOf(R.drawable.ic_hide_password))) {
                    ChangePwd.this.confirmPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ChangePwd.this.confirmPasswordToggle.setImageResource(R.drawable.ic_show_password);
                    ChangePwd.this.confirmPasswordToggle.setTag(R.drawable.ic_show_password);
                    ChangePwd.this.confirmPasswordField.setSelection(ChangePwd.this.confirmPasswordField.length());
                    return;
                }
                ChangePwd.this.confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ChangePwd.this.confirmPasswordToggle.setTag(R.drawable.ic_hide_password);
                ChangePwd.this.confirmPasswordToggle.setImageResource(R.drawable.ic_hide_password);
            }
        });
        ChangePwd.this.submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Validation stops at the first failure. Empty fields get an inline error in the
                // order old, new, confirm, and a new/confirm mismatch opens a dialog. No trimming
                // is done, so whitespace counts as input.
                if (ChangePwd.this.oldPasswordField.getText().toString().equals("")) {
                    ChangePwd.this.oldPasswordField.setError("Please enter old password");
                } else if (ChangePwd.this.newPasswordField.getText().toString().equals("")) {
                    ChangePwd.this.newPasswordField.setError("Please enter new password");
                } else if (ChangePwd.this.confirmPasswordField.getText().toString().equals("")) {
                    ChangePwd.this.confirmPasswordField.setError("Please enter confirm password");
                } else if (!ChangePwd.this.newPasswordField.getText().toString().equals(ChangePwd.this.confirmPasswordField.getText().toString())) {
                    showMessage("New password and confirm password not same");
                } else {

                    // Shown on the UI thread before the worker starts, and dismissed by handler
                    // message 0 or onFailure.
                    ChangePwd.this.loadingDialog = LoadingDialog.getInstance();
                    ChangePwd.this.loadingDialog.show(ChangePwd.this, ChangePwd.this.getString(R.string.app_name), false);
                    // Builds the URL and calls sendRequest from a worker thread rather than the UI
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Sends the stored Username and Password, the fixed circlecode,
                                // and the old and new passwords, each URL-encoded as UTF-8. The
                                // confirm value is used only for the local match check. A missing
                                // stored credential makes getString return null, encoding it
                                // throws, and the catch only prints the trace, so no request goes
                                // out.
                                String sb = ApiConfig.baseUrl +
                                        "ChangePwd.aspx?" +
                                        "UserName=" +
                                        URLEncoder.encode(prefs.getString("Username", null), "UTF-8") +
                                        "&Password=" +
                                        URLEncoder.encode(prefs.getString("Password", null), "UTF-8") +
                                        "&circlecode=12" +
                                        "&OldPassword=" +
                                        URLEncoder.encode(oldPasswordField.getText().toString(), "UTF-8") +
                                        "&NewPassword=" +
                                        URLEncoder.encode(newPasswordField.getText().toString(), "UTF-8");
                                ChangePwd.this.sendRequest(sb);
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
     * Returns true without adding items, leaving the options menu empty.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    /**
     * Finishes the activity for the Up arrow and passes every other item to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}
