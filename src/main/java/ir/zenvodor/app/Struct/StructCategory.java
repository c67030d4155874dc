/*
 * A plain mutable pair with public fields and no behaviour.
 */
package ir.zenvodor.app.Struct;

/**
 * One order category: key selects its services, value is the label shown in the spinner.
 */
public class StructCategory {
    public String key;
    public String value;
}
