/*
 * Returns a local path for a lesson's mp3, extracting it from a password-protected zip in the
 * app's assets when no usable copy is on disk. getAudioPath accepts an existing file only when it
 * is larger than 10000 bytes and otherwise calls downloadAudio. downloadAudio removes the old file
 * and writes the zip's contents to the same path in the audio directory. A null from downloadAudio
 * passes straight back to the caller.
 */
package com.cylerix.jconversation.prefs

import android.content.Context
import com.cylerix.jconversation.config.AppKeys
import net.lingala.zip4j.io.inputstream.ZipInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

object AudioDownloader {
    fun getAudioPath(context: Context, mp3Token: String): String? {
        val file = File(AppPreferences.getAudioDir(context) + "/" + mp3Token + ".mp3")
        if (file.exists() && file.length()>10000) {
            return file.path
        }
        return downloadAudio(context, mp3Token)
    }

    /**
     * Extracts the lesson's audio from the password-protected zip in assets. Returns null if the
     * asset is missing or extraction fails, leaving no partial file.
     */
    private fun downloadAudio(context: Context, mp3Token: String):String? {
        var localUrl: String
        try {
            val folder = File(AppPreferences.getAudioDir(context))
            if (!folder.exists()) {
                // mkdir creates only the last directory, so the parent of the audio directory must
                // already exist.
                folder.mkdir()
            }
            val f = File(AppPreferences.getAudioDir(context) + "/" + mp3Token +".mp3")
            if (f.exists())
                f.delete()
            val assetManager = context.assets
            val inputStream: InputStream
            try {
                inputStream = assetManager.open("zip/$mp3Token.zip")
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
            val buffer = ByteArray(4096)
            // The password is AppKeys' zip key followed by a fixed suffix.
            ZipInputStream(inputStream, (AppKeys.getZipKey() + "_ZIP_PASSWORD_SUFFIX").toCharArray()).use {
                while (it.nextEntry != null) {
                    // Each entry reopens and truncates the same file, so with several entries only
                    // the last one remains.
                    FileOutputStream(f).use {  output ->
                        do {
                            val n = it.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                        } while (true)
                    }
                }
            }
            localUrl = AppPreferences.getAudioDir(context) + "/" + mp3Token + ".mp3"
        }catch (e:Exception) {
            // A partly written file would pass getAudioPath's size check, so it is removed.
            File(AppPreferences.getAudioDir(context) + "/" + mp3Token + ".mp3").delete()
            return null
        }
        return localUrl
    }
}
