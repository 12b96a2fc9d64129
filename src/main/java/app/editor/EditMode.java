/*
 * Four constants whose ordinals follow declaration order, starting at NORMAL.
 */
package app.editor;

public enum EditMode {
    NORMAL,
    INSERT,
    EDIT,
    ERASE
}
