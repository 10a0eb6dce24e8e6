/*
 * Asks whether to drop the screen whose name it is given. It is placed and sized as
 * DialogDisplayVersion is, from the width given to newInstance. OK and Cancel call the host's
 * DropCallBack.dialogDropFinished with the button's id, and the host dismisses the dialog.
 */
package org.veltelix.sketchpad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class DropDialog extends DialogDisplayVersion
{
    public static DropDialog newInstance(int width, String name)
    {
        Bundle args = new Bundle();
        args.putInt("width",width);
        args.putString("name",name);
        DropDialog frag = new DropDialog();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                DropCallBack mCallBack = (DropCallBack) getActivity();
                mCallBack.dialogDropFinished(id);
            }
        };

        return new AlertDialog.Builder(getActivity(),R.style.dialogstyle2)
                .setTitle(R.string.menu_drop_screen)
                .setMessage(getString(R.string.drop_question, getArguments().getString("name")))
                .setPositiveButton(android.R.string.ok, buttonListener)
                .setNegativeButton(android.R.string.cancel, buttonListener)
                .create();
    }
}
