package com.elraro.user.info;

import static com.elraro.user.HistoryRecordTest.P;
import static com.elraro.user.HistoryRecordTest.awaitBody;
import static com.elraro.user.HistoryRecordTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elraro.framework.player.api.external.SkyPlayerApi;
import com.elraro.framework.player.data.SkyPlayerItem;
import com.elraro.framework.player.utils.SkyPlayerUtils;
import com.elraro.user.Client;
import com.obbetia.webSDK.webservice.user.History.HistoryDomain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player's history calls record the online video it plays and keep its position. */
@RunWith(RobolectricTestRunner.class)
public class HistorySubmitTest {

    @Test
    public void submitRecordsThePlayingVideoAndUpdatesItsPosition() {
        System.setProperty("MOVIE_SOURCE", "tencent");
        Client c = new Client(false, false);
        awaitBody(c, P + "refresh_record", "all");
        SkyPlayerItem item = new SkyPlayerItem();
        item.id = "v77";
        item.name = "Film";
        item.provider = "tencent";
        item.childId = 2;
        item.url = "http://video.example/v77.m3u8";
        item.urlType = "m3u8";
        item.duration = "5400";
        item.type = SkyPlayerUtils.SkyPlayerType.VIDEO_ONLINE;
        SkyPlayerApi player = SkyPlayerApi.getInstance();
        player.currentPosition = 1200;

        // called as the player starts, before it has an item: the polling goes on until it has one
        HistorySubmit submit = HistorySubmit.getInstance();
        assertTrue(submit.sumbit());
        Client.sleep(5500); // past the first poll, 5 s in
        player.currentPlayerItem = item;
        HistoryDomain d = waitPoint(c, "v77", "1200");
        assertEquals("Film v77/m3u8/2 VIDEO 5400", d.getTitle() + " " + d.getRsPath() + " " + d.getType() + " " + d.getTotalLength());

        player.currentPosition = 2500;
        submit.update();
        submit.updateExecute();
        waitPoint(c, "v77", "2500");
        assertTrue(submit.exit());

        // a video with a url and no id is recorded under its url
        item.id = null;
        item.url = "http://video.example/live.m3u8";
        assertTrue(submit.sumbit());
        assertEquals(item.url, waitPoint(c, "live", "2500").getRsPath());
        assertTrue(submit.exit());
    }

    /** The recorded video matching resId once its point reads point (20 s at most). */
    private static HistoryDomain waitPoint(Client c, String resId, String point) {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Client.sleep(50)) {
            HistoryDomain d = Client.object(c.send(P + "get_history_by_resid", params("keyResId", resId, "memberProvider", "tencent")));
            if (d != null && point.equals(d.getPoint())) {
                return d;
            }
        }
        throw new AssertionError("no record at " + point);
    }
}
