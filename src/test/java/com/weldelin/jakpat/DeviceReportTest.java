package com.weldelin.jakpat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.weldelin.global.helper.app.ShareProvider;
import com.weldelin.global.helper.network.DataSender;
import com.weldelin.jakpat.network.entities.AppEntity;
import com.weldelin.jakpat.network.entities.DataUsageEntity;
import com.weldelin.jakpat.network.entities.ListRunningAppEntity;
import com.weldelin.jakpat.network.entities.LocationEntity;
import com.weldelin.jakpat.network.entities.NetworkStateEntity;
import com.weldelin.jakpat.network.responses.StatusResponse;
import com.weldelin.jakpat.network.senders.DataUsageSender;
import com.weldelin.jakpat.network.senders.InstalledAppSender;
import com.weldelin.jakpat.network.senders.LocationSender;
import com.weldelin.jakpat.network.senders.NetworkStateSender;
import com.weldelin.jakpat.network.senders.RunningAppSender;
import com.weldelin.jakpat.support.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceReportTest {

    @Rule
    public ServerRule server = new ServerRule();

    @SuppressWarnings("unchecked")
    private static void deliver(DataSender sender, Object report) throws Exception {
        final StatusResponse[] answer = new StatusResponse[1];
        sender.send(1, report, new ServerRule.Answer() {
            @Override
            public void onSuccess(int reqCode, Object data) {
                answer[0] = (StatusResponse) data;
            }
        });
        ServerRule.waitUntil(() -> answer[0] != null);
        assertTrue(answer[0].isStatus());
    }

    @Test
    public void eachReportReachesTheServerWhichStoresItForTheUser() throws Exception {
        String token = server.signIn("tester", 60).getToken();
        DataUsageEntity usage = new DataUsageEntity();
        usage.update();
        AppEntity running = new AppEntity();
        running.setPackageName("com.example.chat");
        ListRunningAppEntity runningApps = new ListRunningAppEntity();
        runningApps.add(running);

        deliver(new LocationSender(server.app), new LocationEntity(-6.2, 106.8));
        deliver(new InstalledAppSender(server.app), ShareProvider.retrieveInstalledApp(server.app));
        deliver(new RunningAppSender(server.app), runningApps);
        deliver(new NetworkStateSender(server.app), new NetworkStateEntity("WIFI", true));
        deliver(new DataUsageSender(server.app), usage);

        List<String> stored = server.server.received(token);
        assertEquals("user/updateLocation {\"latitude\":-6.2,\"longitude\":106.8}", stored.get(0));
        assertTrue(stored.get(1).startsWith("user/installedApp {\"installed_apps\":[")
                && stored.get(1).contains("\"package_name\":\"com.weldelin.jakpat\""));
        assertEquals("user/app/running {\"running_apps\":[{\"package_name\":\"com.example.chat\"}]}", stored.get(2));
        assertEquals("user/mobile/connection {\"type\":\"WIFI\",\"connected\":true}", stored.get(3));
        assertTrue(stored.get(4).startsWith("user/mobile/data {\"total_receive\":"));
    }

    /**
     * Delivers a package broadcast to the receivers the manifest declares for it, as the system does.
     */
    private void broadcast(String action, String packageName) throws Exception {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        for (ResolveInfo receiver : server.app.getPackageManager().queryBroadcastReceivers(intent, 0))
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(server.app, intent);
    }

    @Test
    public void installsAndRemovalsAreReported() throws Exception {
        String token = server.signIn("tester", 60).getToken();
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.chat");
        ServerRule.waitUntil(() -> server.server.received(token).size() == 1);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.chat");
        ServerRule.waitUntil(() -> server.server.received(token).size() == 2);

        assertEquals("user/app/status {\"package_name\":\"com.example.chat\",\"status\":\"installed\"}", server.server.received(token).get(0));
        assertEquals("user/app/status {\"package_name\":\"com.example.chat\",\"status\":\"removed\"}", server.server.received(token).get(1));
    }
}
