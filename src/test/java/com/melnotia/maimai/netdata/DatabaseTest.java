/*
 * Round-trips data through three databases reached by their getInstance singletons and DAOs. Every
 * DAO call in this class goes through offMain, which runs it on a new single-thread executor and
 * blocks for the result, so no database work runs on the test's main thread. The gift test starts
 * GiftManager.syncGifts and polls until six gifts are stored. The wallet and conversation tests
 * insert a row and read it back; the wallet test also deletes it.
 */
package com.melnotia.maimai.netdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.melnotia.maimai.db.AppDatabase;
import com.melnotia.maimai.db.ConversationDao;
import com.melnotia.maimai.db.gift.GiftDatabase;
import com.melnotia.maimai.db.wallet.WalletBean;
import com.melnotia.maimai.db.wallet.WalletDao;
import com.melnotia.maimai.db.wallet.WalletDatabase;
import com.melnotia.maimai.module.gift.GiftManager;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.im.Conversation;
import com.melnotia.maimai.net.model.im.LastChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** The gift config is fetched, cached in the gift database and read back; wallet records and conversations are stored and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetDataTestApplication.class)
public class DatabaseTest {

    /**
     * get() blocks until the work is done and wraps any exception the work throws in an
     * ExecutionException.
     */
    private static <T> T offMain(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Test
    public void giftConfigIsCachedAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        offMain(() -> {
            // The fetched config may be stored after this returns, hence the poll below.
            GiftManager.syncGifts();
            return null;
        });
        // A BooleanSupplier cannot throw checked exceptions, so failures from offMain are rethrown
        // as AssertionError.
        MainLooper.waitUntil(() -> {
            try {
                // Six is the number of gifts the backend is expected to serve.
                return offMain(() -> GiftDatabase.getInstance(context).giftDao().getAll().size()) == 6;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // findByGid returns a list, and the test reads its first entry.
        List<Gift> gift3 = offMain(() -> GiftDatabase.getInstance(context).giftDao().findByGid(3));
        assertEquals("Gift 3", gift3.get(0).getGiftName());
        assertEquals(30, gift3.get(0).getMoney());
    }

    @Test
    public void walletRecordsAreStoredAndReadBack() throws Exception {
        WalletDao dao = WalletDatabase.getInstance(RuntimeEnvironment.getApplication()).getWalletDao();
        List<WalletBean> found = offMain(() -> {
            // The arguments are positional. Uid 7 and order id order-1 are the values queried and
            // deleted below.
            dao.insert(new WalletBean(7, 500, "coin", "google", "gp", 11, "{}", "sku.500", "order-1", "data", "sig", "token"));
            return dao.findByUid(7);
        });
        assertEquals(1, found.size());
        assertEquals("order-1", found.get(0).orderId);
        // The test never sets id, so a positive value must have come from the database on insert.
        assertTrue(found.get(0).id > 0);
        // The delete matches on both uid and order id, after which no row remains for uid 7.
        List<WalletBean> after = offMain(() -> {
            dao.deleteByUidAndOrderId(7, "order-1");
            return dao.findByUid(7);
        });
        assertTrue(after.isEmpty());
    }

    @Test
    public void conversationsAreStoredByGroupId() throws Exception {
        ConversationDao dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).conversationDao();
        Conversation c = new Conversation();
        c.gid = "g-9";
        c.uid = 9;
        c.name = "Carol";
        c.last = new LastChatMessage(1000L, "hi");
        // The insert and the read run in the same off-main call, so the read sees the row.
        Conversation found = offMain(() -> {
            dao.insert(c);
            return dao.getByGid("g-9");
        });
        assertEquals("Carol", found.name);
        assertEquals("hi", found.last.content);
        // A gid that was never inserted yields null. findByGid here and getByGid above are
        // separate DAO methods.
        assertEquals(null, offMain(() -> dao.findByGid("nope")));
    }
}
