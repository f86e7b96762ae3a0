/*
 * Grid cell for a privilege. Until privilege is set, it shows the fallback name and the
 * placeholder icon. Once privilege is set, it shows the privilege's name and loads its icon URL
 * through ImageLoader2, passing the placeholder along.
 */
package app.model3;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelvetor.network.entity.PlusPrivilegeDTO;
import com.pelvetor.reader.base.widget.PageGridView;

import image.ImageLoader2;

public class PlusPrivilegeItem implements PageGridView.GridItem {
    public boolean visible;
    public String key;
    public PlusPrivilegeDTO privilege;
    public String fallbackName;
    public int placeholderRes;

    public PlusPrivilegeItem(String key, String fallbackName, int placeholderRes, boolean visible) {
        this.key = key;
        this.fallbackName = fallbackName;
        this.placeholderRes = placeholderRes;
        this.visible = visible;
    }

    /**
     * Items built this way are visible.
     */
    public PlusPrivilegeItem(String key, String fallbackName, int placeholderRes) {
        this(key, fallbackName, placeholderRes, true);
    }

    /**
     * Passed to ImageLoader2 in loadIcon and null until assigned, so set it before an icon loads
     * from a URL.
     */
    public Context context;

    @Override
    public void loadIcon(ImageView imgv) {
        if (privilege == null) {
            imgv.setImageResource(placeholderRes);
        } else if (TextUtils.isEmpty(privilege.getIconUrl())) {
            imgv.setImageResource(placeholderRes);
        } else {
            ImageLoader2.load(context, privilege.getIconUrl(), imgv, placeholderRes);
        }
    }

    @Override
    public String getTitle() {
        if (privilege == null) {
            return fallbackName;
        } else {
            // Once privilege is set, its name is used even if that name is empty.
            return privilege.getName();
        }
    }

    /**
     * Clicks do nothing here.
     */
    @Override
    public void onClick(View itemView) {
    }

    @Override
    public boolean isVisible() {
        return visible;
    }
}
