/*
 * A plain holder pairing a numeric id with a display string.
 */
package ir.zenvodor.app.Struct;

/**
 * One service of a category: id is posted with the order, title is shown in the spinner.
 */
public class StructProduct {
    public int id;
    public String title;
}
