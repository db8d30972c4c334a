package ads.placement;

import com.glotus.fbook.theme.R;

/**
 * The theme's own resources that the skins use: this app's drawables.
 */
public final class ThemeRes {
    public static final class drawable {
        public static final int theme_bg = R.drawable.theme_bg;
        public static final int header_small = R.drawable.header_small;
    }
}
