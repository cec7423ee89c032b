/*
 * Shows a lesson's sentences in a RecyclerView, with native ads mixed in, and highlights the
 * sentence whose start–end span covers a given position. The constructor wraps the incoming
 * SentenceEntry list into ListItems, and addAds later inserts ad items into that same list.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all branch on viewType 1 (sentence)
 * versus any other value (ad), so the three must stay consistent. highlightAtTime and
 * onBindViewHolder share selectedPosition, and both read positions from the mixed list.
 * indexOfSentence maps an entry back to a position, either counting ads or skipping them.
 */
package com.cylerix.jconversation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.cylerix.jconversation.R
import com.cylerix.jconversation.ViewIds
import com.cylerix.jconversation.activity.LessonDetailActivity
import com.cylerix.jconversation.lesson.ListItem
import com.cylerix.jconversation.lesson.SentenceEntry
import com.cylerix.jconversation.layout.KanjiSentenceView
import com.cylerix.jconversation.widget.TextViewCustomFont
import com.cylerix.jconversation.handler.PhraseHandler
import com.cylerix.jconversation.prefs.AppSettings
import org.jetbrains.anko.runOnUiThread

/**
 * Implements the activity's highlight and ad callbacks and reports sentence clicks and highlight
 * changes to the PhraseHandler.
 */
class PhraseAdapter(
    private val context: Context,
    _sentences: ArrayList<SentenceEntry>,
    private val handler: PhraseHandler
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    LessonDetailActivity.HighlightCallbacks, LessonDetailActivity.AdCallbacks {
    /**
     * Holds both sentence and ad items, so its indices are adapter positions and shift when addAds
     * inserts an ad.
     */
    private val sentences: ArrayList<ListItem>
    /**
     * Adapter position of the highlighted row, or -1 while no row has been selected; a selected
     * row stays selected once set.
     */
    private var selectedPosition = -1
    /**
     * Scans rows in order and stops at the first sentence whose span covers the position. For
     * example, with rows A(100..500) and B(600..900) and A selected, position 700 picks B at index
     * 1, redraws rows 0 and 1, and passes B to onSentenceChanged.
     */
    override fun highlightAtTime(position: Int) {
        for (i in sentences.indices) {
            val item: ListItem = sentences[i]
            // Item type 1 is a sentence, any other type is a native ad
            if (item.viewType == 1) {
                val sentence: SentenceEntry? = item.sentence
                // Sentences without timing are never highlighted
                if (sentence!!.start == 0 && sentence.end == 0) {
                    continue
                }
                // Both bounds are inclusive, so a position equal to one sentence's end and the
                // next one's start selects the earlier sentence.
                if (sentence.start <= position && sentence.end >= position) {
                    // Repeated calls inside the same span cause no redraw and no callback.
                    if (i != selectedPosition) {
                        val finalI = i
                        // The comparison above reads selectedPosition on the calling thread, while
                        // the write happens inside this UI-thread block.
                        context.runOnUiThread {
                            // The old index is kept so that row is rebound with the unselected
                            // colours.
                            val previous = selectedPosition
                            selectedPosition = finalI
                            if (previous >= 0) {
                                notifyItemChanged(previous)
                            }
                            notifyItemChanged(finalI)
                            // The row at index 0 is highlighted but does not trigger
                            // onSentenceChanged.
                            if (finalI > 0) {
                                handler.onSentenceChanged(sentence)
                            }
                        }
                    }
                    // Later sentences with overlapping spans are never considered once one
                    // matches.
                    return
                }
            }
        }
        // No sentence covers the position, so the current selection is kept and its row is simply
        // rebound with the same highlight.
        if (selectedPosition >= 0) {
            context.runOnUiThread { notifyItemChanged(selectedPosition) }
        }
    }

    // Inserts one ad after every six items
    override fun addAds(adsNative: ArrayList<ListItem>) {
        // Inserts at positions 6, 12, 18… of the growing list, clamped to its end. With 10
        // sentences and 3 ads, the first ad goes to index 6 (size 11), the second is clamped from
        // 12 to 11 (appended, size 12), and the third is clamped from 18 to 12.
        var last = 6
        for (ads in adsNative) {
            if (last >= sentences.size) {
                last = sentences.size
            }
            sentences.add(last, ads)
            // Each insert is announced separately, so the RecyclerView shifts the following rows.
            notifyItemInserted(last)
            last += 6
        }
    }

    /**
     * Matches by id. With includeAds true the result is the adapter position; with false, ads are
     * not counted, giving the index among sentences only. A missing sentence also returns 0, the
     * same as the first item.
     */
    override fun indexOfSentence(target: SentenceEntry, includeAds: Boolean): Int {
        var count = 0
        for (item in sentences) {
            if (item.viewType == 1) {
                val sentence: SentenceEntry? = item.sentence
                if (sentence != null && sentence.id == target.id) {
                    return count
                }
            } else {
                if (!includeAds) {
                    continue
                }
            }
            count++
        }
        return 0
    }

    override fun getItemCount(): Int {
        return sentences.size
    }

    /**
     * The ListItem viewType doubles as the view type, matched against 1 in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return sentences[position].viewType
    }

    /**
     * Colours and the kanji view's highlight flag come from comparing position with
     * selectedPosition, and the display settings are read again on every bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: ListItem = sentences[position]
        if (item.viewType == 1) {
            val data: SentenceEntry? = item.sentence
            val viewHolder = holder as SentenceViewHolder
            // Stored so the click listener reports the entry currently bound to this row.
            viewHolder.sentence = data!!
            viewHolder.textView.setText(data.mean)
            viewHolder.textView.setVisibility(if (AppSettings.isMeaningShown(context)) View.VISIBLE else View.GONE)
            viewHolder.cardView.setCardBackgroundColor(
                androidx.core.content.ContextCompat.getColor(
                    context,
                    if (position == selectedPosition) R.color.colorPrimary else R.color.md_white_1000
                )
            )
            viewHolder.textView.setTextColor(
                androidx.core.content.ContextCompat.getColor(
                    context,
                    if (position == selectedPosition) R.color.md_white_1000 else R.color.md_grey_600
                )
            )
            // Shows furigana or romaji depending on the setting, and passes the selection state so
            // the highlighted row renders differently.
            viewHolder.kanjiView.setSentence(
                if (AppSettings.isFuriganaShown(context)) data.furigana else data.romaji,
                true,
                position == selectedPosition
            )
        } else {
            val viewHolder = holder as AdViewHolder
            viewHolder.bindAd(item.ad!!)
        }
    }

    /**
     * Any viewType other than 1 gets the ad layout, which matches the AdViewHolder cast in
     * onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        return if (viewType == 1) {
            val view: View = inflater.inflate(R.layout.item_phrase, parent, false)
            SentenceViewHolder(view)
        } else {
            val view: View = inflater.inflate(R.layout.item_phrase_ads, parent, false)
            AdViewHolder(view)
        }
    }

    /**
     * The asset views are registered with the NativeAdView once in init, and bindAd fills them for
     * each ad it is given.
     */
    class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        private var adView: NativeAdView
        lateinit var nativeAd: NativeAd
        /**
         * Each optional asset that is null is set INVISIBLE rather than GONE, so the row layout
         * keeps its space.
         */
        fun bindAd(ad: NativeAd) {
            nativeAd = ad;
            (adView.headlineView as TextView).text = nativeAd.headline
            (adView.bodyView as TextView).text = nativeAd.body
            (adView.callToActionView as TextView).text = nativeAd.callToAction
            val icon = nativeAd.icon
            if (icon == null) {
                adView.iconView!!.visibility = View.INVISIBLE
            } else {
                (adView.iconView as ImageView).setImageDrawable(icon!!.drawable)
                adView.iconView!!.visibility = View.VISIBLE
            }
            if (nativeAd.price == null) {
                adView.priceView!!.visibility = View.INVISIBLE
            } else {
                adView.priceView!!.visibility = View.VISIBLE
                (adView.priceView as TextView).text = nativeAd.price
            }
            if (nativeAd.store == null) {
                adView.storeView!!.visibility = View.INVISIBLE
            } else {
                adView.storeView!!.visibility = View.VISIBLE
                (adView.storeView as TextView).text = nativeAd.store
            }
            if (nativeAd.starRating == null) {
                adView.starRatingView!!.visibility = View.INVISIBLE
            } else {
                (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!
                    .toFloat()
                adView.starRatingView!!.visibility = View.VISIBLE
            }
            if (nativeAd.advertiser == null) {
                adView.advertiserView!!.visibility = View.INVISIBLE
            } else {
                (adView.advertiserView as TextView).text = nativeAd.advertiser
                adView.advertiserView!!.visibility = View.VISIBLE
            }
            // Called after every asset view has been filled, tying the ad to this view.
            adView.setNativeAd(nativeAd)
        }

        // Lets images added to the media view keep their aspect ratio
        class AdChildListener : ViewGroup.OnHierarchyChangeListener {
            /**
             * Runs whenever the media view adds a child.
             */
            override fun onChildViewAdded(parent: View, child: View) {
                if (child is ImageView) {
                    child.adjustViewBounds = true
                }
            }

            override fun onChildViewRemoved(parent: View, child: View) {}
        }

        init {
            // The media view must be registered before the hierarchy listener is attached to it on
            // the next lines.
            adView = itemView.findViewById(ViewIds.adView)
            adView.setMediaView(adView.findViewById(R.id.ad_media))
            adView!!.mediaView.setOnHierarchyChangeListener(AdChildListener())
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline))
            adView.setBodyView(adView.findViewById(R.id.ad_body))
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action))
            adView.setIconView(adView.findViewById(R.id.ad_icon))
            adView.setPriceView(adView.findViewById(R.id.ad_price))
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars))
            adView.setStoreView(adView.findViewById(R.id.ad_store))
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser))
        }
    }

    /**
     * Inner so the click listener can reach the adapter's handler.
     */
    inner class SentenceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var sentence: SentenceEntry
        val textView: TextViewCustomFont
        val kanjiView: KanjiSentenceView
        val cardView: CardView

        init {
            // Set once per holder and reads sentence at click time, so onBindViewHolder must have
            // assigned sentence before any click.
            itemView.findViewById<LinearLayout>(ViewIds.contentLayout).setOnClickListener { v: View? ->
                handler.onSentenceClicked(
                    sentence
                )
            }
            cardView = itemView.findViewById(ViewIds.cardView)
            kanjiView = itemView.findViewById(ViewIds.kanjiSentenceView)
            textView = itemView.findViewById(ViewIds.translationView)
        }
    }

    init {
        // The incoming list is turned into sentence items; ads are added only later through
        // addAds.
        sentences = ListItem.wrapSentences(_sentences)
    }
}
