package app.decode;

/**
 * Which camera frames the camera decoder saves as images.
 */
public enum SaveImageMode {
    NOTSAVE, SAVEPREVIEWLASTBMP, SAVEDECODESUCCESSLASTBMP, SAVEPREVIEWALLBMP, SAVEDECODESUCCESSALLBMP
}
