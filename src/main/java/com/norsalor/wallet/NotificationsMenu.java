/*
 * Shows a list of notifications, kept as a JSON array in shared preferences, inside a full-screen
 * dialog host that calls back through the FullScreenDialogContent methods. onCreateView connects a
 * RecyclerView to an adapter that holds the same list object the fragment fills. loadNotifications
 * then parses the JSON, picks Greek or English text, reformats dates and flags entries as unread,
 * and updateEmptyState switches between the list and an empty-state label. After loading, the
 * first entry's id is saved as last seen, which changes how the next load marks entries. The
 * confirm callback returns a Bundle under RESULT_FULL_NAME built from the EXTRA_NAME argument.
 */
package com.norsalor.wallet;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsalor.wallet.fullscreendialog.FullScreenDialogContent;
import com.norsalor.wallet.fullscreendialog.FullScreenDialogController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationsMenu extends Fragment implements FullScreenDialogContent {

    public static final String RESULT_FULL_NAME = "RESULT_FULL_NAME";
    public static final String EXTRA_NAME = "EXTRA_NAME";

    /**
     * Stored by onDialogCreated, and used by onDiscardClick in place of its own parameter, so the
     * host must call onDialogCreated before any discard.
     */
    private FullScreenDialogController dialogController;
    private EditText surname;

    /**
     * The adapter receives this same list object, so it must only be changed in place with clear
     * and add; assigning a new list would leave the adapter showing the old one.
     */
    private List<Notification> notifications = new ArrayList<>();
    private RecyclerView recyclerView;
    private NotificationsAdapter adapter;
    private TextView emptyView;

    @Override public void onDialogCreated(FullScreenDialogController dialogController) {
        this.dialogController = dialogController;
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override public boolean onConfirmClick(FullScreenDialogController dialogController) {
        Bundle result = new Bundle();
        // Requires fragment arguments to be set. When surname is null the value is the EXTRA_NAME
        // string plus a trailing space, for example "Anna ", and a missing EXTRA_NAME gives "null
        // ".
        result.putString(RESULT_FULL_NAME, getArguments().getString(EXTRA_NAME) + " " + (surname != null ? surname.getText().toString() : ""));
        dialogController.confirm(result);
        return true;
    }

    @Override public boolean onDiscardClick(FullScreenDialogController dialogController) {
        this.dialogController.discard();
        return true;
    }

    @Override public boolean onExtraActionClick(MenuItem item, FullScreenDialogController dialogController) {
        Toast.makeText(getContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Every view is null-checked, so this can be called before onCreateView has looked the views
     * up, without throwing.
     */
    private void updateEmptyState(){
        if (notifications == null || notifications.isEmpty()) {
            if (emptyView != null) {
                // Show empty view ONLY if there are no notifications.
                // Set default text only if none is set yet.
                if (emptyView.getText() == null || emptyView.getText().length() == 0) {
                    emptyView.setText(R.string.no_notifications_available);
                }
                emptyView.setGravity(Gravity.CENTER);
                emptyView.setVisibility(View.VISIBLE);
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE); // Hide RecyclerView
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE); // Hide empty view
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE); // Show RecyclerView
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications_menu, container, false);



        // Initialize RecyclerView and EmptyView
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_view);
        // Only set default text if not already set; showing it is handled in updateEmptyState().
        if (emptyView.getText() == null || emptyView.getText().length() == 0) {
            emptyView.setText(R.string.no_notifications_available);
        }
        emptyView.setGravity(Gravity.CENTER);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter wraps the notifications field itself rather than a copy, which is why
        // loadNotifications only needs notifyDataSetChanged after refilling it.
        adapter = new NotificationsAdapter(notifications);
        recyclerView.setAdapter(adapter);
        // Add divider between items
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        // Set custom divider drawable
        ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.gray_700));
        dividerItemDecoration.setDrawable(divider);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // loadNotifications calls adapter.notifyDataSetChanged, so it has to run after the adapter
        // is created just above.
        loadNotifications();
        updateEmptyState();

        // The first entry's id is saved only after the list is built. The unread dots shown now
        // therefore reflect the previous visit, while the next load treats this entry and every
        // one after it as read.
        if (!notifications.isEmpty()) {
            SharedPreferences prefs = getActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            prefs.edit().putString("last_seen_notification", notifications.get(0).id).apply();  // Mark as read
        }


        return view;
    }

    /**
     * Rebuilds the list from the "notifications_json" preference and compares each entry's id with
     * "last_seen_notification" to set its unread flag. It always clears the list first, so a
     * failed or empty load never leaves stale items.
     */
    private void loadNotifications() {
        SharedPreferences prefs = getActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        String json = prefs.getString("notifications_json", null);
        String lastSeenId = prefs.getString("last_seen_notification", null);

        notifications.clear();
        // A missing or empty preference leaves the list empty, and the empty-state label is shown.
        if (json == null || json.isEmpty()) {
            updateEmptyState(); // Update UI based on empty list
            return;
        }

        try {
            JSONArray array = new JSONArray(json);
            if (array.length() == 0) {
                notifications.clear();
                adapter.notifyDataSetChanged();
                updateEmptyState();
                return;
            }




            String currentLang = Locale.getDefault().getLanguage(); // e.g., "en", "el"
            boolean foundLastSeen = false;

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);

                // Choose fields based on language
                String titleField = currentLang.equals("el") ? "title_el" : "title_en";
                // Only the language code "el" selects the Greek fields; any other device language
                // reads the English ones.
                String descField = currentLang.equals("el") ? "description_el" : "description_en";

                String id = obj.optString("id", ""); // Handle missing ID gracefully
                // A missing language field falls back to title_en, then to "No Title". For
                // example, on a Greek device an entry with only title_en "Match" shows "Match".
                String title = obj.optString(titleField, obj.optString("title_en", "No Title")); // Fallback to English or generic
                String description = obj.optString(descField, obj.optString("description_en", "No Description")); // Fallback
                // The adapter renders the description through Html.fromHtml, which treats raw
                // newlines as spaces, so they are turned into <br> tags to keep the line breaks.
                description = description.replace("\n", "<br>");

                // A missing date becomes "No Date", which fails to parse and passes through
                // convertDateString unchanged. A value in yyyy-MM-dd HH:mm:ss form comes back as
                // day/month and hours:minutes.
                String rawDate = obj.optString("send_datetime", "No Date"); // Handle missing date
                String dateTime = convertDateString(rawDate);
                if (Objects.equals(dateTime, "00/00 00:00")) {dateTime = "";};

                // Entries before the last seen one are unread
                if (id.equals(lastSeenId)) foundLastSeen = true;
                // Trace: if lastSeenId matches the third entry, entries one and two are unread and
                // the third onward are read. If lastSeenId is null or matches no id, every entry
                // stays unread.
                boolean isUnread = !foundLastSeen;

                notifications.add(new Notification(id, title, description, dateTime, isUnread));
            }
            adapter.notifyDataSetChanged(); // Refresh the RecyclerView with the new data
            updateEmptyState();
        } catch (Exception e) {
            e.printStackTrace();
            // On error, ensure the list is clear and update UI
            notifications.clear();
            updateEmptyState();
        }
    }

    /**
     * Reformats a timestamp by parsing it with one pattern and formatting it with another. Both
     * use the default locale, and any input that does not parse is returned as it was.
     */
    public static String convertDateString(String originalDate) {
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM HH:mm", Locale.getDefault());

        try {
            Date date = originalFormat.parse(originalDate);
            return newFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return originalDate; // Return the original string if parsing fails
        }
    }

    /**
     * Plain holder filled once by loadNotifications; the adapter reads its package-private fields
     * directly.
     */
    public static class Notification {
        String id;  // Add ID to track
        String title;
        String description;
        String dateTime;
        boolean isUnread;

        public Notification(String id, String title, String description, String dateTime, boolean isUnread) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.dateTime = dateTime;
            this.isUnread = isUnread;
        }
    }




    /**
     * Binds each Notification to one item row. Its item count follows the list that it shares with
     * the fragment.
     */
    private static class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {
        private final List<Notification> notifications;

        public NotificationsAdapter(List<Notification> notifications) {
            this.notifications = notifications;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_notification, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Notification notification = notifications.get(position);
            holder.title.setText(notification.title);
            // Allow HTML in description, including newlines
            holder.description.setText(Html.fromHtml(notification.description, Html.FROM_HTML_MODE_LEGACY));
            // Lets links inside the HTML description respond to taps instead of being inert text.
            holder.description.setMovementMethod(LinkMovementMethod.getInstance());

            holder.dateTime.setText(notification.dateTime);
            // The unread dot is removed from the layout with GONE rather than merely hidden, for
            // read entries.
            holder.dot.setVisibility(notification.isUnread ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return notifications.size();
        }

        /**
         * Caches the four child views once per row so that binding does no repeated lookups.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            TextView description;
            TextView dateTime;
            View dot;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.notification_title);
                description = itemView.findViewById(R.id.notification_description);
                dateTime = itemView.findViewById(R.id.notification_date_time);
                dot = itemView.findViewById(R.id.unread_dot);
            }
        }
    }
}
