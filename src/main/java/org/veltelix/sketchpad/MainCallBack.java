package org.veltelix.sketchpad;

//  A callback interface for the main dialog screen to transfer data back to the caller
// object.

public interface MainCallBack {

    /**
     * Values match the platform's negative (-2) and positive (-1) dialog button constants.
     */
    static int CANCEL_BUTTON = -2;
    static int OK_BUTTON = -1;
    void dialogScreenFinished(int returnValue);
    void dialogVersionFinished();
}
