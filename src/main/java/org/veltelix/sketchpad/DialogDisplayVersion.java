/*
 * Shows a cancelable version dialog built from the itemversion layout, placed near the top-left of
 * the screen. In onStart its width is set to 380 density-scaled units, capped at the passed screen
 * width minus 160. The host activity must implement MainCallBack, because the Return button calls
 * dialogVersionFinished so the host can dismiss the dialog.
 */
package org.veltelix.sketchpad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DialogDisplayVersion extends DialogFragment
{
    private static final String TAG = "DialogDisplayVersion";

    private View itemView;

    /**
     * Static, so the width from the most recent onCreate is shared by every instance of this
     * dialog.
     */
    private static int mWidth;

    public static DialogDisplayVersion newInstance(int width)
    {
        Bundle args = new Bundle();
        args.putInt("width",width);
        DialogDisplayVersion frag = new DialogDisplayVersion();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Falls back to 1 when no width argument was supplied through newInstance.
        mWidth = getArguments().getInt("width", 1);
        setCancelable(true);
    }

    @Override
    public void onStart(){
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();

        // Without a dialog there is no window to position or size, so onStart stops here.
        if(dialog == null)
            return;

        Window window = getDialog().getWindow();
        // With TOP|LEFT gravity, the x and y set next are pixel offsets from the window's top-left
        // corner.
        window.setGravity(Gravity.TOP|Gravity.LEFT);
        WindowManager.LayoutParams wlp=window.getAttributes();
        wlp.x = 30;
        wlp.y = 400;
        window.setAttributes(wlp);

        // The width is 380 density-scaled units. A density of 2.75 gives 1045, and with mWidth 720
        // the clamp below cuts that to 560.
        int dialogWidth = (int) (getResources().getDisplayMetrics().density * 380);

        if (dialogWidth > mWidth - 160)
            dialogWidth = mWidth - 160;

        dialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        itemView = LayoutInflater.from(getActivity()).inflate(R.layout.itemversion, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.dialogstyle2);

        builder.setView(itemView);

        builder.setNegativeButton(R.string.dialog_button_return, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialogFinished();
            }
        });

        return builder.create();
    }

    /**
     * Casts the host activity to MainCallBack, which throws if the host does not implement it.
     */
    private void dialogFinished()
    {
        MainCallBack mCallBack = (MainCallBack) getActivity();
        // return to the calling activity
        mCallBack.dialogVersionFinished();
    }


}
