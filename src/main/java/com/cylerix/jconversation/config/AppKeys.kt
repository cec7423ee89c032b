package com.cylerix.jconversation.config

object AppKeys {
    private const val ZIP_KEY = "jconversation_zip_key"

    /** Start of the password of the audio zips in assets/zip (AudioDownloader adds the suffix). */
    @JvmStatic
    fun getZipKey(): String = ZIP_KEY
}
