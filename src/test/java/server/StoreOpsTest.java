package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.book.ChapterDownloader;
import app.book.DownloadListener;
import app.book.net.BookCatalogRequest;
import app.bookstore.api.ApiRequest;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.bookstore.api.DocsServer;
import app.cloud.CloudSettings;
import app.model2.BookSource;
import app.model3.AccountInfo;
import app.model3.BannerInfo;
import app.model3.BookDetail;
import app.model3.BookInfo;
import app.model3.BoutiqueInfo;
import app.model3.CategoryDetail;
import app.model3.FeedItem;
import app.model3.PageInfo2;
import app.model3.PurchaseRecord;
import app.purchase.PurchaseChapterRequest;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelvetor.popwindow.splitpopwindow.SplitPopWindowManager;
import com.pelvetor.zlibrary.ui.android.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The bookstore jobs through the app's own request and parser classes, answered by the
 * replacement server (stubs/server, StoreOps) from its data.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreOpsTest {

    private static ReplacementServer server;
    private final BookStoreApi api = BookStoreApi.getInstance();

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    private static <T> T await(CompletableFuture<T> future) throws Exception {
        return future.get(20, TimeUnit.SECONDS);
    }

    private static List<String> titles(List<BoutiqueInfo> sections) {
        List<String> titles = new ArrayList<String>();
        for (BoutiqueInfo section : sections) {
            for (FeedItem item : section.getBoutique_data()) {
                titles.add(item.getBook().getTitle());
            }
        }
        return titles;
    }

    private PairResult<PageInfo2, ArrayList<BookInfo>> search(String keyword) throws Exception {
        CompletableFuture<PairResult<PageInfo2, ArrayList<BookInfo>>> done = new CompletableFuture<>();
        api.getBookList(new Callback2.PairedListCallback() {
            @Override
            public void onPairedList(PageInfo2 page, ArrayList<BookInfo> books) {
                done.complete(new PairResult<>(page, books));
            }

            @Override
            public void onError(String error) {
                done.completeExceptionally(new AssertionError(error));
            }
        }, "2", "", 1, keyword, "", "");
        return await(done);
    }

    static class PairResult<A, B> {
        final A first;
        final B second;

        PairResult(A first, B second) {
            this.first = first;
            this.second = second;
        }
    }

    private static String error(CompletableFuture<?> future) throws Exception {
        try {
            future.get(20, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            return e.getCause().getMessage();
        }
        throw new AssertionError("no error");
    }

    @Test
    public void theShopTabsListBooksOfTheCatalogue() throws Exception {
        CompletableFuture<List<BoutiqueInfo>> boutique = new CompletableFuture<>();
        api.fetchSectionGroups(new Callback2.TwoListAltCallback() {
            @Override
            public void onTwoListsAlt(ArrayList<BoutiqueInfo> sections, ArrayList<BannerInfo> messages) {
                boutique.complete(sections);
            }

            @Override
            public void onError(String error) {
                boutique.completeExceptionally(new AssertionError(error));
            }
        });
        CompletableFuture<List<BoutiqueInfo>> publish = new CompletableFuture<>();
        api.fetchBoutiqueSections(new Callback2.TwoListRawCallback() {
            @Override
            public void onTwoListsRaw(ArrayList<BoutiqueInfo> sections, ArrayList<BannerInfo> messages) {
                publish.complete(sections);
            }

            @Override
            public void onError(String error) {
                publish.completeExceptionally(new AssertionError(error));
            }
        }, "0");
        CompletableFuture<List<BoutiqueInfo>> original = new CompletableFuture<>();
        api.fetchHomeSections(new Callback2.TwoListCallback() {
            @Override
            public void onTwoLists(ArrayList<BoutiqueInfo> sections, ArrayList<BannerInfo> messages) {
                original.complete(sections);
            }

            @Override
            public void onError(String error) {
                original.completeExceptionally(new AssertionError(error));
            }
        });
        CompletableFuture<List<CategoryDetail>> categories = new CompletableFuture<>();
        api.fetchCategoryGroups(new Callback2.FiveListCallback() {
            @Override
            public void onFiveLists(ArrayList<CategoryDetail> all, ArrayList<CategoryDetail> boy,
                    ArrayList<CategoryDetail> girl, ArrayList<CategoryDetail> platform, ArrayList<CategoryDetail> album) {
                categories.complete(all);
            }

            @Override
            public void onError(String error) {
                categories.completeExceptionally(new AssertionError(error));
            }
        });
        CompletableFuture<List<BookSource>> sources = new CompletableFuture<>();
        api.getCustomSourceList(new Callback2.RecordCallback() {
            @Override
            public void onRecords(ArrayList<BookSource> records) {
                sources.complete(records);
            }

            @Override
            public void onError(String error) {
                sources.completeExceptionally(new AssertionError(error));
            }
        });

        // 精选 starts with its banner section (type 10), as BSBoutiqueBookFragment looks for it.
        assertEquals("10", await(boutique).get(0).getCategory().getType());
        assertTrue(titles(await(boutique)).contains("山间小记"));
        assertTrue(titles(await(publish)).contains("河流与城市"));
        assertTrue(titles(await(original)).contains("青石巷"));
        CategoryDetail fiction = await(categories).get(0);
        assertEquals("小说", fiction.getTitle());
        assertEquals(1, fiction.getNumber());
        assertEquals("示例书库 OPDS", await(sources).get(0).getName());
        assertEquals(server.base + "opds/catalog.xml", await(sources).get(0).getSource_url());
    }

    @Test
    public void aSearchFindsABookByAWordOfItsTitle() throws Exception {
        PairResult<PageInfo2, ArrayList<BookInfo>> found = search("青石");
        assertEquals(1, found.first.getTotalRecords());
        assertEquals("青石巷", found.second.get(0).getTitle());
        assertEquals("2", found.second.get(0).getBook_type());

        assertEquals(0, search("海王星").second.size());
    }

    @Test
    public void aBookDetailLooksTheIdUpAndAnUnknownIdIsRefused() throws Exception {
        CompletableFuture<BookDetail> detail = new CompletableFuture<>();
        CompletableFuture<BookInfo> info = new CompletableFuture<>();
        CompletableFuture<BookDetail> unknown = new CompletableFuture<>();
        for (String id : new String[] {"1002", "9999"}) {
            CompletableFuture<BookDetail> target = id.equals("1002") ? detail : unknown;
            api.getBookDetail(new Callback2.PairResultCallback() {
                @Override
                public void onFinish(BookDetail bookDetail, BookInfo bookInfo) {
                    info.complete(bookInfo);
                    target.complete(bookDetail);
                }

                @Override
                public void onError(String error) {
                    target.completeExceptionally(new AssertionError(error));
                }
            }, 0, id, "", 0);
        }
        assertEquals("河流与城市", await(info).getTitle());
        assertEquals("2", await(info).getPay_mode());
        assertEquals(12.0, await(info).getCurrent_price(), 0);
        assertEquals("第一章 码头", await(detail).getCatalogs().get(0));
        assertEquals("此图书已下架", error(unknown));
    }

    @Test
    public void anOriginalBooksCatalogueMarksFreeAndPricedChapters() throws Exception {
        BookCatalogRequest request = new BookCatalogRequest();
        request.setBookId("2001");
        request.setCurPage(1);
        CompletableFuture<String> chapters = new CompletableFuture<>();
        request.setListener(new ApiRequest.RequestListener() {
            @Override
            public void onFinish() {
                chapters.complete(request.getChapters());
            }

            @Override
            public void onError(ApiRequest.ErrorCode2 code) {
                chapters.completeExceptionally(new AssertionError(code.name()));
            }
        });
        request.start();
        org.json.JSONArray list = new org.json.JSONArray(await(chapters));
        assertEquals(13, list.length());
        assertEquals("第1章 修表铺", list.getJSONObject(0).getString("title"));
        assertEquals(1, list.getJSONObject(2).getInt("mode"));
        assertEquals(2, list.getJSONObject(3).getInt("mode"));
    }

    private CompletableFuture<File> chapter(String chapterId, File file) {
        CompletableFuture<File> done = new CompletableFuture<>();
        ChapterDownloader downloader = new ChapterDownloader("2001", chapterId, 0, file.getAbsolutePath());
        downloader.setListener(new DownloadListener() {
            @Override
            public void onDownloaded(int chapterIndex) {
                done.complete(file);
            }

            @Override
            public void onFailed(int index, int chapterIndex) {
                done.completeExceptionally(new AssertionError("failed"));
            }
        });
        downloader.start();
        return done;
    }

    @Test
    public void aFreeChapterDownloadsAndAPricedOneIsNotHandedOut() throws Exception {
        File dir = Files.createTempDirectory("chapters").toFile();
        File free = await(chapter("200101", new File(dir, "1.txt")));
        assertTrue(new String(Files.readAllBytes(free.toPath()), StandardCharsets.UTF_8).contains("修表铺开了三十年"));

        assertEquals("failed", error(chapter("200104", new File(dir, "4.txt"))));
    }

    private String bookUrl(String bookId) throws Exception {
        CompletableFuture<String> url = new CompletableFuture<>();
        new Thread(() -> api.getBookUrl(new Callback2.TextCallback() {
            @Override
            public void onText(String text) {
                url.complete(CloudSettings.desKey.decrypt(text));
            }

            @Override
            public void onError(String error) {
                url.completeExceptionally(new AssertionError(error));
            }
        }, "1", bookId, "")).start();
        return await(url);
    }

    @Test
    public void aFreeBookDownloadsAsAnEpubBuiltFromItsCatalogueEntry() throws Exception {
        List<String> names = new ArrayList<String>();
        String text = "";
        try (InputStream in = new URL(bookUrl("1001")).openStream();
                ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(ReplacementServer.readAll(in)))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                names.add(entry.getName());
                if (entry.getName().equals("OEBPS/ch2.xhtml")) {
                    text = new String(ReplacementServer.readAll(zip), StandardCharsets.UTF_8);
                }
            }
        }
        assertEquals("mimetype", names.get(0));
        assertTrue(names.containsAll(java.util.Arrays.asList("META-INF/container.xml", "OEBPS/content.opf", "OEBPS/toc.ncx")));
        assertTrue(text.contains("<h2>第二章 雨季</h2>"));

        try (InputStream in = new URL(bookUrl("1003")).openStream()) {
            assertTrue(new String(ReplacementServer.readAll(in), StandardCharsets.UTF_8).startsWith("四季的厨房\n苏小满"));
        }
        assertEquals("1001", error(CompletableFuture.supplyAsync(() -> {
            try {
                return bookUrl("1002");
            } catch (Exception e) {
                throw new RuntimeException(e.getCause().getMessage());
            }
        })));
    }

    private AccountInfo buy(String bookId) throws Exception {
        CompletableFuture<AccountInfo> done = new CompletableFuture<>();
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(bookId);
        api.buyBooks(new Callback2.HeaderCallback() {
            @Override
            public void onFinish(AccountInfo info) {
                done.complete(info);
            }

            @Override
            public void onError(String error) {
                done.completeExceptionally(new AssertionError(error));
            }
        }, "", ids);
        return await(done);
    }

    @Test
    public void aPricedBookOrChapterIsRefusedForLackOfBalanceAndAFreeOneIsBought() throws Exception {
        AccountOps.Account account = AccountOps.create("reader7", "pw");
        DocsServer.login("reader7", account.uid);

        assertEquals(2, buy("1002").getStatus());
        assertEquals(1, buy("1001").getStatus());
        assertEquals(4, buy("1001").getStatus());

        PurchaseChapterRequest chapter = new PurchaseChapterRequest();
        chapter.setBookId("2001");
        chapter.setChapterId("200104");
        chapter.setOrderType("1");
        CompletableFuture<Integer> status = new CompletableFuture<>();
        chapter.setListener(new ApiRequest.RequestListener() {
            @Override
            public void onFinish() {
                status.complete(chapter.getStatus());
            }

            @Override
            public void onError(ApiRequest.ErrorCode2 code) {
                status.completeExceptionally(new AssertionError(code.name()));
            }
        });
        chapter.start();
        assertEquals(2, (int) await(status));

        CompletableFuture<List<PurchaseRecord>> records = new CompletableFuture<>();
        api.getPurchaseRecords(new Callback2.OrderListCallback() {
            @Override
            public void onFinish(PageInfo2 page, ArrayList<PurchaseRecord> list) {
                records.complete(list);
            }

            @Override
            public void onError(String error) {
                records.completeExceptionally(new AssertionError(error));
            }
        }, account.uid, "1", "", 1);
        assertEquals(1, await(records).size());
        assertEquals("山间小记", await(records).get(0).getTitle());
        assertEquals(0, account.coin);
    }

    /** The text of the 购买剩余章节 popup's count line and buy button, once its quote and balance are in. */
    private static String remainingQuote(SplitPopWindowManager manager) {
        manager.showMultiPop();
        manager.popup.getContentView().findViewById(R.id.button4).performClick();
        View quote = manager.popup.getContentView();
        TextView buy = quote.findViewById(R.id.split_pop_buy_more_chapters_button_buy);
        DocsServer.await(() -> !buy.getText().toString().equals("购买"));
        return ((TextView) quote.findViewById(R.id.split_pop_buy_more_more_tip)).getText() + " " + buy.getText();
    }

    @Test
    public void theRemainingChaptersPopupQuotesWhatTheBalancePaysForAndThatBuyGoesThrough() throws Exception {
        AccountOps.Account account = AccountOps.create("reader8", "pw");
        DocsServer.login("reader8", account.uid);
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        // As the reader does on its creation.
        com.pelvetor.docinreaderx3.DocinApplication.getInstance().addActivity(reader);
        SplitPopWindowManager manager = new SplitPopWindowManager(reader, reader.getWindow().getDecorView());
        List<String> bought = new ArrayList<String>();
        manager.setCallback(new SplitPopWindowManager.PopCallback() {
            public void onBuy(int buyState, int chapters) {
                bought.add(buyState + ":" + chapters);
            }

            public void onBuyError(int buyState) {
                bought.add("error " + buyState);
            }

            public void onRechargeSelected(app.model3.RechargePackage pack) {
            }
        });
        manager.setBookInfo(search("青石").second.get(0));
        manager.loadBookInfo("2001");

        // 2001's ten priced chapters cost 10豆点 each: a balance of 0 pays for none.
        assertEquals("*当前余额不足，请充值 充值", remainingQuote(manager));
        account.coin = 20;
        account.voucher = 15;
        assertEquals("*当前余额可购3章，共剩10章 15豆点 + 15代金券  购买", remainingQuote(manager));
        manager.popup.getContentView().findViewById(R.id.split_pop_buy_more_chapters_button_buy).performClick();
        DocsServer.await(() -> !bought.isEmpty());
        assertEquals("[5:3] 购买成功 5 0", bought + " " + ShadowToast.getTextOfLatestToast() + " " + account.coin + " " + account.voucher);
    }
}
