package com.weldelin.jakpat;

import static com.weldelin.jakpat.support.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.weldelin.jakpat.factories.Logger;
import com.weldelin.jakpat.network.entities.LogEntity;
import com.weldelin.jakpat.support.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ErrorLogTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The text Logger holds until it is sent.
     */
    private static String buffer() throws Exception {
        Field entity = Logger.class.getDeclaredField("entity");
        entity.setAccessible(true);
        return ((LogEntity) entity.get(null)).getLog();
    }

    @Test
    public void aCaughtExceptionIsReportedWithTheVersionAndStackThenTheBufferEmpties() throws Exception {
        String token = server.signIn("tester", 60).getToken();
        Logger.appendLog(server.app, new IllegalStateException("first failure"));
        ServerRule.waitUntil(() -> buffer().isEmpty());
        assertEquals(1, server.server.received(token).size());
        String log = server.server.received(token).get(0);
        assertTrue(log.startsWith("clientLog/add"));
        assertTrue(log.contains("version code = 11155021"));
        assertTrue(log.contains("error cause = first failure"));
        assertTrue(log.contains("ErrorLogTest.aCaughtException"));

        Logger.appendLog(server.app, new IllegalStateException("second failure"));
        ServerRule.waitUntil(() -> server.server.received(token).size() == 2);
        assertFalse(server.server.received(token).get(1).contains("first failure"));
    }

    @Test
    public void theAssetStepsAreLoggedWhileLoggingIsOnAfterAReload() throws Exception {
        String token = server.signIn("tester", 60).getToken();
        server.app.setLogOnReload();
        Intent downloading = new Intent(server.app, RegistrationActivity.class)
                .putExtra(RegistrationActivity.KEY_POSITION, RegistrationActivity.DOWNLOADING_PAGE);
        RegistrationActivity registration = launch(RegistrationActivity.class, downloading);
        ServerRule.waitUntil(registration::isFinishing);

        Logger.sendLog();
        ServerRule.waitUntil(() -> !server.server.received(token).isEmpty());
        List<String> received = server.server.received(token);
        assertEquals(1, received.size());
        assertTrue(received.get(0).contains("ZipExtractor; extract style.css"));
    }
}
