/*
 * Loads a fixed set of typefaces from the assets folder fonts/news once and caches them in a
 * static list that every caller shares. The list follows the order of fontPath, so position i in
 * the returned list is the font from entry i of the array. FontModel only wraps a path string and
 * is not used by the loader.
 */
package vn.cyredex.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class FontUtils {


    /**
     * FontModel is an inner, non-static class, so creating one needs an enclosing FontUtils
     * instance.
     */
    public class FontModel {
        public String path;
        public FontModel(String path) {
            this.path = path;
        }
    }

    /**
     * Null until the first getFonts call; after that the same list object is returned each time.
     */
    private static List<Typeface> fonts;

    /**
     * File names relative to fonts/news/ in the assets; these 36 entries set the list's order.
     */
    private static String[] fontPath = new String[]{
            "UTM Aircona.ttf",
            "UTM Aquarelle.ttf",
            "UTM Beautiful Caps.ttf",
            "UTM Brushtip-C.ttf",
            "UTM Camellia F.ttf",
            "UTM Camellia.ttf",
            "UTM Chickenhawk.ttf",
            "UTM Conestoga.ttf",
            "UTM Dai Co Viet.ttf",
            "UTM Diana.ttf",
            "UTM EdwardianB.ttf",
            "UTM EdwardianKT.ttf",
            "UTM Facebook.ttf",
            "UTM FacebookB K&T.ttf",
            "UTM FacebookK&TBoldItalic.ttf",
            "UTM FacebookR K&T.ttf",
            "UTM Fire House.ttf",
            "UTM Flamenco.ttf",
            "UTM Flavour.ttf",
            "UTM Fleur.ttf",
            "UTM Gradoo.ttf",
            "UTM Iron Gothic.ttf",
            "UTM IsadoraBold.ttf",
            "UTM IsadoraR.ttf",
            "UTM LinotypeZapfino KT.ttf",
            "UTM Mabella.ttf",
            "UTM Niagara.ttf",
            "UTM Nokia Standard.ttf",
            "UTM Nokia StandardB.ttf",
            "UTM Nokia.ttf",
            "UTM Novido.ttf",
            "UTM Ong Do Gia.ttf",
            "UTM Roman Classic.ttf",
            "UTM Sarah.ttf",
            "UTM Scriptina KT.ttf",
            "UTM Soraya.ttf",};

    public static List<Typeface> getFonts(Context context) {
        // fonts is assigned before the loop, so if a createFromAsset call throws, later calls
        // return only the typefaces loaded before the failure.
        if (fonts == null) {
            fonts = new ArrayList<Typeface>();
            for (String fontPath : fontPath) {
                fonts.add(Typeface.createFromAsset(context.getAssets(), "fonts/news/" + fontPath));
            }
        }
        return fonts;
    }
}
