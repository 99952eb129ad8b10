package com.evreto.controllers.dream.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Test;

public class IddCodesTest {

	/** Images keep these types as codes: decoding a type's own code must give the type back. */
	@Test
	public void everyTypeDecodesFromItsOwnCode() throws Exception {
		File dir = new File("src/main/java/com/evreto/controllers/dream/types");
		int checked = 0;
		for (String name : dir.list()) {
			Class<?> type = Class.forName("com.evreto.controllers.dream.types." + name.replace(".java", ""));
			Method from, to;
			try {
				from = type.getMethod("fromIDD", int.class);
				to = type.getMethod("toIDD");
			} catch (NoSuchMethodException e) {
				continue;
			}
			for (Object constant : type.getEnumConstants()) {
				int code = ((Number) to.invoke(constant)).intValue();
				assertEquals(type.getSimpleName() + "." + constant, constant, from.invoke(null, code));
			}
			checked++;
		}
		assertTrue(checked > 60);
	}
}
