/*
 * Base for sync records, holding the columns every synced item shares: server, book, account and
 * local ids, delete and no-update flags, and creation and modification times.
 */
package app.notify;

import java.util.HashMap;

/**
 * 同步笔记实体
 */
public class SyncEntity {

    /**
     * 服务器id
     */
    public long serverId;
    /**
     * 图书id
     */
    public long bookId;
    /**
     * 账户id
     */
    public long accountId;
    /**
     * 本地id
     */
    public int localId;
    /**
     * 删除标识
     */
    public int isDeleted;
    /**
     * 不需要更新
     */
    public int noUpdateNeeded;
    /**
     * 创建时间
     */
    public long createTime;
    /**
     * 修改时间
     */
    public long modifyTime;

    public long getAccountId() {
        return accountId;
    }

    public long getBookId() {
        return bookId;
    }

    public long getServerId() {
        return serverId;
    }

    public void setAccountId(long userId) {
        this.accountId = userId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setNoUpdateNeeded(int mark) {
        this.noUpdateNeeded = mark;
    }

    public void setDeleted(int deleted) {
        this.isDeleted = deleted;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public SyncEntity() {
    }

    /**
     * Reads the same keys that ReadProgressEntity.toMap writes: serverID, bookID, accountID,
     * createTime and modifyTime as Long, and ID, isDelete and doNotNeedUpdate as Integer. A
     * missing key throws NullPointerException on unboxing, and a value boxed as another type
     * throws ClassCastException.
     */
    public SyncEntity(HashMap<String, Object> map) {
        serverId = (long) map.get("serverID");
        bookId = (long) map.get("bookID");
        accountId = (long) map.get("accountID");
        localId = (int) map.get("ID");

        isDeleted = (int) map.get("isDelete");
        noUpdateNeeded = (int) map.get("doNotNeedUpdate");
        createTime = (long) map.get("createTime");
        modifyTime = (long) map.get("modifyTime");
    }

}
