/*
 * Re-exports the app's generated resource ids for one layout, two view ids and three strings under
 * fixed nested class names. Ad screen code can then refer to these constants rather than to the
 * app's R class directly.
 */
package ads.placement;

import com.glotus.fbook.theme.R;

/**
 * The app's own resources that the ad screens use.
 */
public final class PluginResources {
    public static final class layout {
        public static final int activity_googleplay_forward = R.layout.activity_googleplay_forward;
    }

    public static final class id {
        public static final int progress_bar = R.id.progress_bar;
        public static final int text = R.id.text;
    }

    public static final class strings {
        public static final int google_play_not_install = R.string.google_play_not_install;
        public static final int prepare_forward_google_play = R.string.prepare_forward_google_play;
        public static final int request_failed_retry = R.string.request_failed_retry;
    }
}
