/*
 * Lets Glide reach the app's single MyAppGlideModule: options, components and the manifest-parsing
 * choice are all forwarded to it, no module classes are excluded, and the request managers Glide
 * builds are GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

import sk.zalrevex.alias.GlideRequests;
import sk.zalrevex.alias.MyAppGlideModule;

/**
 * Written by hand in place of the class Glide's annotation processor generates: Glide finds it by
 * name and hands out the app's GlideRequests.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyAppGlideModule appGlideModule;

    /**
     * The context is not used; each instance creates its own module.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new MyAppGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The GlideRequests constructor matches the factory's signature, so every request manager
        // Glide creates is a GlideRequests.
        return GlideRequests::new;
    }
}
