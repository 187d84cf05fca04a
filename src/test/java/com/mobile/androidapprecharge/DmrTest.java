/*
 * Checks the beneficiary list in two ways: once reached through a real sender lookup and followed
 * by a transfer, and once fed directly through the adapter.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.oneinrecharge2.R;

import java.util.ArrayList;

import org.junit.Test;

public class DmrTest extends ApiTest {
    @Test
    public void listsSendersBeneficiariesAndTransfersToTheTappedOne() {
        // Dmr ignores the intent's extras and reads the data key of MyPrefs, so the two rows are
        // what the lookup for VERIFIED left there.
        Dmr dmr = open(Dmr.class, started(SendMoneyTest.lookUp(VERIFIED), Dmr.class));
        ListView list = dmr.findViewById(R.id.lvBeneficiary);
        assertEquals(2, list.getAdapter().getCount());
        // getView builds row 1 directly, without laying out the list.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Meena Iyer", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Anna Nagar", ((TextView) row.findViewById(R.id.tvBranch)).getText().toString());
        // tvDetails puts the bank, the account number and the IFSC on separate lines.
        assertEquals("HDFC Bank\n502000112233\nHDFC0005678", ((TextView) row.findViewById(R.id.tvDetails)).getText().toString());

        // Tapping position 1 sends Meena Iyer's fields as extras, including id B2.
        list.performItemClick(row, 1, 1);
        Intent transfer = started(dmr, TransferMoney.class);
        assertEquals("Meena Iyer", transfer.getStringExtra("name"));
        assertEquals("HDFC Bank", transfer.getStringExtra("bank"));
        assertEquals("HDFC0005678", transfer.getStringExtra("ifsc"));
        assertEquals("502000112233", transfer.getStringExtra("account"));
        assertEquals("B2", transfer.getStringExtra("id"));
        TransferMoney screen = open(TransferMoney.class, transfer);
        // A transfer of 700 takes the 5000.00 balance set in ApiTest down to 4300.00, and the
        // transfer screen then closes.
        assertEquals("Rs 700 sent to Meena Iyer by IMPS", TransferMoneyTest.transfer(screen, "700"));
        assertEquals("4300.00", prefs.getString("Balance2", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void updatedListIsShownWhole() {
        ListView list = open(Dmr.class, new Intent()).findViewById(R.id.lvBeneficiary);
        // Calls updateItems twice with the same list, adding to the list between the calls; both
        // items must then show.
        BeneficiaryAdapter adapter = (BeneficiaryAdapter) list.getAdapter();
        ArrayList<Beneficiary> items = new ArrayList<Beneficiary>();
        items.add(new Beneficiary("B1", "Anil Sharma", "State Bank of India", "Fort", "SBIN0001234", "123456789012"));
        adapter.updateItems(items);
        items.add(new Beneficiary("B2", "Meena Iyer", "HDFC Bank", "Anna Nagar", "HDFC0005678", "502000112233"));
        adapter.updateItems(items);
        assertEquals(2, adapter.getCount());
        assertEquals("Meena Iyer", ((TextView) adapter.getView(1, null, list).findViewById(R.id.tvName)).getText().toString());
    }
}
