/*
 * Builds a fixed, process-wide catalog of expressions once, in a static initializer. Each
 * ExpressionItem is keyed by its id in an ArrayMap. Two ordered lists are then filled from that
 * map for the picker dialog: a full list of twenty and a short list of the first five. Lookups by
 * id, the two list getters and the GIF path helpers all read this shared state, and nothing in
 * this class changes it after class loading. loadDrawable turns a DrawableRef into a drawable
 * sized to its intrinsic dimensions.
 */
package com.melnotia.maimai.module.expression;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.collection.ArrayMap;

import com.dallevex.keke.R;
import com.dallevex.keke.chatui.parser.DrawableRef;
import com.melnotia.maimai.AppConstants;
import com.melnotia.maimai.common.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExpressionCatalog {

    /**
     * Frame drawables for each framed expression, passed to ExpressionItem.create as frameResIds.
     * The item keeps the array as given, so element order is kept.
     */
    static int[] moraFrames = {
            R.drawable.e_0002_3,
            R.drawable.e_0002_1,
            R.drawable.e_0002_2
    };
    static int[] truthFrames = {R.drawable.e_0003_01, R.drawable.e_0003_05};
    static int[] sequenceFrames = {
            R.drawable.e_0004_0,
            R.drawable.e_0004_1,
            R.drawable.e_0004_2,
            R.drawable.e_0004_3,
            R.drawable.e_0004_4,
            R.drawable.e_0004_5,
            R.drawable.e_0004_6,
            R.drawable.e_0004_7,
            R.drawable.e_0004_8};
    static int[] lightFrames = {R.drawable.e_1016_01};
    /**
     * Computed once at class load, so getGifPath does not pick up a later change in what
     * AppConstants.getImgPath returns.
     */
    private static String basePath = AppConstants.getImgPath() + "expression/";
    /**
     * Keyed by expression id, and every key below equals the id passed to create, which
     * getExpression relies on. ArrayMap keeps keys sorted and finds them by binary search, which
     * suits this small, fixed set.
     */
    private static Map<Integer, ExpressionItem> expressionMap = new ArrayMap<>();
    /**
     * Both lists hold the same instances as the map, so a field changed on an item through one of
     * them is seen everywhere.
     */
    private static List<ExpressionItem> commonList = new ArrayList<>();
    private static List<ExpressionItem> simpleList = new ArrayList<>();
    /**
     * Declared after the lists but before the static block, and Java runs static initializers in
     * textual order, so this array is filled before the block reads it.
     */
    static int[] diceFrames = {R.drawable.e_0001_1, R.drawable.e_0001_2, R.drawable.e_0001_3, R.drawable.e_0001_4,
            R.drawable.e_0001_5, R.drawable.e_0001_6};
    static {
        // Names are read through ResourceUtils once here, so they stay in whatever language was
        // current when the class was first used. The last argument is playMode: 1 to 5 for the
        // five framed items and 0 for the rest.
        expressionMap.put(1, ExpressionItem.create(ResourceUtils.getString(R.string.expression_dice), 1, R.drawable.e_0001_p, diceFrames, R.drawable.e_0001, 1));
        expressionMap.put(4, ExpressionItem.create(ResourceUtils.getString(R.string.expression_mora), 4, R.drawable.e_0002_p, moraFrames, R.drawable.e_0002, 4));
        expressionMap.put(3, ExpressionItem.create(ResourceUtils.getString(R.string.expression_truth), 3, R.drawable.e_0003_p, truthFrames, R.drawable.e_0003, 3));
        expressionMap.put(2, ExpressionItem.create(ResourceUtils.getString(R.string.expression_sequence), 2, R.drawable.e_0004_p, sequenceFrames, R.drawable.e_0004, 2));
        // Id 1013 uses resources numbered 1016 and playMode 5. The map key and all lookups go by
        // 1013.
        expressionMap.put(1013, ExpressionItem.create(ResourceUtils.getString(R.string.expression_light), 1013, R.drawable.e_1016_01, lightFrames, R.drawable.e_1016, 5));
        // From here on, items pass null frames and playMode 0, carrying only a preview and an
        // icon.
        expressionMap.put(2001, ExpressionItem.create(ResourceUtils.getString(R.string.expression_laugh), 2001, R.drawable.e_2001_3, null, R.drawable.e_2001, 0));

        expressionMap.put(2002, ExpressionItem.create(ResourceUtils.getString(R.string.expression_drool), 2002, R.drawable.e_2002_1, null, R.drawable.e_2002, 0));
        expressionMap.put(2003, ExpressionItem.create(ResourceUtils.getString(R.string.expression_cry), 2003, R.drawable.e_2003_11, null, R.drawable.e_2003, 0));
        expressionMap.put(2004, ExpressionItem.create(ResourceUtils.getString(R.string.expression_kiss), 2004, R.drawable.e_2004_5, null, R.drawable.e_2004, 0));
        expressionMap.put(2005, ExpressionItem.create(ResourceUtils.getString(R.string.expression_pooh), 2005, R.drawable.e_2005_4, null, R.drawable.e_2005, 0));
        expressionMap.put(2006, ExpressionItem.create(ResourceUtils.getString(R.string.expression_speechless), 2006, R.drawable.e_2006_3, null, R.drawable.e_2006, 0));
        expressionMap.put(2007, ExpressionItem.create(ResourceUtils.getString(R.string.expression_hug), 2007, R.drawable.e_2007_3, null, R.drawable.e_2007, 0));
        expressionMap.put(2008, ExpressionItem.create(ResourceUtils.getString(R.string.expression_slap), 2008, R.drawable.e_2008_1, null, R.drawable.e_2008, 0));
        expressionMap.put(2012, ExpressionItem.create(ResourceUtils.getString(R.string.expression_angry), 2012, R.drawable.e_2012_4, null, R.drawable.e_2012, 0));
        expressionMap.put(2013, ExpressionItem.create(ResourceUtils.getString(R.string.expression_frown), 2013, R.drawable.e_2013_4, null, R.drawable.e_2013, 0));
        expressionMap.put(2015, ExpressionItem.create(ResourceUtils.getString(R.string.expression_shocked), 2015, R.drawable.e_2015_19, null, R.drawable.e_2015, 0));

        expressionMap.put(2016, ExpressionItem.create(ResourceUtils.getString(R.string.expression_coolGay), 2016, R.drawable.e_2016_3, null, R.drawable.e_2016, 0));
        expressionMap.put(2019, ExpressionItem.create(ResourceUtils.getString(R.string.expression_ghost), 2019, R.drawable.e_2019_6, null, R.drawable.e_2019, 0));
        expressionMap.put(2020, ExpressionItem.create(ResourceUtils.getString(R.string.expression_puke), 2020, R.drawable.e_2020_5, null, R.drawable.e_2020, 0));
        expressionMap.put(2021, ExpressionItem.create(ResourceUtils.getString(R.string.expression_come), 2021, R.drawable.e_2021_8, null, R.drawable.e_2021, 0));
        // 2010, 2011, 2014 and 2023 are registered for getExpression but added to neither list
        // below, so the picker never offers them.
        expressionMap.put(2010, ExpressionItem.create(ResourceUtils.getString(R.string.expression_tongue), 2010, R.drawable.e_2010_5, null, R.drawable.e_2010, 0));
        expressionMap.put(2011, ExpressionItem.create(ResourceUtils.getString(R.string.expression_bubble), 2011, R.drawable.e_2011_8, null, R.drawable.e_2011, 0));
        expressionMap.put(2014, ExpressionItem.create(ResourceUtils.getString(R.string.expression_music), 2014, R.drawable.e_2014_2, null, R.drawable.e_2014, 0));
        expressionMap.put(2023, ExpressionItem.create(ResourceUtils.getString(R.string.expression_touchhead), 2023, R.drawable.e_2023_6, null, R.drawable.e_2023, 0));

        // List order sets grid order. With the dialog's 2 by 5 pages, the first ten entries
        // (through 2005) fill page one, and 2006 onward fill page two.
        commonList.add(expressionMap.get(1));
        commonList.add(expressionMap.get(4));
        commonList.add(expressionMap.get(3));
        commonList.add(expressionMap.get(2));
        commonList.add(expressionMap.get(1013));
        commonList.add(expressionMap.get(2001));
        commonList.add(expressionMap.get(2002));
        commonList.add(expressionMap.get(2003));
        commonList.add(expressionMap.get(2004));
        commonList.add(expressionMap.get(2005));
        commonList.add(expressionMap.get(2006));
        commonList.add(expressionMap.get(2007));
        commonList.add(expressionMap.get(2008));
        commonList.add(expressionMap.get(2012));
        commonList.add(expressionMap.get(2013));
        commonList.add(expressionMap.get(2015));

        commonList.add(expressionMap.get(2016));
        commonList.add(expressionMap.get(2019));
        commonList.add(expressionMap.get(2020));
        commonList.add(expressionMap.get(2021));

        // The short list is the five framed items in the same order, so it fills only the first
        // row of a single page.
        simpleList.add(expressionMap.get(1));
        simpleList.add(expressionMap.get(4));
        simpleList.add(expressionMap.get(3));
        simpleList.add(expressionMap.get(2));
        simpleList.add(expressionMap.get(1013));

    }

    /**
     * Returns the shared list itself, not a copy, so callers must not add or remove items.
     */
    public static List<ExpressionItem> getCommonExpressions() {
        return commonList;
    }
    public static List<ExpressionItem> getSimpleExpressions() {
        return simpleList;
    }

    /**
     * Resolves ref.resId through the context's resources. A Drawable has empty bounds until they
     * are set, so without setBounds it would draw nothing when drawn directly onto a canvas.
     */
    public static Drawable loadDrawable(Context context, DrawableRef ref){
        Drawable drawable = context.getResources().getDrawable(ref.resId);
        // Use the intrinsic size as drawing bounds
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * Returns null for any id not in the map, for example 5.
     */
    public static ExpressionItem getExpression(int id){
        return expressionMap.get(id);
    }

    /**
     * Appends the id and ".gif" to the cached base path, so id 2001 gives basePath followed by
     * "2001.gif". Nothing checks that the id is registered.
     */
    public static String getGifPath(int id){
        return basePath+id+".gif";
    }
    /**
     * Builds the same path from item.id. A null item throws NullPointerException.
     */
    public static String getGifPathOf(ExpressionItem item){
        return basePath+item.id+".gif";
    }
}
