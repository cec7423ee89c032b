package com.cylerix.jconversation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.cylerix.jconversation.R
import com.cylerix.jconversation.lesson.LessonEntry
import com.cylerix.jconversation.lesson.LessonListItem
import com.cylerix.jconversation.widget.TextViewCustomFont

// View type 1 is a lesson (item_lesson), any other a native ad (item_lesson_ads)
class LessonAdapter(private val listener: LessonClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<LessonListItem>()

    interface LessonClickListener {
        fun onLessonClicked(lesson: LessonEntry)
    }

    fun setItems(newItems: List<LessonListItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 1) LessonHolder(inflater.inflate(R.layout.item_lesson, parent, false))
        else AdHolder(inflater.inflate(R.layout.item_lesson_ads, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is LessonHolder) holder.bind(item.lesson!!) else (holder as AdHolder).bindAd(item.ads!!)
    }

    inner class LessonHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextViewCustomFont = itemView.findViewById(R.id.tvTitle)!!
        private val tvMean: TextViewCustomFont = itemView.findViewById(R.id.tvMean)!!
        private val ivCompleted: ImageView = itemView.findViewById(R.id.ivCompleted)!!
        private val ivFavorite: ImageView = itemView.findViewById(R.id.ivFavorite)!!
        private val ivVip: ImageView = itemView.findViewById(R.id.ivVip)!!
        private lateinit var lesson: LessonEntry

        init {
            itemView.setOnClickListener { listener.onLessonClicked(lesson) }
        }

        fun bind(lesson: LessonEntry) {
            this.lesson = lesson
            tvTitle.text = lesson.title
            tvMean.text = lesson.mean
            ivCompleted.visibility = if (lesson.isCompleted) View.VISIBLE else View.GONE
            ivFavorite.visibility = if (lesson.isFavorited) View.VISIBLE else View.GONE
            ivVip.visibility = if (lesson.isVip) View.VISIBLE else View.GONE
        }
    }

    inner class AdHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val adView: NativeAdView = itemView.findViewById(R.id.ad_view)!!

        init {
            adView.mediaView = adView.findViewById<MediaView>(R.id.ad_media)
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            adView.bodyView = adView.findViewById(R.id.ad_body)
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById(R.id.ad_icon)
            adView.priceView = adView.findViewById(R.id.ad_price)
            adView.starRatingView = adView.findViewById(R.id.ad_stars)
            adView.storeView = adView.findViewById(R.id.ad_store)
            adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
        }

        private fun setText(view: View, text: String?) {
            // INVISIBLE keeps the row's layout when an optional asset is missing.
            view.visibility = if (text == null) View.INVISIBLE else View.VISIBLE
            (view as TextView).text = text
        }

        fun bindAd(nativeAd: NativeAd) {
            (adView.headlineView as TextView).text = nativeAd.headline
            setText(adView.bodyView, nativeAd.body)
            setText(adView.callToActionView, nativeAd.callToAction)
            setText(adView.priceView, nativeAd.price)
            setText(adView.storeView, nativeAd.store)
            setText(adView.advertiserView, nativeAd.advertiser)
            val icon = nativeAd.icon
            adView.iconView.visibility = if (icon == null) View.INVISIBLE else View.VISIBLE
            (adView.iconView as ImageView).setImageDrawable(icon?.drawable)
            val stars = nativeAd.starRating
            adView.starRatingView.visibility = if (stars == null) View.INVISIBLE else View.VISIBLE
            if (stars != null) (adView.starRatingView as RatingBar).rating = stars.toFloat()
            adView.setNativeAd(nativeAd)
        }
    }
}
