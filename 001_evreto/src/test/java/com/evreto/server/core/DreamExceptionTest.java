package com.evreto.server.core;

import static org.junit.Assert.assertEquals;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.RC;
import com.evreto.server.core.data.DataException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class DreamExceptionTest {

    @Test
    public void eachKindCarriesTheCodeTheConsoleShows() {
        assertEquals(RC.NO_TARGET_CONNECTION, new NoTargetException(new ID(12)).getRc());
        assertEquals(RC.NO_OBJECT, new NoObjectException("empty image").getRc());
        assertEquals(RC.BAD_TARGET_CONNECTION, new TargetNetworkException("reset").getRc());
        assertEquals(RC.DATABASE_ERROR, new DataException("query").getRc());
        assertEquals(RC.PERMANENT_FAILUE, new DreamException(new IllegalStateException()).getRc());
        assertEquals(RC.SERVER_CONNECTION_REFUSED, new ServerException(1103).getRc());
        assertEquals(104, new ControllerNackException(104, "nack").getRc());
    }

    @Test
    public void codeSurvivesTheTripOverHessian() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Hessian2Output out = new Hessian2Output(bytes);
        out.writeObject(new LoginException(RC.COMPATIBILITY_ERROR, "old client"));
        out.close();

        Hessian2Input in = new Hessian2Input(new ByteArrayInputStream(bytes.toByteArray()));
        LoginException e = (LoginException) in.readObject();
        assertEquals(RC.COMPATIBILITY_ERROR, e.getRc());
        assertEquals("old client", e.getMessage());
    }
}
