/*
 * Hosts five tab screens inside one activity group: a bottom tab bar whose selection starts a
 * child activity through the LocalActivityManager and swaps that child's decor view into the area
 * above the bar. Static tables map tab names, indices and analytics actions, and TAB_INFOS gives
 * each index its label, icon, activity class and starting URL. Badge values come from a local
 * override map, falling back to the shared badge data, and are redrawn whenever that data's
 * monitor fires. Key presses, menus and configuration changes go to the current child first. The
 * game notification service is stopped in onCreate and started again in finish.
 */
package com.jalvedex.base;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.jalvedex.PPYActivityManager;
import com.jalvedex.Papaya;
import com.jalvedex.analytics.GATrackWrapper;
import com.jalvedex.game.GameNotificationService;
import com.jalvedex.utils.DataStateMonitor;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.ViewUtils;
import com.jalvedex.view.TabBar;
import com.jalvedex.view.TabBarContentView;
import com.jalvedex.web.WebActivity;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.HashMap;

public class EntryActivity extends ActivityGroup {
  public static final String EXTRA_CHILD_URL    = "child_url";

  public static final String TAB_CATEGORY       = "client_menu_bar";
  public static final String TAB_ACTION_HOME    = "click_button_home";
  public static final String TAB_ACTION_GAME    = "click_button_game";
  public static final String TAB_ACTION_CIRCLE  = "click_button_circle";
  public static final String TAB_ACTION_FRIENDS = "click_button_friends";
  public static final String TAB_ACTION_MORE    = "click_button_more";

  public static final String TAB_HOME           = "home";
  public static final String TAB_GAME           = "game";
  public static final String TAB_CIRCLE         = "circle";
  public static final String TAB_FRIENDS        = "friends";
  public static final String TAB_MORE           = "more";
  public static final String TAB_CHAT           = "chat";
  /**
   * TAB_CHAT and TAB_NGAME have no entries in the index maps, so getTabIndex returns -1 for them.
   */
  public static final String TAB_NGAME          = "games";

  /**
   * Indices do not follow declaration order: circle is 1 and game is 2. IDX_MAX is the tab count
   * and the exclusive bound of every index loop.
   */
  public static final int IDX_HOME              = 0;
  public static final int IDX_GAME              = 2;
  public static final int IDX_CIRCLE            = 1;
  public static final int IDX_FRIENDS           = 3;
  public static final int IDX_MORE              = 4;
  public static final int IDX_MAX               = 5;

  public static final HashMap<String, Integer> TAB_NAME_IDX   = new HashMap<String, Integer>(IDX_MAX);
  public static final HashMap<Integer, String> TAB_IDX_NAME   = new HashMap<Integer, String>(IDX_MAX);
  public static final HashMap<Integer, String> TAB_IDX_ACTION = new HashMap<Integer, String>(IDX_MAX);

  static {
    TAB_NAME_IDX.put(TAB_HOME, IDX_HOME);
    TAB_NAME_IDX.put(TAB_CIRCLE, IDX_CIRCLE);
    TAB_NAME_IDX.put(TAB_GAME, IDX_GAME);
    TAB_NAME_IDX.put(TAB_FRIENDS, IDX_FRIENDS);
    TAB_NAME_IDX.put(TAB_MORE, IDX_MORE);

    TAB_IDX_NAME.put(IDX_HOME, TAB_HOME);
    TAB_IDX_NAME.put(IDX_CIRCLE, TAB_CIRCLE);
    TAB_IDX_NAME.put(IDX_GAME, TAB_GAME);
    TAB_IDX_NAME.put(IDX_FRIENDS, TAB_FRIENDS);
    TAB_IDX_NAME.put(IDX_MORE, TAB_MORE);

    TAB_IDX_ACTION.put(IDX_HOME, TAB_ACTION_HOME);
    TAB_IDX_ACTION.put(IDX_GAME, TAB_ACTION_GAME);
    TAB_IDX_ACTION.put(IDX_CIRCLE, TAB_ACTION_CIRCLE);
    TAB_IDX_ACTION.put(IDX_FRIENDS, TAB_ACTION_FRIENDS);
    TAB_IDX_ACTION.put(IDX_MORE, TAB_ACTION_MORE);
  }

  /**
   * Unknown or null names give -1, because HashMap.get returns null for them; for example "games"
   * maps to -1, while "game" maps to 2.
   */
  public static int getTabIndex(String tab) {
    Integer idx = TAB_NAME_IDX.get(tab);
    return idx == null? -1:idx;
  }

  private RelativeLayout contentLayout;
  private TabBar tabBar;
  /**
   * Decor view of the child currently shown. It is read by the contentLayout override and replaced
   * in setCurrentTab.
   */
  View contentView;
  /**
   * Badge overrides keyed by tab name; a non-null entry wins over the shared badge label in
   * refreshBadgeValues.
   */
  HashMap<String, String> localBadgeValues = new HashMap<String, String>();

  private static final class TabInfo {
    public String name;
    public Class  activityClass;
    public Drawable icon;
    public String initUrl;

    private TabInfo(String name, Class activityClass, Drawable icon, String url) {
      this.name = name;
      this.activityClass = activityClass;
      this.icon = icon;
      this.initUrl = url;
    }
  }

  @NonNull
  public static final HashMap<Integer, TabInfo> TAB_INFOS = new HashMap<Integer, TabInfo>();

  private static void initTabIndice(){
    // The table is filled only once, so later onCreate calls reuse the labels, drawables and game
    // URL resolved the first time. PapayaConfig.setup must have run before this point, or the game
    // tab gets an empty label and a null starting URL.
    if(TAB_INFOS.isEmpty()) {
      TAB_INFOS.put(IDX_HOME, new TabInfo(Papaya.getString("tab_home"), WebActivity.class, Papaya.getDrawable("icons_home"), "static_home"));
      TAB_INFOS.put(IDX_CIRCLE, new TabInfo(Papaya.getString("tab_circles"), WebActivity.class, Papaya.getDrawable("icons_circle"), "static_mycircles"));
      TAB_INFOS.put(IDX_GAME, new TabInfo(PapayaConfig.TAB_GAME_LABEL, WebActivity.class, Papaya.getDrawable("icons_app"), PapayaConfig.INIT_GAME_URL));
      TAB_INFOS.put(IDX_FRIENDS, new TabInfo("", WebActivity.class, Papaya.getDrawable("icons_friends"), "static_friends"));
      TAB_INFOS.put(IDX_MORE, new TabInfo("", WebActivity.class, Papaya.getDrawable("icons_more"), "static_more"));
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before any content is set, so this call comes before
    // super.onCreate and setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    PPYActivityManager.onCreated(this);
    // The monitor is unregistered in both onDestroy and finish.
    Papaya.getTabBadgeValues().registerMonitor(badgeMonitor);
    initTabIndice();

    contentLayout = new RelativeLayout(this) {
      @Override
      public void dispatchWindowFocusChanged(boolean hasFocus) {
        // super is not called, so only the active child's view receives window focus changes.
        if(contentView != null)
          contentView.dispatchWindowFocusChanged(hasFocus);
      }
    };



    tabBar = new TabBar(this);
    // The id lets setCurrentTab place each child view ABOVE the tab bar.
    tabBar.setId(3456);
    for(int i = 0; i < IDX_MAX; i++) {
      final TabInfo t = TAB_INFOS.get(i);
      tabBar.getTabsView().addTab(t.icon, t.name);
      // Tab labels are hidden, so only the icons show.
      tabBar.getTabsView().getTabItem(i).getTextView().setVisibility(View.GONE);
    }
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    contentLayout.addView(tabBar, params);

    tabBar.getTabsView().setOnTabSelectionListener(new TabBarContentView.OnTabSelectionListener() {
      @Override
      public void onTabSelected(TabBarContentView group, int idx) {
        // This guard keeps the analytics lookup within the mapped indices; setCurrentTab does its
        // own range check.
        if(idx < IDX_MAX && idx >= 0) {
          GATrackWrapper.trackEvent(TAB_CATEGORY, TAB_IDX_ACTION.get(idx), null, 0);
        }
        setCurrentTab(idx);
      }
    });

    setContentView(contentLayout);

    // The first tab comes from the launch intent's "active_tab" extra, or the client-type default.
    setCurrentTab(getExtraActiveTabIndex());
    refreshBadgeValues();
    
    Intent i = new Intent(this,GameNotificationService.class);
    // The notification service is stopped while this group is alive; finish starts it again.
    stopService(i);
  }

  public void setCurrentTab(final int idx) {
    // Out-of-range indices are ignored; the valid range is 0 to TAB_INFOS.size() - 1, which is 0
    // to 4.
    if(idx < 0 || idx >= TAB_INFOS.size())
      return;

    // The bar's focus is set before the early return, so picking the tab that is already shown
    // still highlights it.
    tabBar.getTabsView().setFocusedTab(idx);

    LocalActivityManager m = getLocalActivityManager();
    String currentId = m.getCurrentId();
    // Each tab has a fixed child id, for example "papaya2" for the game tab. If that id is already
    // current, nothing more is done.
    String futureId = PapayaConfig.TAG + idx;
    if(currentId != null && currentId.equals(futureId)) {
      return;
    }

    Intent intent = new Intent(this, TAB_INFOS.get(idx).activityClass);
    String initUrl = null;
    // The "active_tab_url" extra applies only to the tab chosen by the launch intent. For example,
    // with active_tab="friends", index 3 opens that URL and every other tab opens its default URL;
    // an empty extra also falls back to the default.
    if (getExtraActiveTabIndex() == idx){
      initUrl = getIntent().getStringExtra("active_tab_url");
    }
    if (LangUtils.isEmpty(initUrl))
      initUrl = TAB_INFOS.get(idx).initUrl;
    intent.putExtra("init_url", initUrl);
    Window w = m.startActivity(futureId, intent);

    // The old child view is detached and hidden before the new one is added, so the layout holds
    // one child view at a time.
    ViewUtils.removeFromSuperView(contentView);
    if(contentView!=null) {
      contentView.setVisibility(View.GONE);
    }

    contentView = w.getDecorView();
    contentView.setVisibility(View.VISIBLE);
    contentView.requestFocus();

    // The child view spans from the top of the layout down to the top edge of the tab bar.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    params.addRule(RelativeLayout.ABOVE, tabBar.getId());
    contentLayout.addView(contentView, params);
  }

  @Override
  public void onDestroy() {
    PPYActivityManager.onDestroyed(this);
    Papaya.getTabBadgeValues().unregisterMonitor(badgeMonitor);

    super.onDestroy();
  }

  @Override
  protected void onPause() {
    PPYActivityManager.onPaused(this);

    super.onPause();
  }

  @Override
  protected void onResume() {
    PPYActivityManager.onResumed(this);

    super.onResume();

    Intent intent = getIntent();
    String childUrl = intent.getStringExtra(EXTRA_CHILD_URL);
    if (LangUtils.isNotEmpty(childUrl)) {
      PPYActivityManager.openPRIALink(this, childUrl);
      intent.removeExtra(EXTRA_CHILD_URL);
      setIntent(intent);
    }
  }

  @Override
  public void finish() {
    PPYActivityManager.onFinished(this);
    Papaya.getTabBadgeValues().unregisterMonitor(badgeMonitor);
    Intent i = new Intent(this, GameNotificationService.class);
    // The notification service is restarted when the group finishes, pairing with the stopService
    // call in onCreate.
    startService(i);
    
    super.finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    LocalActivityManager m = getLocalActivityManager();
    Activity current = m.getCurrentActivity();
    // The current child sees every key first; the group acts only when the child does not consume
    // the key.
    if(current != null && current.onKeyDown(keyCode, event)) {
      return true;  // consume the event
    }

    boolean ret = false;
    // Back shows the quit dialog instead of closing when this is the only activity in the history.
    if (keyCode == KeyEvent.KEYCODE_BACK && PPYActivityManager.historyActivityCount() == 1) {
      PPYActivityManager.showOverlayDialog(PPYActivityManager.DIALOG_QUIT);
      ret = true;
    } else {
      ret = super.onKeyDown(keyCode, event);
    }
    return ret;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    LocalActivityManager m = getLocalActivityManager();
    // Configuration changes are passed on to the child that is shown.
    m.getCurrentActivity().onConfigurationChanged(newConfig);
  }

  public void setLocalBadgeValue(String tabName, String newValue) {
    // This only stores the value; the badge is redrawn when refreshBadgeValues next runs.
    localBadgeValues.put(tabName, newValue);
  }

  public void refreshBadgeValues() {
    for(int i = 0; i < IDX_MAX; i++) {
      // For each index, the local override is used if set, otherwise the shared label; a null from
      // both is passed to setBadgeValue as null.
      String name = TAB_IDX_NAME.get(i);
      String value = localBadgeValues.get(name);
      if(value == null)
        value = Papaya.getTabBadgeValues().getLabel(name, null);
      tabBar.getTabsView().getTabItem(i).getBadgeView().setBadgeValue(value);
    }
  }

  private DataStateMonitor<TabBadgeValues> badgeMonitor = new DataStateMonitor<TabBadgeValues>() {
    @Override
    public boolean onDataStateChanged(TabBadgeValues data) {
      refreshBadgeValues();
      return false;
    }
  };

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The menu is cleared first so the child's items do not pile up across repeated calls.
    menu.clear();
    LocalActivityManager m = getLocalActivityManager();
    m.getCurrentActivity().onPrepareOptionsMenu(menu);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    LocalActivityManager m = getLocalActivityManager();
    // Menu selections are handled only by the current child.
    return m.getCurrentActivity().onMenuItemSelected(featureId, item);
  }

  private int getExtraActiveTabIndex() {
    int index = getTabIndex(getIntent().getStringExtra("active_tab"));
    if (index == -1) {
      // If the intent names no known tab, client type 0 opens home and any other client type opens
      // the game tab.
      if (PapayaConfig.CLIENTTYPE == 0) {
        index = IDX_HOME;
      } else {
        index = IDX_GAME;
      }
    }
    return index;
  }
}
