/*
 * Keeps an array behind an adapter: changeContent swaps the array and tells the attached list to
 * redraw, every lookup goes through getContentItem, and getView hands the item at a position to
 * the subclass's row builder.
 */
package dk.dortenix.autoapps.UtilityGroup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter over an array of items. The subclass only builds the row for one item.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private T[] content = null;

    // A null list shows no rows
    public void changeContent(T[] content) {
        this.content = content;
        notifyDataSetChanged();
    }

    public T getContentItem(int position) {
        // A position outside the array gives null instead of throwing, so the subclass's getView
        // must accept a null source.
        if (content == null || position < 0 || position >= content.length) {
            return null;
        }
        return content[position];
    }

    @Override
    public int getCount() {
        return (content == null) ? 0 : content.length;
    }

    @Override
    public Object getItem(int position) {
        return getContentItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the array order, not the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(getContentItem(position), convertView, parent);
    }

    protected abstract View getView(T source, View view, ViewGroup parent);
}
