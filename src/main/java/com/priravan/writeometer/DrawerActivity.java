/*
 * Hosts every drawer screen as a fragment that replaces the one in drawer_content, and keeps the
 * drawer title, the checked menu item and the status bar color in step with the chosen screen.
 * Loader 0 loads the novel for novelId. Each newly loaded novel updates the drawer header and is
 * posted as a NovelSelectedEvent. A null result sends the user to add a first novel. Launch
 * intents can pick a novel and open the timer, log or gifts screen. The guava count shown in the
 * header is read from the "Userdata" preferences and refreshed on start, on GuavasUpdatedEvent and
 * after rating. The activity listens on EventBus only between onStart and onStop.
 */
package com.priravan.writeometer;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.priravan.writeometer.alarm.RefreshService;
import com.priravan.writeometer.ui.ViewAnimations;
import com.priravan.writeometer.chart.ChartFragment;
import com.priravan.writeometer.entry.LogFragment;
import com.priravan.writeometer.gift.GiftsFragment;
import com.priravan.writeometer.home.AddFirstNovelActivity;
import com.priravan.writeometer.home.HomeFragment;
import com.priravan.writeometer.novel.CurrentNovelLoader;
import com.priravan.writeometer.novel.JacketTheme;
import com.priravan.writeometer.novel.Novel;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.novel.NovelInfoFragment;
import com.priravan.writeometer.settings.AppPreferencesFragment;
import com.priravan.writeometer.settings.SupportFragment;
import com.priravan.writeometer.timer.TimerFragment;
import com.priravan.writeometer.toolbox.ToolboxFragment;
import com.priravan.writeometer.typography.RateAppPrompt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DrawerActivity extends TrackedActivity implements LoaderManager.LoaderCallbacks<Novel>,
    RateAppPrompt.RateListener, NovelHost, GiftsFragment.GiftsListener, TimerFragment.TimerHost {

  /**
   * The generated binder writes these two fields directly, so they cannot be private. They are set
   * in onCreate by ButterKnife.bind.
   */
  @Bind(R.id.drawerLayout) DrawerLayout mDrawerLayout;
  @Bind(R.id.drawer_navigation) NavigationView mNavigationView;

  TextView nameText;
  TextView guavasCountText;
  ImageView headerImage;

  private NovelDao archivedCounter;
  private Novel novel;
  /**
   * -1 means no novel is chosen yet; selectNovelFromExtra also treats any negative id as absent.
   */
  private long novelId = -1;
  /**
   * Holds the last color applied, starting at 0. It is saved with the instance state and restored
   * in onCreate.
   */
  private int statusBarColor;
  private SharedPreferences prefs;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.drawer_activity);
    ButterKnife.bind(this);

    // Drawer Widgets:
    View header = mNavigationView.inflateHeaderView(R.layout.drawer_header);
    nameText = ButterKnife.findById(header, R.id.drawer_name);
    guavasCountText = ButterKnife.findById(header, R.id.guavas_cnt);
    headerImage = ButterKnife.findById(header, R.id.drawer_header_image);

    archivedCounter = new NovelDao(this);
    prefs = getSharedPreferences("Userdata", MODE_PRIVATE);
    // onGiftsChanged reads prefs and writes to guavasCountText, so both must already be set at
    // this point.
    onGiftsChanged(false);

    setupNavigation();

    // On recreation the intent is not handled again, so the fragment manager's restored screen
    // stays. The loader started in onStart uses the restored novelId.
    if (savedInstanceState != null) {
      novelId = savedInstanceState.getLong("novel_id");
      setTitle(savedInstanceState.getCharSequence("toolbar_title"));
      setStatusBarColor(savedInstanceState.getInt("status_bar_color"));
    } else {
      RefreshService.start(this);
      // Falls back to HOME when the action is missing, is not one of the handled actions, or is a
      // timer action without a valid novel id.
      if (!handleIntent(getIntent())) {
        navigate(DrawerScreen.HOME);
      }
    }
  }

  private void setupNavigation() {
    mNavigationView.setNavigationItemSelectedListener(
        new NavigationView.OnNavigationItemSelectedListener() {
          @Override public boolean onNavigationItemSelected(MenuItem menuItem) {
            return selectMenuItem(menuItem, null);
          }
        }
    );
  }

  @Override public void setSupportActionBar(Toolbar toolbar) {
    super.setSupportActionBar(toolbar);

    final ActionBar ab = getSupportActionBar();
    assert ab != null;
    ab.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
    ab.setDisplayHomeAsUpEnabled(true);
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The result is ignored here, so an unhandled intent leaves the current screen as it is.
    handleIntent(intent);
  }

  /**
   * @return true if action was handled, false otherwise
   */
  private boolean handleIntent(Intent intent) {
    String action = intent.getAction();
    if (action != null) {
      switch (action) {
        // Both timer actions need a non-negative novel id extra. Without one, the break falls
        // through to return false. The snooze flag defaults to false.
        case "com.valrotix.writeometer.action.SHOW_TIMER":
        case "com.valrotix.writeometer.action.SHOW_TIMER_WITH_SNOOZE":
          if (selectNovelFromExtra(intent)) {
            Bundle args = new Bundle();
            args.putBoolean("show_snooze", intent.getBooleanExtra("show_snooze", false));
            navigate(DrawerScreen.TIMER, args);
            return true;
          }
          break;
        case "com.valrotix.writeometer.action.SHOW_LOG":
          // All of the intent's extras, which may be null, become the log fragment's arguments.
          navigate(DrawerScreen.STATS, intent.getExtras());
          return true;
        case "com.valrotix.writeometer.action.SHOW_GIFTS":
          showGifts(intent);
          return true;
      }
    }
    return false;
  }

  private void showGifts(Intent intent) {
    onGiftsChanged(true);

    RateAppPrompt.prompt(this, this);

    Bundle args = new Bundle();
    // A missing gift id extra is passed on as -1.
    args.putLong("guava_for_gift", intent.getLongExtra("Timer.giftId", -1));
    navigate(DrawerScreen.GIFTS, args);
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putLong("novel_id", novelId);
    outState.putCharSequence("toolbar_title", getTitle());
    outState.putInt("status_bar_color", statusBarColor);
  }

  @Override protected void onStart() {
    super.onStart();
    // The first call creates the loader through onCreateLoader. Later calls reuse the existing
    // loader 0.
    getSupportLoaderManager().initLoader(0, null, this);
    // The count is refreshed here because the preference may have changed while the activity was
    // stopped.
    onGiftsChanged(false);
    EventBus.getDefault().register(this);
  }

  @Override protected void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    // The archived novels are counted on every menu preparation. When the count is zero, the
    // archive item is hidden and disabled.
    if (archivedCounter.countArchived() == 0) {
      MenuItem item = menu.findItem(R.id.menuArchived);
      if (item != null) {
        item.setEnabled(false).setVisible(false);
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        mDrawerLayout.openDrawer(Gravity.START);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 30) {
      supportInvalidateOptionsMenu();
    }
    else if (requestCode == 31) {
      // Request 31 comes from the add-first-novel screen in onLoadFinished. With RESULT_OK the
      // loader restarts to pick up the new novel. Any other result closes the activity, since
      // there is no novel to show.
      if (resultCode == RESULT_OK) {
        getSupportLoaderManager().restartLoader(0, null, this);
        supportInvalidateOptionsMenu();
      } else {
        finish();
      }
    }
  }

  @Override public void onBackPressed() {
    // Back from any screen other than home goes to home. Only the home screen gets the default
    // back behavior.
    if (getSupportFragmentManager().findFragmentById(R.id.drawer_content) instanceof HomeFragment) {
      super.onBackPressed();
    } else {
      navigate(DrawerScreen.HOME);
    }
  }

  @Override public void navigate(DrawerScreen drawerScreen) {
    navigate(drawerScreen, null);
  }

  private void navigate(DrawerScreen drawerScreen, Bundle args) {
    int id = drawerScreen.getId();
    // The DrawerScreen's id finds the menu item, and selectMenuItem then picks the fragment from
    // that item's id.
    selectMenuItem(mNavigationView.getMenu().findItem(id), args);
  }

  private boolean selectMenuItem(MenuItem menuItem, Bundle args) {
    Fragment fragment;
    int menuItemId = menuItem.getItemId();
    switch (menuItemId) {
      case R.id.drawer_novel_info:
        fragment = new NovelInfoFragment();
        setTitle(R.string.novel_info_title);
        break;
      case R.id.drawer_progress:
        fragment = new ChartFragment();
        setTitle(R.string.chart_title);
        break;
      case R.id.drawer_timer:
        fragment = new TimerFragment();
        setTitle(R.string.timer_title);
        break;
      case R.id.drawer_toolbox:
        fragment = new ToolboxFragment();
        setTitle(R.string.toolbox_title);
        break;
      case R.id.drawer_gifts:
        fragment = new GiftsFragment();
        setTitle(R.string.gift_title);
        break;
      case R.id.drawer_settings:
        fragment = new AppPreferencesFragment();
        setTitle(R.string.pref_title);
        break;
      case R.id.drawer_entry:
        fragment = new LogFragment();
        setTitle(R.string.entry_title);
        break;
      case R.id.drawer_support:
        fragment = new SupportFragment();
        setTitle(R.string.support_title);
        break;
      case R.id.drawer_home:
        fragment = new HomeFragment();
        setTitle(R.string.home_title);
        break;
      // Any unlisted item shows the home screen but leaves the title as it was.
      default:
        fragment = new HomeFragment();
        break;
    }

    if (args != null) {
      fragment.setArguments(args);
    }

    // Allowing state loss lets navigation run from onNewIntent or onActivityResult after the state
    // is saved without throwing. In that case the change may not survive recreation.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.drawer_content, fragment)
        .commitAllowingStateLoss();

    menuItem.setChecked(true);
    mDrawerLayout.closeDrawers();

    // The gifts screen gets gifts_dark and every other screen gets primary_dark.
    setStatusBarColor(ContextCompat.getColor(this, menuItemId == R.id.drawer_gifts ? R.color.gifts_dark : R.color.primary_dark));

    return true;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override public void setStatusBarColor(int color) {
    // Below API 21 nothing changes, including the stored color.
    if (Build.VERSION.SDK_INT < 21) return;
    if (statusBarColor == color) return;
    statusBarColor = color;
    mDrawerLayout.setStatusBarBackgroundColor(color);
  }

  @Override public boolean isShowingArchive() {
    return false;
  }

  @Override public long getSelectedNovelId() {
    return novelId;
  }

  @Override public Loader<Novel> onCreateLoader(int id, Bundle args) {
    // The loader reads novelId only when it is created, which is why selectNovel restarts it for a
    // new id.
    return new CurrentNovelLoader(this, novelId);
  }

  @Override public void onLoadFinished(Loader<Novel> loader, Novel data) {
    if (data != null) {
      // A reload with the same id and an equal novel, such as after a database update that did not
      // touch it, changes nothing and posts no event.
      if (novelId != data.getId() || !data.equals(novel)) {
        novelId = data.getId();
        novel = data;
        nameText.setText(data.getTitle());
        JacketTheme theme = data.getCover();
        // A novel without a jacket shows the default desk image.
        int resource = theme == JacketTheme.NOJACKET ? R.drawable.messy_desk_green : theme.getDrawableRes();
        Picasso.with(this)
            .load(resource)
            .fit()
            .centerCrop()
            .into(headerImage);
        // This is posted after novel is assigned, so subscribers that call getNovel see the new
        // value.
        EventBus.getDefault().post(new NovelSelectedEvent(novel));
      }
    } else {
      // A null result means there is no novel to show. Request code 31 is handled in
      // onActivityResult.
      startActivityForResult(new Intent(this, AddFirstNovelActivity.class), 31);
    }
  }

  @Override public void onLoaderReset(Loader<Novel> loader) {

  }

  /**
   * Selects the novel named in the extra and returns true. A missing extra (default -1) or a
   * negative id is rejected.
   */
  private boolean selectNovelFromExtra(Intent intent) {
    long id = intent.getLongExtra("com.valrotix.writeometer.novelId", -1);
    if (id < 0) return false;
    selectNovel(id);
    return true;
  }

  public void selectNovel(long novelId) {
    // Selecting the id that is already current does not restart the loader.
    if (novelId == this.novelId) return;
    this.novelId = novelId;
    getSupportLoaderManager().restartLoader(0, null, this);
  }

  public static class GuavasUpdatedEvent {
  }
  public static class NovelSelectedEvent {
    public final Novel novel;
    public NovelSelectedEvent(Novel novel) {
      this.novel = novel;
    }
  }

  @Override public Novel getNovel() {
    return novel;
  }

  /**
   * Runs on the main thread because it updates the header text view.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdateGuavas(GuavasUpdatedEvent ev) {
    onGiftsChanged(false);
  }

  @Override public void onGiftsChanged(boolean animate) {
    int numPomodorosAvailable = prefs.getInt("numPomodorosAvailable", 0);

    guavasCountText.setText(String.valueOf(numPomodorosAvailable));
    if (animate) {
      ViewAnimations.animateChange(guavasCountText);
    }
  }

  @Override public void onRate() {
    // Rating grants one guava, so a count of 2 becomes 3. apply updates the in-memory preferences
    // at once, so onGiftsChanged already reads 3.
    int guavas = prefs.getInt("numPomodorosAvailable", 0) + 1;
    prefs.edit().putInt("numPomodorosAvailable", guavas).apply();
    onGiftsChanged(true);

    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.drawer_content);
    if (fragment instanceof GiftsFragment) {
      ((GiftsFragment) fragment).updateGuavas(true);
    }
  }
}
