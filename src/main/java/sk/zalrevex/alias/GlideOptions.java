package sk.zalrevex.alias;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's request options: the default options that GlideRequests keeps are of this type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
