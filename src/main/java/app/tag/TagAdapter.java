/*
 * Supplies tag data and TagView instances for a FlowLayout. The adapter keeps the caller's list by
 * reference and, when notifyDataChanged is called, tells its single registered listener.
 */
package app.tag;

import com.pelvetor.reader.base.widget.FlowLayout;
import com.pelvetor.reader.base.widget.TagView;

import java.util.List;

public abstract class TagAdapter<T>
{
    private List<T> mTagDatas;
    private OnDataChangedListener mOnDataChangedListener;

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public void notifyDataChanged() {
        if (this.mOnDataChangedListener != null) {
            this.mOnDataChangedListener.onDataChanged();
        }
    }

    public int getCount() {
        // A null list counts as empty here, though getItem on a null list would throw.
        return mTagDatas == null ? 0 : this.mTagDatas.size();
    }

    public T getItem(int position) {
        return this.mTagDatas.get(position);
    }

    public abstract TagView getView(FlowLayout parent, int position, T t);

    public void setData(List<T> datas) {
        // Replacing the list does not notify anyone; call notifyDataChanged afterwards so the
        // listener hears of the change.
        this.mTagDatas = datas;
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        // Only one listener is held, so setting a new one replaces the previous one.
        this.mOnDataChangedListener = listener;
    }
}
