package dramevio.mx.dramevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import dramevio.mx.dramevio.AppTest;

public class SplashTest extends AppTest {

    @Test
    public void withNoTeamGoesToTheFirstTeamScreen() {
        start(Splash.class);
        Activity next = follow();
        assertTrue(next instanceof AgregaPrimerEquipo);
        assertEquals(1, backend.received("getads.json.asp").size());
    }
}
