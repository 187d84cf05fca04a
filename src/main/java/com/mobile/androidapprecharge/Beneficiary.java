/*
 * An immutable record of one payee, built by Dmr from a Beneficiary XML element and read back when
 * a row is tapped. All six values are kept as the strings given, so an account number keeps any
 * leading zeros.
 */
package com.mobile.androidapprecharge;

public class Beneficiary
{
    private final String id, name, bank, branch, ifsc, accountNumber;

    public Beneficiary(String id, String name, String bank, String branch, String ifsc, String accountNumber)
    {
        this.id = id;
        this.name = name;
        this.bank = bank;
        this.branch = branch;
        this.ifsc = ifsc;
        this.accountNumber = accountNumber;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getBranch()
    {
        return branch;
    }

    // the bank's name
    public String getTitle()
    {
        return bank;
    }

    public String getAccountNumber()
    {
        return accountNumber;
    }

    // the IFSC
    public String getSubtitle()
    {
        return ifsc;
    }
}
