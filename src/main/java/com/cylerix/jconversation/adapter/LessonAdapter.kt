/*
 * Shows the mixed list of lesson rows and native-ad rows that LessonActivity builds, and replaces
 * the whole list on each setItems. Each row's view type is its item's own type, so a type-1 item
 * must carry a lesson and any other a native ad, or the !! in onBindViewHolder throws. Taps on
 * lesson rows go to the LessonClickListener.
 */
package com.cylerix.jconversation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.jconversation.R
import com.cylerix.jconversation.lesson.LessonEntry
import com.cylerix.jconversation.lesson.LessonListItem
import com.cylerix.jconversation.widget.TextViewCustomFont

// View type 1 is a lesson (item_lesson), any other a native ad (item_phrase_ads, bound as PhraseAdapter does)
class LessonAdapter(private val listener: LessonClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<LessonListItem>()

    interface LessonClickListener {
        fun onLessonClicked(lesson: LessonEntry)
    }

    /**
     * Copies the given items into its own list and redraws every row, with no diff.
     */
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
        else PhraseAdapter.AdViewHolder(inflater.inflate(R.layout.item_phrase_ads, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The branch follows the holder's class, which onCreateViewHolder chose from the same view
        // type.
        if (holder is LessonHolder) holder.bind(item.lesson!!) else (holder as PhraseAdapter.AdViewHolder).bindAd(item.ads!!)
    }

    inner class LessonHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes a layout missing any of these views fail as soon as the holder is created.
         */
        private val tvTitle: TextViewCustomFont = itemView.findViewById(R.id.tvTitle)!!
        private val tvMean: TextViewCustomFont = itemView.findViewById(R.id.tvMean)!!
        private val ivCompleted: ImageView = itemView.findViewById(R.id.ivCompleted)!!
        private val ivFavorite: ImageView = itemView.findViewById(R.id.ivFavorite)!!
        private val ivVip: ImageView = itemView.findViewById(R.id.ivVip)!!
        private lateinit var lesson: LessonEntry

        /**
         * Attached once per holder; it reads the lesson field that bind updates, so a recycled row
         * reports the lesson bound last.
         */
        init {
            itemView.setOnClickListener { listener.onLessonClicked(lesson) }
        }

        fun bind(lesson: LessonEntry) {
            this.lesson = lesson
            tvTitle.text = lesson.title
            tvMean.text = lesson.mean
            // Each mark is set visible or gone on every bind, so a recycled row never keeps the
            // previous lesson's marks.
            ivCompleted.visibility = if (lesson.isCompleted) View.VISIBLE else View.GONE
            ivFavorite.visibility = if (lesson.isFavorited) View.VISIBLE else View.GONE
            ivVip.visibility = if (lesson.isVip) View.VISIBLE else View.GONE
        }
    }
}
