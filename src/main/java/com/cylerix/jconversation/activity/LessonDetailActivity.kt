/*
 * Plays one lesson's audio beside its sentences and moves through the lessons of a level with a
 * LessonQueue built from the "level" extra. Every switch of lesson goes through showLesson. It
 * rebinds the header and favourite mark, builds the adapter for the lesson's level, requests
 * native ads and loads the audio, whether the switch came from start, previous, next or
 * completion. A single MediaPlayer is held in player. The ticker on the main-thread handler polls
 * its position while it plays and drives the adapter's highlight, and sentence taps seek it.
 * Repeat and shuffle are stored through LessonQueue and only read and toggled here.
 */
package com.cylerix.jconversation.activity

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.cylerix.jconversation.R
import com.cylerix.jconversation.activity.abs.AbsLessonActivity
import com.cylerix.jconversation.adapter.PhraseAdapter
import com.cylerix.jconversation.adapter.SentenceAdapter
import com.cylerix.jconversation.adapter.SentenceAdapter2
import com.cylerix.jconversation.data.LessonRepository
import com.cylerix.jconversation.handler.PhraseHandler
import com.cylerix.jconversation.language.LessonQueue
import com.cylerix.jconversation.lesson.LessonEntry
import com.cylerix.jconversation.lesson.LessonLevel
import com.cylerix.jconversation.lesson.ListItem
import com.cylerix.jconversation.lesson.SentenceEntry
import com.cylerix.jconversation.prefs.AppSettings

/**
 * The lesson screen: a lesson's sentences and audio, the playing sentence highlighted and scrolled
 * to, previous / next / repeat / shuffle over the level's lessons (extra "level"), favourite and the
 * display settings.
 */
class LessonDetailActivity : AbsLessonActivity(), PhraseHandler {
    /**
     * Each sentence adapter must implement this and AdCallbacks, because showLesson casts the
     * adapter to both; the argument is the player position in milliseconds.
     */
    interface HighlightCallbacks {
        fun highlightAtTime(miliseconds: Int)
    }

    /**
     * onSentenceChanged passes true and scrolls to the returned value, so the result must be a
     * position in the adapter.
     */
    interface AdCallbacks {
        fun addAds(adsNative: ArrayList<ListItem>)

        fun indexOfSentence(sentence: SentenceEntry, lookupAd: Boolean): Int
    }

    /**
     * Built once in onCreate; it sets the order of previous and next for the whole life of the
     * screen.
     */
    private lateinit var queue: LessonQueue
    private lateinit var rcv: RecyclerView
    private lateinit var btnPlay: ImageView
    private lateinit var tvNoAudio: TextView
    /**
     * sentenceAdapter, adapterCallbacks and adCallbacks are replaced together on each showLesson
     * and all refer to the same adapter.
     */
    private lateinit var sentenceAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    private lateinit var adapterCallbacks: HighlightCallbacks
    private lateinit var adCallbacks: AdCallbacks
    /**
     * Null when the lesson has no audio path or loading failed; every method that uses it returns
     * or does nothing in that case.
     */
    private var player: MediaPlayer? = null
    private val uiHandler = Handler(Looper.getMainLooper())
    // While playing, highlights the sentence at the player's position every 100 ms.
    private val ticker = object : Runnable {
        override fun run() {
            // The ticker reposts itself only while playing, so a pause or the end of the audio
            // stops it without a separate cancel.
            val p = player ?: return
            if (p.isPlaying) {
                adapterCallbacks.highlightAtTime(p.currentPosition)
                uiHandler.postDelayed(this, 100)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lesson_detail)
        rcv = findViewById(R.id.rcv)
        rcv.layoutManager = LinearLayoutManager(this)
        btnPlay = findViewById(R.id.btnPlay)
        tvNoAudio = findViewById(R.id.tvNoAudio)

        // The as? cast makes a missing extra, or one of another type, fall back to
        // LessonLevel.All.
        queue = LessonQueue(this, intent.getSerializableExtra("level") as? LessonLevel ?: LessonLevel.All)
        // Places the queue on the opened lesson, so previous and next move from it.
        queue.selectLesson(mLesson)
        // The queue's own entry is shown, so its favourite mark stays right when the queue comes
        // back to it.
        mLesson = queue.lessons.firstOrNull { it.id == mLesson.id } ?: mLesson

        // Decides on the player's real state, so the button stays right after a completion that
        // stopped playback.
        btnPlay.setOnClickListener { if (isAudioPlaying()) pauseAudio() else playAudio() }
        // A null from the queue leaves the screen unchanged; the new lesson starts playing only if
        // audio was playing at the tap.
        findViewById<View>(R.id.btnPrevious).setOnClickListener { queue.previous()?.let { showLesson(it, isAudioPlaying()) } }
        findViewById<View>(R.id.btnNext).setOnClickListener { queue.advance(true)?.let { showLesson(it, isAudioPlaying()) } }
        findViewById<View>(R.id.btnRepeat).setOnClickListener {
            LessonQueue.toggleRepeat(this)
            showModes()
        }
        findViewById<View>(R.id.btnShuffle).setOnClickListener {
            LessonQueue.toggleShuffle(this)
            // Rebuilds the queue order at once, so the next step follows the new shuffle setting.
            queue.refreshOrder()
            showModes()
        }
        findViewById<View>(R.id.btnFavorite).setOnClickListener {
            // The store is written before the in-memory flag, and the flag is set on the queue's
            // own object, so the mark is right when the queue returns to this lesson.
            val favorite = !mLesson.isFavorited
            LessonRepository.setFavorite(this, mLesson, favorite)
            mLesson.isFavorited = favorite
            showFavorite()
        }

        showModes()
        // The first lesson waits for a tap on play.
        showLesson(mLesson, false)
        initBannerAds()
    }

    override fun getBannerContainer(): FrameLayout? = findViewById(R.id.bannerContainer)

    /**
     * Shows lesson in place: header, favourite mark, sentences in the adapter of its level, native
     * ads and audio, which starts at once when play is set.
     */
    private fun showLesson(lesson: LessonEntry, play: Boolean) {
        // Set first, because loadAudio reads mLesson for the file path.
        mLesson = lesson
        bindHeader(findViewById(R.id.toolbar), findViewById(R.id.tvTitle), findViewById(R.id.tvMean))
        showFavorite()

        val sentences = LessonRepository.getSentences(this, lesson)
        // The lesson's level is compared with the enum's value: Phrase gets PhraseAdapter, Story
        // and News get SentenceAdapter2, and every other level gets SentenceAdapter.
        val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder> = when (lesson.level) {
            LessonLevel.Phrase.value -> PhraseAdapter(this, sentences, this)
            LessonLevel.Story.value, LessonLevel.News.value -> SentenceAdapter2(this, sentences, this)
            else -> SentenceAdapter(this, sentences, this)
        }
        sentenceAdapter = adapter
        adapterCallbacks = adapter as HighlightCallbacks
        adCallbacks = adapter as AdCallbacks
        rcv.adapter = adapter
        // Passes the new adapter, so ads that arrive after a later switch are matched against it
        // and dropped.
        loadNativeAds(adCallbacks)
        loadAudio(play)
    }

    private fun loadAudio(play: Boolean) {
        // Frees the previous lesson's player and stops its ticker before a new one is made, so two
        // audios never overlap.
        releasePlayer()
        val path = mLesson.getLocalMp3Path(this)
        if (path.isNotEmpty()) {
            try {
                val p = MediaPlayer()
                player = p
                p.setDataSource(path)
                // Prepares synchronously on the main thread; a missing or unreadable file ends in
                // the catch, which releases the player and leaves it null, so the hint below
                // shows.
                p.prepare()
                p.setOnCompletionListener { onAudioCompleted() }
            } catch (e: Exception) {
                e.printStackTrace()
                releasePlayer()
            }
        }
        // Without a playable file the lesson shows the hint to download its audio.
        tvNoAudio.visibility = if (player == null) View.VISIBLE else View.GONE
        // When not playing, the icon is reset, since the previous lesson may have left it showing
        // pause.
        if (play) playAudio() else btnPlay.setImageResource(R.drawable.ic_play)
    }

    /**
     * False when there is no player.
     */
    private fun isAudioPlaying() = player?.isPlaying == true

    private fun playAudio() {
        // Without audio the tap does nothing and the icon stays as play.
        val p = player ?: return
        p.start()
        btnPlay.setImageResource(R.drawable.ic_pause)
        // Removes any pending tick before posting, so repeated play calls keep a single chain of
        // ticks.
        uiHandler.removeCallbacks(ticker)
        uiHandler.post(ticker)
    }

    private fun pauseAudio() {
        // Guarded by isAudioPlaying, so a null or stopped player is left alone; the icon and
        // ticker are reset in every case.
        if (isAudioPlaying()) player?.pause()
        uiHandler.removeCallbacks(ticker)
        btnPlay.setImageResource(R.drawable.ic_play)
    }

    private fun releasePlayer() {
        // The ticker is removed before release, so it never reads a released player.
        uiHandler.removeCallbacks(ticker)
        player?.release()
        player = null
    }

    /**
     * Marks the lesson completed, then plays it again when repeat is on, else moves to the next
     * lesson of the queue; at the end of the queue playback stops.
     */
    private fun onAudioCompleted() {
        // Stored first and then flagged on the shown object, so the list screen shows the mark
        // when it reloads on resume.
        LessonRepository.setCompleted(this, mLesson)
        mLesson.isCompleted = true
        if (LessonQueue.isRepeatOn(this)) {
            // The completion listener fires again at the end, so with repeat on the lesson loops
            // until repeat is turned off.
            player?.seekTo(0)
            playAudio()
            return
        }
        val next = queue.advance()
        if (next != null) {
            // Passes true, so playback carries on into the next lesson.
            showLesson(next, true)
        } else {
            // advance() left the position past the end; it goes back to this lesson.
            queue.selectLesson(mLesson)
            pauseAudio()
        }
    }

    override fun onSentenceClicked(sentence: SentenceEntry) {
        val p = player ?: return
        // sentence.start is used as a position in milliseconds; without audio the tap is ignored.
        p.seekTo(sentence.start)
        playAudio()
    }

    override fun onSentenceChanged(sentence: SentenceEntry) {
        rcv.smoothScrollToPosition(adCallbacks.indexOfSentence(sentence, true))
    }

    private fun showModes() {
        // Full opacity means on and 0.4 means off; both are read from the stored settings each
        // time.
        findViewById<View>(R.id.btnRepeat).alpha = if (LessonQueue.isRepeatOn(this)) 1f else 0.4f
        findViewById<View>(R.id.btnShuffle).alpha = if (LessonQueue.isShuffleOn(this)) 1f else 0.4f
    }

    private fun showFavorite() {
        findViewById<ImageView>(R.id.btnFavorite).setImageResource(if (mLesson.isFavorited) R.drawable.ic_favorite else R.drawable.ic_favorite_border)
    }

    /**
     * Asks for a few native ads and hands those that came to the adapter in one batch, unless the
     * lesson changed meanwhile.
     */
    private fun loadNativeAds(adapter: AdCallbacks) {
        // A buyer gets no native ads in the sentence list.
        if (isPurchased()) return
        val ads = ArrayList<ListItem>()
        val flush = Runnable {
            // The ads are dropped if another showLesson has replaced adCallbacks since the
            // request; a copy is passed because ads is emptied right after.
            if (adapter === adCallbacks && ads.isNotEmpty()) adapter.addAds(ArrayList(ads))
            ads.clear()
        }
        AdLoader.Builder(this, getString(R.string.detail_native_ad_unit))
            .forNativeAd { ad ->
                // Ads that come together are added in one batch after the last of them.
                if (ads.isEmpty()) uiHandler.post(flush)
                ads.add(ListItem(2, null, ad))
            }
            .build()
            .loadAds(AdRequest.Builder().build(), NATIVE_AD_COUNT)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_lesson_detail, menu)
        // Each check mark mirrors the stored AppSettings value each time the menu is built.
        menu.findItem(R.id.action_show_kanji).isChecked = AppSettings.isKanjiVisible(this)
        menu.findItem(R.id.action_show_hiragana).isChecked = AppSettings.isHiraganaVisible(this)
        menu.findItem(R.id.action_show_romaji).isChecked = AppSettings.isRomajiVisible(this)
        menu.findItem(R.id.action_show_meaning).isChecked = AppSettings.isMeaningShown(this)
        menu.findItem(R.id.action_show_furigana).isChecked = AppSettings.isFuriganaShown(this)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each item flips its stored setting; the menu is then rebuilt from the settings.
        when (item.itemId) {
            R.id.action_show_kanji -> AppSettings.setKanjiVisible(this, !AppSettings.isKanjiVisible(this))
            R.id.action_show_hiragana -> AppSettings.setHiraganaVisible(this, !AppSettings.isHiraganaVisible(this))
            R.id.action_show_romaji -> AppSettings.setRomajiVisible(this, !AppSettings.isRomajiVisible(this))
            R.id.action_show_meaning -> AppSettings.setMeaningShown(this, !AppSettings.isMeaningShown(this))
            R.id.action_show_furigana -> AppSettings.setFuriganaShown(this, !AppSettings.isFuriganaShown(this))
            else -> return super.onOptionsItemSelected(item)
        }
        // invalidateOptionsMenu rebuilds the check marks from the settings, and
        // notifyDataSetChanged rebinds the rows so the display change shows at once.
        invalidateOptionsMenu()
        sentenceAdapter.notifyDataSetChanged()
        return true
    }

    override fun onPause() {
        // Only pauses; the player and its position are kept, and playback resumes only on a tap.
        pauseAudio()
        super.onPause()
    }

    override fun onDestroy() {
        releasePlayer()
        // Also clears a pending ad flush, so no ads are handed to the adapter after destroy.
        uiHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        /**
         * Requested anew on every showLesson.
         */
        private const val NATIVE_AD_COUNT = 3
    }
}
