/*
 * Robolectric test that network senders and loaders reach the server through the app's server
 * setting and that their answers parse. EmailSender posts an address, then UserProfileLoader reads
 * the profile back, and the test checks that the stored email matches. Each callback writes its
 * answer into its own slot of a shared array, which the test polls with waitUntil because results
 * arrive asynchronously.
 */
package com.weldelin.jakpat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weldelin.jakpat.network.entities.PostEmailEntity;
import com.weldelin.jakpat.network.loaders.UserProfileLoader;
import com.weldelin.jakpat.network.responses.ProfileResponse;
import com.weldelin.jakpat.network.responses.StatusResponse;
import com.weldelin.jakpat.network.senders.EmailSender;
import com.weldelin.jakpat.support.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void aSenderReachesTheServerThroughTheSettingAndItsAnswerIsParsed() throws Exception {
        server.signIn("ana", 60);
        // Slot 0 holds the send answer and slot 1 the profile; an array lets the anonymous
        // callbacks write to it.
        final Object[] answers = new Object[2];
        new EmailSender(server.app).send(1, new PostEmailEntity("ana@example.com"), new ServerRule.Answer() {
            @Override
            public void onSuccess(int reqCode, Object data) {
                answers[0] = data;
            }
        });
        ServerRule.waitUntil(() -> answers[0] != null);
        assertTrue(((StatusResponse) answers[0]).isStatus());

        // The profile is loaded only after the send has answered, so the read sees the new email.
        new UserProfileLoader(server.app).loadData(2, new ServerRule.Answer() {
            @Override
            public void onSuccess(int reqCode, Object data) {
                answers[1] = data;
            }
        });
        ServerRule.waitUntil(() -> answers[1] != null);
        assertEquals("ana@example.com", ((ProfileResponse) answers[1]).getUser().getEmail());
    }
}
