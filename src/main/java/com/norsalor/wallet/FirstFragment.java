/*
 * Drives a login screen: it shows email and password fields, checks the input, posts the
 * credentials to the app's API and, on a positive answer, rebuilds the local Sugar ORM database,
 * stores the reply and opens MainActivity. onViewCreated wires everything: it finds the views,
 * attaches the password show/hide eye, fills email suggestions from shared preferences and sets
 * the click handlers. The login button click disables the button and shows a progress spinner
 * before checkLogin runs, so every exit path of checkLogin and of its HTTP callbacks must
 * re-enable the button and hide the spinner. The last successful email is kept in the
 * "UserPreferences" file and read back as the autocomplete suggestion.
 */
package com.norsalor.wallet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.github.razir.progressbutton.DrawableButtonExtensionsKt;
import com.github.razir.progressbutton.ProgressParams;
import com.google.android.material.button.MaterialButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orm.SchemaGenerator;
import com.orm.SugarContext;
import com.orm.SugarDb;
import com.norsalor.wallet.databinding.FragmentFirstBinding;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstFragment extends Fragment {
    /**
     * Set in onCreateView and cleared in onDestroyView; the widgets themselves are looked up with
     * findViewById on the root it returns.
     */
    private FragmentFirstBinding binding;

    /**
     * Taken from the hosting activity in onViewCreated; checkLogin reads the API base URL, the
     * language and the network check from it.
     */
    private PGS_MainApplication application;
    private boolean isEmailValid(String email) {
        // Validate email address
        String emailPattern = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        Pattern pattern = Pattern.compile(emailPattern, Pattern.CASE_INSENSITIVE);
        java.util.regex.Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * The field's tag holds the visibility state as a Boolean, false meaning masked, and both
     * listeners below read it, so it is set before either listener is attached. The eye sits in
     * the relative end slot (index 2) and is shown only while the field has focus.
     */
    private void setupPasswordEye(final EditText editText) {
        // Tamaño para evitar cortes
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels with truncation, e.g. density 2.625 gives 52 px for the icon and
        // 21 px for the extra touch margin.
        final int size = (int) (20 * density);         // 20dp
        final int hitPadPx = (int) (8 * density);      // 8dp

        Drawable open = requireContext().getDrawable(R.drawable.eye);
        Drawable closed = requireContext().getDrawable(R.drawable.eye_slash); // opcional
        // getDrawable can return null, so each icon is sized and tinted only if it loaded;
        // setBounds is needed because setCompoundDrawablesRelative uses the drawable's own bounds.
        if (open != null) {
            open.setBounds(0, 0, size, size);
            // Opcional: tinte para look moderno (usa color de tu tema)
            open.setTint(requireContext().getColor(R.color.gray_500));
        }
        if (closed != null) {
            closed.setBounds(0, 0, size, size);
            closed.setTint(requireContext().getColor(R.color.gray_500));
        }

        // Guarda el start drawable para restaurarlo al ocultar el ojo
        final Drawable startDrawable = editText.getCompoundDrawablesRelative()[0];

        // Estado inicial (tu look original)
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The same pixel margin is reused as the gap between text and icon and as the extra slack
        // in the touch hit test.
        editText.setCompoundDrawablePadding(hitPadPx);
        editText.setTag(false); // false = oculto (mostrando "•")

        // Pinta el ojo según tenga el foco
        if (editText.hasFocus()) {
            // Covers a field that already has focus when this runs; otherwise the focus listener
            // adds the eye later.
            editText.setCompoundDrawablesRelative(
                    startDrawable, null,
                    ((boolean) editText.getTag()) ? closed : open,
                    null
            );
        } else {
            // Sin foco: sólo start drawable
            editText.setCompoundDrawablesRelative(startDrawable, null, null, null);
        }

        // Agregar listener de foco para poner/quitar el ojo cuando cambia el foco
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Reads the current start drawable rather than the one captured above, so whatever
                // sits at the start now stays in place.
                boolean showing = (boolean) editText.getTag();
                Drawable start = editText.getCompoundDrawablesRelative()[0];
                if (hasFocus) {
                    editText.setCompoundDrawablesRelative(
                            start, null,
                            showing ? closed : open,
                            null
                    );
                } else {
                    // Losing focus removes the eye but keeps the start drawable.
                    editText.setCompoundDrawablesRelative(start, null, null, null);
                }
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger lift counts as a tap on the eye; down and move events pass through
                // to the normal text handling.
                if (event.getAction() != MotionEvent.ACTION_UP) return false;

                boolean isRtl = editText.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

                // Índice correcto según la orientación
                Drawable eyeDrawable = editText.getCompoundDrawablesRelative()[2];
                // No eye is present while unfocused, so taps then are left to the field.
                if (eyeDrawable == null) return false;

                int x = (int) event.getX();
                int pLeft = editText.getPaddingLeft();
                // Right edge of the content area; in left-to-right layouts the eye ends here.
                int pRight = editText.getWidth() - editText.getPaddingEnd();

                // In right-to-left layouts the end slot is drawn on the left, so the eye starts at
                // the left padding. Example, LTR: width 400, end padding 20, eye 40, margin 16
                // gives pRight 380, drawableStart 340, and a hit for x from 324 to 396.
                int drawableStart = isRtl
                        ? pLeft
                        : pRight - eyeDrawable.getBounds().width();

                int start = drawableStart - hitPadPx;

                // RTL example: left padding 20, eye 40, margin 16 gives a hit for x from 4 to 76.
                boolean isTouchOnDrawable = isRtl
                        ? (x >= start && x <= pLeft + eyeDrawable.getBounds().width() + hitPadPx)
                        : (x >= start && x <= pRight + hitPadPx);

                if (isTouchOnDrawable) {
                    boolean showing = (boolean) editText.getTag();
                    // Font and cursor position are captured before switching the transformation so
                    // they can be put back afterwards.
                    Typeface tf = editText.getTypeface();
                    int selStart = editText.getSelectionEnd();

                    // When the text is visible it is masked again and the open eye is shown; when
                    // masked, the transformation is removed and the slashed eye is shown, and the
                    // tag flips to match.
                    if (showing) {
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        editText.setCompoundDrawablesRelative(startDrawable, null, open, null);
                        editText.setTag(false);
                    } else {
                        editText.setTransformationMethod(null);
                        editText.setCompoundDrawablesRelative(startDrawable, null, closed, null);
                        editText.setTag(true);
                    }

                    editText.setTypeface(tf);
                    // Restores the saved cursor position when it is still inside the text,
                    // otherwise moves the cursor to the end.
                    if (selStart >= 0 && selStart <= editText.length()) {
                        editText.setSelection(selStart);
                    } else {
                        editText.setSelection(editText.length());
                    }
                    // Consuming the lift stops the field from handling this tap as a normal text
                    // touch.
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Assigned in onViewCreated from the inflated layout; checkLogin and saveToSharedPreferences
     * read the email and password fields.
     */
    private AutoCompleteTextView email;
    private EditText password;
    private Button loginButton;
    private TextView forgot_password;
    private MaterialButton signup;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // Inflated without attaching, since the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentFirstBinding.inflate(inflater, container, false);
        return binding.getRoot();

    }

    /**
     * Called after a successful login; the stored email becomes the single autocomplete suggestion
     * read by getSavedEmails, and any stored "Password" entry is removed. apply writes
     * asynchronously.
     */
    private void saveToSharedPreferences() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String Email = email.getText().toString();
        editor.putString("Email", Email);
        editor.remove("Password");
        editor.apply();
    }

    /**
     * Runs three local checks in order (both fields filled, email format, network available) and
     * stops at the first failure with a dialog; only then posts the login request. Each early
     * return undoes the disabled button and spinner set up by the click handler.
     */
    private void checkLogin() {
        AsyncHttpClient client = new AsyncHttpClient();
        String Email = email.getText().toString();
        String Password = password.getText().toString();
        if (Email.isEmpty() || Password.isEmpty()) {
            // Mostrar un mensaje a través de un AlertDialog
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.missing_fields)
                    .setMessage(R.string.missing_fields_message)
                    .setNegativeButton(R.string.Cancel, (dialog, which) -> {
                        // Cerrar el AlertDialog cuando se presiona el botón "Cancelar"
                        dialog.dismiss();
                    })
                    .show();
            loginButton.setEnabled(true);
            DrawableButtonExtensionsKt.hideProgress(loginButton, R.string.Login);
            return; // Detener la ejecución si faltan campos
        }
        if (!isEmailValid(Email)) {
            // Mostrar un mensaje a través de un AlertDialog
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.invalid_email)
                    .setMessage(R.string.invalid_email_message)
                    .setNegativeButton(R.string.Cancel, (dialog, which) -> {
                        // Cerrar el AlertDialog cuando se presiona el botón "Cancelar"
                        dialog.dismiss();
                    })
                    .show();
            loginButton.setEnabled(true);
            DrawableButtonExtensionsKt.hideProgress(loginButton, R.string.Login);
            return; // Detener la ejecución si el correo electrónico es inválido
        }
        if (!application.isNetworkAvailable()) {
            // Mostrar un mensaje a través de un AlertDialog
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.no_internet)
                    .setMessage(R.string.no_internet_connection)
                    .setNegativeButton(R.string.Cancel, (dialog, which) -> {
                        // Cerrar el AlertDialog cuando se presiona el botón "Cancelar"
                        dialog.dismiss();
                    })
                    .show();
            loginButton.setEnabled(true);
            DrawableButtonExtensionsKt.hideProgress(loginButton, R.string.Login);
            return;
        }

        // The endpoint is the application's base URL with this fixed path appended, so the base
        // URL must end with a separator.
        String url = application.API_URL + "mobileapp/api.php";

        RequestParams params = new RequestParams();

        // Form fields sent with the POST: credentials, the fixed action name, the interface
        // language and the app version string.
        params.add("lg_email", Email);
        params.add("lg_psw", Password);
        params.add("action_request", "login");
        params.add("lang", application.webLang);
        params.add("version", getResources().getString(R.string.version));
        
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The response arrives later on a callback; if the fragment has been detached by
                // then, requireContext and getActivity would fail, so the reply is dropped.
                if (!isAdded()) return;
                String responseString = new String(responseBody, StandardCharsets.UTF_8);
                try {
                    // Parse the JSON response
                    JSONObject response = new JSONObject(responseString);
                    // getBoolean throws when "login_status" is missing or not a boolean, which
                    // lands in the catch block and shows the wrong-credentials dialog.
                    boolean loginSuccess = response.getBoolean("login_status");

                    if (loginSuccess) {
                        // The value is discarded, but getString still throws if "answer_lbl" is
                        // absent, sending an otherwise successful reply to the catch block.
                        response.getString("answer_lbl");
                        saveToSharedPreferences();

                        loginButton.setEnabled(true);
                        DrawableButtonExtensionsKt.hideProgress(loginButton, R.string.Login);
                        // Shuts Sugar down, drops all its tables, re-initialises it and creates
                        // the schema again, so the Initializer calls below write into empty
                        // tables.
                        SugarContext.terminate();
                        SchemaGenerator schemaGenerator = new SchemaGenerator(getActivity().getApplicationContext());
                        schemaGenerator.deleteTables(new SugarDb(getActivity().getApplicationContext()).getDB());
                        SugarContext.init(getActivity().getApplicationContext());
                        schemaGenerator.createDatabase(new SugarDb(getActivity().getApplicationContext()).getDB());

                        // A separate preferences file from "UserPreferences"; it holds values
                        // taken from the login reply.
                        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPrefs.edit();

// Notificaciones
                        JSONArray notifications = response.optJSONArray("notifications");
                        // Stored as the raw JSON array text only when the reply has an array under
                        // "notifications"; otherwise any earlier value is left unchanged.
                        if (notifications != null) {
                            editor.putString("notifications_json", notifications.toString());
                            editor.apply();
                        }
// ================================
// COLOR DE LA BARRA (opcional con null)
// ================================
                        if (response.has("web_app_barcolor")) {
                            // Stored only when the key is present and optString returns a non-null
                            // value; otherwise any previous color stays.
                            String webAppBarColor = response.optString("web_app_barcolor", null);
                            if (webAppBarColor != null) {
                                editor.putString("webappbarcolor", webAppBarColor);
                                editor.apply();
                            }
                        }

// Guardar todo el resto en SugarORM
                        Initializer.save_profile(getContext(), response, Email, Password);
                        Initializer.save_events(response);
                        Initializer.save_seasons(response);
                        Initializer.save_tickets(response);
                        Initializer.save_points(response);
                        Initializer.save_socials(response);
                        Initializer.save_previous_seasons(response);
                        // Starts MainActivity on top; this fragment's activity is not finished
                        // here.
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        getActivity().startActivity(intent);

                    } else {
                        // The server answered but refused the login: show the dialog and restore
                        // the button so the user can retry.
                        new AlertDialog.Builder(requireContext())
                                .setTitle(R.string.wrong_credentials)
                                .setMessage(R.string.wrong_credentials_check)
                                .setNegativeButton(R.string.Cancel, (dialog, which) -> {
                                    // Cerrar el AlertDialog cuando se presiona el botón "Cancelar"
                                    dialog.dismiss();
                                })
                                .show();
                        loginButton.setEnabled(true);
                        DrawableButtonExtensionsKt.hideProgress(loginButton, R.string.Login);
                    }
                } catch (JSONException e) {
                    // Any JSON problem in the reply, including a body that is not JSON, is
                    // reported to the user as wrong credentials.
                    new AlertDialog.Builder(requireContext())
                            .setTitle(R.string.wrong_credentials)
                            .setMessage(R.string.wrong_credentials_check)
                            .setNegativeButton(R.string.Cancel, (dialog, which) -> {
                                // Cerrar el AlertDialog cuando se presiona el botón "Cancelar"
                                dialog.dismiss();
                            })
                            .show();
                    loginButton.setEnabled(true);
                    DrawableButtonExtensionsKt.hideProgress(loginButton, R.string.Login);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Called for non-success HTTP statuses and transport errors alike; all are shown
                // as a connection problem.
                if (!isAdded()) return;
                new AlertDialog.Builder(requireContext())
                        .setTitle(R.string.no_internet)
                        .setMessage(R.string.no_internet_connection)
                        .setNegativeButton(R.string.Cancel, (dialog, which) -> {
                            // Cerrar el AlertDialog cuando se presiona el botón "Cancelar"
                            dialog.dismiss();
                        })
                        .show();

                loginButton.setEnabled(true);
                DrawableButtonExtensionsKt.hideProgress(loginButton, R.string.Login);
            }
        });
    }

    /**
     * Returns zero or one entry: the email last saved by saveToSharedPreferences, or an empty list
     * if none was stored.
     */
    private List<String> getSavedEmails() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
        List<String> emailList = new ArrayList<>();
        String email = sharedPreferences.getString("Email", null);

        if (email != null) {
            emailList.add(email);
        }

        return emailList;
    }

    /**
     * A null or blank URL shows the error dialog instead of opening anything.
     */
    private void openExternalLink(String url) {
        String target = (url == null) ? "" : url.trim();
        if (target.isEmpty()) {
            // Usa tu recurso de error existente
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.no_internet) // Usa un recurso de error adecuado si quieres texto más específico
                    .setMessage(R.string.no_internet_connection) // Ajusta el mensaje si tienes uno dedicado
                    .setNegativeButton(R.string.Cancel, (dialog, which) -> dialog.dismiss())
                    .show();
            return;
        }

        // Agrega esquema por defecto si falta
        if (!target.startsWith("http://") && !target.startsWith("https://")) {
            target = "https://" + target;
        }

        // startActivity throws when no installed app can handle the view intent, and that is shown
        // as the same error dialog.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            startActivity(intent); // Abrirá en el navegador predeterminado
        } catch (Exception e) {
            // Usa tus recursos definidos
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.no_internet)
                    .setMessage(R.string.no_internet_connection)
                    .setNegativeButton(R.string.Cancel, (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each time the view is created the Sugar database is torn down and rebuilt empty, the
        // same sequence used after a successful login.
        application = (PGS_MainApplication) getActivity().getApplication();
        SugarContext.terminate();
        SchemaGenerator schemaGenerator = new SchemaGenerator(getActivity().getApplicationContext());
        schemaGenerator.deleteTables(new SugarDb(getActivity().getApplicationContext()).getDB());
        SugarContext.init(getActivity().getApplicationContext());
        schemaGenerator.createDatabase(new SugarDb(getActivity().getApplicationContext()).getDB());

        loginButton = view.findViewById(R.id.loginButton);
        email = view.findViewById(R.id.email);
        password = view.findViewById(R.id.password);
        forgot_password = view.findViewById(R.id.forgot_password);
        signup = view.findViewById(R.id.signup);

        // Ocultar "Forgot Password" si forgot_password_link es vacío
        if (Objects.equals(PGS_MainApplication.forgot_password_link, "")) {
            forgot_password.setVisibility(View.GONE);
        }

        // Ocultar "Signup" si register_link es vacío
        if (Objects.equals(PGS_MainApplication.register_link, "")) {
            signup.setVisibility(View.GONE);
        }
// Click en "Forgot Password"
        forgot_password.setOnClickListener(v ->
                openExternalLink(PGS_MainApplication.forgot_password_link)
        );

// Click en "Signup"
        signup.setOnClickListener(v ->
                openExternalLink(PGS_MainApplication.register_link)
        );
        // Must run after the password field is found, since it reads the field's current start
        // drawable and focus state.
        setupPasswordEye(password);
        int hintColor = requireContext().getColor(R.color.gray_500);
        email.setHintTextColor(hintColor);
        password.setHintTextColor(hintColor);
        // Configurar el adaptador para mostrar la lista de correos electrónicos guardados
        List<String> savedEmails = getSavedEmails();
        // The dropdown shows the saved email, if any, as the user types in the email field.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, savedEmails);
        email.setAdapter(adapter);

        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key only hides the keyboard and consumes the action; other actions
                // return false so the field keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    return true;
                }
                return false;

            }
        });

        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same behavior as the email field: Done hides the keyboard and submits nothing.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    return true;

                }
                return false;

            }
        });


        // The spinner shows the loading text in black; disabling the button blocks repeat taps
        // while the request runs, and checkLogin re-enables it on every outcome.
        loginButton.setOnClickListener(v -> {

                    // Oculta el teclado cuando se presiona el botón
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    DrawableButtonExtensionsKt.showProgress(loginButton, new Function1<ProgressParams, Unit>() {
                        @Override
                        public Unit invoke(ProgressParams progressParams) {
                            progressParams.setButtonTextRes(R.string.loading);
                            progressParams.setProgressColor(Color.BLACK);
                            return Unit.INSTANCE; // Make sure to return a Unit instance
                        }
                    });


                    loginButton.setEnabled(false);
                    checkLogin();
                }
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding so the destroyed view hierarchy is not held after the view is gone.
        binding = null;
    }

}
