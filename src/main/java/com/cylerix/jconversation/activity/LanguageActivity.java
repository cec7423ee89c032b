/*
 * Lists every Language constant in a vertical RecyclerView; when the adapter reports a choice, the
 * language is saved through LanguagePrefs and HomeActivity is started as the root of a fresh task.
 */
package com.cylerix.jconversation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.jconversation.R;
import com.cylerix.jconversation.ViewIds;
import com.cylerix.jconversation.activity.abs.AbsActivity;
import com.cylerix.jconversation.adapter.LanguageAdapter;
import com.cylerix.jconversation.language.LanguagePrefs;
import com.cylerix.jconversation.lesson.Language;

import java.util.ArrayList;
import java.util.HashMap;

public final class LanguageActivity extends AbsActivity implements LanguageAdapter.LanguageSelectListener {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_language);
    setupRecyclerView();
  }

  @Override
  public boolean shouldShowPopupOnDestroy() {
    return false;
  }

  @Override
  public boolean shouldShowPopupOnResume() {
    return false;
  }

  private final void setupRecyclerView() {
    RecyclerView rcv = (RecyclerView) findCachedViewById(ViewIds.rcv);
    rcv.setLayoutManager(new LinearLayoutManager(this));
    java.util.List listLanguage = (java.util.List) (new ArrayList());
    // Copies Language.values() into a mutable list in declaration order before handing it to the
    // adapter.
    kotlin.collections.CollectionsKt.addAll(listLanguage, (Object[]) Language.values());
    rcv.setAdapter(new LanguageAdapter(listLanguage, this));
  }

  public void onLanguageSelected(Language language) {
    // The language is stored before navigating, so HomeActivity starts only after the choice is
    // saved.
    LanguagePrefs.Companion.saveLanguage(this, language);
    openHome();
  }

  private final void openHome() {
    Intent intent = new Intent(this, HomeActivity.class);
    // NEW_TASK with CLEAR_TASK finishes every activity already in the task, this one included, so
    // back does not return to the language list.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
  }

  public View findCachedViewById(int id) {
    // Lazily built view cache keyed by id; a null lookup result is retried on the next call.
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
}
