/*
 * Shows one level as a download row: its title, a progress bar counting the level's lessons whose
 * audio is available, and a download button, a cancel button or a done icon. The lessons are
 * loaded on a background thread at creation. updateProgress then counts each lesson whose audio is
 * listed among assetsFiles as a zip or already sits in the audio directory, and picks the row's
 * state from that count and the downloading flag. startDownload starts only the first missing
 * file, and its completion handler recounts and calls it again, so files arrive one at a time
 * until none is missing. Cancelling stops every download tagged with this level and recounts.
 */
package com.cylerix.jconversation.layout

import ProgressBarAnimation
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.annotation.IdRes
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.cylerix.jconversation.R
import com.cylerix.jconversation.ViewIds
import com.cylerix.jconversation.data.LessonRepository
import com.cylerix.jconversation.lesson.LessonEntry
import com.cylerix.jconversation.lesson.LessonLevel
import com.cylerix.jconversation.lesson.LevelTitles
import com.cylerix.jconversation.prefs.AppPreferences
import com.cylerix.jconversation.widget.TextViewCustomFont
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread
import java.io.File

class LessonDownloadView(context: Context, var level: LessonLevel, var assetsFiles: List<String>) : LinearLayout(context) {
    var downloading = false
    lateinit var lessons: List<LessonEntry>

    private val viewCache = HashMap<Int,View>()

    /**
     * Only found views are cached; a missing id is looked up again on each call.
     */
    fun findViewCached(@IdRes id: Int): View?{
        var v = viewCache.get(id)
        if(v == null){
            v = findViewById<View>(id)
            if (v == null){
                return null
            }
            viewCache[id] = v
        }
        return v
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.item_download, this)
        val tvTitle = findViewCached(ViewIds.tvTitle) as TextViewCustomFont
        tvTitle.text = LevelTitles.companion.getLevelTitle(context, level)
        doAsync{
            // Until this assignment runs, any read of lessons, including by the button handlers,
            // throws because it is lateinit.
            lessons = LessonRepository.getLessons(context, level) as ArrayList<LessonEntry>
            // The bar's maximum is the lesson count, so its progress is the number of available
            // files.
            context.runOnUiThread {
                (findViewCached(ViewIds.progressBar) as ProgressBar).max = lessons.size
            }
            refreshAfterDownload(this@LessonDownloadView)
        }
        val btnDownload = findViewCached(ViewIds.btnDownload)
        btnDownload!!.setOnClickListener { onDownloadClicked(this) }
        val btnCancel = findViewCached(ViewIds.btnCancel)
        btnCancel!!.setOnClickListener { onCancelClicked(this) }
    }


    companion object {
        private fun onCancelClicked(view: LessonDownloadView) {
            view.showProgress()
        }

        private fun refreshAfterDownload(view: LessonDownloadView) {
            view.updateProgress()
        }

        /**
         * Starts downloading the next missing audio file of the view's level.
         */
        private fun onDownloadClicked(view: LessonDownloadView) {
            view.startDownload()
        }
    }


    /**
     * Cancels the level's downloads and shows the spinner while the progress is recounted.
     */
    private fun showProgress() {
        // The tag matches the one set in startDownload, so only this level's downloads stop.
        PRDownloader.cancel("level" + level.value)
        downloading = false
        findViewCached(ViewIds.btnCancelContainer)!!.visibility = GONE
        findViewCached(ViewIds.pb)!!.visibility = VISIBLE
        updateProgress()
    }

    private fun updateProgress() {
        var totalFinishedDownload = 0
        for (lesson in lessons) {
            // Audio bundled as a zip in assets counts as available without any download.
            if (assetsFiles.contains(lesson.mp3 + ".zip")) {
                totalFinishedDownload++
            } else {
                val localUrl = AppPreferences.getAudioDir(context) + "/" + lesson.mp3 + ".mp3"
                val f = File(localUrl)
                if (f.exists())
                    totalFinishedDownload++
                else
                    continue
            }
            // An animation is posted for each available lesson, from the bar's shown value to the
            // running count; with 3 of 5 available, the last one runs to 3.
            context.runOnUiThread {
                val progress = findViewCached(ViewIds.progressBar) as ProgressBar
                val anim = ProgressBarAnimation(progress, progress.progress.toFloat(), totalFinishedDownload.toFloat())
                anim.duration = 1000
                findViewCached(ViewIds.progressBar)!!.startAnimation(anim)
            }
        }
        // When all are available the done icon shows; otherwise the cancel button shows while
        // downloading is set, and the download button shows when it is not.
        if (lessons.size == totalFinishedDownload) {
            downloading = false
            context.runOnUiThread{
                findViewCached(ViewIds.pb)!!.visibility = GONE
                findViewCached(ViewIds.btnDownloadContainer)!!.visibility = GONE
                findViewCached(ViewIds.ivDownloaded)!!.visibility = VISIBLE
                findViewCached(ViewIds.btnCancelContainer)!!.visibility=GONE
            }
        } else if (downloading) {
            showCancelButton()
        } else {
            context.runOnUiThread {
                findViewCached(ViewIds.pb)!!.visibility = GONE
                findViewCached(ViewIds.ivDownloaded)!!.visibility = GONE
                findViewCached(ViewIds.btnDownloadContainer)!!.visibility = VISIBLE
                findViewCached(ViewIds.btnCancelContainer)!!.visibility = GONE
            }
        }
    }

    private fun startDownload() {


        // Only the first lesson that is neither bundled nor on disk is fetched, into the audio
        // directory under its mp3 name.
        for (lesson in lessons) {
            if (assetsFiles.contains(lesson.mp3 + ".zip")) {
                continue
            } else {
                val localUrl = AppPreferences.getAudioDir(context) + "/" + lesson.mp3 + ".mp3"
                val f = File(localUrl)
                if (f.exists()) {
                } else {
                    downloading = true
                    showCancelButton()
                    val remoteUrl = lesson.mp3Url
                    PRDownloader.download(remoteUrl, AppPreferences.getAudioDir(context), lesson.mp3 + ".mp3")
                        .setTag("level" + level.value)
                        .build()
                        .setOnStartOrResumeListener {
                        }
                        .setOnPauseListener {
                        }
                        .setOnCancelListener {
                        }
                        .setOnProgressListener {
                        }
                        .start(object : OnDownloadListener {
                            // Recounting first and then calling startDownload again fetches the
                            // next missing file, until none is left.
                            override fun onDownloadComplete() {
                                refreshAfterDownload(this@LessonDownloadView)
                                onDownloadClicked(this@LessonDownloadView)
                            }

                            override fun onError(error: Error) {
                                // On error, the flag is cleared and no further file is started; the row
                                // shows its download button again.
                                downloading = false
                                refreshAfterDownload(this@LessonDownloadView)
                            }
                        });
                    // Returning after the first start leaves the remaining files to the completion
                    // handler.
                    return
                }
            }
        }
        // This is reached when no lesson is missing; the recount then finds them all and shows the
        // done icon.
        updateProgress()
    }

    private fun showCancelButton() {
        findViewCached(ViewIds.pb)!!.visibility=View.GONE
        findViewCached(ViewIds.ivDownloaded)!!.visibility=View.GONE
        findViewCached(ViewIds.btnDownloadContainer)!!.visibility=View.GONE
        // Leaves only the cancel container visible, the state used while a download runs.
        findViewCached(ViewIds.btnCancelContainer)!!.visibility=View.VISIBLE
    }
}
