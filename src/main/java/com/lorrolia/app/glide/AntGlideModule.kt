/*
 * Sets up Glide for the app: image URLs are fetched through an OkHttp client that carries
 * HeaderInterceptor and uses 15-second connect and read timeouts. Decoded resources are capped at
 * 20 MB in memory and 200 MB on disk in an "ads" folder of the internal cache. The @GlideModule
 * annotation lets Glide find this class, and Glide calls both overrides while it initializes.
 */
package com.lorrolia.app.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.model.GlideUrl
import java.io.InputStream
import interceptor.HeaderInterceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

@GlideModule
class AntGlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val client = OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor())
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
        // replace removes Glide's default GlideUrl-to-InputStream loaders and installs this one,
        // so every URL load uses the client above.
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client))
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // 内存缓存：20MB
        builder.setMemoryCache(LruResourceCache(20 * 1024 * 1024L))
        // 磁盘缓存：200MB
        builder.setDiskCache(
            InternalCacheDiskCacheFactory(context, "ads", 200 * 1024 * 1024L)
        )
    }
}
