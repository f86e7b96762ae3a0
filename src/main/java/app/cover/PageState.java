package app.cover;

import app.notify.ReaderConfigEntity;

/**
 * A shelf folder row: configId is the folder id, fontFamily its name, lineSpacing its order,
 * themeName its user id and backgroundColor its web id.
 */
public class PageState extends ReaderConfigEntity {
    public int index = 0;
    public boolean selected = false;

    /**
     * Overwrites both fields in one call; newIndex is stored without any range check.
     */
    public void update(int newIndex, boolean newSelected) {
        index = newIndex;
        selected = newSelected;
    }

    public long getId() {
        return configId;
    }

    public void setId(long id) {
        configId = id;
    }

    public String getName() {
        return fontFamily;
    }

    public void setName(String name) {
        fontFamily = name;
    }

    public float getOrder() {
        return lineSpacing;
    }

    public void setOrder(float order) {
        lineSpacing = order;
    }

    public String getUserId() {
        return themeName;
    }

    public void setUserId(String userId) {
        themeName = userId;
    }

    public String getWebId() {
        return backgroundColor;
    }

    public void setWebId(String webId) {
        backgroundColor = webId;
    }
}
