/*
 * Shows the gift list and the guava balance, and drives buying, adding, editing and deleting
 * gifts. A GiftsLoader fills the adapter from GiftRepository.getAll and reloads on each
 * GiftsChangedEvent, so repository writes made here refresh the list. The balance is read from the
 * "numPomodorosAvailable" preference into guavaCount, and purchase subtracts from it and saves it
 * back. Confirmation and add/edit dialogs call back into purchase, deleteGift, addGift and
 * editGift. The hosting activity must implement GiftsListener.
 */
package com.priravan.writeometer.gift;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.priravan.writeometer.R;
import com.priravan.writeometer.TrackedFragment;
import com.priravan.writeometer.ui.ViewAnimations;
import com.priravan.writeometer.data.DataFactory;
import com.priravan.writeometer.typography.EventBusLoader;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GiftsFragment extends TrackedFragment implements LoaderManager.LoaderCallbacks<List<Gift>> {

    /**
     * These fields are bound by ButterKnife in onCreateView and set to null again in
     * onDestroyView.
     */
    @Bind(R.id.recycler) RecyclerView mRecyclerView;
    @Bind(R.id.guavas_cnt) TextView mGuavasView;
    @Bind(R.id.ad) AdView mAdView;
    private SharedPreferences prefs;
    private GiftRepository repository;
    private GiftsListener listener;
    /**
     * Cached balance. updateGuavas refreshes it and purchase lowers it, and confirmPurchase and
     * buyEarnedGift compare gift costs against it.
     */
    private int guavaCount;
    private GiftsAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        // After the super call the activity is cast to GiftsListener, which throws
        // ClassCastException if the activity does not implement it.
        super.onAttach(activity);

        // keep a reference to the activity, which listens to this fragment
        listener = (GiftsListener) activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that purchase skips notifying an activity that is gone.
        listener = null;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prefs must be set here, before onActivityCreated calls updateGuavas, which reads from
        // it.
        prefs = getActivity().getSharedPreferences("Userdata",
                Context.MODE_PRIVATE);
        repository = DataFactory.createGiftRepository(getActivity());
        setHasOptionsMenu(true);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gift_frag, container, false);
        // Fills the @Bind fields from this view. mRecyclerView and mAdView are used right after,
        // so binding must come first.
        ButterKnife.bind(this, v);
        (getHostActivity()).setSupportActionBar((Toolbar) v.findViewById(R.id.toolbar));

        mRecyclerView.setHasFixedSize(true);
        adapter = new GiftsAdapter(this);
        mRecyclerView.setAdapter(adapter);

        loadAd();
        return v;
    }


    @Override
    protected String getScreenName() {
        return "Gifts";
    }

    /**
     * Init ad banner
     */
    private void loadAd() {
        AdRequest ad = new AdRequest.Builder().addKeyword("books").build();
        mAdView.loadAd(ad);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner is destroyed before unbind sets mAdView to null.
        mAdView.destroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateGuavas(false);

        // The guava_for_gift argument is acted on only at first creation, so recreating the
        // fragment, for example on rotation, does not reopen the buy dialog. A missing value
        // defaults to -1, which buyEarnedGift ignores.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null && args.containsKey("guava_for_gift")) {

                buyEarnedGift(args.getLong("guava_for_gift", -1L));
            }
        }
        // initLoader reuses an existing loader with id 0, so a recreated fragment gets the loaded
        // list instead of starting a new load.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdView.pause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.gift, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menuGiftAdd) {
            AddEditGiftDialFragment.newAddInstance(this).show(getFragmentManager(), "add");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<List<Gift>> onCreateLoader(int id, Bundle args) {

        return new GiftsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Gift>> loader, List<Gift> data) {
        // Each load replaces the adapter's list outright, including after local inserts or
        // removals.
        adapter.setGifts(data);

    }

    @Override
    public void onLoaderReset(Loader<List<Gift>> loader) {

    }


    /**
     * position is captured when the menu opens and used to fetch the gift when an item is clicked.
     */
    void showItemMenu(View sender, final int position) {
        int menuId = R.menu.gift_context;
        final PopupMenu popup = new PopupMenu(getActivity(), sender);
        popup.inflate(menuId);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                handleItemMenuAction(item, position);
                return true;
            }
        });


        popup.show();

    }

    private void handleItemMenuAction(MenuItem item, int position) {
        Gift gift = adapter.getGift(position);
        switch (item.getItemId()) {
            case R.id.menuGiftEdit:
                AddEditGiftDialFragment.newEditInstance(this, gift).show(getFragmentManager(), "edit");
                break;

            case R.id.menuGiftDelete:
                GiftConfirmDialog.newDeleteDialog(this, gift).show(getFragmentManager(), "delete");
                break;
        }
    }

    /**
     * Rereads the balance from preferences. The view is null between onDestroyView and the next
     * onCreateView, and then only guavaCount is updated. When animate is true, the counter plays a
     * change animation.
     */
    public void updateGuavas(boolean animate) {
        guavaCount = prefs.getInt("numPomodorosAvailable", 0);
        if (mGuavasView != null) {
            mGuavasView.setText(String.valueOf(guavaCount));
            if (animate) {
                ViewAnimations.animateChange(mGuavasView);
            }
        }
    }

    /**
     * Checks in order: a gift already bought today shows one toast, too few guavas shows another,
     * and otherwise the buy confirmation opens. For example, with 3 guavas a gift costing 5 gets
     * the not-enough-guavas toast.
     */
    void confirmPurchase(int position) {
        Gift gift = adapter.getGift(position);
        if (gift.isBought()) {
            android.widget.Toast.makeText(getActivity(), R.string.gift_already_bought, Toast.LENGTH_SHORT).show();
        } else if (guavaCount < gift.getCost()) {
            android.widget.Toast.makeText(getActivity(), R.string.gift_poor_user, Toast.LENGTH_SHORT).show();
        } else {
            GiftConfirmDialog.newBuyDialog(this, gift).show(getFragmentManager(), "buy");
        }

    }

    /**
     * Refreshes the balance first so the comparison below uses the stored count. An id of 0 or
     * less, an unknown id, a gift bought today or a gift costing more than the balance opens no
     * dialog.
     */
    private void buyEarnedGift(long earnedGiftId) {
        updateGuavas(true);
        if (earnedGiftId > 0) {
            Gift earnedGift = repository.getById(earnedGiftId);
            if (earnedGift != null) {
                int cost = earnedGift.getCost();
                if (!earnedGift.isBought() && guavaCount >= cost) {
                    // open confirm purchase dialog

                    GiftConfirmDialog.newBuyDialog(this, earnedGift).show(getFragmentManager(), "buyOnEarned");
                }
            }
        }
    }

    void purchase(Gift gift) {
        // The repository write posts GiftsChangedEvent, so the list reloads and shows this gift as
        // bought.
        repository.recordPurchase(gift.getId());

        // For example, 5 guavas and a cost of 2 leave 3, saved with apply. updateGuavas below
        // rereads 3 because apply updates the in-memory preferences at once.
        guavaCount -= gift.getCost();
        prefs.edit().putInt("numPomodorosAvailable", guavaCount).apply();

        // The toast needs an activity, and this runs from a dialog callback where it may already
        // be gone.
        if (getActivity() != null) {
            android.widget.Toast.makeText(getActivity(), R.string.gift_enjoy, Toast.LENGTH_LONG).show();
        }
        updateGuavas(true);

        // send a message to the parent activity to refresh global guava count
        if (listener != null) {
            listener.onGiftsChanged(true);
        }

        trackEvent(new HitBuilders.EventBuilder("gifts", "buy" ));
    }

    void deleteGift(Gift gift) {
        // delete
        repository.delete(gift.getId());
        // The row leaves the adapter at once, and the reload triggered by the repository's event
        // then replaces the list.
        adapter.removeGift(gift.getId());
        trackEvent(new HitBuilders.EventBuilder("gifts", "delete" ));
    }

    void addGift(String name, int cost) {
        repository.insert(name, cost);
        // The local entry has id -1 until the reload from the repository's event supplies the
        // stored row with its real id.
        adapter.insertGift(Gift.createNew(name, cost), 0);
        trackEvent(new HitBuilders.EventBuilder("gifts", "add" ));
    }

    void editGift(long giftId, String giftName, int giftCost) {
        // The adapter is left alone, so the list changes only when the loader reloads after the
        // repository's change event.
        repository.update(giftId, giftName, giftCost);
        trackEvent(new HitBuilders.EventBuilder("gifts", "edit" ));
    }

    /**
     * Loader for the list. loadData returns repository.getAll, and a GiftsChangedEvent delivered
     * on the main thread marks the content changed so the loader loads again.
     */
    public static class GiftsLoader extends EventBusLoader<List<Gift>> {

        private final GiftRepository repository;

        GiftsLoader(Context context) {
            super(context);
            // Uses its own repository built from the context rather than the fragment's.
            repository = new GiftRepository(context);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onGiftsUpdate(GiftRepository.GiftsChangedEvent event) {
            onContentChanged();
        }

        @Override
        protected List<Gift> loadData() {
            return loadGifts();

        }


        protected List<Gift> loadGifts() {
            return repository.getAll();
        }
    }

    /**
     * Interface that needs to be implemented by the parent activity in order to receive events from this fragment
     */
    public interface GiftsListener {
        /**
         * purchase passes true so the activity can animate its refreshed guava count.
         */
        void onGiftsChanged(boolean animate);
    }
}
