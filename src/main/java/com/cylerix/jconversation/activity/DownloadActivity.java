/*
 * Screen that shows one download row per lesson level, each built from the names of the files
 * bundled under the assets folder zip. The PRDownloader library is initialized in onCreate and
 * shut down in onDestroy, so its lifetime follows this screen. Views are looked up through
 * findCachedViewById, which memoizes findViewById results by id, and the toolbar's up arrow
 * finishes the screen.
 */
package com.cylerix.jconversation.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.downloader.PRDownloader;
import com.cylerix.jconversation.R;
import com.cylerix.jconversation.ViewIds;
import com.cylerix.jconversation.activity.abs.AbsActivity;
import com.cylerix.jconversation.layout.LessonDownloadView;
import com.cylerix.jconversation.lesson.LessonLevel;

import java.util.HashMap;
import kotlin.collections.ArraysKt;
import java.util.List;

public final class DownloadActivity extends AbsActivity {
  @Override
  protected FrameLayout getBannerContainer() {
    // Hands the base class the layout's bannerContainer frame.
    return (FrameLayout) findCachedViewById(ViewIds.bannerContainer);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_download);
    setupToolbar();
    // Needs setContentView first, since the rows go into downloadContainer from that layout.
    loadLevelButtons();
    PRDownloader.initialize(getApplicationContext());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    PRDownloader.shutDown();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // Finishes on the up arrow but still passes the item to the superclass, whose result is
      // returned.
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean shouldShowPopupOnDestroy() {
    return true;
  }

  @Override
  public boolean shouldShowPopupOnResume() {
    return false;
  }

  private final void loadLevelButtons() {
    try {
      Resources res = getResources();
      // AssetManager.list returns the entry names directly under assets/zip and throws the checked
      // IOException if the listing fails.
      String[] allFile = res.getAssets().list("zip");
      // The same list is shared by all seven rows, and rows appear in the order they are added, so
      // Phrase is first and News last.
      List<String> allFiles = ArraysKt.asList(allFile);
      ((LinearLayout) findCachedViewById(ViewIds.downloadContainer)).addView(new LessonDownloadView(this, LessonLevel.Phrase, allFiles));
      ((LinearLayout) findCachedViewById(ViewIds.downloadContainer)).addView(new LessonDownloadView(this, LessonLevel.Basic, allFiles));
      ((LinearLayout) findCachedViewById(ViewIds.downloadContainer)).addView(new LessonDownloadView(this, LessonLevel.Elementary, allFiles));
      ((LinearLayout) findCachedViewById(ViewIds.downloadContainer)).addView(new LessonDownloadView(this, LessonLevel.Intermediate, allFiles));
      ((LinearLayout) findCachedViewById(ViewIds.downloadContainer)).addView(new LessonDownloadView(this, LessonLevel.PreAdvanced, allFiles));
      ((LinearLayout) findCachedViewById(ViewIds.downloadContainer)).addView(new LessonDownloadView(this, LessonLevel.Story, allFiles));
      ((LinearLayout) findCachedViewById(ViewIds.downloadContainer)).addView(new LessonDownloadView(this, LessonLevel.News, allFiles));
    } catch (Throwable thrown) {
      // Rethrows any failure unchanged, including the IOException from list, without a throws
      // clause on this method.
      throw sneakyThrow(thrown);
    }
  }

  private final void setupToolbar() {
    Toolbar toolbar = (Toolbar) findCachedViewById(ViewIds.toolbar);
    toolbar.setTitle("");
    // The toolbar must be installed as the action bar before getSupportActionBar() can return it;
    // before that it may be null, hence the checks.
    setSupportActionBar(toolbar);
    androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    androidx.appcompat.app.ActionBar actionBar2 = getSupportActionBar();
    if (actionBar2 != null) {
      actionBar2.setDisplayShowHomeEnabled(true);
    }
  }

  public View findCachedViewById(int id) {
    // The map is created on first lookup. A lookup that finds no view stores null, and since get
    // then returns null again, such ids are searched for on every call.
    if(viewCache == null) {
      viewCache = new HashMap();
    }
    View view = (View)viewCache.get(Integer.valueOf(id));
    if(view == null) {
      view = this.findViewById(id);
      viewCache.put(Integer.valueOf(id), view);
    }
    return view;
  }

  private HashMap viewCache;

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast is erased, so the original exception object is thrown; the
    // RuntimeException return type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
