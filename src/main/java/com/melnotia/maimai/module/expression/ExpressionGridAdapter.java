/*
 * Feeds one page of expressions to a GridView: each cell shows an item's preview drawable and its
 * name, and grid positions index straight into the given list. The context is held weakly and used
 * only to inflate new cells.
 */
package com.melnotia.maimai.module.expression;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class ExpressionGridAdapter extends BaseAdapter {

    /**
     * The context must still be alive when getView inflates a cell, because LayoutInflater.from
     * needs a non-null context.
     */
    private WeakReference<Context> contextRef;
    private List<ExpressionItem> items;

    public ExpressionGridAdapter(Context context, List<ExpressionItem> items) {
        this.contextRef = new WeakReference<>(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getExpression(position);
    }

    public ExpressionItem getExpression(int index){
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the items carry no stable ids for the grid.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String data = items.get(position).name;
        // Recycled cells are reused as they are, so the image and the text are both set on every
        // call to overwrite the previous item's values.
        if(convertView == null){
            convertView = LayoutInflater.from(contextRef.get()).inflate(R.layout.dialog_expression_item,null);
        }
        ImageView expressionImage = (ImageView) convertView.findViewById(R.id.expression_img);
        TextView expressionDescription = (TextView) convertView.findViewById(R.id.expression_name);
        expressionImage.setImageResource(items.get(position).previewResId);
        expressionDescription.setText(data);
        return convertView;
    }

}
