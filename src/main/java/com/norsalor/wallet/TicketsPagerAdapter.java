package com.norsalor.wallet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norsalor.wallet.Objects.Ticket;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the ticket dialog: one TicketFragment per upcoming ticket, in the order My tickets
 * lists them.
 */
public class TicketsPagerAdapter extends FragmentStatePagerAdapter {
    private final List<TicketFragment> pageList = new ArrayList<>();
    private int startingItemPosition = 0;

    /**
     * ticketId is the tapped ticket's barcode digits followed by its event id digits.
     */
    public TicketsPagerAdapter(FragmentManager fm, long ticketId, TicketsPagerFragment dialog) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        // The same query as MyTicketsFragment, so the pages follow the list.
        List<Ticket> tickets = Ticket.findWithQuery(Ticket.class, "SELECT * FROM Ticket WHERE date('now') <= date(eventdatetimenoformat, '+1 day') ORDER BY eventdatetimenoformat ASC, scanned ASC");
        for (Ticket ticket : tickets) {
            long id = Long.parseLong(ticket.getBarcode() + ticket.getEventid());
            if (id == ticketId) {
                startingItemPosition = pageList.size();
            }
            pageList.add(new TicketFragment(id, dialog));
        }
    }

    @Override
    public Fragment getItem(int position) {
        return pageList.get(position);
    }

    @Override
    public int getCount() {
        return pageList.size();
    }

    public int getStartingItemPosition() {
        return startingItemPosition;
    }
}
