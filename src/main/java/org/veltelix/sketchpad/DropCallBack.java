/*
 * Callback an activity implements to receive the button id a drop dialog finished with.
 */
package org.veltelix.sketchpad;

public interface DropCallBack
{
    void dialogDropFinished(int id);
}
