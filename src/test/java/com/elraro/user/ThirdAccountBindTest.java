/*
 * Tests that an account logged in with a password gains and loses a third-party binding. The bind
 * stores an SDK account, registers the same identity on the passport and sends THIRD_ACCOUNT_BIND.
 * It then expects a Bind loading screen, the account_changed message and a Finish screen.
 * Afterwards the open_id is unchanged and external_info carries the bound id. The unbind runs
 * twice: cancel only closes the confirm screen, while OK unbinds, empties external_info and
 * removes the SDK account and the saved third-party token.
 */
package com.elraro.user;

import static com.elraro.user.ThirdAccountTest.click;
import static com.elraro.user.ThirdAccountTest.info;
import static com.elraro.user.ThirdAccountTest.nextUi;
import static com.elraro.user.ThirdAccountTest.screen;
import static com.elraro.user.ThirdAccountTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.elraro.user.ui.UserFloatActivity;
import com.elraro.user.util.ShareParam;
import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.tencent.ktcp.vipsdk.AccountDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A password account binds the third-party account, and unbinds it after the confirm screen. */
@RunWith(RobolectricTestRunner.class)
public class ThirdAccountBindTest {

    @Test
    public void bindsAndUnbindsAfterConfirm() {
        Client client = ThirdAccountTest.start();
        client.login("13900000001", "pw-1");
        String me = info(client).get("open_id");
        // The SDK account is stored as its login page would store it, and the passport is told
        // that token ext-2 means qq-2, so the bind is accepted.
        ThirdAccountTest.store("qq-2", "ext-2", "Nick2", "0");
        client.passport.externalIdentity("ext-2", "qq-2", "Nick2");
        client.send("THIRD_ACCOUNT_BIND", (byte[]) null);
        assertEquals(Client.string(R.string.ACCOUNT_LOADING_BIND), texts(screen(nextUi("Loading", "Bind"))));
        client.await("com.elraro.user.account_changed");
        nextUi("Finish", null);
        assertTrue(Client.toasted(R.string.ACCOUNT_BIND_SUCCESS));
        // Binding keeps the password account's own open_id; only external_info changes.
        assertEquals(me, info(client).get("open_id"));
        assertEquals("qq-2", JSON.parseArray(info(client).get("external_info")).getJSONObject(0).get("external_id"));

        client.send("THIRD_ACCOUNT_UNBIND", (byte[]) null);               // cancel keeps the binding
        UserFloatActivity confirm = screen(nextUi("Confirm", "UnBind"));
        assertEquals(Client.string(R.string.ACCOUNT_UNBIND_TIPS) + "||" + Client.string(R.string.USER_OK_BTN) + "|"
                + Client.string(R.string.ACCOUNT_LOGIN_BUTTON2), texts(confirm));
        click(confirm, R.string.ACCOUNT_LOGIN_BUTTON2);
        assertTrue(confirm.isFinishing());
        // The passport records every request, so a cancel that sent nothing to the unbind path is
        // visible here.
        assertFalse(client.passport.requests.toString().contains("/skyapi/user/unbind"));

        client.send("THIRD_ACCOUNT_UNBIND", (byte[]) null);               // OK unbinds and logs the SDK account out
        click(screen(nextUi("Confirm", "UnBind")), R.string.USER_OK_BTN);
        assertEquals(Client.string(R.string.ACCOUNT_LOADING_UNBIND), texts(screen(nextUi("Loading", "UnBind"))));
        client.await("com.elraro.user.account_changed");
        nextUi("Finish", null);
        assertTrue(Client.toasted(R.string.ACCOUNT_UNBIND_SUCCESS));
        assertEquals(me, info(client).get("open_id"));
        assertNull(info(client).get("external_info"));
        // OK also logs the SDK account out and drops its saved token.
        assertNull(AccountDBHelper.getInstance(SkyContext.context).getAccountInfo());
        assertNull(ShareParam.getString(SkyContext.context, "third_access_token", null));
    }
}
