/*
 * Registers a sender. The mobile number arrives in the "mobile" extra and the user types a name;
 * the button sends both, with the stored sign-in, to addsender.aspx through RequestTask. The reply
 * reaches onAnswer on the main thread. On failure it shows the server's message in a my_dialog
 * popup and the screen stays open; on success it shows the message as a Toast and finishes back to
 * the screen that opened this one. The shared LoadingDialog is shown on the click and dismissed on
 * every answer path.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.oneinrecharge2.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class addremitter extends AppCompatActivity {
    LoadingDialog loadingDialog;
    EditText nameField;
    Button addButton;
    String mobile;
    SharedPreferences prefs;

    /**
     * Returns the text of the first tagName element, or "" when that element is empty; the reply
     * must contain the tag.
     */
    private static String getTagText(String tagName, Element element) {
        NodeList childNodes = element.getElementsByTagName(tagName).item(0).getChildNodes();
        return childNodes.item(0) != null ? childNodes.item(0).getNodeValue() : "";
    }
    private void onAnswer(String responseBody) {
        // The spinner is closed first so that no outcome below leaves it on screen.
        loadingDialog.dismiss();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(responseBody.getBytes())));
            doc.getDocumentElement().normalize();
            NodeList nodes = doc.getElementsByTagName("data");
            // A reply without a data element ends here, with no message and the screen still open.
            if (nodes.getLength() > 0) {
                Element element = (Element) nodes.item(0);
                // Anything other than the exact text Success keeps the screen open and shows the
                // server's message.
                if (!getTagText("status", element).equals("Success")) {
                    showMessage(getTagText("message", element));
                    return;
                }
                // On success the server's message goes to a Toast instead of the popup, because
                // finish closes this screen straight after.
                Toast.makeText(getApplicationContext(), getTagText("message", element), Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Exception e) {
            showMessage(e.getMessage());
        }
    }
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
        setContentView(R.layout.activity_addremitter);
        setTitle("Add Remitter");
        // This is null if the caller sent no extra; encoding it in the click listener then throws,
        // and the catch there shows the exception's message.
        this.mobile = getIntent().getStringExtra("mobile");
        ((TextView) findViewById(R.id.tvMobile)).setText(this.mobile);
        this.nameField = (EditText) findViewById(R.id.etName);
        this.addButton = (Button) findViewById(R.id.bttnAdd);
        this.prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        this.addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only the name is checked; the mobile number is sent exactly as it was received.
                if (addremitter.this.nameField.getText().toString().equals("")) {
                    addremitter.this.nameField.setError("Please enter name");
                    return;
                }
                addremitter.this.loadingDialog = LoadingDialog.getInstance();
                addremitter.this.loadingDialog.show(addremitter.this, addremitter.this.getString(R.string.title_pleasewait), false);
                try {
                    // Username and Password are read from MyPrefs at click time, so a password
                    // that ChangePwd saved after Login is the one sent. If either key is missing,
                    // encoding the null throws and the catch below reports it. Every value is
                    // URL-encoded, so a name such as Ravi & Sons stays one parameter.
                    String url = ApiConfig.baseUrl + "addsender.aspx?UserName=" +
                            URLEncoder.encode(prefs.getString("Username", null), "UTF-8") +
                            "&Password=" +
                            URLEncoder.encode(prefs.getString("Password", null), "UTF-8") +
                            "&mobile=" +
                            URLEncoder.encode(mobile, "UTF-8") +
                            "&name=" +
                            URLEncoder.encode(nameField.getText().toString(), "UTF-8");
                    new RequestTask(addremitter.this, url, new ResponseListener() {
                        @Override
                        public void onResponse(String responseBody) {
                            onAnswer(responseBody);
                        }
                        @Override
                        public void onFailure() {
                            // Reached for any status other than 200, or for a connection error.
                            loadingDialog.dismiss();
                            showMessage("Error in request");
                        }
                    }).execute();
                } catch (Exception e) {
                    loadingDialog.dismiss();
                    showMessage(e.getMessage());
                }
            }
        });
    }
}
