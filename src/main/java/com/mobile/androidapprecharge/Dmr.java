/*
 * Shows the beneficiaries listed in the XML saved under "data" in MyPrefs, and opens TransferMoney
 * for the one tapped. onCreate parses that XML once and turns each Beneficiary element into an
 * entry in the beneficiaries list. It hands that same list to a BeneficiaryAdapter, and the click
 * listener indexes it by position to fill the transfer extras. Nothing is fetched over the network
 * here, so the list is only as current as the stored XML.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.oneinrecharge2.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Dmr extends AppCompatActivity
{
    /**
     * The adapter and the click listener share this list, so a row's position is also its index
     * here; in DmrTest, position 1 is Meena Iyer.
     */
    ArrayList<Beneficiary> beneficiaries = new ArrayList<Beneficiary>();
    SharedPreferences prefs;

    /**
     * Returns the text of the first nodeName element found anywhere below line, or "" when that
     * element has no children, as with <ifsc/>. The element must exist, because item(0) on an
     * empty list gives null.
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
        setContentView(R.layout.activity_dmr);
        setTitle("Beneficiaries");
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        try
        {
            // A parse failure, or a missing child tag inside the loop, lands in the catch below.
            // Beneficiaries added before it stay, so the screen still opens with a partial or
            // empty list.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(prefs.getString("data", "").getBytes())));
            NodeList nodes = doc.getElementsByTagName("Beneficiary");
            for (int i = 0; i < nodes.getLength(); i++)
            {
                Element element = (Element) nodes.item(i);
                // The argument order follows the constructor, so the XML's accountno becomes
                // accountNumber, the last argument.
                beneficiaries.add(new Beneficiary(getChildText("id", element), getChildText("name", element), getChildText("bank", element), getChildText("branch", element), getChildText("ifsc", element), getChildText("accountno", element)));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        ListView listView = (ListView) findViewById(R.id.lvBeneficiary);
        listView.setAdapter(new BeneficiaryAdapter(this, R.layout.beneficiary_row, beneficiaries));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Beneficiary beneficiary = beneficiaries.get(position);
                Intent intent = new Intent(Dmr.this, TransferMoney.class);
                // TransferMoney is started with the keys name, bank, ifsc, account and id; bank
                // comes from getTitle and ifsc from getSubtitle.
                intent.putExtra("name", beneficiary.getName());
                intent.putExtra("bank", beneficiary.getTitle());
                intent.putExtra("ifsc", beneficiary.getSubtitle());
                intent.putExtra("account", beneficiary.getAccountNumber());
                intent.putExtra("id", beneficiary.getId());
                startActivity(intent);
            }
        });
    }
}
