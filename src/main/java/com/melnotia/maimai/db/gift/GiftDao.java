package com.melnotia.maimai.db.gift;

import com.melnotia.maimai.net.model.Gift;

import java.util.List;

/**
 * Access to the cached gift table; implemented by GiftDaoImpl.
 */
public interface GiftDao {
    void insert(Gift... gifts);

    void delete(Gift... gifts);

    void deleteAll();

    List<Gift> findByGid(long gid);

    List<Gift> getAll();
}
