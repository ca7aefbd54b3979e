/*
 * Exercises the Api facade and the Retrofit services against an in-process BackendServer: sign-in
 * by SMS code, exchange codes, vocabulary, play info and subtitles, study time, albums and
 * collections, chat scenes and an unreachable address. Each call goes through await, which
 * enqueues it and pumps the Robolectric main looper until the BaseApiListener callback fills an
 * Outcome. signIn stores the server's token in ApiFactory, and pointAtServer clears it again
 * before each test, so every test starts signed out.
 */
package com.brironix.ergedd.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brironix.ergedd.api.service.AccountApiService;
import com.brironix.ergedd.api.service.AlbumService;
import com.brironix.ergedd.api.service.ChatService;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.ApiResponse;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.backend.BackendServer;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.StudyDurationDataBean;
import com.lorvevia.ergedd.data.UserResp;
import com.lorvevia.ergedd.data.WordData;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

/** The Api facade and the services against the backend stand-in, in-process. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private static final String MOBILE = "13912345678";
    private static BackendServer server;

    /**
     * One server serves the whole class; port 0 lets it take any free port.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        server = BackendServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        // This runs before each test, because chatScenesAndAnUnreachableServer changes the base
        // URL.
        AppConfig.baseUrl = server.getBaseUrl();
        ApiFactory.setToken(null);
    }

    @Test
    public void signInChecksTheSmsCode() {
        AccountApiService account = ApiFactory.create(AccountApiService.class);
        // A null error means the send succeeded.
        assertNull(await(account.sendSmsCode("login", MOBILE, 1L, "s")).error);
        Outcome<UserResp> wrong = await(account.createSmsToken(MOBILE, "wrong", 1L, "s"));
        assertEquals("验证码错误", wrong.error.getMessage());

        // The server keeps the code it issued for the number, so the test can sign in without an
        // SMS.
        UserResp resp = await(account.createSmsToken(MOBILE, server.lastSmsCode(MOBILE), 1L, "s")).data;
        ApiFactory.setToken(resp.getToken());
        assertFalse(await(account.getMe()).data.is_vip);
    }

    @Test
    public void everyExchangeCodeIsRefused() {
        signIn();
        Outcome<?> outcome = await(Api.getInstance().exchangeCode("HULA-2025-0001"));
        assertEquals("兑换码无效或已过期", outcome.error.getMessage());
        assertTrue(await(Api.getInstance().getExchangeRecords()).data.isEmpty());
    }

    @Test
    public void likedWordsNeedSignInAndComeBackInTheVocabulary() {
        // This call is made before signIn, so the server answers with its sign-in error instead of
        // data.
        assertEquals("请先登录", await(Api.getInstance().getVocabularyList(1, 40)).error.getMessage());

        signIn();
        int likeId = await(Api.getInstance().addWord("1", "101", 2L, "rain")).data;
        List<WordData> words = await(Api.getInstance().getVocabularyList(1, 40)).data;
        assertEquals("rain", words.get(0).getWord());
        // The body is JSON although the service declares a form content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{\"keys\":[" + likeId + "]}");
        // The answer is the number of words deleted: one, the word liked above.
        assertEquals(1, (int) await(Api.getInstance().deleteWords(body)).data);
    }

    @Test
    public void playInfoLeadsToSubtitlesServedAsText() throws Exception {
        PlayInfo info = await(Api.getInstance().getPlayInfo(101, "1")).data;
        // The subtitle URL from the play info is fetched synchronously and comes back as plain
        // text, not wrapped in ApiResponse.
        Response<String> srt = Api.getInstance().getSubtitle(info.getSrts().get(0).getUrl()).execute();
        assertTrue(srt.body().contains("It is raining today."));
        assertEquals("视频不存在", await(Api.getInstance().getPlayInfo(999, "1")).error.getMessage());
    }

    @Test
    public void reportedStudyTimeShowsInTodaysDuration() {
        // The ISO date, for example 2024-05-01, is what getStudyDuration takes as its reference
        // day.
        String today = java.time.LocalDate.now().toString();
        assertEquals("请先登录", await(Api.getService().getStudyDuration("week", today)).error.getMessage());

        signIn();
        await(Api.getInstance().reportStudyTime("1", "90", null, "101"));
        List<StudyDurationDataBean> week = await(Api.getService().getStudyDuration("week", today)).data;
        // Only the entry flagged as today adds its value, so the 90 reported above must land on
        // that entry and nowhere else in the seven days.
        long todayValue = 0;
        for (StudyDurationDataBean day : week) {
            todayValue += day.isIs_today() ? day.getValue() : 0;
        }
        assertEquals(7, week.size());
        assertEquals(90, todayValue);
    }

    @Test
    public void albumsAndCollections() {
        Album album = await(ApiFactory.create(AlbumService.class).getAlbum(1)).data;
        assertEquals("Peppa Pig 第一季", album.getName());
        assertEquals("专辑不存在", await(Api.getInstance().getAlbum(999)).error.getMessage());

        signIn();
        assertTrue(await(Api.collectionService().toggleAlbumCollection("4", 1)).data.isLiked());
        // The album collected just above comes first in the list, with id 4.
        assertEquals(4, await(Api.collectionService().getCollections(1, 21)).data.get(0).getId());
        assertEquals("专辑不存在", await(Api.collectionService().toggleAlbumCollection("999", 1)).error.getMessage());
    }

    @Test
    public void chatScenesAndAnUnreachableServer() {
        assertEquals(20, await(ApiFactory.create(ChatService.class).getChatSences(1, 20)).data.size());

        // Nothing listens on port 1, so the call fails on the client and still ends in
        // onApiFailure with a message. The service is created after the change so it uses the new
        // address.
        AppConfig.baseUrl = "http://127.0.0.1:1/";
        assertNotNull(await(ApiFactory.create(ChatService.class).getChatSences(1, 20)).error.getMessage());
    }

    private void signIn() {
        AccountApiService account = ApiFactory.create(AccountApiService.class);
        await(account.sendSmsCode("login", MOBILE, 1L, "s"));
        ApiFactory.setToken(await(account.createSmsToken(MOBILE, server.lastSmsCode(MOBILE), 1L, "s")).data.getToken());
    }

    /**
     * Filled by the listener on the main thread and read by the test afterwards; done tells
     * success and failure apart from no answer.
     */
    private static final class Outcome<T> {
        boolean done;
        T data;
        ApiErrorMessage error;
    }

    /** Enqueues the call and runs the main looper until its callback (on the main thread) has run. */
    private static <T> Outcome<T> await(Call<ApiResponse<T>> call) {
        Outcome<T> outcome = new Outcome<>();
        call.enqueue(new BaseApiListener<T>() {
            @Override
            public void onApiSuccess(T data) {
                // Success callbacks must arrive on the main looper, so the UI code that uses them
                // may touch views.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                outcome.data = data;
                outcome.done = true;
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                outcome.error = error;
                outcome.done = true;
            }
        });
        // Idling runs the callback once the network thread has posted it, and the 5 ms park gives
        // that thread time. 2000 rounds allow roughly ten seconds.
        for (int i = 0; i < 2000 && !outcome.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
        assertTrue("no answer", outcome.done);
        return outcome;
    }
}
