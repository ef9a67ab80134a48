/*
 * A singleton that builds the app's AlertDialog and PopupMenu prompts and reports the user's
 * choice through a CallBackG of Boolean or String. Each method creates and shows its dialog at
 * once from the given context, and the callback fires later from a click listener. showWithAction
 * and addProductWish are fixed-text shortcuts into showWithActionButton.
 */
package com.melvoza.ggn_mk_prm.wishdrop.UtilsG;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

/**
 * The app's confirm, information, report and share dialogs. Each callback runs only for the
 * user's choice; dismissing a dialog or answering No calls nothing.
 */
public class DialogHelper {

    private static final DialogHelper ourInstance = new DialogHelper();

    public static DialogHelper getInstance() {
        return ourInstance;
    }

    private DialogHelper() {
    }

    /**
     * A one-item popup menu anchored on the view; picking the item gives true.
     */
    public void showDeleteMenu(Context context, View view, String title, final CallBackG<Boolean> callBackG) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        // The menu has exactly one item, so the listener treats any click as that item and does
        // not check which one it got.
        popupMenu.getMenu().add(title);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning true tells PopupMenu that the click was handled.
                callBackG.CallBackG(true);
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * A message that must be acknowledged with OK.
     */
    public void showInformation(Context context, String message, final CallBackG<String> callBackG) {
        new AlertDialog.Builder(context)
                .setTitle("WishDrop")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBackG.CallBackG("OK");
                    }
                })
                .show();
    }

    /**
     * A two-button confirmation with a caller-given title whose callback argument is always the
     * literal "Yes".
     */
    public void showWithActionButton(Context context, String title, String message, final CallBackG<String> callBackG) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBackG.CallBackG("Yes");
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * This is the same confirmation with the app name as its title.
     */
    public void showWithAction(Context context, String message, CallBackG<String> callBackG) {
        showWithActionButton(context, "WishDrop", message, callBackG);
    }

    /**
     * Asks for the reason of a report; Report gives the text typed.
     */
    public void reportAbuse(Context context, String title, final CallBackG<String> callBackG) {
        // The field is final so the click listener can read its text when Report is pressed, not
        // when the dialog is built.
        final EditText edReason = new EditText(context);
        edReason.setHint("Reason");
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(edReason)
                .setPositiveButton("Report", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding spaces are trimmed, and an empty or blank reason still
                        // reaches the callback as "".
                        callBackG.CallBackG(edReason.getText().toString().trim());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * A fixed prompt for adding the product to the wish list; choosing Yes calls back with "Yes".
     */
    public void addProductWish(Context context, CallBackG<String> callBackG) {
        showWithActionButton(context, "Add wish", "Do you want to add this product to your wish list ?", callBackG);
    }

    /**
     * Offers "Share" (the picture through the share sheet), adding the wish or drop to my wish list
     * (share_as_mywish makes a drop a wish too, so isDrop changes nothing here), and "Cancel"; the
     * chosen item's text is given back.
     */
    public void shareWish(Context context, String title, boolean isDrop, final CallBackG<String> callBackG) {
        final String[] items = {"Share", "Add to my wish list", "Cancel"};
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback receives the label itself, so callers must compare against
                        // these exact strings; Cancel is passed on as well rather than being
                        // handled here.
                        callBackG.CallBackG(items[which]);
                    }
                })
                .show();
    }
}
