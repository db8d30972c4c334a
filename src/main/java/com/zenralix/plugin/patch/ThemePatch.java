package com.zenralix.plugin.patch;

import com.zenralix.themelib.ThemePatcher;

/**
 * The theme's patch: the theme file in assets (src/theme/build.py makes it) and its R class.
 */
public class ThemePatch extends ThemePatcher {
    @Override
    public String getPatchFileName() {
        return "theme.apk";
    }

    @Override
    public Class<?> getPatchRClass() {
        return Mapping.class;
    }
}
