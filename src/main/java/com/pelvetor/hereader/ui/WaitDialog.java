/*
 * Holds an AlertDialog reference and passes a cancel listener to it only when that reference is
 * non-null; with a null dialog, setCancelListener does nothing and the listener is dropped.
 */
package com.pelvetor.hereader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class WaitDialog
{
     private AlertDialog dialog;
     public WaitDialog(Activity activity)
     {

     }

     public void setCancelListener(DialogInterface.OnCancelListener listener)
     {
          if(dialog != null)
          {
               dialog.setOnCancelListener(listener);
          }
     }

     public void showMessage(String msg)
     {

     }

     public void dismiss()
     {

     }


     public void updateMessage(String message)
     {

     }
}
