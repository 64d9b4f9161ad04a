package com.melnotia.maimai.db.wallet;

import java.util.List;

/**
 * Access to the locally kept purchase records (wallet_table); implemented by WalletDaoImpl.
 */
public interface WalletDao {
    void insert(WalletBean... walletBeans);

    void delete(WalletBean... walletBeans);

    int update(WalletBean... walletBeans);

    void deleteByUidAndOrderId(long uid, String orderId);

    void deleteAll();

    List<WalletBean> findByUid(long uid);
}
