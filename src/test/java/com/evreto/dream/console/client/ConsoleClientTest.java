package com.evreto.dream.console.client;

import static org.junit.Assert.assertEquals;

import com.evreto.dream.console.AppState;

import java.lang.reflect.Field;

import org.junit.Test;

public class ConsoleClientTest {

    @Test
    public void onlyAnActiveClientHibernatesAndActivityWakesIt() throws Exception {
        ConsoleClient client = new ConsoleClient();
        client.hibernate();
        assertEquals(AppState.IDLE, client.getState());

        // ACTIVE is reached only through a bootstrap against a server, so it is set directly.
        Field state = ConsoleClient.class.getDeclaredField("appState");
        state.setAccessible(true);
        state.set(client, AppState.ACTIVE);

        client.hibernate();
        assertEquals(AppState.HIBERNATED, client.getState());
        client.setLastActivityTime();
        assertEquals(AppState.ACTIVE, client.getState());
        // Recent activity neither hibernates nor puts the client to sleep.
        client.checkLastActivityTime();
        assertEquals(AppState.ACTIVE, client.getState());
    }
}
