/*
 * A plain data holder with public fields and no logic. Every value except number is kept as a
 * String, amounts and flags included.
 */
package ir.zenvodor.app.Struct;

/**
 * One row of /user_payments; number is its place in the list, counted from the top.
 */
public class StructOrder {
    public int number;
    public String id, sid, amount, link, mobile, service, status, RefID, Tracking, server_tracking,
            is_mobile, user, description, created_at, updated_at;
}
