/*
 * Plain mutable holder for one expression, where create fills every field in a single call.
 */
package com.melnotia.maimai.module.expression;

public class ExpressionItem {

    public String name;
    public int id;
    public int playMode;
    public int previewResId;
    public int iconResId;
    /**
     * Null for items built without frames, so check it before reading.
     */
    public int[] frameResIds;
    public static ExpressionItem create(String name, int id, int preview, int[] resIds, int iconResId, int playMode) {
        ExpressionItem expressionItem = new ExpressionItem();
        expressionItem.name = name;
        expressionItem.id = id;
        expressionItem.previewResId = preview;
        expressionItem.iconResId = iconResId;
        expressionItem.frameResIds = resIds;
        expressionItem.playMode = playMode;
        return expressionItem;
    }


}
