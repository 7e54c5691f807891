/*
 * Whitelist editor used as init with a mode, insert or remove, save, then destroy.
 */
package com.dratetor.cleansdk.whitelist;

import java.util.List;

public interface IWhitelist {
    void init(int mode);

    List<WhitelistInfo> getWhitelist();

    void insert(WhitelistInfo info);

    void remove(WhitelistInfo info);

    int save();

    void destroy();
}
