/*
 * Fills the window with a title bar and a content fragment, all described by the fragment
 * arguments that Builder packs. onViewCreated creates the content from its class name on first
 * creation, adds it synchronously and then hands this dialog to it as its controller. The close
 * button asks the content through onDiscardClick, and confirm and discard both just dismiss.
 * Because everything lives in the arguments, a recreated dialog finds its restored content instead
 * of making a second one.
 */
package com.norsalor.wallet.fullscreendialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.norsalor.wallet.R;

/**
 * A dialog that fills the screen: a bar with a close button and the title, and below it the
 * content fragment, created from its class as a child of this dialog.
 */
public class FullScreenDialogFragment extends DialogFragment implements FullScreenDialogController {

    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT_CLASS = "content_class";
    private static final String ARG_CONTENT_ARGUMENTS = "content_arguments";

    /**
     * Set in onCreateView, so the overlay methods may only be called once the view exists.
     */
    private View loadingOverlay;

    public static class Builder {
        private final Bundle arguments = new Bundle();

        public Builder(Context context) {
        }

        /**
         * Required: without it getInt returns 0 and setText(0) in onCreateView fails with a
         * missing resource.
         */
        public Builder setTitle(int titleRes) {
            arguments.putInt(ARG_TITLE, titleRes);
            return this;
        }

        /**
         * Stored by name so it survives recreation. The class needs a public no-argument
         * constructor for the fragment factory and must implement FullScreenDialogContent for
         * getContent's cast.
         */
        public Builder setContent(Class<? extends Fragment> contentClass, Bundle contentArguments) {
            arguments.putString(ARG_CONTENT_CLASS, contentClass.getName());
            arguments.putBundle(ARG_CONTENT_ARGUMENTS, contentArguments);
            return this;
        }

        public FullScreenDialogFragment build() {
            FullScreenDialogFragment dialog = new FullScreenDialogFragment();
            dialog.setArguments(arguments);
            return dialog;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the platform dialog title, since the layout draws its own title bar.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart, once the dialog window exists, to replace its wrap-content default with
        // the full screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_screen_dialog, container, false);
        ((TextView) view.findViewById(R.id.fsd_title)).setText(requireArguments().getInt(ARG_TITLE));
        view.findViewById(R.id.fsd_close).setOnClickListener(v -> onDiscardButtonClick());
        loadingOverlay = view.findViewById(R.id.fsd_loading);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child manager has already restored the content, and creating
        // another would stack a second copy.
        if (getContent() == null) {
            Fragment content = getChildFragmentManager().getFragmentFactory().instantiate(
                    requireContext().getClassLoader(), requireArguments().getString(ARG_CONTENT_CLASS));
            content.setArguments(requireArguments().getBundle(ARG_CONTENT_ARGUMENTS));
            // commitNow lets getContent below find the fragment immediately; a plain commit would
            // leave findFragmentById returning null.
            getChildFragmentManager().beginTransaction().replace(R.id.fsd_content, content).commitNow();
        }
        // Runs on every view creation, so a restored content also receives the new dialog as its
        // controller.
        getContent().onDialogCreated(this);
    }

    private FullScreenDialogContent getContent() {
        return (FullScreenDialogContent) getChildFragmentManager().findFragmentById(R.id.fsd_content);
    }

    /**
     * The close button and the activity's Back: the content decides, and mostly calls discard().
     */
    public void onDiscardButtonClick() {
        // The return value is ignored, and the dialog stays open until the content calls discard
        // or confirm.
        getContent().onDiscardClick(this);
    }

    public void showLoadingOverlay() {
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    public void hideLoadingOverlay() {
        loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * false keeps Back and taps outside from closing the dialog; the close button still asks the
     * content.
     */
    public void setDismissable(boolean dismissable) {
        setCancelable(dismissable);
    }

    @Override
    public void confirm(Bundle result) {
        // The result bundle goes nowhere, so confirming and discarding both just dismiss.
        dismiss();
    }

    @Override
    public void discard() {
        dismiss();
    }
}
