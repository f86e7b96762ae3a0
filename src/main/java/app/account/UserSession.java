/*
 * Keeps one process-wide UserSession that caches the stored user with state 1, or a placeholder
 * when there is none. The placeholder has path "未登录" and url "-1", and isLoggedIn tests for that
 * url. reset drops the cache and reloads it at once.
 */
package app.account;

import app.notify.BookFileEntity;

import app.storage.BookDao;

public class UserSession {
    public static UserSession instance = null;
    public BookFileEntity cachedUser = null;

    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized, so concurrent first calls build only one cached entity. A placeholder is
     * cached too, so the store is not read again until reset.
     */
    public synchronized BookFileEntity getUser() {
        if (cachedUser == null) {
            cachedUser = BookDao.getInstance().getUserByState(1);
            if (cachedUser == null) {
                cachedUser = new BookFileEntity();
                cachedUser.setFilePath("未登录");
                cachedUser.setUrl("-1");
            }
        }
        return cachedUser;
    }

    public void reset() {
        cachedUser = null;
        // CloudAccount's session caches the same stored user; it reads it anew too.
        com.pelvetor.cloud.account.UserSession.getInstance().clearCache();
        getUser();
    }

    public boolean isLoggedIn() {
        BookFileEntity user = getUser();
        return !"-1".equals(user.getUrl());
    }
}
