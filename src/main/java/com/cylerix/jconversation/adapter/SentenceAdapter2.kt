/*
 * Shows a lesson's sentences in a RecyclerView, with native ad rows mixed into the same list. The
 * sentences are wrapped once into `ListItem`s, and `addAds` later inserts ad items into that list,
 * so adapter positions cover both kinds of row. `highlightAtTime` finds the sentence whose time
 * range holds a given millisecond value and stores its position in `selectedPosition`.
 * `onBindViewHolder` reads that position to colour the matching card, and `indexOfSentence` maps a
 * sentence back to a position. Taps on a sentence row go to the `PhraseHandler`.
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
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.cylerix.jconversation.R
import com.cylerix.jconversation.ViewIds
import com.cylerix.jconversation.activity.LessonDetailActivity
import com.cylerix.jconversation.handler.PhraseHandler
import com.cylerix.jconversation.layout.KanjiSentenceView
import com.cylerix.jconversation.lesson.ListItem
import com.cylerix.jconversation.lesson.SentenceEntry
import com.cylerix.jconversation.prefs.AppSettings
import com.cylerix.jconversation.widget.TextViewCustomFont
import org.jetbrains.anko.runOnUiThread

// View type 1 is a sentence, any other view type is a native ad
class SentenceAdapter2 constructor(private val context: Context,
                                   sentenceList: ArrayList<SentenceEntry>,
                                   private val handler: PhraseHandler
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), LessonDetailActivity.AdCallbacks, LessonDetailActivity.HighlightCallbacks {
    /**
     * Holds sentence items and ad items together; an index here is the adapter position used by
     * every notify call.
     */
    private val sentences: ArrayList<ListItem>
    /**
     * A value of -1 means no sentence is highlighted.
     */
    private var selectedPosition: Int = -1

    init {
        // Ads inserted later go into this wrapped list.
        sentences = ListItem.wrapSentences(sentenceList)
    }

    override fun highlightAtTime(miliseconds: Int) {
        // Select the sentence whose time range contains the given position
        sentences.forEachIndexed {index, item ->
            if (item.viewType == 1) {
                val s = item.sentence!!
                // Rows whose start and end are both 0 are treated as untimed and never match. Both
                // bounds are inclusive: with start 1000 and end 2500, a value of 2500 selects the
                // row.
                if ((s.start != 0 || s.end != 0) && s.start <= miliseconds && s.end >= miliseconds) {
                    if (index != selectedPosition) {
                        // The selection change and notify calls are posted to the UI thread. The
                        // check against `selectedPosition` above reads the value before the posted
                        // block has run.
                        context.runOnUiThread {
                            val old = selectedPosition
                            selectedPosition = index
                            // Only the previously highlighted row is rebound to clear its colours;
                            // -1 has nothing to clear.
                            if (old >= 0)
                                notifyItemChanged(old)
                            notifyItemChanged(index)
                            // A match on the item at index 0 updates the highlight but does not
                            // call `onSentenceChanged`.
                            if (index > 0) handler.onSentenceChanged(s)
                        }
                    }

                    // This returns from `highlightAtTime` itself, not just from the lambda. The
                    // first matching sentence wins, and the refresh below is skipped.
                    return
                }
            }
        }

        // With no match, the selected row is only rebound; `selectedPosition` keeps its value, so
        // the row stays highlighted.
        if (selectedPosition >= 0) {
            context.runOnUiThread { notifyItemChanged(selectedPosition) }
        }
    }

    override fun addAds(adsNative: ArrayList<ListItem>) {
        // Place an ad at every sixth position
        var index = 6

        adsNative.forEach {
            // Clamps to the end of the list. With 10 sentences and two ads, the first ad goes in
            // at 6 (size becomes 11). The second ad targets 12, which is clamped to 11 and
            // appended.
            index = if (index < sentences.size) index else sentences.size

            sentences.add(index, it)
            // Notifying each insert separately lets RecyclerView shift the rows after it.
            notifyItemInserted(index)

            index += 6
        }
    }

    override fun indexOfSentence(sentence: SentenceEntry, lookupAd: Boolean): Int {
        // Ads are counted only when lookupAd is set; 0 is returned when nothing matches
        var result = 0

        // When `lookupAd` is false, `return@forEach` skips ads without counting them, so the
        // result counts only the sentences before the match. When it is true, ads are counted too,
        // giving the adapter position. A match at the first position also returns 0, the same as
        // no match.
        sentences.forEach {
            if (it.viewType == 1) {
                // Entries are matched by `id`, not by object identity.
                if (it.sentence !== null && it.sentence!!.id == sentence.id) {
                    return result
                }
            }
            else if (!lookupAd) return@forEach

            result += 1
        }

        return 0
    }

    override fun getItemCount() = sentences.size

    override fun getItemViewType(position: Int): Int {
        // Type 1 gets a `SentenceHolder`; every other type gets an `AdHolder`.
        return sentences[position].viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = sentences[position]

        if (item.viewType == 1) {
            val s = item.sentence!!
            (holder as SentenceHolder).apply {
                sentence = s
                textView.text = s.mean
                // Settings are read on each bind, so a changed setting shows once the row is
                // rebound.
                textView.visibility = if (AppSettings.isMeaningShown(context)) View.VISIBLE else View.GONE
                // Shows furigana or romaji depending on the setting; the last argument passes
                // whether this row is the highlighted one.
                kanjiView.setSentence(if (AppSettings.isFuriganaShown(context)) s.furigana else s.romaji, true, position == selectedPosition)

                // The highlighted row gets a primary-colour card with white meaning text; other
                // rows get a white card with grey text.
                card.setCardBackgroundColor(ContextCompat.getColor(context, if (position == selectedPosition) R.color.colorPrimary else R.color.md_white_1000))
                textView.setTextColor(ContextCompat.getColor(context, if (position != selectedPosition) R.color.md_grey_600 else R.color.md_white_1000))
            }
        } else {
            (holder as AdHolder).bindAd(item.ad!!)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        if (viewType == 1) {
            val itemView = inflater.inflate(R.layout.item_story, parent, false)
            return SentenceHolder(itemView)
        } else {
            val itemView = inflater.inflate(R.layout.item_sentence_ads, parent, false)
            return AdHolder(itemView)
        }
    }

    inner class SentenceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set on every bind; the click listener reads it when tapped.
         */
        lateinit var sentence: SentenceEntry
        val textView: TextViewCustomFont = itemView.findViewById(ViewIds.meaning_text)
        val kanjiView: KanjiSentenceView = itemView.findViewById(ViewIds.sentence_text)
        val card: CardView = itemView.findViewById(ViewIds.sentence_card)

        init {
            // Registered once per holder, but it reads the current `sentence` field, so it follows
            // rebinding to a new entry.
            itemView.findViewById<LinearLayout>(ViewIds.sentence_layout).setOnClickListener {
                handler.onSentenceClicked(sentence)
            }
        }
    }

    inner class AdHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val adView: NativeAdView = itemView.findViewById(ViewIds.ad_view)
        lateinit var nativeAd: NativeAd

        init {
            // Registering each asset view with the `NativeAdView` tells the ad SDK which view
            // shows which asset.
            val mediaView = adView.findViewById<View>(R.id.ad_media) as MediaView
            adView.mediaView = mediaView
            // Image views that the SDK adds to the media view get `adjustViewBounds`.
            adView.mediaView.setOnHierarchyChangeListener(ImageAdjustListener())

            adView.headlineView = adView.findViewById(R.id.ad_headline)
            adView.bodyView = adView.findViewById(R.id.ad_body)
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById(R.id.ad_icon)
            adView.priceView = adView.findViewById(R.id.ad_price)
            adView.starRatingView = adView.findViewById(R.id.ad_stars)
            adView.storeView = adView.findViewById(R.id.ad_store)
            adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
        }

        /**
         * Each optional asset that is null is set to INVISIBLE, which keeps its space in the
         * layout, unlike GONE.
         */
        fun bindAd(nativeAd: NativeAd) {
            this.nativeAd = nativeAd
            (adView.headlineView as TextView).text = nativeAd.headline
            (adView.bodyView as TextView).text = nativeAd.body
            (adView.callToActionView as TextView).text = nativeAd.callToAction

            val icon = nativeAd.icon

            if (icon == null) {
                adView.iconView.visibility = View.INVISIBLE
            } else {
                (adView.iconView as ImageView).setImageDrawable(icon.drawable)
                adView.iconView.visibility = View.VISIBLE
            }

            val price = nativeAd.price

            if (price == null) {
                adView.priceView.visibility = View.INVISIBLE
            } else {
                adView.priceView.visibility = View.VISIBLE
                (adView.priceView as TextView).text = price
            }

            val store = nativeAd.store

            if (store == null) {
                adView.storeView.visibility = View.INVISIBLE
            } else {
                adView.storeView.visibility = View.VISIBLE
                (adView.storeView as TextView).text = store
            }

            val starRating = nativeAd.starRating

            if (starRating == null) {
                adView.starRatingView.visibility = View.INVISIBLE
            } else {
                (adView.starRatingView as RatingBar).rating = starRating.toFloat()
                adView.starRatingView.visibility = View.VISIBLE
            }

            val advertiser = nativeAd.advertiser

            if (advertiser == null) {
                adView.advertiserView.visibility = View.INVISIBLE
            } else {
                (adView.advertiserView as TextView).text = advertiser
                adView.advertiserView.visibility = View.VISIBLE
            }

            // Assign native ad object to the native view.
            adView.setNativeAd(nativeAd)
        }

        /**
         * Watches the media view's children and turns on `adjustViewBounds` for any `ImageView`
         * added, so the image keeps its proportions when scaled.
         */
        private inner class ImageAdjustListener : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                if (child is ImageView) {
                    child.adjustViewBounds = true
                }
            }

            /**
             * Removing a child needs no action.
             */
            override fun onChildViewRemoved(parent: View, child: View) {
            }
        }
    }
}
