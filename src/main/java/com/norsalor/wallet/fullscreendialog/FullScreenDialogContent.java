package com.norsalor.wallet.fullscreendialog;

import android.view.MenuItem;

/**
 * A fragment shown inside a FullScreenDialogFragment. The dialog hands itself over as the
 * controller once the content is attached, and asks the content before it closes.
 */
public interface FullScreenDialogContent {
    void onDialogCreated(FullScreenDialogController dialogController);

    boolean onConfirmClick(FullScreenDialogController dialogController);

    boolean onDiscardClick(FullScreenDialogController dialogController);

    boolean onExtraActionClick(MenuItem actionItem, FullScreenDialogController dialogController);
}
