/*
 * A plain data holder with public fields only. Amounts and the charges before and after are kept
 * as strings.
 */
package ir.zenvodor.app.Struct;

/**
 * One row of /user_transactions; number is its place in the list, counted from the top.
 */
public class StructTransaction {
    public int number;
    public String id, sid, RefID, amount, reason, after_charge, before_charge, status, user, direct,
            subset, created_at, updated_at;
}
