/*
 * Signs the user in. The button checks both fields, shows the shared LoadingDialog and sends the
 * credentials as a GET to login.aspx through RequestTask. The reply comes back on the main thread
 * to onAnswer, which reads the first data element of the XML. It either shows that element's
 * message in a my_dialog popup, or saves the sign-in to MyPrefs and replaces this screen with
 * MainActivity. loadingDialog is set on the click, so onAnswer relies on a click having come
 * first.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.oneinrecharge2.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Login extends AppCompatActivity {
    LoadingDialog loadingDialog;
    EditText userNameField;
    EditText passwordField;
    CheckBox rememberBox;
    Button loginButton;
    SharedPreferences prefs;

    /**
     * Returns the text of the first tagName element under element, or "" when that element is
     * empty; the tag must be present in the reply.
     */
    private static String getTagText(String tagName, Element element) {
        NodeList childNodes = element.getElementsByTagName(tagName).item(0).getChildNodes();
        return childNodes.item(0) != null ? childNodes.item(0).getNodeValue() : "";
    }
    private void onAnswer(String responseBody) {
        // The spinner is dismissed before parsing so it is gone whatever the outcome, including
        // the parse failures caught below.
        loadingDialog.dismiss();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(responseBody.getBytes())));
            // normalize merges adjacent text nodes, so the first child that getTagText reads holds
            // the whole text.
            doc.getDocumentElement().normalize();
            NodeList nodes = doc.getElementsByTagName("data");
            // A reply with no data element skips both branches: the spinner is gone and no message
            // appears.
            if (nodes.getLength() > 0) {
                Element element = (Element) nodes.item(0);
                // Only the exact text Success counts; "success" shows the server's message
                // instead.
                if (!getTagText("status", element).equals("Success")) {
                    showMessage(getTagText("message", element));
                    return;
                }
                // Stores what was typed rather than anything echoed back, plus Remember as On or
                // Off and balance2 as Balance2. commit writes synchronously, so the values are in
                // place when MainActivity starts.
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("Username", userNameField.getText().toString());
                edit.putString("Password", passwordField.getText().toString());
                edit.putString("Remember", rememberBox.isChecked() ? "On" : "Off");
                edit.putString("Balance2", getTagText("balance2", element));
                edit.commit();
                // finish drops Login from the back stack, so pressing Back on the home screen
                // doesn't return to this form.
                finish();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        } catch (Exception e) {
            showMessage(e.getMessage());
        }
    }
    /**
     * Puts message into the tvDialogText of the my_dialog layout, which is where
     * ApiTest.messageAfter reads it; the OK button only dismisses the popup.
     */
    private void showMessage(String message) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        ((TextView)dialogView.findViewById(R.id.tvDialogText)).setText(message);
        Button button = (Button)dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
        setTitle("Login");
        this.userNameField = (EditText) findViewById(R.id.etUserName);
        this.passwordField = (EditText) findViewById(R.id.etPassword);
        this.rememberBox = (CheckBox) findViewById(R.id.cbRemember);
        this.loginButton = (Button) findViewById(R.id.bttnLogin);
        this.prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The checks stop at the first empty field, user name before password, and nothing
                // is sent until both are filled.
                if (Login.this.userNameField.getText().toString().equals("")) {
                    Login.this.userNameField.setError("Please enter user name");
                } else if (Login.this.passwordField.getText().toString().equals("")) {
                    Login.this.passwordField.setError("Please enter password");
                } else {
                    Login.this.loadingDialog = LoadingDialog.getInstance();
                    Login.this.loadingDialog.show(Login.this, Login.this.getString(R.string.title_pleasewait), false);
                    try {
                        // Both values are URL-encoded so that symbols stay inside their own
                        // parameter: a password a&b goes out as a%26b.
                        String url = ApiConfig.baseUrl + "login.aspx?UserName=" +
                                URLEncoder.encode(userNameField.getText().toString(), "UTF-8") +
                                "&Password=" +
                                URLEncoder.encode(passwordField.getText().toString(), "UTF-8");
                        new RequestTask(Login.this, url, new ResponseListener() {
                            @Override
                            public void onResponse(String responseBody) {
                                onAnswer(responseBody);
                            }
                            @Override
                            public void onFailure() {
                                // Reached for any status other than 200, or for a connection
                                // error.
                                loadingDialog.dismiss();
                                showMessage("Error in request");
                            }
                        }).execute();
                    } catch (Exception e) {
                        // Catches the checked exception that URLEncoder.encode declares; the
                        // spinner is already showing by this point, so it is closed here.
                        loadingDialog.dismiss();
                        showMessage(e.getMessage());
                    }
                }
            }
        });
    }
}
