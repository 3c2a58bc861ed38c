package Utils;

import android.app.Activity;
import android.content.Context;

import sk.zalrevex.alias.R;

/**
 * Activity transitions, called right after startActivity or finish. The context must be an
 * Activity.
 */
public class Animatoo {

    public static void animateFade(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.animate_fade_enter, R.anim.animate_fade_exit);
    }

    public static void animateSlideRight(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.animate_slide_in_left, R.anim.animate_slide_out_right);
    }

    public static void animateZoom(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.animate_zoom_enter, R.anim.animate_zoom_exit);
    }
}
