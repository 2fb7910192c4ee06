/*
 * Hosts a tabbed toolbox whose pages are child fragments in a ViewPager kept in step with a
 * TabLayout, with the notepad page present only when a novel id other than -1 is known. The novel
 * id, title and last selected word survive recreation through the saved-state bundle. Views are
 * bound in onViewCreated before the tabs are built, and unbound in onDestroyView. Between onStart
 * and onStop the fragment listens on the default EventBus, where a word selection is stored for
 * getSearchWord and can switch the pager to the dictionary page. Each page change hides the
 * keyboard, sets the action bar title and tracks the screen under the tab's tag.
 */
package com.priravan.writeometer.toolbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.priravan.writeometer.R;
import com.priravan.writeometer.TrackedFragment;

public class ToolboxFragment extends TrackedFragment {
    @Bind(R.id.tab_layout) TabLayout mTabLayout;
    @Bind(R.id.view_pager) ViewPager mViewPager;

    /**
     * Last word from a WordSelectedEvent, kept across recreation and read through getSearchWord.
     */
    private String searchWord;
    /**
     * -1 means no novel; the adapter then leaves out the notepad tab.
     */
    private long novelId = -1;
    private String novelTitle = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            novelId = getArguments().getLong("com.valrotix.writeometer.novelId", -1);
        }
        // Saved state is read after the arguments, so on recreation its novel id replaces the
        // argument value, falling back to -1 if the key is absent.
        if (savedInstanceState != null) {
            searchWord = savedInstanceState.getString("searchWord", null);
            novelTitle = savedInstanceState.getString("novelTitle", null);
            novelId = savedInstanceState.getLong("com.valrotix.writeometer.novelId", -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("searchWord", searchWord);
        outState.putLong("com.valrotix.writeometer.novelId", novelId);
        outState.putString("novelTitle", novelTitle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.toolbox, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must run before setUpTabs, which uses mTabLayout and mViewPager.
        ButterKnife.bind(this, view);

        // The toolbar is optional in the layout; only when present does it become the host
        // activity's action bar.
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            getHostActivity().setSupportActionBar(toolbar);
        }

        // The adapter is built once per view from the hooks and fields as they are now, so its tab
        // list stays fixed for the life of this view.
        final ToolboxPagerAdapter adapter = new ToolboxPagerAdapter(isWodEnabled(), novelId, novelTitle);
        setUpTabs(adapter);

        // Hide the keyboard, update the title and track the screen whenever a page is selected
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                hideKeyboard();

                // position indexes the adapter's tab list, so the title and the tracking tag both
                // come from the same ToolboxTab.
                setActionBarTitle(adapter.getPageTitle(position));
                trackScreen(adapter.getTabTag(position));
            }
        });
    }

    private void setUpTabs(final ToolboxPagerAdapter adapter) {
        Context context = getContext();
        // Unselected icons get tintColor and the selected one white; SRC_IN keeps each icon's
        // shape and replaces its colors.
        final int whiteColor = ContextCompat.getColor(context, R.color.white);
        final int tintColor = ContextCompat.getColor(context, getTintColorRes());

        mViewPager.setAdapter(adapter);

        // Set a tinted icon for each tab
        final ArrayList<ToolboxTab> tabs = adapter.getTabs();
        // Tabs are added in the adapter's list order, so tab i matches page i; each tab gets its
        // own drawable instance to recolor.
        for (ToolboxTab tab : tabs) {
            Drawable icon = VectorDrawableCompat.create(getResources(), tab.getIconRes(), getActivity().getTheme());
            assert icon != null;
            icon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            mTabLayout.addTab(mTabLayout.newTab().setIcon(icon));
        }

        // Swipes move the tab indicator through this listener, while the superclass calls in the
        // tab listener below set the pager's current item, keeping both in step.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                Drawable icon = tab.getIcon();
                if (icon != null) {
                    icon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                Drawable icon = tab.getIcon();
                if (icon != null) {
                    icon.setColorFilter(whiteColor, PorterDuff.Mode.SRC_IN);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // A reselect repaints the icon white as well, which the final select() below
                // depends on.
                super.onTabReselected(tab);
                onTabSelected(tab);
            }
        });

        // Select the current tab again so its icon gets the selected color
        TabLayout.Tab selectedTab = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition());
        // addTab ran before this listener existed, so the selected tab kept tintColor; select() on
        // the already selected tab reaches onTabReselected and turns it white.
        if (selectedTab != null) {
            selectedTab.select();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, mTabLayout and mViewPager are null and must not be used.
        ButterKnife.unbind(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The notice appears only when the resources mark the current language as not English.
        if (!getResources().getBoolean(R.bool.is_english)) {
            showEnglishNoticeOnce();
        }
    }

    private void showEnglishNoticeOnce() {
        final SharedPreferences userdata = getActivity().getSharedPreferences("Userdata", Context.MODE_PRIVATE);
        final String key = "shownToolbox";
        // The flag is written right after the dialog is shown, not when it is dismissed, so the
        // notice appears at most once per preferences store even if OK is never pressed.
        if (!userdata.getBoolean(key, false)) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.only_english)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            userdata.edit().putBoolean(key, true).apply();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration spans onStart to onStop, so word events posted while the fragment is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because selectDictionaryTab changes the ViewPager; the word is
     * stored even when openDictionary is false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWordSelected(BaseFragment.WordSelectedEvent event) {
        searchWord = event.word;
        if (event.openDictionary) {
            selectDictionaryTab();
        }
    }

    /**
     * DICTIONARY is always in the tab list, so index is never -1 here: with a novel and word of
     * the day it is 2, with neither it is 0.
     */
    void selectDictionaryTab() {
        final ToolboxPagerAdapter adapter = (ToolboxPagerAdapter) mViewPager.getAdapter();
        int index = adapter.indexOf(ToolboxTab.DICTIONARY);
        mViewPager.setCurrentItem(index);
    }

    /**
     * Returns null until a word event arrives or a word is restored from saved state.
     */
    String getSearchWord() {
        return searchWord;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the tab strip's window token, so it needs the views bound.
        imm.hideSoftInputFromWindow(mTabLayout.getApplicationWindowToken(), 0);
    }

    /**
     * Subclasses can override this to change the unselected icon tint.
     */
    protected int getTintColorRes() {
        return R.color.primary_darker;
    }

    /**
     * A subclass returning false drops the word-of-the-day tab, moving every later tab down one
     * position.
     */
    protected boolean isWodEnabled() {
        return true;
    }

    /**
     * Maps each pager position to a ToolboxTab in the order notepad, word of the day, dictionary,
     * thesaurus, word salad, leaving out the first two when not wanted, for three to five pages.
     */
    private class ToolboxPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<ToolboxTab> tabs = new ArrayList<>(6);
        private String novelTitle;
        private long novelId;

        public ToolboxPagerAdapter(boolean wodEnabled, long novelId, String novelTitle) {
            // The child fragment manager makes the pages belong to this fragment rather than to
            // the activity.
            super(ToolboxFragment.this.getChildFragmentManager());

            this.novelId = novelId;
            this.novelTitle = novelTitle;

            // For example novelId 7 with wodEnabled true gives five pages with NOTEPAD at 0;
            // novelId -1 with wodEnabled false gives three with DICTIONARY at 0.
            if (novelId != -1) {
                tabs.add(ToolboxTab.NOTEPAD);
            }
            if (wodEnabled) {
                tabs.add(ToolboxTab.WOD);
            }
            tabs.add(ToolboxTab.DICTIONARY);
            tabs.add(ToolboxTab.THESAURUS);
            tabs.add(ToolboxTab.WORDSALAD);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is made on each call; NOTEPAD and any value without its own case fall
            // to the default branch and get the novel id and title.
            ToolboxTab tab = tabs.get(position);
            Fragment fragment;
            switch (tab) {
                case WOD:
                    fragment = new WordOfTheDayFragment();
                    break;
                case DICTIONARY:
                    fragment = new DictionaryFragment();
                    break;
                case THESAURUS:
                    fragment = new ThesaurusFragment();
                    break;
                case WORDSALAD:
                    fragment = new InspirationFragment();
                    break;
                case NOTEPAD:
                default:
                    fragment = NotepadFragment.newInstance(novelId, novelTitle);
                    break;
            }
            // Every page receives the host's own arguments bundle, replacing any bundle already
            // set on the new fragment.
            fragment.setArguments(ToolboxFragment.this.getArguments());
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            ToolboxTab tab = tabs.get(position);
            // The title is resolved through the host fragment, so this needs it attached to a
            // context.
            return ToolboxFragment.this.getString(tab.getTitleRes());
        }

        public String getTabTag(int position) {
            return tabs.get(position).getTag();
        }

        /**
         * The list itself is returned, so callers share the adapter's state rather than a copy.
         */
        public ArrayList<ToolboxTab> getTabs() {
            return tabs;
        }

        /**
         * Compares by identity, which for enum constants is equality; returns -1 when the tab is
         * not in the list.
         */
        public int indexOf(ToolboxTab tab) {
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i) == tab) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Holds each page's title string, icon drawable and tracking tag; the adapter, not this
     * declaration order, decides page order.
     */
    public enum ToolboxTab {
        NOTEPAD(R.string.toolbox_notepad_title, R.drawable.ic_toolbox_notebook, "Toolbox Notepad"),
        WOD(R.string.toolbox_wod, R.drawable.ic_toolbox_wod, "Toolbox Wod"),
        DICTIONARY(R.string.toolbox_dictionary, R.drawable.ic_toolbox_dictionary, "Toolbox Dictionary"),
        THESAURUS(R.string.toolbox_thesaurus, R.drawable.ic_toolbox_thesaurus, "Toolbox Thesaurus"),
        WORDSALAD(R.string.toolbox_salad, R.drawable.ic_toolbox_word_salad, "Toolbox Salad");

        private final int titleRes;
        private final int iconRes;
        private final String tag;

        ToolboxTab(int titleRes, int iconRes, String tag) {
            this.titleRes = titleRes;
            this.tag = tag;
            this.iconRes = iconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        /**
         * Passed to trackScreen when this tab's page is selected.
         */
        public String getTag() {
            return tag;
        }
    }
}
