/*
 * Asks for the name of the screen that Load screen adds, in a text field from the itemscreen
 * layout. It is placed and sized as DialogDisplayVersion is, from the width given to newInstance.
 * OK and Cancel call the host's MainCallBack.dialogScreenFinished with the button's id
 * (DialogInterface.BUTTON_POSITIVE is MainCallBack.OK_BUTTON); the host reads the name through
 * getScreenValue and dismisses the dialog.
 */
package org.veltelix.sketchpad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class ScreenEnterDialog extends DialogDisplayVersion
{
    private EditText screenValue;

    public static ScreenEnterDialog newInstance(int width)
    {
        Bundle args = new Bundle();
        args.putInt("width",width);
        ScreenEnterDialog frag = new ScreenEnterDialog();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.itemscreen, null);
        screenValue = itemView.findViewById(R.id.screenValue);

        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                MainCallBack mCallBack = (MainCallBack) getActivity();
                mCallBack.dialogScreenFinished(id);
            }
        };

        return new AlertDialog.Builder(getActivity(),R.style.dialogstyle2)
                .setTitle(R.string.menu_load_screen)
                .setView(itemView)
                .setPositiveButton(android.R.string.ok, buttonListener)
                .setNegativeButton(android.R.string.cancel, buttonListener)
                .create();
    }

    public String getScreenValue()
    {
        return screenValue.getText().toString();
    }
}
