/*
 * Loads the app's bundled fonts from assets once and serves them by style, by numeric id or at
 * random. Every public method first calls loadTypefaces, which fills two static caches on the
 * first call only. Later calls reuse those caches, so any context that can reach the assets is
 * enough.
 */
package com.priravan.writeometer.typography;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

import java.util.EnumMap;
import java.util.Random;

public class FontManager {

    private static FontStyle[] styles;
    private static final SparseArray<Typeface> typefacesById = new SparseArray<>();
    private static final EnumMap<FontStyle, Typeface> typefacesByStyle = new EnumMap<>(FontStyle.class);
    private static final Random random = new Random();

    private static void loadTypefaces(Context context) {
        // A non-null styles array marks the caches as already filled.
        if (styles == null) {
            styles = FontStyle.values();
            for (FontStyle fontStyle : styles) {
                final Typeface typeface = Typeface.createFromAsset(
                        context.getAssets(), fontStyle.getAssetPath());
                typefacesByStyle.put(fontStyle, typeface);
                // Ids are sparse (1, 3, 4, 7), hence the SparseArray; typefaceById returns null
                // for an id such as 2 that no style uses.
                typefacesById.put(fontStyle.getId(), typeface);
            }
        }
    }

    public static FontStyle randomStyle(Context context) {
        loadTypefaces(context);
        // Each of the four styles is equally likely.
        final int i = random.nextInt(styles.length);
        return styles[i];
    }

    public static Typeface typefaceFor(Context context, FontStyle fontStyle) {
        loadTypefaces(context);
        return typefacesByStyle.get(fontStyle);
    }

    public static Typeface typefaceById(Context context, int id) {
        loadTypefaces(context);
        return typefacesById.get(id);
    }

    public enum FontStyle {
        INK(1, "fonts/phitradesign_ink.ttf", 0.8F, 1.1F),
        FINELINER(3, "fonts/fineliner_script.ttf", 1.3F, 1.1F),
        CARDENIO(4, "fonts/cardenio_modern.ttf", 1.3F, 1.2F),
        PROFESSOR(7, "fonts/tf2professor.ttf", 1.8F, 1.1F);

        private final int id;
        private final String assetPath;
        private final float scale;
        private final float lineSpacing;

        FontStyle(int id, String assetPath, float scale, float lineSpacing) {
            this.id = id;
            this.assetPath = assetPath;
            this.scale = scale;
            this.lineSpacing = lineSpacing;
        }

        public int getId() {
            return id;
        }

        public String getAssetPath() {
            return assetPath;
        }

        /**
         * Scales a base text size per font; 20 with PROFESSOR gives 36.
         */
        public float scaleSize(float textSize) {
            return scale * textSize;
        }

        public float getLineSpacing() {
            return lineSpacing;
        }
    }
}
