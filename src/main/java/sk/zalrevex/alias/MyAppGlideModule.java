/*
 * Registers an app-level Glide module for Glide's generated API.
 */
package sk.zalrevex.alias;

import com.bumptech.glide.module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {}
