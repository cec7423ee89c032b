/*
 * Base screen for lesson pages: it reads the LessonEntry passed under the "lesson" intent extra on
 * creation, fills a toolbar header from it, and plays asset sounds through one MediaPlayer.
 * playSound, releaseMediaPlayer and onDestroy share that player, so each new sound frees the
 * previous one and leaving the screen frees the last one.
 */
package com.cylerix.jconversation.activity.abs

import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.cylerix.jconversation.lesson.LessonEntry

open class AbsLessonActivity : AbsActivity() {
    /**
     * Set in onCreate from the intent; bindHeader and subclasses must not read it before
     * super.onCreate has run.
     */
    lateinit var mLesson: LessonEntry

    private var mediaPlayer: MediaPlayer? = null

	override fun shouldShowPopupOnResume(): Boolean {
		return false
	}

	override fun shouldShowPopupOnDestroy(): Boolean {
		return false
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		loadLesson()
	}

	private fun loadLesson() {
		mLesson = intent.getSerializableExtra("lesson") as LessonEntry
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			// The up arrow closes the screen, and the event still passes on to the superclass.
			android.R.id.home -> finish()
		}
		return super.onOptionsItemSelected(item)
	}

	private fun releaseMediaPlayer() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer?.release()
			} catch (e: Exception) {
				e.printStackTrace()
			}
			mediaPlayer = null
		}
	}

	override fun onDestroy() {
		releaseMediaPlayer()
		super.onDestroy()
	}

	/**
	 * Plays assets/sound/<sound> at 30% volume after freeing any current player; the descriptor is
	 * closed once setDataSource has taken it, and prepare runs synchronously.
	 */
	fun playSound(sound: String, loop: Boolean) {
		try {
			releaseMediaPlayer()

			mediaPlayer = MediaPlayer()
			val afd: AssetFileDescriptor = assets.openFd("sound/".plus(sound))
			mediaPlayer!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
			afd.close()
			mediaPlayer!!.prepare()
			mediaPlayer!!.setVolume(0.3f, 0.3f)
			mediaPlayer!!.isLooping = loop
			mediaPlayer!!.start()
		} catch (e: Exception) {
			// A missing sound or a failed preparation leaves no half-set-up player behind.
			e.printStackTrace()
			releaseMediaPlayer()
		}
	}

	fun bindHeader(toolbar: Toolbar, tvTitle: TextView, tvMean: TextView) {
		toolbar.title = ""
		tvTitle.text = mLesson.title
		tvMean.text = mLesson.mean

		setSupportActionBar(toolbar)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setDisplayShowHomeEnabled(true)
	}
}
