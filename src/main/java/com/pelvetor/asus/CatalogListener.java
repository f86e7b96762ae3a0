/*
 * Callbacks DocinCatalogWebClient raises to its host for login, shelf, saves and loading state.
 */
package com.pelvetor.asus;

public interface CatalogListener {
	public void needUserName(DocinCatalogWebClient webClient);
	public void openShelfByIntenet(String url);
	public void saveToFolder(String docinId);
	public void showWait();
	public void hideWait();
}
