/*
 * Part of the replacement server (stubs/server): accounts, login and register, phone codes, the
 * cloud shelf (dbox), uploads, sign-in and lottery.
 */
package server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountOps {

    /** A registered user. Balances start at 0: nothing is paid here. */
    public static class Account {
        public final String uid;
        public final String name;
        public String password;
        public int coin;
        public int voucher;

        Account(String uid, String name, String password) {
            this.uid = uid;
            this.name = name;
            this.password = password;
        }
    }

    static final Map<String, Account> byName = new ConcurrentHashMap<String, Account>();
    static final Map<String, Account> byUid = new ConcurrentHashMap<String, Account>();

    /**
     * The caller's account: from the JSON-RPC envelope (account / uid / body.uid) or the form
     * (un); null for a guest or an unknown user.
     */
    public static Account caller(ReplacementServer.Call call) {
        String[] keys = {
            call.envelope == null ? null : call.envelope.optString("uid", null),
            call.body().optString("uid", null),
            call.envelope == null ? null : call.envelope.optString("account", null),
            call.param("un"),
        };
        for (String key : keys) {
            if (key != null && !key.isEmpty()) {
                Account account = byUid.get(key);
                if (account == null) {
                    account = byName.get(key);
                }
                if (account != null) {
                    return account;
                }
            }
        }
        return null;
    }

    static void register(ReplacementServer server) throws java.io.IOException {
    }
}
