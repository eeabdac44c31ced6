/*
 * Runs a change-password form inside a full-screen dialog. It checks three password fields on the
 * device, then posts them to the app's API along with the stored login credentials. Input styling,
 * keyboard navigation and a show/hide icon on each field are set up once in onCreateView.
 * Submission comes from the Save button or the keyboard Done action on the last field, and both go
 * through validateAndSubmit. The server's error_code then decides whether the new password is
 * saved locally and the dialog closes, a field is flagged in red, or the user is sent to
 * LoginActivity.
 */
package com.norsalor.wallet;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norsalor.wallet.Objects.User;
import com.norsalor.wallet.fullscreendialog.FullScreenDialogContent;
import com.norsalor.wallet.fullscreendialog.FullScreenDialogController;
import com.norsalor.wallet.fullscreendialog.FullScreenDialogFragment;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the content of a full-screen dialog. The parent fragment owns the loading overlay and
 * whether the dialog can be dismissed, so this class reaches it through getParentFragment().
 */
public class ChangePasswordFragment extends Fragment implements FullScreenDialogContent {

    private EditText etCurrent, etNew, etConfirm;
    private Button btnSave;

    private FullScreenDialogController dialogController;

    private ProgressBar progressBar;
    private FrameLayout overlay;

    /**
     * All three fields share one normal and one error drawable, so marking a field is only a
     * background swap, and resetFieldStyles undoes it.
     */
    private GradientDrawable normalBackground;
    private GradientDrawable errorBackground;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The setup order matters: the fields get their input type before addPasswordToggle. The
        // toggle assumes each field starts hidden, with the slashed-eye icon and a false tag.
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        etCurrent = view.findViewById(R.id.et_current_password);
        etNew = view.findViewById(R.id.et_new_password);
        etConfirm = view.findViewById(R.id.et_confirm_password);
        btnSave = view.findViewById(R.id.btn_save);

        // Estilos de error
        setupFieldStyles();
        setupFieldNavigation();

        // Ojitos
        addPasswordToggle(etCurrent);
        addPasswordToggle(etNew);
        addPasswordToggle(etConfirm);

        btnSave.setOnClickListener(v -> validateAndSubmit());
        return view;
    }

    private void setupFieldStyles() {
        normalBackground = new GradientDrawable();
        // Corner radius and stroke widths are raw pixels, not dp. The error stroke is 3px red
        // against a 2px light-gray normal stroke.
        normalBackground.setCornerRadius(16);
        normalBackground.setStroke(2, Color.LTGRAY);

        errorBackground = new GradientDrawable();
        errorBackground.setCornerRadius(16);
        errorBackground.setStroke(3, Color.RED);

        etCurrent.setBackground(normalBackground);
        etNew.setBackground(normalBackground);
        etConfirm.setBackground(normalBackground);
    }

    private void setupFieldNavigation() {
        // Establece el tipo de input como contraseña
        etCurrent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etNew.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Establece la acción del teclado
        etCurrent.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etNew.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etConfirm.setImeOptions(EditorInfo.IME_ACTION_DONE); // Última acción

        // Acción manual para ir al siguiente campo o enviar el formulario
        etCurrent.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                etNew.requestFocus();
                return true;
            }
            return false;
        });

        etNew.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                etConfirm.requestFocus();
                return true;
            }
            return false;
        });

        // Done on the last field submits exactly like tapping Save.
        etConfirm.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validateAndSubmit();
                return true;
            }
            return false;
        });
    }

    private void addPasswordToggle(EditText editText) {

        // Conversiones
        float density = getResources().getDisplayMetrics().density;
        int sizeDp = 20;
        int paddingDp = 8;

        // Converts dp to pixels. At density 2.0 the icon is 40px square and the padding is 16px.
        int sizePx = (int) (sizeDp * density);
        int paddingPx = (int) (paddingDp * density);

        // Cargar y redimensionar íconos
        Drawable eye = ContextCompat.getDrawable(requireContext(), R.drawable.eye);
        Drawable eyeSlash = ContextCompat.getDrawable(requireContext(), R.drawable.eye_slash);

        // A drawable that fails to load stays null. The field then shows no end icon, and the
        // touch listener ignores taps because it checks for that null.
        if (eye != null) eye.setBounds(0, 0, sizePx, sizePx);
        if (eyeSlash != null) eyeSlash.setBounds(0, 0, sizePx, sizePx);

        // Iniciar oculto y con padding
        editText.setCompoundDrawables(null, null, eyeSlash, null);
        editText.setCompoundDrawablePadding(paddingPx);
        // The tag holds whether this field currently shows its text in plain form.
        editText.setTag(false);

        // Listener para el toque
        editText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 is the right drawable in the left, top, right, bottom array that
                // getCompoundDrawables returns.
                Drawable drawableEnd = editText.getCompoundDrawables()[2];
                if (drawableEnd != null) {
                    int touchX = (int) event.getX();
                    int touchArea = editText.getWidth() - editText.getPaddingRight();

                    // Borde izquierdo del drawable menos el padding, para mejor sensibilidad
                    int left = drawableEnd.getBounds().left + touchArea - drawableEnd.getBounds().right - paddingPx;

                    if (touchX >= left && touchX <= touchArea + paddingPx) {
                        // A missing or non-Boolean tag counts as hidden.
                        boolean isPasswordVisible = Boolean.TRUE.equals(editText.getTag());

                        Typeface typeface = editText.getTypeface(); // Conservar tipografía

                        // ALTERNAR el estado según visibilidad actual
                        if (isPasswordVisible) {
                            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            editText.setCompoundDrawables(null, null, eyeSlash, null);
                            editText.setTag(false);
                        } else {
                            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            editText.setCompoundDrawables(null, null, eye, null);
                            editText.setTag(true);
                        }

                        // setInputType can change the font, so the saved typeface is reapplied to
                        // keep the look the same across toggles.
                        editText.setTypeface(typeface); // Volver a aplicar tipografía
                        editText.setSelection(editText.length()); // Mantener cursor al final
                        // Consuming ACTION_UP on the icon keeps the EditText's own touch handling
                        // from running for that tap. Taps elsewhere return false and edit the
                        // field normally.
                        return true;
                    }
                }
            }
            return false;
        });
    }

    private void showLoading() {
        // Nothing is shown when the fragment is not hosted by a FullScreenDialogFragment.
        Fragment parent = getParentFragment();
        if (parent instanceof FullScreenDialogFragment) {
            ((FullScreenDialogFragment) parent).showLoadingOverlay();
        }
    }

    private void hideLoading() {
        Fragment parent = getParentFragment();
        if (parent instanceof FullScreenDialogFragment) {
            ((FullScreenDialogFragment) parent).hideLoadingOverlay();
        }
    }


    /**
     * Checks run in order (current, new, confirm) and stop at the first failure, so only one field
     * is flagged at a time.
     */
    private void validateAndSubmit() {
        // Clears any red border left by an earlier attempt or an earlier server error.
        resetFieldStyles();

        // Values are trimmed, so leading or trailing spaces are never checked or sent.
        String actual = etCurrent.getText().toString().trim();
        String nueva = etNew.getText().toString().trim();
        String confirmar = etConfirm.getText().toString().trim();

        if (TextUtils.isEmpty(actual)) {
            etCurrent.setBackground(errorBackground);
            etCurrent.requestFocus();
            return;
        }

        // The current password only has to be non-empty. Only the new one must match the pattern
        // in isValidPassword.
        if (!isValidPassword(nueva)) {
            etNew.setBackground(errorBackground);
            etNew.requestFocus();
            Toast.makeText(getContext(), R.string.password_not_criteria, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!nueva.equals(confirmar)) {
            etConfirm.setBackground(errorBackground);
            etConfirm.requestFocus();
            Toast.makeText(getContext(), R.string.passwords_not_match, Toast.LENGTH_SHORT).show();
            return;
        }

        PGS_MainApplication application = (PGS_MainApplication) getActivity().getApplication();

        // When offline, only the dialog is shown. No request is made and the loading overlay is
        // never shown.
        if (!application.isNetworkAvailable()) {
            new AlertDialog.Builder(requireContext()).setTitle(R.string.no_internet).setMessage(R.string.no_internet_connection).setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss()).show();
        } else {
            // Both HTTP callbacks call hideLoading, so the overlay is cleared on success and on
            // failure.
            showLoading();
            String urlBase = application.API_URL;
            String Url = urlBase + "mobileapp/api.php";

            RequestParams params = new RequestParams();
            AsyncHttpClient client = new AsyncHttpClient();

            // The stored user record with id 1 supplies the login email and password sent with
            // every request.
            User dbUser_lg = User.findById(User.class, 1L);

            params.add("lg_email", dbUser_lg.getEmail());
            params.add("lg_psw", dbUser_lg.getPassword());

            // The confirmation is sent as well, so the server can check the match again and report
            // it as code 3.
            params.add("action_request", "change_password");
            params.add("psw_current", actual);
            params.add("psw_new", nueva);
            params.add("psw_confirm", confirmar);
            params.add("version", getResources().getString(R.string.version));

            client.post(Url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    hideLoading();
                    try {

                        // The body is read as UTF-8 JSON. Malformed text throws JSONException and
                        // goes to the login screen.
                        String data = new String(responseBody, StandardCharsets.UTF_8);
                        JSONObject jsonObject = new JSONObject(data);

                        // getBoolean and getInt throw JSONException when the key is missing or has
                        // the wrong type. That also ends in the catch block and opens
                        // LoginActivity.
                        if (jsonObject.getBoolean("login_status")) {
                            int error_code = jsonObject.getInt("error_code");

                            // Codes 1 to 4 leave the dialog open with a message, and codes 2 to 4
                            // also flag the matching field. Only code 0 changes stored data.
                            switch (error_code) {

                                case 0:
                                    // The local copy of the password is updated only after the
                                    // server accepts the change, so later requests send the new
                                    // credentials.
                                    dbUser_lg.setPassword(nueva);
                                    dbUser_lg.save();

                                    Toast.makeText(getContext(), R.string.password_successfull, Toast.LENGTH_SHORT).show();
                                    // Closes the dialog as confirmed using the controller kept by
                                    // onDialogCreated, which must have been called before this
                                    // point.
                                    dialogController.confirm(null);
                                    break;

                                case 1:
                                    // No llego todos los datos
                                    Toast.makeText(getContext(), R.string.missing_data, Toast.LENGTH_SHORT).show();
                                    break;

                                case 2:
                                    // Los datos no cumplen con el formato
                                    etNew.setBackground(errorBackground);
                                    etNew.requestFocus();
                                    Toast.makeText(getContext(), R.string.password_not_criteria, Toast.LENGTH_SHORT).show();
                                    break;

                                case 3:
                                    // Las contraseñas no coinciden
                                    etConfirm.setBackground(errorBackground);
                                    etConfirm.requestFocus();
                                    Toast.makeText(getContext(), R.string.passwords_not_match, Toast.LENGTH_SHORT).show();
                                    break;

                                case 4:
                                    // La contraseña actual no coincide
                                    etCurrent.setBackground(errorBackground);
                                    etCurrent.requestFocus();
                                    Toast.makeText(getContext(), R.string.incorrect_current_password, Toast.LENGTH_SHORT).show();
                                    break;
                                // Any code other than 0 to 4 is handled the same way as
                                // login_status false.
                                default:

                                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                            }
                        } else {
                            startActivity(new Intent(requireActivity(), LoginActivity.class));
                        }

                    } catch (JSONException e) {
                        startActivity(new Intent(requireActivity(), LoginActivity.class));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    hideLoading();
                    // Every failure, including a non-success HTTP status, shows the same
                    // no-internet dialog.
                    new AlertDialog.Builder(requireContext()).setTitle(R.string.no_internet).setMessage(R.string.no_internet_connection).setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss()).show();
                }
            });
        }
    }

    private void resetFieldStyles() {
        etCurrent.setBackground(normalBackground);
        etNew.setBackground(normalBackground);
        etConfirm.setBackground(normalBackground);
    }

    private boolean isValidPassword(String password) {
        // Requires at least one letter, one digit, one of !@#$%^&* and a length of 6 or more. For
        // example, "abc12!" passes, while "abcdef1" fails because it has no symbol.
        return password.matches("^(?=.*[A-Za-z])(?=.*\\d)(?=.*[!@#$%^&*]).{6,}$");
    }

    @Override
    public void onDialogCreated(FullScreenDialogController dialogController) {
        // The controller is kept for the success path in validateAndSubmit. Making the dialog
        // non-dismissable means it closes through confirm or discard.
        this.dialogController = dialogController;

        // Impide que el diálogo se pueda cerrar
        Fragment parent = getParentFragment();
        if (parent instanceof FullScreenDialogFragment) {
            ((FullScreenDialogFragment) parent).setDismissable(false);
        }
    }

    @Override
    public boolean onConfirmClick(FullScreenDialogController dialogController) {
        // The dialog's own confirm action closes it without saving anything. Saving happens only
        // through validateAndSubmit.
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
        // Returning false reports that no extra menu action was handled.
        return false;
    }
}
