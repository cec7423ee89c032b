/*
 * Binds a list of Language values to item_language rows, one row per entry, showing each flag and
 * name. A tap passes that row's Language to the LanguageSelectListener given at construction.
 */
package com.cylerix.jconversation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.jconversation.R;
import com.cylerix.jconversation.lesson.Language;

import java.util.List;

/**
 * One row a language: its flag and its name; a tap reports the language to the listener.
 */
public final class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {
  /**
   * Kept as passed, not copied, so a change to the list shows only after a notify call on this
   * adapter.
   */
  private final List<Language> languages;
  private final LanguageSelectListener listener;

  public LanguageAdapter(List<Language> languages, LanguageSelectListener listener) {
    this.languages = languages;
    this.listener = listener;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false));
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    final Language language = languages.get(position);
    // getIconRes and getTitleRes supply resource ids, set directly on the image and the text.
    holder.ivFlag.setImageResource(language.getIconRes());
    holder.tvName.setText(language.getTitleRes());
    // The click listener is replaced on every bind, so a recycled row reports the language it
    // shows now.
    holder.itemView.setOnClickListener(view -> listener.onLanguageSelected(language));
  }

  @Override
  public int getItemCount() {
    return languages.size();
  }

  public interface LanguageSelectListener {
    void onLanguageSelected(Language language);
  }

  /**
   * Looks up its two views once per row view, not on every bind.
   */
  static final class ViewHolder extends RecyclerView.ViewHolder {
    final ImageView ivFlag;
    final TextView tvName;

    ViewHolder(View itemView) {
      super(itemView);
      ivFlag = itemView.findViewById(R.id.ivFlag);
      tvName = itemView.findViewById(R.id.tvName);
    }
  }
}
