/*
 * Builds ticket pages from stored Season records, one MyFragment per record with a barcode. It
 * keeps two lists: every page, and the pages whose favorite flag is "Yes"; both lists hold the
 * same fragment objects. The isFavorite flag picks which list getItem, getCount and getSeasonId
 * read. setFavorite, removePage, removePageFromStart and reload change the data and then call
 * notifyDataSetChanged, so the pager rebuilds its pages.
 */
package com.norsalor.wallet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norsalor.wallet.Objects.Season;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MyPagerAdapter extends FragmentStatePagerAdapter {
    private List<MyFragment> pageList;
    private List<MyFragment> pageFavouriteList;
    private boolean isFavorite; // Σήμα που δείχνει αν θέλουμε να δείξουμε τα αγαπημένα ή απλά τα τρέχοντα εισιτήρια

    private int currentPosition = 0;

    public interface BrightnessCallback {
        void onBrightnessChanged(boolean isMax);
    }

    /**
     * A favourite page sits in both lists, so it receives this callback twice.
     */
    public void notifyBrightnessChanged(boolean isMax) {
        if (pageList != null) {
            for (MyFragment fragment : pageList) {
                if (fragment instanceof BrightnessCallback) {
                    ((BrightnessCallback) fragment).onBrightnessChanged(isMax);
                }
            }
        }
        if (pageFavouriteList != null) {
            for (MyFragment fragment : pageFavouriteList) {
                if (fragment instanceof BrightnessCallback) {
                    ((BrightnessCallback) fragment).onBrightnessChanged(isMax);
                }
            }
        }
    }

    public MyPagerAdapter(FragmentManager fm, boolean isFavorite) {
        // With this behavior only the visible page is resumed; the other attached pages stay
        // started.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        this.isFavorite = isFavorite;
        this.pageList = new ArrayList<>();
        this.pageFavouriteList = new ArrayList<>();

        initializeLists();
    }

    @Override
    public Fragment getItem(int position) {
        // Select the list based on whether we want Favorites or the list
        List<MyFragment> activeList = isFavorite ? pageFavouriteList : pageList;
        // The position must be below the active list's size, or get throws
        // IndexOutOfBoundsException.
        return activeList.get(position);
    }

    @Override
    public int getCount() {
        List<MyFragment> activeList = isFavorite ? pageFavouriteList : pageList;
        return activeList.size();
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
        notifyDataSetChanged();
    }

    public void initializeLists() {
        // Rebuild both lists from the database
        this.pageList = new ArrayList<>();
        this.pageFavouriteList = new ArrayList<>();

        // Records with a null barcode get no page. A barcode that is not a number makes
        // Long.parseLong throw, which stops the rebuild midway.
        List<Season> allSeasons = Season.listAll(Season.class);
        for (Season season : allSeasons) {
            if (season != null && season.getBarcode() != null) {
                MyFragment f = new MyFragment(Long.parseLong(season.getBarcode()), this);
                pageList.add(f);
                // Objects.equals treats a null flag as not favourite.
                if (Objects.equals(season.getFavorite(), "Yes")) {
                    pageFavouriteList.add(f);
                }
            }
        }
    }

    public void removePage(int position) {
        // This only acts in favourite mode with an in-range position. The record's flag is cleared
        // in the database and both lists are rebuilt, so positions match the stored data again.
        if (isFavorite && position < pageFavouriteList.size()) {
            MyFragment fragmentToRemove = pageFavouriteList.get(position);
            Long seasonId = fragmentToRemove.getSeasonId();
            Season season = Season.findById(Season.class, seasonId);
            if (season != null) {
                season.setFavorite("No");
                season.update();

                // Re-initialize lists from DB so indices match positions
                initializeLists();
            }
        }
        notifyDataSetChanged();
    }

    public void removePageFromStart() {
        // The loop runs backwards so that removing index i leaves the indices still to visit
        // unchanged. For example, removing index 2 of 4 does not move indices 0 and 1.
        for (int i = pageFavouriteList.size() - 1; i >= 0; i--) {
            Season season = Season.findById(Season.class, pageFavouriteList.get(i).getSeasonId());
            if (season != null && !"Yes".equals(season.getFavorite())) {
                pageFavouriteList.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    public void reload() {
        initializeLists();
        notifyDataSetChanged();
        // After rebuilding, the pager is also re-bound to the adapter through the fragment's
        // static setadapter.
        MySeasonFragment.setadapter();
    }

    public Long getSeasonId(int position) {
        List<MyFragment> activeList = isFavorite ? pageFavouriteList : pageList;

        return activeList.get(position).getSeasonId();
    }

    public void setCurrentPosition(int position) {
        // The value is only stored here. The pager's page-change listener writes it.
        this.currentPosition = position;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int getItemPosition(Object object) {
        // Using POSITION_NONE tells the ViewPager to detach and recreate all pages
        // upon notifyDataSetChanged() since positions shift when items update.
        return POSITION_NONE;
    }
}
