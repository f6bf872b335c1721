/*
 * Abstract hooks through which screens report results, selections and messages.
 */
package app.game;

public abstract class ScreenCallback {

    public abstract void onResult(int result, int arg);

    public abstract void onSelect(String s);

    public abstract void onMessage(String message);
}
