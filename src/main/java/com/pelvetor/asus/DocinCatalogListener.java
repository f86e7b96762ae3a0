/*
 * Callbacks a catalog web client uses for waiting, saving, shelf opening and user-name prompts.
 */
package com.pelvetor.asus;

public interface DocinCatalogListener {
    void showWait();

    void hideWait();

    void saveToFolder(String value);

    void openShelfByIntenet(String path);

    void needUserName(DocinCatalogWebClient client);
}
