/*
 * A checked exception; the constructor ignores its int and sets no message.
 */
package app.editor;

public class FigureException extends Exception {
    public FigureException(int reason) {
        super();
    }
}
