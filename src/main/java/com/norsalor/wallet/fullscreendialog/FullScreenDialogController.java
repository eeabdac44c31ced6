package com.norsalor.wallet.fullscreendialog;

import android.os.Bundle;

/**
 * Handed to the content of a FullScreenDialogFragment; both calls close the dialog.
 */
public interface FullScreenDialogController {
    void confirm(Bundle result);

    void discard();
}
