/*
 * Inflates the info layout, fills its version line and serves as the content of a
 * FullScreenDialogFragment. The version line is R.string.app_version formatted with
 * R.string.version. The dialog hands over its controller through onDialogCreated. Confirm and
 * discard close the dialog at once and return true, and extra menu actions are left unhandled.
 */
package com.norsalor.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norsalor.wallet.fullscreendialog.FullScreenDialogContent;
import com.norsalor.wallet.fullscreendialog.FullScreenDialogController;

/**
 * The help text and the app version, shown in the full-screen dialog by TeamFragment.
 */
public class InfoMenu extends Fragment implements FullScreenDialogContent {

    /**
     * Null until the dialog calls onDialogCreated after attaching this fragment.
     */
    private FullScreenDialogController dialogController;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_menu, container, false);
        TextView version = view.findViewById(R.id.tv_app_version);
        version.setText(getString(R.string.app_version, getString(R.string.version)));
        return view;
    }

    @Override
    public void onDialogCreated(FullScreenDialogController dialogController) {
        this.dialogController = dialogController;
    }

    @Override
    public boolean onConfirmClick(FullScreenDialogController dialogController) {
        // No result bundle is needed, and FullScreenDialogFragment.confirm dismisses without
        // reading it.
        dialogController.confirm(null);
        return true;
    }

    @Override
    public boolean onDiscardClick(FullScreenDialogController dialogController) {
        dialogController.discard();
        return true;
    }

    @Override
    public boolean onExtraActionClick(MenuItem item, FullScreenDialogController dialogController) {
        // false tells the dialog that this content handles no extra menu action.
        return false;
    }
}
