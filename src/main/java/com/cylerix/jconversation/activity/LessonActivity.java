/*
 * Lists the lessons of one level and mixes native ads into the list, then opens the tapped lesson
 * on LessonDetailActivity. The level comes from the intent extra "level". The lessons are read
 * again from LessonRepository on every resume. Both loadLessons and the native-ad callback end in
 * showItems, which rebuilds the whole adapter list from the two shared lists lessons and
 * nativeAds, so ads that arrive late are merged into the list already shown. A VIP lesson tapped
 * before purchase opens a dialog holding a VipPopupView instead of the lesson. A purchase empties
 * nativeAds and rebuilds the list.
 */
package com.cylerix.jconversation.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.jconversation.R;
import com.cylerix.jconversation.activity.abs.AbsActivity;
import com.cylerix.jconversation.adapter.LessonAdapter;
import com.cylerix.jconversation.controller.ads.RewardedAds;
import com.cylerix.jconversation.data.LessonRepository;
import com.cylerix.jconversation.layout.VipPopupView;
import com.cylerix.jconversation.lesson.LessonEntry;
import com.cylerix.jconversation.lesson.LessonLevel;
import com.cylerix.jconversation.lesson.LessonListItem;
import com.cylerix.jconversation.lesson.LevelTitles;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;

/**
 * The lessons of one level (or the favourites), with native ads between them; a VIP lesson asks for
 * an ad or the purchase while not purchased.
 */
public final class LessonActivity extends AbsActivity implements VipPopupView.VipPopupListener, LessonAdapter.LessonClickListener {
  // Google's sample native unit id.
  private static final String NATIVE_AD_UNIT_ID = "ca-app-pub-3940256099942544/2247696110";
  /**
   * Requested in a single loadAds call, and each ad that arrives is added to the list at once
   * rather than waiting for the others.
   */
  private static final int NATIVE_ADS_COUNT = 3;
  // An ad follows the first lesson, then every ADS_EVERY lessons.
  private static final int ADS_EVERY = 5;

  /**
   * Fixed in onCreate and passed on to the detail screen with every lesson opened from here.
   */
  private LessonLevel level;
  private LessonAdapter adapter;
  private RewardedAds rewardedAds;
  private Dialog vipDialog;
  /**
   * Cleared and refilled on every loadLessons; showItems reads it together with nativeAds.
   */
  private final ArrayList<LessonEntry> lessons = new ArrayList<>();
  /**
   * Grows as ads arrive and is emptied on purchase; ads past the number of free slots in showItems
   * are kept but not shown.
   */
  private final ArrayList<NativeAd> nativeAds = new ArrayList<>();

  @Override
  protected FrameLayout getBannerContainer() {
    return (FrameLayout) findViewById(R.id.bannerContainer);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lesson);
    // A missing extra gives null here, which the next lines turn into LessonLevel.All.
    level = (LessonLevel) getIntent().getSerializableExtra("level");
    if (level == null) {
      level = LessonLevel.All;
    }
    setupToolbar();
    initBannerAds();
    adapter = new LessonAdapter(this);
    RecyclerView rcv = (RecyclerView) findViewById(R.id.rcv);
    rcv.setLayoutManager(new LinearLayoutManager(this));
    rcv.setAdapter(adapter);
    rewardedAds = new RewardedAds(this);
    // A buyer never requests native ads; initBannerAds skips the banner on its own for a buyer.
    if (!isPurchased()) {
      loadNativeAds();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Marks change on the lesson screen, so the list is read again each time.
    loadLessons();
  }

  @Override
  protected void onDestroy() {
    // Closes any open VIP dialog before the activity goes, so the dialog is not left on a finished
    // screen.
    dismiss();
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // Up in the toolbar closes the screen; the item is still passed on to super.
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * AbsActivity reads these two flags, so this screen shows popup ads when destroyed but not when
   * resumed.
   */
  @Override
  public boolean shouldShowPopupOnDestroy() {
    return true;
  }

  @Override
  public boolean shouldShowPopupOnResume() {
    return false;
  }

  @Override
  public void onPurchaseSucceeded() {
    // The native ads go and VIP lessons open.
    super.onPurchaseSucceeded();
    // Emptied before the rebuild so showItems places no ad items; the ad callback also drops any
    // ad that arrives after the purchase.
    nativeAds.clear();
    loadLessons();
  }

  @Override
  public void onLessonClicked(LessonEntry lesson) {
    // Free lessons and all lessons of a buyer open directly.
    if (lesson.isVip() && !isPurchased()) {
      showVipPopup(lesson);
    } else {
      openLesson(lesson);
    }
  }

  @Override
  public void onWatchAd(RewardedAds.AdsListener listener) {
    // When no rewarded ad is loaded, RewardedAds shows nothing and starts a new load, so the
    // listener is not called.
    rewardedAds.show(this, listener);
  }

  // The popup's purchase button.
  @Override
  public void onClose() {
    // purchaseProduct creates the billing processor on first use; onPurchaseSucceeded runs later
    // if the product is bought.
    purchaseProduct();
  }

  @Override
  public void dismiss() {
    // The field is set back to null, so calling this again (from onDestroy or showVipPopup) does
    // nothing.
    if (vipDialog != null) {
      vipDialog.dismiss();
      vipDialog = null;
    }
  }

  private void setupToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    // Set before the toolbar becomes the action bar, so the activity label does not replace it.
    toolbar.setTitle(LevelTitles.companion.getLevelTitle(this, level));
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
    }
  }

  private void loadLessons() {
    lessons.clear();
    lessons.addAll(LessonRepository.getLessons(this, level));
    // The empty text and the list depend only on the lessons, not on whether any ads came.
    findViewById(R.id.tvEmpty).setVisibility(lessons.isEmpty() ? View.VISIBLE : View.GONE);
    showItems();
  }

  /**
   * Example with 12 lessons and 3 ads: ads follow lesson indices 0, 5 and 10, giving lesson0, ad0,
   * lessons 1 to 5, ad1, lessons 6 to 10, ad2, lesson11; with 4 lessons only one ad is placed, and
   * with none the list is empty.
   */
  private void showItems() {
    ArrayList<LessonListItem> lessonItems = LessonListItem.companion.createLessonItems(lessons);
    ArrayList<LessonListItem> adItems = LessonListItem.companion.createAdItems(nativeAds);
    ArrayList<LessonListItem> items = new ArrayList<>();
    int ad = 0;
    for (int i = 0; i < lessonItems.size(); i++) {
      items.add(lessonItems.get(i));
      if (i % ADS_EVERY == 0 && ad < adItems.size()) {
        items.add(adItems.get(ad++));
      }
    }
    adapter.setItems(items);
  }

  // No fill leaves the list without ads.
  private void loadNativeAds() {
    AdLoader adLoader = new AdLoader.Builder(this, NATIVE_AD_UNIT_ID)
        .forNativeAd(nativeAd -> {
          // An ad that arrives after the screen is destroyed or after a purchase is dropped and
          // never reaches the list.
          if (isDestroyed() || isPurchased()) {
            return;
          }
          nativeAds.add(nativeAd);
          // Rebuilds the whole list, so the new ad takes the next free slot in the order it
          // arrived.
          showItems();
        })
        .build();
    adLoader.loadAds(new AdRequest.Builder().build(), NATIVE_ADS_COUNT);
  }

  private void showVipPopup(final LessonEntry lesson) {
    // Closes any earlier dialog first, so only one is open and vipDialog always refers to it.
    dismiss();
    vipDialog = new Dialog(this);
    vipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // rewardedAds.isAvailable() is read once here, so the popup sees whether an ad was loaded when
    // it opened; the last argument opens the lesson that was tapped.
    vipDialog.setContentView(new VipPopupView(this, this, rewardedAds.isAvailable(), () -> openLesson(lesson)));
    if (vipDialog.getWindow() != null) {
      vipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    vipDialog.show();
  }

  private void openLesson(LessonEntry lesson) {
    Intent intent = new Intent(this, LessonDetailActivity.class);
    // The detail screen reads "level" to build its queue over the same level this list shows.
    intent.putExtra("lesson", lesson);
    intent.putExtra("level", level);
    startActivity(intent);
  }
}
