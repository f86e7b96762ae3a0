/*
 * Mutable holder for the values OpenInHandler parses from an external link and passes on to the
 * login screen and callers.
 */
package app.share;

public class OpenInParams {

    public String nickName;
    public String userId;
    public String userName;

    /**
     * 密码
     */
    public String userPassword;
    /**
     * 登录渠道
     */
    public String loginChannel;
    public String bookType;
    public String type;
    public boolean flagOneSet;
    public boolean flagTwoSet;
    /**
     * 从什么入口打开： 预留字段 0表示默认的打开逻辑。
     */
    public int from = 0;
    /**
     * 针对特定客户端的操作，预留字段 0表示默认的打开逻辑。
     */
    public int action = 0;
    public int status = -1;
    /**
     * Replaced by the link's login_type, or by null if that key is absent, once parsing reaches
     * the user fields.
     */
    public String loginType = "0";
    public String bookIdParam;
    public String bookIdQuery;
    public long timestamp;
}
