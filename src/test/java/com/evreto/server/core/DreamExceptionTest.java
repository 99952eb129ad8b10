package com.evreto.server.core;

import static org.junit.Assert.assertEquals;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.evreto.commons.types.RC;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class DreamExceptionTest {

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
