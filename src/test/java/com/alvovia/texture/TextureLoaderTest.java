/*
 * Checks that TextureLoader does not cache a download that cannot be decoded as a picture. A
 * fetcher stub records each requested URL and answers with a text body, and the same load is made
 * twice.
 */
package com.alvovia.texture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.cyvanix.fd1gdx.AppHost;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Promo pictures fetched for the running game: an answer that is no picture is not cached. */
@RunWith(RobolectricTestRunner.class)
public class TextureLoaderTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void anAnswerThatIsNoPictureIsFetchedAgainNextTime() throws Exception {
        host.start();
        List<String> fetched = new ArrayList<String>();
        // The stub calls its handler directly with a server error text instead of image bytes.
        TextureLoader loader = new TextureLoader((url, handler) -> {
            fetched.add(url);
            handler.onResponse("Internal Server Error".getBytes(StandardCharsets.UTF_8));
        }, host.game().getHost().getPermissionProvider());
        List<Texture> loaded = new ArrayList<Texture>();

        for (int i = 1; i <= 2; i++) {
            loader.load(null, "cache_test/", "error_body.png", "http://localhost/error_body.png", loaded::add);
            // i changes every round, so it is copied to a final local that the lambda can capture.
            final int count = i;
            assertTrue(host.framesUntil(() -> loaded.size() == count, 10));
            // Each round delivers a null texture for the undecodable body, and the two recorded
            // fetches show that the second load called the fetcher again.
            assertNull(loaded.get(i - 1));
        }
        assertEquals(2, fetched.size());
    }
}
