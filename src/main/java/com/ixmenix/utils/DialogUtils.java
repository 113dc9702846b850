/*
 * Shows AlertDialogs built from a title, a message and one to three buttons. The shorter overloads
 * fill in a fixed default title and a null listener, and each call shows its dialog at once.
 */
package com.ixmenix.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

    /**
     * A null listener still lets the positive button close the dialog.
     */
    public static void show(Context context,String title,String msg,DialogInterface.OnClickListener click){
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("确定", click).show();

    }

    public static void show(Context context,String title,String msg){
        show(context,title,msg,null);
    }

    public static void show(Context context,String msg){
        show(context,"提示信息",msg,null);
    }

    /**
     * buttonTitle and clickListener must each have at least two entries: index 0 is the positive
     * button and index 1 the negative.
     */
    public static void choose2(Context context,String title,String msg,String[] buttonTitle,DialogInterface.OnClickListener[] clickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(msg).setPositiveButton(buttonTitle[0], clickListener[0])
                .setNegativeButton(buttonTitle[1], clickListener[1]).show();
    }

    public static void choose2(Context context,String msg,String[] buttonTitle,DialogInterface.OnClickListener[] clickListener){
        choose2(context,"提示信息",msg,buttonTitle,clickListener);
    }


    /**
     * Each array needs at least three entries: index 0 is positive, 1 negative and 2 neutral.
     */
    public static void choose3(Context context,String title,String msg,String[] buttonTitle,DialogInterface.OnClickListener[] clickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(msg).setPositiveButton(buttonTitle[0], clickListener[0])
                .setNegativeButton(buttonTitle[1], clickListener[1]).setNeutralButton(buttonTitle[2], clickListener[2]).show();
    }

    public static void choose3(Context context,String msg,String[] buttonTitle,DialogInterface.OnClickListener[] clickListener){
        choose3(context,"提示信息",msg,buttonTitle,clickListener);
    }

}
