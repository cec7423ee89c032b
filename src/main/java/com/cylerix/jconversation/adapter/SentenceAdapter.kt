/*
 * Feeds a RecyclerView with a lesson's sentences as two-speaker chat cards, with native ads
 * spliced in. Each row is a ListItem: viewType 1 holds a SentenceEntry and any other type holds a
 * NativeAd. addAds inserts ad items into the same list, which shifts positions, so highlightAtTime
 * and indexOfSentence walk the list to map sentences to positions. highlightAtTime tracks
 * selectedPosition, onBindViewHolder paints that row in the primary colour, and taps and highlight
 * changes go out through PhraseHandler.
 */
package com.cylerix.jconversation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
import com.cylerix.jconversation.lesson.ListItem
import com.cylerix.jconversation.lesson.SentenceEntry
import com.cylerix.jconversation.handler.PhraseHandler
import com.cylerix.jconversation.layout.KanjiSentenceView
import com.cylerix.jconversation.prefs.AppSettings
import com.cylerix.jconversation.widget.TextViewCustomFont
import org.jetbrains.anko.runOnUiThread

class SentenceAdapter(private val context: Context, _sentences: ArrayList<SentenceEntry>, private val handler: PhraseHandler) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), LessonDetailActivity.HighlightCallbacks, LessonDetailActivity.AdCallbacks {
	private val sentences: ArrayList<ListItem> = ListItem.wrapSentences(_sentences)
	/**
	 * Speaker of the first timed sentence to be bound; sentences with the same character get the A
	 * card and all others get the B card.
	 */
	private var characterA: String? = null
	/**
	 * Adapter position of the highlighted row, counting ads; NO_POSITION until highlightAtTime
	 * first finds a match.
	 */
	private var selectedPosition = RecyclerView.NO_POSITION

	override fun getItemCount(): Int {
		return sentences.size
	}

	override fun getItemViewType(position: Int): Int {
		return sentences[position].viewType
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val inflater = LayoutInflater.from(parent.context)
		return if (viewType == 1) {
			val view = inflater.inflate(R.layout.item_conversation, parent, false)
			SentenceViewHolder(view)
		} else {
			val view = inflater.inflate(R.layout.item_conversation_ads, parent, false)
			AdViewHolder(view)
		}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val item = sentences[position]
		if (item.viewType == 1) {
			val sentence = item.sentence!!
			val viewHolder = holder as SentenceViewHolder

			// A sentence with start and end both 0 has no audio span; it shows only the label,
			// and highlight skips it.
			if (sentence.start == 0 && sentence.end == 0) {
				viewHolder.label.visibility = View.VISIBLE
				viewHolder.cardA.visibility = View.GONE
				viewHolder.cardB.visibility = View.GONE
			} else {
				viewHolder.label.visibility = View.GONE
				if (characterA == null) {
					characterA = sentence.character
				}

				val isA = sentence.character == characterA
				viewHolder.sentence = sentence

				val kanjiView = if (isA) viewHolder.kanjiViewA else viewHolder.kanjiViewB
				val textView = if (isA) viewHolder.textViewA else viewHolder.textViewB
				textView.text = sentence.mean
				textView.visibility = if (AppSettings.isMeaningShown(context)) View.VISIBLE else View.GONE

				// Both cards are hidden first because holders are recycled; only the chosen
				// speaker's card is shown again below.
				val cardView = if (isA) viewHolder.cardA else viewHolder.cardB
				viewHolder.cardA.visibility = View.GONE
				viewHolder.cardB.visibility = View.GONE

				// Unselected rows reset both card backgrounds to white, since a recycled holder
				// may still carry the highlight colour; the selected row gets the primary
				// background and white text.
				if (position != selectedPosition) {
					textView.setTextColor(ContextCompat.getColor(context, if (isA) R.color.md_grey_900 else R.color.colorPrimary))
					viewHolder.cardA.setCardBackgroundColor(ContextCompat.getColor(context, R.color.md_white_1000))
					viewHolder.cardB.setCardBackgroundColor(ContextCompat.getColor(context, R.color.md_white_1000))
				} else {
					cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
					textView.setTextColor(ContextCompat.getColor(context, R.color.md_white_1000))
				}

				cardView.visibility = View.VISIBLE

				// Shows furigana or romaji according to the setting, and passes along which side
				// the card is on and whether the row is selected.
				kanjiView.setSentence(if (AppSettings.isFuriganaShown(context)) sentence.furigana else sentence.romaji,
						isA, position == selectedPosition)
			}
		} else {
			val adViewHolder = holder as AdViewHolder
			val nativeAd = item.ad
			adViewHolder.bind(nativeAd!!)
		}
	}

	/**
	 * Inserts ads at positions 6, 12, 18 and so on in the growing list, so these counts include
	 * earlier ads: with 20 sentences, the first ad lands after 6 sentences and the second after 5
	 * more. Once the target passes the end, the ad is appended instead.
	 */
	override fun addAds(adsNative: ArrayList<ListItem>) {
		var i = 6
		for (item in adsNative) {
			if (i >= sentences.size) {
				i = sentences.size
			}
			sentences.add(i, item)
			notifyItemInserted(i)
			i = i + 6
		}
	}

	/**
	 * Returns the sentence's position counting only sentence rows, or its adapter position when
	 * insertedAds is true and ad rows count too; returns 0 when no id matches, the same value as a
	 * match on the first row.
	 */
	override fun indexOfSentence(target: SentenceEntry, insertedAds: Boolean): Int {
		var index = 0
		for (item in sentences) {
			if (item.viewType == 1) {
				if (item.sentence != null) {
					if (item.sentence!!.id == target.id) {
						return index
					}
				}
				index++
			} else if (insertedAds) {
				index++
			}
		}
		return 0
	}

	/**
	 * Compares time against each timed sentence's start and end; index counts every row, ads
	 * included, so it matches adapter positions.
	 */
	override fun highlightAtTime(time: Int) {
		var index = 0
		for (item in sentences) {
			if (item.viewType == 1) {
				val sentence = item.sentence

				// When time falls within a timed sentence's [start, end] range (inclusive), that
				// row becomes selected and the search stops at the first match.
				if (sentence!!.start != 0 || sentence.end != 0) {
					if (sentence.start <= time && sentence.end >= time) {
						if (index != selectedPosition) {
							// The selection change and notifications run on the UI thread, so
							// callers may invoke this from another thread; both the old and new
							// rows are redrawn, and the handler hears of the change except when
							// the new row is position 0.
							context.runOnUiThread {
								val oldSelectedPosition = selectedPosition
								selectedPosition = index

								if (oldSelectedPosition >= 0) notifyItemChanged(oldSelectedPosition)
								notifyItemChanged(index)

								if (index > 0)
									handler.onSentenceChanged(sentence)
							}
						}
						return
					}
				}
			}
			index++
		}

		// When no sentence spans the time, the current row is redrawn but selectedPosition stays
		// set, so its highlight remains.
		if (selectedPosition >= 0) {
			context.runOnUiThread { notifyItemChanged(selectedPosition) }
		}
	}

	/**
	 * Holds one NativeAdView whose asset views are registered once in init and filled for each ad
	 * in bind.
	 */
	inner class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		private val adView: NativeAdView = itemView.findViewById(ViewIds.ad_view)
		lateinit var nativeAd: NativeAd

		init {
			adView.mediaView = adView.findViewById<View>(R.id.ad_media) as MediaView
			// Images that the media view adds later get adjustViewBounds, so they keep their
			// aspect ratio when scaled.
			adView.mediaView.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
				override fun onChildViewAdded(parent: View, child: View) {
					if (child is ImageView) {
						child.adjustViewBounds = true
					}
				}

				override fun onChildViewRemoved(parent: View, child: View) {

				}
			})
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
		 * Optional assets that are null are made INVISIBLE rather than GONE, which keeps their
		 * space in the layout; setNativeAd is called last, after every asset view holds this ad's
		 * content.
		 */
		fun bind(nativeAd: NativeAd) {
			this.nativeAd = nativeAd

			(adView.headlineView as TextView).text = this.nativeAd.headline
			(adView.bodyView as TextView).text = this.nativeAd.body
			(adView.callToActionView as TextView).text = this.nativeAd.callToAction

			val icon = this.nativeAd.icon
			if (icon == null) {
				adView.iconView.visibility = View.INVISIBLE
			} else {
				(adView.iconView as ImageView).setImageDrawable(icon.drawable)
				adView.iconView.visibility = View.VISIBLE
			}

			if (this.nativeAd.price == null) {
				adView.priceView.visibility = View.INVISIBLE
			} else {
				adView.priceView.visibility = View.VISIBLE
				(adView.priceView as TextView).text = this.nativeAd.price
			}

			if (this.nativeAd.store == null) {
				adView.storeView.visibility = View.INVISIBLE
			} else {
				adView.storeView.visibility = View.VISIBLE
				(adView.storeView as TextView).text = this.nativeAd.store
			}

			if (this.nativeAd.starRating == null) {
				adView.starRatingView.visibility = View.INVISIBLE
			} else {
				(adView.starRatingView as RatingBar).rating = this.nativeAd.starRating!!.toFloat()
				adView.starRatingView.visibility = View.VISIBLE
			}

			if (this.nativeAd.advertiser == null) {
				adView.advertiserView.visibility = View.INVISIBLE
			} else {
				(adView.advertiserView as TextView).text = this.nativeAd.advertiser
				adView.advertiserView.visibility = View.VISIBLE
			}

			adView.setNativeAd(this.nativeAd)
		}
	}

	inner class SentenceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val kanjiViewA: KanjiSentenceView = itemView.findViewById(ViewIds.kanji_view_a)
		val kanjiViewB: KanjiSentenceView = itemView.findViewById(ViewIds.kanji_view_b)
		val textViewA: TextViewCustomFont = itemView.findViewById(ViewIds.text_view_a)
		val textViewB: TextViewCustomFont = itemView.findViewById(ViewIds.text_view_b)
		val cardA: CardView = itemView.findViewById(ViewIds.card_a)
		val cardB: CardView = itemView.findViewById(ViewIds.card_b)
		val label: TextView = itemView.findViewById(ViewIds.label)
		/**
		 * Set on each bind of a timed sentence; the click listeners read it at click time, so a
		 * tap reports whichever sentence the holder shows now.
		 */
		lateinit var sentence: SentenceEntry

		init {
			cardA.setOnClickListener { handler.onSentenceClicked(sentence) }
			cardB.setOnClickListener { handler.onSentenceClicked(sentence) }
		}
	}
}
