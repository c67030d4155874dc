/*
 * Callback with two outcomes, each delivering a text.
 */
package ir.zenvodor.app.Listener;

public interface GetString {
    public void onSuccess(String text);
    public void onFail(String text);
}
